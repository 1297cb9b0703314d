// Stand-in for AndroidEventBus's ThreadMode (org.simple.eventbus): where a subscriber is called.
// MAIN: on the main looper; ASYNC: on a background thread.
package org.simple.eventbus;

public enum ThreadMode {
    MAIN, ASYNC
}
