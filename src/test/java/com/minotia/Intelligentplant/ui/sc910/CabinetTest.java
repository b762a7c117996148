/*
 * Drives the SC910 plant cabinet's screens in Robolectric against a peripheral object and the test
 * server's store, and checks readings, light and pump switches, timers, plant plans, feeding,
 * photos, renaming and reconnection. setUp() logs in and starts the cabinet advertising, and each
 * test stores the cabinet on the phone with stored() before opening a screen, usually through
 * open(). Timer strings are built with timer() and le() in the same layout the app writes, so
 * assertions compare the cabinet's lightTimers and waterTimers, the SharedPreferences copies and
 * the database rows character for character. The static link control.connection is closed after
 * each test.
 */
package com.minotia.Intelligentplant.ui.sc910;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.RainRobot.RainRobotPlus.R;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.minotia.Intelligentplant.community.gateWay.ble.BluetoothService;
import com.minotia.Intelligentplant.community.util.DateTimeUtil;
import com.minotia.Intelligentplant.database.DeviceDatabaseHelper;
import com.minotia.Intelligentplant.domain.Aes;
import com.minotia.Intelligentplant.domain.device;
import com.minotia.Intelligentplant.domain.sc910plant;
import com.minotia.Intelligentplant.ui.AppTestBase;
import com.minotia.Intelligentplant.ui.MainActivity;
import com.minotia.Intelligentplant.ui.sc910.PlantActivity.FixPlantActivity;
import com.minotia.Intelligentplant.ui.sc910.PlantActivity.SeedListActivity;
import com.minotia.Intelligentplant.ui.sc910.PlantActivity.SeedParameterActivity;
import com.minotia.Intelligentplant.ui.sc910.PlantActivity.SetFertilizerActivity;
import com.minotia.Intelligentplant.ui.sc910.PlantActivity.SetLightActivity;
import com.minotia.Intelligentplant.ui.sc910.PlantActivity.SetTemperatureActivity;
import com.minotia.Intelligentplant.ui.sc910.PlantActivity.SetWaterActivity;
import com.minotia.Intelligentplant.ui.sc910.PlantActivity.TimeLineActivity;
import com.minotia.Intelligentplant.ui.sc910.activity.AddPlantActivity;
import com.minotia.Intelligentplant.ui.sc910.activity.ChangeDeviceName;
import com.minotia.Intelligentplant.ui.sc910.activity.PlantSetActivity;
import com.minotia.Intelligentplant.ui.sc910.activity.SolutionAddTimeActivity;
import com.minotia.Intelligentplant.ui.sc910.activity.WaterSetActivity;

import hseekbar.MaterialRangeSlider;
import lecho.lib.hellocharts.view.LineChartView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import peripheral.Sc910Cabinet;
import server.ServerRule;

/** The SC910 cabinet screens against the cabinet stand-in and the server. */
public class CabinetTest extends AppTestBase {
    /**
     * The colon-less MAC that both the device row and the plant JSON in herb() use.
     */
    private static final String MAC = "C4BE84800001";
    private JSONObject user;
    private Sc910Cabinet cabinet;

    @Before
    public void setUp() {
        user = loggedIn();
        Aes.APIKEY = user.getString("API_KEY");
        BluetoothAdapter.getDefaultAdapter().enable();
        // One advertising cabinet per test, so open() always finds it by MAC.
        cabinet = new Sc910Cabinet("SC910-0001").advertise();
        bindableBluetoothLeService();
    }

    /** Ends the link, whose heartbeat otherwise goes on in its own thread. */
    @After
    public void closeLink() {
        // The link is static on control, so it is closed even when a test opened a different
        // screen.
        if (control.connection != null) control.connection.close();
    }

    /** The cabinet as the device list stores it, its plant (if any) in JsonData. */
    private void stored(String jsonData) {
        // Stores the cabinet under DeviceType "80", with its serial as the zone name that the
        // rename screen shows first.
        device d = new device();
        d.SN = cabinet.sn;
        d.MAC = MAC;
        d.TransKey = cabinet.key;
        d.DeviceType = "80";
        // The zone name starts as the serial, which the rename test expects to see as
        // "SC910-0001".
        d.ZoneName = cabinet.sn;
        d.JsonData = jsonData;
        DeviceDatabaseHelper.getInstance(ctx).insertDevice(d);
    }

