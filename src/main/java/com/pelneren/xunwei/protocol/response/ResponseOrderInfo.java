/*
 * Holds one page of OrderInfoV2 entries with page and total. It has the same fields as
 * ResponseOrderInfoV2, and its toString prints error and message first, then output labelled
 * OrderInfo.
 */
package com.pelneren.xunwei.protocol.response;

import com.pelneren.base.utils.StringHelper;
import com.pelneren.xunwei.data.OrderInfoV2;

import java.util.ArrayList;

public class ResponseOrderInfo extends BaseResponse {

    public ArrayList<OrderInfoV2> list = new ArrayList<OrderInfoV2>();

    public int page;

    public int total;

    @Override
    public String toString() {
        return super.toString() + "OrderInfo{" +
                "list=" + StringHelper.collectionToString(list) +
                ", page=" + page +
                ", total=" + total +
                '}';
    }
}
