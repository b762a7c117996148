/*
 * Drives the gateway screens in Robolectric against simulated peripherals. WifiAir, installed as a
 * shadow, holds the networks the phone can see and join, while BleGateway and WifiGateway act as
 * gateways that register in the server store once set up. Each setup test walks from the add
 * chooser by reading each started intent and building the next activity by hand, then checks the
 * store. A local await advances the main looper in 100 ms steps, so the screens' timers and posted
 * callbacks run. Statics the screens set are cleared after each test.
 */
package com.minotia.Intelligentplant.community.gateWay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.RainRobot.RainRobotPlus.R;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.minotia.Intelligentplant.ServerTestBase;
import com.minotia.Intelligentplant.community.gateWay.ble.BluetoothService;
import com.minotia.Intelligentplant.community.gateWay.ble.CheckGateWay;
import com.minotia.Intelligentplant.community.gateWay.ble.GateWayKit;
import com.minotia.Intelligentplant.community.gateWay.wifi.WifiListActivity;
import com.minotia.Intelligentplant.community.set.cache.LoginDbHelper;
import com.minotia.Intelligentplant.domain.Aes;
import com.minotia.Intelligentplant.ui.Fragment.supports;
import com.minotia.Intelligentplant.ui.MainActivity;
import com.minotia.Intelligentplant.ui.add.add_device;
import com.minotia.Intelligentplant.ui.sc6400.gataway.step1;
import com.minotia.Intelligentplant.ui.sc6400.gataway.step2;
import com.minotia.Intelligentplant.ui.sc6400.gataway.step3;
import com.minotia.Intelligentplant.ui.sc6400.gataway.step4;
import com.minotia.Intelligentplant.ui.sc6400.gataway.step5;
import com.minotia.Intelligentplant.ui.sc6400.gataway.step6;

import java.time.Duration;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import peripheral.BleGateway;
import peripheral.WifiAir;
import peripheral.WifiGateway;

/** The gateway list, and setting a gateway up over Bluetooth or over its own Wi-Fi. */
@Config(shadows = WifiAir.class, qualifiers = "w400dp-h2000dp")
public class GatewayTest extends ServerTestBase {
    private WifiAir air;
    private JSONObject user;

    /** Logged in, and the phone on the home network. */
    @Before
    public void homeNetwork() {
        user = server.store().addUser("ann@example.com", "secret1");
        // The key goes both into the static Aes.APIKEY and into the saved login, so code reading
        // either finds the same account.
        Aes.APIKEY = user.getString("API_KEY");
        LoginDbHelper.saveUser(ctx, user.getString("UserID"), "ann", "", "", "ann@example.com", Aes.APIKEY);
        air = WifiAir.of(ctx);
        // The home network with its password; the setups offer it to the gateway, and the
        // wrong-password test fails against it.
        air.add("HomeNet", "00:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", "garden-pass", -50, "192.168.1.23");
        // Joining first puts the phone on HomeNet, the network the own-Wi-Fi setup must come back
        // to.
        air.join("HomeNet", "garden-pass");
    }

    /** The app keeps these in statics, beyond the screens that set them. */
    @After
    public void forgetStatics() throws Exception {
        GateWayKit.bleService = null;
        // Closes the socket that step3 opened to a gateway, so its connection does not outlive the
        // test.
        if (step3.socket != null) step3.socket.close();
    }

