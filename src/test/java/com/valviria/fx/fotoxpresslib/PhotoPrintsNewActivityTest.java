/*
 * Drives the print-order screen of an album under Robolectric: the photo picker, the saved order
 * list, the product and quantity popups, the edit screen and deletion. Each test starts from
 * TestSupport.addedAlbum, so the server is running and the album exists on the emulated card
 * before the order screen opens. orderWithPickedPhotos chains the start screen, the picker and the
 * picker's result back into the order screen, and PlaceOrderTest reuses it. Assertions read the
 * order back through savedOrder, which decrypts the album's .dglist file, so the checks cover what
 * was written to storage as well as what the screen shows.
 */
package com.valviria.fx.fotoxpresslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotoPrintsNewActivityTest {
	/**
	 * Same key that addedAlbum types on the start screen, so the paths built from it point at that
	 * album's folder.
	 */
	private static final String KEY = TestSupport.ALBUM_KEY;

	static GridView grid(Activity theActivity, int theId) {
		// Runs 100 ms of the main looper's queued and delayed work first, so layout and adapter
		// updates posted by the activity have happened before callers read the grid's children.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return (GridView) theActivity.findViewById(theId);
	}

	static JSONArray savedOrder() throws Exception {
		// The list file sits in the album folder and is named after the key with the .dglist
		// extension.
		String path = CommonUtils.SDCardBasePath + "/Album/" + KEY + "/" + KEY + ".dglist";
		// The file is stored encrypted, so it is decrypted before JSON parsing; "Order" holds one
		// object per order item, in the order the items were added.
		return new JSONObject(CommonUtils.getDecryptData(path)).getJSONArray("Order");
	}

	/** The order screen of a new album: the picker opens at once, and the photos at thePositions are picked. */
	static PhotoPrintsNewActivity orderWithPickedPhotos(AlbumMainActivity theStart, int... thePositions) {
		// For an album with no saved items, the order screen starts the picker straight away, so
		// the first started activity must be the picker; the assertion below checks this.
		PhotoPrintsNewActivity order = TestSupport.openOrderScreen(theStart);
		Intent pickerIntent = TestSupport.nextStartedActivity(order);
		assertEquals(AlbumDetailsActivity.class.getName(), pickerIntent.getComponent().getClassName());
		// Robolectric only records a started activity, so the picker is built here from the very
		// intent the order screen sent.
		AlbumDetailsActivity picker = Robolectric.buildActivity(AlbumDetailsActivity.class, pickerIntent).setup().visible().get();
		GridView photos = grid(picker, R.id.gridViewContent);
		// Positions are zero-based grid children: passing 0 and 2 picks the first and third
		// photos.
		for (int position : thePositions) {
			photos.getChildAt(position).performClick();
		}
		// Select ends the picker with its result, which returnResult then passes to the order
		// screen's onActivityResult.
		picker.findViewById(R.id.buttonAlbumDetailsSelect).performClick();
		TestSupport.returnResult(order, pickerIntent, picker);
		return order;
	}

	@Test
	public void pickedPhotosAreAddedWithTheFirstProductAndComeBackWhenTheOrderReopens() throws Exception {
		// start is kept because the second half of the test reopens the order screen from it.
		AlbumMainActivity start = TestSupport.addedAlbum(KEY);
		PhotoPrintsNewActivity order = orderWithPickedPhotos(start, 0, 2);

		assertEquals(2, grid(order, R.id.gridViewPhotoPrintsNewList).getAdapter().getCount());
		String dglist = CommonUtils.readFile(CommonUtils.SDCardBasePath + "/Album/" + KEY + "/" + KEY + ".dglist");
		// The plain product name is absent from the raw file, which shows the list is written
		// encrypted.
		assertFalse(dglist.contains("Photo Print"));
		JSONArray saved = savedOrder();
		assertEquals(2, saved.length());
		// Saved items follow the pick order: positions 0 and 2 give IMG001 and IMG003.
		assertTrue(saved.getJSONObject(0).getString("FileName").endsWith("/Album/WED2024/IMG001.dgjpg"));
		assertTrue(saved.getJSONObject(1).getString("FileName").endsWith("/Album/WED2024/IMG003.dgjpg"));
		// New items get the default product Photo Print 4x6, quantity 1 and unit price 10.00.
		assertEquals("Photo Print 4x6", saved.getJSONObject(1).getString("ProductFullName"));
		assertEquals("1", saved.getJSONObject(1).getString("Quantity"));
		assertEquals("10.00", saved.getJSONObject(1).getString("Price"));

		// Reopening reads the saved list back, so both items and their product and price labels
		// reappear.
		PhotoPrintsNewActivity reopened = TestSupport.openOrderScreen(start);
		GridView items = grid(reopened, R.id.gridViewPhotoPrintsNewList);
		assertEquals(2, items.getAdapter().getCount());
		assertEquals("Product : 4x6", ((TextView) items.getChildAt(0).findViewById(R.id.textView1PhotoprintItemCropSize)).getText().toString());
		assertEquals("Rs.10.00", ((TextView) items.getChildAt(0).findViewById(R.id.textView1PhotoprintItemCropPrize)).getText().toString());
		// Because the album already has items, reopening must not launch the picker again.
		assertEquals(null, TestSupport.nextStartedActivity(reopened));
	}

	@Test
	public void thePickerKeepsToItsLimitAndPicksOnATapWithoutCheckboxes() throws Exception {
		TestSupport.addedAlbum(KEY);
		// The picker is built directly rather than from the order screen, with a limit of one
		// photo and an empty selection list.
		AlbumData album = new AlbumData();
		album.completeFilePath = CommonUtils.SDCardBasePath + "/Album/" + KEY + "/" + KEY + ".pcomplete";
		Intent intent = new Intent().putExtra("album_data", album).putExtra("maxSelection", 1)
				.putExtra("com.valviria.fx.fotoxpresslib.IMAGEDATA_LIST_INFO_EXTRA", new ImageDataListInfo());
		AlbumDetailsActivity limited = Robolectric.buildActivity(AlbumDetailsActivity.class, intent).setup().visible().get();
		grid(limited, R.id.gridViewContent).getChildAt(0).performClick();
		grid(limited, R.id.gridViewContent).getChildAt(1).performClick();
		// The second tap would exceed maxSelection 1, so it is refused with a toast.
		assertEquals("Error : Max selection limit reached.", ShadowToast.getTextOfLatestToast());

		// The same intent is reused with checkboxes off and the limit set to 0; in this mode a
		// single tap picks a photo and ends the picker.
		intent.putExtra("showCheckBox", false).putExtra("maxSelection", 0);
		// Built without visible(), so the grid is never laid out and no child views exist until
		// getView is called by hand below.
		AlbumDetailsActivity single = Robolectric.buildActivity(AlbumDetailsActivity.class, intent).create().start().resume().get();
		// A jump while scrolling binds position 2 before positions 0 and 1.
		GridView singleGrid = (GridView) single.findViewById(R.id.gridViewContent);
		// The view for position 2 is created first and must still pick the photo at position 2,
		// IMG003, not a photo from a stale position.
		singleGrid.getAdapter().getView(2, null, singleGrid).performClick();
		assertTrue(single.isFinishing());
		// The picker returns its choice as a serialized ImageDataListInfo under the same extra key
		// it was given.
		ImageDataListInfo picked = (ImageDataListInfo) shadowOf(single).getResultIntent()
				.getSerializableExtra("com.valviria.fx.fotoxpresslib.IMAGEDATA_LIST_INFO_EXTRA");
		assertEquals(1, picked.getImageCount());
		assertTrue(picked.getImageFilePath(0).endsWith("IMG003.dgjpg"));
	}

	@Test
	public void productAndQuantityChangeForEveryItemOnlyWhenConfirmed() throws Exception {
		PhotoPrintsNewActivity order = orderWithPickedPhotos(TestSupport.addedAlbum(KEY), 0, 1);

		// The bar button tagged "2" opens the product popup; the choice is applied only after the
		// confirmation alert is answered.
		TestSupport.barButton(order, "2").performClick();
		TestSupport.choosePopupItem("Photo Print 5x7");
		TestSupport.answerLatestAlert(DialogInterface.BUTTON_POSITIVE);
		// A confirmed product change applies to every item, so both saved items now show 5x7 at
		// its unit price of 25.50.
		for (int i = 0; i < 2; i++) {
			assertEquals("Photo Print 5x7", savedOrder().getJSONObject(i).getString("ProductFullName"));
			assertEquals("25.50", savedOrder().getJSONObject(i).getString("Price"));
		}
		// The bar button's label follows the current product.
		assertTrue(((Button) TestSupport.barButton(order, "2")).getText().toString().contains("5x7"));

		// Tag "3" opens the quantity popup; answering the alert with the negative button leaves
		// every quantity at 1.
		TestSupport.barButton(order, "3").performClick();
		TestSupport.choosePopupItem("4");
		TestSupport.answerLatestAlert(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("1", savedOrder().getJSONObject(0).getString("Quantity"));

		TestSupport.barButton(order, "3").performClick();
		TestSupport.choosePopupItem("3");
		// Confirming quantity 3 sets it on both items, not only on the first.
		TestSupport.answerLatestAlert(DialogInterface.BUTTON_POSITIVE);
		assertEquals("3", savedOrder().getJSONObject(0).getString("Quantity"));
		assertEquals("3", savedOrder().getJSONObject(1).getString("Quantity"));
	}

	@Test
	public void editChangesTheProductAndCopiesOfTheHighlightedItem() throws Exception {
		PhotoPrintsNewActivity order = orderWithPickedPhotos(TestSupport.addedAlbum(KEY), 0, 1);

		// Tag "4" opens the edit screen for the highlighted item; with two items picked, the
		// intent carries index 1, the second item.
		TestSupport.barButton(order, "4").performClick();
		Intent editIntent = TestSupport.nextStartedActivity(order);
		assertEquals(1, editIntent.getIntExtra("PhotoprintIndex", -1));
		SelectDesignOptionActivity edit = Robolectric.buildActivity(SelectDesignOptionActivity.class, editIntent).setup().visible().get();
		TestSupport.barButton(edit, "2").performClick();
		TestSupport.choosePopupItem("Photo Print 8x10");
		TextView amount = (TextView) edit.findViewById(R.id.textViewSelectDesignOptionCropPrice);
		// The edit screen shows unit price times copies: 60.00 × 1 = 60.00 here, and 60.00 × 2 =
		// 120.00 after quantity 2 is chosen.
		assertEquals("Amount Rs.60.00", amount.getText().toString());
		TestSupport.barButton(edit, "4").performClick();
		TestSupport.choosePopupItem("2");
		assertEquals("Amount Rs.120.00", amount.getText().toString());
		// Tag "5" confirms the edit and ends the screen with a result for the order screen.
		TestSupport.barButton(edit, "5").performClick();
		assertTrue(edit.isFinishing());
		TestSupport.returnResult(order, editIntent, edit);

		// The saved Price stays the unit price 60.00 while Quantity holds 2; item 0 keeps its 4x6
		// product.
		JSONObject edited = savedOrder().getJSONObject(1);
		assertEquals("Photo Print 8x10", edited.getString("ProductFullName"));
		assertEquals("60.00", edited.getString("Price"));
		assertEquals("2", edited.getString("Quantity"));
		assertEquals("Photo Print 4x6", savedOrder().getJSONObject(0).getString("ProductFullName"));
	}

	@Test
	public void deletedItemsLeaveTheOrderAndAnEmptyOrderSaysSo() throws Exception {
		PhotoPrintsNewActivity order = orderWithPickedPhotos(TestSupport.addedAlbum(KEY), 0, 1, 2);
		// The same Delete button switches delete mode on and off, and its label shows the state.
		Button delete = (Button) order.findViewById(R.id.buttonPhotoPrintsNewDelete);

		View cancel = order.findViewById(R.id.buttonPhotoPrintsNewCancel);
		View deleteAll = order.findViewById(R.id.buttonPhotoPrintsNewDeleteAll);

		// The first tap enters delete mode: the label becomes Done and the bar holding the delete
		// controls must stay within the screen width.
		delete.performClick();
		assertEquals("Done", delete.getText().toString());
		TestSupport.assertFitsOnScreen(order, delete.getParent());
		// In delete mode a tap on an item removes it and saves at once: three items become two,
		// and the second is now IMG003.
		grid(order, R.id.gridViewPhotoPrintsNewList).getChildAt(1).performClick();
		assertEquals(2, savedOrder().length());
		assertTrue(savedOrder().getJSONObject(1).getString("FileName").endsWith("IMG003.dgjpg"));
		delete.performClick();
		assertEquals("Delete", delete.getText().toString());

		// Entering the mode again and tapping Cancel leaves it, hides Cancel and Delete All, and
		// keeps both items.
		delete.performClick();
		cancel.performClick();
		assertEquals("Delete", delete.getText().toString());
		assertEquals(View.GONE, cancel.getVisibility());
		assertEquals(View.GONE, deleteAll.getVisibility());
		assertEquals(2, savedOrder().length());

		// After one item is removed by a tap, Delete All empties the rest, leaves delete mode and
		// shows the empty-order message.
		delete.performClick();
		grid(order, R.id.gridViewPhotoPrintsNewList).getChildAt(0).performClick();
		deleteAll.performClick();
		assertEquals(0, savedOrder().length());
		assertEquals(0, grid(order, R.id.gridViewPhotoPrintsNewList).getAdapter().getCount());
		assertEquals("Delete", delete.getText().toString());
		assertEquals(View.GONE, deleteAll.getVisibility());
		assertEquals(View.VISIBLE, order.findViewById(R.id.textViewPhotoPrintsNewMessage).getVisibility());
	}
}
