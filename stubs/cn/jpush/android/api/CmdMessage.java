package cn.jpush.android.api;

/** Stand-in for JPush's command result (cmd 2003: push status). */
public class CmdMessage {
    public int cmd;
    public int errorCode;
    public String msg;

    public CmdMessage(int cmd, int errorCode, String msg) {
        this.cmd = cmd;
        this.errorCode = errorCode;
        this.msg = msg;
    }
}