    /** Runs the main looper, 100 ms at a time, until value gives non-null. */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        // Up to 1500 rounds: 150 s of looper time, plus at least 15 s of real time from the 10 ms
        // sleeps, which let background threads deliver before the next check.
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T v = value.get();
            if (v != null) return v;
            Thread.sleep(10);
        }
        // Reached only when every round returned null, and it fails the test.
        throw new AssertionError("timed out");
    }

    private static Intent started(Activity from) throws InterruptedException {
        // Robolectric records started activities instead of opening them; this waits until the
        // next one is recorded.
        return await(() -> shadowOf(from).getNextStartedActivity());
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        Intent intent = started(from);
        // Checks the target class before building it, so a wrong screen fails here rather than in
        // a later step.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static View row(ViewGroup list, int id, String text) {
        // Searches only the children the list has laid out; returning null lets await keep
        // polling.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(id);
            if (view != null && view.getText().toString().equals(text)) return list.getChildAt(i);
        }
        return null;
    }

    private add_device chooser(int choice) {
        add_device chooser = Robolectric.buildActivity(add_device.class).setup().get();
        ListView list = chooser.findViewById(R.id.lv_addDevice);
        for (int i = 0; i < list.getCount(); i++) {
            // Clicks the entry whose text equals the string resource; the chooser is returned so
            // next can read the intent the click started.
            if (list.getItemAtPosition(i).equals(chooser.getString(choice))) list.performItemClick(null, i, i);
        }
        return chooser;
    }

    private static void tapNext(Activity titled) {
        // title_menu_layout is the title bar's menu area, which the step screens use to go on.
        titled.findViewById(R.id.title_menu_layout).performClick();
    }

    /** From the add chooser to the password of the home network, over a Bluetooth gateway. */
    private WifiListActivity passwordOverBluetooth(String password) throws InterruptedException {
        // Advertising makes the gateway visible to the scan, where its row shows the name
        // "Gateway".
        new BleGateway(air, server.store(), "C4BE84FE0001").advertise();
        // Binding to BluetoothService returns the binder of a service Robolectric built, because
        // no real service starts here.
        shadowOf((Application) ctx).setComponentNameAndServiceForBindService(
                new ComponentName(ctx, BluetoothService.class), Robolectric.setupService(BluetoothService.class).binder);
        CheckGateWay check = next(chooser(R.string.add_gateway_ble), CheckGateWay.class);
        check.findViewById(R.id.btn_next).performClick();
        GateWayKit kit = next(check, GateWayKit.class);
        await(() -> row(kit.findViewById(R.id.re_postList), R.id.tv_deviceName, "Gateway")).performClick();
        WifiListActivity wifi = next(kit, WifiListActivity.class);
        await(() -> row(wifi.findViewById(R.id.re_postList), R.id.tv_wifiName, "HomeNet")).performClick();
        // The password goes into the MaterialDialog that tapping HomeNet opened; the positive
        // button sends it.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.getCustomView().findViewById(R.id.et_wifi)).setText(password);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        return wifi;
    }

    @Test
    public void theTabListsTheServersGatewaysAndDeletesOne() throws Exception {
        // Two gateways of ann's user are seeded straight into the store's map, keyed by MAC.
        String[][] gateways = {{"C4BE84FE0003", "Shed"}, {"C4BE84FE0004", "Pump house"}};
        for (String[] g : gateways) {
            server.store().gateways.put(g[0], new JSONObject().fluentPut("Mac", g[0]).fluentPut("GatewayName", g[1])
                    .fluentPut("NetStatusName", "Online").fluentPut("UserID", user.get("UserID")));
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        supports tab = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Keeps the last supports fragment among MainActivity's fragments; that tab holds the
            // gateway list.
            if (f instanceof supports) tab = (supports) f;
        }
        ViewGroup list = tab.getView().findViewById(R.id.re_postList);
        assertEquals("Online", ((TextView) await(() -> row(list, R.id.tv_gateWayName, "Shed")).findViewById(R.id.tv_gateWayState)).getText());
        row(list, R.id.tv_gateWayName, "Pump house").findViewById(R.id.iv_delete).performClick();
        // The success toast only says the app handled the reply; the next line checks the store
        // itself.
        assertEquals("delete gateway success", await(ShadowToast::getTextOfLatestToast));
        // Only Shed's key remains, so Pump house was removed on the server.
        assertEquals("[C4BE84FE0003]", server.store().gateways.keySet().toString());
    }

    @Test
    public void setUpOverBluetoothRegistersTheGateway() throws Exception {
        WifiListActivity wifi = passwordOverBluetooth("garden-pass");
        // A finished setup returns to MainActivity, and the gateway is stored under the name
        // "Gateway".
        assertEquals(MainActivity.class.getName(), started(wifi).getComponent().getClassName());
        assertEquals("Gateway", server.store().gateways.get("C4BE84FE0001").getString("GatewayName"));
    }

    @Test
    public void aWrongPasswordTimesOut() throws Exception {
        passwordOverBluetooth("wrong-pass");
        // With the wrong password the gateway never comes online, so the app gives up with this
        // toast and nothing is registered.
        assertEquals("Connection timeout", await(ShadowToast::getTextOfLatestToast));
        assertTrue(server.store().gateways.isEmpty());
    }

    /** From the add chooser over the gateway's own Wi-Fi to the intent of its password screen. */
    private Intent passwordOverItsOwnWifi() throws Exception {
        // The gateway's network name carries its serial, and start puts that network on the air
        // the phone scans.
        WifiGateway gateway = new WifiGateway(air, server.store(), "GW-C4BE84FE0002-1-2-3-4-5-6", "C4:BE:84:FE:00:02").start();
        step1 scan = next(chooser(R.string.add_gateway_wifi), step1.class);
        scan.findViewById(R.id.rl_begin_scan).performClick();
        step2 join = next(scan, step2.class);
        ((ListView) join.findViewById(R.id.gateway_list_view)).performItemClick(null, 0, 0);
        step3 router = next(join, step3.class);
        // Waits for the gateway's hostName to be set before the router list is used.
        await(() -> gateway.hostName);
        router.findViewById(R.id.rl_spinner).performClick();
        // The router choice appears in a popup window; the latest one holds the list of networks.
        ListView routers = shadowOf((Application) ctx).getLatestPopupWindow().getContentView().findViewById(R.id.lv_spinnerlist);
        routers.performItemClick(null, 0, 0);
        tapNext(router);
        Intent password = started(router);
        assertEquals(step4.class.getName(), password.getComponent().getClassName());
        return password;
    }

    @Test
    public void setUpOverItsOwnWifiRegistersTheGatewayUnderItsName() throws Exception {
        step4 password = Robolectric.buildActivity(step4.class, passwordOverItsOwnWifi()).setup().get();
        ((EditText) password.findViewById(R.id.psw)).setText("garden-pass");
        tapNext(password);
        step5 name = next(password, step5.class);
        ((EditText) name.findViewById(R.id.gatewayname)).setText("Back garden");
        tapNext(name);
        step6 done = next(name, step6.class);
        View added = done.findViewById(R.id.rl_add_gateway);
        await(() -> added.getVisibility() == View.VISIBLE ? added : null).performClick();
        assertEquals(MainActivity.class.getName(), started(done).getComponent().getClassName());
        assertEquals("Back garden", server.store().gateways.get("C4BE84FE0002").getString("GatewayName"));
    }

    @Test
    public void aPasswordScreenLeftDuringTheJoinOpensNothingWhenThePhoneIsBackOnline() throws Exception {
        // The controller is kept so the screen can be destroyed while the join is still running.
        ActivityController<step4> password = Robolectric.buildActivity(step4.class, passwordOverItsOwnWifi()).setup();
        ((EditText) password.get().findViewById(R.id.psw)).setText("garden-pass");
        tapNext(password.get());
        // Two seconds of looper time let the join begin before the user leaves the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        password.pause().stop().destroy();
        // The phone returns to the home network only after the screen is gone.
        air.join("HomeNet", "garden-pass");
        // About 7 s of looper time and 7 s of real time, in which nothing may start.
        for (int i = 0; i < 70; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        // A destroyed password screen must not open the next step when the phone is back online.
        assertNull(shadowOf(password.get()).getNextStartedActivity());
    }

    @Test
    public void aJoinThatCannotReachTheGatewayClosesTheWaitingDialog() {
        step3.outputStream = null; // as after the app restarted on this screen
        // These extras are the serial, MAC and network that the password screen expects to receive
        // from step3.
        Intent intent = new Intent(ctx, step4.class).putExtra("sn", "GW-C4BE84FE0002-1-2-3-4-5-6").putExtra("mac", "C4:BE:84:FE:00:02").putExtra("ssid", "1");
        step4 password = Robolectric.buildActivity(step4.class, intent).setup().get();
        ((EditText) password.findViewById(R.id.psw)).setText("garden-pass");
        tapNext(password);
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, exactly one of the shown dialogs is still open, and the next line checks
        // that it is the latest one.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aGatewayOutOfReachClosesTheWaitingDialog() throws Exception {
        BleGateway gateway = new BleGateway(air, server.store(), "C4BE84FE0001").advertise();
        shadowOf((Application) ctx).setComponentNameAndServiceForBindService(
                new ComponentName(ctx, BluetoothService.class), Robolectric.setupService(BluetoothService.class).binder);
        GateWayKit kit = Robolectric.buildActivity(GateWayKit.class).setup().get();
        View row = await(() -> row(kit.findViewById(R.id.re_postList), R.id.tv_deviceName, "Gateway"));
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(gateway.mac);
        shadowOf(device).setGattConnectionInterceptor(gatt -> { }); // out of reach: no link comes up
        row.performClick();
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        // Reports a failed link as disconnected; after that the waiting dialog must close.
        shadowOf(device).simulateGattConnectionChange(133, BluetoothProfile.STATE_DISCONNECTED);
        // The condition yields true only once the dialog is no longer showing.
        assertTrue(await(() -> waiting.isShowing() ? null : true));
    }

    @Test
    public void aSecondGatewayListFindsTheGatewayAndClosesCleanly() throws Exception {
        new BleGateway(air, server.store(), "C4BE84FE0001").advertise();
        shadowOf((Application) ctx).setComponentNameAndServiceForBindService(
                new ComponentName(ctx, BluetoothService.class), Robolectric.setupService(BluetoothService.class).binder);
        GateWayKit first = Robolectric.buildActivity(GateWayKit.class).setup().get();
        await(() -> row(first.findViewById(R.id.re_postList), R.id.tv_deviceName, "Gateway"));
        // A second list opens while the first is still alive; both must find the gateway, and
        // destroying the second must not throw.
        ActivityController<GateWayKit> second = Robolectric.buildActivity(GateWayKit.class).setup();
        await(() -> row(second.get().findViewById(R.id.re_postList), R.id.tv_deviceName, "Gateway"));
        second.pause().stop().destroy();
    }
}
