/*
 * Lazily creates one shared manager per process, which keeps only the application context of
 * whatever context first requests it.
 */
package com.syvedor.lighthouselibrary;

import android.content.Context;

import androidx.annotation.Keep;

public class LightHouseManager {

    public static volatile LightHouseManager instance = null;

    public static final Object instanceLock = new Object();

    public final Context appContext;

    public LightHouseManager(Context appContext) {
        this.appContext = appContext.getApplicationContext();
    }

    @Keep
    public static LightHouseManager getInstanceForApplication(Context appContext) {
        // Double-checked locking: the second null check under instanceLock stops two racing
        // threads both constructing, and volatile publishes the finished object; later calls
        // ignore their context argument.
        if(instance == null) {
            synchronized (instanceLock) {
                if(instance == null) {
                    instance = new LightHouseManager(appContext);
                }
            }
        }
        return instance;
    }


    @Keep
    public void StartService(Context context) {

    }

}
