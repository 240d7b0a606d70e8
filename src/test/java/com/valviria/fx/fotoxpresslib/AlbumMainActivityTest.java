/*
 * Drives the album start screen under Robolectric. Tests type a key into the access-code field,
 * click Add Album, and then check the toast or alert that follows and the files written under
 * CommonUtils.SDCardBasePath. The last three tests go through TestSupport to stub the server,
 * start the app and register. In the private-album test, the registration screen's result is
 * handed back to the start screen with receiveResult, which lets the pending add finish.
 */
package com.valviria.fx.fotoxpresslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.json.JSONObject;

@RunWith(RobolectricTestRunner.class)
public class AlbumMainActivityTest {

	/** Also the app's start in its host: the screen is saved to target/screens/album_main.png. */
	@Test
	public void startShowsItsButtonsAndCreatesTheAppFolders() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// setup() runs create, start and resume, and visible() attaches the window so the decor
		// view is laid out with a real size. createBitmap throws on a zero width or height, so the
		// screenshot below depends on this.
		AlbumMainActivity activity = Robolectric.buildActivity(AlbumMainActivity.class).setup().visible().get();
		assertEquals("Add Album", ((Button) activity.findViewById(R.id.buttonAlbumMainAddAlbum)).getText().toString());
		assertEquals("Order Prints", ((Button) activity.findViewById(R.id.buttonAlbumMainOrderPrints)).getText().toString());
		assertEquals("Register", ((Button) activity.findViewById(R.id.buttonAlbumMainRegister)).getText().toString());
		// Both the Album and Order folders must exist under the external storage root once the
		// start screen is up.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "FotoXpress/Album").isDirectory());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "FotoXpress/Order").isDirectory());

		View decorView = activity.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(decorView.getWidth(), decorView.getHeight(), Bitmap.Config.ARGB_8888);
		decorView.draw(new Canvas(screen));
		new File("target/screens").mkdirs();
		FileOutputStream out = new FileOutputStream("target/screens/album_main.png");
		screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/**
	 * Gives the path of one downloaded album file, Album/<key>/<name> under SDCardBasePath. That
	 * field is read at call time, so it must already be set; every caller has started the app
	 * first.
	 */
	private static File albumFile(String theKey, String theName) {
		return new File(CommonUtils.SDCardBasePath + "/Album/" + theKey + "/" + theName);
	}

	/**
	 * Enters the key and clicks Add Album as a user would. The outcome shows up later as a toast,
	 * an alert or a started activity.
	 */
	private static void addAlbum(AlbumMainActivity theActivity, String theKey) {
		((EditText) theActivity.findViewById(R.id.editTextAlbumMainAccessCode)).setText(theKey);
		theActivity.findViewById(R.id.buttonAlbumMainAddAlbum).performClick();
	}

	@Test
	public void aRegisteredUserAddsAnAlbumByItsFotoKey() throws Exception {
		TestSupport.stubServer();
		AlbumMainActivity activity = TestSupport.startApp();
		TestSupport.register(activity);
		addAlbum(activity, TestSupport.ALBUM_KEY);
		// Waits for the toast instead of checking it at once, since the add can finish after the
		// click returns.
		TestSupport.waitFor(() -> "Album added.".equals(ShadowToast.getTextOfLatestToast()));

		File completeFile = albumFile(TestSupport.ALBUM_KEY, "WED2024.pcomplete");
		// The .pcomplete marker is stored encrypted. Its raw text must not hold the field name
		// AlbumName, yet decrypted it is JSON with AlbumId and AlbumType.
		assertTrue(!CommonUtils.readFile(completeFile.getPath()).contains("AlbumName"));
		JSONObject completeJson = new JSONObject(CommonUtils.getDecryptData(completeFile.getPath()));
		assertEquals("WED2024", completeJson.getString("AlbumId"));
		assertEquals("Public", completeJson.getString("AlbumType"));
		// File.length() is 0 for a file that does not exist, so this catches both missing and
		// empty downloads.
		for (String name : new String[] { "cover.jpg", "IMG001.dgjpg", "IMG002.dgjpg", "IMG003.dgjpg", "Data.json" }) {
			assertTrue(name, albumFile(TestSupport.ALBUM_KEY, name).length() > 0);
		}
		assertEquals("Meera Kapoor", new JSONObject(CommonUtils.readFile(CommonUtils.SDCardBasePath + "/Photographer/PH100/PH100.json")).getString("Name"));
		assertTrue(new File(CommonUtils.SDCardBasePath + "/Photographer/PH100/photo.jpg").length() > 0);
	}

	@Test
	public void anUnregisteredUserRegistersFirstAndThenGetsThePrivateAlbum() throws Exception {
		TestSupport.stubServer();
		AlbumMainActivity activity = TestSupport.startApp();
		// No registration has been done in this test, so the click must start RegistrationActivity
		// rather than add the album.
		addAlbum(activity, TestSupport.PRIVATE_ALBUM_KEY);
		Intent registrationIntent = TestSupport.nextStartedActivity(activity);
		assertEquals(RegistrationActivity.class.getName(), registrationIntent.getComponent().getClassName());

		RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class, registrationIntent).setup().get();
		((EditText) registration.findViewById(R.id.editTextNameRegistration)).setText("Nila");
		((EditText) registration.findViewById(R.id.editTextEmailRegistration)).setText("nila@mail.test");
		((EditText) registration.findViewById(R.id.editTextMobileRegistration)).setText("9000000001");
		((EditText) registration.findViewById(R.id.editTextReEnterMobileRegistration)).setText("9000000001");
		registration.findViewById(R.id.buttonRegister).performClick();
		TestSupport.waitFor(registration::isFinishing);

		org.robolectric.shadows.ShadowActivity shadowRegistration = org.robolectric.Shadows.shadowOf(registration);
		// Robolectric does not deliver the finished registration's result to the start screen by
		// itself. Its result code and intent are passed over with receiveResult, after which the
		// add completes.
		org.robolectric.Shadows.shadowOf(activity).receiveResult(registrationIntent, shadowRegistration.getResultCode(), shadowRegistration.getResultIntent());
		TestSupport.waitFor(() -> "Album added.".equals(ShadowToast.getTextOfLatestToast()));

		// A private album's marker ends in .xcomplete rather than .pcomplete and decrypts to
		// AlbumType Private.
		File completeFile = albumFile(TestSupport.PRIVATE_ALBUM_KEY, "PVT777.xcomplete");
		assertEquals("Private", new JSONObject(CommonUtils.getDecryptData(completeFile.getPath())).getString("AlbumType"));
		assertTrue(albumFile(TestSupport.PRIVATE_ALBUM_KEY, "IMG102.dgjpg").length() > 0);
	}

	@Test
	public void anUnknownFotoKeyShowsTheServersMessage() throws Exception {
		TestSupport.stubServer();
		AlbumMainActivity activity = TestSupport.startApp();
		TestSupport.register(activity);
		addAlbum(activity, "NOSUCH1");
		// A key the server rejects yields an alert naming it and leaves no marker file behind.
		TestSupport.waitForAlert("The Foto Key 'NOSUCH1' is not known");
		assertTrue(!albumFile("NOSUCH1", "NOSUCH1.pcomplete").exists());
	}
}
