package com.hpplay.sdk.source.api;

import android.content.Context;
import android.view.ViewGroup;

import com.hpplay.sdk.source.browse.api.AuthListener;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.hpplay.sdk.source.easycast.IEasyCastListener;
import com.hpplay.sdk.source.easycast.bean.EasyCastBean;

/**
 * Stand-in for the Lebo/hpplay cast SDK (not served; casting needs a TV receiver, a device that no
 * host here has). It keeps what the app sets; easyMirror shows no picker, and a receiver's part is
 * played by castTo, which reports to the listeners as the SDK would.
 */
public class LelinkSourceSDK {
    private static final LelinkSourceSDK INSTANCE = new LelinkSourceSDK();
    private IEasyCastListener castListener;
    private ILelinkPlayerListener playListener;
    private String appId;
    private boolean bound;
    private ViewGroup browseContainer;

    public static LelinkSourceSDK getInstance() {
        return INSTANCE;
    }

    public int setEasyCastListener(IEasyCastListener listener) {
        castListener = listener;
        return 0;
    }

    public void setPlayListener(ILelinkPlayerListener listener) {
        playListener = listener;
    }

    public void setSdkInitInfo(Context context, String appId, String appSecret) {
        this.appId = appId;
        bound = true;
    }

    public void setPermissionMode(int mode, String tsn) {
    }

    public void setOption(int option, Object... values) {
        if (option == 65540 && values.length > 0 && values[0] instanceof AuthListener && bound) {
            ((AuthListener) values[0]).onAuthSuccess(appId, "");
        }
    }

    public void easyMirror(ViewGroup container) {
        browseContainer = container;
    }

    public void dismissBrowserUI() {
        browseContainer = null;
        if (castListener != null) {
            castListener.onDismiss();
        }
    }

    public void stopBrowse() {
    }

    public void unBindSdk() {
        bound = false;
    }

    public boolean isBound() {
        return bound;
    }

    /** A receiver taking the cast: the SDK's callbacks in their order. */
    public void castTo(LelinkServiceInfo receiver) {
        if (castListener == null) {
            return;
        }
        EasyCastBean bean = castListener.onCast(receiver);
        castListener.onCastLoading(receiver, bean);
        castListener.onCastStart(receiver, bean);
    }

    /** The receiver ends the cast (stop) or the media ends (completion). */
    public void endCast(LelinkServiceInfo receiver, boolean completed) {
        if (castListener == null) {
            return;
        }
        if (completed) {
            castListener.onCastCompletion(receiver, new EasyCastBean());
        } else {
            castListener.onCastStop(receiver, new EasyCastBean());
        }
    }
}
