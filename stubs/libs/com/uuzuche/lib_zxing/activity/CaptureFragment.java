package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for lib_zxing's CaptureFragment (com.uuzuche.lib_zxing.activity). The camera is a
 * device, so instead of a live preview the fragment asks the camera app for a picture
 * (ACTION_IMAGE_CAPTURE, which hands back a small bitmap in "data"), reads the code in it with
 * ZXing and tells the AnalyzeCallback; a picture without a code is reported as failed and another
 * one is asked for. It shows the layout given through CodeUtils.setFragmentArgs.
 */
public class CaptureFragment extends Fragment {
    private static final int TAKE_PICTURE = 1;
    private CodeUtils.AnalyzeCallback analyzeCallback;

    public void setAnalyzeCallback(CodeUtils.AnalyzeCallback analyzeCallback) {
        this.analyzeCallback = analyzeCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = getArguments() == null ? 0 : getArguments().getInt(CodeUtils.LAYOUT_ID);
        return layoutId == 0 ? new FrameLayout(getContext()) : inflater.inflate(layoutId, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState == null) {
            takePicture();
        }
    }

    private void takePicture() {
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PICTURE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != TAKE_PICTURE || resultCode != Activity.RESULT_OK || data == null || analyzeCallback == null) {
            return;
        }
        Bitmap picture = data.getParcelableExtra("data");
        String text = picture == null ? null : CodeUtils.decode(picture);
        if (text != null) {
            analyzeCallback.onAnalyzeSuccess(picture, text);
        } else {
            analyzeCallback.onAnalyzeFailed();
            takePicture();
        }
    }
}
