/*
 * Follows an order from the order screen through the summary (MyOrderActivity), the customer form
 * (UserDetailActivity) and the closing screen (IntimationActivity), checking what reaches the
 * server and what is written under /Order. Each screen is built from the intent the one before it
 * started, because Robolectric only records started activities. The other tests cover refusals: an
 * unregistered user, an order with no photos, and the send-or-order dialog with and without a
 * network.
 */
package com.valviria.fx.fotoxpresslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlaceOrderTest {
	private static final String KEY = TestSupport.ALBUM_KEY;

	/**
	 * Text of the TextView at theColumn of row theRow; rows and columns are zero-based.
	 */
	private static String cell(TableLayout theTable, int theRow, int theColumn) {
		return ((TextView) ((TableRow) theTable.getChildAt(theRow)).getChildAt(theColumn)).getText().toString();
	}

	@Test
	public void anOrderGoesThroughTheSummaryAndTheCustomerFormToTheServer() throws Exception {
		AlbumMainActivity start = TestSupport.addedAlbum(KEY);
		PhotoPrintsNewActivity order = PhotoPrintsNewActivityTest.orderWithPickedPhotos(start, 0, 1, 2);
		// Quantity 2 is confirmed for all three items before the order goes on.
		TestSupport.barButton(order, "3").performClick();
		TestSupport.choosePopupItem("2");
		TestSupport.answerLatestAlert(android.content.DialogInterface.BUTTON_POSITIVE);

		// Tag "5" on the order screen opens the summary.
		TestSupport.barButton(order, "5").performClick();
		Intent summaryIntent = TestSupport.nextStartedActivity(order);
		MyOrderActivity summary = Robolectric.buildActivity(MyOrderActivity.class, summaryIntent).setup().visible().get();
		TableLayout table = (TableLayout) summary.findViewById(R.id.TableLayoutMyOrder);
		// The three 4x6 items fill a single product row besides row 0: 3 photos × 2 copies = 6,
		// and 6 × 10.00 = 60.00, which is also the total.
		assertEquals(2, table.getChildCount());
		TestSupport.assertFitsOnScreen(summary, (TableRow) table.getChildAt(0));
		TestSupport.assertFitsOnScreen(summary, (TableRow) table.getChildAt(1));
		assertEquals("Photo Print 4x6", cell(table, 1, 0));
		assertEquals("6", cell(table, 1, 1));
		assertEquals("10.00", cell(table, 1, 2));
		assertEquals("60.00", cell(table, 1, 3));
		assertEquals("60.00", ((TextView) summary.findViewById(R.id.textView_totalPrice_value)).getText().toString());
		// The child at index 2 of the terms layout holds the term numbered (2).
		TextView secondTerm = (TextView) ((android.widget.LinearLayout) summary.findViewById(R.id.linearLayoutTerms)).getChildAt(2);
		assertEquals("(2) Payment is due on delivery.", secondTerm.getText().toString());

		TestSupport.barButton(summary, "5").performClick();
		Intent customerIntent = TestSupport.nextStartedActivity(summary);
		// The form opens filled with the name and mobile that TestSupport.register stored; only
		// the address is typed.
		UserDetailActivity customer = Robolectric.buildActivity(UserDetailActivity.class, customerIntent).setup().get();
		assertEquals("Nila", ((EditText) customer.findViewById(R.id.editTextNameUserDetails)).getText().toString());
		assertEquals("9000000001", ((EditText) customer.findViewById(R.id.editTextMobileUserDetails)).getText().toString());
		((EditText) customer.findViewById(R.id.editTextAddressUserDetails)).setText("4 Hill Street, Pune");
		TestSupport.barButton(customer, "5").performClick();
		// Submitting sends the order off the main thread, so the test waits until the next screen
		// has been started.
		TestSupport.waitFor(() -> shadowOf(customer).peekNextStartedActivity() != null);

		Intent thanksIntent = TestSupport.nextStartedActivity(customer);
		String orderNo = thanksIntent.getStringExtra("OrderNumber");
		String orderDate = thanksIntent.getStringExtra("OrderDate");
		// The typed address is saved to preferences as user_address.
		assertEquals("4 Hill Street, Pune", TestSupport.preference("user_address"));
		// The last order the server received carries the album key, the total and the customer
		// address.
		JSONObject placed = TestSupport.stubServer().myOrders.get(TestSupport.stubServer().myOrders.size() - 1);
		assertEquals(KEY, placed.getString("AccessCode"));
		assertEquals("60.00", placed.getString("TotalAmt"));
		assertEquals("4 Hill Street, Pune", placed.getJSONObject("CustomerInfo").getString("Address"));
		// The order file is named order number, underscore, then the first ten characters of the
		// order date.
		File orderFile = new File(CommonUtils.SDCardBasePath + "/Order/" + orderNo + "_" + orderDate.substring(0, 10) + ".dgorders");
		// Raw, the file lacks the order number; decrypted, it holds it, so orders are stored
		// encrypted.
		assertFalse(CommonUtils.readFile(orderFile.getPath()).contains(orderNo));
		assertEquals(orderNo, new JSONObject(CommonUtils.getDecryptData(orderFile.getPath())).getString("OrderNo"));
		// Placing the order deletes the album's saved order list.
		assertFalse(new File(CommonUtils.SDCardBasePath + "/Album/" + KEY + "/" + KEY + ".dglist").exists());

		IntimationActivity thanks = Robolectric.buildActivity(IntimationActivity.class, thanksIntent).setup().get();
		assertEquals(orderNo, ((TextView) thanks.findViewById(R.id.textViewOrderNo)).getText().toString());
		assertEquals("Meera Kapoor", ((TextView) thanks.findViewById(R.id.textViewIntimationPhotographerName)).getText().toString());
		thanks.findViewById(R.id.buttonIntimationClose).performClick();
		Intent back = TestSupport.nextStartedActivity(thanks);
		assertEquals(AlbumMainActivity.class.getName(), back.getComponent().getClassName());
		// Close goes back to the start screen with CLEAR_TOP, dropping the screens above it.
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void ordersNeedARegisteredUserAndTheServersConsent() throws Exception {
		AlbumMainActivity start = TestSupport.addedAlbum(KEY);
		PhotoPrintsNewActivity order = PhotoPrintsNewActivityTest.orderWithPickedPhotos(start, 0);
		// With registration set to false, tag "5" shows an alert and starts no screen.
		CommonUtils.setSettingPreference(order, "registration", "false");
		TestSupport.barButton(order, "5").performClick();
		assertEquals("Please register app once, before ordering from menu in first screen.", TestSupport.latestAlertMessage());
		assertEquals(null, TestSupport.nextStartedActivity(order));

		AlbumData album = new AlbumData();
		album.completeFilePath = CommonUtils.SDCardBasePath + "/Album/" + KEY + "/" + KEY + ".pcomplete";
		album.albumAccessCode = KEY;
		// The form is built directly with an empty Order array; the server refuses it and its
		// message is shown, with no next screen started.
		Intent emptyOrder = new Intent().putExtra("datajsonobjectString", "{\"Order\":[]}").putExtra("album_data", album);
		UserDetailActivity customer = Robolectric.buildActivity(UserDetailActivity.class, emptyOrder).setup().get();
		TestSupport.barButton(customer, "5").performClick();
		TestSupport.waitForAlert("The order is refused: it has no photos.");
		assertEquals(null, TestSupport.nextStartedActivity(customer));
	}

	@Test
	public void theSendOrOrderDialogSendsThePhotosOrOrdersThem() throws Exception {
		PhotoPrintsNewActivity order = PhotoPrintsNewActivityTest.orderWithPickedPhotos(TestSupport.addedAlbum(KEY), 0, 2);

		// The dialog is opened directly with the photos code; its Send button starts a chooser
		// around ACTION_SEND_MULTIPLE.
		CommonUtils.getServiceAlertDialogSendOrder(order, CommonUtils.ORDER_IMAGE_FROM_PHOTOS_CODE);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.buttonAlertSendPhotos).performClick();
		Intent chooser = TestSupport.nextStartedActivity(order);
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		// One stream per picked photo, in pick order, so the second is IMG003.
		assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
		assertTrue(send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(1).toString().endsWith("IMG003.dgjpg"));

		CommonUtils.getServiceAlertDialogSendOrder(order, CommonUtils.ORDER_IMAGE_FROM_PHOTOS_CODE);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.buttonAlertOrderPhotos).performClick();
		assertEquals(MyOrderActivity.class.getName(), TestSupport.nextStartedActivity(order).getComponent().getClassName());

		// With no active network info, Send shows a toast and starts nothing.
		shadowOf((ConnectivityManager) order.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		CommonUtils.getServiceAlertDialogSendOrder(order, CommonUtils.ORDER_IMAGE_FROM_PHOTOS_CODE);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.buttonAlertSendPhotos).performClick();
		assertEquals("No Internet Connection.", ShadowToast.getTextOfLatestToast());
		assertEquals(null, TestSupport.nextStartedActivity(order));
	}
}
