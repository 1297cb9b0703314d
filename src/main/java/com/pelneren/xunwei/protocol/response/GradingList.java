/*
 * Holds one page of GradingInfo entries with page and total, extending BaseResponse. The list
 * starts empty, and toString prints the base error and message before its own fields.
 */
package com.pelneren.xunwei.protocol.response;

import com.pelneren.base.utils.StringHelper;
import com.pelneren.xunwei.data.GradingInfo;

import java.util.ArrayList;

public class GradingList extends BaseResponse {

    public ArrayList<GradingInfo> list = new ArrayList<GradingInfo>();

    public int page;

    public int total;

    @Override
    public String toString() {
        return super.toString() + "GradingList{" +
                "list=" + StringHelper.collectionToString(list) +
                ", page=" + page +
                ", total=" + total +
                "}";
    }
}
