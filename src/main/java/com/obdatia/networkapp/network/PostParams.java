/*
 * Collects text fields and files for a POST in put order and turns them into a body on request.
 * getBodyContentType and getBody must agree, and both decide by whether any file was put. Without
 * files the body is a URL-encoded form in UTF-8. With files it is multipart: text parts first,
 * then file parts, each file read whole from disk. Putting a key again replaces its earlier value
 * within its own map.
 */
package com.obdatia.networkapp.network;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The fields of a POST, in order. Sent as a form, or as multipart when a file is among them.
 */
public class PostParams {

    /**
     * Separates the multipart parts; the same constant goes into the content type, so the two
     * always match.
     */
    private static final String BOUNDARY = "----bbcatFormBoundary7MA4YWxkTrZu0gW";

    /**
     * LinkedHashMap keeps put order, so fields appear in the body in that order.
     */
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, File> files = new LinkedHashMap<>();

    public void put(String key, String value) {
        params.put(key, value);
    }

    public void put(String key, File file) {
        files.put(key, file);
    }

    public String getBodyContentType() {
        // One file is enough to switch both the type and the body to multipart.
        return files.isEmpty() ? "application/x-www-form-urlencoded; charset=UTF-8"
                : "multipart/form-data; boundary=" + BOUNDARY;
    }

    public byte[] getBody() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (files.isEmpty()) {
                StringBuilder form = new StringBuilder();
                for (Map.Entry<String, String> e : params.entrySet()) {
                    // The & goes only between pairs: a=1 and b="x y" give "a=1&b=x+y", since
                    // URLEncoder writes a space as +.
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
                }
                out.write(form.toString().getBytes("UTF-8"));
                return out.toByteArray();
            }
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Multipart names and values are written as raw UTF-8 text without escaping.
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
                        + (e.getValue() == null ? "" : e.getValue()) + "\r\n").getBytes("UTF-8"));
            }
            for (Map.Entry<String, File> e : files.entrySet()) {
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\""
                        + e.getValue().getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                // Holds the whole file in memory; a file that cannot be read ends as
                // IllegalStateException.
                out.write(Files.readAllBytes(e.getValue().toPath()));
                out.write("\r\n".getBytes("UTF-8"));
            }
            // The boundary followed by two dashes closes the body.
            out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
            return out.toByteArray();
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this branch only wraps the checked exception.
            throw new IllegalStateException(e);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read an upload", e);
        }
    }
}
