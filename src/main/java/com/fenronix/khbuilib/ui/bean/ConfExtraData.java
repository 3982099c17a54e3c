package com.fenronix.khbuilib.ui.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The room's settings from the conference config answer (its "data"): media server address,
 * document server page, conference mode (freeCamera, mainCamera, mainBroadcast, intercom,
 * voiceCall) and whether the user created the room (1).
 */
public class ConfExtraData implements Parcelable {
	private String address = "";
	private String webUrl = "";
	private String confMode = "freeCamera";
	private int isCreateUser;

	public ConfExtraData() {
	}

	protected ConfExtraData(Parcel in) {
		address = in.readString();
		webUrl = in.readString();
		confMode = in.readString();
		isCreateUser = in.readInt();
	}

	public String getAddress() {
		return address;
	}

	public String getWebUrl() {
		return webUrl;
	}

	public String getConfMode() {
		return confMode;
	}

	public int isCreateUser() {
		return isCreateUser;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(address);
		dest.writeString(webUrl);
		dest.writeString(confMode);
		dest.writeInt(isCreateUser);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<ConfExtraData> CREATOR = new Creator<ConfExtraData>() {
		@Override
		public ConfExtraData createFromParcel(Parcel in) {
			return new ConfExtraData(in);
		}

		@Override
		public ConfExtraData[] newArray(int size) {
			return new ConfExtraData[size];
		}
	};
}
