/*
 * Shows an order summary screen built from JSON passed in by the launching activity. onCreate
 * parses a product object and a terms array from intent extras. If the product object cannot be
 * built, it shows an error dialog that ends the screen. Otherwise it wires the back button, fills
 * the order table from the "Order" array, lists the terms and adds a ButtonsFragment whose setup
 * comes from an asset file. createOrderTable writes the formatted total into the product JSON as
 * "TotalAmt", and the fifth fragment button then hands that JSON and the album data to
 * UserDetailActivity.
 */
package com.valviria.fx.fotoxpresslib;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the five button callbacks from ButtonsFragment; only the fifth one acts.
 */
public class MyOrderActivity extends AppCompatActivity implements ButtonsFragment.FragmentButtonClickHandler {

    private CommonUtils comUtils;
    private ImageDataListInfo myImageDataListInfo;
    /**
     * Starts as null and stays null when the product string fails to parse, which is the condition
     * onCreate checks before building any views.
     */
    private JSONObject myProductJsonObject = null;
    /**
     * Stays null when parsing fails or never runs; displayTerms returns early in that case.
     */
    private JSONArray myTermsJsonArrayObject;

    private Button mySelectBackBtn;

    /**
     * Running order total; createOrderTable resets it to 0 and adds rate times quantity for each
     * merged product row.
     */
    float myTotalAmt = 0;
    /**
     * Holds the non-empty "Term" texts that displayTerms reads before it builds the numbered list.
     */
    private List<String> myTermsStringArray = new ArrayList<String>();
    private TableLayout TableLayoutMyOrder;
    private LinearLayout myLinearLayoutTerms;

