package com.draviza.sdk.pay.onestore;

import static org.junit.Assert.assertEquals;

import com.draviza.sdk.DravizaTestBase;
import com.draviza.sdk.api.model.ResultModel;
import com.draviza.sdk.common.BBGApplicition;
import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.PurchaseClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BBGApplicition.class)
public class IapOneStorePayActivityTest extends DravizaTestBase {

    private void buyGems(boolean paid) {
        PurchaseClient.addProduct("gems17", "Gems", "1200");
        PurchaseClient.setPaid(paid);
        // a new player who has reported no role yet
        start(IapOneStorePayActivity.class, payParams("onestore", "gems17").put("role_id", ""));
    }

    @Test
    public void aCancelledPurchaseOfTheCreatedOrderEndsInEvent8() {
        newUser(activity(), "secret");
        buyGems(false);
        ResultModel result = (ResultModel) awaitEvent(8)[0];
        assertEquals(ResultModel.FAIL_CODE, result.getStatusCode());
        assertEquals(IapResult.RESULT_USER_CANCELED.getDescription(), result.getMsg());
    }

    @Test
    public void aPaidPurchaseWithoutAValidSignatureIsOnlyVerifiedByTheServerOnTheNextLaunch() {
        newUser(activity(), "secret");
        buyGems(true);
        ResultModel refused = (ResultModel) awaitEvent(8)[0];
        assertEquals(ResultModel.FAIL_CODE, refused.getStatusCode());
        assertEquals(0, count(7));

        buyGems(false);
        assertEquals(0, ((ResultModel) awaitEvent(7)[0]).getStatusCode());
        assertEquals(1, count(8));
    }
}
