/*
 * Supplies the three pages and titles of the main screen's ViewPager. getItem builds the fragment
 * for a position, getCount fixes the number of pages, and getPageTitle names each page. The pager
 * passed in is handed to the map page.
 */
package br.com.obvono.android.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import br.com.obvono.android.ExoGridFragment;
import br.com.obvono.android.FragmentCameraList;
import br.com.obvono.android.MapFragment;

/**
 * Tabs of the main screen: the camera list, the grid and the map.
 */
public class TabsPagerMainAdapter extends FragmentPagerAdapter {

    private ViewPager viewPager;

    public TabsPagerMainAdapter(FragmentManager fm, ViewPager viewPager) {
        super(fm);
        this.viewPager = viewPager;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when its FragmentManager does not hold the page
        // yet, and each call builds a new instance.
        switch (position) {
            case 0:
                return new FragmentCameraList();
            case 1:
                return new ExoGridFragment();
            // default covers position 2, and also any other value, which always gets the map.
            default:
                // The map's back button goes to the grid page through this pager.
                return new MapFragment().setViewPager(viewPager);
        }
    }

    @Override
    public int getCount() {
        // This count must agree with the cases in getItem and getPageTitle. Positions 0 and 1 are
        // listed there, and 2 falls to default.
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "Lista";
            case 1:
                return "Grade";
            default:
                return "Mapa";
        }
    }
}
