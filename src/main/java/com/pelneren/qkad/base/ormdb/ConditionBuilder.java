/*
 * Collects WHERE, AND, OR and ORDER BY clauses in the order they are added and renders them into a
 * SqlInfo as SQL text. The values become ? placeholders with a matching argument list. Column
 * names and values pass through the DataManager given at construction. hasWhereCond makes the
 * first condition use WHERE even when it is added through and or or.
 */
package com.pelneren.qkad.base.ormdb;

import com.pelneren.qkad.base.ormdb.info.DataManager;
import com.pelneren.qkad.base.ormdb.sql.SqlInfo;
import com.pelneren.qkad.base.ormdb.sql.SqlUtil;

import java.util.ArrayList;
import java.util.List;

public class ConditionBuilder {
    private List<CondintionItem> mCondItems;
    /**
     * Set by addItem once a WHERE item exists; and or or consult it to pick their keyword.
     */
    private boolean hasWhereCond;

    public static final String OP_EQUAL = "=";
    public static final String OP_NOT_EQUAL = "<>";
    public static final String OP_LESS = "<";
    public static final String OP_LESS_EQUAL = "<=";
    public static final String OP_GREATER = ">";
    public static final String OP_GREATER_EQUAL = ">=";

    public static final String OP_LIKE = "LIKE";

    private DataManager mDataMgr;

    ConditionBuilder(DataManager manager) {
        mCondItems = new ArrayList<CondintionItem>();
        hasWhereCond = false;
        mDataMgr = manager;
    }

    /**
     * Always emits WHERE, whether or not a WHERE item is already present.
     */
    public ConditionBuilder where(String op, String col, Object value) {
        CondintionItem item = new CondintionItem();

        item.mCondSql = "WHERE";
        item.mColName = col;
        item.mOPSql = op;
        item.mValue = value;

        addItem(item);
        return this;
    }

    public ConditionBuilder and(String op, String col, Object value) {
        CondintionItem item = new CondintionItem();

        String sql = "AND";
        // Example: and("=", "a", 1).or(">", "b", 2) renders WHERE for a and OR for b.
        if (!hasWhereCond) {
            sql = "WHERE";
        }
        item.mCondSql = sql;
        item.mColName = col;
        item.mOPSql = op;
        item.mValue = value;

        addItem(item);
        return this;
    }

    public ConditionBuilder or(String op, String col, Object value) {
        CondintionItem item = new CondintionItem();

        String sql = "OR";
        if (!hasWhereCond) {
            sql = "WHERE";
        }
        item.mCondSql = sql;
        item.mColName = col;
        item.mOPSql = op;
        item.mValue = value;

        addItem(item);
        return this;
    }

    /**
     * Items render in the order added, so ORDER BY items belong after the conditions.
     */
    public ConditionBuilder order(String col, boolean asc) {
        CondintionItem item = new CondintionItem();

        String sql = "ORDER BY";
        // Any earlier ORDER BY item turns this one into a comma. Example: order("a",
        // true).order("b", false) gives " ORDER BY a " then " , b DESC", with names quoted.
        for (CondintionItem prev : mCondItems) {
            if (prev.mCondSql.equals("ORDER BY")) {
                sql = ",";
            }
        }
        item.mCondSql = sql;
        item.mColName = col;
        // Ascending keeps mOPSql empty, leaving only a trailing space; no value is stored, so no
        // placeholder follows.
        if (!asc) {
            item.mOPSql = "DESC";
        }

        addItem(item);
        return this;
    }

    private void addItem(CondintionItem item) {
        mCondItems.add(item);
        if (item.mCondSql.equals("WHERE") && !hasWhereCond) {
            hasWhereCond = true;
        }
    }

    /**
     * Each clause is rendered as " <keyword> <quoted column> <op>". For example, and("=", "age",
     * 3) gives " AND `age` = ?" with arg 3, assuming SqlUtil.addQuote wraps the name in
     * backquotes. A null value adds no placeholder, which suits ORDER BY; in a condition, = and <>
     * with a null value become IS NULL and IS NOT NULL.
     */
    void buildConditionSql(SqlInfo sqlInfo) {
        sqlInfo.appendSql(" ");
        for (CondintionItem item : mCondItems) {
            String op = item.mOPSql;
            if (item.mValue == null && OP_EQUAL.equals(op)) {
                op = "IS NULL";
            } else if (item.mValue == null && OP_NOT_EQUAL.equals(op)) {
                op = "IS NOT NULL";
            }
            sqlInfo.appendSql(" %s %s %s",
                    item.mCondSql,
                    SqlUtil.addQuote(mDataMgr.preProcessName(item.mColName)),
                    op);
            if (item.mValue != null) {
                sqlInfo.appendSql(" ?");
                sqlInfo.addArg(mDataMgr.preProcessValue(item.mValue, item.mColName));
            }
        }
    }

    /**
     * One clause, with empty strings and a null value until a builder method fills it.
     */
    private class CondintionItem {
        public String mCondSql;
        public String mColName;
        public String mOPSql;
        public Object mValue;

        public CondintionItem() {
            mCondSql = "";
            mColName = "";
            mOPSql = "";
            mValue = null;
        }
    }
}
