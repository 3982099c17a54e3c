/*
 * Picks the screen object for an event name. instanceView gets the target and parameter map from
 * BasicProtocol, logs them, and switches on the target to build a new BaseView subclass, most of
 * which receive only the event name and Context. For "webview", the from and url parameters decide
 * between a fragment, a meeting view and a plain web view. Any unknown target yields a plain
 * BaseView.
 */
package com.android.app.event;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.app.event.view.BaseView;
import com.android.app.event.view.ViewAppList;
import com.android.app.event.view.ViewChangePassword;
import com.android.app.event.view.ViewContact;
import com.android.app.event.view.ViewCorpList;
import com.android.app.event.view.ViewDownloadManager;
import com.android.app.event.view.ViewFavorites;
import com.android.app.event.view.ViewFontSizeSet;
import com.android.app.event.view.ViewForgetPwd;
import com.android.app.event.view.ViewHome;
import com.android.app.event.view.ViewHomeSearch;
import com.android.app.event.view.ViewLogin;
import com.android.app.event.view.ViewMe;
import com.android.app.event.view.ViewMeeting;
import com.android.app.event.view.ViewNavigateToHome;
import com.android.app.event.view.ViewRegister;
import com.android.app.event.view.ViewRemind;
import com.android.app.event.view.ViewRoomList;
import com.android.app.event.view.ViewSearch;
import com.android.app.event.view.ViewSetPassword;
import com.android.app.event.view.ViewShareApp;
import com.android.app.event.view.ViewUserInfo;
import com.android.app.event.view.ViewUserQrCode;
import com.android.app.event.view.ViewVersion;
import com.android.app.event.view.ViewVideoMeeting;
import com.android.app.event.view.ViewWebView;
import com.android.app.event.view.ViewWebViewFragment;
import com.android.app.event.view.ViewWorkBench;
import com.android.util.MapUtil;

import java.util.Map;

public class ViewFactory {

    /**
     * 简单地根据eventName对target加以区分
     *
     * @param data      携带数据
     */
    public static BaseView instanceView(String eventName, Object data, Context mContext) {
        BasicProtocol basicProtocol = new BasicProtocol(eventName);
        // Both parameters are read for every event, although only the webview branch uses them.
        // What MapUtil.getString returns for a missing key decides how the checks below see an
        // absent value.
        Map<String, String> params = basicProtocol.getParams();
        String from = MapUtil.getString(params, "from");
        String url = MapUtil.getString(params, "url");
        // Runs on every call at error level under one fixed tag, printing the whole parameter map
        // no matter which target matches.
        Log.e("debugdebug", "instanceView: protocolTarget = " + basicProtocol.getTarget()+", from = "+from+", protocolParam = "+params);
        BaseView mBaseView;
        switch (basicProtocol.getTarget()) {
            case "homepage":
                mBaseView = new ViewHome(eventName, mContext);
                break;
            case "login":
                mBaseView = new ViewLogin(eventName, mContext);
                break;
            case "forgot-password":
                mBaseView = new ViewForgetPwd(eventName, mContext);
                break;
            case "navigateToSearch":
                mBaseView = new ViewHomeSearch(eventName, mContext);
                break;
            case "navigateToHome":
                mBaseView = new ViewNavigateToHome(eventName, mContext);
                break;
            case "register":
                mBaseView = new ViewRegister(eventName, mContext);
                break;
            case "room-list":
                mBaseView = new ViewRoomList(eventName, mContext);
                break;
            case "contact":
                mBaseView = new ViewContact(eventName, mContext);
                break;
            case "workbench":
                mBaseView = new ViewWorkBench(eventName, mContext);
                break;
            case "me":
                mBaseView = new ViewMe(eventName, mContext);
                break;
            // remind-list and alert-list are aliases for the same ViewRemind class.
            case "remind-list":
            case "alert-list":
                mBaseView = new ViewRemind(eventName, mContext);
                break;
            case "webview":
            	// from is checked first, so from=home yields the fragment even when url holds the
            	// meeting marker. Calling equals on the literal means a null from just fails the
            	// test instead of throwing.
            	if("home".equals(from)){
            		mBaseView = new ViewWebViewFragment(eventName,mContext);
            	}else{
					// isEmpty rules out a null or empty url before contains runs. Because contains
					// matches the marker anywhere in the string, a url that carries extra query
					// text after it, or embeds it inside another value, also opens ViewMeeting.
					if(!TextUtils.isEmpty(url) && url.contains("umsapp://view/meeting")){
						mBaseView = new ViewMeeting(eventName,mContext);
					}else{
						mBaseView = new ViewWebView(eventName, mContext);
					}
            	}
            	break;
            // set-password is the only view here that receives the data object, placed between
            // eventName and Context.
            case "set-password":
            	mBaseView = new ViewSetPassword(eventName,data,mContext);
            	break;
            case "corp-list":
            	mBaseView = new ViewCorpList(eventName,mContext);
            	break;
            case "share-app":
            	mBaseView = new ViewShareApp(eventName,mContext);
            	break;
            case "download-manager":
            	mBaseView = new ViewDownloadManager(eventName,mContext);
            	break;
            case "favorites":
                mBaseView = new ViewFavorites(eventName, mContext);
                break;
            case "user-qrcode":
                mBaseView = new ViewUserQrCode(eventName,mContext);
                break;
            case "user-info":
                mBaseView = new ViewUserInfo(eventName,mContext);
                break;
            case "biz-app-list":
                mBaseView = new ViewAppList(eventName, mContext);
                break;
            case "version":
                mBaseView = new ViewVersion(eventName, mContext);
                break;
            case "search":
                mBaseView = new ViewSearch(eventName, mContext);
                break;
            case "font-size":
                mBaseView = new ViewFontSizeSet(eventName, mContext);
                break;
            case "change-password":
                mBaseView = new ViewChangePassword(eventName, mContext);
                break;
            case "vedio-meeting":
                mBaseView = new ViewVideoMeeting(eventName, mContext);
                break;
            // Unknown targets still return a new BaseView, so the caller always gets a non-null
            // view, but data is not passed on to it.
            default:
                mBaseView = new BaseView(eventName, mContext);
        }
        return mBaseView;
    }
}
