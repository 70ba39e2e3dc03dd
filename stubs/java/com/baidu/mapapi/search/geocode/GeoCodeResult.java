// Stand-in for the Baidu search SDK (com.baidu.mapapi.search.geocode): answer of an address-to-point lookup (never asked for by the app).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
