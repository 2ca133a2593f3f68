package com.sellelia.word.friends.e;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Keep;

/**
 * The message queue of the live activity, on the main looper; every message goes to the
 * ModuleManager.
 */
public class AdEventHandler extends Handler {
    private static volatile AdEventHandler instance;
    private final ModuleManager manager;

    public AdEventHandler(ModuleManager manager) {
        super(Looper.getMainLooper());
        this.manager = manager;
    }

    /** Set by the activity when it starts, cleared (null) when it is destroyed. */
    public static void setInstance(AdEventHandler handler) {
        instance = handler;
    }

    public static AdEventHandler getInstance(Context context) {
        return instance;
    }

    /** Unity's way in, from any thread. Nothing happens while no activity is live. */
    @Keep
    public static void dispatch(int what, int arg1, int arg2, Object obj) {
        AdEventHandler handler = instance;
        if (handler != null) {
            handler.sendEventWithData(what, arg1, arg2, obj);
        }
    }

    public void sendEventWithData(int what, int arg1, int arg2, Object obj) {
        sendMessage(obtainMessage(what, arg1, arg2, obj));
    }

    @Override
    public void handleMessage(Message msg) {
        manager.handleMessage(msg);
    }
}
