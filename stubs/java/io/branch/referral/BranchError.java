/*
 * Stand-in for the Branch deep-link SDK (io.branch.sdk.android:library), an outside deep-link
 * service.
 */
package io.branch.referral;

/**
 * An error of a Branch session.
 */
public final class BranchError {

    private final String message;

    public BranchError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
