package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for PictureSelector's picker screen: asks the system gallery (or camera) for pictures,
 * copies each into the cache, crops it to the aspect ratio and size asked (centred), compresses
 * it to the size and KB asked, and returns the LocalMedia list to the caller.
 */
public class PictureSelectorActivity extends Activity {
    private PictureSelectionModel options;
    private File cameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        options = (PictureSelectionModel) getIntent().getSerializableExtra("options");
        if (savedInstanceState != null) return;
        Intent pick;
        if (options.camera) {
            File dir = new File(Environment.getExternalStorageDirectory(), options.outputCameraPath);
            dir.mkdirs();
            cameraFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
            pick = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".provider", cameraFile))
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, options.selectionMode == PictureConfig.MULTIPLE && options.maxSelectNum > 1);
        }
        startActivityForResult(pick, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        List<Uri> uris = new ArrayList<>();
        if (cameraFile != null) {
            uris.add(Uri.fromFile(cameraFile));
        } else if (data != null && data.getClipData() != null) {
            ClipData clip = data.getClipData();
            for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        }
        ArrayList<LocalMedia> result = new ArrayList<>();
        try {
            // The system picker cannot hold the user to maxSelectNum as the library's grid does,
            // so picks beyond that count are dropped here without notice.
            for (int i = 0; resultCode == RESULT_OK && i < uris.size() && i < options.maxSelectNum; i++) {
                result.add(process(uris.get(i), i));
            }
        } catch (IOException e) {
            result.clear();
        }
        setResult(result.isEmpty() ? RESULT_CANCELED : RESULT_OK, new Intent().putExtra(PictureSelector.RESULT, result));
        finish();
    }

    private LocalMedia process(Uri uri, int index) throws IOException {
        File dir = new File(getCacheDir(), "picture_selector");
        dir.mkdirs();
        String stamp = System.currentTimeMillis() + "_" + index;
        File original = new File(dir, "IMG_" + stamp + ".jpg");
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(original)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
        Bitmap bitmap = BitmapFactory.decodeFile(original.getPath());
        if (bitmap == null) throw new IOException("not an image: " + uri);
        String cutPath = null, compressPath = null;
        if (options.enableCrop) {
            // No crop screen is shown: the library lets the user frame each picture, while this
            // cuts the centred area automatically.
            bitmap = crop(bitmap);
            File cut = new File(dir, "CUT_" + stamp + ".jpg");
            write(bitmap, options.cropQuality, cut);
            cutPath = cut.getPath();
        }
        if (options.compress) {
            bitmap = fit(bitmap, options.compressWidth, options.compressHeight);
            File small = new File(dir, "COMPRESS_" + stamp + ".jpg");
            int quality = 90;
            while (write(bitmap, quality, small) > options.compressMaxKB * 1024L && options.compressMaxKB > 0 && quality > 10) quality -= 10;
            compressPath = small.getPath();
        }
        // The path is the copy in the app's cache, not the picture's own place in storage as the
        // library's LocalMedia path is.
        return new LocalMedia(original.getPath(), cutPath, compressPath);
    }

    /** The largest centred part with the asked aspect ratio, no larger than the asked crop size. */
    private Bitmap crop(Bitmap source) {
        int w = source.getWidth(), h = source.getHeight();
        if (options.aspectX > 0 && options.aspectY > 0) {
            if (w * options.aspectY > h * options.aspectX) w = h * options.aspectX / options.aspectY;
            else h = w * options.aspectY / options.aspectX;
        }
        Bitmap cut = Bitmap.createBitmap(source, (source.getWidth() - w) / 2, (source.getHeight() - h) / 2, w, h);
        return fit(cut, options.cropWidth, options.cropHeight);
    }

    private static Bitmap fit(Bitmap source, int maxWidth, int maxHeight) {
        if (maxWidth <= 0 || maxHeight <= 0) return source;
        float scale = Math.min(1f, Math.min(maxWidth / (float) source.getWidth(), maxHeight / (float) source.getHeight()));
        if (scale >= 1f) return source;
        return Bitmap.createScaledBitmap(source, Math.max(1, Math.round(source.getWidth() * scale)), Math.max(1, Math.round(source.getHeight() * scale)), true);
    }

    private static long write(Bitmap bitmap, int quality, File file) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        try (OutputStream out = new FileOutputStream(file)) {
            bytes.writeTo(out);
        }
        return bytes.size();
    }
}
