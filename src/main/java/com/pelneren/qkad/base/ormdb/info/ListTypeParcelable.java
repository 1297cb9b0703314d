/*
 * Serializes a list of already converted column values through JSONParcel and reads it back, with
 * the column's DataType choosing the typed write and read for each item. writeToParcel stores the
 * item count under "length" and each item under its index as a string key ("0", "1", ...);
 * readFromParcel reads that count and then each index in order, appending to mDatas. Example: two
 * items are written as "length" = 2 plus keys "0" and "1".
 */
package com.pelneren.qkad.base.ormdb.info;

import com.pelneren.qkad.base.util.JSONParcel;
import com.pelneren.qkad.base.util.JSONParcelableI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ListTypeParcelable implements JSONParcelableI {
    /**
     * Dates arrive here as Long milliseconds and booleans as Integer 1 or 0, because DataManager
     * converts each element before writing.
     */
    private void writeItem(JSONParcel parcel, int idx, Object val, DataType type) throws JSONException {
        String key = String.valueOf(idx);
        switch (type) {
            case TYPE_STRING:
            case TYPE_JSON:
            case TYPE_ENUM:
                parcel.writeString(key, (String) val);
                break;
            case TYPE_DATE:
            case TYPE_LONG:
                parcel.writeLong(key, (Long) val);
                break;
            case TYPE_BOOLEAN:
            case TYPE_SHORT:
            case TYPE_INT:
                // Shorts pass through transValueToSql unchanged, so they are widened here.
                parcel.writeInt(key, ((Number) val).intValue());
                break;
            case TYPE_FLOAT:
                parcel.writeFloat(key, (Float) val);
                break;
            case TYPE_DOUBLE:
                parcel.writeDouble(key, (Double) val);
                break;
        }
    }

    private Object readItem(JSONParcel parcel, int idx, DataType type) throws JSONException {
        Object value = null;
        String key = String.valueOf(idx);
        switch (type) {
            case TYPE_STRING:
            case TYPE_JSON:
            case TYPE_ENUM:
                value = parcel.readString(key);
                break;
            case TYPE_DATE:
            case TYPE_LONG:
                value = parcel.readLong(key);
                break;
            // Shorts were written as ints, so they are narrowed back here to match the field's
            // type.
            case TYPE_SHORT:
                value = (short) parcel.readInt(key);
                break;
            // Booleans come back as Integer, and DataManager then maps 0 to false and anything
            // else to true.
            case TYPE_BOOLEAN:
            case TYPE_INT:
                value = parcel.readInt(key);
                break;
            case TYPE_FLOAT:
                value = parcel.readFloat(key);
                break;
            case TYPE_DOUBLE:
                value = parcel.readDouble(key);
                break;
        }
        return value;
    }


    /**
     * readFromParcel appends, so reading into a non-empty instance keeps the old items ahead of
     * the new ones.
     */
    public List<Object> mDatas = new ArrayList<>();
    public DataType mType;

    public ListTypeParcelable(DataType type) {
        this.mType = type;
    }

    @Override
    public void readFromParcel(JSONParcel inParcel) throws JSONException {
        int len = inParcel.readInt("length");
        for (int i = 0; i < len; i ++) {
            Object obj = readItem(inParcel, i, mType);
            mDatas.add(obj);
        }
    }

    @Override
    public void writeToParcel(JSONParcel outParcel) throws JSONException {
        int len = mDatas.size();
        outParcel.writeInt("length", len);
        for (int i = 0; i < len; i ++) {
            Object obj = mDatas.get(i);
            writeItem(outParcel, i, obj, mType);
        }
    }

}
