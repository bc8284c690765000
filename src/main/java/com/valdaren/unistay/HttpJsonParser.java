/*
 * Synchronous JSON-over-HTTP helper: the params map is URL-encoded once, then either appended
 * after "?" or written as the POST body. The whole response body is read line by line and parsed
 * into a JSONObject. Because it blocks on network I/O, callers must run it off Android's main
 * thread.
 */
package com.valdaren.unistay;

import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

/**
 * Makes a blocking HTTP request and parses the answer as JSON. GET sends the params in the
 * query string, POST sends them form-encoded in the body. A failed request or an unreadable
 * answer gives an empty object.
 */
public class HttpJsonParser {

    private static final String TAG = HttpJsonParser.class.getSimpleName();

    public JSONObject makeHttpRequest(String url, String method, Map<String, String> params) {
        Uri.Builder builder = new Uri.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        // Params are encoded in the map's iteration order; a=1 and b="x y" give "a=1&b=x%20y". An
        // empty map yields null, which is turned into "" so the GET URL ends in "?" and the POST
        // body is empty.
        String encodedParams = builder.build().getEncodedQuery();
        if (encodedParams == null) {
            encodedParams = "";
        }
        try {
            HttpURLConnection urlConnection;
            // Any method other than "GET", including null, is sent as POST.
            if ("GET".equals(method)) {
                urlConnection = (HttpURLConnection) new URL(url + "?" + encodedParams).openConnection();
                urlConnection.setRequestMethod("GET");
            } else {
                urlConnection = (HttpURLConnection) new URL(url).openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = urlConnection.getOutputStream();
                out.write(encodedParams.getBytes("UTF-8"));
                out.close();
            }
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
            StringBuilder response = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line endings, so they are added back; JSON parsing ignores the
                // whitespace.
                response.append(line).append('\n');
            }
            reader.close();
            urlConnection.disconnect();
            return new JSONObject(response.toString());
        } catch (Exception e) {
            Log.e(TAG, "Request to " + url + " failed: " + e);
            return new JSONObject();
        }
    }
}
