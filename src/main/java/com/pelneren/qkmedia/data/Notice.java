/*
 * Maps one notice row of the notice table through ORM annotations, with one field per column. The
 * ACTION_ constants are the action values this code names.
 */
package com.pelneren.qkmedia.data;

import com.pelneren.qkad.base.ormdb.annotation.DBField;
import com.pelneren.qkad.base.ormdb.annotation.DBIgnore;
import com.pelneren.qkad.base.ormdb.annotation.DBTable;

/**
 * 通知公告模型
 */
@DBTable(name="notice")
public class Notice {
    
    /**
     * DBIgnore keeps these column-name and action constants out of the ORM's column set.
     */
    @DBIgnore public static final String COLUMN_ID = "id";
    @DBIgnore public static final String COLUMN_TEXT = "text";
    @DBIgnore public static final String COLUMN_ACTION = "action";
    @DBIgnore public static final String COLUMN_PARAM = "param";
    
    @DBIgnore public static final String ACTION_VIDEO = "video";
    @DBIgnore public static final String ACTION_APP = "app";
    @DBIgnore public static final String ACTION_WEB = "www";
    @DBIgnore public static final String ACTION_GAME = "game";
    @DBIgnore public static final String ACTION_TASK = "task";
    
    /**
     * Defaults to 0 until a row or caller fills it, and id = true makes it the row key.
     */
    @DBField(name=COLUMN_ID, id = true)
    public int id = 0;                  //广告项Id
    
    @DBField(name=COLUMN_TEXT)
    public String text = null;          //广告项消息内容（没有消息将为空）
    
    @DBField(name=COLUMN_ACTION)
    public String action = null;        //广告项动作类型
    
    @DBField(name=COLUMN_PARAM)
    public String param = null;         //广告项参数
}
