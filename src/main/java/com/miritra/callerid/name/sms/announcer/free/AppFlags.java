package com.miritra.callerid.name.sms.announcer.free;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Process-wide shared state. The three switches are atomic and start true. The two strings are
 * plain static fields.
 */
public class AppFlags {
    public static String pendingText = "";
    public static String pendingName = "";
    public static AtomicBoolean speakEnabled = new AtomicBoolean(true);
    public static AtomicBoolean ringEnabled = new AtomicBoolean(true);
    public static AtomicBoolean smsEnabled = new AtomicBoolean(true);
}
