/*
 * Turns an event name into the action object that will handle it. instanceAction gives the name to
 * BasicProtocol, switches on the target string that comes back, and builds a BaseAction subclass
 * for that target. Each one receives the event name and Context, and a subset of targets also
 * receives the caller's data object. Nothing is cached, so every call returns a newly constructed
 * instance. A target with no case falls back to a plain BaseAction rather than failing.
 */
package com.android.app.event;

import android.content.Context;

import com.android.app.event.action.ActionAddExistContact;
import com.android.app.event.action.ActionAlipay;
import com.android.app.event.action.ActionAudioPause;
import com.android.app.event.action.ActionAudioPlay;
import com.android.app.event.action.ActionAudioStop;
import com.android.app.event.action.ActionChangePasswordSubmit;
import com.android.app.event.action.ActionClearCache;
import com.android.app.event.action.ActionCloseWebView;
import com.android.app.event.action.ActionCreateNewContact;
import com.android.app.event.action.ActionDatePick;
import com.android.app.event.action.ActionDateTimePick;
import com.android.app.event.action.ActionDelDownloadFile;
import com.android.app.event.action.ActionDeleteFile;
import com.android.app.event.action.ActionDial;
import com.android.app.event.action.ActionDownloadFile;
import com.android.app.event.action.ActionEmail;
import com.android.app.event.action.ActionEnlargePicture;
import com.android.app.event.action.ActionEnterCorp;
import com.android.app.event.action.ActionFileList;
import com.android.app.event.action.ActionGetAppInfo;
import com.android.app.event.action.ActionGetAuthCode;
import com.android.app.event.action.ActionGetDataCache;
import com.android.app.event.action.ActionGetGroupMessage;
import com.android.app.event.action.ActionGetLocation;
import com.android.app.event.action.ActionGetPermissions;
import com.android.app.event.action.ActionGetThemeStyle;
import com.android.app.event.action.ActionGetTitleBarAttrs;
import com.android.app.event.action.ActionGetUserInfo;
import com.android.app.event.action.ActionHasNetwork;
import com.android.app.event.action.ActionHeaderDetail;
import com.android.app.event.action.ActionHttpGet;
import com.android.app.event.action.ActionHttpPost;
import com.android.app.event.action.ActionHttpPostJson;
import com.android.app.event.action.ActionHttpRequest;
import com.android.app.event.action.ActionLaunchApp;
import com.android.app.event.action.ActionLogin;
import com.android.app.event.action.ActionLogout;
import com.android.app.event.action.ActionNetstate;
import com.android.app.event.action.ActionObtainSystemDevice;
import com.android.app.event.action.ActionOpenFile;
import com.android.app.event.action.ActionOpenGroupChat;
import com.android.app.event.action.ActionPay;
import com.android.app.event.action.ActionPhotoSelect;
import com.android.app.event.action.ActionPreviewImages;
import com.android.app.event.action.ActionQrScan;
import com.android.app.event.action.ActionRecordCancel;
import com.android.app.event.action.ActionRecordFinish;
import com.android.app.event.action.ActionRecordPause;
import com.android.app.event.action.ActionRecordRemove;
import com.android.app.event.action.ActionRecordStart;
import com.android.app.event.action.ActionRecordUpload;
import com.android.app.event.action.ActionRegister;
import com.android.app.event.action.ActionRequestSMSCode;
import com.android.app.event.action.ActionResetSetting;
import com.android.app.event.action.ActionSaveDataCache;
import com.android.app.event.action.ActionSaveMember;
import com.android.app.event.action.ActionSelectBottomMenu;
import com.android.app.event.action.ActionSelectFile;
import com.android.app.event.action.ActionSendSms;
import com.android.app.event.action.ActionSession;
import com.android.app.event.action.ActionShake;
import com.android.app.event.action.ActionShareApp;
import com.android.app.event.action.ActionShares;
import com.android.app.event.action.ActionStartLocate;
import com.android.app.event.action.ActionTimePick;
import com.android.app.event.action.ActionTodayStepCounter;
import com.android.app.event.action.ActionUploadAvatar;
import com.android.app.event.action.ActionUploadFile;
import com.android.app.event.action.ActionVerifySMSCode;
import com.android.app.event.action.ActionVersion;
import com.android.app.event.action.ActionVideoPlay;
import com.android.app.event.action.ActionVideoRecord;
import com.android.app.event.action.ActionViewSetting;
import com.android.app.event.action.BaseAction;

/**
 * Has no fields, and its one static method keeps no state between calls. Dispatching the same
 * event name twice therefore produces two separate action objects.
 */
public class ActionFactory {

