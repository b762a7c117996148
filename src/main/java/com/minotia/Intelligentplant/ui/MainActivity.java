/*
 * Builds the main screen from two pairs of ordered lists filled in onCreate: tab titles with their
 * fragments, and menu titles with the intents they open. The ViewPager's adapter reads the
 * fragment list by position, and the TabLayout takes its labels from getPageTitle.
 * onCreateOptionsMenu gives each screen the item id Menu.FIRST plus its index, which
 * onOptionsItemSelected turns back into an index to start the intent. One extra menu item posts an
 * EditGarden event instead. The last known city is stored before any tab loads.
 */
package com.minotia.Intelligentplant.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.community.activity.AddQuestion;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.community.bean.eventbus.Bus;
import com.minotia.Intelligentplant.community.set.activity.SetingDetail;
import com.minotia.Intelligentplant.community.set.download.UpdateApp;
import com.minotia.Intelligentplant.ui.add.add_device;
import com.minotia.Intelligentplant.ui.Fragment.My;
import com.minotia.Intelligentplant.ui.Fragment.Scene;
import com.minotia.Intelligentplant.ui.Fragment.device;
import com.minotia.Intelligentplant.ui.Fragment.devicelist;
import com.minotia.Intelligentplant.ui.Fragment.devices;
import com.minotia.Intelligentplant.ui.Fragment.forum;
import com.minotia.Intelligentplant.ui.Fragment.set;
import com.minotia.Intelligentplant.ui.Fragment.shopping;
import com.minotia.Intelligentplant.ui.Fragment.support;
import com.minotia.Intelligentplant.ui.Fragment.supports;
import com.minotia.Intelligentplant.ui.SceneActivity.SceneGroupActivity;
import com.minotia.Intelligentplant.ui.support.FAQ;
import com.minotia.Intelligentplant.ui.support.ask;
import com.minotia.Intelligentplant.ui.support.bug;
import com.minotia.Intelligentplant.ui.support.share;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Written for the missing main screen: the fragments of ui/Fragment as tabs of a ViewPager whose
 * FragmentPagerAdapter gives each its setUserVisibleHint, and an options menu opening the screens
 * nothing else starts. A tab or a menu entry is one line in addTabs / addScreens.
 */
public class MainActivity extends BaseActivity {
    /**
     * Parallel lists: index i of pages matches index i of pageTitles, and the same holds for
     * screens and screenTitles.
     */
    private final List<Fragment> pages = new ArrayList<>();
    private final List<String> pageTitles = new ArrayList<>();
    private final List<Intent> screens = new ArrayList<>();
    private final List<String> screenTitles = new ArrayList<>();

    /**
     * The first tab hears setUserVisibleHint(true) before its view exists, so it must be one that
     * does not load there.
     */
    private void addTabs() {
        // Call order here is the tab order, and the first entry is the page shown at start.
        tab(R.string.tab_settings, new My());
        tab(R.string.tab_profile, new set());
        tab(R.string.tab_shop, new shopping());
        tab(R.string.tab_support, new support());
        tab(R.string.tab_forum, new forum());
        tab(R.string.tab_gateways, new supports());
        tab(R.string.tab_devices, new devicelist());
        tab(R.string.tab_device_list, new device());
        tab(R.string.tab_my_devices, new devices());
        tab(R.string.tab_garden, new Scene());
    }

    /**
     * Call order here is the menu order, since each item's position and id come from its index.
     */
    private void addScreens() {
        screen(R.string.Seting, new Intent(this, SetingDetail.class));
        screen(R.string.add_device, new Intent(this, add_device.class));
        screen(R.string.update_app, new Intent(this, UpdateApp.class));
        screen(R.string.menu_faq, new Intent(this, FAQ.class));
        screen(R.string.menu_ask, new Intent(this, ask.class));
        screen(R.string.menu_bug, new Intent(this, bug.class));
        screen(R.string.menu_share, new Intent(this, share.class));
        screen(R.string.new_compose, new Intent(this, AddQuestion.class));
        screen(R.string.menu_garden_overview, new Intent(this, SceneGroupActivity.class));
    }

    /**
     * Adds the title and the fragment together, keeping the two lists aligned.
     */
    private void tab(int title, Fragment fragment) {
        pageTitles.add(getString(title));
        pages.add(fragment);
    }

    private void screen(int title, Intent intent) {
        screenTitles.add(getString(title));
        screens.add(intent);
    }

    /**
     * The phone's current city under cityList/city, where the weather headers and AddQuestion
     * read it; kept as it was when no location is known.
     */
    @SuppressLint("MissingPermission")
    private void saveCity() {
        try {
            // The passive provider only returns a fix already obtained for some other requester;
            // no new location request is made.
            Location location = ((LocationManager) getSystemService(LOCATION_SERVICE))
                    .getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            if (location == null) return;
            // Only one address is asked for; its locality is taken as the city name.
            List<Address> places = new Geocoder(this).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (places != null && !places.isEmpty() && places.get(0).getLocality() != null) {
                getSharedPreferences("cityList", MODE_PRIVATE).edit().putString("city", places.get(0).getLocality()).apply();
            }
        } catch (IOException | SecurityException e) {
            // A Geocoder failure or a missing location permission leaves the saved city unchanged.
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // before the tabs, which read the city as they load
        saveCity();
        setContentView(R.layout.main_activity);
        // The lists must be filled before the adapter is set, because the ViewPager reads getCount
        // and the titles then.
        addTabs();
        addScreens();
        ViewPager pager = (ViewPager) findViewById(R.id.vp_main);
        // every page stays alive, so no fragment builds its view twice
        pager.setOffscreenPageLimit(pages.size());
        // The adapter hands out the instances held in pages; FragmentPagerAdapter calls getItem
        // only when the fragment manager has no fragment for that position yet.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return pageTitles.get(position);
            }
        });
        ((TabLayout) findViewById(R.id.tab_main)).setupWithViewPager(pager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        for (int i = 0; i < screens.size(); i++) {
            // Menu.FIRST is 1, so with nine screens the ids run from 1 to 9, and the order
            // argument keeps them in list order.
            menu.add(Menu.NONE, Menu.FIRST + i, i, screenTitles.get(i));
        }
        // Given order screens.size(), it comes after every screen. Its id is a resource id rather
        // than an index.
        menu.add(Menu.NONE, R.id.edit_gardens, screens.size(), R.string.menu_edit_gardens);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Checked first, so this resource id is never taken for a screen index.
        if (item.getItemId() == R.id.edit_gardens) {
            // the gardens tab toggles its edit mode on this event
            EventBus.getDefault().post(new Bus("EditGarden"));
            return true;
        }
        // Id Menu.FIRST + 2 gives index 2, the UpdateApp screen. Ids outside 0 to screens.size() -
        // 1 fall through to the superclass.
        int index = item.getItemId() - Menu.FIRST;
        if (index >= 0 && index < screens.size()) {
            startActivity(screens.get(index));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
