package com.gartetor.wenhuatong.document;

/** An area the user can follow; isSelect is 1 for the one followed now. */
public class FocusAreaInfo {

	private String areaId;
	private String areaName;
	/**
	 * 1 marks the followed area, and FocusActivity checks that row; any other value means not
	 * followed.
	 */
	private int isSelect;

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public int getIsSelect() {
		return isSelect;
	}

	public void setIsSelect(int isSelect) {
		this.isSelect = isSelect;
	}
}
