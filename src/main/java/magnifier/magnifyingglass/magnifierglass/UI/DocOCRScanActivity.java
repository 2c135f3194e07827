/*
 * Lets the user pick or shoot a photo, crop it, and read its printed text into a text view, with
 * banner and interstitial ads around the copy action. onCreate binds the views and ads, then opens
 * a non-cancellable Camera/Gallery dialog. The choice starts an activity for result, and
 * onActivityResult hands the image to the cropper. The cropped image is then decoded through the
 * image view and run through a Mobile Vision TextRecognizer. The copy button puts the text view's
 * contents on the clipboard either at once or, when an interstitial is ready, after that ad is
 * dismissed, with copyAfterAd carrying the signal from the click handler to the ad listener.
 */
package magnifier.magnifyingglass.magnifierglass.UI;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import magnifier.magnifyingglass.magnifierglass.R;

public class DocOCRScanActivity extends AppCompatActivity {

    /**
     * Content URI of the MediaStore row the camera app writes into; set by launchCamera and read
     * back when request 1001 returns.
     */
    Uri captureUri;
    ImageView imageView;
    TextView ocrTextView;
    private FloatingActionButton copyButton;
    private InterstitialAd interstitialAd;
    private AdView adView;
    /**
     * Starts at 0 and is set to 1 only when the copy button shows an interstitial; nothing sets it
     * back, so every later dismissal of an interstitial also copies the text.
     */
    private int copyAfterAd = 0;

