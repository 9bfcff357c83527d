package com.baidu.mapapi.search;

/* Stand-in for the Baidu map SDK (not served by any registry): a map renderer and route service, plain here. */
public class MKBusLineResult {
}
