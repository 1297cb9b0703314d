/*
 * Shared base for the managers. It creates one Handler on the looper given to config, and routes
 * its messages to onMessage for subclasses to override. Unless the constructor turned it off, it
 * registers the manager with the event bus in init, binds the bus to the same looper in config,
 * and unregisters in exit.
 */
package com.pelneren.qkad.mgr.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelneren.qkad.util.UtilHelper;

/**
 * 管理器基类
 */
public abstract class BaseManager implements IManager
{
    private Handler mHandler;
    private boolean mUseEventBus = true;
    protected Context mContext;
    
    public BaseManager(Context context){
        mContext = context;
    }
    public BaseManager(Context context, boolean useEvent){
        mContext = context;
        mUseEventBus = useEvent;
    }
    
    @Override
    public void init()
    {
        if(mUseEventBus)
            UtilHelper.registerEventBus(mContext, this);
    }
    @Override
    public void exit()
    {
        if(mUseEventBus)
            UtilHelper.unregisterEventBus(mContext, this);
    }
    @Override
    public void config(Looper looper)
    {
        if(mHandler == null){
            // Only the first config call creates the handler and binds the bus; later calls with
            // another looper change nothing.
            mHandler = new Handler(looper){

                @Override
                public void handleMessage(Message msg)
                {
                    BaseManager.this.onMessage(msg.what,msg.obj);
                }
            };
            if(mUseEventBus)
                UtilHelper.configEventBus(mContext, this, looper);
        }
    }
    protected void onMessage(int what, Object arg){
        
    }
    /**
     * Needs config to have run, since mHandler is null before it.
     */
    protected void postAction(Runnable r)
    {
        mHandler.post(r);
    }
    protected void postActionDelayed(Runnable r, long delay)
    {
        mHandler.postDelayed(r, delay);
    }
    protected void removeMessage(int what){
        mHandler.removeMessages(what);
    }
    protected void sendMessage(int what){
        sendMessage(what,null);
    }
    protected void sendMessage(int what,Object p1){
        sendMessageDelayed(what, 0, p1);
    }
    /**
     * Unlike postAction, this silently does nothing when config has not yet created the handler.
     */
    protected void sendMessageDelayed(int what,long delay,Object p1){
        if(mHandler != null){
            Message msg = Message.obtain(mHandler, what);
            msg.obj = p1;
            mHandler.sendMessageDelayed(msg, delay);
        }

    }

}
