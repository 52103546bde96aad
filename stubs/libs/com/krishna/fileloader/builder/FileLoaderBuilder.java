// Stand-in for the FileLoader library's builder (not served here): downloads the URL on a background thread into
// the chosen folder (type 4: the public external storage) and calls back on the main thread.
package com.krishna.fileloader.builder;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.krishna.fileloader.listener.FileRequestListener;
import com.krishna.fileloader.pojo.FileResponse;
import com.krishna.fileloader.request.FileLoadRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Stores a URL and a target folder; asFile then downloads on a new thread into that folder, naming
 * the file after the URL's last path segment, and posts onLoad or onError to the main looper. Type
 * 4 picks external storage, any other type the app's files folder.
 */
public class FileLoaderBuilder {
    private static final int DIR_EXTERNAL_PUBLIC = 4;
    private final Context context;
    private String url;
    private File directory;

    public FileLoaderBuilder(Context context) {
        this.context = context;
        directory = context.getFilesDir();
    }

    public FileLoaderBuilder load(String url) {
        this.url = url;
        return this;
    }

    public FileLoaderBuilder fromDirectory(String name, int type) {
        File root = type == DIR_EXTERNAL_PUBLIC ? Environment.getExternalStorageDirectory() : context.getFilesDir();
        directory = new File(root, name);
        return this;
    }

    public void asFile(final FileRequestListener<File> listener) {
        final FileLoadRequest request = new FileLoadRequest(url, directory);
        final Handler mainThread = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final File file = download(request);
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onLoad(request, new FileResponse<>(file));
                        }
                    });
                } catch (final Exception e) {
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(request, e);
                        }
                    });
                }
            }
        }).start();
    }

    private static File download(FileLoadRequest request) throws Exception {
        request.getDirectory().mkdirs();
        File file = new File(request.getDirectory(), Uri.parse(request.getUri()).getLastPathSegment());
        try (InputStream in = new URL(request.getUri()).openStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
        }
        return file;
    }
}
