package com.gartetor.school;

/** Told of the stages of a sign-in. */
public interface LoginStateListener {
	void loginStart(int accountType);

	void loginFinish(int accountType);

	void loginError(int accountType, String errorMsg);

	void onCompeleteInfoDialogDismiss(int accountType);
}
