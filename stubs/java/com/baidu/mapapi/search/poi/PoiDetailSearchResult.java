/*
 * Stand-in for the Baidu search SDK's PoiDetailSearchResult (com.baidu.mapapi.search.poi.PoiDetailSearchResult), which is not served.
 * Only in-city searches are made, so none is ever made.
 */
package com.baidu.mapapi.search.poi;

public class PoiDetailSearchResult {
}
