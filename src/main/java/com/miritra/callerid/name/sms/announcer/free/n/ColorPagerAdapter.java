/*
 * Supplies a two-page tab pager: position 0 shows a ColorCallingFragment titled "Color Screen" and
 * position 1 shows a CustomScreenFragment titled "Custom Screen".
 */
package com.miritra.callerid.name.sms.announcer.free.n;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.miritra.callerid.name.sms.announcer.free.colorActivities.colorCalling.ColorCallingFragment;
import com.miritra.callerid.name.sms.announcer.free.colorActivities.colorCalling.CustomScreenFragment;

public class ColorPagerAdapter extends FragmentPagerAdapter {

    /**
     * Static, so every instance shares it; getCount returns it, so it must stay in step with the
     * positions that getPageTitle and getItem handle.
     */
    private static int pageCount = 2;

    public ColorPagerAdapter(FragmentManager fm) {
        super(fm);
    }


    @Override
    public int getCount() {

        return pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        if (position == 0) {
            return "Color Screen";
        } else if (position == 1) {
            return "Custom Screen";
        } else {
            return null;
        }

    }

    /**
     * Builds a new fragment on each call; positions other than 0 and 1 return null, matching
     * getPageTitle.
     */
    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                return new ColorCallingFragment();
            case 1:
                return new CustomScreenFragment();

            default:
                return null;
        }
    }

}