    private void applyStatusBarColor()
    {
        // The two-argument Resources.getColor exists from API 23 (M), so below that the status bar
        // keeps its theme color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();

            window.setStatusBarColor(getResources().getColor( R.color.button_color_yellow,getTheme()));

        }
    }
    /**
     * Creates the interstitial with the placement id from resources and starts its first load; the
     * listener finishes deferred copies and reloads after each dismissal.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this, getString(R.string.fbinterstitial));

        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {


                // When the ad was shown by the copy button, the deferred copy happens here,
                // reading the text view at dismissal time.
                if(copyAfterAd == 1) {

                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("label", ocrTextView.getText().toString());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(DocOCRScanActivity.this, "Copied", Toast.LENGTH_SHORT).show();
                }
                       // Requests the next interstitial right away so a later copy press can find
                       // one loaded.
                       DocOCRScanActivity.this.interstitialAd.loadAd();


            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Error
            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged
            }
        };

        InterstitialAd.InterstitialLoadAdConfig loadAdConfig = interstitialAd.buildLoadAdConfig().withAdListener(interstitialAdListener).build();

        interstitialAd.loadAd(loadAdConfig);

    }
    /**
     * Inserts an empty image row into external MediaStore to get a destination URI and asks the
     * camera app to write the photo there through EXTRA_OUTPUT, so onActivityResult takes the
     * image from captureUri rather than from the returned intent.
     */
    void launchCamera()
    {
        ContentValues values=new ContentValues();
        values.put(MediaStore.Images.Media.TITLE,"NewPic");
        values.put(MediaStore.Images.Media.DESCRIPTION,"Image to Text");
        captureUri=getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,values);
        Intent i=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        i.putExtra(MediaStore.EXTRA_OUTPUT,captureUri);
        startActivityForResult(i,1001);
    }

   void openGallery()
    {
        Intent photopicker=new Intent(Intent.ACTION_PICK);
        photopicker.setType("image/*");
        startActivityForResult(photopicker,1000);
    }

    void showImageSourceDialog()

    {
        final String imageSources[]={"Camera","Gallery"};
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("Selete");
        builder.setItems(imageSources, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Indexes 0 and 1 follow the order of imageSources; with setCancelable(false),
                // Back does not close the dialog, so it closes only through one of these picks.
                if(i==0)
                {
                    launchCamera();
                }
                if(i==1)
                {
                    openGallery();
                }

            }
        });
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A pick or capture goes on only when resultCode is RESULT_OK; the crop's result is read
        // for RESULT_OK and its error code. A cancelled pick, capture or crop leaves the screen
        // unchanged.
        if(resultCode==RESULT_OK)
        {
            if(requestCode==1000)
            {
            // Both sources go through the cropper with guidelines shown, and its own request code
            // brings the cropped image back to this method.
            CropImage.activity(data.getData())
            .setGuidelines(CropImageView.Guidelines.ON)
            .start(this);
            }
            if(requestCode==1001)
            {
            CropImage.activity(captureUri)
            .setGuidelines(CropImageView.Guidelines.ON)
            .start(this);
            }
        }
            // This check sits outside the RESULT_OK block so that the crop's error result code
            // also reaches the toast below.
            if(requestCode==CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE)
            {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if(resultCode==RESULT_OK)
                {
                    Uri uri=result.getUri();
                    // The cropped URI is decoded by the ImageView and the bitmap is taken back
                    // from its drawable, so OCR runs on the same bitmap shown on screen.
                    imageView.setImageURI(uri);
                    BitmapDrawable bitmapDrawable=(BitmapDrawable)imageView.getDrawable();
                    Bitmap bitmap=bitmapDrawable.getBitmap();
                    TextRecognizer textrecognizer=new TextRecognizer.Builder(getApplicationContext())
                            .build();
                    // When the on-device recognizer is not ready, only a toast appears and the
                    // text view keeps its previous text; release still runs below in both cases.
                    if(!textrecognizer.isOperational())Toast.makeText(this,"Not Supported",Toast.LENGTH_SHORT).show();
                    else{
                        Frame.Builder frame=new Frame.Builder();
                        frame.setBitmap(bitmap);
                        SparseArray<TextBlock> item=textrecognizer.detect(frame.build());
                        StringBuilder sb=new StringBuilder();
                        // Each text block is appended followed by a newline, in SparseArray key
                        // order; for blocks "Total" and "12.50" the view shows "Total\n12.50\n",
                        // and no detected blocks give an empty string.
                        for (int i=0;i<item.size();i++)
                        {
                            TextBlock block=item.valueAt(i);
                            sb.append(block.getValue());
                            sb.append("\n");
                        }
                        ocrTextView.setText(sb.toString());
                    }
                    textrecognizer.release();



                }
                else if(resultCode==CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE)
                {
                    Exception error=result.getError();
                    Toast.makeText(this,""+error,Toast.LENGTH_SHORT).show();
                }



            }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doc_scan_ocr_activity);
        applyStatusBarColor();
        LinearLayout adContainer;
        adView = new AdView(this, getString(R.string.fbbanner), AdSize.BANNER_HEIGHT_50);
        adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);

        adView.loadAd();

        loadInterstitialAd();


        imageView=findViewById(R.id.imgview);
        ocrTextView=findViewById(R.id.ocrtext);
        copyButton=findViewById(R.id.copy);
        ImageView backButton=findViewById(R.id.backbtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();


            }
        });
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // If an interstitial is loaded, it is shown and the copy waits for its dismissal;
                // otherwise a new load is requested and the text is copied immediately.
                if (DocOCRScanActivity.this.interstitialAd.isAdLoaded()) {
                    DocOCRScanActivity.this.interstitialAd.show();
                    DocOCRScanActivity.this.copyAfterAd = 1;
                } else {
                    DocOCRScanActivity.this.interstitialAd.loadAd();



                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("label", ocrTextView.getText().toString());
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(DocOCRScanActivity.this, "Copied", Toast.LENGTH_SHORT).show();

                }
            }
        });
        // The source dialog opens only after the views are bound, since its result handler writes
        // to imageView and ocrTextView.
        showImageSourceDialog();







    }

    @Override
    protected void onDestroy() {
        // Both ads are destroyed before the superclass teardown.
        adView.destroy();
        interstitialAd.destroy();
        super.onDestroy();
    }
}
