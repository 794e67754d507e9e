/*
 * Android screen where the signed-in user adds a new user with a role, an optional package, a
 * name, a mobile number and an address. onCreate builds the role options from session flags,
 * stores them in AppData.roleList and fills the role spinner. Picking a role either takes a fixed
 * package id from the session or shows the package list and calls fetchPackages. The add button
 * runs the validators and, if all pass, calls submitCreateUser. Both network requests report back
 * to onResult with a status code. The fields selectedRole, selectedUserType and packageId are
 * written by the spinner listeners and read when the add button is clicked.
 */
package com.alvinix.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.firebase.crash.FirebaseCrash;
import com.alvinix.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppConstants;
import unnamed.AppData;
import unnamed.PackageListRequest;
import unnamed.BaseActivity;
import unnamed.CodeStatusLoader;
import unnamed.Logger;
import cn.pedant.SweetAlert.SweetAlertDialog;
import unnamed.NetworkUtils;
import unnamed.ResultCallback;
import unnamed.SessionStore;
import unnamed.SpinnerOption;

/**
 * Covers deprecated calls used below, such as Resources.getDrawable(int) on the toolbar icon.
 */
@SuppressWarnings("deprecation")
public class CreateUserActivity extends BaseActivity implements View.OnClickListener,ResultCallback {
    public static final String TAG = CreateUserActivity.class.getSimpleName();
    /**
     * Both context and listener are set to this in onCreate, before any request can be sent.
     */
    Context context;
    ResultCallback listener;
    /**
     * Created non-cancelable in onCreate; each request shows it, and onResult hides it first
     * thing.
     */
    private ProgressDialog progressDialog;
    Toolbar toolbar;
    private SessionStore session;
    private CoordinatorLayout coordinator;
    private TextInputLayout usernameLayout,firstNameLayout,numberLayout,addressLayout,emailLayout;
    private EditText usernameInput,firstNameInput,numberInput,addressInput,emailInput;
    private Spinner roleSpinner;
    private LinearLayout packageLayout,roleLayout;
    /**
     * Both lists are rebuilt on every populate call, with the placeholder text at index 0 and the
     * labels after it.
     */
    private ArrayList<String> packageNames,roleNames;
    private Spinner packageSpinner;
    /**
     * selectedUserType starts equal to the placeholder, so isUserTypeSelected fails until a real
     * role is picked. An empty packageId means no package has been chosen yet.
     */
    private String selectedRole = "Vendor",userTypePlaceholder = "Select User Type",selectedUserType = "Select User Type",
            packageId = "",packagePlaceholder = "Select Package";

