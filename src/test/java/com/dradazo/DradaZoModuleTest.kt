package com.dradazo

import android.content.Intent
import com.facebook.react.bridge.BridgeReactContext
import com.facebook.react.bridge.PromiseImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.tbank.core.tid.error.TidRequestException

@RunWith(RobolectricTestRunner::class)
class DradaZoModuleTest {
  private val application = RuntimeEnvironment.getApplication()
  private val module = DradaZoPackage().createNativeModules(BridgeReactContext(application))
    .single { it.name == "DradaZo" } as DradaZoModule

  /** What a promise was settled with, as the callbacks that React Native hands the module see it. */
  private class Settled {
    val values = mutableListOf<Any?>()
    val promise = PromiseImpl({ args -> values.add(args[0]) }, { args -> values.add("rejected: ${args.toList()}") })
  }

  @Test
  fun packageHandsOverTheModuleUnderItsName() {
    assertEquals(DradaZoModule.NAME, module.name)
  }

  @Test
  fun multiplyResolvesTheProduct() {
    val result = Settled()
    module.multiply(2.5, 4.0, result.promise)
    assertEquals(listOf(10.0), result.values)
  }

  @Test
  fun startAuthOpensSignInAsNewTaskAndLeavesItsPromiseUnsettled() {
    val auth = Settled()
    module.startAuth("client-xyz", "draterel://tid", auth.promise)

    val intent = shadowOf(application).nextStartedActivity
    assertEquals(Intent.ACTION_VIEW, intent.action)
    assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    assertEquals("client-xyz", intent.data!!.getQueryParameter("client_id"))
    assertEquals("draterel://tid", intent.data!!.getQueryParameter("redirect_uri"))
    assertEquals(emptyList<Any?>(), auth.values)
  }

  @Test
  fun onCallbackOnSuccessHandsTheTokenToStartAuthsPromise() {
    val auth = Settled()
    val callback = Settled()
    module.startAuth("client-xyz", "draterel://tid", auth.promise)
    module.onCallback("draterel://tid?auth_status_code=success&code=Tok-77", callback.promise)
    assertEquals(listOf("Tok-77"), auth.values)
    assertEquals(listOf(true), callback.values)
  }

  @Test
  fun onCallbackOnCancelEmptyOrUnknownStatusResolvesFalseAndNoToken() {
    val auth = Settled()
    module.startAuth("client-xyz", "draterel://tid", auth.promise)
    for (url in listOf("draterel://tid?auth_status_code=cancelled_by_user", "", "draterel://tid?auth_status_code=oops")) {
      val callback = Settled()
      module.onCallback(url, callback.promise)
      assertEquals(url, listOf(false), callback.values)
    }
    assertEquals(emptyList<Any?>(), auth.values)
  }

  @Test(expected = TidRequestException::class)
  fun onCallbackOnSuccessWithoutCodeThrows() {
    module.startAuth("client-xyz", "draterel://tid", Settled().promise)
    module.onCallback("draterel://tid?auth_status_code=success", Settled().promise)
  }
}
