/* Stand-in for the JMessage SDK's FileContent (file and image messages): the file's name and
 * URL on the replacement server; downloadFile fetches it into the app's files and keeps its path. */
package cn.jpush.im.android.api.content;

import java.io.File;
import java.util.Map;

import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.model.ImStub;
import cn.jpush.im.android.api.model.Message;

public class FileContent extends MessageContent {
	private final String fileName;
	private final String fileUrl;
	private final Map<String, String> extras;
	private String localPath;

	/** extras: the message's optional string extras (may be null). */
	public FileContent(String fileName, String fileUrl, Map<String, String> extras) {
		this.fileName = fileName;
		this.fileUrl = fileUrl;
		this.extras = extras;
	}

	public String getFileName() {
		return fileName;
	}

	/** Stand-in internal: where the replacement server holds the file. */
	public String getFileUrl() {
		return fileUrl;
	}

	public String getStringExtra(String key) {
		return extras == null ? null : extras.get(key);
	}

	/** The downloaded copy, or null before downloadFile has completed. */
	public String getLocalPath() {
		return localPath;
	}

	public void downloadFile(Message message, final DownloadCompletionCallback callback) {
		ImStub.download(message, fileUrl, fileName, new DownloadCompletionCallback() {
			@Override
			public void onComplete(int responseCode, String responseMessage, File file) {
				if (responseCode == 0) {
					localPath = file.getPath();
				}
				callback.onComplete(responseCode, responseMessage, file);
			}
		});
	}
}
