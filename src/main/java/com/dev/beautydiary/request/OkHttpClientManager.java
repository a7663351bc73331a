/*
 * Static entry points build an OkHttp Request and pass it to deliverResult, which enqueues it on
 * the single, lazily created client. The outcome is read on the OkHttp worker thread. Every
 * outcome, including a malformed URL in getAsyn, is then posted through one main-looper Handler to
 * the caller's ResultCallback as onError or onResponse. The instance is created on first use and
 * then shared by all calls.
 */
package com.dev.beautydiary.request;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;

/**
 * Asynchronous GET and multipart upload over one shared OkHttpClient. The client is a plain
 * default one, so the JVM proxy settings (http.proxyHost/http.proxyPort, for https URLs
 * https.proxyHost/https.proxyPort) apply. Every callback
 * is delivered on the main thread, because the callers touch views from it.
 */
public class OkHttpClientManager {

	private static OkHttpClientManager mInstance;
	private OkHttpClient mOkHttpClient;
	private Handler mDelivery;

	private OkHttpClientManager() {
		mOkHttpClient = new OkHttpClient();
		mDelivery = new Handler(Looper.getMainLooper());
	}

	/**
	 * Synchronized so that two threads making the first call at once still share one instance and
	 * one client.
	 */
	private static synchronized OkHttpClientManager getInstance() {
		if (mInstance == null) {
			mInstance = new OkHttpClientManager();
		}
		return mInstance;
	}

	/**
	 * 异步GET请求，结果在主线程回调
	 */
	public static void getAsyn(String url, ResultCallback<String> callback) {
		Request request;
		try {
			request = new Request.Builder().url(url).build();
		} catch (Exception e) {
			// An empty or malformed url reaches onError instead of throwing at the caller.
			getInstance().sendFailedCallback(null, e, callback);
			return;
		}
		getInstance().deliverResult(request, callback);
	}

	/**
	 * 异步上传文件（multipart/form-data），文件放在表单字段fileKey下
	 */
	public static void postAsyn(String url, ResultCallback<String> callback, File file,
			String fileKey) throws IOException {
		// The content type is guessed from the file extension: "a.jpg" gives image/jpeg, while an
		// unknown extension gives null and falls back to application/octet-stream.
		String mime = URLConnection.guessContentTypeFromName(file.getName());
		if (mime == null) {
			mime = "application/octet-stream";
		}
		RequestBody fileBody = RequestBody.create(MediaType.parse(mime), file);
		RequestBody body = new MultipartBuilder().type(MultipartBuilder.FORM)
				.addFormDataPart(fileKey, file.getName(), fileBody).build();
		Request request = new Request.Builder().url(url).post(body).build();
		getInstance().deliverResult(request, callback);
	}

	private void deliverResult(final Request request, final ResultCallback<String> callback) {
		mOkHttpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Request req, IOException e) {
				sendFailedCallback(req, e, callback);
			}

			@Override
			public void onResponse(Response response) {
				try {
					// A non-2xx status counts as a failure: a 404 reaches onError as IOException
					// "HTTP 404", and the body is not read.
					if (!response.isSuccessful()) {
						sendFailedCallback(request, new IOException("HTTP " + response.code()), callback);
						return;
					}
					// The body is read in full on the OkHttp thread, so the main thread only
					// receives the finished string.
					String body = response.body().string();
					sendSuccessCallback(body, callback);
				} catch (IOException e) {
					sendFailedCallback(request, e, callback);
				}
			}
		});
	}

	/**
	 * request is null when getAsyn could not build one, so onError implementations must accept a
	 * null request.
	 */
	private void sendFailedCallback(final Request request, final Exception e,
			final ResultCallback<String> callback) {
		mDelivery.post(new Runnable() {
			@Override
			public void run() {
				callback.onError(request, e);
			}
		});
	}

	private void sendSuccessCallback(final String body, final ResultCallback<String> callback) {
		mDelivery.post(new Runnable() {
			@Override
			public void run() {
				callback.onResponse(body);
			}
		});
	}

	/**
	 * Both methods run on the main thread; T is String for every call made through this class.
	 */
	public static abstract class ResultCallback<T> {
		public abstract void onError(Request request, Exception e);

		public abstract void onResponse(T response);
	}
}
