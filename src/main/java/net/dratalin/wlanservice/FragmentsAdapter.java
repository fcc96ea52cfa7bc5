/*
 * Feeds the tab pager a new fragment for each requested position: account information at 0,
 * hotspot finder at 1 and subscription booking at 2.
 */
package net.dratalin.wlanservice;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

class FragmentsAdapter extends FragmentStatePagerAdapter {
    private int mNumOfTabs;

    FragmentsAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        // The tab count comes from the caller, and any count above 3 makes getItem return null for
        // the extra positions.
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

        // We have 3 fragments and generate them based on current position
        switch (position) {
            case 0:
                return new FragmentAccountInformation();
            case 1:
                return new HotspotFinderFragment();

            case 2:
                return new BookHotspotSubscriptionFragment();
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // We need to return number of tabs
        return mNumOfTabs;
    }
}
