package com.gartetor.school;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.chaoxing.util.ConstantModule;
import com.gartetor.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/** The sign-in state the screens bind to: whether a user is signed in, and who listens for changes. */
public class LoginService extends Service {

	public static final String ACTION = ConstantModule.packageName + ".school.LoginService";

	private final List<LoginStateListener> listeners = new ArrayList<LoginStateListener>();
	private final LoginServiceBinder binder = new LoginServiceBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public class LoginServiceBinder extends Binder {

		public void addLogoinStateListener(LoginStateListener listener) {
			if (listener != null && !listeners.contains(listener)) {
				listeners.add(listener);
			}
		}

		public void removeLogoinStateListener(LoginStateListener listener) {
			listeners.remove(listener);
		}

		/** True when nobody is signed in: the sign-in is started for requestCode, and the caller must wait for a sign-in. */
		public boolean checkNeedLogin(Activity activity, int requestCode) {
			boolean need = StringUtil.isEmpty(SaveLoginInfo.getUid(activity));
			if (need) {
				activity.startActivityForResult(new Intent(activity, SelectSchoolActivity.class), requestCode);
			}
			return need;
		}

		/** True when nobody is signed in; with an offline sign-in the listeners are told it is still valid. */
		public boolean checkNeedLogin(Activity activity, boolean showDialog) {
			boolean need = StringUtil.isEmpty(SaveLoginInfo.getUid(activity));
			if (!need) {
				for (LoginStateListener listener : new ArrayList<LoginStateListener>(listeners)) {
					listener.loginFinish(SaveLoginInfo.getMode(activity));
				}
			}
			return need;
		}
	}
}
