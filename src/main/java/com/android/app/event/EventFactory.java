package com.android.app.event;

import android.content.Context;

import com.android.app.event.action.ActionAudioPause;
import com.android.app.event.action.ActionAudioPlay;
import com.android.app.event.action.ActionAudioStop;
import com.android.app.event.action.ActionChangeChatRoomName;
import com.android.app.event.action.ActionChangePasswordSubmit;
import com.android.app.event.action.ActionClearCache;
import com.android.app.event.action.ActionContactSelect;
import com.android.app.event.action.ActionCreateChat;
import com.android.app.event.action.ActionCreateChatroom;
import com.android.app.event.action.ActionDatePick;
import com.android.app.event.action.ActionDateTimePick;
import com.android.app.event.action.ActionDeleteFile;
import com.android.app.event.action.ActionDial;
import com.android.app.event.action.ActionDownloadFile;
import com.android.app.event.action.ActionEmail;
import com.android.app.event.action.ActionEnlargePicture;
import com.android.app.event.action.ActionEnterCorp;
import com.android.app.event.action.ActionEnterDept;
import com.android.app.event.action.ActionFavMember;
import com.android.app.event.action.ActionFileList;
import com.android.app.event.action.ActionGetAuthCode;
import com.android.app.event.action.ActionGetLocation;
import com.android.app.event.action.ActionHasNetwork;
import com.android.app.event.action.ActionHeaderDetail;
import com.android.app.event.action.ActionLogin;
import com.android.app.event.action.ActionLogout;
import com.android.app.event.action.ActionNetstate;
import com.android.app.event.action.ActionOpenFile;
import com.android.app.event.action.ActionPhotoSelect;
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
import com.android.app.event.action.ActionRoomAddMember;
import com.android.app.event.action.ActionRoomLogout;
import com.android.app.event.action.ActionRoomNoDisturb;
import com.android.app.event.action.ActionRoomRemoveMember;
import com.android.app.event.action.ActionRoomTop;
import com.android.app.event.action.ActionSaveMember;
import com.android.app.event.action.ActionSendSms;
import com.android.app.event.action.ActionShake;
import com.android.app.event.action.ActionStartLocate;
import com.android.app.event.action.ActionTimePick;
import com.android.app.event.action.ActionUpdateContact;
import com.android.app.event.action.ActionUploadAvatar;
import com.android.app.event.action.ActionUploadFile;
import com.android.app.event.action.ActionVerifySMSCode;
import com.android.app.event.action.ActionVideoPlay;
import com.android.app.event.action.ActionViewSetting;
import com.android.app.event.action.BaseAction;
import com.android.app.event.data.BaseData;
import com.android.app.event.data.UserCenterRequestData;
import com.android.app.event.data.contactDetailRequestData;
import com.android.app.event.data.contactRequestData;
import com.android.app.event.data.corpListRequestData;
import com.android.app.event.data.loginRequestData;
import com.android.app.event.data.meRequestData;
import com.android.app.event.data.remindDetailRequestData;
import com.android.app.event.data.remindRequestData;
import com.android.app.event.data.roomDetailRequestData;
import com.android.app.event.data.roomListRequestData;
import com.android.app.event.data.structureRequestData;
import com.android.app.event.data.workbenchRequestData;
import com.android.app.event.view.BaseView;
import com.android.app.event.view.ViewChangeRoomName;
import com.android.app.event.view.ViewContact;
import com.android.app.event.view.ViewContactDetail;
import com.android.app.event.view.ViewCorpList;
import com.android.app.event.view.ViewForgetPwd;
import com.android.app.event.view.ViewLocalContacts;
import com.android.app.event.view.ViewLogin;
import com.android.app.event.view.ViewMe;
import com.android.app.event.view.ViewRegister;
import com.android.app.event.view.ViewRemind;
import com.android.app.event.view.ViewRemindDetail;
import com.android.app.event.view.ViewRoom;
import com.android.app.event.view.ViewRoomDetail;
import com.android.app.event.view.ViewRoomGroupDetail;
import com.android.app.event.view.ViewRoomList;
import com.android.app.event.view.ViewSetPassword;
import com.android.app.event.view.ViewSettings;
import com.android.app.event.view.ViewShareApp;
import com.android.app.event.view.ViewStructure;
import com.android.app.event.view.ViewUserCenter;
import com.android.app.event.view.ViewVersion;
import com.android.app.event.view.ViewWebView;
import com.android.app.event.view.ViewWebViewFragment;
import com.android.app.event.view.ViewWorkBench;
import com.android.util.MapUtil;
import com.android.util.MyLog;

