/*
 * Sends one HTTP request per AsyncTask on a background thread and hands the response text to the
 * listener held by a DeviceInfoRequest callback. doInBackground first runs a check under the
 * shared fair lock: it reads the IS_INITIATE preference and, when the SDK is not initiated, clears
 * networkEnabled and closes requestGate. Only initiated tasks, test-mode banner and interstitial
 * requests, or the init URL itself go on to sendRequest, whose success marks the SDK initiated.
 * The three static fields are shared by every task, and the finally block that releases the gate
 * and stores the outcome must stay after the request.
 */
package me.garrevo.cheshmakplussdk.core.network;

import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import me.garrevo.cheshmakplussdk.advertise.AdAnalytics;
import me.garrevo.cheshmakplussdk.advertise.AdEndpoints;
import me.garrevo.cheshmakplussdk.advertise.DeviceInfoRequest;
import me.garrevo.cheshmakplussdk.advertise.ResultCallback;
import me.garrevo.cheshmakplussdk.core.GarrevoPlus;
import me.garrevo.cheshmakplussdk.core.PreferenceStore;
import me.garrevo.cheshmakplussdk.core.RemoteConfigManager;
import me.garrevo.cheshmakplussdk.eventlib.core.network.NetworkSettings;
import me.garrevo.cheshmakplussdk.eventlib.core.utils.CountLatch;

public final class HttpRequestTask extends AsyncTask {
	public String url;
	public byte[] postData = null;
	public String postParams;
	public ResponseCallback callback;
	public int method;
	public Map<String, String> headers;
	public String tag;

	/**
	 * Shared by all tasks: closed when a check finds the SDK not initiated, and released in the
	 * finally block of doInBackground.
	 */
	public static CountLatch requestGate = new CountLatch();
	/**
	 * Turned false when a check finds the SDK not initiated; a task that reaches its finally block
	 * stores whether it ran as, or became, initiated.
	 */
	public static AtomicBoolean networkEnabled = new AtomicBoolean(true);
	/**
	 * Fair lock, so queued tasks run their checks in arrival order; it covers only the check, not
	 * the network call, so requests themselves can overlap.
	 */
	public static final ReentrantLock taskLock = new ReentrantLock(true);

	/**
	 * Stores the request pieces; postParams is later sent as UTF-8 text after any bytes in
	 * postData, and method 1 means GET.
	 */
	public HttpRequestTask(
			byte[] data,
			String postData,
			String url,
			Map<String, String> headers,
			int method,
			ResponseCallback callback,
			String tag
	) {
		this.postParams = postData;
		this.url = url;
		this.headers = headers;
		this.method = method;
		this.callback = callback;
		this.tag = tag;
	}

	@Override
	public final Object doInBackground(Object[] objects) {
		boolean shouldProcess = false;

		boolean initiated = false;
		boolean unlocked = false;

		taskLock.lock();

		try {
			// While an earlier check has turned the network off, the task goes through the gate
			// first; an interrupt there is swallowed and the check carries on.
			if (!networkEnabled.get()) {
				try {
					requestGate.sync.acquireSharedInterruptibly(0x01);
				} catch (InterruptedException ignored) {
				}
			}

			// Reads the flag while holding the store's monitor, so it does not interleave with
			// other code synchronized on the same instance.
			synchronized (PreferenceStore.instance) {
				initiated = PreferenceStore.instance.preferences.getBoolean("IS_INITIATE", false);
			}

			// In test mode the banner and interstitial endpoints skip the initiation requirement.
			if (url.equals(AdEndpoints.baseUrl + AdEndpoints.bannerPath) || url.equals(AdEndpoints.baseUrl + AdEndpoints.interstitialPath)) {
				if (GarrevoPlus.isTestMode())
					initiated = true;
			}

			// The init URL is sent even when not initiated, since its success is what sets
			// initiated.
			unlocked = TextUtils.equals(NetworkUrls.initUrl, url);

			// Network is turned off and the gate closed before the lock is released, so the next
			// task to lock sees the closed state.
			if (!initiated) {
				networkEnabled.set(false);
				requestGate.sync.close();
			}
		} finally {
			taskLock.unlock();
		}

		try {
			// Example: not initiated and url equals initUrl, so networkEnabled is set false, the
			// request runs, a 200 sets initiated true and the finally block stores true; any other
			// outcome stores false.
			if (initiated || unlocked) {
				if (sendRequest(url, postData, postParams, headers, method, callback))
					shouldProcess = true;

				if (shouldProcess) initiated = true;
			}
		} finally {
			// Runs even when sendRequest throws, so the gate is released and networkEnabled
			// updated regardless of the request result.
			requestGate.sync.releaseShared(0x01);
			networkEnabled.set(initiated);
		}

		return null;
	}

