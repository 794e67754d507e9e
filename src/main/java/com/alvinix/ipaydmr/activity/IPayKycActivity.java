/*
 * Collects a remitter's number, an ID number, an OTP and a photo of the ID card, then submits them
 * in two network steps. Tapping continue validates the number and ID fields and calls sendOtp, and
 * onResult with type "SEND" or "KYC" reveals the OTP field, the image picker and the submit
 * button. Photos come from camera or gallery intents launched with request code 102, and
 * onActivityResult decodes them into the shared aadhaarBitmap field, scaled to 700x500. Submit
 * sends that bitmap as base64 JPEG with the OTP, and confirming a "KYC" result dialog opens
 * IPayTabsActivity and finishes this screen.
 */
package com.alvinix.ipaydmr.activity;

import android.Manifest;
import android.app.Activity;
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
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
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

import unnamed.KycRequester;
import unnamed.AppConstants;
import unnamed.NetworkUtils;
import unnamed.SendMoneyStatusHandler;
import unnamed.ResultCallback;
import cn.pedant.SweetAlert.SweetAlertDialog;
import unnamed.PermissionRequester;
import android.support.v4.content.ContextCompat;
import unnamed.BaseActivity;
import unnamed.Logger;
import unnamed.SessionStore;

/**
 * Implements ResultCallback itself, so responses from both network requests come back to onResult
 * on this same instance through responseListener.
 */
public class IPayKycActivity extends BaseActivity implements View.OnClickListener, ResultCallback {

    public static final String TAG = IPayKycActivity.class.getSimpleName();

    /**
     * Both context and responseListener are set to this activity in onCreate and are passed on to
     * dialogs, intent builders and the request helpers.
     */
    Context context;
    ResultCallback responseListener;
    Toolbar toolbar;
    private SessionStore session;
    private CoordinatorLayout coordinatorLayout;
    private EditText usernameInput, aadhaarInput, otpInput;
    private TextView usernameError, aadhaarError, otpError;
    private ProgressDialog progressDialog;
    private ImageView aadhaarPhotoView;
    /**
     * File the camera app is asked to write into. It is set by createCameraIntent and
     * createGalleryIntent, read by onActivityResult when no data URI comes back, and kept across
     * recreation under the "file_uri" state key.
     */
    private Uri imageUri;
    private String gender = "MALE";
    private int dayOfBirth = 1, monthOfBirth = 1, yearOfBirth = 1980;
    /**
     * Stays null until an image has been decoded, and validateAadhaarImage blocks submission while
     * it is null.
     */
    private Bitmap aadhaarBitmap = null;

    static {
        // Lets AppCompat inflate vector drawables from resources on older platform versions; being
        // static, it runs once when the class loads.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Builds a chooser with one capture intent per activity that can handle ACTION_IMAGE_CAPTURE.
     * Returns null if no activity matches or anything throws, and it points imageUri at a fresh
     * file first.
     */
    public Intent createCameraIntent(Context context) {
        Intent cameraIntent = null;

        try {
            imageUri = createImageUri(1);

            List<Intent> intentList = new ArrayList<Intent>();

            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            captureIntent.putExtra("return-data", true);

            // EXTRA_OUTPUT makes the camera app write the full-size image to imageUri, which is
            // why onActivityResult reads that file when the result carries no data URI.
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

            intentList = addPackageIntents(context, intentList, captureIntent);

            if (intentList.size() > 0) {
                // The last package-specific intent becomes the chooser's main target and the rest
                // become extra entries; with three matching apps, index 2 is removed and the two
                // left go into EXTRA_INITIAL_INTENTS.
                cameraIntent = Intent.createChooser(intentList.remove(intentList.size() - 1), context.getString(R.string.app_name));
                cameraIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[]{}));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(e);
        }

        return cameraIntent;
    }

