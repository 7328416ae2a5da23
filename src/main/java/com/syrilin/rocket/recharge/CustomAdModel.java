/*
 * Plain data with three public fields and no logic; a field that is never set keeps its default of
 * zero or null.
 */
package com.syrilin.rocket.recharge;

/**
 * One custom ad from the ad service: HomeActivity fills it from the JSON entry.
 */
public class CustomAdModel {
    public int id;
    public String image_url;
    public String link;
}
