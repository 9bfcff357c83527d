package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;

/* Stand-in for the Baidu map SDK (not served by any registry): a map renderer and route service, plain here. */
/** No route service here: every search is answered "no result" (error 4) to its listener, as the SDK answers:
 * later (posted), after drivingSearch returned. */
public class MKSearch {
	public static final int RESULT_NOT_FOUND = 4;
	private MKSearchListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	public int drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetDrivingRouteResult(null, RESULT_NOT_FOUND);
				}
			}
		});
		return 0;
	}

	public void destory() {
		listener = null;
	}
}
