/*
 * Builds a horizontal bar of equal-width buttons from JSON and routes each tap back to the host
 * activity. The JSON comes from the fragment arguments when the view is created, or later from
 * initializeFragment, which replaces the buttons in place. myFragmentJson always holds the latest
 * JSON and is handed back with every tap. The host activity must implement
 * FragmentButtonClickHandler.
 */
package com.valviria.fx.fotoxpresslib;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bottom button bar. It shows one button for each element of the BarButtonInitJsonArray in its
 * "fragmentString" argument; a tap on the button with Id N calls the N-th method of the
 * FragmentButtonClickHandler activity that holds it.
 */
public class ButtonsFragment extends Fragment {
	/**
	 * The last JSON given, even if it was set before the view existed; it is passed to the handler
	 * on every tap.
	 */
	private String myFragmentJson = "";
	private LinearLayout myLinearLayoutButtons;

	public interface FragmentButtonClickHandler {
		void FragmentButtonClickOneComplete(String theFragmentJson, String theId, View v);
		void FragmentButtonClickTwoComplete(String theFragmentJson, String theId, View v);
		void FragmentButtonClickThreeComplete(String theFragmentJson, String theId, View v);
		void FragmentButtonClickFourComplete(String theFragmentJson, String theId, View v);
		void FragmentButtonClickFiveComplete(String theFragmentJson, String theId, View v);
	}

	@Override
	public View onCreateView(LayoutInflater theInflater, ViewGroup theContainer, Bundle theSavedInstanceState) {
		if (getArguments() != null) {
			myFragmentJson = getArguments().getString(CommonUtils.BUNDLE_FRAGMENT_STRING, "");
		}
		myLinearLayoutButtons = new LinearLayout(getActivity());
		myLinearLayoutButtons.setOrientation(LinearLayout.HORIZONTAL);
		myLinearLayoutButtons.setBackgroundColor(getResources().getColor(R.color.button_bar_color));
		initializeFragment(myFragmentJson);
		return myLinearLayoutButtons;
	}

	/**
	 * Shows the buttons of theFragmentJson in place of the current ones.
	 */
	public void initializeFragment(String theFragmentJson) {
		myFragmentJson = theFragmentJson;
		// Before onCreateView there is no layout, so the JSON is only stored. onCreateView then
		// builds from it, unless fragment arguments are present, which replace it.
		if (myLinearLayoutButtons == null) {
			return;
		}
		myLinearLayoutButtons.removeAllViews();
		try {
			// Invalid JSON or a missing array leaves the bar empty, or holding only the buttons
			// added before the failing element.
			JSONArray buttonsArray = new JSONObject(theFragmentJson).getJSONArray(CommonUtils.FRAGMENT_ARRAY);
			for (int i = 0; i < buttonsArray.length(); i++) {
				JSONObject buttonObject = buttonsArray.getJSONObject(i);
				final String id = CommonUtils.getStringFromJson(buttonObject, CommonUtils.ID, "");
				String title = CommonUtils.getStringFromJson(buttonObject, CommonUtils.BUTTON_TITLE, "");
				String symbol = CommonUtils.getStringFromJson(buttonObject, CommonUtils.BUTTON_SYMBOL, "");

				Button button = new Button(getActivity());
				// A symbol goes on a second line; for example, title "Add" with symbol "+" shows
				// as "Add\n+".
				button.setText(symbol.isEmpty() ? title : title + "\n" + symbol);
				button.setAllCaps(false);
				button.setTextSize(13);
				button.setPadding(0, 0, 0, 0);
				button.setTextColor(getResources().getColor(R.color.button_text_color));
				button.setBackgroundColor(getResources().getColor(R.color.button_bar_color));
				button.setTag(id);
				// Width 0 with weight 1 gives each button an equal share of the bar's width.
				button.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						buttonClicked(id, v);
					}
				});
				myLinearLayoutButtons.addView(button);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void buttonClicked(String theId, View v) {
		// This cast throws ClassCastException if the host activity does not implement
		// FragmentButtonClickHandler.
		FragmentButtonClickHandler handler = (FragmentButtonClickHandler) getActivity();
		// A parsed id outside 1 to 5 matches no case, so the tap is ignored.
		switch (CommonUtils.stringToInt(theId)) {
			case 1:
				handler.FragmentButtonClickOneComplete(myFragmentJson, theId, v);
				break;
			case 2:
				handler.FragmentButtonClickTwoComplete(myFragmentJson, theId, v);
				break;
			case 3:
				handler.FragmentButtonClickThreeComplete(myFragmentJson, theId, v);
				break;
			case 4:
				handler.FragmentButtonClickFourComplete(myFragmentJson, theId, v);
				break;
			case 5:
				handler.FragmentButtonClickFiveComplete(myFragmentJson, theId, v);
				break;
		}
	}
}
