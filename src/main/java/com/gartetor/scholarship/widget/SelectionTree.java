/*
 * Keeps a two-level selection: ordered nodes, each with ordered page groups, each group holding
 * page numbers collapsed into inclusive ranges. currentIndex marks the current node and each
 * node's cursor marks its current group. The move, next and previous methods shift these, while
 * peek and get*Id methods read neighbours without moving. Setup runs setNodeIds, then
 * setNodeGroups per node, then setGroupRanges, which leaves the last node and its last group
 * current. Id lookups take the first match, and negative results mean no such neighbour.
 */
package com.gartetor.scholarship.widget;

import java.util.ArrayList;
import java.util.List;

public class SelectionTree {

	protected int currentIndex;

	protected List<TreeNode> nodes;

	public void setNodeIds(List<Integer> idList) {
		nodes = new ArrayList<SelectionTree.TreeNode>();
		for (int id : idList) {
			TreeNode node = new TreeNode();
			node.nodeId = id;
			node.groups = null;
			nodes.add(node);
		}
		// Starts on the last node, so ids [2019, 2020, 2021] leave index 2.
		currentIndex = nodes.size() - 1;
	}

	public List<TreeNode> getNodes() {
		return nodes;
	}

	public List<Integer> getNodeIds() {
		if (null == nodes) {
			return null;
		}
		List<Integer> ids = new ArrayList<Integer>();
		for (TreeNode n : nodes) {
			ids.add(n.nodeId);
		}
		return ids;
	}

	public List<PageGroup> getGroups(int nodeId) {
		for (TreeNode node : nodes) {
			if (node.nodeId == nodeId) {
				return node.groups;
			}
		}
		return null;
	}

	public List<Integer> getGroupIds(int nodeId) {
		List<PageGroup> groups = getGroups(nodeId);
		if (null == groups) {
			return null;
		}
		List<Integer> ids = new ArrayList<Integer>();
		for (PageGroup g : groups) {
			ids.add(g.groupId);
		}
		return ids;
	}

	public List<PageRange> getRanges(int nodeId, int groupId) {
		PageGroup group = this.findGroup(nodeId, groupId);
		if (group == null) {
			return null;
		}
		return group.ranges;
	}

	public int getPrevNodeId() {
		// Returns -1 when the current node is the first or no ids are set.
		if (nodes == null || currentIndex < 1) {
			return -1;
		}
		return nodes.get(currentIndex - 1).nodeId;
	}

	public int getNextNodeId() {
		// size - 2 is the last index that has a successor, so with 3 nodes at index 2 this returns
		// -1.
		if (nodes == null || currentIndex > nodes.size() - 2) {
			return -1;
		}
		return nodes.get(currentIndex + 1).nodeId;
	}

	public TreeNode getCurrentNode() {
		return nodes.get(currentIndex);
	}

	public TreeNode findNode(int nodeId) {
		for (TreeNode node : nodes) {
			if (node.nodeId == nodeId) {
				return node;
			}
		}
		return null;
	}

	public PageGroup findGroup(int nodeId, int groupId) {
		TreeNode node = this.findNode(nodeId);
		List<PageGroup> groups = node.groups;
		for (PageGroup group : groups) {
			if (group.groupId == groupId) {
				return group;
			}
		}
		return null;
	}

	public boolean containsInCurrent(int pageNumber) {
		TreeNode treeNode = this.getCurrentNode();
		if (treeNode == null) {
			return false;
		}
		PageGroup group = treeNode.currentGroup();
		if (group == null) {
			return false;
		}
		return group.containsPage(pageNumber);
	}

	/**
	 * Creates the node's group list, or the group itself, when absent and then replaces that
	 * group's ranges. The node id must already exist.
	 */
	public void setGroupRanges(int nodeId, int groupId, List<Integer> pageNums) {
		TreeNode node = this.findNode(nodeId);
		if (node.groups == null) {
			node.groups = new ArrayList<SelectionTree.PageGroup>();
			PageGroup group = new PageGroup();
			group.groupId = groupId;
			node.groups.add(group);
			buildRanges(group, pageNums);
		} else {
			PageGroup g = this.findGroup(nodeId, groupId);
			if (g == null) {
				g = new PageGroup();
				g.groupId = groupId;
				node.groups.add(g);
			}
			buildRanges(g, pageNums);
		}

	}

	// Collapses consecutive page numbers into ranges
	public void buildRanges(PageGroup group, List<Integer> pageNums) {
		// Ranges are always replaced. An empty list leaves an empty range list, not null, so
		// containsPage returns false.
		group.ranges = new ArrayList<SelectionTree.PageRange>();
		if (pageNums.size() == 0) {
			return;
		}
		if (pageNums.size() == 1) {
			PageRange range = new PageRange();
			range.start = pageNums.get(0);
			range.end = pageNums.get(0);
			group.ranges.add(range);
			return;
		}

		// Numbers are read in the given order and not sorted. [3,4,5,9,10,12] gives 3-5, 9-10 and
		// 12-12, while a repeat such as [3,3] gives two 3-3 ranges.
		int start = 0;
		for (int i = 0; i < pageNums.size() - 1; i++) {
			int p1 = pageNums.get(i);
			if (p1 + 1 != pageNums.get(i + 1)) {
				PageRange range = new PageRange();
				range.start = pageNums.get(start);
				range.end = pageNums.get(i);
				group.ranges.add(range);
				start = i + 1;
			}
		}
		PageRange range = new PageRange();
		range.start = pageNums.get(start);
		range.end = pageNums.get(pageNums.size() - 1);
		group.ranges.add(range);
	}

