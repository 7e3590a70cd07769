/*
 * Reports which kinds of heartbeat hold for a given SDK name right now, by asking the shared
 * heartbeat storage about both an SDK-level and a global heartbeat. It also exposes a component
 * definition so a container can build it from a required Context.
 */
package app.heartbeat;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

public class HeartBeatInfoImpl implements HeartBeatInfo {

  private HeartBeatStorage storage;

  /* package */
  HeartBeatInfoImpl(Context context) {
    storage = HeartBeatStorage.getInstance(context);
  }

  public static Component<HeartBeatInfo> getComponent() {
    return Component.builder(HeartBeatInfo.class)
        .add(Dependency.required(Context.class))
        .factory(container -> new HeartBeatInfoImpl(container.get(Context.class)))
        .build();
  }

  @Override
  public HeartBeatInfo.HeartBeatCode getHeartBeatCode(String sdkName) {
    // Reading the clock once makes both storage checks use the same instant.
    long currentTimeMillis = System.currentTimeMillis();

    boolean sdkHeartBeatLogged = storage.isSdkHeartBeat(sdkName, currentTimeMillis);
    boolean globalHeartBeatLogged = storage.isGlobalHeartBeat(currentTimeMillis);

    // The combined case must be tested first, because the global-only and SDK-only branches would
    // otherwise catch it.
    if (sdkHeartBeatLogged && globalHeartBeatLogged) {
      return HeartBeatInfo.HeartBeatCode.COMBINED;
    } else if (globalHeartBeatLogged) {
      return HeartBeatInfo.HeartBeatCode.GLOBAL;
    } else if (sdkHeartBeatLogged) {
      return HeartBeatInfo.HeartBeatCode.SDK;
    } else {
      return HeartBeatInfo.HeartBeatCode.NONE;
    }
  }
}
