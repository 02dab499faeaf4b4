/*
 * Wraps a billing response code with an optional message. Only code 0 counts as success, so every
 * other code, including IabHelper's negative ones, is a failure.
 */
package com.tortator.finding.be.utils.purchase

/**
 * A billing response code: Google Play's own (0 is OK, 7 is "item already owned") or one of
 * IabHelper's negative codes.
 */
class BillingResult(val response: Int, val message: String = "") {
    val isSuccess: Boolean
        get() = response == IabHelper.BILLING_RESPONSE_RESULT_OK

    val isFailure: Boolean
        get() = !isSuccess
}
