/*
 * Holds a word and an integer score, passed through Parcel with score written first and then the
 * word, in matching order on both sides.
 */
package com.gartetor.document;

import android.os.Parcel;
import android.os.Parcelable;

	public class ChineseWordInfo implements Parcelable{
	public static final Parcelable.Creator<ChineseWordInfo>CREATOR =new Parcelable.Creator() {   
		@Override
		public ChineseWordInfo createFromParcel(Parcel parcel) { 
			// Android rebuilds instances through this creator from what writeToParcel wrote.
			return new ChineseWordInfo(parcel);
	    }   
		@Override
		public ChineseWordInfo[] newArray(int size) {
	        return new ChineseWordInfo[size];   
	    }   
	};  
	@Override
	public int describeContents() {
	     return 0;   
	}
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The int comes before the string, and the Parcel constructor must read them in the same
		// order or the values are misread.
		parcel.writeInt(this.score);
		parcel.writeString(this.word);
    }
	public ChineseWordInfo(Parcel parcel){   
        this.score = parcel.readInt();  
        this.word = parcel.readString();
    }
	/**
	 * Leaves score at 0 and word null until the setters run.
	 */
	public ChineseWordInfo(){
		
	}
	
	private int score;
	private String word;
	public int getScore() {
		return score;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public String getWord() {
		return word;
	}
	public void setWord(String word) {
		this.word = word;
	}
	
}

/* EOF ChineseWordInfo.java */
