package com.fenronix.khbuilib.ui.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * Which conference functions are switched on (documentShare, whiteboardShare, ...).
 */
public class ConfFunction implements Parcelable {
	private HashMap<String, Boolean> functions;

	public ConfFunction() {
	}

	@SuppressWarnings("unchecked")
	protected ConfFunction(Parcel in) {
		functions = (HashMap<String, Boolean>) in.readSerializable();
	}

	public Map<String, Boolean> getFunctions() {
		return functions;
	}

	public void setFunctions(HashMap<String, Boolean> functions) {
		this.functions = functions;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(functions);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<ConfFunction> CREATOR = new Creator<ConfFunction>() {
		@Override
		public ConfFunction createFromParcel(Parcel in) {
			return new ConfFunction(in);
		}

		@Override
		public ConfFunction[] newArray(int size) {
			return new ConfFunction[size];
		}
	};
}
