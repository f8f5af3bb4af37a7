/*
 * Robolectric test of DraviZaService handling a payment result. It creates an order, saves a
 * pending payment for it in PaymentStore and obtains a store payment. It then builds the service
 * with an intent carrying the order number, pay result and channel order number, and handles that
 * intent. Once the pending list is empty, a second pay call for the same order and receipt is
 * expected to return 510020.
 */
package com.draviza.sdk.service;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.draviza.sdk.DravizaTestBase;
import com.draviza.sdk.common.BBGApplicition;
import com.draviza.sdk.pay.PaymentResult;
import com.draviza.sdk.util.PaymentStore;
import com.lorneren.Waits;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BBGApplicition.class)
public class DraviZaServiceTest extends DravizaTestBase {

    @Test
    public void sendsAPendingPaymentForVerificationAndForgetsIt() {
        Activity activity = activity();
        newUser(activity, "secret");
        String orderNum = newOrder(activity);
        PaymentResult pending = new PaymentResult();
        pending.setOrderNum(orderNum);
        PaymentStore.savePendingPayment(app, pending);
        // paid[0] is the channel order number and paid[1] the pay result, matching how the intent
        // extras use them.
        String[] paid = storePayment(orderNum);

        Intent intent = new Intent(app, DraviZaService.class).setAction("handle_payment_result_action")
                .putExtra("orderNum", orderNum).putExtra("payResult", paid[1]).putExtra("channelOrderNum", paid[0]);
        // handleIntent delivers the intent to the service on the test thread.
        Robolectric.buildIntentService(DraviZaService.class, intent).create().handleIntent();
        // Part of the handling may finish later, so the test waits for PaymentStore to drop the
        // pending entry before paying again.
        Waits.until(() -> PaymentStore.getPendingPayments(app).isEmpty());

        assertEquals(510020, pay(activity, orderNum, paid[1], paid[0]));
    }
}
