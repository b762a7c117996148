package com.minotia.Intelligentplant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.RainRobot.RainRobotPlus.R;
import com.alibaba.fastjson.JSONObject;
import com.minotia.Intelligentplant.ServerTestBase;
import com.minotia.Intelligentplant.community.set.cache.LoginDbHelper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;

/** Base of the tests that go through the app's screens as a user does, against the server. */
public abstract class AppTestBase extends ServerTestBase {

    /** Screens of earlier tests never unregister from EventBus, so each test gets a fresh bus. */
    @Before
    public void freshEventBus() throws Exception {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        EventBus.getDefault().register(this);
    }

    /** An account on the server, logged in on the phone as a login leaves it. */
    protected JSONObject loggedIn() {
        JSONObject user = server.store().addUser("ann@example.com", "secret1");
        LoginDbHelper.saveUser(ctx, user.getString("UserID"), user.getString("NickName"), "", "", "ann@example.com", user.getString("API_KEY"));
        ctx.getSharedPreferences("shared", 0).edit().putBoolean("islog", true).commit();
        return user;
    }

    /** The app started from its launcher, once logged in: the main screen. */
    protected MainActivity start() {
        return next(Robolectric.setupActivity(welcome.class), MainActivity.class);
    }

    /** The screen the given one started last, opened as the system does. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Chooses the main screen's menu entry with this title. */
    protected static void fromMenu(MainActivity main, int title) {
        Menu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().equals(main.getString(title))) main.onOptionsItemSelected(menu.getItem(i));
        }
    }

    /** Runs the looper, 50 ms of its time a step, until the condition holds (at most 20 s). */
    protected static void until(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Thread.sleep(5)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Lets the phone's clock run (delayed refreshes, scan windows, adverts, replies) until value is non-null. */
    protected static <T> T later(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            T v = value.get();
            if (v != null) return v;
            Thread.sleep(10);
        }
        return null;
    }

    protected static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    protected static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /** The page of the tab with this title, shown. */
    protected static View page(MainActivity main, int title) {
        ViewPager pager = main.findViewById(R.id.vp_main);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if (pager.getAdapter().getPageTitle(i).equals(main.getString(title))) pager.setCurrentItem(i);
        }
        return ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    /** The row the tab with this title shows (the settings and profile pages are single-row lists). */
    protected static View tab(MainActivity main, int title) {
        RecyclerView list = page(main, title).findViewById(R.id.re_postList);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.getChildAt(0);
    }
}
