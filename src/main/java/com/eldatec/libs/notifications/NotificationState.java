/*
 * Holds the notification library's process-wide state (config, push token, registration time, id
 * counter, schedules, pending events, user id, opt-outs, debug flag) as one instance that load
 * creates once per process, either empty or by deserializing JSON stored in SharedPreferences.
 * Mutators are synchronized and return the instance for chaining, but nothing is written until
 * save serializes the whole object back under the same key. Getters return the stored lists
 * themselves rather than copies.
 */
package com.eldatec.libs.notifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.eldatec.libs.core.EventManager;

import java.util.ConcurrentModificationException;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Class for internal state, to be persisted between app sessions.
 */
class NotificationState {
  /**
   * SharedPreferences key under which the entire state is stored as a single JSON string.
   */
  private static final String PREF_CONTENT = "NotificationState";
  
  /**
   * Cached result of load; after the first call every later call returns this same object whatever
   * Context is passed.
   */
  private static NotificationState instance;
  
  private NotificationConfig config;
  private String gcmToken;
  /**
   * Milliseconds at which registration was recorded; 0 means never, and isRegisteredOnTfg counts
   * it as valid for seven days.
   */
  private long tfgRegTimestamp;
  
  private int nextId;
  private List<NotificationInfo> schedules;
  private List<NotificationEvent> pendingEvents;
  private Boolean lastToggleStatus;
  private String userId;
  
  private List<String> optOuts = new LinkedList<>();
  private boolean debug;
  
  /**
   * Not part of the stored state; load attaches the preferences after creating or deserializing
   * the instance, so save works only on an instance obtained from load.
   */
  private transient SharedPreferences sharedPrefs;
  
  NotificationState() {
    schedules = new LinkedList<>();
    pendingEvents = new LinkedList<>();
  }
  
  NotificationConfig getConfig() {
    return config;
  }
  
  synchronized NotificationState setConfig(NotificationConfig config) {
    this.config = config;
    return this;
  }
  
  /**
   * Pre-increments, so a fresh state hands out 1 first, then 2; the counter carries across
   * sessions only if save runs after the id is taken.
   */
  synchronized int getNextId() {
    return ++nextId;
  }
  
  List<NotificationInfo> getSchedules() {
    return schedules;
  }
  
  /**
   * Adds a copy of the schedule, using the same sequential id.
   */
  synchronized NotificationState addSchedule(NotificationInfo info) {
    // Round-trips through JSON to get a deep copy, so later edits to the caller's object do not
    // change the stored schedule; the id is copied along with it.
    NotificationInfo infoCopy = NotificationManager.GSON.fromJson(NotificationManager.GSON.toJson(info),
        NotificationInfo.class);
    schedules.add(infoCopy);
    return this;
  }
  
  synchronized NotificationState removeSchedule(NotificationInfo info) {
    // Removal uses the list's equals match; because addSchedule stores a copy, passing the
    // original object finds it only if NotificationInfo equality compares content.
    schedules.remove(info);
    return this;
  }
  
  List<NotificationEvent> getPendingEvents() {
    return pendingEvents;
  }
  
  synchronized NotificationState addPendingEvent(NotificationEvent event) {
    pendingEvents.add(event);
    // Fired while still holding the lock and after the event is in the list, so a subscriber
    // reading getPendingEvents finds it.
    EventManager.get().fire(new NotificationEventAddedEvent());
    return this;
  }
  
  synchronized NotificationState clearPendingEvents() {
    pendingEvents.clear();
    return this;
  }
  
  Boolean getLastToggleStatus() {
    return lastToggleStatus;
  }
  
  synchronized NotificationState setLastToggleStatus(Boolean toggleStatus) {
    this.lastToggleStatus = toggleStatus;
    return this;
  }
  
  String getGcmToken() {
    return gcmToken;
  }
  
  synchronized NotificationState setGcmToken(String gcmToken) {
    this.gcmToken = gcmToken;
    return this;
  }
  
  boolean isRegisteredOnGoogle() {
    return !TextUtils.isEmpty(gcmToken);
  }
  
  boolean isRegisteredOnTfg() {
    // Example: registered three days ago gives true; eight days ago, or a timestamp of 0, gives
    // false.
    return tfgRegTimestamp > 0 && (System.currentTimeMillis() - tfgRegTimestamp) <=
        TimeUnit.DAYS.toMillis(7);
  }
  
  synchronized NotificationState setRegisteredOnTfg(long tfgRegTimestamp) {
    this.tfgRegTimestamp = tfgRegTimestamp;
    return this;
  }
  
  boolean isRegistered() {
    // Needs both a non-empty push token and a registration timestamp younger than seven days.
    return isRegisteredOnGoogle() && isRegisteredOnTfg();
  }
  
  public String getUserId() {
    return userId;
  }
  
  public synchronized void setUserId(String userId) {
    this.userId = userId;
  }
  
  public List<String> getOptOuts() {
    return optOuts;
  }
  
  public synchronized void setOptOuts(List<String> optOuts) {
    this.optOuts = optOuts;
  }
  
  public boolean isDebug() {
    return debug;
  }
  
  public synchronized void setDebug(boolean debug) {
    this.debug = debug;
  }
  
  
  synchronized void save() {
    try {
      // apply queues the write in the background rather than writing before returning.
      sharedPrefs.edit().putString(PREF_CONTENT, NotificationManager.GSON.toJson(this)).apply();
    } catch (ConcurrentModificationException e) {
      // the state may be modified by unsynchronized readers while serializing; skip this save
    }
  }
  
  static synchronized NotificationState load(Context context) {
    // Only the first call reads preferences; stored JSON is turned back into the instance,
    // otherwise an empty state with empty lists starts.
    if (instance == null) {
      SharedPreferences sharedPrefs = context.getSharedPreferences(NotificationManager.PREFS_NAME, Context.MODE_PRIVATE);
      if (sharedPrefs.contains(PREF_CONTENT)) {
        String contentAsJson = sharedPrefs.getString(PREF_CONTENT, null);
        instance = NotificationManager.GSON.fromJson(contentAsJson, NotificationState.class);
      } else {
        instance = new NotificationState();
      }
      instance.sharedPrefs = sharedPrefs;
    }
    return instance;
  }
  
  /**
   * Marker event with no data, fired through EventManager whenever a pending event is added.
   */
  static class NotificationEventAddedEvent {
  
  }
}
