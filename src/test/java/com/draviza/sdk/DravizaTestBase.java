/*
 * A shared base for Robolectric tests of the SDK. Before each test it starts StubServer, takes the
 * Robolectric Application, and subscribes one recorder to a fixed set of EventPublisher ids. After
 * each test it unsubscribes the recorder and resets both store payment classes to unpaid. Helpers
 * drive AccountApi and IapPlugin and block in Waits.until until a callback or an event has
 * arrived. Answer collects the value or error of any callback so that a test can assert on it.
 */
package com.draviza.sdk;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.draviza.sdk.api.AccountApi;
import com.draviza.sdk.api.model.MAPIUser;
import com.draviza.sdk.api.model.OpenType;
import com.draviza.sdk.common.callback.AccountLoginCallback;
import com.draviza.sdk.common.callback.BindAccountCallback;
import com.draviza.sdk.common.callback.CredentialLoginCallback;
import com.draviza.sdk.common.callback.OrderCallback;
import com.draviza.sdk.common.callback.VerifyCallback;
import com.draviza.sdk.event.EventPublisher;
import com.draviza.sdk.param.SDKParams;
import com.lorneren.Waits;
import com.onestore.iap.api.PurchaseClient;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;
import com.skplanet.dodo.helper.ConverterFactory;
import com.skplanet.dodo.pdu.Response;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.server.StubServer;

/**
 * Runs against the stand-in server, records the SDK's events, and waits for answers that come
 * back on the main looper.
 */
public abstract class DravizaTestBase {
    /**
     * Only these ids are subscribed, so an event with any other id is never recorded, and
     * awaitEvent on such an id would never find it.
     */
    private static final int[] EVENTS = {7, 8, 31, 82, 83};

    /**
     * Each entry is {event id, args array}. A CopyOnWriteArrayList lets the recorder add entries
     * while find or count iterate, without a ConcurrentModificationException.
     */
    protected final List<Object[]> events = new CopyOnWriteArrayList<>();
    /**
     * One recorder instance is reused so that unsubscribe removes the same object that subscribe
     * added.
     */
    private final EventPublisher.Subscriber recorder = (event, args) -> events.add(new Object[]{event, args});
    protected Application app;

    @Before
    public void startServerAndRecordEvents() throws Exception {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        for (int event : EVENTS) {
            EventPublisher.instance().subscribe(event, recorder);
        }
    }

    @After
    public void stopRecording() {
        for (int event : EVENTS) {
            EventPublisher.instance().unsubscribe(event, recorder);
        }
    }

    /** A test that set a ONE store stand-in to paid leaves it unpaid for the tests after it. */
    @After
    public void storesAnswerUnpaidAgain() {
        IapPlugin.setPaid(false);
        PurchaseClient.setPaid(false);
    }

    /** Lets answers in flight arrive. */
    protected static void settle() {
        // Waits a fixed 300 ms of wall-clock time. This suits checks that something did not
        // happen, for example a count that must stay 0.
        long end = System.currentTimeMillis() + 300;
        Waits.until(() -> System.currentTimeMillis() > end);
    }

    /** The arguments of the first event of that id, once it is published. */
    protected Object[] awaitEvent(int id) {
        // find runs again after the wait because the lambda's result is not kept. Both calls
        // return the first match, since only the test thread clears the list.
        Waits.until(() -> find(id) != null);
        return find(id);
    }

    /**
     * Counts every recorded event with this id, duplicates included, whereas find stops at the
     * first match.
     */
    protected int count(int id) {
        int n = 0;
        for (Object[] event : events) {
            n += (int) event[0] == id ? 1 : 0;
        }
        return n;
    }

    private Object[] find(int id) {
        for (Object[] event : events) {
            if ((int) event[0] == id) {
                // Returns the args array the publisher passed, so callers index into it, as in
                // awaitEvent(83)[1].
                return (Object[]) event[1];
            }
        }
        return null;
    }

