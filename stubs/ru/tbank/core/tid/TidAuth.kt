// Stand-in for the T-ID SDK's TidAuth: the SDK is not served by the registries reached here, and T-ID is a
// sign-in service, which is not rebuilt. No sign-in server runs: the intent opens a placeholder address, and
// the access token handed back is the code that the callback URL carries.
package ru.tbank.core.tid

import android.content.Context
import android.content.Intent
import android.net.Uri
import ru.tbank.core.tid.error.TidRequestException

class TidAuth(context: Context, private val clientId: String, callbackUrl: String) {

  fun createTidAuthIntent(callbackUrl: Uri): Intent {
    val signIn = Uri.parse(SIGN_IN_URL).buildUpon()
      .appendQueryParameter("client_id", clientId)
      .appendQueryParameter("redirect_uri", callbackUrl.toString())
      .build()
    return Intent(Intent.ACTION_VIEW, signIn)
  }

  fun getStatusCode(uri: Uri): TidStatusCode = when (uri.getQueryParameter("auth_status_code")) {
    "success" -> TidStatusCode.SUCCESS
    "cancelled_by_user" -> TidStatusCode.CANCELLED_BY_USER
    else -> TidStatusCode.UNKNOWN
  }

  fun getTidTokenPayload(uri: Uri): TidCall<TidTokenPayload> {
    val code = uri.getQueryParameter("code") ?: throw TidRequestException("The callback carries no code")
    return TidCall(TidTokenPayload(code))
  }

  class TidCall<T>(val response: T)

  private companion object {
    const val SIGN_IN_URL = "https://tid.invalid/auth/authorize"
  }
}
