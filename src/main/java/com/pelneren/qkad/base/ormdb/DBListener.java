package com.pelneren.qkad.base.ormdb;

/**
 * when DB update, DBlistener format will called
 * 
 * **/
public interface DBListener {
    /**
     * Called from SQLiteOpenHelper.onUpgrade when the stored version is lower than the requested
     * one. The schema migration is left to the implementer.
     */
    public void onUpgrade(DBManager dbMgr, int oldVersion, int newVersion);
}
