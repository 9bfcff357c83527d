package com.baidu.mapapi.map;

/* Stand-in for the Baidu map SDK (not served by any registry): a map renderer and route service, plain here. */
public class Overlay {
}
