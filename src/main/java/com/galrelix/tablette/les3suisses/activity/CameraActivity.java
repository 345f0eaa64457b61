/*
 * Takes one photo for a scan and hands it back to the caller. The caller sets the static modeScan
 * before launching, which picks the hint text; onResume opens the camera and onPause releases it,
 * and the preview starts once the surface is created. takePicture writes the JPEG bytes to
 * scan.jpg in the cache directory, sets RESULT_OK with that File and finishes.
 */
package com.galrelix.tablette.les3suisses.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.galrelix.librairie.les3suisses.util.Log;
import com.galrelix.tablette.les3suisses.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Camera preview framed by CameraZoneView. The picture is written as a JPEG file and returned as
 * the "file" extra with RESULT_OK; back returns RESULT_CANCELED.
 */
@SuppressWarnings("deprecation")
public class CameraActivity extends Activity implements SurfaceHolder.Callback {

    public static final String TAG = CameraActivity.class.getSimpleName();

    public enum ModeScan {
        MAG_SCAN, STREET_SCAN
    }

    /**
     * Set by the caller before each launch.
     */
    public static ModeScan modeScan;

    /**
     * Open only between onResume and onPause; surfaceCreated and takePicture rely on that.
     */
    private Camera mCamera;
    private SurfaceHolder mHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only STREET_SCAN selects the street hint, so a null modeScan shows the magazine hint.
        setContentView(R.layout.activity_camera);
        ((TextView) findViewById(R.id.scanHint)).setText(modeScan == ModeScan.STREET_SCAN
                ? R.string.scan_hint_street : R.string.scan_hint_mag);
        mHolder = ((SurfaceView) findViewById(R.id.cameraPreview)).getHolder();
        mHolder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opens the first back-facing camera each time the activity comes to the front.
        mCamera = Camera.open();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing here frees the camera for other apps while the activity is hidden.
        mCamera.release();
        mCamera = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "apercu camera", e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    public void takePicture(View v) {
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // The same file name is used each time, so a new photo overwrites the previous
                // one.
                File file = new File(getCacheDir(), "scan.jpg");
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    out.write(data);
                    out.close();
                    // The result is only set after the bytes are written; on an IOException the
                    // activity still finishes below, and the caller gets RESULT_CANCELED.
                    setResult(RESULT_OK, new Intent().putExtra("file", file));
                } catch (IOException e) {
                    Log.e(TAG, "ecriture de la photo", e);
                }
                finish();
            }
        });
    }
}
