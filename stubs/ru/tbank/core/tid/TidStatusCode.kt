// Stand-in for the T-ID SDK's status of a sign-in callback: the SDK is not served by the registries reached here.
package ru.tbank.core.tid

enum class TidStatusCode { SUCCESS, CANCELLED_BY_USER, UNKNOWN }
