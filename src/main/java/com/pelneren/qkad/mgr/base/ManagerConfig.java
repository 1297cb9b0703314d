/*
 * Lists groups of manager classes for ManagerPool.initMgrs and configMgrs. Classes are created in
 * array order, so a manager listed earlier exists before the later ones are built.
 */
package com.pelneren.qkad.mgr.base;

import com.pelneren.qkad.mgr.ADManager;
import com.pelneren.qkad.mgr.DBDataManager;
import com.pelneren.qkad.mgr.DownloadManager;
import com.pelneren.qkad.mgr.ResManager;

/**
 * 管理器配置，管理器有依赖顺序
 */
public final class ManagerConfig
{
    public static final Class<?>[] ALL_MGRS = new Class<?>[]{
        ResManager.class,
        DBDataManager.class,
        ADManager.class,
        DownloadManager.class
    };
    public static final Class<?>[] MAIN_MGRS = new Class<?>[]{
    };
    public static final Class<?>[] DATA_MGRS = new Class<?>[]{
        DBDataManager.class,
        ADManager.class
    };
}
