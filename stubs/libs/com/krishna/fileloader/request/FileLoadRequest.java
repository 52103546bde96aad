// Stand-in for the FileLoader library's request (not served here): what to download and where to.
package com.krishna.fileloader.request;

import java.io.File;

public class FileLoadRequest {
    private final String uri;
    private final File directory;

    public FileLoadRequest(String uri, File directory) {
        this.uri = uri;
        this.directory = directory;
    }

    public String getUri() {
        return uri;
    }

    public File getDirectory() {
        return directory;
    }
}
