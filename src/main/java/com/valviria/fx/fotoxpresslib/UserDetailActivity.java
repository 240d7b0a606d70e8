/*
 * Collects customer contact details for an album order and submits the order to a web service.
 * onCreate reads the order JSON and AlbumData from the launching intent and fills four input
 * fields from an XML properties file, using registration values where a saved user value is blank.
 * It then adds a ButtonsFragment whose fifth button calls callOrderPlacedActivity. That method
 * copies the field text into the payload, saves it as preferences, adds registration, device and
 * version fields, and starts LongRunningSendOrderService. The task POSTs the payload and, on an
 * accepted order, writes an encrypted order file and opens IntimationActivity; otherwise it shows
 * an alert. myProductJsonObject is shared, mutable state used by both the activity and the task.
 */
package com.valviria.fx.fotoxpresslib;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Properties;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDetailActivity extends AppCompatActivity implements ButtonsFragment.FragmentButtonClickHandler {

    /**
     * Parsed from the "datajsonobjectString" extra; CustomerInfo and device fields are added
     * before sending, and OrderNo and OrderDate after a successful reply. It stays null if parsing
     * fails.
     */
    private JSONObject myProductJsonObject;

    private File myFilePreference;
    /**
     * Static, so all instances of this activity share one Properties object, and each onCreate
     * replaces it.
     */
    private static Properties myPreferenceProperties;

    private Button mySelectBackBtn;

    EditText myEditTextNameUserDetails;
    EditText myEditTextEmailUserDetails;
    EditText myEditTextMobileUserDetails;
    EditText myEditTextAddressUserDetails;

    /**
     * Holds the "registration" property as text, or "false" when the key is absent.
     */
    String myRegistration = "";

    /**
     * Registration values serve as fallbacks for blank user fields and are sent as the top-level
     * Name, Email and Mobile of the order.
     */
    String myRegistrationName = "";
    String myRegistrationEmail = "";
    String myRegistrationMobile = "";

    /**
     * Shown in the fields on start, then overwritten with the field text when the order is sent.
     */
    String myName = "";
    String myEmail = "";
    String myMobile = "";
    String myAddress = "";

    /**
     * Taken from the "album_data" extra; its albumAccessCode goes into the payload, and it is
     * forwarded to IntimationActivity.
     */
    AlbumData myAlbumData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_detail);

        // getExtras returns null when the intent carries no extras, so this activity expects to be
        // launched with them.
        Bundle extras = getIntent().getExtras();
        String productJsonString = extras.getString("datajsonobjectString");
        // A parse failure is only logged and leaves myProductJsonObject null.
        try {
            myProductJsonObject = new JSONObject(productJsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        myAlbumData = (AlbumData) getIntent().getSerializableExtra("album_data");

        myEditTextEmailUserDetails = ((EditText) findViewById(R.id.editTextEmailUserDetails));
        myEditTextNameUserDetails = ((EditText) findViewById(R.id.editTextNameUserDetails));
        myEditTextMobileUserDetails = ((EditText) findViewById(R.id.editTextMobileUserDetails));
        myEditTextAddressUserDetails = ((EditText) findViewById(R.id.editTextAddressUserDetails));

        myFilePreference = getFileStreamPath(CommonUtils.PreferenceFileName);
        myPreferenceProperties = new Properties();

        // Without the file, every value keeps its "" default and the fields start empty.
        if ((myFilePreference.exists() == true)) {
            try {
                FileInputStream fis = new FileInputStream(myFilePreference);
                // loadFromXML reads the XML properties format. Any exception in this block skips
                // the remaining assignments, so later values keep their defaults.
                myPreferenceProperties.loadFromXML(fis);
                fis.close();

                myRegistration = myPreferenceProperties.getProperty("registration", "false");

                myRegistrationName = myPreferenceProperties.getProperty("reg_name", "");
                myRegistrationEmail = myPreferenceProperties.getProperty("reg_email", "");
                myRegistrationMobile = myPreferenceProperties.getProperty("reg_mobile", "");

                myName = myPreferenceProperties.getProperty("user_name", "");
                myEmail = myPreferenceProperties.getProperty("user_email", "");
                myMobile = myPreferenceProperties.getProperty("user_mobile", "");
                myAddress = myPreferenceProperties.getProperty("user_address", "");

                // Example: if user_name is blank or absent and reg_name is set, the name field
                // shows the registration name. The address has no registration fallback.
                if (myName.isEmpty() == true) {
                    myName = myRegistrationName;
                }
                if (myEmail.isEmpty() == true) {
                    myEmail = myRegistrationEmail;
                }
                if (myMobile.isEmpty() == true) {
                    myMobile = myRegistrationMobile;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        myEditTextNameUserDetails.setText(myName);
        myEditTextEmailUserDetails.setText(myEmail);
        myEditTextMobileUserDetails.setText(myMobile);
        myEditTextAddressUserDetails.setText(myAddress);
        mySelectBackBtn = (Button) findViewById(R.id.buttonsUserDetailsBack);
        mySelectBackBtn.setText(getResources().getString(R.string.commontuils_back_title));
        // Back closes the screen without saving any edits.
        mySelectBackBtn.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // resize the bottom view height
        FrameLayout frameLayoutContainer = (FrameLayout) findViewById(R.id.frameLayoutContainer);
        // The fragment container gets the fixed height CommonUtils.cuBottomViewHeight.
        ViewGroup.LayoutParams frameLayoutParams = frameLayoutContainer.getLayoutParams();
        frameLayoutParams.height = CommonUtils.cuBottomViewHeight;
        frameLayoutContainer.setLayoutParams(frameLayoutParams);


        // Runs only on first creation, because on recreation the fragment manager restores the
        // existing fragment and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            String getFragmentString;
            // The button layout comes from an asset JSON and reaches the fragment as its
            // "fragmentString" argument.
            getFragmentString = CommonUtils.readFileFromAssets("UserDetailsFragmentJson.json", this);

            ButtonsFragment bf = new ButtonsFragment();

            Bundle fragmentBundle = new Bundle();
            fragmentBundle.putString("fragmentString", getFragmentString);
            bf.setArguments(fragmentBundle);

            getFragmentManager().beginTransaction().add(R.id.frameLayoutContainer, bf).commit();
        }
    }

    /**
     * Buttons one to four have no action on this screen.
     */
    @Override
    public void FragmentButtonClickOneComplete(String theFragmentJson, String theId, View v) {

    }

    @Override
    public void FragmentButtonClickTwoComplete(String theFragmentJson, String theId, View v) {

    }

    @Override
    public void FragmentButtonClickThreeComplete(String theFragmentJson, String theId, View v) {

    }

    @Override
    public void FragmentButtonClickFourComplete(String theFragmentJson, String theId, View v) {

    }

    /**
     * The fifth button starts order submission.
     */
    @Override
    public void FragmentButtonClickFiveComplete(String theFragmentJson, String theId, View v) {
        callOrderPlacedActivity();
    }

    /**
     * Canonical paths resolve ".." and symbolic links. The trailing separator stops a sibling such
     * as "/sd/Order2/x" from matching the folder "/sd/Order". Example: "/sd/Order/../a.dgorders"
     * becomes "/sd/a.dgorders", which gives false.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String folderPath = folder.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(folderPath);
    }

    /**
     * The field text is read at click time, so unsaved edits are what gets sent.
     */
    private void callOrderPlacedActivity() {
        JSONObject customerJsonObject = new JSONObject();
        myName = myEditTextNameUserDetails.getText().toString();
        myEmail = myEditTextEmailUserDetails.getText().toString();
        myMobile = myEditTextMobileUserDetails.getText().toString();
        myAddress = myEditTextAddressUserDetails.getText().toString();

        CommonUtils.putStringToJson(customerJsonObject, "Name", myName);
        CommonUtils.putStringToJson(customerJsonObject, "Email", myEmail);
        CommonUtils.putStringToJson(customerJsonObject, "Mobile", myMobile);
        CommonUtils.putStringToJson(customerJsonObject, "Address", myAddress);

        // Preferences are written before the request, so the entered details persist even if
        // sending fails.
        CommonUtils.setSettingPreference(this, "user_name", myName);
        CommonUtils.setSettingPreference(this, "user_email", myEmail);
        CommonUtils.setSettingPreference(this, "user_mobile", myMobile);
        CommonUtils.setSettingPreference(this, "user_address", myAddress);

        try {
            // Nests the edited details under CustomerInfo, replacing any earlier value for that
            // key.
            myProductJsonObject.put("CustomerInfo", customerJsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // "0.0" is sent if the package lookup fails.
        String version = "0.0";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The top-level Name, Email and Mobile are the registration values, not the edited ones in
        // CustomerInfo.
        CommonUtils.putStringToJson(myProductJsonObject, "Mobile", myRegistrationMobile);
        CommonUtils.putStringToJson(myProductJsonObject, "DeviceId", CommonUtils.MId);
        CommonUtils.putStringToJson(myProductJsonObject, "Email", myRegistrationEmail);
        CommonUtils.putStringToJson(myProductJsonObject, "Name", myRegistrationName);

        CommonUtils.putStringToJson(myProductJsonObject, "Version", version);

        CommonUtils.putStringToJson(myProductJsonObject, "OS", "ADRICARDXPRESS");
        CommonUtils.putStringToJson(myProductJsonObject, "PluginId", "HP");
        CommonUtils.putStringToJson(myProductJsonObject, "AccessCode", myAlbumData.albumAccessCode);

        // A non-empty message makes the task show a non-cancelable progress dialog.
        LongRunningSendOrderService longRunningSendOrderServiceObj = new LongRunningSendOrderService(this, "Please wait, while sending order...");
        longRunningSendOrderServiceObj.execute();
    }

    /**
     * doInBackground returns the ResponseType on an accepted order or any reply other than code 2,
     * and null on network or parse failure or when every entry is code 2. messageText carries the
     * text onPostExecute shows on failure.
     */
    class LongRunningSendOrderService extends AsyncTask<String, String, String> {
        protected Context ctx;
        protected ProgressDialog progressDlg;
        String myDetailsCode = "";
        /**
         * "false" means no message was set; onPostExecute replaces it with the 11010 error.
         */
        private String messageText = "false";

        String myInfo = "";
        String myOrderNumber = "";
        String myOrderDate = "";

        /**
         * progressDlg is created only for non-empty info, and every later use checks the same
         * condition because it is null otherwise.
         */
        public LongRunningSendOrderService(Context activityContext, String info) {
            ctx = activityContext;
            myInfo = info;

            if (myInfo.isEmpty() == false) {
                progressDlg = new ProgressDialog(activityContext, ProgressDialog.THEME_HOLO_DARK);
                progressDlg.setMessage(info);
                progressDlg.setIndeterminate(true);
                progressDlg.setCancelable(false);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (myInfo.isEmpty() == false) {
                progressDlg.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String urlString; // URL to call
            String json = null;

            try {
                // The endpoint is the service_base_path string resource plus the GetOrder path.
                urlString = ctx.getResources().getString(R.string.service_base_path) + "/FotoXpress.svc/GetOrder";
                System.out.println("url:" + urlString);
                URL url = new URL(urlString);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Waits at most 10 seconds to connect and 30 seconds for each read.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(30000);


                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Accept", "application/json");
                conn.setRequestProperty("charset", "utf-8");
                conn.setRequestMethod("POST");

                String s = myProductJsonObject.toString();

                // The payload JSON is written as the request body, and flush sends it before
                // getResponseCode waits for the reply.
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(s.toString());
                wr.flush();

                StringBuilder sb = new StringBuilder();
                // Only HTTP 200 reads a body. Any other status leaves json null, so the method
                // returns null with messageText still "false", which leads to the 11010 alert.
                int HttpResult = conn.getResponseCode();
                if (HttpResult == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                    String line = null;
                    while ((line = br.readLine()) != null) {
                        // Each line is kept with a trailing newline.
                        sb.append(line + "\n");
                    }
                    br.close();
                    json = sb.toString();
                }

                if (json != null) {
                    // publishProgress changes the dialog text on the UI thread through
                    // onProgressUpdate.
                    publishProgress("Please wait, querying data from server .... ");
                    JSONArray jsonArray = null;
                    JSONObject jsonObject = null;

                    try {
                        // A single object is wrapped in an array so one loop handles both shapes.
                        // For example, {"Responseheader":{...}} becomes
                        // [{"Responseheader":{...}}].
                        if (json.startsWith("[") == false) {
                            json = "[" + json + "]";
                        }
                        jsonArray = new JSONArray(json);

                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject = jsonArray.getJSONObject(i);
                            JSONObject responseHeaderJsonObj = jsonObject.getJSONObject("Responseheader");
                            String responseType = CommonUtils.getStringFromJson(responseHeaderJsonObj, "ResponseType", "");
                            myDetailsCode = CommonUtils.getStringFromJson(responseHeaderJsonObj, "ResponseCode", "");

                            // Acceptance needs ResponseType equal to "Success" in any case, and
                            // ResponseCode exactly "1".
                            if ((responseType.equalsIgnoreCase("Success")) && (myDetailsCode.equals("1"))) {
                                messageText = responseType;
                                JSONObject responseDetailJsonObj = jsonObject.getJSONObject("Responsedetail");
                                myOrderNumber = CommonUtils.getStringFromJson(responseDetailJsonObj, "OrderNo", "");
                                myOrderDate = CommonUtils.getStringFromJson(responseDetailJsonObj, "OrderDate", "");

                                myProductJsonObject.put("OrderNo", myOrderNumber);
                                myProductJsonObject.put("OrderDate", myOrderDate);

                                // substring(0, 10) needs an OrderDate of at least ten characters.
                                // A shorter value throws, and the catch below sets the 11001
                                // message.
                                String orderDateForFileName = myOrderDate.substring(0, 10);

                                String encryptedString = CommonUtils.getEncryptedKeyAndData(myProductJsonObject.toString());
                                CommonUtils.createExDirectory("Order", UserDetailActivity.this, CommonUtils.SDCardBasePath);
                                // The name is the order number, an underscore, the first ten date
                                // characters and ".dgorders", placed under SDCardBasePath/Order.
                                String filePath = CommonUtils.SDCardBasePath + "/" + "Order" + "/" + myOrderNumber + "_" + orderDateForFileName + ".dgorders";
                                File orderFolder = new File(CommonUtils.SDCardBasePath + "/" + "Order");
                                // The order number comes from the server reply, so the canonical
                                // path is checked to keep the file inside the Order folder. The
                                // IOException goes to the inner catch, which gives 11001, and no
                                // file is written.
                                if (!isInsideFolder(orderFolder, new File(filePath))) {
                                    throw new IOException("Invalid order file name: " + myOrderNumber);
                                }
                                CommonUtils.writeFileToSDCard(encryptedString, filePath);

                                String accessCode = CommonUtils.getStringFromJson(myProductJsonObject, "AccessCode", "");
                                // Builds the album's .dglist path from the payload's AccessCode
                                // and passes it to DeleteRecursiveFolder.
                                String dgListFilPath =  CommonUtils.SDCardBasePath + "/" + "Album" + "/" + accessCode + "/" + accessCode + ".dglist";

                                File dgListFile = new File(dgListFilPath);
                                CommonUtils.DeleteRecursiveFolder(dgListFile,true,true);

                                // Returns the server's ResponseType, which onPostExecute compares
                                // to "Success" ignoring case.
                                return messageText;
                            }

                            // response code 2: keep checking the next entry
                            if (myDetailsCode.equals("2")) {
                                // A code 2 entry is recorded, and the next entry is examined. If
                                // it is the last one, the loop ends, null is returned, and its
                                // ResponseType becomes the alert text.
                                messageText = responseType;
                                continue;
                            }
                            // Any other reply is returned at once; unless it reads "Success",
                            // onPostExecute shows it as the alert text.
                            messageText = responseType;
                            return messageText;
                        }
                    } catch (Exception e) {
                        messageText = "11001 - Error : While getting data from server.";
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                if (e instanceof UnknownHostException) {
                    messageText = "11002 - Error : Unable to Connect to the Server as there might be problem with the internet connection or the server may be down, You may try again later.";
                } else if (e instanceof ConnectTimeoutException) {
                    messageText = "11003 - Error : While establishing connection with the server, You may try again later.";
                } else if (e instanceof SocketTimeoutException) {
                    messageText = "11004 - Error : While getting data from the server, You may try again later.";
                } else {
                    messageText = "11005 - Error : Unable to communicate with the server due to unexpected reason, You may try again later.";
                }
            }

            // Reached after every failure; onPostExecute then shows messageText.
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            if (myInfo.isEmpty() == false) {
                // Only the first published string is used.
                progressDlg.setMessage(values[0]);
            }
        }

        @Override
        protected void onPostExecute(String results) {
            if (myInfo.isEmpty() == false) {
                progressDlg.dismiss();
            }
            // A successful order opens IntimationActivity with the order number, date and album.
            // This activity is not finished, so it stays on the back stack.
            if (results != null && results.equalsIgnoreCase("Success")) {
                Intent data = new Intent(UserDetailActivity.this, IntimationActivity.class);
                data.putExtra("OrderNumber", myOrderNumber);
                data.putExtra("album_data", myAlbumData);
                data.putExtra("OrderDate", myOrderDate);
                startActivity(data);
            } else {
                // Covers the case where no message was ever set.
                if (messageText.equalsIgnoreCase("false")) {
                    messageText = "11010 - Error : Unable to communicate with the server due to unexpected reason, You may try again later.";
                }
                // The alert is shown through CommonUtils with CommonUtils.NO_RESULT.
                CommonUtils.showAlertDialogWithFinishActivity(ctx, messageText, CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
            }
        }
    }
}
