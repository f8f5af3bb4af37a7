/*
 * Runs AccountApi against StubServer: loading the client config, registering and logging in,
 * errors for a missing user or a wrong password, binding a guest, and creating, paying for and
 * verifying orders. Each test builds a fresh activity and a new player whose name holds
 * System.nanoTime, so no two tests share an account.
 */
package com.draviza.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.draviza.sdk.DravizaTestBase;
import com.draviza.sdk.api.model.MAPIUser;
import com.draviza.sdk.api.model.OpenType;
import com.draviza.sdk.api.model.SDKConfig;
import com.draviza.sdk.common.BBGApplicition;
import com.draviza.sdk.util.PaymentStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = BBGApplicition.class)
public class AccountApiTest extends DravizaTestBase {

    /**
     * The config arrives as event 31, with the calling activity first and the SDKConfig second;
     * the protocol URL is expected under StubServer.BASE.
     */
    @Test
    public void loadsTheClientConfigFromTheServerTheSettingNames() {
        Activity activity = activity();
        AccountApi.getInstance().loadClientConfig(activity);
        Object[] loaded = awaitEvent(31);
        assertSame(activity, loaded[0]);
        SDKConfig config = (SDKConfig) loaded[1];
        assertEquals(StubServer.BASE + "/draviza/protocol", config.getProtocolUrl());
        assertTrue(config.isWindowEnable());
    }

    /**
     * The first login of an unknown account registers it: isCreate is 1, event 83 is named
     * af_complete_registration, and the user is stored in PaymentStore. A second login returns the
     * same id with isCreate 0 and a new token.
     */
    @Test
    public void registersAnUnknownAccountThenLogsInAgainAsTheKnownUser() {
        Activity activity = activity();
        MAPIUser created = newUser(activity, "secret");
        assertEquals(1, created.getIsCreate());
        assertEquals("af_complete_registration", awaitEvent(83)[1]);
        assertEquals(created.getId(), PaymentStore.getUser(activity).getId());

        // loginWithUser receives the user object; the password is put on it here and is expected
        // back unchanged in the answer.
        created.setPassword("secret");
        Answer again = new Answer();
        AccountApi.getInstance().loginWithUser(activity, created, again);
        MAPIUser known = (MAPIUser) again.await().value;
        assertEquals(created.getId(), known.getId());
        assertEquals(0, known.getIsCreate());
        assertEquals("secret", known.getPassword());
        assertNotEquals(created.getToken(), known.getToken());
    }

    /**
     * With no stored user, createOrder answers 510004 and its message. The assertions read
     * order.code without await, so that callback has to run before createOrder returns. A wrong
     * password then gives code 2.
     */
    @Test
    public void noStoredUserOrAWrongPasswordGivesTheErrorCallback() {
        Activity activity = activity();
        Answer order = new Answer();
        AccountApi.getInstance().createOrder(activity, new HashMap<String, String>(), order);
        assertEquals(510004, (int) order.code);
        assertEquals("Your account could not be found. Please log in again.", order.msg);

        MAPIUser user = newUser(activity, "secret");
        user.setPassword("guess");
        Answer login = new Answer();
        AccountApi.getInstance().loginWithUser(activity, user, login);
        assertEquals(2, (int) login.await().code);
    }

    /**
     * A guest logs in without a password, then bindAccount attaches DRAVIZA credentials. The
     * callback returns the same map object, and the stored user's account becomes the bound name.
     * Those credentials then log in with the guest's id, and binding them a second time answers
     * 510018.
     */
    @Test
    public void bindsTheLoggedInGuestToAnAccountItCanLogInWith() {
        Activity activity = activity();
        Answer guest = new Answer();
        AccountApi.getInstance().loginWithCredentials(activity, credentials("guest", "device" + System.nanoTime(), null), guest);
        String guestId = ((MAPIUser) guest.await().value).getId();

        String account = "bound" + System.nanoTime();
        Map<String, String> binding = credentials(OpenType.DRAVIZA, account, "secret");
        Answer bound = new Answer();
        AccountApi.getInstance().bindAccount(activity, binding, bound);
        assertSame(binding, bound.await().value);
        assertEquals(account, PaymentStore.getUser(activity).getAccount());

        Answer login = new Answer();
        AccountApi.getInstance().loginWithCredentials(activity, binding, login);
        assertEquals(guestId, ((MAPIUser) login.await().value).getId());

        Answer taken = new Answer();
        AccountApi.getInstance().bindAccount(activity, binding, taken);
        assertEquals(510018, (int) taken.await().code);
        assertEquals("This account is already in use.", taken.msg);
    }

    /**
     * After the first submit, PaymentStore marks the order verified. A second submit of the same
     * receipt and txid answers 510020 instead of 0.
     */
    @Test
    public void createsAnOrderVerifiesItsPaymentOnlyOnceAndReportsTheRole() {
        Activity activity = activity();
        newUser(activity, "secret");
        String orderNum = newOrder(activity);
        String[] paid = storePayment(orderNum);
        assertEquals(0, pay(activity, orderNum, paid[1], paid[0]));
        assertTrue(PaymentStore.isOrderVerified(activity, orderNum));
        assertEquals(510020, pay(activity, orderNum, paid[1], paid[0]));

        // Clearing the events drops the registration event from newUser, so awaitEvent(83) finds
        // the role event.
        events.clear();
        AccountApi.getInstance().submitRoleInfo(activity, "r1", "Hero", "s1", "Server 1", "10");
        assertEquals("af_create_role", awaitEvent(83)[1]);
        assertEquals("Hero", PaymentStore.getRoleInfo(activity).getRoleName());
    }

    /**
     * Text that storePayment did not produce is refused with 510012, whether it is a purchase JSON
     * naming this order or a bare receipt. A storePayment afterwards still verifies, so the
     * refused attempts left the order unpaid.
     */
    @Test
    public void aPurchaseTextThatNoStoreMadeIsRefusedAndTheOrderStaysUnpaid() {
        Activity activity = activity();
        newUser(activity, "secret");
        String orderNum = newOrder(activity);
        String purchase = "{\"orderId\":\"GPA.1\",\"productId\":\"gems\",\"developerPayload\":\"" + orderNum + "\"}";
        assertEquals(510012, pay(activity, orderNum, purchase, "GPA.1"));
        assertEquals(510012, pay(activity, orderNum, "receipt", "TX1"));
        String[] paid = storePayment(orderNum);
        assertEquals(0, pay(activity, orderNum, paid[1], paid[0]));
    }
}
