// Stand-in for the Baidu location SDK (com.baidu.location): a location fix. Locating is not rebuilt, so no city is known.
package com.baidu.location;

public class BDLocation {
    private String city;

    public String getCity() {
        return city;
    }
}
