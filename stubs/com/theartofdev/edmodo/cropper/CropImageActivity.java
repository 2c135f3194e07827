/* Stand-in for the Android Image Cropper library's CropImageActivity: drag a rectangle, tap Crop, get a PNG back. */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    private Bitmap source;
    private Rect cropRect;
    private int downX;
    private int downY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // The guidelines extra is never read, so no grid is drawn, unlike the library's crop
            // window.
            source = readBitmap(getIntent().getData());
        } catch (Exception e) {
            finishWithError(e);
            return;
        }
        cropRect = new Rect(0, 0, source.getWidth(), source.getHeight());

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        ImageView imageView = new ImageView(this);
        // The image is stretched to fill the view, unlike the library's CropImageView, which keeps
        // the aspect ratio. This is why touches map back by plain ratios: x 150 on a 300-wide view
        // over a 1000-wide bitmap becomes 500.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageBitmap(source);
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onImageTouch(v, event);
            }
        });
        layout.addView(imageView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        Button cropButton = new Button(this);
        cropButton.setText("Crop");
        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropAndFinish();
            }
        });
        layout.addView(cropButton, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(layout);
    }

    private Bitmap readBitmap(Uri uri) throws IOException {
        if (uri == null) {
            throw new IOException("No image Uri given");
        }
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("Cannot decode image " + uri);
            }
            return bitmap;
        } finally {
            in.close();
        }
    }

    private boolean onImageTouch(View view, MotionEvent event) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return false;
        }
        int x = toBitmapX(view, event.getX());
        int y = toBitmapY(view, event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                Rect rect = new Rect(Math.min(downX, x), Math.min(downY, y),
                        Math.max(downX, x), Math.max(downY, y));
                // Each drag selects a new rectangle and a tap with no movement keeps the old one;
                // the library instead offers a crop window that can be moved and resized.
                if (!rect.isEmpty()) {
                    cropRect = rect;
                }
                return true;
            default:
                return false;
        }
    }

    private int toBitmapX(View view, float viewX) {
        int x = Math.round(viewX * source.getWidth() / view.getWidth());
        return clamp(x, 0, source.getWidth());
    }

    private int toBitmapY(View view, float viewY) {
        int y = Math.round(viewY * source.getHeight() / view.getHeight());
        return clamp(y, 0, source.getHeight());
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private void cropAndFinish() {
        Bitmap cropped = Bitmap.createBitmap(source, cropRect.left, cropRect.top,
                cropRect.width(), cropRect.height());
        // Writes a lossless PNG to the cache folder, whereas the library saves a JPEG by default.
        File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".png");
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                if (!cropped.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    throw new IOException("Cannot write " + file);
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            finishWithError(e);
            return;
        }
        Intent result = new Intent();
        // Returns the file as the intent's data Uri, not as the library's parcelled result extra.
        result.setData(Uri.fromFile(file));
        setResult(RESULT_OK, result);
        finish();
    }

    private void finishWithError(Exception error) {
        Intent result = new Intent();
        result.putExtra(CropImage.EXTRA_ERROR, error);
        setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        finish();
    }
}
