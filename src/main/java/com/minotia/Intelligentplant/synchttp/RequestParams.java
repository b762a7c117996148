package com.minotia.Intelligentplant.synchttp;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the missing synchttp package: request parameters of AsyncHttpClient. String
 * values are sent as a form; once a stream is put, the request is sent as multipart.
 */
public class RequestParams {
    final Map<String, String> urlParams = new LinkedHashMap<>();
    final Map<String, FileWrapper> fileParams = new LinkedHashMap<>();

    public void put(String key, String value) {
        if (key != null && value != null) {
            urlParams.put(key, value);
        }
    }

    public void put(String key, InputStream stream, String fileName) {
        if (key != null && stream != null) {
            fileParams.put(key, new FileWrapper(stream, fileName));
        }
    }

    static class FileWrapper {
        final InputStream inputStream;
        final String fileName;

        FileWrapper(InputStream inputStream, String fileName) {
            this.inputStream = inputStream;
            this.fileName = fileName;
        }
    }
}