    /** A Herb planted today and fed some days ago. */
    private static String herb(int fedDaysAgo) throws Exception {
        // Both times go through DateTimeUtil.dateToTimestamp, so herb(3) records a feeding three
        // days before today and the screen reads "3 days ago".
        return "{nickname:'',plant:{mac:'" + MAC + "',plantid:'1',plantname:'Herb',starttime:'" + DateTimeUtil.dateToTimestamp(DateTimeUtil.getCurrentDate())
                + "',nutrientdiddate:'" + DateTimeUtil.dateToTimestamp(DateTimeUtil.getDateAfterDays(-fedDaysAgo)) + "'}}";
    }

    private static String le(long value, int bytes) {
        // Formats value over the given number of bytes through Aes.zhto16 and then Aes.tz16. The
        // tests rely on 2 bytes giving four characters and 4 bytes giving eight.
        return Aes.tz16(Aes.zhto16(value, bytes));
    }

    /** A timer record: index 1, start minute, minutes on, first and last day from today, period. */
    private static String timer(int start, int minutes, int fromDay, int toDay, int period) throws Exception {
        // Day numbers count from 01/01/2000 through Aes.getGapCount, as the app writes them.
        SimpleDateFormat f = new SimpleDateFormat("MM/dd/yyyy");
        Date origin = f.parse("01/01/2000");
        // Offsets within the 32-character record are: 0–4 index, 4–8 start minute, 8–12 minutes
        // on, 12–16 zeros, 16–24 first and last day, and 24–32 the period in seconds. For example
        // 86400 means once a day and 28800 means three times a day.
        return "0100" + le(start, 2) + le(minutes, 2) + "0000" + le(Aes.getGapCount(origin, f.parse(DateTimeUtil.getDateAfterDays(fromDay))), 2)
                + le(Aes.getGapCount(origin, f.parse(DateTimeUtil.getDateAfterDays(toDay))), 2) + le(period, 4);
    }

