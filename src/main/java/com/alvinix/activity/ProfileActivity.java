/*
 * Shows the signed-in user's profile and sends edits back to the server, with optional photos of
 * the Aadhaar and PAN documents. onCreate fills every field from SessionStore and locks each ID
 * field the store marks as verified. Tapping the right-hand icon of an unlocked Aadhaar or PAN
 * field opens a gallery or camera picker, and onActivityResult stores the scaled bitmap under
 * request code 101 or 102. The register button chooses its validation checks from those lock
 * states and the docs-required flag, then submitProfile posts the form with Base64 images. Replies
 * from ApiService and LoginService both arrive in onResult: an UPDATE triggers a fresh login-based
 * load, and a SUCCESS repaints the fields and lock states from the store.
 */
package com.alvinix.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvinix.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.ActionHandler;
import unnamed.ApiService;
import unnamed.AppConstants;
import unnamed.BaseActivity;
import android.app.AlertDialog;
import unnamed.ImageLoader;
import unnamed.LoginService;
import unnamed.LookupHelper;
import unnamed.Logger;
import cn.pedant.SweetAlert.SweetAlertDialog;
import unnamed.NetworkUtils;
import android.support.v4.content.ContextCompat;
import unnamed.PermissionRequester;
import unnamed.ResultCallback;
import unnamed.SessionStore;
import unnamed.Validators;

public class ProfileActivity extends BaseActivity implements View.OnClickListener, ResultCallback {
    /**
     * Tag written to Logger and logcat so entries from this screen can be told apart.
     */
    private static final String TAG = ProfileActivity.class.getSimpleName();

    static {
        // Runs once when the class loads, before any instance inflates a layout, so AppCompat can
        // inflate vector drawables such as the field icons from resources on older platforms.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * All three are assigned in onCreate; context and callback both point at this activity, so
     * anonymous listeners and dialogs can reach it.
     */
    Context context;
    /**
     * Handed to ApiService and LoginService so their replies come back to onResult.
     */
    ResultCallback callback;
    /**
     * Taken from AppConstants.balanceTask in onCreate and may be null, so onResult checks it
     * before calling handle.
     */
    ActionHandler navigator;
    private EditText aadhaarInput, panInput, gstinInput, usernameInput, numberInput, emailInput, firstNameInput, lastNameInput, dobInput;
    /**
     * Supplies every value shown in the fields, the credentials and token sent with each request,
     * and the verified flags that decide which ID fields are locked.
     */
    private SessionStore profileStore;
    private Toolbar toolbar;
    private TextInputLayout aadhaarLayout, panLayout, gstinLayout, usernameLayout, numberLayout, emailLayout, firstNameLayout, lastNameLayout, dobLayout;
    private TextView skipView, aadhaarAttachmentView, panAttachmentView;
    private ProgressDialog progressDialog;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Used only by validateDob to check the date-of-birth text.
     */
    private LookupHelper dateValidator;
    /**
     * Read from the launching intent in onCreate; when true, the screen skips the initial load,
     * onResult drops the success dialog after an update, and a SUCCESS reply moves on to
     * CustomActivity.
     */
    private boolean proceedAfterSave = false;
    /**
     * Document images attached in this session, already scaled to 700 by 500; both are null until
     * onActivityResult sets them, and they are not kept across recreation.
     */
    private Bitmap aadhaarImage = null, panImage = null;
    /**
     * Target file for a camera capture; it is replaced on every chooser build and carried across
     * recreation by onSaveInstanceState and onRestoreInstanceState.
     */
    private Uri imageUri;
    /**
     * Replaced each time an image dialog is built, so it refers only to the most recent dialog.
     */
    private ImageView dialogImageView;

    /**
     * Adds one copy of intent for each activity that can handle it, pinned to that activity's
     * package, so the chooser lists each app separately. It appends to and returns the list it was
     * given. Example: two gallery apps add two intents that differ only in their package.
     */
    private List<Intent> addPackageIntents(Context context, List<Intent> list, Intent intent) {
        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : activities) {
            String packageName = resolveInfo.activityInfo.packageName;
            Intent i = new Intent(intent);
            i.setPackage(packageName);
            list.add(i);
            Log.d(TAG, "Intent: " + intent.getAction() + " package: " + packageName);
        }
        return list;
    }

