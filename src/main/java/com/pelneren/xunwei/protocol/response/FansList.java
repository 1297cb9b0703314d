/*
 * Holds one page of FansInfo entries with page and total, extending BaseResponse. The list starts
 * empty, and toString prints its own fields first and the base error and message last.
 */
package com.pelneren.xunwei.protocol.response;

import com.pelneren.base.utils.StringHelper;
import com.pelneren.xunwei.data.FansInfo;

import java.util.ArrayList;

public class FansList extends BaseResponse {

    public ArrayList<FansInfo> list = new ArrayList<>();

    public int page;

    public int total;

    @Override
    public String toString() {
        return "FansList{" +
                "list=" + StringHelper.collectionToString(list) +
                ", page=" + page +
                ", total=" + total +
                "}" + super.toString();
    }
}
