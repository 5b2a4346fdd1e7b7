/*
 * Parcelable that writes nothing to the parcel and reads nothing back, so every instance
 * round-trips as an empty object that CREATOR rebuilds through the private Parcel constructor.
 */
package com.obdalix.hydee.newService.baseclass;

import android.os.Parcel;
import android.os.Parcelable;

public class TemplateDataClass implements Parcelable {
	public static final Creator<TemplateDataClass> CREATOR = new Creator<TemplateDataClass>() {
		public TemplateDataClass createFromParcel(Parcel in) {
			return new TemplateDataClass(in);
		}

		public TemplateDataClass[] newArray(int size) {
			return new TemplateDataClass[size];
		}
	};
	
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {

	}
	
	private  TemplateDataClass(Parcel in){
		
	}
}
