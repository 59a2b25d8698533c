package com.renvafen.andropas;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.TransportServer;

/**
 * Base of the tests: the app runs in Robolectric against the transport server stand-in, which the
 * tests start themselves. Answers come back on other threads, so tests wait for what they expect
 * while letting the main looper run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TransportServer.start();
    }

    /**
     * Each test starts unpaid, with its own database and a bus without the screens of earlier
     * tests, which Robolectric does not destroy.
     */
    @Before
    public void freshState() throws ReflectiveOperationException {
        Application.PRO = false;
        OpenHelperManager.setHelper(null);
        Field bus = EventBus.class.getDeclaredField("bus");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /**
     * Installs the pro package, signed like the app, so that the app's own licence check passes.
     */
    public static void installPro() {
        PackageManager manager = RuntimeEnvironment.getApplication().getPackageManager();
        Signature[] signatures = {new Signature("0123456789abcdef")};
        shadowOf(manager).getInternalMutablePackageInfo("com.renvafen.andropas").signatures = signatures;
        PackageInfo pro = new PackageInfo();
        pro.packageName = "com.renvafen.andropaspro";
        pro.signatures = signatures;
        shadowOf(manager).installPackage(pro);
        Application.getApplication().checkPro();
    }

    private static Properties settings;

    /**
     * Points the app at an address where no server answers, or back at the stand-in.
     */
    public static void serverDown(boolean down) {
        if (settings == null) {
            settings = (Properties) System.getProperties().clone();
        }
        for (String key : new String[]{"andropas.graphql", "andropas.search", "andropas.disruptions", "andropas.updates"}) {
            System.setProperty(key, down ? "http://127.0.0.1:9/" : settings.getProperty(key));
        }
        newClient();
    }

    /**
     * Points the GraphQL client at a server of the test's own; serverDown(false) points it back.
     * Each request counts `hold` down once and waits until it reaches zero (or 5 s pass), then is
     * answered with `json`: a latch of 2 holds the first request until the test counts it down.
     */
    public static HttpServer graphql(CountDownLatch hold, String json) throws IOException {
        serverDown(false);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hold.countDown();
            try {
                hold.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            TransportServer.reply(exchange, 200, "application/json", json);
        });
        server.start();
        System.setProperty("andropas.graphql", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        newClient();
        return server;
    }

    /** The GraphQL client keeps its address, so it is made anew. */
    private static void newClient() {
        try {
            Field client = ApolloClient.class.getDeclaredField("apolloClient");
            client.setAccessible(true);
            client.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** The first view of the given type in the tree, such as a menu's action view in the action bar. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
