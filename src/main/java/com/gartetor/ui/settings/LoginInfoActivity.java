package com.gartetor.ui.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.chaoxing.bookshelf.BookshelfManager;
import com.chaoxing.core.DefaultActivity;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.util.StringUtil;
import com.gartetor.yueduxian.R;

/** The account screen: who is signed in (user name and whether the sign-in is online), or that nobody is (tap to sign in). */
public class LoginInfoActivity extends DefaultActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView();
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.settings_account_bind);
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnDone).setOnClickListener(this);
		findViewById(R.id.tvLoginState).setOnClickListener(this);
	}

	/**
	 * Read again on every resume, so the state line is current after returning from the sign-in a
	 * tap starts.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		String name = SaveLoginInfo.getUsername(this);
		TextView tvState = (TextView) findViewById(R.id.tvLoginState);
		// No uid means nobody is signed in; the user name is not checked.
		if (StringUtil.isEmpty(SaveLoginInfo.getUid(this))) {
			tvState.setText(R.string.login_info_none);
		} else {
			// Both texts take the user name as their format argument.
			tvState.setText(getString(SaveLoginInfo.getMode(this) == SaveLoginInfo.LOGIN_OFFLINE
					? R.string.login_info_offline : R.string.login_info_online, name));
		}
	}

	/**
	 * A subclass may give another layout, but it must hold the views looked up in onCreate.
	 */
	protected void setContentView() {
		setContentView(R.layout.login_info);
	}

	@Override
	public void onClick(View v) {
		// Nobody signed in: the state line leads to the sign-in, and the screen shows the user after it.
		if (v.getId() != R.id.tvLoginState) {
			// Back and Done both just close the screen.
			finish();
		} else {
			BookshelfManager.getInstance().startLoginIfNeeded(this, 1);
		}
	}
}
