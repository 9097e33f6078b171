// Stand-in for xUtils 2 HttpUtils: HTTP over HttpURLConnection (the JVM proxy settings apply), async callbacks on the main looper.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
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
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {

	static ExecutorService pool(final String name) {
		return Executors.newFixedThreadPool(3, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, name);
				t.setDaemon(true);
				return t;
			}
		});
	}

	private static final ExecutorService EXECUTOR = pool("xutils-http");

	private volatile int timeout = 15000;

	public HttpUtils() {
	}

	/** Connect and read timeout, ms. */
	public HttpUtils configTimeout(int timeout) {
		this.timeout = timeout;
		return this;
	}

	public <T> void send(HttpMethod method, String url, RequestCallBack<T> callBack) {
		send(method, url, null, callBack);
	}

	public <T> void send(final HttpMethod method, final String url, final RequestParams params, RequestCallBack<T> callBack) {
		start(callBack, new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				return sendSync(method, url, params).readString();
			}
		});
	}

	/** Blocking request; the whole body is read. Throws on I/O failure or a non-2xx answer. */
	public ResponseStream sendSync(HttpMethod method, String url, RequestParams params) throws HttpException {
		HttpURLConnection c = null;
		try {
			c = open(method, url, params);
			InputStream in = c.getInputStream();
			return new ResponseStream(new String(readAll(in), charset(c.getContentType())));
		} catch (IOException e) {
			throw new HttpException(e);
		} finally {
			if (c != null) {
				c.disconnect();
			}
		}
	}

	/** GET url into target (parent folders made; written to target.tmp, then renamed). The flags are accepted and ignored. */
	public void download(final String url, final String target, boolean autoResume, boolean autoRename,
			final RequestCallBack<File> callBack) {
		// In xUtils, autoResume continues a partial file with a Range request and autoRename takes
		// the file name from the response's Content-Disposition header.
		start(callBack, new Callable<File>() {
			@Override
			public File call() throws Exception {
				HttpURLConnection c = open(HttpMethod.GET, url, null);
				try {
					File file = new File(target);
					File tmp = new File(target + ".tmp");
					if (file.getParentFile() != null) {
						file.getParentFile().mkdirs();
					}
					long total = c.getContentLengthLong();
					long done = 0;
					InputStream in = c.getInputStream();
					OutputStream out = new FileOutputStream(tmp);
					try {
						byte[] buf = new byte[8192];
						for (int n; (n = in.read(buf)) > 0;) {
							out.write(buf, 0, n);
							done += n;
						}
					} finally {
						out.close();
						in.close();
					}
					if (file.exists()) {
						file.delete();
					}
					if (!tmp.renameTo(file)) {
						throw new HttpException("cannot write " + target);
					}
					// onLoading fires once, after the file is complete, whereas xUtils calls it
					// repeatedly as bytes arrive, so progress shown from it here jumps straight to
					// full.
					final long t = total < 0 ? done : total, d = done;
					post(new Runnable() {
						@Override
						public void run() {
							callBack.onLoading(t, d, false);
						}
					});
					return file;
				} finally {
					c.disconnect();
				}
			}
		});
	}

	private HttpURLConnection open(HttpMethod method, String url, RequestParams params) throws IOException, HttpException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(timeout);
		c.setReadTimeout(timeout);
		c.setRequestMethod(method.name());
		if (params != null && method != HttpMethod.GET) {
			params.writeTo(c);
		}
		int code = c.getResponseCode();
		if (code < 200 || code > 299) {
			String msg = "HTTP " + code + " " + c.getResponseMessage() + ": " + url;
			c.disconnect();
			throw new HttpException(msg);
		}
		return c;
	}

	@SuppressWarnings("unchecked")
	private <T> void start(final RequestCallBack<T> callBack, final Callable<?> task) {
		post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final ResponseInfo<T> info = new ResponseInfo<T>((T) task.call());
					post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(info);
						}
					});
				} catch (Exception e) {
					final HttpException he = e instanceof HttpException ? (HttpException) e : new HttpException(e);
					post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(he, he.getMessage());
						}
					});
				}
			}
		});
	}

	static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private static String charset(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					return part.substring(8).replace("\"", "").trim();
				}
			}
		}
		return "UTF-8";
	}
}
