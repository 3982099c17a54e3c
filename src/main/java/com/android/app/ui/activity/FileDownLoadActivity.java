/*
 * Downloads the file named by the launching intent's URL and shows its progress on this page. A
 * background thread reads the response headers to get the length and a file name, then posts
 * REQUESTDOWN to updateHandler. On the main thread, that handler runs an UpdatedAysncTask that
 * reports back through the same handler. localPath begins as the app's download directory and
 * becomes the full file path only once REQUESTDOWN is handled, so anything that treats it as a
 * file must come after that. Cancelling detaches the handler from both the page and the task
 * before deleting the partial file.
 */
package com.android.app.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.http.HttpConnection;
import com.android.common.http.HttpController;
import com.android.common.http.task.UpdatedAysncTask;
import com.android.custom.util.FileUtil;
import com.android.framework.util.IntentUtil;
import com.android.util.IoUtil;
import com.android.util.MapUtil;
import com.jalravel.umsapp.aphone.appid98.R;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件下载页面
 */

public class FileDownLoadActivity extends MyBaseActivity implements Runnable {
	/** 上一页页面布局 */
	private LinearLayout titleBackLayout;
	/** 页面标题 */
	private TextView fileDownTitle;
	/** 文件下载进度条 */
	private ProgressBar fileDownProgress;
	/** 打开文件按钮 */
	private Button openFileBtn;
	/** 正在下载中页面布局 */
	private RelativeLayout fileIsDowning;
	/** 文件名称 */
	private TextView txtFileName;
	/** 文件下载路径提示 */
	private TextView fileDownPath;
	/** 文件正在下载路径提示 */
	private TextView fileDowningPath;
	/** 文件类型图标 */
	private ImageView fileIcon;
	/** 文件下载完成页面布局 */
	private RelativeLayout fileHasDown;
	/** 文件大小 */
	private TextView fileSize;
	/** 取消下载按钮 */
	private TextView cancelDownload;
	/** 上下文对象 */
	private Context mContext;
	/** 文件URL地址 */
	private String fileUrl;
	/** 文件长度 */
	private long fileLength = -1;
	/** 文件存储本地路径 */
	private String localPath;
	/** local file name. */
	private String mFileName;
	/** the running download, once the file name is known */
	private UpdatedAysncTask downTask;

	@Override
	public int getRootViewId() {
		return R.layout.p_file_download;
	}

	@Override
	public void initView(View rootView, Bundle savedInstanceState) {
		mContext = this;
		titleBackLayout = (LinearLayout) rootView
				.findViewById(R.id.back_layout);
		fileDownTitle = (TextView) rootView
				.findViewById(R.id.file_download_title);
		fileDownProgress = (ProgressBar) rootView
				.findViewById(R.id.file_down_progress);
		openFileBtn = (Button) rootView.findViewById(R.id.open_file_btn);
		fileIsDowning = (RelativeLayout) rootView
				.findViewById(R.id.file_is_downing);
		txtFileName = (TextView) rootView.findViewById(R.id.file_name);
		fileDownPath = (TextView) rootView.findViewById(R.id.file_down_path);
		fileDowningPath = (TextView) rootView
				.findViewById(R.id.file_downing_path);
		fileIcon = (ImageView) rootView.findViewById(R.id.file_icon);
		fileHasDown = (RelativeLayout) rootView.findViewById(R.id.file_has_down);
		fileSize = (TextView) rootView.findViewById(R.id.file_size);
		cancelDownload = (TextView) rootView.findViewById(R.id.cancel_download);
		titleBackLayout.setOnClickListener(onClickListener);
		String title = this.getResources().getString(R.string.file_download);
		fileDownTitle.setText(title);
		openFileBtn.setOnClickListener(onClickListener);
		cancelDownload.setOnClickListener(onClickListener);
		setBackColor(mContext,
				(RelativeLayout) rootView.findViewById(R.id.file_down_title),
				fileDownTitle);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// The URL is the only input; an empty or null value makes requestFileMsg do nothing, so
		// the page stays idle.
		fileUrl = (String) IntentUtil.getData(getIntent());
		requestFileMsg();
	}

