/*
 * Screen for registering a money-transfer sender in two steps, driven by the tag passed back into
 * onResult. The send-OTP button validates the username, first name, surname and pincode fields and
 * posts the details; a TXN result reveals the OTP row, swaps to the add button and locks the name
 * and pincode fields. The add button revalidates everything plus the OTP and posts it with the
 * remitter id from SessionStore. A TXN0 result then either closes the screen or opens
 * IPayTabsActivity, depending on the stored remitter status, and one ProgressDialog is shown
 * before each request and dismissed on every result.
 */
package com.alvinix.ipaydmr.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvinix.R;

import java.util.HashMap;
import java.util.Map;

import unnamed.SessionStore;
import unnamed.AppConstants;
import unnamed.NetworkUtils;
import unnamed.RequestManager;
import unnamed.RemitterRequestManager;
import unnamed.ResultCallback;
import cn.pedant.SweetAlert.SweetAlertDialog;
import unnamed.BaseActivity;
import unnamed.Logger;

public class IPayCreateSenderActivity extends BaseActivity implements View.OnClickListener, ResultCallback {

	public static final String TAG = IPayCreateSenderActivity.class.getSimpleName();

	static {
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}

	Context context;
	/**
	 * Set to this activity in onCreate and passed to both request managers as the result callback.
	 */
	ResultCallback listener;
	Toolbar toolbar;
	private CoordinatorLayout coordinatorLayout;
	private EditText usernameInput;
	private TextView usernameError;
	private EditText firstNameInput;
	private TextView firstNameError;
	private EditText surnameInput;
	private TextView surnameError;
	private EditText addressInput;
	private TextView addressError;

	private EditText otpInput;
	private TextView otpError;

	private LinearLayout otpLayout;
	private SessionStore session;
	/**
	 * Created non-cancelable in onCreate, so the user cannot dismiss it while a request is
	 * pending; showProgress and hideProgress check isShowing so it is never shown or dismissed
	 * twice.
	 */
	private ProgressDialog progressDialog;
	private String gender="MALE";

	/**
	 * Forces the soft keyboard visible, but only when the view actually accepts focus.
	 */
	private void focusAndShowKeyboard(View input) {
		if (input.requestFocus())
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	/**
	 * Sends the OTP with the API token, mobile and remitter id from SessionStore through
	 * RequestManager.request, asking for JSON. Offline, a warning dialog is shown instead and no
	 * progress dialog appears; any exception is logged with the TAG.
	 */
	private void verifyOtp(String otp) {
		try {
			if (NetworkUtils.isConnected(context)) {
				progressDialog.setMessage(getResources().getString(R.string.please_wait));
				showProgress();
				Map<String, String> params = new HashMap();
				params.put(AppConstants.KEY_API_TOKEN, session.getApiToken());
				params.put("mobile", session.getMobile());
				params.put("remitter_id", session.getRemitterId());
				params.put("otp", otp);
				params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);
				RequestManager.getInstance(context).request(listener, AppConstants.IPAY_REMITTER_VALIDATE_URL, params);
			} else {
				new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
						.setTitleText(getString(R.string.oops))
						.setContentText(getString(R.string.network_conn))
						.show();
			}
		} catch (Exception e) {
			Logger.log(TAG);
			Logger.log(e);
			e.printStackTrace();
		}
	}

