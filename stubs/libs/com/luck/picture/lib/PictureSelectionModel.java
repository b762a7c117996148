package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.Serializable;
import java.util.List;

/**
 * Stand-in for PictureSelector's options builder. The options about its own picker screen (grid,
 * preview, zoom, sound, crop-frame looks) have nothing to act on, because the system gallery or
 * camera does the picking; the rest is carried to PictureSelectorActivity.
 */
public class PictureSelectionModel implements Serializable {
    private final transient Activity activity;
    final boolean camera;
    int maxSelectNum = 9, selectionMode = PictureConfig.MULTIPLE;
    boolean enableCrop, compress;
    int aspectX, aspectY, cropWidth, cropHeight, cropQuality = 90, compressWidth, compressHeight, compressMaxKB;
    String outputCameraPath = "";

    PictureSelectionModel(Activity activity, boolean camera) {
        this.activity = activity;
        this.camera = camera;
    }

    public PictureSelectionModel maxSelectNum(int n) { maxSelectNum = n; return this; }
    /**
     * Ignored here, while the library holds the user to at least this many pictures before
     * confirming; this stub returns any non-empty pick.
     */
    public PictureSelectionModel minSelectNum(int n) { return this; }
    public PictureSelectionModel imageSpanCount(int n) { return this; }
    public PictureSelectionModel selectionMode(int mode) { selectionMode = mode; return this; }
    public PictureSelectionModel previewImage(boolean b) { return this; }
    /**
     * Ignored, as is compressMode below: the library chooses its compression method and strength
     * from these, while this stub only scales within compressWH and lowers JPEG quality.
     */
    public PictureSelectionModel compressGrade(int grade) { return this; }
    public PictureSelectionModel isCamera(boolean b) { return this; }
    public PictureSelectionModel isZoomAnim(boolean b) { return this; }
    public PictureSelectionModel sizeMultiplier(float f) { return this; }
    public PictureSelectionModel setOutputCameraPath(String path) { outputCameraPath = path; return this; }
    public PictureSelectionModel enableCrop(boolean b) { enableCrop = b; return this; }
    public PictureSelectionModel compress(boolean b) { compress = b; return this; }
    public PictureSelectionModel compressMode(int mode) { return this; }
    public PictureSelectionModel glideOverride(int w, int h) { return this; }
    public PictureSelectionModel withAspectRatio(int x, int y) { aspectX = x; aspectY = y; return this; }
    public PictureSelectionModel hideBottomControls(boolean b) { return this; }
    public PictureSelectionModel freeStyleCropEnabled(boolean b) { return this; }
    public PictureSelectionModel circleDimmedLayer(boolean b) { return this; }
    public PictureSelectionModel showCropFrame(boolean b) { return this; }
    public PictureSelectionModel showCropGrid(boolean b) { return this; }
    public PictureSelectionModel openClickSound(boolean b) { return this; }
    /**
     * Ignored: the library shows these pictures as already chosen in its grid, while the system
     * picker here gets no preselection.
     */
    public PictureSelectionModel selectionMedia(List<LocalMedia> selected) { return this; }
    public PictureSelectionModel previewEggs(boolean b) { return this; }
    public PictureSelectionModel cropCompressQuality(int quality) { cropQuality = quality; return this; }
    public PictureSelectionModel compressMaxKB(int kb) { compressMaxKB = kb; return this; }
    public PictureSelectionModel compressWH(int w, int h) { compressWidth = w; compressHeight = h; return this; }
    public PictureSelectionModel cropWH(int w, int h) { cropWidth = w; cropHeight = h; return this; }
    public PictureSelectionModel rotateEnabled(boolean b) { return this; }
    public PictureSelectionModel scaleEnabled(boolean b) { return this; }

    public void forResult(int requestCode) {
        activity.startActivityForResult(new Intent(activity, PictureSelectorActivity.class).putExtra("options", this), requestCode);
    }
}
