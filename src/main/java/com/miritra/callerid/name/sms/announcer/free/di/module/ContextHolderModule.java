/*
 * Holds the application context for the graph.
 */
package com.miritra.callerid.name.sms.announcer.free.di.module;

import android.content.Context;

public class ContextHolderModule {

    private final Context context;

    public ContextHolderModule(Context context) {
        // Stores the application context, not the passed one, so passing an activity does not
        // retain it.
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
