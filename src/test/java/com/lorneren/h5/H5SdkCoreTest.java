/*
 * Drives a GameScreen, a started game activity whose page calls named methods with JSON arguments,
 * and checks the JSON answers. call returns a method's answer directly. send fires a call whose
 * result shows up later, through answer or through dialogs, toasts and started activities. In
 * these tests an answer carries status, 0 for success and 1 for failure, and msg. The helpers
 * alert and nextStarted wait through Waits.until, which runs the main looper between checks.
 */
package com.lorneren.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;
import android.widget.Toast;

import com.bbgamekr.srm.google.R;
import com.draviza.sdk.param.SDKParams;
import com.draviza.sdk.pay.google.GooglePayActivity;
import com.draviza.sdk.util.PaymentStore;
import com.ew.rich.game.GameActivity;
import com.ew.rich.game.GameScreen;
import com.lorneren.Waits;
import com.lorneren.permission.PermissionActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.LornerenServer;
import stubs.server.StubServer;

/** The page's calls through the bridge that the game screen registers, and the app's answers. */
@RunWith(RobolectricTestRunner.class)
public class H5SdkCoreTest {

    /**
     * Waits until the newest alert dialog is showing with exactly this message. A dismissed
     * earlier dialog therefore cannot satisfy the check.
     */
    private static AlertDialog alert(String message) {
        Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Waits for a started-activity intent, then removes it from the queue, so each call returns a
     * different start.
     */
    private static Intent nextStarted(GameScreen screen) {
        Waits.until(() -> shadowOf(screen.app).peekNextStartedActivity() != null);
        return shadowOf(screen.app).getNextStartedActivity();
    }

    @Test
    public void loginAnswersTheVerifiedUserWhomTheRoleCallsUse() throws Exception {
        GameScreen screen = GameScreen.started();
        // Before Login, GetTpUid fails with status 1.
        assertEquals(1, screen.call("GetTpUid", "{}").getInt("status"));
        JSONObject login = screen.call("Login", "{}");
        assertEquals(0, login.getInt("status"));
        String openId = login.getJSONObject("msg").getString("OpenId");
        assertTrue(openId, openId.matches("LO\\d+"));
        assertFalse(login.getJSONObject("msg").getString("Token").isEmpty());
        // After login, GetTpUid with a role id returns the same OpenId that Login gave.
        assertEquals(openId, screen.call("GetTpUid", "{\"Datatype\":1,\"RoleId\":\"r7\"}").getJSONObject("msg").getString("OpenId"));

        // The server records the role under the open id and then the role id, with RoleLevel as
        // roleLevel and Datatype as eventType.
        screen.send("SaveUGameData", "{\"Datatype\":2,\"ServerId\":\"s1\",\"RoleId\":\"r7\",\"RoleLevel\":12}");
        Waits.until(() -> LornerenServer.ROLES.containsKey(openId));
        assertEquals("12", LornerenServer.ROLES.get(openId).get("r7").get("roleLevel"));
        assertEquals("2", LornerenServer.ROLES.get(openId).get("r7").get("eventType"));

        assertFalse(screen.call("HasSwitchAccount", "{}").getBoolean("msg"));
        assertFalse(screen.call("ShowUcIcon", "{}").getBoolean("msg"));
        assertTrue(screen.call("FirstOpen", "{}").getJSONObject("msg").getBoolean("FirstOpen"));
    }

    @Test
    public void payCreatesTheOrderAndAnswersWhatThePayScreenReports() throws Exception {
        GameScreen screen = GameScreen.started();
        screen.call("Login", "{}");
        screen.send("Pay", "{\"Bill\":\"1.99\",\"ProductId\":\"gem_100\",\"ProductName\":\"100 gems\",\"CustomInfo\":\"cp-h5-1\",\"ServerId\":\"s1\",\"RoleId\":\"r1\"}");
        // Pay starts the pay activity with an SDKParams extra that holds the product, the role,
        // and an order id made by the SDK with the prefix LO10001-.
        Intent payScreen = nextStarted(screen);
        SDKParams params = (SDKParams) payScreen.getSerializableExtra("sdk_params");
        assertEquals("gem_100", params.get("product_id", ""));
        assertTrue(params.get("cp_order_id", "").startsWith("LO10001-"));
        assertEquals("r1", params.get("role_id", ""));
        Robolectric.buildActivity(GooglePayActivity.class, payScreen).setup(); // no Play billing on this device
        // With no billing service the pay screen ends in a failure dialog. Its left button
        // delivers the Pay answer: status 1 and the availability message.
        Dialog result = GameScreen.dialog();
        Waits.until(() -> result.findViewById(R.id.super_dialog_message) != null);
        result.findViewById(R.id.super_dialog_left_btn).performClick();
        JSONObject answer = screen.answer("Pay");
        assertEquals(1, answer.getInt("status"));
        assertEquals("Payment failed: Google Play services are not available.", answer.getString("msg"));
    }

    @Test
    public void deviceQueriesToastsAndBadMessages() throws Exception {
        GameScreen screen = GameScreen.started();
        JSONObject info = screen.call("GetSysInfo", "{}").getJSONObject("msg");
        // Only the presence of these keys is checked, because their values depend on the device.
        // AppVersionName and Language are checked exactly.
        for (String key : new String[]{"DeviceModel", "DeviceId", "MacAddress", "AppVersionCode", "OSVersionName", "OSVersionCode", "Resolution"}) {
            assertTrue(key, info.has(key));
        }
        assertEquals("1.0.3", info.getString("AppVersionName"));
        assertEquals(0, info.getInt("Language"));

        screen.send("Toast", "{\"Text\":\"Hello\",\"Delay\":3000}");
        Waits.until(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
        // A Delay of 3000 gives a long toast.
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

        // Malformed JSON gives status 1 and the wrong-parameters message instead of an exception.
        JSONObject bad = screen.call("Login", "{not json");
        assertEquals(1, bad.getInt("status"));
        assertEquals("Wrong parameters.", bad.getString("msg"));
        // An unknown method gets no answer and does not finish the activity.
        screen.send("NoSuchMethod", "{}");
        screen.assertNoAnswer();
        assertFalse(screen.activity.isFinishing());
    }

    @Test
    public void exitCallsShowTheExitDialogAndChangeLanguageTheRestartDialog() throws Exception {
        GameScreen screen = GameScreen.started();
        // Three bridge methods and the device back key must each raise the same exit dialog. "back
        // key" is only a label for the onBackPressed branch, not a method name.
        for (String method : new String[]{"BackPress", "Exit", "ShowExitDialog", "back key"}) {
            if (method.equals("back key")) {
                screen.activity.onBackPressed();
            } else {
                screen.send(method, "{}");
            }
            AlertDialog exit = alert("Do you want to leave the game?");
            assertEquals(method, "OK", exit.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
            exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // Cancel: the game goes on
            // Waiting for the dialog to close keeps the next round's alert from matching this
            // dialog.
            Waits.until(() -> !exit.isShowing());
        }

        // LanguageType 2 asks for a restart. Confirming starts GameActivity again and finishes
        // this activity, and GetSysInfo then reports Language 2.
        screen.send("ChangeLanguage", "{\"LanguageType\":2}");
        AlertDialog restart = alert("The game will restart to apply the change.");
        restart.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(GameActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertTrue(screen.activity.isFinishing());
        assertEquals(2, screen.call("GetSysInfo", "{}").getJSONObject("msg").getInt("Language"));
    }

    @Test
    public void locationShareAndTheChannelsPages() throws Exception {
        GameScreen screen = GameScreen.started();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.5);
        here.setLongitude(127.0);
        here.setTime(System.currentTimeMillis());
        // The GPS provider is enabled with a known last location, so GetLocation can answer with
        // these coordinates once the permission is granted.
        LocationManager locations = (LocationManager) screen.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        screen.send("GetLocation", "{}");
        // GetLocation first starts PermissionActivity. The grant is set in the shadow application
        // and then passed to the activity's result callback, after which the answer holds the
        // stored latitude and longitude.
        PermissionActivity prompt = Robolectric.buildActivity(PermissionActivity.class, nextStarted(screen)).setup().get();
        shadowOf(screen.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        prompt.onRequestPermissionsResult(24, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        JSONObject location = screen.answer("GetLocation").getJSONObject("msg");
        assertEquals(127.0, location.getDouble("Longitude"), 0);
        assertEquals(37.5, location.getDouble("Latitude"), 0);

        assertEquals(0, screen.call("Share", "{\"Title\":\"Play\",\"Text\":\"Come and play\"}").getInt("status"));
        Intent chooser = nextStarted(screen);
        assertEquals("Play", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the given Text, a space, and the game page address from the server
        // config.
        assertEquals("Come and play " + StubServer.BASE + "/game/index.html", share.getStringExtra(Intent.EXTRA_TEXT));
        // No billing products are installed in this test, so the product query answers an empty
        // array.
        assertEquals("[]", screen.call("QueryProductList", "{\"ProductIdList\":[\"gem_100\"]}").getJSONArray("msg").toString());
        assertEquals(0, screen.call("GotoReview", "{}").getInt("status"));
        // GotoReview opens the store page for this app's package.
        assertEquals("market://details?id=" + screen.app.getPackageName(), nextStarted(screen).getDataString());

        screen.send("OpenCommunity", "{\"Platform\":1,\"Url\":\"https://example.com/cafe\"}");
        assertEquals("https://example.com/cafe", nextStarted(screen).getDataString());
        // The FAQ address is stored some time after start, so the test waits for it before
        // GetCustomService opens it.
        Waits.until(() -> PaymentStore.getFaqUrl(screen.activity) != null);
        screen.send("GetCustomService", "{\"RoleId\":\"r1\"}");
        assertEquals(StubServer.BASE + "/draviza/faq", nextStarted(screen).getDataString());
    }
}
