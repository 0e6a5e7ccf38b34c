/*
 * An Application subclass whose onCreate only runs the default startup.
 */
package com.garvono.cortex.androidapp;

import android.app.Application;

public class CortexApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
