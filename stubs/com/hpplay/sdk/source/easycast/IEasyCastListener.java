package com.hpplay.sdk.source.easycast;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.hpplay.sdk.source.easycast.bean.EasyCastBean;

/** Stand-in for the cast SDK's easy-cast listener. */
public interface IEasyCastListener {
    EasyCastBean onCast(LelinkServiceInfo info);
    void onCastStart(LelinkServiceInfo info, EasyCastBean bean);
    void onCastPositionUpdate(LelinkServiceInfo info, EasyCastBean bean, long duration, long position);
    void onCastStop(LelinkServiceInfo info, EasyCastBean bean);
    void onCastCompletion(LelinkServiceInfo info, EasyCastBean bean);
    void onCastLoading(LelinkServiceInfo info, EasyCastBean bean);
    void onCastPause(LelinkServiceInfo info, EasyCastBean bean);
    void onCastError(LelinkServiceInfo info, EasyCastBean bean, int what, int extra);
    void onDismiss();
}
