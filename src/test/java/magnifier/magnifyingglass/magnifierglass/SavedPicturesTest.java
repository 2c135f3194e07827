/*
 * Robolectric test of the saved-pictures flow. It writes two small PNGs into the app's save folder
 * on external storage, opens the SaveWork grid and taps the second item. That tap must start
 * ShowSave and record the choice in SaveWork's static selectedIndex and savedFiles. On ShowSave
 * the test checks that sharing goes through a chooser with a content Uri. It also checks that
 * answering No in the delete dialog keeps the file, while Yes removes only that file and closes
 * the screen. Finally, the grid's back button must open MainActivity and finish the grid.
 */
package magnifier.magnifyingglass.magnifierglass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import magnifier.magnifyingglass.magnifierglass.UI.SaveWorks.SaveWork;
import magnifier.magnifyingglass.magnifierglass.UI.SaveWorks.ShowSave;

@RunWith(RobolectricTestRunner.class)
public class SavedPicturesTest {

    @Test
    public void gridOpensPictureWhichIsSharedAndDeleted() throws Exception {
        // The folder name comes from the same string resource the app uses, so the grid finds
        // these files.
        File folder = new File(Environment.getExternalStorageDirectory() + "/"
                + RuntimeEnvironment.getApplication().getString(R.string.fileName));
        folder.mkdirs();
        for (String name : new String[] {"a.png", "b.png"}) {
            try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
                // The 8 by 8 pictures are blank; only the two files need to exist and decode.
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }

        Activity grid = Robolectric.buildActivity(SaveWork.class).setup().get();
        // Lets any loading posted to the main looper finish before the adapter is counted.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = grid.findViewById(R.id.recylerView);
        assertEquals(2, list.getAdapter().getItemCount());
        // Child 1 is the second grid cell, and the click goes to its image view rather than the
        // cell itself.
        list.getChildAt(1).findViewById(R.id.image).performClick();
        Intent show = shadowOf(grid).getNextStartedActivity();
        assertEquals(ShowSave.class.getName(), show.getComponent().getClassName());
        assertEquals(1, SaveWork.selectedIndex);
        // The files are read back from SaveWork rather than by name, so the test does not depend
        // on the order in which the grid lists them.
        File tapped = SaveWork.savedFiles[1];
        File other = SaveWork.savedFiles[0];

        Activity picture = Robolectric.buildActivity(ShowSave.class, show).setup().get();
        picture.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(picture).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The share intent carries a content Uri under the app's provider authority, not a file
        // Uri, and its path ends with the tapped file's name.
        assertEquals("content", stream.getScheme());
        assertEquals("magnifier.magnifyingglass.magnifierglass.provider", stream.getAuthority());
        assertTrue(stream.getPath(), stream.getPath().endsWith(tapped.getName()));

        // No keeps the picture, yes deletes it.
        picture.findViewById(R.id.del).performClick();
        // The dialog opened by the delete button is the most recent one shown.
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.deleteNo).performClick();
        // No only dismisses the dialog and leaves the picture on disk.
        assertFalse(ask.isShowing());
        assertTrue(tapped.exists());
        picture.findViewById(R.id.del).performClick();
        // The second tap opens a new dialog, so it is fetched again rather than reusing the
        // dismissed one.
        ShadowDialog.getLatestDialog().findViewById(R.id.deleteYes).performClick();
        assertFalse(tapped.exists());
        // Deleting one picture leaves the other in place.
        assertTrue(other.exists());
        assertTrue(picture.isFinishing());

        grid.findViewById(R.id.backbtn).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
        assertTrue(grid.isFinishing());
    }
}
