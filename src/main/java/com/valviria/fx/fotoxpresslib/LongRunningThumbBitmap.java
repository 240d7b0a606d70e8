/*
 * Builds a cropped thumbnail file in the background and then shows it in an ImageView through an
 * ImageLoader. The caller passes all the geometry up front. CommonUtils.getThumbFileWithRedRect
 * writes the file, and doInBackground passes its path to onPostExecute. discardUpdate lets the
 * owner keep a task whose result is no longer wanted from touching the loader or the view.
 */
package com.valviria.fx.fotoxpresslib;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;

public class LongRunningThumbBitmap extends AsyncTask<String, String, String> {

	protected Context ctx;
	private CommonUtils myComUtils;
	private String myPhotoFilePathName;
	private int myMinWidth;
	private int myMinHeight;
	private int myThumbWidth;
	private int myThumbHeight;
	private float myRatioWidth;
	private float myRatioHeight;
	private int myCropPosX;
	private int myCropPosY;
	private int myCropWidth;
	private int myCropHeight;
	private String myTempFolderDestFilePath;
	private ImageLoader myImageLoader;
	private ImageView myImageViewPhotoprintItemImage;
	private Boolean myDiscardUpdate;
	
	public LongRunningThumbBitmap(Context ctx, CommonUtils theComUtils, String thePhotoFilePathName, int theMinWidth, int theMinHeight, 
			int theThumbWidth, int theThumbHeight, float theRatioWidth, float theRatioHeight, int theCropPosX, int theCropPosY, 
			int theCropWidth, int theCropHeight, String theTempFolderDestFilePath, ImageLoader theImageLoader, ImageView theImageViewPhotoprintItemImage) {
		
		this.ctx = ctx;
		myComUtils = theComUtils;
		
		myPhotoFilePathName = thePhotoFilePathName;
		myMinWidth = theMinWidth;
		myMinHeight = theMinHeight;
		myThumbWidth = theThumbWidth;
		myThumbHeight = theThumbHeight;
		myRatioWidth = theRatioWidth;
		myRatioHeight = theRatioHeight;
		myCropPosX = theCropPosX;
		myCropPosY = theCropPosY;
		myCropWidth = theCropWidth;
		myCropHeight = theCropHeight;
		myTempFolderDestFilePath = theTempFolderDestFilePath;
		myImageLoader = theImageLoader;
		myImageViewPhotoprintItemImage = theImageViewPhotoprintItemImage;
		
		myDiscardUpdate = false;
		
	}

	@Override
	protected String doInBackground(String... params) {
		
		File destThumbFile = CommonUtils.getThumbFileWithRedRect(ctx, myPhotoFilePathName, myMinWidth, myMinHeight, myThumbWidth, myThumbHeight, 
				myRatioWidth, myRatioHeight, myCropPosX, myCropPosY, myCropWidth, myCropHeight, myTempFolderDestFilePath);
		
		// Returns null when no file was produced or the file is missing on disk, so onPostExecute
		// skips the display.
		return ((destThumbFile!=null) && (destThumbFile.exists()))?destThumbFile.getAbsolutePath():null;
	}


	@Override
	protected void onPostExecute(String theDestThumbFilePath) {
		
		if ((!myDiscardUpdate) && (myImageLoader != null)) {
		
			// Drops the cached entry for this path first, so that a file rewritten at the same
			// path is decoded again instead of showing the old bitmap.
			myImageLoader.clearSingleFile(theDestThumbFilePath);
			if (theDestThumbFilePath != null && !theDestThumbFilePath.isEmpty()) {
				if (myImageViewPhotoprintItemImage != null) {
					myImageLoader.DisplayImage(theDestThumbFilePath, myImageViewPhotoprintItemImage);
				}
			}
		}
	}

	/**
	 * Takes effect only if it is called before onPostExecute runs; the background work still
	 * finishes and writes its file.
	 */
	public void discardUpdate() {
		myDiscardUpdate = true;
	}
}
