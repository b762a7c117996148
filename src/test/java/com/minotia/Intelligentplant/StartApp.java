/*
 * Runs the app end to end against the test server. Every device in the server store's seed is made
 * to advertise, the welcome activity is started, and the activity it launches next is built from
 * that intent and brought up. After the main looper has run its pending work, the texts of the
 * visible views, or the hints of empty fields, are printed depth first, and the decor view is
 * drawn into a PNG. Native graphics mode makes the drawn pixels real, and the qualifiers fix the
 * screen at 720x1280 pixels.
 */
package com.minotia.Intelligentplant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.minotia.Intelligentplant.ui.welcome;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import peripheral.SimulatedDevice;
import server.ServerRule;

/**
 * The start command (README): with the replacement server and the seeded devices running, launches
 * ui.welcome under Robolectric, prints the texts of the screen it reaches and saves that screen as
 * target/start-screen.png. Run with: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void start() throws Exception {
        for (Object device : server.store().seed.getJSONArray("devices")) new SimulatedDevice((JSONObject) device).advertise();
        // Only the first activity that welcome starts is followed; its class is loaded by name
        // from the intent and built with that same intent, so its extras arrive.
        Intent next = shadowOf(Robolectric.setupActivity(welcome.class)).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // Runs work posted while the screen was set up, such as handler messages, before anything
        // is read from it.
        ShadowLooper.idleMainLooper();
        View root = screen.getWindow().getDecorView();
        System.out.println("Reached screen: " + screen.getClass().getName());
        print(root);
        // Sized from the laid-out decor view, so the PNG matches what the screen shows.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty fields show their hint in brackets, so blank inputs still appear in the
            // listing; hidden views and all their children were skipped above.
            if (text.getText().length() > 0) System.out.println("  " + text.getText());
            else if (text.getHint() != null) System.out.println("  [" + text.getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
