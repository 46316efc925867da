/*
 * The panel's stages; ScreenDetails gives only PAYMENT_PANEL and FINAL the fixed panel height.
 */
package com.garsafen.mobile.android.ui;

enum PanelState {
    SPLASH,
    PAYMENT_PANEL,
    PROGRESS,
    PROGRESS_INTERRUPTION_DIALOG,
    INPUT_PROMPT_DIALOG,
    INPUT_ERROR_DIALOG,
    FINAL
}
