/*
 * Runs the start screen that turns an entered album key into a downloaded album or an opened
 * order. onCreate fills the static CommonUtils settings before anything here reads them. Add Album
 * downloads at once for a registered user, or first goes through RegistrationActivity, whose
 * result comes back in onActivityResult. Downloading has two steps: LongRunningRegistrationService
 * fetches the album's complete file and reports to LongRunningRegistrationServiceComplete, then
 * LongRunningAlbumFilesDownload fetches each file that the complete file lists. Order Prints reads
 * an album already on storage, with its saved order, and passes both to PhotoPrintsNewActivity.
 */
package com.valviria.fx.fotoxpresslib;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The start screen. It sets the settings CommonUtils needs, creates the app folders and offers
 * Register, Add Album by its Foto Key (the album's access code) and Order Prints for that album.
 */
public class AlbumMainActivity extends AppCompatActivity implements LongRunningRegistrationService.LongRunningRegistrationServiceHandler {
    /**
     * Holds the Foto Key the user types; it is only read through getAccessCode.
     */
    EditText myEditTextAccessCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_main);

        // Static settings in CommonUtils, set before the two CommonUtils calls below;
        // PreferenceFileName is also the file that readPreferences opens.
        CommonUtils.AppFolderName = "FotoXpress";
        CommonUtils.AlertTitle = getString(R.string.app_name);
        CommonUtils.PreferenceFileName = "FotoXpressPreferences.xml";
        CommonUtils.ALERT_DAILOG_THEME = android.R.style.Theme_DeviceDefault_Light_Dialog_Alert;
        CommonUtils.setCommonVariables(this);
        CommonUtils.createRequiredFolders(this, Environment.getExternalStorageDirectory().toString());

        myEditTextAccessCode = (EditText) findViewById(R.id.editTextAlbumMainAccessCode);

        findViewById(R.id.buttonAlbumMainRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AlbumMainActivity.this, RegistrationActivity.class));
            }
        });
        findViewById(R.id.buttonAlbumMainAddAlbum).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addAlbumClicked();
            }
        });
        findViewById(R.id.buttonAlbumMainOrderPrints).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderPrintsClicked();
            }
        });
    }

    /**
     * The key is trimmed, so a key of only spaces counts as empty and gives the 5001 alert.
     */
    private String getAccessCode() {
        return myEditTextAccessCode.getText().toString().trim();
    }

    /**
     * Loads the XML properties file from app-private storage. A missing or unreadable file gives
     * an empty Properties, so every lookup falls back to its default and the user counts as
     * unregistered.
     */
    private Properties readPreferences() {
        Properties preferenceProperties = new Properties();
        File filePreference = getFileStreamPath(CommonUtils.PreferenceFileName);
        if (filePreference.exists()) {
            try {
                FileInputStream fis = new FileInputStream(filePreference);
                preferenceProperties.loadFromXML(fis);
                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return preferenceProperties;
    }

    /**
     * A registered user gets the album at once; otherwise RegistrationActivity registers first and
     * hands the key back as add_album.
     */
    private void addAlbumClicked() {
        String accessCode = getAccessCode();
        if (accessCode.isEmpty()) {
            CommonUtils.showAlertDialog(this, "5001 - Error : Please enter the Foto Key of your album.", CommonUtils.AlertTitle);
        } else if (readPreferences().getProperty(CommonUtils.REGISTRATION_PREFERENCE_KEY, "false").equals("true")) {
            downloadAlbum(accessCode);
        } else {
            Intent intent = new Intent(this, RegistrationActivity.class);
            // The request code is matched in onActivityResult, which downloads only if the result
            // comes back with add_album true and the key.
            intent.putExtra(CommonUtils.INTENT_ADD_ALBUM, true);
            intent.putExtra(CommonUtils.INTENT_ACCESS_CODE, accessCode);
            intent.putExtra(CommonUtils.INTENT_SHOW_REG_MSG, true);
            startActivityForResult(intent, CommonUtils.REGISTRATION_ACTIVITY_REQUEST_CODE);
        }
    }

    /**
     * Sends the saved name, e-mail and mobile with the key, using empty strings for missing
     * values. The id passed is PLUGIN_ID followed by PublisherId. This activity is the handler, so
     * the outcome arrives in LongRunningRegistrationServiceComplete.
     */
    private void downloadAlbum(String theAccessCode) {
        Properties preferenceProperties = readPreferences();
        new LongRunningRegistrationService(this, "Please wait...",
                preferenceProperties.getProperty(CommonUtils.REGISTRATION_NAME_PREFERENCE_KEY, ""),
                preferenceProperties.getProperty(CommonUtils.REGISTRATION_EMAIL_PREFERENCE_KEY, ""),
                preferenceProperties.getProperty(CommonUtils.REGISTRATION_MOBILE_PREFERENCE_KEY, ""),
                theAccessCode, CommonUtils.PLUGIN_ID + CommonUtils.PublisherId, CommonUtils.ALBUM_FOLDER_NAME).execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the registration request that carries add_album true starts a
        // download; a cancelled return or a plain registration does nothing here.
        if (requestCode == CommonUtils.REGISTRATION_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK && data != null
                && data.getBooleanExtra(CommonUtils.INTENT_ADD_ALBUM, false)) {
            downloadAlbum(data.getStringExtra(CommonUtils.INTENT_ACCESS_CODE));
        }
    }

    @Override
    public void LongRunningRegistrationServiceComplete(boolean theSuccess, String theName, String theEmail, String theMobile, String theAccessCode, boolean theScriptException, String messageText, String theDetailCode, String theExpiryDate, String theCompleteFileSdCardPath, String theMyPhotographerId, String theMyHttpBasePath) {
        // A success without a complete-file path is handled like a failure and shows the service's
        // message text.
        if (theSuccess && theCompleteFileSdCardPath != null) {
            new LongRunningAlbumFilesDownload(theCompleteFileSdCardPath, theMyHttpBasePath).execute();
        } else {
            CommonUtils.showAlertDialog(this, messageText, CommonUtils.AlertTitle);
        }
    }

    /**
     * Downloads each "Files" entry of the album's complete file from the server folder that holds
     * the complete file into the album's own folder.
     */
    private class LongRunningAlbumFilesDownload extends AsyncTask<Void, Void, Boolean> {
        /**
         * Path of the downloaded complete file; its parent folder receives the album files.
         */
        private String myCompleteFilePath;
        private String myHttpBasePath;

        LongRunningAlbumFilesDownload(String theCompleteFilePath, String theHttpBasePath) {
            myCompleteFilePath = theCompleteFilePath;
            myHttpBasePath = theHttpBasePath;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result = true;
            String albumFolderPath = new File(myCompleteFilePath).getParent();
            try {
                JSONObject completeFileJsonObject = new JSONObject(CommonUtils.getDecryptData(myCompleteFilePath));
                JSONArray filesJsonArray = completeFileJsonObject.getJSONArray(CommonUtils.E_FILES_JSON_ARRAY_NAME);
                for (int i = 0; i < filesJsonArray.length(); i++) {
                    // Only the last path element of each listed name is kept. For example, an
                    // entry "photos/IMG001.dgjpg" is fetched from base + "/IMG001.dgjpg" and saved
                    // directly in the album folder.
                    String fileName = new File(CommonUtils.getStringFromJson(filesJsonArray.getJSONObject(i), CommonUtils.E_FILE_NAME, "")).getName();
                    // The download call comes before &&, so every file is still tried after a
                    // failure; result ends false if any single download failed.
                    result = CommonUtils.downloadFile(myHttpBasePath + "/" + fileName, albumFolderPath + "/" + fileName) && result;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                result = false;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean theResult) {
            if (theResult) {
                Toast.makeText(AlbumMainActivity.this, "Album added.", Toast.LENGTH_LONG).show();
            } else {
                CommonUtils.showAlertDialog(AlbumMainActivity.this, "5003 - Error : Unable to download the album files, Please try again.", CommonUtils.AlertTitle);
            }
        }
    }

    /**
     * Opens the order screen for the album of the entered key with its saved order, or an empty
     * one.
     */
    private void orderPrintsClicked() {
        String accessCode = getAccessCode();
        // The album folder is SDCardBasePath/ALBUM_FOLDER_NAME/key. The complete file inside it is
        // the key plus the public extension, or else the key plus the private album extension.
        String albumFolderPath = CommonUtils.SDCardBasePath + "/" + CommonUtils.ALBUM_FOLDER_NAME + "/" + accessCode;
        File completeFile = new File(albumFolderPath, accessCode + CommonUtils.P_COMPLETE_FILE_EXTENTION);
        if (!completeFile.exists()) {
            completeFile = new File(albumFolderPath, accessCode + CommonUtils.PRIVATE_ALBUM_EXTENSION);
        }
        // The paths are built first, but an empty key stops here and never reaches the exists
        // test.
        if (accessCode.isEmpty()) {
            CommonUtils.showAlertDialog(this, "5001 - Error : Please enter the Foto Key of your album.", CommonUtils.AlertTitle);
        } else if (!completeFile.exists()) {
            CommonUtils.showAlertDialog(this, "5002 - Error : The album '" + accessCode + "' is not added yet, Please add it with its Foto Key first.", CommonUtils.AlertTitle);
        } else {
            // Starts as an empty object, so a complete file that fails to parse still opens the
            // order screen. The preview name is then empty, and albumPreview becomes the folder
            // path with a trailing '/'.
            JSONObject completeFileJsonObject = new JSONObject();
            try {
                completeFileJsonObject = new JSONObject(CommonUtils.getDecryptData(completeFile.getAbsolutePath()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AlbumData albumData = new AlbumData();
            albumData.completeFilePath = completeFile.getAbsolutePath();
            albumData.basePath = CommonUtils.SDCardBasePath + "/" + CommonUtils.ALBUM_FOLDER_NAME;
            albumData.albumAccessCode = accessCode;
            albumData.albumPreview = albumFolderPath + "/"
                    + new File(CommonUtils.getStringFromJson(completeFileJsonObject, CommonUtils.E_SAMPLE_ALBUM_PREVIEW, "")).getName();

            // The saved order is the key plus DGLIST_FILE_EXTENTION in the album folder. An empty
            // string from this read is replaced by an order JSON whose product array is empty.
            String orderJsonString = CommonUtils.getDecryptData(albumFolderPath + "/" + accessCode + CommonUtils.DGLIST_FILE_EXTENTION);
            if (orderJsonString.isEmpty()) {
                orderJsonString = "{\"" + CommonUtils.E_PRODUCT_ORDER_ARRAY_STRING + "\":[]}";
            }

            Intent intent = new Intent(this, PhotoPrintsNewActivity.class);
            // Along with the order JSON and the album, the order screen gets a new CommonUtils and
            // an empty ImageDataListInfo.
            intent.putExtra(CommonUtils.EXTRA, new CommonUtils());
            intent.putExtra("com.valviria.fx.fotoxpresslib.IMAGEDATA_LIST_INFO_EXTRA", new ImageDataListInfo());
            intent.putExtra(CommonUtils.PRODUCT_JSON_OBJECT_STRING, orderJsonString);
            intent.putExtra(CommonUtils.INTENT_ALBUM_DATA, albumData);
            startActivity(intent);
        }
    }
}
