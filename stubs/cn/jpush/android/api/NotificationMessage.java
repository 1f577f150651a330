package cn.jpush.android.api;

/** Stand-in for JPush's notification message. */
public class NotificationMessage {
    public String msgId;
    public String notificationContent;
    public String notificationExtras;

    public NotificationMessage(String msgId, String notificationContent, String notificationExtras) {
        this.msgId = msgId;
        this.notificationContent = notificationContent;
        this.notificationExtras = notificationExtras;
    }

    @Override
    public String toString() {
        return "NotificationMessage{msgId=" + msgId + ", content=" + notificationContent + ", extras=" + notificationExtras + "}";
    }
}
