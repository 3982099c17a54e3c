/*
 * Shows an incoming file message in a left-side chat row and lets the user download or open the
 * file. setViewHolder reads the message at position, fills the shared row holder (time header,
 * avatar, sender name, file icon, name and size) and hides the image, text and voice widgets. It
 * then works out a local folder per user and per message and checks for the file there. Tapping
 * the file area starts a DownloadUtil download when the file is absent and no download for that
 * messageId is running; otherwise it opens FileDetailActivity. chatAdapter.fileDownloadState holds
 * the IDs of running downloads, and DownLoadFileHandler clears the ID and refreshes the list when
 * the download reports back.
 */
package com.android.app.ui.adapter.chatviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.android.app.manager.UserInfoManager;
import com.android.app.ui.activity.FileDetailActivity;
import com.android.app.ui.adapter.ChatAdapter;
import com.android.custom.util.DownloadUtil;
import com.android.custom.util.FileUtil;
import com.android.custom.util.StringUtil;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.UIUtils;
import com.jalravel.umsapp.aphone.appid98.R;

import java.io.File;
import java.util.List;
import java.util.Map;

public class LeftViewFile extends BaseLeftView {

	/**
	 * Constructor for a new row: after the base class sets up leftView, the filled holder is
	 * stored as the view's tag.
	 */
	public LeftViewFile(List<Map<String, Object>> chatList, int position, Context mContext,
						Map<String, Object> propertyMap, ChatAdapter chatAdapter) {
		super(chatList, position, mContext, propertyMap, chatAdapter);
		setViewHolder();
		leftView.setTag(leftViewHolder);
	}

