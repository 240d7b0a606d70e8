/*
 * Shows a registration form for name, email and mobile, fills it from an XML properties file in
 * app storage, and sends the entered details to LongRunningRegistrationService. onCreate reads the
 * optional launch extras and the stored registration, then calls setVisibility to lock the form
 * when the stored "registration" value is "true". The Register button runs callDownload, which
 * checks the visible fields in order and starts the service only when both mobile entries match
 * and a connection is present. The service reports back through
 * LongRunningRegistrationServiceComplete, which saves the outcome with
 * CommonUtils.setSettingPreference, either returns the add-album extras to the caller or shows a
 * dialog, and then rereads the file to set the form state again.
 */
package com.valviria.fx.fotoxpresslib;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

/**
 * Passes itself as the first argument of the service so the service can report its result through
 * the handler callback below.
 */
public class RegistrationActivity extends AppCompatActivity implements LongRunningRegistrationService.LongRunningRegistrationServiceHandler {
    EditText myEditTextEmailRegistration;
    EditText myEditTextNameRegistration;
    EditText myEditTextMobileRegistration;
    EditText myEditTextReEnterMobileRegistration;
    TextView myTextViewMsgRegistration;
    TextView myTextViewEmailRegistration;
    TextView myTextViewMobileRegistration;
    TextView myTextViewReEnterMobileRegistration;
    TextView myTextViewNoteRegistration;
    Button myButtonRegister;
    /**
     * Holds the stored "registration" value as text, and only the exact string "true" counts as
     * registered; it stays "" when no preference file exists, which leaves the form unlocked.
     */
    String myRegistration = "";
    String myRegistrationName = "";
    String myRegistrationEmail = "";
    String myRegistrationMobile = "";
    private boolean myShowMsg = false;
    /**
     * When true, a successful registration returns to the caller with the add-album flag and
     * access code instead of showing the thank-you dialog.
     */
    private boolean myIsAddAlbum = false;
    private String myAccessCode = "";
    private File myFilePreference;
    /**
     * Static, so it is shared by every instance of this activity; it is replaced by a fresh
     * Properties in onCreate and again after each service result.
     */
    private static Properties myPreferenceProperties;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        // The extras are optional: with none, the message stays hidden, add-album is off and the
        // access code stays "". A bundle that lacks "access_code" sets the field to null, because
        // Bundle.getString returns null for a missing key.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            myShowMsg = bundle.getBoolean("show_reg_msg");
            myIsAddAlbum = bundle.getBoolean("add_album");
            myAccessCode = bundle.getString("access_code");
        }
        CommonUtils.setCommonVariables(this);
        myTextViewEmailRegistration = (TextView) findViewById(R.id.textViewEmailRegistration);
        myTextViewMobileRegistration = (TextView) findViewById(R.id.textViewMobileRegistration);
        myTextViewReEnterMobileRegistration = (TextView) findViewById(R.id.textViewReEnterMobileRegistration);
        myTextViewNoteRegistration = (TextView) findViewById(R.id.textViewNoteRegistration);

        myEditTextEmailRegistration = (EditText) findViewById(R.id.editTextEmailRegistration);
        myEditTextNameRegistration = (EditText) findViewById(R.id.editTextNameRegistration);
        myEditTextMobileRegistration = (EditText) findViewById(R.id.editTextMobileRegistration);
        myEditTextReEnterMobileRegistration = (EditText) findViewById(R.id.editTextReEnterMobileRegistration);

        myTextViewMsgRegistration = (TextView) findViewById(R.id.textViewMsgRegistration);
        myButtonRegister = (Button) findViewById(R.id.buttonRegister);
        // The top message is shown only when the caller passed show_reg_msg as true, and is
        // removed from the layout otherwise.
        if (myShowMsg)
            myTextViewMsgRegistration.setVisibility(View.VISIBLE);
        else
            myTextViewMsgRegistration.setVisibility(View.GONE);
        // Load the stored registration details, if any
        myFilePreference = this.getFileStreamPath(CommonUtils.PreferenceFileName);
        myPreferenceProperties = new Properties();
        if (myFilePreference.exists()) {
            try {
                FileInputStream fis = new FileInputStream(myFilePreference);
                // Any exception while reading or parsing the XML is printed and swallowed, so the
                // fields keep their "" defaults and the form opens blank and unlocked.
                myPreferenceProperties.loadFromXML(fis);
                fis.close();
                // Each key has a default: "false" for the flag and "" for the details, so a file
                // that lacks some keys still loads.
                myRegistration = myPreferenceProperties.getProperty("registration", "false");
                myRegistrationName = myPreferenceProperties.getProperty("reg_name", "");
                myRegistrationEmail = myPreferenceProperties.getProperty("reg_email", "");
                myRegistrationMobile = myPreferenceProperties.getProperty("reg_mobile", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        myEditTextNameRegistration.setText(myRegistrationName);
        myEditTextEmailRegistration.setText(myRegistrationEmail);
        myEditTextMobileRegistration.setText(myRegistrationMobile);
        // The re-enter box gets the same stored mobile, so resubmitting unchanged details passes
        // the match check in callDownload.
        myEditTextReEnterMobileRegistration.setText(myRegistrationMobile);

        // For example, a stored "true" makes setVisibility(false) disable the fields and hide the
        // re-enter row, note and Register button; any other value, including a missing file, keeps
        // them enabled.
        if (myRegistration.equals("true")) {
            setVisibility(false);
        } else {
            setVisibility(true);
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        findViewById(R.id.buttonRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callDownload();
            }
        });
        findViewById(R.id.buttonRegistrationBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Checks the form top to bottom and stops at the first failure with one numbered alert; each
     * field is checked only while its EditText is VISIBLE. Email must also pass
     * CommonUtils.ValidEmail, while the mobile entries are only checked for being non-empty and
     * then compared with exact String.equals, so "98765" against "98765 " gives alert 0006.
     */
    private void callDownload() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The request always carries an empty access code; the one from the launch extras is only
        // passed back in the result intent.
        String theAccessCode = "";
        String theName = myEditTextNameRegistration.getText().toString();
        String theEmail = myEditTextEmailRegistration.getText().toString();
        String theMobile = myEditTextMobileRegistration.getText().toString();
        String theReEnterMobile = myEditTextReEnterMobileRegistration.getText().toString();
        if (myEditTextNameRegistration.getVisibility() == View.VISIBLE && theName.isEmpty())
            CommonUtils.showAlertDialogWithFinishActivity(this, "0001 : Please enter name.", CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT,null);
        else if (myEditTextEmailRegistration.getVisibility() == View.VISIBLE && (theEmail.isEmpty() || !CommonUtils.ValidEmail(theEmail)))
            CommonUtils.showAlertDialogWithFinishActivity(this, "0002 : Please enter correct email.", CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT,null);
        else if (myEditTextMobileRegistration.getVisibility() == View.VISIBLE && theMobile.isEmpty())
            CommonUtils.showAlertDialogWithFinishActivity(this, "0003 : Please enter correct mobile number.", CommonUtils.AlertTitle, false,CommonUtils.NO_RESULT, null);
        else if (myEditTextReEnterMobileRegistration.getVisibility() == View.VISIBLE && theReEnterMobile.isEmpty())
            CommonUtils.showAlertDialogWithFinishActivity(this, "0004 : Please re-enter correct mobile number.", CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT,null);
        else if (theReEnterMobile.equals(theMobile)) {
            // Connectivity is checked first, so when offline no request starts and alert 0005 is
            // shown.
            if (CommonUtils.isConnected(RegistrationActivity.this)) {
                // The publisher id goes to the service with an "HP" prefix, together with "Please
                // wait..." as the first text argument and this activity as the handler.
                new LongRunningRegistrationService(RegistrationActivity.this, "Please wait...", theName, theEmail, theMobile, theAccessCode, "HP" + CommonUtils.PublisherId, "").execute();
            } else
                CommonUtils.showAlertDialogWithFinishActivity(this, "0005 - Error : Unable to Connect to the Server as there might be problem with the internet connection or the server may be down, Please try again later.", CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT,null);
        } else
            CommonUtils.showAlertDialogWithFinishActivity(this, "0006 : Mobile No and Re-enter Mobile No should be same.", CommonUtils.AlertTitle, false,CommonUtils.NO_RESULT, null);
    }

    /**
     * Of the reported values, this method uses only theSuccess, the name, email and mobile, and
     * theMessageText.
     */
    @Override
    public void LongRunningRegistrationServiceComplete(boolean theSuccess, String theName, String theEmail, String theMobile, String theCouponCode, boolean theServiceException, final String theMessageText, String theDetailsCode, String theExpiryDate, String theCompleteFileSdCardPath, String thePhotographerId, String theHttpBasePath) {
        if (theSuccess) {
            // Stores theSuccess as the text "true", which makes the next onCreate and the reload
            // below lock the form.
            CommonUtils.setSettingPreference(this, "registration", theSuccess + "");
            CommonUtils.setSettingPreference(this, "reg_name", theName);
            CommonUtils.setSettingPreference(this, "reg_email", theEmail);
            CommonUtils.setSettingPreference(this, "reg_mobile", theMobile);
            // In the add-album flow the activity returns RESULT_OK with the flag and access code
            // and finishes at once, without a dialog.
            if (myIsAddAlbum) {
                Intent data = new Intent();
                data.putExtra("add_album", myIsAddAlbum);
                data.putExtra("access_code", myAccessCode);
                setResult(RESULT_OK, data);
                finish();
            } else
                CommonUtils.showAlertDialogWithFinishActivity(this, "0007 : Thank you for Registration.", CommonUtils.AlertTitle, true, CommonUtils.NO_RESULT,null);
        } else {
            // A failure stores "false", so the form stays unlocked, and the message text sent back
            // by the service is shown as the alert.
            CommonUtils.setSettingPreference(this, "registration", theSuccess + "");
            CommonUtils.showAlertDialogWithFinishActivity(this, theMessageText, CommonUtils.AlertTitle, theSuccess, CommonUtils.NO_RESULT,null);
        }
        // Rereads the file just written so the form state follows what was saved; this also runs
        // in the add-album path after finish() has been called.
        myFilePreference = this.getFileStreamPath(CommonUtils.PreferenceFileName);
        myPreferenceProperties = new Properties();
        if (myFilePreference.exists()) {
            try {
                FileInputStream fis = new FileInputStream(myFilePreference);
                myPreferenceProperties.loadFromXML(fis);
                fis.close();
                myRegistration = myPreferenceProperties.getProperty("registration", "false");
                if (myRegistration.equals("true")) {
                    setVisibility(false);
                } else {
                    setVisibility(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With true, enables the four fields and shows the re-enter row, note and Register button;
     * with false, disables them and hides those three with GONE. The name, email and mobile boxes
     * stay visible in both cases, and only their enabled state changes.
     */
    void setVisibility(boolean theIsVisible) {
        if (theIsVisible) {
            myEditTextNameRegistration.setEnabled(theIsVisible);
            myEditTextEmailRegistration.setEnabled(theIsVisible);
            myEditTextMobileRegistration.setEnabled(theIsVisible);
            myEditTextReEnterMobileRegistration.setEnabled(theIsVisible);
            myEditTextReEnterMobileRegistration.setVisibility(View.VISIBLE);

            myTextViewEmailRegistration.setEnabled(theIsVisible);
            myTextViewMobileRegistration.setEnabled(theIsVisible);
            myTextViewReEnterMobileRegistration.setEnabled(theIsVisible);
            myTextViewReEnterMobileRegistration.setVisibility(View.VISIBLE);
            myTextViewNoteRegistration.setEnabled(theIsVisible);
            myTextViewNoteRegistration.setVisibility(View.VISIBLE);

            myButtonRegister.setEnabled(theIsVisible);
            myButtonRegister.setVisibility(View.VISIBLE);
        } else {
            myEditTextNameRegistration.setEnabled(theIsVisible);
            myEditTextEmailRegistration.setEnabled(theIsVisible);
            myEditTextMobileRegistration.setEnabled(theIsVisible);
            myEditTextReEnterMobileRegistration.setEnabled(theIsVisible);
            // GONE takes the re-enter box out of the layout, so callDownload skips its empty
            // check; disabling alone does not change visibility, so the other boxes are still
            // checked.
            myEditTextReEnterMobileRegistration.setVisibility(View.GONE);

            myTextViewEmailRegistration.setEnabled(theIsVisible);
            myTextViewMobileRegistration.setEnabled(theIsVisible);
            myTextViewReEnterMobileRegistration.setEnabled(theIsVisible);
            myTextViewReEnterMobileRegistration.setVisibility(View.GONE);
            myTextViewNoteRegistration.setEnabled(theIsVisible);
            myTextViewNoteRegistration.setVisibility(View.GONE);

            myButtonRegister.setEnabled(theIsVisible);
            myButtonRegister.setVisibility(View.GONE);
        }
    }
}
