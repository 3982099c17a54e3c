/* Stand-in for RichText's DefaultImageDownloader: fetches an image's bytes over HTTP(S). */
package com.zzhoujay.richtext.ig;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DefaultImageDownloader {
	public InputStream download(String source) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		return connection.getInputStream();
	}
}
