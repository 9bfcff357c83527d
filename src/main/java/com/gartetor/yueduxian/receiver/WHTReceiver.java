/*
 * Handles a push notification click by first making sure the push service has a listener, then
 * letting the base receiver process the click.
 */
package com.gartetor.yueduxian.receiver;

import android.content.Context;

import com.gartetor.message.push.PushMessageListener;
import com.gartetor.push.PushProxy;
import com.qq.xg.PushMessageManager;
import com.qq.xg.receiver.MessageReceiver;
import com.tencent.android.tpush.XGPushClickedResult;

public class WHTReceiver extends MessageReceiver {
	
	@Override
	public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
	    // The service is initialized only when no listener is registered, so an already running
	    // setup is left as it is.
	    if (PushMessageManager.getInstance().getListener() == null) {
	        PushProxy.getInstance().initPushService(context.getApplicationContext(), new PushMessageListener());
	    }
		super.onNotifactionClickedResult(context, message);
	}
	
}