    /**
     * Posts the trimmed form fields, the API token and both images to UPDATE_PROFILE_URL, asking
     * for a JSON reply. A null bitmap goes as an empty string through toBase64. The progress
     * dialog is shown before encoding and stays up until onResult hides it; offline, nothing is
     * sent and only a warning dialog appears.
     */
    private void submitProfile(Bitmap aadhaar, Bitmap pan) {
        try {
            if (NetworkUtils.isConnected(getApplicationContext())) {
                progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
                showProgress();
                String aadhaarData = toBase64(aadhaar);
                String panData = toBase64(pan);
                Map<String, String> data = new HashMap<>();
                data.put(AppConstants.KEY_API_TOKEN, profileStore.getApiToken());
                data.put(AppConstants.KEY_FIRST_NAME, firstNameInput.getText().toString().trim());
                data.put(AppConstants.KEY_LAST_NAME, lastNameInput.getText().toString().trim());
                data.put(AppConstants.KEY_EMAIL, emailInput.getText().toString().trim());
                data.put(AppConstants.KEY_DOB, dobInput.getText().toString().trim());
                data.put(AppConstants.KEY_AADHAAR_NUMBER, aadhaarInput.getText().toString().trim());
                data.put(AppConstants.KEY_PAN_CARD, panInput.getText().toString().trim());
                data.put(AppConstants.KEY_GSTIN, gstinInput.getText().toString().trim());
                data.put(AppConstants.KEY_AADHAAR_COPY, aadhaarData);
                data.put(AppConstants.KEY_PAN_COPY, panData);
                data.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);
                // The reply is delivered to onResult through callback.
                ApiService.getInstance(getApplicationContext()).submit(callback, AppConstants.UPDATE_PROFILE_URL, data);
            } else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception ex) {
            Logger.log(TAG);
            Logger.log(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Moves focus to the view and, only if it actually took focus, switches the window to keep the
     * soft keyboard visible, overriding the hidden mode set in onCreate.
     */
    private void focusView(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * An empty string fails before the pattern is tried; otherwise the whole string must match the
     * platform's e-mail pattern.
     */
    private static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Shows an in-memory bitmap in the shared image-dialog layout; used for images attached in
     * this session.
     */
    private void showImageDialog(Bitmap img) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.alert_dialog_img, null);
        dialogImageView = (ImageView) view.findViewById(R.id.dialog_imageview);
        dialogImageView.setImageBitmap(img);
        builder.setView(view);
        builder.show();
    }

    /**
     * Same dialog, but ImageLoader fetches the image from url; used for a stored copy when nothing
     * was attached in this session.
     */
    private void showImageUrlDialog(String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.alert_dialog_img, null);
        dialogImageView = (ImageView) view.findViewById(R.id.dialog_imageview);
        ImageLoader.load(dialogImageView, url, null);
        builder.setView(view);
        builder.show();
    }

    // Returns a timestamped file in the external images folder, or null if it cannot be created
    private static File createImageFile(int type) {
        try {
            // The folder is .recharge/Images under the external storage root, and it is created on
            // first use; if it neither exists nor can be made, the else branch logs the failure
            // and null is returned.
            File file = new File(Environment.getExternalStorageDirectory().getPath(), ".recharge/Images");
            if (file.exists() || file.mkdirs()) {
                // The name is the current time to the second plus the JPG extension, so two calls
                // in the same second give the same path.
                String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                // Only type 1 yields a file; any other type falls through to the final return null
                // even when the folder exists.
                if (type == 1) {
                    return new File(file.getPath() + File.separator + time + AppConstants.JPG_EXTENSION);
                }
            } else {
                // The failure goes to Logger, and also to logcat when AppConstants.isEnabled is
                // set.
                Logger.log(new Exception(AppConstants.UPLOAD_DIR_ERROR_MESSAGE));
                if (AppConstants.isEnabled)
                    Log.d(TAG, AppConstants.UPLOAD_DIR_ERROR_MESSAGE);
            }
        } catch (Exception ex) {
            // Any exception, for example from storage access, also ends in a null return.
            Logger.log(TAG);
            Logger.log(ex);
        }
        return null;
    }

    /**
     * Passes only when an image was attached in this session; a copy already stored on the server
     * does not count. On failure the error shows on the Aadhaar layout and focus moves to the
     * number field.
     */
    private boolean validateAadhaarImage() {
        if (aadhaarImage == null) {
            aadhaarLayout.setError(getString(R.string.err_msg_aadhaar_img));
            focusView(aadhaarInput);
            return false;
        } else {
            aadhaarLayout.setErrorEnabled(false);
        }
        return true;
    }


