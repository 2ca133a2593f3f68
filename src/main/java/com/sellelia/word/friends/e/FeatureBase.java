/*
 * Serves as the base class for features hosted by a ModuleManager. attach copies the host's
 * activity and controller, records a command id range and then calls onAttach. detach calls
 * onDetach first and only then drops the activity and host references. Subclasses override the
 * hooks and handleMessage, and the base handleMessage reports every message as not handled.
 */
package com.sellelia.word.friends.e;

import android.app.Activity;
import android.os.Message;

/**
 * 特性基类
 */
public class FeatureBase {
    static final ThreadLocal<Object> threadState = new ThreadLocal<>();

    private int rangeStart;
    private int rangeEnd;

    private ModuleManager host;

    protected Activity activity;
    protected UnityMessageSink controller;

    /**
     * The range is half-open. For example, after attach with 100 and 200, inRange(199) is true and
     * inRange(200) is false.
     */
    final boolean inRange(int val) {
        return val >= rangeStart && val < rangeEnd;
    }

    final void attach(ModuleManager host, int cmdStartId, int cmdEndId) {
        this.activity = host.activity;
        this.controller = host.controller;
        this.host = host;
        this.rangeStart = cmdStartId;
        this.rangeEnd = cmdEndId;
        onAttach();
    }

    protected void onAttach() {

    }

    final void detach() {
        // onDetach runs before the references are cleared, so subclasses can still use activity
        // and host there. The controller reference is left set.
        onDetach();
        activity = null;
        this.host = null;
    }

    protected void onDetach() {

    }

    /**
     * By default, returns false so that the message is treated as not handled here.
     */
    public boolean handleMessage(Activity activity, Message msg) {
        return false;
    }
}
