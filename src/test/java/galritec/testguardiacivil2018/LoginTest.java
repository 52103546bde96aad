/*
 * Tests the social sign-in calls of MainActivity's bridge. loginGoogle and loginFacebook start a
 * sign-in activity for a result, and each test feeds a result intent back through Robolectric. The
 * tests then check the javascript:loginSocial call the activity loads into the web view, along
 * with dialogs, log lines and sign-out through deslogueo. The helpers parse the last loginSocial
 * call, consume and verify sign-in requests, and build Google account extras.
 */
package galritec.testguardiacivil2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class LoginTest extends AppTestBase {
    /** The JSON the page's loginSocial(provider, json) was last called with, or null. */
    JSONObject loginSocial(String provider) throws Exception {
        String call = null;
        // The loop keeps the last matching URL, so after a second sign-in the newer call is the
        // one returned.
        for (String url : web.loadedUrls) {
            if (url.startsWith("javascript:loginSocial('" + provider + "', ")) {
                call = url;
            }
        }
        // The JSON is the text between the first ", " and the last ");". For example,
        // "javascript:loginSocial('google', {..});" yields "{..}".
        return call == null ? null : new JSONObject(call.substring(call.indexOf(", ") + 2, call.lastIndexOf(");")));
    }

    ShadowActivity.IntentForResult nextSignIn(int requestCode, String action) {
        // This consumes the next for-result start and fails unless both its request code and its
        // action match.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        assertEquals(action, started.intent.getAction());
        return started;
    }

    static Intent googleAccount(String id, String name) {
        return new Intent().putExtra("id", id).putExtra("idToken", "token-" + id).putExtra("displayName", name + " Ruiz")
                .putExtra("givenName", name).putExtra("familyName", "Ruiz").putExtra("email", name + "@example.org")
                .putExtra("photoUrl", "https://example.org/" + id + ".png");
    }

    @Test
    public void googleSignInCallsLoginSocialWithTheAccount() throws Exception {
        startPortalPage();
        bridge("loginGoogle");
        // Google sign-in uses request code 123.
        ShadowActivity.IntentForResult signIn = nextSignIn(123, GoogleSignInClient.ACTION_SIGN_IN);
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, googleAccount("111", "Ana"));
        JSONObject login = loginSocial("google");
        assertEquals("111", login.getString("userId"));
        assertEquals("token-111", login.getString("idToken"));
        assertEquals("Ana Ruiz", login.getString("fullName"));
        assertEquals("Ana", login.getString("givenName"));
        assertEquals("Ruiz", login.getString("familyName"));
        assertEquals("Ana@example.org", login.getString("email"));
        assertEquals("https://example.org/111.png", login.getString("photo"));

        bridge("loginGoogle");
        shadowOf(activity).receiveResult(nextSignIn(123, GoogleSignInClient.ACTION_SIGN_IN).intent, Activity.RESULT_OK, googleAccount("222", "Eva"));
        // The second account's call replaces the first, and loginSocial reads the newest one.
        assertEquals("Eva@example.org", loginSocial("google").getString("email"));
    }

    @Test
    public void cancelledGoogleSignInLogsTheStatusAndCallsNothing() throws Exception {
        startPortalPage();
        bridge("loginGoogle");
        shadowOf(activity).receiveResult(nextSignIn(123, GoogleSignInClient.ACTION_SIGN_IN).intent, Activity.RESULT_CANCELED, null);
        assertNull(loginSocial("google"));
        // A cancelled sign-in logs status code 12501 under the loginGoogle tag and loads no
        // loginSocial call.
        assertTrue(ShadowLog.getLogsForTag("loginGoogle").stream().anyMatch(l -> l.msg.equals("signInResult:failed code=12501")));
    }

    void answerFacebook(int resultCode, Intent data) {
        // The Facebook flow uses LoginManager's own request code and action.
        ShadowActivity.IntentForResult login = nextSignIn(LoginManager.LOGIN_REQUEST_CODE, LoginManager.ACTION_LOGIN);
        shadowOf(activity).receiveResult(login.intent, resultCode, data);
        // Idling lets the profile callback posted to the main thread run before the test checks
        // its results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void facebookLoginWithEmailCallsLoginSocialWithTheProfile() throws Exception {
        startPortalPage();
        bridge("loginFacebook");
        answerFacebook(Activity.RESULT_OK, new Intent().putExtra("accessToken", "fb-token")
                .putExtra("profile", "{\"id\":\"77\",\"name\":\"Luis Gil\",\"email\":\"luis@example.org\",\"birthday\":\"01/01/1990\"}"));
        JSONObject login = loginSocial("facebook");
        assertEquals("77", login.getString("id"));
        assertEquals("luis@example.org", login.getString("email"));
        assertFalse(login.has("birthday")); // only the fields the app asks for
    }

    @Test
    public void facebookProfileWithoutEmailLogsOutAndExplains() throws Exception {
        startPortalPage();
        // callbackHandler is expected to start the same Facebook login request as loginFacebook.
        bridge("callbackHandler");
        answerFacebook(Activity.RESULT_OK, new Intent().putExtra("accessToken", "fb-token").putExtra("profile", "{\"id\":\"78\"}"));
        assertNull(loginSocial("facebook"));
        // A profile with no email ends the session, clearing the current access token, and shows
        // the "Inicio de sesión" dialog.
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals("Inicio de sesión", dialogTitle());
    }

    @Test
    public void facebookErrorShowsDialogAndCancelDoesNothing() throws Exception {
        startPortalPage();
        bridge("loginFacebook");
        // An error extra in the result produces the data-error dialog.
        answerFacebook(Activity.RESULT_OK, new Intent().putExtra("error", "red caída"));
        assertEquals("No pudimos obtener tus datos de Facebook", dialogTitle());

        // The reset ensures that only a dialog raised by the cancelled attempt could make
        // dialogTitle non-null.
        ShadowAlertDialog.reset();
        bridge("loginFacebook");
        answerFacebook(Activity.RESULT_CANCELED, null);
        assertNull(dialogTitle());
        assertNull(loginSocial("facebook"));
    }

    @Test
    public void deslogueoSignsOutOfGoogleOrFacebook() throws Exception {
        startPortalPage();
        bridge("loginGoogle");
        shadowOf(activity).receiveResult(nextSignIn(123, GoogleSignInClient.ACTION_SIGN_IN).intent, Activity.RESULT_OK, googleAccount("333", "Sol"));
        bridge("loginFacebook");
        answerFacebook(Activity.RESULT_OK, new Intent().putExtra("accessToken", "fb-token").putExtra("profile", "{\"email\":\"s@example.org\"}"));
        assertNotNull(AccessToken.getCurrentAccessToken());

        // deslogueo(1) signs out of Google only and leaves the Facebook token; deslogueo(0) logs
        // out of Facebook.
        bridge("deslogueo", 1);
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
        assertNotNull(AccessToken.getCurrentAccessToken());
        bridge("deslogueo", 0);
        assertNull(AccessToken.getCurrentAccessToken());
    }
}
