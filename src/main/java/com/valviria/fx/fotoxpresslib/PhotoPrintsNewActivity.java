/*
 * Shows one album's photo print order as a grid, lets the user edit it, saves it, and hands it on
 * to ordering. onCreate reads the album's complete file for the product list and the incoming
 * order document for the items, builds myListDescriptionIt and myPhotoItemList, and installs a
 * ButtonsFragment whose five callbacks add photos, change the product or quantity of every item,
 * edit the selected item, or place the order. Changes to myPhotoItemList are written back through
 * createAndWritePhotoPrintFile, which replaces the Order array inside myProductJsonObject and
 * stores it encrypted. PhotoItemAdapter draws the list and handles taps, which select an item or,
 * in delete mode, remove it. Results from the album picker and the item editor come back through
 * onActivityResult.
 */
package com.valviria.fx.fotoxpresslib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoPrintsNewActivity extends ActionBarActivity implements ButtonsFragment.FragmentButtonClickHandler {

	/**
	 * Passed unchanged to MyOrderActivity and SelectDesignOptionActivity.
	 */
	private CommonUtils comUtils;
	private ImageDataListInfo myImageDataListInfo;
	/**
	 * One entry per element of the complete file's Products array, in file order. Full name is the
	 * display name and short name is the size name. Index 0 is the default product for new photos,
	 * and onCreate finishes the activity when this list is empty.
	 */
	private List<DescriptionIt> myListDescriptionIt;
	/**
	 * The items shown in the grid. A position in this list is the id written into each cell and
	 * the PhotoprintIndex sent to the editor.
	 */
	private ArrayList<PhotoPrintItem> myPhotoItemList;
	private ArrayList<Integer> myInvalidPhotoIndexArrayList;
	private PhotoItemAdapter myPhotoItemAdapter;
	private GridView myGridViewPhotoPrintsNewList;
	private ImageView myImageViewPhotoPrintsNewDelete;
	private ImageView myImageViewPhotoPrintsNewAdd;
	TextView myTextViewPhotoPrintsNewMessage;
	private ImageButton myImageButtonPhotoPrintsNewDone;
	private Button myButtonPhotoPrintsNewDelete;
	private Button myButtonPhotoPrintsNewCancel;
	private Button myButtonPhotoPrintsNewOrderStatus;
	private Button myButtonPhotoPrintsNewDeleteAll;
	private Button myButtonPhotoPrintsNewBack;
	private Button myButtonPhotoPrintsPendingOrder;
	
	/**
	 * The parsed complete file, source of Products and OrderTerms. It stays null only when parsing
	 * failed, and then onCreate shows an error and builds no views.
	 */
	JSONObject myCompleteFilesJsonObject;
	private String myCompleteFilePath = "";
	private String myAlbumId = "";
	private String myAlbumName = "";
	/**
	 * The order document from the datajsonobjectString extra. createAndWritePhotoPrintFile
	 * replaces its Order array in place, so later activities receive the last saved items.
	 */
	JSONObject myProductJsonObject = null;
	JSONArray myProductJsonArray = null;
	/**
	 * Index of the highlighted item, or -1 when there is none. Removing an item before it moves it
	 * back by one.
	 */
	int mySelectedItem = -1;
	/**
	 * True while delete mode is on. The fragment button handlers check it and leave delete mode
	 * before acting.
	 */
	private boolean showCheckBox = false;
	private String mySelectedType = "PhotoPrint";
	boolean myNoItemsAffected = false;
	/**
	 * Short name currently shown on the fragment button with Id 2.
	 */
	String myLastSelectedSize = "";
	AlbumData myAlbumData;
	
    /**
     * After onCreate these hold the values of the last Products entry, or stay empty when Products
     * is empty or missing.
     */
    String myProductFullName = "";
    String myProductPrice = "";
    String myFileName = "";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_prints_new);

		Bundle bundle = getIntent().getExtras();
		comUtils = (CommonUtils)bundle.getSerializable("com.valviria.fx.fotoxpresslib.COMMONUTILS_EXTRA");
        myImageDataListInfo = (ImageDataListInfo)bundle.getSerializable("com.valviria.fx.fotoxpresslib.IMAGEDATA_LIST_INFO_EXTRA");
		String productJsonString = bundle.getString("datajsonobjectString");
		
		myAlbumData = (AlbumData) getIntent().getSerializableExtra("album_data");
		myCompleteFilePath = myAlbumData.completeFilePath;

		
		String completeFileString;
		// Paths ending in .xcomplete or .pcomplete go through CommonUtils.getDecryptData. Every
		// other path is read as-is by readFile.
		if (myCompleteFilePath.endsWith(".xcomplete") || myCompleteFilePath.endsWith(".pcomplete")){
			completeFileString = CommonUtils.getDecryptData(myCompleteFilePath);
		} else {
			completeFileString = CommonUtils.readFile(myCompleteFilePath);
		}
		
		// A parse failure leaves the field null, and the check below turns that into an error
		// dialog.
		try {
			myCompleteFilesJsonObject = new JSONObject(completeFileString);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (myCompleteFilesJsonObject == null){
			CommonUtils.showAlertDialogWithFinishActivity(this, 
					"2001 - Error : Due to unexpected reason, unable to load app files, Please try again."
					,CommonUtils.AlertTitle, true, CommonUtils.NO_RESULT, null);
		} else {
			myAlbumName = CommonUtils.getStringFromJson(myCompleteFilesJsonObject, "AlbumName", "");
			myAlbumId = CommonUtils.getStringFromJson(myCompleteFilesJsonObject, "AlbumId", "");

	        try {
	  			JSONArray fotoItemArray = myCompleteFilesJsonObject.getJSONArray("Products");
	  			// Each pass overwrites the same three fields, so only the last product's values
	  			// remain.
	  			for (int i = 0; i < fotoItemArray.length(); i++) {
	  				JSONObject fotoItemJsonObject = fotoItemArray.getJSONObject(i);
					myProductFullName = CommonUtils.getStringFromJson(fotoItemJsonObject, "ProductFullName", "");
					myFileName = CommonUtils.getStringFromJson(fotoItemJsonObject, "FileName", "");
					myProductPrice = CommonUtils.getStringFromJson(fotoItemJsonObject, "Price", "");
	  			}
	        } catch (JSONException e) {
	        	e.printStackTrace();
	        }


			myGridViewPhotoPrintsNewList = (GridView) findViewById(R.id.gridViewPhotoPrintsNewList);
			myImageViewPhotoPrintsNewDelete = (ImageView) findViewById(R.id.imageViewPhotoPrintsNewDelete);
			myImageViewPhotoPrintsNewAdd = (ImageView) findViewById(R.id.imageViewPhotoPrintsNewAdd);
			myButtonPhotoPrintsNewDelete = (Button) findViewById(R.id.buttonPhotoPrintsNewDelete);
			myButtonPhotoPrintsNewCancel = (Button) findViewById(R.id.buttonPhotoPrintsNewCancel);
			myButtonPhotoPrintsNewOrderStatus = (Button) findViewById(R.id.buttonPhotoPrintsNewOrderStatus);
			myButtonPhotoPrintsPendingOrder = (Button) findViewById(R.id.buttonPhotoPrintsPendingOrder);
			myImageButtonPhotoPrintsNewDone = (ImageButton) findViewById(R.id.imageButtonPhotoPrintsNewDone);
			myButtonPhotoPrintsNewDeleteAll = (Button) findViewById(R.id.buttonPhotoPrintsNewDeleteAll);
			myButtonPhotoPrintsNewBack = (Button) findViewById(R.id.buttonPhotoPrintsNewBack);
			
			try {
				myListDescriptionIt = new ArrayList<DescriptionIt>();
				// If Products is missing, the list stays empty and the activity finishes further
				// down.
				JSONArray printSizeOptionsJsonArray = myCompleteFilesJsonObject.getJSONArray("Products");
				for (int i = 0; i < printSizeOptionsJsonArray.length(); i++) {
					JSONObject printSizeJSONObject = printSizeOptionsJsonArray.getJSONObject(i);
					myListDescriptionIt.add(new DescriptionIt("",
							CommonUtils.getStringFromJson(printSizeJSONObject, "ProductFullName", ""),
							CommonUtils.getStringFromJson(printSizeJSONObject, "ProductShortName", ""),
							"",
							"",
							"",
							"",
							"",
							"",
							CommonUtils.getStringFromJson(printSizeJSONObject, "Price", "")));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			myPhotoItemList = new ArrayList<PhotoPrintItem>();

			try {
				// Order items come from the extra, not from the complete file. A JSONException
				// part way through ends the loop and keeps the items built so far.
				myProductJsonObject = new JSONObject(productJsonString);
				myProductJsonArray = myProductJsonObject.getJSONArray("Order");
				for (int i = 0; i < myProductJsonArray.length(); i++) {
					JSONObject orderJsonObject = myProductJsonArray.getJSONObject(i);
					String productName = CommonUtils.getStringFromJson(orderJsonObject, "ProductFullName", "");  
					String fileName = CommonUtils.getStringFromJson(orderJsonObject, "FileName", "");
					String quantity = CommonUtils.getStringFromJson(orderJsonObject, "Quantity", "");
					String price = CommonUtils.getStringFromJson(orderJsonObject, "Price", "");

				    PhotoPrintItem item = new PhotoPrintItem();
				    
				    //and check whether it exist in album
				    String photoFolderPath = CommonUtils.SDCardBasePath + "/Album/" + myAlbumId;
				    // The path is set only when the album folder holds at least one file and the
				    // name ends with .dgjpg. Otherwise PhotoImageFilePath is left as
				    // PhotoPrintItem sets it.
				    File photoFolderFile = new File(photoFolderPath);
				    File[] listAllFiles = photoFolderFile.listFiles();
			  		if ((listAllFiles != null) && (listAllFiles.length > 0 )){
			  			if (fileName.endsWith(".dgjpg")){
			  				item.PhotoImageFilePath = fileName;
			  			}
			  		}

				    item.DisplayName = productName;
				    item.NoOfCopy = quantity;
				    item.SizePrice = price;

					// An entry is matched to a product by full name, ignoring case. An entry with
					// no match is dropped. With several matching products, the same object is
					// added once per match and keeps the last match's short name.
					for (int n = 0; n < myListDescriptionIt.size(); n++){
				    	if (myListDescriptionIt.get(n).getDisplayName().equalsIgnoreCase(item.DisplayName)){
				    		item.SizeName = myListDescriptionIt.get(n).getSizeName();
						    myPhotoItemList.add(item);
				    	}
				    }
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The rest of the setup relies on at least one product, because index 0 labels the
			// fragment and becomes the default for new photos.
			if (myListDescriptionIt.size() > 0){
				//init frameLayout
				FrameLayout frameLayoutContainer = (FrameLayout)findViewById(R.id.frameLayoutContainer);
				ViewGroup.LayoutParams frameLayoutParams = frameLayoutContainer.getLayoutParams();
				frameLayoutParams.height = CommonUtils.cuBottomViewHeight;
				frameLayoutContainer.setLayoutParams(frameLayoutParams);

				// The fragment is added only on a fresh start. After recreation the
				// FragmentManager restores the existing fragment.
				if (savedInstanceState == null) {

					String getFragmentString = CommonUtils.readFileFromAssets
							(
								"PhotoPrintsFragmentJson.json",
								PhotoPrintsNewActivity.this
							);

					myLastSelectedSize = myListDescriptionIt.get(0).getSizeName();

					// Sets the starting labels: button Id 3 shows 1 and button Id 2 shows the
					// first product's short name. addPhotoCopies and addPhotoProductDetail later
					// change labels through the same updateView call.
					getFragmentString = CommonUtils.updateView
							(
									getFragmentString,
									"Id",
									"3",
									"ButtonSymbol",
									"",
									"1"
							);

					getFragmentString = CommonUtils.updateView
							(
									getFragmentString,
									"Id",
									"2",
									"ButtonSymbol",
									"",
									myLastSelectedSize
							);

					ButtonsFragment fragment = new ButtonsFragment();
					Bundle fragBundle = new Bundle();
					fragBundle.putString("fragmentString", getFragmentString);
					fragment.setArguments(fragBundle);
					getFragmentManager().beginTransaction().add(R.id.frameLayoutContainer, fragment).commit();
				}
				// The first item starts highlighted when there is one.
				if (myPhotoItemList.size() > 0){
		    		mySelectedItem = 0;
				}

				myPhotoItemAdapter = new PhotoItemAdapter(PhotoPrintsNewActivity.this);
				myGridViewPhotoPrintsNewList.setAdapter(myPhotoItemAdapter);

				myTextViewPhotoPrintsNewMessage = (TextView)findViewById(R.id.textViewPhotoPrintsNewMessage);
				
				if (myPhotoItemList.size() > 0){
					myTextViewPhotoPrintsNewMessage.setVisibility(View.INVISIBLE);
					myButtonPhotoPrintsNewDelete.setClickable(true);
				} else {
					myTextViewPhotoPrintsNewMessage.setVisibility(View.VISIBLE);
					myButtonPhotoPrintsNewDelete.setClickable(false);
				}
				
				myButtonPhotoPrintsNewDelete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The button text doubles as the mode flag. The delete title means normal
						// mode, so a tap enters delete mode and marks every item selected so each
						// cell shows its delete marker. Any other text, such as Done, means delete
						// mode, so a tap leaves it.
						if (myButtonPhotoPrintsNewDelete.getText().toString().equalsIgnoreCase(
								getString(R.string.commontuils_delete_title))){
							//"Delete"
							if (myPhotoItemList.isEmpty()){
								CommonUtils.showAlertDialogWithFinishActivity(PhotoPrintsNewActivity.this, "Error: There are no photos available."
										,CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
							} else {
								myButtonPhotoPrintsNewDelete.setText("Done");
								myImageViewPhotoPrintsNewDelete.setVisibility(View.INVISIBLE);
								myButtonPhotoPrintsNewCancel.setVisibility(View.VISIBLE);
								myImageViewPhotoPrintsNewAdd.setVisibility(View.GONE);
								myButtonPhotoPrintsNewOrderStatus.setVisibility(View.GONE);
								myButtonPhotoPrintsNewDelete.setVisibility(View.VISIBLE);
								myImageButtonPhotoPrintsNewDone.setVisibility(View.GONE);
								myButtonPhotoPrintsNewDeleteAll.setVisibility(View.VISIBLE);
								myButtonPhotoPrintsPendingOrder.setVisibility(View.GONE);
								showCheckBox = true;

								for (int i = 0; i < myPhotoItemList.size(); i++){
									myPhotoItemList.get(i).selected = true;
								}
							}

						} else {
							handleDelete();
						}
						myGridViewPhotoPrintsNewList.invalidateViews();
					}
				});

				// Cancel leaves delete mode. Delete All empties the order, saves it and leaves
				// the mode, so the empty-list message shows.
				myButtonPhotoPrintsNewCancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						handleDelete();
						myGridViewPhotoPrintsNewList.invalidateViews();
					}
				});

				myButtonPhotoPrintsNewDeleteAll.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						myPhotoItemList.clear();
						createAndWritePhotoPrintFile();
						handleDelete();
						myGridViewPhotoPrintsNewList.invalidateViews();
					}
				});
				
				myButtonPhotoPrintsNewBack.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						backPressed();
					}
				});
				

				// With an empty order the album picker opens at once. runOnUiThread runs the
				// action immediately when called on the UI thread, as onCreate is.
				if (myPhotoItemList.size() <= 0){
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							addClicked();
						}
					});
				}
			} else {
				// Reached when the complete file lists no products.
				Toast.makeText(PhotoPrintsNewActivity.this, "2303 - Error : "
        				+"The Product does not have any available size."
        				+" Could not continue."
        				, Toast.LENGTH_LONG).show();
		        finish();
			}
		} // if (myCompleteFilesJsonObject == null) else 
		
	} // end of onCreate


	/**
	 * Caches one cell's child views. It is stored as the cell's tag and as the R.string.holder tag
	 * on both buttons, so click handlers can reach it from the view they receive.
	 */
	class ViewHolder {
		ImageView imageViewPhotoprintItemDeleteSelection;
		ImageView imageViewPhotoprintItemImage;
		TextView textViewPhotoprintItemId;
		TextView textViewPhotoprintItemSize;
		TextView textViewPhotoprintItemCopy;
		TextView textView1PhotoprintItemPrize;
		TextView textViewPhotoprintItemRate;
		TextView textViewPhotoprintItemPath;
		Button buttonPhotoprintItemCrop_size_copy;
		Button buttonPhotoprintItemCrop_edit;
	}


	/**
	 * Adapts myPhotoItemList to the grid. getItem returns null, so code reads items from the list
	 * by position.
	 */
	private class PhotoItemAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		public ImageLoader imageLoader; 

		public PhotoItemAdapter(Context ctx) {
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader=new ImageLoader(ctx, CommonUtils.IMAGE_LOAD_FROM_FILE
					, 150, R.drawable.damaged_image, "");
		}	

		@Override
		public int getCount() {
			return myPhotoItemList.size();
		}

		@Override
		public Object getItem(int position) {
			// not in use
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final ViewHolder viewHolder;
			// A cell is inflated only when the grid has no view to recycle. A recycled view keeps
			// the tags set here, so the id, texts, marker and background below are refreshed on
			// every call.
			if (convertView == null) {
				viewHolder = new ViewHolder();

				convertView = mInflater.inflate(R.layout.photoprint_item_crop_layout, null);

				viewHolder.imageViewPhotoprintItemImage = (ImageView) convertView.findViewById(R.id.imageViewPhotoprintItemCropImage);
				viewHolder.textViewPhotoprintItemSize = (TextView) convertView.findViewById(R.id.textView1PhotoprintItemCropSize);
				viewHolder.textViewPhotoprintItemCopy = (TextView) convertView.findViewById(R.id.textView1PhotoprintItemCropCopies);
				viewHolder.textView1PhotoprintItemPrize = (TextView) convertView.findViewById(R.id.textView1PhotoprintItemCropPrize);
				viewHolder.textViewPhotoprintItemRate = (TextView) convertView.findViewById(R.id.textViewPhotoprintItemCropRate);
				viewHolder.textViewPhotoprintItemPath = (TextView) convertView.findViewById(R.id.textViewPhotoprintItemCropPath);
				viewHolder.imageViewPhotoprintItemDeleteSelection = (ImageView) convertView.findViewById(R.id.imageViewPhotoprintItemCropDeleteSelection);
				viewHolder.textViewPhotoprintItemId = (TextView) convertView.findViewById(R.id.textViewPhotoprintItemCropId);
				viewHolder.buttonPhotoprintItemCrop_size_copy = (Button) convertView.findViewById(R.id.buttonPhotoprintItemCrop_size_copy);
				viewHolder.buttonPhotoprintItemCrop_edit = (Button) convertView.findViewById(R.id.buttonPhotoprintItemCrop_edit);
				viewHolder.buttonPhotoprintItemCrop_edit.setTag(R.string.holder, viewHolder);
				viewHolder.buttonPhotoprintItemCrop_edit.setTag(R.string.size, myPhotoItemList.get(position).SizeName);
				viewHolder.buttonPhotoprintItemCrop_size_copy.setTag(R.string.holder, viewHolder);
				viewHolder.buttonPhotoprintItemCrop_size_copy.setTag(R.string.path, viewHolder.textViewPhotoprintItemPath);
				viewHolder.buttonPhotoprintItemCrop_size_copy.setTag(R.string.rate, viewHolder.textViewPhotoprintItemRate);
				
				convertView.setTag(viewHolder);
				
				// Hides the total price when CommonUtils.NoShowPrice is set.
				if (CommonUtils.NoShowPrice)
				{
					viewHolder.textView1PhotoprintItemPrize.setVisibility(View.GONE);
				}
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			

			if (viewHolder != null){

				if (myPhotoItemList.get(position).selected){
					viewHolder.imageViewPhotoprintItemDeleteSelection.setVisibility(View.VISIBLE);
				} else {
					viewHolder.imageViewPhotoprintItemDeleteSelection.setVisibility(View.INVISIBLE);
				}
				
				if (mySelectedItem == position){
					convertView.setBackgroundResource(R.drawable.rounded_dialog);
				} else {
					convertView.setBackgroundResource(R.drawable.rounded_transparent_rect);
				}

				// The position is stored as text in a hidden view and parsed back on click, so a
				// recycled cell reports the position it currently shows.
				viewHolder.textViewPhotoprintItemId.setText(String.valueOf(position));

				// The handler takes the holder from the clicked view's tag instead of capturing
				// position.
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// on Complete View click 
						ViewHolder holder = (ViewHolder) v.getTag();
						
						try {
							int intId = Integer.parseInt(holder.textViewPhotoprintItemId.getText().toString());
							// Delete mode is detected by the Delete button reading Done.
							if (myButtonPhotoPrintsNewDelete.getText().toString().equalsIgnoreCase("Done")){
								
								// In delete mode each tap removes one item. Removing the selected
								// item or one before it steps the selection back by one unless it
								// is already 0, keeping it inside the shorter list. For example,
								// with 4 items and item 3 selected, removing item 1 leaves the
								// selection on 2, the same photo at its new index; removing an item
								// after it leaves the selection as it is.
								if (mySelectedItem == intId){
									// With a single item at index 0, the selection stays 0 after
									// removal. The list is then empty and handleDelete runs below.
									if (mySelectedItem == 0){
										if (myPhotoItemList.size() > 1){
											// keep the first item selected
										} else {
											if (mySelectedItem > 0) mySelectedItem--;
										}
									} else if (mySelectedItem > 0) mySelectedItem--;
									
								} else if (mySelectedItem > intId) mySelectedItem--;
								
								
								
								// Each removal is saved at once, so every tap in delete mode is
								// persisted.
								myPhotoItemList.remove(intId);
								createAndWritePhotoPrintFile();

								if (myPhotoItemList.size() <= 0){
									// Leaves delete mode and shows the empty-list message.
									handleDelete();
								}
								myGridViewPhotoPrintsNewList.invalidateViews();
							} else {
								//in edit/update menu select mode
								mySelectedItem = intId;
								// Only the views the grid currently holds are reset. Cells drawn
								// later get their background from mySelectedItem in getView.
								for (int i = 0; i < myGridViewPhotoPrintsNewList.getChildCount(); i++){
									ViewGroup gridChild = (ViewGroup)myGridViewPhotoPrintsNewList.getChildAt(i);
									gridChild.setBackgroundResource(R.drawable.rounded_transparent_rect);
								}
								v.setBackgroundResource(R.drawable.rounded_dialog);
							}
						} catch (Exception e) {
							// Any failure, such as an id that does not parse, is printed and the
							// tap has no further effect.
							System.out.println(e);
						}
					}
				}); 	 

				viewHolder.buttonPhotoprintItemCrop_size_copy.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ViewHolder holder = (ViewHolder) v.getTag(R.string.holder);
						
						Integer.parseInt(holder.textViewPhotoprintItemId.getText().toString());
					}
				});

				viewHolder.buttonPhotoprintItemCrop_edit.setTag(R.string.path, viewHolder.textViewPhotoprintItemPath);

				viewHolder.textViewPhotoprintItemRate.setText(myPhotoItemList.get(position).SizePrice);
				viewHolder.textViewPhotoprintItemPath.setText(myPhotoItemList.get(position).PhotoImageFilePath);
				viewHolder.textViewPhotoprintItemSize.setText(String.format("Product : %s", myPhotoItemList.get(position).SizeName));
				viewHolder.textViewPhotoprintItemCopy.setText(String.format("Quantity : %s", myPhotoItemList.get(position).NoOfCopy));


				try {
					viewHolder.buttonPhotoprintItemCrop_size_copy.setTag(R.string.size, myPhotoItemList.get(position).SizeName);
					viewHolder.buttonPhotoprintItemCrop_size_copy.setTag(R.string.copies, myPhotoItemList.get(position).NoOfCopy);
				} catch (Exception e) {
					System.out.println(e);
				}
				
				
				try {
					String amountDisplayFormat = PhotoPrintsNewActivity.this.getResources().getString(R.string.amount_display_format);
					
					// Total is price times quantity. For example, SizePrice "2.50" and NoOfCopy
					// "3" give 7.5, which is formatted with amount_display_format and prefixed
					// with dispCurrency. An empty or non-numeric price or quantity throws, and the
					// cell shows Error.
					float floatValue = Float.valueOf(myPhotoItemList.get(position).SizePrice); 
					
					float fAmount = floatValue * 
							Integer.valueOf(myPhotoItemList.get(position).NoOfCopy); 
					String format = String.format(amountDisplayFormat, fAmount); 
					viewHolder.textView1PhotoprintItemPrize.setText(String.format("%s%s"
							, CommonUtils.dispCurrency, format));
				} catch (Exception e) {
					viewHolder.textView1PhotoprintItemPrize.setText("Error");
				}
				imageLoader.DisplayImage(myPhotoItemList.get(position).PhotoImageFilePath
						, viewHolder.imageViewPhotoprintItemImage);
			}

			return convertView;
		}
	}

	/**
	 * Leaves delete mode: restores the button title, clears every selection marker, hides Cancel
	 * and Delete All, and sets the empty message and Delete clickability from the list size.
	 * Callers invalidate the grid afterwards so the markers disappear.
	 */
	private void handleDelete() {
		myButtonPhotoPrintsNewDelete.setText(R.string.commontuils_delete_title);
		for (int i = 0; i < myPhotoItemList.size(); i++){
			myPhotoItemList.get(i).selected = false;
		}
		showCheckBox = false;
		myButtonPhotoPrintsNewCancel.setVisibility(View.GONE);
		myButtonPhotoPrintsNewDeleteAll.setVisibility(View.GONE);
		if (myPhotoItemList.size() > 0){
			myTextViewPhotoPrintsNewMessage.setVisibility(View.INVISIBLE);
			myButtonPhotoPrintsNewDelete.setClickable(true);
		} else {
			myTextViewPhotoPrintsNewMessage.setVisibility(View.VISIBLE);
			myButtonPhotoPrintsNewDelete.setClickable(false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		boolean toSave = false;
		
		// Editor result: PhotoprintIndex picks the item. The returned size is compared to short
		// names ignoring case, and the first match supplies display name and price. With no match,
		// the item is unchanged and nothing is saved.
		if (requestCode == CommonUtils.PHOTO_PRINT_OPTION_CROP_ACTIVITY_REQUEST_CODE){
			if (resultCode == RESULT_OK){
				int photoPrintIndex = data.getIntExtra("PhotoprintIndex", -1);
				if (photoPrintIndex >= 0){
					String photoPrintCopies = data.getStringExtra("textPhotoprintOptionsNoofCopies");
					String photoPrintItemSize = data.getStringExtra("PhotoprintItemSize");

					for (int n = 0; n < myListDescriptionIt.size(); n++){
						if (myListDescriptionIt.get(n).getSizeName().equalsIgnoreCase(photoPrintItemSize)){
							String photoPrintItmeSizeDisplayName = myListDescriptionIt.get(n).getDisplayName();
							String photoPrintItemPrice = myListDescriptionIt.get(n).getSizePrice();

				            PhotoPrintItem pi = myPhotoItemList.get(photoPrintIndex);
							pi.DisplayName = photoPrintItmeSizeDisplayName;
				            pi.SizeName = photoPrintItemSize;
				            pi.NoOfCopy = photoPrintCopies;
				            pi.SizePrice = photoPrintItemPrice;
				            toSave = true;
				            break;
						}
					}
				}
			}
		}
		
		if (requestCode == CommonUtils.ALBUM_DETAILS_ACTIVITY_REQUEST_CODE){
			if (resultCode == RESULT_OK){
				// Each selected image becomes a new item with quantity 1 and the first product.
				// For example, 2 existing items plus 3 picked images give 5 items, with item 4
				// selected.
				myImageDataListInfo = (ImageDataListInfo)data.getSerializableExtra("com.valviria.fx.fotoxpresslib.IMAGEDATA_LIST_INFO_EXTRA");

				String format = "yyMMddHHmmss";
				SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
				if (myImageDataListInfo.getImageCount() > 0)
				{
					toSave = true;
				}

				for (int i = 0; i < myImageDataListInfo.getImageCount(); i++){
					PhotoPrintItem pi = new PhotoPrintItem();
					
					pi.PhotoImageFilePath = myImageDataListInfo.getImageFilePath(i);
					pi.NoOfCopy = "1";
					pi.SizeName = myListDescriptionIt.get(0).getSizeName();
					pi.SizePrice = myListDescriptionIt.get(0).getSizePrice();
					pi.DisplayName = myListDescriptionIt.get(0).getDisplayName();
		            myPhotoItemList.add(pi);
				}
				
				if (myPhotoItemList.size() > 0){
					myTextViewPhotoPrintsNewMessage.setVisibility(View.INVISIBLE);
					myButtonPhotoPrintsNewDelete.setClickable(true);
				} else {
					myTextViewPhotoPrintsNewMessage.setVisibility(View.VISIBLE);
					myButtonPhotoPrintsNewDelete.setClickable(false);
				}


				 // select the last added photo
				mySelectedItem = myPhotoItemList.size() - 1;
			}
		}
		
		
		// Saving and the empty-state update happen once, after either branch has changed the list.
		if (toSave == true){
			createAndWritePhotoPrintFile();
			if (myPhotoItemList.size() > 0){
				myTextViewPhotoPrintsNewMessage.setVisibility(View.INVISIBLE);
				myButtonPhotoPrintsNewDelete.setClickable(true);
			} else {
				myTextViewPhotoPrintsNewMessage.setVisibility(View.VISIBLE);
				myButtonPhotoPrintsNewDelete.setClickable(false);
			}
		}

		// Runs for every request and result code, so the grid redraws even when nothing changed.
		myPhotoItemAdapter.notifyDataSetChanged();

		myGridViewPhotoPrintsNewList.invalidateViews();
	}


	@Override
	public void onBackPressed() {
		backPressed();
		super.onBackPressed();
	}
	 
	private void backPressed() {
		finish();
	}

	/**
	 * Reads a list kept at Album/<albumId>.dglist under numbered keys. TotalFiles gives the count,
	 * which defaults to 0. Entry i uses the path and copy keys with i as three digits, so i = 7
	 * reads PhotoPrintImageFilePathName007. Entries whose file does not exist are skipped. Returns
	 * true when myPhotoItemList is non-empty afterwards, which also counts items already in it.
	 * theProductId is not read.
	 */
	private boolean ReadPhotoPrintsNewJsonFile(List<DescriptionIt> theListDescriptionIt, String theProductId){
		boolean success = false;
		
		String jsonString = CommonUtils
				.readFile(
						CommonUtils.SDCardBasePath 
						+ "/Album/" + myAlbumId + ".dglist"
				);

		if (jsonString == null){
		} else {
			JSONObject photoPrintDatajsonobject = null;
			try {
				photoPrintDatajsonobject = new JSONObject(jsonString);
				success = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (success){
				
				int TotalFiles = 
						Integer.valueOf(
								CommonUtils.getStringFromJson(
										photoPrintDatajsonobject, 
										"TotalFiles",
										"0"
								));
		        for (int i = 0; i < TotalFiles; i++){
					PhotoPrintItem pi = new PhotoPrintItem();
					pi.PhotoImageFilePath = CommonUtils
							.getStringFromJson(
									photoPrintDatajsonobject
									, String.format("PhotoPrintImageFilePathName%03d", i)
									, ""
									);
					File photoPrintImageFile = new File(pi.PhotoImageFilePath);
					
					if (photoPrintImageFile.exists()){
						// The loop breaks after its first pass, so every item takes the first
						// product. With an empty product list, the item is still added but its
						// quantity and product are never set here.
						for (DescriptionIt itemDescriptionIt: theListDescriptionIt){
							pi.NoOfCopy = CommonUtils
									.getStringFromJson(
											photoPrintDatajsonobject
											, String.format("PhotoPrintNoOfCopy%03d", i)
											, "1"
											);
							pi.SizeName = itemDescriptionIt.getSizeName();
							pi.DisplayName = itemDescriptionIt.getDisplayName();
							pi.SizePrice = itemDescriptionIt.getSizePrice();
							break;
						}
						myPhotoItemList.add(pi);
					}
				}
		        if (myPhotoItemList.size() > 0){
		        	success = true;
		        } else {
		        	success = false;
		        }
			}
		}
		return success;
	}

	/**
	 * Opens the album picker for this album's complete file. The result arrives as ALBUM_DETAILS_ACTIVITY_REQUEST_CODE in
	 * onActivityResult.
	 */
	private void addClicked(){
		//add clicked
		AlbumData ad = new AlbumData();
		ad.basePath = CommonUtils.SDCardBasePath + "/Album";
		// The album's own complete file, .xcomplete for a private album, and its cover.
		ad.completeFilePath = myAlbumData.completeFilePath;
		ad.albumPreview = myAlbumData.albumPreview;
		
		Intent myIntent = new Intent(PhotoPrintsNewActivity.this, AlbumDetailsActivity.class);
        myIntent.putExtra("showCheckBox", true);
        myIntent.putExtra("headerText", "abc");
        myIntent.putExtra("maxSelection", 0);
        myIntent.putExtra("album_data", ad);
        myIntent.putExtra("com.valviria.fx.fotoxpresslib.IMAGEDATA_LIST_INFO_EXTRA", myImageDataListInfo);

        startActivityForResult(myIntent, CommonUtils.ALBUM_DETAILS_ACTIVITY_REQUEST_CODE);
	}

	/**
	 * The popup lists the full name of each product in the complete file. A pick is looked up in
	 * myListDescriptionIt by display name, ignoring case. Confirming the dialog applies the
	 * product to every item through updateAllPhotos, where 0 copies selects the product branch.
	 */
	private void addPhotoProductDetail(final String jsonString, final String id, View view) {
		
        PopupMenu popup = new PopupMenu(this, view);
        try {
  			JSONArray productJsonArray = myCompleteFilesJsonObject.getJSONArray("Products");
  			for (int i = 0; i < productJsonArray.length(); i++) {
  				JSONObject productJsonObject = productJsonArray.getJSONObject(i);
  				String productFullName = CommonUtils.getStringFromJson(productJsonObject, "ProductFullName", "");
  				String productShortName = CommonUtils.getStringFromJson(productJsonObject, "ProductShortName", "");
				popup.getMenu().add("" + productFullName);
  			}
        } catch (JSONException e) {
        	e.printStackTrace();
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
        	public boolean onMenuItemClick(MenuItem item) {

            	String productFullName = item.getTitle().toString();
            	String productShortName = "";
            	int listDescriptionItIndex = -1;
            	for (int n = 0; n < myListDescriptionIt.size(); n++){
            		if (myListDescriptionIt.get(n).getDisplayName().equalsIgnoreCase(productFullName)){
            			productShortName = myListDescriptionIt.get(n).getSizeName();
            			listDescriptionItIndex = n;
            			break;
            		}
            	}
            	
            	final String finalProductShortName = productShortName;
            	final int finalListDescriptionItIndex = listDescriptionItIndex;

            	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which){
						case DialogInterface.BUTTON_POSITIVE:
			            	updateAllPhotos(0, finalListDescriptionItIndex, finalProductShortName);
							dialog.cancel();
							break;

						case DialogInterface.BUTTON_NEGATIVE:
							dialog.cancel();
							break;
						}

					}
				};

				AlertDialog.Builder builder = new AlertDialog.Builder(PhotoPrintsNewActivity.this,
						CommonUtils.ALERT_DAILOG_THEME);
				
				builder.setMessage("You are about to change product '" 
						+ productFullName 
						+ "' for all photos, are you sure, you want to continue?")
					.setCancelable(false)
					.setPositiveButton("Yes", dialogClickListener)
					.setNegativeButton("No", dialogClickListener)
					.show();

	        	// show() does not block, so the fragment label changes as soon as a product is
	        	// picked, whatever the dialog answer. If no product matched, the label gets an
	        	// empty short name.
	        	String updatedJson = CommonUtils
						.updateView(
								jsonString, 
								"Id", 
								id, 
								"ButtonSymbol", 
								"",
								productShortName 
								);
				
				// A null result from updateView leaves the fragment as it is.
				if (updatedJson != null){
					//reload fragment
		            ButtonsFragment fragment = (ButtonsFragment)getFragmentManager().
		            		findFragmentById(R.id.frameLayoutContainer);
		            fragment.initializeFragment(updatedJson);
				}
				
				return true;
            }
        });

        popup.show();
	}
	
	/**
	 * A positive theCopies sets the quantity of every item, so 5 becomes "5", and ignores
	 * theIndex. Otherwise a non-negative theIndex copies that product's size, name and price onto
	 * every item and records the new label. An empty list returns without saving. Every other
	 * path, including theIndex -1, saves and redraws.
	 */
	private void updateAllPhotos(int theCopies, int theIndex, String theSelectedSize) {
		if (theCopies > 0){
			for (int i = 0; i < myPhotoItemList.size(); i++){
				myPhotoItemList.get(i).NoOfCopy = String.format("%d", theCopies);
			}
		} else {
			if (theIndex >= 0){
				if (myPhotoItemList.size() <= 0) {
					return;
				}
				for (int i = 0; i < myPhotoItemList.size(); i++){
					myPhotoItemList.get(i).SizeName = myListDescriptionIt.get(theIndex).getSizeName();
					myPhotoItemList.get(i).DisplayName = myListDescriptionIt.get(theIndex).getDisplayName();
					myPhotoItemList.get(i).SizePrice = myListDescriptionIt.get(theIndex).getSizePrice();
				}
				myLastSelectedSize = theSelectedSize;
			}
		}
		
		createAndWritePhotoPrintFile();
		myGridViewPhotoPrintsNewList.invalidateViews();
	}


	/**
	 * Writes each item as an Order entry under the same keys onCreate reads back. SizeName is not
	 * stored and is recovered on load by matching ProductFullName. Returns myProductJsonObject on
	 * success and null on a JSON or I/O failure, which callOrderClick checks.
	 */
	private JSONObject createAndWritePhotoPrintFile() {
		JSONArray dglistJsonArray = new JSONArray();
		for (int i = 0; i < myPhotoItemList.size(); i++) {
			JSONObject jsonObject = new JSONObject();
        	CommonUtils.putStringToJson(jsonObject, "ProductFullName", myPhotoItemList.get(i).DisplayName);
        	CommonUtils.putStringToJson(jsonObject, "FileName", myPhotoItemList.get(i).PhotoImageFilePath);
        	CommonUtils.putStringToJson(jsonObject, "Quantity", myPhotoItemList.get(i).NoOfCopy);
        	CommonUtils.putStringToJson(jsonObject, "Price", myPhotoItemList.get(i).SizePrice);
			dglistJsonArray.put(jsonObject);
		}
		
		try {
			// This changes the shared myProductJsonObject, so the in-memory document matches what
			// is written.
			myProductJsonObject.put("Order", dglistJsonArray);

		    String dglistFilePath = CommonUtils.SDCardBasePath + "/Album/" 
		    		+ myAlbumId + "/" + myAlbumId + ".dglist";

		    String encryptedString = CommonUtils
		      		.getEncryptedKeyAndData(myProductJsonObject.toString());
		      		
    			File dglistFile = new File(dglistFilePath);

    			dglistFile.delete();

    			try {
					Writer out = new BufferedWriter(new OutputStreamWriter(
							new FileOutputStream(dglistFile)));

			    	out.append(encryptedString);
			    	out.flush();
			    	out.close();
			    	
			    	return myProductJsonObject;
				} catch (IOException e) {
					e.printStackTrace();
				}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * The popup offers quantities 1 to 100. The picked title is parsed as the count and, once
	 * confirmed, applied to every item. Because copies is at least 1, updateAllPhotos takes its
	 * quantity branch and ignores the -1 index. As in addPhotoProductDetail, the fragment label
	 * changes as soon as a quantity is picked.
	 */
	private void addPhotoCopies(final String jsonString, final String id, View view) {

		PopupMenu popup = new PopupMenu(this, view);
        for (int i = 1; i <= 100; i++){
        	popup.getMenu().add(""+i);
        }        

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(final MenuItem item) {

            	final int copies = Integer.parseInt(item.toString());

            	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which){
						case DialogInterface.BUTTON_POSITIVE:
							updateAllPhotos(copies, -1, item.getTitle().toString());
							dialog.cancel();
							break;

						case DialogInterface.BUTTON_NEGATIVE:
							dialog.cancel();
							break;
						}

					}
				};

				AlertDialog.Builder builder = new AlertDialog.Builder(PhotoPrintsNewActivity.this,
						CommonUtils.ALERT_DAILOG_THEME);
				
				builder.setMessage("You are about to change quantity '" 
						+ copies 
						+ "' for all photos, are you sure, you want to continue?")
					.setCancelable(false)
					.setPositiveButton("Yes", dialogClickListener)
					.setNegativeButton("No", dialogClickListener)
					.show();
            	
	        	String updatedJson = CommonUtils
						.updateView(
								jsonString, 
								"Id", 
								id, 
								"ButtonSymbol", 
								"",
								item.getTitle().toString() 
								);
				
				if (updatedJson != null){
					//reload fragment
		            ButtonsFragment fragment = (ButtonsFragment)getFragmentManager().
		            		findFragmentById(R.id.frameLayoutContainer);
		            fragment.initializeFragment(updatedJson);
				}
				
				return true;
			}
		});
		popup.show();
	}

	
	/**
	 * Add button: leaves delete mode if it is on, then opens the album picker.
	 */
	@Override
	public void FragmentButtonClickOneComplete(String theFragmentJson, String  theId, View v) {
		// button add
		if (showCheckBox){
			handleDelete();
			myGridViewPhotoPrintsNewList.invalidateViews();
		}
		addClicked();
	}

	@Override
	public void FragmentButtonClickTwoComplete(String theFragmentJson, String  theId, View v) {
		if (showCheckBox){
			handleDelete();
			myGridViewPhotoPrintsNewList.invalidateViews();
		}
		
		if (myButtonPhotoPrintsNewDelete.getText().toString().equalsIgnoreCase("Done")){
			myButtonPhotoPrintsNewDelete.setText("Delete");
			showCheckBox = true;
		}
		// Product changes need at least one item. Otherwise the user is told to add photos first.
		if (myPhotoItemList.size() > 0){
			addPhotoProductDetail(theFragmentJson, theId, v);
		} else {
			CommonUtils.showAlertDialogWithFinishActivity(this
					, "Error: You may add photos to order by tapping '+' Add button."
					,CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
		}
		
	}

	@Override
	public void FragmentButtonClickThreeComplete(String theFragmentJson, String  theId, View v) {
		if (showCheckBox){
			handleDelete();
			myGridViewPhotoPrintsNewList.invalidateViews();
		}
		if (myPhotoItemList.size() > 0){
			addPhotoCopies(theFragmentJson, theId, v);
		} else {
			CommonUtils.showAlertDialogWithFinishActivity(this
					, "Error: You may add photos to order by tapping '+' Add button."
					,CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
		}
	}

	@Override
	public void FragmentButtonClickFourComplete(String theFragmentJson, String  theId, View v) {
		if (showCheckBox){
			handleDelete();
			myGridViewPhotoPrintsNewList.invalidateViews();
		}
		if (myPhotoItemList.size() > 0){
			// With no selection, mySelectedItem is -1 and voidEditClicked does nothing.
			voidEditClicked(mySelectedItem);
		} else {
			CommonUtils.showAlertDialogWithFinishActivity(this
					, "Error: You may add photos to order by tapping '+' Add button."
					,CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
		}
	}

	@Override
	public void FragmentButtonClickFiveComplete(String theFragmentJson, String  theId, View v) {
		if (showCheckBox){
			handleDelete();
			myGridViewPhotoPrintsNewList.invalidateViews();
		}
		
		if (myPhotoItemList.size() > 0){
			//order button clicked
			callOrderClick();
		} else {
			CommonUtils.showAlertDialogWithFinishActivity(this
					, "Error: You may add photos to order by tapping '+' Add button before ordering."
					,CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
		}
		
		
	}
	/**
	 * Saves the order, then opens MyOrderActivity only when the app is registered. A missing
	 * OrderTerms array is passed as an empty string.
	 */
	void callOrderClick(){
		String termsJsonArrayString = "";    
		try {
			JSONArray termsJsonArray = myCompleteFilesJsonObject.getJSONArray("OrderTerms");
			termsJsonArrayString = termsJsonArray.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Saving first means MyOrderActivity receives the same data that is on disk. If the write
		// fails, ordering stops with an error.
		JSONObject photoDataObjectJson = createAndWritePhotoPrintFile();
		if (photoDataObjectJson == null){
			CommonUtils.showAlertDialogWithFinishActivity(PhotoPrintsNewActivity.this
					,"Error: Unable to write order file, Please try again."
					,CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
		} else {
			
			String registration = "false";
			Properties mProperties = new Properties();
			// Registration is read from an XML Properties file in the app's private storage. A
			// missing file or a read error counts as not registered.
			File fFile = getFileStreamPath(CommonUtils.PreferenceFileName);
	        if (fFile.exists()){
	        	FileInputStream fin;
				try {
					fin = new FileInputStream(fFile);
					mProperties.loadFromXML(fin);
					fin.close();
					registration = mProperties.getProperty("registration","false");
				} catch (Exception e) {
					e.printStackTrace();
				}
	        }

	        if (registration.equals("true")){
    	        Intent data = new Intent(PhotoPrintsNewActivity.this, MyOrderActivity.class);
    	        // Both extras come from myProductJsonObject, because createAndWritePhotoPrintFile
    	        // returns that same object.
    	        data.putExtra("datajsonobjectString", myProductJsonObject.toString());
    	        data.putExtra("photoPrintDatajsonobjectString", photoDataObjectJson.toString());
    	        data.putExtra("album_data", myAlbumData);
    	        data.putExtra("terms_data", termsJsonArrayString);
    	        
    	        data.putExtra("com.valviria.fx.fotoxpresslib.COMMONUTILS_EXTRA", comUtils);
    	        startActivity(data);
	        } else {
	        	CommonUtils.showAlertDialogWithFinishActivity(PhotoPrintsNewActivity.this
	        			,"Please register app once, before ordering from menu in first screen."
						,CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
	        }
		}
	}

	/**
	 * Offers the order's photo files to the share chooser.
	 */
	void callSendPhotos() {
		// Builds one file URI per item, in list order, so an item listed twice is shared twice.
		ArrayList<Uri> photoUris = new ArrayList<Uri>();
		for (PhotoPrintItem item : myPhotoItemList) {
			photoUris.add(Uri.parse("file://" + item.PhotoImageFilePath));
		}
		Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		sendIntent.setType("image/*");
		sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, photoUris);
		startActivity(Intent.createChooser(sendIntent, "Send Photos"));
	}

	/**
	 * Sends the item's current values and its index. The result returns as PHOTO_PRINT_OPTION_CROP_ACTIVITY_REQUEST_CODE carrying
	 * the same PhotoprintIndex.
	 */
	private void voidEditClicked(int theIntId) {
		// A negative index, meaning no selection, does nothing.
		if (theIntId >= 0) {
		    AlbumData ad = new AlbumData();
		    ad.basePath = CommonUtils.SDCardBasePath + "/Album";
		    ad.completeFilePath = myAlbumData.completeFilePath;
		    
			Intent newintent = new Intent(PhotoPrintsNewActivity.this, SelectDesignOptionActivity.class);
			newintent.putExtra("PhotoprintItemSize", myPhotoItemList.get(theIntId).SizeName);
			newintent.putExtra("PhotoprintItemCopy", myPhotoItemList.get(theIntId).NoOfCopy);
			newintent.putExtra("PhotoprintItemRate", myPhotoItemList.get(theIntId).SizePrice);
			newintent.putExtra("PhotoprintItemPath", myPhotoItemList.get(theIntId).PhotoImageFilePath);
			newintent.putExtra("datajsonobjectString", myProductJsonObject.toString());
			newintent.putExtra("com.valviria.fx.fotoxpresslib.COMMONUTILS_EXTRA", comUtils);
		    newintent.putExtra("album_data", ad);
	        newintent.putExtra("com.valviria.fx.fotoxpresslib.IMAGEDATA_LIST_INFO_EXTRA", myImageDataListInfo);
			newintent.putExtra("PhotoprintIndex", theIntId);
			newintent.putExtra("SelectedType", mySelectedType);
			startActivityForResult(newintent, CommonUtils.PHOTO_PRINT_OPTION_CROP_ACTIVITY_REQUEST_CODE);
		}
	}
}
