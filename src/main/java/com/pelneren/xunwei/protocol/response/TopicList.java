/*
 * Holds one page of TopicInfo entries with page and total. The list starts empty, and toString
 * prints the base fields last.
 */
package com.pelneren.xunwei.protocol.response;

import com.pelneren.base.utils.StringHelper;
import com.pelneren.xunwei.data.TopicInfo;

import java.util.ArrayList;

public class TopicList extends BaseResponse {

    public ArrayList<TopicInfo> list = new ArrayList<>();

    public int page;

    public int total;

    @Override
    public String toString() {
        return "TopicList{" +
                "list=" + StringHelper.collectionToString(list) +
                ", page=" + page +
                ", total=" + total +
                '}' + super.toString();
    }
}
