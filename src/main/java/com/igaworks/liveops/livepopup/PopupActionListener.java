/*
 * Callback with four no-argument hooks for popup show, dismiss, click and close.
 */
package com.igaworks.liveops.livepopup;

public interface PopupActionListener {
    void onDismiss();

    void onShow();

    void onPopupClicked();

    void onPopupClosed();
}
