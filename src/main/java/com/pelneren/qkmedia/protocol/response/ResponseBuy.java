/*
 * Parses a purchase reply into six packed numbers and passes them through a Parcel. After the
 * header and error code, parseData reads order, type, num, orderTs, payTs and state in that order.
 * Each read moves dataLen past the bytes NumberZip consumed. writeToParcel appends the same six
 * ints after the header fields, in the order the Parcel constructor reads them.
 */
package com.pelneren.qkmedia.protocol.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelneren.qkmedia.util.NumberZip;

public class ResponseBuy extends BaseResponse implements Parcelable {
    public int order;
    public int type;
    public int num;
    public int orderTs;
    public int payTs;
    public int state;

    public ResponseBuy(Parcel source) {
        super(source);

        this.order = source.readInt();
        this.type = source.readInt();
        this.num = source.readInt();

        this.orderTs = source.readInt();
        this.payTs = source.readInt();
        this.state = source.readInt();
    }

    public ResponseBuy(byte[] data) {
        super(data);
    }

    public static ResponseBuy getInstance(byte[] data) {
        ResponseBuy result = new ResponseBuy(data);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void parseData() {
        // Nothing is read for a nonzero error, so all six fields stay 0.
        if (this.error == 0) {
            long[] ret = NumberZip.numberUnzip(this.data, this.dataLen);
            this.dataLen = (int) ret[0];
            // Each (int) cast keeps the low 32 bits of the long that NumberZip returns.
            this.order = (int) ret[1];

            ret = NumberZip.numberUnzip(this.data, this.dataLen);
            this.dataLen = (int) ret[0];
            this.type = (int) ret[1];

            ret = NumberZip.numberUnzip(this.data, this.dataLen);
            this.dataLen = (int) ret[0];
            this.num = (int) ret[1];

            ret = NumberZip.numberUnzip(this.data, this.dataLen);
            this.dataLen = (int) ret[0];
            this.orderTs = (int) ret[1];

            ret = NumberZip.numberUnzip(this.data, this.dataLen);
            this.dataLen = (int) ret[0];
            this.payTs = (int) ret[1];

            ret = NumberZip.numberUnzip(this.data, this.dataLen);
            this.dataLen = (int) ret[0];
            this.state = (int) ret[1];

        }
    }

    @Override
    public String toString() {
        // The labels are Chinese for order number, purchase type, quantity, order time, payment
        // time and purchase state.
        return super.toString() + String.format("订单号：%d 购买类型：%d 购买数量：%d 下单时间：%d 付款时间：%d 购买状态：%d", order, type, num, orderTs, payTs, state);

    }

    @Override
    public void writeToParcel(Parcel d, int flags) {
        super.writeToParcel(d, flags);

        // Must stay in step with the Parcel constructor; swapping two writes would swap those
        // fields on the receiving side.
        d.writeInt(this.order);
        
        d.writeInt(this.type);
        d.writeInt(this.num);
        d.writeInt(this.orderTs);

        d.writeInt(this.payTs);
        d.writeInt(this.state);
    }

    public static final Parcelable.Creator<ResponseBuy> CREATOR = new Parcelable.Creator<ResponseBuy>() {
        public ResponseBuy createFromParcel(Parcel source) {
            return new ResponseBuy(source);
        }

        public ResponseBuy[] newArray(int size) {
            return new ResponseBuy[size];
        }
    };
}
