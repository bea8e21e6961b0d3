/*
 * Supplies the main screen's pager with its fragments by position: the network report page at 0,
 * the VPN page at 1, and settings for any other index.
 */
package com.bravoria.internet.speedmeter.vpn.free.Adapter;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.bravoria.internet.speedmeter.vpn.free.Fragment.PingFragment;
import com.bravoria.internet.speedmeter.vpn.free.Fragment.SettingFragment;
import com.bravoria.internet.speedmeter.vpn.free.Fragment.VpnFragment;

/**
 * The three pages under MainActivity's icon tabs: network report, VPN and settings.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
    Activity activity;
    Handler handlerToolbarTxt;

    public ViewPagerAdapter(FragmentManager fm, Activity activity, Handler handler) {
        super(fm);
        this.activity = activity;
        this.handlerToolbarTxt = handler;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                // Only this page gets the activity and the handler that the constructor receives
                // for the toolbar text.
                return new PingFragment(activity, handlerToolbarTxt);
            case 1:
                return new VpnFragment();
            default:
                return new SettingFragment();
        }
    }

    @Override
    public int getCount() {
        // Must match the cases in getItem, where index 2 reaches settings only through default.
        return 3;
    }
}
