/*
 * Keeps the chosen area, an area-changed flag, a current date and the selected top tab in one
 * private SharedPreferences file, with a static save and get pair for each key. Each save opens
 * the file, writes one key and commits it synchronously. Each get returns a fixed default when the
 * key was never saved.
 */
package com.gartetor.wenhuatong.document;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 文化通 - 本地文件临时保存工具类
 */
public class SaveCultureInfo {
	
	/**
	 * All methods share this file name, so every key below lives in the same preferences file.
	 */
	private static final String FILENAME = "wht_areainfo";	//保存文件的名称
	private static final String AREAID = "areaid"; //地区名对应的areaid
	private static final String AREANAME = "areaname";//当前区域
	private static final String ARECHANGED = "arechanged"; //区域是否变化
	private static final String CURDATE = "curdate"; //当前文化汇或预约文化汇时间
	private static final String CURTYPE = "curtype"; //当前选中顶部项标志
	
	/**
	 * 保存当前地区
	 */
	public static void saveFucusAreaId(Context con, String areaId){
		SharedPreferences sp = con.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		// commit() writes to disk before returning, and its success result is ignored. The area
		// name is stored separately by saveAreaname, so callers must keep the two in step.
		sp.edit().putString(AREAID, areaId).commit();
	}

	/**
	 * 获取当前保存的地区名称
	 */
	public static String getAreaname(Context con){
		SharedPreferences sp = con.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		// Returns an empty string until saveAreaname has run.
		return sp.getString(AREANAME, "");
	}
	
	/**
	 * 获取当前保存的地区areaid
	 */
	public static String getAreaId(Context con){
		SharedPreferences sp = con.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		return sp.getString(AREAID, "");
	}
	
	/**
	 * 保存当前地区名称
	 */
	public static void saveAreaname(Context con, String name){
		SharedPreferences sp = con.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		sp.edit().putString(AREANAME, name).commit();
	}
	
	/**
	 * 保存地区切换字段 
	 */
	public static void saveAreaChanged(Context con, Boolean changed){
		SharedPreferences sp = con.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		// changed is unboxed for putBoolean, so passing null throws a NullPointerException.
		sp.edit().putBoolean(ARECHANGED, changed).commit();
	}
	
	/**
	 * 获取地区是否变化过
	 */
	public static boolean getAreaChanged(Context con){
		SharedPreferences sp = con.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		return sp.getBoolean(ARECHANGED, false);
	}
	
	/**
	 * 保存当前文化汇或预约文化汇时间
	 */
	public static void saveCurDate(Context con, String curDate){
		SharedPreferences sp = con.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		sp.edit().putString(CURDATE, curDate).commit();
	}
	
	/**
	 * 获取当前文化汇或预约文化汇时间
	 */
	public static String getCurDate(Context con){
		SharedPreferences sp = con.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		// Returns an empty string until saveCurDate has run.
		return sp.getString(CURDATE, "");
	}
	
	/**
	 * 保存当前选中顶部项
	 */
	public static void saveCurType(Context con, int curType){
		SharedPreferences sp = con.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		sp.edit().putInt(CURTYPE, curType).commit();
	}
	
	/**
	 * 获取当前选中顶部项
	 */
	public static int getCurType(Context con){
		SharedPreferences sp = con.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		// Defaults to 0 when no tab has been saved.
		return sp.getInt(CURTYPE, 0);
	}

}
