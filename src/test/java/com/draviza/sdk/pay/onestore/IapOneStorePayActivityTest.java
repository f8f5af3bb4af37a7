/*
 * Robolectric tests of IapOneStorePayActivity, run against the PurchaseClient double, whose
 * product, paid flag and needs-update flag are set through static calls before the screen starts.
 * Each test seeds that state through buyGems and starts the screen with pay parameters from
 * DravizaTestBase. It then reads the outcome from the events the base class records: event 8
 * carries a failed ResultModel, and count(7) staying 0 shows nothing was published. The last test
 * starts the screen twice. A purchase the first run refused is consumed during the second run,
 * while the second run's own order goes on to a cancel.
 */
package com.draviza.sdk.pay.onestore;

import static org.junit.Assert.assertEquals;

import com.draviza.sdk.DravizaTestBase;
import com.draviza.sdk.api.model.ResultModel;
import com.draviza.sdk.common.BBGApplicition;
import com.lorneren.Waits;
import com.onestore.iap.api.IapEnum;
import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = BBGApplicition.class)
public class IapOneStorePayActivityTest extends DravizaTestBase {

    /**
     * Seeds product gems17 priced "1200" and sets whether the double reports the purchase as paid.
     * Both must come before start, because the screen queries the double as it runs. role_id is
     * set to an empty string.
     */
    private void buyGems(boolean paid) {
        PurchaseClient.addProduct("gems17", "Gems", "1200");
        PurchaseClient.setPaid(paid);
        // a new player who has reported no role yet
        start(IapOneStorePayActivity.class, payParams("onestore", "gems17").put("role_id", ""));
    }

    @Test
    public void aCancelledPurchaseOfTheCreatedOrderEndsInEvent8() {
        // Signs a user in first, so the screen gets past order creation before the unpaid purchase
        // is answered.
        newUser(activity(), "secret");
        buyGems(false);
        // awaitEvent returns the event's argument array, and its first element is the ResultModel.
        ResultModel result = (ResultModel) awaitEvent(8)[0];
        assertEquals(ResultModel.FAIL_CODE, result.getStatusCode());
        // The store's own cancel description reaches the result message unchanged.
        assertEquals(IapResult.RESULT_USER_CANCELED.getDescription(), result.getMsg());
    }

    @Test
    public void aStoreAppThatMustBeUpdatedEndsThePaymentInEvent8() {
        // No user is signed in here, and the expected message shows the failure comes from the
        // billing-support check.
        PurchaseClient.setNeedsUpdate(true);
        try {
            buyGems(false);
            ResultModel result = (ResultModel) awaitEvent(8)[0];
            assertEquals(50001, result.getStatusCode());
            assertEquals("isBillingSupportedAsync onError, 원스토어 서비스앱의 업데이트가 필요합니다", result.getMsg());
        } finally {
            // The flag is static on the double, so it is cleared in finally even when an assertion
            // fails; otherwise later tests would also see an update demand.
            PurchaseClient.setNeedsUpdate(false);
        }
    }

    @Test
    public void aPaidPurchaseWithoutAValidSignatureIsOnlyVerifiedByTheServerOnTheNextLaunchWhoseOwnOrderGoesOn() {
        newUser(activity(), "secret");
        buyGems(true);
        // The paid purchase is still refused: event 8 fails and no event 7 is published.
        ResultModel refused = (ResultModel) awaitEvent(8)[0];
        assertEquals(ResultModel.FAIL_CODE, refused.getStatusCode());
        assertEquals(0, count(7));

        buyGems(false); // the earlier order's purchase is consumed; this order's is cancelled
        // events accumulates across both starts, so two event 8s means the second start has also
        // finished.
        Waits.until(() -> count(8) == 2);
        ResultModel cancelled = null;
        // Walks every recorded event and keeps the ResultModel of the last event 8. Each entry
        // holds the event id at [0] and its argument array at [1].
        for (Object[] event : events) {
            cancelled = (int) event[0] == 8 ? (ResultModel) ((Object[]) event[1])[0] : cancelled;
        }
        assertEquals(IapResult.RESULT_USER_CANCELED.getDescription(), cancelled.getMsg());
        // Lets any background work of both starts finish, so a late event 7 would be counted.
        settle();
        assertEquals(0, count(7));
        // One-element array, so the anonymous listener can write the result; -1 means no answer
        // yet.
        int[] owned = {-1};
        // Asks the double directly which in-app purchases it still holds, without going through
        // the screen.
        new PurchaseClient(app, "").queryPurchasesAsync(5, IapEnum.ProductType.IN_APP.getType(), new PurchaseClient.QueryPurchaseListener() {
            @Override
            public void onSuccess(List<PurchaseData> purchases, String productType) {
                owned[0] = purchases.size();
            }

            @Override
            public void onError(IapResult result) {
            }

            @Override
            public void onErrorRemoteException() {
            }

            @Override
            public void onErrorSecurityException() {
            }

            @Override
            public void onErrorNeedUpdateException() {
            }
        });
        // Only onSuccess writes owned[0], so an error callback would leave the wait running until
        // it gives up.
        Waits.until(() -> owned[0] >= 0);
        assertEquals("the store holds no purchase any more", 0, owned[0]);
    }
}
