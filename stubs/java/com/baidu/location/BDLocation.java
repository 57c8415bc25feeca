// Stand-in for Baidu location's fix (com.baidu.location.BDLocation); the app reads none of its fields.
package com.baidu.location;

/**
 * Empty here, while Baidu's BDLocation carries latitude, longitude and a location type.
 */
public class BDLocation {
}
