/*
 * Gate in front of the hidden files. onCreate chooses create mode or enter mode from the
 * "activityname" extra and the stored "currentPassword", or passes straight through when
 * "isLockStatus" is 2. Done either saves a new PIN, plus the email when its field is shown, or
 * compares the typed PIN with the stored one. Every success goes through openHiddenFiles, which
 * records the unlocked state, opens HiddenFilesActivity and finishes this screen. Forgot PIN hands
 * the stored email to PasswordVerification and closes this screen.
 */
package com.belrotor.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belrotor.gallery.R;
import com.belrotor.gallery.utils.Preferenc;

/**
 * Creates the PIN when none is saved (or after "ResetPin"), else asks for it; a right PIN unlocks
 * and opens the hidden screen named by the extra "activityname".
 */
public class PinLock extends BaseActivity implements View.OnClickListener {

    private EditText etPin, etPinEmail;
    private Button btnPinDone;
    private TextView txtPinTitle, txtForgotPin;
    private Preferenc preferenc;
    /**
     * One extra drives both the reset check in onCreate and the choice between video and photo in
     * openHiddenFiles.
     */
    private String activityName;
    /**
     * True in create mode; fixed in onCreate and read by each Done press to choose between saving
     * and checking.
     */
    private boolean isSetPin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        /* Hide Below Statusbar */
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.pin_lock);

        preferenc = new Preferenc(getApplicationContext());
        activityName = getIntent().getStringExtra("activityname");

        etPin = findViewById(R.id.etPin);
        etPinEmail = findViewById(R.id.etPinEmail);
        btnPinDone = findViewById(R.id.btnPinDone);
        txtPinTitle = findViewById(R.id.txtPinTitle);
        txtForgotPin = findViewById(R.id.txtForgotPin);
        btnPinDone.setOnClickListener(this);
        txtForgotPin.setOnClickListener(this);

        /* "ResetPin" comes from PasswordVerification: take a new PIN and keep the saved email */
        boolean isReset = "ResetPin".equals(activityName);
        // A stored PIN of length 0, as before any PIN is set, forces create mode, as does a reset.
        isSetPin = isReset || preferenc.getString("currentPassword").length() == 0;
        /* 2: unlocked since the app started (MainActivity puts it back to 1), so no PIN is asked */
        if (!isSetPin && preferenc.getInt("isLockStatus", 0) == 2) {
            // The early return skips the title and font setup below, since this screen finishes at
            // once.
            openHiddenFiles();
            return;
        }
        if (isSetPin) {
            txtPinTitle.setText("Create PIN");
            txtForgotPin.setVisibility(View.GONE);
            // On first setup the email field is shown so an address for the Forgot PIN path can be
            // collected.
            etPinEmail.setVisibility(isReset ? View.GONE : View.VISIBLE);
        } else {
            txtPinTitle.setText("Enter PIN");
            txtForgotPin.setVisibility(View.VISIBLE);
            etPinEmail.setVisibility(View.GONE);
        }

        setMyFont(findViewById(android.R.id.content));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnPinDone:
                // Leading and trailing spaces are trimmed before both the length check and the
                // comparison.
                String pin = etPin.getText().toString().trim();
                if (isSetPin) {
                    // Only length is checked here: "123" is rejected and "1234" accepted.
                    if (pin.length() < 4) {
                        Toast.makeText(this, "PIN must have at least 4 digits", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    preferenc.putString("currentPassword", pin);
                    // Visibility doubles as the mode flag: only first setup shows the field, so a
                    // reset never overwrites the saved email.
                    if (etPinEmail.getVisibility() == View.VISIBLE) {
                        preferenc.putString("email", etPinEmail.getText().toString().trim());
                    }
                    openHiddenFiles();
                } else if (pin.equals(preferenc.getString("currentPassword"))) {
                    openHiddenFiles();
                } else {
                    Toast.makeText(this, "Wrong PIN", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.txtForgotPin:
                Intent intent = new Intent(PinLock.this, PasswordVerification.class);
                intent.putExtra("email", preferenc.getString("email"));
                intent.putExtra("title", "Verify Email");
                // This "ResetPin" marker is what puts this screen into reset mode when it is
                // opened with it again; finish takes the prompt off the back stack.
                intent.putExtra("activityname", "ResetPin");
                startActivity(intent);
                finish();
                break;
        }
    }

    /* Unlocks and opens the hidden videos for "HiddenVideos", else the hidden photos */
    private void openHiddenFiles() {
        // Written before leaving, so any later PinLock launch skips the prompt while the status
        // stays 2.
        preferenc.putInt("isLockStatus", 2);
        Intent intent = new Intent(PinLock.this, HiddenFilesActivity.class);
        intent.putExtra("type", "HiddenVideos".equals(activityName) ? "video" : "photo");
        startActivity(intent);
        finish();
    }
}
