/*
 * Tests the email check behind "forgot PIN" against a VerificationServer stub. setUp starts the
 * stub for each test and puts its address in the "verify.server" system property, and tearDown
 * stops it and clears the property. The first test creates a PIN and takes the forgot-PIN path. It
 * sends a too-short code, then a wrong code, then the right one, and expects the email to be
 * saved, a new PIN to be taken and hidden photos to open. The second test stops the stub before
 * verifying and checks that the progress dialog is dismissed while the screen stays open.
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
import android.widget.TextView;

import com.belrotor.gallery.activity.HiddenFilesActivity;
import com.belrotor.gallery.activity.PasswordVerification;
import com.belrotor.gallery.activity.PinLock;
import com.belrotor.gallery.stubs.VerificationServer;
import com.belrotor.gallery.utils.Preferenc;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordVerificationTest {

    /**
     * One address serves as the email saved with the PIN and as the one the stub issues codes for.
     */
    private static final String EMAIL = "me@example.com";
    private VerificationServer server;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        // Port 0 is passed, and the port actually used is read back with getPort to build the
        // address below.
        server = VerificationServer.start(0, EMAIL);
        System.setProperty("verify.server", "http://127.0.0.1:" + server.getPort() + "/smallapi/service");
    }

    @After
    public void tearDown() {
        // The stub is stopped here even if a test already stopped it, as
        // serverDownClosesTheProgressDialog does.
        server.stop();
        System.clearProperty("verify.server");
    }

    @Test
    public void forgotPinVerifiesTheEmailAndTakesANewPin() throws Exception {
        PinLock create = pinLock(new Intent().putExtra("activityname", "HiddenPhotos"));
        // Creating the PIN saves EMAIL. The activity this starts is taken off the queue so that
        // later getNextStartedActivity calls see only later starts.
        PinLockTest.type(create, "2580", EMAIL);
        shadowOf(create).getNextStartedActivity();
        PinLock ask = pinLock(new Intent().putExtra("activityname", "HiddenPhotos"));
        ask.findViewById(R.id.txtForgotPin).performClick();
        final PasswordVerification verify = Robolectric.buildActivity(PasswordVerification.class,
                shadowOf(ask).getNextStartedActivity()).setup().get();
        assertEquals("Verify Email", text(verify, R.id.toolbarTitle));
        assertEquals(EMAIL, text(verify, R.id.txtcurrentemail));

        EditText code = (EditText) verify.findViewById(R.id.etVerificationCode);
        // A two-digit code must not start a request. The wait gives up after 15 polls unless a
        // dialog shows, and no dialog may have appeared.
        code.setText("12");
        verify.findViewById(R.id.btnVerifyEmail).performClick();
        final int[] loops = {0};
        Device.idleUntil(() -> ++loops[0] == 15 || ShadowDialog.getLatestDialog() != null);
        assertNull(ShadowDialog.getLatestDialog());

        // Appending "9" to the stub's real code makes a code that cannot match. The reply must
        // show the invalid-code toast, close the progress dialog and keep the screen open.
        code.setText(server.codeFor(EMAIL) + "9");
        verify.findViewById(R.id.btnVerifyEmail).performClick();
        assertTrue(Device.idleUntil(() -> "Invalid Verification Code.".equals(ShadowToast.getTextOfLatestToast())
                && !ShadowDialog.getLatestDialog().isShowing()));
        assertFalse(verify.isFinishing());

        // The stored email is blanked first, so the assertion below proves that verifying wrote
        // EMAIL back.
        new Preferenc(verify).putString("email", "");  // so that the save shows
        code.setText(server.codeFor(EMAIL));
        verify.findViewById(R.id.btnVerifyEmail).performClick();
        assertTrue(Device.idleUntil(() -> verify.isFinishing()));
        assertEquals(EMAIL, new Preferenc(verify).getString("email"));
        // The right code starts PinLock again. The screen must read "Create PIN" and hide the
        // email field, since the email is already known.
        PinLock reset = pinLock(shadowOf(verify).getNextStartedActivity());
        assertEquals("Create PIN", text(reset, R.id.txtPinTitle));
        assertEquals(View.GONE, reset.findViewById(R.id.etPinEmail).getVisibility());
        // A null email leaves the hidden email field untouched, and only the PIN is saved.
        PinLockTest.type(reset, "9876", null);
        assertEquals("9876", new Preferenc(reset).getString("currentPassword"));
        // The "HiddenPhotos" name given at the start of the flow decides that hidden photos open
        // once the new PIN is set.
        HiddenFilesActivity hidden = Robolectric.buildActivity(HiddenFilesActivity.class,
                shadowOf(reset).getNextStartedActivity()).setup().get();
        assertEquals("Hidden Photos", text(hidden, R.id.txtHiddenTitle));
    }

    @Test
    public void serverDownClosesTheProgressDialog() throws Exception {
        // With the stub stopped, the request fails, and the test checks the failure path rather
        // than a reply.
        server.stop();
        // The extras match what PinLock sends on forgot-PIN, as PinLockTest checks: email, a title
        // and "ResetPin".
        Intent intent = new Intent(Device.context(), PasswordVerification.class)
                .putExtra("email", EMAIL).putExtra("title", "Verify Email").putExtra("activityname", "ResetPin");
        final PasswordVerification verify = Robolectric.buildActivity(PasswordVerification.class, intent).setup().get();
        ((EditText) verify.findViewById(R.id.etVerificationCode)).setText("123456");
        verify.findViewById(R.id.btnVerifyEmail).performClick();
        // A dialog must have appeared and then been dismissed. A null latest dialog fails rather
        // than passes.
        assertTrue(Device.idleUntil(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing()));
        assertFalse(verify.isFinishing());
    }

    private static PinLock pinLock(Intent intent) {
        // setClass replaces the intent's component. A bare intent and an intent taken from another
        // activity both open PinLock.
        return Robolectric.buildActivity(PinLock.class, intent.setClass(Device.context(), PinLock.class)).setup().get();
    }


    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
