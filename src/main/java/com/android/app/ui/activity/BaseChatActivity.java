/*
 * Shared base for chat screens, covering voice-recording timing, JSON bodies for image, file and
 * voice messages, keyboard detection and saving room details. A subclass shows voiceDialog, sets
 * audioRecorder and puts RECODE_STATE at RECORD_ING, then calls startRecordThread with its own
 * handler. The thread ticks every 200 ms and pushes the amplitude and elapsed time to the dialog
 * through voiceRefresh. After MAX_TIME seconds it sends message 0 to the subclass handler.
 * saveRoomDetail fills "is_top" and "no_disturb" before SaveRoomDetailTask writes the room and its
 * members in the background.
 */
package com.android.app.ui.activity;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.android.app.db.MyDataBase;
import com.android.app.manager.audio.AudioRecorder;
import com.android.app.ui.fragment.dialog.VoiceRecordDialog;
import com.android.app.ui.view.TipsToast;
import com.android.custom.MainApp;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.jalravel.umsapp.aphone.appid98.R;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 
 * 聊天功能基类
 * 
 */
public abstract class BaseChatActivity extends MyBaseActivity {
	/** SD中聊天根目录名称 */
	protected static final String IMAGE_PATH = "CoreUMSApp";
	/** SD储存路径 */
	protected static final File FILE_SDCARD = Environment
			.getExternalStorageDirectory();
	/** 程序文件路径 */
	protected static final File FILE_LOCAL = new File(FILE_SDCARD,
			IMAGE_PATH);
	/** 图片截屏文件路径 */
	protected static final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL,
			"/DCIM/Camera/temp");
	/**
	 * Polled for amplitude on every tick; it must be set before startRecordThread is called.
	 */
	protected AudioRecorder audioRecorder;

	protected String height;

	protected long imgSize;

	protected long voiceSize;

	protected String startTime;

	protected String width;

	protected String image = "";

	protected String picPath = "";

	protected String voicePath = "";

	protected String voiceUrl;

	protected String voiceName = "";

	protected String voiceTime = "";

	private Handler recordHandle;

	private Thread recordThread;

	protected VoiceRecordDialog voiceDialog = null;

	/**
	 * MAX_TIME is the recording limit in seconds that the ticking thread checks.
	 */
	protected final int MAX_TIME = 60;
	protected final int MIX_TIME = 1;
	/**
	 * Values for RECODE_STATE; the ticking thread keeps running only while the state equals
	 * RECORD_ING.
	 */
	protected final int RECORD_NO = 0;
	protected final int RECORD_ING = 1;
	protected final int RECODE_ED = 2;
	/** 录音状态 */
	protected int RECODE_STATE = 0;

	/**
	 * Elapsed recording time in seconds, reset to 0 when the thread starts and raised by 0.2 per
	 * tick; after 5 ticks it is about 1.0.
	 */
	protected float recodeTime = 0.0f;

	/**
	 * Last amplitude read from audioRecorder, displayed by voiceDialog.
	 */
	protected double voiceValue = 0.0;
	private final int TYPE_VOICE_REF = 1;

	protected String currentSendTime = "0";

	@SuppressLint("SdCardPath")
	protected void showVoiceDialog() {

			voiceDialog = new VoiceRecordDialog();
			// The dialog must be shown before recording starts, because voiceRefresh calls
			// setVoiceSize on it with each tick.
			mFragmentHelper.showDialog(null, voiceDialog);
	}

	

	protected void recordToShotToast() {
		int iconId = R.drawable.ico_timeshort;
		int msgId = R.string.tip_timeshort;
		TipsToast tipsToast = TipsToast.makeText(getApplication()
				.getBaseContext(), msgId, android.widget.Toast.LENGTH_SHORT);
		// The icon and text are set on the toast after it is shown.
		tipsToast.show();
		tipsToast.setIcon(iconId);
		tipsToast.setText(msgId);
	}

	private Runnable ImgThread = new Runnable() {

		public void run() {
			recodeTime = 0.0f;
			// Once recodeTime reaches MAX_TIME, the loop sends message 0 on every pass until the
			// subclass moves RECODE_STATE away from RECORD_ING.
			while (RECODE_STATE == RECORD_ING) {
				if (recodeTime >= MAX_TIME) {
					recordHandle.sendEmptyMessage(0);
				} else {
					try {
						Thread.sleep(200);
						recodeTime += 0.2;
						// The state is checked again after the sleep, so no amplitude is read if
						// recording stopped during those 200 ms.
						if (RECODE_STATE == RECORD_ING) {
							voiceValue = audioRecorder.getAmplitude();
							voiceRefresh.sendEmptyMessage(TYPE_VOICE_REF);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	protected void startRecordThread(Handler recordHandle) {
		// Kept so the ticking thread can report that the time limit was reached.
		this.recordHandle = recordHandle;
		recordThread = new Thread(ImgThread);
		recordThread.start();
	}

	@SuppressLint("HandlerLeak")
	private Handler voiceRefresh = new Handler() {
		@SuppressLint("ResourceAsColor")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TYPE_VOICE_REF:
				voiceDialog.setVoiceSize(voiceValue, recodeTime);

				break;
			}
		}
	};

	protected String getImageContent(String image, String width, String height,
			String picLocalPath, long imgsize) {
		JSONObject json = new JSONObject();
		json.put("image", image);
		json.put("width", width);
		// The size is stored as a number, while width and height stay strings.
		json.put("size", imgsize);
		json.put("height", height);
		json.put("picLocalPath", picLocalPath);
		return json.toJSONString();
	}

	/**
	 * json 生成文件
	 * 
	 * @param filePath
	 * @param fileName
	 * @param fileFormat
	 * @param fileSize
	 * @return
	 */
	protected String getFileContent(String filePath, String fileName,
			String fileFormat, String fileSize) {
		JSONObject json = new JSONObject();
		json.put("filePath", filePath);
		json.put("name", fileName);
		json.put("format", fileFormat);
		// The file size is stored under "hsize" as a string, unlike the numeric "size" used for
		// image and voice.
		json.put("hsize", fileSize);
		return json.toJSONString();
	}

	/**
	 * json 生成语音
	 * 
	 * @param voiceUrl
	 * @param name
	 * @param voiceTime
	 * @param filesize
	 * @param locapath
	 * @return
	 */
	protected String getVoiceContent(String voiceUrl, String name,
			String voiceTime, long filesize, String locapath) {
		JSONObject json = new JSONObject();
		json.put("voice", voiceUrl);
		json.put("name", name);
		json.put("size", filesize);
		json.put("duration", voiceTime);
		json.put("locapath", locapath);
		return json.toString();
	}

	protected String getGuid() {
		// A random UUID with its dashes removed, giving 32 hex characters.
		String guid = UUID.randomUUID().toString().replace("-", "");
		return guid;
	}
	/**
	 * 判断键盘是否弹出
	 * 
	 * @param rootView
	 * @return
	 */
	protected boolean isKeyboardShown(View rootView) {
		// The threshold is 128 dp scaled by density; for example, at density 3 the keyboard counts
		// as shown once the root bottom sits more than 384 px below the visible frame.
		final int softKeyboardHeight = 128;
		Rect r = new Rect();
		rootView.getWindowVisibleDisplayFrame(r);
		DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
		int heightDiff = rootView.getBottom() - r.bottom;
		return heightDiff > softKeyboardHeight * dm.density;
	}

	@Override
	protected void saveRoomDetail(Map<String, String> roomDetail) {
		String roomStatus = MapUtil.getString(roomDetail, "status");
		// Only status "T" marks the room as pinned; any other status, including a missing one,
		// stores "0".
		if (RoomState.ROOM_TOP.getValue().equals(roomStatus)) {
			roomDetail.put("is_top", "1");
		} else {
			roomDetail.put("is_top", "0");
		}
		/** 是否免打扰 */
		String strRoomId = MapUtil.getString(roomDetail, "roomId");
		// "no_disturb" is copied from the stored record, so saving fresh room details keeps the
		// locally held setting.
		Map<String,String> map = MyDataBase.getInstance(this).getRoomDetail(strRoomId);
		roomDetail.put("no_disturb" ,com.android.util.MapUtil.getString(map,"no_disturb"));
		new SaveRoomDetailTask(roomDetail).execute();
	}

	public enum RoomState {
		/**
		 * Room status codes as they appear in the "status" field.
		 */
		ROOM_TOP("T"), ROOM_NOTAVAILABLE("N"), ROOM_AVAILABLE("Y");

		private final String value;

		RoomState(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	// 保存房间成员信息
	private class SaveRoomDetailTask extends AsyncTask<Void, Void, Void> {
		private Map<String, String> roomDetail;

		public SaveRoomDetailTask(Map<String, String> roomDetail) {
			this.roomDetail = roomDetail;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The room is saved first, then each entry of "members" is saved as a separate contact
			// row keyed by roomId and memberId.
			MyDataBase.getInstance(MainApp.getApp()).saveRoomDetail(roomDetail);
			String roomId = MapUtil.getString(roomDetail, "roomId");
			List<Map<String, String>> memberList = MapUtil.getList(roomDetail,
					"members");
			for (Map<String, String> mMemberData : memberList) {
				Map<String, String> roomContact = ObjectFactory.newHashMap();
				roomContact.put("roomId", roomId);
				roomContact.put("memberId",
						MapUtil.getString(mMemberData, "memberId"));
				roomContact.put("name", MapUtil.getString(mMemberData, "name"));
				roomContact.put("icon", MapUtil.getString(mMemberData, "icon"));

				MyDataBase.getInstance(MainApp.getApp()).saveRoomContact(
						roomContact);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

		}
	}
}
