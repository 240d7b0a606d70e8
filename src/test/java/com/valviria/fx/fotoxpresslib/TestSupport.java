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
	private static FotoStubServer theStubServer;

	private TestSupport() {
	}

	/** Starts the stub server once, on the port R.string.service_base_path names. */
	static FotoStubServer stubServer() throws Exception {
		if (theStubServer == null) {
			String basePath = RuntimeEnvironment.getApplication().getString(R.string.service_base_path);
			theStubServer = new FotoStubServer(new File("stubs/data"));
			theStubServer.start(Uri.parse(basePath).getPort());
		}
		return theStubServer;
	}

	/** Opens the start screen, as the launcher does, with external storage mounted. */
	static AlbumMainActivity startApp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return Robolectric.buildActivity(AlbumMainActivity.class).setup().get();
	}

	static void register(Activity theActivity) {
		CommonUtils.setSettingPreference(theActivity, "registration", "true");
		CommonUtils.setSettingPreference(theActivity, "reg_name", "Nila");
		CommonUtils.setSettingPreference(theActivity, "reg_email", "nila@mail.test");
		CommonUtils.setSettingPreference(theActivity, "reg_mobile", "9000000001");
	}

	static String preference(String theKey) throws java.io.IOException {
		java.util.Properties properties = new java.util.Properties();
		java.io.FileInputStream in = new java.io.FileInputStream(RuntimeEnvironment.getApplication().getFileStreamPath(CommonUtils.PreferenceFileName));
		properties.loadFromXML(in);
		in.close();
		return properties.getProperty(theKey);
	}

	/** Runs the main looper until theCondition holds, while background threads work. */
	static void waitFor(BooleanSupplier theCondition) throws InterruptedException {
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
		return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	static void waitForAlert(final String theMessagePart) throws InterruptedException {
		waitFor(() -> latestAlertMessage() != null && latestAlertMessage().contains(theMessagePart));
	}

	static Intent nextStartedActivity(Activity theActivity) {
		return shadowOf(theActivity).getNextStartedActivity();
	}
}
