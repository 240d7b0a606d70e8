/*
 * Drives the photo-print crop screen under Robolectric with a 400x300 photo whose left half is red
 * and right half blue, so pixel colours show which part a crop kept. cropIntent supplies three
 * print sizes as parallel arrays plus an earlier crop of 320x240 at 40,30. openCropScreen builds
 * the screen and waits until the ScaleImageView shows the whole 400-wide bitmap. Tests press
 * toolbar buttons and choose popup items through TestSupport, and send built touch events to zoom
 * and pan. They then check prices, visibility, the saved files and the results returned through
 * the photo edit flow.
 */
package com.valviria.fx.fotoxpresslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewPhotoPrintOptionCropTest {
	private File myPhoto;

	@Before
	public void setUp() throws Exception {
		// The app is started before anything else so SDCardBasePath is set. Its Temp folder must
		// already exist for the FileOutputStream in writeHalves to open.
		TestSupport.startApp();
		myPhoto = new File(CommonUtils.SDCardBasePath + "/Temp/photo.png");
		// The 400x300 photo has the same 4:3 shape as every print size in cropIntent.
		writeHalves(myPhoto, 400, 300, Color.RED, Color.BLUE);
	}

	/** A photo whose left half is theLeft and right half theRight. */
	private static void writeHalves(File theFile, int theWidth, int theHeight, int theLeft, int theRight) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(theWidth, theHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(theLeft);
		Paint paint = new Paint();
		paint.setColor(theRight);
		canvas.drawRect(theWidth / 2, 0, theWidth, theHeight, paint);
		FileOutputStream out = new FileOutputStream(theFile);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** The screen as a caller starts it for an item cropped before, with three sizes: 4x3 (min 150x100), Large (250x200) and Poster (1000x1000). */
	private NewPhotoPrintOptionCrop openCropScreen() throws Exception {
		// visible() lays the window out, so the editor gets a non-zero size before waitForEditor
		// polls it.
		NewPhotoPrintOptionCrop crop = Robolectric.buildActivity(NewPhotoPrintOptionCrop.class, cropIntent()).setup().visible().get();
		waitForEditor(crop);
		return crop;
	}

	private Intent cropIntent() {
		// Index i of each print* array describes one size, so all the arrays need the same length,
		// three here. The 400x300 photo meets the 4x3 minimum of 150x100 and the Large minimum of
		// 250x200, but not the Poster minimum of 1000x1000.
		return new Intent()
				.putExtra("PhotoPrintId", "17").putExtra("SelectedType", "PhotoPrint")
				.putExtra("PhotoprintItemRate", "10.00").putExtra("PhotoprintItemCopy", "1")
				.putExtra("PhotoprintItemPath", myPhoto.getPath()).putExtra("PhotoprintIndex", 2)
				.putExtra("printSizeArray", new String[] { "4x3", "Large", "Poster" })
				.putExtra("printSizeIdArray", new String[] { "S1", "S2", "S3" })
				.putExtra("printDisplayNameArray", new String[] { "4x3 Print", "Large Print", "Poster" })
				.putExtra("printRatioWidthArray", new String[] { "4", "4", "4" })
				.putExtra("printRatioHeightArray", new String[] { "3", "3", "3" })
				.putExtra("printMinWidthArray", new String[] { "150", "250", "1000" })
				.putExtra("printMinHeightArray", new String[] { "100", "200", "1000" })
				.putExtra("printMaxWidthArray", new String[] { "4000", "4000", "8000" })
				.putExtra("printMaxHeightArray", new String[] { "3000", "3000", "8000" })
				.putExtra("printPerCopyPriceArray", new String[] { "10.00", "40.00", "90.00" })
				.putExtra("textPhotoprintOptionsCropPosX", "40").putExtra("textPhotoprintOptionsCropPosY", "30")
				.putExtra("textPhotoprintOptionsCropWidth", "320").putExtra("textPhotoprintOptionsCropHeight", "240")
				.putExtra(CommonUtils.EXTRA, new CommonUtils());
	}

	private static ScaleImageView scaleView(NewPhotoPrintOptionCrop theCrop) {
		// The editor is taken as the sixth child of the images layout, so a change in that
		// layout's child order would break every lookup here.
		return (ScaleImageView) ((RelativeLayout) theCrop.findViewById(R.id.RelativeLayoutNewPhotoPrintsOptionCropImages)).getChildAt(5);
	}

	private static void waitForEditor(NewPhotoPrintOptionCrop theCrop) throws Exception {
		TestSupport.waitFor(() -> {
			// Each poll advances the main looper 50 ms. It then requires the editor to be visible,
			// laid out and showing the full 400-pixel width, that is, fully zoomed out.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			ScaleImageView view = scaleView(theCrop);
			return view.getVisibility() == View.VISIBLE && view.getWidth() > 0 && view.getVisibleBitmapRect().width() == 400;
		});
	}

	private static String price(Activity theCrop) {
		return ((TextView) theCrop.findViewById(R.id.textViewNewPhotoPrintsOptionCropPrice)).getText().toString();
	}

	private static void touch(View theView, long theDownTime, long theTime, int theAction, float theX, float theY) {
		// Only one pointer is built. The caller keeps theDownTime the same for every event of a
		// gesture, as a gesture's events share their down time.
		MotionEvent event = MotionEvent.obtain(theDownTime, theTime, theAction, theX, theY, 0);
		theView.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void sizesAndCopiesSetThePriceAndATooSmallPhotoKeepsTheOldSize() throws Exception {
		// With create() alone, before any layout, the editor's layout params already form a 4:3
		// box, as 4 * height == 3 * width checks.
		NewPhotoPrintOptionCrop created = Robolectric.buildActivity(NewPhotoPrintOptionCrop.class, cropIntent()).create().get();
		ViewGroup.LayoutParams firstLoad = scaleView(created).getLayoutParams();
		assertTrue(firstLoad.width > 0);
		assertEquals(4 * firstLoad.height, 3 * firstLoad.width);

		NewPhotoPrintOptionCrop crop = openCropScreen();
		assertEquals(3, ((Spinner) crop.findViewById(R.id.spinnerPhotoPrintsCropOption)).getAdapter().getCount());
		ScaleImageView frame = scaleView(crop);
		assertEquals(4 * frame.getHeight(), 3 * frame.getWidth());
		// The starting price is the first size's 10.00 per copy times one copy.
		assertEquals("Amount Rs.10.00", price(crop));

		// Toolbar button 2 opens the product popup. Poster needs at least 1000x1000, more than
		// 400x300, so choosing it raises error 1406 and the price stays at 10.00.
		TestSupport.barButton(crop, "2").performClick();
		TestSupport.choosePopupItem("Poster");
		assertTrue(TestSupport.latestAlertMessage().startsWith("1406 - Error : The Photo"));
		assertEquals("Amount Rs.10.00", price(crop));
		TestSupport.barButton(crop, "2").performClick();
		// Large fits its 250x200 minimum, so the price becomes its 40.00 per copy.
		TestSupport.choosePopupItem("Large");
		assertEquals("Amount Rs.40.00", price(crop));
		waitForEditor(crop);

		((Spinner) crop.findViewById(R.id.spinnerNewPhotoPrintsOptionCropCopies)).setSelection(2);
		// Draining the looper lets the spinner's selection callback run before the copies field
		// and price are read. Position 2 is 3 copies, giving 3 x 40.00 = 120.00.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("3", ((EditText) crop.findViewById(R.id.editTextNewPhotoPrintsOptionCropNoofCopies)).getText().toString());
		assertEquals("Amount Rs.120.00", price(crop));
		TestSupport.barButton(crop, "4").performClick();
		// Picking 5 from button 4's popup gives 5 x 40.00 = 200.00.
		TestSupport.choosePopupItem("5");
		assertEquals("Amount Rs.200.00", price(crop));
	}

	@Test
	public void saveWritesTheZoomedAndPannedPartOrRefusesOneBelowTheMinimum() throws Exception {
		NewPhotoPrintOptionCrop crop = openCropScreen();
		ScaleImageView view = scaleView(crop);
		float centreX = view.getWidth() / 2f;
		float centreY = view.getHeight() / 2f;
		long time = SystemClock.uptimeMillis();
		// Two taps at the centre 80 ms apart form a double tap that zooms in by two. The visible
		// width halves from 400 to 200 and stays centred, starting at x=100.
		touch(view, time, time, MotionEvent.ACTION_DOWN, centreX, centreY);
		touch(view, time, time + 20, MotionEvent.ACTION_UP, centreX, centreY);
		touch(view, time + 80, time + 80, MotionEvent.ACTION_DOWN, centreX, centreY);
		touch(view, time + 80, time + 100, MotionEvent.ACTION_UP, centreX, centreY);
		assertEquals(200, view.getVisibleBitmapRect().width());
		assertEquals(100, view.getVisibleBitmapRect().left);

		time += 1000;
		// Dragging 400 screen pixels to the left moves the view to the right side of the photo,
		// which ends at the bitmap's right edge: 200 to 400.
		touch(view, time, time, MotionEvent.ACTION_DOWN, centreX, centreY);
		touch(view, time, time + 20, MotionEvent.ACTION_MOVE, centreX - 100, centreY);
		touch(view, time, time + 40, MotionEvent.ACTION_MOVE, centreX - 400, centreY);
		touch(view, time, time + 60, MotionEvent.ACTION_UP, centreX - 400, centreY);
		assertEquals(200, view.getVisibleBitmapRect().left);
		assertEquals(400, view.getVisibleBitmapRect().right);

		File cropped = new File(CommonUtils.SDCardBasePath + "/Temp/Crop/PhotoPrint.png");
		// Before Save, the crop file still holds the full 400-wide photo.
		assertEquals(400, BitmapFactory.decodeFile(cropped.getPath()).getWidth());
		View copies = crop.findViewById(R.id.spinnerNewPhotoPrintsOptionCropCopies);
		View applyToAll = crop.findViewById(R.id.switchNewPhotoPrintsOptionCropApplytoAll);
		// The copies spinner is hidden while the editor is open.
		assertEquals(View.GONE, copies.getVisibility());
		// Button 5 saves and closes the editor: button 2 shows the product name, and copies,
		// apply-to-all and the price return. The saved file is the 200x150 area from x=200, all
		// from the blue half, as the pixel at (5, 75) shows.
		TestSupport.barButton(crop, "5").performClick();
		TestSupport.waitFor(() -> view.getVisibility() != View.VISIBLE);
		assertEquals("Product\n4x3 Print", ((TextView) TestSupport.barButton(crop, "2")).getText().toString());
		assertEquals("Save", ((TextView) TestSupport.barButton(crop, "5")).getText().toString());
		assertEquals(View.VISIBLE, copies.getVisibility());
		assertEquals(View.VISIBLE, applyToAll.getVisibility());
		assertEquals(View.VISIBLE, crop.findViewById(R.id.textViewNewPhotoPrintsOptionCropPrice).getVisibility());
		Bitmap saved = BitmapFactory.decodeFile(cropped.getPath());
		assertEquals(200, saved.getWidth());
		assertEquals(150, saved.getHeight());
		assertTrue(Color.blue(saved.getPixel(5, 75)) > 200 && Color.red(saved.getPixel(5, 75)) < 60);

		// Under Large, zooming by two again leaves a 200x150 area, below Large's 250x200 minimum.
		// Save then ends with toast 7023 and the editor stays visible.
		TestSupport.barButton(crop, "2").performClick();
		TestSupport.choosePopupItem("Large");
		waitForEditor(crop);
		time = SystemClock.uptimeMillis() + 5000;
		touch(view, time, time, MotionEvent.ACTION_DOWN, centreX, centreY);
		touch(view, time, time + 20, MotionEvent.ACTION_UP, centreX, centreY);
		touch(view, time + 80, time + 80, MotionEvent.ACTION_DOWN, centreX, centreY);
		touch(view, time + 80, time + 100, MotionEvent.ACTION_UP, centreX, centreY);
		TestSupport.barButton(crop, "5").performClick();
		TestSupport.waitFor(() -> "7023 - Error : Due to unexpected error, unable set Image.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, view.getVisibility());
	}

	@Test
	public void anEditedPhotoIsCheckedAndDoneReturnsThePhotoCopiesAndIndex() throws Exception {
		NewPhotoPrintOptionCrop crop = openCropScreen();
		// An edited photo of 120x90 is below the 4x3 minimum of 150x100 and must raise alert 1405.
		// One of 480x360 passes without it, and the editor then shows it 480 wide.
		for (int width : new int[] { 120, 480 }) {
			// Clearing the dialogs makes the alert check see only this round. String.valueOf turns
			// a missing alert into the text "null", so startsWith does not throw.
			ShadowAlertDialog.reset();
			crop.findViewById(R.id.buttonNewPhotoPrintsOptionCropPhotoEdit).performClick();
			Intent editIntent = TestSupport.nextStartedActivity(crop);
			assertEquals(PhotoPrintEdit.class.getName(), editIntent.getComponent().getClassName());
			PhotoPrintEdit edit = Robolectric.buildActivity(PhotoPrintEdit.class, editIntent).setup().get();
			Intent editorIntent = TestSupport.nextStartedActivity(edit);
			// PhotoPrintEdit starts an ACTION_EDIT on the photo's file URI, with EXTRA_OUTPUT
			// naming where the edited image goes. The test writes a green image of the chosen size
			// there and answers RESULT_OK.
			assertEquals(Intent.ACTION_EDIT, editorIntent.getAction());
			assertEquals("file://" + myPhoto.getPath(), editorIntent.getDataString());
			File output = new File(((Uri) editorIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
			writeHalves(output, width, width * 3 / 4, Color.GREEN, Color.GREEN);
			shadowOf(edit).receiveResult(editorIntent, Activity.RESULT_OK, null);
			assertTrue(edit.isFinishing());
			// Passes PhotoPrintEdit's result back to the crop screen, as Robolectric does not do
			// this between the two activities by itself.
			TestSupport.returnResult(crop, editIntent, edit);
			assertEquals(width == 120, String.valueOf(TestSupport.latestAlertMessage()).startsWith("1405 - Error : The edited Photo"));
		}
		TestSupport.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return scaleView(crop).getVisibleBitmapRect().width() == 480;
		});

		crop.findViewById(R.id.buttonNewPhotoPrintsOptionCropPhotoEdit).performClick();
		Intent editIntent = TestSupport.nextStartedActivity(crop);
		PhotoPrintEdit cancelled = Robolectric.buildActivity(PhotoPrintEdit.class, editIntent).setup().get();
		// Cancelling the external editor makes PhotoPrintEdit return an empty edited path.
		shadowOf(cancelled).receiveResult(TestSupport.nextStartedActivity(cancelled), Activity.RESULT_CANCELED, null);
		assertEquals("", shadowOf(cancelled).getResultIntent().getStringExtra("textPhotoprintItemPathEdited"));

		// Done finishes with RESULT_OK. The photo is copied to
		// InputImage/PhotoPrint/<PhotoPrintId>.jpg, here 17.jpg, and the result carries index 2
		// from the intent, one copy and a crop covering the whole 480-wide edited image from 0,0.
		crop.findViewById(R.id.buttonNewPhotoPrintsOptionCropDone).performClick();
		Intent result = shadowOf(crop).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		String donePath = result.getStringExtra("textPhotoprintItemPathEdited");
		assertEquals(CommonUtils.SDCardBasePath + "/InputImage/PhotoPrint/17.jpg", donePath);
		assertEquals(480, BitmapFactory.decodeFile(donePath).getWidth());
		assertEquals(2, result.getIntExtra("intPhotoprintIndex", -1));
		assertEquals("1", result.getStringExtra("textPhotoprintOptionsNoofCopies"));
		assertEquals("480", result.getStringExtra("textPhotoprintOptionsCropWidth"));
		assertEquals("0", result.getStringExtra("textPhotoprintOptionsCropPosX"));
		assertEquals("0", result.getStringExtra("textPhotoprintOptionsCropPosY"));

		NewPhotoPrintOptionCrop left = openCropScreen();
		// Back finishes the screen with RESULT_CANCELED.
		left.findViewById(R.id.buttonNewPhotoPrintsOptionCropBack).performClick();
		assertTrue(left.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(left).getResultCode());
	}
}
