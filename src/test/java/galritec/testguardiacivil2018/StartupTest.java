package galritec.testguardiacivil2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;

public class StartupTest extends AppTestBase {
    /**
     * Compared with startsWith, so the text after this prefix can vary.
     */
    static final String MAINTENANCE = "En estos momentos nuestros servicios se encuentran en mantenimiento";

    @Test
    public void withoutNetworkShowsMaintenanceScreenAndRetry() {
        networkOff();
        // The checks come straight after launch with no waitFor, so the no-network screen must be
        // in place by the time launch returns.
        launch(null);
        assertEquals(View.VISIBLE, activity.maintenanceLayout.getVisibility());
        assertTrue(activity.titleText.getText().toString().startsWith("Su dispositivo no tiene acceso a internet"));
        assertEquals(View.VISIBLE, activity.retryButton.getVisibility());
    }

    @Test
    public void portalUpHidesMaintenanceAndStartsPortal() {
        startPortalPage();
        assertEquals(View.GONE, activity.maintenanceLayout.getVisibility());
        assertEquals(portal.baseUrl() + "/app/", web.lastPostUrl);
    }

    @Test
    public void maintenanceAnswerShowsMessageAndRetryChecksAgain() {
        // The portal answers "0" to the app check, which must lead to the maintenance message.
        portal.appCheck = "0";
        launch(null);
        waitFor(() -> activity.retryButton.getVisibility() == View.VISIBLE);
        assertTrue(activity.titleText.getText().toString().startsWith(MAINTENANCE));

        // The first retry checks again at once. The answer is still "0", so once the button is
        // enabled again the maintenance layout is still shown.
        activity.retryButton.performClick();
        waitFor(() -> activity.retryButton.isEnabled());
        assertEquals(View.VISIBLE, activity.maintenanceLayout.getVisibility());

        portal.appCheck = "1";
        activity.retryButton.performClick(); // the second retry waits 60 s first
        // The loading bar shows while the delayed check waits.
        assertEquals(View.VISIBLE, activity.loadingBar.getVisibility());
        // Moving the main looper 61 s ahead passes the 60 s delay. The check then gets "1" and the
        // maintenance layout goes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        waitFor(() -> activity.maintenanceLayout.getVisibility() == View.GONE);
    }

    @Test
    public void serverDownShowsMaintenance() {
        String baseUrl = System.getProperty("baseUrl");
        // baseUrl is pointed at an address where the portal is not, so the startup check cannot
        // reach it.
        System.setProperty("baseUrl", "http://127.0.0.1:9");
        try {
            launch(null);
        } finally {
            // It is restored in finally even if launch throws. The wait only starts after
            // restoring, so the app must read baseUrl during launch.
            System.setProperty("baseUrl", baseUrl);
        }
        waitFor(() -> activity.retryButton.getVisibility() == View.VISIBLE);
        assertTrue(activity.titleText.getText().toString().startsWith(MAINTENANCE));
    }

    @Test
    public void portalPostCarriesDeviceFields() {
        startPortalPage();
        String body = web.lastPost();
        for (String field : new String[]{"entry=GP9rDQVZfEwHdPdq", "&deviceID=" + DEVICE_ID, "&source=android-mobile",
                "&modelo=", "&vos=", "&pushID=", "&oposicionID=1", "&notification=1", "&event=entrada"}) {
            // The field itself is the failure message, so a failing run names the missing field.
            assertTrue(field, body.contains(field));
        }
        // pushID must be 36 characters of lowercase hex digits and hyphens, the length of a UUID
        // in text form such as 8-4-4-4-12.
        assertTrue(body.matches(".*&pushID=[0-9a-f-]{36}&.*"));
    }

    @Test
    public void emulatorWithOtherDeviceIsRefused() {
        // An emulator product with an ANDROID_ID other than DEVICE_ID must get the Aviso dialog
        // and send no post at all.
        ShadowBuild.setProduct("sdk");
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        launch(null);
        waitFor(() -> "Aviso".equals(dialogTitle()));
        assertTrue(web.posts.isEmpty());
    }

    @Test
    public void portalStartWithoutNetworkShowsConnectionError() {
        startPortalPage();
        networkOff();
        // Starting again with the network off must give the connection error dialog and no second
        // post. idle runs the work already posted to the main looper.
        activity.startApp();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Error de conexión", dialogTitle());
        assertEquals(1, web.posts.size());
    }

    @Test
    public void introVideoByTypeAndWebviewReadyAtItsEnd() {
        // Types 8 and 3 must give different video URIs, which are told apart by their last path
        // segment.
        portal.videoTipo = 8;
        startPortalPage();
        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.video));
        waitFor(() -> video.getVideoURIString() != null);
        assertTrue(video.getVideoURIString().endsWith("/2131623937"));

        // The end of the video is simulated by calling the listener with a null player. That must
        // hide the intro and tell the page webviewReady(1).
        video.getOnCompletionListener().onCompletion(null);
        assertEquals(View.GONE, activity.introLayout.getVisibility());
        assertTrue(web.loadedUrls.contains("javascript:webviewReady(1);"));

        portal.videoTipo = 3;
        startPortalPage();
        // startPortalPage was called again, so the view is looked up anew rather than reusing the
        // first shadow.
        ShadowVideoView other = shadowOf((VideoView) activity.findViewById(R.id.video));
        waitFor(() -> other.getVideoURIString() != null);
        assertTrue(other.getVideoURIString().endsWith("/2131623938"));
    }

    @Test
    public void bannerLoadsForUnpaidAndGoesForCompleteDevice() {
        startPortalPage();
        // The banner counts as loaded only once the Ads log shows it.
        waitFor(() -> ShadowLog.getLogsForTag("Ads").stream().anyMatch(l -> l.msg.equals("banner loaded")));
        assertEquals(View.VISIBLE, activity.bannerAd.getVisibility());

        // After the portal marks this device complete, the next start must hide the banner and
        // destroy it.
        portal.markComplete(DEVICE_ID);
        startPortalPage();
        waitFor(() -> activity.bannerAd.getVisibility() == View.GONE);
        assertNotNull(ShadowLog.getLogsForTag("Ads").stream().filter(l -> l.msg.equals("banner destroyed")).findAny().orElse(null));
    }
}
