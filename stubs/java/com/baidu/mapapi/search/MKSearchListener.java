package com.baidu.mapapi.search;

/* Stand-in for the Baidu map SDK (not served by any registry): a map renderer and route service, plain here. */
public interface MKSearchListener {
	void onGetSuggestionResult(MKSuggestionResult result, int error);

	void onGetShareUrlResult(MKShareUrlResult result, int type, int error);

	void onGetPoiDetailSearchResult(int type, int error);

	void onGetWalkingRouteResult(MKWalkingRouteResult result, int error);

	void onGetTransitRouteResult(MKTransitRouteResult result, int error);

	void onGetPoiResult(MKPoiResult result, int type, int error);

	void onGetDrivingRouteResult(MKDrivingRouteResult result, int error);

	void onGetBusDetailResult(MKBusLineResult result, int error);

	void onGetAddrResult(MKAddrInfo result, int error);
}
