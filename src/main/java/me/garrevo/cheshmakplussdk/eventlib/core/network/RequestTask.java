/*
 * Sends one HTTP request off the UI thread and reports the outcome to a ResponseListener.
 * doInBackground first passes a fair lock and, while the shared ready flag is false, waits on the
 * shared gate. It then calls sendRequest and always releases one share of the gate afterwards.
 * sendRequest opens the connection and adds caller headers, SDK identification headers for
 * non-log-server URLs, timeouts and config headers. It then writes any body, reads the whole
 * response text and calls the listener. doInBackground does not use its boolean result.
 */
package me.garrevo.cheshmakplussdk.eventlib.core.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import me.garrevo.cheshmakplussdk.advertise.UnityAdsManager;
import me.garrevo.cheshmakplussdk.core.GarrevoPlus;
import me.garrevo.cheshmakplussdk.eventlib.EventManager;
import me.garrevo.cheshmakplussdk.eventlib.core.common.PreferenceStore;
import me.garrevo.cheshmakplussdk.eventlib.core.config.ConfigStore;
import me.garrevo.cheshmakplussdk.eventlib.core.utils.CountLatch;

public final class RequestTask extends AsyncTask {
    /**
     * Shared by every RequestTask; each finished doInBackground releases one share, whether or not
     * it waited.
     */
    public static CountLatch gate = new CountLatch();

    /**
     * Starts true, so tasks skip the gate unless some other code sets it to false.
     */
    public static AtomicBoolean ready = new AtomicBoolean(true);

    /**
     * Fair, so tasks reach the ready check in arrival order, and later tasks queue behind the one
     * holding it.
     */
    public static final ReentrantLock lock = new ReentrantLock(true);

    /**
     * Raw body bytes; when both this and mPostData are set, these bytes are written first.
     */
    public byte[] mData = null;

    public String mPostData;

    public String url;

    public Map<String, String> headers;

    /**
     * 1 sends GET; any other value, including 0, sends POST.
     */
    public int method;

    public String tag;

    public ResponseListener listener;

