/*
 * Registers an access code with a remote service on a background thread and downloads the
 * resulting album to external storage. The constructor stores the user's details and the callback,
 * and onPreExecute shows an optional progress dialog. doInBackground posts the details as JSON,
 * parses the reply, and fetches the album project file, its cover image and the photographer data.
 * onPostExecute then reports the outcome through LongRunningRegistrationServiceHandler. Fields
 * written in the background, such as messageText, myDetailsCode and the paths, are read in
 * onPostExecute, which AsyncTask runs only after doInBackground has returned.
 */
package com.valviria.fx.fotoxpresslib;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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

class LongRunningRegistrationService extends AsyncTask<String, String, String> 
{
	private LongRunningRegistrationServiceHandler handler;
	private boolean myServiceException;
	/**
	 * Starts as the marker "false"; onPostExecute replaces it with a generic error if no
	 * background step set a message, for example after a non-200 reply.
	 */
	private String messageText = "false";
	private String myName = "";
	private String myMobile = "";
	private String myEmail = "";
	private String myDetailsCode = "";
	private String myExpiryDate = "";
	private String myAccessCode = "";
	/**
	 * This field, myPhotographerId and myHttpBasePath are filled in only inside the Success branch
	 * of doInBackground and reach the handler as null when that branch is never entered.
	 */
	String myCompleteFileSdCardPath;
	String myPhotographerId;
	String myHttpBasePath;
	String myInfo = "";
	protected ProgressDialog progressDlg;
	protected Context ctx;
	String myPlugin;
	String myAlbumBaseFolderName;
	private static Properties myPreferenceProperties;
	private File myFilePreference;
	
	public LongRunningRegistrationService(Context ctx, String info, String theName, String theEmail, String theMobile, String theAccessCode, String thePlugin, String theAlbumBaseFolderName) {
		this.ctx = ctx;
		this.myInfo = info;
		
		// The dialog is created only for a non-empty message, so every later use of progressDlg
		// repeats this check, because the field is otherwise null.
		if(!myInfo.isEmpty()){
			progressDlg = new ProgressDialog(ctx, ProgressDialog.THEME_HOLO_DARK);
			progressDlg.setMessage(info);
			progressDlg.setIndeterminate(true);
			progressDlg.setCancelable(false);
		}
		
		myPlugin = thePlugin;
		myServiceException = false;
		myMobile = theMobile;
		myEmail = theEmail;
		myName = theName;
		myAccessCode = theAccessCode;
		myAlbumBaseFolderName = theAlbumBaseFolderName;
		
		// The context must implement the handler interface; otherwise this cast throws
		// ClassCastException and the task is never built.
		handler = (LongRunningRegistrationServiceHandler) ctx;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(!myInfo.isEmpty())
			progressDlg.show();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			// POSTs to the Fetch endpoint under the base path from resources, with a 10 s connect
			// timeout and a 30 s read timeout.
			String url = ctx.getResources().getString(R.string.service_base_path) + "/AxDevice.svc/Fetch";
			System.out.println("url:" + url);
			URL theUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) theUrl.openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setDoInput(true);

			conn.setRequestProperty("Content-Type", "application/json");
			conn.setRequestProperty("Accept", "application/json");
			conn.setRequestProperty("charset", "utf-8");
			conn.setRequestMethod("POST");

			// Falls back to "0.0" when the app's own package info cannot be read.
			String version = "0.0";
			try {			
				PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
				version = pInfo.versionName;
			} catch (PackageManager.NameNotFoundException ex) {
				ex.printStackTrace();
			}			
			
			// user-entered values are quoted so they cannot break the JSON body
			String data = "{ " + "\"Mobile\": " + JSONObject.quote(myMobile) + "," + "\"DeviceId\": \"" + CommonUtils.MId + "\"," + "\"Email\": " + JSONObject.quote(myEmail) + "," + "\"Name\": " + JSONObject.quote(myName) + "," + "\"AccessCode\": " + JSONObject.quote(myAccessCode) + "," + "\"Version\": \"" + version + "\"," + "\"OS\": \"" + CommonUtils.APP_NAME + "\"," + "\"PluginId\": \"" + myPlugin + "\"}";
			OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
			wr.write(data);
			wr.flush();

			StringBuilder sb = new StringBuilder();
			String output;
			int HttpResult = conn.getResponseCode();
			String responseString = null;
			// Only a 200 reply is read; any other status leaves responseString null, so the method
			// returns null and messageText keeps its marker value.
			if (HttpResult == HttpURLConnection.HTTP_OK) {
				BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
				while ((output = br.readLine()) != null) { 
					sb.append(output + "\n");
				}
				br.close();
				responseString = sb.toString();
			}else{
				responseString = null;
			}

