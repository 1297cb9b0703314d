/*
 * Small state machine driven by an Android Handler on a looper supplied by the subclass. Setup
 * order: createHandler, setInitialState, optionally setCommonState, then start, which enters the
 * current state and then the common state. Messages sent through the helpers reach handleMessage
 * on the looper's thread, where the common state sees each one before the current state.
 * transitionTo runs on the caller's thread, calling exit on the old state and enter on the new one
 * at once. exit calls exit on the current state and then the common state. The message helpers
 * need createHandler first, since they use mSmHandler directly and a null handler throws
 * NullPointerException.
 */
package com.pelneren.statem;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class StateMachine {
    
    private SmHandler mSmHandler;
    
    /*
     * Data members:
     * 1. current state, which starts as the initial state.
     * 2. common state. If this is not null, it is entered on start, exited on exit,
     *    and receives every message before the current state does.
     */
    
    private IState mCurState;
    
    private IState mCommonState;
    
    private String mName;
    
    public StateMachine(String name){
        mName = name;
    }
    
    private class SmHandler extends Handler {
    
        public SmHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // With no current state, messages are dropped and the common state is not called
            // either.
            if(mCurState != null){
                if(mCommonState !=  null){
                    mCommonState.processMessage(msg);
                }
                mCurState.processMessage(msg);
            }
        }
    }

    /**
     * Create the message handler running on the looper thread.
     * @param looper
     */
    protected final void createHandler(Looper looper){
        mSmHandler = new SmHandler(looper);
    }
    
    protected final void setInitialState(IState initial){
        mCurState = initial;
    }
    
    /**
     * A null state throws NullPointerException at enter, after the old state has already exited.
     */
    protected final void transitionTo(IState state){
        if(mCurState != null){
            mCurState.exit();
        }
        mCurState = state;
        mCurState.enter();
    }
    
    protected final void setCommonState(IState common){
        mCommonState = common;
    }
    
    protected final boolean hasMessages(int what){
        return mSmHandler.hasMessages(what);
    }
    
    protected final Message obtainMessage(int what, Object obj) {
        return Message.obtain(mSmHandler, what, obj);
    }
    
    protected final void removeMessages(int what){
        mSmHandler.removeMessages(what);
    }
    
    protected final void sendMessage(final int what){
        Message msg = Message.obtain(mSmHandler, what);
        mSmHandler.sendMessage(msg);
    }
    
    protected final void sendMessage(Message msg){
        mSmHandler.sendMessage(msg);
    }
    
    protected final void sendMessageDelayed(final int what, final long time){
        Message msg = Message.obtain(mSmHandler, what);
        mSmHandler.sendMessageDelayed(msg, time);
    }
    
    protected final void sendMessageDelayed(Message msg, long delayTime){
        mSmHandler.sendMessageDelayed(msg, delayTime);
    }
    
    public final Handler getHandler(){
        return mSmHandler;
    }
    
    public void start(){
        // Does nothing unless createHandler and setInitialState have both run.
        if((mSmHandler != null) && mCurState != null){
            mCurState.enter();
            if(mCommonState != null){
                mCommonState.enter();
            }
        }
    }
    
    public void exit(){
        if(mCurState != null){
            mCurState.exit();
        }
        if(mCommonState != null){
            mCommonState.exit();
        }
    }

}
