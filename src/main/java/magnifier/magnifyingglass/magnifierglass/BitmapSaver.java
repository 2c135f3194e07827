package magnifier.magnifyingglass.magnifierglass;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

/*
 * Helper object for saving a Bitmap into android's storage
 */
public final class BitmapSaver {

    public static final Companion Companion = new Companion();

    /**
     * Compress and store the bitmap into the device storage
     * @param bitmap The bitmap to store
     * @param context The context used to reach the content resolver
     * @param folderName The file foldername which the bitmap will be stored in
     * @param fileName The name of the bitmap file
     * @param quality The image quality
     * @return The Uri of the stored image, or null if the media store entry could not be created
     * @throws FileNotFoundException if the output file cannot be opened
     */
    public static Uri saveBitmap(@NotNull Bitmap bitmap, @NotNull Context context, @NotNull String folderName, @NotNull String fileName, int quality) throws FileNotFoundException {
        return Companion.saveBitmap(bitmap, context, folderName, fileName, quality);
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Compress the bitmap as JPEG into the stream and close it
         */
        private final void writeJpeg(@NotNull Bitmap bitmap, @Nullable OutputStream outputStream, int quality) {
            // A null stream is skipped. This method closes the stream, and compression or close
            // errors are only logged, never thrown to the caller.
            if (outputStream != null) {
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public final Uri saveBitmap(@NotNull Bitmap bitmap, @NotNull Context context, @NotNull String folderName, @NotNull String fileName, int quality) throws FileNotFoundException {
            ContentValues contentValues = new ContentValues();

            contentValues.put("mime_type", "image/jpeg");
            // date_added is in seconds, while datetaken below is in milliseconds, e.g.
            // 1700000000123 ms becomes 1700000000.
            contentValues.put("date_added", System.currentTimeMillis() / 1000);
            contentValues.put("_display_name", fileName);

            Uri filePathUri;

            // relative_path and is_pending exist only from API 29, so older devices write a file
            // by path instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // For example, folderName "Zoom" gives "Pictures/MagnifierApp/Zoom".
                String relativeLocation = "Pictures/MagnifierApp/" + folderName;
                contentValues.put("relative_path", relativeLocation);
                // Keeps the entry hidden from other apps until the JPEG is fully written. It is
                // cleared by the update below.
                contentValues.put("is_pending", true);
                contentValues.put("datetaken", System.currentTimeMillis());
                // A null insert result skips writing entirely and makes the method return null.
                filePathUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                if (filePathUri != null) {
                    ContentResolver contentResolver = context.getContentResolver();
                    OutputStream outputStream = contentResolver.openOutputStream(filePathUri);
                    if (outputStream != null) {
                        writeJpeg(bitmap, outputStream, quality);
                    }
                    contentValues.put("is_pending", false);
                    contentResolver.update(filePathUri, contentValues, null, null);
                }
            } else {
                // Here the folder sits directly under the external storage root, not under
                // Pictures/MagnifierApp.
                String filesDirectory = new StringBuilder(Environment.getExternalStorageDirectory().toString())
                        .append(File.separator)
                        .append(folderName)
                        .toString();
                File directory = new File(filesDirectory);
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                File imageFile = new File(directory, fileName);
                // Throws FileNotFoundException if the file cannot be created, for example when the
                // directory is missing.
                FileOutputStream fileOutputStream = new FileOutputStream(imageFile);
                writeJpeg(bitmap, fileOutputStream, quality);
                contentValues.put("_data", imageFile.getAbsolutePath());
                context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    filePathUri = Uri.fromFile(imageFile);
                } else {
                    String authority = context.getApplicationContext().getPackageName() + ".provider";
                    filePathUri = FileProvider.getUriForFile(context, authority, imageFile);
                }
            }
            return filePathUri;
        }

    }
}
