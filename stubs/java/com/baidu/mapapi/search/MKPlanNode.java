package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/* Stand-in for the Baidu map SDK (not served by any registry): a map renderer and route service, plain here. */
public class MKPlanNode {
	public GeoPoint pt;
}
