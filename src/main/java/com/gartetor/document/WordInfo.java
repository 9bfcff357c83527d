/*
 * Parcelable record of a starting offset plus a growing list of ChineseWordInfo entries.
 * writeToParcel writes the int and then the list, and the Parcel constructor, reached through
 * CREATOR, reads them back in that same order, so the two methods must change together.
 */
package com.gartetor.document;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class WordInfo implements Parcelable {
	private int begin;
	private List<ChineseWordInfo> chineseWordInfos = new ArrayList<>();

	public int getBegin() {
		return begin;
	}

	public void setBegin(int begin) {
		this.begin = begin;
	}

	public List<ChineseWordInfo> getChineseWordInfos() {
		// Returns the field itself, so changes a caller makes to the list change this object.
		return this.chineseWordInfos;
	}

	public void addChineseWordInfos(ChineseWordInfo info) {
		this.chineseWordInfos.add(info);
	}

	public WordInfo() {}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.begin);
		dest.writeList(this.chineseWordInfos);
	}

	public static final Parcelable.Creator<WordInfo> CREATOR = new Parcelable.Creator<WordInfo>() {
		public WordInfo parseWordInfo(Parcel source) {
			return new WordInfo(source);
		}

		public WordInfo[] newWordInfoArray(int size) {
			return new WordInfo[size];
		}

		@Override
		public WordInfo createFromParcel(Parcel source) {
			return parseWordInfo(source);
		}

		@Override
		public WordInfo[] newArray(int size) {
			return newWordInfoArray(size);
		}
	};

	public WordInfo(Parcel source) {
		this.begin = source.readInt();
		// Fills the list already created by the field initializer; the class loader lets the
		// Parcel rebuild ChineseWordInfo elements.
		source.readList(this.chineseWordInfos, ChineseWordInfo.class.getClassLoader());
	}
}