    /** Picks a time in the picker a tap opened, as the user does. */
    private static void pickTime(Activity screen, int row, int hour, int minute) {
        // The tap opens a TimePickerDialog, which is then read back as the latest dialog.
        screen.findViewById(row).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The positive button applies the picked time through the screen's own listener.
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private control open() {
        // The screen finds the stored cabinet by the mac extra.
        control screen = Robolectric.buildActivity(control.class, new Intent().putExtra("mac", MAC)).setup().get();
        // Three idle rounds let the screen connect and read the cabinet before the test checks it.
        idle(3);
        return screen;
    }

    private static int image(Activity screen, int id) {
        // Returns the drawable's source resource id, so icon states such as sun and sungray can be
        // compared.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theCabinetScreenShowsTheReadingsAndSwitchesTheLightAndThePump() {
        stored("{}");
        cabinet.waterLevel = 72;
        cabinet.temperature = 21;
        cabinet.ec = 1.4;
        cabinet.ph = 6.2;
        control screen = open();
        // A hidden lv_wait spinner means the cabinet answered.
        assertEquals(View.GONE, screen.findViewById(R.id.lv_wait).getVisibility());
        assertEquals("72%", text(screen, R.id.level));
        assertEquals("21℃", text(screen, R.id.wd));
        assertEquals("1.4", text(screen, R.id.ce));
        assertEquals("6.2", text(screen, R.id.ph));
        // sungray marks the light as off before the first tap.
        assertEquals(R.drawable.sungray, image(screen, R.id.light));

        // Each tap sends a command; the idle lets the cabinet reply and the icon change.
        screen.findViewById(R.id.light).performClick();
        idle(2);
        assertTrue(cabinet.lightOn);
        assertEquals(R.drawable.sun, image(screen, R.id.light));

        screen.findViewById(R.id.water).performClick();
        idle(2);
        assertTrue(cabinet.watering);
        // The pump is shown as running by an animation on water_quan, which is cleared when the
        // pump stops.
        assertNotNull(screen.findViewById(R.id.water_quan).getAnimation());
        screen.findViewById(R.id.water).performClick();
        idle(2);
        assertEquals(false, cabinet.watering);
        assertNull(screen.findViewById(R.id.water_quan).getAnimation());
    }

    @Test
    public void aLightTimerSetOnTheCabinetIsReadBackAndShown() throws Exception {
        stored(herb(0));
        // The light comes on at 19:00 for 12 hours, so the screen shows off at 07:00.
        cabinet.lightTimers.put(1, timer(19 * 60, 12 * 60, 0, 30, 86400));
        cabinet.waterTimers.put(1, timer(8 * 60, 5, 0, 30, 28800));
        control screen = open();
        assertEquals("19:00", text(screen, R.id.on_time));
        assertEquals("07:00", text(screen, R.id.off_time));

        click(screen, R.id.lin_setLight);
        SetLightActivity setLight = next(screen, SetLightActivity.class);
        assertEquals("19:00", text(setLight, R.id.tv_onTime));
        // From 06:30 on to 20:00 off is 13 hours 30 minutes, the duration expected in the record
        // sent.
        pickTime(setLight, R.id.lin_onTime, 6, 30);
        pickTime(setLight, R.id.lin_offTime, 20, 0);
        click(setLight, R.id.tv_post);
        idle(3);

        // Days and period are kept; only the start and the duration change.
        assertEquals(timer(6 * 60 + 30, 13 * 60 + 30, 0, 30, 86400), cabinet.lightTimers.get(1));
        // The record sent is also saved under timer1 in the sc910LightTimer preferences.
        assertEquals(cabinet.lightTimers.get(1), ctx.getSharedPreferences("sc910LightTimer", 0).getString("timer1", ""));
        assertTrue(setLight.isFinishing());
        assertEquals("06:30", text(screen, R.id.on_time));
        assertEquals("20:00", text(screen, R.id.off_time));
    }

    @Test
    public void theLightTimerScreenOpensBeforeAnyTimerIsRead() throws Exception {
        stored(herb(0));
        control screen = open();
        // No timer has been read, so the saved copy is the default empty string and the light
        // screen must still open.
        assertEquals("", ctx.getSharedPreferences("sc910LightTimer", 0).getString("timer1", ""));
        click(screen, R.id.lin_setLight);
        next(screen, SetLightActivity.class);
    }

    @Test
    public void aWaterTimerSetOnTheCabinetIsReadBackWithTheHistoryAndTheTemperaturePlot() throws Exception {
        stored(herb(0));
        cabinet.lightTimers.put(1, timer(19 * 60, 12 * 60, 0, 30, 86400));
        // Starting two days ago and watering every 8 hours gives a start date of two days back and
        // 3 waterings a day.
        cabinet.waterTimers.put(1, timer(8 * 60, 5, -2, 28, 28800));
        // Two records 300 seconds apart by the cabinet's clock, a start and a stop.
        cabinet.records.add(new long[]{cabinet.clock - 3600, 1});
        cabinet.records.add(new long[]{cabinet.clock - 3300, 0});
        control screen = open();
        assertEquals(DateTimeUtil.getDateAfterDays(-2), text(screen, R.id.tv_startDate));
        // A plan that started two days ago is on its third day.
        assertEquals("3", text(screen, R.id.tv_progress));

        click(screen, R.id.lin_setWater);
        SetWaterActivity setWater = next(screen, SetWaterActivity.class);
        assertEquals("3", text(setWater, R.id.tv_waterFrequency));
        // Both cabinet records appear in the watering history list.
        assertEquals(2, ((RecyclerView) setWater.findViewById(R.id.re_postList)).getAdapter().getItemCount());
        cabinet.temperature = 24;
        LineChartView plot = setWater.findViewById(R.id.chart);
        // Polls up to 100 times at 200 ms, about 20 s, until the plot has a first point. The
        // temperature arrives only with the heartbeat's periodic read.
        for (int i = 0; i < 100 && plot.getLineChartData().getLines().get(0).getValues().isEmpty(); i++) {
            Thread.sleep(200); // the heartbeat thread writes every 5 s
            idle(1);
        }
        // The first point is the temperature set just before polling, 24.
        assertEquals(24f, plot.getLineChartData().getLines().get(0).getValues().get(0).getY(), 0);

        ((SeekBar) setWater.findViewById(R.id.sb_Frequency)).setProgress(4);
        ((SeekBar) setWater.findViewById(R.id.sb_runTime)).setProgress(10);
        // The seek bars were set to 4 waterings a day and 10 minutes, and posting sends them.
        click(setWater, R.id.tv_post);
        idle(3);

        String sent = cabinet.waterTimers.get(1);
        // Characters 8 to 12 are the minutes on: 10.
        assertEquals(le(10, 2), sent.substring(8, 12));
        // Four a day is a period of 86400 / 4 = 21600 seconds.
        assertEquals(le(21600, 4), sent.substring(24, 32));
        // The days at offsets 16 to 24 keep the plan's original range, from two days ago to 28
        // days on.
        assertEquals(timer(0, 0, -2, 28, 0).substring(16, 24), sent.substring(16, 24));
        assertEquals(sent, ctx.getSharedPreferences("sc910WaterTimer", 0).getString("timer1", ""));
        assertTrue(setWater.isFinishing());
    }

    @Test
    public void aQuickPlanFromThePlantSettingsSendsItsTimersAndKeepsThemInTheDatabase() throws Exception {
        stored("{}");
        control screen = open();
        click(screen, R.id.iv_function1);
        FixPlantActivity settings = next(screen, FixPlantActivity.class);
        assertEquals("No Plant", text(settings, R.id.tv_plantName));
        click(settings, R.id.lin_plant);
        AddPlantActivity addPlant = next(settings, AddPlantActivity.class);
        click(addPlant, R.id.lin_plantType);
        // The plant types open in a popup window, and child 4 is Tomato.
        LinearLayout types = (LinearLayout) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        types.getChildAt(4).performClick();
        assertEquals("Tomato", text(addPlant, R.id.tv_plant));
        click(addPlant, R.id.iv_fastStart);
        // The confirmation message names the light hours the quick start will send.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("19:00-6:00")); // the hours sent
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(3);

        // 19:00 to 6:00 is 11 hours, repeated daily for 30 days from today.
        assertEquals(timer(19 * 60, 11 * 60, 0, 30, 86400), cabinet.lightTimers.get(1));
        // The quick start waters for 5 minutes.
        assertEquals(le(5, 2) + "0000", cabinet.waterTimers.get(1).substring(8, 16));
        // Its water period is 3600 seconds.
        assertEquals(le(3600, 4), cabinet.waterTimers.get(1).substring(24, 32));
        DeviceDatabaseHelper db = DeviceDatabaseHelper.getInstance(ctx);
        assertEquals("Tomato", db.getHarvestingSc910PlantByMac(MAC).plantname);
        assertEquals(cabinet.lightTimers.get(1), db.getSc910LightTimerByMac(MAC).timer1);
        assertEquals(cabinet.waterTimers.get(1), db.getSc910WaterTimerByMac(MAC).timer1);
        assertTrue(addPlant.isFinishing());
        assertEquals("Tomato", text(settings, R.id.tv_plantName));
    }

    /** The FastBle service Control910.controller binds. */
    private void bindableBluetoothService() {
        // Registers the BluetoothService binder, so a bindService call for it connects inside
        // Robolectric.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(ctx, BluetoothService.class), Robolectric.setupService(BluetoothService.class).binder);
    }

    @Test
    public void aSeedPlanFromAGardensCabinetSendsTheTimersThePlanImplies() throws Exception {
        stored("{}");
        bindableBluetoothService();
        // Control910 is the garden's cabinet page. The name extra labels it, and the mac extra
        // finds the stored cabinet.
        Control910 screen = Robolectric.buildActivity(Control910.class, new Intent().putExtra("mac", MAC).putExtra("name", "Kitchen")).setup().get();
        idle(3);
        assertEquals(View.GONE, screen.findViewById(R.id.lv_wait).getVisibility());
        assertEquals("60%", text(screen, R.id.tv_waterLevel));
        // The shared seed steps run on this page; the second test runs them from the device list's
        // screen instead.
        seedPlan(screen);
    }

    @Test
    public void aSeedPlanFromTheDeviceListsCabinetSendsTheTimersToo() throws Exception {
        stored("{}");
        control screen = open();
        // The service is made bindable after open(), before the seed plan binds it.
        bindableBluetoothService();
        seedPlan(screen);
    }

    @Test
    public void aSeedPlanChosenFromTheDeviceListShowsItsPlantOnTheCabinetScreenWhichOpensTheLightTimer() throws Exception {
        // Only the server knows the cabinet here, so the device list row comes from the server.
        server.store().addDevice(user, MAC);
        MainActivity main = start();
        ListView devices = page(main, R.string.tab_device_list).findViewById(R.id.listView);
        // ServerRule.await keeps polling while the lambda returns null, and stops once it returns
        // a value.
        ServerRule.await(() -> devices.getCount() == 1 ? true : null);
        devices.performItemClick(null, 0, 0);
        // The intent started by the row click is used to build the cabinet screen.
        ActivityController<control> opened = Robolectric.buildActivity(control.class, shadowOf(main).getNextStartedActivity()).setup();
        control screen = opened.get();
        idle(3);
        bindableBluetoothService();
        seedPlan(screen);
        // Pausing, stopping, restarting and resuming makes the screen reload the plant saved by
        // the plan.
        opened.pause().stop().restart().resume(); // back on the cabinet screen
        idle(3);

        // The plan's plant, Herb, is shown and the plan history entry becomes visible.
        assertEquals("Herb", text(screen, R.id.tv_seedName));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_planHistory).getVisibility());
        click(screen, R.id.lin_setLight);
        next(screen, SetLightActivity.class);
    }

    /** Add plant, the Herb seed with its parameters, Next: the plan's timers reach the cabinet. */
    private void seedPlan(Activity screen) throws Exception {
        click(screen, R.id.iv_addPlant);
        SeedListActivity seeds = next(screen, SeedListActivity.class);
        RecyclerView list = seeds.findViewById(R.id.re_postList);
        // The list is measured and laid out so its rows exist as child views.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        // Five seeds are offered; row 1 is Herb.
        assertEquals(5, list.getAdapter().getItemCount());
        // Herb is at row 1, the row clicked here.
        list.getChildAt(1).performClick();
        SeedParameterActivity parameters = next(seeds, SeedParameterActivity.class);
        assertEquals("Herb", text(parameters, R.id.et_seedName));
        click(parameters, R.id.tv_post);
        idle(3);

        SimpleDateFormat f = new SimpleDateFormat("MM/dd/yyyy");
        Date origin = f.parse("01/01/2000");
        // The test expects the plan to run from 07/12/2017 to 08/12/2017, written as two day
        // counts from 01/01/2000.
        String days = le(Aes.getGapCount(origin, f.parse("07/12/2017")), 2) + le(Aes.getGapCount(origin, f.parse("08/12/2017")), 2);
        // The light runs from minute 0 for 12 hours once a day.
        assertEquals("0100" + le(0, 2) + le(12 * 60, 2) + "0000" + days + le(86400, 4), cabinet.lightTimers.get(1));
        // Water runs 5 minutes every 28800 seconds, three times a day, over the same days;
        // characters 8 to 32 are compared.
        assertEquals(le(5, 2) + "0000" + days + le(28800, 4), cabinet.waterTimers.get(1).substring(8, 32));
        // The progress dialog is dismissed once the timers are written.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        // The controller is released so the static Control910.controller does not hold the link
        // open into the next test.
        Control910.controller.release();
    }

    @Test
    public void aFeedingAndATimelinePhotoReachTheServerAndShow() throws Exception {
        server.store().addDevice(user, MAC);
        stored(herb(3));
        cabinet.lightTimers.put(1, timer(19 * 60, 12 * 60, 0, 30, 86400));
        cabinet.waterTimers.put(1, timer(8 * 60, 5, 0, 30, 28800));
        control screen = open();
        // herb(3) gives a last feeding three days ago.
        assertEquals("3 days ago", text(screen, R.id.nu_day));

        click(screen, R.id.rv_nu);
        SetFertilizerActivity feeding = next(screen, SetFertilizerActivity.class);
        click(feeding, R.id.lin_addDay);
        MaterialDialog days = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((SeekBar) days.getCustomView().findViewById(R.id.sb_Frequency)).setProgress(5);
        // Progress 5 on the dialog's seek bar sets a five-day feeding period.
        days.getActionButton(DialogAction.POSITIVE).performClick();
        click(feeding, R.id.lin_addFertilizer);
        // The feeding screen finishes once the server has the update.
        ServerRule.await(() -> feeding.isFinishing() ? true : null);
        // The plant JSON is kept inside the device's JsonData string on the server and parsed
        // twice.
        JSONObject plant = JSON.parseObject(server.store().devices.get(MAC).getString("JsonData")).getJSONObject("plant");
        assertEquals("5Day", plant.getString("nutrientperiod"));
        assertEquals("Today", text(screen, R.id.nu_day));

        click(screen, R.id.iv_planHistory);
        TimeLineActivity timeline = next(screen, TimeLineActivity.class);
        click(timeline, R.id.iv_function1);
        pickPicture(timeline);
        RecyclerView photos = timeline.findViewById(R.id.re_timeLine);
        // Picking a picture uploads it and adds one timeline entry.
        ServerRule.await(() -> photos.getAdapter().getItemCount() == 1 ? true : null);
        plant = JSON.parseObject(server.store().devices.get(MAC).getString("JsonData")).getJSONObject("plant");
        String photo = plant.getJSONArray("photos").getJSONObject(0).getString("cloudpic");
        assertEquals("5Day", plant.getString("nutrientperiod"));
        // The photo's cloudpic names a file stored on the server, and the feeding period saved
        // earlier is kept.
        assertNotNull(server.store().file("/" + photo));
        photos.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        photos.layout(0, 0, 480, 2000);
        // With the plant started today, the photo's day count is 1.
        assertEquals("1", ((TextView) photos.getChildAt(0).findViewById(R.id.tv_days)).getText().toString());
    }

    @Test
    public void thePlantSettingsRenameTheCabinetOnTheServer() throws Exception {
        server.store().addDevice(user, MAC);
        stored("{}");
        control screen = open();
        click(screen, R.id.iv_function1);
        FixPlantActivity settings = next(screen, FixPlantActivity.class);
        click(settings, R.id.lin_deviceName);
        ChangeDeviceName rename = next(settings, ChangeDeviceName.class);
        // The rename field starts with the stored zone name, which stored() sets to the serial.
        assertEquals("SC910-0001", text(rename, R.id.et_deviceName));
        type(rename, R.id.et_deviceName, "Kitchen herbs");
        click(rename, R.id.tv_post);
        // The screen shows a "Success" toast when the server accepts the new name.
        ServerRule.await(() -> "Success".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        assertEquals("Kitchen herbs", server.store().devices.get(MAC).getString("ZoneName"));
    }

    @Test
    public void aCabinetThatDoesNotAnswerIsAskedAgainAndReconnectedWhenItDropsTheLink() throws Exception {
        stored("{}");
        // A silent cabinet receives writes but never answers, so the wait spinner stays up.
        cabinet.silent = true;
        control screen = open();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lv_wait).getVisibility());
        // Two writes were received, and the second is "1c".
        assertEquals(2, cabinet.received.size());
        assertEquals("1c", cabinet.received.get(1));

        cabinet.silent = false;
        // Dropping the link with answers back on tests the controller's own reconnect.
        cabinet.dropLink();
        idle(1);
        // the controller reconnects from a thread of its own, 200 ms after the link went
        for (int i = 0; i < 150 && screen.findViewById(R.id.lv_wait).getVisibility() == View.VISIBLE; i++) {
            // Polls up to 150 times at 100 ms, up to 15 s, for the spinner to go after
            // reconnecting.
            Thread.sleep(100);
            idle(1);
        }
        // Reconnected, the screen reads the cabinet again and shows its default 60% level.
        assertEquals(View.GONE, screen.findViewById(R.id.lv_wait).getVisibility());
        assertEquals("60%", text(screen, R.id.level));
    }

    @Test
    public void aCustomPlanSendsTheEditedWateringAndKeepsItInTheDatabase() throws Exception {
        stored("{}");
        control screen = open();
        click(screen, R.id.iv_function1);
        FixPlantActivity settings = next(screen, FixPlantActivity.class);
        click(settings, R.id.lin_plant);
        AddPlantActivity addPlant = next(settings, AddPlantActivity.class);
        click(addPlant, R.id.iv_customStart);
        PlantSetActivity plan = next(addPlant, PlantSetActivity.class);
        click(plan, R.id.lin_water);
        // WaterSetActivity is built from the intent the plan screen started.
        ActivityController<WaterSetActivity> water = Robolectric.buildActivity(WaterSetActivity.class, shadowOf(plan).getNextStartedActivity()).setup();
        ((SeekBar) water.get().findViewById(R.id.sb_times)).setProgress(4);
        // Pausing and stopping the water screen hands its count of 4 back to the plan screen.
        water.pause().stop();
        assertEquals("4", text(plan, R.id.tv_waterCount));
        click(plan, R.id.tv_post);
        idle(3);

        // Four waterings a day give a period of 86400 / 4 = 21600 seconds.
        assertEquals(le(86400 / 4, 4), cabinet.waterTimers.get(1).substring(24, 32));
        assertEquals(cabinet.waterTimers.get(1), DeviceDatabaseHelper.getInstance(ctx).getSc910WaterTimerByMac(MAC).timer1);
        assertEquals(cabinet.lightTimers.get(1), DeviceDatabaseHelper.getInstance(ctx).getSc910LightTimerByMac(MAC).timer1);
    }

    @Test
    public void theNutrientSolutionDateIsKeptForTheGrowingPlant() {
        stored("{}");
        sc910plant plant = new sc910plant();
        plant.MAC = MAC;
        plant.plantname = "Herb";
        // The date screen looks up a plant with isharvest set to "true".
        plant.isharvest = "true";
        plant.starttime = plant.seedpotkit = "07/01/2024";
        DeviceDatabaseHelper.getInstance(ctx).insertSc910Plant(plant);
        control screen = open();
        click(screen, R.id.iv_function1);
        FixPlantActivity settings = next(screen, FixPlantActivity.class);
        click(settings, R.id.lin_solution);
        SolutionAddTimeActivity solution = next(settings, SolutionAddTimeActivity.class);
        assertEquals("07/01/2024", text(solution, R.id.tv_date));
        click(solution, R.id.lin_choseDate);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at zero, so month 6 is July and the date saved is 07/09/2024.
        picker.updateDate(2024, 6, 9);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1);
        click(solution, R.id.tv_post);
        idle(2);
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        // The new date replaces seedpotkit on the same plant row.
        assertEquals("07/09/2024", DeviceDatabaseHelper.getInstance(ctx).getHarvestingSc910PlantByMac(MAC).seedpotkit);
    }

    @Test
    public void theHeatRangeFollowsTheSlider() {
        stored("{}");
        control screen = open();
        click(screen, R.id.iv_function1);
        FixPlantActivity settings = next(screen, FixPlantActivity.class);
        click(settings, R.id.lin_temperature);
        SetTemperatureActivity heat = next(settings, SetTemperatureActivity.class);
        // The heat range starts at 20 to 35.
        assertEquals("20", text(heat, R.id.tv_start));
        assertEquals("35", text(heat, R.id.tv_end));
        MaterialRangeSlider slider = heat.findViewById(R.id.price_slider);
        slider.layout(0, 0, 220, 20); // a 200-pixel track: 2 pixels a degree
        long now = SystemClock.uptimeMillis();
        // With the track starting at x = 10 and 2 pixels a degree, 35 degrees is x = 80 and 40
        // degrees is x = 90, so this drag moves the upper thumb.
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10 + 2 * 35, 10, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10 + 2 * 40, 10, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10 + 2 * 40, 10, 0));
        assertEquals("20", text(heat, R.id.tv_start));
        assertEquals("40", text(heat, R.id.tv_end));
    }

    @Test
    public void aWaterTimerWithNoWateringsADayIsNotSent() throws Exception {
        stored(herb(0));
        cabinet.lightTimers.put(1, timer(19 * 60, 12 * 60, 0, 30, 86400));
        cabinet.waterTimers.put(1, timer(8 * 60, 5, 0, 30, 28800));
        control screen = open();
        click(screen, R.id.lin_setWater);
        SetWaterActivity setWater = next(screen, SetWaterActivity.class);
        ((SeekBar) setWater.findViewById(R.id.sb_Frequency)).setProgress(0);
        // With zero waterings a day the post is refused, so the cabinet keeps its earlier timer.
        click(setWater, R.id.tv_post);
        idle(3);

        // The record is identical to the one stored before the screen opened.
        assertEquals(timer(8 * 60, 5, 0, 30, 28800), cabinet.waterTimers.get(1));
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aTapOnTheGardensCabinetBeforeItsLinkIsMadeIsHarmless() {
        stored("{}");
        bindableBluetoothService();
        Control910.controller = null; // none made yet, as on the app's first start
        Control910 screen = Robolectric.buildActivity(Control910.class, new Intent().putExtra("mac", MAC).putExtra("name", "Kitchen")).setup().get();
        // Tapping the light before any link exists must not crash the page.
        click(screen, R.id.iv_light);
        idle(3);
        // The page still reads the cabinet afterwards and shows its level.
        assertEquals("60%", text(screen, R.id.tv_waterLevel));
        // By now the page has created the controller, which is released before the next test.
        Control910.controller.release();
    }
}
