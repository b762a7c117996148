/*
 * Drives the SC6400 watering controller's screens in Robolectric against a peripheral object and
 * the test server's store, then checks what each screen shows, what reached the controller's
 * timers and what reached the server or the phone's device database. Each test first puts a
 * controller on the account with owned() or by hand. It then opens a screen along one of four
 * paths: the device list row, the launcher's device tab, the garden page, or an activity built
 * directly. The shared fields valve and garden tie the helpers to the test, so owned() must run
 * before mac(), onServer() or openFromGarden(). The static controller and the garden's connection
 * are closed after each test.
 */
package com.minotia.Intelligentplant.ui.sc6400;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.RainRobot.RainRobotPlus.R;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.minotia.Intelligentplant.database.DeviceDatabaseHelper;
import com.minotia.Intelligentplant.domain.Aes;
import com.minotia.Intelligentplant.domain.JSON6400;
import com.minotia.Intelligentplant.domain.device;
import com.minotia.Intelligentplant.ui.AppTestBase;
import com.minotia.Intelligentplant.ui.MainActivity;
import com.minotia.Intelligentplant.ui.SceneActivity.bean.SceneBean;
import com.minotia.Intelligentplant.ui.sc6400.ControlPackge.Control6400Plus;
import com.minotia.Intelligentplant.ui.sc6400.ControlPackge.fragment.HistoryFragment;
import com.minotia.Intelligentplant.ui.sc6400.ControlPackge.fragment.RuleFragment;
import com.minotia.Intelligentplant.ui.sc6400.rule.ChoseRuleActivity;
import com.minotia.Intelligentplant.ui.sc6400.rule.RuleActivity;
import com.minotia.Intelligentplant.ui.sc6400.rule.RulePackge.CapacityRuleActivity;
import com.minotia.Intelligentplant.ui.sc6400.rule.RulePackge.DayRuleActivity;
import com.minotia.Intelligentplant.ui.sc6400.rule.RulePackge.MonthRuleActivity;
import com.minotia.Intelligentplant.ui.sc6400.rule.RulePackge.WeekRuleActivity;
import com.minotia.Intelligentplant.ui.sc6400.sensor.sensor_list;
import com.minotia.Intelligentplant.ui.sc6400.sensor.sensor_show;
import com.minotia.Intelligentplant.ui.sc6400.set.month_set;
import com.minotia.Intelligentplant.ui.sc6400.set.runtime;
import com.minotia.Intelligentplant.ui.sc6400.set.set;
import com.minotia.Intelligentplant.ui.sc6400.set.set_new;
import com.minotia.Intelligentplant.ui.sc6400.set.week_set;
import com.minotia.Intelligentplant.widget.ConfirmDialog;
import com.minotia.Intelligentplant.widget.ConfirmDialog2;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import peripheral.Sc6400Controller;
import peripheral.SimulatedDevice;

/** The SC6400 controller screens against the controller stand-in and the server. */
public class Sc6400Test extends AppTestBase {
    /**
     * The logged-in account from AppTestBase; its API_KEY is copied into Aes.APIKEY before any
     * screen talks to the server.
     */
    private JSONObject user;
    /**
     * Set by owned() or by the test itself, and read by mac(), onServer() and the assertions on
     * the valve's state and timers.
     */
    private Sc6400Controller valve;
    /**
     * Only openFromGarden() sets this, so closeLink() treats null as meaning no garden page was
     * opened.
     */
    private ActivityController<Control6400Plus> garden;

    @Before
    public void setUp() {
        user = loggedIn();
        Aes.APIKEY = user.getString("API_KEY");
        // The adapter is enabled before any screen scans or connects.
        BluetoothAdapter.getDefaultAdapter().enable();
        bindableBluetoothLeService();
    }

    /** Ends the sessions, whose heartbeat otherwise goes on in its own thread. */
    @After
    public void closeLink() {
        // Control6400.controller is static and outlives the activity, so it is unbound even when
        // the screen was opened in another way.
        if (Control6400.controller != null) Control6400.controller.unbindBleService();
        if (garden != null) garden.get().connection.stop();
    }

