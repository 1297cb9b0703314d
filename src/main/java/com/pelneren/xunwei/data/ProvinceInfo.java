package com.pelneren.xunwei.data;

import java.util.List;

/**
 * One province with its list of cities; citys may be null.
 */
public class ProvinceInfo {
    public AddressInfo province;
    public List<AddressInfo> citys;
}
