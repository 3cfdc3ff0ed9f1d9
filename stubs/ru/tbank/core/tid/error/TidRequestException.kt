// Stand-in for the T-ID SDK's request error: the SDK is not served by the registries reached here.
package ru.tbank.core.tid.error

class TidRequestException(message: String) : Exception(message)