	public void setNodeGroups(int nodeId, List<Integer> groupIds) {
		List<PageGroup> groups = new ArrayList<SelectionTree.PageGroup>();
		for (int id : groupIds) {
			PageGroup group = new PageGroup();
			group.groupId = id;
			group.ranges = null;
			groups.add(group);
		}
		for (TreeNode node : nodes) {
			if (node.nodeId == nodeId) {
				node.groups = groups;
				// The cursor starts on the last group. An unknown node id discards the built list.
				node.cursor = node.groups.size() - 1;
				return;
			}
		}

	}

	/**
	 * Stepping back lands on that node's last group and moveNextNode lands on the first, so paging
	 * runs continuously across nodes.
	 */
	public TreeNode movePrevNode() {
		if (currentIndex < 1 || nodes == null) {
			return null;
		}
		currentIndex--;
		TreeNode node = nodes.get(currentIndex);
		node.moveCursorToEnd();
		return node;
	}

	/**
	 * This method and the three after it shift by one without bounds checks, so callers keep the
	 * cursor and index in range.
	 */
	public void retreatGroup() {
		this.getCurrentNode().cursor--;
	}

	public void advanceGroup() {
		this.getCurrentNode().cursor++;
	}

	public void stepBackNode() {
		currentIndex--;
	}

	public void stepForwardNode() {
		currentIndex++;
	}

	public TreeNode moveNextNode() {
		if (nodes == null || currentIndex > nodes.size() - 2) {
			return null;
		}
		currentIndex++;
		TreeNode node = nodes.get(currentIndex);
		node.resetCursor();
		return node;
	}

	/**
	 * Moves only when both indexes are in range. Otherwise it restores the old node index and
	 * returns false, so a failed call changes nothing.
	 */
	public boolean setCursor(int nodeIndex, int groupIndex) {
		if (nodes != null && nodeIndex >= 0 && nodeIndex < nodes.size()) {
			int curIndex = currentIndex;
			currentIndex = nodeIndex;
			TreeNode node = this.getCurrentNode();
			if (node != null && node.groups != null && groupIndex >= 0
					&& groupIndex < node.groups.size()) {
				node.cursor = groupIndex;
				return true;
			}
			currentIndex = curIndex;
			return false;
		}
		return false;
	}

	/**
	 * A node's id, its groups in order, and cursor, the index of its current group.
	 */
	class TreeNode {
		public int nodeId;
		public List<PageGroup> groups;
		public int cursor;

		public List<PageGroup> getGroups() {
			return groups;
		}

		public void setGroups(List<PageGroup> groups) {
			this.groups = groups;
		}

		/**
		 * Moves the cursor back and returns the group id there. A result of -1 leaves the cursor
		 * unchanged.
		 */
		public int previousGroupId() {
			if (cursor < 1 || groups == null) {
				return -1;
			}
			cursor--;
			return groups.get(cursor).groupId;
		}

		/**
		 * Uses -2 rather than -1 to mean there is no next group, and then the cursor stays put.
		 */
		public int nextGroupId() {
			if (groups == null || cursor > groups.size() - 2) {
				return -2;
			}
			cursor++;
			return groups.get(cursor).groupId;
		}

		public int firstGroupId() {
			if (groups == null || groups.size() == 0) {
				return -1;
			}
			return groups.get(0).groupId;
		}

		public int lastGroupId() {
			if (groups == null || groups.size() == 0) {
				return -2;
			}
			return groups.get(groups.size() - 1).groupId;
		}

		/**
		 * A null or empty group list parks the cursor at 0.
		 */
		public void moveCursorToEnd() {
			if (groups == null || groups.size() == 0) {
				cursor = 0;
			} else {
				cursor = groups.size() - 1;
			}
		}

		public void resetCursor() {
			this.cursor = 0;
		}

		public PageGroup currentGroup() {
			if (groups == null) {
				return null;
			}
			return groups.get(cursor);
		}

		/**
		 * Same bounds as previousGroupId but the cursor is not moved.
		 */
		public int peekPreviousGroupId() {
			if (groups == null || cursor < 1) {
				return -1;
			}
			return groups.get(cursor - 1).groupId;
		}

		public int peekNextGroupId() {
			if (groups == null || cursor > groups.size() - 2) {
				return -2;
			}
			return groups.get(cursor + 1).groupId;
		}
	}

	class PageGroup {
		public int groupId;
		public List<PageRange> ranges;

		public boolean containsPage(int pageNumber) {
			if (ranges == null) {
				return false;
			}
			for (PageRange range : ranges) {
				if (range.contains(pageNumber)) {
					return true;
				}
			}
			return false;
		}
	}

	class PageRange {
		public int start;
		public int end;

		public boolean contains(int pageNumber) {
			// Inclusive at both ends, so a single-page range with start equal to end matches that
			// page.
			return (pageNumber >= start && pageNumber <= end) ? true : false;
		}
	}

}
