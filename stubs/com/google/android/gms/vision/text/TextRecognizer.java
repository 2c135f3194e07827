/* Stand-in for Mobile Vision's TextRecognizer: runs the tesseract command (tesseract-ocr) instead of Play services. */
package com.google.android.gms.vision.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class TextRecognizer {

    private final Context context;

    private TextRecognizer(Context context) {
        this.context = context;
    }

    /** True when `tesseract --version` runs and exits 0. */
    public boolean isOperational() {
        try {
            Process process = new ProcessBuilder("tesseract", "--version")
                    .redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                    .start();
            // Unlike Play services, which reports whether its text recognition is ready on the
            // device, this only checks that a tesseract command can be started and exits cleanly.
            return process.waitFor() == 0;
        } catch (IOException e) {
            return false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    /** Returns one TextBlock per paragraph, or an empty array on failure. */
    public SparseArray<TextBlock> detect(Frame frame) {
        SparseArray<TextBlock> blocks = new SparseArray<>();
        if (frame == null || frame.getBitmap() == null) {
            return blocks;
        }
        File png = null;
        try {
            png = File.createTempFile("ocr_", ".png", context.getCacheDir());
            OutputStream out = new FileOutputStream(png);
            try {
                if (!frame.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    return blocks;
                }
            } finally {
                out.close();
            }

            Process process = new ProcessBuilder("tesseract", png.getAbsolutePath(), "stdout")
                    .redirectError(ProcessBuilder.Redirect.DISCARD)
                    .start();
            process.getOutputStream().close();
            String text = readAll(process.getInputStream());
            if (process.waitFor() != 0) {
                return blocks;
            }

            int key = 0;
            // Paragraphs are split at blank lines in tesseract's plain-text output and keyed from
            // 0 in order; the blocks carry no bounding boxes or line components, unlike Mobile
            // Vision's TextBlocks.
            for (String paragraph : text.split("\\n\\s*\\n")) {
                String value = paragraph.trim();
                if (!value.isEmpty()) {
                    blocks.put(key++, new TextBlock(value));
                }
            }
            return blocks;
        } catch (IOException e) {
            return new SparseArray<>();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return new SparseArray<>();
        } finally {
            if (png != null) {
                png.delete();
            }
        }
    }

    /** Frees nothing: each detect runs and ends its own tesseract process. */
    public void release() {
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    public static class Builder {

        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public TextRecognizer build() {
            return new TextRecognizer(context);
        }
    }
}
