package com.google.zxing.client.android;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.wellavel.R;
import com.wellavel.ReliveApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Small working replacement for the zxing Android client's scanner screen, which can't be had
 * here as a library. It opens the camera, decodes its preview frames with zxing core and, for an
 * invite link (".../event/join/<code>"), puts the code into ReliveApplication.EventCode and
 * returns RESULT_OK; any other QR text returns result 2 (an invalid code); Back cancels.
 */
public class CaptureActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback
{
    public static final int RESULT_INVALID_CODE = 2;

    private static final Pattern INVITE_LINK = Pattern.compile("(?:^|/)event/join/([^/?#\\s]+)/?$");

    private Camera _camera = null;
    private SurfaceHolder _holder = null;
    private TextView _status = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan);
        _status = (TextView) findViewById(R.id.status_view);
        ((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        try
        {
            _camera = Camera.open();
            if (_holder != null)
                _camera.setPreviewDisplay(_holder);
            _camera.setPreviewCallback(this);
            _camera.startPreview();
        }
        catch (Exception ex)
        {
            Log.e(getClass().getName(), "camera error", ex);
            _status.setText("The camera is not available");
        }
    }

    @Override
    protected void onPause()
    {
        releaseCamera();
        super.onPause();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera)
    {
        if (isFinishing() || data == null)
            return;
        Camera.Size size = camera.getParameters().getPreviewSize();
        String text = decode(data, size.width, size.height);
        if (text == null)
            return;

        Matcher matcher = INVITE_LINK.matcher(text.trim());
        // Unlike the zxing client, which returns any decoded text in the SCAN_RESULT extra of the
        // result intent, this sets no extra; it keeps only an invite code, in
        // ReliveApplication.EventCode, and gives result 2 for any other text.
        if (matcher.find())
        {
            ReliveApplication.EventCode = matcher.group(1);
            setResult(RESULT_OK);
        }
        else
        {
            setResult(RESULT_INVALID_CODE);
        }
        releaseCamera();
        finish();
    }

    /** The text of a QR code in a YUV (NV21) frame, or null when the frame holds none. */
    static String decode(byte[] yuv, int width, int height)
    {
        try
        {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(yuv, width, height, 0, 0, width, height, false);
            // Only QR codes are read here, while the zxing client's scanner also decodes other
            // barcode formats.
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        }
        catch (ReaderException ex)
        {
            return null;
        }
        catch (IllegalArgumentException ex)
        {
            return null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        _holder = holder;
        try
        {
            if (_camera != null)
                _camera.setPreviewDisplay(holder);
        }
        catch (Exception ex)
        {
            Log.e(getClass().getName(), "preview error", ex);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        _holder = null;
    }

    private void releaseCamera()
    {
        if (_camera != null)
        {
            _camera.setPreviewCallback(null);
            _camera.stopPreview();
            _camera.release();
            _camera = null;
        }
    }
}
