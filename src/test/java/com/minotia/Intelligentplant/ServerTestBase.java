package com.minotia.Intelligentplant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelectorActivity;
import com.minotia.Intelligentplant.service.BluetoothLeService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import server.ServerRule;

/** Base of the tests that run the HTTP helpers against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    @Rule
    public final ServerRule server = new ServerRule();
    protected final Context ctx = RuntimeEnvironment.getApplication();
    /** Bundles the helpers' callbacks got (ApiClient, MyMasterHttp: add {@code bundles::add}). */
    protected final List<Bundle> bundles = new ArrayList<>();
    private final List<Object> events = new ArrayList<>();

    @Before
    public void listen() {
        EventBus.getDefault().register(this);
    }

    @After
    public void stopListening() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }

    /** Runs a helper call and waits for the EventBus bean of a type that it posts. */
    protected <T> T event(Class<T> type, Runnable call) throws InterruptedException {
        events.clear();
        call.run();
        return ServerRule.await(() -> events.stream().filter(type::isInstance).map(type::cast).findFirst().orElse(null));
    }

    /** Runs a helper call and waits for the Bundle that its callback gets. */
    protected Bundle reply(Runnable call) throws InterruptedException {
        bundles.clear();
        call.run();
        return ServerRule.await(() -> bundles.isEmpty() ? null : bundles.get(0));
    }

    /** An account made in the server's store; returns its API_KEY. */
    protected String account(String email) {
        return server.store().addUser(email, "secret1").getString("API_KEY");
    }

    protected static Bitmap picture() {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        return bitmap;
    }

    /** {@link #picture()} saved as a PNG in the app's cache; its path. */
    protected String pictureFile() throws IOException {
        File file = new File(ctx.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /** As a user picks {@link #pictureFile()} in the gallery that the picker the activity opened shows. */
    protected void pickPicture(Activity activity) throws IOException {
        Uri picture = Uri.fromFile(new File(pictureFile()));
        ShadowActivity.IntentForResult open = shadowOf(activity).getNextStartedActivityForResult();
        PictureSelectorActivity picker = Robolectric.buildActivity(PictureSelectorActivity.class, open.intent).setup().get();
        ShadowActivity pickerShadow = shadowOf(picker);
        pickerShadow.receiveResult(pickerShadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picture));
        shadowOf(activity).receiveResult(open.intent, pickerShadow.getResultCode(), pickerShadow.getResultIntent());
    }

    /** The app's BluetoothLeService, ready to be bound as the system binds it. */
    protected void bindableBluetoothLeService() {
        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(ctx, BluetoothLeService.class), service.onBind(null));
    }

    /** Lets the looper's clock run on this many seconds. */
    protected static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The texts of the shown TextViews with this id under root, in order. */
    protected static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        if (root.getVisibility() != View.VISIBLE) return out;
        if (root.getId() == id && root instanceof TextView) out.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(texts(((ViewGroup) root).getChildAt(i), id));
        }
        return out;
    }

    /** GETs a URL as the app's image loaders do (through the JVM's proxy setting). */
    protected static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
