// Stand-in for the T-ID SDK's token payload: the SDK is not served by the registries reached here.
package ru.tbank.core.tid

class TidTokenPayload(val accessToken: String)
