package com.garsafen.mobile.android.ui;

/**
 * The dialogs of the panel page; the names are handed to the page's setMessagingType.
 */
enum MessagingType {
    /**
     * The names reach the page as they are, so renaming a constant breaks the page's match.
     */
    TwoButtonDialog,
    InputPromptDialog,
    InputErrorDialog
}
