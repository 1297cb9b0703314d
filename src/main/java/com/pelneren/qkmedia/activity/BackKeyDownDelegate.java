/*
 * Lets listeners register and unregister for back-key events on an activity.
 */
package com.pelneren.qkmedia.activity;

public interface BackKeyDownDelegate {

    public void addBackKeyDownListener(OnBackKeyDownListener listener);
    
    public void removeBackKeyDownListener(OnBackKeyDownListener listener);
    
}
