/*
 * Parses a paged list of app states from a reply and carries it through a Parcel. After the header
 * and error code, the payload holds page, a declared entry count, and then one triple of appId,
 * flags and status per entry. All of these are packed numbers read with NumberZip. Each entry
 * becomes a ResponseAppState, which is Parcelable on its own, so the list is written with
 * writeList and read back with readArrayList.
 */
package com.pelneren.qkmedia.protocol.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelneren.qkmedia.util.NumberZip;

import java.util.ArrayList;

public class ResponseAppStatus extends BaseResponse implements Parcelable {

    public int page;
    /**
     * Count sent by the server; apps may hold fewer entries when the payload runs out.
     */
    public int arrayLength;

    public static class ResponseAppState implements Parcelable {
        public int appId;
        public int flags;
        public int status;

        public ResponseAppState() {
            
        }

        /**
         * Reads the three ints in the order writeToParcel writes them.
         */
        public ResponseAppState(Parcel source) {
            this.appId = source.readInt();
            this.flags = source.readInt();
            this.status = source.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel d, int flags) {
            d.writeInt(this.appId);
            d.writeInt(this.flags);
            d.writeInt(this.status);
        }

        public static final Parcelable.Creator<ResponseAppState> CREATOR = new Parcelable.Creator<ResponseAppState>() {
            public ResponseAppState createFromParcel(Parcel source) {
                return new ResponseAppState(source);
            }

            public ResponseAppState[] newArray(int size) {
                return new ResponseAppState[size];
            }
        };
    }

    /**
     * Stays null when the reply carries a nonzero error.
     */
    public ArrayList<ResponseAppState> apps;

    public ResponseAppStatus(Parcel source) {

        super(source);

        this.page = source.readInt();
        this.arrayLength = source.readInt();

        // The class loader lets the list reader find the ResponseAppState CREATOR for each
        // element.
        this.apps = source.readArrayList(getClass().getClassLoader());
    }

    public ResponseAppStatus(byte[] data) {
        super(data);
    }

    public static ResponseAppStatus getInstance(byte[] data) {
        ResponseAppStatus result = new ResponseAppStatus(data);
        return result;
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return super.toString() + 
                "ResponseAppStatus [page=" + page + ", arrayLength=" + arrayLength + ", apps=" + apps + "]";
    }

    @Override
    public void writeToParcel(Parcel d, int flags) {
        super.writeToParcel(d, flags);

        d.writeInt(this.page);
        d.writeInt(this.arrayLength);
        // Order must match the Parcel constructor: header fields, page, arrayLength, then the
        // list.
        d.writeList(this.apps);
    }

    @Override
    public void parseData() {

        // The body is read only on success; otherwise page, arrayLength and apps keep their
        // defaults.
        if (this.error == 0) {
            long[] ret = NumberZip.numberUnzip(this.data, this.dataLen);
            this.dataLen = (int) ret[0];
            this.page = (int) ret[1];

            ret = NumberZip.numberUnzip(this.data, this.dataLen);
            this.dataLen = (int) ret[0];
            this.arrayLength = (int) ret[1];

            this.apps = new ArrayList<ResponseAppState>();
            // Stops after arrayLength entries or once the cursor reaches the end of data,
            // whichever comes first. Example: with arrayLength 5 but bytes for only 2 entries,
            // dataLen equals data.length after the second triple, so the loop ends with 2 entries.
            for (int i = 0; i < this.arrayLength && this.dataLen < this.data.length; ++i) {
                ResponseAppState app = new ResponseAppState();

                ret = NumberZip.numberUnzip(this.data, this.dataLen);
                this.dataLen = (int) ret[0];
                app.appId = (int) ret[1];

                ret = NumberZip.numberUnzip(this.data, this.dataLen);
                this.dataLen = (int) ret[0];
                app.flags = (int) ret[1];

                ret = NumberZip.numberUnzip(this.data, this.dataLen);
                this.dataLen = (int) ret[0];
                app.status = (int) ret[1];

                this.apps.add(app);
            }
        }
    }

    public static final Parcelable.Creator<ResponseAppStatus> CREATOR = new Parcelable.Creator<ResponseAppStatus>() {
        public ResponseAppStatus createFromParcel(Parcel source) {
            return new ResponseAppStatus(source);
        }

        public ResponseAppStatus[] newArray(int size) {
            return new ResponseAppStatus[size];
        }
    };

}
