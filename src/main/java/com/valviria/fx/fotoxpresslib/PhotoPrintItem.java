/*
 * Holds one print line as package-private fields. Price, copies and crop values are all kept as
 * strings, so callers parse them, as MyOrderActivity does with NoOfCopy and SizePrice.
 */
package com.valviria.fx.fotoxpresslib;

public class PhotoPrintItem {

        String PhotoPrintId;
        String DisplayName;
        String SizeId;
        String SizeName;
        String SizePrice;
        String NoOfCopy;
        String PhotoImageFilePath;
        String CropHeight;
        String CropWidth;
        String CropPosX;
        String CropPosY;


        String minWidth;
        String maxWidth;
        String ratioWidth;
        String minHeight;
        String maxHeight;
        String ratioHeight;
        boolean createThumb;
        boolean selected;

}
