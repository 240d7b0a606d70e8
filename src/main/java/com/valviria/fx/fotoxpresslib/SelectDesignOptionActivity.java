/*
 * Lets the user change the print size and number of copies for one photo print and returns the
 * choice to the calling activity. onCreate reads the item from the launch extras, loads the
 * album's product catalogue JSON, builds a ButtonsFragment from an asset JSON with the size and
 * copy values filled in, and shows the photo and the amount of rate times copies. Fragment buttons
 * two and four open popups for size and copies; each choice rewrites the fragment JSON held in
 * myGetFragmentString, re-initialises the fragment and recomputes the amount. Button five puts the
 * size, copies, path and index into a RESULT_OK intent and finishes.
 */
package com.valviria.fx.fotoxpresslib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment's buttons call back into this activity through the handler methods, one per button
 * number.
 */
public class SelectDesignOptionActivity extends Activity implements ButtonsFragment.FragmentButtonClickHandler {
    String mySelectOptionFolderPath = "";
    String myCompleteFilePath = "";
    /**
     * Stays null when the catalogue text fails to parse; in that case onCreate shows only the
     * error dialog and sets up nothing else.
     */
    JSONObject myCompleteFilesJsonObject = null;
    AlbumData myAlbumData;
    private ImageView myImageViewBlankNewPhotoPrintsOptionCropPhotoMain;
    private EditText myEditTextPhotoprintOptionsNoofCopies;
    private Button myButtonNewPhotoPrintsOptionCropBack;
    private Button myButtonPhotoprintOptionsNoofCopies;
    private TextView myTextViewPhotoprintOptionsPrice;
    private String mySelectedType = "";
    private String myPhotoPrintItemID = "";
    private String myPhotoPrintItemRate = "";
    private String myPhotoPrintItemSizeId = "";
    private String myPhotoPrintItemSize = "";
    private String myPhotoPrintItemDisplayName = "";
    /**
     * The copy count is kept as text but is parsed with Integer.valueOf for every amount, so it
     * must hold a plain integer.
     */
    private String myPhotoPrintItemCopy = "";
    private String myPhotoPrintItemPath = "";
    private String myPhotoPrintItemPathEdited = "";
    /**
     * Passed back unchanged in the result so the caller can match the edited item.
     */
    private int myPhotoPrintIndex;
    /**
     * Holds the current fragment layout JSON; each popup choice rewrites it, so later updates
     * build on earlier ones.
     */
    private String myGetFragmentString;
    private ImageLoader myImageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_design_option);

        Bundle bundle = getIntent().getExtras();
        CommonUtils.setLandscapeViewValue(this);
        mySelectedType = bundle.getString("SelectedType");
        myPhotoPrintItemID = bundle.getString("PhotoPrintId");
        myPhotoPrintItemRate = bundle.getString("PhotoprintItemRate");
        myPhotoPrintItemSize = bundle.getString("PhotoprintItemSize");
        myPhotoPrintItemDisplayName = bundle.getString("PhotoprintItemDisplayName");
        myPhotoPrintItemCopy = bundle.getString("PhotoprintItemCopy");
        myPhotoPrintItemPath = bundle.getString("PhotoprintItemPath");
        myPhotoPrintItemPathEdited = myPhotoPrintItemPath;
        myPhotoPrintIndex = bundle.getInt("PhotoprintIndex");
        // The album data comes as a serializable extra, and its completeFilePath names the
        // catalogue file read below.
        myAlbumData = (AlbumData) getIntent().getSerializableExtra("album_data");
        myCompleteFilePath = myAlbumData.completeFilePath;
        String completeFileString;
        // .xcomplete and .pcomplete files are stored encrypted
        if (myCompleteFilePath.endsWith(".xcomplete") || myCompleteFilePath.endsWith(".pcomplete"))
            completeFileString = CommonUtils.getDecryptData(myCompleteFilePath);
        else
            completeFileString = CommonUtils.readFile(myCompleteFilePath);
        try {
            myCompleteFilesJsonObject = new JSONObject(completeFileString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (myCompleteFilesJsonObject == null) {
            CommonUtils.showAlertDialogWithFinishActivity(SelectDesignOptionActivity.this, "2001 - Error : Due to unexpected reason, unable to load app files, Please try again.", CommonUtils.AlertTitle, true, CommonUtils.NO_RESULT, null);
        } else {
            FrameLayout frameLayoutContainer = (FrameLayout) findViewById(R.id.frameLayoutContainer);
            ViewGroup.LayoutParams frameLayoutParams = frameLayoutContainer.getLayoutParams();
            // The button container's height is set from CommonUtils.cuBottomViewHeight before the
            // fragment is added.
            frameLayoutParams.height = CommonUtils.cuBottomViewHeight;
            frameLayoutContainer.setLayoutParams(frameLayoutParams);

            myImageViewBlankNewPhotoPrintsOptionCropPhotoMain = (ImageView) findViewById(R.id.imageViewBlankNewPhotoPrintsOptionCropPhotoMain);
            myGetFragmentString = CommonUtils.readFileFromAssets("SelectDesignOptionFragmentJson.json", this);
            // Fills the fragment entries before it is created: the entry with Id 4 gets the copy
            // count and the entry with Id 2 gets the size as its ButtonSymbol.
            myGetFragmentString = CommonUtils.updateView(myGetFragmentString, "Id", "" + 4, "ButtonSymbol", "", myPhotoPrintItemCopy);
            myGetFragmentString = CommonUtils.updateView(myGetFragmentString, "Id", "" + 2, "ButtonSymbol", "", "" + myPhotoPrintItemSize);
            // The fragment is added only on first creation; after recreation the FragmentManager
            // restores it, which keeps a second fragment out of the container.
            if (savedInstanceState == null) {
                ButtonsFragment bf = new ButtonsFragment();
                Bundle fragmentBundle = new Bundle();
                fragmentBundle.putString("fragmentString", myGetFragmentString);
                bf.setArguments(fragmentBundle);
                getFragmentManager().beginTransaction().add(R.id.frameLayoutContainer, bf).commit();
            }
            mySelectOptionFolderPath = CommonUtils.SDCardBasePath + "/Album/PhotoSelectOptionTemp";
            myImageLoader = new ImageLoader(this, CommonUtils.IMAGE_LOAD_FROM_FILE, 700, R.drawable.damaged_image, mySelectOptionFolderPath);
            myImageLoader.clearSingleFile(myPhotoPrintItemPath);
            myImageLoader.DisplayImage(myPhotoPrintItemPath, myImageViewBlankNewPhotoPrintsOptionCropPhotoMain);

            myEditTextPhotoprintOptionsNoofCopies = (EditText) findViewById(R.id.editTextNewPhotoPrintsOptionCropNoofCopies);
            myEditTextPhotoprintOptionsNoofCopies.setText(myPhotoPrintItemCopy);

            myButtonNewPhotoPrintsOptionCropBack = (Button) findViewById(R.id.buttonNewPhotoPrintsOptionCropBack);
            myButtonPhotoprintOptionsNoofCopies = (Button) findViewById(R.id.buttonNewPhotoPrintsOptionCropNoofCopies);
            myButtonPhotoprintOptionsNoofCopies.setText(myPhotoPrintItemCopy);
            myTextViewPhotoprintOptionsPrice = (TextView) findViewById(R.id.textViewSelectDesignOptionCropPrice);
            // Amount is the rate times the copies, e.g. rate "12.5" and copies "3" give 37.5,
            // formatted by amount_display_format and shown as "Amount " plus dispCurrency;
            // non-numeric text throws NumberFormatException.
            String displayAmt = String.format(getResources().getString(R.string.amount_display_format), ((Float.valueOf(myPhotoPrintItemRate) * Integer.valueOf(myPhotoPrintItemCopy))));
            myTextViewPhotoprintOptionsPrice.setText(String.format("Amount %s%s", CommonUtils.dispCurrency, displayAmt));

            myButtonNewPhotoPrintsOptionCropBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

        }
    }


    /**
     * Offers counts 1 to 100; the chosen title is parsed back and passed on as a zero-based
     * position, so choosing "5" gives 4.
     */
    private void onPopupCopiesClick(View v, final String theFragmentJson, final String theId) {
        PopupMenu popup = new PopupMenu(this, v);
        for (int i = 1; i <= 100; i++) {
            popup.getMenu().add("" + i);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int index = (Integer.parseInt(item.getTitle().toString())) - 1;
                selectRequiredCopies(index, theFragmentJson, theId);
                return true;
            }
        });
        popup.show();
    }

    /**
     * Lists the full name of each entry in the catalogue's "Products" array, in array order; a
     * JSON error stops the listing and leaves the entries added so far.
     */
    private void onPopupSizeClick(View v, final String theFragmentJson, final String theId) {
        PopupMenu popup = new PopupMenu(this, v);
        try {
            JSONArray productJsonArray = myCompleteFilesJsonObject.getJSONArray("Products");
            for (int i = 0; i < productJsonArray.length(); i++) {
                JSONObject productJsonObject = productJsonArray.getJSONObject(i);
                String productFullName = CommonUtils.getStringFromJson(productJsonObject, "ProductFullName", "");
                CommonUtils.getStringFromJson(productJsonObject, "ProductShortName", "");
                popup.getMenu().add("" + productFullName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The chosen full name is matched case-insensitively and the first match wins.
                // With no match, the short name stays empty and that empty value goes to the
                // button and to myPhotoPrintItemSize, and the rate is kept.
                String productFullName = item.getTitle().toString();
                try {
                    String productFullNameJson;
                    String productShortNameJson;
                    String productShortName = "";
                    JSONArray productJsonArray = myCompleteFilesJsonObject.getJSONArray("Products");
                    for (int i = 0; i < productJsonArray.length(); i++) {
                        JSONObject productJsonObject = productJsonArray.getJSONObject(i);
                        productFullNameJson = CommonUtils.getStringFromJson(productJsonObject, "ProductFullName", "");
                        if (productFullName.equalsIgnoreCase(productFullNameJson)) {
                            productShortNameJson = CommonUtils.getStringFromJson(productJsonObject, "ProductShortName", "");
                            productShortName = productShortNameJson;
                            myPhotoPrintItemRate = CommonUtils.getStringFromJson(productJsonObject, "Price", myPhotoPrintItemRate);
                            break;
                        }
                    }
                    // The fragment is re-initialised only when updateView returns non-null, but
                    // the size below is updated either way.
                    myGetFragmentString = CommonUtils.updateView(myGetFragmentString, "Id", "" + theId, "ButtonSymbol", "", productShortName);
                    if (myGetFragmentString != null) {
                        ButtonsFragment fragment = (ButtonsFragment) getFragmentManager().findFragmentById(R.id.frameLayoutContainer);
                        fragment.initializeFragment(myGetFragmentString);
                    }
                    myPhotoPrintItemSize = productShortName;
                    // The matched product's price is the new rate; the amount is shown again for
                    // the current copies.
                    String displayAmt = String.format(getResources().getString(R.string.amount_display_format), ((Float.valueOf(myPhotoPrintItemRate) * Integer.valueOf(myPhotoPrintItemCopy))));
                    myTextViewPhotoprintOptionsPrice.setText(String.format("Amount %s%s", CommonUtils.dispCurrency, displayAmt));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * The edit box, button text and amount always take thePosition + 1; the fragment JSON and
     * myPhotoPrintItemCopy change only when that count differs from the current one. For example,
     * with copies "3", choosing 3 gives position 2, which equals 3 - 1, so the fragment is not
     * rebuilt.
     */
    private void selectRequiredCopies(int thePosition, String theFragmentJson, String theId) {
        myEditTextPhotoprintOptionsNoofCopies.setText(String.valueOf(thePosition + 1));
        myButtonPhotoprintOptionsNoofCopies.setText(String.valueOf(thePosition + 1));
        String displayAmt = String.format(getResources().getString(R.string.amount_display_format), ((Float.valueOf(myPhotoPrintItemRate) * (thePosition + 1))));
        myTextViewPhotoprintOptionsPrice.setText(String.format("Amount %s%s", CommonUtils.dispCurrency, displayAmt));
        if ((Integer.valueOf(myPhotoPrintItemCopy) - 1) != thePosition) {
            myGetFragmentString = CommonUtils.updateView(myGetFragmentString, "Id", "" + theId, "ButtonSymbol", "", String.valueOf(thePosition + 1));
            if (myGetFragmentString != null) {
                ButtonsFragment fragment = (ButtonsFragment) getFragmentManager().findFragmentById(R.id.frameLayoutContainer);
                fragment.initializeFragment(myGetFragmentString);
            }
            myPhotoPrintItemCopy = String.valueOf(thePosition + 1);
        }
    }

    /**
     * Buttons one and three take no action on this screen.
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
        // The result is set before finish() so the caller receives it.
        callDoneClick();
        finish();
    }

    /**
     * The copy count is read from the edit box rather than from myPhotoPrintItemCopy, the size is
     * the product short name, and the rate is not returned.
     */
    private void callDoneClick() {
        Intent data = new Intent();
        data.putExtra("PhotoprintItemSize", myPhotoPrintItemSize);
        String textPhotoprintOptionsNoofCopies = myEditTextPhotoprintOptionsNoofCopies.getText().toString();
        data.putExtra("textPhotoprintOptionsNoofCopies", textPhotoprintOptionsNoofCopies);
        data.putExtra("PhotoprintItemPath", myPhotoPrintItemPath);
        data.putExtra("PhotoprintIndex", myPhotoPrintIndex);
        setResult(RESULT_OK, data);
    }
}
