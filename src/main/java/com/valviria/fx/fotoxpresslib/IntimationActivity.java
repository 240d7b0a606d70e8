/*
 * Shows the confirmation screen for a placed order: it shows the order number from the intent, the
 * profile title from the album's complete file, and the photographer's name, company and picture
 * from the files under the SD-card Photographer folder. onCreate must load the complete file
 * before anything else, because myPhotographerId comes from it and every photographer path and the
 * details request depend on that id. Taps on the name, company or know-more icon open
 * PhotographerDetailsActivity for a result. onActivityResult then either passes AutoCloseApp up to
 * this activity's caller and finishes, or re-reads the photographer file after an update.
 */
package com.valviria.fx.fotoxpresslib;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({ "unused", "ForLoopReplaceableByForEach" })
public class IntimationActivity extends AppCompatActivity {

    private ImageView myImageViewIntimationPhotographer;
    private ImageView myImageViewIntimationKnowMore;
    private ImageView myImageViewIntimationCall;
    private TextView myTextViewIntimationPhotographyBy;
    private TextView myTextViewIntimationPhotographerName;
    private TextView myTextViewIntimationCompanyName;
    private TextView myTextViewOrderNo;
    private Button myButtonIntimationClose;

    String myOrderNumber = "";
    String myOrderDate = "";
    private ImageDataListInfo myImageDataListInfo;
    AlbumData myAlbumData;
    JSONObject myCompleteFilesJsonObject;
    String myAlbumName;
    // Created once in onCreate and reused by every displayPhotographerData call, so a refresh goes
    // through the same loader.
    ImageLoader myImageLoaderSdCard;
    // Stays empty until the complete file is parsed; it builds the photographer file paths and is
    // the id sent to the details screen.
    String myPhotographerId = "";
    String myAlbumId;
    String myProfileTitle;
    JSONObject myPhotographerJsonObject;
    String myPhotographerName;
    // Set only by displayPhotographerData; the call icon dials whatever value it holds when
    // tapped.
    String myPhotographerPhone;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intimation);

        // The launching intent must carry extras, because getExtras returns null when there are
        // none and the reads below would then throw.
        Bundle extras = getIntent().getExtras();
        myOrderNumber = extras.getString("OrderNumber");
        myOrderDate = extras.getString("OrderDate");
        myImageDataListInfo = (ImageDataListInfo) extras.getSerializable("com.valviria.fx.fotoxpresslib.IMAGEDATA_LIST_INFO_EXTRA");
        myAlbumData = (AlbumData) getIntent().getSerializableExtra("album_data");


        // Photographer pictures are loaded from local files rather than URLs, and damaged_image is
        // the fallback drawable.
        myImageLoaderSdCard = new ImageLoader(getApplicationContext(),CommonUtils.IMAGE_LOAD_FROM_FILE,700,R.drawable.damaged_image, CommonUtils.AppFolderName + "/cacheSdCard");

        myImageViewIntimationPhotographer = (ImageView) findViewById(R.id.imageViewIntimationPhotographer);
        myImageViewIntimationKnowMore = (ImageView) findViewById(R.id.imageViewIntimationKnowMore);
        myImageViewIntimationCall = (ImageView) findViewById(R.id.imageViewIntimationCall);

        myTextViewIntimationPhotographyBy = (TextView) findViewById(R.id.textViewIntimationPhotographyBy);
        myTextViewIntimationPhotographerName = (TextView) findViewById(R.id.textViewIntimationPhotographerName);
        myTextViewIntimationCompanyName = (TextView) findViewById(R.id.textViewIntimationCompanyName);
        myTextViewOrderNo = (TextView) findViewById(R.id.textViewOrderNo);
        myButtonIntimationClose = (Button) findViewById(R.id.buttonIntimationClose);

        String completeFileData;
        String completeFilePath = myAlbumData.completeFilePath;
        // The file extension picks the reader: "a.xcomplete" or "a.pcomplete" goes through
        // getDecryptData, and any other name, such as "a.complete", is read as plain text.
        if (completeFilePath.endsWith(".xcomplete") || completeFilePath.endsWith(".pcomplete")) {
            completeFileData = CommonUtils.getDecryptData(completeFilePath);
        }
        else {
            completeFileData = CommonUtils.readFile(completeFilePath);
        }

        // A parse failure only prints the trace and leaves the field null, which the check below
        // turns into an alert.
        try {
            myCompleteFilesJsonObject = new JSONObject(completeFileData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (myCompleteFilesJsonObject == null) {
            String theAlertMessage = "4001 - Error : Due to unexpected reason, unable to load app files, Please try again.";
            // The alert finishes the activity, and the return skips the photographer display and
            // every click listener.
            CommonUtils.showAlertDialogWithFinishActivity(IntimationActivity.this, theAlertMessage, CommonUtils.AlertTitle, true, CommonUtils.NO_RESULT, null);
            return;
        }

        myAlbumName = CommonUtils.getStringFromJson(myCompleteFilesJsonObject, "AlbumName", "");
        myPhotographerId = CommonUtils.getStringFromJson(myCompleteFilesJsonObject,"PhotographerId","");
        myAlbumId = CommonUtils.getStringFromJson(myCompleteFilesJsonObject,"AlbumId","");
        myProfileTitle = CommonUtils.getStringFromJson(myCompleteFilesJsonObject,"ProfileTitle","");
        // A missing or empty ProfileTitle falls back to the fixed label.
        if(myProfileTitle.isEmpty() || myProfileTitle.equals("")) {
            myTextViewIntimationPhotographyBy.setText("Photography By");
        } else {
            myTextViewIntimationPhotographyBy.setText(myProfileTitle);
        }

        // Must run after myPhotographerId is set, since the photographer file path is built from
        // it.
        displayPhotographerData();
        myTextViewOrderNo.setText(myOrderNumber);

        myButtonIntimationClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(IntimationActivity.this, AlbumMainActivity.class);
                // With CLEAR_TOP, an AlbumMainActivity already in the back stack is brought
                // forward and the activities above it, this one included, are removed.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });

        myTextViewIntimationCompanyName.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                callPhotographerDetails();
            }
        });

        myTextViewIntimationPhotographerName.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                callPhotographerDetails();
            }
        });

        myImageViewIntimationKnowMore.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                callPhotographerDetails();
            }
        });

        myImageViewIntimationCall.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // ACTION_CALL dials at once without a confirming dialer screen, and Android
                // requires the CALL_PHONE permission for it.
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + myPhotographerPhone));
                startActivity(callIntent);
            }
        });
    }

    // The result of the PhotographerDetailsActivity launched by callPhotographerDetails.
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean isAutoAppClose = false;
        super.onActivityResult(requestCode, resultCode, data);

        // data is null when the details screen closes without setting a result, and then nothing
        // changes here.
        if(requestCode == CommonUtils.PHOTOGRAPHER_DETAILS_ACTIVITY_REQUEST_CODE && data != null) {

            isAutoAppClose = data.getBooleanExtra("AutoCloseApp",false);
            if(isAutoAppClose) {
                // Forwards the auto-close request to this activity's own caller, so the whole
                // chain of screens can close.
                Intent intent = new Intent();
                intent.putExtra("AutoCloseApp",true);
                setResult(RESULT_OK,intent);
                finish();

            }
            else {
                boolean isPhotographerUpdated = data.getBooleanExtra("photographerUpdated",false);
                if(isPhotographerUpdated) {
                    // Re-reads the photographer file from disk, because the details screen may
                    // have rewritten it.
                    displayPhotographerData();
                }
            }


        }
    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing, so the user cannot
        // return to the screens behind this one.
        moveTaskToBack(false);
        return;
    }

    // Opens the details screen for the current photographer id; its answer arrives in
    // onActivityResult under the same request code.
    private void callPhotographerDetails() {
        Intent i = new Intent(IntimationActivity.this,PhotographerDetailsActivity.class);
        i.putExtra("photographerId",myPhotographerId);
        startActivityForResult(i, CommonUtils.PHOTOGRAPHER_DETAILS_ACTIVITY_REQUEST_CODE);

    }

    private void displayPhotographerData() {
        String photographerDetailsStr = "";
        // For id "42" this reads SDCardBasePath/Photographer/42/42.json, the same layout
        // LongRunningPhotographerService writes.
        String filepath = CommonUtils.SDCardBasePath + "/Photographer/" + myPhotographerId + "/" + myPhotographerId + ".json";

        photographerDetailsStr = CommonUtils.readFile(filepath);
        try {

            myPhotographerJsonObject = new JSONObject(photographerDetailsStr);
            myPhotographerName = CommonUtils.getStringFromJson(myPhotographerJsonObject,"Name","");
            String companyName = CommonUtils.getStringFromJson(myPhotographerJsonObject,"CompanyName","");
            String photographerImageUrl = CommonUtils.getStringFromJson(myPhotographerJsonObject,"PhotoPreview","");
            myPhotographerPhone = CommonUtils.getStringFromJson(myPhotographerJsonObject,"Mobile","");

            // Only the last path part of PhotoPreview is kept: "img/p/face.jpg" becomes
            // "face.jpg", which is looked up in the photographer's own folder.
            File f = new File(photographerImageUrl);
            String photographerImage = f.getName();
            String photographerImagePath = CommonUtils.SDCardBasePath + "/Photographer/" + myPhotographerId + "/" + photographerImage;

            myTextViewIntimationPhotographerName.setText(myPhotographerName);
            myTextViewIntimationCompanyName.setText(companyName);
            // The loader's entry for this path is cleared first, so a picture rewritten under the
            // same name after an update is loaded again.
            myImageLoaderSdCard.clearSingleFile(photographerImagePath);
            myImageLoaderSdCard.DisplayImage(photographerImagePath, myImageViewIntimationPhotographer);


        } catch (JSONException e) {
            // On a parse error, the text views, the name and the phone keep whatever values they
            // had before.
            e.printStackTrace();
        }
    }

}
