/*
 * Stand-in for the Baidu search SDK's forward geocode result
 * (com.baidu.mapapi.search.geocode.GeoCodeResult), which is not served. No forward geocode is ever
 * asked for, so none is made.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
