/*
 * Binds to the service answering getServiceAction within the app's own package. It tracks two
 * states: bindRequested (whether bindService accepted the request) and bound (whether the service
 * is connected now).
 */
package com.chaoxing.download.book;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/** A connection to one of the app's services, named by its action. */
public abstract class ServiceConnector implements ServiceConnection {

	protected Context context;
	private boolean bindRequested;
	private boolean bound;

	protected abstract String getServiceAction();

	public void bind(Context context) {
		this.context = context;
		Intent intent = new Intent(getServiceAction());
		intent.setPackage(context.getPackageName());
		// unbind calls unbindService only when this returned true.
		bindRequested = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
	}

	public void unbind() {
		if (bindRequested) {
			context.unbindService(this);
			bindRequested = false;
		}
		// bound is cleared here directly, since onServiceDisconnected is not called after an
		// unbind.
		bound = false;
	}

	public boolean isBound() {
		return bound;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		bound = true;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		bound = false;
	}
}
