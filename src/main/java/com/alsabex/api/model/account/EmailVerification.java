/*
 * Verification states an EmailModel can report, from none through done, pending or failed.
 */
package com.alsabex.api.model.account;

public enum EmailVerification {
    none,
    verification_done,
    verification_pending,
    verification_failed
}
