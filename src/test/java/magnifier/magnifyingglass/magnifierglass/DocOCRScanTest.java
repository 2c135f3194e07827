/*
 * Tests the document text screen under Robolectric. A helper answers the screen's chooser with the
 * gallery, returns a picture Uri, runs the cropper activity and hands its result back to the
 * screen. One test draws words into a PNG and checks the shown image, the recognised text and
 * copying to the clipboard. The other checks the toast for a missing file.
 */
package magnifier.magnifyingglass.magnifierglass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import magnifier.magnifyingglass.magnifierglass.UI.DocOCRScanActivity;

@RunWith(RobolectricTestRunner.class)
public class DocOCRScanTest {

    /** Opens the screen, picks {@code picture} from the gallery and runs the cropper on it. */
    private static Activity pickAndCrop(Uri picture) {
        Activity activity = Robolectric.buildActivity(DocOCRScanActivity.class).setup().get();
        // The screen shows its source chooser on start: item 0 is Camera and item 1 is the
        // gallery.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Camera", dialog.getListView().getAdapter().getItem(0));
        shadowOf(dialog).clickOnItem(1);
        // The started intent is kept so the result can be delivered against the same request.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The gallery answer carries the picture as the data Uri of the result intent.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));

        // Receiving the pick starts the cropper with the picked Uri as its data.
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(picture, crop.getData());
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        // The cropper finishes by itself when it cannot load the picture, so Crop is pressed only
        // while it is still open.
        if (!cropper.isFinishing()) {
            // The first child of the content frame is the cropper's layout, and its second child
            // is expected to be the Crop button.
            ViewGroup layout = (ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals("Crop", ((TextView) layout.getChildAt(1)).getText().toString());
            layout.getChildAt(1).performClick();
        }
        // Whatever the cropper set as its result, success or error, goes back to the screen as the
        // answer to the crop request.
        shadowOf(activity).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        return activity;
    }

    @Test
    public void pickCropRecogniseAndCopy() throws Exception {
        // A 600 by 200 white picture with HELLO WORLD in black 60-pixel text on a baseline at y
        // 125.
        Bitmap bitmap = Bitmap.createBitmap(600, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(60);
        canvas.drawText("HELLO WORLD", 30, 125, paint);
        File file = File.createTempFile("words", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Activity activity = pickAndCrop(Uri.fromFile(file));

        ImageView image = activity.findViewById(R.id.imgview);
        // A width of 600 means the crop kept the whole width of the picture.
        assertEquals(600, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        String text = ((TextView) activity.findViewById(R.id.ocrtext)).getText().toString();
        // The check ignores case and matches a substring, so extra recognised characters around
        // the words still pass; the text is given as the failure message.
        assertTrue(text, text.toUpperCase().contains("HELLO WORLD"));

        activity.findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        // The clipboard must hold exactly the shown text, and the screen must toast Copied.
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cropErrorToastsItsException() {
        // The cropper cannot open a missing file and returns its error code with the exception.
        pickAndCrop(Uri.fromFile(new File("/no/such/picture.png")));
        // The screen toasts the exception's string form, which starts with its class name and here
        // includes the missing path.
        String toast = ShadowToast.getTextOfLatestToast();
        assertNotNull(toast);
        assertTrue(toast, toast.startsWith("java.io.FileNotFoundException") && toast.contains("/no/such/picture.png"));
    }
}
