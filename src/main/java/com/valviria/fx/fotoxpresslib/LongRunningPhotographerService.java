/*
 * Requests a photographer's profile from the server and caches it on the SD card. The background
 * step POSTs the id as JSON to the profile service and accepts either a single object or an array.
 * It walks the response headers: "Success" with code "1" replaces the photographer folder with a
 * fresh preview image and the profile JSON, code "2" moves on to the next element, and any other
 * code stops. Exceptions are turned into numbered messages. onPostExecute closes the optional
 * progress dialog and passes the success flag, the service-exception flag, the message, the last
 * response code and the photographer id to the context's LongRunningPhotographerServiceHandler.
 */
package com.valviria.fx.fotoxpresslib;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.File;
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
import org.json.JSONObject;

/**
 * Asynchronous task that fetches a photographer's profile from the server via REST
 */
@SuppressWarnings({ "ForLoopReplaceableByForEach", "unused", "Convert2Diamond" })
class LongRunningPhotographerService extends AsyncTask<String, String, String> {

    protected Context ctx;
    protected ProgressDialog progressDlg;
    private static Properties myPreferenceProperties;
    private LongRunningPhotographerService.LongRunningPhotographerServiceHandler handler;

    // "false" is a sentinel: if it is still unchanged when the task fails, onPostExecute replaces
    // it with the 9010 message.
    private String messageText = "false";
    // Set to true only when doInBackground returns null, that is on a transport, HTTP or parse
    // failure, and not when the server merely answers with a non-success type.
    private boolean myServiceException;
    private File myFilePreference;

    String myPhotographerId;
    String myCompleteFileSdCardPath;
    String myHttpBasePath;

    String myInfo = "";
    String myPlugin;
    // Holds the last ResponseCode read and is passed to the handler whatever the outcome.
    String myDetailsCode = "";

    public LongRunningPhotographerService(Context context, String info, String thePhotographerId) {
        ctx = context;
        myInfo = info;
        // An empty info string means no dialog, and every later dialog call is guarded by the same
        // check; info itself must not be null.
        if (!myInfo.isEmpty()) {
            progressDlg = new ProgressDialog(context, ProgressDialog.THEME_HOLO_DARK);
            progressDlg.setMessage(info);
            progressDlg.setIndeterminate(true);
            progressDlg.setCancelable(false);
        }
        myServiceException = false;

        myPhotographerId = thePhotographerId;
        // The context must implement the handler interface, or this cast throws.
        handler = (LongRunningPhotographerService.LongRunningPhotographerServiceHandler) context;
    }

    @Override
    protected  void onPreExecute() {
        super.onPreExecute();
        if (!myInfo.isEmpty()) {
            progressDlg.show();
        }
    }

