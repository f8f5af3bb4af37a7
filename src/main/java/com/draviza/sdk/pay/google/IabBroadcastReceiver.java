/*
 * Forwards each broadcast it receives to the one listener given at construction; GooglePayActivity
 * registers it for ACTION so a change in Play's purchases triggers an inventory requery.
 */
package com.draviza.sdk.pay.google;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 谷歌支付结果接收器
 *
 */
public class IabBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.android.vending.billing.PURCHASES_UPDATED";


    public interface PurchasesUpdatedListener{
        void onPurchasesUpdated();
    }

    private final PurchasesUpdatedListener listener;


    public IabBroadcastReceiver(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // With a null listener broadcasts are received and ignored.
        if(listener != null){
            listener.onPurchasesUpdated();
        }
    }
}
