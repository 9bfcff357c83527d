/*
 * Adds getAll, which returns every stored sign-in through getAllLogins; everything else is
 * inherited from the login store.
 */
package com.gartetor.bookstore.dao;

import android.content.Context;

import com.gartetor.bookstore.document.OpdsLoginInfo;

import java.util.List;

/** The book detail's names for {@link OpdsLoginStore}. */
public class OpdsLoginDao extends OpdsLoginStore {

	public OpdsLoginDao(Context context) {
		super(context);
	}

	public List<OpdsLoginInfo> getAll() {
		return getAllLogins();
	}
}
