/*
 * Holds the running Application in a static field, set in onCreate, for callers without a Context.
 */
package com.priverel.youxianwang;

import android.app.Application;

public class App extends Application {

    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static App getInstance() {
        return instance;
    }
}
