// A small replacement of xUtils 2 written for this project, standing in for the library that no
// registry serves here.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One request run on a worker thread: a text request when target is null, otherwise a download
 * to target. Its callbacks are posted to the main thread; after cancel() none is delivered.
 */
public class HttpHandler implements Runnable {
	private static final ExecutorService POOL = Executors.newCachedThreadPool();
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private final HttpMethod method;
	private final String url;
	private final RequestParams params;
	private final File target;
	private final boolean autoResume;
	private final boolean autoRename;
	private final int timeout;
	private final RequestCallBack<Object> callBack;
	private volatile boolean cancelled;

	@SuppressWarnings("unchecked")
	public HttpHandler(HttpMethod method, String url, RequestParams params, File target,
			boolean autoResume, boolean autoRename, int timeout, RequestCallBack<?> callBack) {
		this.method = method;
		this.url = url;
		this.params = params;
		this.target = target;
		this.autoResume = autoResume;
		this.autoRename = autoRename;
		this.timeout = timeout;
		this.callBack = (RequestCallBack<Object>) callBack;
	}

	/** Queues the request; onStart is posted before it is made. */
	public HttpHandler start() {
		post(new Runnable() {
			public void run() {
				callBack.onStart();
			}
		});
		POOL.execute(this);
		return this;
	}

	/** Stops the transfer; no callback is delivered afterwards. */
	public void cancel() {
		cancelled = true;
	}

	public void run() {
		HttpURLConnection conn = null;
		try {
			String address = url;
			if (method == HttpMethod.GET && params != null) {
				address += (address.indexOf('?') < 0 ? "?" : "&") + params.query();
			}
			conn = (HttpURLConnection) new URL(address).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod(method.name());
			long have = 0;
			if (target != null && autoResume && target.exists()) {
				have = target.length();
				conn.setRequestProperty("Range", "bytes=" + have + "-");
			}
			if (method == HttpMethod.POST && params != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", params.contentType());
				OutputStream out = conn.getOutputStream();
				params.writeBody(out);
				out.close();
			}
			int code = conn.getResponseCode();
			if (target != null && code == 416) {
				throw new HttpException("maybe the file has downloaded completely");
			}
			if (code < 200 || code >= 300) {
				String reason = conn.getResponseMessage();
				throw new HttpException(reason == null ? "HTTP " + code : code + " " + reason);
			}
			Object result = target == null ? new String(readAll(conn.getInputStream()), "UTF-8")
					: save(conn, code == HttpURLConnection.HTTP_PARTIAL ? have : 0);
			if (result != null) {
				final ResponseInfo<Object> info = new ResponseInfo<Object>(result);
				post(new Runnable() {
					public void run() {
						callBack.onSuccess(info);
					}
				});
			}
		} catch (HttpException e) {
			fail(e, e.getMessage());
		} catch (IOException e) {
			fail(new HttpException(e), e.getMessage() == null ? e.toString() : e.getMessage());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Writes the body to target, appending after start bytes for a partial answer. Returns the
	 * file (renamed to the Content-Disposition name when asked), or null when cancelled.
	 */
	private File save(HttpURLConnection conn, long start) throws IOException {
		long length = conn.getContentLength();
		final long total = length < 0 ? -1 : start + length;
		long current = start;
		long lastReport = 0;
		if (target.getParentFile() != null) {
			target.getParentFile().mkdirs();
		}
		InputStream in = conn.getInputStream();
		OutputStream out = new FileOutputStream(target, start > 0);
		try {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				if (cancelled) {
					return null;
				}
				out.write(buffer, 0, n);
				current += n;
				long now = System.currentTimeMillis();
				if (now - lastReport >= 200 || current == total) {
					lastReport = now;
					final long done = current;
					post(new Runnable() {
						public void run() {
							callBack.onLoading(total, done, false);
						}
					});
				}
			}
		} finally {
			out.close();
			in.close();
		}
		String disposition = conn.getHeaderField("Content-Disposition");
		int at = disposition == null ? -1 : disposition.indexOf("filename=");
		if (autoRename && at >= 0) {
			String name = disposition.substring(at + 9).split(";")[0].replace("\"", "").trim();
			File renamed = new File(target.getParentFile(), new File(name).getName());
			if (name.length() > 0 && target.renameTo(renamed)) {
				return renamed;
			}
		}
		return target;
	}

	private void fail(final HttpException error, final String msg) {
		post(new Runnable() {
			public void run() {
				callBack.onFailure(error, msg);
			}
		});
	}

	private void post(final Runnable task) {
		MAIN.post(new Runnable() {
			public void run() {
				if (!cancelled) {
					task.run();
				}
			}
		});
	}

	/** Reads the stream to its end and closes it; BitmapUtils reads images with it too. */
	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				bytes.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		return bytes.toByteArray();
	}
}
