/*
 * Copies a chosen image file or folder to a target path on a background thread while a
 * non-cancelable progress dialog is shown. On success the Context, which must implement
 * LongRunningRotateBitmapHandler, gets the paths back. On failure a toast is shown instead and the
 * handler is not called.
 */
package com.valviria.fx.fotoxpresslib;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class LongRunningRotateBitmap extends AsyncTask<String, String, String> {

	private LongRunningRotateBitmapHandler handler;
	protected Context ctx;
	protected ProgressDialog progressDlg;

	boolean isBrowsePhoto;
	String imagePath = "";
	String targetFile = "";
	String filename = "";
	
	public LongRunningRotateBitmap(Context ctx, String info, boolean theIsBrowsePhoto, String theImagePath, String theTargetFile, String theFilename) {
		this.ctx = ctx;
		progressDlg = new ProgressDialog(ctx, ProgressDialog.THEME_HOLO_DARK);
		progressDlg.setMessage(info);
		progressDlg.setIndeterminate(true);
		progressDlg.setCancelable(false);
		handler = (LongRunningRotateBitmapHandler) ctx;
		isBrowsePhoto = theIsBrowsePhoto;
		filename = theFilename;
		imagePath = theImagePath;
		targetFile = theTargetFile;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDlg.show();
	}

	@Override
	protected String doInBackground(String... params) {
		String result = "true";
		boolean success = false;
		if(isBrowsePhoto){
		}
		
		// The copy runs whenever success is false, which is its initial value.
		if(!success){
			File theFile = new File(imagePath);

			try {
				File theTargetFile = new File(targetFile);
				CommonUtils.copyDirectoryOrFile(theFile, theTargetFile);
				result = "true";
			} catch (IOException e) {
				// A failed copy recursively deletes what was written at the target and reports
				// "false".
				CommonUtils.DeleteRecursiveFolder(new File(targetFile), true, true);
				result = "false";
			}
		}

		return result;
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(String results) {

		System.out.println("result:" + results);
		progressDlg.dismiss();

		// Only the exact string "true" counts as success.
		if (results != null && results.equals("true")) {
			handler.LongRunningRotateBitmapComplete(isBrowsePhoto, targetFile, filename, imagePath);
		} else {

			Toast.makeText(ctx, "8001 - Error : Unable to set image.", Toast.LENGTH_LONG).show();
		}

	}

	public interface LongRunningRotateBitmapHandler {
		void LongRunningRotateBitmapComplete(boolean theIsBrowsePhoto, String theFileTarget, String theFileName, String theImagePath);
	}
}