    /**
     * Two stages: blank text gets the missing-number error, and otherwise the trimmed text must
     * pass Validators.isValidAadhaar and be at least 12 characters long. Example: an 11-character
     * entry gets the invalid-number error even if the validator accepts it. The text field, not
     * the layout, receives focus.
     */
    private boolean validateAadhaar() {
        if (aadhaarInput.getText().toString().trim().length() < 1) {
            aadhaarLayout.setError(getString(R.string.err_msg_aadhaar));
            focusView(aadhaarInput);
            return false;
        } else if (!Validators.isValidAadhaar(aadhaarInput.getText().toString().trim()) || aadhaarInput.getText().toString().trim().length() < 12) {
            aadhaarLayout.setError(getString(R.string.err_msg_v_aadhaar));
            focusView(aadhaarInput);
            return false;
        } else {
            // Disabling the error area also removes the space the error text took.
            aadhaarLayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Mirror of validateAadhaarImage for the PAN image, with the error on the PAN layout.
     */
    private boolean validatePanImage() {
        if (panImage == null) {
            panLayout.setError(getString(R.string.err_msg_pan_img));
            focusView(panInput);
            return false;
        } else {
            panLayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Blank text gets the missing-PAN error, and otherwise Validators.isValidPan alone decides;
     * unlike the Aadhaar check, no length rule is applied here.
     */
    private boolean validatePan() {
        if (panInput.getText().toString().trim().length() < 1) {
            panLayout.setError(getString(R.string.err_msg_pan));
            focusView(panInput);
            return false;
        } else if (!Validators.isValidPan(panInput.getText().toString().trim())) {
            panLayout.setError(getString(R.string.err_msg_v_pan));
            focusView(panInput);
            return false;
        } else {
            panLayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Trims the text first, so surrounding spaces never cause a failure; blank and malformed
     * addresses share one error message.
     */
    private boolean validateEmail() {
        String email = emailInput.getText().toString().trim();
        if (email.isEmpty() || !isValidEmail(email)) {
            emailLayout.setError(getString(R.string.err_v_msg_email));
            focusView(emailInput);
            return false;
        } else {
            emailLayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Any non-blank text passes; no format is enforced.
     */
    private boolean validateFirstName() {
        if (firstNameInput.getText().toString().trim().length() < 1) {
            firstNameLayout.setError(getString(R.string.err_msg_firsttname));
            focusView(firstNameInput);
            return false;
        } else {
            firstNameLayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Any non-blank text passes, the same as the first-name check.
     */
    private boolean validateLastName() {
        if (lastNameInput.getText().toString().trim().length() < 1) {
            lastNameLayout.setError(getString(R.string.err_msg_lastname));
            focusView(lastNameInput);
            return false;
        } else {
            lastNameLayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Blank text gets the missing-date error. Otherwise the text needs at least 10 characters and
     * must pass LookupHelper.isValidDate; a 9-character entry fails on length without reaching the
     * date check.
     */
    private boolean validateDob() {
        if (dobInput.getText().toString().trim().length() < 1) {
            dobLayout.setError(getString(R.string.err_msg_date));
            focusView(dobInput);
            return false;
        } else if (dobInput.getText().toString().trim().length() <= 9 || !dateValidator.isValidDate(dobInput.getText().toString().trim())) {
            dobLayout.setError(getString(R.string.err_msg_datedob));
            focusView(dobInput);
            return false;
        } else {
            dobLayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Reloads the profile by logging in again with the stored user id and password, plus the
     * stored ip, registration id and the JSON format flag. The reply goes to onResult through
     * callback; offline, only a warning dialog is shown. No progress dialog is shown for this
     * request.
     */
    private void loadProfile() {
        try {
            if (NetworkUtils.isConnected(context)) {
                Map<String, String> data = new HashMap<>();
                data.put(AppConstants.KEY_USER_ID, profileStore.getUserId());
                data.put(AppConstants.KEY_PASSWORD, profileStore.getPassword());
                data.put(AppConstants.KEY_IP, profileStore.getIp());
                data.put(AppConstants.KEY_REG_ID, profileStore.getRegId());
                data.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);
                // The credentials go both as separate arguments and inside the data map.
                String username = profileStore.getUserId();
                String password = profileStore.getPassword();
                LoginService.getInstance(context).login(callback, username, password, true, AppConstants.LOGIN_URL, data);
            } else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception ex) {
            Logger.log(TAG);
            Logger.log(ex);
        }
    }

    /**
     * The isShowing guard makes repeated calls harmless.
     */
    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Called at the start of every onResult, so each reply clears the dialog that submitProfile
     * showed.
     */
    private void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * On API 23 and above it returns false when read-storage or camera is not granted, starts one
     * request for read storage, write storage and camera with code 1, and leaves the answer to
     * onRequestPermissionsResult. Only read storage and camera are checked. Below API 23 it
     * returns true, and any exception returns false.
     */
    private boolean checkStoragePermissions() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(context, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                    // The toast explains the prompt that follows; the picker is not opened in this
                    // pass, so the user must tap again after granting.
                    Toast.makeText(context, getString(R.string.sd), Toast.LENGTH_LONG).show();
                    PermissionRequester.request(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"}, 1);
                    return false;
                }
                if (ContextCompat.checkSelfPermission(context, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(context, getString(R.string.sd), Toast.LENGTH_LONG).show();
                    PermissionRequester.request(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"}, 1);
                    return false;
                }
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.log(ex);
        }
        return false;
    }

    /**
     * True when the device reports a camera; the touch listeners then open the full chooser, and
     * otherwise a plain gallery pick.
     */
    private boolean hasCamera() {
        if (getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds a chooser over every gallery app and, when a capture file could be created, every
     * camera app, which save the photo to imageUri. The last collected intent becomes the
     * chooser's main target and the rest go in EXTRA_INITIAL_INTENTS. Example: one gallery app and
     * one camera app give a chooser led by the camera intent, with the gallery as an extra entry.
     * With no handlers it returns null.
     */
    public Intent createImageChooserIntent(Context context) {
        // Replaces imageUri on every call, so onActivityResult reads only the latest capture
        // target.
        imageUri = createImageUri(1);
        List<Intent> cameraIntents = new ArrayList<>();
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        captureIntent.putExtra("return-data", true);
        // Camera apps write the full-size photo to this file, and the camera branch of
        // onActivityResult decodes it from there.
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        cameraIntents = addPackageIntents(context, cameraIntents, galleryIntent);
        // If no capture file could be made, camera apps are left out and only gallery apps appear.
        if (imageUri != null)
            cameraIntents = addPackageIntents(context, cameraIntents, captureIntent);
        Intent chooserIntent = null;
        if (cameraIntents.size() > 0) {
            // remove takes the last intent out of the list, so it is not also listed as an initial
            // intent.
            chooserIntent = Intent.createChooser(cameraIntents.remove(cameraIntents.size() - 1), context.getString(R.string.app_name));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[0]));
        }
        return chooserIntent;
    }

    /**
     * Compresses to JPEG at quality 80 and encodes with Base64.DEFAULT, which inserts line breaks
     * into the output. A null bitmap, or any exception, gives an empty string.
     */
    public String toBase64(Bitmap bitmap) {
        try {
            String mEncoded = "";
            if (bitmap != null) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
                byte[] mData = byteArrayOutputStream.toByteArray();
                mEncoded = Base64.encodeToString(mData, Base64.DEFAULT);
            }
            return mEncoded;
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.log(TAG);
            Logger.log(ex);
        }
        return "";
    }

    /**
     * Single handler for every reply this screen requests. The progress dialog is hidden first.
     * UPDATE and SUCCESS have their own branches; FAILED shows an error dialog, and ERROR or any
     * other status shows a warning dialog, each with result as its text.
     */
    @Override
    public void onResult(String status, String result) {
        try {
            hideProgress();
            SweetAlertDialog dialog;
            if (status.equals("UPDATE")) {
                // After an update the profile is fetched again, so the fields and lock states are
                // repainted from the store. With proceedAfterSave set, no success dialog is shown,
                // and a later SUCCESS reply leaves the screen.
                loadProfile();
                if (proceedAfterSave)
                    return;
                dialog = new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE).setTitleText(getString(R.string.success)).setContentText(result);
            } else if (status.equals("SUCCESS")) {
                // Refreshes the editable personal fields from the store; the username and number
                // fields set in onCreate are not touched here.
                emailInput.setText(profileStore.getEmail());
                firstNameInput.setText(profileStore.getFirstName());
                lastNameInput.setText(profileStore.getLastName());
                dobInput.setText(profileStore.getDob());
                aadhaarInput.setText(profileStore.getAadhaarNumber());
                // A verified Aadhaar is locked, meaning not focusable, clickable or enabled, and
                // gets a check icon. Its attachment link appears only when the stored copy path is
                // longer than one character. onClick reads this lock state to choose which
                // documents to validate.
                if (profileStore.getAadhaarVerified().equals("true")) {
                    aadhaarInput.setFocusableInTouchMode(false);
                    aadhaarInput.setClickable(false);
                    aadhaarInput.setEnabled(false);
                    aadhaarInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check, 0);
                    if (profileStore.getAadhaarCopy().length() > 1)
                        aadhaarAttachmentView.setVisibility(View.VISIBLE);
                    else
                        aadhaarAttachmentView.setVisibility(View.INVISIBLE);
                } else {
                    // When not verified, the field is made editable again. The link shows only for
                    // an image attached in this session, and the icon is the visible attachment
                    // one only when the stored number has exactly 12 characters, matching the
                    // minimum in validateAadhaar.
                    aadhaarInput.setFocusableInTouchMode(true);
                    aadhaarInput.setClickable(true);
                    aadhaarInput.setEnabled(true);
                    if (aadhaarImage != null) {
                        aadhaarAttachmentView.setVisibility(View.VISIBLE);
                    } else {
                        aadhaarAttachmentView.setVisibility(View.INVISIBLE);
                    }
                    if (profileStore.getAadhaarNumber().length() == 12) {
                        aadhaarInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_attachment, 0);
                    } else {
                        aadhaarInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_attachment_transparent, 0);
                    }
                }
                // Same lock logic for PAN; the visible attachment icon needs a stored number of
                // exactly 10 characters.
                panInput.setText(profileStore.getPanNumber());
                if (profileStore.getPanVerified().equals("true")) {
                    panInput.setFocusableInTouchMode(false);
                    panInput.setClickable(false);
                    panInput.setEnabled(false);
                    panInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check, 0);
                    if (profileStore.getPanCopy().length() > 1)
                        panAttachmentView.setVisibility(View.VISIBLE);
                    else
                        panAttachmentView.setVisibility(View.INVISIBLE);
                } else {
                    panInput.setFocusableInTouchMode(true);
                    panInput.setClickable(true);
                    panInput.setEnabled(true);
                    if (panImage != null) {
                        panAttachmentView.setVisibility(View.VISIBLE);
                    } else {
                        panAttachmentView.setVisibility(View.INVISIBLE);
                    }
                    if (profileStore.getPanNumber().length() == 10) {
                        panInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_attachment, 0);
                    } else {
                        panInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_attachment_transparent, 0);
                    }
                }
                // GSTIN uses the same lock rule but has no attachment, so an unverified field
                // always gets the transparent icon.
                gstinInput.setText(profileStore.getGstin());
                if (profileStore.getGstinVerified().equals("true")) {
                    gstinInput.setFocusableInTouchMode(false);
                    gstinInput.setClickable(false);
                    gstinInput.setEnabled(false);
                    gstinInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check, 0);
                } else {
                    gstinInput.setFocusableInTouchMode(true);
                    gstinInput.setClickable(true);
                    gstinInput.setEnabled(true);
                    gstinInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_attachment_transparent, 0);
                }
                // Called only when a handler was found in onCreate.
                if (navigator != null)
                    navigator.handle(profileStore, null, "1", "2");
                // When the screen was opened with the flag, a successful load continues to
                // CustomActivity and closes this screen.
                if (proceedAfterSave) {
                    startActivity(new Intent(ProfileActivity.this, CustomActivity.class));
                    finish();
                }
                // Returns early so the shared dialog.show() below is skipped; this branch builds
                // no dialog.
                return;
            } else if (status.equals("FAILED")) {
                dialog = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.oops)).setContentText(result);
            } else if (status.equals("ERROR")) {
                dialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).setContentText(result);
            } else {
                dialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).setContentText(result);
            }
            dialog.show();

        } catch (Exception ex) {
            Logger.log(TAG);
            Logger.log(ex);
            ex.printStackTrace();
        }
    }

