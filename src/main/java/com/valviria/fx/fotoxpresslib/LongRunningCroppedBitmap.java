/*
 * Crops the part of an image that a ScaleImageView currently shows, writes it as a JPEG to a
 * target file, and reports back to the launching context. onPreExecute reads the visible rectangle
 * and the view's sample size on the UI thread. doInBackground scales that rectangle back up to
 * full-resolution pixels, clips it to the decoded source and accepts it only if it meets the
 * minimum size in either orientation. onPostExecute closes the progress dialog, shows a toast on
 * failure and always calls the context's LongRunningCroppedBitmapHandler with the outcome.
 */
package com.valviria.fx.fotoxpresslib;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

@SuppressWarnings({ "unused", "Convert2Diamond" })
public class LongRunningCroppedBitmap extends AsyncTask<String, String, Boolean> {
    String mySourceFile = "";
    int myCreateSmaller = 0;
    String myInputType = "";
    ScaleImageView myScaleImageViewField;
    String myTargetFile = "";
    String myFilename = "";
    int myCurrentRow = 0;
    int myMinWidth = 0;
    int myMinHeight = 0;
    // Measured in the pixels of the shown, subsampled bitmap; it is filled in onPreExecute.
    Rect myVisibleRect = new Rect();
    // Stays 1 when the view has no sample-size tag, so the rectangle is then used as it is.
    int mySampleSize = 1;

    protected Context ctx;
    protected ProgressDialog progressDlg;
    private LongRunningCroppedBitmapHandler handler;

    public LongRunningCroppedBitmap(Context context, String info, String theSourceFile, int theCreateSmaller, String theInputType, ScaleImageView theScaleImageViewField, String theTargetFile, String theFilename, int theCurrentRow, int theMinWidth, int theMinHeight) {
        ctx = context;
        progressDlg = new ProgressDialog(context, ProgressDialog.THEME_HOLO_DARK);
        progressDlg.setMessage(info);
        progressDlg.setIndeterminate(true);
        progressDlg.setCancelable(false);
        // The context must implement LongRunningCroppedBitmapHandler; otherwise this cast throws
        // when the task is constructed.
        handler = (LongRunningCroppedBitmapHandler)context;

        mySourceFile = theSourceFile;
        myCreateSmaller = theCreateSmaller;
        myInputType = theInputType;
        myScaleImageViewField = theScaleImageViewField;
        myTargetFile = theTargetFile;
        myFilename = theFilename;
        myCurrentRow = theCurrentRow;
        myMinWidth = theMinWidth;
        myMinHeight = theMinHeight;
    }

    @Override
    protected  void onPreExecute() {
        super.onPreExecute();
        // The visible part is read on the UI thread, in the shown bitmap's pixels; the shown
        // bitmap is the file decoded at the sample size kept in the view's tag.
        myVisibleRect = myScaleImageViewField.getVisibleBitmapRect();
        Object sampleSize = myScaleImageViewField.getTag(R.string.tag_scale_imageview_bitmap_samplesize);
        if (sampleSize != null) {
            mySampleSize = (Integer) sampleSize;
        }
        progressDlg.show();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        boolean result = true;
        boolean myBitmapProcessed = false;

        Bitmap outMp = null;
        // The source is decoded at full size, which is why the visible rectangle is multiplied by
        // the sample size; a file that cannot be decoded gives null and the task fails.
        Bitmap sourceBitmap = BitmapFactory.decodeFile(mySourceFile);
        if (sourceBitmap != null) {
            // For example, a visible rect (10, 20, 110, 170) with sample size 4 becomes (40, 80,
            // 440, 680) in source pixels.
            Rect cropRect = new Rect(myVisibleRect.left * mySampleSize, myVisibleRect.top * mySampleSize,
                    myVisibleRect.right * mySampleSize, myVisibleRect.bottom * mySampleSize);
            // The crop must reach the print size's minimum, turned to the crop's orientation.
            if (cropRect.intersect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight())
                    && Math.min(cropRect.width(), cropRect.height()) >= Math.min(myMinWidth, myMinHeight)
                    && Math.max(cropRect.width(), cropRect.height()) >= Math.max(myMinWidth, myMinHeight)) {
                // Reached only when intersect found overlap, after it has clipped cropRect to the
                // bitmap. With a 1200x1800 minimum, a 1800x1200 crop passes but 1800x1000 does
                // not.
                outMp = Bitmap.createBitmap(sourceBitmap, cropRect.left, cropRect.top, cropRect.width(), cropRect.height());
                myBitmapProcessed = true;
            }
        }
        // The result is false if the target cannot be opened; otherwise it is whatever compress
        // returns.
        if (myBitmapProcessed) {
            FileOutputStream outBmp = null;
            try {
                outBmp = new FileOutputStream(myTargetFile);
            } catch (FileNotFoundException e) {
                result = false;
                e.printStackTrace();
            }
            if (outBmp != null) {
                try {
                    result = outMp.compress(Bitmap.CompressFormat.JPEG, CommonUtils.JPEG_COMPRESSION_RATIO, outBmp);
                    outBmp.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        else {
            // The task also fails here on a decode failure, on no overlap or on a crop below the
            // minimum.
            result = false;
        }

        // Only the cropped copy is recycled, and only when it was created.
        if (myBitmapProcessed) {
            outMp.recycle();
        }

        Log.d("outMp", "12345");
        return result;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Boolean results) {
        // The toast appears only on failure, while the handler is called in both cases with the
        // same flag.
        if (!results) {
            Toast.makeText(ctx, "7023 - Error : Due to unexpected error, unable set Image.", Toast.LENGTH_LONG).show();
        }
        progressDlg.dismiss();
        handler.LongRunningCroppedBitmapComplete(mySourceFile, myTargetFile, myFilename, myCurrentRow, results);
    }

    public interface LongRunningCroppedBitmapHandler {
        void LongRunningCroppedBitmapComplete(String theSourceFile, String theTargetFile, String theFileName, int theCurrentRow, boolean isSuccess);
    }

}
