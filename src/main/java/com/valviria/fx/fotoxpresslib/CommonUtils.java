/*
 * Collects app-wide settings and helpers for a photo-print and album app. Static fields carry
 * folder paths, device and display state, and string constants name the JSON fields, intent
 * extras, folders and request codes that other classes share. Setup methods fill the mutable
 * statics (setCommonVariables, setLandscapeViewValue, setImageViewMaxWidthHeight), and
 * PreferenceFileName, AppFolderName and the image folder paths must hold values before the methods
 * that read them run; closeOnCrashApp checks three of them for emptiness. File helpers read and
 * write UTF-8 text, copy and delete trees, download URLs, and join or split AesCbcWithIntegrity
 * key-plus-ciphertext strings, while image helpers pick decode sample sizes, check print
 * resolution and draw crop previews. Instance methods read and rewrite the order-status JSON file
 * and list pending orders from the zip folder, using the non-static inner order and store classes.
 */
package com.valviria.fx.fotoxpresslib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.tozny.crypto.android.AesCbcWithIntegrity;

/**
 * Mixes process-wide static state with instance fields for folder paths. The order-status methods
 * need an instance, because the inner classes OrderItemforStatus and OrderItemStoreStatus are not
 * static and must be created through one.
 */
public class CommonUtils  implements Serializable {
	/**
	 * Folder that getFromSdcard scans for .list files; it must be set before that call, since new
	 * File throws on a null path.
	 */
	public static  String myImagesDestFullPath;
	public static String myPhotoPrintsPath;
	public static  String myThumbFullPath;
	
	public static final int cuTOOLBAR_MAX_HEIGHT = 100;
	/**
	 * Threshold in dp. setLandscapeViewValue requires at least this width for dual view, and
	 * setImageViewMaxWidthHeight only changes the image size when the short side is at or below
	 * it.
	 */
	public static final int DUAL_VIEW_MIN_WIDTH = 600;
	
	
	public static  String mySendAnyWhereFolderPath;
	//returns String Names of all The Type of Phots Options Category
	public static final ArrayList<String> PhotoSource = new ArrayList<String>(Arrays.asList("Ask", "Gallery", "Camera"));
	
	public static final String BUNDLE_FRAGMENT_STRING = "fragmentString";
	/**
	 * App folder name under the storage base. setCommonVariables appends it to SDCardBasePath,
	 * createRequiredFolders builds every folder under it, and an empty value makes closeOnCrashApp
	 * show its restart dialog.
	 */
	public static  String AppFolderName="";
	public static String AdobeClientId = "";
	public static String AdobeSecretKey = "";
	/**
	 * Checked for emptiness by closeOnCrashApp, together with AppFolderName and
	 * PreferenceFileName.
	 */
	public static String AlertTitle="";
	/**
	 * Name of the XML properties file in the app's private file area that setSettingPreference
	 * writes and isUserProfileRegistered reads; it must be set before either runs.
	 */
	public static String PreferenceFileName="";
	public static String PublisherId="";
	/**
	 * Set by setCommonVariables to the value SimpleSHA1.SHA1 returns for the derived device
	 * identifier. It stays an empty string when no usable identifier is found.
	 */
	public static String MId="";
	
	/**
	 * Built by setCommonVariables as the external storage root plus "/" plus AppFolderName, so
	 * AppFolderName must be set first.
	 */
	public static String SDCardBasePath="";
	public static String QuuId="";
	public static String AppName = "ADRMXPRO";
	public static final String APP_NAME = "ADRICARDXPRESS";
	public static String myAppVersionNo="1.0";
	public static String dispCurrency= "Rs.";
	public static boolean IsOEM = false;
	/**
	 * Set by setLandscapeViewValue from the display size in dp. It is true when the screen is at
	 * least DUAL_VIEW_MIN_WIDTH dp wide and at least 550 dp tall.
	 */
	public static boolean MyIsLandscapeMode = false;
	public static float selectedWidthRatio = 0;
	public static float selectedHeightRatio = 0;
	public static Boolean NoShowPrice = false;
	public static Boolean SendAnyWhereMode = false;
	public static int cuBottomViewHeight = 100;
	public int ScreenDensity = 0;
	
	public static final String INTENT_PAGE_NO="PageNo";
	
	public static final String E_PRINT_SIZE_ID = "Id";
	public static final String E_PRINT_SIZE_SIZE_NAME = "SizeName";
	public static final String E_PRINT_SIZE_DISPLAY_NAME = "DisplayName";
	public static final String E_PRINT_SIZE_RATIO_WIDTH = "RatioWidth";
	public static final String E_PRINT_SIZE_RATIO_HEIGHT = "RatioHeight";
	public static final String E_PRINT_SIZE_PRICE = "SizePrice";
	public static final String E_PRINT_SIZE_MIN_WIDTH = "MinWidth"; 
	public static final String E_PRINT_SIZE_MIN_HEIGHT = "MinHeigth";
	public static final String E_PRINT_SIZE_MAX_WIDTH= "MaxWidth"; 
	public static final String E_PRINT_SIZE_MAX_HEIGHT = "MaxHeight";
	public static final String E_CURRENCY_SYMBOL= "Currency";

	public static final String CONFIG_JSON_FILE_NAME = "Config.json";
	public static final String PROFILE_JSON_FILE_NAME = "Profile.json";
	public static final String ORDER_COL_JSON_FILE = "OrderColJson.txt";
	public static final String ORDER_STATUS_JSON_FILE = "OrderStatusJson.txt";
	public static final String VIDEO_JSON_FILENAME = "videos.json";
	
		
	//Profile file json field names
	public static final String E_USER_PLUGIN_ID = "PluginId";
	public static final String E_USER_MOBILE = "Mobile";
	public static final String E_USER_DEVICE_ID = "DeviceId";
	public static final String E_USER_EMAIL = "Email";
	public static final String E_USER_ACCESS_CODE = "AccessCode"; 
	public static final String E_USER_OS = "OS";
	public static final String E_USER_NAME = "Name";
	public static final String E_USER_ORDER_DATE = "OrderDate";
	public static final String E_USER_ORDER_NO = "OrderNo";
	public static final String E_ACCESS_CODE = "AccessCode";	
	
	//Request payment fields
	public static final String E_PRODUCT_ARRAY_NAME = "ArrayName";
	public static final String E_PRODUCT_JSON_ARRAY_STRING = "Products";
	public static final String E_PRODUCT_NAME = "Name";
	public static final String E_PRODUCT_FULL_NAME = "ProductFullName";
	public static final String E_PRODUCT_SHORT_NAME = "ProductShortName";
	public static final String E_PRODUCT_PRICE = "Price";
	public static final String E_PRODUCT_QUANTITY = "Quantity";
	
	public static final String E_PRODUCT_ORDER_ARRAY_STRING = "Order";	
	public static final String E_PRODUCT_TERMS_ARRAY_STRING = "OrderTerms";
	
	//data json and sendphotos json field
	public static final String E_PHOTOGRAPHER_ID="PhotographerId";
	public static final String E_PHOTOGRAPHER_COMPANY_NAME="CompanyName";
	public static final String E_PHOTOGRAPHER_ADDRESS="Address";
	public static final String E_PHOTOGRAPHER_CITY="City";
	public static final String E_PHOTOGRAPHER_STATE="State";
	public static final String E_PHOTOGRAPHER_COUNTRY="Country";
	public static final String E_PHOTOGRAPHER_ZIP="Zip";
	public static final String E_PHOTOGRAPHER_PHONE="Mobile";
	public static final String E_PHOTOGRAPHER_EMAIL="Email";
	public static final String E_PHOTOGRAPHER_WEBSITE="Website";
	public static final String E_PHOTOGRAPHER_NAME="Name";
	public static final String E_CUSTOMER_INFO="CustomerInfo";
	public static final String E_ALBUM_ID="AlbumId";
	public static final String E_ALBUM_NAME="AlbumName";
	public static final String E_PROFILE_TITLE="ProfileTitle";
	public static final String E_VERSION_CODE="Version";
	public static final String E_PHOTOGRAPHER_IMAGE_PREVIEW="PhotoPreview";
	public static final String E_PHOTOGRAPHER_PROFILE_NOTE="ProfileNote";
	public static final String E_CANVAS_PRINT_FILE_NAME ="CanvasPrint";
	public static final String E_PHOTO_PRINT_FILE_NAME ="PhotoPrint";
	public static final String E_PASS_PORT_FILE_NAME="PassPort";		
	public static final String E_FILE_NAME="FileName";
	public static final String E_SAMPLE_ALBUM_PREVIEW="PreviewImage";
	public static final String E_INPUT_TYPE_BROWSE_PHOTO = "Browse-Photo";
	public static final String E_FILE_SIZE_BYTES = "FileSizeBytes";//data.json
	public static final String E_HTTP_BASE_PATH = "BasePath";
	public static final String E_FILES_JSON_ARRAY_NAME="Files";
	public static final String E_SAMPLE_ALBUM_JSON_ARRAY_NAME="SampleAlbums";
	public static final String E_DOWNLOAD_TYPE_ASKED="DownloadTypeAsked";
	
	public static final String ALBUM_FOLDER_NAME="Album";
	public static final String SAMPLE_ALBUM_FOLDER_NAME="SampleAlbum";
	public static final String SEND_ALBUMS_FOLDER_NAME="SendAlbums";
	public static final String SEND_ALBUM_ZIP_FOLDER_NAME="SendAlbumZip";
	public static final String PHOTOGRAPHER_FOLDER_NAME="Photographer";
	public static final String TEMP_FOLDER_NAME="Temp";
	
	public static final String SELECT_PHOTO_FOLDER_NAME="PhotoSelectOptionTemp";		
	public static final String ORDER_FOLDER_NAME="Order";	

	
	public static final String BACKGROUND_IMAGE="BackgroundImage";
	public static final String BUTTON_IMAGE="ButtonImage";
	public static final String BUTTON_TITLE="ButtonTitle";
	public static final String BUTTON_SYMBOL="ButtonSymbol";
	public static final String ID="Id";
	
	public static final String VISIBLE_STATE ="VisibleState" ;
	public static final String SHOW_TEXT_VIEW = "ShowTextView";
	public static final String TEXT_VIEW_STRING = "TextViewString";
	
	public static final String FRAGMENT_ARRAY="BarButtonInitJsonArray";
	
	public static final String ALBUM_PREVIEW_IMAGE_NAME="Shelf_700X700";			
	public static final String INTENT_AUTO_CLOSE_APP = "AutoCloseApp";
	
	public static final String PLUGIN_ID = "HP";
	
	public static final String PHOTO_FILE_NAME_EXTENSION = ".dgjpg";
	public static final String BOOK_SHELF_IMAGE_NAME = "Shelf_400X400.dgpng";
	public static final String CROP_FOLDER_NAME = "Crop";
	public static final String INPUT_IMAGE_FOLDER_NAME = "InputImage";
	public static final String EXTRA = "com.valviria.fx.fotoxpresslib.COMMONUTILS_EXTRA";
	public static final String CUSTOM_ADD_SEPERATORE = "|dg|";
	/**
	 * Same text as CUSTOM_ADD_SEPERATORE, escaped for regular expressions, so String.split must be
	 * given this form. A bare "|" is an alternation that matches the empty string, and it would
	 * split between every character.
	 */
	public static final String CUSTOM_SEARCH_SEPERATORE = "\\|dg\\|";
	public static final String DGLIST_FILE_EXTENTION = ".dglist";
	public static final String REGISTRATION_PREFERENCE_KEY = "registration";
	
	public static final String USER_NAME_PREFERENCE_KEY = "user_name";
	public static final String USER_MOBILE_PREFERENCE_KEY = "user_mobile";
	public static final String USER_EMAIL_PREFERENCE_KEY = "user_email";
	public static final String USER_ADDRESS_PREFERENCE_KEY = "user_address";
		
