package com.miritra.callerid.name.sms.announcer.free;

import com.miritra.callerid.name.sms.announcer.free.settings.AppSettings;

import e.a_2;

public final class HomeDataBinder {

    /**
     * Only assigns holder to owner.colorCallProvider. Nothing else on owner is set.
     */
    public static void bindHomeData(ActivityHome_jzz owner
            , a_2<AppSettings> holder) {
        owner.colorCallProvider = holder;
    }
}
