/*
 * Shows one downloaded album: it reads the album's complete file (through the decrypt helper when
 * the name ends in .xcomplete or .pcomplete), fills in photographer details from a
 * per-photographer JSON file, and lists the album's .dgjpg photos in a grid. Grid taps either
 * toggle selections, capped by a limit passed in the intent, or return the tapped photo at once
 * when check boxes are off; the select button returns every chosen path and id as pipe-joined
 * strings inside the ImageDataListInfo result. A buttons fragment drives the view, share and
 * package actions. Packaging copies the album and photographer folders into a staging folder, zips
 * it on a background task and offers the zip through a share chooser. The adapter and the select
 * button share the parallel lists thumbSelection, thumbArrayPath and thumbArrayId, which grow as
 * grid cells are bound.
 */
package com.valviria.fx.fotoxpresslib;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This screen shows the album details.
 */
public class AlbumDetailsActivity extends AppCompatActivity implements ButtonsFragment.FragmentButtonClickHandler {

    TextView myTextViewAlbumDetailsTitle;
    ImageView myImageViewAlbumDetailsPreview;
    ImageView myImageViewAlbumDetailsPhotographer;
    TextView myTextViewAlbumDetailsPhotographerName;
    TextView myTextViewAlbumDetailsCompanyName;
    TextView myTextViewAlbumDetailsPleaseWait;
    TextView myTextViewAlbumDetailsPhotographyBy;
    AlbumData myAlbumData;
    /**
     * Parsed album complete file; stays null when reading or parsing fails, and onCreate then
     * shows an alert and wires nothing else.
     */
    JSONObject myCompleteFilesJsonObject;
    /**
     * Photographer JSON, loaded by displayPhotographerData and replaced each time it runs.
     */
    JSONObject myPhotographerJsonObject;

    String myAlbumId;
    String myAlbumName;
    /**
     * Starts empty and is replaced by the complete file's PhotographerId; it builds the
     * photographer folder paths and is passed to the details screen.
     */
    String myPhotographerId = "";
    /**
     * Loader for the photographer picture only; the grid adapter builds its own loader.
     */
    ImageLoader imageLoaderSdCard;

    /**
     * The Grid view Content.
     */
    private GridView myGridViewContent;
    private FotoAdapter myFotoAdapter;

    /**
     * The Array list foto data.
     */
    ArrayList<FotoData> myArrayListFotoData;
    /**
     * The Button album details select.
     */
    private Button myButtonAlbumDetailsSelect;

    /**
     * The Thumb selection.
     */
    private ArrayList<Boolean> thumbSelection;
    /**
     * The Thumb array path.
     */
    private ArrayList<String> thumbArrayPath;
    /**
     * The Thumb array id.
     */
    private ArrayList<Long> thumbArrayId;
    /**
     * Count of true entries in thumbSelection, changed only by grid taps; the adapter constructor
     * resets it to 0.
     */
    private int myTotalSelectedImages = 0;
    /**
     * Read from the "maxSelection" extra; the click check treats 0 as no limit, so with a limit of
     * 3 and 3 photos already chosen a fourth tap only shows the limit toast.
     */
    private int myMaxSelectionAllowed = 0;
    /**
     * Passed back unchanged as "SelectedPosition" in the single-pick result.
     */
    private int mySelectedPosition = 0;
    /**
     * Read from the "Position" extra and passed back unchanged as "Position" in the single-pick
     * result.
     */
    private int myCoverPicturePosition;
    /**
     * True (the default when the extra is missing) turns taps into selection toggles; false makes
     * the first tap return that photo and finish.
     */
    private boolean myShowCheckBox;
    /**
     * Received from the caller and sent back with its image list and id strings set from the
     * selection.
     */
    private ImageDataListInfo myImageDataListInfo;
    JSONObject myProductJsonObject = null;
    String myProductJsonString = "";
    /**
     * Label above the photographer name; an empty value falls back to a fixed default text.
     */
    String myProfileTitle;
    String myPhotographerName;
    /**
     * From the photographer JSON's "Mobile" key; used for the call intent and the share messages.
     */
    String myPhotographerPhone;
    /**
     * Button description read from assets and handed to the buttons fragment.
     */
    String myGetFragmentString;
    /**
     * Updated from the display screen's "slide_show_on" result extra.
     */
    boolean myIsSlideShowOn = false;
    /**
     * Starts at -1, which matches no orientation value, so the first configuration change always
     * reaches onOrientationChange.
     */
    int myCurrentOrientation = -1;
    /**
     * Floor in dp for the preview height computed in onOrientationChange.
     */
    int myMinimumPreviewHeightDP = 200;
    /**
     * Height in dp subtracted from the screen height in onOrientationChange.
     */
    int myBottomViewHeightDP = 230;
    int myGridColumns = 5;
    int myGridRows = 1;
    int myAlbumCoverImageViewWidth = 200;
    int myColumnWidth = 50;
    int myViewPadding = 20;

    String myProductFullName = "";
    String myProductPrice = "";
    String myFileName = "";
    /**
     * Staging folder for packaging; LongRunningZip copies into it and deletes it once the zip is
     * shared.
     */
    String mySendAlbumZipFolderPath = CommonUtils.SDCardBasePath + "/SendAlbumZip";
    /**
     * doInBackground packages only when this folder already exists; nothing in this class creates
     * it.
     */
    File mySendAlbumZipFile = new File(mySendAlbumZipFolderPath);

