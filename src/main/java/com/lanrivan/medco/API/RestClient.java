/*
 * Turns a relative path into an authenticated HTTP request against the configured server and gives
 * back the reply body as text. ExecuteJson and PostJson go through send, which runs request on the
 * AsyncTask thread pool and hands the body to the callback in onPostExecute. ExecuteCommand and
 * PostCommand pass request to await, which blocks the calling thread until the worker ends and
 * rethrows any failure as an IOException. Every request reads the base URL and the credentials
 * afresh, so a change of login applies from the next call.
 */
package com.lanrivan.medco.API;

import air.com.hicmobile.medcoloyalty.R;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Base64;

import com.lanrivan.medco.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Sends requests to the server named by the server_url setting, with the current username and
 * password from Controller as HTTP Basic credentials. The Json calls answer on the main thread
 * with the reply body, or null on any failure. The Command calls wait for their reply.
 */
public final class RestClient {

    private RestClient() {
    }

    /**
     * A GET with no body; on failure the callback gets null rather than an exception, so callers
     * have to test for null.
     */
    public static void ExecuteJson(String path, ICallBack<String> callBack) {
        send("GET", path, callBack);
    }

    /**
     * A POST with an empty body: request still opens the output stream and writes zero bytes, and
     * sets no Content-Type.
     */
    public static void PostJson(String path, ICallBack<String> callBack) {
        send("POST", path, callBack);
    }

    /**
     * The reply body is dropped; only success or an IOException reaches the caller, a non-2xx
     * status included.
     */
    public static void ExecuteCommand(final String path) throws IOException {
        await(new Callable<String>() {
            @Override
            public String call() throws IOException {
                return request("GET", path, null);
            }
        });
    }

    /**
     * Uploads the bitmap as PNG in the request body.
     */
    public static void PostCommand(final String path, Bitmap bitmap) throws Exception {
        // The whole bitmap is compressed on the caller's thread before any network work; PNG is
        // lossless, so the quality of 100 has no effect.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Final so that the anonymous Callable can capture it.
        final byte[] body = png.toByteArray();
        await(new Callable<String>() {
            @Override
            public String call() throws IOException {
                return request("POST", path, body);
            }
        });
    }

    /**
     * THREAD_POOL_EXECUTOR lets several requests run at once instead of queuing on AsyncTask's
     * default serial executor; onPostExecute then runs on the main thread.
     */
    private static void send(final String method, final String path, final ICallBack<String> callBack) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    return request(method, path, null);
                } catch (Exception ex) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String body) {
                callBack.callback(body);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs the work on a worker thread and waits for it, so the main thread itself makes no
     * network call.
     */
    static <T> T await(Callable<T> work) throws IOException {
        FutureTask<T> task = new FutureTask<>(work);
        // task.get below has no timeout, so the wait is bounded only by the connect and read
        // timeouts inside request.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
        try {
            return task.get();
        } catch (ExecutionException ex) {
            // The worker's own IOException is rethrown as it was, so the caller sees a message
            // such as "HTTP 500 for /path"; any other cause is wrapped.
            throw ex.getCause() instanceof IOException ? (IOException) ex.getCause() : new IOException(ex.getCause());
        } catch (InterruptedException ex) {
            throw new IOException(ex);
        }
    }

    /**
     * Answers the reply body; a status other than 2xx throws.
     */
    private static String request(String method, String path, byte[] body) throws IOException {
        // No separator is added between base and path, so the joined text must form a valid URL; a
        // malformed one throws from new URL.
        String baseUrl = MyApplication.getAppContext().getString(R.string.server_url);
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        try {
            String credentials = Controller.getUsername() + ":" + Controller.getPassword();
            // Basic credentials are "user:pass" as UTF-8 bytes in Base64; NO_WRAP keeps Base64
            // from adding a line break, which would corrupt the header.
            connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes("utf-8"), Base64.NO_WRAP));
            connection.setRequestMethod(method);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Only POST sends a body; setDoOutput has to come before getOutputStream, otherwise
            // that call throws.
            if (method.equals("POST")) {
                connection.setDoOutput(true);
                // Only PostCommand passes a body, and it is always PNG, hence the fixed type.
                if (body != null)
                    connection.setRequestProperty("Content-Type", "image/png");
                OutputStream out = connection.getOutputStream();
                out.write(body != null ? body : new byte[0]);
                out.close();
            }
            // This call sends the request if it has not gone yet, and throws IOException when the
            // server cannot be reached.
            int status = connection.getResponseCode();
            // Anything outside 200 to 299 throws, e.g. a 404 on "/x" gives "HTTP 404 for /x";
            // checking first also matters because getInputStream itself throws for error statuses.
            if (status < 200 || status >= 300)
                throw new IOException("HTTP " + status + " for " + path);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            // Reads in 8 KB chunks until read returns -1 at end of stream, holding the whole body
            // in memory.
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; )
                reply.write(buffer, 0, n);
            in.close();
            // Decoded as UTF-8 whatever charset the reply declares.
            return reply.toString("utf-8");
        } finally {
            connection.disconnect();
        }
    }
}