    AlbumData myAlbumData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);

        Bundle extras = getIntent().getExtras();
        comUtils = (CommonUtils) extras.getSerializable("com.valviria.fx.fotoxpresslib.COMMONUTILS_EXTRA");
        myImageDataListInfo = (ImageDataListInfo) extras.getSerializable("com.valviria.fx.fotoxpresslib.IMAGEDATA_LIST_INFO_EXTRA");
        String productJsonString = extras.getString("datajsonobjectString");
        String termsJsonArrayString = extras.getString("terms_data");

        myAlbumData = (AlbumData) getIntent().getSerializableExtra("album_data");


        // Both strings are parsed in one try block. If the product string throws, the terms line
        // never runs and both fields stay null. If only the terms string throws, the product
        // object is kept and no terms are shown.
        try {
            myProductJsonObject = new JSONObject(productJsonString);
            myTermsJsonArrayObject = new JSONArray(termsJsonArrayString);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // This path finishes the activity without finding any views, so every view field stays
        // unset.
        if (myProductJsonObject == null) {
            final String errorMessage = "2205 - Error : The PhotoPrint Product JSON Object creation error. Could not continue.";
            CommonUtils.showAlertDialogWithFinishActivity(this, errorMessage,
                    CommonUtils.AlertTitle,
                    true, CommonUtils.NO_RESULT, null);
        } else {

            mySelectBackBtn = (Button) findViewById(R.id.buttonsMyOrderBack);
            mySelectBackBtn.setText(getResources().getString(R.string.commontuils_back_title));
            mySelectBackBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            TableLayoutMyOrder = (TableLayout) findViewById(R.id.TableLayoutMyOrder);
            myLinearLayoutTerms = (LinearLayout) findViewById(R.id.linearLayoutTerms);
            // The table and terms views must be looked up first, because both methods write
            // straight into them.
            createOrderTable();
            displayTerms();

            FrameLayout frameLayoutContainer = (FrameLayout) this.findViewById(R.id.frameLayoutContainer);
            ViewGroup.LayoutParams params = frameLayoutContainer.getLayoutParams();
            // The bottom container takes its height from the shared CommonUtils value before the
            // fragment is placed in it.
            params.height = CommonUtils.cuBottomViewHeight;
            frameLayoutContainer.setLayoutParams(params);
            // The fragment is only added on first creation. After a recreation the framework
            // restores the fragment it already holds, so adding it again would stack a second
            // copy.
            if (savedInstanceState == null) {

                // The asset text reaches the fragment as its "fragmentString" argument.
                String getFragmentString = CommonUtils.readFileFromAssets("MyOrderFragmentJson.json", this);

                ButtonsFragment bf = new ButtonsFragment();
                Bundle bundle = new Bundle();
                bundle.putString("fragmentString", getFragmentString);
                bf.setArguments(bundle);
                getFragmentManager()
                        .beginTransaction()
                        .add(R.id.frameLayoutContainer, bf)
                        .commit();
            }
        }
    }

    /**
     * Collects the "Term" value of each element, skipping empty ones, then adds a "Terms:-"
     * heading and one numbered TextView per kept term. The numbering counts kept terms only: for
     * elements "A", "" and "B" it shows "(1) A" and "(2) B".
     */
    private void displayTerms() {

        if (myTermsJsonArrayObject == null) {
            return;
        }


        for (int j = 0; j < myTermsJsonArrayObject.length(); j++) {
            try {
                // An empty string is the fallback, so an element with no usable term is dropped by
                // the check below.
                String theTerm = CommonUtils.getStringFromJson(myTermsJsonArrayObject.getJSONObject(j), "Term", "");
                if (!theTerm.isEmpty()) {
                    myTermsStringArray.add(theTerm);
                }
            } catch (JSONException e) {
                // An element that is not a JSON object is skipped, and the loop goes on with the
                // rest.
                e.printStackTrace();
            }
        }

        // With no kept terms, nothing is added, not even the heading.
        if (myTermsStringArray.size() > 0) {
            TextView textViewTermHead = new TextView(this);
            textViewTermHead.setTextColor(getResources().getColor(R.color.activity_text_color));
            textViewTermHead.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            textViewTermHead.setPadding(10,20,10,0);
            textViewTermHead.setText("Terms:-");
            myLinearLayoutTerms.addView(textViewTermHead);

            int termsIndex = 0;
            for (String theTerm : myTermsStringArray) {
                TextView textViewTerm = new TextView(this);
                textViewTerm.setTextColor(getResources().getColor(R.color.activity_text_color));
                textViewTerm.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                textViewTerm.setPadding(10,10,10,0);
                termsIndex = termsIndex + 1;
                textViewTerm.setText("(" + termsIndex + ") " + theTerm);
                myLinearLayoutTerms.addView(textViewTerm);
            }
        }

    }

    /**
     * Rebuilds the order table from the product JSON's "Order" array. It merges lines by product
     * name, adds a header row and one row per product, sums the total and stores it back into the
     * JSON.
     */
    private void createOrderTable() {
        // Clearing first keeps a rebuild from appending duplicate rows.
        TableLayoutMyOrder.removeAllViews();

        // The total is reset here so it reflects only the rows built in this pass.
        myTotalAmt = 0;
        JSONArray theJsonArray = null;
        try {
            theJsonArray = myProductJsonObject.getJSONArray("Order");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A missing "Order" key leaves the array null and shows an error dialog that ends the
        // screen.
        if (theJsonArray == null) {
            final String errorMessage = "2206 - Error : No products found. Could not continue.";
            CommonUtils.showAlertDialogWithFinishActivity(this, errorMessage,
                    CommonUtils.AlertTitle,
                    true, CommonUtils.NO_RESULT, null);
        } else {

            // Merge order lines with the same product name, summing their quantities
            ArrayList<PhotoPrintItem> photoItemList = new ArrayList<>();
            for (int i = 0; i < theJsonArray.length(); i++) {
                try {
                    JSONObject theJsonObject = theJsonArray.getJSONObject(i);
                    String productName = CommonUtils.getStringFromJson(theJsonObject, "ProductFullName", "");
                    // When the key is absent, the quantity falls back to "0".
                    int copies = Integer.parseInt(CommonUtils.getStringFromJson(theJsonObject, "Quantity", "0"));

                    Boolean productExists = false;
                    for (int j = 0; j < photoItemList.size(); j++) {
                        PhotoPrintItem item = photoItemList.get(j);
                        // Names are matched case-insensitively, and the first line's name and
                        // price are kept. For example, "4x6" with quantity 2 followed by "4X6"
                        // with quantity 3 gives one item "4x6" with NoOfCopy "5".
                        if (item.DisplayName.equalsIgnoreCase(productName)) {
                            productExists = true;
                            int existingCopies = Integer.parseInt(photoItemList.get(j).NoOfCopy);
                            // Counts are stored as strings in PhotoPrintItem, so they are parsed,
                            // added and turned back into text.
                            photoItemList.get(j).NoOfCopy = (existingCopies + copies) + "";
                            break;
                        }
                    }

                    if (!productExists) {
                        PhotoPrintItem pi = new PhotoPrintItem();
                        pi.NoOfCopy = copies + "";
                        pi.DisplayName = productName;
                        pi.SizePrice = CommonUtils.getStringFromJson(theJsonObject, "Price", "0.0");
                        photoItemList.add(pi);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Row 0 is the header; rows 1..n hold the merged products
            for (int i = 0; i <= photoItemList.size(); i++) {
                TableRow tr = new TableRow(this);
                tr.setLayoutParams(new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));

                TextView c1 = new TextView(this);
                TextView c2 = new TextView(this);
                TextView c3 = new TextView(this);
                TextView c4 = new TextView(this);
                c1.setTextColor(getResources().getColor(R.color.activity_text_color));
                c2.setTextColor(getResources().getColor(R.color.activity_text_color));
                c3.setTextColor(getResources().getColor(R.color.activity_text_color));
                c4.setTextColor(getResources().getColor(R.color.activity_text_color));

                c1.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // The int argument places each cell in a fixed column, from 0 to 3.
                tr.addView(c1, new TableRow.LayoutParams(0));

                c2.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                tr.addView(c2, new TableRow.LayoutParams(1));

                c3.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                tr.addView(c3, new TableRow.LayoutParams(2));

                c4.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                tr.addView(c4, new TableRow.LayoutParams(3));

                c1.setPadding(10, 10, 10, 10);
                c2.setPadding(10, 10, 10, 10);
                c3.setPadding(10, 10, 10, 10);
                c4.setPadding(10, 10, 10, 10);
                // The quantity, rate and price columns are right-aligned.
                c2.setGravity(Gravity.RIGHT);
                c3.setGravity(Gravity.RIGHT);
                c4.setGravity(Gravity.RIGHT);


                if (i == 0) {
                    c1.setText("Product");
                    c2.setText("Quantity");
                    c3.setText(String.format("Rate (%s)", CommonUtils.dispCurrency));
                    c4.setText(String.format("Price (%s)", CommonUtils.dispCurrency));
                    c1.setTypeface(null, Typeface.BOLD);
                    c2.setTypeface(null, Typeface.BOLD);
                    c3.setTypeface(null, Typeface.BOLD);
                    c4.setTypeface(null, Typeface.BOLD);
                    tr.setBackgroundColor(getResources().getColor(R.color.activity_background_color_argb));
                } else {

                    int colNumber = i - 1;

                    String productName = "";
                    int copies = 0;
                    float rate = 0;
                    // If any value fails to parse, the later fields keep their defaults, and that
                    // row can add 0 to the total.
                    try {
                        productName = photoItemList.get(colNumber).DisplayName;
                        copies = Integer.parseInt(photoItemList.get(colNumber).NoOfCopy);
                        rate = Float.parseFloat(photoItemList.get(colNumber).SizePrice);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // For example, a rate of 12.5 with 4 copies gives 50.0, which is added to
                    // myTotalAmt.
                    float priceOfItem = rate * copies;

                    myTotalAmt = myTotalAmt + priceOfItem;

                    c1.setText(productName);
                    c2.setText(String.format("%d", copies));
                    c3.setText(String.format(getResources().getString(R.string.amount_display_format), rate));
                    c4.setText(String.format(getResources().getString(R.string.amount_display_format), priceOfItem));

                    // Data rows alternate: even rows (2, 4, …) get the header colour, and odd rows
                    // (1, 3, …) get the rounded drawable.
                    if (i % 2 == 0) {
                        tr.setBackgroundColor(getResources().getColor(R.color.activity_background_color_argb));
                    } else {
                        tr.setBackgroundResource(R.drawable.rounded_dialog);
                    }
                }

                TableLayoutMyOrder.addView(tr);

            }


            // The same format string as the rows is used, so the shown total and the stored
            // "TotalAmt" are the same text.
            String dispAmt = String.format(getResources().getString(R.string.amount_display_format), myTotalAmt);

            TextView textViewTotal = (TextView) findViewById(R.id.textView_totalPrice_value);
            textViewTotal.setText(String.format("%s", dispAmt));


            try {
                // This replaces any earlier "TotalAmt" in the JSON object, which callOrder later
                // sends on.
                myProductJsonObject.put("TotalAmt", dispAmt);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Buttons one to four have no action on this screen.
     */
    @Override
    public void FragmentButtonClickOneComplete(String theFragmentJson, String theId, View v) {

    }

    @Override
    public void FragmentButtonClickTwoComplete(String theFragmentJson, String theId, View v) {

    }

    @Override
    public void FragmentButtonClickThreeComplete(String theFragmentJson, String theId, View v) {

    }

    @Override
    public void FragmentButtonClickFourComplete(String theFragmentJson, String theId, View v) {

    }

    /**
     * The fifth button moves the order on to the user details step.
     */
    @Override
    public void FragmentButtonClickFiveComplete(String theFragmentJson, String theId, View v) {
        callOrder();
    }


    /**
     * Sends the product JSON, now holding "TotalAmt", and the album data to UserDetailActivity.
     * This activity is not finished, so going back returns here.
     */
    private void callOrder() {

        Intent newActInt = new Intent(this, UserDetailActivity.class);
        newActInt.putExtra("datajsonobjectString", myProductJsonObject.toString());
        newActInt.putExtra("album_data", myAlbumData);
        startActivity(newActInt);

    }
}
