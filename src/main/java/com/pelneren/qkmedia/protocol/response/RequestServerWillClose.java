/*
 * Parses the server's notice that it will close, which carries two numbers after the header, and
 * passes it between processes as a Parcelable. The parent's Parcel order is extended with
 * closeType, then intervalTime. The Parcel constructor reads them back in that same order.
 */
package com.pelneren.qkmedia.protocol.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelneren.qkmedia.protocol.ProtocolHead;
import com.pelneren.qkmedia.util.NumberZip;

public class RequestServerWillClose extends BaseResponse implements Parcelable {

    public int closeType;
    public int intervalTime;
    
    public RequestServerWillClose(Parcel source) {
        super(source);

        this.closeType = source.readInt();
        this.intervalTime = source.readInt();
    }
    
    public RequestServerWillClose(byte[] data) {
        super(data);
    }
    

    public static RequestServerWillClose getInstance(byte[] data) {
        RequestServerWillClose result = new RequestServerWillClose(data);
        return result;

    }

    public int describeContents() {
        return 0;
    }

    @Override
    public void parseData() {
        this.dataLen = ProtocolHead.parseProtocolHead(this, this.data);
        // closeType and intervalTime are consecutive packed numbers; each read moves dataLen to
        // the offset that NumberZip returns.
        long[] temp = NumberZip.numberUnzip(this.data, this.dataLen);
        this.dataLen = (int) temp[0];
        this.closeType = (int) temp[1];
        
        temp = NumberZip.numberUnzip(this.data, this.dataLen);
        this.dataLen = (int) temp[0];
        this.intervalTime = (int) temp[1];
    }

    @Override
    public String toString() {
        return super.toString() + "RequestServerWillClose [closeType=" + closeType + ", intervalTime=" + intervalTime + "]";
    }
    
    @Override
    public void writeToParcel(Parcel d, int flags) {
        super.writeToParcel(d, flags);

        // These writes must stay in the order the Parcel constructor reads them, after the header
        // fields.
        d.writeInt(this.closeType);
        d.writeInt(this.intervalTime);
    }

    /**
     * Lets Android rebuild the object from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<RequestServerWillClose> CREATOR = new Parcelable.Creator<RequestServerWillClose>() {
        public RequestServerWillClose createFromParcel(Parcel source) {
            return new RequestServerWillClose(source);
        }

        public RequestServerWillClose[] newArray(int size) {
            return new RequestServerWillClose[size];
        }
    };
}
