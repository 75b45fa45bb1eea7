package com.miritra.callerid.name.sms.announcer.free;

import com.miritra.callerid.name.sms.announcer.free.settings.AppSettings;

import dagger.Lazy;

public final class HomeDataBinder {

    /**
     * Only assigns holder to owner.appSettings. Nothing else on owner is set.
     */
    public static void bindHomeData(ActivityHome_jzz owner
            , Lazy<AppSettings> holder) {
        owner.appSettings = holder;
    }
}
