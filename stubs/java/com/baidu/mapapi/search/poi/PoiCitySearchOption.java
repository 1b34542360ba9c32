/*
 * Stand-in for the Baidu search SDK's in-city place search request
 * (com.baidu.mapapi.search.poi.PoiCitySearchOption), which is not served. The host's Geocoder
 * searches by name only, so the city, the city limit and the detail scope are taken without
 * effect.
 */
package com.baidu.mapapi.search.poi;

public class PoiCitySearchOption {

    String keyword = "";
    int pageCapacity = 10;
    int pageNum;

    public PoiCitySearchOption city(String city) {
        return this;
    }

    public PoiCitySearchOption cityLimit(boolean limit) {
        return this;
    }

    public PoiCitySearchOption keyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    public PoiCitySearchOption pageCapacity(int pageCapacity) {
        this.pageCapacity = pageCapacity;
        return this;
    }

    public PoiCitySearchOption scope(int scope) {
        return this;
    }

    public PoiCitySearchOption pageNum(int pageNum) {
        this.pageNum = pageNum;
        return this;
    }
}
