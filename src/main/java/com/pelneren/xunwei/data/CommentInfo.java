package com.pelneren.xunwei.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable comment with its author. comment is never null after construction; user may be null
 * (a guest comment).
 */
public class CommentInfo implements Parcelable {

    public User user;
    public Comment comment = new Comment();

    public CommentInfo() {
    }

    public CommentInfo(Parcel in) {
        user = in.readParcelable(getClass().getClassLoader());
        comment = in.readParcelable(getClass().getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(user, flags);
        dest.writeParcelable(comment, flags);
    }

    public static final Parcelable.Creator<CommentInfo> CREATOR
            = new Parcelable.Creator<CommentInfo>() {
        @Override
        public CommentInfo createFromParcel(Parcel source) {
            return new CommentInfo(source);
        }

        @Override
        public CommentInfo[] newArray(int size) {
            return new CommentInfo[size];
        }
    };

    @Override
    public String toString() {
        return "CommentInfo{" +
                "user=" + user +
                ", comment=" + comment +
                '}';
    }

    /**
     * The comment text and its time in ms.
     */
    public static class Comment implements Parcelable {

        public String content;
        public long ts;

        public Comment() {
        }

        public Comment(Parcel in) {
            content = in.readString();
            ts = in.readLong();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(content);
            dest.writeLong(ts);
        }

        public static final Parcelable.Creator<Comment> CREATOR
                = new Parcelable.Creator<Comment>() {
            @Override
            public Comment createFromParcel(Parcel source) {
                return new Comment(source);
            }

            @Override
            public Comment[] newArray(int size) {
                return new Comment[size];
            }
        };

        @Override
        public String toString() {
            return "Comment{" +
                    "content='" + content + '\'' +
                    ", ts=" + ts +
                    '}';
        }
    }
}
