package com.fenvalix.lib.manager.location;

/**
 * 经纬度获取
 */
public class LocationManager {

}