	public static final String REGISTRATION_NAME_PREFERENCE_KEY = "reg_name";
	public static final String REGISTRATION_MOBILE_PREFERENCE_KEY = "reg_mobile";
	public static final String REGISTRATION_EMAIL_PREFERENCE_KEY = "reg_email";	
	public static final String REGISTRATION_EXPIRY_DATE_PREFERENCE_KEY = "reg_expiry_date";

	public static final int ERROR_LIST_01 = 1;
	public static final int ERROR_LIST_02 = 2;
	public static final int PHOTOGRAPHER_DETAILS_ACTIVITY_REQUEST_CODE = 100;
	public static final int PHOTO_GALLERY_ACTIVITY_REQUEST_CODE = 101;
	public static final int ALBUM_DETAILS_ACTIVITY_REQUEST_CODE = 101;
	public static final int REGISTRATION_ACTIVITY_REQUEST_CODE = 102;
	public static final int PLAYER_ACTIVITY_REQUEST_CODE = 103;
	public static final int DISPLAY_ACTIVITY_REQUEST_CODE = 104;
	public static final int PHOTO_GALLERY_RECEIVE_PHOTOS_ACTIVITY_REQUEST_CODE = 106;
	public static final int SELECT_IMAGE_FROM_GALLERY_CODE = 107;
	public static final int SELECT_IMAGE_FROM_CAMERA_CODE = 108;
	public static final String DISPLAY_PRODUCT_ARRAY_NAME = "DisplayProducts";		
	public static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;	
	public static final int SAMPLE_ALBUM_DETAILS_ACTIVITY_REQUEST_CODE = 105;
	public static final int PHOTO_PRINT_OPTION_CROP_ACTIVITY_REQUEST_CODE = 9102;
	public static final int ORDER_IMAGE_FROM_PHOTOS_CODE = 801;
	public static final int PHOTO_PRINT_EDIT_ACTIVITY_REQUEST_CODE = 9103;
	
	
	public static final String INTENT_TERMS_ARRAY_DATA = "terms_data";
	public static final String INTENT_MAX_SELECTION = "maxSelection";
	public static final String INTENT_SHOW_CHECK_BOX = "showCheckBox";
	public static final String INTENT_SHOW_REG_MSG = "show_reg_msg";		
	public static final String PRINT_SIZE_OPTIONS_ARRAY_NAME = "PrintSizeOptions";
	public static final String CANVAS_SIZE_OPTIONS_ARRAY_NAME = "CanvasSizeOptions";
	public static final String PASSPORT_SIZE_OPTIONS_ARRAY_NAME = "PassPortSizeOptions";
	public static final String OLD_PASSPORT_SIZE_OPTIONS_ARRAY_NAME = "OldPassPortSizeOptions";
	public static final String SUPPORTED_PRODUCT_OPTIONS_ARRAY_NAME = "SupportedProductsOptions";
	public static final String PRODUCT_JSON_OBJECT_STRING = "datajsonobjectString";
	public static final String INTENT_ALBUM_DATA = "album_data";
	public static final String INTENT_IS_SLIDE_SHOW_ON = "slide_show_on";
	public static final String INTENT_FILE_PATH = "FilePath";
	public static final String INTENT_SAMPLE_ALBUM_JSON_STRING = "sampleAlbumJsonString";
	public static final String INTENT_PHOTOGRAPHER_ID = "photographerId";
	public static final String INTENT_HEADER_TEXT = "headerText";
	public static final String INTENT_ORDER_NUMBER = "OrderNumber";
	public static final String INTENT_ORDER_DATE = "OrderDate";
	public static final String INTENT_VIDEO_NUMBER = "VideoNo";
	public static final String INTENT_PHOTOGRAPHER_UPDATED = "photographerUpdated";
	public static final String INTENT_ACCESS_CODE = "access_code";
	public static final String INTENT_CALL_PLAYER = "CompleteDownload";
	
	public static final String INTENT_ADD_ALBUM = "add_album";
	public static final String INTENT_APP_DATA = "appdata";
	public static final String INTENT_DOWNLOAD_SAMPLE_ALBUM = "downloadSampleAlbum";
	public static final String INTENT_ALBUM_ID = "AlbumId";
	public static final String INTENT_PHOTO_DATA = "photoPrintDatajsonobjectString";
	public static final String INTENT_PHOTO_PRINT_ITEM_PATH = "PhotoprintItemPath";
	public static final String INTENT_PHOTO_PRINT_ITEM_COPY = "PhotoprintItemCopy";
	public static final String INTENT_PHOTO_PRINT_ITEM_SIZE = "PhotoprintItemSize";
	public static final String INTENT_PHOTO_PRINT_ITEM_SIZE_ID = "PhotoprintItemSizeId";
	public static final String INTENT_PHOTO_PRINT_ITEM_RATE = "PhotoprintItemRate";
	public static final String INTENT_PHOTO_PRINT_ITEM_DISPLAY_NAME = "PhotoprintItemDisplayName";
	public static final String INTENT_PHOTO_PRINT_ID = "PhotoPrintId";
	public static final String INTENT_PHOTO_SELECTED_TYPE = "SelectedType";
	public static final String INTENT_PHOTO_PRINT_INT_INDEX = "PhotoprintIndex";
	public static final String INTENT_PHOTO_IMAGE_FILE_PATH = "PhotoImageFilePath";
	
	
	public static final String PHOTO_PRINT_FILE_PREFIX = "DgPhotoPrint";
	public static final int IMAGE_LOAD_FROM_FILE = 0;
	public static final int IMAGE_LOAD_FROM_WEB = 3;
	public static final String PRIVATE_ALBUM_TYPE = "Private";
	public static final String PRIVATE_ALBUM_EXTENSION = ".xcomplete";
	/**
	 * Suffix that getPendingOrderItemforStatusArrayList looks for; an entry with it, plus a
	 * matching .zip entry, marks an order as pending.
	 */
	public static final String P_COMPLETE_FILE_EXTENTION = ".pcomplete";
	public static final String SEND_ALBUM_FILE_EXTENSION = ".DgAlbum";
	
	public static final String SEND_ALBUM_FILE_PATH_STRING = "SendAlbumFileString";

	public static final String STRING_FALSE = "false";

	public static final String STRING_TRUE = "true";

	public static final int COUPON_CODE_LENGTH = 4;
	
	public static final String E_DATA_JSON_FILENAME = "Data.json";
	public static final String E_UPLOADED="Uploaded";
	public static final String E_DOWNLOADED="Downloaded";
	public static final String E_COMPLETE_DOWNLOAD="CompleteDownload";
	
	public static final String CURRENCY_CODE_KEY_FROM_CONFIG = "CurrencyCode";
	
	public static final int BROWSE_PHOTO_DISPLAY_WIDTH_RATIO1 = 3;
	public static final int BROWSE_PHOTO_DISPLAY_HEIGHT_RATIO1 = 3;
	 
	public static final int ALERT_POPUP_IMAGE_WIDTH = 70;
	public static final int ALERT_POPUP_IMAGE_HEIGHT = 70;	
	
	//Edit,Crop view Sizes
	public static final int EDIT_CROP_BUTTON_WIDTH = 180;
	public static final int FIELD_HEIGHT_DP = 40;
	
	/**
	 * Largest side in pixels that the four-argument calculateInSampleSize allows after sampling
	 * when its OpenGL check is on.
	 */
	public static final int OPENGL_HEIGHT_WIDTH_LIMIT = 2048;
	
	/**
	 * Theme id passed to each AlertDialog.Builder in this class except the one in closeOnCrashApp.
	 * It stays 0 until another class assigns it.
	 */
	public static int ALERT_DAILOG_THEME;
	
	public static final String VIEW_CLICK_TAG = "Tag";
	
	public static final int MAX_IMAGE_WIDTH_HEIGHT = 900;
	/**
	 * JPEG quality, on the 0 to 100 scale of Bitmap.compress, used when getThumbFileWithRedRect
	 * writes its preview.
	 */
	public static final int JPEG_COMPRESSION_RATIO = 90;
	
	public static int Orientation = Configuration.ORIENTATION_PORTRAIT;
	public static int requiredImageViewWidthInPixel = 0;
	public static int requiredImageViewHeightInPixel = 0;
	/**
	 * Size in dp. The 280 default holds until setImageViewMaxWidthHeight replaces it on a screen
	 * whose short side is at most DUAL_VIEW_MIN_WIDTH dp.
	 */
	public static int ImageViewMaxWidthHeight = 280;
	
	/**
	 * Written as FileVersionNo by createAndWriteOrderStatusJsonFile. ReadOrderStatusJsonFile
	 * rewrites any file whose FileVersionNo is below this value, and reads files below 1 in the
	 * older flat-key layout.
	 */
	private static int ORDER_STATUS_CURRENT_FILE_VERSION_NUMBER = 1; 		
	
	public String myOrderTempFolderPath;
	public String myInputImageFolderPath;
	public String myValviRiaAviaryPath;
	public String myEventsPath;
	
	public String myDestFullPath;
	/**
	 * Folder that getPendingOrderItemforStatusArrayList lists; it must be set on the instance
	 * before that call.
	 */
	public String myDestZipPath;
	public String myDestDirectSendZipPath;

	public String mylastIMEI;
	
	/**
	 * Delegates to the application object held in ApplicationInterface.myapp. Any exception,
	 * including one from a null myapp, is printed and swallowed.
	 */
	public static void clearApplicationData() {
	    try {
	    	ApplicationInterface.myapp.clearApplicationData();
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}
	
	/**
	 * Reads the whole file as UTF-8 and appends the platform line separator after every line, the
	 * last one included, so "a", newline, "b" comes back as "a" + separator + "b" + separator. A
	 * missing file or a read error returns "", the same value an empty file gives, so callers
	 * cannot tell these cases apart.
	 */
	public static String readFile(String theFilePathString)
	{
		String returnString = "";
		
		try {
			BufferedReader reader = null;
			File file = null;
			
			file = new File(theFilePathString); 
			  
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file),"UTF8"));

			StringBuilder stringBuilder = new StringBuilder();
			String ls = System.getProperty("line.separator");

			String line =null;
			while( ( line = reader.readLine() ) != null ) {
			    stringBuilder.append( line );
			    stringBuilder.append( ls );
			}

