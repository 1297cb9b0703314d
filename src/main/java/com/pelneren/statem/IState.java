/*
 * Hooks StateMachine calls: enter, exit, and per delivered message.
 */
package com.pelneren.statem;

import android.os.Message;

public interface IState {
    public void enter();

    public void exit();
    
    public void processMessage(Message msg);
}
