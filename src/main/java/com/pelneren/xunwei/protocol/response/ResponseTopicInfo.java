/*
 * Wraps one TopicInfo in a response that can also pass through an Android Parcel. Only topic is
 * written, so error and message are not carried across a parcel.
 */
package com.pelneren.xunwei.protocol.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelneren.xunwei.data.TopicInfo;

public class ResponseTopicInfo extends BaseResponse implements Parcelable {
    public TopicInfo topic;

    /**
     * A new instance gets an empty TopicInfo, so topic is non-null until replaced.
     */
    public ResponseTopicInfo() {
        topic = new TopicInfo();
    }

    /**
     * Private, so it is reached only through CREATOR; TopicInfo's own class loader is used to find
     * that class while reading.
     */
    private ResponseTopicInfo(Parcel in) {
        topic = in.readParcelable(TopicInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag 1 equals Parcelable.PARCELABLE_WRITE_RETURN_VALUE and is passed on to the
        // topic's own writeToParcel.
        dest.writeParcelable(topic, 1);
    }

    public static final Creator<ResponseTopicInfo> CREATOR = new Creator<ResponseTopicInfo>() {
        @Override
        public ResponseTopicInfo createFromParcel(Parcel in) {
            return new ResponseTopicInfo(in);
        }

        @Override
        public ResponseTopicInfo[] newArray(int size) {
            return new ResponseTopicInfo[size];
        }
    };

    @Override
    public String toString() {
        // The base fields come first, followed by output labelled FlavorInfo{.
        return super.toString() + "FlavorInfo{" +
                "topic=" + topic +
                "}";
    }
}
