/*
 * Collects named text fields and files; post writes them as one multipart/form-data body and
 * returns the server's answer stream. Parts go in the order the names were first set, and a name
 * set again keeps its place but takes the new value, text or file. The connection is made by post,
 * so getResponseCode needs post to have run.
 */
package com.telvizo.cgh.http;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A POST of text fields and files to a URL, as multipart/form-data.
 */
public class HttpPostRequest {

    private final URL url;
    private final Map<String, Object> parameters = new LinkedHashMap<String, Object>();
    private HttpURLConnection connection;

    public HttpPostRequest(URL url) {
        this.url = url;
    }

    public void setParameter(String name, String value) {
        parameters.put(name, value);
    }

    public void setParameter(String name, File file) {
        parameters.put(name, file);
    }

    /**
     * Sends the fields and files and returns the body of the answer; IOException when the server
     * answers with an error code (getResponseCode still tells it).
     */
    public InputStream post() throws IOException {
        // A new random boundary for each post, used in the header and around every part.
        String boundary = "----" + UUID.randomUUID();
        connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // Chunked streaming sends the body as it is written, without buffering it or knowing its
        // length, so a large file is not held in memory.
        connection.setChunkedStreamingMode(8192);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = connection.getOutputStream()) {
            for (Map.Entry<String, Object> parameter : parameters.entrySet()) {
                // Each part is a boundary line, headers, a blank line, the content, then the CRLF
                // below; the closing boundary adds "--".
                String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + parameter.getKey() + "\"";
                if (parameter.getValue() instanceof File) {
                    File file = (File) parameter.getValue();
                    out.write((head + "; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                            .getBytes(StandardCharsets.UTF_8));
                    // The file's bytes are copied straight into the body, unchanged.
                    Files.copy(file.toPath(), out);
                } else {
                    // Text values go as UTF-8 with no content type; a null value is sent as the
                    // text "null".
                    out.write((head + "\r\n\r\n" + parameter.getValue()).getBytes(StandardCharsets.UTF_8));
                }
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        // The output is closed first, which ends the body, before the answer is read.
        return connection.getInputStream();
    }

    /** The HTTP status code of the answer to post. */
    public int getResponseCode() throws IOException {
        return connection.getResponseCode();
    }
}
