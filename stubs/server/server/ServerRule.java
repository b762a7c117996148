package server;

import java.util.function.Supplier;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;

/**
 * JUnit rule for tests against the replacement server: starts it in-process on a free port once,
 * points this JVM's proxy and trust settings at it, and resets its store to the seed before each
 * test. {@link #store()} gives the store, e.g. to read a mailed code.
 */
public class ServerRule extends ExternalResource {
    private static Server server;

    public static synchronized Server server() throws Exception {
        if (server == null) {
            server = new Server(0);
            Server.useFromThisJvm(server.port());
        }
        return server;
    }

    public Store store() {
        return server.store;
    }

    /**
     * Runs the main looper (where the HTTP helpers deliver their replies, under Robolectric) until
     * {@code value} gives non-null, for at most 15 s; returns that value, or null.
     */
    public static <T> T await(Supplier<T> value) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        for (T v; System.currentTimeMillis() < end; Thread.sleep(10)) {
            ShadowLooper.idleMainLooper();
            if ((v = value.get()) != null) return v;
        }
        return null;
    }

    @Override
    protected void before() throws Throwable {
        server().store.reset();
    }
}