	/**
	 * Posts first name, surname and the pincode field's text, plus the stored token and mobile,
	 * through RemitterRequestManager.post to the resend-OTP URL. The mobile sent is the one in
	 * SessionStore, not the username field's text.
	 */
	private void registerRemitter(String name, String surname, String pincode) {
		try {
			if (NetworkUtils.isConnected(context)) {
				progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
				showProgress();
				Map<String, String> params = new HashMap();
				params.put(AppConstants.KEY_API_TOKEN, session.getApiToken());
				params.put("mobile", session.getMobile());
				params.put("name", name);
				params.put("pincode", pincode);
				params.put("surname", surname);
				params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);
				RemitterRequestManager.getInstance(context).post(listener, AppConstants.IPAY_REMITTER_RESEND_OTP_URL, params);
			} else {
				new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
						.setTitleText(getString(R.string.oops))
						.setContentText(getString(R.string.network_conn))
						.show();
			}
		} catch (Exception e) {
			Logger.log(TAG);
			Logger.log(e);
			e.printStackTrace();
		}
	}

	/**
	 * Needs at least 10 characters after trimming: an empty field gets the first message and 1 to
	 * 9 characters get the second, so 987654321 fails and 9876543210 passes. On failure the field
	 * takes focus and the keyboard is forced open.
	 */
	private boolean validateUsername() {
		try {
			if (usernameInput.getText().toString().trim().length() < 1) {
				usernameError.setText(getString(R.string.err_msg_usernamep));
				usernameError.setVisibility(View.VISIBLE);
				focusAndShowKeyboard(usernameInput);
				return false;
			} else if (usernameInput.getText().toString().trim().length() <= 9) {
				usernameError.setText(getString(R.string.err_v_msg_usernamep));
				usernameError.setVisibility(View.VISIBLE);
				focusAndShowKeyboard(usernameInput);
				return false;
			} else {
				usernameError.setVisibility(View.GONE);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log(e);
			return false;
		}
	}

	/**
	 * Only checks for text after trimming, so a field of spaces counts as empty; the surname and
	 * OTP checks below follow the same pattern.
	 */
	private boolean validateFirstName() {
		try {
			if (firstNameInput.getText().toString().trim().length() < 1) {
				firstNameError.setText(getString(R.string.err_msg_remitter_name));
				firstNameError.setVisibility(View.VISIBLE);
				focusAndShowKeyboard(firstNameInput);
				return false;
			} else {
				firstNameError.setVisibility(View.GONE);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log(e);
			return false;
		}
	}

	private boolean validateSurname() {
		try {
			if (surnameInput.getText().toString().trim().length() < 1) {
				surnameError.setText(getString(R.string.err_msg_remitter_surname));
				surnameError.setVisibility(View.VISIBLE);
				focusAndShowKeyboard(surnameInput);
				return false;
			} else {
				surnameError.setVisibility(View.GONE);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log(e);
			return false;
		}
	}

	/**
	 * This field holds the pincode: its error uses the pincode message, its text is sent as
	 * pincode, and only emptiness is checked.
	 */
	private boolean validateAddress() {
		try {
			if (addressInput.getText().toString().trim().length() < 1) {
				addressError.setText(getString(R.string.err_msg_pincode));
				addressError.setVisibility(View.VISIBLE);
				focusAndShowKeyboard(addressInput);
				return false;
			} else {
				addressError.setVisibility(View.GONE);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log(e);
			return false;
		}
	}

	/**
	 * Only called from the add button, since the OTP row stays hidden until a TXN result.
	 */
	private boolean validateOtp() {
		try {
			if (otpInput.getText().toString().trim().length() < 1) {
				otpError.setText(getString(R.string.err_msg_otp));
				otpError.setVisibility(View.VISIBLE);
				focusAndShowKeyboard(otpInput);
				return false;
			} else {
				otpError.setVisibility(View.GONE);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log(e);
			return false;
		}
	}

	private void showProgress() {
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	private void hideProgress() {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Hides the progress dialog first, so every result, success or not, releases the screen. Tag
	 * TXN moves to the OTP step; TXN0 with remitter status 0 resets the form and closes the
	 * activity on OK; TXN0 with status 1 clears the form and opens IPayTabsActivity on OK; any
	 * other tag or status just shows the result text as a warning. Every branch assigns the
	 * dialog, so the final show always has one.
	 */
	@Override
	public void onResult(String tag, String result) {
		try {
			hideProgress();
			SweetAlertDialog dialog = null;
			if (tag.equals("TXN")) {
				otpLayout.setVisibility(View.VISIBLE);
				findViewById(R.id.btn_sendotp).setVisibility(View.GONE);
				findViewById(R.id.btn_add).setVisibility(View.VISIBLE);
				// Each field is made unfocusable, disabled, cursorless and keyless, so the details
				// already sent cannot change before the OTP is verified.
				firstNameInput.setFocusable(false);
				firstNameInput.setEnabled(false);
				firstNameInput.setCursorVisible(false);
				firstNameInput.setKeyListener(null);
				surnameInput.setFocusable(false);
				surnameInput.setEnabled(false);
				surnameInput.setCursorVisible(false);
				surnameInput.setKeyListener(null);
				addressInput.setFocusable(false);
				addressInput.setEnabled(false);
				addressInput.setCursorVisible(false);
				addressInput.setKeyListener(null);
				dialog = new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
						.setTitleText(context.getResources().getString(R.string.success))
						.setContentText(result)
						.setConfirmText(context.getResources().getString(R.string.ok))
						.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog dialog) {
								dialog.dismiss();
							}
						});
			} else if (tag.equals("TXN0") && session.getRemitterStatus().equals("0")) {
				// Returns the form to its first step before the activity closes when the dialog is
				// confirmed.
				otpLayout.setVisibility(View.GONE);
				findViewById(R.id.btn_sendotp).setVisibility(View.VISIBLE);
				findViewById(R.id.btn_add).setVisibility(View.GONE);
				firstNameInput.setText("");
				surnameInput.setText("");
				addressInput.setText("");
				otpInput.setText("");
				dialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
						.setTitleText(context.getResources().getString(R.string.oops))
						.setContentText(result)
						.setConfirmText(context.getResources().getString(R.string.ok))
						.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog dialog) {
								dialog.dismiss();
								((Activity)context).finish();
							}
						});
			} else if (tag.equals("TXN0") && session.getRemitterStatus().equals("1")) {
				firstNameInput.setText("");
				surnameInput.setText("");
				addressInput.setText("");
				otpInput.setText("");
				dialog = new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
						.setTitleText(context.getResources().getString(R.string.success))
						.setContentText(result)
						.setConfirmText(context.getResources().getString(R.string.ok))
						.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog dialog) {
								dialog.dismiss();
								// Starts the tabs screen and finishes this one, so going back does
								// not return to the completed form.
								startActivity(new Intent(context, IPayTabsActivity.class));
								((Activity)context).overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
								((Activity)context).finish();
							}
						});
			} else {
				dialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
						.setTitleText(context.getResources().getString(R.string.oops))
						.setContentText(result);
			}
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log(e);
		}
	}

	/**
	 * Method will be called when a View will be clicked
	 *
	 * @param id View that will be clicked.
	 */
	@Override
	public void onClick(View id) {
		try {
			// Both buttons run the same checks in order and stop at the first failure, so only one
			// error shows and focus lands on that field; the add button also needs an OTP. An
			// exception inside the switch is only printed, while one outside it is also logged.
			int viewId = id.getId();
			try {
				switch (viewId) {
					case R.id.btn_sendotp:
						if (!validateUsername()) {
							return;
						}
						if (!validateFirstName()) {
							return;
						}
						if (!validateSurname()) {
							return;
						}
						if (!validateAddress()) {
							return;
						}
						registerRemitter(firstNameInput.getText().toString().trim(), surnameInput.getText().toString().trim(), addressInput.getText().toString().trim());
						break;
					case R.id.btn_add:
						if (!validateUsername()) {
							return;
						}
						if (!validateFirstName()) {
							return;
						}
						if (!validateSurname()) {
							return;
						}
						if (!validateAddress()) {
							return;
						}
						if (!validateOtp()) {
							return;
						}
						verifyOtp(otpInput.getText().toString().trim());
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log(e);
		}
	}

	/**
	 * Called when the activity is first created. This is where most initialization
	 * should go: calling {@code setContentView(int)} to inflate the
	 * activity's UI, using {@code findViewById} to programmatically interact
	 * with widgets in the UI, calling
	 * {@code managedQuery(android.net.Uri , String[], String, String[], String)} to retrieve
	 * cursors for data being displayed, etc.
	 * <p>
	 * You can call {@code finish()} from within this function, in
	 * which case onDestroy() will be immediately called without any of the rest
	 * of the activity lifecycle ( {@code onStart()},
	 * {@code onResume()}, {@code onPause()}, etc) executing.
	 * <p>
	 * <em>Derived classes must call through to the super class's
	 * implementation of this method.  If they do not, an exception will be
	 * thrown.</em></p>
	 *
	 * @see #onStart
	 * @see #onSaveInstanceState
	 * @see #onRestoreInstanceState
	 * @see #onPostCreate
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard hidden at start; focusAndShowKeyboard on the toolbar below replaces
		// this mode only if the toolbar takes focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_ipay_remitter);
		context = IPayCreateSenderActivity.this;
		listener = IPayCreateSenderActivity.this;
		progressDialog = new ProgressDialog(context);
		progressDialog.setCancelable(false);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		session = new SessionStore(getApplicationContext());
		toolbar.setTitle(getResources().getString(R.string.add_remitter));
		focusAndShowKeyboard(toolbar);
		toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
		usernameInput = (EditText) findViewById(R.id.input_username);
		// Prefilled with the stored mobile whatever the remitter status.
		usernameInput.setText(session.getMobile());
		usernameError = (TextView) findViewById(R.id.errorinputUserName);
		firstNameInput = (EditText) findViewById(R.id.input_first);
		firstNameError = (TextView) findViewById(R.id.errorinputFirst);
		surnameInput = (EditText) findViewById(R.id.input_surname);
		surnameError = (TextView) findViewById(R.id.errorinputSurname);
		addressInput = (EditText) findViewById(R.id.input_address);
		addressError = (TextView) findViewById(R.id.errorinputAddress);
		otpLayout = (LinearLayout) findViewById(R.id.otp);
		otpLayout.setVisibility(View.GONE);
		otpInput = (EditText) findViewById(R.id.input_otp);
		otpError = (TextView) findViewById(R.id.errorinputotp);
		// With stored status 0, first name and pincode are prefilled from the session and the
		// surname starts blank.
		if (session.getRemitterStatus().equals("0")) {
			usernameInput.setText(session.getMobile());
			firstNameInput.setText(session.getFirstName());
			surnameInput.setText("");
			addressInput.setText(session.getPincode());
		}
		findViewById(R.id.btn_sendotp).setOnClickListener(this);
		findViewById(R.id.btn_sendotp).setVisibility(View.VISIBLE);

		findViewById(R.id.btn_add).setOnClickListener(this);
		// The add button stays hidden until a TXN result reveals it together with the OTP row.
		findViewById(R.id.btn_add).setVisibility(View.GONE);

		// The OTP field gets no watcher, so its error is only set or cleared by the add button.
		usernameInput.addTextChangedListener(new FieldWatcher(usernameInput));
		firstNameInput.addTextChangedListener(new FieldWatcher(firstNameInput));
		surnameInput.addTextChangedListener(new FieldWatcher(surnameInput));
		addressInput.addTextChangedListener(new FieldWatcher(addressInput));
	}

	/**
	 * Re-validates one field on each edit, choosing the check by the watched view's id.
	 */
	class FieldWatcher implements TextWatcher {
		private View view;

		private FieldWatcher(View view) {
			this.view = view;
		}

		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

		}

		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

		}

		@Override
		public void afterTextChanged(Editable editable) {
			try {
				switch (view.getId()) {
					case R.id.input_username:
						// A non-empty field is checked at once and an emptied one just hides its
						// error, so the empty-field messages only appear when a button is pressed.
						// A failing check also pulls focus back to the edited field.
						if (!usernameInput.getText().toString().trim().isEmpty()) {
							validateUsername();
						} else {
							usernameError.setVisibility(View.GONE);
						}
						break;
					case R.id.input_first:
						if (!firstNameInput.getText().toString().trim().isEmpty()) {
							validateFirstName();
						} else {
							firstNameError.setVisibility(View.GONE);
						}
						break;
					case R.id.input_surname:
						if (!surnameInput.getText().toString().trim().isEmpty()) {
							validateSurname();
						} else {
							surnameError.setVisibility(View.GONE);
						}
						break;
					case R.id.input_address:
						if (!addressInput.getText().toString().trim().isEmpty()) {
							validateAddress();
						} else {
							addressError.setVisibility(View.GONE);
						}
						break;
					default:
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.log(e);
			}
		}
	}
}
