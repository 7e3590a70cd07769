/*
 * Runs the heartbeat component in a real ComponentRuntime and checks the codes it returns for
 * repeated and new SDK names. It then drives HeartBeatStorage directly with clock values a day
 * ahead, because getHeartBeatCode reads the current time itself.
 */
package app.heartbeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRuntime;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HeartBeatInfoTest {
  /**
   * One hour in milliseconds, 3,600,000.
   */
  private static final long HOUR = 60 * 60 * 1000L;

  @Test
  public void heartBeatCodesFollowTheDailyRecords() {
    Context context = RuntimeEnvironment.getApplication();
    ComponentRegistrar registrar = () -> List.of(HeartBeatInfoImpl.getComponent());
    // Runnable::run makes the runtime do its work on the calling thread. The application Context
    // is added as a component, so components that need it can get it.
    ComponentRuntime runtime = new ComponentRuntime(Runnable::run, Collections.singletonList(registrar),
        Component.of(context, Context.class));
    HeartBeatInfo info = runtime.get(HeartBeatInfo.class);

    // On fresh preferences the first call for "x" is expected to be due both for the SDK and
    // globally.
    assertEquals(HeartBeatInfo.HeartBeatCode.COMBINED, info.getHeartBeatCode("x"));
    assertEquals(HeartBeatInfo.HeartBeatCode.NONE, info.getHeartBeatCode("x"));
    // "y" has never logged, but a global heartbeat was just recorded, so only the SDK code is
    // expected.
    assertEquals(HeartBeatInfo.HeartBeatCode.SDK, info.getHeartBeatCode("y"));

    // getHeartBeatCode reads the clock itself: a day later is reached through the storage's calls.
    long t0 = System.currentTimeMillis();
    HeartBeatStorage storage = HeartBeatStorage.getInstance(context);
    assertTrue(storage.isSdkHeartBeat("z", t0 + 23 * HOUR));
    // The global record was written at about t0 by the calls above, and 23 hours is less than the
    // 24-hour interval. A false result writes nothing, so that t0 record stays in place.
    assertFalse(storage.isGlobalHeartBeat(t0 + 23 * HOUR));
    // "z" was recorded at t0+23h, so at t0+25h only 2 hours have passed.
    assertFalse(storage.isSdkHeartBeat("z", t0 + 25 * HOUR));
    // The global record from about t0 is now 25 hours old, which is at least 24, so it is due and
    // gets rewritten.
    assertTrue(storage.isGlobalHeartBeat(t0 + 25 * HOUR));
  }
}
