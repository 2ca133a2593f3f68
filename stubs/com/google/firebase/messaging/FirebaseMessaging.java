// Stand-in for Google's push topics (com.google.firebase.messaging.FirebaseMessaging): keeps topics and calls, sends nothing.
package com.google.firebase.messaging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class FirebaseMessaging {
  private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
  /** Topics currently subscribed. */
  public static final Set<String> topics = Collections.synchronizedSet(new LinkedHashSet<String>());
  /** Every call in order, as "subscribe <topic>" or "unsubscribe <topic>". */
  public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

  public static FirebaseMessaging getInstance() {
    return INSTANCE;
  }

  public void subscribeToTopic(String topic) {
    calls.add("subscribe " + topic);
    topics.add(topic);
  }

  public void unsubscribeFromTopic(String topic) {
    calls.add("unsubscribe " + topic);
    topics.remove(topic);
  }
}