			reader.close();
			returnString = stringBuilder.toString();
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		
		return returnString;
	}
	
	/**
	 * Resolves a picked image URI to a file path with two queries. The first takes column 0 of the
	 * URI's first row and keeps the text after its last colon. The second uses that text as the
	 * _ID in the external MediaStore images table and reads the DATA column. theCtx must be an
	 * Activity. Any failure, such as an empty cursor, a missing row or a failed cast, returns
	 * null.
	 */
	public static String getPath(final Context theCtx, final Uri uri)	{
	   
		String string = null;
		Cursor cursor = null;
		 try {

	    cursor = ((Activity) theCtx).getContentResolver().query(uri, null, null, null, null);
	    cursor.moveToFirst();
    		String document_id = cursor.getString(0);
    		// With no colon, lastIndexOf gives -1 and the +1 keeps the whole string; a value such
    		// as "image:42" becomes "42".
    		document_id = document_id.substring(document_id.lastIndexOf(":") + 1);
    		cursor.close();

    		cursor = ((Activity) theCtx).getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media._ID + " = ? ", new String[] { document_id }, null);
    		cursor.moveToFirst();
    		string = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
    		cursor.close();
		 }catch (Exception E)
		 {
			 string = null;
			 if (cursor != null) cursor.close();
		 }
		 return string;
  }
	
	/**
	 * Decodes only the image header, so no pixels are loaded, and returns the longer side: 4000
	 * for a 4000x3000 photo. For a file the decoder cannot read, BitmapFactory sets both sizes to
	 * -1, so -1 comes back; 0 is returned only when an exception is thrown.
	 */
	public static int getMaxWidthHeight(String url){
	    try{
	       BitmapFactory.Options options = new BitmapFactory.Options();
	       options.inJustDecodeBounds = true;
	       BitmapFactory.decodeFile(url, options );
	       int imageHeight = options.outHeight;
	       int imageWidth = options.outWidth;
	       if(imageHeight>imageWidth){
	           return imageHeight;
	       }else{
	           return imageWidth;
	       }  
	    }catch(Exception e){
	    	e.printStackTrace();
	        return 0;
	    }
	}
	
	/**
	 * Picks a decode sample size from bounds already in theOptions, which must come from an
	 * inJustDecodeBounds pass. Each side's ratio to the request is rounded and the smaller one
	 * wins: 4000x3000 requested at 1000x1000 gives 3 and 4, so 3, and neither side drops below the
	 * request. An image already within the request returns 1. The value need not be a power of
	 * two; BitmapFactory rounds it down to one when decoding.
	 */
	public static int calculateInSampleSize(

		BitmapFactory.Options theOptions, int theReqWidth, int theReqHeight) {
		// Raw height and width of image
		final int height = theOptions.outHeight;
		final int width = theOptions.outWidth;
		int inSampleSize = 1;
	
		if (height > theReqHeight || width > theReqWidth) {
	
			// Calculate ratios of height and width to requested height and
			// width
			final int heightRatio = Math.round((float) height / (float) theReqHeight);
			final int widthRatio = Math.round((float) width / (float) theReqWidth);
	
			// Choose the smallest ratio as inSampleSize value, this will
			// guarantee
			// a final image with both dimensions larger than or equal to the
			// requested height and width.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
	
		return inSampleSize;
	}
	
	/**
	 * Same sample-size choice as above. When theOpenGlLimitCheck is set and a side exceeds
	 * OPENGL_HEIGHT_WIDTH_LIMIT, the value is raised to at least ceil(longer side / limit), taken up
	 * to an even number. The result is then rounded down to an even number, which the
	 * three-argument version does not do.
	 */
	public static int calculateInSampleSize(

		BitmapFactory.Options theOptions, int theReqWidth, int theReqHeight, boolean theOpenGlLimitCheck) {
		// Raw height and width of image
		final int height = theOptions.outHeight;
		final int width = theOptions.outWidth;
		int inSampleSize = 1;
	
		if (height > theReqHeight || width > theReqWidth) {
	
			// Calculate ratios of height and width to requested height and
			// width
			final int heightRatio = Math.round((float) height / (float) theReqHeight);
			final int widthRatio = Math.round((float) width / (float) theReqWidth);
	
			// Choose the smallest ratio as inSampleSize value, this will
			// guarantee
			// a final image with both dimensions larger than or equal to the
			// requested height and width.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		
		// Runs after the request-based choice, so it can only raise the value. A 3000x1000 photo
		// requested at 4000x4000 keeps 1 from above; then 3000 / 2048 = 1.46, and 2 * ceil(0.73)
		// gives 2.
		if (theOpenGlLimitCheck) {
			if (height > OPENGL_HEIGHT_WIDTH_LIMIT || width > OPENGL_HEIGHT_WIDTH_LIMIT) {
				final double heightRatio;
				// Use the ratio of the longer side so that neither side
				// exceeds the OpenGL limit.
				if (height > width) {
					heightRatio = 1.0 * height / OPENGL_HEIGHT_WIDTH_LIMIT;
				}
				else {
					heightRatio = 1.0 * width / OPENGL_HEIGHT_WIDTH_LIMIT;
				}
				// Example: 5000x3000 requested at 1000x1000 gives ratios of 3 and 5, so 3; 5000 /
				// 2048 = 2.44, ceil 3, even 4, so 4 is kept. An even value survives the rounding
				// below, so the limit still holds.
				inSampleSize = (int)Math.max(2 * Math.ceil(heightRatio / 2), inSampleSize);
			}
		}
		
		//Round inSampleSize down to an even number
		if (inSampleSize >= 2) {
			// Integer division drops an odd value by one: 3 becomes 2 and 5 becomes 4, while 1
			// stays 1.
			inSampleSize = (inSampleSize / 2) * 2;
		}
		
		return inSampleSize;
	}
		
	/**
	 * Converts the display size to dp and, when the short side is at most DUAL_VIEW_MIN_WIDTH,
	 * sets ImageViewMaxWidthHeight to that side minus 20 dp: a 360x640 dp portrait screen gives
	 * 340. When both sides are equal, or the short side is larger than the threshold, the previous
	 * value is kept.
	 */
	public static void setImageViewMaxWidthHeight(final Activity theActivity){
		DisplayMetrics metrics = new DisplayMetrics();
		theActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int widthInDp = CommonUtils.pixalToDps(theActivity, metrics.widthPixels);
		int heightInDp = CommonUtils.pixalToDps(theActivity, metrics.heightPixels);
		
		if(widthInDp<heightInDp && widthInDp<=DUAL_VIEW_MIN_WIDTH){
			ImageViewMaxWidthHeight = widthInDp - 20;
		}else if(heightInDp<widthInDp && heightInDp<=DUAL_VIEW_MIN_WIDTH){
			ImageViewMaxWidthHeight = heightInDp - 20;
		}
	}
	
	public static boolean ValidEmail(String email) {
        boolean ValidEmail=false;
		String emailExpression = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}";
        CharSequence inputStr = email;
        Pattern pattern = Pattern.compile(emailExpression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        if(matcher.matches()){
        	ValidEmail=true;
        }
        return ValidEmail;
    }
	
	/**
	 * Percent-encodes the name first, so characters such as spaces reach
	 * MimeTypeMap.getFileExtensionFromUrl as escapes, and each "+" from URLEncoder is turned back
	 * into %20. "My Photo.JPG" becomes "My%20Photo.JPG" and yields "jpg". A name without a dot
	 * yields "".
	 */
	public static String getExtension(String fileName) {
	    String encodedfileName = null;
	    try {
	    	encodedfileName = URLEncoder.encode(fileName, "UTF-8").replace("+", "%20");
	    } catch (UnsupportedEncodingException e) {
	    	encodedfileName = fileName;
	    }
	    return MimeTypeMap.getFileExtensionFromUrl(encodedfileName).toLowerCase();
	}
	
	public static String dgEncodeUrlString(String theSrcUrl){
		try {
			URL url = new URL(theSrcUrl);
			String context = url.getProtocol();
			String hostname = url.getHost();
			String port = (url.getPort() == -1) ? "" : ":" + url.getPort();
			String query = (url.getQuery() == null) ? "" : "?" + url.getQuery();
			String encodedPath = URLEncoder.encode(url.getPath().replaceAll("(^/|/$)", ""), "UTF-8").replace("+", "%20").replace("%2F", "/");
			theSrcUrl = context + "://" + hostname + port + "/" + encodedPath + query;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return theSrcUrl;
	}
	
	/**
	 * Creates thePathToExternalStorage/theFolderName only when external storage is mounted. It
	 * returns the folder's absolute path if the folder exists or mkdirs succeeds, and ""
	 * otherwise, which callers must treat as failure.
	 */
	public static String createExDirectory(String theFolderName, Context theContext, String thePathToExternalStorage) {
		String returnPath = "";
		
		Boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

		if (isSDPresent) {	
			String pathToExternalStorage		= thePathToExternalStorage;
			File appDirectory 			= new File(pathToExternalStorage + "/" + theFolderName);			
			Boolean success				= false;
			
			if (appDirectory.exists()) {
				success					= true;
			}else{
				success					= appDirectory.mkdirs();
			}
			if (success) {
				returnPath					= appDirectory.getAbsolutePath();
			}
		}
		
		return returnPath;
	}
	
    /**
     * Writes a JPEG preview of the photo with the print area outlined in red and everything
     * outside it greyed, then returns a File for theTempFolderDestFilePath. The preview is scaled
     * down by a whole-number factor when the photo is larger than the thumbnail size. An explicit
     * crop box is used when its width or height is positive; otherwise the largest box with the
     * requested ratio is computed. If writing fails, the returned File points to the source photo
     * instead, and an OutOfMemoryError returns null.
     */
    public static File getThumbFileWithRedRect(final Context ctx,
            final String thePhotoFilePathName, final int theMinWidth,
            final int theMinHeight, final int theThumbWidth,
            final int theThumbHeight, final float theRatioWidth,
            final float theRatioHeight, int theCropPosX, int theCropPosY,
            int theCropWidth, int theCropHeight,
            final String theTempFolderDestFilePath) {
        File file = null;
        File thumbFile = null;
        String destFullPath = theTempFolderDestFilePath;

        BitmapFactory.Options orgFileOptions = new BitmapFactory.Options();
        orgFileOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(thePhotoFilePathName,
                orgFileOptions);

        int x1 = 0, y1 = 0, x2 = 0, y2 = 0;
        if (theCropWidth > 0 || theCropHeight > 0) {
            // Corners come straight from the caller's box: a box at (100,50) of size 800x600 gives
            // x1=100, y1=50, x2=900, y2=650.
            x1 = theCropPosX;
            x2 = theCropPosX + theCropWidth;
            
            y1 = theCropPosY;
            y2 = theCropPosY + theCropHeight;
        } else {
            // Square photos and square ratios both count as portrait. When the two orientations
            // differ the ratio is turned around, so a 4000x3000 photo with a 4x6 ratio is treated
            // as 6x4.
            boolean IsOrgLandscape = (orgFileOptions.outWidth <= orgFileOptions.outHeight) ? false : true;
            boolean IsRatioLandscape = (theRatioWidth <= theRatioHeight) ? false : true;
            float ratioArray[] = new float[]{ theRatioWidth, theRatioHeight };
            //If both side (side Org,Reqd) are not equal, then swap ratios.
            if (IsOrgLandscape != IsRatioLandscape) {
                //Swap contents
                float temp = ratioArray[0];
                ratioArray[0] = ratioArray[1];
                ratioArray[1] = temp;
            }
            // Compares how many ratio units fit along each side and trims the side with the
            // surplus. For 4000x2000 at 6x4 there are 666.7 units across but only 500 down, so the
            // width is cut to 6x500=3000 and centred: x1=500, x2=3500, y2=2000.
            if ((1.0f * orgFileOptions.outWidth / ratioArray[0]) > (1.0f
                    * orgFileOptions.outHeight / ratioArray[1])) { // remove the
                                                                      // extra on
                                                                      // width
                float myHeightRatio = 1.0f * orgFileOptions.outHeight
                        / ratioArray[1];
                int cropWidth = (int) (ratioArray[0] * myHeightRatio);
                x1 = (orgFileOptions.outWidth - cropWidth) / 2;
                x2 = x1 + cropWidth;
                y2 = orgFileOptions.outHeight;

            } else {// remove extra on Height
                // The height is trimmed from the bottom only, with y1 left at 0. For 4000x3000 at
                // 6x4 there are 666.7 units across, so y2 = 4x666.7 = 2666 and x2 = 4000.
                float myWidthRatio = 1.0f * orgFileOptions.outWidth
                        / ratioArray[0];
                y2 = (int) (ratioArray[1] * myWidthRatio);
                x2 = orgFileOptions.outWidth;

            }
        }
        FileOutputStream fos = null;
        try {
            // The crop parameters are overwritten with the final box, so the rectangle below uses
            // the same values in both branches.
            theCropPosX = x1;
            theCropPosY = y1;
            theCropWidth = x2 - x1;
            theCropHeight = y2 - y1;

            // x1,y1,x2,y2 - code to put red line on this rectangle
            System.gc();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(thePhotoFilePathName, options);
            // The canvas is sized from the header, and the full photo is drawn over it at 1:1, so
            // at this point the whole photo is held in memory twice.
            Bitmap bb = Bitmap.createBitmap(options.outWidth, options.outHeight, Bitmap.Config.RGB_565);
            Canvas cnvs = new Canvas(bb);
            Bitmap photoBitmap = BitmapFactory.decodeFile(thePhotoFilePathName);
            cnvs.drawBitmap(photoBitmap, 0f, 0f, null);

            Paint paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            // The 10 px stroke is centred on the box edge, so half of it falls inside the print
            // area.
            paint.setStrokeWidth(10);
            paint.setColor(Color.RED);

            Rect innerRect = new Rect(theCropPosX, theCropPosY, theCropPosX + theCropWidth, theCropPosY + theCropHeight);
            cnvs.drawRect(innerRect, paint);
            // Clipping with DIFFERENCE after the outline is drawn limits the next fill to the area
            // outside the box. drawARGB then lays grey at alpha 150 over just the part that will
            // not be printed.
            cnvs.clipRect(innerRect, Region.Op.DIFFERENCE);
            cnvs.drawARGB(150, 197, 197, 197);

            Bitmap bm2 = null;
            fos = new FileOutputStream(destFullPath);
            
            
            // A photo that already fits within the thumbnail size on both sides is written at full
            // size.
            if ((orgFileOptions.outHeight <= theThumbHeight) && (orgFileOptions.outWidth <= theThumbWidth)) {// Orginal
                bb.compress(Bitmap.CompressFormat.JPEG, JPEG_COMPRESSION_RATIO,
                        fos);
            } else {
                // Create thumbnail
                int heightRatio = Math.round((float) orgFileOptions.outHeight
                        / (float) theThumbHeight);
                int widthRatio = Math.round((float) orgFileOptions.outWidth
                        / (float) theThumbWidth);
                int sampleSize = heightRatio < widthRatio ? heightRatio
                        : widthRatio;
                int reqdWidth = orgFileOptions.outWidth / sampleSize;
                int reqdHeight = orgFileOptions.outHeight / sampleSize;

                bm2 = Bitmap.createScaledBitmap(bb, reqdWidth, reqdHeight,
                        false);
                bm2.compress(Bitmap.CompressFormat.JPEG, JPEG_COMPRESSION_RATIO,
                        fos);
            }

            fos.flush();
            fos.close();
            if (bm2 != null) {
                bm2.recycle();
            }
            if (bb != null){
            	bb.recycle();
            }

        } catch (OutOfMemoryError oom) {
            // Returns null here; the finally block still closes the stream before the method
            // leaves.
            return file;
        } catch (FileNotFoundException e) {
            // Falling back to the source path lets callers still show the unmarked photo when the
            // preview cannot be written.
            destFullPath = thePhotoFilePathName;
        } catch (IOException e) {
            destFullPath = thePhotoFilePathName;
        } catch (Exception e) {
            destFullPath = thePhotoFilePathName;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        thumbFile = new File(destFullPath);
        return thumbFile;
    }
    
	/**
	 * Loads the XML properties file, sets one key and writes the whole set back in UTF-8, so other
	 * keys survive and an existing key is overwritten. If loading fails, the file is rewritten
	 * holding only the new key. A null key or value throws NullPointerException, because
	 * Properties does not accept nulls.
	 */
	public static void setSettingPreference(Context theCtx, String theKey, String theValue){
		
		File filePreference;
		FileInputStream fis;
		FileOutputStream fos;
		
		filePreference = theCtx.getFileStreamPath(PreferenceFileName);	
		Properties prefernceProperties = new Properties();
		if(filePreference.exists())		{
			try {
				fis = new FileInputStream(filePreference); 
				prefernceProperties.loadFromXML(fis);

				fis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		prefernceProperties.put(theKey, theValue);
		try {
			fos = theCtx.openFileOutput(PreferenceFileName, Context.MODE_PRIVATE);
			prefernceProperties.storeToXML(fos, "Preferences", "UTF-8");
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets SDCardBasePath and MId. The identifier uses the telephony device id and, only when that
	 * id is null, empty or all zeros, the Wi-Fi MAC; the listed zero and placeholder values count
	 * as absent. A usable device id gives that id alone. A null or zero id with a usable MAC gives
	 * "(mac)", and an empty id with a usable MAC also gives "(mac)" through the last branch. Every
	 * other case gives "", which leaves MId empty. A non-empty result is passed to
	 * SimpleSHA1.SHA1.
	 */
	public static void setCommonVariables(Context context) {
		String root_sd = Environment.getExternalStorageDirectory().toString();
		SDCardBasePath= root_sd + "/" + AppFolderName;
		
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String IMEI_Number = telephonyManager.getDeviceId();
		String address = null;
		
		// Get MAC Address (for WI-FI)
		WifiManager manager = (WifiManager) context.getSystemService(
				Context.WIFI_SERVICE);
		WifiInfo info = manager.getConnectionInfo();

		if (IMEI_Number == null || IMEI_Number.isEmpty() || IMEI_Number.equals("000000000000000")) {
			address = info.getMacAddress();
		} 
		
		String deviceId = "";
		if ((IMEI_Number == null || IMEI_Number.equals("000000000000000")) && (address != null) && (!address.equals("02:00:00:00:00:00"))) {
			deviceId = "(" + address + ")";
		} else if ((IMEI_Number != null && !IMEI_Number.equals("000000000000000")) && (address == null || address.equals("02:00:00:00:00:00"))) {
			deviceId = IMEI_Number;
		} else if ((IMEI_Number != null && !IMEI_Number.equals("000000000000000")) && (address != null && !address.equals("02:00:00:00:00:00"))) {
			deviceId = IMEI_Number + "(" + address + ")";
		}

		String deviceIdHash = "";
		if (!deviceId.isEmpty()) {
			try {
				deviceIdHash = SimpleSHA1.SHA1(deviceId);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		MId = deviceIdHash;
	}

	/**
	 * Downloads theSourcePath, after dgEncodeUrlString, to theTargetPath in 1 KB chunks and
	 * returns true once all bytes are written. The connection opened first is only connected; the
	 * data comes from a second stream opened by url.openStream. On any exception both streams are
	 * closed and false is returned, and a partly written target file is left in place.
	 */
	public static Boolean downloadFile (String theSourcePath, String theTargetPath) {
		int count;
		InputStream input = null;
		OutputStream output = null;

		try {
			String encodedUrl = CommonUtils.dgEncodeUrlString(theSourcePath);
			URL url = new URL(encodedUrl);

			URLConnection connection = url.openConnection();
			connection.connect();
			connection.getContentLength();

			// download the file
			input = new BufferedInputStream(url.openStream());
			output = new FileOutputStream(theTargetPath);

			byte data[] = new byte[1024];

			long total = 0;

			while ((count = input.read(data)) != -1) {
				total += count;
				output.write(data, 0, count);
			}

			output.flush();
			output.close();
			input.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (output != null) {
					output.flush();
					output.close();
				}
				if (input != null) {
					input.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * Replaces only the last literal occurrence of from, so replaceLast("a.b.c", ".", "-") gives
	 * "a.b-c" and "." is not read as a regex wildcard. If from is absent, the string comes back
	 * unchanged. An empty from matches at the end, so replaceLast("ab", "", "x") gives "abx".
	 */
	public static String replaceLast(String string, String from, String to) {
		String returnedString = string;
		int lastIndex = string.lastIndexOf(from);
		if (lastIndex >= 0) {
			// from and to are quoted, so both are taken literally.
			String tail = string.substring(lastIndex).replaceFirst(Pattern.quote(from), Matcher.quoteReplacement(to));
			returnedString = string.substring(0, lastIndex) + tail;
		}
		return returnedString;
	}

    public static void shareDefaultAndroid(final Context theCtx, String theImagePath, String theText) {
    	
    	File myImageFile = new File(theImagePath);
        if(myImageFile.exists()) {
        	String shareBody = theText;
        	ClipboardManager clipboard = (ClipboardManager) theCtx.getSystemService(Context.CLIPBOARD_SERVICE); 
            clipboard.setText(shareBody);
           
        	Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);            
            sharingIntent.setType("image/jpeg");
            sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + myImageFile.getAbsolutePath()));
            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, ""); //Subject!
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody); //Text
            
            theCtx.startActivity(Intent.createChooser(sharingIntent,"Share via"));
        }
    }
	 /**
	  * Opens a mail chooser addressed to theEmailTo with a fixed subject and body, and a CC list
	  * holding one empty string. If no activity can handle the intent, a short toast is shown
	  * instead of the exception propagating.
	  */
	 public static void sendEmail(Context ctx, String theEmailTo) {
		 Log.i("Send email", "");
		 String[] TO  = { theEmailTo };
		    String[] CC = { "" };
		    Intent emailIntent = new Intent(Intent.ACTION_SEND);

		    emailIntent.setType("message/rfc822");
		    emailIntent.setData(Uri.parse("mailto:"));
		    emailIntent.setType("text/plain");

		    emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
		    emailIntent.putExtra(Intent.EXTRA_CC, CC);

		    String mySubject = "Album Xpress";
		    String myBody = "Get Album Xpress";

		    emailIntent.putExtra(Intent.EXTRA_SUBJECT, mySubject);

		    emailIntent.putExtra(Intent.EXTRA_TEXT, myBody);

		    try {
		        ctx.startActivity(Intent.createChooser(emailIntent,
		                "Send mail..."));
		        Log.i("Finished sending email.", "");
		    } catch (ActivityNotFoundException ex) {
		        Toast.makeText(ctx, "There is no email client installed.", Toast.LENGTH_SHORT).show();
		    }
		}
	 
	/**
	 * Reads a file from the app's assets as UTF-8 and joins its lines with nothing between them,
	 * unlike readFile: "a", newline, "b" gives "ab". On a read error the text gathered so far is
	 * returned, or "" if opening the asset failed.
	 */
	public static String readFileFromAssets(String theFilePathString, Activity theActivity) {
		String returnString = "";
		String tempString = "";
		
		try {
		    InputStream				is 		= theActivity.getAssets().open(theFilePathString);
		    BufferedReader 			br 		= new BufferedReader(new InputStreamReader(is, "UTF8"));
		    
		    while ((tempString = br.readLine()) != null) {
		    	returnString = returnString + tempString;
            }
		    
		    br.close();
		} catch (IOException e) {
		    e.printStackTrace();
		}
		
		return returnString;
  }
	
	/**
	 * Reverses getEncryptedKeyAndData by splitting the text that readFile returns into a key part
	 * and a ciphertext part. The key runs from the start through the first "=" that follows the
	 * first "==:". Everything after that is parsed as an AesCbcWithIntegrity CipherTextIvMac and
	 * decrypted with those keys. An empty or unreadable file, a malformed key or ciphertext, or a
	 * decryption failure returns "".
	 */
	public static String getDecryptData(String theFilePath) {
		String returnValue 			= "";
		String completeFileString 	= CommonUtils.readFile(theFilePath);
				
		if (completeFileString.isEmpty()) {
			returnValue			= "";
		} else {
			int location			= completeFileString.indexOf("==:");			
			String tempString		= completeFileString.substring(location + 3, completeFileString.length());
			int secondLocation		= tempString.indexOf("=");
			// index points at that "=", so the key includes it. For "KEY==:MORE=CIPHER" the
			// location is 3, secondLocation is 4 and index is 10, which gives the key
			// "KEY==:MORE=" and the ciphertext "CIPHER".
			int index			= location + 3 + secondLocation;
			String keyString	= completeFileString.substring(0, index + 1);
			
			try {
				AesCbcWithIntegrity.SecretKeys			keys	= AesCbcWithIntegrity.keys(keyString);
				String encryptedData	= completeFileString.substring(index + 1, completeFileString.length());
				AesCbcWithIntegrity.CipherTextIvMac ctIV	= new AesCbcWithIntegrity.CipherTextIvMac(encryptedData);
				
				try {
					returnValue = AesCbcWithIntegrity.decryptString(ctIV, keys);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (GeneralSecurityException e) {
					e.printStackTrace();
				}
			} catch (InvalidKeyException e1) {
				e1.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return returnValue;
	}
	
	/**
	 * Generates a new random key set on every call, encrypts theData, and returns the key text
	 * immediately followed by the ciphertext text with no separator. getDecryptData finds the
	 * boundary from the "==:" and "=" markers inside the key text. A key-generation failure
	 * returns "".
	 */
	public static String getEncryptedKeyAndData(String theData) {
		String 			returnValue				= "";
		try {
			AesCbcWithIntegrity.SecretKeys keys = AesCbcWithIntegrity.generateKey();					
			String keyString				= AesCbcWithIntegrity.keyString(keys);		
			AesCbcWithIntegrity.CipherTextIvMac cipherTextIvMac	= null;
			
			try {
				cipherTextIvMac			= AesCbcWithIntegrity.encrypt(theData, keys);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (GeneralSecurityException e) {
				e.printStackTrace();
			}
			
			String encryptedData = cipherTextIvMac.toString();
			returnValue 					= keyString+encryptedData;
		} catch (GeneralSecurityException e1) {
			e1.printStackTrace();
		}
		
		return returnValue;
	}
	
	/**
	 * Deletes depth-first, so a folder's delete runs only after its contents are gone. Files are
	 * always deleted. DeleteCurrentObject decides whether fileOrDirectory itself is removed, and
	 * theDeleteInnerFolder decides it only for its direct subfolders, because deeper levels are
	 * always called with true. So (root, false, false) keeps root and its first-level folders, now
	 * empty, and removes everything below them.
	 */
	public static void DeleteRecursiveFolder(File fileOrDirectory, boolean DeleteCurrentObject, boolean theDeleteInnerFolder) {
		if (fileOrDirectory != null) {
			try {
					if (fileOrDirectory.isDirectory() ) {
						for (File child : fileOrDirectory.listFiles()) {
							if (child.isDirectory()) {
								DeleteRecursiveFolder(child, theDeleteInnerFolder, true);
							} else {
								DeleteRecursiveFolder(child, true, true);
							}
						}
					}
					if(DeleteCurrentObject){
						fileOrDirectory.delete();
					}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	   * Strips off the filename's trailing extension
	   * @param filename name of the file with the extension
	   * @return name of the file with the extension stripped off 
	   */
	public static String getFilenameWithoutExt(String filename) {        
	    // Find the last dot in the String
	    int dotposition = filename.lastIndexOf(".");
	    // If the last dot is not found, leave the filename alone
	    return (dotposition != -1) ? filename.substring(0, dotposition) : filename; 
	}
	
	/**
	 * Returns the MD5 of the string's bytes in the platform default charset as 32 lowercase hex
	 * digits, or "" if MD5 is unavailable. Each byte is masked to 0-255 so that -1 gives "ff", not
	 * "ffffffff", and padded so that 0x0A gives "0a", not "a".
	 */
	public static String computeMD5Hash(String theNormalString) {
		String returnString = "";
		try {
			MessageDigest digest = java.security.MessageDigest
					.getInstance("MD5");
			digest.update(theNormalString.getBytes());
			byte messageDigest[] = digest.digest();

			StringBuffer MD5Hash = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				while (h.length() < 2)
					h = "0" + h;
				MD5Hash.append(h);
			}
			returnString = MD5Hash.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return returnString;
	}	
	/**
	 * Shows a blocking error dialog when AppFolderName, AlertTitle or PreferenceFileName is still
	 * empty. Its OK button sets RESULT_OK with INTENT_AUTO_CLOSE_APP set to true and finishes
	 * theActivity, so the activity that started it receives that flag. When all three are set,
	 * nothing happens.
	 */
	public static void closeOnCrashApp(final Activity theActivity) {
		if (CommonUtils.AppFolderName.isEmpty()	 || CommonUtils.AlertTitle.isEmpty() || CommonUtils.PreferenceFileName.isEmpty()) {
      	  AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(theActivity);
			alertDialogBuilder.setMessage("0000 - Error : Due to unexpected reasons unable to load files, Please restart application.");
			alertDialogBuilder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						Intent intent = new Intent();
						intent.putExtra(CommonUtils.INTENT_AUTO_CLOSE_APP, true);
						theActivity.setResult(Activity.RESULT_OK, intent);
						theActivity.finish();
					}
				});
				AlertDialog alertDialog;										
				alertDialog = alertDialogBuilder.create();				
				alertDialog.show();
		}
	}
	
	/**
	 * Returns true only when there is an active network and it reports itself connected.
	 */
	public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if ((activeNetwork == null) || (!activeNetwork.isConnected())) {
            return false;
        } else {
            return true;
        }
        
    }
	
	/**
	 * Copies a file, or a folder tree recursively, to targetLocation, creating missing folders and
	 * overwriting existing files. A folder that cannot be created throws IOException and stops the
	 * copy partway. The source stream is always closed in finally, while an error closing the
	 * target is only printed.
	 */
	public static void copyDirectoryOrFile(File sourceLocation , File targetLocation) throws IOException {

  	    if (sourceLocation.isDirectory()) {
  	        if (!targetLocation.exists() && !targetLocation.mkdirs()) {
  	            throw new IOException("Cannot create directory " + targetLocation.getAbsolutePath());
  	          }
  	        String[] children = sourceLocation.list();
  	        for (int i=0; i<children.length; i++) {
  	          copyDirectoryOrFile(new File(sourceLocation , children[i]), new File(targetLocation, children[i]));
  	        }
  	      }
  	      else {
  	    	  File directory = targetLocation.getParentFile();
  	        if (directory != null && !directory.exists() && !directory.mkdirs()) {
  	          throw new IOException("Cannot create directory " + directory.getAbsolutePath());
  	        }

  	        InputStream in = new FileInputStream(sourceLocation);
  	        OutputStream out = null;
  	        try {
  	        out = new FileOutputStream(targetLocation);

  	        // Copy the bits from instream to outstream
  	        byte[] buf = new byte[1024];
  	        int len;
  	        while ((len = in.read(buf)) > 0) {
  	          out.write(buf, 0, len);
  	        }
  	        } finally {
  	        in.close();
  	        if(out != null ) {
  	        	try{
  	          out.close();
  	        }
  	        	catch(IOException ex){
  	        		ex.printStackTrace();
  	        	}
  	      }
  	        }
  	}
	}
	
	/**
	 * Replaces the file at thePath with theData in UTF-8 and returns a status: 0 on success, 1
	 * after an IOException and 2 after any other exception. The old file is deleted before
	 * writing, so a failed write leaves none of the old content behind.
	 */
	public static int writeFileToSDCard(String theData , String thePath) {
		int i=0;
		File f = new File(thePath);
		f.delete();
		Writer out=null;
		try {
			f.createNewFile();
			 out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f), "UTF8"));		
			out.append(theData);		
			out.flush();
			out.close(); 		
		} catch (IOException e) {
			try {
				if (out != null) {
					out.flush();
					out.close();
				}
			} catch (IOException e1) 
			{
			
				e1.printStackTrace();	
			} 			
			i=1;
		} catch (Exception e) {// if any exception come while loading
			try {
				if (out != null) {
					out.flush();
					out.close();
				}
			} catch (IOException e1) 
			{
				e1.printStackTrace();
			} 
			i=2;			
		}
		return i;		
	}

	/**
	 * Shows a non-cancelable message with one OK button. If thefinish is true, OK finishes
	 * theContext, which must then be an Activity. Before finishing it sets theSetResult as the
	 * result code, unless that equals NO_RESULT, and attaches data when data is not null.
	 */
	public static void showAlertDialogWithFinishActivity(final Context theContext, final String theMessage, String theTitle,
			final boolean thefinish,final int theSetResult, final Intent data) {

		new AlertDialog.Builder(theContext,CommonUtils.ALERT_DAILOG_THEME)
			.setTitle(theTitle)
			.setMessage(theMessage)
			.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog,
								int which) {
							if (thefinish) {
								if(theSetResult != CommonUtils.NO_RESULT){
									if(data==null){
										((Activity) theContext).setResult(theSetResult);
									}else{
										((Activity) theContext).setResult(theSetResult, data);
									}
								}
								((Activity) theContext).finish();
							}
						}
					}).setCancelable(false).create().show();
	}
	
	/**
	 * Sentinel for showAlertDialogWithFinishActivity that means "do not call setResult"; -5
	 * differs from RESULT_OK (-1), RESULT_CANCELED (0) and RESULT_FIRST_USER (1).
	 */
	public static final int NO_RESULT = -5;	
	
	/**
	 * Returns the value under mappedName, or existingString when the key is missing, the object is
	 * null or any other error occurs. org.json's getString converts non-string values to text, so
	 * a number 5 comes back as "5".
	 */
	public static String getStringFromJson(JSONObject userjsonobject,String mappedName,String existingString){
		String rString = existingString; 
		try {
			rString = userjsonobject.getString(mappedName);
		} catch (JSONException e) {
		} catch (Exception e) {
		}
		return rString;
	}
	
	/**
	 * Puts data under mappedName and returns the same object so calls can be chained. In org.json,
	 * a null data removes the key instead of storing it, and a null mappedName throws a
	 * JSONException that is only printed.
	 */
	public static JSONObject putStringToJson(JSONObject userjsonobject,String mappedName,String data){
		try {
			userjsonobject.put(mappedName, data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return userjsonobject;
	}
	
	/**
	 * Same as the static String version but stores a nested JSONObject. Because it is an instance
	 * method, it needs a CommonUtils object, which createAndWriteOrderStatusJsonFile has.
	 */
	public JSONObject putStringToJson(JSONObject userjsonobject,String mappedName,JSONObject data){
		try {
			userjsonobject.put(mappedName, data);
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		
		return userjsonobject;
	}

	/**
	 * Creates the working folders under theAppFolderName + "/" + AppFolderName, so the parameter
	 * is the storage base and AppFolderName must already be set. The returned paths are ignored,
	 * so a folder that could not be made, or unmounted storage, is not reported here.
	 */
	public static void createRequiredFolders(Context ctx, String theAppFolderName) {
		//Create The folder in SDCARD for program use.
		createExDirectory("Album", ctx,theAppFolderName+"/"+CommonUtils.AppFolderName);
		createExDirectory("SampleAlbum", ctx,theAppFolderName+"/" + CommonUtils.AppFolderName);
		createExDirectory("Photographer", ctx,theAppFolderName+"/" + CommonUtils.AppFolderName);
		createExDirectory("Temp", ctx,theAppFolderName+"/" + CommonUtils.AppFolderName);
		createExDirectory("SendAlbums", ctx,theAppFolderName+"/" + CommonUtils.AppFolderName);
		createExDirectory("SendAlbumZip", ctx,theAppFolderName+"/" + CommonUtils.AppFolderName);
		createExDirectory(CommonUtils.SELECT_PHOTO_FOLDER_NAME, ctx,theAppFolderName+"/" + CommonUtils.AppFolderName);		
		createExDirectory(CommonUtils.ORDER_FOLDER_NAME, ctx,theAppFolderName+"/" + CommonUtils.AppFolderName);		
	}
	
	//Dynamic Layout
	public static void setLandscapeViewValue(final Activity theActivity){
		DisplayMetrics metrics = new DisplayMetrics();
		theActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int widthInDp = CommonUtils.pixalToDps(theActivity, metrics.widthPixels);
		int heightInDp = CommonUtils.pixalToDps(theActivity, metrics.heightPixels);
		
		if (widthInDp >= DUAL_VIEW_MIN_WIDTH && heightInDp >= (DUAL_VIEW_MIN_WIDTH - 50) ) {
			MyIsLandscapeMode = true;
		} else {
			MyIsLandscapeMode = false;
		}
	}
	
	/**
	 * Converts dp to pixels with the display density, adding 0.5 before truncating so the result
	 * rounds to the nearest pixel: 70 dp at density 2.0 gives 140 px, and at 1.5 gives 105 px.
	 */
	public static int dpsToPixal(Context theContext, int theDps) {
		int dps;
		final float scale = theContext.getResources().getDisplayMetrics().density;
		dps = (int) (theDps * scale + 0.5f);
		return dps;
	}
	
	/**
	 *  CONVERT THE PIXEL VALUE TO DP VALUE
	 *  @param theContext
	 *  @param thePixel
	 *  @return int
	 */
	public static int pixalToDps(Context theContext, int thePixel) {
		int dps;
		// Uses densityDpi / 160 as the scale rather than the density field dpsToPixal uses. At 480
		// dpi, 1080 px gives 1080 / 3 + 0.5 = 360.5, truncated to 360 dp.
		final float densityDpi= theContext.getResources().getDisplayMetrics().densityDpi;
		final float scale = densityDpi/160f;
		dps = (int) (thePixel / scale + 0.5f);
		return dps;
	}
	
	/**
	 * Shows a non-cancelable message whose OK button only closes the dialog.
	 */
	public static void showAlertDialog(final Context theContext, final String theMessage, String theTitle) {

		new AlertDialog.Builder(theContext,ALERT_DAILOG_THEME)
			.setTitle(theTitle)
			.setMessage(theMessage)
			.setPositiveButton(android.R.string.ok, null).setCancelable(false).create().show();
	}
	
	/**
	 * Builds the pending-order list from myDestZipPath. A name containing ".pcomplete" gives the
	 * order name before it, and when some entry contains "<name>.zip", the JSON in
	 * "<name>.complete" is read into an OrderItemforStatus. With "A12.pcomplete" and "A12.zip"
	 * present, "A12.complete" is read. Orders whose JSON does not parse are skipped, and the list
	 * follows the directory listing order.
	 */
	public ArrayList<OrderItemforStatus> getPendingOrderItemforStatusArrayList()
	{
		// Two-digit year, month and day, followed by a 24-hour time, the same pattern the
		// order-status file uses.
		SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd-HH:mm:ss", Locale.US);
		
		ArrayList<OrderItemforStatus> returnArrayList = new ArrayList<OrderItemforStatus>(); 
		File zipDir = new File(myDestZipPath);
		if (zipDir.isDirectory()) {
			String FileStringArray[] = zipDir.list();
			for (String s : FileStringArray) {
				int pos =s.lastIndexOf(P_COMPLETE_FILE_EXTENTION); 
				if (pos != -1)
				{
					String orderName = s.substring(0,pos);
					String zipFileName = String.format("%s.zip", orderName);
					for(String y : FileStringArray)
					{
						// indexOf matches any entry that contains the zip name, so "XA12.zip" also
						// counts for order "A12"; the search stops at the first match.
						int zipPos = y.indexOf(zipFileName);
						if( zipPos != -1)
						{
							String pendingOrderJsonString = readFile(String.format("%s/%s.complete",myDestZipPath,orderName));
							
							JSONObject pendingOrderjsonobject = null;
							try {
								pendingOrderjsonobject = new JSONObject(pendingOrderJsonString);
							} catch (JSONException e) {
								// break leaves only this inner search, so the order is skipped and
								// the scan moves on to the next file.
								break;
							}
							
							try {
								OrderItemforStatus orderItemforStatus = new OrderItemforStatus();
								
								orderItemforStatus.OrderId =  orderName;
								orderItemforStatus.LabOrderNumber = getStringFromJson(pendingOrderjsonobject,"LabOrderNumber", "");
								orderItemforStatus.ProcessingFees = getStringFromJson(pendingOrderjsonobject,"ProcessingFees", "");
								orderItemforStatus.DeliveryCharge = getStringFromJson(pendingOrderjsonobject,"DeliveryCharges", "");
								orderItemforStatus.OrderDate = null;
								
								try {
									orderItemforStatus.OrderDate = formatter.parse(getStringFromJson(pendingOrderjsonobject,"OrderDate",""));									
								} catch (ParseException e) {
									e.printStackTrace();
								}
								orderItemforStatus.LastStatusCode = "";
								orderItemforStatus.LastStatusDate = null;
								// Copies and price default to "0" when absent, while the other
								// text fields default to "".
								orderItemforStatus.TotalCopies =  getStringFromJson(pendingOrderjsonobject,"TotalCopies","0");
								orderItemforStatus.TotalOrderPrice =  getStringFromJson(pendingOrderjsonobject,"TotalOrderPrice","0");
								orderItemforStatus.Store = new OrderItemStoreStatus();
								
								String OrderFileVersionNoString = getStringFromJson(pendingOrderjsonobject,"VersionNumber", "0.0");
								Float OrderFileVersionNo  = 0F;
								try {
									OrderFileVersionNo = Float.valueOf(OrderFileVersionNoString);
								} catch (Exception e) {								
								}
								
								//Fill with old data.
								try {
									// Store fields in this file carry a "Store" prefix, and
									// BranchId is filled from StoreId. If Store is missing, the
									// store fields stay null rather than empty.
									JSONObject myStoreJson = pendingOrderjsonobject.getJSONObject("Store");
									orderItemforStatus.Store.StoreName = getStringFromJson(myStoreJson,"StoreName","");
									orderItemforStatus.Store.StoreId = getStringFromJson(myStoreJson,"StoreId","");
									orderItemforStatus.Store.City =  getStringFromJson(myStoreJson,"StoreCity","");
									orderItemforStatus.Store.State =  getStringFromJson(myStoreJson,"StoreState","");
									orderItemforStatus.Store.StoreAddress =  getStringFromJson(myStoreJson,"StoreAddress","");
									orderItemforStatus.Store.Telephone =  getStringFromJson(myStoreJson,"StoreTelephone","");
									orderItemforStatus.Store.Uri =  getStringFromJson(myStoreJson,"StoreUri","");

									orderItemforStatus.Store.Zip =  getStringFromJson(myStoreJson,"StoreZip","");
									orderItemforStatus.Store.Country =  getStringFromJson(myStoreJson,"StoreCountry","");
									orderItemforStatus.Store.BranchId =  getStringFromJson(myStoreJson,"StoreId","");
									orderItemforStatus.Store.BranchContactPerson =   getStringFromJson(myStoreJson,"StoreContactPerson","");
									orderItemforStatus.Store.BranchEmail =  getStringFromJson(myStoreJson,"StoreEmail","");

								} catch (Exception e) {			
								}
																
								returnArrayList.add(orderItemforStatus);								
							}catch (Exception e) {
								break;
							}
							
							
							break;
						}							
					}					
				}
			}//For Loop of FileStringArray
		}
		
		return returnArrayList;
	}
	
	/**
	 * Loads the order-status file from the app's private files and returns its orders. It returns
	 * null when the text is not valid JSON, which includes a missing file, because readFile then
	 * returns "". Files with FileVersionNo below 1 use flat keys with a three-digit index, while
	 * newer ones nest each order under OrderNoNNN. Orders with an empty OrderId are dropped, and
	 * the file is rewritten in the current layout when it is older or when dropping changed the
	 * count.
	 */
	public ArrayList<OrderItemforStatus> ReadOrderStatusJsonFile(Context theContext)
	{
		SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd-HH:mm:ss", Locale.US);
		
		ArrayList<OrderItemforStatus> orderItemforStatusList = null; 
		File orderStatusFile = theContext.getFileStreamPath("OrderStatusJson.txt");		
		String filePath = orderStatusFile.getAbsolutePath();
		
		String jsonString = readFile(filePath);
		if (jsonString != null) {			
			JSONObject orderStatusjsonobject = null;
			boolean success = false;
			try {
				
				orderStatusjsonobject = new JSONObject(jsonString);
				success = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}			
			if(success){
				orderItemforStatusList = new ArrayList<OrderItemforStatus>();
				// TotalFiles must be a number or absent. Text that is not a number throws
				// NumberFormatException out of this method, unlike FileVersionNo below, whose
				// errors fall back to 0.
				int TotalFiles =  Integer.valueOf(CommonUtils.getStringFromJson(orderStatusjsonobject,"TotalFiles","0"));
				int FileVersionNo = 0;
				try{
					FileVersionNo = Integer.valueOf(CommonUtils.getStringFromJson(orderStatusjsonobject,"FileVersionNo","0"));				
				}catch(Exception e){
					System.out.println(e);
				}
				if(FileVersionNo<1){
					//Read old file as per format.
					for(int i=0;i<TotalFiles;i++){
						OrderItemforStatus oi = new OrderItemforStatus();
						// "%03d" pads the index, so entry 7 reads keys such as "OrderId007" and
						// "LabOrderNumber007".
						oi.OrderId = CommonUtils.getStringFromJson(orderStatusjsonobject, String.format("OrderId%03d",i), "");
						oi.LabOrderNumber = CommonUtils.getStringFromJson(orderStatusjsonobject, String.format("LabOrderNumber%03d",i), "");
						if(!oi.OrderId.isEmpty()){
							oi.LastStatusCode = CommonUtils.getStringFromJson(orderStatusjsonobject, String.format("LastStatusCode%03d", i), "");	
							oi.TotalCopies = CommonUtils.getStringFromJson(orderStatusjsonobject, String.format("TotalCopies%03d", i), "");
							oi.TotalOrderPrice = CommonUtils.getStringFromJson(orderStatusjsonobject, String.format("TotalOrderPrice%03d",i), "0");
							oi.DeliveryCharge = "";	
							oi.ProcessingFees = "";
							oi.OrderDate = null;
							oi.LastStatusDate = null;
							
							try {
								// A missing date is replaced by a fixed fallback string, and a
								// parse failure leaves OrderDate null.
								oi.OrderDate = formatter.parse(CommonUtils.getStringFromJson(orderStatusjsonobject, String.format("OrderDate%03d",i), "00-05-32-00:00:00"));
							} catch (ParseException e) {
								e.printStackTrace();
							}
							try {
								oi.LastStatusDate = formatter.parse(CommonUtils.getStringFromJson(orderStatusjsonobject, String.format("LastStatusDate%03d",i), "00-05-32-00:00:00"));
							} catch (ParseException e) {
								e.printStackTrace();
							}							
						
							oi.Store = new OrderItemStoreStatus();
							oi.Store.StoreId = CommonUtils.getStringFromJson(orderStatusjsonobject, String.format("StoreId%03d",i), "");
							oi.Store.StoreName = CommonUtils.getStringFromJson(orderStatusjsonobject, String.format("StoreName%03d",i), "");
							oi.Store.Uri = CommonUtils.getStringFromJson(orderStatusjsonobject, String.format("Uri%03d",i), "");
							oi.Store.StoreAddress = CommonUtils.getStringFromJson(orderStatusjsonobject, String.format("StoreAddress%03d",i), "");
							oi.Store.Zip = CommonUtils.getStringFromJson(orderStatusjsonobject, String.format("Zip%03d",i), "");
							oi.Store.City = CommonUtils.getStringFromJson(orderStatusjsonobject, String.format("City%03d",i), "");
							oi.Store.State = CommonUtils.getStringFromJson(orderStatusjsonobject, String.format("StateId%03d",i), "");
							oi.Store.Telephone = CommonUtils.getStringFromJson(orderStatusjsonobject, String.format("Telephone%03d",i), "");
							oi.Store.Country = CommonUtils.getStringFromJson(orderStatusjsonobject, String.format("Country%03d",i), "");
							oi.Store.BranchId = CommonUtils.getStringFromJson(orderStatusjsonobject, String.format("BranchId%03d",i), "");
							oi.Store.BranchContactPerson = CommonUtils.getStringFromJson(orderStatusjsonobject, String.format("BranchContactPerson%03d",i), "");
							oi.Store.BranchEmail = CommonUtils.getStringFromJson(orderStatusjsonobject, String.format("BranchEmail%03d",i), "");						
							orderItemforStatusList.add(oi);
						}
					}
				}else{
					//Read file in new format.
					for(int i=0;i<TotalFiles;i++){
						JSONObject OrderItem = null;
						try {
							// A missing OrderNoNNN object is skipped, and the shorter list then
							// triggers a rewrite below.
							OrderItem = orderStatusjsonobject.getJSONObject(String.format("OrderNo%03d",i));
						} catch (JSONException e) {
							System.out.println(e);
							continue;
						}
						OrderItemforStatus oi = new OrderItemforStatus();
						oi.OrderId = CommonUtils.getStringFromJson(OrderItem, "OrderId", "");
						oi.LabOrderNumber = CommonUtils.getStringFromJson(OrderItem, "LabOrderNumber", "");
						if(!oi.OrderId.isEmpty()){
							oi.LastStatusCode = CommonUtils.getStringFromJson(OrderItem, "LastStatusCode", "");	
							oi.TotalCopies = CommonUtils.getStringFromJson(OrderItem, "TotalCopies", "");
							oi.TotalOrderPrice = CommonUtils.getStringFromJson(OrderItem, "TotalOrderPrice", "0");
							oi.DeliveryCharge = CommonUtils.getStringFromJson(OrderItem, "DeliveryCharge", "");	
							oi.ProcessingFees = CommonUtils.getStringFromJson(OrderItem, "ProcessingFees", "");
							oi.OrderDate = null;
							oi.LastStatusDate = null;
							try {
								oi.OrderDate = formatter.parse(CommonUtils.getStringFromJson(OrderItem, "OrderDate", "00-05-32-00:00:00"));
							} catch (ParseException e) {
								e.printStackTrace();
							}
							try {
								oi.LastStatusDate = formatter.parse(CommonUtils.getStringFromJson(OrderItem, "LastStatusDate", "00-05-32-00:00:00"));
							} catch (ParseException e) {
								e.printStackTrace();
							}	
														
							JSONObject orderItemStoreJsonObj = null;
							
							// An order without a Store object keeps an OrderItemStoreStatus whose
							// fields are all null.
							try {
								orderItemStoreJsonObj = OrderItem.getJSONObject("Store");								
							} catch (JSONException e) {
								// For orders with no store json.
							}
							
							oi.Store = new OrderItemStoreStatus();
							
							if (orderItemStoreJsonObj!=null) {
								oi.Store.StoreId = CommonUtils.getStringFromJson(orderItemStoreJsonObj, "StoreId", "");
								oi.Store.StoreName = CommonUtils.getStringFromJson(orderItemStoreJsonObj, "StoreName", "");
								oi.Store.Uri = CommonUtils.getStringFromJson(orderItemStoreJsonObj, "Uri", "");
								oi.Store.StoreAddress = CommonUtils.getStringFromJson(orderItemStoreJsonObj, "StoreAddress", "");
								oi.Store.Zip = CommonUtils.getStringFromJson(orderItemStoreJsonObj, "Zip", "");
								oi.Store.City = CommonUtils.getStringFromJson(orderItemStoreJsonObj, "City", "");
								oi.Store.State = CommonUtils.getStringFromJson(orderItemStoreJsonObj, "StateId", "");
								oi.Store.Telephone = CommonUtils.getStringFromJson(orderItemStoreJsonObj, "Telephone", "");
								oi.Store.Country = CommonUtils.getStringFromJson(orderItemStoreJsonObj, "CountryId", "");
								oi.Store.BranchId = CommonUtils.getStringFromJson(orderItemStoreJsonObj, "BranchId", "");
								oi.Store.BranchContactPerson = CommonUtils.getStringFromJson(orderItemStoreJsonObj, "BranchContactPerson", "");
								oi.Store.BranchEmail = CommonUtils.getStringFromJson(orderItemStoreJsonObj, "BranchEmail", "");
							}
							orderItemforStatusList.add(oi);
						}
					}					
				}
				
				// For example, a version-1 file with TotalFiles 5 where one order has an empty
				// OrderId yields 4 items, so the file is rewritten as OrderNo000 to OrderNo003
				// with TotalFiles 4.
				if(FileVersionNo<ORDER_STATUS_CURRENT_FILE_VERSION_NUMBER || orderItemforStatusList.size()!=TotalFiles){
					//Update current file according to latest version format.
					createAndWriteOrderStatusJsonFile(theContext, orderItemforStatusList);					
				}
			}
		}
		return orderItemforStatusList;
	}
	
	/**
	 * Plain holder for one order's status. It is a non-static inner class, so it is created
	 * through a CommonUtils instance, as the instance methods here do. Its dates use the
	 * "yy-MM-dd-HH:mm:ss" pattern of the order-status methods.
	 */
	public class OrderItemforStatus{
		public String OrderId ;
		public String LabOrderNumber ;
		public String LastStatusCode ;
		public String TotalCopies ;
		public String TotalOrderPrice ;
		public String DeliveryCharge ;
		public String ProcessingFees ;
		public Date OrderDate ;
		public Date LastStatusDate ;
		public OrderItemStoreStatus Store ;
		
	}
	
	/**
	 * Store details for an order; State and Country are stored under the JSON keys StateId and
	 * CountryId.
	 */
	public class OrderItemStoreStatus{		
		public String StoreId ;
		public String StoreName ;
		public String Uri ;
		public String StoreAddress ;
		public String Zip ;
		public String City ;
		public String State ;
		public String Telephone ;
		public String Country ;
		public String BranchId ;
		public String BranchContactPerson ;
		public String BranchEmail ;
		
		/**
		 * Builds the store object with the same keys that createAndWriteOrderStatusJsonFile writes
		 * and the new-format reader expects. Null fields are left out, since putting null removes
		 * the key.
		 */
		public JSONObject getStoreJson(){
			
			JSONObject storeJson = new JSONObject(); 
			
			CommonUtils.putStringToJson(storeJson, "StoreName", this.StoreName);
			CommonUtils.putStringToJson(storeJson, "StoreId", this.StoreId);
			CommonUtils.putStringToJson(storeJson, "Uri", this.Uri);
			CommonUtils.putStringToJson(storeJson, "StoreAddress", this.StoreAddress);
			CommonUtils.putStringToJson(storeJson, "Zip", this.Zip);
			CommonUtils.putStringToJson(storeJson, "City", this.City);
			CommonUtils.putStringToJson(storeJson, "StateId", this.State);
			CommonUtils.putStringToJson(storeJson, "Telephone", this.Telephone);
			CommonUtils.putStringToJson(storeJson, "CountryId", this.Country);
			CommonUtils.putStringToJson(storeJson, "BranchId", this.BranchId);
			CommonUtils.putStringToJson(storeJson, "BranchContactPerson", this.BranchContactPerson);
			CommonUtils.putStringToJson(storeJson, "BranchEmail", this.BranchEmail);
		
			
			return storeJson;
		}
	}
	
	/**
	 * Writes the list as a current-format order-status file. Each item becomes OrderNoNNN,
	 * numbered from 000 in list order, with a nested Store object and dates formatted as
	 * "yy-MM-dd-HH:mm:ss", or "" when null. FileVersionNo and TotalFiles are stored as strings,
	 * which the reader turns back into numbers. Every item's Store must be set, because its fields
	 * are read without a null check.
	 */
	public void createAndWriteOrderStatusJsonFile(Context theContext,ArrayList<OrderItemforStatus> theOrderItemforStatusList){	
		
		int orderCount=0;
		JSONObject orderStatusJsonObject = new JSONObject();
		SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd-HH:mm:ss", Locale.US);
		for(int i=0;i<theOrderItemforStatusList.size();i++){
			OrderItemforStatus theOrderItem = theOrderItemforStatusList.get(i);			
			
			JSONObject OrderItemJson = new JSONObject();
			CommonUtils.putStringToJson(OrderItemJson,"LabOrderNumber", theOrderItem.LabOrderNumber);
			CommonUtils.putStringToJson(OrderItemJson,"OrderId", theOrderItem.OrderId);
			CommonUtils.putStringToJson(OrderItemJson,"LastStatusCode", theOrderItem.LastStatusCode);
			CommonUtils.putStringToJson(OrderItemJson,"TotalCopies", theOrderItem.TotalCopies);
			CommonUtils.putStringToJson(OrderItemJson,"TotalOrderPrice", theOrderItem.TotalOrderPrice);
			CommonUtils.putStringToJson(OrderItemJson,"DeliveryCharge", theOrderItem.DeliveryCharge);
			CommonUtils.putStringToJson(OrderItemJson,"ProcessingFees", theOrderItem.ProcessingFees);
			
			String OrderDateString = "";
			String LastStatusDateString = "";
			try{
				OrderDateString = formatter.format(theOrderItem.OrderDate);
			}catch(Exception e){
				e.printStackTrace();
			}
			CommonUtils.putStringToJson(OrderItemJson,"OrderDate", OrderDateString);
			try{
				LastStatusDateString = formatter.format(theOrderItem.LastStatusDate);
			}catch (Exception e) {				
				e.printStackTrace();
			}
			CommonUtils.putStringToJson(OrderItemJson,"LastStatusDate", LastStatusDateString);
			
			JSONObject OrderItemStoreJson = new JSONObject(); 
			CommonUtils.putStringToJson(OrderItemStoreJson,"StoreName", theOrderItem.Store.StoreName);
			CommonUtils.putStringToJson(OrderItemStoreJson,"StoreId", theOrderItem.Store.StoreId);
			CommonUtils.putStringToJson(OrderItemStoreJson,"Uri", theOrderItem.Store.Uri);
			CommonUtils.putStringToJson(OrderItemStoreJson,"StoreAddress", theOrderItem.Store.StoreAddress);
			CommonUtils.putStringToJson(OrderItemStoreJson,"Zip", theOrderItem.Store.Zip);
			CommonUtils.putStringToJson(OrderItemStoreJson,"City", theOrderItem.Store.City);
			CommonUtils.putStringToJson(OrderItemStoreJson,"StateId", theOrderItem.Store.State);			
			CommonUtils.putStringToJson(OrderItemStoreJson,"Telephone", theOrderItem.Store.Telephone);
			CommonUtils.putStringToJson(OrderItemStoreJson,"CountryId", theOrderItem.Store.Country);
			CommonUtils.putStringToJson(OrderItemStoreJson,"BranchId", theOrderItem.Store.BranchId);
			CommonUtils.putStringToJson(OrderItemStoreJson,"BranchContactPerson", theOrderItem.Store.BranchContactPerson);
			CommonUtils.putStringToJson(OrderItemStoreJson,"BranchEmail", theOrderItem.Store.BranchEmail);
			
			putStringToJson(OrderItemJson, "Store", OrderItemStoreJson);
			putStringToJson(orderStatusJsonObject, String.format("OrderNo%03d",orderCount), OrderItemJson);
			
			orderCount++;
		}		
		
		CommonUtils.putStringToJson(orderStatusJsonObject,"FileVersionNo",String.format("%d",ORDER_STATUS_CURRENT_FILE_VERSION_NUMBER));
		CommonUtils.putStringToJson(orderStatusJsonObject,"TotalFiles",String.format("%d",orderCount));
		
		File orderStatusFile = theContext.getFileStreamPath("OrderStatusJson.txt");
		// The old file is deleted before writing, so if the write fails the method returns with
		// the file absent or partly written.
		orderStatusFile.delete();
		Writer out=null;
		try {
			orderStatusFile.createNewFile();
			 out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(orderStatusFile), "UTF8"));		
			out.append(orderStatusJsonObject.toString());		
			out.flush();
			out.close(); 
		} catch (IOException e1) {
			e1.printStackTrace();
			return;
		}		
	}
	
	/**
	 * Parses an object holding the FRAGMENT_ARRAY array and sets theKeyToUpdate to
	 * theValueToUpdate on each entry whose theMatchingKey equals theValueToMatch. Only when the
	 * key is BACKGROUND_IMAGE are the other entries reset to theInitialValue, so only the matched
	 * entry keeps the new image. Entries are changed in place and the whole object is returned as
	 * a string, or null if the text is not valid JSON or lacks the array.
	 */
	public static String updateView(final String theJsonString, final String theMatchingKey, final String theValueToMatch, final String theKeyToUpdate, final String theInitialValue, final String theValueToUpdate) {
		String returnValueString = null;
		
		try {
			JSONObject myFragmentObject	= new JSONObject(theJsonString);
			JSONArray fragmentArray		= myFragmentObject.getJSONArray(CommonUtils.FRAGMENT_ARRAY);
			
			for (int i = 0; i < fragmentArray.length(); i++) {
				JSONObject fragmentObject	= fragmentArray.getJSONObject(i);				
				String value				= CommonUtils.getStringFromJson(fragmentObject, theMatchingKey, "");
				
				if (value.equals(theValueToMatch)) {
					fragmentObject 		= CommonUtils.putStringToJson(fragmentObject , theKeyToUpdate, theValueToUpdate);
				} else {
					if (theKeyToUpdate.equals(CommonUtils.BACKGROUND_IMAGE)) {
						fragmentObject 		= CommonUtils.putStringToJson(fragmentObject , theKeyToUpdate, theInitialValue);
					}
				}
			}
			
			returnValueString	= myFragmentObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return returnValueString;
	}
	
	/**
	 * Checks a photo against the minimum print size after turning the minimum to the photo's
	 * orientation; a 0 in either minimum turns the check off. A 1200x1800 minimum against a
	 * 2000x1300 photo has a different orientation, so 1800x1200 is used and the photo passes.
	 * Square photos and square minimums count as portrait, and a file the decoder cannot read has
	 * sizes of -1 and fails.
	 */
	public static boolean isMinValidQualityPhoto(int theMinWidth, int theMinHeight, String thePhotoPrintImageFilePath) {
		boolean isOk = true;
		
		if (theMinWidth == 0 || theMinHeight == 0) {
			isOk = true;
		} else {
			BitmapFactory.Options orgFileOptions = new BitmapFactory.Options();
			orgFileOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(thePhotoPrintImageFilePath, orgFileOptions);
			
			//Verify if image is of landscape/poratrait type
			int calculatedMinWidth = theMinWidth;
			int calculatedMinHeight = theMinHeight;
			boolean isMatching = (theMinWidth > theMinHeight ? false : true) == (orgFileOptions.outWidth > orgFileOptions.outHeight ? false : true);

			if (!isMatching) {
				calculatedMinWidth = theMinHeight;
				calculatedMinHeight = theMinWidth;
			}

			if (orgFileOptions.outWidth < calculatedMinWidth || orgFileOptions.outHeight < calculatedMinHeight) {
				isOk = false;
			}
		}
		
		return isOk;
	}
		
	/**
	 * Fills theImageDataListInfo from the ".list" files in myImagesDestFullPath, newest first by
	 * modification time. Each file's first line is a source path, a "/" and an integer id; the
	 * entry is kept if the part before the last "/" exists and is marked missing otherwise. Kept
	 * paths, ids and .list paths go into three strings with each item followed by "|", so two
	 * items give "p1|p2|". If any entries are missing, a dialog offers to delete their .list
	 * files. The setters are skipped when the folder is not a directory.
	 */
	public static void getFromSdcard(final Context theContext, ImageDataListInfo theImageDataListInfo)	{		
		ArrayList<String> missingPhotoArraylist = new ArrayList<String>();
		ArrayList<String> lineArrayList = new ArrayList<String>();
		ArrayList<String> ListFileList = new ArrayList<String>();
		File file = new File(myImagesDestFullPath);		
		boolean isMissingPhotos = false;

		if (file.isDirectory()) {
			File[] listOfFiles = file.listFiles();
			// Sorted oldest first, so the loop below walks backwards to take the newest file
			// first.
			Arrays.sort( listOfFiles, new Comparator<File>(){
			    public int compare(File f1, File f2)
			    {
			        return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
			    } });			
			int i;
			for(i = listOfFiles.length - 1 ;  i >= 0; i--){
				// lastIndexOf finds ".list" anywhere in the path, so a name such as "a.list.bak"
				// also matches.
				int pos = listOfFiles[i].getAbsolutePath().lastIndexOf(".list");
				if (pos != -1) {
					String line = "";
					BufferedReader in;
					try {
						in = new BufferedReader(new InputStreamReader(new FileInputStream(listOfFiles[i]),"UTF8"));
						line = in.readLine();
						in.close();

					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

					if (line != null && !line.isEmpty()) {
						String imageFileSourcePath = line.substring(0,line.lastIndexOf("/"));
						// The id must parse as an integer, or NumberFormatException ends the whole
						// method.
						int ImageFileSourceId = Integer.parseInt(line.substring(line.lastIndexOf("/") + 1,line.length()));
						if(new File(imageFileSourcePath).exists()){
							lineArrayList.add(line);
							ListFileList.add(listOfFiles[i].getAbsolutePath());
						}else{
							isMissingPhotos = true;
							missingPhotoArraylist.add(listOfFiles[i].getAbsolutePath());							
						}
					}
				}
			}
			
			String sourceId = "", sourcePath = "",sourceListFilePath = "";
			String SourceAndId = "",currentId = "",ListSourceAndID = "",currentPath = "",currentListFilePath = "";
			int count = lineArrayList.size();
			for (i = 0; i < count; i++) {				
				SourceAndId = lineArrayList.get(i);
				ListSourceAndID = ListFileList.get(i);
				currentId = SourceAndId.substring(SourceAndId.lastIndexOf("/") + 1,SourceAndId.length());
				sourceId = sourceId + currentId + "|";
				currentPath = SourceAndId.substring(0,SourceAndId.lastIndexOf("/"));
				sourcePath = sourcePath + currentPath + "|";
				currentListFilePath = ListSourceAndID;
				sourceListFilePath = sourceListFilePath+currentListFilePath+ "|";
			}
			theImageDataListInfo.setImageList(sourcePath);
			theImageDataListInfo.setImageId(sourceId);
			theImageDataListInfo.setListFileList(sourceListFilePath);
		}
		
		if (isMissingPhotos) {
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			    switch (which){
			    // The negative button carries the "yes" label
			    case DialogInterface.BUTTON_NEGATIVE:
			    	// Deletes only the .list files whose source paths no longer exist; nothing
			    	// else is touched.
			    	for (String selectedEachFile : missingPhotoArraylist) {
						File file = new File(selectedEachFile);
						if(file.exists()){
							file.delete();
						}
					}
					missingPhotoArraylist.clear();					
			        break;

			    case DialogInterface.BUTTON_POSITIVE:			        
			        break;
			    }
			}
			};

			AlertDialog.Builder builder = new AlertDialog.Builder(theContext,CommonUtils.ALERT_DAILOG_THEME);
			builder.setMessage(theContext.getResources().getString(R.string.commontuils_missing_my_photos))
			    .setPositiveButton(android.R.string.no, dialogClickListener)
			    .setNegativeButton(android.R.string.yes, dialogClickListener).show();
		}
	}
	
	/**
	 * Shows a dialog from send_order_alert_layout with send, order and cancel buttons, the first
	 * two sized ALERT_POPUP_IMAGE_WIDTH by ALERT_POPUP_IMAGE_HEIGHT dp. Send and order pass
	 * theFromActivityCode to callToSendPhotos or callToOrderPhotos, and every button dismisses the
	 * dialog.
	 */
	public static void getServiceAlertDialogSendOrder(final Activity theActivity, final int theFromActivityCode) {
		AlertDialog.Builder builder = new AlertDialog.Builder(theActivity,CommonUtils.ALERT_DAILOG_THEME);
        View bodyView = theActivity.getLayoutInflater().inflate(R.layout.send_order_alert_layout, null);
        
        Button imageBtnSendPhotos = (Button)bodyView.findViewById(R.id.buttonAlertSendPhotos);
        imageBtnSendPhotos.setWidth(CommonUtils.dpsToPixal(theActivity, ALERT_POPUP_IMAGE_WIDTH));
        imageBtnSendPhotos.setHeight(CommonUtils.dpsToPixal(theActivity, ALERT_POPUP_IMAGE_HEIGHT));
        Button imageBtnOrderPhotos = (Button)bodyView.findViewById(R.id.buttonAlertOrderPhotos);
        imageBtnOrderPhotos.setWidth(CommonUtils.dpsToPixal(theActivity, ALERT_POPUP_IMAGE_WIDTH));
        imageBtnOrderPhotos.setHeight(CommonUtils.dpsToPixal(theActivity, ALERT_POPUP_IMAGE_HEIGHT));
        Button imageButtonAlertOrderCancel = (Button)bodyView.findViewById(R.id.imageButtonAlertOrderCancel);
        builder.setView(bodyView);

        // The dialog is created before the listeners are attached, so each listener can dismiss
        // it.
        final AlertDialog dialog = builder.create();
        
        imageBtnSendPhotos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				callToSendPhotos(theActivity, theFromActivityCode);
				dialog.dismiss();
			}
		});
        
        imageBtnOrderPhotos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				callToOrderPhotos(theActivity, theFromActivityCode);
				dialog.dismiss();
			}
		});
        
        imageButtonAlertOrderCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
        

        dialog.show();
	}
	
	/**
	 * Returns the parsed int, or 0 when the text is not a whole number, such as "", "12.5" or
	 * null; Integer.parseInt reports each of these with NumberFormatException.
	 */
	public static int stringToInt(String theNumericString) {
		int returnInt = 0;
		try {
			returnInt = Integer.parseInt(theNumericString);
		} catch(NumberFormatException nfe)  {
			
		}
		return returnInt;
	}
	
	/**
	 * Returns the parsed float, or 0 for text that is not a number, such as "" or "abc".
	 */
	public static float stringToFloat(String theNumericString) {
		float returnFloat = 0;
		try {
			returnFloat = Float.parseFloat(theNumericString);
		} catch(NumberFormatException nfe)  {
			
		}
		return returnFloat;
	}
	
	/**
	 * Reads the preference file and returns true only when UserName, UserProfileName and
	 * UserMobile are all present and non-empty. A missing or unreadable file gives false.
	 */
	public static boolean isUserProfileRegistered(Activity theActivity) {
		boolean returnBoolean = false;
		Properties prefernceProperties = new Properties();
		File filePreference = theActivity.getApplicationContext().getFileStreamPath(PreferenceFileName);
		if (filePreference.exists()) {
			try {
				FileInputStream fis = new FileInputStream(filePreference);
				prefernceProperties.loadFromXML(fis);
				fis.close();
				String userName = prefernceProperties.getProperty("UserName","");
				String userProfileName = prefernceProperties.getProperty("UserProfileName","");
				String userMobile = prefernceProperties.getProperty("UserMobile","");
				
				boolean reqUpgradeRegistration = userName.isEmpty() || userProfileName.isEmpty() || userMobile.isEmpty();
								
				if (!reqUpgradeRegistration) {
					//Validated Registration
					returnBoolean = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return returnBoolean;
	}

	/**
	 * Acts only for ORDER_IMAGE_FROM_PHOTOS_CODE, and then theActivity must be a PhotoPrintsNewActivity or
	 * the cast throws; when offline a toast is shown whatever the code.
	 */
	public static void callToSendPhotos(Activity theActivity, int theFromActivityCode) {
		// The connectivity check comes first, so when offline the toast shows even for a code that
		// would otherwise do nothing.
		if(isConnected(theActivity)){
			if (theFromActivityCode == ORDER_IMAGE_FROM_PHOTOS_CODE) {
				((PhotoPrintsNewActivity)theActivity).callSendPhotos();
			} 
		}else{
			Toast.makeText(theActivity, "No Internet Connection.", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Starts the order flow only for ORDER_IMAGE_FROM_PHOTOS_CODE, and theActivity must then be a
	 * PhotoPrintsNewActivity. Unlike callToSendPhotos, it does not check connectivity.
	 */
	public static void callToOrderPhotos(Activity theActivity, int theFromActivityCode) {
		if (theFromActivityCode == ORDER_IMAGE_FROM_PHOTOS_CODE) {
			((PhotoPrintsNewActivity)theActivity).callOrderClick();
		} 
	}

}
