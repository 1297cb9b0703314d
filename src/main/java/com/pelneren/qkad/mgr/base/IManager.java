package com.pelneren.qkad.mgr.base;

import android.os.Looper;

/**
 * 管理器接口
 */
public interface IManager
{
    /**
     * 进行数据初始化,只调用一次
     * 资源分配等
     */
    void init();
    
    /**
     * 事件处理器,消息配置
     * 该方法可能调用多次，一般在service运行的过程中配置
     * @param looper 运行的主线程,该线程与其他manager保持一致
     */
    void config(Looper looper);
    
    
    /**
     * 进行销毁数据
     * 资源释放等
     */
    void exit();
    
}