    /* (non-Javadoc)
* @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_details);

        CommonUtils.setCommonVariables(this);
        CommonUtils.closeOnCrashApp(this);
        // Set Status Bar Background theme color
        Window window = this.getWindow();
        // setStatusBarColor exists only from API 21, so older devices keep the theme's bar color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(this.getResources().getColor(R.color.activity_theam_color));
        }

        // Missing int extras read as 0, and a missing showCheckBox reads as true.
        Bundle b = getIntent().getExtras();
        myShowCheckBox = b.getBoolean("showCheckBox", true);
        myProductJsonString = b.getString("datajsonobjectString");
        myCoverPicturePosition = b.getInt("Position");
        mySelectedPosition = b.getInt("selectedPosition");
        myMaxSelectionAllowed = b.getInt("maxSelection");
        myImageDataListInfo = (ImageDataListInfo) b.getSerializable("com.valviria.fx.fotoxpresslib.IMAGEDATA_LIST_INFO_EXTRA");
        myAlbumData = (AlbumData) getIntent().getSerializableExtra("album_data");

        // Loader for the photographer picture; damaged_image is shown when a file cannot be
        // loaded.
        imageLoaderSdCard = new ImageLoader(getApplicationContext(), CommonUtils.IMAGE_LOAD_FROM_FILE, 700, R.drawable.damaged_image, CommonUtils.AppFolderName + "/cacheSdCard");

        myImageViewAlbumDetailsPhotographer = (ImageView) findViewById(R.id.imageViewAlbumDetailsPhotographer);
        myTextViewAlbumDetailsPhotographerName = (TextView) findViewById(R.id.textViewAlbumDetailsPhotographerName);
        myTextViewAlbumDetailsCompanyName = (TextView) findViewById(R.id.textViewAlbumDetailsCompanyName);
        myTextViewAlbumDetailsPhotographyBy = (TextView) findViewById(R.id.textViewAlbumDetailsPhotographyBy);
        myGridViewContent = (GridView) findViewById(R.id.gridViewContent);
        myButtonAlbumDetailsSelect = (Button) findViewById(R.id.buttonAlbumDetailsSelect);
        // The three lists start empty and are padded up to each position as the adapter binds
        // cells, so index i always refers to photo i.
        thumbSelection = new ArrayList<Boolean>();
        thumbArrayPath = new ArrayList<String>();
        thumbArrayId = new ArrayList<Long>();
        String completeFileString;
        String completeFilePath = myAlbumData.completeFilePath;
        // Same branch as in addPhotos: the two complete-file extensions go through the decrypt
        // helper, while any other file is read as plain text.
        if (completeFilePath.endsWith(".xcomplete") ||
                completeFilePath.endsWith(".pcomplete")) {
            completeFileString = CommonUtils.getDecryptData(completeFilePath);
        } else {
            completeFileString = CommonUtils.readFile(completeFilePath);
        }
        try {
            myCompleteFilesJsonObject = new JSONObject(completeFileString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Without a parsed complete file nothing below runs: no photos, listeners or fragment,
        // only the alert.
        if (myCompleteFilesJsonObject == null) {
            CommonUtils.showAlertDialogWithFinishActivity(this,
                    "2001 - Error : Due to unexpected reason, unable to load app files, Please try again.",
                    CommonUtils.AlertTitle, true, CommonUtils.NO_RESULT, null);
        } else {
            // Missing keys read as "", so the values here are never null.
            myAlbumName = CommonUtils.getStringFromJson(myCompleteFilesJsonObject, "AlbumName", "");
            myPhotographerId = CommonUtils.getStringFromJson(myCompleteFilesJsonObject, "PhotographerId", "");
            myAlbumId = CommonUtils.getStringFromJson(myCompleteFilesJsonObject, "AlbumId", "");
            myProfileTitle = CommonUtils.getStringFromJson(myCompleteFilesJsonObject, "ProfileTitle", "");
            if (myProfileTitle.isEmpty() || myProfileTitle.equals("")) {
                myTextViewAlbumDetailsPhotographyBy.setText("Photography By");
            } else {
                myTextViewAlbumDetailsPhotographyBy.setText(myProfileTitle);
            }
            // Must come after myPhotographerId is read, because the photographer JSON path is
            // built from it.
            displayPhotographerData();

            if (myAlbumData.albumPreview != null && !myAlbumData.albumPreview.isEmpty()) {
            }

            // Passes -1 here; the method measures the current display on its own.
            this.onOrientationChange(this.myCurrentOrientation);

            // Reads the complete file again to build the photo list, then sets a new adapter on
            // the grid.
            addPhotos();

            myButtonAlbumDetailsSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Walks every bound position and appends the path and id of each selected one,
                    // each followed by "|"; with photos 0 and 2 chosen at paths a and c the result
                    // is "a|c|" and "0|0|", as addPhotos gives every photo id 0.
                    int len = thumbSelection.size();
                    int cnt = 0;
                    String selectImages = "";
                    String selectImageIds = "";
                    for (int i = 0; i < len; i++) {
                        if (thumbSelection.get(i)) {
                            cnt++;
                            selectImages = selectImages + thumbArrayPath.get(i) + "|";
                            selectImageIds = selectImageIds + thumbArrayId.get(i) + "|";
                        }
                    }
                    // The selection travels back inside myImageDataListInfo under the same extra
                    // key it arrived with, and the activity finishes with RESULT_OK.
                    try {
                        Intent data = new Intent();
                        myImageDataListInfo.setImageList(selectImages);
                        myImageDataListInfo.setImageId(selectImageIds);
                        data.putExtra("com.valviria.fx.fotoxpresslib.IMAGEDATA_LIST_INFO_EXTRA", myImageDataListInfo);
                        setResult(RESULT_OK, data);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            findViewById(R.id.buttonAlbumDetailsBack).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finishes without setting a result, so the caller gets the default cancelled
                    // result.
                    finish();
                }
            });
            // The know-more icon, the photographer picture and the name all open the same
            // photographer details screen.
            findViewById(R.id.imageViewAlbumDetailsKnowMore).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callPhotographerDetails();
                }
            });
            findViewById(R.id.imageViewAlbumDetailsPhotographer).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callPhotographerDetails();
                }
            });
            findViewById(R.id.textViewAlbumDetailsPhotographerName).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callPhotographerDetails();
                }
            });

            // Call Button Click
            findViewById(R.id.imageButtonAlbumDetailsCall).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_CALL places the call directly instead of opening the dialer, which
                    // needs the CALL_PHONE permission; the number comes from
                    // displayPhotographerData.
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + myPhotographerPhone));
                    startActivity(callIntent);
                }
            });

            // WhatsApp Button Click
            findViewById(R.id.imageButtonAlbumDetailsWhatsApp).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent sendIntent = new Intent();
                    // setPackage limits the send to WhatsApp. When no matching app is installed,
                    // a toast asks for it.
                    sendIntent.setPackage("com.whatsapp");
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "This is my text to send.");
                    sendIntent.setType("text/plain");
                    try {
                        startActivity(sendIntent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(AlbumDetailsActivity.this, "2010 : Please install WhatsApp", Toast.LENGTH_LONG).show();
                    }
                }
            });

            // Gives the fragment container the shared bottom-view height, the same pixel value
            // onOrientationChange subtracts from the screen.
            final FrameLayout frameLayoutContainer = (FrameLayout) findViewById(R.id.frameLayoutContainer);
            ViewGroup.LayoutParams frameLayoutParams = frameLayoutContainer.getLayoutParams();
            frameLayoutParams.height = CommonUtils.cuBottomViewHeight;
            frameLayoutContainer.setLayoutParams(frameLayoutParams);
            // On recreation the fragment manager restores the existing fragment, so adding another
            // here would stack a second copy.
            if (savedInstanceState == null) {
                // Build string which has information of number of button and other names
                myGetFragmentString = CommonUtils.readFileFromAssets("AlbumDetailsFragmentJson.json", this);
                ButtonsFragment bf = new ButtonsFragment();

                // Pass the button information to the fragment
                Bundle b1=new Bundle();
                // The fragment builds its buttons from this JSON and reports taps through the
                // FragmentButtonClick callbacks below.
                b1.putString("fragmentString", myGetFragmentString);
                bf.setArguments(b1);

                getFragmentManager().beginTransaction().add(R.id.frameLayoutContainer, bf).commit();
            }
        }
    }

    /**
     * Add photos.
     */
    private void addPhotos() {

        // Rebuilds the list from scratch on each call; only Files entries whose name ends in
        // .dgjpg become photos, resolved next to the complete file, so FileName p1.dgjpg beside
        // /base/Album/7/a.xcomplete becomes /base/Album/7/p1.dgjpg.
        myArrayListFotoData = new ArrayList<FotoData>();
        String completeFilePath = myAlbumData.completeFilePath;
        File completeFile = new File(completeFilePath);
        // A missing complete file leaves the list empty and the grid shows no cells.
        if (completeFile.exists()) {
            String completeFileString;
            if (completeFilePath.endsWith(".xcomplete") ||
                    completeFilePath.endsWith(".pcomplete")) {
                completeFileString = CommonUtils.getDecryptData(completeFilePath);
            } else {
                completeFileString = CommonUtils.readFile(completeFilePath);
            }
            // A parse error stops the loop but keeps the photos gathered before it.
            try {
                JSONObject completeFilesJsonObject = new JSONObject(completeFileString);
                JSONArray filesJsonArray = completeFilesJsonObject.getJSONArray("Files");
                for (int j = 0; j < filesJsonArray.length(); j++) {
                    JSONObject eachFileJsonObject = filesJsonArray.getJSONObject(j);
                    String fileName = CommonUtils.getStringFromJson(eachFileJsonObject, "FileName", "");
                    if (fileName.endsWith(".dgjpg")) {
                        FotoData ad = new FotoData();
                        ad.filePath = completeFile.getParent() + "/" + fileName;
                        // Every photo gets id 0, which is what the adapter writes into
                        // thumbArrayId.
                        ad.fileId = 0L;
                        myArrayListFotoData.add(ad);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The adapter reads myArrayListFotoData on every bind, so the list must be complete before
        // it is attached here.
        FotoAdapter fotoAdapter = new FotoAdapter(this);
        myGridViewContent.setAdapter(fotoAdapter);
    }

    /* (non-Javadoc)
 * @see android.support.v4.app.FragmentActivity#onResume()
 */
    @Override
    protected void onResume() {
        super.onResume();
        CommonUtils.closeOnCrashApp(this);
    }

    private void callPhotographerDetails() {
        // The details screen receives only the photographer id and loads the rest itself.
        Intent i = new Intent(AlbumDetailsActivity.this, PhotographerDetailsActivity.class);
        i.putExtra("photographerId", myPhotographerId);
        // The result is handled in onActivityResult, which reloads photographer data or
        // forwards close and sample-album requests.
        startActivityForResult(i, CommonUtils.PHOTOGRAPHER_DETAILS_ACTIVITY_REQUEST_CODE);
    }

    /**
     * Shares a copy of the album preview at Temp/share.png; when copying throws IOException the
     * original preview path is shared instead.
     */
    private void shareClick(String theMessage) {
        String shareImagePath = myAlbumData.albumPreview;
        try {
            String targetLocation = CommonUtils.SDCardBasePath + "/Temp/share.png";
            CommonUtils.copyDirectoryOrFile(new File(myAlbumData.albumPreview), new File(targetLocation));
            shareImagePath = targetLocation;
        } catch (IOException e) {
            e.printStackTrace();
        }
        CommonUtils.shareDefaultAndroid(this, shareImagePath, theMessage);
    }

    /**
     * An album counts as intact only when Data.json sits beside the complete file; then
     * videos.json is regenerated, and either failure shows an alert that finishes the screen.
     */
    private void viewClick(boolean theIsSlideShow) {
        File completeFile = new File(myAlbumData.completeFilePath);
        final String completeFileBasePath = completeFile.getParent();
        File dataFile = new File(completeFileBasePath + "/Data.json");
        if (dataFile.exists()) {
            boolean result = writeExistingVideoJsonFile(completeFileBasePath);
            if (!result) {
                CommonUtils.showAlertDialogWithFinishActivity(this,
                        "2003 - Error : Unable to write album file, Please try again.",
                        CommonUtils.AlertTitle, true, CommonUtils.NO_RESULT, null);
            }
        } else {
            CommonUtils.showAlertDialogWithFinishActivity(this,
                    "2002 - Error : Some files of this album are corrupted, Please download again.",
                    CommonUtils.AlertTitle, true, CommonUtils.NO_RESULT, null);
        }
    }

    /**
     * Lists the album folder and records each .mp4 or .axv1 file as a FileName entry, renaming
     * .axv1 to .mp4 through replaceLast, so clip.axv1 is written as clip.mp4. The result is
     * {"Videos":[...]} in videos.json; a folder that cannot be listed still writes an empty array.
     */
    private boolean writeExistingVideoJsonFile(final String thePath) {
        JSONObject videosJsonObject = new JSONObject();
        JSONArray videosJsonArray = new JSONArray();
        File file = new File(thePath);
        File[] list = file.listFiles();
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                String filePath = list[i].toString();
                if (filePath.endsWith(".mp4") || filePath.endsWith(".axv1")) {
                    File f = new File(filePath);
                    if (f.exists()) {
                        String fileName = f.getName();
                        if (fileName.endsWith(".axv1")) {
                            fileName = CommonUtils.replaceLast(fileName, ".axv1", ".mp4");
                        }
                        JSONObject videoObject = new JSONObject();
                        CommonUtils.putStringToJson(videoObject, "FileName", fileName);
                        videosJsonArray.put(videoObject);
                    }
                }
            }
        }
        try {
            videosJsonObject.put("Videos", videosJsonArray);
            // Success means the write helper returned 0; any other code, or a JSON error, yields
            // false.
            int error = CommonUtils.writeFileToSDCard(videosJsonObject.toString(),
                    thePath + "/videos.json");
            if (error == 0) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads <base>/Photographer/<id>/<id>.json and resolves only the file name of PhotoPreview in
     * that folder, so a PhotoPreview ending in /img/p.jpg is loaded from
     * <base>/Photographer/<id>/p.jpg.
     */
    private void displayPhotographerData() {
        String photographerDetailsString = CommonUtils.readFile(CommonUtils.SDCardBasePath + "/Photographer/" +
                myPhotographerId + "/" + myPhotographerId + ".json");
        try {
            myPhotographerJsonObject = new JSONObject(photographerDetailsString);
            myPhotographerName = CommonUtils.getStringFromJson(myPhotographerJsonObject, "Name", "");
            String photographerCompanyName = CommonUtils.getStringFromJson(myPhotographerJsonObject, "CompanyName", "");
            String photographerImageUrl = CommonUtils.getStringFromJson(myPhotographerJsonObject, "PhotoPreview", "");
            myPhotographerPhone = CommonUtils.getStringFromJson(myPhotographerJsonObject, "Mobile", "");

            File f = new File(photographerImageUrl);
            String fileName = f.getName();
            String photographerImagePath = CommonUtils.SDCardBasePath + "/Photographer/" + myPhotographerId + "/" + fileName;
            myTextViewAlbumDetailsPhotographerName.setText(myPhotographerName);
            myTextViewAlbumDetailsCompanyName.setText(photographerCompanyName);
            // Drops the cached copy first, so a picture replaced under the same path is shown
            // fresh after the photographer is updated.
            imageLoaderSdCard.clearSingleFile(photographerImagePath);
            imageLoaderSdCard.DisplayImage(photographerImagePath, myImageViewAlbumDetailsPhotographer);
        } catch (JSONException e) {
            // A parse failure leaves the views showing whatever they had before.
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // AutoCloseApp is passed up with RESULT_OK and this screen finishes, so a close request
        // travels back through each screen in the chain.
        if (requestCode == CommonUtils.PHOTOGRAPHER_DETAILS_ACTIVITY_REQUEST_CODE) {
            if (data != null) {
                boolean autoCloseApp = data.getBooleanExtra("AutoCloseApp", false);
                if (autoCloseApp) {
                    Intent intent = new Intent();
                    intent.putExtra("AutoCloseApp", true);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // An updated photographer is reloaded here; a sample-album request is
                    // forwarded to the caller together with the update flag so the caller can
                    // react to both.
                    boolean update = data.getBooleanExtra("photographerUpdated", false);
                    if (update) {
                        displayPhotographerData();
                    }
                    boolean sampleAlbumDownload = data.getBooleanExtra("downloadSampleAlbum", false);
                    if (sampleAlbumDownload) {
                        String sampleAlbumJsonString = data.getStringExtra("sampleAlbumJsonString");
                        Intent intent = new Intent();
                        intent.putExtra("sampleAlbumJsonString", sampleAlbumJsonString);
                        intent.putExtra("downloadSampleAlbum", sampleAlbumDownload);
                        intent.putExtra("photographerUpdated", update);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }
        } else if (requestCode == CommonUtils.DISPLAY_ACTIVITY_REQUEST_CODE) {
            myTextViewAlbumDetailsPleaseWait.setVisibility(View.GONE);
            if (data != null) {
                boolean autoCloseApp = data.getBooleanExtra("AutoCloseApp", false);
                if (autoCloseApp) {
                    Intent intent = new Intent();
                    intent.putExtra("AutoCloseApp", true);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // CompleteDownload records whether the slide show was on.
                    boolean callPlayer = data.getBooleanExtra("CompleteDownload", false);
                    if (callPlayer) {
                        myTextViewAlbumDetailsPleaseWait.setVisibility(View.VISIBLE);
                        myIsSlideShowOn = data.getBooleanExtra("slide_show_on", false);
                    }
                }
            }
        } else if (requestCode == CommonUtils.PLAYER_ACTIVITY_REQUEST_CODE) {
            if (data != null) {
                boolean autoCloseApp = data.getBooleanExtra("AutoCloseApp", false);
                if (autoCloseApp) {
                    Intent intent = new Intent();
                    intent.putExtra("AutoCloseApp", true);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    final File completeFile = new File(myAlbumData.completeFilePath);
                    final String completeFileBasePath = completeFile.getParent();
                    // After the player, videos.json is rebuilt from the album folder. A failed
                    // write shows an alert that finishes the activity.
                    boolean result = writeExistingVideoJsonFile(completeFileBasePath);
                    if (!result) {
                        CommonUtils.showAlertDialogWithFinishActivity(this,
                                "2004 - Error : Unable to write album file, Please try again.",
                                CommonUtils.AlertTitle, true, CommonUtils.NO_RESULT, null);
                    }
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes only when the orientation value really changed, so other configuration
        // changes skip the measurement.
        if (newConfig.orientation != myCurrentOrientation) {
            myCurrentOrientation = newConfig.orientation;
            this.onOrientationChange(myCurrentOrientation);
        }
    }

    /**
     * Works in dp: screen height minus myBottomViewHeightDP minus the fragment container height,
     * capped at the screen width and floored at the minimum. Example: 800 dp high with a 100 dp
     * container gives 800 - 230 - 100 = 470; a 360 dp width caps it to 360, which stays above the
     * 200 floor.
     */
    private void onOrientationChange(final int theOrientation) {
        Point size = new Point();
        this.getWindowManager().getDefaultDisplay().getSize(size);

        int heightDp = CommonUtils.pixalToDps(this, size.y);
        int previewHeightDP = heightDp - myBottomViewHeightDP - CommonUtils.pixalToDps(this, CommonUtils.cuBottomViewHeight);
        int widthDP = CommonUtils.pixalToDps(this, size.x);

        previewHeightDP = Math.min(previewHeightDP, widthDP);
        if (previewHeightDP <= myMinimumPreviewHeightDP) {
            previewHeightDP = myMinimumPreviewHeightDP;
        }
    }

    @Override
    public void FragmentButtonClickOneComplete(String theFragmentJson, String theId, View v) {

    }

    @Override
    public void FragmentButtonClickTwoComplete(String theFragmentJson, String theId, View v) {
        // The second and third fragment buttons both run viewClick, passing false and true
        // respectively.
        viewClick(false);
    }

    @Override
    public void FragmentButtonClickThreeComplete(String theFragmentJson, String theId, View v) {
        viewClick(true);
    }

    @Override
    public void FragmentButtonClickFourComplete(String theFragmentJson, String theId, View v) {
        // The default text shares the album name and its id as the key; for .xcomplete albums the
        // key is left out and the photographer's name and mobile number are given instead.
        String message = "To view my Album '" + myAlbumName + "' download \"Album Xpress\" app from http://download.example/app" +
                "\nUse Foto Key '" + myAlbumId + "'.";
        if (myAlbumData.completeFilePath.endsWith(".xcomplete")) {
            message = "To view the album '" + myAlbumName + "' download \"Album Xpress\" app from http://download.example/app" +
                    "\nYou can get Foto Key by calling " + myPhotographerName + " on mobile: " + myPhotographerPhone + ".";
        }
        shareClick(message);
    }

    @Override
    public void FragmentButtonClickFiveComplete(String theFragmentJson, String theId, View v) {
        // For .xcomplete albums only an informational alert is shown; any other album goes to the
        // packaging dialog.
        if (myAlbumData.completeFilePath.endsWith(".xcomplete")) {
            String message = "To view the album '" + myAlbumName + "' download \"Album Xpress\" app from PlayStore." +
                    " You can get Foto Key by calling " + myPhotographerName + " on mobile: " + myPhotographerPhone + ".";

            CommonUtils.showAlertDialogWithFinishActivity(this,
                    message, CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
        } else {
            callShareToAxDialog(AlbumDetailsActivity.this);
        }
    }

    /**
     * Method to call a Dialog Box to ask user about continue share to ax or not.
     *
     * @param ctx: The Context
     */
    private void callShareToAxDialog(Context ctx) {
        // Asks before packaging, since zipping copies the whole album.
        final Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_share_to_ax);

        TextView textViewDialogShareMessage = (TextView) dialog.findViewById(R.id.textViewDialogShareMessage);
        Button buttonDialogShareAlbumCancel = (Button) dialog.findViewById(R.id.buttonDialogShareAlbumCancel);
        Button buttonDialogShareAlbumContinue = (Button) dialog.findViewById(R.id.buttonDialogShareAlbumContinue);

        String message = "This will package the album '" + myAlbumName + "' to share for Album Xpress on another device." +
                " This can take longer time depending on total file size of Album. Do you want to continue?";
        textViewDialogShareMessage.setText(message);

        buttonDialogShareAlbumCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        buttonDialogShareAlbumContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An existing package for this album in SendAlbums leads to the delete prompt
                // first; otherwise packaging starts at once. Either way this dialog closes.
                String sendAlbumFolderPath = CommonUtils.SDCardBasePath + "/SendAlbums/" + myAlbumId + ".DgAlbum";
                File sendAlbumFilePath = new File(sendAlbumFolderPath);
                if (sendAlbumFilePath.exists()) {
                    callDeleteShareItem(AlbumDetailsActivity.this);
                } else {
                    new LongRunningZip(AlbumDetailsActivity.this).execute();
                }
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Method to call a Dialog Box to ask user about continue delete share item.
     *
     * @param ctx: The Context.
     */
    private void callDeleteShareItem(Context ctx) {
        final Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_continue_delete_share);

        TextView textViewDialogDeleteShareAlbumMessage = (TextView) dialog.findViewById(R.id.textViewDialogDeleteShareAlbumMessage);
        Button buttonDialogDeleteShareAlbumYes = (Button) dialog.findViewById(R.id.buttonDialogDeleteShareAlbumYes);
        Button buttonDialogDeleteShareAlbumNo = (Button) dialog.findViewById(R.id.buttonDialogDeleteShareAlbumNo);

        buttonDialogDeleteShareAlbumYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Yes clears the SendAlbums folder through the helper before packaging; No
                // packages anyway, and the new zip replaces the old file because FileOutputStream
                // truncates an existing file.
                String sendAlbumFolderPath = CommonUtils.SDCardBasePath + "/SendAlbums";
                CommonUtils.DeleteRecursiveFolder(new File(sendAlbumFolderPath), false, true);
                new LongRunningZip(AlbumDetailsActivity.this).execute();
                dialog.cancel();
            }
        });

        buttonDialogDeleteShareAlbumNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new LongRunningZip(AlbumDetailsActivity.this).execute();
                dialog.cancel();
            }
        });
        dialog.show();
    }


    /**
     * This method shares the DgAlbum to external sharing option, like Bluetooth, Email, etc.
     *
     * @param theSendAlbumFolderPath: Packages DgAlbum file path.
     */
    private void shareAlbumWithExternalSharing(String theSendAlbumFolderPath) {
        Intent intentShareFile = new Intent(Intent.ACTION_SEND);
        File fileWithinMyDir = new File(theSendAlbumFolderPath);
        if (fileWithinMyDir.exists()) {
            intentShareFile.setType("application/*");
            intentShareFile.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + theSendAlbumFolderPath));
            intentShareFile.putExtra(Intent.EXTRA_SUBJECT, "Sharing File...");
            intentShareFile.putExtra(Intent.EXTRA_TEXT, "Sharing File...");
            startActivity(Intent.createChooser(intentShareFile, "Share File"));
        }
    }


    /**
     * This task packs the album files and photographer files into a DgAlbum for external sharing.
     */
    private class LongRunningZip extends AsyncTask<Void, Void, Boolean> {

        /**
         * Progress dialog built in the constructor with the activity context, shown in
         * onPreExecute and dismissed in onPostExecute on the UI thread.
         */
        private ProgressDialog dialog;
        private String myMessage = "";
        /**
         * Output zip path, SendAlbums/<albumId>.DgAlbum, used both for writing in the background
         * and for sharing afterwards.
         */
        final String sendAlbumFilePath = CommonUtils.SDCardBasePath + "/SendAlbums/" + myAlbumId + ".DgAlbum";

        /**
         * The constructor.
         *
         * @param ctx: The context.
         */
        public LongRunningZip(Context ctx) {
            dialog = new ProgressDialog(ctx);
        }

        /*
         * (non-Javadoc)
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        protected void onPreExecute() {
            dialog.setMessage("Please wait while packaging Album \u2026");
            dialog.show();
        }

        /*
         * (non-Javadoc)
         * @see android.os.AsyncTask#doInBackground(java.lang.Object[])
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            // Copies the album folder to staging/<albumId> and the photographer folder to
            // staging/<albumId>/<photographerId>, then zips staging/<albumId>, so the package
            // holds the album files with the photographer folder nested inside.
            Boolean result = true;
            String albumFolderPath = CommonUtils.SDCardBasePath + "/Album/" + myAlbumId;
            File albumFolderFile = new File(albumFolderPath);
            String photographerFolderPath = CommonUtils.SDCardBasePath + "/Photographer/" + myPhotographerId;
            File photographerFolderFile = new File(photographerFolderPath);
            String zipAlbumFolderPath = mySendAlbumZipFile + "/" + myAlbumId;
            File zipAlbumFile = new File(zipAlbumFolderPath);
            String zipPhotographerFolderPath = mySendAlbumZipFile + "/" + myAlbumId + "/" + myPhotographerId;
            File zipPhotographerFile = new File(zipPhotographerFolderPath);
            String sendAlbumFolderPath = CommonUtils.SDCardBasePath + "/SendAlbums";
            File sendAlbumFile = new File(sendAlbumFolderPath);

            try {
                // A missing staging folder gives message 2007 without copying anything.
                if (mySendAlbumZipFile.exists()) {
                    CommonUtils.copyDirectoryOrFile(albumFolderFile, zipAlbumFile);
                    CommonUtils.copyDirectoryOrFile(photographerFolderFile, zipPhotographerFile);
                    zipDir(sendAlbumFilePath, mySendAlbumZipFolderPath + "/" + myAlbumId);
                } else {
                    myMessage = "2007 - Error : Unable to copy album, Please try again.";
                    result = false;
                }
            } catch (IOException e) {
                e.printStackTrace();
                myMessage = "2008 - Error : Unable to copy album, Please try again.";
                result = false;
            } catch (Exception e) {
                myMessage = "2009 - Error : Unable to package album, Please try again.";
                result = false;
                e.printStackTrace();
            }
            return result;
        }

        /*
         * (non-Javadoc)
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the UI thread: on success the zip is shared and the staging copy deleted; on
            // failure only the stored message is shown.
            dialog.dismiss();
            if (result) {
                shareAlbumWithExternalSharing(sendAlbumFilePath);   // Method to share the DgAlbum to external sharing option
                CommonUtils.DeleteRecursiveFolder(mySendAlbumZipFile, false, true); // Once compression of zip done, then delete the folder.
            } else {
                CommonUtils.showAlertDialogWithFinishActivity(AlbumDetailsActivity.this, myMessage,
                        CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
            }
        }
    }


    /**
     * Zip directory.
     *
     * @param zipFileName: Name of Zip file.
     * @param dir:         Directory to compress.
     * @throws Exception
     */
    private static void zipDir(String zipFileName, String dir) throws Exception {
        // Entry names are made relative to the source folder's absolute path; the stream is closed
        // in finally even when adding files throws.
        File dirObj = new File(dir);
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFileName));
        System.out.println("Creating : " + zipFileName);
        String srcPath = dirObj.getAbsolutePath();
        try {
            addDir(dirObj, out, srcPath);
        } finally {
            out.close();
        }
    }

    /**
     * Add directory.
     *
     * @param dirObj: The directory to add.
     * @param out:    The ZipOutputStream object.
     * @param theParentPath: Path removed from the start of each entry name.
     * @throws IOException Signals that an I/O exception has occurred.
     */
    static void addDir(File dirObj, ZipOutputStream out, String theParentPath) throws IOException {
        // Walks folders depth-first and writes only files as entries, so empty folders leave no
        // trace. Each name is the absolute path with theParentPath removed, keeping the leading
        // slash: with parent /s/42 the file /s/42/9/9.json becomes entry /9/9.json.
        File[] files = dirObj.listFiles();
        byte[] tmpBuf = new byte[1024];

        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                addDir(files[i], out, theParentPath);
                continue;
            }
            FileInputStream in = new FileInputStream(files[i].getAbsolutePath());
            System.out.println(" Adding: " + files[i].getAbsolutePath());
            String filePath = files[i].getAbsolutePath().replace(theParentPath, ""); // Remove parent path from ZipEntry for more organised packaging
            out.putNextEntry(new ZipEntry(filePath));
            int len;
            // Copies in 1024-byte chunks until read returns -1, which is the only non-positive
            // value read returns here since the buffer is never empty.
            while ((len = in.read(tmpBuf)) > 0) {
                out.write(tmpBuf, 0, len);
            }
            out.closeEntry();
            in.close();
        }
    }

    /**
     * Custom Adapter
     */
    private class FotoAdapter extends BaseAdapter {
        /**
         * Builds grid cells and keeps the three shared selection lists in step with the photo list
         * as positions are bound.
         */
        private LayoutInflater mInflater;
        private Context context;
        private ImageLoader imageLoaderSdCard;

        /**
         * Instantiates a new foto adapter.
         *
         * @param ctx the context
         */
        public FotoAdapter(Context ctx) {
            mInflater = LayoutInflater.from(ctx);
            context = ctx;
            // Loader for grid thumbnails, separate from the activity's photographer loader.
            imageLoaderSdCard = new ImageLoader(getApplicationContext(), CommonUtils.IMAGE_LOAD_FROM_FILE, 400,
                    R.drawable.damaged_image, CommonUtils.AppFolderName + "/cacheSdCard");
            // A new adapter starts with no selections counted.
            myTotalSelectedImages = 0;
        }

        /* (non-Javadoc)
         * @see android.widget.Adapter#getCount()
         */
        @Override
        public int getCount() {
            return myArrayListFotoData.size();
        }

        /* (non-Javadoc)
         * @see android.widget.Adapter#getItem(int)
         */
        @Override
        public Object getItem(int position) {
            return myArrayListFotoData.get(position);
        }

        /* (non-Javadoc)
         * @see android.widget.Adapter#getItemId(int)
         */
        @Override
        public long getItemId(int position) {
            // Uses the position as the id, since the photo entries carry no stable id of their
            // own.
            return position;
        }

        /* (non-Javadoc)
         * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates a cell and caches its views in a ViewHolder only when no recycled view is
            // given; recycled views reuse their holder.
            View view = convertView;
            if (view == null) {
                view = mInflater.inflate(R.layout.foto_item_layout, null);
                ViewHolder newHolder = new ViewHolder();
                newHolder.relativeLayoutAlbumItemMain = (RelativeLayout) view.findViewById(R.id.relativeLayoutAlbumItemMain);
                newHolder.imageViewAlbumItemCover = (ImageView) view.findViewById(R.id.imageViewAlbumItemCover);
                newHolder.imageViewphotoSelection = (ImageView) view.findViewById(R.id.imageViewPhotoSelection);
                newHolder.textViewPhotoGalleryItemPath = (TextView) view.findViewById(R.id.textViewPhotoGalleryItemPath);
                newHolder.textViewPhotoGalleryItemId = (TextView) view.findViewById(R.id.textViewPhotoGalleryItemId);
                view.setTag(newHolder);
            }

            if (view != null) {
                final ViewHolder holder = (ViewHolder) view.getTag();
                // Position tags are stored under R.string.position as the key.
                view.setTag(R.string.position, position);

                holder.imageViewAlbumItemCover.setTag(R.string.position, position);

                // Path and id are written into the cell's text views and then read back from them
                // to fill thumbArrayPath and thumbArrayId.
                holder.textViewPhotoGalleryItemPath.setText(myArrayListFotoData.get(position).filePath);
                holder.textViewPhotoGalleryItemId.setText(myArrayListFotoData.get(position).fileId.toString());

                // Pads thumbSelection with false up to this position; with size 2, binding
                // position 4 adds false at 2, 3 and 4, so get(position) is always valid
                // afterwards.
                int selectPhotos = thumbSelection.size();
                if (position + 1 <= selectPhotos) {
                    if (thumbSelection.get(position)) {
                        holder.imageViewphotoSelection.setVisibility(View.VISIBLE);
                    } else {
                        holder.imageViewphotoSelection.setVisibility(View.INVISIBLE);
                    }
                } else {
                    for (int thumb = selectPhotos; thumb <= position; thumb++) {
                        thumbSelection.add(thumb, false);
                    }
                    holder.imageViewphotoSelection.setVisibility(View.INVISIBLE);
                }
                // Same padding for paths with "" before storing this cell's path at its position.
                selectPhotos = thumbArrayPath.size();
                if (position + 1 <= selectPhotos) {
                    thumbArrayPath.set(position, holder.textViewPhotoGalleryItemPath.getText().toString());
                } else {
                    for (int thumb = selectPhotos; thumb <= position; thumb++) {
                        thumbArrayPath.add(thumb, "");
                    }
                    thumbArrayPath.set(position, holder.textViewPhotoGalleryItemPath.getText().toString());
                }

                // Same padding for ids with 1L; only this position is overwritten, so skipped
                // positions keep 1L until they are bound.
                selectPhotos = thumbArrayId.size();
                if (position + 1 <= thumbArrayId.size()) {
                    thumbArrayId.set(position, Long.valueOf(holder.textViewPhotoGalleryItemId.getText().toString()));
                } else {
                    for (int thumb = selectPhotos; thumb <= position; thumb++) {
                        thumbArrayId.add(thumb, 1L);
                    }
                    thumbArrayId.set(position, Long.valueOf(holder.textViewPhotoGalleryItemId.getText().toString()));
                }

                // A recycled view gets the picture for its new position, as the loader is called
                // on every bind.
                imageLoaderSdCard.DisplayImage(myArrayListFotoData.get(position).filePath, holder.imageViewAlbumItemCover);

                // Set anew on each bind so a recycled view acts on its current position, not the
                // one it was built for.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int intId = position;
                        // In check-box mode a tap toggles the mark and the counter; selecting is
                        // refused with a toast once the limit is reached, unless the limit is 0.
                        if (myShowCheckBox) {
                            if (intId + 1 <= thumbSelection.size()) {
                                if (thumbSelection.get(intId)) {
                                    holder.imageViewphotoSelection.setVisibility(View.INVISIBLE);
                                    thumbSelection.set(intId, false);
                                    myTotalSelectedImages--;
                                } else {
                                    if ((myTotalSelectedImages >= myMaxSelectionAllowed) && (myMaxSelectionAllowed != 0)) {
                                        Toast.makeText(context, "Error : Max selection limit reached.", Toast.LENGTH_LONG).show();
                                    } else {
                                        // Checkbox selected case
                                        holder.imageViewphotoSelection.setVisibility(View.VISIBLE);
                                        if (intId + 1 <= thumbSelection.size()) {
                                            thumbSelection.set(intId, true);
                                            myTotalSelectedImages++;
                                        } else {
                                            thumbSelection.add(intId, true);
                                            myTotalSelectedImages++;
                                        }
                                    }
                                }
                            } else {
                                if ((myTotalSelectedImages >= myMaxSelectionAllowed) && (myMaxSelectionAllowed != 0)) {
                                    Toast.makeText(context, "Error : Max selection limit reached.", Toast.LENGTH_LONG).show();
                                } else {
                                    holder.imageViewphotoSelection.setVisibility(View.VISIBLE);
                                    if (intId + 1 <= thumbSelection.size()) {
                                        thumbSelection.set(intId, true);
                                        myTotalSelectedImages++;
                                    } else {
                                        thumbSelection.add(intId, true);
                                        myTotalSelectedImages++;
                                    }
                                }
                            }
                        } else {
                            // Single-pick mode returns just this photo's path and id, each
                            // followed by "|", plus both positions from the intent, then finishes.
                            String selectImages = thumbArrayPath.get(intId) + "|";
                            String selectImageIds = thumbArrayId.get(intId) + "|";
                            Intent data = new Intent();
                            data.putExtra("Position", myCoverPicturePosition);
                            data.putExtra("SelectedPosition", mySelectedPosition);
                            myImageDataListInfo.setImageList(selectImages);
                            myImageDataListInfo.setImageId(selectImageIds);

                            data.putExtra("com.valviria.fx.fotoxpresslib.IMAGEDATA_LIST_INFO_EXTRA", myImageDataListInfo);

                            setResult(RESULT_OK, data);
                            finish();
                        }
                    }
                });
            }
            return view;
        }

        /**
         * The Class ViewHolder.
         */
        class ViewHolder {
            /**
             * Cached views of one cell, stored as the view's plain tag.
             */
            RelativeLayout relativeLayoutAlbumItemMain;
            ImageView imageViewAlbumItemCover;
            ImageView imageViewphotoSelection;
            TextView textViewPhotoGalleryItemPath;
            TextView textViewPhotoGalleryItemId;
        }
    }
}
