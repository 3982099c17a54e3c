package com.android.common.download;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DownloadUtils {

	/**
	 * 响应头读入 map；头名不分大小写（如 fileSize、MD5-value、Content-Length）
	 */
	public static HashMap<String, String> getHeader(HttpURLConnection conn) {
		HashMap<String, String> headers = new HashMap<String, String>() {
			private static final long serialVersionUID = 1L;

			@Override
			public String get(Object key) {
				return super.get(key == null ? null : key.toString().toLowerCase(Locale.ROOT));
			}
		};
		Map<String, List<String>> fields = conn.getHeaderFields();
		if (fields == null) {
			return null;
		}
		for (Map.Entry<String, List<String>> entry : fields.entrySet()) {
			if (entry.getKey() != null && entry.getValue() != null && !entry.getValue().isEmpty()) {
				headers.put(entry.getKey().toLowerCase(Locale.ROOT), entry.getValue().get(0));
			}
		}
		return headers;
	}
}
