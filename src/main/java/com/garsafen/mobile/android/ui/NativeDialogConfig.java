package com.garsafen.mobile.android.ui;

/**
 * Texts of the one-button native dialog shown when the panel page is not ready.
 */
public final class NativeDialogConfig {
    private final String title;
    private final String message;
    private final String buttonLabel;

    /**
     * The three texts are kept as given, null included. Nothing can change them afterwards.
     */
    public NativeDialogConfig(String title, String message, String buttonLabel) {
        this.title = title;
        this.message = message;
        this.buttonLabel = buttonLabel;
    }

    public final String getTitle() {
        return title;
    }

    public final String getMessage() {
        return message;
    }

    public final String getButtonLabel() {
        return buttonLabel;
    }
}
