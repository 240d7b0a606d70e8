/*
 * Holds the steps the tests share: one FotoStubServer per JVM, started on first use on the port
 * from R.string.service_base_path, the start screen with storage mounted, a registered user, and
 * an album added through the start screen. The other helpers read state Robolectric records: the
 * next started activity, the latest popup menu and alert, results handed back to a caller, and the
 * preference file. waitFor pumps the main looper while polling, because work begun by a click
 * finishes on other threads and its screen updates run only when the looper is idled.
 */
package com.valviria.fx.fotoxpresslib;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import fotostub.FotoStubServer;

/** Shared test steps: the stub server, the start screen, waiting for background work. */
final class TestSupport {
	static final String ALBUM_KEY = "WED2024";
	static final String PRIVATE_ALBUM_KEY = "PVT777";
	/**
	 * Static, so every test class in the JVM shares one server; it is started once and not stopped
	 * here.
	 */
	private static FotoStubServer theStubServer;

	private TestSupport() {
	}

	/** Starts the stub server once, on the port R.string.service_base_path names. */
	static FotoStubServer stubServer() throws Exception {
		if (theStubServer == null) {
			// The port comes from the app's own base path, so the app's requests reach this
			// server; data is served from stubs/data relative to the working directory.
			String basePath = RuntimeEnvironment.getApplication().getString(R.string.service_base_path);
			theStubServer = new FotoStubServer(new File("stubs/data"));
			theStubServer.start(Uri.parse(basePath).getPort());
		}
		return theStubServer;
	}

	/** Opens the start screen, as the launcher does, with external storage mounted. */
	static AlbumMainActivity startApp() {
		// Set before the activity is built, so its creation already sees storage as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return Robolectric.buildActivity(AlbumMainActivity.class).setup().get();
	}

	static void register(Activity theActivity) {
		// Marks the app as registered; PlaceOrderTest expects the customer form to be prefilled
		// with these name and mobile values.
		CommonUtils.setSettingPreference(theActivity, "registration", "true");
		CommonUtils.setSettingPreference(theActivity, "reg_name", "Nila");
		CommonUtils.setSettingPreference(theActivity, "reg_email", "nila@mail.test");
		CommonUtils.setSettingPreference(theActivity, "reg_mobile", "9000000001");
	}

	static String preference(String theKey) throws IOException {
		// Preferences are kept as an XML Properties file in the app's files directory; reading the
		// file shows what was written to disk, and an absent key gives null.
		Properties properties = new Properties();
		FileInputStream in = new FileInputStream(RuntimeEnvironment.getApplication().getFileStreamPath(CommonUtils.PreferenceFileName));
		properties.loadFromXML(in);
		in.close();
		return properties.getProperty(theKey);
	}

	/** A registered user with the album added through the start screen. */
	static AlbumMainActivity addedAlbum(String theKey) throws Exception {
		stubServer();
		AlbumMainActivity activity = startApp();
		register(activity);
		((android.widget.EditText) activity.findViewById(R.id.editTextAlbumMainAccessCode)).setText(theKey);
		activity.findViewById(R.id.buttonAlbumMainAddAlbum).performClick();
		// The album counts as added only when its confirmation toast appears, within waitFor's 20
		// s.
		waitFor(() -> "Album added.".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		return activity;
	}

	/** Order Prints on the start screen for the key typed there. */
	static PhotoPrintsNewActivity openOrderScreen(AlbumMainActivity theStart) {
		theStart.findViewById(R.id.buttonAlbumMainOrderPrints).performClick();
		Intent intent = nextStartedActivity(theStart);
		// Built visible so the order grid is laid out and its children can be clicked.
		return Robolectric.buildActivity(PhotoPrintsNewActivity.class, intent).setup().visible().get();
	}

	/** The bar button with the given Id on the activity's ButtonsFragment. */
	static android.view.View barButton(Activity theActivity, String theId) {
		// Idling first runs pending fragment work, so the bar's buttons exist; they are found by a
		// tag equal to theId, and null comes back if none matches.
		shadowOf(Looper.getMainLooper()).idle();
		return theActivity.findViewById(R.id.frameLayoutContainer).findViewWithTag(theId);
	}

	/** Picks theTitle in the popup menu shown last. */
	static void choosePopupItem(String theTitle) {
		android.widget.PopupMenu popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
		android.view.Menu menu = popup.getMenu();
		for (int i = 0; i < menu.size(); i++) {
			// Titles must match exactly; the listener is called directly, as a tap would, and a
			// missing title fails the test.
			if (menu.getItem(i).getTitle().toString().equals(theTitle)) {
				shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(i));
				return;
			}
		}
		fail("no popup item " + theTitle);
	}

	static void answerLatestAlert(int theButton) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(theButton).performClick();
		// Idles after the click so work posted by the alert's handler has run before the caller
		// checks its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Hands theStarted's result back to theCaller as the system does. */
	static void returnResult(Activity theCaller, Intent theStartIntent, Activity theStarted) {
		// Passing the start intent lets Robolectric match the request code, so the caller's
		// onActivityResult receives the started activity's code and data.
		shadowOf(theCaller).receiveResult(theStartIntent, shadowOf(theStarted).getResultCode(), shadowOf(theStarted).getResultIntent());
	}

	/** Runs the main looper until theCondition holds, while background threads work. */
	static void waitFor(BooleanSupplier theCondition) throws InterruptedException {
		// Gives up after 20 s; between checks it sleeps 20 ms so background threads can progress,
		// and each pass idles the looper before testing the condition.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (theCondition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	static String latestAlertMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// null when no alert has been shown yet; otherwise the text of the dialog's standard
		// message view.
		return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	static void waitForAlert(final String theMessagePart) throws InterruptedException {
		// Matches any part of the message, so a check can give just the message without its code
		// prefix.
		waitFor(() -> latestAlertMessage() != null && latestAlertMessage().contains(theMessagePart));
	}

	/** Every shown view of theGroup lies inside theActivity's screen. */
	static void assertFitsOnScreen(Activity theActivity, android.view.ViewParent theGroup) {
		shadowOf(Looper.getMainLooper()).idle();
		// The decor view's width is the screen width; for example, in a 768-wide screen a visible
		// child at 700 with width 100 spans 700..800 and fails.
		int screenWidth = theActivity.getWindow().getDecorView().getWidth();
		android.view.ViewGroup group = (android.view.ViewGroup) theGroup;
		int[] at = new int[2];
		for (int i = 0; i < group.getChildCount(); i++) {
			android.view.View child = group.getChildAt(i);
			child.getLocationOnScreen(at);
			// Hidden and gone children are skipped, so only shown views must fit.
			if (child.getVisibility() == android.view.View.VISIBLE && (at[0] < 0 || at[0] + child.getWidth() > screenWidth)) {
				fail(child + " at " + at[0] + ".." + (at[0] + child.getWidth()) + " of " + screenWidth);
			}
		}
	}

	static Intent nextStartedActivity(Activity theActivity) {
		// getNextStartedActivity removes the intent it returns, so repeated calls give later
		// intents and then null.
		return shadowOf(theActivity).getNextStartedActivity();
	}
}
