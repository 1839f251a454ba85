/*
 * Shows a camera preview on a SurfaceView. Registering itself as the holder callback makes the
 * surface lifecycle drive the camera. On creation it attaches the holder as the preview display,
 * and on each size or format change it restarts the preview with a fixed orientation, the frame
 * callback and autofocus. The camera object and both callbacks are supplied by the caller, which
 * also owns releasing the camera.
 */
package com.zentanix.androidekap.dto;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/** Camera preview surface: shows the preview, hands each frame to the preview callback and starts autofocus. */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private Camera camera;
    private Camera.PreviewCallback previewCallback;
    private Camera.AutoFocusCallback autoFocusCallback;

    public CameraPreview(Context context, Camera camera, Camera.PreviewCallback previewCallback,
                         Camera.AutoFocusCallback autoFocusCallback) {
        super(context);
        this.camera = camera;
        this.previewCallback = previewCallback;
        this.autoFocusCallback = autoFocusCallback;
        // Without this registration none of the three surface callbacks below would be invoked.
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // The display must be attached before startPreview in surfaceChanged. A failure is
            // only logged, and the view stays blank.
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            Log.d("CameraPreview", "Önizleme başlatılamadı: " + e.getMessage());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Nothing can be drawn without a surface, so the restart is skipped.
        if (holder.getSurface() == null)
            return;
        // Stopping first lets the orientation and callback take effect on a clean preview start,
        // even when surfaceChanged fires repeatedly.
        camera.stopPreview();
        // The activity is locked to portrait.
        camera.setDisplayOrientation(90);
        camera.setPreviewCallback(previewCallback);
        camera.startPreview();
        // Autofocus requires a running preview, so it comes after startPreview. It runs once per
        // surface change.
        camera.autoFocus(autoFocusCallback);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The activity releases the camera in onPause.
    }
}
