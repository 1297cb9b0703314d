/*
 * IState base whose hooks do nothing, so subclasses override only those they need; the name comes
 * from the protected constructor.
 */
package com.pelneren.statem;

import android.os.Message;

public class State implements IState{
    private String mName = "";
    
    protected State(String name){
        mName = name;
    }
    
    protected String getName(){
        return mName;
    }
    
    @Override
    public void enter(){
        
    };

    @Override
    public void exit(){
        
    };
    
    @Override
    public void processMessage(Message msg){
        
    }
}
