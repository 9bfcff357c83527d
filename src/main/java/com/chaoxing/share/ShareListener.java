package com.chaoxing.share;

import com.chaoxing.share.document.ShareBean;

/** Gives the share window what to share, built when the user picks a target. */
public interface ShareListener {
	/**
	 * A null bean makes the share window do nothing.
	 */
	ShareBean getShareBean();
}
