/*
 * Shows a title and a full-height camera preview, then scans each preview frame for a QR code with
 * ZXing. The camera follows the surface's life: it is opened in surfaceCreated, which also sets
 * previewSize before any frame arrives, and it is released in surfaceDestroyed. The first frame
 * that decodes stores its text in the "lock" preferences under "ZYLastQR" and ends the screen. A
 * failed camera setup ends the screen without storing anything.
 */
package com.synovia.blackbird;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.List;

/**
 * Scans a QR code with the camera under the title the page passes as "qrtitle". The decoded text
 * is stored under "ZYLastQR" in the "lock" preferences (read by the ZYLastQR handler) and the
 * screen closes.
 */
public class ScanActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * One reader serves every frame; the reset in onPreviewFrame clears its state between
     * attempts.
     */
    private final QRCodeReader reader = new QRCodeReader();
    private Camera camera;
    /**
     * Frame width and height for onPreviewFrame; it must match the layout of the bytes the camera
     * delivers.
     */
    private Camera.Size previewSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra("qrtitle"));
        title.setPadding(24, 24, 24, 24);
        root.addView(title);
        SurfaceView preview = new SurfaceView(this);
        // Height 0 with weight 1 gives the preview all the height the title leaves.
        root.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        // Camera work waits for the surface: registering here is what makes surfaceCreated open
        // the camera.
        preview.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            // Only the on-screen preview turns to portrait; the frame bytes keep the sensor's
            // orientation.
            camera.setDisplayOrientation(90);
            Camera.Parameters params = camera.getParameters();
            List<String> focusModes = params.getSupportedFocusModes();
            // Continuous focus is set only where the camera lists it; otherwise the camera keeps
            // its default focus mode.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(params);
            }
            // Read back after setParameters, so the size is the one actually in effect.
            previewSize = camera.getParameters().getPreviewSize();
            camera.setPreviewDisplay(holder);
            // Registered before startPreview so the first frames already reach onPreviewFrame.
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            // No camera, or it is in use.
            Toast.makeText(this, R.string.msg_no_camera, Toast.LENGTH_SHORT).show();
            // Any failure, here or in any step above, ends the screen and no code is stored.
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // camera is null if setup failed. The callback is cleared before stop and release so no
        // frame is handed over for a released camera.
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // The preview's first plane is its luminance, width x height bytes.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewSize.width,
                previewSize.height, 0, 0, previewSize.width, previewSize.height, false);
        try {
            // decode throws a ReaderException subclass when the frame holds no readable code; only
            // a success reaches the lines below.
            String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            // Stops further frames, so the activity does not decode and store again while it is
            // finishing.
            cam.setPreviewCallback(null);
            // commit writes synchronously, so the value is saved before the screen closes and the
            // page reads it.
            getSharedPreferences("lock", Context.MODE_PRIVATE).edit().putString("ZYLastQR", text).commit();
            finish();
        } catch (ReaderException e) {
            // No QR code in this frame: wait for the next.
        } finally {
            // Runs after success and failure alike, so each frame starts from a clean reader.
            reader.reset();
        }
    }
}