    public Intent createGalleryIntent(Context context) {
        Intent galleryIntent = null;

        try {
            // imageUri is refreshed here too, although a pick result normally returns its own
            // content URI in the data intent.
            imageUri = createImageUri(1);

            List<Intent> intentList = new ArrayList<Intent>();

            Intent pickIntent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

            intentList = addPackageIntents(context, intentList, pickIntent);

            if (intentList.size() > 0) {
                galleryIntent = Intent.createChooser(intentList.remove(intentList.size() - 1), context.getString(R.string.app_name));
                galleryIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[]{}));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(e);
        }

        return galleryIntent;
    }

    /**
     * Wraps the file from createImageFile in a file-scheme Uri, which the camera intent and the
     * saved state both carry.
     */
    public Uri createImageUri(int type) {
        return Uri.fromFile(createImageFile(type));
    }

    private static File createImageFile(int type) {
        try {
            // Images go in a hidden ".recharge/Images" folder at the external storage root; the
            // leading dot hides the folder from most file listings.
            File directory = new File(Environment.getExternalStorageDirectory().getPath(), ".recharge/Images");

            // mkdirs is only tried when the folder is missing; if creation fails, the error is
            // logged and no file is returned.
            if (!directory.exists() && !directory.mkdirs()) {
                Logger.log(new Exception(AppConstants.UPLOAD_DIR_ERROR_MESSAGE));

                if (AppConstants.DEBUG) {
                    Log.d(TAG, AppConstants.UPLOAD_DIR_ERROR_MESSAGE);
                }

                return null;
            }

            // The name has second resolution, so two captures in the same second get the same file
            // name and the second one overwrites the first.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());

            // only type 1 (photo) yields a file
            switch (type) {
                case 1:
                    return new File(directory.getPath() + File.separator + timeStamp + AppConstants.JPG_EXTENSION);

                default:
                    return null;
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.log(e);
        }

        return null;
    }

    /**
     * Expands one generic intent into copies pinned with setPackage to each app that can handle
     * it, so the chooser lists every app as its own entry. It appends to the list passed in and
     * returns that same list.
     */
    private List<Intent> addPackageIntents(Context context, List<Intent> intentList, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        List packages = packageManager.queryIntentActivities(intent, 0);

        try {
            for (Object aPackage : packages) {
                ResolveInfo resolveInfo = (ResolveInfo) aPackage;
                String packageName = resolveInfo.activityInfo.packageName;

                Intent packageIntent = new Intent(intent);
                packageIntent.setPackage(packageName);
                intentList.add(packageIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(e);
        }

        return intentList;
    }

    /**
     * Compresses to JPEG at quality 80 and encodes with NO_WRAP so the string has no line breaks
     * inside a form parameter. Returns an empty string for a null bitmap or on any failure.
     */
    public String encodeBitmapToBase64(Bitmap inputImage) {
        try {
            if (inputImage != null) {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                inputImage.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
                byte[] outData = outputStream.toByteArray();
                String base64 = Base64.encodeToString(outData, Base64.NO_WRAP);
                return base64.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.log(e);
        }
        return "";
    }

    @Override
    public void onResult(String type, String message) {
        try {
            hideProgress();

            SweetAlertDialog messageDialog;
            if (type.equals("SEND")) {
                findViewById(R.id.btn_continue).setVisibility(View.GONE);
                findViewById(R.id.layout_otp).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_aadhar_img).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_submit).setVisibility(View.VISIBLE);

                messageDialog = new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                        .setTitleText(context.getResources().getString(R.string.success))
                        .setContentText(message);
            } else if (type.equals("KYC")) {
                findViewById(R.id.btn_continue).setVisibility(View.GONE);
                findViewById(R.id.layout_otp).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_aadhar_img).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_submit).setVisibility(View.VISIBLE);

                messageDialog = new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                        .setTitleText(context.getResources().getString(R.string.success))
                        .setContentText(message)
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener(){
                            @Override
                            public void onClick(SweetAlertDialog messageDialog) {
                                // Finishing after starting the tabs screen removes this KYC screen
                                // from the back stack, so back does not return to it.
                                startActivity(new Intent(context, IPayTabsActivity.class));
                                ((Activity) context).finish();
                            }
                        });
            } else {
                messageDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(context.getResources().getString(R.string.oops))
                        .setContentText(message);
            }

            messageDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            switch (requestCode) {

                // Both the camera2 and gallery2 buttons launch with request code 102, so a single
                // branch handles either source.
                case 102:

                    // Gallery picks, and some camera apps, return a content URI in the data
                    // intent; the full image is then read through the content resolver.
                    if (resultCode == Activity.RESULT_OK
                            && data != null
                            && data.getData() != null) {
                        Uri selectedImage = data.getData();
                        try {
                            aadhaarBitmap = MediaStore.Images.Media.getBitmap(
                                    this.getContentResolver(), selectedImage);
                            // Scaling ignores aspect ratio and uses no filtering, so every stored
                            // image is exactly 700x500 whatever its source shape.
                            aadhaarBitmap = Bitmap.createScaledBitmap(
                                    aadhaarBitmap, 700,
                                    500, false);
                            if (aadhaarBitmap != null) {
                                aadhaarPhotoView.setVisibility(View.VISIBLE);
                                aadhaarPhotoView.setImageBitmap(aadhaarBitmap);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.log(e);
                        }
                    } else if (resultCode == Activity.RESULT_OK) {
                        try {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // inSampleSize 8 decodes at one eighth of each dimension to save
                            // memory; a 4000x3000 capture decodes as 500x375 before being scaled
                            // to 700x500.
                            options.inSampleSize = 8;
                            aadhaarBitmap = BitmapFactory.decodeFile(imageUri.getPath(), options);
                            new File(imageUri.getPath()).delete(); // the ID photo is kept only as the bitmap
                            aadhaarBitmap = Bitmap.createScaledBitmap(
                                    aadhaarBitmap, 700,
                                    500, false);
                            if (aadhaarBitmap != null) {
                                aadhaarPhotoView.setVisibility(View.VISIBLE);
                                aadhaarPhotoView.setImageBitmap(aadhaarBitmap);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.log(e);
                        }
                    } else {
                        // A cancelled or failed pick only shows a toast, and any bitmap chosen
                        // earlier stays in place.
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.something_try), Toast.LENGTH_SHORT).show();
                    }

                    break;

                default:
                    // Any other request code only shows a toast; no image state changes.
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.something_try), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(e);
        }
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                // Because && short-circuits, the ID field is not validated, and shows no error,
                // while the number field is failing.
                case R.id.btn_continue:
                    try {
                        if (validateUsername() && validateAadhaar()) {
                            sendOtp(aadhaarInput.getText().toString().trim());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.btn_submit:
                    try {
                        // All four checks must pass, in order, before submission; the first
                        // failure shows its own error and stops the chain.
                        if (validateUsername() && validateAadhaar() && validateOtp() && validateAadhaarImage()) {
                            submitKyc(aadhaarInput.getText().toString().trim(), otpInput.getText().toString().trim(), aadhaarBitmap);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.camera2:
                    try {
                        if (checkPermissions()) {
                            // On devices without the camera feature, this falls back to a plain
                            // gallery pick intent; either way the result comes back with request
                            // code 102.
                            startActivityForResult(hasCamera() ? createCameraIntent(context)
                                    : new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                                    102);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.log(e);
                    }
                    break;
                case R.id.gallery2:
                    try {
                        if (checkPermissions()) {
                            // When a camera is present this uses the per-app gallery chooser;
                            // otherwise it uses the same plain pick intent as the camera button.
                            startActivityForResult(hasCamera() ? createGalleryIntent(context)
                                    : new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                                    102);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.log(e);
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The keyboard starts hidden; focusAndShowKeyboard switches the input mode to visible only
        // when a validator moves focus to a field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_ipay_kyc);

        context = this;
        responseListener = this;

        // Not cancelable, so the user cannot dismiss it while a request is in flight; onResult
        // hides it.
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        session = new SessionStore(getApplicationContext());

        toolbar.setTitle(session.getAppName() + " ( KYC )");
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);

        usernameInput = (EditText) findViewById(R.id.input_username);
        // The number field is prefilled from the session, and both requests also send the
        // session's remitter mobile rather than the typed value.
        usernameInput.setText(session.getRemitterMobile());
        usernameError = (TextView) findViewById(R.id.errorinputUserName);

        aadhaarInput = (EditText) findViewById(R.id.input_aadhaar);
        aadhaarError = (TextView) findViewById(R.id.errorinputaadhaar);

        otpInput = (EditText) findViewById(R.id.input_otp);
        // The OTP and image sections start hidden and only appear after onResult receives "SEND"
        // or "KYC".
        findViewById(R.id.layout_otp).setVisibility(View.GONE);
        otpError = (TextView) findViewById(R.id.errorinputotp);

        findViewById(R.id.layout_aadhar_img).setVisibility(View.GONE);
        aadhaarPhotoView = (ImageView) findViewById(R.id.aadhaar_front_photo);

        usernameInput.addTextChangedListener(new InputWatcher(usernameInput));
        aadhaarInput.addTextChangedListener(new InputWatcher(aadhaarInput));
        otpInput.addTextChangedListener(new InputWatcher(otpInput));

        findViewById(R.id.camera2).setOnClickListener(this);
        findViewById(R.id.gallery2).setOnClickListener(this);

        findViewById(R.id.btn_continue).setOnClickListener(this);
        // Initial stage: only continue is shown; onResult swaps it for submit.
        findViewById(R.id.btn_continue).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        findViewById(R.id.btn_submit).setVisibility(View.GONE);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the camera target file so that a result arriving after the activity is
        // recreated can still find the captured image.
        imageUri = savedInstanceState.getParcelable("file_uri");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("file_uri", imageUri);
    }

    private void focusAndShowKeyboard(View view) {
        // The input mode only changes when the view actually took focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Sends the session token, the session remitter mobile, the entered ID number and the format
     * flag. The reply arrives later at onResult through responseListener. Without a connection it
     * shows a warning instead and never opens the progress dialog.
     */
    private void sendOtp(String aadhaarNumber) {
        try {
            if (NetworkUtils.isConnected(context)) {
                progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
                showProgress();

                Map<String, String> params = new HashMap<>();

                params.put(AppConstants.KEY_API_TOKEN, session.getToken());
                params.put(AppConstants.KEY_MOBILE_NUMBER_SNAKE, session.getRemitterMobile());
                params.put(AppConstants.KEY_AADHAAR_NUMBER_SNAKE, aadhaarNumber);
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);

                SendMoneyStatusHandler.getInstance(context).request(responseListener, AppConstants.IPAY_KYC_REMITTER_URL, params);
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
     * Same connectivity handling as sendOtp, but this adds the OTP, the base64 image and a file
     * name, and sends through KycRequester to the validate URL; the reply again goes to onResult.
     */
    private void submitKyc(String aadhaarNumber, String otp, Bitmap bitmap) {
        try {
            if (NetworkUtils.isConnected(context)) {
                progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
                showProgress();

                // Encoding runs on the calling thread, so the JPEG compression happens before the
                // request is handed off.
                String aadhaarEncoded = encodeBitmapToBase64(bitmap);
                // The file name is built as app name, underscore, session username, and then the
                // constant extension.
                String filename = session.getAppName() + "_" + session.getUsername() + AppConstants.PNG_EXTENSION;


                Map<String, String> params = new HashMap<>();

                params.put(AppConstants.KEY_API_TOKEN, session.getToken());
                params.put(AppConstants.KEY_MOBILE_NUMBER_SNAKE, session.getRemitterMobile());
                params.put(AppConstants.KEY_AADHAAR_NUMBER_SNAKE, aadhaarNumber);
                params.put("otp", otp);
                params.put(AppConstants.KEY_AADHAAR_CARD, aadhaarEncoded);
                params.put(AppConstants.KEY_FILENAME, filename);
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);

                KycRequester.from(context).send(responseListener, AppConstants.IPAY_KYC_REMITTER_VALIDATE_URL, params);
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
     * Empty input gives one message and 1 to 9 characters give another; 10 or more characters
     * pass, so "98765" fails with the short-number message. There is no upper limit or digit
     * check, and an exception counts as failure.
     */
    private boolean validateUsername() {
        try {
            if (usernameInput.getText().toString().trim().length() < 1) {
                usernameError.setText(getString(R.string.err_msg_number));
                usernameError.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(usernameInput);
                return false;
            } else if (usernameInput.getText().toString().trim().length() <= 9) {
                usernameError.setText(getString(R.string.err_v_msg_number));
                usernameError.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(usernameInput);
                return false;
            } else {
                usernameError.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(e);
            return false;
        }
        return true;
    }

    /**
     * Passes at 12 or more trimmed characters; 11 characters show the short-ID message, and longer
     * input is not rejected.
     */
    private boolean validateAadhaar() {
        if (aadhaarInput.getText().toString().trim().length() < 1) {
            aadhaarError.setText(getString(R.string.err_msg_aadhaar));
            aadhaarError.setVisibility(View.VISIBLE);
            focusAndShowKeyboard(aadhaarInput);
            return false;
        } else if (aadhaarInput.getText().toString().trim().length() < 12) {
            aadhaarError.setText(getString(R.string.err_msg_v_aadhaar));
            aadhaarError.setVisibility(View.VISIBLE);
            focusAndShowKeyboard(aadhaarInput);
            return false;
        } else {
            aadhaarError.setVisibility(View.GONE);
        }
        return true;
    }

    /**
     * The OTP only has to be non-empty; its length and content are left to the server.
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
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(e);
            return false;
        }
        return true;
    }

    /**
     * A missing image is reported with a toast, because the image section has no inline error
     * view.
     */
    private boolean validateAadhaarImage() {
        if (aadhaarBitmap == null) {
            Toast.makeText(context, getString(R.string.err_msg_aadhaar_img), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * The isShowing guards make repeated show or hide calls harmless, for example when onResult
     * arrives with no dialog open.
     */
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
     * On API 23 and above, both READ_EXTERNAL_STORAGE and CAMERA must be granted. If either is
     * missing, both are requested with code 1 and false is returned, so the user has to tap the
     * button again after granting. Older versions grant at install time and return true, and any
     * exception also returns false.
     */
    private boolean checkPermissions() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(context, getString(R.string.sd), Toast.LENGTH_LONG).show();
                    PermissionRequester.request(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                            1);
                    return false;
                } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(context, getString(R.string.sd), Toast.LENGTH_LONG).show();
                    PermissionRequester.request(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                            1);
                    return false;
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(e);
        }
        return false;
    }

    /**
     * FEATURE_CAMERA reports a back-facing camera; a false result, or an exception, makes both
     * picker buttons use the plain pick intent.
     */
    private boolean hasCamera() {
        try {
            return getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(e);
            return false;
        }
    }

    /**
     * One watcher per input field, telling fields apart by the watched view's id, so each edit
     * re-runs only that field's validator.
     */
    class InputWatcher implements TextWatcher {

        private View view;

        private InputWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        /**
         * A non-empty field is revalidated after every edit, which can move focus and show the
         * keyboard. Clearing a field just hides its error, so the empty-field messages appear only
         * when continue or submit is tapped.
         */
        public void afterTextChanged(Editable editable) {
            try {
                switch (view.getId()) {
                    case R.id.input_username:
                        if (!usernameInput.getText().toString().trim().isEmpty()) {
                            validateUsername();
                        } else {
                            usernameError.setVisibility(View.GONE);
                        }
                        break;
                    case R.id.input_aadhaar:
                        if (!aadhaarInput.getText().toString().trim().isEmpty()) {
                            validateAadhaar();
                        } else {
                            aadhaarError.setVisibility(View.GONE);
                        }
                        break;
                    case R.id.input_otp:
                        if (!otpInput.getText().toString().trim().isEmpty()) {
                            validateOtp();
                        } else {
                            otpError.setVisibility(View.GONE);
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
