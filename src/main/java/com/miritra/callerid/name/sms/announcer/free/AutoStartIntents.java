/*
 * Holds a fixed list of explicit intents, each aimed at one settings activity by package and class
 * name, so a caller can try them in turn to reach a device's auto-start or background-start
 * screen. The list is built once, when the class loads, and the class keeps no other state.
 */
package com.miritra.callerid.name.sms.announcer.free;

import android.content.ComponentName;
import android.content.Intent;

import java.util.Arrays;
import java.util.List;

/**
 * The makers' auto-start (or background start / protected apps) settings screens. Each entry
 * names its screen by component, so only the ones present on the device resolve.
 */
public class AutoStartIntents {

    /**
     * Arrays.asList gives a fixed-size list backed by its array: set works, but add and remove
     * throw UnsupportedOperationException. The Intent objects are shared, so flags or extras a
     * caller adds to one stay on it for every later user. Several entries share one package name
     * and differ only in class name; each is a separate candidate.
     */
    public static final List<Intent> INTENTS = Arrays.asList(
            // Xiaomi (MIUI)
            component("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
            // Letv
            component("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"),
            // Huawei
            component("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
            component("com.huawei.systemmanager", "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity"),
            // Honor (Huawei's phone manager)
            component("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"),
            // Oppo (ColorOS)
            component("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
            component("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity"),
            component("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"),
            // Vivo
            component("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"),
            component("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager"),
            component("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
            // Asus
            component("com.asus.mobilemanager", "com.asus.mobilemanager.entry.FunctionActivity"),
            // Samsung
            component("com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity"),
            // HTC
            component("com.htc.pitroad", "com.htc.pitroad.landingpage.activity.LandingPageActivity"));

    /**
     * Only the component is set, with no action, data or flags, so the intent resolves only when
     * exactly that activity exists; each call makes a new Intent.
     */
    private static Intent component(String packageName, String className) {
        return new Intent().setComponent(new ComponentName(packageName, className));
    }
}
