/*
 * Shadows WebView under Robolectric so tests can read every URL given to loadUrl and every postUrl
 * body, in order. loadUrl is passed on to the parent shadow as well, while postUrl is only
 * recorded. The lists are never cleared here, so tests that count entries clear them themselves.
 */
package galritec.testguardiacivil2018;

import android.graphics.Picture;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Robolectric's WebView keeps neither postUrl nor earlier loadUrls, and gives no picture: this records them and draws a small one. */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
    public final List<String> loadedUrls = new ArrayList<>();
    public final List<String> posts = new ArrayList<>();
    public String lastPostUrl;

    @Implementation
    protected void loadUrl(String url) {
        loadedUrls.add(url);
        super.loadUrl(url);
    }

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        lastPostUrl = url;
        // The body is decoded as UTF-8, which gives the form text that tests search with contains
        // and endsWith.
        posts.add(new String(postData, StandardCharsets.UTF_8));
    }

    @Implementation
    protected Picture capturePicture() {
        Picture picture = new Picture();
        // An empty 40 by 60 recording, so callers that need the picture's width and height get
        // non-zero values.
        picture.beginRecording(40, 60);
        picture.endRecording();
        return picture;
    }

    String lastPost() {
        // Gives null before the first post, which lets a wait poll for the first post by testing
        // lastPost() != null.
        return posts.isEmpty() ? null : posts.get(posts.size() - 1);
    }
}
