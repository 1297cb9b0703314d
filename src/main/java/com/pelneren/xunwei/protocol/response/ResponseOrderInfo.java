package com.pelneren.xunwei.protocol.response;

import com.pelneren.base.utils.StringHelper;
import com.pelneren.xunwei.data.OrderInfo;

import java.util.ArrayList;

/**
 * Paged order list; the list starts empty rather than null.
 */
public class ResponseOrderInfo extends BaseResponse {

    public ArrayList<OrderInfo> list = new ArrayList<OrderInfo>();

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
