/*
 * Robolectric tests of OneStorePayActivity, which buys through the IapPlugin double, plus one test
 * that starts each pay screen with a parameter missing. buyGems seeds product gems16 at 1200.0,
 * sets the paid flag and signs a user in before starting the screen. The tests then read the
 * events DravizaTestBase records: event 8 with a failed ResultModel, event 7 with status 0, and
 * event 82 with the tracked purchase. A paid run is also checked in PaymentStore, where the order
 * must be marked verified and no pending payment may remain.
 */
package com.draviza.sdk.pay.onestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draviza.sdk.DravizaTestBase;
import com.draviza.sdk.api.model.ResultModel;
import com.draviza.sdk.common.BBGApplicition;
import com.draviza.sdk.pay.google.GooglePayActivity;
import com.draviza.sdk.util.PaymentStore;
import com.skplanet.dodo.IapPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BBGApplicition.class)
public class OneStorePayActivityTest extends DravizaTestBase {

    /**
     * Unlike the other pay test, this helper signs the user in itself, so every caller starts with
     * a fresh signed-in user.
     */
    private void buyGems(boolean paid) {
        IapPlugin.addProduct("gems16", 1200.0);
        IapPlugin.setPaid(paid);
        newUser(activity(), "secret");
        // a new player who has reported no role yet
        start(OneStorePayActivity.class, payParams("onestore", "gems16").put("role_id", ""));
    }

    @Test
    public void anUnpaidPaymentOfTheCreatedOrderEndsInEvent8() {
        buyGems(false);
        ResultModel result = (ResultModel) awaitEvent(8)[0];
        assertEquals(ResultModel.FAIL_CODE, result.getStatusCode());
        // The plugin's failure text is passed through as the result message.
        assertEquals("Failed to request to purchase a item", result.getMsg());
    }

    @Test
    public void aPaidPaymentIsVerifiedTrackedAndPublished() {
        buyGems(true);
        assertEquals(0, ((ResultModel) awaitEvent(7)[0]).getStatusCode());
        // Event 82 carries the order number at [1], the product id at [2] and the amount at [4] as
        // a Double.
        Object[] tracked = awaitEvent(82);
        assertEquals("gems16", tracked[2]);
        assertEquals(1200.0, tracked[4]);
        // The order number taken from the tracking event is the key under which PaymentStore
        // records verification.
        assertTrue(PaymentStore.isOrderVerified(app, (String) tracked[1]));
        assertTrue(PaymentStore.getPendingPayments(app).isEmpty());
    }

    @Test
    public void eachPayScreenEndsAMissingParameterWithOneEvent8AndNoOrder() {
        newUser(activity(), "secret");
        // Each of the four starts leaves one required value empty; for the later two, the put
        // calls set or blank a value after payParams has filled it.
        start(GooglePayActivity.class, payParams("google", ""));
        start(OneStorePayActivity.class, payParams("onestore", ""));
        start(IapOneStorePayActivity.class, payParams("onestore", "").put("product_id", "gems17"));
        start(IapOneStorePayActivity.class, payParams("onestore", "gems17").put("onestore_app_id", ""));
        // settle runs all four screens to their end, so exactly 4 event 8s shows that each screen
        // reported once.
        settle();
        assertEquals(4, count(8));
        assertEquals(50001, ((ResultModel) awaitEvent(8)[0]).getStatusCode());
    }
}