			if (responseString != null) {
				publishProgress("Please wait, querying data from server .... ");
				try {
					
					// Wraps a reply that is a single object, so both a bare object and an array
					// parse as a JSONArray: {...} becomes [{...}].
					if(!responseString.startsWith("[")){
						responseString = "[" + responseString + "]";
					}
					
					JSONArray jsonArray = new JSONArray(responseString);

					// Every non-Success header and every fully successful download returns at
					// once, so a later element is reached only when a download for the previous
					// one failed.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						JSONObject responseHeaderJsonObj = jsonObject.getJSONObject("ResponseHeader");
						
						String responseType = CommonUtils.getStringFromJson(responseHeaderJsonObj, "ResponseType", "");
						myDetailsCode = CommonUtils.getStringFromJson(responseHeaderJsonObj, "ResponseCode", "");
						
						// ResponseType is compared ignoring case and ResponseCode exactly; on
						// success messageText holds the server's own spelling of Success, which
						// onPostExecute also matches ignoring case.
						if(responseType.equalsIgnoreCase("Success") && myDetailsCode.equals("1")){
							messageText = responseType;
							
							JSONObject responseDetailJsonObj = jsonObject.getJSONObject("ResponseDetail");							
							JSONObject contentDetailJsonObj = responseDetailJsonObj.getJSONObject("Content");
							
							String completeFilePath = CommonUtils.getStringFromJson(contentDetailJsonObj, "CompleteFile", "");
							String previewImage = CommonUtils.getStringFromJson(contentDetailJsonObj, "PreviewImage", "");
							String accessCode = CommonUtils.getStringFromJson(contentDetailJsonObj, "AccessCode", "");
							String albumType = CommonUtils.getStringFromJson(contentDetailJsonObj, "AlbumType", "");
							
							// Rejects an access code that would resolve outside the album base
							// folder before it is used as a directory and file name.
							checkInsideFolder(CommonUtils.SDCardBasePath + "/" + myAlbumBaseFolderName, accessCode);
							CommonUtils.createExDirectory(accessCode, ctx, CommonUtils.SDCardBasePath + "/" + myAlbumBaseFolderName);
							
							URL completeFileUrl; 
							String dwnldImagePath;
		        			
							
							completeFileUrl = new URL(completeFilePath);
	        				dwnldImagePath = new File(completeFileUrl.getPath()).getParent();
	        				myHttpBasePath = (new URL(completeFileUrl.getProtocol(), completeFileUrl.getHost(), completeFileUrl.getPort(), dwnldImagePath)).toString();
							
							String completeFileTarget = CommonUtils.SDCardBasePath + "/" + myAlbumBaseFolderName + "/" + accessCode ;
							
							// Private albums get the .xcomplete extension; all other album types
							// get .pcomplete.
							String extension = ".pcomplete";
							if (albumType.equals("Private"))
								extension = ".xcomplete";
							
							myCompleteFileSdCardPath = completeFileTarget + "/" + accessCode + extension;
							
							boolean resultComplete = CommonUtils.downloadFile(completeFilePath, myCompleteFileSdCardPath);
							
							// For adding Album Type in Complete file **********//
							String completeFileJsonString = CommonUtils.readFile(myCompleteFileSdCardPath);
							// Parses the downloaded file, adds AlbumType, and overwrites the file
							// in place with the output of CommonUtils.getEncryptedKeyAndData; any
							// failure here is only logged and does not change the result.
							try{
							JSONObject completeFilesJsonObject = new JSONObject(completeFileJsonString);
							CommonUtils.putStringToJson(completeFilesJsonObject, "AlbumType", albumType);
								
							String keyAndText = CommonUtils.getEncryptedKeyAndData((completeFilesJsonObject.toString()));
							CommonUtils.writeFileToSDCard(keyAndText, myCompleteFileSdCardPath);
							}catch(Exception ex){ex.printStackTrace();}
							
	        				// The cover is fetched only after the project file download succeeded;
	        				// each failure sets its own message and detail code "11" and moves on
	        				// to the next array element.
	        				if (resultComplete) {
	        					 
	        					File previewImageFile = new File(previewImage);
	        					// The file name is the last path segment of the cover URL, checked
	        					// so that it stays inside the album folder.
	        					checkInsideFolder(completeFileTarget, previewImageFile.getName());
	        					
	        					boolean resultPreview = CommonUtils.downloadFile(previewImage, completeFileTarget + "/" + previewImageFile.getName());
								
		        				if(resultPreview){
		        					
		        					// Photographer data goes under
		        					// SDCardBasePath/Photographer/<PhotographerId> as the preview
		        					// image plus the raw JSON saved as <PhotographerId>.json; the
		        					// preview download's result is not checked.
		        					JSONObject photographerJsonObj = responseDetailJsonObj.getJSONObject("Photographer");
		        					myPhotographerId = CommonUtils.getStringFromJson(photographerJsonObj, "PhotographerId", "");
		        					checkInsideFolder(CommonUtils.SDCardBasePath + "/" + "Photographer", myPhotographerId);
		        					CommonUtils.createExDirectory(myPhotographerId, ctx, CommonUtils.SDCardBasePath + "/" + "Photographer");
		        					String photographerPreview = CommonUtils.getStringFromJson(photographerJsonObj, "PhotoPreview", "");
		        					
		        					File photographerPreviewFile = new File(photographerPreview);
		        					checkInsideFolder(CommonUtils.SDCardBasePath + "/" + "Photographer/" + myPhotographerId, photographerPreviewFile.getName());
		        					
		        					CommonUtils.downloadFile(photographerPreview, CommonUtils.SDCardBasePath + "/" + "Photographer/" +myPhotographerId + "/" +photographerPreviewFile.getName() );
		        					CommonUtils.writeFileToSDCard(photographerJsonObj.toString(), CommonUtils.SDCardBasePath + "/" + "Photographer/" +myPhotographerId + "/" + myPhotographerId + ".json");
		        					
		        					result = messageText;
		        					
		        					return result;
		        				}
		        				else{
		        					messageText = "8001 - Error : Downloading album cover file.";
		        					myDetailsCode = "11";
		        				}
	        				}
	        				else{
	        					messageText = "8002 - Error : Downloading album project file.";
	        					myDetailsCode = "11";
	        				}
	        				
						}
						else if(myDetailsCode.equals("2")){
								// Code "2" and every other non-success reply return the
								// ResponseType itself, which onPostExecute treats as a failure and
								// passes on as the message.
								messageText = responseType;
								result = messageText;
								return result;
						}
						else{
							messageText = responseType;
							result = messageText;
							return result;
						}
					}
					
				} catch (Exception e) {
					// Parse errors and exceptions thrown during the downloads land here, leaving
					// the result null.
					messageText = "8003 - Error : While getting data from server.";
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			// Network failures are mapped by exception type to separate messages; the result stays
			// null, so onPostExecute also sets the service-exception flag.
			if (e instanceof UnknownHostException) {
				messageText = "8004 - Error : Unable to Connect to the Server as there might be problem " + "with the internet connection or the server may be down, You may try again later.";

			} else if (e instanceof ConnectTimeoutException) {
				messageText = "8005 - Error : While establishing connection with the server, You may try again later.";

			} else if (e instanceof SocketTimeoutException) {
				messageText = "8006 - Error : While getting data from the server, You may try again later.";

			} else {
				messageText = "8007 - Error : Unable to communicate with the server due to unexpected reason, You may try again later.";
			}

		}
		return result;
	}
	
	/**
	 * Resolves both paths canonically, so ".." and symbolic links are followed, and requires the
	 * child to lie strictly below the base: "abc" passes, while "../abc" or "." throws
	 * IOException.
	 */
	private static void checkInsideFolder(String theBaseFolder, String theName) throws IOException {
		File base = new File(theBaseFolder).getCanonicalFile();
		File child = new File(base, theName).getCanonicalFile();
		if (!child.getPath().startsWith(base.getPath() + File.separator)) {
			throw new IOException("Invalid name: " + theName);
		}
	}
	
	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		// Shows the latest publishProgress text in the dialog.
		if(!myInfo.isEmpty())
			progressDlg.setMessage(values[0]);
	}
	
	@Override
	protected void onPostExecute(String results) {
		
		if(!myInfo.isEmpty())
			progressDlg.dismiss();
		
		boolean theSuccess = false;
		
		// Only a result equal to Success, ignoring case, counts as success; a null result also
		// sets myServiceException, while a non-null failure such as the code-2 ResponseType does
		// not.
		if (results != null && results.equalsIgnoreCase("Success")) {
			theSuccess = true;
		} else {
			
			if(results == null){
				myServiceException = true;
			}
			
			theSuccess = false;
			
			if(messageText.equalsIgnoreCase("false")){
				messageText = "8010 - Error : Unable to communicate with the server due to unexpected reason, You may try again later.";
			}
		}
		
		// Success and failure go through this same callback, carrying whatever fields
		// doInBackground managed to fill.
		handler.LongRunningRegistrationServiceComplete(theSuccess, myName, myEmail, myMobile, myAccessCode, myServiceException, messageText, myDetailsCode, myExpiryDate, myCompleteFileSdCardPath, myPhotographerId, myHttpBasePath);

	}
	
	/**
	 * Implemented by the Context given to the constructor; theScriptException receives
	 * myServiceException.
	 */
	public interface LongRunningRegistrationServiceHandler
	{
		void LongRunningRegistrationServiceComplete(boolean theSuccess, String theName, String theEmail, String theMobile, String theAccessCode, boolean theScriptException, String messageText, String theDetailCode, String theExpiryDate, String theCompleteFileSdCardPath, String theMyPhotographerId, String theMyHttpBasePath);
	}
}
