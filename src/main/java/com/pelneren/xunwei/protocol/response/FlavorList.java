/*
 * Holds one page of FlavorInfo entries with page and total, extending BaseResponse. A new instance
 * has an empty list, and toString appends the base error and message after its own fields.
 */
package com.pelneren.xunwei.protocol.response;

import com.pelneren.base.utils.StringHelper;
import com.pelneren.xunwei.data.FlavorInfo;

import java.util.ArrayList;

public class FlavorList extends BaseResponse {

    public ArrayList<FlavorInfo> list = new ArrayList<FlavorInfo>();

    public int page;

    public int total;

    @Override
    public String toString() {
        return "FlavorList{" +
                "list=" + StringHelper.collectionToString(list) +
                ", page=" + page +
                ", total=" + total +
                "}" + super.toString();
    }
}
