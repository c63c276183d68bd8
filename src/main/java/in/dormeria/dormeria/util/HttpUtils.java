/*
 * Holds the content server's addresses and data-file names as mutable statics, plus get, a
 * blocking GET with ten-second connect and read timeouts that must run off the main thread.
 * replaceUrl is built from rootUrl once, when the class loads, so a later change to rootUrl leaves
 * it as it was.
 */
package in.dormeria.dormeria.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Settings of the content server and a blocking GET to it.
 */
public class HttpUtils {
    /** The content server: the stand-in in stubs/server, on this machine. */
    public static String rootUrl = "http://localhost:8080";
    /** The server's page proxy prefix, stripped from clicked links. */
    public static String replaceUrl = rootUrl + "/dormeria/get/html?source=0&path=";
    /** Base of relative page urls; the list screens reset it from their data. */
    public static String rootPageUrl = "http://www.bookhost.example";
    /** The server's data folder of the categories, sent as the dir parameter. */
    public static String index = "book";
    /** Names of the server's data files. */
    public static String version = "version";
    public static String dirbook = "dirbook";
    public static String dirnew = "dirnew";
    public static String dirold = "dirold";
    /** This app's version number. */
    public static int ver = 1;

    /**
     * Blocking GET; the body as UTF-8 text, or "" on any failure.
     */
    public static String get(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // HttpURLConnection throws here for statuses of 400 and up, so those also come back as
            // the empty string.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            // Decoded as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        } catch (Exception e) {
            Log.i("HttpUtils", url + ": " + e);
            return "";
        } finally {
            if (connection != null) {
                // Runs on success and failure alike, so the connection is released either way.
                connection.disconnect();
            }
        }
    }
}
