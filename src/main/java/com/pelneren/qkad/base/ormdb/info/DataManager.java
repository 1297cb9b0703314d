/*
 * Builds column metadata for an entity class by reflection and converts field values to and from
 * their stored SQL form. parseInfo must run first: it reads the class's declared fields into a
 * DaoInfo, adds a generated integer key when no field is a primary key, validates the result and
 * keeps it for later calls. setValueToEntity, getValueFromEntity and preProcessValue then look up
 * a column by name and route the value by element type (single value or list) and then by
 * DataType. When built with crypt on, string, enum and JSON values, and names passed to
 * preProcessName or postProcessName, go through UtilsCrypt in both directions.
 */
package com.pelneren.qkad.base.ormdb.info;

import com.pelneren.qkad.base.crypt.UtilsCrypt;
import com.pelneren.qkad.base.ormdb.DBException;
import com.pelneren.qkad.base.ormdb.reflect.ClassHelper;
import com.pelneren.qkad.base.ormdb.reflect.FieldHelper;
import com.pelneren.qkad.base.ormdb.reflect.ReflectUtil;
import com.pelneren.qkad.util.Trace;
import com.pelneren.qkad.base.util.JSONParcel;
import com.pelneren.qkad.base.util.JSONParcelableI;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DataManager {

    private static final String COMP = "base";
    private static final String MOD = "ormdb";
    private static final String DEFAULT_PRIMARY_KEY_NAME = "__id";

    /**
     * Fixed at construction; it decides whether every string-like value and every processed name
     * goes through UtilsCrypt.
     */
    private boolean mIsCrypt;
    /**
     * Set by parseInfo; the lookup methods dereference it, so calling them before parseInfo throws
     * a NullPointerException.
     */
    private DaoInfo mDaoInfo;

    /**
     * Static and final fields are excluded, so constants declared on the entity never become
     * columns.
     */
    private boolean isNeedAsColumn(Field f) {
        if ((FieldHelper.isIgnore(f)) || (f.isEnumConstant())) {
            return false;
        }
        int mod = f.getModifiers();
        if (Modifier.isStatic(mod) || Modifier.isFinal(mod)) {
            return false;
        }
        return true;
    }

    private void fillColumnInfos(DaoInfo daoInfo, Class<?> cls) {
        // getDeclaredFields returns only this class's own fields, so fields inherited from a
        // superclass are not mapped.
        Field[] fields = cls.getDeclaredFields();
        for (Field f : fields) {
            if (!isNeedAsColumn(f)) {
                continue;
            }
            DataType type = FieldHelper.getDataType(f);
            // Fields whose Java type FieldHelper cannot map to a DataType are skipped without any
            // error.
            if (type == null) {
                continue;
            }
            ColumnInfo cinfo = new ColumnInfo();
            cinfo.mColName = FieldHelper.getColumnName(f);
            cinfo.mElmType = FieldHelper.getElmType(f);
            cinfo.mType = type;
            cinfo.mField = f;
            cinfo.mIsPrimaryKey = FieldHelper.isPrimaryKey(f);
            cinfo.mIsAutoIncr = FieldHelper.isAutoIncr(f);
            // A repeated column name would appear twice in mColNames while the map keeps only the
            // later ColumnInfo.
            daoInfo.mColNames.add(cinfo.mColName);
            daoInfo.mColInfos.put(cinfo.mColName, cinfo);
        }
    }

    /**
     * Numbers pass through unchanged, booleans become 1 or 0, dates become epoch milliseconds,
     * enums their name and JSON objects their marshalled string; string-like results are encrypted
     * when crypt is on. Example: a Date one second past the epoch is stored as 1000L.
     */
    private Object transValueToSqlForSingleType(Object value, ColumnInfo cinfo) {
        Object ret = null;
        switch (cinfo.mType) {
            case TYPE_INT:
            case TYPE_LONG:
            case TYPE_SHORT:
            case TYPE_FLOAT:
            case TYPE_DOUBLE:
                ret = value;
                break;
            case TYPE_BOOLEAN:
                if ((Boolean) value == true) {
                    ret = 1;
                } else {
                    ret = 0;
                }
                break;
            case TYPE_DATE:
                ret = ((Date) value).getTime();
                break;
            case TYPE_STRING:
                if (mIsCrypt) {
                    ret = UtilsCrypt.encryptStr((String) value);
                } else {
                    ret = value;
                }
                break;
            case TYPE_ENUM:
                // A null enum or JSON value stays null and is not encrypted.
                if (value != null) {
                    String strValue = ((Enum<?>) value).name();
                    if (mIsCrypt) {
                        ret = UtilsCrypt.encryptStr(strValue);
                    } else {
                        ret = strValue;
                    }
                }
                break;
            case TYPE_JSON:
                if (value != null) {
                    JSONParcel parcel = new JSONParcel();
                    String strValue = parcel.marsh((JSONParcelableI) value);
                    if (mIsCrypt) {
                        ret = UtilsCrypt.encryptStr(strValue);
                    } else {
                        ret = strValue;
                    }
                }
                break;
        }
        return ret;
    }

    /**
     * Lists take the list path, which converts each element by the single-value rules and then
     * serializes them together; any other element type is logged and yields null.
     */
    private Object transValueToSql(Object value, ColumnInfo cinfo) {
        Object ret = null;
        if (cinfo.mElmType == ElementType.TYPE_SINGLE) {
            ret = transValueToSqlForSingleType(value, cinfo);
        } else if (cinfo.mElmType == ElementType.TYPE_LIST) {
            ret = transValueToSqlForListType(value, cinfo);
        } else {
            Trace.logE(COMP, MOD, "Dao transValueToSql wrong, element type {} not support", cinfo.mElmType);
        }
        return ret;
    }

    /**
     * Reverses the to-SQL conversion: 0 reads back as false and any other integer as true, a Long
     * becomes a Date, and an enum is looked up by name on the field's raw type after optional
     * decryption.
     */
    private Object transValueFromSqlForSingleType(Object value, ColumnInfo cinfo) {
        Object ret = null;
        switch (cinfo.mType) {
            case TYPE_INT:
            case TYPE_LONG:
            case TYPE_SHORT:
            case TYPE_FLOAT:
            case TYPE_DOUBLE:
                ret = value;
                break;
            case TYPE_BOOLEAN:
                if ((Integer) value == 0) {
                    ret = false;
                } else {
                    ret = true;
                }
                break;
            case TYPE_DATE:
                ret = new Date((Long) value);
                break;
            case TYPE_STRING:
                if (mIsCrypt) {
                    ret = UtilsCrypt.decryptStr((String) value);
                } else {
                    ret = value;
                }
                break;
            case TYPE_ENUM:
                String enumStr = null;
                if (mIsCrypt) {
                    enumStr = UtilsCrypt.decryptStr((String) value);
                } else {
                    enumStr = (String) value;
                }
                ret = ReflectUtil.getEnumByName(FieldHelper.getRawType(cinfo.mField), enumStr);
                break;
            case TYPE_JSON:
                if (value != null) {
                    String jsonStr = null;
                    if (mIsCrypt) {
                        jsonStr = UtilsCrypt.decryptStr((String) value);
                    } else {
                        jsonStr = (String) value;
                    }
                    JSONParcel parcel = new JSONParcel();
                    // The JSON is unmarshalled into a fresh instance of the field's raw type, not
                    // into any object the entity already holds.
                    JSONParcelableI jsonObj = (JSONParcelableI) ClassHelper.newObject(FieldHelper.getRawType(cinfo.mField));
                    parcel.unmarsh(jsonObj, jsonStr);
                    ret = jsonObj;
                }
                break;
        }
        return ret;
    }

    private Object transValueFromSql(Object value, ColumnInfo cinfo) {
        Object ret = null;
        if (cinfo.mElmType == ElementType.TYPE_SINGLE) {
            ret = transValueFromSqlForSingleType(value, cinfo);
        } else if (cinfo.mElmType == ElementType.TYPE_LIST) {
            ret = transValueFromSqlForListType(value, cinfo);
        } else {
            Trace.logE(COMP, MOD, "Dao transValueFromSql wrong, element type {} not support", cinfo.mElmType);
        }
        return ret;
    }

    /**
     * Unknown columns and the generated __id column, whose mField is null, are skipped, so the
     * generated key is never written into the entity.
     */
    public <T> void setValueToEntity(T entity, String colName, Object value) {
        ColumnInfo cinfo = mDaoInfo.mColInfos.get(colName);
        if ((cinfo != null) && (cinfo.mField != null)) {
            FieldHelper.setValue(entity, transValueFromSql(value, cinfo), cinfo.mField);
        }
    }

    /**
     * Returns null for unknown columns and for the generated key column, since neither has a field
     * to read.
     */
    public <T> Object getValueFromEntity(T entity, String colName) {
        Object ret = null;
        ColumnInfo cinfo = mDaoInfo.mColInfos.get(colName);
        if ((cinfo != null) && (cinfo.mField != null)) {
            ret = transValueToSql(FieldHelper.getValue(entity, cinfo.mField), cinfo);
        }
        return ret;
    }

    public DataManager(boolean isCrypt) {
        mIsCrypt = isCrypt;
    }

    /**
     * Rejects a missing key name, no columns, any column without a type, or more than one
     * primary-key column. Example: two fields marked as primary keys give nums = 2, so parseInfo
     * throws.
     */
    private boolean checkValid(DaoInfo daoInfo) {
        if (daoInfo.mIDName == null) {
            Trace.logE(COMP, MOD, "DataManager checkValid wrong, mIDName is NULL");
            return false;
        }
        if (daoInfo.mColNames.size() == 0) {
            Trace.logE(COMP, MOD, "DataManager checkValid wrong, mColNames is Empty");
            return false;
        }
        int nums = 0;
        for (ColumnInfo cinfo : daoInfo.mColInfos.values()) {
            if (cinfo.mType == null) {
                Trace.logE(COMP, MOD, "DataManager checkValid wrong, column {} type is Empty", cinfo.mColName);
                return false;
            }
            if (cinfo.mIsPrimaryKey) {
                nums ++;
            }
        }
        if (nums > 1) {
            Trace.logE(COMP, MOD, "DataManager checkValid wrong, primary key is too much, num is {}", nums);
            return false;
        }
        return true;
    }

    /**
     * Returns the first primary-key column met while iterating a HashMap, whose order is
     * unspecified; this matters only when several keys exist, and checkValid then rejects the
     * class.
     */
    private String getIDName(DaoInfo daoInfo) {
        for (ColumnInfo cinfo : daoInfo.mColInfos.values()) {
            if (cinfo.mIsPrimaryKey) {
                return cinfo.mColName;
            }
        }
        return null;
    }

    /**
     * The synthetic column is INT, primary key and auto-increment, so isAutoIncr is true for it;
     * it has no field and comes after all field columns in mColNames.
     */
    private void initDefaultPrimaryKey(DaoInfo daoInfo) {
        ColumnInfo cinfo = new ColumnInfo();
        cinfo.mColName = DEFAULT_PRIMARY_KEY_NAME;
        cinfo.mType = DataType.TYPE_INT;
        cinfo.mElmType = ElementType.TYPE_SINGLE;
        cinfo.mField = null;
        cinfo.mIsPrimaryKey = true;
        cinfo.mIsAutoIncr = true;
        daoInfo.mColNames.add(cinfo.mColName);
        daoInfo.mColInfos.put(cinfo.mColName, cinfo);
        daoInfo.mIDName = cinfo.mColName;
    }

    /**
     * The stored text is unmarshalled into typed items, then each item goes through the
     * single-value conversion. Example: a boolean list stored as items 1 and 0 comes back as
     * [true, false] in a new ArrayList.
     */
    private Object transValueFromSqlForListType(Object value, ColumnInfo cinfo) {
        JSONParcel parcel = new JSONParcel();
        ListTypeParcelable parcelable = new ListTypeParcelable(cinfo.mType);
        parcel.unmarsh(parcelable, (String) value);
        List<Object> list = new ArrayList<>();
        for (Object obj : parcelable.mDatas) {
            list.add(transValueFromSqlForSingleType(obj, cinfo));
        }
        return list;
    }

    /**
     * Each element is converted first, so under crypt every string element is encrypted on its own
     * while the surrounding serialized text is not.
     */
    private Object transValueToSqlForListType(Object value, ColumnInfo cinfo) {
        ListTypeParcelable parcelable = new ListTypeParcelable(cinfo.mType);
        List<Object> list = (List<Object>) value;
        for (Object obj : list) {
            Object objValue = transValueToSqlForSingleType(obj, cinfo);
            parcelable.mDatas.add(objValue);
        }

        JSONParcel parcel = new JSONParcel();
        return parcel.marsh(parcelable);
    }

    public DaoInfo getDaoInfo() {
        return mDaoInfo;
    }

    /**
     * mDaoInfo is assigned before validation, so after a DBException this instance still holds the
     * rejected info.
     */
    public void parseInfo(Class<?> cls){
        DaoInfo daoInfo = new DaoInfo();
        daoInfo.mClass = cls;
        daoInfo.mTableName = ClassHelper.getTableName(cls);

        fillColumnInfos(daoInfo, cls);
        daoInfo.mIDName = getIDName(daoInfo);
        if (daoInfo.mIDName == null) {
            initDefaultPrimaryKey(daoInfo);
        }
        mDaoInfo = daoInfo;
        if (!checkValid(daoInfo)) {
            throw new DBException("parse class info is wrong");
        }
    }

    /**
     * Reverses preProcessName: with crypt on the name is decrypted, otherwise it is returned
     * unchanged.
     */
    public String postProcessName(String name) {
        String dbStr = null;
        if (mIsCrypt) {
            dbStr = UtilsCrypt.decryptStr(name);
        } else {
            dbStr = name;
        }
        return dbStr;
    }

    /**
     * With crypt on the name is encrypted, otherwise it is returned unchanged.
     */
    public String preProcessName(String name) {
        String dbStr = null;
        if (mIsCrypt) {
            dbStr = UtilsCrypt.encryptStr(name);
        } else {
            dbStr = name;
        }
        return dbStr;
    }

    /**
     * Converts a caller-supplied value for the named column by the same rules as
     * getValueFromEntity, without reading an entity.
     */
    public Object preProcessValue(Object objValue, String colName) {
        ColumnInfo cinfo = mDaoInfo.mColInfos.get(colName);
        Object ret = transValueToSql(objValue, cinfo);
        return ret;
    }

}
