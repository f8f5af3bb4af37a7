/*
 * Runs SuperSDK's static entry points from a plain Activity against local test servers, recording
 * each listener callback as a string in answers so that order and content can be asserted. Most
 * tests call init and then login first; init also closes the terms dialog shown on first start.
 * SDK dialogs are read and closed with waitForDialog and closeDialog. Activities the SDK starts,
 * such as the permission prompt and the pay screen, are taken from the shadow application and
 * built by hand. Pay tests install a PlayBillingService with products before init.
 */
package com.lorneren.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.bbgamekr.srm.google.R;
import com.draviza.sdk.pay.google.GooglePayActivity;
import com.draviza.sdk.param.SDKParams;
import com.draviza.sdk.util.PaymentStore;
import com.lorneren.Waits;
import com.lorneren.permission.PermissionActivity;
import com.lorneren.util.LanguageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import stubs.server.LornerenServer;
import stubs.server.StubServer;
import stubs.store.PlayBillingService;

/** The SDK as a game uses it: SuperSDK's static calls from an Activity, against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class SuperSDKTest {

    /**
     * Callback labels in arrival order. The helpers remove or clear entries so that each step
     * checks only its own answers.
     */
    private final List<String> answers = new ArrayList<>();
    private Application app;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Only a showing dialog that has the SDK's message view counts, which sets SDK dialogs apart
     * from any other dialog.
     */
    private Dialog waitForDialog() {
        Waits.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.super_dialog_message) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Presses the SDK dialog's only button and tells its message. */
    private String closeDialog() {
        Dialog dialog = waitForDialog();
        String message = text(dialog, R.id.super_dialog_message);
        dialog.findViewById(R.id.super_dialog_left_btn).performClick();
        // Idling the main looper after the click lets the button's work, including listener
        // callbacks, run before the caller checks answers.
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    private void init() {
        // The server accepts only this second argument. Another value is refused, as the wrong-key
        // test shows.
        SuperSDK.doInit(game, new InitConfig("10001", "local-sign-key", "10001"), new InitListener() {
            @Override
            public void onSuccess(InitResult result) {
                answers.add("init " + result.getH5Url());
            }

            @Override
            public void onFailed(String message) {
                answers.add("init failed " + message);
            }
        });
        // first start: the terms of the SDK server's config
        assertTrue(closeDialog().contains(StubServer.BASE + "/lorneren/terms"));
        // The init answer arrives after the terms dialog is closed and carries the game page
        // address from the server config.
        Waits.until(() -> !answers.isEmpty());
        assertEquals("init " + StubServer.BASE + "/game/index.html", answers.remove(0));
    }

    private UserInfo login() {
        final UserInfo[] user = new UserInfo[1];
        SuperSDK.doLogin(game, new LoginListener() {
            public void onSuccess(UserInfo userInfo) { user[0] = userInfo; answers.add("login"); }
            public void onFailed(String message) { answers.add("login failed " + message); }
            public void onCancel() { answers.add("login canceled"); }
            public void onSwitchAccount() { answers.add("switch"); }
        });
        // Login shows no dialog here, so the answer is awaited directly.
        Waits.until(() -> !answers.isEmpty());
        assertEquals("login", answers.remove(0));
        return user[0];
    }

    private PayListener payListener() {
        return new PayListener() {
            public void onSuccess(PayResult result) { answers.add("paid " + result.getCpOrder()); }
            public void onFail(String message) { answers.add("pay failed"); }
            public void onCancel() { answers.add("pay canceled"); }
        };
    }

    private ReviewListener reviewListener() {
        return new ReviewListener() {
            public void onClickNextTime() { answers.add("next time"); }
            public void onGoToReview() { answers.add("review"); }
        };
    }

    /**
     * Every order gets the same product and role, and only the cp order id varies. The
     * duplicate-order check in the pay test depends on this.
     */
    private static PayConfig payConfig(String cpOrder) {
        PayConfig config = new PayConfig();
        config.setCpOrder(cpOrder);
        config.setProductId("gem_100");
        config.setProductName("100 gems");
        config.setPrice("1.99");
        GameInfo role = new GameInfo();
        role.setRoleId("r1");
        role.setServerId("s1");
        config.setGameInfo(role);
        return config;
    }

    @Test
    public void callsBeforeInitGiveTheNotInitializedAnswer() {
        // A null InitConfig is answered with the wrong-parameters message.
        SuperSDK.doInit(game, null, new InitListener() {
            public void onSuccess(InitResult result) { answers.add("init"); }
            public void onFailed(String message) { answers.add(message); }
        });
        Waits.until(() -> !answers.isEmpty());
        assertEquals("Wrong parameters.", answers.remove(0));

        // Calls made before a successful init: review reports next time, the product query passes
        // null, and share fails with the not-initialized message. They answer in the order
        // asserted below, which differs from the order of the calls.
        SuperSDK.doQueryProductList(game, null, list -> answers.add("products " + list));
        SuperSDK.gotoReview(game, reviewListener());
        SuperSDK.doShare(game, new ShareConfig(), new ShareListener() {
            public void onSuccess() { answers.add("shared"); }
            public void onCancel() { answers.add("share canceled"); }
            public void onFail(String message) { answers.add(message); }
        });
        Waits.until(() -> answers.size() == 3);
        assertEquals("[next time, products null, The SDK is not initialized.]", answers.toString());
        answers.clear();
        SuperSDK.doPay(game, payConfig("cp-0"), payListener());
        // Pay before init shows the not-initialized message in an SDK dialog and reports pay
        // failed.
        assertEquals("The SDK is not initialized.", closeDialog());
        assertEquals("[pay failed]", answers.toString());
    }

    @Test
    public void initWithAWrongSignKeyIsRefusedByTheSdkServer() {
        SuperSDK.doInit(game, new InitConfig("10001", "other-key", "10001"), new InitListener() {
            public void onSuccess(InitResult result) { answers.add("init"); }
            public void onFailed(String message) { answers.add(message); }
        });
        Waits.until(() -> !answers.isEmpty());
        assertEquals("The request was rejected: wrong parameters.", answers.get(0));
    }

    @Test
    public void initAsksForTheConfiguredStartupPermissionsFirst() {
        // Adds CAMERA to the startup permissions of server app 10001. The finally block removes
        // it, because this server state is static and outlives the test.
        LornerenServer.app("10001").startupPermissions.add(Manifest.permission.CAMERA);
        try {
            SuperSDK.doInit(game, new InitConfig("10001", "local-sign-key", "10001"), new InitListener() {
                public void onSuccess(InitResult result) { answers.add("init"); }
                public void onFailed(String message) { answers.add(message); }
            });
            closeDialog();
            Waits.until(() -> shadowOf(app).peekNextStartedActivity() != null);
            // The terms dialog comes first and then the permission screen. init has not answered
            // while the prompt is open.
            assertTrue(answers.isEmpty());
            PermissionActivity screen = Robolectric.buildActivity(PermissionActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
            // Even with the permission denied, init succeeds once one more dialog is closed.
            screen.onRequestPermissionsResult(24, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
            closeDialog();
            Waits.until(() -> !answers.isEmpty());
            assertEquals("[init]", answers.toString());
        } finally {
            LornerenServer.app("10001").startupPermissions.clear();
        }
    }

    @Test
    public void loginIsVerifiedByTheSdkServer() {
        init();
        UserInfo user = login();
        assertTrue(user.getOpenId(), user.getOpenId().matches("LO\\d+"));
        assertFalse(user.getToken().isEmpty());
        // The verified user comes back with the area id kr.
        assertEquals("kr", user.getAreaId());
        assertNotNull("the account SDK keeps the user for orders", PaymentStore.getUser(game));
    }

    /** Plays the pay screen that the SDK started, and its store's buy screen. */
    private void runPayScreen(PlayBillingService billing, String productId) throws Exception {
        // Takes the pay screen intent the SDK started and checks its SDKParams. The order id is
        // the SDK's own, with the prefix LO10001-, not the cp order passed in.
        Waits.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        SDKParams params = (SDKParams) intent.getSerializableExtra("sdk_params");
        assertNotNull(intent.toString(), params);
        assertTrue(params.get("cp_order_id", "").startsWith("LO10001-"));
        assertEquals(productId, params.get("product_id", ""));
        GooglePayActivity screen = Robolectric.buildActivity(GooglePayActivity.class, intent).setup().get();
        // Waits until the pay screen has launched the store's buy flow as an intent-sender
        // request, then has the billing service finish it.
        Waits.until(() -> shadowOf(screen).getLastIntentSenderRequest() != null);
        billing.finishBuyScreen(screen);
        shadowOf(app).clearNextStartedActivities(); // the store's buy screen
    }

    @Test
    public void payCreatesTheSdkOrderAndReportsThePayScreensAnswer() throws Exception {
        PlayBillingService billing = PlayBillingService.install(app);
        billing.addProduct("gem_100", "100 gems", 1990000, "KRW");
        init();
        login();
        SuperSDK.doPay(game, payConfig("cp-1"), payListener());
        runPayScreen(billing, "gem_100");
        // Before setPaid(true), the buy flow ends with the canceled dialog and the pay canceled
        // answer.
        assertEquals("Payment canceled.", closeDialog());
        assertEquals("[pay canceled]", answers.toString());

        answers.clear();
        billing.setPaid(true);
        SuperSDK.doPay(game, payConfig("cp-2"), payListener());
        runPayScreen(billing, "gem_100");
        assertEquals("Payment completed.", closeDialog());
        // A paid order reports the SDK's order id, LO10001- followed by digits, instead of cp-2.
        assertTrue(answers.toString(), answers.get(0).matches("paid LO10001-\\d+"));

        answers.clear();
        // Reusing cp-2 after it was paid is refused with the already-placed dialog and a pay
        // failed answer.
        SuperSDK.doPay(game, payConfig("cp-2"), payListener());
        assertEquals("This order has already been placed.", closeDialog());
        assertEquals("[pay failed]", answers.toString());
    }

    @Test
    public void roleDataReachesTheSdkServer() {
        init();
        UserInfo user = login();
        CollectInfo info = new CollectInfo();
        // A level-up event for role r7 at level 12 is stored by the server under the user's open
        // id.
        info.setEventType(CollectInfo.EVENT_TYPE_LEVEL_UP);
        GameInfo role = new GameInfo();
        role.setRoleId("r7");
        role.setRoleLevel("12");
        info.setGameInfo(role);
        SuperSDK.doCollectInfo(game, info);
        Waits.until(() -> LornerenServer.ROLES.containsKey(user.getOpenId()));
        assertEquals("12", LornerenServer.ROLES.get(user.getOpenId()).get("r7").get("roleLevel"));
    }

    @Test
    public void shareSendsTheServersShareData() {
        init();
        ShareConfig config = new ShareConfig();
        config.setText("Come and play");
        SuperSDK.doShare(game, config, new ShareListener() {
            public void onSuccess() { answers.add("shared"); }
            public void onCancel() { answers.add("share canceled"); }
            public void onFail(String message) { answers.add(message); }
        });
        Waits.until(() -> !answers.isEmpty());
        // Share answers shared. The chooser's wrapped send intent holds the text, a space, and the
        // game page address.
        assertEquals("[shared]", answers.toString());
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Come and play " + StubServer.BASE + "/game/index.html", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void languageIsSavedAndAppliedAtTheNextStart() {
        // Robolectric gives each test a fresh application, so isFirstOpen starts out true here.
        assertTrue(SuperSDK.isFirstOpen(app));
        // changeLanguage returns true when it changes the language and false when the language is
        // already 2. Language 2 then shows as the Korean locale.
        assertTrue(SuperSDK.changeLanguage(app, 2));
        assertFalse(SuperSDK.changeLanguage(app, 2));
        assertEquals(Locale.KOREAN, app.getResources().getConfiguration().getLocales().get(0));
        // the next start, in the system's language
        LanguageUtils.changeLanguage(app, 1);
        SuperSDK.onAppCreate(app);
        assertEquals(Locale.KOREAN, app.getResources().getConfiguration().getLocales().get(0));
        assertFalse(SuperSDK.isFirstOpen(app));
    }

    @Test
    public void channelCallsDoWhatTheAccountSdkAllows() throws Exception {
        PlayBillingService billing = PlayBillingService.install(app);
        // The prices given as 5500000000 and 4990000 come back in the JSON below as 5500 and 4.99,
        // with a display string formatted for each currency.
        billing.addProduct("gem_100", "100 gems", 5500000000L, "KRW");
        billing.addProduct("gem_us", "100 gems", 4990000L, "USD");
        init();
        assertFalse(SuperSDK.hasSwitchAccount(game));
        assertFalse(SuperSDK.hasUserCenter(game));
        // These four calls answer without dialogs, in the order asserted below. The unknown
        // product is left out, so the list holds two entries.
        SuperSDK.doExit(game, () -> answers.add("exit"));
        SuperSDK.showFirstEnterGameAgreement(game, () -> answers.add("agreed"));
        SuperSDK.gotoReview(game, reviewListener());
        SuperSDK.doQueryProductList(game, Arrays.asList("gem_100", "unknown", "gem_us"),
                list -> answers.add(list.size() + " " + list.get(0).toJson() + " " + list.get(1).toJson()));
        Waits.until(() -> answers.size() == 4);
        assertEquals("[agreed, review, exit, 2 {\"Price\":5500,\"DisplayPrice\":\"₩5,500\",\"ProductId\":\"gem_100\",\"Currency\":\"KRW\",\"Description\":\"100 gems\"}"
                + " {\"Price\":4.99,\"DisplayPrice\":\"$4.99\",\"ProductId\":\"gem_us\",\"Currency\":\"USD\",\"Description\":\"100 gems\"}]", answers.toString());
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());

        // The FAQ address is stored some time after init, so the test waits for it before asking
        // for customer service.
        Waits.until(() -> PaymentStore.getFaqUrl(game) != null);
        SuperSDK.doGetCustomService(game, new GameInfo());
        assertEquals(StubServer.BASE + "/draviza/faq", shadowOf(app).getNextStartedActivity().getDataString());
        CommunityInfo community = new CommunityInfo();
        community.setUrl("https://example.com/cafe");
        SuperSDK.openCommunity(game, community);
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());

        // With checkActivities on, starting an activity that nothing resolves fails. The store
        // page then cannot open, and gotoReview falls back to next time with a toast.
        shadowOf(app).checkActivities(true); // a device without Google Play
        answers.clear();
        SuperSDK.gotoReview(game, reviewListener());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[next time]", answers.toString());
        assertEquals("Google Play could not be opened.", ShadowToast.getTextOfLatestToast());
    }
}
