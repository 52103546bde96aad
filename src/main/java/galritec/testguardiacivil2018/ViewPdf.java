/*
 * Shows a PDF inside the app, taking its header text and either a local file path or a URL from
 * the launching intent. A non-empty path is rendered at once; otherwise FileLoader fetches the URL
 * and its onLoad callback renders the downloaded file. showPdf draws each page into a screen-wide
 * bitmap and appends one ImageView per page to pagesLayout. Before Lollipop it instead hands the
 * file to another app through ACTION_VIEW. Any failure shows a toast and finishes the activity.
 */
package galritec.testguardiacivil2018;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.krishna.fileloader.FileLoader;
import com.krishna.fileloader.listener.FileRequestListener;
import com.krishna.fileloader.pojo.FileResponse;
import com.krishna.fileloader.request.FileLoadRequest;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

//visor de PDF dentro de la app: muestra el encabezado y las paginas del PDF
public class ViewPdf extends androidx.appcompat.app.AppCompatActivity {
    /**
     * Both views are assigned in onCreate, so showPdf must not run before onCreate has set
     * pagesLayout.
     */
    TextView headerText;
    LinearLayout pagesLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pdf);
        // requireNonNull throws if the theme supplies no action bar.
        Objects.requireNonNull(getSupportActionBar()).hide();
        headerText = (TextView) findViewById(R.id.encabezado);
        pagesLayout = (LinearLayout) findViewById(R.id.paginas);
        headerText.setText(getIntent().getStringExtra("encabezado"));

        String pdfPath = getIntent().getStringExtra("rutapdf");
        // An empty path is treated like a missing one, so passing "" for rutapdf forces the
        // download path.
        if (pdfPath != null && !pdfPath.isEmpty()) {
            showPdf(new File(pdfPath));
        } else {
            downloadPdf(getIntent().getStringExtra("url"));
        }
    }

    private void downloadPdf(String url) {
        FileLoader.with(this).load(url).asFile(new FileRequestListener<File>() {
            @Override
            public void onLoad(FileLoadRequest request, FileResponse<File> response) {
                showPdf(response.getBody());
            }

            @Override
            public void onError(FileLoadRequest request, Throwable t) {
                // Concatenating with "" turns a null message into the text "null", so the toast
                // always gets a string.
                Toast.makeText(ViewPdf.this, t.getMessage() + "", Toast.LENGTH_LONG).show();
                // Finishing keeps the user from being left on an empty viewer.
                finish();
            }
        });
    }

    private void showPdf(File pdf) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) { //sin PdfRenderer se abre con otra app
            startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(pdf), "application/pdf"));
            finish();
            return;
        }
        try {
            // Opening a missing file throws FileNotFoundException, which is an IOException and so
            // ends in the catch below.
            PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(pdf, ParcelFileDescriptor.MODE_READ_ONLY));
            int width = getResources().getDisplayMetrics().widthPixels;
            for (int i = 0; i < renderer.getPageCount(); i++) {
                PdfRenderer.Page page = renderer.openPage(i);
                // The height keeps the page's aspect ratio at screen width, with truncating
                // integer division. For example, a 1080 px screen and a 595x842 page give
                // 1080*842/595 = 1528. Multiplying first keeps that precision.
                Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
                // Rendering only paints page content, so without this fill the unpainted areas
                // stay transparent.
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                // PdfRenderer allows one open page at a time, so each page is closed before the
                // next openPage.
                page.close();
                ImageView pageView = new ImageView(this);
                // This lets each ImageView size itself to the bitmap's aspect ratio inside the
                // vertical layout.
                pageView.setAdjustViewBounds(true);
                pageView.setImageBitmap(bitmap);
                pagesLayout.addView(pageView);
            }
            renderer.close();
        } catch (IOException e) {
            Toast.makeText(this, "No se pudo abrir el PDF", Toast.LENGTH_LONG).show();
            finish();
        }
    }
}
