/*
 * Stands in for the hidden PdfProcessor under Robolectric. create reads the whole file and takes
 * the first /Count and the first /MediaBox it finds, and every page then reports that one size.
 * renderPage only appends the page index to renderedPages. That list is static, so it is shared by
 * all instances and kept across tests unless a test clears it.
 */
package galritec.testguardiacivil2018;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.LoadParams;
import android.graphics.pdf.RenderParams;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** PdfRenderer's engine is native (pdfium) and absent under Robolectric: this reads the page count and size of a plain PDF and records what is rendered. */
@Implements(className = "android.graphics.pdf.PdfProcessor", isInAndroidSdk = false)
public class ShadowPdfProcessor {
    static final List<Integer> renderedPages = new ArrayList<>();
    private int pageCount;
    private int width;
    private int height;

    @Implementation
    protected void create(ParcelFileDescriptor input, LoadParams params) throws IOException {
        // ISO-8859-1 maps each byte to exactly one char, so binary streams inside the file cannot
        // break the decoding.
        String pdf = new String(new FileInputStream(input.getFileDescriptor()).readAllBytes(), StandardCharsets.ISO_8859_1);
        // The first match in the file is taken as the page count, e.g. "/Count 3" gives 3 pages.
        Matcher count = Pattern.compile("/Count (\\d+)").matcher(pdf);
        // The box must start at 0 0 and hold integers with single spaces. "/MediaBox [0 0 612
        // 792]" gives 612 by 792, while decimals or other spacing do not match, and such a file is
        // refused.
        Matcher box = Pattern.compile("/MediaBox \\[0 0 (\\d+) (\\d+)\\]").matcher(pdf);
        // A missing header, count or box all give the same IOException.
        if (!pdf.startsWith("%PDF") || !count.find() || !box.find()) {
            throw new IOException("not a PDF");
        }
        pageCount = Integer.parseInt(count.group(1));
        width = Integer.parseInt(box.group(1));
        height = Integer.parseInt(box.group(2));
    }

    @Implementation
    protected int getNumPages() {
        return pageCount;
    }

    @Implementation
    protected int getPageWidth(int page) {
        // The page index is ignored, so every page has the first box's size.
        return width;
    }

    @Implementation
    protected int getPageHeight(int page) {
        return height;
    }

    @Implementation
    protected void retainPage(int page) {
    }

    @Implementation
    protected void releasePage(int page) {
    }

    @Implementation
    protected void renderPage(int page, Bitmap bitmap, Rect clip, Matrix transform, RenderParams params, boolean renderFormFields) {
        // Only the index is recorded, and the bitmap is left as the caller passed it.
        renderedPages.add(page);
    }

    @Implementation
    protected void ensurePdfDestroyed() {
    }
}
