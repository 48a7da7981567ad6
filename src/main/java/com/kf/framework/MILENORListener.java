/*
 * Callback with a single method taking an int type code and a message.
 */
package com.kf.framework;

public interface MILENORListener {
    void onCallBack(int type, String msg);
}
