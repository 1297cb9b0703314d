/*
 * Holds two lists from one response, TopicInfo entries and FlavorInfo entries, both empty on a new
 * instance, plus a page number. Unlike the single-list responses, it has no total. toString prints
 * error and message first.
 */
package com.pelneren.xunwei.protocol.response;

import com.pelneren.base.utils.StringHelper;
import com.pelneren.xunwei.data.FlavorInfo;
import com.pelneren.xunwei.data.TopicInfo;

import java.util.ArrayList;

public class ResponseHomePage extends BaseResponse {
    public ArrayList<TopicInfo> topic_list = new ArrayList<TopicInfo>();

    public ArrayList<FlavorInfo> flavor_list = new ArrayList<FlavorInfo>();

    public int page;

    @Override
    public String toString() {
        return super.toString() + "ResponseHomePage{" +
                "topic_list=" + StringHelper.collectionToString(topic_list) +
                ", flavor_list=" + StringHelper.collectionToString(flavor_list) +
                ", page=" + page +
                "}";
    }
}
