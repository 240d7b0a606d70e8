package com.valviria.fx.fotoxpresslib;

import android.app.Application;

import java.io.File;

/**
 * The app's Application. It keeps itself in myapp so CommonUtils.clearApplicationData can reach it.
 */
public class ApplicationInterface extends Application {
	public static ApplicationInterface myapp;

	@Override
	public void onCreate() {
		super.onCreate();
		myapp = this;
	}

	/**
	 * Deletes everything in the app's own data folder (files, caches, preferences), keeping the
	 * folder and its lib link.
	 */
	public void clearApplicationData() {
		File appDir = getCacheDir().getParentFile();
		String[] children = appDir.list();
		if (children != null) {
			for (String child : children) {
				if (!child.equals("lib")) {
					CommonUtils.DeleteRecursiveFolder(new File(appDir, child), true, true);
				}
			}
		}
	}
}
