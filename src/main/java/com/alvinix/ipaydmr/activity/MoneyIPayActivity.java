/*
 * Screen where a user enters a customer's mobile number, checks it locally, sends it to a remote
 * validate endpoint and opens a follow-up screen based on the reply. onCreate binds the views,
 * shows the balance, starts the coin animations and registers this activity both as the request's
 * result callback and as AppConstants.reportTask. The text watcher shows the validate button only
 * at exactly 10 characters. A tap runs validateInput, stores the number in the session and calls
 * submitValidation. onResult then hides the progress dialog and routes on the response code, while
 * handle() refreshes the balance label when reached through reportTask.
 */
package com.alvinix.ipaydmr.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvinix.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import unnamed.ActionHandler;
import unnamed.AppConstants;
import unnamed.LookupHelper;
import unnamed.NetworkUtils;
import unnamed.RemitterDetailsRequest;
import unnamed.IpaySettingsHolder;
import unnamed.ResultCallback;
import unnamed.RechargeResponse;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import cn.pedant.SweetAlert.SweetAlertDialog;
import unnamed.BaseActivity;
import unnamed.Logger;
import unnamed.SessionStore;

public class MoneyIPayActivity extends BaseActivity implements View.OnClickListener, ActionHandler, ResultCallback {

    private static final String TAG = MoneyIPayActivity.class.getSimpleName();
    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Set to this activity in onCreate; onResult casts it to Activity, so it must stay an Activity
     * instance.
     */
    Context context;

    /**
     * Assigned twice in onCreate; the second instance, built on the application context, is the
     * one used afterwards.
     */
    private SessionStore userSession;

    private TextView dmrBalance;

    private Toolbar toolbar;


    /**
     * Thirteen coin views, coin0 to coin12, each given its own frame animation in animateCoins.
     */
    private ImageView coinView0;
    private ImageView coinView1;
    private ImageView coinView2;
    private ImageView coinView3;
    private ImageView coinView4;
    private ImageView coinView5;
    private ImageView coinView6;
    private ImageView coinView7;

    private ImageView coinView8;
    private ImageView coinView9;
    private ImageView coinView10;
    private ImageView coinView11;
    private ImageView coinView12;



    private LookupHelper sessionHelper;
    private ProgressDialog progressDialog;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Points at this activity and is passed to request.send, which is how the validate reply
     * reaches onResult.
     */
    private ResultCallback responseCallback;
    /**
     * Published to AppConstants.reportTask so that other code holding that reference can call
     * handle() on this screen.
     */
    ActionHandler listener;

    private EditText customerNumberInput;

    private TextInputLayout customerNumberLayout;

    private TextView validateButton;
    private TextView ipayMessage;
    private TextView marqueeText;


