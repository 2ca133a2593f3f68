package com.sellelia.word.friends.e;

import android.app.Activity;
import android.os.Message;

import java.util.ArrayList;

/**
 * Holds the attached features. A message whose code lies in a feature's range goes to that
 * feature alone; any other message goes to every feature.
 */
public class ModuleManager {
    public Activity activity;
    public UnityMessageSink controller;
    private final ArrayList<FeatureBase> features = new ArrayList<FeatureBase>();

    public ModuleManager(Activity activity, UnityMessageSink controller) {
        this.activity = activity;
        this.controller = controller;
    }

    public void attach(FeatureBase feature, int start, int end) {
        features.add(feature);
        feature.attach(this, start, end);
    }

    public void handleMessage(Message msg) {
        for (FeatureBase feature : features) {
            if (feature.inRange(msg.what)) {
                feature.handleMessage(activity, msg);
                return;
            }
        }
        for (FeatureBase feature : features) {
            feature.handleMessage(activity, msg);
        }
    }

    public void detachAll() {
        for (FeatureBase feature : features) {
            feature.detach();
        }
        features.clear();
    }
}
