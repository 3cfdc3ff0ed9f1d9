/*
 * Checks DradaZoModule under Robolectric, fetched through DradaZoPackage as React Native would,
 * and records each promise's outcome in Settled. The sign-in tests rely on call order: startAuth
 * leaves its promise pending until onCallback settles it with the token or a rejection, while
 * onCallback resolves its own promise with true or false.
 */
package com.dradazo

import android.content.Intent
import com.facebook.react.bridge.BridgeReactContext
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.WritableMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DradaZoModuleTest {
  private val application = RuntimeEnvironment.getApplication()
  /**
   * single fails unless exactly one module is named DradaZo, so a renamed or duplicated module
   * breaks every test here.
   */
  private val module = DradaZoPackage().createNativeModules(BridgeReactContext(application))
    .single { it.name == "DradaZo" } as DradaZoModule

  /** What a promise was settled with, as the callbacks that React Native hands the module see it. */
  private class Settled {
    val values = mutableListOf<Any?>()
    /**
     * Only the first resolve argument is kept, and no reject callback is passed because reject is
     * overridden below.
     */
    val promise = object : PromiseImpl({ args -> values.add(args[0]) }, null) {
      // PromiseImpl builds its error in a native map, which needs React Native's native libraries.
      override fun reject(code: String?, message: String?, throwable: Throwable?, userInfo: WritableMap?) {
        // Records a fixed marker, so assertions compare rejections and resolved values in one
        // ordered list.
        values.add("rejected")
      }
    }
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
    // The module's context wraps the application, not an activity, and Android starts an activity
    // from such a context only when this flag is set.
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
  fun startAuthRejectsItsPromiseWhenNoAppOpensSignIn() {
    // Makes Robolectric throw ActivityNotFoundException when nothing resolves the intent, and
    // nothing in this test handles the sign-in address.
    shadowOf(application).checkActivities(true)
    val auth = Settled()
    module.startAuth("client-xyz", "draterel://tid", auth.promise)
    assertEquals(listOf("rejected"), auth.values)
  }

  @Test
  fun onCallbackOnCancelUnknownStatusOrFailedTokenRequestRejectsStartAuthsPromiseAndResolvesFalse() {
    // The last URL reports success but carries no code, so the stub's token request throws.
    val urls = listOf("draterel://tid?auth_status_code=cancelled_by_user", "draterel://tid?auth_status_code=oops",
      "draterel://tid?auth_status_code=success")
    for (url in urls) {
      val auth = Settled()
      val callback = Settled()
      module.startAuth("client-xyz", "draterel://tid", auth.promise)
      module.onCallback(url, callback.promise)
      assertEquals(url, listOf("rejected"), auth.values)
      assertEquals(url, listOf(false), callback.values)
    }
  }
}