    /**
     * The soft keyboard is forced visible only when the view actually takes focus; this overrides
     * the ALWAYS_HIDDEN mode set in onCreate.
     */
    private void focusAndShowKeyboard(View v) {
        if(v.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

    }


    /**
     * Needs progressDialog and userSession from onCreate; when offline it only shows a warning and
     * sends nothing, and any exception is logged rather than rethrown.
     */
    private void submitValidation(String inputMobileNumber) {
        try {
            if (NetworkUtils.isConnected(context)) {
                progressDialog.setMessage(AppConstants.LOADING_MESSAGE);
                showProgress();
                // Request body: session API token, the trimmed mobile number and a fixed
                // request-source pair.
                Map<String, String> data = new HashMap<>();
                data.put(AppConstants.KEY_API_TOKEN, userSession.getApiToken());
                data.put("mobile", inputMobileNumber);
                data.put(AppConstants.REQUEST_SOURCE_KEY, AppConstants.REQUEST_SOURCE_VALUE);

                RemitterDetailsRequest request = RemitterDetailsRequest.getInstance(context);
                // The reply is delivered to onResult through responseCallback, which hides the
                // progress dialog shown above.
                request.send(responseCallback, AppConstants.IPAY_VALIDATE_URL, data);
            } else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn))
                        .show();
            }
        }catch (Exception e)
        {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logException(e);
        }
    }

    /**
     * Decides on the trimmed length: 0 gives the empty-number error, 1 to 9 give the short-number
     * error, 10 or more pass and clear the error; for example "98765" (5) fails the second check
     * and "9876543210" passes. Any exception counts as invalid.
     */
    private boolean validateInput() {
        try {
            if (customerNumberInput.getText().toString().trim().length() < 1) {
                customerNumberLayout.setError(getString(R.string.err_msg_cust_number));
                focusAndShowKeyboard(customerNumberInput);
                return false;
            } else if (customerNumberInput.getText().toString().trim().length() <= 9) {
                customerNumberLayout.setError(getString(R.string.err_msg_cust_numberp));
                focusAndShowKeyboard(customerNumberInput);
                return false;
            } else {
                customerNumberLayout.setErrorEnabled(false);
            }
        }catch (Exception e)
        {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logException(e);
            return false;
        }

        return true;
    }

    /**
     * Bound to one view; onTextChanged reacts only when that view's id is customer_no.
     */
    class CustomerNumberWatcher implements TextWatcher {

        private View view;

        private CustomerNumberWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            switch (view.getId()) {
                case R.id.customer_no:
                    try {
                        // Show the validate button and hide the keyboard once a full 10-digit number is entered
                        if(customerNumberInput.getText().toString().toLowerCase(Locale.getDefault()).length()==10) {
                            // The length is taken untrimmed and must equal exactly 10, so
                            // "9876543210 " (11 characters) keeps the button hidden even though
                            // validateInput would accept it trimmed.
                            validateButton.setVisibility(View.VISIBLE);

                            // The keyboard is hidden using the input's window token once the tenth
                            // character is typed.
                            final View view = customerNumberInput;
                            if (view != null) {
                                InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            }
                        }
                        else {
                            // Any other length, shorter or longer, hides the button, so validation
                            // can only be started at exactly 10 raw characters.
                            validateButton.setVisibility(View.INVISIBLE);

                        }
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                        Logger.log(TAG);
                        Logger.logException(e);
                    }


                    break;

            }
        }

        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * The isShowing guard keeps repeated calls from showing the same dialog twice.
     */
    private void showProgress() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    /**
     * Safe to call when nothing is showing, as onResult does on every reply.
     */
    private void hideProgress() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * For each coin view the foreground image is cleared so only the background shows, then an
     * animation drawable is set as background, cast and started. If a cast fails, the exception is
     * caught and the coins after it are left unanimated.
     */
    private void animateCoins()
    {
        try {
            coinView0.setImageDrawable(null);
            coinView0.setBackgroundResource(R.drawable.coin0);
            AnimationDrawable coin0 = (AnimationDrawable) coinView0.getBackground();
            coin0.start();

            coinView1.setImageDrawable(null);
            coinView1.setBackgroundResource(R.drawable.coin1);
            AnimationDrawable coin1 = (AnimationDrawable) coinView1.getBackground();
            coin1.start();

            coinView2.setImageDrawable(null);
            coinView2.setBackgroundResource(R.drawable.coin2);
            AnimationDrawable coin2 = (AnimationDrawable) coinView2.getBackground();
            coin2.start();

            coinView3.setImageDrawable(null);
            coinView3.setBackgroundResource(R.drawable.coin3);
            AnimationDrawable coin3 = (AnimationDrawable) coinView3.getBackground();
            coin3.start();

            coinView4.setImageDrawable(null);
            coinView4.setBackgroundResource(R.drawable.coin4);
            AnimationDrawable coin4 = (AnimationDrawable) coinView4.getBackground();
            coin4.start();

            coinView5.setImageDrawable(null);
            coinView5.setBackgroundResource(R.drawable.coin5);
            AnimationDrawable coin5 = (AnimationDrawable) coinView5.getBackground();
            coin5.start();

            coinView6.setImageDrawable(null);
            coinView6.setBackgroundResource(R.drawable.coin6);
            AnimationDrawable coin6 = (AnimationDrawable) coinView6.getBackground();
            coin6.start();

            coinView7.setImageDrawable(null);
            coinView7.setBackgroundResource(R.drawable.coin7);
            AnimationDrawable coin7 = (AnimationDrawable) coinView7.getBackground();
            coin7.start();

            coinView8.setImageDrawable(null);
            coinView8.setBackgroundResource(R.drawable.coin8);
            AnimationDrawable coin8 = (AnimationDrawable) coinView8.getBackground();
            coin8.start();

            coinView9.setImageDrawable(null);
            coinView9.setBackgroundResource(R.drawable.coin9);
            AnimationDrawable coin9 = (AnimationDrawable) coinView9.getBackground();
            coin9.start();

            coinView10.setImageDrawable(null);
            coinView10.setBackgroundResource(R.drawable.coin10);
            AnimationDrawable coin10 = (AnimationDrawable) coinView10.getBackground();
            coin10.start();

            coinView11.setImageDrawable(null);
            coinView11.setBackgroundResource(R.drawable.coin11);
            AnimationDrawable coin11 = (AnimationDrawable) coinView11.getBackground();
            coin11.start();

            coinView12.setImageDrawable(null);
            coinView12.setBackgroundResource(R.drawable.coin12);
            AnimationDrawable coin12 = (AnimationDrawable) coinView12.getBackground();
            coin12.start();
        }catch (Exception e)
        {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logException(e);
        }
    }

    /**
     * Uses the passed session only when both it and result are non-null, otherwise falls back to
     * userSession; result is not read beyond the null check. The DMR flag "true" selects the DMR
     * balance, any other value the main balance, and Double formatting renders a balance of 150 as
     * "150.0".
     */
    @Override
    public void handle(SessionStore session, RechargeResponse result, String responderCode, String errorMessage) {
        try {
            if (session != null && result != null) {
                if (session.getDmrFlag().equals("true"))
                    dmrBalance.setText(AppConstants.BALANCE_LABEL + AppConstants.CURRENCY_SYMBOL + Double.valueOf(session.getDmrBalance()).toString());
                else
                    dmrBalance.setText(AppConstants.BALANCE_LABEL + AppConstants.CURRENCY_SYMBOL + Double.valueOf(session.getMainBalance()).toString());
            } else {
                if (userSession.getDmrFlag().equals("true"))
                    dmrBalance.setText(AppConstants.BALANCE_LABEL + AppConstants.CURRENCY_SYMBOL + Double.valueOf(userSession.getDmrBalance()).toString());
                else
                    dmrBalance.setText(AppConstants.BALANCE_LABEL + AppConstants.CURRENCY_SYMBOL + Double.valueOf(userSession.getMainBalance()).toString());
            }

            // The shared image loader is initialised with the default configuration only on first
            // use, since it must be initialised once before it is used.
            ImageLoader imageLoader = ImageLoader.getInstance();
            if (!imageLoader.isInited())
                imageLoader.init(ImageLoaderConfiguration.createDefault(context));

        }catch (Exception e)
        {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logException(e);
        }
    }

    /**
     * "TXN" opens the sender screens, picking the verified-sender screen when sender status is "0"
     * and the tabs screen otherwise; "RNF" opens sender creation; any other code shows the server
     * message. A null responseCode throws inside the try, so the dialog is already hidden and
     * nothing else appears.
     */
    @Override
    public void onResult(String responseCode, String message) {
        try {
            hideProgress();
            if (responseCode.equals("TXN")) {
                // Clearing the text also fires the watcher, which hides the button; it is hidden
                // explicitly here as well.
                customerNumberInput.setText("");
                validateButton.setVisibility(View.INVISIBLE);

                if(userSession.getSenderStatus().equals("0"))
                {
                    startActivity(new Intent(context, IPayCreateSenderIsVerifiedActivity.class));
                    ((Activity) context).overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                }
                else {
                    startActivity(new Intent(context, IPayTabsActivity.class));
                    ((Activity) context).overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                }
            }
            else if (responseCode.equals("RNF")) {
                customerNumberInput.setText("");
                validateButton.setVisibility(View.INVISIBLE);

                // This branch routes without checking sender status, unlike the "TXN" branch.
                startActivity(new Intent(context, IPayCreateSenderActivity.class));
                ((Activity) context).overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);

            }else
            {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(message)
                        .show();
            }
        }catch (Exception e)
        {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logException(e);
        }
    }

    @Override
    public void onClick(View v) {

        try {
            // Only the validate view is handled; other clicks fall through the switch.
            switch (v.getId()) {
                case R.id.validate:

                    try {
                        if (validateInput()) {
                            // The number is saved to the session before the request is sent, so it
                            // is stored even if the request later fails.
                            userSession.setCustomerNumber(customerNumberInput.getText().toString().trim());
                            submitValidation(customerNumberInput.getText().toString().trim());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.log(TAG);
                        Logger.logException(e);
                    }
                     break;
            }
        }catch (Exception e)
        {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logException(e);
        }
    }

    /**
     * setContentView must run before any findViewById, and context and responseCallback are
     * assigned before anything uses them. None of this method is wrapped in try, so a null from
     * the settings holder or the session makes the activity fail to start.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the keyboard closed on entry until focusAndShowKeyboard asks for it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_ipay_money);
        context = MoneyIPayActivity.this;
        responseCallback = MoneyIPayActivity.this;

        listener= this;
        AppConstants.reportTask = listener;

        userSession = new SessionStore(context);
        sessionHelper = new LookupHelper(context);

        // Resets the shared step counter to 0 each time this screen is created.
        AppConstants.ipayStep = 0;
        userSession = new SessionStore(getApplicationContext());

        progressDialog = new ProgressDialog(MoneyIPayActivity.this);
        // The dialog cannot be dismissed by the user, so it stays up until hideProgress runs in
        // onResult.
        progressDialog.setCancelable(false);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Requires IpaySettingsHolder.settings to be populated before this screen opens, as does
        // the message set below.
        toolbar.setTitle(IpaySettingsHolder.settings.getTitle());

        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        coinView0 = (ImageView) findViewById(R.id.coin0);
        coinView1 = (ImageView) findViewById(R.id.coin1);
        coinView2 = (ImageView) findViewById(R.id.coin2);
        coinView3 = (ImageView) findViewById(R.id.coin3);
        coinView4 = (ImageView) findViewById(R.id.coin4);
        coinView5 = (ImageView) findViewById(R.id.coin5);
        coinView6 = (ImageView) findViewById(R.id.coin6);
        coinView7 = (ImageView) findViewById(R.id.coin7);

        coinView8 = (ImageView) findViewById(R.id.coin8);
        coinView9 = (ImageView) findViewById(R.id.coin9);
        coinView10 = (ImageView) findViewById(R.id.coin10);
        coinView11 = (ImageView) findViewById(R.id.coin11);
        coinView12 = (ImageView) findViewById(R.id.coin12);

        ipayMessage = (TextView) findViewById(R.id.ipaymsg);

        customerNumberLayout = (TextInputLayout) findViewById(R.id.input_layout_customernumber);

        customerNumberInput = (EditText) findViewById(R.id.customer_no);

        validateButton = (TextView) findViewById(R.id.validate);

        dmrBalance = (TextView) findViewById(R.id.dmr);

        marqueeText = (TextView) findViewById(R.id.marqueetext);
        marqueeText.setText(Html.fromHtml(userSession.getMarqueeHtml()));
        // A marquee TextView scrolls only while selected, so this starts the ticker without it
        // needing focus.
        marqueeText.setSelected(true);


        // Same balance rule as handle(): DMR balance when the flag is "true", main balance
        // otherwise.
        if (userSession.getDmrFlag().equals("true"))
            dmrBalance.setText(AppConstants.BALANCE_LABEL + AppConstants.CURRENCY_SYMBOL + Double.valueOf(userSession.getDmrBalance()).toString());
        else
            dmrBalance.setText(AppConstants.BALANCE_LABEL + AppConstants.CURRENCY_SYMBOL + Double.valueOf(userSession.getMainBalance()).toString());

        ipayMessage.setText(IpaySettingsHolder.settings.getMessage());
        findViewById(R.id.validate).setOnClickListener(this);

        animateCoins();

        // The watcher is attached last, after every view it touches has been found.
        customerNumberInput.addTextChangedListener(new CustomerNumberWatcher(customerNumberInput));


    }
}