import java.util.Map;

/**
 * Turns an event string into the event object that handles it. The string is parsed into a name, a
 * target and params; the name picks the family (view, action, data) and the target picks the class
 * within it.
 */
public class EventFactory {
	/**
	 * Never returns null: an unknown target falls back to the base class of its family, and an
	 * unknown name falls back to a plain AbstractEvent. Only some targets receive data; the rest
	 * are built from eventStr and mContext alone.
	 */
	public AbstractEvent factory(String eventStr,Object data,Context mContext) {
		BasicProtocol protocol = new BasicProtocol(eventStr);
		String protocolName = protocol.getName();
		String protocolTarget = protocol.getTarget();
		Map<String,String> protocolParam = protocol.getParams();
		// The "from" param is read here because only the webview target depends on it, choosing
		// between the fragment and the full-screen view.
		String from = MapUtil.getString(protocolParam, "from");
		MyLog.d("WWW==eventStr:"+eventStr);
		MyLog.d("WWW==protocolName:"+protocolName);
		MyLog.d("WWW==protocolTarget:"+protocolTarget);
		MyLog.d("WWW==protocolParam:"+protocolParam);
		MyLog.d("WWW==data:"+data);
		MyLog.d("WWW==from:"+from);
		// 视图
		if ("view".equals(protocolName)) {
			// Branches are tested in order and the first match wins, so a target listed twice only
			// ever reaches its first class.
			if ("contact".equals(protocolTarget)) {
				return new ViewContact(eventStr, mContext);
			} else if ("login".equals(protocolTarget)) {
				return new ViewLogin(eventStr, mContext);
			} else if ("forgot-password".equals(protocolTarget)) {
				return new ViewForgetPwd(eventStr,mContext);
			} else if ("register".equals(protocolTarget)){
				return new ViewRegister(eventStr, mContext);
			} else if ("room-list".equals(protocolTarget)) {
				return new ViewRoomList(eventStr, mContext);
			} else if ("workbench".equals(protocolTarget)) {
				return new ViewWorkBench(eventStr,mContext);
			} else if ("me".equals(protocolTarget)) {
				return new ViewMe(eventStr, mContext);
			} else if ("alert-list".equals(protocolTarget) || "remind-list".equals(protocolTarget)) {
				return new ViewRemind(eventStr, mContext); 
			} else if ("webview".equals(protocolTarget) && "home".equals(from)) {
				return new ViewWebViewFragment(eventStr,mContext);
			} else if ("webview".equals(protocolTarget) && !"home".equals(from)) {
				return new ViewWebView(eventStr,mContext);
			} else if ("set-password".equals(protocolTarget)) {
				// This is the only view built with data passed through.
				return new ViewSetPassword(eventStr,data,mContext);
			} else if ("corp-list".equals(protocolTarget)) {
				return new ViewCorpList(eventStr,mContext);
			} else if ("share-app".equals(protocolTarget)) {
				return new ViewShareApp(eventStr,mContext);
			} else if ("contact-structure".equals(protocolTarget)) {
				return new ViewStructure(eventStr,mContext);
			} else if ("settings".equals(protocolTarget)) {
				return new ViewSettings(eventStr,mContext);
			} else if ("contact-detail".equals(protocolTarget)) {
				return new ViewContactDetail(eventStr,mContext);
			} else if ("chat".equals(protocolTarget)) {
				return new ViewRoom(eventStr, mContext);
			} else if ("remind-detail".equals(protocolTarget)) {
				return new ViewRemindDetail(eventStr, mContext);
			} else if ("local-contacts".equals(protocolTarget)) {
				return new ViewLocalContacts(eventStr, mContext);
			} else if ("room-detail".equals(protocolTarget)) {
				return new ViewRoomDetail(eventStr, mContext);
			} else if ("room-group-detail".equals(protocolTarget)) {
				return new ViewRoomGroupDetail(eventStr, mContext);
			} else if ("change-room-name".equals(protocolTarget)) {
				return new ViewChangeRoomName(eventStr, mContext);
			} else if ("user-center".equals(protocolTarget)) {
				return new ViewUserCenter(eventStr,mContext);
			}
			 else {
				// Unrecognised view targets still get a generic BaseView rather than failing.
				return new BaseView(eventStr,mContext);
			}
		}
		// 动作
		else if ("action".equals(protocolName)) {
			if ("contact-select".equals(protocolTarget)) {
				return new ActionContactSelect(eventStr,mContext);
			} else if ("photo".equals(protocolTarget)) {
				return new ActionPhotoSelect(eventStr,mContext);
			} else if ("qr-scan".equals(protocolTarget)) {
				return new ActionQrScan(eventStr,mContext);
			} else if ("update-contact".equals(protocolTarget) || "update-contacts".equals(protocolTarget)) {
				// Singular and plural targets are treated alike.
				return new ActionUpdateContact(eventStr,mContext);
			} else if ("version".equals(protocolTarget) || "check-update".equals(protocolTarget)) {
				// These two action targets produce a view class, ViewVersion, not an Action class,
				// so a version check is dispatched from the action family.
				return new ViewVersion(eventStr,mContext);
			} else if ("login".equals(protocolTarget)) {
				return new ActionLogin(eventStr,mContext);
			} else if ("logout".equals(protocolTarget)) {
				return new ActionLogout(eventStr,mContext);
			}else if ("get-auth-code".equals(protocolTarget)) {
				return new ActionGetAuthCode(eventStr,mContext);
			} else if ("upload-avatar".equals(protocolTarget)) {
				return new ActionUploadAvatar(eventStr,mContext);
			} else if ("upload-file".equals(protocolTarget)) {
				return new ActionUploadFile(eventStr,mContext);
			} else if ("file-down".equals(protocolTarget)) {
				// The file, network and header actions below receive data in the constructor; the
				// other actions take only eventStr and mContext.
				return new ActionDownloadFile(eventStr,mContext,data);
			} else if ("file-delete".equals(protocolTarget)) {
				return new ActionDeleteFile(eventStr,mContext,data);
			} else if("file-open".equals(protocolTarget)){
				return new ActionOpenFile(eventStr,mContext,data);
			} else if("has-network".equals(protocolTarget)){
				return new ActionHasNetwork(eventStr,mContext,data);
			} else if("netstate".equals(protocolTarget)){
				return new ActionNetstate(eventStr, mContext, data);
			} else if("header-detail".equals(protocolTarget)){
				return new ActionHeaderDetail(eventStr, mContext, data);
			} else if("file-list".equals(protocolTarget)){
				return new ActionFileList(eventStr, mContext, data);
			} else if("enter-corp".equals(protocolTarget) || "change-corp".equals(protocolTarget)){
				return new ActionEnterCorp(eventStr, mContext);
			} else if("location".equals(protocolTarget)){
				return new ActionGetLocation(eventStr,mContext);
			} else if("shake".equals(protocolTarget)){
				return new ActionShake(eventStr,mContext);
			} else if("date-pick".equals(protocolTarget)){
				return new ActionDatePick(eventStr,mContext);
			} else if("time-pick".equals(protocolTarget)){
				return new ActionTimePick(eventStr,mContext);
			} else if("datetime-pick".equals(protocolTarget)){
				return new ActionDateTimePick(eventStr,mContext);
			} else if("chatroom/create".equals(protocolTarget)){
				return new ActionCreateChatroom(eventStr,mContext);
			} else if("create-chat".equals(protocolTarget)){
				return new ActionCreateChat(eventStr,mContext);
			} else if("start-sound-record".equals(protocolTarget)){
				return new ActionRecordStart(eventStr,mContext);
			} else if("pause-sound-record".equals(protocolTarget)){
				return new ActionRecordPause(eventStr,mContext);
			} else if("cancel-sound-record".equals(protocolTarget)){
				return new ActionRecordCancel(eventStr,mContext);
			} else if("finish-sound-record".equals(protocolTarget)){
				return new ActionRecordFinish(eventStr,mContext);
			} else if("remove-sound-record".equals(protocolTarget)){
				return new ActionRecordRemove(eventStr,mContext);
			} else if("upload-sound".equals(protocolTarget)){
				return new ActionRecordUpload(eventStr,mContext);
			} else if("play-sound".equals(protocolTarget)){
				return new ActionAudioPlay(eventStr,mContext);
			} else if("pause-play-sound".equals(protocolTarget)){
				return new ActionAudioPause(eventStr,mContext);
			} else if("stop-play-sound".equals(protocolTarget)){
				return new ActionAudioStop(eventStr,mContext);
			} else if("send-sms".equals(protocolTarget)){
				return new ActionSendSms(eventStr,mContext);
			} else if("dial".equals(protocolTarget)){
				return new ActionDial(eventStr,mContext);
			} else if("email".equals(protocolTarget)){
				return new ActionEmail(eventStr,mContext);
			} else if("save-member".equals(protocolTarget)){
				return new ActionSaveMember(eventStr,mContext);
			} else if("fav-member".equals(protocolTarget)){
				return new ActionFavMember(eventStr,mContext);
			} else if("request-sms-code".equals(protocolTarget)){
				return new ActionRequestSMSCode(eventStr,mContext);
			} else if("verify-sms-code".equals(protocolTarget)){
				return new ActionVerifySMSCode(eventStr,mContext);
			} else if("register".equals(protocolTarget)){
				return new ActionRegister(eventStr,mContext);
			} else if("enter-dept".equals(protocolTarget)){
				return new ActionEnterDept(eventStr,mContext);
			} else if("clear-cache".equals(protocolTarget)){
				return new ActionClearCache(eventStr,mContext);
			} else if("reset-setting".equals(protocolTarget)){
				return new ActionResetSetting(eventStr,mContext);
			}  else if("enlarge-picture".equals(protocolTarget)){
				return new ActionEnlargePicture(eventStr,mContext);
			} else if("room-logout".equals(protocolTarget)){
				return new ActionRoomLogout(eventStr,mContext);
			} else if("room-top".equals(protocolTarget)){
				return new ActionRoomTop(eventStr,mContext);
			} else if("room-no-disturb".equals(protocolTarget)){
				return new ActionRoomNoDisturb(eventStr,mContext);
			} else if("room-add-member".equals(protocolTarget)){
				return new ActionRoomAddMember(eventStr,mContext);
			} else if("room-remove-member".equals(protocolTarget)){
				return new ActionRoomRemoveMember(eventStr,mContext);
			} else if("change-chat-room-name".equals(protocolTarget)){
				return new ActionChangeChatRoomName(eventStr,mContext);
			} else if("start-locate".equals(protocolTarget)){
				return new ActionStartLocate(eventStr,mContext);
			} else if("change-password-submit".equals(protocolTarget)){
				return new ActionChangePasswordSubmit(eventStr,mContext);
			} else if("view-settings".equals(protocolTarget)){
				// Unlike the other actions, this one takes data before the context.
				return new ActionViewSetting(eventStr, data, mContext);
			} else if("init-video".equals(protocolTarget)){
				return new ActionVideoPlay(eventStr,mContext);
			} else {
				// Unrecognised action targets fall back to a generic BaseAction.
				return new BaseAction(eventStr,mContext);
			}
		} 
		else if("data".equals(protocolName)){
			// Every data event receives data along with the event string.
			if("workbench-request".equals(protocolTarget)) {
				return new workbenchRequestData(eventStr,data,mContext);
			} else if("corp-list-request".equals(protocolTarget)) {
				return new corpListRequestData(eventStr,data,mContext);
			} else if("contact-structure-request".equals(protocolTarget)) {
				return new structureRequestData(eventStr,data,mContext);
			} else if("me-request".equals(protocolTarget)) {
				return new meRequestData(eventStr,data,mContext);
			} else if("alert-list-request".equals(protocolTarget)) {
				return new remindRequestData(eventStr,data,mContext);
			} else if("room-list-request".equals(protocolTarget)) {
				return new roomListRequestData(eventStr,data,mContext);
			} else if("contact-request".equals(protocolTarget)) {
				return new contactRequestData(eventStr,data,mContext);
			} else if("contact-detail-request".equals(protocolTarget)) {
				return new contactDetailRequestData(eventStr,data,mContext);
			} else if("remind-detail-request".equals(protocolTarget)) {
				return new remindDetailRequestData(eventStr,data,mContext);
			} else if("room-group-detail-request".equals(protocolTarget) || "room-detail-request".equals(protocolTarget) || 
					"change-room-name-request".equals(protocolTarget)) {
				return new roomDetailRequestData(eventStr,data,mContext);
			} else if("remind-detail-request".equals(protocolTarget)) {
				return new remindRequestData(eventStr,data,mContext);
			} else if("login-request".equals(protocolTarget)) {
				return new loginRequestData(eventStr,data,mContext);
			} else if("user-center-request".equals(protocolTarget)) {
				return new UserCenterRequestData(eventStr,data,mContext);
			} else {
				// Other data targets go to DataFactory (the pages' loaders, e.g. download-manager-request),
				// which falls back to BaseData, which still carries data.
				return DataFactory.instanceData(eventStr,data,mContext);
			}
		}
	
		// Reached when the name is none of view, action or data; callers always get an object they
		// can queue.
		return new AbstractEvent();
	}
}
