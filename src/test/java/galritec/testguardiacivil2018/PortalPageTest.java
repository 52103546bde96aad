/*
 * Checks how the portal activity reports to its web page, by driving the activity through
 * Robolectric's controller and bridge calls. Each test then reads the recording WebView's posts
 * and loaded URLs, the banner's visibility, the window flags or the portal's device reports. The
 * helpers launch, startPortalPage, bridge and waitFor, and the fields web, portal, controller and
 * activity, come from AppTestBase.
 */
package galritec.testguardiacivil2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Map;

public class PortalPageTest extends AppTestBase {
    @Test
    public void pushRedirectAtStartAndOnNewIntent() {
        // The redirect arrives in the launching intent. The ampersands on both sides of the
        // expected text prove it is a middle field of the form body, not the last one.
        launch(new Intent(Intent.ACTION_MAIN).putExtra("onesignal_redirect", "tema/5"));
        waitFor(() -> web.lastPost() != null);
        assertTrue(web.lastPost().contains("&onesignal_redirect=tema/5&"));

        // A notification that reaches the running activity must send a second post with the new
        // redirect, still ending with the entrada event.
        controller.newIntent(new Intent().putExtra("onesignal_redirect", "test/9"));
        waitFor(() -> web.posts.size() == 2);
        assertTrue(web.lastPost().contains("&onesignal_redirect=test/9&"));
        assertTrue(web.lastPost().endsWith("&event=entrada"));

        // The same must hold once the activity has gone through stop and restart, so a third post
        // follows the new intent.
        controller.pause().stop().restart().start(); // back from the background, a notification opens it again
        controller.newIntent(new Intent().putExtra("onesignal_redirect", "test/10"));
        waitFor(() -> web.posts.size() == 3);
        assertTrue(web.lastPost().contains("&onesignal_redirect=test/10&"));
    }

    @Test
    public void reloadWebviewPostsEventAndPaypalRemovesBanner() throws Exception {
        startPortalPage();
        // An ordinary event name is appended as the last field after notification=1 and leaves the
        // banner shown.
        bridge("reloadWebview", "x");
        waitFor(() -> web.posts.size() == 2);
        assertTrue(web.lastPost().endsWith("&notification=1&event=x"));
        assertEquals(View.VISIBLE, activity.bannerAd.getVisibility());

        // Of the events tried here, only paypal-app-ok hides the banner, which goes to GONE, not
        // INVISIBLE.
        bridge("reloadWebview", "paypal-app-ok");
        waitFor(() -> web.posts.size() == 3);
        assertTrue(web.lastPost().endsWith("&event=paypal-app-ok"));
        assertEquals(View.GONE, activity.bannerAd.getVisibility());
    }

    @Test
    public void appStateOnStopRestartDestroyAndSecureWindow() {
        startPortalPage();
        // The secure flag is set exactly when this AND is non-zero.
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
        controller.pause().stop();
        assertEquals("javascript:estadoApp(0);", web.getLastLoadedUrl());
        controller.restart();
        assertTrue(web.loadedUrls.contains("javascript:estadoApp(1);"));
        // Clearing leaves only the second cycle in the list. Its pause, stop and destroy must load
        // estadoApp(0) exactly twice in all.
        web.loadedUrls.clear();
        controller.start().resume().pause().stop().destroy();
        assertEquals(2, web.loadedUrls.stream().filter("javascript:estadoApp(0);"::equals).count());
    }

    @Test
    public void badPdfJsonSendsDeviceReport() throws Exception {
        startPortalPage();
        // Text that is not JSON sent to abrirPDF must produce a device report instead of a post.
        bridge("abrirPDF", "not json");
        waitFor(() -> !portal.deviceReports.isEmpty());
        Map<String, String> report = portal.deviceReports.get(0);
        assertEquals("abrirPDF", report.get("funcion"));
        assertEquals("sendDeviceDataAPP", report.get("key"));
        assertEquals("1", report.get("oposicionID"));
        assertEquals(DEVICE_ID, report.get("device"));
        assertEquals("android-mobile", report.get("source"));
        assertTrue(report.containsKey("modelo") && report.containsKey("vos"));
        // data_dispositivo is itself a JSON string, and it must carry this device's build
        // fingerprint.
        assertEquals(android.os.Build.FINGERPRINT, new JSONObject(report.get("data_dispositivo")).getString("FINGERPRINT"));
    }
}