    @Override
    protected String doInBackground(String... args) {

        String theJsonString;
        HttpURLConnection conn;
        URL url;

        try {

            url = new URL(ctx.getResources().getString(R.string.service_base_path) + "/AxDevice.svc/ProfileService");
            System.out.println("url:" + url);

            conn = (HttpURLConnection) url.openConnection();
            // Connection setup may take up to 10 seconds and each read up to 30 seconds before a
            // SocketTimeoutException.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000); // milliseconds
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("charset", "utf-8");
            conn.setRequestMethod("POST");


            // quote adds the string's quotes and escapes it, so id 42 gives the body {
            // "PhotographerId": "42"}.
            theJsonString = "{ " +
                    "\"PhotographerId\": " + JSONObject.quote(myPhotographerId) +
                    "}";

            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

            wr.write(theJsonString);
            wr.flush();

            StringBuilder sb = new StringBuilder();
            // Any status other than 200 leads to a null result and so to the service-exception
            // path.
            int HttpResult = conn.getResponseCode();
            if (HttpResult == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                String line = null;
                while ((line = br.readLine()) != null) {
                    sb.append(line + "\n");
                }
                br.close();

                theJsonString = sb.toString();
            }
            else {
                theJsonString = null;
            }
            if (theJsonString == null) {
                return null;
            }

            // Server response OK
            publishProgress("Please wait, querying data from server .... ");

            try {
                JSONArray jsonarray;

                // Reformatting response
                if (!theJsonString.startsWith("[")) {
                    theJsonString = "[" + theJsonString + "]";
                }

                jsonarray = new JSONArray(theJsonString);


                for (int i=0; i < jsonarray.length(); i++) {
                    JSONObject jsonObject = jsonarray.getJSONObject(i);

                    JSONObject responseHeaderJsonObj = jsonObject.getJSONObject("ResponseHeader");
                    String responseTypeStr = CommonUtils.getStringFromJson(responseHeaderJsonObj, "ResponseType", "");
                    myDetailsCode = CommonUtils.getStringFromJson(responseHeaderJsonObj, "ResponseCode", "");

                    if (responseTypeStr.equalsIgnoreCase("Success") && myDetailsCode.equals("1")) {
                        messageText = responseTypeStr;

                        JSONObject responseDetailJsonObj = jsonObject.getJSONObject("ResponseDetail");
                        JSONObject photographerJsonObj = responseDetailJsonObj.getJSONObject("Photographer");
                        // The id is replaced by the server's value, and that value is the one used
                        // for the paths and reported to the handler.
                        myPhotographerId = CommonUtils.getStringFromJson(photographerJsonObj, "PhotographerId", "");

                        File photographerBaseFolder = new File(CommonUtils.SDCardBasePath + "/Photographer");
                        File photographerFolder = new File(CommonUtils.SDCardBasePath + "/Photographer/" + myPhotographerId);
                        File photographerJsonFile = new File(CommonUtils.SDCardBasePath + "/Photographer/" + myPhotographerId + "/" + myPhotographerId + ".json");
                        // The canonical-path checks reject ids that leave the Photographer folder:
                        // "../x" resolves outside it, and an empty id resolves to the folder
                        // itself. Either throws IOException, which the inner catch turns into the
                        // 9001 message.
                        if (!isInsideFolder(photographerBaseFolder, photographerFolder) || !isInsideFolder(photographerBaseFolder, photographerJsonFile)) {
                            throw new IOException("Invalid photographer id: " + myPhotographerId);
                        }
                        // The folder is wiped and recreated so that no files from an earlier
                        // profile remain beside the new ones.
                        CommonUtils.DeleteRecursiveFolder(photographerFolder, true, false);
                        CommonUtils.createExDirectory(myPhotographerId, ctx, CommonUtils.SDCardBasePath + "/Photographer");
                        String photographerPreviewImage = CommonUtils.getStringFromJson(photographerJsonObj, "PhotoPreview", "");
                        File f = new File(photographerPreviewImage);

                        // The preview is saved under its bare file name, the same name
                        // IntimationActivity rebuilds from PhotoPreview.
                        CommonUtils.downloadFile(photographerPreviewImage,CommonUtils.SDCardBasePath + "/Photographer/" + myPhotographerId + "/" + f.getName());

                        CommonUtils.writeFileToSDCard(photographerJsonObj.toString(), CommonUtils.SDCardBasePath + "/Photographer/" + myPhotographerId + "/" + myPhotographerId + ".json");

                        return messageText;
                    }
                    else if (myDetailsCode.equals("2")) {
                        messageText = responseTypeStr;
                    }
                    else {
                        // Any other code returns its response type, which onPostExecute treats as
                        // a failure but not as a service exception.
                        messageText = responseTypeStr;
                        return messageText;
                    }

                }
            }

            catch (Exception e) {
                // Covers malformed JSON, missing keys and file errors during caching, and yields
                // the service-exception path.
                messageText = "9001 - Error : While getting data from server.";
                e.printStackTrace();
                return null;
            }

        } catch (Exception e) {
            // Failures before parsing are mapped by type: unknown host, connect timeout and read
            // timeout each get their own message, and the rest get 9005.
            if (e instanceof UnknownHostException) {
                messageText = "9002 - Error : Unable to Connect to the Server as there might be problem with the internet connection or the server may be down, You may try again later.";
            }
            else if (e instanceof ConnectTimeoutException) {
                messageText = "9003 - Error : While establishing connection with the server, You may try again later.";
            }
            else if (e instanceof SocketTimeoutException) {
                messageText = "9004 - Error : While getting data from the server, You may try again later.";
            }
            else {
                messageText = "9005 - Error : Unable to communicate with the server due to unexpected reason, You may try again later.";
            }
            return null;
        }
        return null;
    }

    // Needs a strict child: the trailing separator makes the base folder itself fail, and a
    // sibling such as "Photographer2" fails as well.
    private static boolean isInsideFolder(File theBaseFolder, File theFile) throws IOException {
        String basePath = theBaseFolder.getCanonicalPath();
        String filePath = theFile.getCanonicalPath();
        return filePath.startsWith(basePath + File.separator);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        if (!myInfo.isEmpty()) {
            // Only the first published value is shown.
            progressDlg.setMessage(values[0]);
        }
    }

    @Override
    protected void onPostExecute(String results) {
        if (!myInfo.isEmpty()) {
            progressDlg.dismiss();
        }

        boolean isSuccess = false;
        // Only "Success", in any letter case, counts as success; a null result also marks a
        // service exception, while a server-sent failure type does not.
        if (results == null || !results.equalsIgnoreCase("Success")) {
            if (results == null) {
                myServiceException = true;
            }
        }
        else {
            isSuccess = true;
        }

        if (!isSuccess) {
            if (messageText.equalsIgnoreCase("false")) {
                messageText = "9010 - Error : Unable to communicate with the server due to unexpected reason, You may try again later.";
            }
        }

        handler.LongRunningPhotographerServiceComplete(isSuccess, myServiceException, messageText, myDetailsCode, myPhotographerId);
    }

    public interface LongRunningPhotographerServiceHandler {
        void LongRunningPhotographerServiceComplete(boolean isSuccess, boolean isServiceException, String resultMessage, String theResponseCode, String photographerId);
    }

}
