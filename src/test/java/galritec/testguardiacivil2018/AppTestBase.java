/*
 * Shared Robolectric base for the MainActivity tests. Once per class it starts a PortalServer and
 * publishes its address in the "baseUrl" system property. Before each test it resets the portal's
 * mutable fields and writes DEVICE_ID as the secure ANDROID_ID. launch runs the activity through
 * setup and keeps the RecordingWebView shadow of its webView. Subclasses then call the page's
 * bridge by reflection, read dialogs, and poll with waitFor.
 */
package galritec.testguardiacivil2018;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import portal.PortalServer;

/** Starts MainActivity as Android does, against the portal stand-in, with the code's own developer device id. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RecordingWebView.class, ShadowPdfProcessor.class})
public abstract class AppTestBase {
    static final String DEVICE_ID = "2b199b88dc6b2d82";
    // The portal is static and shared by every test in a class, which is why resetPortal restores
    // its fields each time.
    static PortalServer portal;
    Context context;
    ActivityController<MainActivity> controller;
    MainActivity activity;
    RecordingWebView web;

    @BeforeClass
    public static void startPortal() throws Exception {
        portal = new PortalServer().start();
        // This is set before any test launches an activity, so every launch in the class sees the
        // same base URL.
        System.setProperty("baseUrl", portal.baseUrl());
    }

    @AfterClass
    public static void stopPortal() {
        portal.stop();
    }

    @Before
    public void resetPortal() {
        portal.appCheck = "1";
        portal.videoTipo = 7;
        // Tests assert on deviceReports being empty or on its first entry, so reports from earlier
        // tests must not remain.
        portal.deviceReports.clear();
        context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
    }

    MainActivity launch(Intent intent) {
        // setup() drives create, start and resume, so the page load has begun by the time this
        // returns.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        // This extract works only because the class-level Config registers RecordingWebView as the
        // WebView shadow.
        web = Shadow.extract(activity.webView);
        return activity;
    }

    /** Launches and waits until the portal is posted. */
    MainActivity startPortalPage() {
        launch(null);
        waitFor(() -> web.lastPost() != null);
        return activity;
    }

    void networkOff() {
        // With no active network info, the app sees no connection; BridgeTest relies on this for
        // its "Error de conexión" dialog.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Runs the main looper until the condition holds: Volley and downloads answer from their own threads. */
    static void waitFor(BooleanSupplier condition) {
        // The deadline is 15 seconds; fail throws an AssertionError, which ends the loop.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Idling runs whatever callbacks other threads have posted to the main looper, and the
            // 10 ms sleep gives those threads time to post.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Calls the page's bridge, androidDialog, as the portal's JavaScript does. */
    Object bridge(String name, Object... args) throws Exception {
        Object bridge = web.getJavascriptInterface("androidDialog");
        // Methods are matched by name and argument count only, and the first match wins. Argument
        // types must still fit, so bridge("deslogueo", 1) works because the boxed Integer unboxes
        // to an int parameter.
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                // getMethods lists only public methods, but the bridge's class itself may not be
                // public, so access is opened before invoke.
                method.setAccessible(true);
                Object result = method.invoke(bridge, args);
                // Idling here means work the bridge posted to the main thread has already run when
                // the caller checks results.
                shadowOf(Looper.getMainLooper()).idle();
                return result;
            }
        }
        throw new NoSuchMethodException(name);
    }

    static String dialogTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no dialog has been shown since the last ShadowAlertDialog reset.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getTitle());
    }
}
