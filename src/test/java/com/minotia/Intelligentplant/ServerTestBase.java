package com.minotia.Intelligentplant;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

    /** GETs a URL as the app's image loaders do (through the JVM's proxy setting). */
    protected static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