	/**
	 * 请求下载文件信息
	 */
	public void requestFileMsg() {
		if (null != fileUrl && !"".equals(fileUrl)) {
			String appName = this.getResources().getString(
					wd.android.framework.R.string.app_name);
			// The path ends in '/' so that the REQUESTDOWN case can append the file name directly.
			localPath = FileUtil.CURRENT_PATH + "/" + appName + "/";
			String downPathInfo=this.getResources().getString(R.string.file_down_path, localPath);
			fileDownPath.setText(downPathInfo);
			fileDowningPath.setText(downPathInfo);
			// Header reading runs off the main thread in run(); its results come back only as
			// messages to updateHandler.
			new Thread(this).start();
		}
	}

	@Override
	public void run() {
		HttpURLConnection httpConnection = null;
		Map<String, String> map = new HashMap<String, String>();
		try {
			map = HttpConnection.getHttpConnection().getFileHeader(
					httpConnection, fileUrl);
			// fileLength stays -1 until this header read succeeds, and is -1 when Content-Length is
			// absent; the progress handler then shows no total.
			fileLength = MapUtil.getInt(map, "Content-Length");
			String fileDesc = MapUtil.getString(map, "Content-Disposition");
			if (null != fileDesc && !"".equals(fileDesc)) {
				// Only the text after the last '=' is kept, without quotes, so attachment;
				// filename="a%20b.doc" yields a%20b.doc before URL decoding.
				String msg = fileDesc
						.substring(fileDesc.lastIndexOf("=") + 1).replace("\"", "");
				// A malformed %-escape makes decode throw, which lands in the catch below and
				// shows the failure text.
				mFileName = baseName(URLDecoder.decode(msg, "utf-8"));
				if (!"".equals(mFileName)) {
					updateHandler.sendEmptyMessage(REQUESTDOWN);
					return;
				}
			}
			if (null != fileUrl && !"".equals(fileUrl)) {
				String[] fileSplit = fileUrl.split("/");
				if (null != fileSplit && fileSplit.length > 1) {
					mFileName = baseName(fileSplit[fileSplit.length - 1]);
				}
				if (!"".equals(mFileName)) {
					updateHandler.sendEmptyMessage(REQUESTDOWN);
					return;
				}
			}
		} catch (Exception ex) {
			// The header request failed: the page shows the failure, as for a failed download.
			Handler handler = updateHandler;
			// updateHandler is null after cancelDownLoad, so a late failure here is dropped
			// instead of reaching a finished page.
			if (handler != null) {
				handler.sendEmptyMessage(2);
			}
		} finally {
			if (null != httpConnection) {
				httpConnection.disconnect();
			}
		}
	};

	/**
	 * 取文件名中的最后一段，不含目录部分
	 */
	private static String baseName(String name) {
		// Strips any directory part so the name cannot point outside the download directory. For
		// example, "x\..\y/c.doc" becomes "x/../y/c.doc" and then "c.doc". A bare "." or ".."
		// yields "", which run treats as no name.
		if (null == name) {
			return null;
		}
		String base = new File(name.replace('\\', '/')).getName();
		if (".".equals(base) || "..".equals(base)) {
			return "";
		}
		return base;
	}

	/**
	 * 取消下载
	 */
	public void cancelDownLoad() {
		// Clearing the handlers before deleting stops any later progress message from reaching this
		// page after it finishes, and stops the running download.
		updateHandler = null;
		// Before REQUESTDOWN arrives there is no download and localPath is still the download
		// directory, which stays.
		if (downTask != null) {
			downTask.set_uiHandler(null);
			IoUtil.deleteFile(localPath);
		}
		finish();
	}

	/*
	 * 按钮点击监听处理
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.back_layout:
				finish();
				break;
			case R.id.open_file_btn:
				// Only a full file path after REQUESTDOWN; before it this is still the directory.
				File downFile = new File(localPath);
				FileUtil.openFile(mContext, downFile);
				break;
			case R.id.cancel_download:
				cancelDownLoad();
				break;
			default:
				break;
			}

		}
	};

	/**
	 * 下载文件
	 */
	private void requestDownFile() {
		// The task is kept in downTask so cancel and the failure case can tell that a file may
		// have been written.
		UpdatedAysncTask update_task = downTask = new UpdatedAysncTask(fileUrl, localPath);
		update_task.set_uiHandler(updateHandler);
		// Passes -1 when the length is unknown.
		update_task.setTotalLength(fileLength);
		HttpController.getInstance().executeTask(update_task);
	}

