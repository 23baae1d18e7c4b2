/*
 * Opens one HttpURLConnection per call, sends the encoded pairs in the URL or the body, and reads
 * the whole response into a UTF-8 string. encodeParams serves both methods. Every exception
 * becomes a null result, and the finally block disconnects the connection on every path.
 */
package app.collage.Utils;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Plain HTTP calls to the content server.
 */
public class HttpServiceHandler {

    /**
     * Only POST changes behaviour; any other method value is sent as GET.
     */
    public static final int GET = 1;
    public static final int POST = 2;

    /**
     * Milliseconds: 15 seconds to connect, 30 seconds of waiting for data.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    /**
     * Calls url with GET (the pairs in the query string) or POST (the pairs form-encoded in the
     * body) and returns the response body. Any failure, including a status outside 2xx, returns
     * null.
     */
    public String makeServiceCall(String url, int method, List<NameValuePair> params) {
        HttpURLConnection connection = null;
        try {
            String query = encodeParams(params);
            // Joins with & when the URL already has a query, so "a?x=1" with k=v becomes
            // "a?x=1&k=v".
            if (method != POST && query.length() > 0) {
                url += (url.contains("?") ? "&" : "?") + query;
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setUseCaches(false);

            if (method == POST) {
                byte[] body = query.getBytes("UTF-8");
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // The length is the UTF-8 byte count, not the character count, and fixed-length
                // mode sends the body without buffering it.
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            } else {
                connection.setRequestMethod("GET");
            }

            // getResponseCode sends the request. A non-2xx status returns before any body is read.
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, read);
                }
                // Decoding only after all bytes are collected keeps a multi-byte character that
                // spans two reads intact.
                return bytes.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private String encodeParams(List<NameValuePair> params) throws Exception {
        StringBuilder builder = new StringBuilder();
        if (params != null) {
            for (NameValuePair pair : params) {
                if (builder.length() > 0) {
                    builder.append('&');
                }
                // URLEncoder uses form encoding (a space becomes +), which matches the POST
                // content type. A null value is sent as empty, as in "name=".
                builder.append(URLEncoder.encode(pair.getName(), "UTF-8"));
                builder.append('=');
                builder.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
            }
        }
        return builder.toString();
    }
}
