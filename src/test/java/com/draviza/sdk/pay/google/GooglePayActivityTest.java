/*
 * Drives GooglePayActivity through a PlayBillingService installed into the app. openBuyScreen
 * returns once the screen has launched an IntentSender, and buyGems then finishes that buy screen.
 * Outcomes are read from recorded events: 7 carries a ResultModel holding the Purchase, and 8
 * carries a failure ResultModel.
 */
package com.draviza.sdk.pay.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.draviza.sdk.DravizaTestBase;
import com.draviza.sdk.api.model.ResultModel;
import com.draviza.sdk.common.BBGApplicition;
import com.draviza.sdk.util.PaymentStore;
import com.lorneren.Waits;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.store.PlayBillingService;

@RunWith(RobolectricTestRunner.class)
@Config(application = BBGApplicition.class)
public class GooglePayActivityTest extends DravizaTestBase {

    private PlayBillingService billing;

    /** The pay screen for gems, once it has opened Play's buy screen. */
    private GooglePayActivity openBuyScreen(boolean paid) throws Exception {
        // The billing products, the paid flag and the stored user are all set before start, since
        // the screen begins buying as soon as it starts.
        billing = PlayBillingService.install(app);
        billing.addProduct("gems", "Gems", 4990000, "USD");
        billing.setPaid(paid);
        newUser(activity(), "secret");
        GooglePayActivity screen = start(GooglePayActivity.class, payParams("google", "gems"));
        // Returns only after the screen has launched an IntentSender, so callers act on an open
        // buy screen.
        Waits.until(() -> shadowOf(screen).getLastIntentSenderRequest() != null);
        return screen;
    }

    private GooglePayActivity buyGems(boolean paid) throws Exception {
        GooglePayActivity screen = openBuyScreen(paid);
        billing.finishBuyScreen(screen);
        return screen;
    }

    /**
     * Without PlayBillingService installed, event 8 carries RC_PURCHASE as its status together
     * with the unavailable message.
     */
    @Test
    public void withoutPlayBillingItEndsInEvent8() {
        newUser(activity(), "secret");
        start(GooglePayActivity.class, payParams("google", "gems"));
        ResultModel result = (ResultModel) awaitEvent(8)[0];
        assertEquals(GooglePayActivity.RC_PURCHASE, result.getStatusCode());
        assertEquals("Google Play services are not available.", result.getMsg());
    }

    /**
     * With paid false, the buy screen ends unpaid: event 8 arrives with status -1005, the screen
     * finishes, and no event 7 is recorded.
     */
    @Test
    public void aCancelledPurchaseOfTheCreatedOrderEndsInEvent8() throws Exception {
        GooglePayActivity screen = buyGems(false);
        assertEquals(-1005, ((ResultModel) awaitEvent(8)[0]).getStatusCode());
        assertTrue(screen.isFinishing());
        assertEquals(0, count(7));
    }

    /**
     * A paid purchase publishes event 7 with the Purchase. Its developer payload is an order
     * verified in PaymentStore, and a fresh inventory query no longer lists gems.
     */
    @Test
    public void aPaidPurchaseIsVerifiedConsumedAndPublished() throws Exception {
        GooglePayActivity screen = buyGems(true);
        ResultModel result = (ResultModel) awaitEvent(7)[0];
        Purchase purchase = (Purchase) result.getData();
        assertEquals("gems", purchase.getSku());
        assertTrue(PaymentStore.isOrderVerified(screen, purchase.getDeveloperPayload()));
        assertFalse(screen.iabHelper.queryInventory(false, null, null).hasPurchase("gems"));
        assertEquals(0, count(8));
    }

    /**
     * Purchases finished outside the screen's own flow give no event until
     * IabBroadcastReceiver.ACTION is broadcast; after that, the gems purchase is published as
     * event 7.
     */
    @Test
    public void aPurchaseThatArrivesWhileTheScreenIsOpenIsHandledWhenPlaySaysPurchasesChanged() throws Exception {
        GooglePayActivity screen = openBuyScreen(true);
        billing.addProduct("pass", "Pass", 990000, "USD");
        // the buy screen sells another product: the pay screen gives no answer for it and stays open
        billing.getBuyIntent(3, app.getPackageName(), "pass", "inapp", "");
        billing.finishBuyScreen(screen);
        // meanwhile gems are bought for an order of this player, and no flow of the screen waits for them
        billing.getBuyIntent(3, app.getPackageName(), "gems", "inapp", newOrder(screen));
        billing.finishBuyScreen(screen);
        // settle gives any answer in flight 300 ms to appear before the test asserts that neither
        // event 7 nor event 8 came.
        settle();
        assertEquals(0, count(7) + count(8));
        app.sendBroadcast(new Intent(IabBroadcastReceiver.ACTION));
        assertEquals("gems", ((Purchase) ((ResultModel) awaitEvent(7)[0]).getData()).getSku());
    }
}
