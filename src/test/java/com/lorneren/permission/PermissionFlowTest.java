/*
 * Checks the SDK's permission flow end to end under Robolectric. Each request makes the SDK start
 * a PermissionActivity. The test builds that screen from the started intent, feeds it the system's
 * result, and checks what the caller's callback receives. Permissions in a list are asked one
 * screen at a time and answered together after the last one. A denied permission shows a dialog
 * whose left button ends the request. A permission that is already granted is answered at once,
 * with no screen.
 */
package com.lorneren.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.widget.TextView;

import com.bbgamekr.srm.google.R;
import com.lorneren.core.SdkPrefs;
import com.lorneren.open.SuperSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Using the plain Application means the manifest's application class is not created; setUp does
 * the SDK's setup instead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionFlowTest {

    private Application app;
    private Activity game;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Prefs are bound to the application before each test, ahead of any SDK call.
        SdkPrefs.init(app);
        // A plain resumed activity stands for the caller's screen, from which the SDK launches its
        // permission screens.
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Starts the PermissionActivity that the SDK asked for, as the system would. */
    private PermissionActivity nextPermissionScreen(String expectedPermission) {
        // The looper is idled first so that a start the SDK posted, rather than made directly, is
        // already recorded before the intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), intent.getComponent().getClassName());
        // A second intent here would mean the SDK opened two screens at once instead of one after
        // another.
        assertNull("one screen at a time", shadowOf(app).getNextStartedActivity());
        PermissionActivity screen = Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
        // Each screen requests exactly one permission, at index 0, and it must be the one the test
        // expects next.
        assertEquals(expectedPermission, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // Dropping the screen's own request intent lets the next call find the SDK's next screen
        // first.
        shadowOf(app).clearNextStartedActivities(); // the system prompt
        return screen;
    }

    @Test
    public void requestPermissionsAsksOneAfterAnotherAndAnswersAfterTheLast() {
        // The one-slot array lets the lambda assign the answer, and it stays null until the SDK
        // answers, which proves no early answer.
        final List<PermissionResult>[] answer = new List[1];
        SuperSDK.requestPermissions(game, Arrays.asList(
                new PermissionInfo(Manifest.permission.CAMERA, "b", "r", "m", false),
                new PermissionInfo(Manifest.permission.RECORD_AUDIO, "b", "r", "m2", false)),
                results -> answer[0] = results);

        PermissionActivity camera = nextPermissionScreen(Manifest.permission.CAMERA);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Only CAMERA is settled, so the screen finishes but the caller still waits for
        // RECORD_AUDIO.
        camera.onRequestPermissionsResult(24, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(camera.isFinishing());
        assertNull(answer[0]);

        PermissionActivity audio = nextPermissionScreen(Manifest.permission.RECORD_AUDIO);
        // Unlike CAMERA, no grant precedes this denial, so the app's own check also sees the
        // permission as missing.
        audio.onRequestPermissionsResult(24, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        // denied for good: the missing dialog offers cancel or settings
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("m2", ((TextView) dialog.findViewById(R.id.super_dialog_message)).getText().toString());
        assertNull(answer[0]);
        // Clicking cancel ends the whole request, so the callback fires once with both results.
        dialog.findViewById(R.id.super_dialog_left_btn).performClick();

        // The results keep the order of the request list, each printed as permission=granted.
        assertEquals("[android.permission.CAMERA=true, android.permission.RECORD_AUDIO=false]", String.valueOf(answer[0]));
        assertTrue(audio.isFinishing());
    }

    @Test
    public void twoRequestsBeforeAnAnswerEachGetTheirOwnAnswer() {
        // The list records the callbacks in the order they fire.
        List<String> answers = new ArrayList<>();
        SuperSDK.requestPermission(game, Manifest.permission.CAMERA, false, "t", "r", "d",
                (permission, granted) -> answers.add("first " + permission + "=" + granted));
        SuperSDK.requestPermission(game, Manifest.permission.RECORD_AUDIO, false, "t", "r", "d",
                (permission, granted) -> answers.add("second " + permission + "=" + granted));
        // Unlike the list request, these two separate calls each start a screen before either one
        // is answered.
        shadowOf(Looper.getMainLooper()).idle();
        Intent audio = shadowOf(app).getNextStartedActivity(); // the latest first
        Intent camera = shadowOf(app).getNextStartedActivity();

        // The permission is granted before its screen is built, so that screen never prompts.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Robolectric.buildActivity(PermissionActivity.class, audio).setup(); // granted meanwhile: answers at once
        PermissionActivity cameraScreen = Robolectric.buildActivity(PermissionActivity.class, camera).setup().get();
        cameraScreen.onRequestPermissionsResult(24, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.super_dialog_left_btn).performClick();

        // Each caller gets only its own permission, and the order follows which screen resolved
        // first, not the order of the calls.
        assertEquals("[second android.permission.RECORD_AUDIO=true, first android.permission.CAMERA=false]", answers.toString());
    }

    @Test
    public void belowAndroidMNoPermissionIsDenied() {
        int sdk = Build.VERSION.SDK_INT;
        // Level 22 has no runtime permissions, and the finally block restores the real level for
        // later tests in the same JVM.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        try {
            // Below M the permission counts as granted and not denied even though the shadow holds
            // no grant.
            assertTrue(PermissionHelper.isPermissionGranted(app, Manifest.permission.CAMERA));
            assertFalse(PermissionHelper.isPermissionDenied(app, Manifest.permission.CAMERA));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void aGrantedPermissionIsAnsweredWithoutAScreen() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        final String[] answer = new String[1];
        SuperSDK.requestPermission(game, Manifest.permission.CAMERA, false, "t", "r", "d",
                (permission, granted) -> answer[0] = permission + granted);
        // This is checked before any idle: the callback fires inside requestPermission itself.
        assertEquals(Manifest.permission.CAMERA + "true", answer[0]);
        shadowOf(Looper.getMainLooper()).idle();
        // Even after idling, no PermissionActivity was started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
