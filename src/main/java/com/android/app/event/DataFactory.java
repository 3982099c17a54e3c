/*
 * Chooses the data object for an event name. instanceData reads the target from BasicProtocol and
 * builds the matching BaseData subclass, passing every class the event name, the caller's data
 * object and the Context, in that order. A target with no case gets a plain BaseData built from
 * the same three values, so a non-null object always comes back.
 */
package com.android.app.event;

import android.content.Context;

import com.android.app.event.data.BaseData;
import com.android.app.event.data.corpListRequestData;
import com.android.app.event.data.DownloadManagerRequestData;
import com.android.app.event.data.HomeRequestData;
import com.android.app.event.data.loginRequestData;
import com.android.app.event.data.meRequestData;
import com.android.app.event.data.remindDetailRequestData;
import com.android.app.event.data.remindRequestData;
import com.android.app.event.data.UserInfoRequestData;
import com.android.app.event.data.VersionRequestData;
import com.android.app.event.data.workbenchRequestData;

public class DataFactory {

    /**
     * 简单地根据eventName对target加以区分
     *
     * @param data      携带数据
     */
    public static BaseData instanceData(String eventName, Object data, Context mContext) {
        BasicProtocol basicProtocol = new BasicProtocol(eventName);
        BaseData mBaseData;
        // Targets must match exactly, including the "-request" suffix; a bare "workbench" falls
        // through to default.
        switch (basicProtocol.getTarget()) {
            case "workbench-request":
                mBaseData = new workbenchRequestData(eventName, data, mContext);
                break;

            case "corp-list-request":
                mBaseData = new corpListRequestData(eventName, data, mContext);
                break;
            case "me-request":
                mBaseData = new meRequestData(eventName, data, mContext);
                break;
            // The alert-list-request target is served by remindRequestData, so the target name and
            // the class name differ here.
            case "alert-list-request":
                mBaseData = new remindRequestData(eventName, data, mContext);
                break;
            case "remind-detail-request":
                mBaseData = new remindDetailRequestData(eventName, data, mContext);
                break;
            case "login-request":
                mBaseData = new loginRequestData(eventName, data, mContext);
                break;
            case "download-manager-request":
                mBaseData = new DownloadManagerRequestData(eventName, data, mContext);
                break;
            case "user-info-request":
            	mBaseData = new UserInfoRequestData(eventName, data, mContext);
            	break;
            case "version-request":
                    mBaseData = new VersionRequestData(eventName, data, mContext);
                    break;
			case "home-request":
				mBaseData = new HomeRequestData(eventName, data, mContext);
				break;
            // Unlike the default in ActionFactory, the fallback here still passes data on to
            // BaseData.
            default:
                mBaseData = new BaseData(eventName, data, mContext);
        }
        return mBaseData;
    }
}
