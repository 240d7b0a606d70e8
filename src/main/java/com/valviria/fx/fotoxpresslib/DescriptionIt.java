package com.valviria.fx.fotoxpresslib;

/**
 * One product or print size: its id, names, ratio, minimum and maximum sizes and price, all kept
 * as the strings the album file gives.
 */
public class DescriptionIt {
	private String mySizeId;
	private String myDisplayName;
	private String mySizeName;
	private String myRatioWidth;
	private String myRatioHeight;
	private String myMinWidth;
	private String myMinHeight;
	private String myMaxWidth;
	private String myMaxHeight;
	private String mySizePrice;

	public DescriptionIt(String theSizeId, String theDisplayName, String theSizeName, String theRatioWidth, String theRatioHeight,
			String theMinWidth, String theMinHeight, String theMaxWidth, String theMaxHeight, String theSizePrice) {
		mySizeId = theSizeId;
		myDisplayName = theDisplayName;
		mySizeName = theSizeName;
		myRatioWidth = theRatioWidth;
		myRatioHeight = theRatioHeight;
		myMinWidth = theMinWidth;
		myMinHeight = theMinHeight;
		myMaxWidth = theMaxWidth;
		myMaxHeight = theMaxHeight;
		mySizePrice = theSizePrice;
	}

	public String getDisplayName() {
		return myDisplayName;
	}

	public String getSizeName() {
		return mySizeName;
	}

	public String getSizePrice() {
		return mySizePrice;
	}
}
