package com.draviza.sdk.pay.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

    private GooglePayActivity buyGems(boolean paid) throws Exception {
        PlayBillingService billing = PlayBillingService.install(app);
        billing.addProduct("gems", "Gems", 4990000, "USD");
        billing.setPaid(paid);
        newUser(activity(), "secret");
        GooglePayActivity screen = start(GooglePayActivity.class, payParams("google", "gems"));
        Waits.until(() -> shadowOf(screen).getLastIntentSenderRequest() != null);
        billing.finishBuyScreen(screen);
        return screen;
    }

    @Test
    public void withoutPlayBillingItEndsInEvent8() {
        newUser(activity(), "secret");
        start(GooglePayActivity.class, payParams("google", "gems"));
        ResultModel result = (ResultModel) awaitEvent(8)[0];
        assertEquals(GooglePayActivity.RC_PURCHASE, result.getStatusCode());
        assertEquals("Google Play services are not available.", result.getMsg());
    }

    @Test
    public void aCancelledPurchaseOfTheCreatedOrderEndsInEvent8() throws Exception {
        GooglePayActivity screen = buyGems(false);
        assertEquals(-1005, ((ResultModel) awaitEvent(8)[0]).getStatusCode());
        assertTrue(screen.isFinishing());
        assertEquals(0, count(7));
    }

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
}
