package com.huawei.agconnect.common.api;

import android.os.Bundle;

import tasks.AdvertisingHelper;
import tasks.AnnouncementCompanion;

import taskimpl.AddBookmarkDialog;

public final class HaBridgeCompleteListener implements AnnouncementCompanion{

    public final int kind;

    public final Object b;

    public final Object c;

    public HaBridgeCompleteListener(int kind, Object obj, Object obj2) {
        this.kind = kind;
        this.b = obj;
        this.c = obj2;
    }

    @Override
    public final void onComplete(AdvertisingHelper task) {
        // kind picks the branch: 0 calls HaBridge.d and any other value calls HaBridge.c. Each
        // branch casts b, c and task, and throws ClassCastException if they hold other types.
        switch (kind) {
            case 0:
                HaBridge haBridge = (HaBridge) this.b;
                HaSyncCallBack haSyncCallBack = (HaSyncCallBack) c;
                HaBridge.d(haBridge, haSyncCallBack, (AddBookmarkDialog) task);
                break;
            default:
                String str = (String) this.b;
                Bundle bundle = (Bundle) c;
                HaBridge.c(str, bundle, (AddBookmarkDialog) task);
                break;
        }
    }
}
