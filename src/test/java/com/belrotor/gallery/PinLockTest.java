/*
 * Tests PinLock through its stored values in Preferenc: "currentPassword", "email" and the counter
 * "isLockStatus". Each test calls type to fill the PIN, and optionally the email, and press done;
 * PasswordVerificationTest reuses type. The first test creates a PIN and skips asking again until
 * a new main-screen start. It then rejects a wrong PIN, accepts the right one, and passes the
 * saved email on when the PIN is forgotten. pinRules checks the minimum length and that spaces are
 * trimmed, both when creating a PIN and when asking for it.
 */
package com.belrotor.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.belrotor.gallery.activity.HiddenFilesActivity;
import com.belrotor.gallery.activity.MainActivity;
import com.belrotor.gallery.activity.PasswordVerification;
import com.belrotor.gallery.activity.PinLock;
import com.belrotor.gallery.utils.Preferenc;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PinLockTest {

    /**
     * This reads the same stored values that PinLock writes, through the test context.
     */
    private Preferenc preferenc;

    @Before
    public void setUp() {
        Device.setUp();
        preferenc = new Preferenc(Device.context());
    }

    @Test
    public void createThenAskForThePin() {
        PinLock create = pinLock("HiddenPhotos");
        // A first PIN needs an email, so the email field shows and "forgot PIN" is hidden.
        assertEquals(View.VISIBLE, create.findViewById(R.id.etPinEmail).getVisibility());
        assertEquals(View.GONE, create.findViewById(R.id.txtForgotPin).getVisibility());
        type(create, "2580", "me@example.com");
        assertEquals("2580", preferenc.getString("currentPassword"));
        assertEquals("me@example.com", preferenc.getString("email"));
        assertTrue(create.isFinishing());
        // "HiddenPhotos" leads to type "photo" and "HiddenVideos" to "video" in the started
        // intent.
        assertEquals("photo", shadowOf(create).getNextStartedActivity().getStringExtra("type"));

        PinLock unlocked = pinLock("HiddenVideos");  // unlocked since the app started: no PIN asked
        assertTrue(unlocked.isFinishing());
        assertEquals("video", shadowOf(unlocked).getNextStartedActivity().getStringExtra("type"));

        // A new start of the app locks again; its storage permission request is not PinLock's.
        shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).clearNextStartedActivities();
        assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("2580")));  // the PIN is not logged
        PinLock ask = pinLock("HiddenVideos");
        // Asking, unlike creating, hides the email field.
        assertEquals(View.GONE, ask.findViewById(R.id.etPinEmail).getVisibility());
        type(ask, "1111", null);
        // A wrong PIN shows a toast and starts nothing.
        assertEquals("Wrong PIN", ShadowToast.getTextOfLatestToast());
        assertFalse(ask.isFinishing());
        assertNull(shadowOf(ask).getNextStartedActivity());
        // The counter reads 1 after the wrong PIN and 2 after the right one.
        assertEquals(1, preferenc.getInt("isLockStatus", 0));
        type(ask, "2580", null);
        assertEquals(2, preferenc.getInt("isLockStatus", 0));
        assertTrue(ask.isFinishing());
        Intent hidden = shadowOf(ask).getNextStartedActivity();
        assertEquals(HiddenFilesActivity.class.getName(), hidden.getComponent().getClassName());
        assertEquals("video", hidden.getStringExtra("type"));

        preferenc.putInt("isLockStatus", 1);  // locked again, as Exit does
        PinLock forgot = pinLock("HiddenPhotos");
        forgot.findViewById(R.id.txtForgotPin).performClick();
        // "Forgot PIN" starts PasswordVerification with the saved email, a non-empty title and
        // "ResetPin".
        Intent verify = shadowOf(forgot).getNextStartedActivity();
        assertEquals(PasswordVerification.class.getName(), verify.getComponent().getClassName());
        assertEquals("me@example.com", verify.getStringExtra("email"));
        assertFalse(verify.getStringExtra("title").isEmpty());
        assertEquals("ResetPin", verify.getStringExtra("activityname"));
    }

    @Test
    public void pinRules() {
        PinLock create = pinLock("HiddenPhotos");
        // "123" has three digits. The toast shows and both stored strings stay empty, so a failed
        // create saves no email either.
        type(create, "123", "me@example.com");
        assertEquals("PIN must have at least 4 digits", ShadowToast.getTextOfLatestToast());
        assertEquals("", preferenc.getString("currentPassword"));
        assertEquals("", preferenc.getString("email"));
        assertFalse(create.isFinishing());
        // " 1234 " is stored as "1234" once the spaces are trimmed.
        type(create, " 1234 ", "me@example.com");
        assertEquals("1234", preferenc.getString("currentPassword"));

        // Setting the counter to 1 makes the next PinLock ask. " 1234" then matches the stored PIN
        // after trimming.
        preferenc.putInt("isLockStatus", 1);
        PinLock ask = pinLock("HiddenPhotos");
        type(ask, " 1234", null);
        assertTrue(ask.isFinishing());
    }

    private static PinLock pinLock(String activityName) {
        // The "activityname" extra chooses the target, and with it the "type" passed to the
        // started activity.
        Intent intent = new Intent(Device.context(), PinLock.class).putExtra("activityname", activityName);
        return Robolectric.buildActivity(PinLock.class, intent).setup().get();
    }

    static void type(PinLock pinLock, String pin, String email) {
        ((EditText) pinLock.findViewById(R.id.etPin)).setText(pin);
        // A null email leaves the email field untouched, for ask screens where it is hidden.
        if (email != null) {
            ((EditText) pinLock.findViewById(R.id.etPinEmail)).setText(email);
        }
        pinLock.findViewById(R.id.btnPinDone).performClick();
    }
}