	/**
	 * 简单地采用的多条件分发
	 */
	public static BaseAction instanceAction(String eventName, Object data, Context mContext) {
		// The event name is parsed only to choose a class. Each constructor below still receives
		// the unparsed eventName string, so any difference between targets that share a class can
		// only come from that string.
		BasicProtocol basicProtocol = new BasicProtocol(eventName);
		// Declared without an initializer. The return at the end still compiles because every case
		// and the default branch assign it.
		BaseAction mBaseAction;
		// Matching uses exact, case-sensitive string equality, so a target such as "Login" or one
		// with a trailing space misses every case and lands in default. A null target makes a Java
		// string switch throw NullPointerException.
		switch (basicProtocol.getTarget()) {
			// This first group, through upload-file, receives only eventName and Context; the data
			// argument is never passed to these actions.
			case "clear-cache":
				mBaseAction = new ActionClearCache(eventName, mContext);
				break;

			case "photo":
				mBaseAction = new ActionPhotoSelect(eventName, mContext);
				break;
			case "qr-scan":
				mBaseAction = new ActionQrScan(eventName, mContext);
				break;
			case "login":
				mBaseAction = new ActionLogin(eventName, mContext);
				break;
            case "logout":
                mBaseAction = new ActionLogout(eventName, mContext);
                break;
			case "get-auth-code":
				mBaseAction = new ActionGetAuthCode(eventName, mContext);
				break;

			case "upload-avatar":
				mBaseAction = new ActionUploadAvatar(eventName, mContext);
				break;

			case "upload-file":
				mBaseAction = new ActionUploadFile(eventName, mContext);
				break;
			/**根据文件在服务器中的路径下载文件*/
			case "file-down":
				// From here through file-list, the caller's data object is forwarded as the third
				// constructor argument. These are among the few targets whose actions see it.
				mBaseAction = new ActionDownloadFile(eventName, mContext, data);
				break;
			/**根据本地文件路径删除文件*/
			case "file-delete":
				mBaseAction = new ActionDeleteFile(eventName, mContext, data);
				break;
			/**根据本地文件地址打开文件*/
			case "file-open":
				mBaseAction = new ActionOpenFile(eventName, mContext, data);
				break;
			// has-network and netstate are separate targets with separate classes, and both are
			// given data.
			case "has-network":
				mBaseAction = new ActionHasNetwork(eventName, mContext, data);
				break;
			case "netstate":
				mBaseAction = new ActionNetstate(eventName, mContext, data);
				break;
			case "header-detail":
				mBaseAction = new ActionHeaderDetail(eventName, mContext, data);
				break;
			case "file-list":
				mBaseAction = new ActionFileList(eventName, mContext, data);
				break;
			// Both "enter-corp" and "change-corp" build ActionEnterCorp. Any difference in how the
			// two behave can only come from the eventName the class receives, since every other
			// argument is identical.
			case "enter-corp":
			case "change-corp":
				mBaseAction = new ActionEnterCorp(eventName, mContext);
				break;
            case "location":
                mBaseAction = new ActionGetLocation(eventName, mContext);
                break;
			case "shake":
				mBaseAction = new ActionShake(eventName, mContext);
				break;
			// The three picker targets are distinct strings. "datetime-pick" does not match
			// "date-pick" or "time-pick" because only whole-string equality counts.
			case "date-pick":
				mBaseAction = new ActionDatePick(eventName, mContext);
				break;
			case "time-pick":
				mBaseAction = new ActionTimePick(eventName, mContext);
				break;
			case "datetime-pick":
				mBaseAction = new ActionDateTimePick(eventName, mContext);
				break;

			// Recording and playback get one action class per step, each constructed on its own.
			// This factory keeps no object between, for example, a start-sound-record call and a
			// later finish-sound-record call.
			case "start-sound-record":
				mBaseAction = new ActionRecordStart(eventName, mContext);
				break;
			case "pause-sound-record":
				mBaseAction = new ActionRecordPause(eventName, mContext);
				break;
			case "cancel-sound-record":
				mBaseAction = new ActionRecordCancel(eventName, mContext);
				break;
			case "finish-sound-record":
				mBaseAction = new ActionRecordFinish(eventName, mContext);
				break;
			case "remove-sound-record":
				mBaseAction = new ActionRecordRemove(eventName, mContext);
				break;
			case "upload-sound":
				mBaseAction = new ActionRecordUpload(eventName, mContext);
				break;
			case "play-sound":
				mBaseAction = new ActionAudioPlay(eventName, mContext);
				break;
			case "pause-play-sound":
				mBaseAction = new ActionAudioPause(eventName, mContext);
				break;
			case "stop-play-sound":
				mBaseAction = new ActionAudioStop(eventName, mContext);
				break;


			case "send-sms":
				mBaseAction = new ActionSendSms(eventName, mContext);
				break;
			case "dial":
				mBaseAction = new ActionDial(eventName, mContext);
				break;
			case "email":
				mBaseAction = new ActionEmail(eventName, mContext);
				break;
			case "save-member":
				mBaseAction = new ActionSaveMember(eventName, mContext);
				break;
			case "request-sms-code":
				mBaseAction = new ActionRequestSMSCode(eventName, mContext);
				break;
			case "verify-sms-code":
				mBaseAction = new ActionVerifySMSCode(eventName, mContext);
				break;
			case "register":
				mBaseAction = new ActionRegister(eventName, mContext);
				break;
			case "reset-setting":
				mBaseAction = new ActionResetSetting(eventName, mContext);
				break;
			case "enlarge-picture":
				mBaseAction = new ActionEnlargePicture(eventName, mContext);
				break;
			case "start-locate":
				mBaseAction = new ActionStartLocate(eventName, mContext);
				break;
			case "change-password-submit":
				mBaseAction = new ActionChangePasswordSubmit(eventName, mContext);
				break;
			// Unlike the other cases that take data, ActionViewSetting receives data before the
			// Context, following its own constructor's parameter order.
			case "view-settings":
				mBaseAction = new ActionViewSetting(eventName, data, mContext);
				break;
			case "init-video":
				mBaseAction = new ActionVideoPlay(eventName, mContext);
				break;
			case "system-device":
				mBaseAction = new ActionObtainSystemDevice(eventName, mContext);
				break;
			case "del-download-file":
				mBaseAction = new ActionDelDownloadFile(eventName, mContext);
				break;
			case "msession":
				mBaseAction = new ActionSession(eventName, mContext);
				break;
			// The two contact targets build separate classes, and neither is given the data
			// argument.
			case "create-new-contact":
				mBaseAction = new ActionCreateNewContact(eventName, mContext);
				break;
			case "add-exist-contact":
				mBaseAction = new ActionAddExistContact(eventName, mContext);
				break;
			case "get-theme-style":
				mBaseAction = new ActionGetThemeStyle(eventName, mContext);
				break;
			case "close-web-view":
				mBaseAction = new ActionCloseWebView(eventName, mContext);
				break;
            // Three HTTP targets map to three classes without data. http-request, below, is the
            // only HTTP target whose action is given the data object.
            case "http-post":
                mBaseAction = new ActionHttpPost(eventName, mContext);
                break;
            case "http-post-json":
                mBaseAction = new ActionHttpPostJson(eventName, mContext);
                break;
            case "http-get":
                mBaseAction = new ActionHttpGet(eventName, mContext);
                break;
            // V2 form: url names the page's callback, params the request (url, method, data, header, isCache, postWay)
            case "http-request":
                mBaseAction = new ActionHttpRequest(eventName, mContext, data);
                break;
			case "pay":
                mBaseAction = new ActionPay(eventName, mContext);
                break;
			case "alipay":
                mBaseAction = new ActionAlipay(eventName, mContext);
                break;
            case "get-title-bar-attrs":
                mBaseAction = new ActionGetTitleBarAttrs(eventName, mContext);
                break;
            case "share-app":
            	mBaseAction = new ActionShareApp(eventName, mContext);
            	break;
            case "save-data-cache":
            	mBaseAction = new ActionSaveDataCache(eventName, mContext);
            	break;
            case "get-data-cache":
            	mBaseAction = new ActionGetDataCache(eventName, mContext);
            	break;
            case "open-group-chat":
            	mBaseAction = new ActionOpenGroupChat(eventName, mContext);
            	break;
            case "get-group-message":
            	mBaseAction = new ActionGetGroupMessage(eventName, mContext);
            	break;
            case "select-bottom-menu":
            	mBaseAction = new ActionSelectBottomMenu(eventName, mContext);
            	break;
            case "version":
                mBaseAction = new ActionVersion(eventName, mContext);
                break;
            case "get-app-info":
                mBaseAction = new ActionGetAppInfo(eventName, mContext);
                break;
            // "check-update" and "version" build the same ActionVersion class. An update check and
            // a version query therefore run the same class, differing only in the eventName passed
            // in.
            case "check-update":
                mBaseAction = new ActionVersion(eventName, mContext);
                break;
            case "get-user-info":
            	mBaseAction = new ActionGetUserInfo(eventName,mContext);
            	break;
            case "launch-app":
            	mBaseAction = new ActionLaunchApp(eventName,mContext);
            	break;
            case "video-record":
            	mBaseAction = new ActionVideoRecord(eventName,mContext);
            	break;
            // preview-images is one of the later targets that forwards data; share-message further
            // down is the other.
            case "preview-images":
            	mBaseAction = new ActionPreviewImages(eventName,mContext, data);
            	break;
            case "select-file":
            	mBaseAction = new ActionSelectFile(eventName,mContext);
            	break;
            // Target strings follow no single convention: "getStep" is camelCase and
            // "get_permissions" uses an underscore. The sender must use exactly these spellings,
            // or the default branch is taken.
            case "getStep":
            	mBaseAction = new ActionTodayStepCounter(eventName,mContext);
            	break;
			case "get_permissions":
				mBaseAction = new ActionGetPermissions(eventName, mContext);
				break;
			// share-message passes data as the last argument. share-app above builds
			// ActionShareApp without it, so the two targets use unrelated classes.
			case "share-message":
            	mBaseAction = new ActionShares(eventName, mContext,data);
            	break;
			// An unrecognized target still yields an object: a plain BaseAction built from
			// eventName and Context, with data dropped. Because every branch assigns a new
			// instance, this method never returns null.
			default:
				mBaseAction = new BaseAction(eventName, mContext);
		}
		return mBaseAction;
	}
}
