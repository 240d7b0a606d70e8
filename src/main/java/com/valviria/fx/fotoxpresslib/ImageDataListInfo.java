package com.valviria.fx.fotoxpresslib;

import java.io.Serializable;

/**
 * Chosen images as the picker and CommonUtils.getFromSdcard hand them on: '|'-terminated lists of
 * paths, ids and .list files, for example "a.dgjpg|b.dgjpg|".
 */
public class ImageDataListInfo implements Serializable {
	private String myImageList = "";
	private String myImageId = "";
	private String myListFileList = "";

	public void setImageList(String theImageList) {
		myImageList = theImageList;
	}

	public void setImageId(String theImageId) {
		myImageId = theImageId;
	}

	public void setListFileList(String theListFileList) {
		myListFileList = theListFileList;
	}

	public int getImageCount() {
		return getImagePaths().length;
	}

	public String getImageFilePath(int theIndex) {
		return getImagePaths()[theIndex];
	}

	private String[] getImagePaths() {
		// An empty list gives no paths; split drops the empty piece after the last '|'.
		return myImageList.isEmpty() ? new String[0] : myImageList.split("\\|");
	}
}
