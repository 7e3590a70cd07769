package app.heartbeat;

import android.content.Context;
import android.content.SharedPreferences;

/** Keeps the time of the last heartbeat of each SDK, and of any, in the app's preferences. */
class HeartBeatStorage {

  /**
   * This is 86,400,000 ms. A gap of exactly that much already counts as due.
   */
  private static final long HEARTBEAT_INTERVAL = 24 * 60 * 60 * 1000L;
  private static final String GLOBAL = "global";
  private static final String SDK_PREFIX = "sdk:";

  private static HeartBeatStorage instance;

  private final SharedPreferences preferences;

  private HeartBeatStorage(Context context) {
    preferences = context.getSharedPreferences("HeartBeatStorage", Context.MODE_PRIVATE);
  }

  static synchronized HeartBeatStorage getInstance(Context context) {
    if (instance == null) {
      instance = new HeartBeatStorage(context);
    }
    return instance;
  }

  /** True, and recorded, when this SDK logged no heartbeat in the 24 hours before millis. */
  synchronized boolean isSdkHeartBeat(String sdkName, long millis) {
    return recordIfDue(SDK_PREFIX + sdkName, millis);
  }

  /** True, and recorded, when no heartbeat at all was logged in the 24 hours before millis. */
  synchronized boolean isGlobalHeartBeat(long millis) {
    return recordIfDue(GLOBAL, millis);
  }

  private boolean recordIfDue(String key, long millis) {
    // contains is checked first, so the default 0 never decides. A millis earlier than the stored
    // one gives a negative gap and is not due.
    if (preferences.contains(key) && millis - preferences.getLong(key, 0) < HEARTBEAT_INTERVAL) {
      return false;
    }
    // apply saves in the background; the next check already sees the new value.
    preferences.edit().putLong(key, millis).apply();
    return true;
  }
}
