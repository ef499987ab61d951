/*
 * Static helpers for blocking HTTP calls and for reading streams, all built on HttpURLConnection.
 * fetchResponseCode sends a GET and returns either the status code or a one-line stack trace.
 * postJson sends a UTF-8 JSON body over HTTPS, reads a 200 reply with readStreamToString and maps
 * it to a class with Gson. postGzipForStatus gzips a body and returns only the status. Each call
 * opens its own connection and disconnects it in finally, and failures become null, 0 or text
 * rather than exceptions, except in readFully.
 */
package app.network;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;

/**
 * <pre>
 *     desc   : 网络请求的工具类
 * </pre>
 */
public class NetworkUtils {

    /**
     * Log tag for the Log.w warnings in this class.
     */
    public static final String TAG = "NetworkUtils";

    /**
     * 获取response code，失败时返回异常堆栈
     */
    public static String fetchResponseCode(String url) {
        // Declared outside the try so the finally block can disconnect even when getResponseCode
        // throws.
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setRequestMethod("GET");
            // Both timeouts are in milliseconds, so 30 seconds each.
            con.setReadTimeout(30000);
            con.setConnectTimeout(30000);
            // getResponseCode sends the request and reads the status line, so a reply of 200 is
            // returned as "200".
            return String.valueOf(con.getResponseCode());
        } catch (Exception e) {
            // The stack trace text starts with the exception's toString, so callers can tell an
            // error from a numeric code by its content.
            StringWriter writer = new StringWriter();
            PrintWriter pw = new PrintWriter(writer);
            e.printStackTrace(pw);
            pw.flush();
            // Removing newlines turns the multi-line trace into a single line.
            return writer.toString().replaceAll("\n", "");
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    public NetworkUtils() {
        // Always throws, so the class can only be used through its static members.
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * Concatenates lines without separators, so "a\nb" gives "ab". It uses the default charset and
     * closes the stream in every case; on an IOException it returns whatever was read so far.
     */
    public static String readStreamToString(InputStream inputStream) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        StringBuilder result = new StringBuilder();
        try {
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }

        } catch (IOException e) {
            Log.w(TAG, "convertStreamToString: ", e);
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                Log.w(TAG, "convertStreamToString: ", e);
            }
        }
        return result.toString();
    }

    /**
     * Copies the stream in 1024-byte chunks, then decodes the bytes with the default charset; an
     * IOException from a read goes to the caller.
     */
    public static String readFully(InputStream in) throws IOException {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length = 0;
        while ((length = in.read(buffer)) != -1) {
            bout.write(buffer, 0, length);
        }
        in.close();
        String result = bout.toString();
        bout.close();
        return result;
    }

    /**
     * Returns null for empty data, a status other than 200, malformed JSON or any exception.
     */
    public static <T> T postJson(String url, String data, Class<T> clazz) {
        HttpsURLConnection urlConnection = null;
        InputStream inputStream = null;
        try {
            // The cast requires an https URL; with any other scheme it throws ClassCastException,
            // which the outer catch turns into null.
            urlConnection = (HttpsURLConnection) new URL(url).openConnection();
            urlConnection.setRequestProperty("Charset", "UTF-8");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setRequestProperty("Accept-Encoding", "identity");
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            urlConnection.setRequestProperty("Connection", "close");
            urlConnection.setUseCaches(false);
            // 5-second timeouts.
            urlConnection.setReadTimeout(5000);
            urlConnection.setConnectTimeout(5000);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            // Checked before anything is sent, so an empty body makes no request; finally still
            // disconnects.
            if (TextUtils.isEmpty(data)) {
                return null;
            }

            byte[] binaryData = data.getBytes("utf-8");

            // The length is the UTF-8 byte count, not the char count: {"a":"é"} is 9 chars but 10
            // bytes.
            urlConnection.setFixedLengthStreamingMode(binaryData.length);
            BufferedOutputStream out = new BufferedOutputStream(urlConnection.getOutputStream());
            out.write(binaryData);
            out.flush();
            // Closing ends the fixed-length body before the response is requested.
            out.close();

            final int code = urlConnection.getResponseCode();

            // Only exactly 200 counts as success; 201 or 204 also return null.
            if (code == HttpsURLConnection.HTTP_OK) {
                inputStream = urlConnection.getInputStream();
                String body = readStreamToString(inputStream);

                Gson gson = new Gson();
                try {
                    // For an empty body Gson returns null.
                    return gson.fromJson(body, clazz);
                } catch (JsonSyntaxException e) {
                    return null;
                }

            } else {

                return null;
            }

        } catch (Exception e) {
            Log.w(TAG, "post: ", e);
            return null;
        } finally {
            // Closes the response stream and disconnects; an IOException from closing is only
            // logged.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            } catch (IOException e) {
                Log.w(TAG, "post: ", e);
            }

        }
    }

    /**
     * Returns the HTTP status, or 0 when data is empty or any exception happens first.
     */
    public static int postGzipForStatus(String url, String data) {
        HttpURLConnection urlConnection = null;
        // 0 is a sentinel, not a real HTTP status.
        int responseCode = 0;

        try {
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setRequestProperty("Accept-Encoding", "gzip");
            // Declares the body as gzip-compressed, matching the GZIPOutputStream below.
            urlConnection.setRequestProperty("Content-Encoding", "gzip");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            urlConnection.setRequestProperty("Connection", "close");
            urlConnection.setUseCaches(false);
            // 60-second timeouts.
            urlConnection.setReadTimeout(60000);
            urlConnection.setConnectTimeout(60000);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            // Returns 0 without connecting; the finally cleanup is skipped by the same empty
            // check.
            if (TextUtils.isEmpty(data)) {
                return responseCode;
            }

            byte[] binaryData = data.getBytes("utf-8");

            OutputStream out = new GZIPOutputStream(urlConnection.getOutputStream());

            out.write(binaryData);
            out.flush();
            // close, not flush, writes the gzip trailer; without it the server gets an incomplete
            // stream.
            out.close();

            responseCode = urlConnection.getResponseCode();

        } catch (Exception e) {
            Log.w(TAG, "postWithoutResbody: ", e);
            return responseCode;
        } finally {
            // For an error status getInputStream throws IOException, which is printed, and
            // disconnect still runs after it.
            if (urlConnection != null && !TextUtils.isEmpty(data)) {
                try {
                    final InputStream inputStream = urlConnection.getInputStream();
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                urlConnection.disconnect();
            }
        }
        return responseCode;

    }
}