	/**
	 * Constructor for a recycled row; unlike the other constructor it does not set the tag again.
	 */
	public LeftViewFile(List<Map<String, Object>> chatList, int position, Context mContext, View convertView,
							Map<String, Object> propertyMap, ChatAdapter chatAdapter) {
		super(chatList, position, mContext, convertView, propertyMap, chatAdapter);
		setViewHolder();
	}


	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void setViewHolder() {
		Map<String, Object> messageMap=chatList.get(position);
		final String fromId = MapUtil.getString(messageMap,"senderId");
		final String messageId=MapUtil.getString(messageMap,"messageId");

		// The time header is hidden when StringUtil.isInPreMinute reports true for this position;
		// otherwise it shows the formatted "sentTime".
		if (StringUtil.isInPreMinute(chatList, position)) {
			leftViewHolder.conversationTime.setVisibility(View.GONE);
		} else {
			leftViewHolder.conversationTime.setVisibility(View.VISIBLE);
			long sendTime = MapUtil.getLong(messageMap,"sentTime");
			leftViewHolder.conversationTime.setText(StringUtil.getChatTime(sendTime));
		}

		leftViewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		avastarManager.setChatAvastar(leftViewHolder.userAvastar,messageMap);
		leftViewHolder.userAvastar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chatManager.showContactDetail(mContext, fromId);
			}
		});

		// -----------set chatting name---------------
		String sendName = MapUtil.getString(messageMap,"senderName");
		leftViewHolder.sendName.setText(sendName);

		// -----------hide controller-----------------
		leftViewHolder.voiceNoread.setVisibility(View.GONE);
		leftViewHolder.audioStatus.setVisibility(View.GONE);
		leftViewHolder.audioLenControll.setText("");
		leftViewHolder.contentLayout.setBackgroundResource(R.drawable.dialog_leftbox);
		leftViewHolder.imageDisplay.setVisibility(View.GONE);
		leftViewHolder.contentText.setVisibility(View.GONE);
		leftViewHolder.msgSongIcon.setVisibility(View.GONE);
		leftViewHolder.voiceDuration.setVisibility(View.GONE);
		// Only the file layout is left visible, because the holder type is the same
		// LeftChatViewHolder that the image, text and voice rows fill.
		leftViewHolder.fileLayout.setVisibility(View.VISIBLE);

		// Progress visibility is taken from the adapter-wide set, so a row that is bound again
		// while its download runs still shows the bar.
		if(chatAdapter.fileDownloadState.contains(messageId)){
			leftViewHolder.fileProgress.setVisibility(View.VISIBLE);
		}else{
			leftViewHolder.fileProgress.setVisibility(View.GONE);
		}

		// content is a JSON object with the keys format, hsize, name and url
		String fileContent= MapUtil.getString(messageMap, "content");
		Map<String,Object> contentMap= JSON.parseObject(fileContent, Map.class);
		final String fileName = MapUtil.getString(contentMap,"name");
		String fileFormat = MapUtil.getString(contentMap,"format");
		String fileSize = MapUtil.getString(contentMap,"hsize");
		final String fileUrl = MapUtil.getString(contentMap,"url");

		leftViewHolder.fileIcon.setImageResource(FileUtil.getFileIconResId(fileFormat));
		leftViewHolder.fileName.setText(fileName);
		leftViewHolder.fileSize.setText(fileSize);

		Map<String, String> userInfo = UserInfoManager.getInstance().getUserInfo();
		// Example: corpId "c1", memberId "m2" and messageId "42" give folderPath
		// FileUtil.CURRENT_PATH + "/Government/c1_m2/42/".
		String contactVersionKey = MapUtil.getString(userInfo, "corpId")+"_"+MapUtil.getString(userInfo, "memberId");
		final String folderPath = FileUtil.CURRENT_PATH+"/Government/"+contactVersionKey+"/"+messageId+"/";
		// getName keeps only the last path element, e.g. "docs/a.pdf" becomes "a.pdf"; a null name
		// stays null, and the concatenation below then ends the path in "null".
		final String localFileName = fileName == null ? null : new File(fileName).getName();
		final String filePath = folderPath + localFileName;
		// checkFileExist also creates folderPath when it is missing, so binding a row can create
		// directories.
		if (checkFileExist(folderPath,localFileName)){
			leftViewHolder.fileState.setText(mContext.getResources().getString(R.string.file_received));
		}else{
			leftViewHolder.fileState.setText(mContext.getResources().getString(R.string.file_not_receive));
		}

		leftViewHolder.fileLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A download starts only if both hold; if the file is already on disk, or a
				// download for this messageId is running, the tap opens FileDetailActivity with
				// the message map instead.
				if (!checkFileExist(folderPath,localFileName) && !chatAdapter.fileDownloadState.contains(messageId)) {
					// The ID is recorded before the download starts, so a second tap or a rebind
					// of the row sees it as running.
					chatAdapter.fileDownloadState.add(messageId);
					leftViewHolder.fileProgress.setVisibility(View.VISIBLE);
					DownloadUtil downloadUtil = new DownloadUtil();
					DownLoadFileHandler downLoadFileHandler = new DownLoadFileHandler();
					// The handler keeps this row's messageId so it clears the right entry when the
					// download reports back.
					downLoadFileHandler.messageId = messageId;
					downloadUtil.setHandler(downLoadFileHandler);
					// The row's progress bar and state label are passed along with the target path
					// and the URL from the message content.
					downloadUtil.downloadFile(filePath, fileUrl, leftViewHolder.fileProgress, leftViewHolder.fileState);
				}else{
					IntentUtil.startActivity(mContext,FileDetailActivity.class,messageMap);
				}
			}
		});

	}

	@Override
	public LeftChatViewHolder getChatViewHolder() {
		return leftViewHolder;
	}

	@Override
	public View getChatView() {
		return leftView;
	}


	/**
	 * 文件是否已下载（存在）；文件夹不存在时先创建
	 */
	private boolean checkFileExist(String folderPath,String fileName){
		boolean isFileExist=false;
		//判断文件存不存在
		File folder = new File(folderPath);
		if (!folder.exists()) {
			try {
				folder.mkdirs();
			} catch (Exception e) {
			}
		}
		String filePath=folderPath+fileName;
		try {
			File f = new File(filePath);
			if(f.exists()){
				isFileExist=true;
			}
		} catch (Exception e) {

		}
		return isFileExist;
	}


	/**
	 * A non-static inner class, so it reaches the mContext and chatAdapter of the row that started
	 * the download.
	 */
	@SuppressLint("HandlerLeak")
	private class DownLoadFileHandler extends Handler{
		private String messageId;

		@Override
		public void handleMessage(Message msg) {
			// Only message code 3 is handled; an arg1 of 2 also shows msg.obj's text as a toast,
			// while any other arg1 just clears the download state.
			switch (msg.what) {
				case 3:
					if(msg.arg1==2){
						String resString=msg.obj.toString();
						UIUtils.showToast(mContext, resString);
					}
					// The ID is the one recorded when the download started, so it matches the
					// download even if the list has shifted meanwhile.
					chatAdapter.fileDownloadState.remove(messageId);
					// Refreshing the adapter rebinds the rows, so each recomputes its file state
					// from disk and its progress visibility from the set.
					chatAdapter.notifyDataSetChanged();
					break;

			}
		}
	}
}
