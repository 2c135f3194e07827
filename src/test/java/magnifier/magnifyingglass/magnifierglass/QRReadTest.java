/*
 * Robolectric tests of the QR scanner screen. The first test waits for the scanner's camera and
 * paints a real QR code into a synthetic NV21 preview frame, aligned with the scanner's framing
 * rectangle. It feeds that frame in and follows the decoded text into ResultsActivity, checking
 * the shown text, its link span and the copy button. The second test toggles flash, autofocus and
 * camera, and reads the stored choices from the "qr_bar" preferences. It then checks that a newly
 * built activity starts from those choices. Each test first clears PrefStore's singleton so that
 * it binds to that test's application.
 */
package magnifier.magnifyingglass.magnifierglass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import magnifier.magnifyingglass.magnifierglass.UI.QRReadActivity;
import magnifier.magnifyingglass.magnifierglass.UI.ResultsActivity;
import magnifier.magnifyingglass.magnifierglass.UI.storage.preferences.PrefStore;
import me.dm7.barcodescanner.core.CameraWrapper;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

@RunWith(RobolectricTestRunner.class)
public class QRReadTest {

    @Before
    public void forgetOldContext() { // PrefStore keeps the first context it gets, but each test has a new application
        // Reflection is needed because the field is private and static; without this reset, a test
        // would write through a context left over from an earlier test.
        ReflectionHelpers.setStaticField(PrefStore.class, "instance", null);
    }

    /**
     * Registers two cameras: id 0 faces back (the CameraInfo default) and id 1 faces front. This
     * gives the camera toggle something to switch to and lets the scanner open a camera.
     */
    private static QRReadActivity start() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        return Robolectric.buildActivity(QRReadActivity.class).setup().get();
    }

    @Test
    public void scannedCodeIsStoredShownWithLinkAndCopied() throws Exception {
        QRReadActivity activity = start();
        // The scanner view is the first child the activity puts into content_frame.
        ZXingScannerView scanner = (ZXingScannerView) ((ViewGroup) activity.findViewById(R.id.content_frame)).getChildAt(0);
        CameraWrapper wrapper = null;
        // Polls for at most 500 × 10 ms, about five seconds, and idles the main looper each time
        // so that work posted back from that thread runs.
        for (int i = 0; i < 500 && wrapper == null; i++) { // the scanner opens the camera on its own thread
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            // The wrapper is read by reflection because the scanner does not expose it.
            wrapper = ReflectionHelpers.getField(scanner, "mCameraWrapper");
        }
        // Uses the preview size the camera reports, so the buffer built below has the dimensions
        // the scanner decodes with.
        Camera.Size size = wrapper.mCamera.getParameters().getPreviewSize();
        // The framing rectangle is given in preview pixels, which is where the code must sit for
        // the decoder to find it.
        Rect frame = scanner.getFramingRectInPreview(size.width, size.height);
        String text = "Hello, world https://example.com";
        // Using the shorter side keeps the square code inside the rectangle; QRCodeWriter scales
        // the symbol to that size and adds its own light margin.
        int side = Math.min(frame.width(), frame.height());
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 holds a full-resolution luma plane followed by interleaved chroma at quarter
        // resolution, 1.5 bytes per pixel in all; a 640 by 480 preview gives 460800 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // 128 is neutral chroma, so the chroma half reads as no colour; the loop below then
        // overwrites only the luma plane.
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // cx and cy are measured from the framing rectangle's top-left corner, and a pixel
                // is dark only inside the side-by-side square, where the code has a dark module.
                int cx = x - frame.left, cy = y - frame.top;
                boolean dark = cx >= 0 && cy >= 0 && cx < side && cy < side && code.get(cx, cy);
                // Dark modules get luma 0 and every other pixel gets 255, including pixels outside
                // the code, which gives the light surround the decoder needs.
                nv21[y * size.width + x] = dark ? 0 : (byte) 255;
            }
        }
        // Calling the preview callback directly takes the place of a camera delivering a frame.
        scanner.onPreviewFrame(nv21, wrapper.mCamera);
        // Idling lets the decode result, posted to the main thread, start the next activity before
        // it is checked.
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultsActivity.class.getName(), next.getComponent().getClassName());
        // Building ResultsActivity with the captured intent hands it whatever extras the scanner
        // put there.
        ResultsActivity results = Robolectric.buildActivity(ResultsActivity.class, next).setup().get();
        TextView shown = results.findViewById(R.id.result);
        assertEquals(text, shown.getText().toString());
        // The span check proves that the URL part was turned into a link; the words before it
        // carry none, so links[0] is the URL's span.
        URLSpan[] links = ((Spanned) shown.getText()).getSpans(0, text.length(), URLSpan.class);
        assertEquals("https://example.com", links[0].getURL());
        results.findViewById(R.id.copy).performClick();
        // Reads back what the copy button put on the system clipboard.
        ClipboardManager clipboard = results.getSystemService(ClipboardManager.class);
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void flashFocusAndCameraToggleAndAreKept() {
        QRReadActivity activity = start();
        // Mode 0 is MODE_PRIVATE; the assertions read this file directly to see what the screen
        // stored.
        SharedPreferences prefs = activity.getSharedPreferences("qr_bar", 0);
        activity.findViewById(R.id.flash).performClick();
        // Each getter's default is the opposite of the expected value, so a key that was never
        // written fails the check.
        assertTrue(prefs.getBoolean("flash", false));
        activity.findViewById(R.id.focus).performClick();
        assertFalse(prefs.getBoolean("focus", true));
        assertEquals("Autofocus off", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.camera).performClick();
        // One tap moves from camera 0 to camera 1 of the two set up in start(), and a second tap
        // returns to 0.
        assertEquals(1, prefs.getInt("cam_id", -1));
        activity.findViewById(R.id.camera).performClick();
        assertEquals(0, prefs.getInt("cam_id", -1));

        // A fresh activity in the same test must start from the stored state. Autofocus was left
        // off, so one tap turns it on; flash was left on, so one tap turns it off.
        QRReadActivity reopened = Robolectric.buildActivity(QRReadActivity.class).setup().get();
        reopened.findViewById(R.id.focus).performClick();
        assertEquals("Autofocus on", ShadowToast.getTextOfLatestToast());
        reopened.findViewById(R.id.flash).performClick();
        assertFalse(prefs.getBoolean("flash", true));
    }
}
