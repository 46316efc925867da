package com.garsafen.mobile.android.ui;

/**
 * Why the panel closed.
 */
public enum TerminationReason {
    /**
     * The page passes these names to terminate. A renamed constant makes valueOf throw there.
     */
    USER_TERMINATION_PRE_OPTIN,
    USER_TERMINATION_POST_OPTIN,
    TRANSACTION_TERMINATION
}
