package com.chaoxing.download.book;

/** A {@link ServiceConnector} whose service is named by getServiceName. */
public abstract class BaseServiceConnection extends ServiceConnector {

	protected abstract String getServiceName();

	@Override
	protected String getServiceAction() {
		// The name is used as the intent action, limited to the app's own package.
		return getServiceName();
	}
}
