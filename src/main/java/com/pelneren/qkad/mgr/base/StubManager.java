package com.pelneren.qkad.mgr.base;

import android.os.Looper;

/**
 * 空实现的管理器
 */
public abstract class StubManager implements IManager
{
    /**
    * {@inheritDoc}
    */
    @Override
    public void init()
    {
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public void config(Looper looper)
    {
        
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public void exit()
    {
        
    }

}
