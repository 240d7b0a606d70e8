/*
 * Tests the album details screen under Robolectric, reaching it the way a user does: an added
 * album, then the order screen, then its Add button. Each test checks what the screen shows, the
 * files it writes and the intents it starts. TestSupport supplies the fixture albums, waits for
 * background work, finds bar buttons by id and reads the latest alert.
 */
package com.valviria.fx.fotoxpresslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlbumDetailsActivityTest {

	/** The album screen as the order screen's Add opens it. */
	private static AlbumDetailsActivity openAlbumScreen(String theKey) throws Exception {
		// Starts the album screen with the intent the order screen itself started, so it receives
		// the same extras as in the app.
		AlbumMainActivity start = TestSupport.addedAlbum(theKey);
		PhotoPrintsNewActivity order = TestSupport.openOrderScreen(start);
		Intent intent = TestSupport.nextStartedActivity(order);
		return Robolectric.buildActivity(AlbumDetailsActivity.class, intent).setup().visible().get();
	}

	private static String text(AlbumDetailsActivity theActivity, int theId) {
		return ((TextView) theActivity.findViewById(theId)).getText().toString();
	}

	/**
	 * Returns the entry names of the package; as the asserts below show, these names start with
	 * '/'.
	 */
	private static List<String> zipEntries(File theZip) throws Exception {
		List<String> names = new ArrayList<String>();
		ZipFile zip = new ZipFile(theZip);
		for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
			names.add(entry.getName());
		}
		zip.close();
		return names;
	}

	@Test
	public void theAlbumScreenShowsThePhotographerAndViewsAndSharesTheAlbum() throws Exception {
		AlbumDetailsActivity album = openAlbumScreen(TestSupport.ALBUM_KEY);
		String albumFolder = CommonUtils.SDCardBasePath + "/Album/WED2024";
		assertEquals("Meera Kapoor", text(album, R.id.textViewAlbumDetailsPhotographerName));
		assertEquals("Kapoor Studio", text(album, R.id.textViewAlbumDetailsCompanyName));
		assertEquals("Wedding Photography By", text(album, R.id.textViewAlbumDetailsPhotographyBy));
		// The photographer image loads in the background, so the test polls until the drawable's
		// width reaches 96 instead of asserting at once.
		TestSupport.waitFor(() -> ((ImageView) album.findViewById(R.id.imageViewAlbumDetailsPhotographer)).getDrawable().getIntrinsicWidth() == 96);

		// Bar button 2 writes the album's videos.json, whose Videos array is empty for this
		// fixture.
		TestSupport.barButton(album, "2").performClick();
		assertEquals(0, new JSONObject(CommonUtils.readFile(albumFolder + "/videos.json")).getJSONArray("Videos").length());

		// Bar button 4 copies cover.jpg to Temp/share.png (the lengths match) and starts a chooser
		// whose inner intent carries the key text and that file.
		TestSupport.barButton(album, "4").performClick();
		assertEquals(new File(albumFolder + "/cover.jpg").length(), new File(CommonUtils.SDCardBasePath + "/Temp/share.png").length());
		Intent share = TestSupport.nextStartedActivity(album).getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Use Foto Key 'WED2024'"));
		assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/Temp/share.png"));

		album.findViewById(R.id.imageButtonAlbumDetailsCall).performClick();
		Intent call = TestSupport.nextStartedActivity(album);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:9876500001", call.getDataString());
		album.findViewById(R.id.imageButtonAlbumDetailsWhatsApp).performClick();
		assertEquals("com.whatsapp", TestSupport.nextStartedActivity(album).getPackage());
		// With checkActivities on, an intent that no installed activity handles is not resolved,
		// and the screen must show the install toast; the check is then switched off again.
		shadowOf(album.getApplication()).checkActivities(true);
		album.findViewById(R.id.imageButtonAlbumDetailsWhatsApp).performClick();
		assertEquals("2010 : Please install WhatsApp", ShadowToast.getTextOfLatestToast());
		shadowOf(album.getApplication()).checkActivities(false);

		// Deleting Data.json makes bar button 3 report the album as corrupted.
		new File(albumFolder + "/Data.json").delete();
		TestSupport.barButton(album, "3").performClick();
		assertTrue(TestSupport.latestAlertMessage().startsWith("2002 - Error : Some files of this album are corrupted"));
	}

	@Test
	public void shareToAnotherDevicePacksTheAlbumWithItsPhotographer() throws Exception {
		AlbumDetailsActivity album = openAlbumScreen(TestSupport.ALBUM_KEY);
		File albumPackage = new File(CommonUtils.SDCardBasePath + "/SendAlbums/WED2024.DgAlbum");

		// Button 5 and then Continue pack the album into SendAlbums/<key>.DgAlbum in the
		// background; the test waits for the resulting offer intent.
		TestSupport.barButton(album, "5").performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonDialogShareAlbumContinue).performClick();
		TestSupport.waitFor(() -> shadowOf(album).peekNextStartedActivity() != null);
		Intent offer = TestSupport.nextStartedActivity(album).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("file://" + albumPackage.getPath(), offer.getParcelableExtra(Intent.EXTRA_STREAM).toString());
		List<String> entries = zipEntries(albumPackage);
		assertTrue(entries.toString(), entries.contains("/IMG001.dgjpg"));
		assertTrue(entries.toString(), entries.contains("/PH100/PH100.json"));
		// The SendAlbumZip working folder must be empty once packing is done.
		assertEquals(0, new File(CommonUtils.SDCardBasePath + "/SendAlbumZip").list().length);

		// A second share shows the delete-share dialog; choosing Yes builds the package again,
		// confirmed here by its IMG003 entry.
		TestSupport.barButton(album, "5").performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonDialogShareAlbumContinue).performClick();
		Dialog askDelete = ShadowDialog.getLatestDialog();
		assertNotNull(askDelete.findViewById(R.id.buttonDialogDeleteShareAlbumYes));
		askDelete.findViewById(R.id.buttonDialogDeleteShareAlbumYes).performClick();
		TestSupport.waitFor(() -> shadowOf(album).peekNextStartedActivity() != null);
		assertTrue(zipEntries(albumPackage).contains("/IMG003.dgjpg"));
	}

	@Test
	public void aPrivateAlbumIsNotPackagedAndItsShareMessageAsksTheClientToCall() throws Exception {
		AlbumDetailsActivity album = openAlbumScreen(TestSupport.PRIVATE_ALBUM_KEY);
		assertEquals("Photography By", text(album, R.id.textViewAlbumDetailsPhotographyBy));

		// A private album is not packed: button 5 only shows an alert on how to get the key, and
		// the text share below carries the same hint.
		TestSupport.barButton(album, "5").performClick();
		assertTrue(TestSupport.latestAlertMessage().contains("You can get Foto Key by calling Meera Kapoor on mobile: 9876500001."));
		TestSupport.barButton(album, "4").performClick();
		Intent share = TestSupport.nextStartedActivity(album).getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("You can get Foto Key by calling Meera Kapoor"));
	}
}