	/*
	 * 数据更新
	 */
	@SuppressWarnings("unchecked")
	private Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// 更新参数
			case 10:
				if (null != msg.obj) {
					// A String payload is shown as-is, and the bar gets this fixed value.
					long progress = 1000;
					String totalSize;
					if (msg.obj instanceof Map) {
						long sizeComplete = Long
								.parseLong((String) ((Map<String, String>) msg.obj)
										.get("progress"));

						// For 51200 bytes done of 204800 this shows "50/200[kb]" and progress 25
						// of 100; without a known length (no Content-Length) only "50[kb]".
						totalSize = (sizeComplete / 1024) + (fileLength > 0 ? "/" + (fileLength/1024) : "")
								+ "[kb]";
						progress = fileLength > 0 ? 100 * sizeComplete / fileLength : 0;
					} else {
						totalSize = (String) msg.obj;
					}

					fileDownProgress.setProgress((int) progress);
					fileSize.setText(totalSize);
				}
				break;
			// 下载失败（UpdatedAysncTask 出错，或请求文件信息出错）：已写的部分删除
			case 2:
				// downTask is set only in requestDownFile, so a header failure, which comes
				// earlier, never deletes the directory.
				if (downTask != null) {
					IoUtil.deleteFile(localPath);
				}
				fileSize.setText(R.string.file_download_fail);
				break;
			// 下载完成
			case 1:
				fileIsDowning.setVisibility(View.GONE);
				fileHasDown.setVisibility(View.VISIBLE);
				break;
			case REQUESTDOWN:
				// The text after the last '.' picks the icon: "report.pdf" gives "pdf". A name
				// with no dot gives the whole name, which falls to the default icon.
				int lastIndex = mFileName.lastIndexOf(".");
				String fileType = mFileName.substring(lastIndex + 1);
				showFileIcon(fileIcon, fileType);
				// run sends REQUESTDOWN at most once per start, so the name is appended to the
				// directory once.
				localPath = localPath + mFileName;
				// An existing file of the same name is shown as done and is not downloaded again.
				if (IoUtil.isFileExist(localPath)) {
					fileIsDowning.setVisibility(View.GONE);
					fileHasDown.setVisibility(View.VISIBLE);
					txtFileName.setText(mFileName);
				} else {
					txtFileName.setText(mFileName);
					requestDownFile();
				}
				break;
			}
		}
	};
	/**
	 * Must not collide with the 10, 2 and 1 message codes handled above.
	 */
	private final int REQUESTDOWN = 20;
	/**
	 * Matching is exact and case-sensitive, so "PDF" or "Doc" get the generic icon. Videos share
	 * one icon, and any unlisted type gets ico_file.
	 */
	private void showFileIcon(ImageView fileIcon,String fileType){
		
		if("doc".equals(fileType)||"docx".equals(fileType)){
			fileIcon.setBackgroundResource(R.drawable.ico_doc);
		}else if("xls".equals(fileType)||"xlsx".equals(fileType)){
			fileIcon.setBackgroundResource(R.drawable.ico_xls);
		}else if("ppt".equals(fileType)||"pptx".equals(fileType)){
			fileIcon.setBackgroundResource(R.drawable.ico_ppt);
		}else if("ppt".equals(fileType)||"pptx".equals(fileType)){
			fileIcon.setBackgroundResource(R.drawable.ico_ppt);
		}else if("pdf".equals(fileType)){
			fileIcon.setBackgroundResource(R.drawable.ico_pdf);
		}else if("zip".equals(fileType)){
			fileIcon.setBackgroundResource(R.drawable.ico_zip);
		}else if("apk".equals(fileType)){
			fileIcon.setBackgroundResource(R.drawable.ico_apk);
		}else if("rar".equals(fileType)){
			fileIcon.setBackgroundResource(R.drawable.ico_rar);
		}else if("3gp".equals(fileType)||"avi".equals(fileType)||"mp4".equals(fileType)){
			fileIcon.setBackgroundResource(R.drawable.ico_mov);
		}else if("mp3".equals(fileType)){
			fileIcon.setBackgroundResource(R.drawable.ico_mp3);
		}else{
			fileIcon.setBackgroundResource(R.drawable.ico_file);
		}
	}
}
