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

@RunWith(RobolectricTestRunner.class)
public class AlbumMainActivityTest {

	/** Also the app's start in its host: the screen is saved to target/screens/album_main.png. */
	@Test
	public void startShowsItsButtonsAndCreatesTheAppFolders() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AlbumMainActivity activity = Robolectric.buildActivity(AlbumMainActivity.class).setup().visible().get();
		assertEquals("Add Album", ((Button) activity.findViewById(R.id.buttonAlbumMainAddAlbum)).getText().toString());
		assertEquals("Order Prints", ((Button) activity.findViewById(R.id.buttonAlbumMainOrderPrints)).getText().toString());
		assertEquals("Register", ((Button) activity.findViewById(R.id.buttonAlbumMainRegister)).getText().toString());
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
}
