/*
 * Tests screenshot sharing, opening PDFs and the ViewPdf viewer. Bridge calls that need storage
 * first show a custom permission dialog, and pressing its button requests STORAGE with a code per
 * feature: 997 for screenshots, 998 for the viewer and 996 for downloads. Each test then grants
 * the permissions and delivers onRequestPermissionsResult itself. The test PDF comes from the
 * /prueba.pdf resource and is served by the portal. Viewer tests build ViewPdf directly and count
 * the page views it adds.
 */
package galritec.testguardiacivil2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class PdfTest extends AppTestBase {
    /**
     * STORAGE, GRANTED and DENIED are parallel arrays, so each result entry lines up with the
     * permission at the same index.
     */
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
    static final int[] DENIED = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

    static byte[] testPdf() throws Exception {
        try (InputStream in = PdfTest.class.getResourceAsStream("/prueba.pdf")) {
            // If the resource is absent, in is null and this throws.
            return in.readAllBytes();
        }
    }

    static String permissionDialogTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The permission dialogs use a custom layout whose title sits in R.id.titulo, so the base
        // class's dialogTitle does not read it.
        return dialog == null ? null : ((TextView) dialog.findViewById(R.id.titulo)).getText().toString();
    }

    void grantStorage() {
        // Granting at application level makes later permission checks pass; the result callback is
        // still delivered by hand.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
    }

    /** Presses the permission dialog's button: storage is asked for with the request code. */
    void askPermissionFromDialog(int requestCode) {
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.boton_permisos).performClick();
        assertEquals(requestCode, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The permission request's intent is consumed so the next started intent the test reads is
        // one the app started.
        shadowOf(activity).getNextStartedActivity(); // the system's permission screen
    }

    String pdfJson(String permitirDescarga) throws Exception {
        // The file is registered on every call. permitirDescarga "0" routes abrirPDF to the viewer
        // and "1" to a download.
        portal.addFile("/pdf/tema1.pdf", testPdf());
        return "{\"urlPdf\":\"" + portal.baseUrl() + "/pdf/tema1.pdf\",\"nombrePdf\":\"Tema 1\",\"permitirDescarga\":\"" + permitirDescarga + "\"}";
    }

    @Test
    public void screenshotAsksPermissionThenSharesCaptureAndDeletesItOnReturn() throws Exception {
        startPortalPage();
        bridge("shareScreenshot");
        assertEquals(activity.getString(R.string.title_permisos), permissionDialogTitle());
        askPermissionFromDialog(997);

        grantStorage();
        activity.onRequestPermissionsResult(997, STORAGE, GRANTED);
        // The capture is written to Fotos/captura.jpg under the external cache directory.
        File capture = new File(new File(activity.getExternalCacheDir(), "Fotos"), "captura.jpg");
        assertTrue(capture.exists());
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // The share chooser is started for a result with code 111 and sends the image through a
        // content Uri.
        assertEquals(111, chooser.requestCode);
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals("content", ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        // The result for code 111 deletes the capture.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertFalse(capture.exists());
    }

    @Test
    public void deniedStorageShowsTheDeniedDialog() {
        startPortalPage();
        for (int requestCode : new int[]{997, 998, 996}) {
            ShadowAlertDialog.reset();
            // Each of the three request codes shows the denied dialog when storage is refused, and
            // none starts an activity.
            activity.onRequestPermissionsResult(requestCode, STORAGE, DENIED);
            assertEquals(activity.getString(R.string.title_denegados), permissionDialogTitle());
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void pdfWithoutDownloadOpensTheViewer() throws Exception {
        startPortalPage();
        bridge("abrirPDF", pdfJson("0"));
        assertEquals(activity.getString(R.string.title_permisos), permissionDialogTitle());
        askPermissionFromDialog(998);

        grantStorage();
        activity.onRequestPermissionsResult(998, STORAGE, GRANTED);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewPdf.class.getName(), viewer.getComponent().getClassName());
        // The viewer receives only url and encabezado, with no rutapdf, so ViewPdf downloads the
        // file itself.
        assertEquals(portal.baseUrl() + "/pdf/tema1.pdf", viewer.getStringExtra("url"));
        assertEquals("Tema 1", viewer.getStringExtra("encabezado"));

        controller.pause().stop().restart(); // back from the viewer: no estadoApp(1) this once
        // The controller is restarted to simulate returning from the viewer.
        assertFalse(web.loadedUrls.contains("javascript:estadoApp(1);"));
    }

    @Test
    public void pdfWithDownloadSavesToExamappAndOpensAPdfApp() throws Exception {
        startPortalPage();
        bridge("abrirPDF", pdfJson("1"));
        askPermissionFromDialog(996);

        grantStorage();
        activity.onRequestPermissionsResult(996, STORAGE, GRANTED);
        // The download finishes on another thread, so the test waits for a queued start; peek does
        // not consume it, leaving getNextStartedActivity below to read it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The file is saved under the external storage directory in examapp, using the name from
        // the URL, and must match the source's size.
        File saved = new File(new File(Environment.getExternalStorageDirectory(), "examapp"), "tema1.pdf");
        assertEquals(saved.getAbsolutePath(), view.getData().getPath());
        assertEquals(testPdf().length, saved.length());

        // With activity checking on, starting an intent that nothing resolves throws. This drives
        // the app into the no-PDF-app branch, which reports noInstaladaAppPDF to the portal and
        // shows a toast.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(true); // no PDF app
        bridge("abrirPDF", pdfJson("1"));
        waitFor(() -> !portal.deviceReports.isEmpty());
        assertEquals("noInstaladaAppPDF", portal.deviceReports.get(0).get("funcion"));
        assertEquals("PDF Reader application is not installed in your device", ShadowToast.getTextOfLatestToast());

        bridge("abrirPDF", pdfJson("1").replace("tema1.pdf", "falta.pdf")); // a failed download is only reported
        // A missing file only produces a toast ending with the URL; the activity keeps running.
        waitFor(() -> ShadowToast.getTextOfLatestToast().endsWith("/pdf/falta.pdf"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void viewerDownloadsTheUrlAndRendersItsPages() throws Exception {
        portal.addFile("/pdf/tema1.pdf", testPdf());
        // renderedPages is static and outlives each test, so it is cleared before counting.
        ShadowPdfProcessor.renderedPages.clear();
        Intent start = new Intent(context, ViewPdf.class).putExtra("url", portal.baseUrl() + "/pdf/tema1.pdf")
                .putExtra("encabezado", "Tema 1").putExtra("rutapdf", "");
        ViewPdf viewer = Robolectric.buildActivity(ViewPdf.class, start).setup().get();
        assertEquals("Tema 1", ((TextView) viewer.findViewById(R.id.encabezado)).getText().toString());
        LinearLayout pages = viewer.findViewById(R.id.paginas);
        waitFor(() -> pages.getChildCount() > 0);
        // The test PDF has one page, so one view is added and one page is rendered.
        assertEquals(1, pages.getChildCount());
        assertEquals(1, ShadowPdfProcessor.renderedPages.size());
    }

    @Test
    public void viewerUsesAGivenFileWithoutDownloading() throws Exception {
        File local = new File(context.getCacheDir(), "local.pdf");
        try (FileOutputStream out = new FileOutputStream(local)) {
            out.write(testPdf());
        }
        // The URL points at port 9 but is never fetched, because a non-empty rutapdf makes the
        // viewer render the local file during setup; so the test needs no waitFor.
        Intent start = new Intent(context, ViewPdf.class).putExtra("url", "http://127.0.0.1:9/absent.pdf")
                .putExtra("encabezado", "Local").putExtra("rutapdf", local.getAbsolutePath());
        ViewPdf viewer = Robolectric.buildActivity(ViewPdf.class, start).setup().get();
        assertEquals(1, ((LinearLayout) viewer.findViewById(R.id.paginas)).getChildCount());
        assertFalse(viewer.isFinishing());
    }
}