    /**
     * File URI for the capture target, or null when createImageFile fails; a null result keeps
     * camera apps out of the chooser.
     */
    public Uri createImageUri(int type) {
        File file = createImageFile(type);
        return file != null ? Uri.fromFile(file) : null;
    }

    /**
     * Request code 101 fills aadhaarImage and 102 fills panImage. A result with a data URI is
     * treated as a gallery pick, and RESULT_OK without one as a camera capture written to
     * imageUri. Any other outcome, including cancel, shows a retry toast, and other request codes
     * are ignored. Decode failures are logged and leave the attachment link unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            switch (requestCode) {
                case 101:
                    if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                        // Image picked from the gallery
                        Uri selectedImageUri = data.getData();
                        try {
                            // Loads the picked image at full size, then scales it to 700 by 500
                            // without filtering, ignoring the source aspect ratio.
                            aadhaarImage = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri);
                            aadhaarImage = Bitmap.createScaledBitmap(aadhaarImage, 700, 500, false);
                            if (aadhaarImage != null) {
                                // The visible link lets the user preview the attachment through
                                // onClick.
                                aadhaarAttachmentView.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Logger.log(ex);
                        }
                    } else if (resultCode == RESULT_OK) {
                        // Photo taken with the camera into imageUri
                        try {
                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            // inSampleSize 8 decodes at one eighth of each dimension; for example,
                            // a 4000 by 3000 photo decodes at 500 by 375 before it is stretched to
                            // 700 by 500.
                            opts.inSampleSize = 8;
                            // imageUri must still hold the path given to the camera, which is why
                            // it is saved and restored with the instance state.
                            aadhaarImage = BitmapFactory.decodeFile(imageUri.getPath(), opts);
                            new File(imageUri.getPath()).delete(); // the ID photo is kept only as the bitmap
                            aadhaarImage = Bitmap.createScaledBitmap(aadhaarImage, 700, 500, false);
                            if (aadhaarImage != null) {
                                aadhaarAttachmentView.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.log(e);
                        }
                    } else {
                        // Reached for cancelled or failed picks; any previously attached image is
                        // kept.
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.something_try), Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Same handling as 101, but for the PAN image and its attachment link.
                case 102:
                    if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                        Uri selectedImageUri = data.getData();
                        try {
                            panImage = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri);
                            panImage = Bitmap.createScaledBitmap(panImage, 700, 500, false);
                            if (panImage != null) {
                                panAttachmentView.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Logger.log(ex);
                        }
                    } else if (resultCode == RESULT_OK) {
                        try {
                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            opts.inSampleSize = 8;
                            panImage = BitmapFactory.decodeFile(imageUri.getPath(), opts);
                            new File(imageUri.getPath()).delete(); // the ID photo is kept only as the bitmap
                            panImage = Bitmap.createScaledBitmap(panImage, 700, 500, false);
                            if (panImage != null) {
                                panAttachmentView.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.log(e);
                        }
                    } else {
                        // As for Aadhaar, a cancelled pick keeps the previous PAN image.
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.something_try), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.log(ex);
        }
    }

    /**
     * Finishes the screen directly instead of using the default handling; the toolbar's navigation
     * icon also calls this.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * The register button chooses its checks from two inputs: whether each ID field is editable,
     * meaning not locked as verified, and the store's docs-required flag. Checks stop at the first
     * failure, which shows its own error and moves focus there. Every path that passes sends both
     * current bitmaps to submitProfile, so an image that was not validated still goes, as an empty
     * string if null.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.btn_reg:
                    Bitmap aadhaar, pan;
                    // Editable means clickable, enabled and focusable in touch mode together, the
                    // three properties that the lock code in onCreate and onResult switches as a
                    // set.
                    if (aadhaarInput.isClickable() && aadhaarInput.isEnabled() && aadhaarInput.isFocusableInTouchMode()) {
                        if (panInput.isClickable() && panInput.isEnabled() && panInput.isFocusableInTouchMode()) {
                            // Documents required: number and image for Aadhaar, then for PAN, then
                            // name, e-mail and date of birth.
                            if (profileStore.getDocsRequired().equals("true")) {
                                if (!validateAadhaar()) {
                                    return;
                                } else if (!validateAadhaarImage()) {
                                    return;
                                } else if (!validatePan()) {
                                    return;
                                } else if (!validatePanImage()) {
                                    return;
                                } else if (!validateFirstName()) {
                                    return;
                                } else if (!validateLastName()) {
                                    return;
                                } else if (!validateEmail()) {
                                    return;
                                } else if (!validateDob()) {
                                    return;
                                }
                                aadhaar = aadhaarImage;
                                pan = panImage;
                            } else if (profileStore.getDocsRequired().equals("false")) {
                                if (aadhaarInput.getText().toString().trim().length() > 0) {
                                    if (panInput.getText().toString().trim().length() > 0) {
                                        if (!validateAadhaar()) {
                                            return;
                                        } else if (!validateAadhaarImage()) {
                                            return;
                                        } else if (!validatePan()) {
                                            return;
                                        } else if (!validatePanImage()) {
                                            return;
                                        } else if (!validateFirstName()) {
                                            return;
                                        } else if (!validateLastName()) {
                                            return;
                                        } else if (!validateEmail()) {
                                            return;
                                        } else if (!validateDob()) {
                                            return;
                                        }
                                        aadhaar = aadhaarImage;
                                        pan = panImage;
                                    } else {
                                        if (!validateAadhaar()) {
                                            return;
                                        } else if (!validateAadhaarImage()) {
                                            return;
                                        } else if (!validateFirstName()) {
                                            return;
                                        } else if (!validateLastName()) {
                                            return;
                                        } else if (!validateEmail()) {
                                            return;
                                        } else if (!validateDob()) {
                                            return;
                                        }
                                        aadhaar = aadhaarImage;
                                        pan = panImage;
                                    }
                                } else if (panInput.getText().toString().trim().length() > 0) {
                                    if (!validatePan()) {
                                        return;
                                    } else if (!validatePanImage()) {
                                        return;
                                    } else if (!validateFirstName()) {
                                        return;
                                    } else if (!validateLastName()) {
                                        return;
                                    } else if (!validateEmail()) {
                                        return;
                                    } else if (!validateDob()) {
                                        return;
                                    }
                                    aadhaar = aadhaarImage;
                                    pan = panImage;
                                } else {
                                    if (!validateFirstName()) {
                                        return;
                                    } else if (!validateLastName()) {
                                        return;
                                    } else if (!validateEmail()) {
                                        return;
                                    } else if (!validateDob()) {
                                        return;
                                    }
                                    aadhaar = aadhaarImage;
                                    pan = panImage;
                                }
                            } else {
                                if (!validateAadhaar()) {
                                    return;
                                } else if (!validateAadhaarImage()) {
                                    return;
                                } else if (!validatePan()) {
                                    return;
                                } else if (!validatePanImage()) {
                                    return;
                                } else if (!validateFirstName()) {
                                    return;
                                } else if (!validateLastName()) {
                                    return;
                                } else if (!validateEmail()) {
                                    return;
                                } else if (!validateDob()) {
                                    return;
                                }
                                aadhaar = aadhaarImage;
                                pan = panImage;
                            }
                            submitProfile(aadhaar, pan);
                        } else {
                            // PAN is locked here, so only Aadhaar can be checked. With documents
                            // required, the Aadhaar number and image come first; otherwise only
                            // the personal fields are checked, even if an Aadhaar number was
                            // typed.
                            if (profileStore.getDocsRequired().equals("true")) {
                                if (!validateAadhaar()) {
                                    return;
                                } else if (!validateAadhaarImage()) {
                                    return;
                                } else if (!validateFirstName()) {
                                    return;
                                } else if (!validateLastName()) {
                                    return;
                                } else if (!validateEmail()) {
                                    return;
                                } else if (!validateDob()) {
                                    return;
                                }
                                aadhaar = aadhaarImage;
                                pan = panImage;
                            } else {
                                if (!validateFirstName()) {
                                    return;
                                } else if (!validateLastName()) {
                                    return;
                                } else if (!validateEmail()) {
                                    return;
                                } else if (!validateDob()) {
                                    return;
                                }
                                aadhaar = aadhaarImage;
                                pan = panImage;
                            }
                            submitProfile(aadhaar, pan);
                        }
                    } else {
                        // Aadhaar is locked and PAN editable: this mirrors the branch above for
                        // PAN.
                        if (panInput.isClickable() && panInput.isEnabled() && panInput.isFocusableInTouchMode()) {
                            if (profileStore.getDocsRequired().equals("true")) {
                                if (!validatePan()) {
                                    return;
                                } else if (!validatePanImage()) {
                                    return;
                                } else if (!validateFirstName()) {
                                    return;
                                } else if (!validateLastName()) {
                                    return;
                                } else if (!validateEmail()) {
                                    return;
                                } else if (!validateDob()) {
                                    return;
                                }
                                aadhaar = aadhaarImage;
                                pan = panImage;
                            } else {
                                if (!validateFirstName()) {
                                    return;
                                } else if (!validateLastName()) {
                                    return;
                                } else if (!validateEmail()) {
                                    return;
                                } else if (!validateDob()) {
                                    return;
                                }
                                aadhaar = aadhaarImage;
                                pan = panImage;
                            }
                            submitProfile(aadhaar, pan);
                        } else {
                            // Both ID fields are locked, so only the personal fields are checked,
                            // whatever the flag says.
                            if (!validateFirstName()) {
                                return;
                            } else if (!validateLastName()) {
                                return;
                            } else if (!validateEmail()) {
                                return;
                            } else if (!validateDob()) {
                                return;
                            }
                            aadhaar = aadhaarImage;
                            pan = panImage;
                            submitProfile(aadhaar, pan);
                        }
                    }
                    break;
                case R.id.btn_skip:
                    // Same destination as a successful load with proceedAfterSave set.
                    startActivity(new Intent(ProfileActivity.this, CustomActivity.class));
                    finish();
                    break;
                case R.id.view_attachment_aadhaar:
                    // Prefers the image attached in this session; otherwise it loads the stored
                    // copy from SITE_URL plus the path kept in the store.
                    if (aadhaarImage != null) {
                        Bitmap img = aadhaarImage;
                        showImageDialog(img);
                    } else {
                        String url = AppConstants.SITE_URL + profileStore.getAadhaarCopy();
                        showImageUrlDialog(url);
                    }
                    break;
                case R.id.view_attachment_pan:
                    if (panImage != null) {
                        Bitmap img = panImage;
                        showImageDialog(img);
                    } else {
                        String url = AppConstants.SITE_URL + profileStore.getPanCopy();
                        showImageUrlDialog(url);
                    }
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.log(TAG);
            Logger.log(ex);
        }
    }

    /**
     * Setup order matters: profileStore must exist before any field is filled, and each view must
     * be found before the lock-state code touches it. Request replies and picker results are
     * handled by the callbacks registered at the end.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard starts hidden; focusView switches it to always visible once a validation
        // error focuses a field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_profile);
        context = this;
        callback = this;
        navigator = AppConstants.balanceTask;
        profileStore = new SessionStore(getApplicationContext());
        dateValidator = new LookupHelper(getApplicationContext());
        progressDialog = new ProgressDialog(ProfileActivity.this);
        // Not cancelable, so back and outside touches leave it up until onResult hides it.
        progressDialog.setCancelable(false);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorprofile);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.profile));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        aadhaarLayout = (TextInputLayout) findViewById(R.id.input_layout_aadhaar);
        panLayout = (TextInputLayout) findViewById(R.id.input_layout_pancard);
        gstinLayout = (TextInputLayout) findViewById(R.id.input_layout_gstin);
        usernameLayout = (TextInputLayout) findViewById(R.id.input_layout_username);
        numberLayout = (TextInputLayout) findViewById(R.id.input_layout_number);
        emailLayout = (TextInputLayout) findViewById(R.id.input_layout_email);
        firstNameLayout = (TextInputLayout) findViewById(R.id.input_layout_first);
        lastNameLayout = (TextInputLayout) findViewById(R.id.input_layout_last);
        dobLayout = (TextInputLayout) findViewById(R.id.input_layout_dbo);
        aadhaarInput = (EditText) findViewById(R.id.input_aadhaar);
        panInput = (EditText) findViewById(R.id.input_pancard);
        gstinInput = (EditText) findViewById(R.id.input_gstin);
        aadhaarAttachmentView = (TextView) findViewById(R.id.view_attachment_aadhaar);
        panAttachmentView = (TextView) findViewById(R.id.view_attachment_pan);
        skipView = (TextView) findViewById(R.id.btn_skip);
        // The store's skip setting applies only while proceedAfterSave is true; otherwise the
        // block below hides skip again.
        if (profileStore.getSkipEnabled().equals("true"))
            skipView.setVisibility(View.VISIBLE);
        else
            skipView.setVisibility(View.GONE);
        // Same lock-state logic as the SUCCESS branch of onResult. aadhaarImage and panImage are
        // still null at this point, so unlocked fields start with their links hidden.
        aadhaarInput.setText(profileStore.getAadhaarNumber());
        if (profileStore.getAadhaarVerified().equals("true")) {
            aadhaarInput.setFocusableInTouchMode(false);
            aadhaarInput.setClickable(false);
            aadhaarInput.setEnabled(false);
            aadhaarInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check, 0);
            if (profileStore.getAadhaarCopy().length() > 1)
                aadhaarAttachmentView.setVisibility(View.VISIBLE);
            else
                aadhaarAttachmentView.setVisibility(View.INVISIBLE);
        } else {
            aadhaarInput.setFocusableInTouchMode(true);
            aadhaarInput.setClickable(true);
            aadhaarInput.setEnabled(true);
            if (aadhaarImage != null) {
                aadhaarAttachmentView.setVisibility(View.VISIBLE);
            } else {
                aadhaarAttachmentView.setVisibility(View.INVISIBLE);
            }
            if (profileStore.getAadhaarNumber().length() == 12) {
                aadhaarInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_attachment, 0);
            } else {
                aadhaarInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_attachment_transparent, 0);
            }
        }
        panInput.setText(profileStore.getPanNumber());
        if (profileStore.getPanVerified().equals("true")) {
            panInput.setFocusableInTouchMode(false);
            panInput.setClickable(false);
            panInput.setEnabled(false);
            panInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check, 0);
            if (profileStore.getPanCopy().length() > 1)
                panAttachmentView.setVisibility(View.VISIBLE);
            else
                panAttachmentView.setVisibility(View.INVISIBLE);
        } else {
            panInput.setFocusableInTouchMode(true);
            panInput.setClickable(true);
            panInput.setEnabled(true);
            if (panImage != null) {
                panAttachmentView.setVisibility(View.VISIBLE);
            } else {
                panAttachmentView.setVisibility(View.INVISIBLE);
            }
            if (profileStore.getPanNumber().length() == 10) {
                panInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_attachment, 0);
            } else {
                panInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_attachment_transparent, 0);
            }
        }
        gstinInput.setText(profileStore.getGstin());
        if (profileStore.getGstinVerified().equals("true")) {
            gstinInput.setFocusableInTouchMode(false);
            gstinInput.setClickable(false);
            gstinInput.setEnabled(false);
            gstinInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check, 0);
        } else {
            gstinInput.setFocusableInTouchMode(true);
            gstinInput.setClickable(true);
            gstinInput.setEnabled(true);
            gstinInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_attachment_transparent, 0);
        }
        // Username and number are read-only, and both display the stored user id.
        usernameInput = (EditText) findViewById(R.id.input_username);
        usernameInput.setEnabled(false);
        usernameInput.setCursorVisible(false);
        usernameInput.setText(profileStore.getUserId());
        numberInput = (EditText) findViewById(R.id.input_number);
        numberInput.setCursorVisible(false);
        numberInput.setEnabled(false);
        numberInput.setText(profileStore.getUserId());
        emailInput = (EditText) findViewById(R.id.input_email);
        emailInput.setText(profileStore.getEmail());
        firstNameInput = (EditText) findViewById(R.id.input_first);
        firstNameInput.setText(profileStore.getFirstName());
        lastNameInput = (EditText) findViewById(R.id.input_last);
        lastNameInput.setText(profileStore.getLastName());
        dobInput = (EditText) findViewById(R.id.input_dbo);
        dobInput.setText(profileStore.getDob());
        // Live validation is attached after the initial setText calls, so filling the fields from
        // the store does not trigger it.
        aadhaarInput.addTextChangedListener(new FieldTextWatcher(aadhaarInput));
        panInput.addTextChangedListener(new FieldTextWatcher(panInput));
        try {
            Bundle extras = getIntent().getExtras();
            // The flag is read from the extra stored under KEY_PAN_CARD and must be a Boolean; any
            // exception in this try block skips the rest of it, including both touch listeners.
            if (extras != null) {
                proceedAfterSave = (boolean) extras.get(AppConstants.KEY_PAN_CARD);
            }
            // Without the flag, the profile is refreshed from the server and skip is hidden
            // whatever the store says.
            if (!proceedAfterSave) {
                loadProfile();
                skipView.setVisibility(View.GONE);
            }
            // A tap on the right-hand drawable opens the image picker for the document
            aadhaarInput.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Index 2 of getCompoundDrawables is the right-hand drawable. The tap
                            // counts only on release, when its x position falls within that
                            // drawable's width of the field's right edge.
                            final int RIGHT = 2;
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                if (event.getRawX() >= (aadhaarInput.getRight() - aadhaarInput.getCompoundDrawables()[RIGHT].getBounds().width())) {
                                    // The picker opens only for a valid number, which makes the
                                    // user type the number before attaching. Returning true
                                    // consumes the tap even while permissions are pending; an
                                    // invalid number shows its error and lets the touch reach
                                    // normal editing.
                                    if (validateAadhaar()) {
                                        if (checkStoragePermissions()) {
                                            if (hasCamera()) {
                                                // Request code 101 routes the chosen image into
                                                // aadhaarImage.
                                                startActivityForResult(createImageChooserIntent(ProfileActivity.this), 101);
                                            } else {
                                                // Without a camera, a plain gallery pick skips the
                                                // chooser and does not create a capture file.
                                                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                                startActivityForResult(intent, 101);
                                            }
                                        }
                                        return true;
                                    }
                                }
                            }
                            return false;
                        }
                    }
            );
            // Mirror of the Aadhaar listener, using validatePan and request code 102.
            panInput.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            final int RIGHT = 2;
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                if (event.getRawX() >= (panInput.getRight() - panInput.getCompoundDrawables()[RIGHT].getBounds().width())) {
                                    if (validatePan()) {
                                        if (checkStoragePermissions()) {
                                            if (hasCamera()) {
                                                startActivityForResult(createImageChooserIntent(ProfileActivity.this), 102);
                                            } else {
                                                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                                startActivityForResult(intent, 102);
                                            }
                                        }
                                        return true;
                                    }
                                }
                            }
                            return false;
                        }
                    }
            );
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.log(TAG);
            Logger.log(ex);
        }
        // onClick tells these four views apart by their id.
        findViewById(R.id.view_attachment_aadhaar).setOnClickListener(this);
        findViewById(R.id.view_attachment_pan).setOnClickListener(this);
        findViewById(R.id.btn_reg).setOnClickListener(this);
        findViewById(R.id.btn_skip).setOnClickListener(this);
    }

    /**
     * Read storage and camera start as granted in the map and are overwritten by the actual
     * results, so a permission missing from the reply counts as granted. If either is denied, an
     * indefinite snackbar offers a shortcut to this app's settings page. The picker is not
     * reopened here; the user taps the icon again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            try {
                Map<String, Integer> perms = new HashMap<String, Integer>();
                perms.put("android.permission.READ_EXTERNAL_STORAGE", PackageManager.PERMISSION_GRANTED);
                perms.put("android.permission.CAMERA", PackageManager.PERMISSION_GRANTED);
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                if (perms.get("android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED || perms.get("android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                    Snackbar.make(coordinatorLayout, getString(R.string.deny), Snackbar.LENGTH_INDEFINITE)
                            .setAction("Show", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null)));
                                }
                            }).show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Logger.log(ex);

            }
        }
    }

    /**
     * Restores the capture target when the activity is recreated while the camera app is open;
     * without it, the camera branch of onActivityResult would have no path to decode.
     */
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        imageUri = state.getParcelable("file_uri");
    }


    /**
     * Only imageUri is saved; attached bitmaps are not, so they are lost on recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("file_uri", imageUri);
    }

    /**
     * Live checks while typing in the Aadhaar or PAN field; the view given to the constructor
     * selects which case runs.
     */
    class FieldTextWatcher implements TextWatcher {
        private View view;

        private FieldTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /**
         * Clearing a field hides its error. Otherwise the field is validated on each keystroke,
         * which can show its error and move focus back to it. The other ID field's error is
         * cleared when that field is blank. The attachment icon becomes visible only when the
         * number is valid and the field is editable.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            switch (view.getId()) {
                case R.id.input_aadhaar:
                    try {
                        if (aadhaarInput.getText().toString().trim().length() == 0) {
                            aadhaarLayout.setErrorEnabled(false);
                        } else {
                            // This keeps an error on a blank PAN field from a failed register
                            // press from staying up while the user works on Aadhaar.
                            if (panInput.getText().toString().trim().length() == 0)
                                panLayout.setErrorEnabled(false);
                            if (validateAadhaar()) {
                                // A locked field keeps the transparent icon even when its number
                                // validates.
                                if (aadhaarInput.isClickable() && aadhaarInput.isEnabled() && aadhaarInput.isFocusableInTouchMode())
                                    aadhaarInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_attachment, 0);
                                else
                                    aadhaarInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_attachment_transparent, 0);
                            } else {
                                aadhaarInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_attachment_transparent, 0);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Logger.log(ex);
                    }
                    break;
                // Mirror of the Aadhaar case for the PAN field.
                case R.id.input_pancard:
                    try {
                        if (panInput.getText().toString().trim().length() == 0) {
                            panLayout.setErrorEnabled(false);
                        } else {
                            if (aadhaarInput.getText().toString().trim().length() == 0)
                                aadhaarLayout.setErrorEnabled(false);
                            if (validatePan()) {
                                if (panInput.isClickable() && panInput.isEnabled() && panInput.isFocusableInTouchMode())
                                    panInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_attachment, 0);
                                else
                                    panInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_attachment_transparent, 0);
                            } else {
                                panInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_attachment_transparent, 0);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Logger.log(ex);
                    }
                    break;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
