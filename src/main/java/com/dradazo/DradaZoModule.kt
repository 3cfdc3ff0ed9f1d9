/*
 * A React Native module exposing a multiply call and a two-step TidAuth sign-in. startAuth stores
 * the caller's promise and a TidAuth instance in fields, then opens the sign-in activity. The app
 * later passes the returned URL to onCallback, which reads its status and settles the stored
 * promise. onCallback needs an earlier startAuth, because reading either lateinit field before it
 * is set throws.
 */
package com.dradazo

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException

import ru.tbank.core.tid.TidAuth
import ru.tbank.core.tid.TidStatusCode
import ru.tbank.core.tid.error.TidRequestException

class DradaZoModule(reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {
  private lateinit var promiseResult: Promise
  /**
   * Built anew on each startAuth and reused by onCallback to read the returned URL.
   */
  private lateinit var tidAuth: TidAuth

  override fun getName(): String {
    return NAME
  }
  
  @ReactMethod
  fun multiply(a: Double, b: Double, promise: Promise) {
    promise.resolve(a * b)
  }

  @ReactMethod
  @Throws(PackageManager.NameNotFoundException::class, KeyManagementException::class, NoSuchAlgorithmException::class)
  fun startAuth(clientId: String, callbackUrl: String, promise: Promise) {
    // Held until onCallback, which settles it with the token or the failure; startAuth itself settles it
    // only when sign-in cannot be opened, and a second call replaces it.
    promiseResult=promise
    try {
      val appContext = reactApplicationContext.applicationContext
      tidAuth = TidAuth(appContext, clientId, callbackUrl)
      val tidIntent = tidAuth.createTidAuthIntent(Uri.parse(callbackUrl))
      // Needed because the activity is started from the application context rather than from an
      // Activity.
      tidIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
      reactApplicationContext.startActivity(tidIntent)
    } catch (e: Exception) {
      // Any failure here settles the promise at once, so no callback follows.
      promise.reject(e)
    }
  }

  // Resolves the promise passed to startAuth with the access token on success, and rejects it otherwise
  @ReactMethod
  @Throws(TidRequestException::class)
  fun onCallback(url: String="", promise: Promise) {
    val uri = Uri.parse(url)
    // Only SUCCESS yields a token; cancellation gets its own error code, and every other status
    // becomes AUTH_FAILED.
    when (tidAuth.getStatusCode(uri)) {
      TidStatusCode.SUCCESS -> {
        try {
          promiseResult.resolve(tidAuth.getTidTokenPayload(uri).response.accessToken)
          // onCallback's own promise is true only when the token was delivered, and false in every
          // other branch.
          promise.resolve(true)
        } catch (e: TidRequestException) {
          // The status was a success, but reading the token payload failed.
          promiseResult.reject(e)
          promise.resolve(false)
        }
      }

      TidStatusCode.CANCELLED_BY_USER -> {
        promiseResult.reject("CANCELLED_BY_USER", "The user cancelled the sign-in")
        promise.resolve(false)
      }
      else -> {
        promiseResult.reject("AUTH_FAILED", "The sign-in did not succeed")
        promise.resolve(false)
      }
    }
  }

  companion object {
    /**
     * JavaScript looks up the module by this name.
     */
    const val NAME = "DradaZo"
  }
}
