/*
 * Pages a MonthDisplayHelper through a SelectionTree rather than through every calendar month. A
 * tree node id is read as a year and a group id as a month. Each move first shifts the tree's
 * cursor. It then steps the shown month until it reaches that year and month, or returns false
 * when the tree has no further node. setSelection must be called before any move, peek or
 * isSelected call, since they all read the tree.
 */
package com.gartetor.scholarship.widget;

import android.util.MonthDisplayHelper;

public class CalendarMonthHelper extends MonthDisplayHelper{

	protected SelectionTree selection;
	
	public CalendarMonthHelper(int year, int monthOfYear) {
		super(year, monthOfYear);
	}

	public CalendarMonthHelper(int year, int monthOfYear, int weekStartDay) {
		super(year, monthOfYear, weekStartDay);
	}
	
	public boolean moveToPreviousMonth() {
		SelectionTree.TreeNode node = this.selection.getCurrentNode();
		int groupId = node.previousGroupId();
		// A negative id means no earlier group in this node, so it steps to the previous node's
		// last group.
		if(groupId < 0) {
			node = this.selection.movePrevNode();
			if(node == null) {
				return false;
			}
			groupId = node.lastGroupId();
		}
		// The shown month steps back to the tree's new year (node) and month (group).
		while (getYear() * 12 + getMonth() > node.nodeId * 12 + groupId) {
			previousMonth();
		}
		return true;
	}
	
	public int getPrevSelection() {
		return selection.getPrevNodeId();
	}

	public int getNextSelection() {
		return selection.getNextNodeId();
	}
	
	public int getPrevGroupId() {
		return selection.getCurrentNode().peekPreviousGroupId();
	}
	
	public int getNextGroupId() {
		return selection.getCurrentNode().peekNextGroupId();
	}
	
	public boolean moveToNextMonth() {
		SelectionTree.TreeNode node = this.selection.getCurrentNode();
		int groupId = node.nextGroupId();
		if(groupId < 0) {
			// No later group remains in this node, so paging moves to the next node and starts at
			// its first group.
			node = this.selection.moveNextNode();
			if(node == null) {
				return false;
			}
			groupId = node.firstGroupId();
		}
		// Both sides are compared as year*12+month. For example, year 2020 month 3 gives 24243,
		// and stepping forward stops at node 2020, group 5 (24245).
		while (getYear() * 12 + getMonth() < node.nodeId * 12 + groupId) {
			nextMonth();
		}
		return true;
	}
	
	public SelectionTree getSelectionTree() {
		return selection;
	}

	public void setSelection(SelectionTree selection) {
		this.selection = selection;
	}

	public boolean isSelected(int pageCode) {
		return this.selection.containsInCurrent(pageCode);
	}
	
}
