package com.garsafen.mobile.android.ui;

import android.view.View;

import prepare.ClientAction;
import signing.RequestSigner;

import java.util.Map;

/**
 * What the payment activity asks of its panel.
 */
public interface PaymentPanelCallbacks {
    View getView();

    /**
     * @return false when the panel has handled the key
     */
    boolean handleKeyEvent(int keyCode);

    void applyMessaging(Map<String, RequestSigner> messaging);

    void applyMessagingUpdate(Map<String, RequestSigner> messaging);

    /**
     * While true, the one-button native dialog stands in for the page's dialogs.
     */
    boolean isNotReady();

    void handleClientAction(ClientAction nextClientAction);

    void showInputPrompt(InputPrompt inputPrompt);

    void showInputError();
}
