/*
 * A run that asserts nothing: it sends Robolectric's log to standard output, starts the portal
 * page and prints the URL and body of the last WebView post.
 */
package galritec.testguardiacivil2018;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * The start, as Android's host here does it: the portal stand-in up, the app's baseUrl pointed at it and
 * MainActivity launched in Robolectric; prints the app's log and what the WebView was given.
 * Run: mvn -q test -Dtest=StartApp
 */
public class StartApp extends AppTestBase {
    @Test
    public void start() {
        ShadowLog.stream = System.out;
        startPortalPage();
        System.out.println("WebView postUrl " + web.lastPostUrl + "\n  body: " + web.lastPost());
    }
}
