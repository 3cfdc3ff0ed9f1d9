/*
 * Drives the module once through multiply, startAuth and onCallback in that order and prints how
 * each promise settles, so the output shows the whole sign-in round trip.
 */
package com.dradazo

import com.facebook.react.bridge.BridgeReactContext
import com.facebook.react.bridge.PromiseImpl
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Does React Native's part, and no more: builds the context it hands packages, asks DradaZoPackage for its
 * modules and calls DradaZo's methods as JavaScript would. Run it with `mvn -B test -Dtest=HostExample`.
 */
@RunWith(RobolectricTestRunner::class)
class HostExample {
  /**
   * Prints each settlement's arguments, tagged with the call that made the promise.
   */
  private fun printing(call: String) = PromiseImpl(
    { args -> println("$call resolved: ${args.toList()}") },
    { args -> println("$call rejected: ${args.toList()}") })

  @Test
  fun run() {
    val application = RuntimeEnvironment.getApplication()
    val module = DradaZoPackage().createNativeModules(BridgeReactContext(application))
      .single { it.name == "DradaZo" } as DradaZoModule

    module.multiply(6.0, 7.0, printing("multiply(6, 7)"))
    module.startAuth("client-xyz", "draterel://tid", printing("startAuth"))
    val intent = shadowOf(application).nextStartedActivity
    println("startAuth started: $intent, data ${intent.data}")
    // This must come after startAuth, because the code Tok-77 settles startAuth's pending promise,
    // so the startAuth resolved line prints here along with onCallback's own.
    module.onCallback("draterel://tid?auth_status_code=success&code=Tok-77", printing("onCallback"))
  }
}