	/**
	 * Returns true only for an HTTP 200; other codes, a thrown exception or a failed setup return
	 * false, and when a listener is present it gets onSuccess or onError.
	 */
	public final boolean sendRequest(
			String urlString,
			byte[] data,
			String postData,
			Map<String, String> headers,
			int method, ResponseCallback callback
	) {
		// The loop condition permits only retry 0, so the sleep and the retry status codes never
		// give a second attempt.
		int retry = 0;
		boolean success = false;

		HttpURLConnection connection = null;
		DataOutputStream dataOutputStream;
		InputStreamReader inputStreamReader = null;
		BufferedReader bufferedReader = null;
		try {
			// One id per call, sent in the requestid header.
			String requestId = UUID.randomUUID().toString();
			// only a single attempt is made
			while (retry <= 0) {
				try {
					if (retry > 0)
						Thread.sleep(PreferenceStore.instance.preferences.getLong("GARREVO_RETRY_INTERVAL", 7 * 1000));

					connection = (HttpURLConnection) (new URL(urlString)).openConnection();

					// Caller headers are set first, so default headers below with the same name
					// replace them.
					if (headers != null)
						if (!headers.isEmpty()) {
							for (Map.Entry<String, String> entry : headers.entrySet()) {
								connection.setRequestProperty(entry.getKey(), entry.getValue());
							}
						}

					if (method == 1) connection.setRequestMethod("GET");
					else connection.setRequestMethod("POST");

					new StringBuilder().append("Url: ").append(urlString);
					NetworkSettings.getInstance();
					// Requests to the log server address get no JSON or SDK identity headers.
					boolean logRequest = urlString.contains(RemoteConfigManager.getPlusLogServerAddress());
					if (!logRequest) {
						connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
						connection.setRequestProperty("Accept", "application/json");
						connection.setRequestProperty("plusVersion", "1.3.8");
						connection.setRequestProperty("apiVersion", String.valueOf(Integer.parseInt("2")));
						connection.setRequestProperty("appVersion", String.valueOf(GarrevoPlus.appVersion));
						connection.setRequestProperty("plusVersionNumber", String.valueOf(AdAnalytics.getDeviceInfo(GarrevoPlus.applicationContext, "CHES_PLUS_SDK_VERSION")));
						connection.setRequestProperty("sdkVersionNumber", String.valueOf(AdAnalytics.getDeviceInfo(GarrevoPlus.applicationContext, "CHES_SDK_VERSION")));
						connection.setRequestProperty("deviceId", PreferenceStore.instance.getDeviceId());
						connection.setRequestProperty("appKey", PreferenceStore.instance.getAppKey());
						// Stays 0 if the package lookup fails.
						long firstInstalledTime = 0;
						try {
							firstInstalledTime = GarrevoPlus.applicationContext.getPackageManager().getPackageInfo(GarrevoPlus.applicationContext.getPackageName(), 0).firstInstallTime;
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
						connection.setRequestProperty("firstInstalledTime", String.valueOf(firstInstalledTime));
						connection.setRequestProperty("requestid", requestId);
					}

					connection.setConnectTimeout(NetworkSettings.getInstance().mRequestTimeOut);
					connection.setReadTimeout(NetworkSettings.getInstance().mRequestTimeOut);

					// The ci header is sent only when a config hash exists.
					String hash = RemoteConfigManager.getConfigHash();

					if (hash != null) {
						connection.setRequestProperty("ci", RemoteConfigManager.getConfigHash());
					}

					if (method == 1) {
						connection.connect();
					} else {
						// A POST with neither body part sends no body; with both, the raw bytes go
						// first, then the UTF-8 text.
						if (data != null || postData != null) {
							connection.setDoOutput(true);
							connection.setDoInput(true);
							dataOutputStream = new DataOutputStream(connection.getOutputStream());
							if (data != null) {
								dataOutputStream.write(data);
							}
							if (postData != null) dataOutputStream.write(postData.getBytes("UTF-8"));
							dataOutputStream.flush();
							dataOutputStream.close();
						}
					}

					String message;

					int responseCode = connection.getResponseCode();
					String responseCodeText = String.valueOf(connection.getResponseCode());
					// Only 200 counts as success; for example a 201 reads the error stream and
					// ends in onError.
					if (responseCode == HttpURLConnection.HTTP_OK) success = true;
					else success = false;

					InputStream responseStream = success ? connection.getInputStream() : connection.getErrorStream();
					inputStreamReader = new InputStreamReader(responseStream);
					bufferedReader = new BufferedReader(inputStreamReader);

					// An empty body gives an empty response text.
					StringBuilder stringBuilder = new StringBuilder();
					String line;

					// readLine drops line breaks, so a body of two lines "a" and "b" becomes "ab".
					while ((line = bufferedReader.readLine()) != null) {
						stringBuilder.append(line);
					}

					if (callback != null) {
						if (success) {
							message = stringBuilder.toString();

							// The callback must be a DeviceInfoRequest, or this cast throws. A 200
							// body goes to onSuccess, any other to onError.
							ResultCallback resultCallback = (ResultCallback) ((DeviceInfoRequest) callback).listenerRef.get();
							if (resultCallback != null) resultCallback.onSuccess(message);
						} else {
							message = stringBuilder.toString();

							ResultCallback resultCallback = (ResultCallback) ((DeviceInfoRequest) callback).listenerRef.get();
							if (resultCallback != null) resultCallback.onError(new Exception(message));
						}
					}

					if (success) {
						message =
								" \n" +
										" [" + tag + "] task completed" +
										" \n" +
										" endPoint: " + urlString +
										" \n" +
										" server responseCode: " + responseCodeText +
										" \n" +
										" server response: " + stringBuilder.toString() +
										" \n ";
						if (postData != null) message = message + "mPostData: " + postData + " \n ";
						if (data != null) message = message + "mData: " + new String(data) + " \n ";
					} else {
						message =
								" \n" +
										" [" + tag + "]  task not complete" +
										" \n" +
										" endPoint: " + urlString +
										" \n" +
										" server responseCode: " + responseCodeText +
										"\n" +
										" server response: " + stringBuilder.toString();
						if (postData != null) message = message + " \n mPostData: " + postData + " \n ";
						if (data != null) message = message + "mData: " + new String(data) + " \n ";

						// status codes listed for retry go on to the next attempt, any other ends the loop
						if (RemoteConfigManager.getGarrevoRetryStatusCodes().contains(String.valueOf(responseCode))) {
						} else {
							break;
						}
					}
				} catch (Exception e) {
					// The single attempt is also the last one, so its exception reaches the callback
					// and the request counts as failed.
					success = false;
					notifyFailure(callback, e);
				}
				retry++;
			}
		} catch (Exception e) {
			notifyFailure(callback, e);
		} finally {
			// Closing errors are ignored so the connection is still disconnected.
			try {
				if (inputStreamReader != null) inputStreamReader.close();
				if (bufferedReader != null) bufferedReader.close();
			} catch (Exception ignored) {
			}

			if (connection != null) connection.disconnect();
		}
		return success;
	}

	/**
	 * Looks up the listener through the DeviceInfoRequest cast; a null callback or a reference
	 * that yields null means no listener is told.
	 */
	public final void notifyFailure(ResponseCallback callback, Exception e) {
		if (callback != null) {
			ResultCallback resultCallback = (ResultCallback) ((DeviceInfoRequest) callback).listenerRef.get();
			if (resultCallback != null)
				resultCallback.onError(e);
		}
		new StringBuilder().append("\n").append("[").append(tag).append("] task not complete").append(" , \n Exception: ").append(e.getMessage());
	}
}