    /** A controller of the account, advertising, stored on the phone as the device list stores it. */
    private Sc6400Controller owned(String sn) {
        // Registers the controller on the server under its colon form of MAC. The phone's database
        // gets the colon-less form from mac(), which is the form the screens look it up by.
        valve = new Sc6400Controller(sn).advertise();
        server.store().addDevice(user, valve.mac);
        device d = new device();
        d.SN = valve.sn;
        d.MAC = mac();
        d.TransKey = valve.key;
        // DeviceType is stored as text, so the numeric type is turned into a string by
        // concatenation.
        d.DeviceType = "" + valve.type;
        DeviceDatabaseHelper.getInstance(ctx).insertDevice(d);
        return valve;
    }

    private String mac() {
        // Strips the separators, so "AA:BB:CC" becomes "AABBCC"; the server store and the database
        // are both keyed by this form.
        return valve.mac.replace(":", "");
    }

    private JSONObject onServer() {
        // Null when the controller was never added to the server store.
        return server.store().devices.get(mac());
    }

    private static int image(View root, int id) {
        // Returns the resource id the ImageView's drawable was created from, so a test can compare
        // icons such as R.mipmap.start1 without comparing bitmaps.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the meta state is 0; the event is recycled
        // after dispatch because MotionEvent.obtain takes it from a shared pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The rows a list shows, laid out on a tall screen. */
    private static RecyclerView rows(View list) {
        // An exact 480 by 4000 measure and layout make the RecyclerView bind every row that fits.
        // Without this pass getChildAt returns null for rows that were never laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return (RecyclerView) list;
    }

    private static String inDays(int days) {
        // Counts from today in the default time zone, so inDays(30) is the date thirty days on, in
        // the MM/dd/yyyy form the rule editors accept.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("MM/dd/yyyy").format(c.getTime());
    }

    /** The controller screen as the device list opens it (the row's position in the list). */
    private control openFromDeviceList() throws InterruptedException {
        // The extra "sc6400" carries the row position 0, which is the only controller stored by
        // owned().
        control screen = Robolectric.buildActivity(control.class, new Intent().putExtra("sc6400", 0)).setup().get();
        // The button reads "Water" only once the screen has the controller's state, so tests that
        // use this helper start from a connected screen.
        until(() -> text(screen, R.id.button).equals("Water"));
        return screen;
    }

    /** The controller screen as a user reaches it: the launcher, the device list tab, the controller's row (rows run by type, so it comes after a sensor). */
    private ActivityController<control> openFromWelcome(int devices) throws InterruptedException {
        MainActivity main = start();
        ListView list = page(main, R.string.tab_device_list).findViewById(R.id.listView);
        // Waits for the server's device list to arrive before clicking, since the rows come in
        // asynchronously.
        until(() -> list.getCount() == devices);
        // Clears earlier starts, so getNextStartedActivity returns the intent fired by this row
        // click.
        shadowOf(main).clearNextStartedActivities();
        // The last row is used because rows are ordered by type. With two devices, devices - 1 is
        // index 1, the controller that follows the sensor.
        list.performItemClick(null, devices - 1, devices - 1);
        ActivityController<control> screen = Robolectric.buildActivity(control.class, shadowOf(main).getNextStartedActivity()).setup();
        until(() -> text(screen.get(), R.id.button).equals("Water"));
        return screen;
    }

    /** Add sensor on the controller screen: the one sensor nearby is picked and bound. */
    private void bindTheNearbySensor(control screen) throws InterruptedException {
        // button2 is the add-sensor button; next() returns the sensor_list activity it starts.
        click(screen, R.id.button2);
        sensor_list found = next(screen, sensor_list.class);
        ListView nearby = found.findViewById(R.id.list_view);
        // Exactly one nearby sensor is expected; a second advertising sensor would make this wait
        // fail.
        until(() -> nearby.getCount() == 1);
        nearby.performItemClick(nearby.getAdapter().getView(0, null, nearby), 0, 0);
        // tv_post confirms the choice, and the list activity finishes once the bind has been
        // saved.
        click(found, R.id.tv_post);
        until(found::isFinishing);
    }

    /** The controller page of a garden, as the garden opens it; local gardens wait for the link. */
    private Control6400Plus openFromGarden(boolean vacation) throws InterruptedException {
        SceneBean.DataBean scene = new SceneBean.DataBean();
        scene.setGardenName("Backyard");
        // The vacation flag picks the route: true sends commands through the server, false uses
        // the local link the method waits for.
        scene.setIsVacationMode(vacation);
        garden = Robolectric.buildActivity(Control6400Plus.class, new Intent().putExtra("mac", mac()).putExtra("DataBean", scene)).setup();
        // active is the page's own flag that the link is up, so tests never act on a page that is
        // not ready.
        until(() -> garden.get().active);
        return garden.get();
    }

    /** The view of one page of the garden's controller. */
    private static View page(Control6400Plus screen, Class<? extends Fragment> type) {
        // Searches only the support fragment manager's top-level fragments and returns the first
        // view whose fragment matches the class.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f.getView();
        // Fails the test rather than returning null when the page was never added.
        throw new AssertionError(type + " not shown");
    }

    @Test
    public void wateringStartsAndStopsOverBluetooth() throws Exception {
        owned("SC6400-0001");
        control screen = openFromDeviceList();
        // "HAND" is the manual mode label expected on a freshly opened controller.
        assertEquals("HAND", text(screen, R.id.tv_auto));

        // The same button starts and stops a run, and its label follows the valve's state.
        click(screen, R.id.button);
        until(valve::watering);
        until(() -> text(screen, R.id.button).equals("Stop"));
        assertEquals("Runtime left", text(screen, R.id.Mode));

        click(screen, R.id.button);
        until(() -> !valve.watering());
        until(() -> text(screen, R.id.button).equals("Water"));
    }

    @Test
    public void aRunForTheMinutesSetCountsDownAndEnds() throws Exception {
        owned("SC6400-0001");
        control screen = openFromDeviceList();
        click(screen, R.id.mode_lv);
        runtime setTime = next(screen, runtime.class);
        View ring = setTime.findViewById(R.id.settime);
        // 5 of the ring's 120 minutes: 15 degrees clockwise from the top
        float r = ring.getWidth() / 2f;
        // For a 5-minute pick the angle is 5/120 of 360, which is 15 degrees. The touch lands on
        // the ring's edge at x = r + r·sin15 and y = r − r·cos15, where y grows downward from the
        // top.
        touch(ring, MotionEvent.ACTION_DOWN, r + r * (float) Math.sin(Math.toRadians(15)), r - r * (float) Math.cos(Math.toRadians(15)));
        // The ring is drawn once onto an off-screen bitmap before its label is read.
        ring.draw(new Canvas(Bitmap.createBitmap(ring.getWidth(), ring.getHeight(), Bitmap.Config.ARGB_8888)));
        assertEquals("5M", text(setTime, R.id.ft));
        click(setTime, R.id.tv_post);
        assertTrue(setTime.isFinishing());

        click(screen, R.id.button);
        until(() -> text(screen, R.id.button).equals("Stop"));
        // Thirty seconds into a 300-second run, 270 seconds remain. The screen shows whole
        // minutes, so it reads "4" for 4.5 minutes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("4", text(screen, R.id.lefttime));
        assertEquals("min", text(screen, R.id.more));
        // The window allows for the few seconds taken between the click and the valve starting.
        assertTrue(valve.runLeft() > 260 && valve.runLeft() <= 270);

        // A further 280 seconds makes 310 in total, past the 300-second run, so the valve has
        // ended the run by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(280));
        assertFalse(valve.watering());
        until(() -> text(screen, R.id.button).equals("Water"));
    }

    @Test
    public void aGardenAwayFromHomeStartsTheValveThroughTheServer() throws Exception {
        // link() connects the controller to the server store, so commands sent through the server
        // reach the valve.
        owned("SC6400-0002").link(server.store());
        Control6400Plus screen = openFromGarden(true);
        View name = screen.findViewById(R.id.tv_houseName); // the title row shows the garden's name beside Back
        // The garden's name must have a width and must end within the window, so the title row
        // does not push it off screen.
        assertTrue(name.getWidth() > 0 && name.getRight() <= name.getRootView().getWidth());
        View page = screen.findViewById(R.id.iv_control).getRootView();
        assertEquals(screen.getString(R.string.online), text(page, R.id.rssi));
        assertEquals(R.mipmap.start1, image(page, R.id.iv_control));

        click(screen, R.id.iv_control);
        until(valve::watering);
        // A start sent through the server runs for 60 seconds.
        assertEquals(60, valve.runLeft());
        until(() -> image(page, R.id.iv_control) == R.mipmap.stop1);
    }

    @Test
    public void eachKindOfRuleIsMadeRunOnTheControllerAndDeleted() throws Exception {
        // The rule chooser has to offer the capacity row for this controller, because the drip
        // rule below is picked at row 4.
        owned("SC3600-0001");
        Control6400Plus screen = openFromGarden(false);
        View list = page(screen, RuleFragment.class).findViewById(R.id.re_postList);
        ChoseRuleActivity chooser = null;
        // Rule names, in the same order as the editor classes and the RuleType codes checked after
        // the loop.
        String[] kinds = {"Every 6 hours", "Twice every 2 days", "Monday and Friday", "Drip"};
        for (int kind = 0; kind < 4; kind++) {
            // Row 0 of the rule list holds the add button; the rules themselves begin at row 1.
            rows(list).getChildAt(0).findViewById(R.id.iv_userHead).performClick();
            chooser = next(screen, ChoseRuleActivity.class);
            // rows: interval, day, week, sensor, capacity (type 72 only)
            rows(chooser.findViewById(R.id.re_postList)).getChildAt(kind == 3 ? 4 : kind).findViewById(R.id.lin_go).performClick();
            // Picks the editor class expected for this kind from an array in loop order: interval,
            // day, week, capacity.
            Activity editor = next(chooser, new Class[]{MonthRuleActivity.class, DayRuleActivity.class, WeekRuleActivity.class, CapacityRuleActivity.class}[kind]);
            type(editor, R.id.RuleName, kinds[kind]);
            type(editor, R.id.tv_endDate, inDays(30));
            if (kind == 0) {
                type(editor, R.id.tv_runTime, "10");
                type(editor, R.id.tv_Frequency, "6");
            } else if (kind == 1) {
                type(editor, R.id.tv_intervalDay, "2");
                for (String start : new String[]{"06:00", "18:00"}) {
                    type(editor, R.id.tv_startTime, start);
                    click(editor, R.id.Add);
                }
            } else if (kind == 2) {
                ((CheckBox) editor.findViewById(R.id.MO)).setChecked(true);
                ((CheckBox) editor.findViewById(R.id.FR)).setChecked(true);
                type(editor, R.id.tv_startTime, "07:30");
            }
            // The interval and week editors name their button save, and the day and capacity
            // editors name it Save.
            click(editor, kind == 0 || kind == 2 ? R.id.save : R.id.Save);
            until(editor::isFinishing);
            // Each save must add exactly one rule, so after the kind at index k there are k + 1
            // rules.
            assertEquals(kind + 1, server.store().rules.size());
        }
        assertTrue(chooser.isFinishing());
        List<String> types = new ArrayList<>();
        for (JSONObject rule : server.store().rules) types.add(rule.getString("RuleType"));
        // The server holds the rules in creation order, so RuleType runs 1, 2, 3, 5; the sensor
        // type at row 3 is never made.
        assertEquals(Arrays.asList("1", "2", "3", "5"), types);
        String week = server.store().rules.get(2).getString("Cmd");
        assertEquals("11", week.substring(28, 30)); // Monday bit 0, Friday bit 4

        // Pausing and resuming the activity makes the rule page load its list from the server
        // again.
        garden.pause().resume(); // back on the garden's controller: the rules are read again
        for (int left = 4; left > 0; left--) {
            JSONObject rule = server.store().rules.get(0);
            // The list has one more child than there are rules because of the add row at index 0.
            until(() -> rows(list).getChildCount() == server.store().rules.size() + 1);
            // Each pass works on row 1, the first rule, because the previous pass deleted the one
            // before it.
            View row = rows(list).getChildAt(1);
            row.findViewById(R.id.run).performClick();
            until(() -> rows(list).getChildAt(1).findViewById(R.id.stop).getVisibility() == View.VISIBLE);
            // Running a rule records its id as the controller's current rule on the server.
            assertEquals(rule.getString("RuleId"), server.store().currentRule.get(mac()));
            // The controller's timer values must equal the rule's Cmd split at commas, in the same
            // order.
            assertEquals(Arrays.asList(rule.getString("Cmd").split(",")), new ArrayList<>(valve.timers.values()));

            rows(list).getChildAt(1).findViewById(R.id.delete).performClick();
            int remaining = left - 1;
            // A deleted rule leaves the server and clears the controller's timers before the next
            // pass.
            until(() -> server.store().rules.size() == remaining && valve.timers.isEmpty());
        }
    }

    @Test
    public void wateringRecordsAreUploadedAndListedByDay() throws Exception {
        owned("SC6400-0001");
        // Records a start and, five minutes of looper time later, a stop on valve 0, which gives
        // two records kept on the controller.
        valve.valve(true, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        valve.valve(false, 0);
        Control6400Plus screen = openFromGarden(false);
        // Opening the page uploads both records; the controller's own list is then empty.
        until(() -> server.store().histories.size() == 2);
        assertTrue(valve.records.isEmpty());

        click(screen, R.id.id_indicator_four);
        View page = page(screen, HistoryFragment.class);
        RecyclerView list = page.findViewById(R.id.re_postList);
        View spring = page.findViewById(R.id.springview);
        // A drag from y 200 down to y 1000 on the spring view is the pull-down that refreshes the
        // history list.
        touch(spring, MotionEvent.ACTION_DOWN, 10, 200);
        touch(spring, MotionEvent.ACTION_MOVE, 10, 600);
        touch(spring, MotionEvent.ACTION_MOVE, 10, 1000);
        touch(spring, MotionEvent.ACTION_UP, 10, 1000);
        RecyclerView shown = list;
        until(() -> rows(shown).getChildCount() == 2);
        assertEquals("Today", text(rows(shown).getChildAt(0), R.id.tv_date));
        // The newest record is listed first, so the stop comes before the start.
        assertEquals(Arrays.asList("Watering stopped", "Watering started"),
                Arrays.asList(text(shown.getChildAt(0), R.id.tv_lockName), text(shown.getChildAt(1), R.id.tv_lockName)));
    }

    @Test
    public void aRunIsListedInTheHistoryAtTheLocalTimeItRan() throws Exception {
        // This test adds the controller to the server only, so the device list shows it after
        // reading the server.
        valve = new Sc6400Controller("SC6400-0001").advertise();
        server.store().addDevice(user, valve.mac);
        TimeZone phone = TimeZone.getDefault();
        SimpleDateFormat minute = new SimpleDateFormat("MM/dd/yyyy HH:mm");
        // The finally block puts the phone's default zone back, so later tests do not run in the
        // last zone set here.
        try {
            for (String zone : new String[]{"GMT-09:00", "GMT+05:30", "Europe/Istanbul"}) {
                // Both the app and the formatter follow the default zone, so times are compared in
                // the zone the loop has set.
                TimeZone.setDefault(TimeZone.getTimeZone(zone));
                minute.setTimeZone(TimeZone.getDefault());
                ActivityController<control> opened = openFromWelcome(1);
                control screen = opened.get();
                // Each start and stop adds two history records to those kept from earlier zones.
                int rows = server.store().histories.size() + 2;
                // The start time is taken a minute at a time before and after the click. A run
                // that crosses a minute boundary matches one of the two values.
                String before = minute.format(new Date());
                click(screen, R.id.button);
                until(valve::watering);
                String after = minute.format(new Date()); // the run started between the two
                click(screen, R.id.button);
                until(() -> text(screen, R.id.button).equals("Water"));
                until(() -> server.store().histories.size() == rows);

                click(screen, R.id.RunTimeSet);
                ListView list = next(screen, history.class).findViewById(R.id.history_list);
                until(() -> list.getCount() == rows);
                List<String> shown = new ArrayList<>();
                // Each row's view is a TextView holding the formatted time, two spaces, and the
                // event.
                for (int i = 0; i < rows; i++) shown.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
                // The message lists the zone, the later minute and the rows, so a failure shows
                // which zone drifted.
                assertTrue(zone + " " + after + " " + shown, shown.contains(before + "  Watering started") || shown.contains(after + "  Watering started"));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the session's last write goes out
                // The activity is torn down before the next zone, so each pass opens a fresh
                // screen and session.
                opened.pause().stop().destroy();
            }
        } finally {
            TimeZone.setDefault(phone);
        }
    }

    @Test
    public void aSoilSensorOnTheAccountIsBoundShowsItsLiveReadingsAndIsUnbound() throws Exception {
        valve = new Sc6400Controller("SC6400-0001").advertise();
        server.store().addDevice(user, valve.mac);
        // seeded() gives the sensor starting readings; the checks below expect 23℃ and 1200lux.
        SimulatedDevice sensor = SimulatedDevice.seeded("Sensor-0001").advertise();
        server.store().addDevice(user, sensor.mac);
        String sensorMac = sensor.mac.replace(":", "");
        // There are two devices, and the controller's row comes after the sensor's.
        ActivityController<control> opened = openFromWelcome(2);
        control screen = opened.get();

        bindTheNearbySensor(screen);
        // The bind is saved both on the server, as BindDeviceSensor, and in the local JsonData
        // that is parsed as JSON6400.
        assertEquals(sensorMac, onServer().getString("BindDeviceSensor"));
        assertEquals(sensorMac, new Gson().fromJson(DeviceDatabaseHelper.getInstance(ctx).getDeviceByMac(mac()).JsonData, JSON6400.class).sensor.mac);

        opened.pause().resume(); // back on the controller screen, which reads the sensor's advertisements
        sensor.moisture = 52;
        // Only moisture is changed, so the waiting covers the screen picking up a new
        // advertisement.
        until(() -> text(screen, R.id.tv_sd).equals("52%"));
        assertEquals("23℃ 1200lux", text(screen, R.id.tv_wd) + " " + text(screen, R.id.tv_gm));
        // The moisture value must start to the right of where the temperature ends, so the values
        // do not overlap.
        assertTrue(screen.findViewById(R.id.tv_sd).getLeft() > screen.findViewById(R.id.tv_wd).getRight()); // three values apart

        click(screen, R.id.set);
        set settings = next(screen, set.class);
        opened.pause(); // settings in front, the sensor still advertising: the controller screen stops reading it
        // With the screen paused, none of the adapter's LE scan callbacks may be declared inside
        // control.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().stream().noneMatch(scan -> scan.getClass().getEnclosingClass() == control.class));
        assertEquals("Bound", text(settings, R.id.sensor_mac));
        click(settings, R.id.delete_sensor);
        sensor_show bound = next(settings, sensor_show.class);
        assertEquals(sensor.mac, text(bound, R.id.tv_mac));
        click(bound, R.id.delete);
        ((ConfirmDialog2) ShadowDialog.getLatestDialog()).confirmBtn.performClick();
        // Confirming the unbind finishes sensor_show; the idle second lets the server and database
        // updates run.
        until(bound::isFinishing);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // An unbound controller has an empty BindDeviceSensor string and no sensor in JsonData.
        assertEquals("", onServer().getString("BindDeviceSensor"));
        assertNull(new Gson().fromJson(DeviceDatabaseHelper.getInstance(ctx).getDeviceByMac(mac()).JsonData, JSON6400.class).sensor);

        opened.resume(); // back on the controller screen, a sensor can be bound again
        // The add-sensor button is shown again, so the same sensor can be bound a second time.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.button2).getVisibility());
        bindTheNearbySensor(screen);
        assertEquals(sensorMac, onServer().getString("BindDeviceSensor"));
    }

    @Test
    public void aMonthScheduleSetInTheSettingsIsWrittenToTheController() throws Exception {
        owned("SC6400-0001");
        control screen = openFromDeviceList();
        click(screen, R.id.set);
        set settings = next(screen, set.class);
        click(settings, R.id.rl_mode);
        set_new modes = next(settings, set_new.class);
        click(modes, R.id.lv_month);
        month_set month = next(modes, month_set.class);
        // 06:00, 06:30 and 07:00 become 360, 390 and 420 minutes in the timer written below.
        type(month, R.id.weekstart, "06:00");
        type(month, R.id.weekend, "06:30");
        type(month, R.id.max, "07:00");
        // l1 and l15 are the day cells for the 1st and the 15th.
        click(month, R.id.l1);
        click(month, R.id.l15);
        click(month, R.id.tv_post);
        until(month::isFinishing);
        // slot 1, month mode; 360, 390 and 420 minutes; days 1 and 15 (bits 0 and 14)
        assertEquals("5810" + "0102" + "6801" + "8601" + "a401" + "00000000" + "01400000", valve.timers.get(1));
        // The settings read the stored mode again, so a second visit shows Month.
        click(screen, R.id.set); // the settings opened again show the schedule's mode
        assertEquals("Month", text(next(screen, set.class), R.id.tv_mode));
    }

    @Test
    public void aWeekScheduleSetInTheSettingsIsSavedWithTheDatesPickedOnItsScreen() throws Exception {
        owned("SC6400-0001");
        openFromDeviceList();
        // set_new is built directly with no intent extras; it works on the controller that
        // openFromDeviceList() connected.
        set_new modes = Robolectric.buildActivity(set_new.class).setup().get();
        click(modes, R.id.lv_week);
        week_set week = next(modes, week_set.class);
        type(week, R.id.weekstart, "06:00");
        type(week, R.id.weekend, "06:30");
        type(week, R.id.max, "07:00");
        type(week, R.id.weekend1, inDays(30));
        click(week, R.id.MO);
        click(week, R.id.FR);
        click(week, R.id.tv_post);
        until(week::isFinishing);
        String cmd = server.store().rules.get(0).getString("Cmd");
        // The first 20 characters hold the header and the three times; the end date follows at
        // offset 24.
        assertEquals("58100101" + "6801" + "1e00" + "a401", cmd.substring(0, 20)); // 360, 30 and 420 minutes
        // The four characters at offset 24 are passed through Aes.tz16 and read as hex to give a
        // day count from 01/01/2000. Aes.getDateStr turns that count back into a date, which must
        // be the one typed.
        assertEquals(inDays(30), Aes.getDateStr("01/01/2000", Integer.parseInt(Aes.tz16(cmd.substring(24, 28)), 16)));
        assertEquals("11", cmd.substring(28, 30)); // Monday bit 0, Friday bit 4
    }

    @Test
    public void theControllersRulesScreenListsEditsAndDeletesItsRules() throws Exception {
        owned("SC6400-0001");
        // an interval rule: 10 minutes every 6 hours, from day 0x2000 to day 0x3000 after 2000
        JSONObject rule = new JSONObject().fluentPut("RuleId", "7").fluentPut("Mac", mac()).fluentPut("Name", "Mornings")
                .fluentPut("RuleType", "1").fluentPut("Cmd", "58100100" + "6801" + "0A00" + "0000" + "0020" + "0030" + "60540000");
        // The rule is put on the server before the screen opens, so the rules screen lists it on
        // first load.
        server.store().rules.add(rule);
        control screen = openFromDeviceList();
        // The rules entry is offered only in manual mode, so the test waits for autoMode to be
        // false.
        until(() -> !control.autoMode);
        click(screen, R.id.auto); // in manual mode it offers the rules
        ((ConfirmDialog2) ShadowDialog.getLatestDialog()).confirmBtn.performClick();
        // Confirming the dialog opens RuleActivity, which hands the controller's MAC on to the
        // rule chooser.
        RuleActivity rules = next(screen, RuleActivity.class);
        click(rules, R.id.fb_invite);
        assertEquals(mac(), next(rules, ChoseRuleActivity.class).getIntent().getStringExtra("mac"));
        View list = rules.findViewById(R.id.re_postList);
        // texts() collects the name of each laid-out row; the list must hold exactly the one
        // stored rule.
        until(() -> texts(rows(list), R.id.name).equals(Arrays.asList("Mornings")));

        // lin_GO opens the row's rule in its editor, filled from the rule's Cmd.
        rows(list).getChildAt(0).findViewById(R.id.lin_GO).performClick();
        MonthRuleActivity edit = next(rules, MonthRuleActivity.class);
        // The editor reads run time and frequency from the stored Cmd: 10 minutes every 6 hours.
        assertEquals("10 6", text(edit, R.id.tv_runTime) + " " + text(edit, R.id.tv_Frequency));
        type(edit, R.id.RuleName, "Evenings");
        click(edit, R.id.save);
        until(edit::isFinishing);
        assertEquals("Evenings", server.store().rules.get(0).getString("Name"));

        rows(list).getChildAt(0).findViewById(R.id.delete).performClick();
        // Deleting the only rule must empty both the server store and the shown list.
        until(() -> server.store().rules.isEmpty() && texts(rows(list), R.id.name).isEmpty());
    }

    @Test
    public void aControllerWhoseKnobIsNotAtOffAsksToTurnItToOff() throws Exception {
        // A workType of 1 makes the controller report a knob that is not at OFF as soon as it
        // connects.
        owned("SC6400-0001").workType = 1;
        openFromDeviceList();
        // The alert shows by itself on open, without any click.
        ConfirmDialog alert = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals("you need turn all knob to OFF position", text(alert.getWindow().getDecorView(), R.id.txt_confirmdialog_title));
    }

    @Test
    public void aRuleForEveryDayIsEditedAsEveryTwentyFourHours() throws Exception {
        owned("SC6400-0001");
        // 10 minutes every 24 hours, which the rule editor stores as 86399 seconds
        String cmd = "58100100" + "6801" + "0A00" + "0000" + "0020" + "0030" + "7f510100";
        // The rule is stored on the server so the save below replaces it in place.
        server.store().rules.add(new JSONObject().fluentPut("RuleId", "7").fluentPut("Mac", mac()).fluentPut("Name", "Daily")
                .fluentPut("RuleType", "1").fluentPut("Cmd", cmd));
        // The editor is built in update mode with the rule's id, name, Cmd and MAC, as the rules
        // list would pass them.
        MonthRuleActivity edit = Robolectric.buildActivity(MonthRuleActivity.class, new Intent().putExtra("RuleId", "7")
                .putExtra("name", "Daily").putExtra("cmd", cmd).putExtra("mac", mac()).putExtra("isupdate", true)).setup().get();
        // 86399 seconds is read as 24 hours, not as 23.
        assertEquals("24", text(edit, R.id.tv_Frequency));
        click(edit, R.id.save);
        until(edit::isFinishing);
        // Saving unchanged keeps the same eight period characters at offsets 28 to 36 instead of
        // rewriting them.
        assertEquals("7f510100", server.store().rules.get(0).getString("Cmd").substring(28, 36));
    }

    @Test
    public void theNewControlScreenShowsTheSavedCitysWeather() throws Exception {
        // commit() writes the city synchronously, before the screen reads it in onCreate.
        ctx.getSharedPreferences("cityList", 0).edit().putString("city", "Paris").commit();
        new_control screen = Robolectric.setupActivity(new_control.class);
        // The null check covers a layout where tv_location is not yet inflated when polling
        // starts.
        until(() -> screen.findViewById(R.id.tv_location) != null && text(screen, R.id.tv_location).equals("Paris"));
    }
}
