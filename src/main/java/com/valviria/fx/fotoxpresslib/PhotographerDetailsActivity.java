/*
 * Shows one photographer's profile, read from a JSON file cached on external storage under the id
 * passed in the intent extras, and offers call, email, share, map, add-contact and refresh
 * actions. displayDetails parses that file into myPhotographerJsonObject, fills the views, and
 * sets the name, phone and email fields that the click handlers read later. If no cached object
 * exists, it starts LongRunningPhotographerService. That service reports back through
 * LongRunningPhotographerServiceComplete, which redisplays on success and shows an alert
 * otherwise. The activity leaves only through backClick or callSample. Both return RESULT_OK with
 * the same three extras, so the caller can tell whether the data changed and whether to download a
 * sample album.
 */
package com.valviria.fx.fotoxpresslib;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Contacts;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotographerDetailsActivity extends AppCompatActivity  implements LongRunningPhotographerService.LongRunningPhotographerServiceHandler
{
    ImageLoader imageLoaderWeb, imageLoaderSdCard ;

    ImageView myImageViewPhotographerDetailsPreview;
    TextView myTextViewPhotographerDetailsName;
    TextView myTextViewPhotographerDetailsProfileNote;
    TextView myTextViewPhotographerDetailsPhone;
    TextView myTextViewPhotographerDetailsEmail;
    TextView myTextViewPhotographerDetailsAddress;
    TextView myTextViewPhotographerDetailsCompanyName;
    TextView myTextViewPhotographerDetailsWebsite;

    private TextView myTextViewPhotographerDetailsSampleAlbum;
    ImageView myImageButtonPhotographerDetailsSampleAlbum1;
    ImageView myImageButtonPhotographerDetailsSampleAlbum2;
    ImageView myImageButtonPhotographerDetailsSampleAlbum3;
    ImageView myImageButtonPhotographerDetailsSampleAlbum4;
    ImageView myImageButtonPhotographerDetailsSampleAlbum5;
    LinearLayout myLinearLayoutPhotographerDetailsSampleAlbum;

    /**
     * The name, phone and email values are replaced by displayDetails once JSON is shown. The
     * call, email and add-contact handlers read these fields at click time, so they use whatever
     * the latest display set.
     */
    String myPhotographerId, myPhotographerName = "abc", myPhotographerPhone = "12345", myPhotographerEmail = "someone@mail.example";
    /**
     * Becomes true only after a successful service refresh. It is returned to the caller on every
     * exit through backClick or callSample.
     */
    private boolean isPhotographerUpdated = false;

    private RelativeLayout myRelativeLayoutPhotographerDetailsWebsite;
    private View myViewWebsiteSeparator;

    /**
     * Stays null until a cached file parses, and nothing resets it to null. A later failed parse
     * therefore leaves the previous object in place, and a null test means no file has ever
     * parsed.
     */
    JSONObject myPhotographerJsonObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photographer_details);

        // Without extras, myPhotographerId stays null, and the string concatenations below then
        // put the text "null" into the paths.
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            myPhotographerId = extras.getString("photographerId");
        }

        Window window = this.getWindow();
        // Window.setStatusBarColor exists only from API 21 (Lollipop), hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // finally change the color
            window.setStatusBarColor( getResources().getColor(R.color.activity_theam_color) );
        }

        // This call is repeated in onResume, so it runs again each time the activity returns to
        // the foreground.
        CommonUtils.closeOnCrashApp(this);

        // Both loaders are built only after myPhotographerId is read, because the web cache folder
        // embeds the id. The SD-card loader uses one cache folder that is not per photographer.
        imageLoaderWeb = new ImageLoader(getApplicationContext(), CommonUtils.IMAGE_LOAD_FROM_WEB, 100, R.drawable.damaged_image, CommonUtils.AppFolderName + "/Photographer/" + myPhotographerId+ "/cacheWeb");
        imageLoaderSdCard = new ImageLoader(getApplicationContext(), CommonUtils.IMAGE_LOAD_FROM_FILE, 700, R.drawable.damaged_image, CommonUtils.AppFolderName + "/cacheSdCard");

        myImageViewPhotographerDetailsPreview = (ImageView)findViewById(R.id.imageViewPhotographerDetailsPreview);
        myTextViewPhotographerDetailsName = (TextView)findViewById(R.id.textViewPhotographerDetailsName);
        myTextViewPhotographerDetailsProfileNote = (TextView)findViewById(R.id.textViewPhotographerDetailsProfileNote);
        myTextViewPhotographerDetailsPhone = (TextView)findViewById(R.id.textViewPhotographerDetailsPhone);
        myTextViewPhotographerDetailsEmail = (TextView)findViewById(R.id.textViewPhotographerDetailsEmail);
        myTextViewPhotographerDetailsAddress = (TextView)findViewById(R.id.textViewPhotographerDetailsAddress);
        myTextViewPhotographerDetailsCompanyName = (TextView)findViewById(R.id.textViewPhotographerDetailsCompanyName);
        myTextViewPhotographerDetailsWebsite = (TextView)findViewById(R.id.textViewPhotographerDetailsWebsite);

        myImageButtonPhotographerDetailsSampleAlbum1 = (ImageView)findViewById(R.id.imageButtonPhotographerDetailsSampleAlbum1);
        myImageButtonPhotographerDetailsSampleAlbum2 = (ImageView)findViewById(R.id.imageButtonPhotographerDetailsSampleAlbum2);
        myImageButtonPhotographerDetailsSampleAlbum3 = (ImageView)findViewById(R.id.imageButtonPhotographerDetailsSampleAlbum3);
        myImageButtonPhotographerDetailsSampleAlbum4 = (ImageView)findViewById(R.id.imageButtonPhotographerDetailsSampleAlbum4);
        myImageButtonPhotographerDetailsSampleAlbum5 = (ImageView)findViewById(R.id.imageButtonPhotographerDetailsSampleAlbum5);
        myLinearLayoutPhotographerDetailsSampleAlbum = (LinearLayout)findViewById(R.id.linearLayoutPhotographerDetailsSampleAlbum);
        myTextViewPhotographerDetailsSampleAlbum = (TextView)findViewById(R.id.textViewPhotographerDetailsSampleAlbum);

        myRelativeLayoutPhotographerDetailsWebsite = (RelativeLayout)findViewById(R.id.relativeLayoutPhotographerDetailsWebsite);
        myViewWebsiteSeparator = (View)findViewById(R.id.viewWebsiteSeparator);
        
        // The strip height becomes 125% of cuBottomViewHeight in integer pixels. Multiplying first
        // keeps the fraction: 80 gives 80*125 = 10000, then /100 = 100. Dividing first would give
        // 125/100 = 1 and drop the extra quarter.
        ViewGroup.LayoutParams layoutParams = myLinearLayoutPhotographerDetailsSampleAlbum.getLayoutParams();
        layoutParams.height = CommonUtils.cuBottomViewHeight * 125/100;
        myLinearLayoutPhotographerDetailsSampleAlbum.setLayoutParams(layoutParams);

        // This runs before the listeners below are attached. When no cached JSON exists, it starts
        // a refresh at once.
        displayDetails();

        findViewById(R.id.imageButtonPhotographerDetailsCall).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // ACTION_CALL places the call directly instead of opening the dialer, which
                // requires the CALL_PHONE permission. An empty phone yields the bare URI "tel:".
                Intent sendIntent = new Intent(android.content.Intent.ACTION_CALL);
                sendIntent.setData(Uri.parse("tel:" + myPhotographerPhone));
                startActivity(sendIntent);
            }
        });

        findViewById(R.id.imageButtonPhotographerDetailsEmail).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                CommonUtils.sendEmail(PhotographerDetailsActivity.this, myPhotographerEmail);
            }
        });

        findViewById(R.id.imageButtonPhotographerDetailsWhatsApp).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // setPackage restricts the intent to one app. If that app is absent, startActivity
                // throws ActivityNotFoundException, which is caught below to show a toast. The
                // shared text is fixed and not taken from the profile.
                Intent sendIntent = new Intent();
                sendIntent.setPackage("com.whatsapp");
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "This is my text to send.");
                sendIntent.setType("text/plain");
                try
                {
                    startActivity(sendIntent);
                }
                catch ( ActivityNotFoundException e )
                {
                    Toast.makeText(PhotographerDetailsActivity.this, "3003 : Please install WhatsApp", Toast.LENGTH_LONG).show();
                }
            }
        });

        findViewById(R.id.imageButtonPhotographerDetailsAddress).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Newlines in the displayed address become ", " so the query is one line;
                // Uri.encode then escapes it for the geo URI. For example, "12 Main St\nPune, MH,
                // IN-411001" becomes "12 Main St, Pune, MH, IN-411001" before encoding.
                Uri location = Uri.parse("geo:0,0?q=" + Uri.encode(myTextViewPhotographerDetailsAddress.getText().toString().replace("\n", ", ")));
                try
                {
                    Intent i = new Intent(Intent.ACTION_VIEW, location);
                    // First tries the explicit map activity class. On ActivityNotFoundException it
                    // falls back to any app that handles the geo URI, and shows the toast only
                    // when neither exists.
                    i.setClassName( "com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                    startActivity(i);
                }
                catch ( ActivityNotFoundException e )
                {
                    try
                    {
                        Intent unrestrictedIntent  = new Intent(Intent.ACTION_VIEW, location);
                        startActivity(unrestrictedIntent);
                    }
                    catch ( ActivityNotFoundException e2 )
                    {
                        Toast.makeText(PhotographerDetailsActivity.this, "3001 : Please install a maps application", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        findViewById(R.id.textViewPhotographerDetailsContact).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Passes the current field values, so before any JSON has been displayed the
                // initial defaults are used.
                addContact(myPhotographerName, myPhotographerPhone);
            }
        });

        findViewById(R.id.buttonPhotographerDetailsRefresh).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                refreshCall();
            }
        });

        findViewById(R.id.buttonPhotographerDetailsBack).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                backClick();
            }
        });

        // All five sample buttons share one handler. Which album is chosen comes only from the
        // JSON string stored in the clicked view's tag.
        myImageButtonPhotographerDetailsSampleAlbum1.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                sampleAlbumDownloadCall(PhotographerDetailsActivity.this, v);
            }
        });

        myImageButtonPhotographerDetailsSampleAlbum2.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                sampleAlbumDownloadCall(PhotographerDetailsActivity.this, v);
            }
        });

        myImageButtonPhotographerDetailsSampleAlbum3.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                sampleAlbumDownloadCall(PhotographerDetailsActivity.this, v);
            }
        });

        myImageButtonPhotographerDetailsSampleAlbum4.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                sampleAlbumDownloadCall(PhotographerDetailsActivity.this, v);
            }
        });

        myImageButtonPhotographerDetailsSampleAlbum5.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                sampleAlbumDownloadCall(PhotographerDetailsActivity.this, v);
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        CommonUtils.closeOnCrashApp(this);
    }

    /**
     * The service receives this activity as its handler, and its outcome arrives in
     * LongRunningPhotographerServiceComplete.
     */
    private void refreshCall()
    {
        new LongRunningPhotographerService(PhotographerDetailsActivity.this, "Please wait...", myPhotographerId).execute();
    }

    /**
     * Reads AccessCode from the tag JSON and builds the marker path
     * SampleAlbum/<code>/<code>.pcomplete; for example, code "A1" gives
     * <base>/SampleAlbum/A1/A1.pcomplete. It then loads that marker and reads its CompleteDownload
     * value. A JSONException at any step is printed and leaves completeDownload as "", which leads
     * to the confirmation dialog.
     */
    private void sampleAlbumDownloadCall(Context ctx, final View theSampleAlbumButton)
    {
        String theSampleJsonString = theSampleAlbumButton.getTag().toString();
        JSONObject jsonObjectSampleAlbum = null;
        String completeDownload = "";
        try
        {
            jsonObjectSampleAlbum = new JSONObject(theSampleJsonString);
            String accesscode = CommonUtils.getStringFromJson(jsonObjectSampleAlbum, "AccessCode", "");

            String completeFilePath = CommonUtils.SDCardBasePath+"/SampleAlbum/"+accesscode+"/"+accesscode+".pcomplete";
            String completeFileJsonString = "";
            // Files ending in .xcomplete or .pcomplete go through getDecryptData, and any other
            // path is read as plain text.
            if (completeFilePath.endsWith(".xcomplete") || completeFilePath.endsWith(".pcomplete"))
                completeFileJsonString  = CommonUtils.getDecryptData(completeFilePath);
            else
                completeFileJsonString = CommonUtils.readFile(completeFilePath);

            JSONObject completeObject = new JSONObject(completeFileJsonString);
            completeDownload = CommonUtils.getStringFromJson(completeObject, "CompleteDownload", "");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // Only the exact string "1" skips the dialog; "", "0" or any other value asks the user
        // first.
        if(completeDownload.equals("1"))
        {
            callSample(theSampleAlbumButton);
        }
        else
        {
            final Dialog dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dilaog_sample_album_download);
            TextView textViewDialogSampleDownloadMsg = (TextView)dialog.findViewById(R.id.textViewDialogSampleDownloadMsg);

            Button buttonDialogSampleAlbumYes = (Button) dialog.findViewById(R.id.buttonDialogSampleAlbumYes);
            Button buttonDialogSampleAlbumNo = (Button) dialog.findViewById(R.id.buttonDialogSampleAlbumNo);

            buttonDialogSampleAlbumYes.setOnClickListener(new android.view.View.OnClickListener()
            {
                public void onClick(android.view.View v)
                {
                    // The dialog is dismissed before callSample, because callSample finishes the
                    // activity.
                    dialog.dismiss();
                    callSample(theSampleAlbumButton);
                }
            });

            buttonDialogSampleAlbumNo.setOnClickListener(new android.view.View.OnClickListener()
            {
                public void onClick(android.view.View v)
                {
                    // Cancelling only closes the dialog; the activity stays open and no result is
                    // set.
                    dialog.cancel();
                }
            });


            dialog.show();
        }
    }

    /**
     * Hands the album JSON back with downloadSampleAlbum=true and finishes the activity, leaving
     * the download to the caller that receives the result.
     */
    private void callSample(View theSampleAlbumButton)
    {
        String theSampleJsonString = theSampleAlbumButton.getTag().toString();
        Intent intent = new Intent();
        intent.putExtra("sampleAlbumJsonString", theSampleJsonString);
        intent.putExtra("downloadSampleAlbum", true);
        intent.putExtra("photographerUpdated", isPhotographerUpdated);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Returns the same three keys as callSample, with an empty album string and false, so the
     * caller can read them the same way on either exit.
     */
    private void backClick()
    {
        Intent intent = new Intent();
        intent.putExtra("photographerUpdated", isPhotographerUpdated);
        intent.putExtra("sampleAlbumJsonString", "");
        intent.putExtra("downloadSampleAlbum", false);
        setResult(RESULT_OK, intent);

        finish();
    }

    @Override
    public void onBackPressed()
    {
        // Routes the system back key through backClick. Without this, the default finish would
        // return RESULT_CANCELED with no extras.
        backClick();
    }

    /**
     * Reads <base>/Photographer/<id>/<id>.json; id "42" gives /Photographer/42/42.json. A parse
     * failure is printed and swallowed, so only the null test below decides what happens next.
     */
    private void displayDetails()
    {
        String photographerDetailsString = CommonUtils.readFile(CommonUtils.SDCardBasePath +"/Photographer/" + myPhotographerId + "/"+ myPhotographerId +".json");
        try
        {
            myPhotographerJsonObject = new JSONObject(photographerDetailsString);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


        // With no parsed object, a refresh starts, and on success the service callback calls this
        // method again.
        if (myPhotographerJsonObject == null)
        {
            refreshCall();
        }
        else
        {
            try
            {
                // Only the file name of PhotoPreview is kept, and the image is loaded from the
                // photographer's own folder. For example, "img/p/abc.jpg" becomes
                // <base>/Photographer/<id>/abc.jpg.
                String photoPreview = CommonUtils.getStringFromJson(myPhotographerJsonObject, "PhotoPreview", "");
                File file = new File(photoPreview);
                String fileName =  file.getName();

                String pathSdCard = CommonUtils.SDCardBasePath +"/Photographer/" + myPhotographerId + "/"+ fileName;
                imageLoaderSdCard.clearSingleFile(pathSdCard);
                imageLoaderSdCard.DisplayImage(pathSdCard, myImageViewPhotographerDetailsPreview);

                myPhotographerName = CommonUtils.getStringFromJson(myPhotographerJsonObject, "Name", "");
                String companyName = CommonUtils.getStringFromJson(myPhotographerJsonObject, "CompanyName", "");
                String profileNote = CommonUtils.getStringFromJson(myPhotographerJsonObject, "ProfileNote", "");
                myPhotographerPhone = CommonUtils.getStringFromJson(myPhotographerJsonObject, "Mobile", "");
                myPhotographerEmail = CommonUtils.getStringFromJson(myPhotographerJsonObject, "Email", "");
                String address = CommonUtils.getStringFromJson(myPhotographerJsonObject, "Address", "");
                String city = CommonUtils.getStringFromJson(myPhotographerJsonObject, "City", "");
                String state = CommonUtils.getStringFromJson(myPhotographerJsonObject, "State", "");
                String country = CommonUtils.getStringFromJson(myPhotographerJsonObject, "Country", "");
                String zip = CommonUtils.getStringFromJson(myPhotographerJsonObject, "Zip", "");
                String website = CommonUtils.getStringFromJson(myPhotographerJsonObject, "Website", "");

                // Example: "12 Main St", "Pune", "MH", "IN" and zip "411001" give "12 Main
                // St\nPune, MH, IN-411001". An empty zip adds no dash, but empty city, state or
                // country still leave their commas. The "\n" is what the map handler later
                // replaces.
                String fullAddress = address + "\n" + city + ", "+ state + ", "+ country;
                if (!zip.isEmpty()) fullAddress = fullAddress + "-" + zip;

                myTextViewPhotographerDetailsName.setText(myPhotographerName);
                myTextViewPhotographerDetailsProfileNote.setText(profileNote);
                myTextViewPhotographerDetailsPhone.setText(myPhotographerPhone);
                myTextViewPhotographerDetailsEmail.setText(myPhotographerEmail);
                myTextViewPhotographerDetailsAddress.setText(fullAddress);
                myTextViewPhotographerDetailsCompanyName.setText(companyName);
                myTextViewPhotographerDetailsWebsite.setText(website);

                // The website row and its separator are hidden together so no stray divider is
                // left, and shown together again when a refresh brings a website.
                if (website.isEmpty())
                {
                    myRelativeLayoutPhotographerDetailsWebsite.setVisibility(View.GONE);
                    myViewWebsiteSeparator.setVisibility(View.GONE);
                }
                else
                {
                    myRelativeLayoutPhotographerDetailsWebsite.setVisibility(View.VISIBLE);
                    myViewWebsiteSeparator.setVisibility(View.VISIBLE);
                }

                // The sample album strip and its header are hidden on every display, whatever the
                // JSON holds.
                myLinearLayoutPhotographerDetailsSampleAlbum.setVisibility(View.GONE);
                myTextViewPhotographerDetailsSampleAlbum.setVisibility(View.GONE);

            }
            catch (Exception e)
            {
                // Any exception while filling the views stops at that point and leaves the
                // remaining views as they were.
                e.printStackTrace();
            }

        }
    }

    /**
     * Uses the legacy Contacts provider. It first inserts a person row carrying name, label and
     * number, then adds a mobile phone row under that person's phones directory. Writing contacts
     * needs the WRITE_CONTACTS permission.
     */
    private void addContact(String name, String phone)
    {
        ContentValues values = new ContentValues();
        values.put(Contacts.People.NUMBER, phone);
        values.put(Contacts.People.TYPE, Contacts.People.TYPE_CUSTOM);
        values.put(Contacts.People.LABEL, name);
        values.put(Contacts.People.NAME, name);

        Uri dataUri = getContentResolver().insert(Contacts.People.CONTENT_URI, values);
        Uri updateUri = Uri.withAppendedPath(dataUri, Contacts.People.Phones.CONTENT_DIRECTORY);
        // The same ContentValues object is reused for the phone row, so it is cleared first to
        // keep the person columns out of the second insert.
        values.clear();

        values.put(Contacts.People.Phones.TYPE, Contacts.People.TYPE_MOBILE);
        values.put(Contacts.People.NUMBER, phone);
        getContentResolver().insert(updateUri, values);

        Toast.makeText(PhotographerDetailsActivity.this, "Contact Added.", Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_photographer_details, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings)
        {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void LongRunningPhotographerServiceComplete(boolean theSuccess, boolean theServiceException, String theMessageText, String theDetailsCode, String thePhotographerId)
    {
            if(theSuccess)
            {
                isPhotographerUpdated = true;
                myPhotographerId = thePhotographerId;
                displayDetails();
            }
            else
            {
                String photographerDetailsString = CommonUtils.readFile(CommonUtils.SDCardBasePath +"/Photographer/" + myPhotographerId + "/"+ myPhotographerId +".json");
                try
                {
                    myPhotographerJsonObject = new JSONObject(photographerDetailsString);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                if (myPhotographerJsonObject == null)
                {
                    CommonUtils.showAlertDialogWithFinishActivity(PhotographerDetailsActivity.this, "3002 - Error : Due to unexpected reason, unable to load app files, Please try again.", CommonUtils.AlertTitle, true, CommonUtils.NO_RESULT, null);
                }
                else
                {
                    CommonUtils.showAlertDialogWithFinishActivity(PhotographerDetailsActivity.this, theMessageText, CommonUtils.AlertTitle, theSuccess, CommonUtils.NO_RESULT, null);
                }
            }
    }
}
