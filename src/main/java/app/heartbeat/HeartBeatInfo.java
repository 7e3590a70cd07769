package app.heartbeat;

/** Tells which daily heartbeats are due for an SDK. */
public interface HeartBeatInfo {

  /**
   * COMBINED means the SDK's heartbeat and the global one were both due.
   */
  enum HeartBeatCode {
    NONE,
    SDK,
    GLOBAL,
    COMBINED
  }

  HeartBeatCode getHeartBeatCode(String sdkName);
}
