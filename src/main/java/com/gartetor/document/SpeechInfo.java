/*
 * Holds one sentence: its number, whether it is the last one, its begin and end positions, and its
 * list of WordInfo entries. It carries these through Parcel, where the constructor reads the
 * values in the order writeToParcel writes them.
 */
package com.gartetor.document;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SpeechInfo implements Parcelable {
    // 句子序号
    public static final String NUMBER_OF_SENTENCE = "sn";
    // 是否是最后句子
    public static final String IS_LAST_SENTENCE = "ls";
    // 句子开始位置
    public static final String BEGIN = "bg";
    // 结束位置
    public static final String END = "end";
    public static final String WORDS = "ws";
    public static final String WORD = "w";
    public static final String SCORE = "sc";
    public static final String CHINESE_WORD = "cw";

    private int numberOfSententce;
    private boolean isLastSententce;
    private int begin;
    private int end;
    /**
     * Initialized at declaration so that readList in the Parcel constructor and addWords on a new
     * instance both have a list to add to.
     */
    private List<WordInfo> words = new ArrayList<WordInfo>();

    public SpeechInfo() {
    }

    public SpeechInfo (Parcel in) {
        numberOfSententce  = in.readInt();
        // The flag travels as a one-element boolean array. readBooleanArray expects the array
        // length that was written, so both sides use length 1.
        boolean[] flag = new boolean[1];
        in.readBooleanArray(flag);
        isLastSententce = flag[0];
        begin = in.readInt();
        end = in.readInt();
        // Appends the parcelled entries into words, resolving them with WordInfo's class loader.
        in.readList(words, WordInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(numberOfSententce);
        dest.writeBooleanArray(new boolean[] {isLastSententce});
        dest.writeInt(begin);
        dest.writeInt(end);
        dest.writeList(words);
    }

    /**
     * Android rebuilds instances through this creator from what writeToParcel wrote.
     */
    public static final Creator<SpeechInfo> CREATOR = new Creator<SpeechInfo>() {
        @Override
        public SpeechInfo createFromParcel(Parcel in) {
            return new SpeechInfo(in);
        }

        @Override
        public SpeechInfo[] newArray(int size) {
            return new SpeechInfo[size];
        }
    };

    public int getNumberOfSententce() {
        return numberOfSententce;
    }

    public void setNumberOfSententce(int numberOfSententce) {
        this.numberOfSententce = numberOfSententce;
    }

    public boolean isLastSententce() {
        return isLastSententce;
    }

    public void setLastSententce(boolean lastSententce) {
        isLastSententce = lastSententce;
    }

    public int getBegin() {
        return begin;
    }

    public void setBegin(int begin) {
        this.begin = begin;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    /**
     * Returns the live list rather than a copy. Changes made by callers show up in this object and
     * in what writeToParcel writes.
     */
    public List<WordInfo> getWords() {
        return words;
    }

    /**
     * Appends to the end of words, so entries keep the order in which they were added.
     */
    public void addWords(WordInfo word) {
        this.words.add(word);
    }
}

/* EOF SpeechInfo.java */
