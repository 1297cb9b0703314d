/*
 * Parses a paged list of recent lottery results and carries it through a Parcel. After the header
 * and error code, the payload holds lotteryId, flags, page and a declared entry count. Each entry
 * then has a packed uiid, a length-prefixed string for phoneNum, a packed awardId and a packed ts.
 * Each ResponseLotteryInfo is Parcelable itself, so the list is written with writeList and read
 * back with readArrayList using this class's loader.
 */
package com.pelneren.qkmedia.protocol.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelneren.qkmedia.util.NumberZip;

import java.util.ArrayList;
import java.util.List;

public class ResponseLatestLotteryList extends BaseResponse implements Parcelable {
    public static class ResponseLotteryInfo implements Parcelable {
        public int uiid;
        public String phoneNum;
        public int awardId;
        public int ts;

        public ResponseLotteryInfo() {
        }
        
        /**
         * Reads int, String, int, int, matching the order writeToParcel uses.
         */
        public ResponseLotteryInfo (Parcel source) {
            this.uiid = source.readInt();
            this.phoneNum = source.readString();
            this.awardId = source.readInt();
            this.ts = source.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String toString() {
            return "ResponseLotteryInfo [uiid=" + uiid + ", phoneNum=" + phoneNum + ", awardId=" + awardId + ", ts=" + ts + "]";
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.uiid);
            dest.writeString(this.phoneNum);
            dest.writeInt(this.awardId);
            dest.writeInt(this.ts);
        }

        public static final Parcelable.Creator<ResponseLotteryInfo> CREATOR = new Parcelable.Creator<ResponseLotteryInfo>() {
            public ResponseLotteryInfo createFromParcel(Parcel source) {
                return new ResponseLotteryInfo(source);
            }

            public ResponseLotteryInfo[] newArray(int size) {
                return new ResponseLotteryInfo[size];
            }
        };
    }

    public int lotteryId;
    public int flags;
    public int page;
    /**
     * Declared by the server; lotteryInfos may end up shorter.
     */
    public int arrayLength;
    public List<ResponseLotteryInfo> lotteryInfos;

    public ResponseLatestLotteryList(Parcel source) {
        super(source);

        this.lotteryId = source.readInt();
        this.flags = source.readInt();
        this.page = source.readInt();
        this.arrayLength = source.readInt();

        // The class loader lets the reader find the ResponseLotteryInfo CREATOR for each element.
        this.lotteryInfos = source.readArrayList(getClass().getClassLoader());
    }

    public ResponseLatestLotteryList(byte[] data) {
        super(data);
    }

    public static ResponseLatestLotteryList getInstance(byte[] data) {
        ResponseLatestLotteryList result = new ResponseLatestLotteryList(data);
        return result;

    }

    public int describeContents() {
        return 0;
    }

    @Override
    public void parseData() {

        // On a nonzero error nothing is read, and lotteryInfos stays null.
        if (this.error == 0) {
            long[] ret = NumberZip.numberUnzip(this.data, this.dataLen);
            this.dataLen = (int) ret[0];
            this.lotteryId = (int) ret[1];

            ret = NumberZip.numberUnzip(this.data, this.dataLen);
            this.dataLen = (int) ret[0];
            this.flags = (int) ret[1];

            ret = NumberZip.numberUnzip(this.data, this.dataLen);
            this.dataLen = (int) ret[0];
            this.page = (int) ret[1];

            ret = NumberZip.numberUnzip(this.data, this.dataLen);
            this.dataLen = (int) ret[0];
            this.arrayLength = (int) ret[1];

            this.lotteryInfos = new ArrayList<ResponseLotteryInfo>();
            // Ends after arrayLength entries or when the cursor reaches the end of data.
            for (int i = 0; i < this.arrayLength && this.dataLen < this.data.length; ++i) {
                ResponseLotteryInfo lotteryInfo = new ResponseLotteryInfo();

                ret = NumberZip.numberUnzip(this.data, this.dataLen);
                this.dataLen = (int) ret[0];
                lotteryInfo.uiid = (int) ret[1];

                ret = NumberZip.numberUnzip(this.data, this.dataLen);
                this.dataLen = (int) ret[0];
                // Byte length of the phone number string that follows directly in data.
                int strlen = (int) ret[1];
                // Rejects lengths that are negative or that reach past the buffer. Example: with
                // data.length 40 and dataLen 35, strlen 8 asks for 8 of the 5 remaining bytes, so
                // the loop stops and keeps only the earlier entries.
                if (strlen < 0 || this.dataLen < 0 || strlen > this.data.length - this.dataLen) {
                    break;
                }
                byte[] strContent = new byte[strlen];
                System.arraycopy(this.data, this.dataLen, strContent, 0, strlen);
                // Decodes the bytes with the platform default charset.
                lotteryInfo.phoneNum = new String(strContent);
                // Moves the cursor past the string bytes, so awardId is read from the next byte.
                this.dataLen += strlen;

                ret = NumberZip.numberUnzip(this.data, this.dataLen);
                this.dataLen = (int) ret[0];
                lotteryInfo.awardId = (int) ret[1];

                ret = NumberZip.numberUnzip(this.data, this.dataLen);
                this.dataLen = (int) ret[0];
                lotteryInfo.ts = (int) ret[1];

                // An entry is added only after all four fields are read, so a break drops the
                // half-read entry.
                this.lotteryInfos.add(lotteryInfo);
            }
        }
    }

    @Override
    public String toString() {
        return super.toString() + "ResponseLatestLotteryList [lotteryId=" + lotteryId + ", flags=" + flags + ", page=" + page + ", arrayLength="
                + arrayLength + ", lotteryInfos=" + lotteryInfos + "]";
    }

    @Override
    public void writeToParcel(Parcel d, int flags) {
        super.writeToParcel(d, flags);

        d.writeInt(this.lotteryId);
        d.writeInt(this.flags);
        d.writeInt(this.page);
        d.writeInt(this.arrayLength);
        // The list is written last, matching the read order of the Parcel constructor.
        d.writeList(this.lotteryInfos);
    }

    public static final Parcelable.Creator<ResponseLatestLotteryList> CREATOR = new Parcelable.Creator<ResponseLatestLotteryList>() {
        public ResponseLatestLotteryList createFromParcel(Parcel source) {
            return new ResponseLatestLotteryList(source);
        }

        public ResponseLatestLotteryList[] newArray(int size) {
            return new ResponseLatestLotteryList[size];
        }
    };

}
