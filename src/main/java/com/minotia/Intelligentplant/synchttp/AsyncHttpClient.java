/*
 * Sends GET and POST requests on a shared pool of daemon threads and reports each result to an
 * AsyncHttpResponseHandler. Each call snapshots the client headers. sendRequest then opens an
 * HttpURLConnection, writes the optional body and reads the reply in the charset the server names.
 * Statuses below 300 go to sendSuccessMessage; 300 and above, and any IO or runtime error, go to
 * sendFailureMessage. POST bodies come from RequestParams, as a URL-encoded form or as multipart
 * when streams are present, or from an HttpEntity.
 */
package com.minotia.Intelligentplant.synchttp;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;

/**
 * Stands in for the missing synchttp package: an asynchronous HTTP client. Each request runs on
 * a worker thread through HttpURLConnection (so the JVM's proxy settings apply) and its result
 * goes to the AsyncHttpResponseHandler, which delivers it on the caller's thread.
 */
public class AsyncHttpClient {
    /**
     * Used as both the connect and the read timeout, in milliseconds.
     */
    private static final int TIMEOUT = 10 * 1000;
    /**
     * Cached pool: one thread per concurrent request, reused when idle. Daemon threads do not keep
     * the process alive for a pending request.
     */
    private static final ExecutorService threadPool = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "AsyncHttpClient");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Client headers in insertion order, sent on every later request.
     */
    private final Map<String, String> clientHeaderMap = new LinkedHashMap<>();

    public void addHeader(String header, String value) {
        clientHeaderMap.put(header, value);
    }

    public void get(String url, AsyncHttpResponseHandler responseHandler) {
        get(null, url, responseHandler);
    }

    /**
     * The Context is not used.
     */
    public void get(Context context, String url, AsyncHttpResponseHandler responseHandler) {
        sendRequest("GET", url, null, null, responseHandler);
    }

    public void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        post(null, url, params, responseHandler);
    }

    public void post(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        // A random boundary is made only when a stream was put; string-only params go as a form.
        // Dropping the dashes leaves the UUID's 32 hex characters after the four leading dashes.
        String boundary = params.fileParams.isEmpty() ? null : "----" + UUID.randomUUID().toString().replace("-", "");
        String contentType = boundary == null ? "application/x-www-form-urlencoded"
                : "multipart/form-data; boundary=" + boundary;
        sendRequest("POST", url, contentType, out -> writeParams(out, params, boundary), responseHandler);
    }

    /**
     * With no explicit content type, the entity's own Content-Type header is used.
     */
    public void post(Context context, String url, HttpEntity entity, String contentType, AsyncHttpResponseHandler responseHandler) {
        if (contentType == null && entity.getContentType() != null) {
            contentType = entity.getContentType().getValue();
        }
        sendRequest("POST", url, contentType, entity::writeTo, responseHandler);
    }

    private interface Body {
        void writeTo(OutputStream out) throws IOException;
    }

    private void sendRequest(final String method, final String url, final String contentType, final Body body,
                             final AsyncHttpResponseHandler responseHandler) {
        // Snapshot taken on the caller's thread, so headers added later do not reach this request
        // and the worker never reads the live map.
        final Map<String, String> headers = new LinkedHashMap<>(clientHeaderMap);
        threadPool.execute(() -> {
            try {
                // Only spaces are escaped; any other character in the URL is passed as given.
                HttpURLConnection connection = (HttpURLConnection) new URL(url.replace(" ", "%20")).openConnection();
                connection.setConnectTimeout(TIMEOUT);
                connection.setReadTimeout(TIMEOUT);
                connection.setRequestMethod(method);
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                // A GET passes no body, so no output stream is opened.
                if (body != null) {
                    connection.setDoOutput(true);
                    if (contentType != null) {
                        connection.setRequestProperty("Content-Type", contentType);
                    }
                    try (OutputStream out = connection.getOutputStream()) {
                        body.writeTo(out);
                    }
                }
                int status = connection.getResponseCode();
                // For statuses of 400 and above, getInputStream throws, so the error stream is
                // read instead. It can be null when the reply has no body, which leaves content
                // null.
                InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
                String content = in == null ? null : readAll(in, charsetOf(connection.getContentType()));
                connection.disconnect();
                // 3xx also counts as failure. A 404, for example, reaches onFailure with an
                // IOException reading "HTTP 404 " plus the URL, and the error body as content.
                if (status >= 300) {
                    responseHandler.sendFailureMessage(new IOException("HTTP " + status + " " + url), content);
                } else {
                    responseHandler.sendSuccessMessage(status, content);
                }
            } catch (IOException | RuntimeException e) {
                // Timeouts, bad URLs and runtime errors all end here, with the exception text as
                // content.
                responseHandler.sendFailureMessage(e, e.toString());
            }
        });
    }

    private static void writeParams(OutputStream out, RequestParams params, String boundary) throws IOException {
        // Form encoding joins URL-encoded UTF-8 pairs with '&': name "a b" and x "1" give
        // name=a+b&x=1.
        if (boundary == null) {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> param : params.urlParams.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        // Multipart order: every string field as a text part, then every stream as a file part,
        // then the closing boundary.
        for (Map.Entry<String, String> param : params.urlParams.entrySet()) {
            write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
                    + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + param.getValue() + "\r\n");
        }
        for (Map.Entry<String, RequestParams.FileWrapper> file : params.fileParams.entrySet()) {
            // A part without a file name is labelled "nofilename".
            String fileName = file.getValue().fileName != null ? file.getValue().fileName : "nofilename";
            write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
                    + "\"; filename=\"" + fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
            // The caller's stream is closed once it has been copied.
            try (InputStream in = file.getValue().inputStream) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            write(out, "\r\n");
        }
        write(out, "--" + boundary + "--\r\n");
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Takes the charset parameter of the Content-Type. For example, text/html;
     * charset="ISO-8859-1" gives ISO-8859-1. A missing or unknown name falls back to UTF-8.
     */
    private static Charset charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    try {
                        return Charset.forName(part.substring(8).replace("\"", ""));
                    } catch (RuntimeException ignored) {
                        break;
                    }
                }
            }
        }
        return StandardCharsets.UTF_8;
    }

    private static String readAll(InputStream in, Charset charset) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return new String(bytes.toByteArray(), charset);
    }
}
