/*
 * Holds one page of CommentInfo entries with page and total, extending BaseResponse. The list
 * starts empty, and toString prints the base error and message before its own fields.
 */
package com.pelneren.xunwei.protocol.response;

import com.pelneren.base.utils.StringHelper;
import com.pelneren.xunwei.data.CommentInfo;

import java.util.ArrayList;

public class CommentList extends BaseResponse {

    public ArrayList<CommentInfo> list = new ArrayList<CommentInfo>();

    public int page;

    public int total;

    @Override
    public String toString() {
        return super.toString() + "CommentList{" +
                "list=" + StringHelper.collectionToString(list) +
                ", page=" + page +
                ", total=" + total +
                "}";
    }
}
