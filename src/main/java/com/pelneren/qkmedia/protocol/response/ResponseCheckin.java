/*
 * Parses a check-in reply holding point, totalPoint, flag and serverTs as consecutive packed
 * numbers after the header and error code, and carries them through a Parcel. parseData reads them
 * only when error is 0, advancing dataLen after each read. writeToParcel and the Parcel
 * constructor use the same order after the header fields.
 */
package com.pelneren.qkmedia.protocol.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelneren.qkmedia.util.NumberZip;

public class ResponseCheckin extends BaseResponse implements Parcelable {
    public int point;
    public int totalPoint;
    public int flag;
    /**
     * Package-private, yet it is still parsed, printed and written to the Parcel like the public
     * fields.
     */
    int serverTs;

    public ResponseCheckin(Parcel source) {
        super(source);

        this.point = source.readInt();
        this.totalPoint = source.readInt();
        this.flag = source.readInt();
        this.serverTs = source.readInt();
    }

    public ResponseCheckin(byte[] data) {
        super(data);
    }

    public static ResponseCheckin getInstance(byte[] data) {
        ResponseCheckin result = new ResponseCheckin(data);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void parseData() {
        // A nonzero error leaves all four fields at 0.
        if (this.error == 0) {
            long[] ret = NumberZip.numberUnzip(this.data, this.dataLen);
            this.dataLen = (int) ret[0];
            this.point = (int) ret[1];

            ret = NumberZip.numberUnzip(this.data, this.dataLen);
            this.dataLen = (int) ret[0];
            this.totalPoint = (int) ret[1];

            ret = NumberZip.numberUnzip(this.data, this.dataLen);
            this.dataLen = (int) ret[0];
            this.flag = (int) ret[1];

            ret = NumberZip.numberUnzip(this.data, this.dataLen);
            this.dataLen = (int) ret[0];
            this.serverTs = (int) ret[1];
        }
    }

    @Override
    public String toString() {
        return super.toString() + "ResponseCheckin [point=" + point + ", totalPoint=" + totalPoint + ", flag=" + flag + ", serverTs=" + serverTs + "]";
    }

    @Override
    public void writeToParcel(Parcel d, int flags) {
        super.writeToParcel(d, flags);

        // Appended after the header fields in the order the Parcel constructor reads them back.
        d.writeInt(this.point);
        d.writeInt(this.totalPoint);
        d.writeInt(this.flag);
        d.writeInt(this.serverTs);
    }

    /**
     * Android calls this to rebuild the object through the Parcel constructor.
     */
    public static final Parcelable.Creator<ResponseCheckin> CREATOR = new Parcelable.Creator<ResponseCheckin>() {
        public ResponseCheckin createFromParcel(Parcel source) {
            return new ResponseCheckin(source);
        }

        public ResponseCheckin[] newArray(int size) {
            return new ResponseCheckin[size];
        }
    };

}
