/*
 * Exercises MainActivity's JavaScript bridge and its WebView clients. Each test loads the portal
 * page, calls bridge methods or client callbacks directly, and then inspects what Robolectric
 * recorded: started intents, the "Dynamic" preferences, FirebaseAnalytics log lines, dialogs, the
 * vibrator and loaded javascript: URLs. The helpers read these records. analyticsLog joins the
 * analytics messages, nextStarted consumes the next started intent, and install registers a fake
 * package so code that checks for installed apps takes its app branch.
 */
package galritec.testguardiacivil2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVibrator;

import java.time.Duration;
import java.util.stream.Collectors;

public class BridgeTest extends AppTestBase {
    static String analyticsLog() {
        // Messages are joined in log order, one per line, so tests can either search the whole
        // text or filter it line by line.
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().map(l -> l.msg).collect(Collectors.joining("\n"));
    }

    Intent nextStarted() {
        // getNextStartedActivity removes the intent it returns, so successive calls walk through
        // starts in order and return null once none remain.
        return shadowOf(activity).getNextStartedActivity();
    }

    void install(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        // Only packageName and versionCode are set on the registered package.
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    @Test
    public void campaignFromDeepLinkIsSavedAndLogged() throws Exception {
        // The launch uses an ACTION_VIEW deep link whose utm_ query parameters carry the campaign.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/l?utm_source=mail&utm_medium=news&utm_campaign=oct")));
        SharedPreferences saved = context.getSharedPreferences("Dynamic", Context.MODE_PRIVATE);
        assertEquals("mail", saved.getString("source", null));
        assertEquals("news", saved.getString("medium", null));
        assertEquals("oct", saved.getString("campaign", null));
        assertTrue(analyticsLog().contains("event campaign_details Bundle[{"));
        assertTrue(analyticsLog().contains("event app_open"));

        bridge("avisoFirebase", "test_hecho");
        // The first line naming the event is taken; "" stands in when none exists, so the
        // assertion message shows an empty line rather than throwing.
        String event = analyticsLog().lines().filter(l -> l.startsWith("event test_hecho")).findFirst().orElse("");
        // A later event carries the source, medium and campaign saved at launch.
        assertTrue(event, event.contains("source=mail") && event.contains("medium=news") && event.contains("campaign=oct"));

        // The JSON's evento key names the event, and its other keys become the event's parameters.
        bridge("avisoFirebaseParametros", "{\"evento\":\"descarga\",\"recurso\":\"tema1\",\"oposicion\":3,\"descargable\":1}");
        event = analyticsLog().lines().filter(l -> l.startsWith("event descarga")).findFirst().orElse("");
        assertTrue(event, event.contains("recurso=tema1") && event.contains("oposicion=3") && event.contains("descargable=1"));
        int logged = ShadowLog.getLogsForTag("FirebaseAnalytics").size();
        // A payload with only evento logs nothing, as the unchanged log count below shows.
        bridge("avisoFirebaseParametros", "{\"evento\":\"roto\"}");
        assertEquals(logged, ShadowLog.getLogsForTag("FirebaseAnalytics").size());
    }

    @Test
    public void campaignWithoutUtmNamesFallsBackAndMarksMissing() {
        // Without utm_ names, the plain source and medium keys are used, and the absent campaign
        // is saved as "campaignVacio".
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/l?source=fb&medium=social")));
        SharedPreferences saved = context.getSharedPreferences("Dynamic", Context.MODE_PRIVATE);
        assertEquals("fb", saved.getString("source", null));
        assertEquals("social", saved.getString("medium", null));
        assertEquals("campaignVacio", saved.getString("campaign", null));
    }

    @Test
    public void navigationKeepsOwnAndPaymentHostsAndSendsOthersOut() {
        startPortalPage();
        WebViewClient client = web.getWebViewClient();
        WebView view = activity.webView;
        // Returning false means the WebView loads the URL itself. The portal's own host and the
        // PayPal and Redsys payment hosts stay in-app, so nothing is started.
        assertFalse(client.shouldOverrideUrlLoading(view, portal.baseUrl() + "/app/tema"));
        assertFalse(client.shouldOverrideUrlLoading(view, "https://www.paypal.com/checkout"));
        assertFalse(client.shouldOverrideUrlLoading(view, "https://sis.redsys.es/sis/realizarPago"));
        assertNull(nextStarted());

        // Any other host returns true and leaves the app through an ACTION_VIEW intent carrying
        // the same URL.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://www.youtube.com/watch?v=1"));
        assertEquals("https://www.youtube.com/watch?v=1", nextStarted().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(view, "https://example.org/x"));
        Intent out = nextStarted();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://example.org/x", out.getDataString());

        client.onPageFinished(view, portal.baseUrl() + "/app/");
        // After each page finishes, the client loads this script so the page reports its location
        // back through onUrlChange; the back-button test depends on that reported URL.
        assertEquals("javascript:window.androidDialog.onUrlChange(window.location.href);", web.getLastLoadedUrl());

        networkOff();
        // With the network off, an outside link shows the connection dialog instead of starting an
        // intent.
        client.shouldOverrideUrlLoading(view, "https://example.org/y");
        assertEquals("Error de conexión", dialogTitle());
        assertNull(nextStarted());
    }

    @Test
    public void popupWindowIsRemovedByNextOwnHostNavigation() {
        startPortalPage();
        Message resultMsg = Message.obtain(new Handler(Looper.getMainLooper()));
        // onCreateWindow hands the new WebView back through this transport, and a true return
        // means a popup window was created.
        resultMsg.obj = activity.webView.new WebViewTransport();
        assertTrue(web.getWebChromeClient().onCreateWindow(activity.webView, false, true, resultMsg));
        android.widget.FrameLayout frame = activity.findViewById(R.id.webview_frame);
        // The popup is added as a second child of webview_frame, on top of the main WebView.
        assertEquals(2, frame.getChildCount());
        // Navigating to the portal's own host removes the popup, leaving only the main WebView.
        web.getWebViewClient().shouldOverrideUrlLoading(activity.webView, portal.baseUrl() + "/app/");
        assertEquals(1, frame.getChildCount());
    }

    @Test
    public void backGoesBackUnlessOnTheRedsysPaymentPage() throws Exception {
        startPortalPage();
        // With history available, back calls goBack instead of leaving.
        web.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        try {
            // Once the page reports the Redsys payment URL, back is ignored and the goBack count
            // stays at 1.
            bridge("onUrlChange", "https://sis.redsys.es/sis/realizarPago");
            activity.onBackPressed();
            assertEquals(1, web.getGoBackInvocations());
        } finally {
            // The recorded URL is reset to the portal's own host so the final back press goes back
            // again.
            bridge("onUrlChange", portal.baseUrl() + "/app/");
        }
        activity.onBackPressed();
        assertEquals(2, web.getGoBackInvocations());
    }

    @Test
    public void closeAsksFirstAndCloseForceFinishes() throws Exception {
        startPortalPage();
        bridge("close");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("¿Está seguro que desea salir?", dialogTitle());
        // The negative button only dismisses the dialog; the activity keeps running.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        bridge("close");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        // A second launch replaces controller, activity and web, so closeForce is checked on a
        // fresh activity with no dialog open.
        startPortalPage();
        bridge("closeForce");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareTextOpensChooserOverPlainText() throws Exception {
        startPortalPage();
        // The argument is "url|subject|text". EXTRA_TEXT becomes text, a newline, then url; for
        // example "u|s|t" gives "t\nu".
        bridge("compartir", "https://portal.example/t/1|Mi resultado|He aprobado");
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Mi resultado", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("He aprobado\nhttps://portal.example/t/1", send.getStringExtra(Intent.EXTRA_TEXT));
        bridge("shareText", "u|s|t");
        assertEquals("t\nu", ((Intent) nextStarted().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void storePageIsTheMarketWhenInstalledElseTheWeb() throws Exception {
        startPortalPage();
        bridge("actualizar", "com.example.exam");
        assertEquals("https://play.google.com/store/apps/details?id=com.example.exam", nextStarted().getDataString());
        install("com.example.exam", 1);
        bridge("valorar", "com.example.exam");
        assertEquals("market://details?id=com.example.exam", nextStarted().getDataString());
        bridge("actualizar", "com.example.exam");
        assertEquals("market://details?id=com.example.exam", nextStarted().getDataString());
    }

    @Test
    public void vibrationTakesTheGivenLengthOrOneSecond() throws Exception {
        startPortalPage();
        ShadowVibrator vibrator = shadowOf((android.os.Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE));
        // The length is parsed as milliseconds, and text that does not parse, such as "abc", falls
        // back to 1000.
        bridge("startVibration", "300");
        assertEquals(300, vibrator.getMilliseconds());
        bridge("startVibration", "abc");
        assertEquals(1000, vibrator.getMilliseconds());
    }

    @Test
    public void notificationSettingsAndThePromptOnReturn() throws Exception {
        startPortalPage();
        bridge("activarNotificaciones");
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The settings screen is started for a result with request code 1, and that result
        // triggers the delayed prompt checked below.
        assertEquals(1, started.requestCode);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, started.intent.getAction());
        assertEquals(context.getPackageName(), started.intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11)); // the prompt scheduled at start-up
        // Clearing the URLs here means only calls made after returning from settings are counted.
        web.loadedUrls.clear();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        // The notice is not loaded immediately on return; only after another 10 seconds of
        // main-looper time does notificaionesActivas(0) appear.
        assertFalse(web.loadedUrls.contains("javascript:notificaionesActivas(0);"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(web.loadedUrls.contains("javascript:notificaionesActivas(0);"));

        shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(true);
        // Coming back to the foreground with notifications now enabled loads
        // cerrarSnackBarNotificaciones(0).
        controller.pause().stop().restart();
        assertTrue(web.loadedUrls.contains("javascript:cerrarSnackBarNotificaciones(0);"));
    }

    @Test
    public void socialPagesOpenTheirAppsOrTheBrowser() throws Exception {
        startPortalPage();
        bridge("openRRSS", "https://www.facebook.com/examapp");
        assertEquals("https://www.facebook.com/examapp", nextStarted().getDataString());
        install("com.facebook.katana", 3002850);
        bridge("openRRSS", "https://www.facebook.com/examapp");
        assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/examapp", nextStarted().getDataString());

        bridge("openRRSS", "https://www.twitter.com/examapp");
        assertEquals("https://twitter.com/ExampleAccount", nextStarted().getDataString());
        install("com.twitter.android", 1);
        bridge("openRRSS", "https://www.twitter.com/examapp");
        assertTrue(nextStarted().getDataString().startsWith("twitter://user?user_id="));

        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.instagram.android";
        launcher.activityInfo.name = "com.instagram.android.Main";
        // Registering a launcher activity for the Instagram package makes the app's launch intent
        // resolve, so that component is started.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.instagram.android"), launcher);
        bridge("openRRSS", "https://www.instagram.com/examapp");
        assertEquals("com.instagram.android", nextStarted().getComponent().getPackageName());

        // YouTube links are passed through unchanged as a plain view intent.
        bridge("openRRSS", "https://www.youtube.com/c/examapp");
        assertEquals("https://www.youtube.com/c/examapp", nextStarted().getDataString());
    }
}
