/*
 * Holds one lottery entry in two forms: a row of table_lottery through the DBField column names
 * declared below, and a Parcelable that can be passed between Android components. writeToParcel
 * and the Parcel constructor move the same nine fields in the same order, so a field added to one
 * must be added to the other at the same position. The poster address is stored raw and is only
 * rewritten through RequestHelper when getShowbill reads it.
 */
package com.pelneren.qkmedia.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelneren.qkad.base.ormdb.annotation.DBField;
import com.pelneren.qkad.base.ormdb.annotation.DBTable;
import com.pelneren.qkmedia.protocol.RequestHelper;

/**
 * 乐透抽奖实体
 */

@DBTable(name = "table_lottery")
public class LotteryInfo implements Parcelable {

    public static final String COLUMN_NAME_ID = "id";           // 数据库列: 乐透Id
    public static final String COLUMN_NAME_TITLE = "title";     // 数据库列: 乐透标题
    public static final String COLUMN_NAME_DETAILED = "detailed"; // 数据库列: 乐透详情
    public static final String COLUMN_NAME_SHOWBILL = "showbill"; // 数据库列: 乐透海报
    public static final String COLUMN_NAME_CONSUME = "consume"; // 乐透要的u币金额
    public static final String COLUMN_NAME_DAILY = "daily";    // 乐透每天次数上限
    public static final String COLUMN_NAME_COMMENCED = "commenced"; // 兑换开始日期
    public static final String COLUMN_NAME_EXPIRED = "expired";  // 兑换结束日期
    public static final String COLUMN_NAME_SORT_NO = "sort_no";

    /**
     * id = true makes this column the row key for the ORM.
     */
    @DBField(name = COLUMN_NAME_ID, id = true)
    public int id;

    @DBField(name = COLUMN_NAME_TITLE)
    public String title;
    @DBField(name = COLUMN_NAME_DETAILED)
    public String detailed;

    /**
     * The field is private so callers reach it through getShowbill, which converts it. The field
     * itself keeps the raw string, and that raw string is what gets stored and parceled.
     */
    @DBField(name = COLUMN_NAME_SHOWBILL)
    private String showbill;
    
    @DBField(name = COLUMN_NAME_CONSUME)
    public int consume;
    @DBField(name = COLUMN_NAME_DAILY)
    public int daily;
    @DBField(name = COLUMN_NAME_COMMENCED)
    public String commenced;
    @DBField(name = COLUMN_NAME_EXPIRED)
    public String expired;
    @DBField(name = COLUMN_NAME_SORT_NO)
    public int sort_no;

    public LotteryInfo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: int, three strings, two
     * ints, two strings, int. A mismatch would shift every later read onto the wrong field.
     */
    public LotteryInfo(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.detailed = in.readString();
        this.showbill = in.readString();
        this.consume = in.readInt();
        this.daily = in.readInt();
        this.commenced = in.readString();
        this.expired = in.readString();
        this.sort_no = in.readInt();
    }

    public String getShowbill() {
        // The conversion runs on every call and is never cached. The stored field stays unchanged,
        // so setShowbill followed by getShowbill returns the converted form, not the argument.
        return RequestHelper.transformToDifiUrl(showbill);
    }

    public void setShowbill(String showbill) {
        this.showbill = showbill;
    }

    @Override
    public int describeContents() {
        // Returns zero because none of the written fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.detailed);
        dest.writeString(this.showbill);
        dest.writeInt(this.consume);
        dest.writeInt(this.daily);
        dest.writeString(this.commenced);
        dest.writeString(this.expired);
        dest.writeInt(this.sort_no);
    }

    /**
     * Parcel uses this to rebuild instances, and it delegates to the Parcel constructor, so the
     * read order lives in one place.
     */
    public static final Parcelable.Creator<LotteryInfo> CREATOR = new Parcelable.Creator<LotteryInfo>() {
        public LotteryInfo createFromParcel(Parcel source) {
            return new LotteryInfo(source);
        }

        public LotteryInfo[] newArray(int size) {
            return new LotteryInfo[size];
        }
    };
}
