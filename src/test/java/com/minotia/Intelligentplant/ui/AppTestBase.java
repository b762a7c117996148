package com.minotia.Intelligentplant.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.RainRobot.RainRobotPlus.R;
import com.alibaba.fastjson.JSONObject;
import com.minotia.Intelligentplant.ServerTestBase;
import com.minotia.Intelligentplant.community.set.cache.LoginDbHelper;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.robolectric.Robolectric;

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

    protected static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    protected static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /** The row the tab with this title shows (the settings and profile pages are single-row lists). */
    protected static View tab(MainActivity main, int title) {
        ViewPager pager = main.findViewById(R.id.vp_main);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if (pager.getAdapter().getPageTitle(i).equals(main.getString(title))) pager.setCurrentItem(i);
        }
        View page = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
        RecyclerView list = page.findViewById(R.id.re_postList);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.getChildAt(0);
    }
}