    /**
     * Returns true only for a 200 response; the listener gets deleteOldestEvents, or onError
     * with the response body, and any exception leaves the result false.
     */
    public final boolean sendRequest(String url, byte[] data, String postData, Map<String, String> headers, int method, ResponseListener listener) {
        HttpURLConnection connection;


        BufferedReader rd = null;
        InputStreamReader inputStreamReader = null;
        boolean isSuccess = false;

        // A fresh id per call, sent as the requestid header only along with the identification
        // headers.
        String requestId = UnityAdsManager.randomUuid();
        StringBuilder response = new StringBuilder();

        connection = null;
        // The loop makes one pass with i = 0, so the retry sleep never runs and the continue below
        // ends the loop just as the break does.
        for (int i = 0; i <= 0; i++) {
            int responseCode = 0;

            try {
                if (i > 0) {
                    Thread.sleep(PreferenceStore.instance.preferences.getLong("GARREVO_RETRY_INTERVAL", 7000L));
                }
                URL urlObj = new URL(url);
                connection = (HttpURLConnection) urlObj.openConnection();
                if (headers != null && !headers.isEmpty()) {
                    for (Map.Entry<String, String> entry : headers.entrySet()) {
                        connection.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                }

                if (method == 1) {
                    connection.setRequestMethod("GET");
                } else {
                    connection.setRequestMethod("POST");
                }

                new StringBuilder("Url: ").append(url);
                NetworkSettings.getInstance();
                // Requests to the log server address get only the caller headers, timeouts and the
                // ci and org headers; all others also carry JSON content headers and app, SDK and
                // device identity.
                if (!url.contains(ConfigStore.getLogServerAddress())) {
                    connection.setRequestProperty("Content-Type", "application/json" + ";charset=UTF-8");
                    connection.setRequestProperty("Accept", "application/json");
                    connection.setRequestProperty("eventVersion", "1.3.8");
                    connection.setRequestProperty("apiVersion", "0");
                    connection.setRequestProperty("appVersion", "" + EventManager.versionCode);
                    connection.setRequestProperty("googlePlayService", "" + 0);
                    connection.setRequestProperty("eventVersionNumber", "" + 29);
                    int version = UnityAdsManager.getSdkVersion();
                    connection.setRequestProperty("sdkVersionNumber", "" + version);
                    version = GarrevoPlus.getGarrevoPlusVersionNumber();
                    connection.setRequestProperty("plusVersionNumber", "" + version);
                    connection.setRequestProperty("deviceId", me.garrevo.cheshmakplussdk.core.PreferenceStore.instance.getDeviceId());
                    connection.setRequestProperty("appKey", PreferenceStore.instance.getAppKey());
                    Context context = EventManager.context;
                    // Stays 0 when the package lookup fails.
                    long firstInstallTime = 0;
                    try {
                        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                        firstInstallTime = packageInfo.firstInstallTime;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    connection.setRequestProperty("firstInstalledTime", String.valueOf(firstInstallTime));
                    connection.setRequestProperty("requestid", requestId);
                }

                // The singleton reads the timeout once, so later preference changes do not reach
                // new requests.
                connection.setConnectTimeout(NetworkSettings.getInstance().mRequestTimeOut);
                connection.setReadTimeout(NetworkSettings.getInstance().mRequestTimeOut);

                // The ci and org headers are added for every URL, log server included, whenever
                // their values are not null.
                if (ConfigStore.getConfigHash() != null) {
                    connection.setRequestProperty("ci", ConfigStore.getConfigHash());
                }
                if (PreferenceStore.instance.preferences.getString("ORGANIZATION", null) != null)
                    connection.setRequestProperty("org", PreferenceStore.instance.preferences.getString("ORGANIZATION", null));

                // A POST with neither body writes nothing, and getResponseCode below still
                // performs the request.
                if (method == 1) {
                    connection.connect();
                } else if (data != null || postData != null) {
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    DataOutputStream wr = new DataOutputStream(
                            connection.getOutputStream());

                    if (data != null)
                        wr.write(data);
                    // postData is encoded as UTF-8; e.g. data [1,2] plus postData "ab" sends four
                    // bytes.
                    if (postData != null)
                        wr.write(postData.getBytes("UTF-8"));

                    wr.flush();
                    wr.close();
                }

                // getResponseCode connects if needed and blocks until the status line arrives or
                // the read timeout ends.
                responseCode = connection.getResponseCode();
                String.valueOf(connection.getResponseCode());
                // Only 200 counts as success; 201 or 204 go through the error path and read the
                // error stream.
                isSuccess = responseCode == HttpURLConnection.HTTP_OK;
                InputStream inputStream = isSuccess ? connection.getInputStream() : connection.getErrorStream();
                inputStreamReader = new InputStreamReader(inputStream);
                rd = new BufferedReader(inputStreamReader);
                String line;
                // An empty body gives an empty response text.
                response = new StringBuilder();
                // readLine drops line breaks, so a multi-line body is joined into one string.
                while ((line = rd.readLine()) != null) {
                    response.append(line);
                }
                // The callback runs on this background thread, before the outcome text is built.
                if (listener != null) {
                    if (isSuccess) {
                        ((EventResponseHandler) listener).deleteOldestEvents();
                    } else {
                        ((EventResponseHandler) listener).onError(response.toString());
                    }
                }

                if (isSuccess) {
                    String dataString = " \n " + "[" + tag + "] task completed" + " \n " + "endPoint: " + url + " \n " + "server responseCode: " + responseCode + " \n " + "server response: " + response.toString() + " \n ";
                    if (postData != null) {
                        dataString += "mPostData: " + postData + " \n ";
                    }
                    if (data != null) {
                        dataString += "mData: " + new String(data) + " \n ";
                    }
                } else {
                    String dataString = " \n " + "[" + tag + "]  task not complete" + " \n " + "endPoint: " + url + " \n " + "server responseCode: " + responseCode + "\n " + "server response: " + response.toString();
                    if (postData != null) {
                        dataString += " \n mPostData: " + postData + " \n ";
                    }
                    if (data != null) {
                        dataString += "mData: " + new String(data) + " \n ";
                    }
                    // A status listed in ConfigStore's retry codes skips the break; with the
                    // single pass the loop ends the same way.
                    if (ConfigStore.getRetryStatusCodes().contains(String.valueOf(responseCode))) {
                        continue;
                    }
                }
                break;
            } catch (Exception e) {
                // the retry limit is read but not applied
                try {
                    PreferenceStore.instance.preferences.getInt("GARREVO_RETRY_MAXTRY", 5);
                } catch (Exception ignored) {
                }
                // The single attempt failed: the listener hears of it, and the result is false.
                isSuccess = false;
                // getMessage may be null, so onError can receive null.
                if (listener != null)
                    listener.onError(e.getMessage());
            } finally {
                // Readers are closed before the connection is disconnected; errors while closing
                // are ignored.
                try {
                    if (inputStreamReader != null) {
                        inputStreamReader.close();
                    }
                    if (rd != null) {
                        rd.close();
                    }
                } catch (Exception ignored) {
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        return isSuccess;
    }

    /**
     * Only stores the arguments; tag appears only in the text built after the response.
     */
    public RequestTask(byte[] data, String postData, String url, Map<String, String> headers, int method, ResponseListener listener, String tag) {
        this.mData = data;
        this.mPostData = postData;
        this.url = url;
        this.headers = headers;
        this.method = method;
        this.listener = listener;
        this.tag = tag;
    }

    @Override
    public final Object doInBackground(Object[] objects) {
        // The wait happens while holding the lock, so one waiting task holds back every task
        // behind it.
        lock.lock();
        try {
            //if the gate is closed, wait for it to open.
            if (!ready.get()) {
                try {
                    // An interrupt ends the wait silently and the request is still sent.
                    gate.sync.acquireSharedInterruptibly(1);
                } catch (InterruptedException e) {
                }
            }
        } finally {
            lock.unlock();
        }
        try {
            // The boolean result is dropped; outcomes reach callers only through the listener.
            sendRequest(url, mData, mPostData, headers, method, listener);
        } finally {
            // Runs even when the wait was skipped, so every task adds one release.
            gate.sync.releaseShared(1);
        }
        return null;
    }
}
