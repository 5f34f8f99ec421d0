/*
 * Posts name and value pairs as a URL-encoded form and parses the reply body as one JSON object.
 * HttpURLConnection throws an IOException for network failures and for error statuses, and a body
 * that is not a JSON object throws JSONException. The connection is always disconnected in the
 * finally block.
 */
package com.wellaren.remote;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** Posts form fields to a server and reads its JSON reply. */
public final class JsonHttp {

    private JsonHttp() {
    }

    /** params are names and values in turn; a null value is left out. */
    public static JSONObject post(String url, String... params) throws IOException, JSONException {
        StringBuilder form = new StringBuilder();
        // A trailing name without a value is ignored. For example, ("a", "1", "b") posts "a=1".
        for (int i = 0; i + 1 < params.length; i += 2) {
            if (params[i + 1] != null) {
                // Only values are encoded; names go in as given. For example, ("a", "1", "c", "x
                // y") gives "a=1&c=x+y".
                form.append(form.length() > 0 ? "&" : "").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Enabling output makes HttpURLConnection send a POST.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                reply.write(buffer, 0, n);
            }
            in.close();
            // The whole body is decoded as UTF-8 before it is parsed.
            return new JSONObject(reply.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }
}
