package com.android.common.http;

import com.android.common.download.DownloadUtils;
import com.android.util.MyLog;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.DateUtils;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * 旧网络栈的连接（Apache HttpClient），发送 HttpConfig 的公共头部并使用其超时
 */
public class HttpConnection {

	private static final HttpConnection INSTANCE = new HttpConnection();

	private final CloseableHttpClient mClient;

	public static class HttpData {
		public byte[] responseData;
		public Header[] headers;
	}

	private HttpConnection() {
		RequestConfig config = RequestConfig.custom().setConnectTimeout(HttpConfig.CONNECTIONTIMEOUT)
				.setSocketTimeout(HttpConfig.READTIMEOUT).build();
		// 自带连接工厂：Android 自带的旧 org.apache.http.conn.ssl 类与 HttpClient 4.5 的默认 SSL 工厂冲突
		Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory()).register("https", new TlsSocketFactory()).build();
		mClient = HttpClients.custom().setDefaultRequestConfig(config)
				.setConnectionManager(new PoolingHttpClientConnectionManager(registry)).build();
	}

	private static class TlsSocketFactory implements LayeredConnectionSocketFactory {

		@Override
		public Socket createSocket(HttpContext context) throws IOException {
			return new Socket();
		}

		@Override
		public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
				InetSocketAddress localAddress, HttpContext context) throws IOException {
			Socket sock = socket != null ? socket : createSocket(context);
			if (localAddress != null) {
				sock.bind(localAddress);
			}
			sock.connect(remoteAddress, connectTimeout);
			return createLayeredSocket(sock, host.getHostName(), remoteAddress.getPort(), context);
		}

		@Override
		public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
			SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, target, port, true);
			ssl.startHandshake();
			if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(target, ssl.getSession())) {
				ssl.close();
				throw new SSLPeerUnverifiedException("host name does not match the certificate: " + target);
			}
			return ssl;
		}
	}

	public static HttpConnection getHttpConnection() {
		return INSTANCE;
	}

	private static void addHeaders(HttpRequestBase request) {
		synchronized (HttpConfig.clientHeaderMap) {
			for (Map.Entry<String, String> entry : HttpConfig.clientHeaderMap.entrySet()) {
				request.setHeader(entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * methodType 1 且有内容时 POST，否则 GET；非 2xx 抛 HttpResponseException
	 */
	private HttpData execute(int methodType, String uri, org.apache.http.HttpEntity body) throws IOException {
		HttpRequestBase request;
		if (methodType == 1 && body != null) {
			HttpPost post = new HttpPost(uri);
			post.setEntity(body);
			request = post;
		} else {
			request = new HttpGet(uri);
		}
		addHeaders(request);
		CloseableHttpResponse response = mClient.execute(request);
		try {
			int status = response.getStatusLine().getStatusCode();
			if (status < 200 || status >= 300) {
				throw new HttpResponseException(status, response.getStatusLine().getReasonPhrase());
			}
			HttpData data = new HttpData();
			data.responseData = response.getEntity() == null ? null : EntityUtils.toByteArray(response.getEntity());
			data.headers = response.getAllHeaders();
			return data;
		} finally {
			response.close();
		}
	}

	public HttpData doHttpRequest(int methodType, String uri, String jsonBody)
			throws ClientProtocolException, HttpResponseException, IOException {
		StringEntity body = jsonBody == null || jsonBody.isEmpty() ? null
				: new StringEntity(jsonBody, ContentType.APPLICATION_JSON);
		return execute(methodType, uri, body);
	}

	public HttpData doHttpRequest(int methodType, String uri, Map<String, String> params)
			throws ClientProtocolException, HttpResponseException, IOException {
		UrlEncodedFormEntity body = null;
		if (params != null) {
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
			body = new UrlEncodedFormEntity(pairs, StandardCharsets.UTF_8);
		}
		return execute(methodType, uri, body);
	}

	/**
	 * 取图片；lastModified 为本地文件修改时间（毫秒），有效时作 If-Modified-Since 发送
	 */
	public HttpResponse doGetImge(String url, String lastModified) throws ClientProtocolException, IOException {
		HttpGet get = new HttpGet(url);
		addHeaders(get);
		try {
			long time = Long.parseLong(lastModified);
			if (time > 0) {
				get.setHeader("If-Modified-Since", DateUtils.formatDate(new Date(time)));
			}
		} catch (NumberFormatException e) {
			// 没有本地时间
		}
		return mClient.execute(get);
	}

	/**
	 * 从 startPos 开始读取；响应不是 200/206 时返回 null
	 */
	public InputStream getInputStream(HttpURLConnection conn, long startPos) throws IOException {
		conn.setConnectTimeout(HttpConfig.CONNECTIONTIMEOUT);
		conn.setReadTimeout(HttpConfig.READTIMEOUT);
		for (Map.Entry<String, String> entry : HttpConfig.clientHeaderMap.entrySet()) {
			conn.setRequestProperty(entry.getKey(), entry.getValue());
		}
		if (startPos > 0) {
			conn.setRequestProperty("Range", "bytes=" + startPos + "-");
		}
		int code = conn.getResponseCode();
		if (code == 200 || code == 206) {
			return new BufferedInputStream(conn.getInputStream());
		}
		MyLog.e("getInputStream code = " + code);
		return null;
	}

	public byte[] doUpload(String uri, FileBody fileBody) throws ClientProtocolException, HttpResponseException, IOException {
		return execute(1, uri, MultipartEntityBuilder.create().addPart("file", fileBody).build()).responseData;
	}

	/**
	 * 文件的响应头（Content-Length、Content-Disposition 等）；conn 为 null 时按 url 打开
	 */
	public Map<String, String> getFileHeader(HttpURLConnection conn, String url) throws IOException {
		if (conn == null) {
			conn = (HttpURLConnection) new URL(url).openConnection();
		}
		try {
			conn.setConnectTimeout(HttpConfig.CONNECTIONTIMEOUT);
			conn.setReadTimeout(HttpConfig.READTIMEOUT);
			conn.getResponseCode();
			return DownloadUtils.getHeader(conn);
		} finally {
			conn.disconnect();
		}
	}
}
