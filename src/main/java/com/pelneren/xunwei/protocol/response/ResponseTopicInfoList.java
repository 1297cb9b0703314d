/*
 * Holds a list of TopicInfo entries and can pass through an Android Parcel. The parcel holds only
 * the list, written by writeList and read by readArrayList with this class's loader, so error and
 * message are not carried over.
 */
package com.pelneren.xunwei.protocol.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelneren.base.utils.StringHelper;
import com.pelneren.xunwei.data.TopicInfo;

import java.util.ArrayList;

public class ResponseTopicInfoList extends BaseResponse implements Parcelable {
    public ArrayList<TopicInfo> list;

    /**
     * Leaves list null, so it must be assigned before the list is iterated.
     */
    public ResponseTopicInfoList() {
    }

    private ResponseTopicInfoList(Parcel in) {
        list = in.readArrayList(getClass().getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // For a null list, writeList writes a length of -1 and readArrayList then returns null, so
        // a null list comes back as null.
        dest.writeList(list);
    }

    public static final Creator<ResponseTopicInfoList> CREATOR = new Creator<ResponseTopicInfoList>() {
        @Override
        public ResponseTopicInfoList createFromParcel(Parcel in) {
            return new ResponseTopicInfoList(in);
        }

        @Override
        public ResponseTopicInfoList[] newArray(int size) {
            return new ResponseTopicInfoList[size];
        }
    };

    @Override
    public String toString() {
        return super.toString() + "FlavorInfoList{" +
                "list=" + StringHelper.collectionToString(list) +
                "}";
    }
}
