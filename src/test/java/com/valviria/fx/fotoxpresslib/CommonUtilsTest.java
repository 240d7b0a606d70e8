/*
 * Exercises CommonUtils helpers under Robolectric, together with ImageLoader, MemoryCache and
 * LongRunningThumbBitmap. Covered areas are order-status files, pending-order discovery, encrypted
 * marker files, marked thumbnails, sample-size limits, URL encoding, the list of earlier picked
 * images, preferences, device-id hashing and clearing app data. setUp sets two static CommonUtils
 * settings, marks external storage mounted and creates a work folder that most tests write into.
 * Tests that rely on further static fields, such as myImagesDestFullPath or AppFolderName, assign
 * them before calling the helper that reads them.
 */
package com.valviria.fx.fotoxpresslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {
	private Application myContext;
	private CommonUtils myCommonUtils;
	private File myFolder;
	/**
	 * Uses the yy-MM-dd-HH:mm:ss pattern of the order-status dates, so parsed Dates can be
	 * compared with what CommonUtils reads back. Locale.US keeps the parse independent of the
	 * default locale.
	 */
	private final SimpleDateFormat myFormatter = new SimpleDateFormat("yy-MM-dd-HH:mm:ss", Locale.US);

	@Before
	public void setUp() {
		myContext = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// PreferenceFileName is later the file whose removal by clearApplicationData is checked.
		// ALERT_DAILOG_THEME is given a stock platform alert theme.
		CommonUtils.PreferenceFileName = "FotoXpressPreferences.xml";
		CommonUtils.ALERT_DAILOG_THEME = android.R.style.Theme_DeviceDefault_Light_Dialog_Alert;
		myCommonUtils = new CommonUtils();
		// The work folder sits under the shadowed external storage; photo() and most file writes
		// in these tests go here.
		myFolder = new File(Environment.getExternalStorageDirectory(), "work");
		myFolder.mkdirs();
	}

	/**
	 * Writes a solid-colour PNG of the given size. PNG is lossless, so the decoded pixels keep
	 * exactly theColor.
	 */
	private File photo(String theName, int theWidth, int theHeight, int theColor) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(theWidth, theHeight, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(theColor);
		File file = new File(myFolder, theName);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/**
	 * Builds an order with fixed values, where only the order id and city vary between calls.
	 * OrderItemforStatus and OrderItemStoreStatus are inner classes, hence the myCommonUtils.new
	 * form.
	 */
	private CommonUtils.OrderItemforStatus order(String theOrderId, String theCity) throws Exception {
		CommonUtils.OrderItemforStatus item = myCommonUtils.new OrderItemforStatus();
		item.OrderId = theOrderId;
		item.LabOrderNumber = "L-" + theOrderId;
		item.LastStatusCode = "3";
		item.TotalCopies = "4";
		item.TotalOrderPrice = "40.00";
		item.DeliveryCharge = "5";
		item.ProcessingFees = "1";
		item.OrderDate = myFormatter.parse("24-03-05-10:20:30");
		item.LastStatusDate = myFormatter.parse("24-03-06-11:00:00");
		item.Store = myCommonUtils.new OrderItemStoreStatus();
		item.Store.StoreName = "Kapoor Studio";
		item.Store.City = theCity;
		return item;
	}

	private String orderStatusPath() {
		// The order-status file lives in the app's private files area (getFileStreamPath), not on
		// external storage.
		return myContext.getFileStreamPath("OrderStatusJson.txt").getPath();
	}

	private String orderStatusFile() {
		return CommonUtils.readFile(orderStatusPath());
	}

	@Test
	public void orderStatusFileIsReadBackMigratedAndCleaned() throws Exception {
		// The reader returns null, not an empty list, both when no file exists and when the file
		// holds unparsable text.
		assertNull(myCommonUtils.ReadOrderStatusJsonFile(myContext));
		CommonUtils.writeFileToSDCard("{broken", orderStatusPath());
		assertNull(myCommonUtils.ReadOrderStatusJsonFile(myContext));

		ArrayList<CommonUtils.OrderItemforStatus> orders = new ArrayList<CommonUtils.OrderItemforStatus>();
		orders.add(order("10001", "Pune"));
		orders.add(order("10002", "Mumbai"));
		// Round trip: two orders written and read back keep their order, their string fields, the
		// OrderDate to the second and the store city.
		myCommonUtils.createAndWriteOrderStatusJsonFile(myContext, orders);
		ArrayList<CommonUtils.OrderItemforStatus> read = myCommonUtils.ReadOrderStatusJsonFile(myContext);
		assertEquals(2, read.size());
		assertEquals("10002", read.get(1).OrderId);
		assertEquals("L-10002", read.get(1).LabOrderNumber);
		assertEquals("5", read.get(1).DeliveryCharge);
		assertEquals(myFormatter.parse("24-03-05-10:20:30"), read.get(1).OrderDate);
		assertEquals("Mumbai", read.get(1).Store.City);

		// Older flat layout: keys carry a three-digit index (OrderId000, City000) and there is no
		// FileVersionNo. Reading drops entry 001 because its OrderId is empty and returns one
		// order. It also rewrites the file in the nested layout with FileVersionNo 1, TotalFiles 1
		// and an OrderNo000 object.
		CommonUtils.writeFileToSDCard("{\"TotalFiles\":\"2\",\"OrderId000\":\"20001\",\"TotalCopies000\":\"7\",\"City000\":\"Pune\","
				+ "\"OrderDate000\":\"23-01-02-03:04:05\",\"OrderId001\":\"\"}", orderStatusPath());
		read = myCommonUtils.ReadOrderStatusJsonFile(myContext);
		assertEquals(1, read.size());
		assertEquals("7", read.get(0).TotalCopies);
		assertEquals("Pune", read.get(0).Store.City);
		JSONObject migrated = new JSONObject(orderStatusFile());
		assertEquals("1", migrated.getString("FileVersionNo"));
		assertEquals("1", migrated.getString("TotalFiles"));
		assertEquals("20001", migrated.getJSONObject("OrderNo000").getString("OrderId"));

		// In the nested layout an entry without OrderId (OrderNo000 here) is dropped. The survivor
		// OrderNo001 is renumbered to OrderNo000 when the file is rewritten.
		CommonUtils.writeFileToSDCard("{\"FileVersionNo\":\"1\",\"TotalFiles\":\"2\",\"OrderNo000\":{\"LabOrderNumber\":\"X\"},"
				+ "\"OrderNo001\":{\"OrderId\":\"30001\"}}", orderStatusPath());
		read = myCommonUtils.ReadOrderStatusJsonFile(myContext);
		assertEquals(1, read.size());
		assertEquals("30001", read.get(0).OrderId);
		assertEquals("30001", new JSONObject(orderStatusFile()).getJSONObject("OrderNo000").getString("OrderId"));
	}

	@Test
	public void pendingOrdersNeedTheirMarkerAndZip() throws Exception {
		// Pending orders are looked for in myDestZipPath, pointed here at the work folder.
		myCommonUtils.myDestZipPath = myFolder.getPath();
		// A1 has its .pcomplete marker, a .zip and a .complete holding the order JSON. B2 has a
		// marker and a .complete but no zip, so only A1 comes back as pending.
		CommonUtils.writeFileToSDCard("", myFolder + "/A1.pcomplete");
		CommonUtils.writeFileToSDCard("zip", myFolder + "/A1.zip");
		// The store city is stored under StoreCity in the .complete JSON and is read into
		// Store.City.
		CommonUtils.writeFileToSDCard("{\"OrderDate\":\"24-01-02-10:11:12\",\"TotalCopies\":\"3\",\"LabOrderNumber\":\"L7\","
				+ "\"Store\":{\"StoreName\":\"Kapoor Studio\",\"StoreCity\":\"Pune\"}}", myFolder + "/A1.complete");
		CommonUtils.writeFileToSDCard("", myFolder + "/B2.pcomplete");
		CommonUtils.writeFileToSDCard("{}", myFolder + "/B2.complete");

		ArrayList<CommonUtils.OrderItemforStatus> pending = myCommonUtils.getPendingOrderItemforStatusArrayList();
		assertEquals(1, pending.size());
		assertEquals("A1", pending.get(0).OrderId);
		assertEquals("3", pending.get(0).TotalCopies);
		assertEquals("L7", pending.get(0).LabOrderNumber);
		assertEquals(myFormatter.parse("24-01-02-10:11:12"), pending.get(0).OrderDate);
		assertEquals("Pune", pending.get(0).Store.City);
	}

	@Test
	public void encryptedFilesDecryptOnlyWhenWhole() throws Exception {
		String path = myFolder + "/album.pcomplete";
		// The encrypted text must not contain the plain value, and decrypting the file it is
		// written to must return the original JSON exactly.
		String encrypted = CommonUtils.getEncryptedKeyAndData("{\"AlbumId\":\"WED2024\"}");
		assertFalse(encrypted.contains("WED2024"));
		CommonUtils.writeFileToSDCard(encrypted, path);
		assertEquals("{\"AlbumId\":\"WED2024\"}", CommonUtils.getDecryptData(path));

		// A file that does not exist decrypts to an empty string.
		assertEquals("", CommonUtils.getDecryptData(myFolder + "/missing.pcomplete"));
		// Alters the character third from the end (A becomes B, anything else becomes A) and keeps
		// the last two. A file changed this way must also decrypt to an empty string rather than
		// garbled text.
		char last = encrypted.charAt(encrypted.length() - 3);
		CommonUtils.writeFileToSDCard(encrypted.substring(0, encrypted.length() - 3) + (last == 'A' ? 'B' : 'A') + encrypted.substring(encrypted.length() - 2), path);
		assertEquals("", CommonUtils.getDecryptData(path));
	}

	@Test
	public void thumbnailsMarkTheGivenOrTheCentredCrop() throws Exception {
		File source = photo("photo.png", 160, 120, Color.BLUE);
		// With 100, 30, 50, 60 given, the 160x120 blue photo keeps its width of 160. A pixel at
		// x=100, y=60 reads red and one at x=125 stays blue. At (20, 10) the red component is
		// raised above 80 over the blue base.
		File given = CommonUtils.getThumbFileWithRedRect(myContext, source.getPath(), 0, 0, 400, 400, 1, 1, 100, 30, 50, 60, myFolder + "/given.jpg");
		Bitmap marked = BitmapFactory.decodeFile(given.getPath());
		assertEquals(160, marked.getWidth());
		assertEquals(Color.RED, nearest(marked.getPixel(100, 60)));
		assertEquals(Color.BLUE, nearest(marked.getPixel(125, 60)));
		assertTrue(Color.red(marked.getPixel(20, 10)) > 80);

		// With the last four values zero, the marking is placed by the method itself. The 400
		// limit earlier kept the full 160 width, while 80 here gives an 80-wide thumbnail. Red
		// appears at x=10, blue at x=40, and a red-tinted pixel at x=3.
		File centred = CommonUtils.getThumbFileWithRedRect(myContext, source.getPath(), 0, 0, 80, 80, 1, 1, 0, 0, 0, 0, myFolder + "/centred.jpg");
		Bitmap thumb = BitmapFactory.decodeFile(centred.getPath());
		assertEquals(80, thumb.getWidth());
		assertEquals(Color.RED, nearest(thumb.getPixel(10, 30)));
		assertEquals(Color.BLUE, nearest(thumb.getPixel(40, 30)));
		assertTrue(Color.red(thumb.getPixel(3, 30)) > 80);
	}

	@Test
	public void aPhotoThreeTimesTheOpenGlLimitIsSampledWithinIt() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A width three times the limit L must be sampled to at most L. For 3L / sampleSize <= L,
		// the sample size has to be at least 3.
		options.outWidth = 3 * CommonUtils.OPENGL_HEIGHT_WIDTH_LIMIT;
		options.outHeight = 1000;
		int sampleSize = CommonUtils.calculateInSampleSize(options, options.outWidth, options.outWidth, true);
		assertTrue(options.outWidth / sampleSize <= CommonUtils.OPENGL_HEIGHT_WIDTH_LIMIT);
	}

	@Test
	public void downloadUrlsAreEncodedWithTheirPortAndQuery() {
		// Spaces in the path become %20, while the scheme, host, port 18089 and the ?v=2 query are
		// kept as given.
		assertEquals("http://127.0.0.1:18089/Album%20Files/IMG%20001.dgjpg?v=2",
				CommonUtils.dgEncodeUrlString("http://127.0.0.1:18089/Album Files/IMG 001.dgjpg?v=2"));
	}

	/** Red, blue or grey: the closest of the three. */
	private static int nearest(int thePixel) {
		// The 150 and 100 thresholds allow for colour drift in decoded thumbnails; anything not
		// clearly red or blue counts as GRAY.
		if (Color.red(thePixel) > 150 && Color.blue(thePixel) < 100) {
			return Color.RED;
		}
		return (Color.blue(thePixel) > 150 && Color.red(thePixel) < 100) ? Color.BLUE : Color.GRAY;
	}

	@Test
	public void thumbTaskShowsTheMarkedThumbnailUnlessDiscarded() throws Exception {
		File source = photo("photo.png", 160, 120, Color.BLUE);
		ImageView view = new ImageView(myContext);
		ImageLoader loader = new ImageLoader(myContext, 0, 400, R.drawable.damaged_image, "");
		// The task writes the marked thumbnail to thumb.jpg and then sets it on the view. The wait
		// checks that the 160-wide result reaches the view.
		new LongRunningThumbBitmap(myContext, myCommonUtils, source.getPath(), 0, 0, 400, 400, 1, 1, 0, 0, 0, 0,
				myFolder + "/thumb.jpg", loader, view).execute();
		TestSupport.waitFor(() -> view.getDrawable() != null && view.getDrawable().getIntrinsicWidth() == 160);

		ImageView untouched = new ImageView(myContext);
		LongRunningThumbBitmap discarded = new LongRunningThumbBitmap(myContext, myCommonUtils, source.getPath(), 0, 0, 400, 400, 1, 1,
				0, 0, 0, 0, myFolder + "/thumb2.jpg", loader, untouched);
		discarded.execute();
		// discardUpdate right after execute still lets the file be written, but the view must be
		// left without a drawable.
		discarded.discardUpdate();
		TestSupport.waitFor(() -> new File(myFolder + "/thumb2.jpg").length() > 0);
		// After the file appears, a short sleep and draining the main looper give any pending post
		// to the view a chance to run before asserting nothing was set.
		Thread.sleep(200);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(untouched.getDrawable());
	}

	@Test
	public void previouslySelectedImagesComeNewestFirstAndStaleOnesCanBeDeleted() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Each .list file holds an image path followed by a /number segment. getFromSdcard reads
		// them from myImagesDestFullPath.
		CommonUtils.myImagesDestFullPath = myFolder.getPath();
		File first = photo("first.png", 10, 10, Color.BLUE);
		File second = photo("second.png", 10, 10, Color.BLUE);
		CommonUtils.writeFileToSDCard(first.getPath() + "/11", myFolder + "/a.list");
		CommonUtils.writeFileToSDCard(second.getPath() + "/22", myFolder + "/b.list");
		CommonUtils.writeFileToSDCard(myFolder + "/gone.png/33", myFolder + "/c.list");
		// b.list is given the later modification time, so its image is listed first. c.list names
		// a photo that does not exist, so only two images are counted.
		new File(myFolder + "/a.list").setLastModified(1000000000000L);
		new File(myFolder + "/b.list").setLastModified(1100000000000L);

		ImageDataListInfo info = new ImageDataListInfo();
		CommonUtils.getFromSdcard(activity, info);
		assertEquals(2, info.getImageCount());
		assertEquals(second.getPath(), info.getImageFilePath(0));
		assertEquals(first.getPath(), info.getImageFilePath(1));

		// The missing photo raises an alert. Answering it with the negative button deletes the
		// stale c.list, while a.list, whose photo exists, stays.
		assertEquals(activity.getString(R.string.commontuils_missing_my_photos), TestSupport.latestAlertMessage());
		TestSupport.answerLatestAlert(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(new File(myFolder + "/c.list").exists());
		assertTrue(new File(myFolder + "/a.list").exists());
	}

	@Test
	public void imageLoaderScalesShowsThePlaceholderAndReloadsAClearedFile() throws Exception {
		// With 50 passed here, the 160x120 photo is shown 80 wide, half its width.
		ImageLoader loader = new ImageLoader(myContext, 0, 50, R.drawable.damaged_image, "");
		ImageView view = new ImageView(myContext);
		File file = photo("photo.png", 160, 120, Color.BLUE);
		loader.DisplayImage(file.getPath(), view);
		TestSupport.waitFor(() -> view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 80);

		// Overwriting the file with a 120x160 photo does not change what is shown for the same
		// path: it stays 80 wide. Only after clearSingleFile does the reload show 60, which is 120
		// halved.
		photo("photo.png", 120, 160, Color.RED);
		loader.DisplayImage(file.getPath(), view);
		assertEquals(80, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
		loader.clearSingleFile(file.getPath());
		loader.DisplayImage(file.getPath(), view);
		TestSupport.waitFor(() -> ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 60);

		File damaged = new File(myFolder, "damaged.dgjpg");
		// Text that cannot be decoded as an image makes the loader show the damaged_image
		// resource, compared pixel by pixel with sameAs.
		CommonUtils.writeFileToSDCard("not an image", damaged.getPath());
		ImageView damagedView = new ImageView(myContext);
		Bitmap placeholder = BitmapFactory.decodeResource(myContext.getResources(), R.drawable.damaged_image);
		loader.DisplayImage(damaged.getPath(), damagedView);
		TestSupport.waitFor(() -> damagedView.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) damagedView.getDrawable()).getBitmap().sameAs(placeholder));
	}

	@Test
	public void memoryCacheEvictsTheLeastRecentlyUsedBeyondItsLimit() {
		MemoryCache cache = new MemoryCache();
		Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		// A 10x10 ARGB_8888 bitmap takes 10*10*4 = 400 bytes, so a limit of 800 holds two entries.
		cache.setLimit(2 * 400);
		cache.put("a", new DgImageInformation(bitmap, 0));
		cache.put("b", new DgImageInformation(bitmap, 1));
		// Reading a makes it the most recently used, so putting c evicts b instead of a.
		cache.get("a");
		cache.put("c", new DgImageInformation(bitmap, 0));
		assertEquals(bitmap, cache.get("a"));
		assertNull(cache.get("b"));
		assertEquals(bitmap, cache.get("c"));
		// Putting d evicts a, the least recently used of a and c. clearDamagedBitmapFromCache then
		// removes d, put with 1, while c, put with 0, stays.
		cache.put("d", new DgImageInformation(bitmap, 1));
		cache.clearDamagedBitmapFromCache();
		assertNull(cache.get("d"));
		assertEquals(bitmap, cache.get("c"));
	}

	@Test
	public void settingsRegistrationDeviceIdAndClearingTheAppData() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The profile counts as registered only once UserMobile is added. UserName and
		// UserProfileName alone still give false.
		assertFalse(CommonUtils.isUserProfileRegistered(activity));
		CommonUtils.setSettingPreference(activity, "UserName", "nila");
		CommonUtils.setSettingPreference(activity, "UserProfileName", "Nila");
		assertFalse(CommonUtils.isUserProfileRegistered(activity));
		CommonUtils.setSettingPreference(activity, "UserMobile", "9000000001");
		assertTrue(CommonUtils.isUserProfileRegistered(activity));
		assertEquals("nila", TestSupport.preference("UserName"));

		// setCommonVariables builds SDCardBasePath as the external storage root plus
		// AppFolderName, and takes MId from the telephony device id.
		CommonUtils.AppFolderName = "FotoXpress";
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		CommonUtils.setCommonVariables(activity);
		assertEquals(Environment.getExternalStorageDirectory() + "/FotoXpress", CommonUtils.SDCardBasePath);
		// The expected MId is the lowercase hex SHA-1 of the device id's UTF-8 bytes, 40
		// characters long. With a null device id it becomes an empty string.
		StringBuilder expected = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest("356938035643809".getBytes("UTF-8"))) {
			expected.append(String.format("%02x", b));
		}
		assertEquals(expected.toString(), CommonUtils.MId);
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
		CommonUtils.setCommonVariables(activity);
		assertEquals("", CommonUtils.MId);

		File cached = new File(activity.getCacheDir(), "cached.txt");
		CommonUtils.writeFileToSDCard("x", cached.getPath());
		// clearApplicationData must remove both a file in the cache folder and the preference file
		// named by PreferenceFileName.
		CommonUtils.clearApplicationData();
		assertFalse(cached.exists());
		assertFalse(activity.getFileStreamPath(CommonUtils.PreferenceFileName).exists());
	}
}
