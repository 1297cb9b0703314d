/*
 * Holds one page of AttentionInfo entries with page and total, on top of the error and message
 * from BaseResponse. A new instance has an empty list rather than null, so it can be iterated
 * before anything is filled in. toString prints these fields before the base fields.
 */
package com.pelneren.xunwei.protocol.response;

import com.pelneren.base.utils.StringHelper;
import com.pelneren.xunwei.data.AttentionInfo;

import java.util.ArrayList;

public class AttentionList extends BaseResponse {

    public ArrayList<AttentionInfo> list = new ArrayList<>();

    public int page;

    public int total;

    @Override
    public String toString() {
        return "AttentionList{" +
                "list=" + StringHelper.collectionToString(list) +
                ", page=" + page +
                ", total=" + total +
                "}" + super.toString();
    }
}