    protected static Activity activity() {
        // setup() takes the new activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> screen, SDKParams params) {
        // The params reach the screen as the sdk_params extra of its launch intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("sdk_params", params);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Pay values for one product, with a new game order id and a role. */
    protected static SDKParams payParams(String payWay, String productId) {
        // System.nanoTime makes the game order id differ on each call, so tests in one run do not
        // reuse an order.
        return new SDKParams().put("pay_way", payWay).put("cp_order_id", "cp-" + System.nanoTime())
                .put("product_id", productId).put("product_name", "Gems").put("onestore_app_id", "OA00700000")
                .put("role_id", "r1").put("role_name", "Hero").put("zone_id", "s1").put("zone_name", "Server 1");
    }

    protected static Map<String, String> credentials(String openType, String account, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("openType", openType);
        params.put("account", account);
        // A null password is left out of the map entirely, as for the guest login, instead of
        // being stored as a null value.
        if (password != null) {
            params.put("password", password);
        }
        return params;
    }

    /** Logs in a DRAVIZA account that the server does not know yet, so it is registered first. */
    protected static MAPIUser newUser(Activity activity, String password) {
        // The account name carries System.nanoTime so the server has not seen it yet. The
        // assertion fails the test if the login answered with an error instead of a user.
        Answer answer = new Answer();
        AccountApi.getInstance().loginWithCredentials(activity,
                credentials(OpenType.DRAVIZA, "player" + System.nanoTime(), password), answer);
        assertNotNull(answer.await().value);
        return (MAPIUser) answer.value;
    }

    /** Creates an order for the stored user; its order number. */
    protected static String newOrder(Activity activity) {
        // The result is the callback's String value, or null if the server answered with an error,
        // because await also returns on onError.
        Map<String, String> order = new HashMap<>();
        order.put("productId", "gems");
        order.put("cpOrderNum", "cp-" + System.nanoTime());
        Answer created = new Answer();
        AccountApi.getInstance().createOrder(activity, order, created);
        return (String) created.await().value;
    }

    /** Pays for orderNum in the ONE store v16 stand-in, set paid by this call; its {txid, receipt}. */
    protected static String[] storePayment(String orderNum) {
        // The product and the paid flag are set on IapPlugin's static state before the request, so
        // the response carries a txid and a receipt; the @After method resets the flag.
        IapPlugin.addProduct("gems", 1200.0);
        IapPlugin.setPaid(true);
        String[] payment = new String[2];
        IapPlugin.getPlugin(RuntimeEnvironment.getApplication(), "development").sendPaymentRequest("OA00700000",
                "gems", "Gems", orderNum, "", new IapPlugin.RequestCallback() {
                    @Override
                    public void onResponse(IapResponse response) {
                        Response.Result result = ConverterFactory.getConverter().fromJson(response.getContentToString()).result;
                        payment[0] = result.txid;
                        payment[1] = result.receipt;
                    }

                    @Override
                    public void onError(String requestId, String errorCode, String errorMessage) {
                        // An error response fails with the store's message instead of producing a
                        // payment.
                        throw new AssertionError(errorMessage);
                    }
                });
        // Waits on the receipt slot, which onResponse fills after txid, so both values are set
        // when the wait ends.
        Waits.until(() -> payment[1] != null);
        return payment;
    }

    /** Submits payResult as the payment of orderNum: 0 when verified, else the error code (510020: already paid). */
    protected static int pay(Activity activity, String orderNum, String payResult, String channelOrderNum) {
        Map<String, String> payment = new HashMap<>();
        payment.put("orderNum", orderNum);
        payment.put("payResult", payResult);
        payment.put("channelOrderNum", channelOrderNum);
        Answer answer = new Answer();
        AccountApi.getInstance().submitPayment(activity, orderNum, payment, answer);
        // await returns on either callback. A null code means onSuccess arrived, and that is
        // reported as 0.
        return answer.await().code == null ? 0 : answer.code;
    }

    /** Takes any of the SDK's answers: a value, or an error code and message. */
    public static class Answer implements CredentialLoginCallback, AccountLoginCallback, BindAccountCallback,
            OrderCallback, VerifyCallback {
        /**
         * The fields are volatile so that a callback that runs on another thread is seen by the
         * thread polling in await.
         */
        public volatile Object value;
        public volatile Integer code;
        public volatile String msg;

        @Override
        public void onSuccess(MAPIUser user) {
            value = user;
        }

        @Override
        public void onSuccess(String text) {
            value = text;
        }

        @Override
        public void onSuccess(Map<String, String> params) {
            value = params;
        }

        @Override
        public void onError(int code, String msg) {
            // msg is written before code, so once await sees a non-null code, msg is already set.
            this.msg = msg;
            this.code = code;
        }

        public Answer await() {
            // Returns on the first callback of either kind. Neither field is ever cleared, so one
            // Answer serves one call.
            Waits.until(() -> value != null || code != null);
            return this;
        }
    }
}
