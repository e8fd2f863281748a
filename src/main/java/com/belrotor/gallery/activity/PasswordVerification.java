/*
 * Verifies an emailed code for the address passed in by the launching intent. The user types the
 * code, the button sends the email and code to a remote service, and the getResponce handler reads
 * a JSON "flag" from the reply. On true it stores the email in preferences, opens PinLock with the
 * forwarded "activityname" and closes this screen. On false it shows a toast. The ad object is
 * shared through the static field on MainActivity and is created here if that screen has not made
 * it.
 */
package com.belrotor.gallery.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrotor.gallery.R;
import com.belrotor.gallery.network.AdsClass;
import com.belrotor.gallery.utils.Preferenc;
import com.google.android.gms.ads.AdView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class PasswordVerification extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "PasswordVerification";

    private LinearLayout main;
    private TextView txtcurrentemail;
    private EditText etVerificationCode;
    private Button btnVerifyEmail;
    private String email, title, activityName;
    private Preferenc preferenc;
    private ImageView btnBack;
    private Toolbar toolbar;
    private TextView toolbarTitle;

    /**
     * Set in onCreate and cleared in onDestroy, so it refers to this screen only while it is
     * alive.
     */
    public static PasswordVerification instance;
    private AdView adView;
    private LinearLayout linearLayout9;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        /* Hide Below Statusbar */
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                , WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_verification);

        instance = this;

        /* Ads Display on activity */
        LinearLayout ad_view = findViewById(R.id.linearLayout9);

        // An existing ad object is reused and its interstitial shown. A new one only starts
        // loading the fullscreen ad, so no interstitial is shown in that branch.
        if (MainActivity.adsClass != null) {
            MainActivity.adsClass.showFbInterstitial();
            MainActivity.adsClass.loadFacebookNativeAd(ad_view);
        } else {
            MainActivity.adsClass = new AdsClass(this);
            MainActivity.adsClass.loadFacebookFullscreenAds();
            MainActivity.adsClass.loadFacebookNativeAd(ad_view);
        }

        /* Preferenc Class Object for saving data [START] @see com.belrotor.gallery.utils.Preferenc */
        preferenc = new Preferenc(getApplicationContext());


        /* Get Data from the launching intent */
        Intent intent = getIntent();
        // Each extra is null if the launcher did not set it. The email is displayed and later
        // saved, the title goes to the toolbar, and the activity name is passed on to PinLock.
        email = intent.getStringExtra("email");
        title = intent.getStringExtra("title");
        activityName = intent.getStringExtra("activityname");

        // Must run before the text is set, because findViews assigns txtcurrentemail.
        findViews();
        txtcurrentemail.setText(email);
        setMyFont(findViewById(android.R.id.content));
        hideKeyboard();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        /* The finished screen is not kept */
        instance = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnVerifyEmail:

                // Codes shorter than three characters are ignored with no message. For example,
                // "12" has length 2 and sends nothing, while "123" is sent.
                if (etVerificationCode.getText().toString().length() > 2) {
                    veryfyCode();
                }

                break;
            case R.id.btnBack:
                onBackPressed();
                break;
        }

    }


    private void findViews() {
        main = findViewById(R.id.main);
        txtcurrentemail = findViewById(R.id.txtcurrentemail);
        etVerificationCode = findViewById(R.id.etVerificationCode);
        btnVerifyEmail = findViewById(R.id.btnVerifyEmail);
        linearLayout9 = findViewById(R.id.linearLayout9);
        toolbar = findViewById(R.id.my_toolbar);
        btnBack = toolbar.findViewById(R.id.btnBack);
        toolbarTitle = toolbar.findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(title);
        toolbarTitle.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);
        setSupportActionBar(toolbar);

        btnVerifyEmail.setOnClickListener(this);
    }


    public void veryfyCode() {
        RequestParams params = new RequestParams();
        // The email comes from the displayed text, trimmed. The typed code is sent under the key
        // "password".
        params.put("email", txtcurrentemail.getText().toString().trim());
        params.put("password", etVerificationCode.getText().toString().trim());

        AsyncHttpClient client = new AsyncHttpClient();
        // A timeout of 30000 ms, which is 30 seconds.
        client.setTimeout(30000);
        // The base address can be replaced through the "verify.server" system property.
        // "/verify_my_code" is appended to whichever base is used.
        client.post(System.getProperty("verify.server", "https://api.example/smallapi/service") + "/verify_my_code", params, new getResponce());

    }

    /**
     * Creates its progress dialog in onStart, and every success, error and failure path dismisses
     * it.
     */
    public class getResponce extends AsyncHttpResponseHandler {


        ProgressDialog progressDialog;

        @Override
        public void onStart() {
            super.onStart();
            progressDialog = new ProgressDialog(PasswordVerification.this);
            progressDialog.setMessage(getResources().getString(R.string.loader));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public void onFinish() {
            Log.e(TAG, "onFinish: ");
            super.onFinish();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            try {
                String res = new String(responseBody);
                Log.e(TAG, "onSuccess: " + res);

                JSONObject jsonObject = new JSONObject(res);

                // getBoolean throws if "flag" is missing or not a boolean. The catch below then
                // only dismisses the dialog, without telling the user.
                boolean flag = jsonObject.getBoolean("flag");

                if (flag) {
                    progressDialog.dismiss();
                    // Stores the email from the intent, not the trimmed text that was sent.
                    preferenc.putString("email",email);
                    Intent intent = new Intent(PasswordVerification.this, PinLock.class);
                    intent.putExtra("activityname", activityName);
                    startActivity(intent);
                    // Closing here means pressing back from PinLock does not return to this
                    // screen.
                    finish();


                } else {
                    Toast.makeText(PasswordVerification.this, "Invalid Verification Code.", Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();

                }


            } catch (Exception ex) {
                ex.printStackTrace();
                progressDialog.dismiss();
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // A network error or non-success status is only logged. The user sees the dialog close
            // with no message.
            Log.e(TAG, "onFailure: " + error);

            progressDialog.dismiss();

        }
    }

    public void hideKeyboard() {
        // Only when a view has focus:
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
