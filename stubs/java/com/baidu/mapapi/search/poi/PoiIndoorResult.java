/*
 * Stand-in for the Baidu search SDK's PoiIndoorResult (com.baidu.mapapi.search.poi.PoiIndoorResult), which is not served.
 * Only in-city searches are made, so none is ever made.
 */
package com.baidu.mapapi.search.poi;

public class PoiIndoorResult {
}
