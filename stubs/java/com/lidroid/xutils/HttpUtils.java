/* Stand-in for xUtils 2's HttpUtils (an HTTP utility library): download() fetches a URL into a
 * file over HttpURLConnection on a background thread; the callbacks come on the main Looper. */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
	private final Handler main = new Handler(Looper.getMainLooper());

	/**
	 * autoResume: an existing partial file is continued with a Range request (a server that answers
	 * 416 has nothing more to send). autoRename (renaming after the server's file name) is not done
	 * here: the callers pass false.
	 */
	public void download(final String url, final String target, final boolean autoResume, boolean autoRename,
			final RequestCallBack<File> callBack) {
		main.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				final File file = new File(target);
				HttpURLConnection c = null;
				try {
					if (file.getParentFile() != null) {
						file.getParentFile().mkdirs();
					}
					long have = autoResume && file.isFile() ? file.length() : 0;
					c = (HttpURLConnection) new URL(url).openConnection();
					if (have > 0) {
						c.setRequestProperty("Range", "bytes=" + have + "-");
					}
					int status = c.getResponseCode();
					if (status == 416 && have > 0) {
						success(file);
						return;
					}
					if (status >= 300) {
						throw new HttpException(status, "HTTP " + status, null);
					}
					boolean append = status == 206;
					long current = append ? have : 0;
					final long total = current + c.getContentLengthLong();
					long reported = -1;
					byte[] buf = new byte[8192];
					try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(file, append)) {
						for (int n; (n = in.read(buf)) != -1;) {
							out.write(buf, 0, n);
							current += n;
							if (total > 0 && current * 100 / total == reported) {
								continue;
							}
							reported = total > 0 ? current * 100 / total : -1;
							final long now = current;
							main.post(new Runnable() {
								@Override
								public void run() {
									callBack.onLoading(total, now, false);
								}
							});
						}
					}
					success(file);
				} catch (Exception e) {
					final HttpException error = e instanceof HttpException ? (HttpException) e
							: new HttpException(0, String.valueOf(e), e);
					main.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(error, error.getMessage());
						}
					});
				} finally {
					if (c != null) {
						c.disconnect();
					}
				}
			}

			private void success(final File file) {
				main.post(new Runnable() {
					@Override
					public void run() {
						callBack.onSuccess(new ResponseInfo<File>(file));
					}
				});
			}
		}, "xutils-download");
		t.setDaemon(true);
		t.start();
	}
}
