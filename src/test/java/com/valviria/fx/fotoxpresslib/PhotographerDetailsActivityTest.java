/*
 * Checks the photographer profile screen, which shows a profile cached as JSON under
 * /Photographer/<id>/ on the card and fetches it from the server when it is missing or when
 * Refresh is tapped. open builds the activity with the photographerId extra, and text reads a
 * TextView's content. Tests rewrite or delete the cached files before opening, so the shown text
 * tells which source was used. Back ends the screen with photographerUpdated, which the tests see
 * false with no refresh and true after one.
 */
package com.valviria.fx.fotoxpresslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotographerDetailsActivityTest {
	/**
	 * Cached profile of PH100, relative to SDCardBasePath; the tests read it right after
	 * addedAlbum, so it is already on the card then.
	 */
	private static final String PROFILE = "/Photographer/PH100/PH100.json";

	/**
	 * setup() runs create, start and resume; the tests only read text and click, so the activity
	 * is not made visible.
	 */
	private static PhotographerDetailsActivity open(String thePhotographerId) {
		return Robolectric.buildActivity(PhotographerDetailsActivity.class,
				new Intent().putExtra("photographerId", thePhotographerId)).setup().get();
	}

	private static String text(PhotographerDetailsActivity theActivity, int theId) {
		return ((TextView) theActivity.findViewById(theId)).getText().toString();
	}

	@Test
	public void theCachedProfileIsShownWithItsActions() throws Exception {
		TestSupport.addedAlbum(TestSupport.ALBUM_KEY);
		PhotographerDetailsActivity details = open("PH100");
		assertEquals("Meera Kapoor", text(details, R.id.textViewPhotographerDetailsName));
		// The address shows on separate lines here but is joined with commas in the map query
		// checked below.
		assertEquals("12 Lake Road\nPune, Maharashtra, India-411001", text(details, R.id.textViewPhotographerDetailsAddress));
		assertEquals("www.kapoorstudio.example", text(details, R.id.textViewPhotographerDetailsWebsite));

		// Each action starts an intent; nextStartedActivity takes it off the recorded list, so the
		// next call sees the following one.
		details.findViewById(R.id.imageButtonPhotographerDetailsCall).performClick();
		assertEquals("tel:9876500001", TestSupport.nextStartedActivity(details).getDataString());
		details.findViewById(R.id.imageButtonPhotographerDetailsEmail).performClick();
		// The email intent is wrapped in a chooser, so the real intent is read from EXTRA_INTENT.
		Intent email = TestSupport.nextStartedActivity(details).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("meera@studio.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		details.findViewById(R.id.imageButtonPhotographerDetailsWhatsApp).performClick();
		assertEquals("com.whatsapp", TestSupport.nextStartedActivity(details).getPackage());
		details.findViewById(R.id.imageButtonPhotographerDetailsAddress).performClick();
		Intent map = TestSupport.nextStartedActivity(details);
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		assertEquals("geo:0,0?q=" + Uri.encode("12 Lake Road, Pune, Maharashtra, India-411001"), map.getDataString());
		details.findViewById(R.id.textViewPhotographerDetailsContact).performClick();
		assertEquals("Contact Added.", ShadowToast.getTextOfLatestToast());
		// From here Robolectric refuses intents that no installed activity can handle, so the same
		// messaging button now fails and reports it with a toast.
		shadowOf(details.getApplication()).checkActivities(true);
		details.findViewById(R.id.imageButtonPhotographerDetailsWhatsApp).performClick();
		assertEquals("3003 : Please install WhatsApp", ShadowToast.getTextOfLatestToast());

		details.findViewById(R.id.buttonPhotographerDetailsBack).performClick();
		// The default true makes the check prove that false was set explicitly.
		assertEquals(false, shadowOf(details).getResultIntent().getBooleanExtra("photographerUpdated", true));
	}

	@Test
	public void refreshFetchesTheProfileAndBackReportsTheUpdate() throws Exception {
		TestSupport.addedAlbum(TestSupport.ALBUM_KEY);
		// The cached profile is rewritten with another name and an empty website before opening,
		// so the screen shows the cache, not the server's copy.
		CommonUtils.writeFileToSDCard(CommonUtils.readFile(CommonUtils.SDCardBasePath + PROFILE).replace("Meera Kapoor", "Old Name")
				.replace("www.kapoorstudio.example", ""), CommonUtils.SDCardBasePath + PROFILE);
		PhotographerDetailsActivity details = open("PH100");
		assertEquals("Old Name", text(details, R.id.textViewPhotographerDetailsName));
		View website = details.findViewById(R.id.relativeLayoutPhotographerDetailsWebsite);
		View separator = details.findViewById(R.id.viewWebsiteSeparator);
		// An empty website hides its row and the separator above it.
		assertEquals(View.GONE, website.getVisibility());
		assertEquals(View.GONE, separator.getVisibility());

		details.findViewById(R.id.buttonPhotographerDetailsRefresh).performClick();
		// Refresh loads the profile off the main thread; waitFor pumps the looper until the
		// server's name appears.
		TestSupport.waitFor(() -> text(details, R.id.textViewPhotographerDetailsName).equals("Meera Kapoor"));
		assertEquals(View.VISIBLE, website.getVisibility());
		assertEquals(View.VISIBLE, separator.getVisibility());
		assertEquals("www.kapoorstudio.example", text(details, R.id.textViewPhotographerDetailsWebsite));
		details.findViewById(R.id.buttonPhotographerDetailsBack).performClick();
		// Here the default false makes the check prove true was set by the refresh.
		assertTrue(shadowOf(details).getResultIntent().getBooleanExtra("photographerUpdated", false));
	}

	@Test
	public void aMissingProfileIsFetchedAndAnUnknownOneIsReported() throws Exception {
		TestSupport.addedAlbum(TestSupport.ALBUM_KEY);
		// Deletes the profile folder and its contents, so opening must download both the profile
		// and its photo.
		CommonUtils.DeleteRecursiveFolder(new File(CommonUtils.SDCardBasePath + "/Photographer/PH100"), true, true);
		PhotographerDetailsActivity details = open("PH100");
		TestSupport.waitFor(() -> text(details, R.id.textViewPhotographerDetailsName).equals("Meera Kapoor"));
		assertTrue(new File(CommonUtils.SDCardBasePath + "/Photographer/PH100/photo.jpg").length() > 0);

		open("PH999");
		// An id the server does not know ends in an alert with code 3002.
		TestSupport.waitForAlert("3002 - Error : Due to unexpected reason, unable to load app files");
	}
}
