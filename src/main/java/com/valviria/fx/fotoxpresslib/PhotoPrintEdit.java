package com.valviria.fx.fotoxpresslib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;

/**
 * Hands the print photo to the device's photo editor (ACTION_EDIT, output to a new file) and
 * returns to NewPhotoPrintOptionCrop the index, the size id and the edited photo's path, which is
 * empty when the edit was cancelled, or myLastError when no editor could be started.
 */
public class PhotoPrintEdit extends Activity {
	private static final int PHOTO_EDITOR_REQUEST_CODE = 1;
	private int myPhotoprintIndex;
	private String myPhotoprintItemSizeId;
	private String myOutputFilePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		myPhotoprintIndex = bundle.getInt("intPhotoprintIndex", -1);
		myPhotoprintItemSizeId = bundle.getString("textPhotoprintItemSizeId");
		String photoPath = bundle.getString("textViewPhotoprintItemPath");

		if (savedInstanceState == null) {
			String editFolderPath = CommonUtils.createExDirectory("Edit", this, CommonUtils.SDCardBasePath + "/Temp");
			myOutputFilePath = editFolderPath + "/" + System.currentTimeMillis() + ".jpg";

			Intent editIntent = new Intent(Intent.ACTION_EDIT);
			editIntent.setDataAndType(Uri.parse("file://" + photoPath), "image/*");
			editIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file://" + myOutputFilePath));
			try {
				startActivityForResult(editIntent, PHOTO_EDITOR_REQUEST_CODE);
			} catch (ActivityNotFoundException e) {
				returnResult("", "1407 - Error : No photo editor is available on this device.");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PHOTO_EDITOR_REQUEST_CODE) {
			File outputFile = new File(myOutputFilePath);
			// A cancelled edit, or one that wrote nothing, hands back no new path.
			if (resultCode == RESULT_OK && outputFile.length() > 0) {
				returnResult(myOutputFilePath, "");
			} else {
				returnResult("", "");
			}
		}
	}

	private void returnResult(String theEditedPath, String theLastError) {
		Intent data = new Intent();
		data.putExtra("intPhotoprintIndex", myPhotoprintIndex);
		data.putExtra("textPhotoprintItemSizeId", myPhotoprintItemSizeId);
		data.putExtra("textPhotoprintItemPathEdited", theEditedPath);
		data.putExtra("myLastError", theLastError);
		setResult(RESULT_OK, data);
		finish();
	}
}
