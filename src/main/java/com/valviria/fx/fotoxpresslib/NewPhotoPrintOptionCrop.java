package com.valviria.fx.fotoxpresslib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class NewPhotoPrintOptionCrop extends Activity implements
		LongRunningRotateBitmap.LongRunningRotateBitmapHandler,
		LongRunningCroppedBitmap.LongRunningCroppedBitmapHandler,
		ButtonsFragment.FragmentButtonClickHandler {

	/**
	 * Title passed to CommonUtils.showAlertDialog for the size and edit errors.
	 */
	private final String TAG = "Photo Print Options";

	private int imageHeight;
	private int imageWidth;

	/**
	 * Deserialized from the intent in onCreate and forwarded to PhotoPrintEdit; its
	 * myValviRiaAviaryPath folder is where getNextFileName places new file names.
	 */
	private CommonUtils comUtils;
	/**
	 * True from onCreate until the first onWindowFocusChanged, which records the image layout's
	 * size exactly once.
	 */
	private boolean onlyOnce;
	private int imageViewHeight;
	private int imageViewWidth;

	private Button buttonPhotoprintOptionsDone;
	private Button buttonPhotoprintOptionsBack;
	private Button buttonPhotoprintOptionsMinus;
	private Button buttonPhotoprintOptionsPlus;
	private Button buttonPhotoprintOptionsNoofCopies;
	private EditText editTextPhotoprintOptionsNoofCopies;

	ImageLoader imageLoader;

	/**
	 * Set by reloadImageView only on a first load, and kept only while the computed crop trims no
	 * more than 10 pixels of width or height. LongRunningRotateBitmapComplete reads it to accept
	 * the prepared photo as the crop without any user editing, then clears it.
	 */
	private boolean isLoadDirectCropMode = false;

	private int cropVertical;
	private int cropHorizontal;
	JSONObject myCompanyJSONObject = null;
	/**
	 * Path of the last successful crop output, set by LongRunningCroppedBitmapComplete. Done falls
	 * back to myTextPhotoprintItemPathEdited while it is empty or names no file.
	 */
	String myUpdatedFilePath = "";
	/**
	 * Fixed capture file Temp/Crop/<mySelectedType>.jpg under the external storage root, built in
	 * addPhotoPrintImageView; capturedIt writes here and the camera result reads from here.
	 */
	String myCameraImageFilePath = "";

	private TextView textViewPhotoprintOptionsPrice;

	private Button buttonPhotoPrintsOptionCropPhotoEdit;

	boolean editMode = false;

	/**
	 * Overwritten from the SelectedType extra; it names the InputImage subfolder and is the base
	 * name of the capture file and of the working file that setDetailsImageOfField and saveClicked
	 * write.
	 */
	String mySelectedType = "PhotoPrint";

	ImageView imageViewKhazanaAdd;
	// Start - In Place Camera
	private ImageView myCurrentCameraSnapButton;
	private ImageView myCurrentCameraChangeButton;
	private View myViewSquare;
	private View myViewSquareFaceDetection;
	private FrameLayout myCurrentCameraFrameLayout;
	/**
	 * Open camera, or null when none is held; clearCamera releases it and sets it back to null.
	 */
	private Camera myCameraObject;
	private ImageView myCurrentPhotoImage;
	private TextView myCurrentPhotoImageTextHint;
	private ScaleImageView myCurrentScaleImageView;
	private Button myEditCropButton;
	LockableScrollView myScrollViewPhotoPrintOptionCropPic;
	/**
	 * Id handed to Camera.open, switched between the back and front facing constants by the change
	 * button. It is also passed to rotateJpegBitmap as the mirror flag, where the front-facing
	 * constant 1 turns on the horizontal flip.
	 */
	private int myCurrentCameraId;
	// Ends - In Place Camera
	private String myOutputFilePath = null;
	/**
	 * Size of the image layout, captured once the window has focus; resetImageLayoutView fits the
	 * image into it.
	 */
	private int myRelativeLayoutWidth;
	private int myRelativeLayoutHeight;

	ImageView imageView2;

	TextView textViewPhotoPrintsOptionsSize;
	TextView textViewNewPhotoPrintsOptionCropNoOfCopies;

	String photoSource = "";

	/**
	 * External storage root; every InputImage and Temp/Crop path in this class is built on it.
	 */
	String root_sd;
	/**
	 * Path whose extension decides the extension of the crop output file that saveClicked names.
	 */
	private String mySelectedImagePath = "";

	RelativeLayout myRelativeLayoutImageFirstActivity;
	private ImageView myImageViewScaleCall; // Scale Image Edit button

	/**
	 * Child indices inside myRelativeLayoutImageFirstActivity. addPhotoPrintImageView inserts each
	 * view at its index in ascending order, and every getChildAt cast in this class relies on that
	 * order; inserting another child before them would shift the indices and break the casts.
	 */
	final int IMAGE_VIEW_FIELD_POSITION = 0;
	final int FRAME_LAYOUT_FIELD_POSITION = 1;
	final int IMAGE_BUTTON_CAMERA_SNAP_POSITION = 2;
	final int IMAGE_BUTTON_CAMERA_CHANGE_POSITION = 3;
	final int TEXT_VIEW_FIELD_POSITION = 4;
	final int SCALE_IMAGE_VIEW_FIELD_POSITION = 5;
	final int IMAGEVIEW_SCALE_CALL_IMAGE_POSITION = 6;
	final int BTN_INFO_POSITION = 7;
	final int BTN_EDIT_CROP_POSITION = 8;
	final int VIEW_SQUARE_POSITION = 9;
	final int VIEW_SQUARE_FACE_DETECTION = 10;
	final int TEXT_VIEW_MSG_POSITION = 11;
	final int TEXT_VIEW_CAPTION_POSITION = 12;

	private float mx, my;
	/**
	 * Distance between two fingers at the previous zoom step; it starts at 0, so the first
	 * handleZoom call with the fingers apart zooms in by one step when one remains.
	 */
	private float myFingerSpace;
	/**
	 * Degrees returned by setCameraDisplayOrientation; 90 or 270 swaps the preview's width and
	 * height, and capturedIt rotates the captured JPEG by this amount.
	 */
	private int myCurrentCameraDisplayOrientation;
	/**
	 * Only resetImageLayoutView reads this field; reloadImageView decodes into a local variable
	 * with the same name.
	 */
	private Bitmap bm = null;
	private Spinner spinnerPhotoPrintNoOfCopies = null;

	Switch switchPhotoprintOptionsApplytoAll;

	String myGetFragmentString = "";
	private Spinner spinnerPhotoPrintOptions = null;

	/**
	 * Position of the applied print size, -1 before any, so the first selection always differs
	 * from it and is processed. It is also the index updateMe and the Done check use for the
	 * minimum size.
	 */
	private int iCurrentSelection = -1;

	private String textPhotoprintItemSize;
	/**
	 * Photo currently shown for this item. It starts as the incoming path and is replaced by
	 * gallery picks, camera captures and validated PhotoPrintEdit results; Done copies it when no
	 * crop output exists.
	 */
	private String myTextPhotoprintItemPathEdited;
	private String myAviaryInputFilePath = "";
	private String myAviaryOutputFilePath = "";
	Uri myAviaryPhotoEditFileUri = null;

	private int myImageWidth;
	private int myImageHeight;
	/**
	 * Pixel limits of the chosen size, filled by selectRequiredSize and 0 until a size has been
	 * applied. Max values go to PhotoPrintEdit, min values to the crop task and the result.
	 */
	private int maxWidth;
	private int maxHeight;
	private int minWidth;
	private int minHeight;

	/**
	 * Ratio of the selected size as listed. reloadImageView may swap the CommonUtils copies to fit
	 * the photo's orientation but leaves these unchanged.
	 */
	private float ratioWidth;
	private float ratioHeight;
	/**
	 * Item index supplied by the caller and handed back unchanged in both the edit request and the
	 * result.
	 */
	private int intPhotoprintIndex;

	/**
	 * Parallel arrays from the intent, one entry per print size, all indexed by the same position;
	 * numbers arrive as strings and are parsed where used.
	 */
	private String[] myPrintSizeArray;
	private String[] myPrintSizeIdArray;
	private String[] myPrintDisplayNameArray;
	private String[] myPrintRatioWidthArray;
	private String[] myPrintRatioHeightArray;
	private String[] myPrintMinWidthArray;
	private String[] myPrintMinHeightArray;
	private String[] myPrintMaxWidthArray;
	private String[] myPrintMaxHeightArray;
	private String[] myPrintPerCopyPriceArray;
	private String textPhotoprintItemId;
	private String textPhotoprintItemRate;
	private String textPhotoprintItemSizeId;
	private String textPhotoprintItemDisplayName;

	private String textPhotoprintItemCopy;
	private String textPhotoprintItemPath;

	private String aviarySessionId = null;

	/**
	 * Crop values passed in by the caller and parsed in onCreate; all four are 0 when any of them
	 * is missing or not a number.
	 */
	private Rect myFullImageCropRect;
	private int myCropPosX;
	private int myCropPosY;
	private int myCropWidth;
	private int myFullImageWidth;
	private int myFullImageHeight;
	private int myCropHeight;
	/**
	 * Crop rectangle in pixels of the decoded photo, recomputed by reloadImageView on each load or
	 * size change and sent out as decimal strings.
	 */
	int myPosX = 0;
	int myPosY = 0;
	int myCropW = 0;
	int myCropH = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_photo_print_option_crop);
		// Lets onWindowFocusChanged measure the image layout the first time the window gets focus.
		onlyOnce = true;
		root_sd = Environment.getExternalStorageDirectory().toString();

		ButtonsFragment bf;

		// The extras must be present: the CommonUtils object, the item values and all size arrays
		// are read from them, and the price parsing below throws on a missing rate or copy count.
		Bundle bundle = getIntent().getExtras();

		// as to read whether its landscape mode or potrait mode
		CommonUtils.setLandscapeViewValue(this);

		comUtils = (CommonUtils) bundle
				.getSerializable("com.valviria.fx.fotoxpresslib.COMMONUTILS_EXTRA");

		mySelectedType = bundle.getString("SelectedType");
		textPhotoprintItemId = bundle.getString("PhotoPrintId");
		textPhotoprintItemRate = bundle.getString("PhotoprintItemRate");
		textPhotoprintItemSizeId = bundle.getString("PhotoprintItemSizeId");
		textPhotoprintItemSize = bundle.getString("PhotoprintItemSize");
		textPhotoprintItemDisplayName = bundle
				.getString("PhotoprintItemDisplayName");
		textPhotoprintItemCopy = bundle.getString("PhotoprintItemCopy");
		textPhotoprintItemPath = bundle.getString("PhotoprintItemPath");
		myTextPhotoprintItemPathEdited = textPhotoprintItemPath;
		intPhotoprintIndex = bundle.getInt("PhotoprintIndex");

		// Integer.valueOf throws NumberFormatException for a missing or non-numeric string, so one
		// bad crop value resets all four to 0.
		try {
			myCropPosX = Integer.valueOf(bundle
					.getString("textPhotoprintOptionsCropPosX"));
			myCropPosY = Integer.valueOf(bundle
					.getString("textPhotoprintOptionsCropPosY"));
			myCropWidth = Integer.valueOf(bundle
					.getString("textPhotoprintOptionsCropWidth"));
			myCropHeight = Integer.valueOf(bundle
					.getString("textPhotoprintOptionsCropHeight"));
		} catch (Exception e1) {
			myCropPosX = 0;
			myCropPosY = 0;
			myCropWidth = 0;
			myCropHeight = 0;
		}

		// All ten arrays must have the same length and order, because one position indexes them
		// together; the size adapter and the size popup take their count from myPrintSizeArray.
		myPrintSizeIdArray = bundle.getStringArray("printSizeIdArray");
		myPrintSizeArray = bundle.getStringArray("printSizeArray");
		myPrintDisplayNameArray = bundle.getStringArray("printDisplayNameArray");

		myPrintRatioWidthArray = bundle.getStringArray("printRatioWidthArray");
		myPrintRatioHeightArray = bundle
				.getStringArray("printRatioHeightArray");
		myPrintMinWidthArray = bundle.getStringArray("printMinWidthArray");
		myPrintMinHeightArray = bundle.getStringArray("printMinHeightArray");
		myPrintMaxWidthArray = bundle.getStringArray("printMaxWidthArray");
		myPrintMaxHeightArray = bundle.getStringArray("printMaxHeightArray");
		myPrintPerCopyPriceArray = bundle
				.getStringArray("printPerCopyPriceArray");

		if (myCropWidth > 0 && myCropHeight > 0) {
		}

		myRelativeLayoutImageFirstActivity = (RelativeLayout) findViewById(R.id.RelativeLayoutNewPhotoPrintsOptionCropImages);

		myScrollViewPhotoPrintOptionCropPic = (LockableScrollView) findViewById(R.id.scrollViewPhotoPrintOptionCropPic);
		textViewPhotoprintOptionsPrice = (TextView) findViewById(R.id.textViewNewPhotoPrintsOptionCropPrice);
		// Price is the per-copy rate times the copy count, both parsed from strings; rate 2.5 and
		// copies 4 give 10.0, formatted by amount_display_format and prefixed with the currency
		// symbol.
		String displayAmt = String
				.format(getResources().getString(
						R.string.amount_display_format), Float
						.valueOf(textPhotoprintItemRate)
								* Integer.valueOf(textPhotoprintItemCopy));
		textViewPhotoprintOptionsPrice.setText(String.format(
				"Amount %s%s", CommonUtils.dispCurrency, displayAmt));
		spinnerPhotoPrintOptions = (Spinner) findViewById(R.id.spinnerPhotoPrintsCropOption);
		spinnerPhotoPrintOptions.setAdapter(new PhotoPrintOptionItemAdapter(this));
		readCompanyJson();
		imageLoader = new ImageLoader(this, CommonUtils.IMAGE_LOAD_FROM_FILE, 150, R.drawable.damaged_image,
				"");
		editMode = true;
		myFingerSpace = 0;

		textViewPhotoPrintsOptionsSize = (TextView) findViewById(R.id.textViewPhotoPrintsOptionsSize);
		textViewNewPhotoPrintsOptionCropNoOfCopies = (TextView) findViewById(R.id.textViewNewPhotoPrintsOptionCropNoOfCopies);
		imageView2 = (ImageView) findViewById(R.id.imageView2);
		imageViewKhazanaAdd = (ImageView) findViewById(R.id.imageViewKhazanaAdd);
		switchPhotoprintOptionsApplytoAll = (Switch) findViewById(R.id.switchNewPhotoPrintsOptionCropApplytoAll);

		// Set Image Information - Start
		CommonUtils.setImageViewMaxWidthHeight(this);
		addPhotoPrintImageView();
		// Set Image Information - End

		FrameLayout frameLayoutContainer = (FrameLayout) findViewById(R.id.frameLayoutContainer);

		android.view.ViewGroup.LayoutParams flparms = frameLayoutContainer
				.getLayoutParams();
		// The bottom fragment container takes its height from CommonUtils.cuBottomViewHeight.
		flparms.height = CommonUtils.cuBottomViewHeight;
		frameLayoutContainer.setLayoutParams(flparms);

		// JSON describing the bottom ButtonsFragment. The entry with Id 4 is updated with the copy
		// count through CommonUtils.updateView; selectRequiredCopies and selectRequiredSize later
		// update Id 4 and Id 2 in this same string and push it to the fragment with
		// initializeFragment.
		myGetFragmentString = CommonUtils.readFileFromAssets(
				"SelectDesignOptionFragmentJson.json", this);
		myGetFragmentString = CommonUtils.updateView(myGetFragmentString, "Id",
				"4", "ButtonSymbol", "", textPhotoprintItemCopy);

		spinnerPhotoPrintOptions
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parentView,
							View selectedItemView, int position, long id) {
						// Size changes from the spinner take the same path as the size popup.
						selectRequiredSize(position);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parentView) {
					}

				});

		spinnerPhotoPrintNoOfCopies = (Spinner) findViewById(R.id.spinnerNewPhotoPrintsOptionCropCopies);
		// 999 entries show copies 1 to 999; the position is the count minus one, so copies "3"
		// selects position 2.
		spinnerPhotoPrintNoOfCopies
				.setAdapter(new PhotoPrintOptionNoofCopyAdapter(this, 999));
		spinnerPhotoPrintNoOfCopies.setSelection(Integer
				.valueOf(textPhotoprintItemCopy) - 1);
		spinnerPhotoPrintNoOfCopies
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parentView,
							View selectedItemView, int position, long id) {
						selectRequiredCopies(position);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parentView) {
					}

				});

		editTextPhotoprintOptionsNoofCopies = (EditText) findViewById(R.id.editTextNewPhotoPrintsOptionCropNoofCopies);
		editTextPhotoprintOptionsNoofCopies.setText(textPhotoprintItemCopy);

		buttonPhotoprintOptionsNoofCopies = (Button) findViewById(R.id.buttonNewPhotoPrintsOptionCropNoofCopies);
		buttonPhotoprintOptionsNoofCopies.setText(textPhotoprintItemCopy);

		buttonPhotoprintOptionsBack = (Button) findViewById(R.id.buttonNewPhotoPrintsOptionCropBack);
		buttonPhotoprintOptionsBack.setText(getResources().getString(
				R.string.commontuils_back_title));
		buttonPhotoprintOptionsBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.gc();
				finish();
			}
		});

		buttonPhotoprintOptionsDone = (Button) findViewById(R.id.buttonNewPhotoPrintsOptionCropDone);
		// Done builds the result first and then finishes even when the size check fails; in that
		// case no result is set here and the caller gets whatever was set before, RESULT_CANCELED
		// by default.
		buttonPhotoprintOptionsDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				photoPrintOptionsToAviaryOrDone(false);
				finish();
			}
		});

		switchPhotoprintOptionsApplytoAll
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						final Switch switchControl = (Switch) buttonView;

						// Turning the switch on asks for confirmation: Yes leaves it on, No turns
						// it back off, and cancelling the dialog leaves it on. Turning it off asks
						// nothing, and its state is read only when Done builds the result.
						if (isChecked == true) {
							new AlertDialog.Builder(
									NewPhotoPrintOptionCrop.this,
									CommonUtils.ALERT_DAILOG_THEME)
									.setTitle(
											getResources()
													.getString(
															R.string.activity_photo_print_options_confirm_apply_to_all)
													+ "...")
									.setMessage(
											getResources()
													.getString(
															R.string.activity_photo_print_options_confirm_apply_to_all_message))
									.setPositiveButton(
											android.R.string.yes,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {

												}
											})
									.setNegativeButton(
											android.R.string.no,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													switchControl
															.setChecked(false);
												}
											}).setCancelable(true).create()
									.show();
						}
					}
				});

		buttonPhotoPrintsOptionCropPhotoEdit = (Button) findViewById(R.id.buttonNewPhotoPrintsOptionCropPhotoEdit);
		buttonPhotoPrintsOptionCropPhotoEdit
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Starts PhotoPrintEdit; its answer comes back in onActivityResult.
						photoPrintOptionsToAviaryOrDone(true);
					}
				});

		// Added only on a fresh start; after a recreation the fragment manager restores it, and
		// later code finds it by the container id.
		if (savedInstanceState == null) {
			bf = new ButtonsFragment();
			Bundle b = new Bundle();
			b.putString("fragmentString", myGetFragmentString);
			bf.setArguments(b);

			getFragmentManager().beginTransaction()
					.add(R.id.frameLayoutContainer, bf).commit();
		}

		// The first load takes the ratio of the first size, which the size spinner shows at start.
		ratioWidth = Float.valueOf(myPrintRatioWidthArray[0]);
		ratioHeight = Float.valueOf(myPrintRatioHeightArray[0]);
		// isFirstTime true lets an already matching photo skip manual cropping through
		// isLoadDirectCropMode.
		reloadImageView(ratioWidth, ratioHeight,
				myTextPhotoprintItemPathEdited, true);

		setOrientation();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		// Keeps the new orientation in the shared CommonUtils field before the lock is reapplied.
		CommonUtils.Orientation = newConfig.orientation;
		setOrientation();
	}

	// Locks the screen to portrait unless landscape mode is enabled
	void setOrientation() {
		// MyIsLandscapeMode comes from CommonUtils.setLandscapeViewValue in onCreate.
		if (!CommonUtils.MyIsLandscapeMode) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override
	public void onBackPressed() {
		System.gc();
		super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.photo_print_options, menu);
		// Returning false keeps the inflated menu from being shown.
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		// record the size of the image layout once it has been laid out
		if (onlyOnce) {
			// Views have no size until laid out, so the width and height are read here rather than
			// in onCreate.
			myRelativeLayoutWidth = myRelativeLayoutImageFirstActivity
					.getWidth();
			myRelativeLayoutHeight = myRelativeLayoutImageFirstActivity
					.getHeight();
			onlyOnce = false;
		}
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Results of PhotoPrintEdit, started from photoPrintOptionsToAviaryOrDone, of the in-place image
	 * select, of the gallery browse and of the camera.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		boolean toSave = false;
		// PhotoPrintEdit sends back the size id, an error text, the item index and an edited path.
		if (requestCode == CommonUtils.PHOTO_PRINT_EDIT_ACTIVITY_REQUEST_CODE) {
			if (data != null) {
				if (resultCode == RESULT_OK) {

					String sizeId = data.getStringExtra("textPhotoprintItemSizeId");
					String myLastError = data.getStringExtra("myLastError");
					int intPhotoprintIndex = data.getIntExtra(
							"intPhotoprintIndex", -1);
					String textPhotoprintItemPathEdited = data
							.getStringExtra("textPhotoprintItemPathEdited");

					// An error text wins: it is shown and nothing else changes.
					if (myLastError != null && !myLastError.isEmpty()) {
						CommonUtils.showAlertDialog(NewPhotoPrintOptionCrop.this, myLastError, TAG);
					} else if (intPhotoprintIndex >= 0) {
						toSave = true;
						// An empty edited path means no new file, so the current photo and size id
						// stay as they are.
						if(!textPhotoprintItemPathEdited.isEmpty()) {
							// We got an updated image file path, so assign it to the output
							//    form fields to be sent back from this activity.
							textPhotoprintItemSizeId = sizeId;
							// updateMe checks the minimum size of the current selection before
							// reloading the photo.
							updateMe(textPhotoprintItemPathEdited);
						}
					}
				}
			}
		} else if (requestCode == CommonUtils.PHOTO_GALLERY_RECEIVE_PHOTOS_ACTIVITY_REQUEST_CODE) {
			// In-place image select
			Boolean bSuccess = false;
			if (resultCode == RESULT_OK) {
				// The picker returns an ImageDataListInfo; only its first path is used.
				ImageDataListInfo imageDataListInfo = (ImageDataListInfo) data
						.getSerializableExtra("com.valviria.fx.fotoxpresslib.IMAGEDATA_LIST_INFO_EXTRA");
				if (imageDataListInfo.getImageCount() > 0) {
					String imagepath = imageDataListInfo.getImageFilePath(0);
					if (imagepath != null && !imagepath.isEmpty()) {
						myTextPhotoprintItemPathEdited = imagepath;
						reloadImageView(ratioWidth, ratioHeight, myTextPhotoprintItemPathEdited,false);
						bSuccess = true;
					}
				}
			}
			// Any failure here, including a cancelled pick, ends in this toast.
			if(!bSuccess) {
				Toast.makeText(
						NewPhotoPrintOptionCrop.this,
						"Error - 1401 : Image / Photo selection failed, Please try again.",
						Toast.LENGTH_LONG).show();
			}
		} else if (requestCode == CommonUtils.SELECT_IMAGE_FROM_GALLERY_CODE) { // Browse gallery option
			if (data != null) {
				Uri selectedImageUri = data.getData();
				// The content Uri is turned into a file path; a path that cannot be resolved gives
				// the error toast, and a result with no data does nothing.
				String imagepath = CommonUtils.getPath(this,
						selectedImageUri);
				System.out.println("imagepath........" + imagepath);
				if (imagepath != null && !imagepath.isEmpty()) {
					myTextPhotoprintItemPathEdited = imagepath;
					reloadImageView(ratioWidth, ratioHeight, myTextPhotoprintItemPathEdited,false);
				} else {
					Toast.makeText(
							NewPhotoPrintOptionCrop.this,
							"Error - 1402 : Image / Photo selection failed, Please try again.",
							Toast.LENGTH_LONG).show();
				}
			}
		} else if (requestCode == CommonUtils.SELECT_IMAGE_FROM_CAMERA_CODE) { // Camera option
			// Only a result with no data intent is taken as a capture, and the photo is then read
			// from myCameraImageFilePath.
			if (data == null) {
				myTextPhotoprintItemPathEdited = myCameraImageFilePath;
				reloadImageView(ratioWidth, ratioHeight, myTextPhotoprintItemPathEdited,false);
			}

		}
	}

	/**
	 * Fits the image into the recorded layout size by the smaller of the two scale factors, then
	 * centres it with padding. Example: layout 600x800 and image 1200x900 give factors 0.5 and
	 * 0.89, so 0.5 wins, the scaled image is 600x450, the layout becomes 600 wide and 800 high,
	 * and the padding is 0 left and right and 175 top and bottom. The scaled bitmap is made only
	 * to read its size and is recycled at once.
	 */
	private void resetImageLayoutView() {
		// fill width and height in image view
		if (null != bm) {
			float widthRatio = (float) myRelativeLayoutWidth
					/ (float) myImageWidth;
			float heightRatio = (float) myRelativeLayoutHeight
					/ (float) myImageHeight;
			float scaleLolipop = (widthRatio <= heightRatio ? widthRatio
					: heightRatio);

			Matrix matrix = new Matrix();
			matrix.postScale(scaleLolipop, scaleLolipop);

			Bitmap scaledBitmap = Bitmap.createBitmap(bm, 0, 0, myImageWidth,
					myImageHeight, matrix, true);
			int newScaleImageWidth = scaledBitmap.getWidth();
			int newScaleImageHeight = scaledBitmap.getHeight();
			if (scaledBitmap != null)
				scaledBitmap.recycle();
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) myRelativeLayoutImageFirstActivity
					.getLayoutParams();
			params.width = newScaleImageWidth;
			params.height = myRelativeLayoutHeight;
			myRelativeLayoutImageFirstActivity.setLayoutParams(params);

			// center the scaled image with padding
			int paddingWidth = (params.width - newScaleImageWidth) / 2;
			int paddingHeight = (params.height - newScaleImageHeight) / 2;
			myRelativeLayoutImageFirstActivity.setPadding(paddingWidth,
					paddingHeight, paddingWidth, paddingHeight);

		}
	}

	/**
	 * Callback of LongRunningRotateBitmap once the photo has been prepared in Temp/Crop. In
	 * direct-crop mode a successful load is accepted as the crop at once through
	 * setImageAfterCroppedBitmap and a failed one closes the screen; the flag is then cleared so
	 * only this completion uses it.
	 */
	@Override
	public void LongRunningRotateBitmapComplete(boolean theIsBrowsePhoto,
			String theTargetFile, String theFilename, String theImagePath) {

		int error = setImageToScaleViewAfterSelection(theIsBrowsePhoto, theTargetFile,
				theFilename, theImagePath, isLoadDirectCropMode);
		if (isLoadDirectCropMode) {
			if (error == 0) {
				setImageAfterCroppedBitmap(theTargetFile, theFilename, 0, true);
			} else {
				finish();
			}
			isLoadDirectCropMode = false;
		}
	}

	/**
	 * Shows a prepared file either in the ScaleImageView for editing (browse photos) or in the
	 * plain ImageView through ImageLoader. Returns 0 on success, 1 when
	 * CommonUtils.getMaxWidthHeight gives no positive limit, and 2 when the file cannot be
	 * decoded. With isFirstTime true the hint text and Save button stay hidden, since direct-crop
	 * mode leaves edit mode right after.
	 */
	int setImageToScaleViewAfterSelection(boolean theIsBrowsePhoto,
			String theTargetFile, String theFilename,
			String theImagePath,
			boolean isFirstTime) {

		int retValue = 0;
		RelativeLayout relativeLayout = myRelativeLayoutImageFirstActivity;
		ImageView imageView = (ImageView) relativeLayout
				.getChildAt(IMAGE_VIEW_FIELD_POSITION);
		ScaleImageView scaleImageView = (ScaleImageView) relativeLayout
				.getChildAt(SCALE_IMAGE_VIEW_FIELD_POSITION);
		TextView textViewMesg = (TextView) relativeLayout
				.getChildAt(TEXT_VIEW_MSG_POSITION);
		Button btnEditCrop = (Button) relativeLayout
				.getChildAt(BTN_EDIT_CROP_POSITION);
		ImageView imageViewScaleCall = (ImageView) relativeLayout
				.getChildAt(IMAGEVIEW_SCALE_CALL_IMAGE_POSITION);

		if (theIsBrowsePhoto) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first decode reads only the dimensions, so a width that is not positive means
			// the file is not a readable image.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(theTargetFile, options);

			if (options.outWidth > 0) {

				int maxWidthHeight = CommonUtils.getMaxWidthHeight(theImagePath);
				if (maxWidthHeight > 0) {

					// The limit comes from getMaxWidthHeight on the original image path, not on
					// the prepared file, and the displayed bitmap is decoded at the resulting
					// reduced sample size.
					options.inSampleSize = CommonUtils.calculateInSampleSize(options, maxWidthHeight, maxWidthHeight, true);
					int bitmapSampleSize = options.inSampleSize; 

					options.inJustDecodeBounds = false;

					boolean isRatioPortrait, isPhotoPortrait;

					isRatioPortrait = (CommonUtils.selectedWidthRatio <= CommonUtils.selectedHeightRatio);
					isPhotoPortrait = (options.outWidth <= options.outHeight);

					// Same orientation matching as reloadImageView: when ratio and photo disagree,
					// the shared ratio is swapped and the views are resized. With
					// ImageViewMaxWidthHeight at 300, a 4x6 ratio against a 3000x2000 photo
					// becomes 6x4, the factor is 300/6 = 50, and the views become 300x200 dp
					// before dpsToPixal.
					if (isRatioPortrait != isPhotoPortrait) {
						float swapRatio;

						swapRatio = CommonUtils.selectedWidthRatio;
						CommonUtils.selectedWidthRatio = CommonUtils.selectedHeightRatio;
						CommonUtils.selectedHeightRatio = swapRatio;

						// Need to reset the bitmap width height
						float multiplyFactor;
						if(CommonUtils.selectedWidthRatio > CommonUtils.selectedHeightRatio) {
							multiplyFactor = (float) CommonUtils.ImageViewMaxWidthHeight / CommonUtils.selectedWidthRatio;	
						} else {
							multiplyFactor = (float) CommonUtils.ImageViewMaxWidthHeight / CommonUtils.selectedHeightRatio;
						}

						CommonUtils.requiredImageViewWidthInPixel = Math.round(CommonUtils.selectedWidthRatio * multiplyFactor);
						CommonUtils.requiredImageViewHeightInPixel = Math.round(CommonUtils.selectedHeightRatio * multiplyFactor);

						RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(
								CommonUtils.dpsToPixal(this,CommonUtils.requiredImageViewWidthInPixel),
								CommonUtils.dpsToPixal(this,CommonUtils.requiredImageViewHeightInPixel));
						imageLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
						imageLayoutParams.setMargins(0, CommonUtils.dpsToPixal(this, 40), 0, 0);
						imageView.setLayoutParams(imageLayoutParams);
						scaleImageView.setLayoutParams(imageLayoutParams);
					}

					Bitmap sampledBitmap = BitmapFactory.decodeFile(theTargetFile, options);
					Log.v("bitmap", sampledBitmap.getWidth() + " " + sampledBitmap.getHeight());

					scaleImageView.setImageBitmap(sampledBitmap);
					scaleImageView.setTag(theFilename);

					// The sample size is kept on the view next to its bitmap; saveClicked later
					// hands this view to the crop task.
					scaleImageView.setTag(R.string.tag_scale_imageview_bitmap_samplesize, bitmapSampleSize);

					mySelectedImagePath = theImagePath;
					imageView.setVisibility(View.INVISIBLE);
					scaleImageView.setVisibility(View.VISIBLE);
					// Mode tag "false" makes the shared Edit/Save button run saveClicked on its
					// next tap.
					btnEditCrop.setTag(R.string.tag_edit_crop_button_mode, "false");
					btnEditCrop.setText("Save");

					setEditCropButton(false, btnEditCrop, null, imageView);
					imageViewScaleCall.setVisibility(View.INVISIBLE);
					textViewMesg.setVisibility(View.VISIBLE);
					// Locks scrolling and hides the option controls while the photo is being
					// adjusted.
					isScrolling(false);
					if(isFirstTime) {
						textViewMesg.setVisibility(View.INVISIBLE);
						btnEditCrop.setVisibility(View.INVISIBLE);
					}
					else {
						textViewMesg.setVisibility(View.VISIBLE);
					}

					// Swaps the bottom buttons to the crop set while editing;
					// setImageAfterCroppedBitmap puts myGetFragmentString back.
					// FragmentButtonClickFiveComplete calls saveClicked whichever set is shown.
					String getFragmentString = CommonUtils.readFileFromAssets("OptionCropFragmentJson.json", this);
							
					if (getFragmentString != null) {
						ButtonsFragment fragment = (ButtonsFragment) getFragmentManager()
								.findFragmentById(R.id.frameLayoutContainer);
						fragment.initializeFragment(getFragmentString);
					}

				} else {
					Toast.makeText(
							NewPhotoPrintOptionCrop.this,
							"1403 - Error : Can not select Image / Photo for editing, Please try with another Image / Photo.",
							Toast.LENGTH_LONG).show();
					retValue = 1;
				}
			} else {
				// The unreadable file is passed to CommonUtils.DeleteRecursiveFolder before the
				// failure toast.
				CommonUtils.DeleteRecursiveFolder(new File(theTargetFile), true, true);
				Toast.makeText(
						NewPhotoPrintOptionCrop.this,
						"1404 - Error : Image / Photo selection failed, Please try again.",
						Toast.LENGTH_LONG).show();
				retValue = 2;
			} 
		} else {
			// Non-browse input is displayed in the plain ImageView without editing, and its file
			// name goes into the tag used by later path lookups.
			imageView.setTag(theFilename);
			imageLoader.clearSingleFile(theTargetFile);
			imageLoader.DisplayImage(theTargetFile, imageView);
		}
		return retValue;
	}

	/**
	 * Callback of LongRunningCroppedBitmap. A failed crop changes nothing, so the editor stays
	 * open; a success records the output for Done and returns to the normal view.
	 */
	@Override
	public void LongRunningCroppedBitmapComplete(String theSourceFile,
			String theTargetFile, String theFilename, int theCurrentRow,
			boolean theSuccess) {
		if (theSuccess) {
			myUpdatedFilePath = theTargetFile;
			setImageAfterCroppedBitmap(theTargetFile,theFilename,theCurrentRow,theSuccess);		
		}
	}

	/**
	 * Takes an edited file from PhotoPrintEdit and loads it only if it meets the minimum size of
	 * the current selection. When no size has been applied or the numbers do not parse, the
	 * minimums stay 0 and that pair goes to isMinValidQualityPhoto.
	 */
	public void updateMe(String theOutputPath) {
		if(!theOutputPath.isEmpty()) {

			int prtStageMinWidth;
			int prtStageMinHeight;
			prtStageMinWidth = prtStageMinHeight = 0;
			try {
				prtStageMinWidth = Integer.parseInt(myPrintMinWidthArray[iCurrentSelection]);
				prtStageMinHeight = Integer.parseInt(myPrintMinHeightArray[iCurrentSelection]);
			} catch(Exception e) { }

			if(!CommonUtils.isMinValidQualityPhoto(prtStageMinWidth, prtStageMinHeight, theOutputPath)) {
				CommonUtils.showAlertDialog(
						NewPhotoPrintOptionCrop.this,
						String.format("1405 - Error : The edited Photo '%s' can not be used for printing in '%s' size, as it is smaller than accepted printable size.", theOutputPath ,  myPrintSizeArray[iCurrentSelection]), TAG);
			}
			else {
				myTextPhotoprintItemPathEdited = theOutputPath;
				reloadImageView(ratioWidth, ratioHeight, myTextPhotoprintItemPathEdited,false);
			}
		}
	}

	/**
	 * true starts PhotoPrintEdit with the current settings and waits for onActivityResult; false
	 * checks the photo against the current size and, if it passes, builds the result intent the
	 * caller receives.
	 */
	private void photoPrintOptionsToAviaryOrDone(boolean isAviary) {
		if(isAviary) {
			Intent newintent = new Intent(this, PhotoPrintEdit.class);  

			newintent.putExtra("PhotoPrintId", textPhotoprintItemId);  

			// Crop values travel as decimal strings, the same form onCreate parses back. They come
			// from myPosX/myPosY/myCropW/myCropH, which reloadImageView computes.
			newintent.putExtra("textPhotoprintOptionsCropPosX", String.format("%d",myPosX));
			newintent.putExtra("textPhotoprintOptionsCropPosY",String.format("%d",myPosY));
			newintent.putExtra("textPhotoprintOptionsCropWidth", String.format("%d", myCropW));
			newintent.putExtra("textPhotoprintOptionsCropHeight", String.format("%d",myCropH));

			newintent.putExtra("textPhotoprintItemSizeId",textPhotoprintItemSizeId);  

			newintent.putExtra("textPhotoprintItemSize", textPhotoprintItemSize);  
			newintent.putExtra("textPhotoprintItemDisplayName", textPhotoprintItemDisplayName);  
			// Numbers go as strings built by concatenation; the ratios keep their float form, so a
			// ratio of 4 travels as "4.0".
			newintent.putExtra("printWidth",""+maxWidth );
			newintent.putExtra("printHeight", ""+maxHeight);
			newintent.putExtra("printMinWidth", ""+minWidth);
			newintent.putExtra("printMinHeight", ""+minHeight);
			newintent.putExtra("printRatioWidth", ""+ratioWidth);
			newintent.putExtra("printRatioHeight", ""+ratioHeight);

			newintent.putExtra("intPhotoprintIndex", intPhotoprintIndex);

			newintent.putExtra("textViewPhotoprintItemPath", myTextPhotoprintItemPathEdited);  
			newintent.putExtra(
					"com.valviria.fx.fotoxpresslib.COMMONUTILS_EXTRA", comUtils);

			startActivityForResult(newintent, CommonUtils.PHOTO_PRINT_EDIT_ACTIVITY_REQUEST_CODE);
		}
		else {
			// A photo below the size's minimum shows the error dialog and sets no result.
			if (checkPhotoValidity(iCurrentSelection)) {
				Intent data = new Intent();
				data.putExtra("textPhotoprintItemSizeId", textPhotoprintItemSizeId);

				data.putExtra("textPhotoprintOptionsCropPosX", String.format("%d",myPosX));
				data.putExtra("textPhotoprintOptionsCropPosY",String.format("%d",myPosY));
				data.putExtra("textPhotoprintOptionsCropWidth", String.format("%d", myCropW));
				data.putExtra("textPhotoprintOptionsCropHeight", String.format("%d",myCropH));

				data.putExtra("textPhotoprintOptionsMinWidth", String.format("%d",minWidth));
				data.putExtra("textPhotoprintOptionsMinHeight", String.format("%d",minHeight));

				EditText editTextPhotoprintOptionsNoofCopies = (EditText) findViewById(R.id.editTextNewPhotoPrintsOptionCropNoofCopies);
				String textPhotoprintOptionsNoofCopies = editTextPhotoprintOptionsNoofCopies.getText().toString();

				data.putExtra("textPhotoprintOptionsNoofCopies", textPhotoprintOptionsNoofCopies);

				Switch switchPhotoprintOptionsApplytoAll = (Switch) findViewById(R.id.switchNewPhotoPrintsOptionCropApplytoAll);
				boolean photoprintOptionsApplytoAll = switchPhotoprintOptionsApplytoAll.isChecked();
				data.putExtra("photoprintOptionsApplytoAll", photoprintOptionsApplytoAll);

				// Until a crop has finished, myUpdatedFilePath is empty and names no existing
				// file, so the shown photo is copied instead.
				File updatedFile = new File(myUpdatedFilePath);
				if(!updatedFile.exists()){
					myUpdatedFilePath = myTextPhotoprintItemPathEdited;
				}

				File source = new File(myUpdatedFilePath);
				String ext = MimeTypeMap.getFileExtensionFromUrl(myUpdatedFilePath);
				// The copy goes to InputImage/<type>/<item id>.<ext>; for type PhotoPrint, id 17
				// and a jpg source the path ends in InputImage/PhotoPrint/17.jpg.
				String targetFilePath = Environment.getExternalStorageDirectory()
						.toString() + "/" + CommonUtils.AppFolderName + "/InputImage/" +
						mySelectedType + "/"
						+ textPhotoprintItemId
						+ "."
						+ ext;

				// Copy the updated file into the input image folder and return its path
				try {
					CommonUtils.copyDirectoryOrFile(source, new File(targetFilePath));

					// An empty edited path tells the caller the photo path did not change, which
					// happens when the target equals the incoming path.
					if (!targetFilePath.equals(textPhotoprintItemPath)) {
						data.putExtra("textPhotoprintItemPathEdited", targetFilePath);
					} else {
						data.putExtra("textPhotoprintItemPathEdited", "");
					}
					data.putExtra("intPhotoprintIndex", intPhotoprintIndex);
					setResult(RESULT_OK, data);
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(this,
							"Error: Unable to write modified photo file.",
							Toast.LENGTH_LONG).show();
					// A failed copy still finishes the screen, now with RESULT_CANCELED.
					setResult(RESULT_CANCELED, data);
				}
			}
		}
	}

	// Validate whether the photo is good enough for the selected print size, 
	//    give a message if not valid.
	private boolean checkPhotoValidity(int position) {
		boolean isValid = false;
		int minWidth, minHeight;

		minWidth = minHeight = 0;
		try {
			// A parse failure or a missing position leaves both minimums at 0 for the quality
			// check.
			minWidth = Integer.parseInt(myPrintMinWidthArray[position]);
			minHeight = Integer.parseInt(myPrintMinHeightArray[position]);
		} catch(Exception e) { e.printStackTrace(); }

		if( CommonUtils.isMinValidQualityPhoto(minWidth, minHeight, myTextPhotoprintItemPathEdited)) {
			isValid = true;
		}
		else {
			CommonUtils.showAlertDialog(
					NewPhotoPrintOptionCrop.this,
					String.format("1406 - Error : The Photo '%s' can not be used for printing in '%s' size, as it is smaller than accepted printable size.", myTextPhotoprintItemPathEdited , myPrintSizeArray[position]), TAG);
			// Moves the size spinner back to the applied size; if that re-selection is reported,
			// it equals iCurrentSelection and selectRequiredSize does nothing.
			spinnerPhotoPrintOptions.setSelection(iCurrentSelection,false);
		}
		return isValid;
	}

	/**
	 * Bottom-button callbacks from ButtonsFragment: buttons two, four and five open the size
	 * popup, open the copies popup and save the crop; one and three do nothing here.
	 */
	@Override
	public void FragmentButtonClickOneComplete(String theFragmentJson, String theId, View v) {
	}

	@Override
	public void FragmentButtonClickTwoComplete(String theFragmentJson, String theId, View v) {
		onPopupSizeClick(v, theFragmentJson, theId);
	}

	@Override
	public void FragmentButtonClickThreeComplete(String theFragmentJson, String theId, View v) {
	}

	@Override
	public void FragmentButtonClickFourComplete(String theFragmentJson, String theId, View v) {
		onPopupCopiesClick(v, theFragmentJson, theId);
	}

	@Override
	public void FragmentButtonClickFiveComplete(String theFragmentJson, String theId, View v) {
		saveClicked();
	}

	// In-Place Photo Selection
	// ************************
	void addPhotoPrintImageView() {

		// Builds the image area's thirteen child views and adds them at the end in the order of
		// the position constants. Most get fixed ids so RelativeLayout rules such as BELOW,
		// LEFT_OF and ALIGN_LEFT can point at them; this caption is created invisible.
		TextView textViewFieldCaption = new TextView(this);
		LinearLayout.LayoutParams layoutParmas = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonUtils.dpsToPixal(this,CommonUtils.FIELD_HEIGHT_DP));
		textViewFieldCaption.setLayoutParams(layoutParmas);
		textViewFieldCaption.setText("Photo:");
		textViewFieldCaption.setGravity(Gravity.CENTER_VERTICAL);
		textViewFieldCaption.setTextSize(18);
		textViewFieldCaption.setTextColor(getResources().getColor(R.color.activity_background_color));
		textViewFieldCaption.setVisibility(View.INVISIBLE);
		ImageView imageViewField = new ImageView(this);
		// The fixed ids 10, 11, 12, 13, 15, 151, 20, 21 and 22 are what the layout rules refer to,
		// so they must stay distinct within this layout.
		int imageViewFieldId = 10;
		imageViewField.setId(imageViewFieldId);

		ScaleImageView scaleImageViewField = new ScaleImageView(this);

		Button btnEditCrop = new Button(this);
		int btnEditCropId = 20;
		btnEditCrop.setId(btnEditCropId);

		ImageView imageViewScaleCall = new ImageView(this);
		int imageViewScaleCallId = 21;
		imageViewScaleCall.setId(imageViewScaleCallId);
		// Two tags: the keyed one holds the edit mode, the plain one a row index of "0".
		imageViewScaleCall.setTag(R.string.tag_edit_crop_button_mode, "true");
		imageViewScaleCall.setTag("0");

		imageViewScaleCall.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.rounded_transparent_rect));
		imageViewScaleCall.setVisibility(View.INVISIBLE);

		Button buttonInfo = new Button(this);
		int buttonInfoId = 22;
		buttonInfo.setId(buttonInfoId);
		buttonInfo.setTag(R.string.tag_edit_crop_button_mode, "true");
		buttonInfo.setTag("0");
		buttonInfo.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.rounded_transparent_rect));
		buttonInfo.setText("i");
		buttonInfo.setVisibility(View.INVISIBLE);

		// Row 0 and the Browse-Photo type; the button's tags decide between advanceClicked and
		// saveClicked.
		setScaleImageViewAndEditCropButton(btnEditCrop, scaleImageViewField, 0,"Browse-Photo");

		// Set Browse Type
		imageViewField.setEnabled(true);

		imageViewField.setPadding(2, 2, 2, 2);
		imageViewField.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.rounded_dialog));

		// cropClicked, advanceClicked, setDetailsImageOfField and LongRunningPhotoRotate all
		// compare this browse-type tag with Browse-Photo.
		imageViewField.setTag(R.string.tag_browse_type, "Browse-Photo");

		// The capture file sits in Temp/Crop beside the working copies and is named after the
		// selected type.
		myCameraImageFilePath = root_sd + "/" + CommonUtils.AppFolderName + "/Temp/Crop/" 
				+ mySelectedType + ".jpg";

		try {
			// Any capture left at this path from an earlier run is removed before this screen can
			// write a new one.
			new File(myCameraImageFilePath).delete();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		imageViewScaleCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cropClicked();
			}
		});

		imageViewField.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		FrameLayout frameLayoutField = new FrameLayout(this);
		int frameLayoutId = 11;
		frameLayoutField.setId(frameLayoutId);
		RelativeLayout.LayoutParams frameLayoutParams = new RelativeLayout.LayoutParams(
				CommonUtils.dpsToPixal(this,300),
				CommonUtils.dpsToPixal(this,300));
		frameLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,
				RelativeLayout.TRUE);
		frameLayoutParams.setMargins(0, CommonUtils.dpsToPixal(this,40), 0, 0);
		frameLayoutField.setLayoutParams(frameLayoutParams);
		frameLayoutField.setVisibility(View.INVISIBLE);

		ImageView ImageButtonCameraSnap = new ImageView(this);
		int ImageButtonCameraSnapId = 12;
		ImageButtonCameraSnap.setId(ImageButtonCameraSnapId);
		ImageButtonCameraSnap.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		ImageView ImageButtonCameraChange = new ImageView(this);
		int ImageButtonCameraChangeId = 13;
		ImageButtonCameraChange.setId(ImageButtonCameraChangeId);
		ImageButtonCameraChange.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		// 75x75 is in pixels, not dp; the snap button sits at the bottom aligned with the
		// preview's left edge and the change button with its right edge.
		RelativeLayout.LayoutParams lpCameraSnapBtn = new RelativeLayout.LayoutParams(75,75);
		lpCameraSnapBtn.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		lpCameraSnapBtn.addRule(RelativeLayout.ALIGN_LEFT, frameLayoutField.getId());

		RelativeLayout.LayoutParams lpCameraImageBtn = new RelativeLayout.LayoutParams(75, 75);
		lpCameraImageBtn
				.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		lpCameraImageBtn.addRule(RelativeLayout.ALIGN_RIGHT,
				frameLayoutField.getId());
		ImageButtonCameraChange.setLayoutParams(lpCameraImageBtn);

		ImageButtonCameraSnap.setLayoutParams(lpCameraSnapBtn);

		ImageButtonCameraSnap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (myCameraObject != null) {
					// The third argument is the JPEG callback, so capturedIt receives the
					// compressed picture.
					myCameraObject.takePicture(null, null, capturedIt);
				}
			}
		});
		ImageButtonCameraChange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// switch between the back and front camera
				clearCamera(frameLayoutField);
				if (myCurrentCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
					myCurrentCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
				} else {
					myCurrentCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
				}
				callInPlaceCameraInFragment(null);
			}
		});
		ImageButtonCameraSnap.setVisibility(View.INVISIBLE);
		ImageButtonCameraChange.setVisibility(View.INVISIBLE);

		TextView textViewField = new TextView(this);
		LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
				CommonUtils.dpsToPixal(this, 300),
				CommonUtils.dpsToPixal(this, 300));
		textViewField.setLayoutParams(textLayoutParams);
		textViewField.setText("Tap to select photo");
		textViewField.setEnabled(false);
		textViewField.setGravity(Gravity.CENTER_HORIZONTAL);

		// One params object is shared by the image view, the scale view and the hint text, so all
		// three start as the same centred 300 dp square 40 dp below the top; reloadImageView later
		// gives the image and scale views new params.
		RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(
				CommonUtils.dpsToPixal(this, 300), CommonUtils.dpsToPixal(this, 300));
		imageLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,
				RelativeLayout.TRUE);
		imageLayoutParams.setMargins(0, CommonUtils.dpsToPixal(this, 40), 0, 0);
		imageViewField.setLayoutParams(imageLayoutParams);
		scaleImageViewField.setLayoutParams(imageLayoutParams);
		scaleImageViewField.setVisibility(View.INVISIBLE);
		textViewField.setLayoutParams(imageLayoutParams);
		textViewField.setGravity(Gravity.CENTER_HORIZONTAL);

		RelativeLayout.LayoutParams buttonInfoLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				CommonUtils.dpsToPixal(this, CommonUtils.FIELD_HEIGHT_DP));
		buttonInfoLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,
				RelativeLayout.TRUE);
		buttonInfoLayoutParams.addRule(RelativeLayout.BELOW, imageViewField.getId());
		buttonInfoLayoutParams.setMargins(0, 10, 0, 0);
		buttonInfo.setLayoutParams(buttonInfoLayoutParams);

		// The Edit/Save button starts to the right of the info button, below the image.
		setEditCropButton(true, btnEditCrop, buttonInfo, imageViewField);

		// Edit Cropping Image setting position
		RelativeLayout.LayoutParams imageViewScaleCallLayoutParams = new RelativeLayout.LayoutParams(
				CommonUtils.EDIT_CROP_BUTTON_WIDTH, CommonUtils.dpsToPixal(this, CommonUtils.FIELD_HEIGHT_DP));
		imageViewScaleCallLayoutParams.addRule(
				RelativeLayout.LEFT_OF, buttonInfo.getId());
		imageViewScaleCallLayoutParams.addRule(RelativeLayout.BELOW,
				imageViewField.getId());
		imageViewScaleCallLayoutParams.setMargins(0, 10, 0, 0);
		imageViewScaleCall.setLayoutParams(imageViewScaleCallLayoutParams);

		View viewSquare = new View(this);
		int viewSquareId = 15;
		viewSquare.setId(viewSquareId);
		View viewSquareFaceDetection = new View(this);
		int viewSquareFaceDetectionId = 151;
		viewSquareFaceDetection.setId(viewSquareFaceDetectionId);

		TextView textViewMsg = new TextView(this);
		textViewMsg.setText("Use Pinch/zoom, Pan or double tap to adjust the contact 'face' on Photo. Tap on 'Save' button to set the modified Photo.");
		textViewMsg.setTextColor(getResources().getColor(R.color.activity_toolbar_color));
		textViewMsg.setGravity(Gravity.CENTER_HORIZONTAL);
		RelativeLayout.LayoutParams textViewMsgLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		textViewMsgLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,
				RelativeLayout.TRUE);
		textViewMsgLayoutParams.addRule(RelativeLayout.BELOW,
				btnEditCrop.getId());
		textViewMsg.setLayoutParams(textViewMsgLayoutParams);
		// The hint appears only while a photo is being adjusted.
		textViewMsg.setVisibility(View.GONE);

		// Insertion order must match the position constants.
		myRelativeLayoutImageFirstActivity.addView(imageViewField,IMAGE_VIEW_FIELD_POSITION);
		myRelativeLayoutImageFirstActivity.addView(frameLayoutField,FRAME_LAYOUT_FIELD_POSITION);
		myRelativeLayoutImageFirstActivity.addView(ImageButtonCameraSnap,IMAGE_BUTTON_CAMERA_SNAP_POSITION);
		myRelativeLayoutImageFirstActivity.addView(ImageButtonCameraChange,IMAGE_BUTTON_CAMERA_CHANGE_POSITION);
		myRelativeLayoutImageFirstActivity.addView(textViewField,TEXT_VIEW_FIELD_POSITION);
		myRelativeLayoutImageFirstActivity.addView(scaleImageViewField,SCALE_IMAGE_VIEW_FIELD_POSITION);
		myRelativeLayoutImageFirstActivity.addView(imageViewScaleCall,IMAGEVIEW_SCALE_CALL_IMAGE_POSITION);
		myRelativeLayoutImageFirstActivity.addView(buttonInfo,BTN_INFO_POSITION);
		myRelativeLayoutImageFirstActivity.addView(btnEditCrop,BTN_EDIT_CROP_POSITION);
		myRelativeLayoutImageFirstActivity.addView(viewSquare,VIEW_SQUARE_POSITION);
		myRelativeLayoutImageFirstActivity.addView(viewSquareFaceDetection,VIEW_SQUARE_FACE_DETECTION);
		myRelativeLayoutImageFirstActivity.addView(textViewMsg,TEXT_VIEW_MSG_POSITION);
		myRelativeLayoutImageFirstActivity.addView(textViewFieldCaption,TEXT_VIEW_CAPTION_POSITION);
	}

	/**
	 * Resolves the shown photo from the image view's file-name tag, preferring the Temp/Crop copy
	 * over the InputImage one, and restarts the preparation through setDetailsImageOfField for
	 * Browse-Photo input. An empty tag means nothing is loaded and gives the error toast.
	 */
	private void cropClicked() {

		ImageView imageView = (ImageView) myRelativeLayoutImageFirstActivity.getChildAt(IMAGE_VIEW_FIELD_POSITION);			
		if(imageView.getTag() != null && !imageView.getTag().toString().isEmpty()) {			
			String targetFilePath = root_sd + "/" + CommonUtils.AppFolderName + "/InputImage/" + 
					mySelectedType + "/" + imageView.getTag().toString();
			String tempImageFilePath = root_sd + "/" + CommonUtils.AppFolderName + "/Temp/Crop/" + 
					imageView.getTag().toString();
			File tempImageFile = new File(tempImageFilePath);
			if(tempImageFile.exists()) {
				targetFilePath = tempImageFilePath;
			}
			if (imageView.getTag(R.string.tag_browse_type).equals("Browse-Photo")) {
				if (targetFilePath != null) {
					setDetailsImageOfField(targetFilePath);
				}
			}
		} else {
			Toast.makeText(
					NewPhotoPrintOptionCrop.this,
					"1410 - Error : Cannot find photo to edit.",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Prepares the ScaleImageView frame and the shared Edit/Save button. The button's plain tag
	 * carries the row index, which must parse to 0 or more, and its mode tag picks the action:
	 * "true" runs advanceClicked (Edit) and "false" runs saveClicked (Save).
	 */
	void setScaleImageViewAndEditCropButton(Button theBtnEditCrop,
			ScaleImageView theScaleImageViewField, int theRowIndex, String theInputType) {

		theScaleImageViewField.setEnabled(true);

		theScaleImageViewField.setPadding(2, 2, 2, 2);
		theScaleImageViewField.setBackgroundDrawable(getResources()
				.getDrawable(R.drawable.rounded_dialog));

		theBtnEditCrop.setText("Edit");
		theBtnEditCrop.setVisibility(View.INVISIBLE);
		theBtnEditCrop.setTag(R.string.tag_edit_crop_button_mode, "true");
		theBtnEditCrop.setTag("" + theRowIndex);
		theBtnEditCrop.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.rounded_transparent_rect));
		theBtnEditCrop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {		
				// A tag that does not parse leaves -1, which leads to the error toast.
				int currentRow = -1;
				try {
					currentRow = Integer.parseInt(v.getTag().toString());

				} catch (Exception e) {
					e.printStackTrace();
				}
				if (currentRow >= 0) {
					if (v.getTag(R.string.tag_edit_crop_button_mode).equals(
							"false")) {
						saveClicked();

					} else {
						advanceClicked();
					}
				} else {
					Toast.makeText(NewPhotoPrintOptionCrop.this, 
							"1411 - Error : Unable to find element, please try restarting application.", 
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Edit action. For Browse-Photo input it only reserves an output file name from
	 * getNextFileName and remembers the source path; other input is decoded at a reduced sample
	 * size into the ScaleImageView, which switches the button to Save mode and locks scrolling.
	 */
	private void advanceClicked() {

		RelativeLayout relativeLayout = myRelativeLayoutImageFirstActivity;
		ImageView imageView = (ImageView) relativeLayout
				.getChildAt(IMAGE_VIEW_FIELD_POSITION);
		ScaleImageView scaleImageView = (ScaleImageView) relativeLayout
				.getChildAt(SCALE_IMAGE_VIEW_FIELD_POSITION);
		TextView textViewMesg = (TextView) relativeLayout
				.getChildAt(TEXT_VIEW_MSG_POSITION);
		Button btnEditCrop = (Button) relativeLayout
				.getChildAt(BTN_EDIT_CROP_POSITION);
		ImageView imageViewScaleCall = (ImageView) relativeLayout
				.getChildAt(IMAGEVIEW_SCALE_CALL_IMAGE_POSITION);

		if(imageView.getTag() != null && !imageView.getTag().toString().isEmpty()) {
			String targetFilePath = root_sd + "/" + CommonUtils.AppFolderName + "/InputImage/" + 
					mySelectedType + "/" + imageView.getTag().toString();
			String tempImageFilePath = root_sd + "/" + CommonUtils.AppFolderName + "/Temp/Crop/" + 
					imageView.getTag().toString();
			File tempImageFile = new File(tempImageFilePath);
			if(tempImageFile.exists()) {
				targetFilePath = tempImageFilePath;
			}
			if (imageView.getTag(R.string.tag_browse_type).equals("Browse-Photo")) {
				if (targetFilePath != null) {
					// getNextFileName returns null when its folder is missing or unset, and the
					// alert below reports it.
					File file = getNextFileName();

					if(file != null) {
						myOutputFilePath = file.getAbsolutePath();
						mySelectedImagePath = targetFilePath;
					} else {
						new AlertDialog.Builder(this).setTitle(android.R.string.dialog_alert_title)
						.setMessage("7024 - Error : Failed to create a new File for Aviary usage.")
						.show();
					}     
				}
			}
			else {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				// Bounds-only decode first; a width that is not positive means the file is not a
				// readable image.
				BitmapFactory.decodeFile(targetFilePath, options);

				if (options.outWidth > 0) {
					int maxWidthHeight =  CommonUtils.getMaxWidthHeight(targetFilePath);
					options.inSampleSize = CommonUtils.calculateInSampleSize(options, maxWidthHeight, maxWidthHeight, true);

					options.inJustDecodeBounds = false;
					Bitmap sampledBitmap = BitmapFactory.decodeFile(targetFilePath, options);
					Log.v("bitmap", sampledBitmap.getWidth() + " " + sampledBitmap.getHeight());

					scaleImageView.setImageBitmap(sampledBitmap);

					File f = new File(targetFilePath);
					String filename = f.getName();
					scaleImageView.setTag(filename);
					btnEditCrop.setText("Save");

					setEditCropButton(false, btnEditCrop, null, imageView);

					imageView.setVisibility(View.INVISIBLE);
					textViewMesg.setVisibility(View.VISIBLE);
					scaleImageView.setVisibility(View.VISIBLE);
					isScrolling(false);
					btnEditCrop.setTag(R.string.tag_edit_crop_button_mode,
							"false");
				} else {
					Toast.makeText(
							NewPhotoPrintOptionCrop.this,
							"1412 - Error : Image / Photo selection failed, Please try again.",
							Toast.LENGTH_LONG).show();
				}
			}
		} else {
			Toast.makeText(
					NewPhotoPrintOptionCrop.this,
					"1413 - Error : Cannot find photo to edit.",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Save action: crops the ScaleImageView's current view of the photo in a background task. The
	 * source is the file named by the ScaleImageView's tag, taken from Temp/Crop when present, and
	 * the output is Temp/Crop/<type>.<ext of mySelectedImagePath>. Results arrive in
	 * LongRunningCroppedBitmapComplete.
	 */
	private void saveClicked() {
		int currentRow;
		RelativeLayout relativeLayout = myRelativeLayoutImageFirstActivity;
		ImageView imageView = (ImageView) relativeLayout
				.getChildAt(IMAGE_VIEW_FIELD_POSITION);
		ScaleImageView scaleImageView = (ScaleImageView) relativeLayout
				.getChildAt(SCALE_IMAGE_VIEW_FIELD_POSITION);
		TextView textViewMesg = (TextView) relativeLayout
				.getChildAt(TEXT_VIEW_MSG_POSITION);
		Button btnEditCrop = (Button) relativeLayout
				.getChildAt(BTN_EDIT_CROP_POSITION);
		Button buttonInfo = (Button) relativeLayout
				.getChildAt(BTN_INFO_POSITION);
		ImageView imageViewScaleCall = (ImageView) relativeLayout
				.getChildAt(IMAGEVIEW_SCALE_CALL_IMAGE_POSITION);

		currentRow = 0;
		String sourceFile = root_sd + "/" + CommonUtils.AppFolderName + "/InputImage/" + mySelectedType + "/"
				+ scaleImageView.getTag().toString();

		String tempImageSourceFilePath = root_sd + "/" + CommonUtils.AppFolderName + "/Temp/Crop/" 
				+ scaleImageView.getTag().toString();

		File tempImageFile = new File(tempImageSourceFilePath);
		if(tempImageFile.exists()) {
			sourceFile = tempImageSourceFilePath;
		}

		String targetFile;
		String filename;
		try {

			String ext = MimeTypeMap.getFileExtensionFromUrl(mySelectedImagePath);
			filename = mySelectedType + "."+ ext;
			String pathInTempFolder =  Environment.getExternalStorageDirectory()
					.toString() + "/" + CommonUtils.AppFolderName + "/Temp";
			// Makes sure the Temp/Crop folder exists; an empty return means it could not be
			// created.
			String creatFolderPath = CommonUtils.createExDirectory("Crop",
					this, pathInTempFolder);
			if (!creatFolderPath.isEmpty()) {
				targetFile = root_sd + "/" + CommonUtils.AppFolderName + "/Temp/Crop/" + filename;

				// The row is 0 here, and the min width and height are those of the applied size, 0
				// if none has been applied.
				LongRunningCroppedBitmap longRunningCropBitmap = new LongRunningCroppedBitmap(
						this, "Please wait...", sourceFile, 0, "Browse-Photo", scaleImageView,
						targetFile, filename, currentRow, minWidth, minHeight);
				longRunningCropBitmap.execute();

			} else {
				Toast.makeText(
						NewPhotoPrintOptionCrop.this,
						"1414 - Error : Due to unexpected error, unable to create folder. Please try restarting app or device.",
						Toast.LENGTH_LONG).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Any exception while starting the task returns the screen to view mode, much as
			// setImageAfterCroppedBitmap does after a crop.
			btnEditCrop.setTag(R.string.tag_edit_crop_button_mode, "true");
			btnEditCrop.setText("Edit");

			setEditCropButton(true, btnEditCrop, buttonInfo, imageView);
			textViewMesg.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
			scaleImageView.setVisibility(View.INVISIBLE);
			imageViewScaleCall.setVisibility(View.INVISIBLE);
			isScrolling(true);
		}
	}

	/**
	 * Locking the scroll also hides the option controls. Unlocking restores scrolling and shows
	 * those controls again.
	 */
	void isScrolling(boolean theScrollable) {
		LockableScrollView scrollView = (LockableScrollView) findViewById(R.id.scrollViewPhotoPrintOptionCropPic);
		scrollView.setScrollingEnabled(theScrollable);
		// GONE rather than INVISIBLE, so the hidden controls also give up their space.
		int visibility = theScrollable ? View.VISIBLE : View.GONE;
		textViewPhotoprintOptionsPrice.setVisibility(visibility);
		spinnerPhotoPrintOptions.setVisibility(visibility);
		spinnerPhotoPrintNoOfCopies.setVisibility(visibility);
		textViewPhotoPrintsOptionsSize.setVisibility(visibility);
		textViewNewPhotoPrintsOptionCropNoOfCopies.setVisibility(visibility);
		imageView2.setVisibility(visibility);
		imageViewKhazanaAdd.setVisibility(visibility);
		switchPhotoprintOptionsApplytoAll.setVisibility(visibility);
	}

	/**
	 * Opens the current camera and lays out the in-place preview. The child views are stored in
	 * fields because capturedIt uses them and then clears them, so this must run before each
	 * capture. The preview frame is fitted into a 300 dp square, and the ratio overlay is fitted
	 * inside the frame with the required view's ratio.
	 */
	public void callInPlaceCameraInFragment(Uri theCameraFileUri) {

		RelativeLayout relativeLayout = myRelativeLayoutImageFirstActivity;
		myCurrentPhotoImage = (ImageView) relativeLayout
				.getChildAt(IMAGE_VIEW_FIELD_POSITION);
		myCurrentCameraFrameLayout = (FrameLayout) relativeLayout
				.getChildAt(FRAME_LAYOUT_FIELD_POSITION);
		myCurrentCameraSnapButton = (ImageView) relativeLayout
				.getChildAt(IMAGE_BUTTON_CAMERA_SNAP_POSITION);
		myCurrentCameraChangeButton = (ImageView) relativeLayout
				.getChildAt(IMAGE_BUTTON_CAMERA_CHANGE_POSITION);
		myImageViewScaleCall = (ImageView) relativeLayout
				.getChildAt(IMAGEVIEW_SCALE_CALL_IMAGE_POSITION);
		myCurrentPhotoImageTextHint = (TextView) relativeLayout
				.getChildAt(TEXT_VIEW_FIELD_POSITION);
		myCurrentScaleImageView = (ScaleImageView) relativeLayout
				.getChildAt(SCALE_IMAGE_VIEW_FIELD_POSITION);
		myEditCropButton = (Button) relativeLayout
				.getChildAt(BTN_EDIT_CROP_POSITION);
		myViewSquare = relativeLayout.getChildAt(VIEW_SQUARE_POSITION);
		myViewSquareFaceDetection = relativeLayout
				.getChildAt(VIEW_SQUARE_FACE_DETECTION);
		// Hide the crop button
		myImageViewScaleCall.setVisibility(View.INVISIBLE);
		// isCameraAvailiable returns null when the camera cannot be opened, and then nothing here
		// changes.
		myCameraObject = isCameraAvailiable(myCurrentCameraId);
		if (myCameraObject != null) {
			myCameraObject.startPreview();

			myCurrentCameraDisplayOrientation = setCameraDisplayOrientation(
					this, myCurrentCameraId, myCameraObject); 

			Camera.Parameters parameters = myCameraObject.getParameters();
			Camera.Size previewSize = parameters.getPreviewSize();
			ViewGroup.LayoutParams layoutParams = myCurrentCameraFrameLayout
					.getLayoutParams();
			float previewSizeW = previewSize.width;
			float previewSizeH = previewSize.height;
			// A display rotation of 90 or 270 puts the preview on its side, so its width and
			// height swap.
			boolean isVertical = myCurrentCameraDisplayOrientation == 90
					|| myCurrentCameraDisplayOrientation == 270 ? true
					: false;
			if (isVertical) {
				previewSizeW = previewSize.height;
				previewSizeH = previewSize.width;
			}
			float scaleW = 1.0f;
			float scaleH = 1.0f;

			int imageViewWidth = CommonUtils.dpsToPixal(this, 300);
			int imageViewHeight = CommonUtils.dpsToPixal(this, 300);
			// Fits the preview into the square by the smaller scale. Example at 900x900 pixels: a
			// 1280x720 preview shown at 90 degrees is 720x1280; 900/720 = 1.25 beats 900/1280 =
			// 0.70, so both scales become 0.70 and the frame is 506x900.
			if (imageViewWidth / previewSizeW > imageViewHeight
					/ previewSizeH) {
				scaleH = (1.0f * imageViewHeight) / previewSizeH;
				scaleW = scaleH;
			} else {
				scaleW = (1.0f * imageViewWidth) / previewSizeW;
				scaleH = scaleW;
			}
			layoutParams.width = (int) (previewSizeW * scaleW);
			layoutParams.height = (int) (previewSizeH * scaleH);
			((RelativeLayout.LayoutParams) layoutParams)
					.addRule(RelativeLayout.CENTER_HORIZONTAL);
			isScrolling(false);
			myCurrentCameraFrameLayout.setLayoutParams(layoutParams);
			myCurrentCameraFrameLayout.setVisibility(View.VISIBLE);
			myViewSquare.setVisibility(View.VISIBLE);
			myViewSquareFaceDetection.setVisibility(View.VISIBLE);
			myCurrentPhotoImage.setVisibility(View.INVISIBLE);
			myCurrentPhotoImageTextHint.setVisibility(View.INVISIBLE);
			myCurrentScaleImageView.setVisibility(View.INVISIBLE);
			myEditCropButton.setVisibility(View.INVISIBLE);

			int squareWidth = layoutParams.width;
			int squareHeight = layoutParams.height;
			ViewGroup.LayoutParams layoutParamsV = myViewSquare
					.getLayoutParams();
			int viewWidth = CommonUtils.dpsToPixal(this, CommonUtils.requiredImageViewWidthInPixel);
			int viewHeight = CommonUtils.dpsToPixal(this, CommonUtils.requiredImageViewHeightInPixel);

			// The overlay takes the required ratio at the frame's scale. Continuing the example,
			// the scales are 506/900 = 0.56 and 900/900 = 1, so the overlay is 506 wide and 0.56
			// times the required view height high.
			scaleW = 1.0f * squareWidth / imageViewWidth;
			scaleH = 1.0f * squareHeight / imageViewHeight;
			if (scaleH < scaleW) {
				layoutParamsV.height = squareHeight;
				layoutParamsV.width = (int) (scaleH * viewWidth);
			} else {
				layoutParamsV.width = squareWidth;
				layoutParamsV.height = (int) (scaleW * viewHeight);
			}
			((RelativeLayout.LayoutParams) layoutParamsV)
					.addRule(RelativeLayout.CENTER_HORIZONTAL);
			myViewSquare.setY(CommonUtils.dpsToPixal(this, 40));

			ViewGroup.LayoutParams layoutParamsV2 = myViewSquareFaceDetection
					.getLayoutParams();
			// The face marker's offset is 25 times the overlay height over 300, added to the 40 dp
			// top margin; for a 600-pixel overlay that is 50 pixels.
			float OvalWidth = 300f;
			float OvalHeight = 300f;

			float ovalRatioW = 1.0f * layoutParamsV.width / OvalWidth;
			float ovalRatioH = 1.0f * layoutParamsV.height / OvalHeight;
			((RelativeLayout.LayoutParams) layoutParamsV2)
					.addRule(RelativeLayout.CENTER_HORIZONTAL);
			myViewSquareFaceDetection.setLayoutParams(layoutParamsV2);
			myViewSquareFaceDetection.setY((ovalRatioH * 25)
					+ CommonUtils.dpsToPixal(this, 40));
		}
	}

	/**
	 * Sets and returns the clockwise rotation the camera preview needs for the current screen
	 * rotation, or 0 when no camera is given. Back camera: sensor orientation minus screen
	 * degrees, kept in 0 to 359, so 90 and 0 give 90. Front camera: the sum is taken and then
	 * mirrored, so 270 and 90 give 0, and 270 and 0 give 90.
	 */
	public static int setCameraDisplayOrientation(Activity activity,
			int cameraId, android.hardware.Camera camera) {
		int degrees = 0, result = 0;
		if (camera != null) {

			android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
			android.hardware.Camera.getCameraInfo(cameraId, info);
			int rotation = activity.getWindowManager().getDefaultDisplay()
					.getRotation();

			switch (rotation) {
			case Surface.ROTATION_0:
				degrees = 0;
				break;
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
			}
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				result = (info.orientation + degrees) % 360;
				result = (360 - result) % 360; // compensate the mirror
			} else { // back-facing
				result = (info.orientation - degrees + 360) % 360;
			}
			camera.setDisplayOrientation(result);
		}
		return result;
	}

	/** Open the camera with the given id, or return null if it cannot be opened */
	public static Camera isCameraAvailiable(int theCurrentCameraId) {
		Camera object = null;
		try {
			// Camera.open throws when the camera cannot be opened; the exception is logged and
			// null is returned, which callInPlaceCameraInFragment checks.
			object = Camera.open(theCurrentCameraId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}

	private void clearCamera(ViewGroup thePreview) {
		// Stops the preview and releases the camera so it can be opened again.
		if (myCameraObject != null) {
			myCameraObject.stopPreview();
			myCameraObject.release();
			myCameraObject = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the camera so it is not left held after the screen closes.
		clearCamera(myCurrentCameraFrameLayout);
		super.onDestroy();
	}

	/**
	 * Returns the source bitmap itself when the angle is 0 or less, otherwise a new bitmap rotated
	 * about its centre, flipped horizontally first when theIsMirror is 1. createBitmap sizes the
	 * result to the rotated bounds, so a 90-degree turn of 4000x3000 gives 3000x4000.
	 */
	private Bitmap rotateJpegBitmap(Bitmap theSrcBitmap, int theRequiredOrientation, 
			int theIsMirror) {
		Log.v("bitmap ", theSrcBitmap.getWidth() + " " + theSrcBitmap.getHeight());
		Bitmap rotatedBitmap = null;
		rotatedBitmap = theSrcBitmap;
		if(theRequiredOrientation > 0) {
			if(theSrcBitmap != null) {
				Matrix matrix = new Matrix();
				matrix.setRotate(theRequiredOrientation, theSrcBitmap.getWidth() / 2f, theSrcBitmap.getHeight() / 2f);

				if(theIsMirror == 1)
					matrix.preScale(-1.0f, 1.0f);

				rotatedBitmap = Bitmap.createBitmap(theSrcBitmap, 0,
						0, theSrcBitmap.getWidth(), theSrcBitmap.getHeight(),
						matrix, true);
			}
		}

		return rotatedBitmap;
	}

	/**
	 * JPEG callback of takePicture. It decodes the bytes, rotates them by the preview's display
	 * orientation (mirroring for the front camera), writes them to myCameraImageFilePath, then
	 * releases the camera, hides the camera views, drops the view fields and reloads the photo
	 * from that path.
	 */
	private Camera.PictureCallback capturedIt = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {

			FileOutputStream outStream = null;
			String newFileName = myCameraImageFilePath;

			// decodeByteArray returns null for bytes that are not an image, which skips the write.
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			if(bitmap == null){
				Toast.makeText(NewPhotoPrintOptionCrop.this, "Photo not taken", Toast.LENGTH_SHORT).show();
			}else {
				Bitmap rotatedBitmap = rotateJpegBitmap(bitmap, myCurrentCameraDisplayOrientation, myCurrentCameraId);
				try {
					// Written at JPEG quality 100; the stream is closed below even if compress
					// threw.
					outStream = new FileOutputStream(newFileName);
					rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (outStream != null) {
					try {
						outStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			// The camera view fields are nulled after use, so callInPlaceCameraInFragment must
			// fill them again before another capture.
			clearCamera(myCurrentCameraFrameLayout);
			myCurrentCameraFrameLayout.setVisibility(View.INVISIBLE);
			myCurrentCameraSnapButton.setVisibility(View.INVISIBLE);
			myCurrentCameraChangeButton.setVisibility(View.INVISIBLE);
			myViewSquare.setVisibility(View.INVISIBLE);
			myViewSquareFaceDetection.setVisibility(View.INVISIBLE);
			myCurrentPhotoImage.setVisibility(View.INVISIBLE);
			myCurrentPhotoImageTextHint.setVisibility(View.INVISIBLE);
			myCurrentScaleImageView.setVisibility(View.VISIBLE);
			myCurrentCameraFrameLayout = null;
			myCurrentCameraSnapButton = null;
			myViewSquare = null;
			myViewSquareFaceDetection = null;
			myCurrentCameraChangeButton = null;
			myCurrentPhotoImage = null;
			myCurrentPhotoImageTextHint = null;
			myTextPhotoprintItemPathEdited = myCameraImageFilePath;
			reloadImageView(ratioWidth, ratioHeight, myTextPhotoprintItemPathEdited,false);
		}
	};

	void closeCameraOnResume() {
	}

	// In Place Camera
	// ***************

	/**
	 * Create a new file in the Aviary folder
	 * @return new file object, or null if the folder does not exist
	 */
	private File getNextFileName(){
		// The name is aviary_ followed by the current time in milliseconds; only the File object
		// is made, no file is created.
		if (comUtils.myValviRiaAviaryPath != null && new File(comUtils.myValviRiaAviaryPath).exists()) {
			// return a file in the above directory with "aviary_UNIX_TIME.jpg" as filename
			return new File(comUtils.myValviRiaAviaryPath, "aviary_" + System.currentTimeMillis() + ".jpg");

		} else {
			return null;
		}
	}

	/**
	 * Prepares the photo at imagePath as Temp/Crop/<type>.<ext> through LongRunningRotateBitmap,
	 * which reports to LongRunningRotateBitmapComplete. The original file name is discarded, so
	 * each load writes the same working file for this type.
	 */
	void setDetailsImageOfField(String imagePath) {

		RelativeLayout relativeLayout = myRelativeLayoutImageFirstActivity;
		ImageView imageView = (ImageView) relativeLayout
				.getChildAt(IMAGE_VIEW_FIELD_POSITION);
		ScaleImageView scaleImageView = (ScaleImageView) relativeLayout
				.getChildAt(SCALE_IMAGE_VIEW_FIELD_POSITION);
		TextView textViewMesg = (TextView) relativeLayout
				.getChildAt(TEXT_VIEW_MSG_POSITION);
		Button btnEditCrop = (Button) relativeLayout
				.getChildAt(BTN_EDIT_CROP_POSITION);

		// set image bitmap to Image View
		boolean isBrowsePhoto = imageView.getTag(R.string.tag_browse_type)
				.equals("Browse-Photo");

		relativeLayout = myRelativeLayoutImageFirstActivity;
		myCurrentPhotoImage = (ImageView) relativeLayout
				.getChildAt(IMAGE_VIEW_FIELD_POSITION);
		myCurrentScaleImageView = (ScaleImageView) relativeLayout
				.getChildAt(SCALE_IMAGE_VIEW_FIELD_POSITION);

		Button btnedit = (Button) relativeLayout
				.getChildAt(BTN_EDIT_CROP_POSITION);

		File f = new File(imagePath);
		String filename = f.getName();
		String ext = MimeTypeMap.getFileExtensionFromUrl(imagePath);
		int currentRow = -1;
		try {
			currentRow = Integer.parseInt(btnedit.getTag().toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		String targetFile;
		filename = mySelectedType
				+ "."
				+ ext;
		targetFile = root_sd+ "/" + CommonUtils.AppFolderName + "/Temp/Crop/" + filename;

		LongRunningRotateBitmap longRunningRotateBitmap = new LongRunningRotateBitmap(
				this, "Please wait...", isBrowsePhoto, imagePath, targetFile, filename);

		longRunningRotateBitmap.execute();
	}

	private String readCompanyJson() {
		return null;
	}

	/**
	 * Straight-line distance between the first two pointers; the event must hold at least two, or
	 * getX(1) throws.
	 */
	private float getFingerSpacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Steps the camera zoom by one per call in the direction of the finger movement, within 0 and
	 * getMaxZoom, and remembers the spacing. Example: spacing 120 after 100 at zoom 5 of 10 gives
	 * zoom 6. myCameraObject must be open.
	 */
	private void handleZoom(MotionEvent event, Camera.Parameters params) {
		int maxZoom = params.getMaxZoom();
		int zoom = params.getZoom();
		float newDist = getFingerSpacing(event);
		if (newDist > myFingerSpace) {
			// zoom in
			if (zoom < maxZoom)
				zoom++;
		} else if (newDist < myFingerSpace) {
			// zoom out
			if (zoom > 0)
				zoom--;
		}
		myFingerSpace = newDist;
		params.setZoom(zoom);
		myCameraObject.setParameters(params);
	}

	// Reload ImageView based on the selected ratio :: Start
	private void reloadImageView(float theWidth, float theHeight,
			String theFilePath, boolean isFirstTime) {
		// Loads a photo for the given ratio: copies it into Temp/Crop under its own name, matches
		// the ratio to the photo's orientation, sizes the image and scale views, computes the crop
		// rectangle and hands the file to setDetailsImageOfField. Any exception, including no
		// readable photo leaving the bitmap null, ends in the size-change toast.
		try {
			// Stored in the shared CommonUtils fields, which the swap below and later code read.
			CommonUtils.selectedWidthRatio = theWidth;
			CommonUtils.selectedHeightRatio = theHeight;

			RelativeLayout.LayoutParams imageLayoutParams;
			ImageView imageView = (ImageView) myRelativeLayoutImageFirstActivity
					.getChildAt(IMAGE_VIEW_FIELD_POSITION);
			ScaleImageView scaleImageView = (ScaleImageView) myRelativeLayoutImageFirstActivity
					.getChildAt(SCALE_IMAGE_VIEW_FIELD_POSITION);

			// Cleared first so only a first-time load that also passes the fit test below keeps
			// direct-crop mode.
			isLoadDirectCropMode = false;
			if(!theFilePath.isEmpty()){

				try {
					File f = new File(theFilePath);
					String filename = f.getName();
					// The image view's tag holds the file name, from which later lookups rebuild
					// the Temp/Crop path.
					imageView.setTag(filename);
					String tempImageFilePath = root_sd + "/" + CommonUtils.AppFolderName + "/Temp/Crop/" 
							+ imageView.getTag().toString();
					// A file already in Temp/Crop is not copied onto itself.
					if(!theFilePath.equalsIgnoreCase(tempImageFilePath)) {
						CommonUtils.copyDirectoryOrFile(new File(theFilePath), new File(tempImageFilePath));
					}

					if(isFirstTime) {
						isLoadDirectCropMode = true;	
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			String targetFilePath;
			targetFilePath = "";

			boolean isFileExist = false;

			Bitmap bm = null;
			if(imageView.getTag() != null && !imageView.getTag().toString().isEmpty()) {
				// The Temp/Crop copy is preferred when present; otherwise the edited path is read
				// directly.
				targetFilePath = myTextPhotoprintItemPathEdited;
				String tempImageFilePath = root_sd + "/" + CommonUtils.AppFolderName + "/Temp/Crop/" 
						+ imageView.getTag().toString();

				File tempImageFile = new File(tempImageFilePath);
				if(tempImageFile.exists()) {
					targetFilePath = tempImageFilePath;
				}

				File f1 = new File(targetFilePath);
				if(f1.exists()) {
					isFileExist = true;
				}
			} 

			if(isFileExist) {
				// Decoded at full size because the crop rectangle is measured in the photo's own
				// pixels.
				bm = BitmapFactory.decodeFile(targetFilePath);

			}
			// Both flags are true for portrait or square. When the ratio and the photo disagree, the
			// ratio is turned to match the photo. Example: 4x6 with a 3000x2000 photo becomes 6x4.
			boolean isRatioPortrait, isPhotoPortrait;

			isRatioPortrait = (CommonUtils.selectedWidthRatio <= CommonUtils.selectedHeightRatio);
			isPhotoPortrait = (bm.getWidth() <= bm.getHeight());

			if(isRatioPortrait != isPhotoPortrait) {
				float swapRatio;

				swapRatio = CommonUtils.selectedWidthRatio;
				CommonUtils.selectedWidthRatio = CommonUtils.selectedHeightRatio;
				CommonUtils.selectedHeightRatio = swapRatio;
			}

			// Need to reset the bitmap width height
			float multiplyFactor;
			// The longer side of the ratio gets ImageViewMaxWidthHeight and the other side scales
			// with it; with 300 and 6x4 the views are 300x200 dp.
			if(CommonUtils.selectedWidthRatio > CommonUtils.selectedHeightRatio) {
				multiplyFactor = (float) CommonUtils.ImageViewMaxWidthHeight / CommonUtils.selectedWidthRatio;	
			} else {
				multiplyFactor = (float) CommonUtils.ImageViewMaxWidthHeight / CommonUtils.selectedHeightRatio;
			}

			// Calculating the Require ImageView Width & Height in pixel Based on the ratio
			CommonUtils.requiredImageViewWidthInPixel = Math.round(CommonUtils.selectedWidthRatio * multiplyFactor);
			CommonUtils.requiredImageViewHeightInPixel = Math.round(CommonUtils.selectedHeightRatio * multiplyFactor);

			myPosX = 0;myPosY = 0;myCropW = 0;myCropH = 0;

			int outWidth = bm.getWidth();
			int outHeight = bm.getHeight();
			// Largest crop with the ratio. A photo wider than the ratio keeps full height and is
			// centred across: 4000x2000 with 6x4 gives 666.7 against 500, so the crop is 3000x2000
			// at x 500. Otherwise full width is kept and the crop starts at the top: 3000x3000
			// with 6x4 gives 3000x2000 at y 0.
			if(1.0f * outWidth / CommonUtils.selectedWidthRatio > 1.0f * outHeight / CommonUtils.selectedHeightRatio ) {

				myCropH = outHeight;
				float imageViewFactor = (1.0f * myCropH / CommonUtils.selectedHeightRatio);
				myCropW = (int) (imageViewFactor * CommonUtils.selectedWidthRatio);
				myPosX = (outWidth - myCropW) / 2;
			} else {
				myCropW = outWidth;
				float imageViewFactor = (1.0f * myCropW / CommonUtils.selectedWidthRatio);
				myCropH = (int) (imageViewFactor * CommonUtils.selectedHeightRatio);
				myPosY = 0;
			}
			// Direct-crop mode survives only when the crop trims no more than 10 pixels of width
			// or height; both examples above clear it.
			int myDiffBuffer = 10;
			
			if( myPosX > myDiffBuffer 
					|| myPosY > myDiffBuffer
					|| outWidth - myCropW > myDiffBuffer
					|| outHeight - myCropH > myDiffBuffer) {
				isLoadDirectCropMode = false;
			}

			// The view size is in dp and converted to pixels here; the image and scale views share
			// the new params.
			imageLayoutParams = new RelativeLayout.LayoutParams(
					CommonUtils.dpsToPixal(this, CommonUtils.requiredImageViewWidthInPixel),
					CommonUtils.dpsToPixal(this, CommonUtils.requiredImageViewHeightInPixel));
			imageLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			imageLayoutParams.setMargins(0, CommonUtils.dpsToPixal(this, 40), 0, 0);
			imageView.setLayoutParams(imageLayoutParams);
			scaleImageView.setLayoutParams(imageLayoutParams);

			if (isFileExist) {

				setDetailsImageOfField(targetFilePath);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this,"Error: while changing photo size.",Toast.LENGTH_LONG).show();
		}
	}

	// Reload ImageView based on the selected ratio :: End

	// Scale Image View Crop event Start
	void setImageAfterCroppedBitmap(String theTargetFile, 
			String theFilename, 
			int theCurrentRow, 
			boolean theSuccess) {

		// Leaves edit mode: on success it shows theTargetFile in the plain ImageView and records
		// its name in the tag, then in every case switches the button back to Edit beside the info
		// button, hides the editor and hint, unlocks scrolling and restores the bottom buttons
		// from myGetFragmentString.
		RelativeLayout relativeLayout = myRelativeLayoutImageFirstActivity;
		ImageView imageView = (ImageView) relativeLayout
				.getChildAt(IMAGE_VIEW_FIELD_POSITION);
		ScaleImageView scaleImageView = (ScaleImageView) relativeLayout
				.getChildAt(SCALE_IMAGE_VIEW_FIELD_POSITION);
		TextView textViewMesg = (TextView) relativeLayout
				.getChildAt(TEXT_VIEW_MSG_POSITION);
		Button btnEditCrop = (Button) relativeLayout
				.getChildAt(BTN_EDIT_CROP_POSITION);
		Button buttonInfo = (Button) relativeLayout
				.getChildAt(BTN_INFO_POSITION);
		ImageView imageViewScaleCall = (ImageView) relativeLayout
				.getChildAt(IMAGEVIEW_SCALE_CALL_IMAGE_POSITION);

		// Set the edited bitmap
		if (theSuccess) {

			// cropClicked, advanceClicked and reloadImageView read this name to rebuild the
			// Temp/Crop path.
			imageView.setTag(theFilename);			
			imageLoader.clearSingleFile(theTargetFile);
			imageLoader.DisplayImage(theTargetFile, imageView);
		}
		btnEditCrop.setTag(R.string.tag_edit_crop_button_mode, "true");
		btnEditCrop.setText("Edit");
		setEditCropButton(true, btnEditCrop, buttonInfo, imageView);
		textViewMesg.setVisibility(View.GONE);
		imageView.setVisibility(View.VISIBLE);
		scaleImageView.setVisibility(View.INVISIBLE);
		isScrolling(true);

		if(myGetFragmentString!=null){
			ButtonsFragment fragment = (ButtonsFragment) getFragmentManager()
					.findFragmentById(R.id.frameLayoutContainer);
			fragment.initializeFragment(myGetFragmentString);
		}
	}

	/**
	 * Places the Edit/Save button below the image view: right of the info button when isRight,
	 * which then needs a non-null info button, otherwise centred. A new params object replaces the
	 * old one each time, so earlier rules do not carry over.
	 */
	void setEditCropButton(boolean isRight, Button theButnEditCrop,
			Button theButtonInfo, ImageView theImageView) {
		RelativeLayout.LayoutParams editcropImageLayoutParams = new RelativeLayout.LayoutParams(
				CommonUtils.EDIT_CROP_BUTTON_WIDTH, CommonUtils.dpsToPixal(this, CommonUtils.FIELD_HEIGHT_DP));

		if (isRight) {
			editcropImageLayoutParams.addRule(
					RelativeLayout.RIGHT_OF, theButtonInfo.getId());
			editcropImageLayoutParams.addRule(RelativeLayout.BELOW,
					theImageView.getId());
			editcropImageLayoutParams.setMargins(0, 10, 0, 0);
		} else {
			editcropImageLayoutParams.addRule(RelativeLayout.BELOW,
					theImageView.getId());
			editcropImageLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			editcropImageLayoutParams.setMargins(0, 10, 0, 0);
		}

		theButnEditCrop.setLayoutParams(editcropImageLayoutParams);
	}

	/**
	 * Offers 1 to 99 copies as menu titles; picking "7" calls selectRequiredCopies(6), since the
	 * title minus one is the position. The spinner allows up to 999.
	 */
	public void onPopupCopiesClick(View view, String jsonString, String id) {
		PopupMenu popup = new PopupMenu(this, view);
		for(int i=1;i<100;i++){
			popup.getMenu().add(""+i);
		}
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				int i = Integer.parseInt(item.getTitle().toString())-1;
				selectRequiredCopies(i);
				return true;
			}
		});

		popup.show();
	}

	/**
	 * Applies a copy count of position plus one to the edit text, the copies button and the price;
	 * rate 2.5 at position 3 gives 4 copies and 10.0. The fragment's button 4 and
	 * textPhotoprintItemCopy change only when the count differs from the stored one. Done reads
	 * the count from the edit text.
	 */
	private void selectRequiredCopies(int thePosition){
		editTextPhotoprintOptionsNoofCopies.setText(String.valueOf(thePosition+1));
		buttonPhotoprintOptionsNoofCopies.setText(String.valueOf(thePosition+1));
		String displayAmt = String
				.format(getResources()
						.getString(R.string.amount_display_format),
						Float.valueOf(textPhotoprintItemRate)
								* (thePosition+1));
		textViewPhotoprintOptionsPrice.setText(String.format(
				"Amount %s%s", CommonUtils.dispCurrency, displayAmt));

		if((Integer.valueOf(textPhotoprintItemCopy)-1)!=thePosition){
			myGetFragmentString = CommonUtils.updateView(myGetFragmentString,"Id",
					"4","ButtonSymbol","",String.valueOf(thePosition+1));
			if(myGetFragmentString!=null){
				ButtonsFragment fragment = (ButtonsFragment)
						getFragmentManager().findFragmentById(R.id.frameLayoutContainer);
				fragment.initializeFragment(myGetFragmentString);
			}
			textPhotoprintItemCopy = String.valueOf(thePosition+1);
		}
	}

	/**
	 * Lists the size names as menu titles and maps a click back by a case-insensitive name match;
	 * with duplicate names the first wins, and no match falls back to position 0.
	 */
	public void onPopupSizeClick(View view, String jsonString, String id) {
		PopupMenu popup = new PopupMenu(this, view);
		for(int i=0;i<myPrintSizeArray.length;i++){
			popup.getMenu().add(""+myPrintSizeArray[i].toString());
		}
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				int i = 0; 
				for (int iCnt = 0; iCnt < myPrintSizeArray.length; iCnt++)
				{
					if(myPrintSizeArray[iCnt].equalsIgnoreCase(item.getTitle().toString()) == true)
					{
						i = iCnt;
						break;
					}
				} 
				selectRequiredSize(i);
				return true;
			}
		});
		popup.show();
	}

	/**
	 * Applies the print size at thePosition unless it is already applied. The photo must first
	 * pass that size's minimum; a failure returns before anything changes, iCurrentSelection
	 * included. On success the rate, ids, names, price, ratio and pixel limits come from the
	 * arrays, button 2 shows the display name, and the photo is reloaded for the new ratio.
	 */
	private void selectRequiredSize(int thePosition){
		if(iCurrentSelection != thePosition){
			{
				if(checkPhotoValidity(thePosition) == false)
				{
					return;
				}

				textPhotoprintItemRate = myPrintPerCopyPriceArray[thePosition];
				textPhotoprintItemSizeId = myPrintSizeIdArray[thePosition];
				textPhotoprintItemSize =  myPrintSizeArray[thePosition];
				textPhotoprintItemDisplayName = myPrintDisplayNameArray[thePosition] ;

				// The price uses the copy count from the edit text, which selectRequiredCopies
				// keeps current.
				String displayAmt = String.format(getResources().getString(
						R.string.amount_display_format),
						Float.valueOf(textPhotoprintItemRate)
								* Integer.valueOf(editTextPhotoprintOptionsNoofCopies
										.getText().toString()));
				textViewPhotoprintOptionsPrice.setText(String.format(
						"Amount %s%s", CommonUtils.dispCurrency, displayAmt));

				try {
					ratioWidth= Float.valueOf(myPrintRatioWidthArray[thePosition]);
					ratioHeight= Float.valueOf(myPrintRatioHeightArray[thePosition]);
					minWidth = Integer.valueOf(myPrintMinWidthArray[thePosition]);
					minHeight = Integer.valueOf(myPrintMinHeightArray[thePosition]);
					maxWidth = Integer.valueOf(myPrintMaxWidthArray[thePosition]);
					maxHeight = Integer.valueOf(myPrintMaxHeightArray[thePosition]);
				} catch (Exception e) {
					ratioWidth= 4;
					ratioHeight= 6;
					minWidth = 400;
					minHeight = 600;
					maxWidth = 1200;
					maxHeight = 1800;
				}
				// Update the size button label
				myGetFragmentString = CommonUtils.updateView(myGetFragmentString,"Id","2","ButtonSymbol","",myPrintDisplayNameArray[thePosition]);
				if(myGetFragmentString !=null){
					ButtonsFragment fragment =(ButtonsFragment)
							getFragmentManager().findFragmentById(R.id.frameLayoutContainer);
					fragment.initializeFragment(myGetFragmentString);
				}
				reloadImageView(ratioWidth, ratioHeight, myTextPhotoprintItemPathEdited,false);
			}
		}
		iCurrentSelection = thePosition;
	}

	/**
	 * Spinner adapter over myPrintSizeArray; a row's position is the index into all the parallel
	 * size arrays.
	 */
	private class PhotoPrintOptionItemAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public PhotoPrintOptionItemAdapter(Context c) {
			this.mInflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			return myPrintSizeArray.length;
		}

		@Override
		public Object getItem(int position) {
			return myPrintSizeArray[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			private TextView txtName;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			View view = convertView;

			// convertView is reused when given; only a newly inflated view gets a ViewHolder tag.
			if (view == null) {

				// Inflated without a parent, so layout parameters on list_option_item's root are
				// not applied.
				view = mInflater.inflate(R.layout.list_option_item, null);

				holder = new ViewHolder();

				holder.txtName = (CheckedTextView) view
						.findViewById(R.id.checkedTextViewItemName);

				view.setTag(holder);
			}

			holder = (ViewHolder) view.getTag();

			holder.txtName.setText(myPrintSizeArray[position]);
			return view;
		}
	}

	/**
	 * Copies spinner adapter with mTotalCount rows labelled 1 to mTotalCount; getItem gives null,
	 * so the listener works from the position alone.
	 */
	private class PhotoPrintOptionNoofCopyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private int mTotalCount = 0;

		public PhotoPrintOptionNoofCopyAdapter(Context c, int theTotalCount) {
			this.mInflater = LayoutInflater.from(c);
			mTotalCount = theTotalCount;
		}

		@Override
		public int getCount() {
			return mTotalCount;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			private TextView txtName;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			View view = convertView;

			if (view == null) {

				view = mInflater.inflate(R.layout.list_option_item, null);

				holder = new ViewHolder();

				holder.txtName = (CheckedTextView) view
						.findViewById(R.id.checkedTextViewItemName);

				view.setTag(holder);
			}

			holder = (ViewHolder) view.getTag();

			// Labels are position plus one, matching the count selectRequiredCopies applies.
			holder.txtName.setText(String.format("%d", position + 1));
			return view;
		}
	}

	/**
	 * Rotate Crop Area
	 */
	private void cropRotateClicked() {

		// Crop rotation only swaps the ratio and resizes the views; no file is touched.
		new LongRunningPhotoRotate("Please Wait Rotating Crop \u2026",true).execute("");
	}

	/**
	 * Rotate Full Photo
	 */
	private void photoRotateClicked() {
		// Photo rotation turns the Temp/Crop working file by 90 degrees and reloads it into the
		// editor.
		new LongRunningPhotoRotate("Please Wait Rotating Photo \u2026",false).execute("");
	}

	// Result string is the success stage checked in onPostExecute
	private class LongRunningPhotoRotate extends AsyncTask<String, String, String> {

		/**
		 * Indeterminate, non-cancelable dialog shown for the whole run; onPostExecute dismisses
		 * it.
		 */
		protected ProgressDialog progressDlg;
		private String myScaleImageViewFilePath;
		private boolean myIsCropRotate;

		public LongRunningPhotoRotate(String info, boolean theIsCropRotate) {
			myIsCropRotate = theIsCropRotate;

			progressDlg = new ProgressDialog(NewPhotoPrintOptionCrop.this,
					AlertDialog.THEME_HOLO_DARK);

			progressDlg.setMessage(info);
			progressDlg.setIndeterminate(true);
			progressDlg.setCancelable(false);
		}

		@Override
		protected void onPreExecute() {
			progressDlg.show();
		}

		@Override
		protected String doInBackground(String... params) {

			// Stage "0" means failure, "1" that the background part succeeded, and onPostExecute
			// raises it to "2" once the views are updated; anything but "2" ends in the error
			// toast.
			String isSuccessStage = "0";
			if(myIsCropRotate){
				isSuccessStage = "1";
			} else {
				int rotationAngle = 90;
				Bitmap bm = null;
				Bitmap rotatedBm = null;
				FileOutputStream out = null;

				// Rebuilds the working file name Temp/Crop/<type>.<ext> from the edited path's
				// extension, the same pattern setDetailsImageOfField uses; if that file is absent
				// the stage stays "0".
				String ext = MimeTypeMap
						.getFileExtensionFromUrl(myTextPhotoprintItemPathEdited);


				String filename = mySelectedType
						+ "." + ext;
				myScaleImageViewFilePath = root_sd + "/"+ CommonUtils.AppFolderName
						+ "/Temp/Crop/" + filename;

				File tempImageFile = new File(myScaleImageViewFilePath);
				if (tempImageFile.exists()) {

					try {
						bm = BitmapFactory.decodeFile(myScaleImageViewFilePath);
						if (null != bm) {
							// 90 degrees clockwise about the centre with no mirror; the file is
							// overwritten in place with CommonUtils.JPEG_COMPRESSION_RATIO as the
							// quality.
							rotatedBm = rotateJpegBitmap(bm,
									rotationAngle, 0);
							if (null != rotatedBm) {
								out = new FileOutputStream(
										myScaleImageViewFilePath);
								rotatedBm.compress(
										Bitmap.CompressFormat.JPEG, CommonUtils.JPEG_COMPRESSION_RATIO, out);

								isSuccessStage = "1";
							}
						}
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (null != out) {
						try {
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (null != bm) {
						// rotateJpegBitmap can return its input unchanged, so the source is
						// recycled only when it is a different object, and the result is recycled
						// separately.
						if(bm != rotatedBm)
							bm.recycle();
						bm = null;
					}

					if (null != rotatedBm) {
						rotatedBm.recycle();
						rotatedBm = null;
					}
					System.gc();
				}
			}
			return isSuccessStage;
		}

		@Override
		protected void onPostExecute(String theSuccessStage) {

			RelativeLayout relativeLayout = myRelativeLayoutImageFirstActivity;
			ScaleImageView scaleImageView = (ScaleImageView) relativeLayout
					.getChildAt(SCALE_IMAGE_VIEW_FIELD_POSITION);
			ImageView imageView = (ImageView) relativeLayout
					.getChildAt(IMAGE_VIEW_FIELD_POSITION);		
			// Runs on the main thread, so the views and the shared ratio fields are changed only
			// here.
			boolean isBrowsePhoto = imageView.getTag(R.string.tag_browse_type).equals("Browse-Photo");
			if(theSuccessStage.equals("1")){
				if(myIsCropRotate){
					// Same swap and resize as in reloadImageView: a 6x4 ratio becomes 4x6 and,
					// with ImageViewMaxWidthHeight at 300, the views become 200x300 dp.
					float swapRatio;

					swapRatio = CommonUtils.selectedWidthRatio;
					CommonUtils.selectedWidthRatio = CommonUtils.selectedHeightRatio;
					CommonUtils.selectedHeightRatio = swapRatio;

					// Need to reset the bitmap width height
					float multiplyFactor;
					if(CommonUtils.selectedWidthRatio > CommonUtils.selectedHeightRatio) {
						multiplyFactor = (float) CommonUtils.ImageViewMaxWidthHeight / CommonUtils.selectedWidthRatio;	
					} else {
						multiplyFactor = (float) CommonUtils.ImageViewMaxWidthHeight / CommonUtils.selectedHeightRatio;
					}

					CommonUtils.requiredImageViewWidthInPixel = Math.round(CommonUtils.selectedWidthRatio * multiplyFactor);
					CommonUtils.requiredImageViewHeightInPixel = Math.round(CommonUtils.selectedHeightRatio * multiplyFactor);

					RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(
							CommonUtils.dpsToPixal(NewPhotoPrintOptionCrop.this,CommonUtils.requiredImageViewWidthInPixel),
							CommonUtils.dpsToPixal(NewPhotoPrintOptionCrop.this,CommonUtils.requiredImageViewHeightInPixel));
					imageLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
					imageLayoutParams.setMargins(0, CommonUtils.dpsToPixal(NewPhotoPrintOptionCrop.this, 40), 0, 0);
					imageView.setLayoutParams(imageLayoutParams);
					scaleImageView.setLayoutParams(imageLayoutParams);
					theSuccessStage  = "2";
				} else if(isBrowsePhoto){

					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(myScaleImageViewFilePath, options);

					if (options.outWidth > 0) {
						// The larger side of the rotated file is passed as both required limits to
						// calculateInSampleSize.
						int maxWidthHeight = Math.max(options.outHeight, options.outWidth);
						if(maxWidthHeight > 0){						
							options.inSampleSize = CommonUtils.calculateInSampleSize(options, maxWidthHeight, maxWidthHeight, true);							
							int bitmapSampleSize = options.inSampleSize;

							options.inJustDecodeBounds = false;
							Bitmap sampledBitmap = BitmapFactory.decodeFile(myScaleImageViewFilePath, options);

							scaleImageView.setImageBitmap(sampledBitmap);
							// The new sample size replaces the one stored when the editor was
							// first loaded.
							scaleImageView.setTag(R.string.tag_scale_imageview_bitmap_samplesize, bitmapSampleSize);
							theSuccessStage  = "2";
						}
					} 
				}
			} 
			progressDlg.dismiss();
			if (!theSuccessStage.equals("2")){
				Toast.makeText(NewPhotoPrintOptionCrop.this, "Error: Could not rotate the Photo.",Toast.LENGTH_LONG).show();
			}
		}
	}

}
