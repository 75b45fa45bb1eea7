/*
 * Holds process-wide mutable state in static fields: a pending sender and message that start
 * empty, and three speech toggles that start enabled.
 */
package com.miritra.callerid.name.sms.announcer.free;

import java.util.concurrent.atomic.AtomicBoolean;

public class AppFlags {
    public static String pendingSender = "";
    public static String pendingMessage = "";
    public static AtomicBoolean smsSpeakEnabled = new AtomicBoolean(true);
    public static AtomicBoolean whatsAppSpeakEnabled = new AtomicBoolean(true);
    public static AtomicBoolean batterySpeakEnabled = new AtomicBoolean(true);
}