    static {
        // Runs once when the class loads, before any layout is inflated, so vector drawables can
        // be used from resources on older platforms.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
    /**
     * The keyboard is forced visible only when the view actually took focus, so a field that
     * cannot focus leaves the keyboard alone.
     */
    private void focusView(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }


    // request
    private void submitCreateUser(final String role,final String packageid,final String username,
                                  final String name,final String number,final String address,final String email) {
        // When offline, only a warning dialog appears and nothing is sent. When online, the reply
        // comes back asynchronously through listener.
        try {
            // check internet connection
            if (NetworkUtils.isConnected(context)) {
                progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
                showProgress();
                // params
                Map<String, String> params = new HashMap<>();
                // The session's API token identifies the caller who is creating the user.
                params.put(AppConstants.KEY_API_TOKEN,session.getApiToken());
                params.put(AppConstants.KEY_ROLE, role);
                params.put(AppConstants.KEY_PACKAGE_ID, packageid);
                params.put(AppConstants.KEY_USERNAME, username);
                params.put(AppConstants.KEY_EMAIL, email);
                params.put(AppConstants.ADDRESS_LABEL, address);
                params.put(AppConstants.KEY_MOBILE, number);
                params.put(AppConstants.KEY_NAME, name);
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);

                // The reply is delivered to onResult; a "SUCCESS" status there clears the form.
                CodeStatusLoader.getInstance(context).send(
                        listener, AppConstants.CREATE_USER_URL, params);

            } else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).
                        setTitleText(getString(R.string.oops)).
                        setContentText(getString(R.string.network_conn)).show();
            }

        } catch (Exception e) {
            Logger.log(TAG);
            Logger.log(e);
            e.printStackTrace();
        }
    }

    // validate user type
    private boolean isUserTypeSelected() {

        try {
            // The spinner's item 0 is the placeholder text, so matching it means no role was
            // chosen.
            if (selectedUserType.equals(userTypePlaceholder)) {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).
                        setTitleText(context.getResources().getString(R.string.oops)).
                        setContentText(context.getResources().getString(R.string.select_user_type)).
                        show();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.log(e);
            return false;
        }

        return true;
    }

    // validate package
    private boolean isPackageSelected() {
        try {
            // An empty id and the literal text "null" both count as no package, since session
            // package ids can hold the string "null".
            if (packageId.length()==0 || packageId.equals("") || packageId.equals("null")) {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).
                        setTitleText(context.getResources().getString(R.string.oops)).
                        setContentText(context.getResources().getString(R.string.select_package)).
                        show();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.log(e);
            return false;
        }

        return true;
    }

    // validate number
    private boolean validateNumber() {

        try {

            // Only the trimmed length is checked, not the digits. Empty input gives one message
            // and 1 to 9 characters give another. For example, "98765" (5) fails and "9876543210"
            // (10) passes.
            if (numberInput.getText().toString().trim().length() < 1) {
                numberLayout.setError(getString(R.string.err_msg_numberp));
                focusView(numberInput);
                return false;
            } else {
                if(numberInput.getText().toString().trim().length() > 9) {
                    // The error is turned off only on success, so a fixed entry clears the earlier
                    // message.
                    numberLayout.setErrorEnabled(false);
                }else{
                    numberLayout.setError(getString(R.string.err_v_msg_numberp));
                    focusView(numberInput);
                    return false;
                }
            }

        }catch (Exception e){
            e.printStackTrace();
            Logger.log(TAG);
            Logger.log(e);
            return false;
        }

        return true;
    }

    // validate first name
    private boolean validateFirstName() {
        try {


            // At least one non-space character is needed; the message comes from the
            // err_msg_username string.
            if (firstNameInput.getText().toString().trim().length() < 1) {
                firstNameLayout.setError(getString(R.string.err_msg_username));
                focusView(firstNameInput);
                return false;
            } else {
                firstNameLayout.setErrorEnabled(false);
            }
        }catch (Exception e){
            e.printStackTrace();
            Logger.log(TAG);
            Logger.log(e);
            return false;
        }

        return true;
    }

    // validate address
    private boolean validateAddress() {
        try {
            // Same rule as the first name: a blank or all-space address is rejected and the field
            // gets focus.
            if (addressInput.getText().toString().trim().length() < 1) {
                addressLayout.setError(getString(R.string.err_msg_address));
                focusView(addressInput);
                return false;
            } else {
                addressLayout.setErrorEnabled(false);
            }
        }catch (Exception e){
            e.printStackTrace();
            Logger.log(TAG);
            Logger.log(e);
            return false;
        }

        return true;
    }

    // request
    private void fetchPackages() {
        try {
            // check internet connection
            if (NetworkUtils.isConnected(context)) {
                // The dialog stays up until onResult hides it when the package list reply arrives.
                progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
                showProgress();

                // params
                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_API_TOKEN,session.getApiToken());
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);

                // The reply reaches onResult; a "PK" status there refills the package spinner from
                // AppData.packageList.
                PackageListRequest.getInstance(context).sendRequest(listener, AppConstants.PACKAGES_URL, params);

            } else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).
                        setTitleText(getString(R.string.oops)).
                        setContentText(getString(R.string.network_conn)).show();
            }

        } catch (Exception e) {
            Logger.log(TAG);
            Logger.log(e);
            e.printStackTrace();
        }
    }


    private void populateRoleSpinner(){
        try {
            if (context != null) {
                // With a null or empty role list the spinner keeps whatever adapter it had before.
                if (AppData.roleList != null && AppData.roleList.size() > 0) {
                    roleNames = new ArrayList<String>();
                    // The placeholder goes first, then each label, so roleList.get(i) sits at
                    // spinner position i+1 (pkgCount). For example, roles [Distributor, Retailer]
                    // give ["Select User Type", "Distributor", "Retailer"].
                    roleNames.add(0, userTypePlaceholder);
                    int pkgCount=1;
                    for (int i = 0; i < AppData.roleList.size() ; i++, pkgCount++) {
                        roleNames.add(pkgCount,AppData.roleList.get(i).getLabel());

                    }
                    // The same single-choice row layout is used for both the closed spinner and
                    // its dropdown.
                    final ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(context, android.R.layout.simple_list_item_single_choice, roleNames);
                    spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);

                    roleSpinner.setAdapter(spinnerArrayAdapter);

                }
            }
        }catch (Exception e){
            // Errors here are only printed; the spinner is left as it was.
            e.printStackTrace();
        }
    }



    /**
     * Mirrors populateRoleSpinner but reads AppData.packageList and starts with the package
     * placeholder.
     */
    private void populatePackageSpinner(){
        try {
            if (context != null) {
                if (AppData.packageList != null && AppData.packageList.size() > 0) {
                    packageNames = new ArrayList<String>();
                    packageNames.add(0, packagePlaceholder);
                    int pkgCount=1;
                    for (int i = 0; i < AppData.packageList.size() ; i++, pkgCount++) {
                        packageNames.add(pkgCount,AppData.packageList.get(i).getLabel());

                    }
                    final ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(context, android.R.layout.simple_list_item_single_choice, packageNames);
                    spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);

                    packageSpinner.setAdapter(spinnerArrayAdapter);

                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * The isShowing guard makes a repeated show do nothing, so two requests in a row do not stack
     * dialogs.
     */
    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Only dismisses a dialog that is showing, so calling this when no request is pending is
     * harmless.
     */
    private void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onResult(String statusCode, String response) {
        try {

            // The dialog is hidden before branching, so it goes away whatever the status is.
            hideProgress();

            // "PK" is the status the package request reports back, and it refills the package
            // spinner.
            if (statusCode.equals("PK")) {
                populatePackageSpinner();
            } else if (statusCode.equals("SUCCESS")) {

                // The server's response text is shown as the success message.
                new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE).
                        setTitleText(getString(R.string.success)).
                        setContentText(response).show();
                // Both spinners get fresh adapters built from the current AppData lists.
                populatePackageSpinner();
                populateRoleSpinner();

                //reset the views
                usernameInput.setText("");
                firstNameInput.setText("");
                numberInput.setText("");
                addressInput.setText("");
                emailInput.setText("");
                // The package section is hidden again. The username and email fields are cleared
                // as well, even though the submit call sends them empty.
                packageLayout.setVisibility(View.GONE);

            } else  if (statusCode.equals("FAILED")) {
                // "FAILED" and "ERROR" both show the server's own response text.
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).
                        setTitleText(getString(R.string.oops)).
                        setContentText(response).show();
            }
            else  if (statusCode.equals("ERROR")) {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).
                        setTitleText(getString(R.string.oops)).
                        setContentText(response).show();
            }else {
                // Any other status, such as an unknown code, shows the generic server message
                // instead of the response.
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).
                        setTitleText(getString(R.string.oops)).
                        setContentText(getString(R.string.server)).show();
            }

        } catch (Exception e) {
            // Errors are logged but not shown; the progress dialog was already hidden before
            // anything failed.
            Logger.log(TAG);
            Logger.log(e);
        }

    }

    @Override
    public void onClick(View v) {
        try {

        // Only the add button is handled; clicks from other views fall through and do nothing.
        switch (v.getId()) {
            case R.id.btn_add:
                // The checks are joined with &&, so they run left to right and stop at the first
                // failure, which shows only that check's message. For example, with no role
                // chosen, only the user type dialog appears. Username and email are always sent as
                // empty strings.
                try {
                    // validate form
                    if (selectedRole!=null && isUserTypeSelected() && packageId!=null && isPackageSelected() && validateFirstName() && validateNumber() && validateAddress()) {
                        // register
                        submitCreateUser(selectedRole, packageId, "", firstNameInput.getText().toString().trim(), numberInput.getText().toString().trim(),
                                addressInput.getText().toString().trim(),"");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                break;
        }
        }catch (Exception e){
            e.printStackTrace();
            Logger.log(TAG);
            Logger.log(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard starts hidden; focusView later forces it open on a field that fails
        // validation.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_createuser);

        context = this;
        listener = this;
        progressDialog = new ProgressDialog(context);
        // Not cancelable, so the user cannot dismiss it while a request is running; only
        // hideProgress closes it.
        progressDialog.setCancelable(false);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.add_user));
        setSupportActionBar(toolbar);
        session = new SessionStore(getApplicationContext());


        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        // The back arrow behaves like the system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              onBackPressed();
            }
        });
        coordinator = (CoordinatorLayout) findViewById(R.id.coordinator);
        usernameLayout = (TextInputLayout) findViewById(R.id.input_layout_username);
        usernameInput = (EditText) findViewById(R.id.input_username);
        firstNameLayout = (TextInputLayout) findViewById(R.id.input_layout_first);
        firstNameInput = (EditText) findViewById(R.id.input_first);
        numberLayout = (TextInputLayout) findViewById(R.id.input_layout_number);
        numberInput = (EditText) findViewById(R.id.input_number);
        addressLayout = (TextInputLayout) findViewById(R.id.input_layout_address);
        addressInput = (EditText) findViewById(R.id.input_address);
        emailLayout = (TextInputLayout) findViewById(R.id.input_layout_email);
        emailInput = (EditText) findViewById(R.id.input_email);
        roleLayout = (LinearLayout)findViewById(R.id.hide_view_role);
        roleSpinner = (Spinner) findViewById(R.id.role);
        packageLayout = (LinearLayout)findViewById(R.id.hide_view);
        packageSpinner = (Spinner) findViewById(R.id.packages);

        // Each session flag is compared to the text "true". Each SpinnerOption holds a value sent
        // to the server and a label shown in the spinner.
        List<SpinnerOption> roles = new ArrayList<>();
        if((session.getSuperDistributorEnabled()).equals("true")) {
            roles.add(new SpinnerOption("SDealer", "Super Distributor"));
        }
        if((session.getMasterDistributorEnabled()).equals("true")) {
            roles.add(new SpinnerOption("MDealer", "Master Distributor"));
        }
        if((session.getDistributorEnabled()).equals("true")) {
            roles.add(new SpinnerOption("Dealer", "Distributor"));
        }
        if((session.getRetailerEnabled()).equals("true")) {
            roles.add(new SpinnerOption("Vendor", "Retailer"));
        }
        // The role section is hidden only when all four flags read exactly "false". Any other mix
        // leaves it visible, even if the roles list ends up empty.
        if(((session.getSuperDistributorEnabled()).equals("false")) && ((session.getMasterDistributorEnabled()).equals("false")) && ((session.getDistributorEnabled()).equals("false")) && ((session.getRetailerEnabled()).equals("false"))) {
            roleLayout.setVisibility(View.GONE);
            roleSpinner.setVisibility(View.GONE);
        }
        // Stored in AppData so that populateRoleSpinner and the role listener read the same list.
        AppData.roleList = roles;
        populateRoleSpinner();

        // role selected
        roleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                try {
                    // The selected label is kept so isUserTypeSelected can compare it with the
                    // placeholder.
                    selectedUserType = roleSpinner.getSelectedItem().toString();
                    if (selectedUserType != null && !selectedUserType.equals(userTypePlaceholder)) {
                        if (AppData.roleList != null && AppData.roleList.size() > 0) {
                            for (int i = 0; i < AppData.roleList.size(); i++) {
                                // The label is mapped back to its value by an exact text match.
                                if (AppData.roleList.get(i).getLabel().equals(selectedUserType)) {
                                    selectedRole = AppData.roleList.get(i).getValue();
                                    // The package id is cleared before each decision so it never
                                    // carries over from the previous role.
                                    packageId = "";
                                    // packages are only fetched when the role has no fixed package
                                    if (selectedRole.equals("MDealer")) {
                                        // An empty or "null" session package id means the role has
                                        // no fixed package, so the list is shown and fetched.
                                        // Otherwise the list is hidden and the session id is used.
                                        // For example, an id of "12" sets packageId to "12" and
                                        // sends no request.
                                        if(session.getMasterDistributorPackageId().equals("null") || session.getMasterDistributorPackageId().length()==0){
                                            packageLayout.setVisibility(View.VISIBLE);
                                            fetchPackages();
                                        }
                                        else{
                                            packageLayout.setVisibility(View.GONE);
                                            packageId = session.getMasterDistributorPackageId();
                                        }
                                    } else if (selectedRole.equals("Dealer")){
                                        if(session.getDistributorPackageId().equals("null") || session.getDistributorPackageId().length()==0){
                                            packageLayout.setVisibility(View.VISIBLE);
                                            fetchPackages();
                                        }
                                        else{
                                            packageLayout.setVisibility(View.GONE);
                                            packageId = session.getDistributorPackageId();
                                        }
                                    } else if (selectedRole.equals("Vendor")){
                                        if(session.getRetailerPackageId().equals("null") || session.getRetailerPackageId().length()==0){
                                            packageLayout.setVisibility(View.VISIBLE);
                                            fetchPackages();
                                        }
                                        else{
                                            packageLayout.setVisibility(View.GONE);
                                            packageId = session.getRetailerPackageId();
                                        }
                                    } else {
                                        packageLayout.setVisibility(View.VISIBLE);
                                        fetchPackages();
                                    }
                                }
                            }
                        } else {
                            // selectedRole becomes "" here, but onClick still stops at
                            // isUserTypeSelected, because selectedUserType is the placeholder in
                            // the other branch.
                            selectedRole = "";
                        }

                    }else {
                        selectedRole = "";
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Logger.log(TAG);
                    Logger.log(e);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

/*package selected*/
        packageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                try {
                    // The selected label is mapped back to a package id. The placeholder "Select
                    // Package" matches no label, which leaves packageId empty so isPackageSelected
                    // fails.
                    String selectedPackage = packageSpinner.getSelectedItem().toString();
                    if (selectedPackage != null && selectedPackage.length()>0) {
                        if (AppData.packageList != null && AppData.packageList.size() > 0) {
                            // The id is reset before the loop, so a label with no match leaves it
                            // empty rather than stale.
                            packageId = "";
                            for (int i = 0; i < AppData.packageList.size(); i++) {
                                if (AppData.packageList.get(i).getLabel().equals(selectedPackage)) {
                                    packageId = AppData.packageList.get(i).getValue();
                                }
                            }
                        } else {
                            packageId = "";
                        }
                    }else{
                        packageId = "";
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    // Errors from this listener are reported to FirebaseCrash rather than Logger.
                    FirebaseCrash.log(TAG);
                    FirebaseCrash.report(e);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        // The add button's clicks go to this activity's onClick, which runs validation and then
        // submits.
        findViewById(R.id.btn_add).setOnClickListener(this);
    }
}
