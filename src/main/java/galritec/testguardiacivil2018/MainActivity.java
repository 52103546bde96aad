/*
 * Wraps a server-hosted exam web app in a WebView and links it to native features. Startup runs
 * checkAppStatus, and only a "1" reply from the status endpoint leads on to the intro video, the
 * emulator check in startApp and finally loadAppUrl, which sends the device query string built
 * from the param fields. The page calls native code through the object registered as
 * androidDialog, and the activity calls page functions through callJsFunction and
 * callJsFunctionWithArgs. Shared mutable fields (the param strings, fullUrl, inForeground,
 * returningFromPdf, backNavigationEnabled, pdfUrl) link lifecycle callbacks, permission results
 * and activity results back to the actions that started them.
 */
package galritec.testguardiacivil2018;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import com.facebook.CallbackManager;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.krishna.fileloader.FileLoader;
import com.krishna.fileloader.builder.FileLoaderBuilder;
import com.krishna.fileloader.listener.FileRequestListener;
import com.krishna.fileloader.pojo.FileResponse;
import com.krishna.fileloader.request.FileLoadRequest;
import com.onesignal.OneSignal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    public WebView webView;
    /**
     * Campaign values from a dynamic link. onCreate writes them, and trackFirebaseEvent reloads
     * them from the Dynamic preferences. They are static, so every instance of the activity shares
     * them.
     */
    static String utmSource;
    static String utmMedium;
    static String utmCampaign;
    /**
     * Server root for every request and page load. A JVM system property named baseUrl overrides
     * the default, and its host decides in shouldOverrideUrlLoading which links stay inside the
     * WebView.
     */
    private String baseUrl = System.getProperty("baseUrl", "https://portal.example");
    /**
     * Query-string pieces: each prefix below is completed in onCreate or startApp and then joined
     * in a fixed order into fullUrl, e.g. entryParam +
     * "&deviceID=abc&source=android-mobile&modelo=…&vos=…&pushID=…&oposicionID=1&notification=1".
     */
    private String entryParam = "entry=GP9rDQVZfEwHdPdq";
    private String sourceParam = "&source=";
    private String deviceIdParam = "&deviceID=";
    /**
     * Bare device id without its prefix, used in the role lookup path. sendDeviceData instead
     * extracts the id from deviceIdParam.
     */
    private String deviceId = "";
    private String modelParam = "&modelo=";
    private String pushIdParam = "&pushID=";
    private String vosParam = "&vos=";
    private String onesignalRedirectParam = "&onesignal_redirect=";
    private String oposicionId = "1";
    /**
     * Built once at field initialization from oposicionId, so later changes to oposicionId do not
     * reach this string.
     */
    private String oposicionParam = "&oposicionID=" + oposicionId;
    private String notificationParam = "&notification=";
    private FrameLayout webViewFrame;
    /**
     * Child window created by WindowChromeClient. It is non-null only while a page-opened popup
     * sits on top of the main WebView inside webViewFrame.
     */
    private WebView popupWebView;
    /**
     * Set by abrirPDF and read again when a permission result arrives, so the request can resume
     * without the page sending it a second time.
     */
    private String pdfUrl = "";
    private String pdfName = "";
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * True from launch and between onRestart and onStop. Page loads triggered by startApp or by
     * new intents are issued only while it is true.
     */
    private boolean inForeground = true;
    boolean pageFinished;
    boolean pageReadyFlag;
    /**
     * Set by openPdfViewer so that the next onStop and onRestart skip their estadoApp
     * notifications. onRestart clears it again.
     */
    boolean returningFromPdf = false;
    /**
     * Both storage permissions are requested together by showPermissionDialog.
     * onRequestPermissionsResult checks only the first entry of the result.
     */
    String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Request code that routes the Google sign-in activity result to handleGoogleSignInResult.
     */
    private int RC_SIGN_IN = 123;
    GoogleSignInClient googleSignInClient;
    GoogleSignInOptions googleSignInOptions;
    /**
     * Last built query string. It is rebuilt before each full reload so it carries the current
     * notification state.
     */
    String fullUrl = "";
    Activity hostActivity;
    /**
     * Screenshot written by captureScreenshot. onActivityResult deletes it when the share chooser
     * (request 111) returns.
     */
    File captureFile = null;

    /**
     * Build values copied by loadDeviceBuildInfo. They stay empty strings until checkAppStatus
     * succeeds, so earlier sendDeviceData reports send blanks.
     */
    String buildBoard = "";
    String buildBootloader = "";
    String buildCpuAbi = "";
    String buildCpuAbi2 = "";
    String buildDisplay = "";
    String buildFingerprint = "";
    String buildHardware = "";
    String buildHost = "";
    String buildId = "";
    String buildManufacturer = "";
    String buildProduct = "";
    String buildTags = "";
    String buildType = "";
    String buildUser = "";

    //anuncios
    private VideoView introVideo;
    /**
     * checkUserRole loads or removes the banner. The interstitial is loaded in onCreate and
     * reloaded each time it closes.
     */
    AdView bannerAd;
    InterstitialAd interstitialAd;
    /**
     * Overlay covering the WebView while the intro plays. The video completion listener hides it.
     */
    RelativeLayout introLayout;

    /**
     * File returned by the PDF download, kept after the external viewer has been launched.
     */
    File pdfFile = null;

    //controles mantenimiento app
    RelativeLayout maintenanceLayout;
    /**
     * Maintenance screen controls, shown by checkAppStatus when the server is unreachable or not
     * ready. retryCount counts presses of the retry button since launch.
     */
    ProgressBar loadingBar;
    Button retryButton;
    TextView titleText;
    TextView messageText;
    ImageView errorImage;
    int retryCount;

    /**
     * Created by loginWithFacebook. While it is null, onActivityResult forwards nothing to the
     * Facebook SDK.
     */
    CallbackManager callbackManager = null;

    /**
     * Copies build constants into fields so that sendDeviceData can include them in its report.
     * checkAppStatus calls it after startApp.
     */
    private void loadDeviceBuildInfo() {
        buildBoard = Build.BOARD;
        buildBootloader = Build.BOOTLOADER;
        buildCpuAbi = Build.CPU_ABI;
        buildCpuAbi2 = Build.CPU_ABI2;
        buildDisplay = Build.DISPLAY;
        buildFingerprint = Build.FINGERPRINT;
        buildHardware = Build.HARDWARE;
        buildHost = Build.HOST;
        buildId = Build.ID;
        buildManufacturer = Build.MANUFACTURER;
        buildProduct = Build.PRODUCT;
        buildTags = Build.TAGS;
        buildType = Build.TYPE;
        buildUser = Build.USER;
    }

    /**
     * Handles window-opening requests from the page, which onCreate enables with
     * setSupportMultipleWindows and setJavaScriptCanOpenWindowsAutomatically.
     */
    private class WindowChromeClient extends WebChromeClient {
        @Override
        public void onCloseWindow(WebView window) {
            // Only logs. The popup stays in webViewFrame until shouldOverrideUrlLoading removes it
            // on a later navigation.
            Log.d("onCloseWindow", "called");
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture,
                                      Message resultMsg) {
            // The popup reuses PageWebViewClient, so its links pass through the same host rules
            // that decide when it is removed.
            popupWebView = new WebView(MainActivity.this);
            popupWebView.setVerticalScrollBarEnabled(false);
            popupWebView.setHorizontalScrollBarEnabled(false);
            popupWebView.setWebViewClient(new PageWebViewClient());
            popupWebView.getSettings().setJavaScriptEnabled(true);
            popupWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            popupWebView.getSettings().setSupportMultipleWindows(true);
            popupWebView.getSettings().setSavePassword(false);
            popupWebView.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // It is added last to the FrameLayout, so it draws on top of the main WebView and
            // fills it completely.
            webViewFrame.addView(popupWebView);
            ((WebView.WebViewTransport) resultMsg.obj).setWebView(popupWebView);
            // Giving the new view to the transport and sending the message lets WebView load the
            // requested window into it. Returning true reports that a window was created.
            resultMsg.sendToTarget();
            return true;
        }
    }

    /**
     * Turns a finished sign-in task into a loginSocial call on the page. getResult throws
     * ApiException when sign-in failed; that is only logged and the page hears nothing. The values
     * sent come from the last signed-in account, not from acct. String.valueOf turns a missing
     * field into the text "null", e.g. an account without a given name sends givenName "null".
     */
    private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount acct = completedTask.getResult(ApiException.class);

            GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(hostActivity);
            if (signInAccount != null) {
                // se arma con JSONObject para que los valores queden escapados dentro del javascript
                JSONObject googleLoginResult = new JSONObject();
                googleLoginResult.put("userId", String.valueOf(signInAccount.getId()));
                googleLoginResult.put("idToken", String.valueOf(signInAccount.getIdToken()));
                googleLoginResult.put("fullName", String.valueOf(signInAccount.getDisplayName()));
                googleLoginResult.put("givenName", String.valueOf(signInAccount.getGivenName()));
                googleLoginResult.put("familyName", String.valueOf(signInAccount.getFamilyName()));
                googleLoginResult.put("email", String.valueOf(signInAccount.getEmail()));
                googleLoginResult.put("photo", signInAccount.getPhotoUrl().toString());
                // Produces e.g. loginSocial('google', {"userId":"…",…}). The JSON text is inserted
                // unquoted, so the page receives an object.
                callJsFunctionWithArgs("loginSocial", "google", googleLoginResult.toString());
            }
        } catch (ApiException e) {
            Log.w("loginGoogle", "signInResult:failed code=" + e.getStatusCode());
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Masks the size bits of screenLayout and accepts LARGE or XLARGE, so NORMAL and SMALL screens
     * give false. It is static so it needs only a Context, e.g. from onCreate.
     */
    public static boolean isTablet(Context c) {
        return (c.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Routes navigation for the main WebView and any popup: the app's own host and the listed
     * payment hosts load in place, and other hosts go to external apps.
     */
    private class PageWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            pageFinished = true;
            if (inForeground) {
                pageReadyFlag = true;
            }
            // Asks the page to report its own address through androidDialog.onUrlChange, which
            // sets backNavigationEnabled and may scroll the view. This runs after every finished
            // load, popups included.
            view.loadUrl("javascript:window.androidDialog.onUrlChange(window.location.href);");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Any exception is printed and the method falls through to return false, so the
            // WebView loads the URL itself.
            try {
                // When offline, no routing happens and the error dialog ends the app once it is
                // dismissed.
                if (isNetworkAvailable(MainActivity.this)) {
                    String host = Uri.parse(url).getHost();
                    // URLs without a host, such as mailto:, are compared as an empty string and
                    // end in the external-app branch.
                    if (host == null) host = "";
                    Log.v("ciclo", url);
                    Log.v("ruta", url);
                    System.out.println("host "+host);
                    // Host of baseUrl, e.g. portal.example. A link matches it exactly or as a
                    // subdomain such as m.portal.example, but notportal.example does not match.
                    String appHost = Uri.parse(baseUrl).getHost();
                    // The remaining hosts are matched by substring, so any host that contains one
                    // of those texts also stays inside the WebView.
                    if (host.equals(appHost) || host.endsWith("." + appHost) || host.contains("paypal.com") || host.contains("portal-es.example") || host.contains("addonpayments.com") || host.contains("sis.redsys.es")) { //aqui se puede agregar pasarelas que no deben abrirse externamente navegador/app
                        Log.v("ciclo","entro en host");
                        // An open popup is detached and dropped before the navigation continues in
                        // place.
                        if (popupWebView != null) {
                            popupWebView.setVisibility(View.GONE);
                            webViewFrame.removeView(popupWebView);
                            popupWebView = null;
                        }
                        // false tells the WebView to perform the navigation itself.
                        return false;
                    }else if(host.contains("youtube.com")){
                        if (popupWebView != null) {
                            popupWebView.setVisibility(View.GONE);
                            webViewFrame.removeView(popupWebView);
                            popupWebView = null;
                        }
                        // If no app handles the link, the outer catch prints the exception and
                        // false lets the WebView load it instead.
                        Intent intentYoutube = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                        startActivity(intentYoutube);
                        return true;
                    } else if (host.equals(baseUrl)) {
                        int notificacionActiva=1;
                        if(!NotificationManagerCompat.from(hostActivity).areNotificationsEnabled()){
                            notificacionActiva=0;
                        }else{
                            notificacionActiva=1;
                        }
                        notificationParam="&notification="+String.valueOf(notificacionActiva);
                        fullUrl=entryParam+deviceIdParam+sourceParam+modelParam+vosParam+pushIdParam+oposicionParam+notificationParam;
                        loadAppUrl(fullUrl);
                    } else {
                        if (popupWebView != null) {
                            popupWebView.setVisibility(View.GONE);
                            webViewFrame.removeView(popupWebView);
                            popupWebView = null;
                        }
                        try {
                            // Every other host opens outside the app. Returning true stops the
                            // WebView from loading it, even when no app could take it.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                } else {
                    showErrorDialog(MainActivity.this, "Error de conexión", "Ha ocurrido un error, por favor inténtelo de nuevo más tarde. Revise su conexión a internet.");
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            return false;
        }

        @Override
        public void onReceivedSslError(WebView view,
                                       SslErrorHandler handler, SslError error) {
        }
    }

    /**
     * Upper-cases only the first character: "maker" gives "Maker", while "Maker" comes back
     * unchanged and null or "" give "".
     */
    private String capitalizeFirst(String name) {
        if (name == null || name.length() == 0) {
            return "";
        }
        char firstCharacter = name.charAt(0);
        if (Character.isUpperCase(firstCharacter)) {
            return name;
        } else {
            return Character.toUpperCase(firstCharacter) + name.substring(1);
        }
    }

    /**
     * Must run after setVideoURI in loadIntroVideo. The video starts once prepared, and errors are
     * only logged. On completion the intro overlay is hidden and the page is told through
     * webviewReady(1).
     */
    private void setupVideoListeners() {
        introVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                introVideo.start();
            }

        });
        introVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.d("Dbg", "OnErrorListener: onError: " + what + ", " + extra);
                return false;
            }
        });
        introVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                introVideo.setVisibility(View.GONE);
                introLayout.setVisibility(View.GONE);
                Log.v("webviewReady","se manda a llamar al evento webviewReady al finalizar el video");
                callJsFunction("webviewReady", 1);
            }
        });
    }

    /**
     * Draws the whole WebView content into a bitmap rather than reading the screen, so the
     * FLAG_SECURE set in onCreate does not block it. The image is saved as captura.jpg at JPEG
     * quality 100 and a share chooser opens with request code 111. Any failure, file I/O included,
     * is reported with sendDeviceData("capturaWeb").
     */
    private void captureScreenshot() {
        Log.v("captura", "entro en captura");
        Picture picture = webView.capturePicture();
        Bitmap bmp = Bitmap.createBitmap(picture.getWidth(), picture
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        picture.draw(canvas);

        try {
            File path;
            FileOutputStream FOS;
            // From Android 10 the file goes to the external cache and is shared through a
            // FileProvider content Uri. Its authority is the package name plus .fileprovider,
            // which has to match the provider declared for the app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                String packageName = hostActivity.getApplicationContext().getPackageName();
                path = new File(hostActivity.getExternalCacheDir(), "Fotos");

                if (!path.exists()) {
                    path.mkdirs();
                }
                String Ruta = path + "/" + "captura" + ".jpg";
                FOS = new FileOutputStream(Ruta);
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, FOS);
                FOS.close();
                // The name is the same every time, so a new capture overwrites the previous one.
                captureFile = new File(path, "captura.jpg");
                Uri Url = FileProvider.getUriForFile(this, packageName + ".fileprovider", captureFile);
                Log.d("Image", Url + "");
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_STREAM, Url);
                share.setType("image/*");
                Intent chooser = Intent.createChooser(share, "Compartir imagen:");
                startActivityForResult(chooser, 111);
            } else {
                path = new File(hostActivity.getExternalFilesDir(null), "examapp");
                if (!path.exists()) {
                    path.mkdirs();
                }
                String route = path + "/" + "captura" + ".jpg";
                FOS = new FileOutputStream(route);
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, FOS);
                FOS.close();
                captureFile = new File(path, "captura.jpg");
                Uri Url = Uri.fromFile(captureFile);
                Log.d("Image", Url + "");
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_STREAM, Url);
                share.setType("image/*");
                Intent chooser = Intent.createChooser(share, "Compartir imagen:");
                startActivityForResult(chooser, 111);
            }
        } catch (Exception e) {
            sendDeviceData("capturaWeb");
        }
    }

    /**
     * Loads the web app with the given query string. Cookie acceptance is posted to the WebView
     * first, and later posts run in order, so it is in place before the page load.
     */
    private void loadAppUrl(String cadena) {
        Log.v("cadena", cadena);

        webView.post(new Runnable()
        {
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
                } else {
                    CookieManager.getInstance().setAcceptCookie(true);
                }
            }
        });

        if (isNetworkAvailable(this)) {
            // From Android 5.1 the string is sent as the body of a POST to the app path. Earlier
            // versions append it to the URL as a GET query.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.postUrl(baseUrl + "/app/", cadena.getBytes());
                    }
                });
            } else {
                webView.loadUrl(baseUrl + "/app?" + cadena);
            }
        } else {
            showErrorDialog(this, "Error de conexión", "Ha ocurrido un error, por favor inténtelo de nuevo más tarde. Revise su conexión a internet.");
        }

        // Runs on every load, even when offline, so the banner state is refreshed each time the
        // app reloads the page.
        checkUserRole();
    }

    /**
     * Requires an active network that is both available and connected. It is static and takes a
     * Context so the WebViewClient can call it.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return (cm.getActiveNetworkInfo() != null &&
                cm.getActiveNetworkInfo().isAvailable() &&
                cm.getActiveNetworkInfo().isConnected());
    }

    /**
     * Downloads the PDF at filePath with FileLoader into the examapp directory and opens it in an
     * external PDF viewer. Callers reach it only after storage permissions are granted, either
     * from abrirPDF or from the 996 permission result.
     */
    public void downloadAndOpenPdf(String filePath) {
        // The toast is posted to the UI thread so it shows regardless of the calling thread.
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(hostActivity, "Iniciando descarga del PDF...", Toast.LENGTH_SHORT).show();
            }
        });

        FileLoaderBuilder downloadInstance = FileLoader.with(hostActivity);
        downloadInstance.load(filePath);

        downloadInstance.fromDirectory("examapp", 4);
        downloadInstance.asFile(new FileRequestListener<File>() {
            @Override
            public void onError(FileLoadRequest downloadInfo, Throwable failException) {
                // The failure message is shown as it is, and nothing is reported to the server.
                Toast.makeText(hostActivity, failException.getMessage() + "", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onLoad(FileLoadRequest downloadInfo, FileResponse<File> successData) {

                pdfFile = successData.getBody();
                Uri path = Uri.fromFile(pdfFile);
                try {
                    Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                    pdfIntent.setDataAndType(path, "application/pdf");
                    pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(pdfIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getApplicationContext(), "PDF Reader application is not installed in your device", Toast.LENGTH_SHORT).show();
                    sendDeviceData("noInstaladaAppPDF");
                }
            }
        });
    }

    /**
     * Yes closes every activity of this task with finishAffinity, while No only dismisses the
     * dialog.
     */
    public void confirmExit() { //metodo para confirmar la salida de la actividad
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("¿Está seguro que desea salir?");
        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        alert.setPositiveButton("Si", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                finishAffinity();
            }
        });
        alert.show();
    }

    /**
     * Shows the custom explanation layout. With permisos true, its request button asks for both
     * storage permissions under requestCode, and the answer comes back to
     * onRequestPermissionsResult. With false, its accept button opens the system settings screen
     * under request code 0, which onActivityResult does not act on.
     */
    public void showPermissionDialog(final Activity activity, String titulo, String texto, boolean permisos, final int requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View dialogPermisos = LayoutInflater.from(this).inflate(R.layout.activity_explicacion_permisos, null);
        builder.setView(dialogPermisos);
        TextView textotitulo = (TextView) dialogPermisos.findViewById(R.id.titulo);
        TextView textomensaje = (TextView) dialogPermisos.findViewById(R.id.texto);
        textotitulo.setText(titulo);
        textomensaje.setText(texto);
        final AlertDialog dialog = builder.create();
        if (permisos) {
            Button buttons = (Button) dialogPermisos.findViewById(R.id.boton_permisos);
            buttons.setVisibility(View.VISIBLE);
            buttons.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    ActivityCompat.requestPermissions(activity, storagePermissions, requestCode);
                }
            });
        } else {
            Button buttons = (Button) dialogPermisos.findViewById(R.id.boton_aceptar);
            buttons.setVisibility(View.VISIBLE);
            buttons.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    startActivityForResult(intent, 0);
                }
            });

        }

        dialog.show();
    }

    /**
     * Logs the named analytics event, adding the campaign stored by the dynamic-link handler in
     * onCreate when one exists. The static utm fields are overwritten with whatever the Dynamic
     * preferences hold.
     */
    public void trackFirebaseEvent(String valor) {
        SharedPreferences shDynamic = getApplicationContext().getSharedPreferences("Dynamic", Context.MODE_PRIVATE);
        utmSource = shDynamic.getString("source", null);
        utmMedium = shDynamic.getString("medium", null);
        utmCampaign = shDynamic.getString("campaign", null);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // onCreate writes source, medium and campaign together, each with a placeholder fallback,
        // so a stored source means the other two are stored as well.
        if (utmSource != null) {
            Log.v("avisoFirebase/source", utmSource);
            Log.v("avisoFirebase/medium", utmMedium);
            Log.v("avisoFirebase/campaign", utmCampaign);
            Bundle bundle = new Bundle();
            bundle.putString("source", utmSource);
            bundle.putString("medium", utmMedium);
            bundle.putString("campaign", utmCampaign);
            firebaseAnalytics.logEvent(valor, bundle);
        } else {
            firebaseAnalytics.logEvent(valor, null);
        }
    }

    /**
     * Avoids repeating the maker: maker "maker" with model "maker Z2" gives "Maker Z2", and with
     * model "Z2" gives "Maker Z2". The prefix test is case-sensitive, so "Maker" with "maker Z2"
     * gives "Maker maker Z2".
     */
    public String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalizeFirst(model);
        } else {
            return capitalizeFirst(manufacturer) + " " + model;
        }
    }

    /**
     * Flags emulators from fixed lists of substrings and exact values across PRODUCT,
     * MANUFACTURER, BRAND, DEVICE, MODEL, HARDWARE and FINGERPRINT. The || chain stops at the
     * first hit, so detectEmulators runs only when no build check matches. startApp uses the
     * result to refuse to run.
     */
    public boolean isEmulator() {
        return Build.PRODUCT.contains("sdk")
                || Build.PRODUCT.contains("Andy")
                || Build.PRODUCT.contains("ttVM_Hdragon")
                || Build.PRODUCT.contains("google_sdk")
                || Build.PRODUCT.contains("Droid4X")
                || Build.PRODUCT.contains("nox")
                || Build.PRODUCT.contains("sdk_x86")
                || Build.PRODUCT.contains("sdk_google")
                || Build.PRODUCT.contains("vbox86p")
                || Build.MANUFACTURER.equals("unknown")
                || Build.MANUFACTURER.equals("Genymotion")
                || Build.MANUFACTURER.contains("Andy")
                || Build.MANUFACTURER.contains("MIT")
                || Build.MANUFACTURER.contains("nox")
                || Build.MANUFACTURER.contains("TiantianVM")
                || Build.BRAND.equals("generic")
                || Build.BRAND.equals("generic_x86")
                || Build.BRAND.equals("TTVM")
                || Build.BRAND.contains("Andy")
                || Build.DEVICE.contains("generic")
                || Build.DEVICE.contains("generic_x86")
                || Build.DEVICE.contains("Andy")
                || Build.DEVICE.contains("ttVM_Hdragon")
                || Build.DEVICE.contains("Droid4X")
                || Build.DEVICE.contains("nox")
                || Build.DEVICE.contains("generic_x86_64")
                || Build.DEVICE.contains("vbox86p")
                || Build.MODEL.equals("sdk")
                || Build.MODEL.equals("google_sdk")
                || Build.MODEL.contains("Droid4X")
                || Build.MODEL.contains("TiantianVM")
                || Build.MODEL.contains("Andy")
                || Build.MODEL.equals("Android SDK built for x86_64")
                || Build.MODEL.equals("Android SDK built for x86")
                || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("vbox86")
                || Build.HARDWARE.contains("nox")
                || Build.HARDWARE.contains("ttVM_x86")
                || Build.FINGERPRINT.contains("generic/sdk/generic")
                || Build.FINGERPRINT.contains("generic_x86/sdk_x86/generic_x86")
                || Build.FINGERPRINT.contains("Andy")
                || Build.FINGERPRINT.contains("ttVM_Hdragon")
                || Build.FINGERPRINT.contains("generic_x86_64")
                || Build.FINGERPRINT.contains("generic/google_sdk/generic")
                || Build.FINGERPRINT.contains("vbox86p")
                || Build.FINGERPRINT.contains("generic/vbox86p/vbox86p")
                || detectEmulators();
    }

    /**
     * Runtime probes tried in turn: the GL renderer name, two marker paths at the external storage
     * root, and the start of two proc files. Each probe has its own try, so one that fails only
     * skips itself.
     */
    private boolean detectEmulators() {

        try {
            //Bluestacks
            String renderer = GLES20.glGetString(GLES20.GL_RENDERER);
            // A null renderer skips this probe.
            if (renderer != null) {
                if (renderer.contains("Bluestacks") || renderer.contains("Translator")) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            File bluestacksFiles = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.bstshutdown_sync");
            File windowFiles = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/windows");
            if (bluestacksFiles.exists() || windowFiles.exists()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            File[] qemuFiles = {
                    new File("/proc/tty/drivers"),
                    new File("/proc/cpuinfo")
            };

            // Reads at most the first 1024 bytes of each readable file. The unread rest of the
            // buffer is appended as zero characters, and text beyond that limit is never examined.
            String content = "";
            for (int i = 0; i < 2; i++) {
                File qemuFile = qemuFiles[i];
                if (qemuFile.exists() && qemuFile.canRead()) {
                    byte[] buffer = new byte[1024];
                    try {
                        InputStream inputStream = new FileInputStream(qemuFile);
                        inputStream.read(buffer);
                        inputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    content += new String(buffer);
                }
            }

            //GenuineIntel  (para filtrar algunos Lenovo, Cherry y Atom se excluyen aquellos que los nombren)
            if (content.contains("Intel") && content.contains("GHz") && content.contains("CPU") &&
                    !content.toUpperCase().contains("LENOVO") &&
                    !content.toUpperCase().contains("CHERRY") &&
                    !content.toUpperCase().contains("ATOM") &&
                    !content.toUpperCase().contains("QUALCOMM")) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Like isNetworkAvailable, but requires only a connected active network, and it uses the
     * application context.
     */
    public boolean isInternetConnected() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Opens idFacebook in the Facebook app when it is installed, choosing between the two fb: Uri
     * forms by comparing the app's versionCode with a fixed threshold. When the app is missing,
     * the same value is opened as an ordinary Uri, so callers pass a full page URL.
     */
    public void openFacebookPage(Context context, String idFacebook) {
        Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
        PackageManager packageManager = context.getPackageManager();
        try {
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) {
                String url = "fb://facewebmodal/f?href=" + idFacebook;
                facebookIntent.setData(Uri.parse(url));
            } else {
                facebookIntent.setData(Uri.parse("fb://page/" + idFacebook));
            }
            startActivity(facebookIntent);
        } catch (PackageManager.NameNotFoundException e) {
            facebookIntent.setData(Uri.parse(idFacebook));
            startActivity(facebookIntent);
        }
    }

    public void openPdfViewer() {
        Log.d("mostrarPDF", "si");
        // Opens the in-app ViewPdf screen with the URL and title from abrirPDF and an empty
        // rutapdf extra. It then sets returningFromPdf so the coming onStop and onRestart do not
        // report leaving and returning to the page.
        Intent intent = new Intent(hostActivity, ViewPdf.class);
        intent.putExtra("url", pdfUrl);
        intent.putExtra("encabezado", pdfName);
        intent.putExtra("rutapdf", "");
        startActivity(intent);
        returningFromPdf = true;
    }

    public void openInstagram() {
        final String instagramLauncherIntent = "com.instagram.android";
        PackageManager manager = getPackageManager();
        try {
            Intent i = manager.getLaunchIntentForPackage(instagramLauncherIntent);
            // A null launch intent is turned into NameNotFoundException, so when the app is
            // missing nothing opens and nothing is shown.
            if (i == null) {
                throw new PackageManager.NameNotFoundException();
            }
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            startActivity(i);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts Facebook login for profile and email, then registers the callback. The SDK's answer
     * arrives through onActivityResult, which forwards to callbackManager, so the later
     * registration still receives it. Each call creates a new CallbackManager and callback.
     */
    public void loginWithFacebook() {
        LoginButton loginButton = findViewById(R.id.boton_FB);
        LoginManager.getInstance().logInWithReadPermissions(hostActivity, Arrays.asList("public_profile", "email"));
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onCancel() {
                Log.v("respuestaLogin", "se cancelo");
            }

            @Override
            public void onError(FacebookException error) {
                Log.v("respuestaLogin", "hubo un error");
                if (error.getMessage() != null) {
                    showErrorDialog(MainActivity.this, "No pudimos obtener tus datos de Facebook", "Hemos obtenido el error siguiente: " + error.getMessage() + ". Intente nuevamente, si el error persiste considere usar otra forma de autenticarse.");
                }
            }

            // The Graph me request fetches the listed fields, and the result must include an
            // email. Without one the session is logged out and the user is told an email is
            // needed. With one, the whole object goes to the page as loginSocial('facebook',
            // {...}).
            @Override
            public void onSuccess(LoginResult object) {
                GraphRequest peticion_facebook = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        Log.v("respuestaLogin", "" + object.toString());
                        try {
                            String correo = object.getString("email");
                            callJsFunctionWithArgs("loginSocial", "facebook", object.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                            LoginManager.getInstance().logOut();
                            showInfoDialog(MainActivity.this, "Inicio de sesión", "Necesitamos un correo electrónico. Asegúrate de tener esta opción activada para poder continuar.");
                        }
                    }
                });
                Bundle args1 = new Bundle();
                args1.putString("fields", "id,name,first_name,last_name,middle_name,picture,email");
                peticion_facebook.setParameters(args1);
                peticion_facebook.executeAsync();

            }
        });
    }

    public void loadIntroVideo() {
        // Asks the server which intro to play: tipo 8 selects the special video, while any other
        // value, a missing tipo or unreadable JSON selects the general one. A network error is
        // only logged and no video is set.
        String url = baseUrl + "/app/webservice/getVideoInicial/" + oposicionId;
        RequestQueue queue = Volley.newRequestQueue(hostActivity);
        Request<JSONObject> jsonReq = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Uri introUri;
                        try {
                            if (response.getInt("tipo") == 8) {
                                introUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.intro_especial);
                            } else if (response.getInt("tipo") == 7) {
                                introUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.intro_general);
                            } else {
                                introUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.intro_general);
                            }
                            introVideo.setVideoURI(introUri);
                            introVideo.requestFocus();
                            // Places the video surface above the activity window so it shows over
                            // the WebView.
                            introVideo.setZOrderOnTop(true);
                            setupVideoListeners();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            introUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.intro_general);
                            introVideo.setVideoURI(introUri);
                            introVideo.requestFocus();
                            introVideo.setZOrderOnTop(true);
                            setupVideoListeners();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("AndrUpload_Error", error.toString(), error);
            }
        });

        queue.add(jsonReq);
        jsonReq.setShouldCache(false);
    }

    /**
     * Uses the app's user_id deep link with a new-task flag when the package is installed, and the
     * web profile otherwise. The package lookup throws when the app is missing.
     */
    public void openTwitter() {
        Intent intent;
        try {
            getPackageManager().getPackageInfo("com.twitter.android", 0);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id=1000000000000000000"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        } catch (Exception e) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/ExampleAccount"));

        }
        this.startActivity(intent);
    }

    //envia datos del dispositivo a nuestro servidor
    public void sendDeviceData(final String funcion) {
        // Posts a form describing the device and the function that failed. Each id is recovered by
        // splitting its param string on its own prefix, e.g. "&deviceID=abc" splits into "" and
        // "abc", so index 1 is the value. This needs the values appended in onCreate to be
        // non-empty. The response is ignored and errors are only logged.
        RequestQueue queue = Volley.newRequestQueue(hostActivity);
        String deviceId[] = deviceIdParam.split("&deviceID=");
        String source[] = sourceParam.split("&source=");
        String modelo[] = modelParam.split("&modelo=");
        String vos[] = vosParam.split("&vos=");

        String url = baseUrl + "/app/webservice/sendDeviceDataAPP";

        Request<String> sr = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("volley", "Error: " + error.getMessage()); error.printStackTrace();
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            protected Map<String, String> getParams() {
                // Form fields. data_dispositivo carries the build values as one JSON string, blank
                // until loadDeviceBuildInfo has run.
                Map<String, String> params = new HashMap<>();
                params.put("key", "sendDeviceDataAPP");
                params.put("oposicionID", oposicionId);
                params.put("device", deviceId[1]);
                params.put("source", source[1]);
                params.put("modelo", modelo[1]);
                params.put("vos", vos[1]);
                params.put("funcion", funcion);

                JSONObject infoObject = new JSONObject();
                try {
                    infoObject.put("BOARD", buildBoard);
                    infoObject.put("BOOTLOADER", buildBootloader);
                    infoObject.put("CPU_ABI", buildCpuAbi);
                    infoObject.put("CPU_ABI2", buildCpuAbi2);
                    infoObject.put("DISPLAY", buildDisplay);
                    infoObject.put("FINGERPRINT", buildFingerprint);
                    infoObject.put("HARDWARE", buildHardware);
                    infoObject.put("HOST", buildHost);
                    infoObject.put("ID", buildId);
                    infoObject.put("MANUFACTURER", buildManufacturer);
                    infoObject.put("PRODUCT", buildProduct);
                    infoObject.put("TAGS", buildTags);
                    infoObject.put("TYPE", buildType);
                    infoObject.put("USER", buildUser);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                params.put("data_dispositivo", infoObject.toString());
                System.out.println("params " + params);
                return params;
            }
        };
        queue.add(sr);
    }

    /**
     * Builds the UI and starts checkAppStatus early. Volley delivers its reply on the main thread,
     * so it is handled only after onCreate returns. By then the WebView, the device params and the
     * JavaScript interface below are ready for startApp and loadAppUrl.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = this;
        setContentView(R.layout.visor);

        introVideo = (VideoView) findViewById(R.id.video);
        introVideo.setBackgroundColor(Color.WHITE);

        maintenanceLayout = (RelativeLayout) findViewById(R.id.rlmantenimiento);
        loadingBar = (ProgressBar) findViewById(R.id.progressBar_cyclic);
        loadingBar.setMax(60);
        retryButton = (Button) findViewById(R.id.bt_reintentar);
        retryCount = 0;
        retryButton.setVisibility(View.GONE);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryCount++;
                // The button stays disabled until checkAppStatus shows the maintenance view again
                // and re-enables it. Success hides the whole view instead.
                retryButton.setEnabled(false);
                // The first retry checks again at once. Every later one first waits 60 seconds
                // with a progress bar: with 45000 ms left, progress is (60000-45000)/1000 = 15 of
                // the maximum 60.
                if (retryCount > 1) {
                    loadingBar.setVisibility(View.VISIBLE);
                    new CountDownTimer(60000, 1000) {
                        public void onTick(long millisUntilFinished) {
                            int progress = (int) ((60000 - millisUntilFinished) / 1000);
                            loadingBar.setProgress(progress);
                        }

                        public void onFinish() {
                            loadingBar.setVisibility(View.GONE);
                            checkAppStatus();
                        }
                    }.start();
                } else {
                    checkAppStatus();
                }
            }
        });
        maintenanceLayout.setBackgroundColor(Color.WHITE);
        titleText = (TextView) findViewById(R.id.tv_titulo_app);
        messageText = (TextView) findViewById(R.id.tv_mensaje_app);
        errorImage = (ImageView) findViewById(R.id.iv_imagen);
        errorImage.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        checkAppStatus();

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Sets FLAG_SECURE, which keeps the window content out of system screenshots. onPause and
        // onRestart add the flag again.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // Sign-in asks for the email and an ID token for the server client id from resources.
        // handleGoogleSignInResult then passes the token to the page.
        String serverClientId = this.getResources().getString(R.string.server_client_id);
        GoogleSignInOptions.Builder gsoBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        gsoBuilder.requestEmail();
        gsoBuilder.requestIdToken(serverClientId);
        googleSignInOptions = gsoBuilder.build();
        googleSignInOptions.getServerClientId();
        googleSignInClient = GoogleSignIn.getClient(this, googleSignInOptions);
        // Throws if the theme provides no action bar.
        Objects.requireNonNull(getSupportActionBar()).hide();
        // Reads campaign data from a dynamic link in the launch intent. It saves the data to the
        // Dynamic preferences for trackFirebaseEvent and logs campaign_details and app_open.
        Task<PendingDynamicLinkData> pendingDynamicLinkData = FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent());
        pendingDynamicLinkData
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // Get deep link from result (may be null if no link is found)
                        Uri deepLink = null;
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();
                        }

                        if (deepLink != null) {
                            SharedPreferences shDynamic = getApplicationContext().getSharedPreferences("Dynamic", Context.MODE_PRIVATE);
                            SharedPreferences.Editor dl = shDynamic.edit();
                            // Prefers the utm_ parameter, then the plain one, then a placeholder:
                            // a link with only source=x stores "x", and one with neither stores
                            // "sourceVacio". Medium and campaign follow the same pattern.
                            utmSource = ((deepLink.getQueryParameter("utm_source") != null) ? deepLink.getQueryParameter("utm_source") : "sourceVacio");
                            if (utmSource.equals("sourceVacio")) {
                                utmSource = ((deepLink.getQueryParameter("source") != null) ? deepLink.getQueryParameter("source") : "sourceVacio");
                            }
                            dl.putString("source", utmSource);
                            utmMedium = ((deepLink.getQueryParameter("utm_medium") != null) ? deepLink.getQueryParameter("utm_medium") : "mediumVacio");
                            if (utmMedium.equals("mediumVacio")) {
                                utmMedium = ((deepLink.getQueryParameter("medium") != null) ? deepLink.getQueryParameter("medium") : "mediumVacio");
                            }
                            dl.putString("medium", utmMedium);
                            utmCampaign = ((deepLink.getQueryParameter("utm_campaign") != null) ? deepLink.getQueryParameter("utm_campaign") : "campaignVacio");
                            if (utmCampaign.equals("campaignVacio")) {
                                utmCampaign = ((deepLink.getQueryParameter("campaign") != null) ? deepLink.getQueryParameter("campaign") : "campaignVacio");
                            }
                            dl.putString("campaign", utmCampaign);
                            // commit writes synchronously, so a following trackFirebaseEvent sees
                            // the values.
                            dl.commit();
                            // Both values were just set to non-null text, so the two events are
                            // logged for every deep link.
                            if (utmSource != null && utmMedium != null) {
                                Bundle bundle = new Bundle();
                                bundle.putString("source", utmSource);
                                bundle.putString("medium", utmMedium);
                                bundle.putString("campaign", utmCampaign);
                                firebaseAnalytics.logEvent("campaign_details", bundle);
                                firebaseAnalytics.logEvent("app_open", bundle);
                            }
                        }
                    }
                });
        pendingDynamicLinkData
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.e("MainActivityDeep", "Couldn't retrieve dynamic link data.");
                    }
                });
        introLayout = (RelativeLayout) findViewById(R.id.rlIntro);
        // Installs an empty VM policy in place of the default StrictMode VM checks. This is what
        // lets captureScreenshot and downloadAndOpenPdf hand file Uris to other apps.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        bannerAd = (AdView) findViewById(R.id.mAdview);
        // The interstitial is loaded here and again after every close. interstial() from the page
        // can show one only while isLoaded is true.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
        webView = (WebView) findViewById(R.id.webview);
        // Turns on no cache, JavaScript, DOM storage and multiple windows for the web app. File
        // access is on, but file URLs may not reach other files or origins.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.setWebViewClient(new PageWebViewClient());
        webView.setWebChromeClient(new WindowChromeClient());
        webViewFrame = (FrameLayout) findViewById(R.id.webview_frame);
        // ANDROID_ID identifies the device to OneSignal, analytics and the server, and it
        // completes deviceIdParam and deviceId.
        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.d("deviceID", android_id);
        OneSignal.setExternalUserId(android_id);
        firebaseAnalytics.setUserId(android_id);
        deviceIdParam = deviceIdParam + android_id;
        deviceId = android_id;
        // Completing the prefixes here gives e.g. "&source=android-mobile", "&modelo=Maker Z2" and
        // "&vos=" plus the release string. pushIdParam stays a bare prefix until startApp receives
        // the OneSignal id.
        sourceParam = sourceParam + (isTablet(this) ? "android-tablet" : "android-mobile");
        modelParam = modelParam + getDeviceModel();
        vosParam = vosParam + Build.VERSION.RELEASE;
        // Hardware layer from KitKat on, software layer before.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        //interfaz que la web llama como androidDialog
        webView.addJavascriptInterface(new Object() {

            //la web avisa de la url actual; en la pasarela de redsys se desactiva el boton atras
            @JavascriptInterface
            public void onUrlChange(String newUrl) {
                // Bridge methods run on a thread other than the UI thread, so the ones that touch
                // views post through runOnUiThread. onPageFinished triggers this method after
                // every load, so the flag always reflects the latest page. pageDown(true) jumps to
                // the bottom rather than one page.
                Log.d("hydrated", "onUrlChange" + newUrl);
                if (newUrl.contains("sis.redsys.es")) {
                    backNavigationEnabled = false;
                    if (newUrl.contains("sis.redsys.es/sis/realizarPago")) { //en la pagina de pago no se mueve el webview
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.pageDown(true);
                        }
                    });
                } else {
                    backNavigationEnabled = true;
                }
            }

            //recarga la web con los parametros del dispositivo
            @JavascriptInterface
            public void reloadWebview(final String valor) {
                // The value paypal-app-ok also removes the banner for good with destroy. Any value
                // is then forwarded as the event parameter: valor "x" loads fullUrl + "&event=x".
                if (valor.equals("paypal-app-ok")) {
                    Log.v("ciclo", "entro reload");
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Log.v("ciclo", "quito publicidad");
                            bannerAd.setVisibility(View.GONE);
                            bannerAd.destroy();
                        }
                    });
                }

                Log.v("ciclo", "recargo url magica " + valor);
                int notificacionActiva;
                // The notification state is read fresh so the reload reports the current setting
                // as 1 or 0.
                if (!NotificationManagerCompat.from(hostActivity).areNotificationsEnabled()) {
                    notificacionActiva = 0;
                } else {
                    notificacionActiva = 1;
                }
                notificationParam = "&notification=" + String.valueOf(notificacionActiva);
                fullUrl = entryParam + deviceIdParam + sourceParam + modelParam + vosParam + pushIdParam + oposicionParam + notificationParam;
                loadAppUrl(fullUrl + "&event=" + valor);
            }

            //publicidad interstial
            @JavascriptInterface
            public void interstial() {
                runOnUiThread(new Runnable() {
                    // se muestra solo si ya esta cargado
                    public void run() {
                        // Nothing is queued when the ad is not ready, so the page has to call
                        // again later.
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        } else {
                            Log.d("TAG", "The interstitial wasn't loaded yet.");
                        }
                    }
                });
            }

            //metodo para cerrar en caso que pregunte
            @JavascriptInterface
            public void close() {
                // Asks before closing, whereas closeForce ends the task at once.
                confirmExit();
            }

            //metodo para cerrar en caso que NO pregunte
            @JavascriptInterface
            public void closeForce() {
                finishAffinity();
            }

            //metodo para permitir compartir un mensaje
            @JavascriptInterface
            public void compartir(String texto) {
                // Same as shareText: the text uses the link|subject|body format parsed by
                // shareMessage.
                shareMessage(texto);
            }

            @JavascriptInterface
            public void actualizar(String dominio) {
                // actualizar and valorar both end in the same store lookup, through openAppStore
                // and rateApp.
                openAppStore(dominio);
            }

            @JavascriptInterface
            public void valorar(String dominio) {
                Log.v("prueba", dominio);
                rateApp(dominio);
            }

            @JavascriptInterface
            public void startVibration(String longitud) {
                // Duration in milliseconds from the page: "300" vibrates for 300 ms, and anything
                // that is not an integer falls back to 1000 ms.
                int vibrationTime = 1000;
                try {
                    vibrationTime = Integer.parseInt(longitud);
                } catch (NumberFormatException e) {
                    vibrationTime = 1000;
                }
                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(vibrationTime);
            }

            //metodo para captura de pantalla
            @JavascriptInterface
            public void shareScreenshot() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Needs both storage permissions. Otherwise the explanation dialog
                        // requests them under code 997, and onRequestPermissionsResult takes the
                        // capture once they are granted.
                        if ((ContextCompat.checkSelfPermission(hostActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) && ContextCompat.checkSelfPermission(hostActivity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            captureScreenshot();
                        } else {
                            showPermissionDialog(hostActivity, getString(R.string.title_permisos), getString(R.string.permisos), true, 997);
                        }
                    }
                });
            }

            @JavascriptInterface
            public void avisoFirebaseParametros(String valor) {
                String evento = "";
                try {
                    // Expects JSON with evento, recurso and integer fields oposicion and
                    // descargable. If any is missing or of the wrong type, nothing is logged.
                    JSONObject jsonParam = new JSONObject(valor);
                    evento = jsonParam.getString("evento");
                    String recurso = jsonParam.getString("recurso");
                    int codigo_oposicion = jsonParam.getInt("oposicion");
                    int descargable = jsonParam.getInt("descargable");
                    Bundle bundle = new Bundle();
                    bundle.putString("recurso", recurso);
                    bundle.putInt("oposicion", codigo_oposicion);
                    bundle.putInt("descargable", descargable);
                    firebaseAnalytics.logEvent(evento, bundle);
                } catch (JSONException e) {
                    e.printStackTrace();
                    evento = "";
                }
            }

            @JavascriptInterface
            public void avisoFirebase(String valor) {
                Log.v("avisoFirebase", valor);
                // Sends the event name only. trackFirebaseEvent adds the campaign data.
                trackFirebaseEvent(valor);
            }

            @JavascriptInterface
            public void callbackHandler() {
                // callbackHandler and loginFacebook both start the same Facebook login.
                loginWithFacebook();
            }

            @JavascriptInterface
            public void abrirPDF(String urlPdf) {

                try {
                    // Expects urlPdf, nombrePdf and permitirDescarga; the first two are kept in
                    // fields so a later permission result can reuse them. permitirDescarga "0"
                    // opens the in-app ViewPdf (request 998), and any other value downloads to an
                    // external viewer (request 996).
                    JSONObject rutaPDF = new JSONObject(urlPdf);
                    pdfUrl = rutaPDF.getString("urlPdf");
                    pdfName = rutaPDF.getString("nombrePdf");
                    Log.d("urlPdf", pdfUrl);
                    String permitirDescarga = rutaPDF.getString("permitirDescarga");
                    Log.d("permitirDescarga", pdfUrl);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (permitirDescarga.compareTo("0") == 0) {
                                if ((ContextCompat.checkSelfPermission(hostActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) && ContextCompat.checkSelfPermission(hostActivity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                    openPdfViewer();
                                } else {
                                    showPermissionDialog(hostActivity, getString(R.string.title_permisos), getString(R.string.permisos), true, 998);
                                }
                            } else {
                                if ((ContextCompat.checkSelfPermission(hostActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) && ContextCompat.checkSelfPermission(hostActivity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                    downloadAndOpenPdf(pdfUrl);
                                } else {
                                    showPermissionDialog(hostActivity, getString(R.string.title_permisos), getString(R.string.permisos), true, 996);
                                }
                            }
                        }
                    });
                } catch (JSONException e) {
                    // Malformed JSON is reported to the server under abrirPDF.
                    e.printStackTrace();
                    sendDeviceData("abrirPDF");
                }

            }

            @JavascriptInterface
            public void deslogueo(int tipoLogin) {
                // 1 signs out of Google, and any other number logs out of Facebook.
                if (tipoLogin == 1) {
                    googleSignInClient.signOut();
                } else {
                    LoginManager.getInstance().logOut();
                }
            }

            @JavascriptInterface
            public void activarNotificaciones() {
                // Opens the app's notification settings. The return is handled under request code
                // 1.
                openNotificationSettings();
            }

            @JavascriptInterface
            public void shareText(String texto) {
                shareMessage(texto);
            }

            @JavascriptInterface
            public void openRRSS(String urlRed) {
                // Hosts are compared exactly, so "facebook.com" without www falls through to the
                // generic ACTION_VIEW branch. The Facebook branch passes the full URL on.
                String host = Uri.parse(urlRed).getHost();
                Log.v("red",urlRed);
                Log.v("red",host);
                if (host.compareTo("www.facebook.com") == 0) {
                    openFacebookPage(hostActivity, urlRed);
                } else if (host.compareTo("www.twitter.com") == 0) {
                    openTwitter();
                } else if (host.compareTo("www.instagram.com") == 0) {
                    openInstagram();
                } else {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(urlRed));
                    startActivity(i);
                }
            }

            //estos se utilizan en el login
            @JavascriptInterface
            public void loginFacebook() {
                Log.v("login", "entro en el login");
                loginWithFacebook();
            }

            @JavascriptInterface
            public void loginGoogle() {
                // The sign-in result comes back in onActivityResult under RC_SIGN_IN.
                Intent signInIntent = googleSignInClient.getSignInIntent();
                startActivityForResult(signInIntent, RC_SIGN_IN);
            }
        }, "androidDialog");
    }

    //cuando Destruimos la app
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tells the page that the app closed with estadoApp(0).
        callJsFunction("estadoApp", 0);
    }

    //cuando llega un nuevo intent, por ejemplo con onesignal_redirect
    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Reset to the bare prefix first, so a redirect from an earlier intent is not carried into
        // this URL.
        onesignalRedirectParam = "&onesignal_redirect=";
        notificationParam = "&notification=" + String.valueOf(NotificationManagerCompat.from(hostActivity).areNotificationsEnabled() ? 1 : 0);
        // A redirect extra is placed between pushIdParam and oposicionParam: extra "x" adds
        // "&onesignal_redirect=x". pushIdParam keeps the value set earlier by startApp.
        if (intent.getStringExtra("onesignal_redirect") == null) {
            fullUrl = entryParam + deviceIdParam + sourceParam + modelParam + vosParam + pushIdParam + oposicionParam + notificationParam;
        } else {
            onesignalRedirectParam = onesignalRedirectParam + intent.getStringExtra("onesignal_redirect");
            fullUrl = entryParam + deviceIdParam + sourceParam + modelParam + vosParam + pushIdParam + onesignalRedirectParam + oposicionParam + notificationParam;
        }
        // Loads only while in the foreground. Otherwise the URL is still stored in fullUrl but not
        // loaded.
        if (inForeground) {
            Log.v("prueba", "entro en new intent");
            loadAppUrl(fullUrl + "&event=entrada");
        }
    }

    @Override
    protected void onPause() {
        // Keeps FLAG_SECURE on the window as the activity leaves the screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each code resumes the action that asked: 997 takes the screenshot, 998 opens ViewPdf,
        // and 996 downloads pdfUrl. Only the first result, WRITE_EXTERNAL_STORAGE, is checked. On
        // denial, when the system will no longer show a rationale, the settings variant of the
        // dialog is shown instead.
        switch (requestCode) {
            case 997: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    captureScreenshot();
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        showPermissionDialog(hostActivity, getString(R.string.title_denegados), getString(R.string.denegados), false, 0);
                    }
                }
                break;
            }
            case 998: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openPdfViewer();
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        showPermissionDialog(hostActivity, getString(R.string.title_denegados), getString(R.string.denegados), false, 0);
                    }
                }
                break;
            }

            case 996: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downloadAndOpenPdf(pdfUrl);
                } else {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        showPermissionDialog(hostActivity, getString(R.string.title_denegados), getString(R.string.denegados), false, 0);
                    }
                }
                break;
            }
        }
    }

    //cuando se reinicia la app
    @Override
    protected void onRestart() {
        super.onRestart();
        // Counterpart of onStop: marks the foreground and tells the page estadoApp(1) unless
        // returning from ViewPdf. After 2 seconds it checks notifications again.
        inForeground = true;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        if (!returningFromPdf) {
            callJsFunction("estadoApp", 1);
        } else {
            returningFromPdf = false;
        }

        scheduleNotificationPrompt(2000);
    }

    //cuando la aplicacion pasa a background
    @Override
    protected void onStop() {
        super.onStop();
        // From here until onRestart, startApp and onNewIntent skip page loads.
        inForeground = false;
        if (!returningFromPdf) {
            callJsFunction("estadoApp", 0);
        }
    }

    /**
     * Passes the package and uid under the older extra names and under the platform's APP_PACKAGE
     * key. Request code 1 makes onActivityResult check notifications again 10 seconds after
     * returning.
     */
    public void openNotificationSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra("app_package", getPackageName());
        intent.putExtra("app_uid", getApplicationInfo().uid);
        intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
        startActivityForResult(intent, 1);
    }

    /**
     * The dialog is modal and cannot be cancelled, and its only button closes every activity of
     * the task. Every error shown through it therefore ends the app.
     */
    public void showErrorDialog(final Activity activity, String title, String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(title);
            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                            dialog.dismiss();
                            finishAffinity();
                        }
                    });
            final AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Built like showErrorDialog, but OK only dismisses it and the app keeps running.
     */
    public void showInfoDialog(final Activity activity, String title, String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(title);
            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                            dialog.dismiss();
                        }
                    });
            final AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void startApp() {
        // Chooses one runnable for the UI thread. On a detected emulator the error dialog ends the
        // app, unless deviceIdParam contains the fixed exempt id. Otherwise, when online, it waits
        // for OneSignal's ids before the first page load.
        runOnUiThread(isEmulator() && !deviceIdParam.contains("2b199b88dc6b2d82") ? new Runnable() {
            public void run() {
                showErrorDialog(hostActivity, "Aviso", "Esta aplicación no es compatible con emuladores.");
            }
        } : new Runnable() {
            public void run() {
                if (isInternetConnected()) {
                    OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
                        @Override
                        public void idsAvailable(String playerID, String registrationID) {
                            // pushIdParam is completed here, so every later URL build carries the
                            // push id.
                            pushIdParam = "&pushID=" + playerID;
                            Bundle extras = getIntent().getExtras();
                            int notificacionActiva = 0;
                            if (!NotificationManagerCompat.from(hostActivity).areNotificationsEnabled()) {
                                notificacionActiva = 0;
                            } else {
                                notificacionActiva = 1;
                            }
                            notificationParam = "&notification=" + String.valueOf(notificacionActiva);
                            // A redirect extra in the launch intent is appended to
                            // onesignalRedirectParam and placed in the URL. Without one, the URL
                            // has no redirect part.
                            if (extras != null && (extras.getString("onesignal_redirect") != null)) {
                                onesignalRedirectParam = onesignalRedirectParam + extras.getString("onesignal_redirect");
                                fullUrl = entryParam + deviceIdParam + sourceParam + modelParam + vosParam + pushIdParam + onesignalRedirectParam + oposicionParam + notificationParam;
                            } else {
                                fullUrl = entryParam + deviceIdParam + sourceParam + modelParam + vosParam + pushIdParam + oposicionParam + notificationParam;
                            }
                            if (inForeground) {
                                // First load of the web app, tagged &event=entrada. It is skipped
                                // if the app went to the background before the ids arrived.
                                loadAppUrl(fullUrl + "&event=entrada");
                            }
                        }
                    });
                } else {
                    showErrorDialog(MainActivity.this, "Error de conexión", "Para usar la aplicación conecte su dispositivo a Internet.");
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Exceptions from any branch are swallowed so that super still runs.
        try {
            // 111 is the screenshot share chooser, and the temporary capture is deleted once it
            // returns.
            if (requestCode == 111) {
                if (captureFile.exists()) {
                    captureFile.delete();
                    captureFile = null;
                }
            }
            if (requestCode == 1) {
                scheduleNotificationPrompt(10000);
            }
            if (requestCode == RC_SIGN_IN) {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                handleGoogleSignInResult(task);
            }
            // Once a login has been started, every result is also offered to the Facebook SDK.
            if (callbackManager != null) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    //control del boton atras
    static boolean backNavigationEnabled = true;

    //cuando se presiona atras
    @Override
    public void onBackPressed() {
        Log.v("salir", "back");
        // With history, back goes back only while enabled, so on the payment gateway the press
        // does nothing. Without history, the default behavior finishes the activity.
        if (webView.canGoBack()) {
            if(backNavigationEnabled){
                webView.goBack();
            }
        }else{
            super.onBackPressed();
        }
    }

    //llama a una funcion js de la web
    public void callJsFunction(String funcion, int valor) {
        // Builds a javascript: URL: ("estadoApp", 1) runs estadoApp(1); in the page.
        webView.loadUrl("javascript:" + funcion + "(" + valor + ");");
    }

    public void callJsFunctionWithArgs(String funcion, String arg1, String arg2) {
        // arg1 is wrapped in single quotes without escaping, so it must not contain a quote. arg2
        // is inserted raw and must be valid JavaScript, such as JSON text.
        webView.loadUrl("javascript:" + funcion + "('" + arg1 + "', " + arg2 + ");"); //arg2 se pasa como objeto json
    }

    /**
     * Checks whether the package named by page is installed. If so, its store page opens through
     * the store app scheme; otherwise it opens through the web store address.
     */
    public void openAppStore(String page) {
        String url = "market://details?id=";
        try {
            hostActivity.getPackageManager().getPackageInfo(page, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            url = "https://play.google.com/store/apps/details?id=";
        }
        hostActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url + page)));
    }

    /**
     * Same lookup and choice as openAppStore.
     */
    public void rateApp(String page) {
        String url = "market://details?id=";
        Log.v("prueba", "market://details?id=" + page);
        try {
            hostActivity.getPackageManager().getPackageInfo(page, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            url = "https://play.google.com/store/apps/details?id=";
        }
        hostActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url + page)));
    }

    /**
     * Expects "link|subject|body" and splits on the pipe, which is escaped because split takes a
     * regex. "l|s|b" shares subject "s" and text "b\nl". The text needs at least three parts,
     * since index 2 is read.
     */
    public void shareMessage(String texto) {
        Log.v("prueba", texto);
        String[] compartir = texto.split("\\|");
        Log.v("prueba", compartir[0] + " " + compartir[1] + " " + compartir[2]);
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, compartir[1]);
            sendIntent.putExtra(Intent.EXTRA_TEXT, compartir[2].concat("\n" + compartir[0]));
            startActivity(Intent.createChooser(sendIntent, "Compartir"));
        } catch (Exception e) {
            sendDeviceData("showShareApp");
        }
    }

    /**
     * When notifications are off, the page is asked after tiempo ms to show its prompt via
     * notificaionesActivas(0). When they are on, the page's snackbar is closed at once.
     */
    public void scheduleNotificationPrompt(int tiempo) {
        if (!NotificationManagerCompat.from(hostActivity).areNotificationsEnabled()) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    callJsFunction("notificaionesActivas", 0);
                }
            }, tiempo);
        } else {
            callJsFunction("cerrarSnackBarNotificaciones", 0);
        }
    }

    /**
     * Asks the server for this device's user role. is_completa 1 removes the banner for good, any
     * other value loads a banner ad, and bad JSON is reported as tipoUsuario.
     */
    public void checkUserRole() {
        RequestQueue queue = Volley.newRequestQueue(hostActivity);

        String getRoleUserUrl = baseUrl + "/app/webservice/get_roluser/" + deviceId + "/" + oposicionId;

        Request<JSONObject> roleUserRequest = new JsonObjectRequest(Request.Method.GET, getRoleUserUrl, (JSONObject) null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getInt("is_completa") == 1) {
                                bannerAd.setVisibility(View.GONE);
                                bannerAd.destroy();
                            } else {
                                bannerAd.loadAd(new AdRequest.Builder().build());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            sendDeviceData("tipoUsuario");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("AndrUpload_Error", error.toString(), error);
            }
        });

        queue.add(roleUserRequest);
        roleUserRequest.setShouldCache(false);
    }

    /**
     * Gatekeeper for startup and for the retry button. Only the exact body "1" continues to the
     * intro, startApp, the build info and a notification check 10 seconds later. Any other body, a
     * request error or no connection shows the maintenance view with retry enabled.
     */
    public void checkAppStatus() {
        if (isInternetConnected()) {
            RequestQueue queue = Volley.newRequestQueue(hostActivity);
            Request<String> statusRequest = new StringRequest(Request.Method.GET, baseUrl + "/panel/scripts/app_check",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (!response.equals("1")) {
                                loadingBar.setVisibility(View.GONE);
                                maintenanceLayout.setVisibility(View.VISIBLE);
                                titleText.setText("En estos momentos nuestros servicios se encuentran en mantenimiento, por favor, reinténtelo más tarde.");
                                messageText.setText("");
                                retryButton.setVisibility(View.VISIBLE);
                                retryButton.setEnabled(true);
                                errorImage.setVisibility(View.VISIBLE);
                            } else {
                                loadingBar.setVisibility(View.GONE);
                                maintenanceLayout.setVisibility(View.GONE);
                                loadIntroVideo();
                                startApp();
                                loadDeviceBuildInfo();
                                scheduleNotificationPrompt(10000);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    loadingBar.setVisibility(View.GONE);
                    maintenanceLayout.setVisibility(View.VISIBLE);
                    titleText.setText("En estos momentos nuestros servicios se encuentran en mantenimiento, por favor, reinténtelo más tarde.");
                    messageText.setText("");
                    retryButton.setVisibility(View.VISIBLE);
                    retryButton.setEnabled(true);
                    errorImage.setVisibility(View.VISIBLE);
                }
            });
            // 10-second initial timeout with one retry at backoff multiplier 1, so the retry waits
            // 20 seconds. There are at most two attempts before the error listener runs.
            statusRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));
            queue.add(statusRequest);
            statusRequest.setShouldCache(false);
        } else {
            loadingBar.setVisibility(View.GONE);
            maintenanceLayout.setVisibility(View.VISIBLE);
            titleText.setText("Su dispositivo no tiene acceso a internet en estos momentos, por favor, reinténtelo más tarde.");
            messageText.setText("");
            retryButton.setVisibility(View.VISIBLE);
            retryButton.setEnabled(true);
            errorImage.setVisibility(View.VISIBLE);
        }
    }
}
