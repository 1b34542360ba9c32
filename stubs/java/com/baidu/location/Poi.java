/*
 * Stand-in for the Baidu location SDK's nearby place (com.baidu.location.Poi), which is not
 * served. The host's LocationManager knows no nearby places, so the stand-in's BDLocation always
 * gives an empty list and none of these is ever made.
 */
package com.baidu.location;

public class Poi {

    private String id = "";
    private String name = "";
    private double rank;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getRank() {
        return rank;
    }
}
