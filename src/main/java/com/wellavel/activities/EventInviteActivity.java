/*
 * Shows an invite screen for one event that lets the user share it by email, by SMS on phones, or
 * by a QR code that encodes the event's join link. onCreate loads the event detail from the ID
 * extra, closes the screen when none is found, wires the buttons and starts QRGenerateTask. That
 * task builds the QR bitmap off the UI thread, writes it as a PNG into the external cache and
 * records the path in _qrCodePath, which sendEmail later attaches. Both send methods read the same
 * _assetTrustDetail that onCreate loaded.
 */
package com.wellavel.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.client.android.encode.QRCodeEncoder;
import com.google.zxing.common.BitMatrix;
import com.wellavel.R;
import com.wellavel.ReliveApplication;
import com.wellavel.businessLogic.AssetTrustBL;
import com.wellavel.businessLogic.ClientBL;
import com.wellavel.businessLogic.ValueObjects.AssetTrustDetail;
import com.wellavel.listeners.OnHeaderButtonClickListener;
import com.wellavel.widgets.HeaderView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * Screen opened with the event ID under bundlekey_assettrustid and, optionally,
 * bundlekey_showToast set true right after the event is created.
 */
public class EventInviteActivity extends ActivityBase {

    private AssetTrustDetail _assetTrustDetail = null;
    /**
     * Set only from the bundlekey_showToast extra; when true the creation toast is shown and the
     * event is marked as the new one.
     */
    private boolean _showToast = false;
    private ImageView _imgQRCode = null;
    /**
     * Absolute PNG path written by QRGenerateTask on its worker thread; it stays null until that
     * task reaches its save step, and sendEmail builds the attachment URI from it.
     */
    private String _qrCodePath = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.event_invite);

        // Parent onCreate always required
        super.onCreate(savedInstanceState);
        setPhonePortraitOnly();

        // Initialize header
        HeaderView headerView = getHeaderView();
        headerView.setTitle("Invite Friends");
        headerView.setHeaderButtonLeft(null);
        headerView.setHeaderButtonRight(null);
        headerView.setHeaderButtonRightPlain("Done");
        headerView.setOnHeaderButtonRightPlainClickListener(new OnHeaderButtonClickListener() {
            @Override
            public void onHeaderButtonClicked(String buttonName) {
                finish();
            }
        });

        RelativeLayout layout = (RelativeLayout)findViewById(R.id.layoutEmail);
        RelativeLayout layoutSMS = (RelativeLayout)findViewById(R.id.layoutSMS);
        Button btnEmail = (Button)findViewById(R.id.btnEmail);
        Button  btnSMS = (Button)findViewById(R.id.btnSMS);
        _imgQRCode = (ImageView)findViewById(R.id.imgQRCode);

        // Load the ID variable
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if(bundle.containsKey("bundlekey_assettrustid"))
            {
                try
                {
                    String eventID = bundle.getString("bundlekey_assettrustid");
                    // Any exception here is only logged and leaves _assetTrustDetail null, which
                    // closes the screen just below.
                    _assetTrustDetail = AssetTrustBL.getAssetTrustDetail(this, eventID,true);
                } catch(Exception ex){
                    Log.e(getClass().getName(), "getAssetTrustDetail error", ex);
                }
            }
            if(bundle.containsKey("bundlekey_showToast"))
            {
                _showToast = bundle.getBoolean("bundlekey_showToast");
            }
        }

        // Without the event's detail (no ID, or none on the device) there is nothing to invite
        // to, so the screen closes.
        if(_assetTrustDetail == null)
        {
            finish();
            return;
        }

        if(_showToast)
        {
            Toast toast = Toast.makeText(this, "Your event was created!", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP | Gravity.LEFT, 0, 0);
            toast.show();
            // Records this event's ID in the app-wide AssetTrustIDNew, only on the post-creation
            // path where the toast is shown.
            ReliveApplication.AssetTrustIDNew = _assetTrustDetail.ID;
        }

        // On tablets the whole SMS row is hidden; email and the QR code remain.
        if(ClientBL.isTablet(this)) {
            layoutSMS.setVisibility(View.GONE);
        }

        // Register header button listener
        headerView.setOnHeaderButtonRightPlainClickListener(new OnHeaderButtonClickListener() {
            @Override
            public void onHeaderButtonClicked(String buttonName) {
                finish();
            }
        });

        btnEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEmail();
            }
        });

        btnSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSMS();
            }
        });

        // Started only after the null check above, since the task reads _assetTrustDetail.ID on
        // its worker thread.
        new QRGenerateTask(this).execute();
    }

    private void sendEmail(){
        String timeZoneName = "";
        // An offset of 0 falls to the else branch and gives " GMT +0"; minutes past a whole hour
        // are dropped by integer division, so 330 gives " GMT -5". The offset is taken from
        // DateBegin alone and the same label is appended to both times.
        int offset = _assetTrustDetail.DateBegin.getTimezoneOffset();
        // getTimezoneOffset is in minutes and positive west of UTC. For example, 300 gives " GMT
        // -5" and -120 gives " GMT +2".
        if(offset > 0) {
            timeZoneName = " GMT -" + (offset / 60);
        } else {
            timeZoneName = " GMT +" + (-offset / 60);
        }
        // Fills, in order, the owner's name, the host prefix www, the event ID for the join link,
        // the event name, and the start and end times formatted as month, day, year and 12-hour
        // time followed by the zone label.
        String body = String.format(
                "%s has created an event on Relive to share pictures!\n\n" +
                "See the pictures here: http://%s.eventshare.example/event/join/%s\n\n" +
                "If you're at the event, download the free Relive app to add your own pictures:\n" +
                "iPhone or iPad: http://short.example/ios\n" +
                "Android: http://short.example/android\n\n" +
                "The event \"%s\" starts %s and ends %s\n" +
                "If you already have the Relive app, just scan this QR Code within the app to automatically join.\n",
                _assetTrustDetail.OwnerName,
                "www",
                _assetTrustDetail.ID,
                _assetTrustDetail.Name,
                android.text.format.DateFormat.format("MMM d, yyyy @ h:mm a", _assetTrustDetail.DateBegin) + timeZoneName,
                android.text.format.DateFormat.format("MMM d, yyyy @ h:mm a", _assetTrustDetail.DateEnd) + timeZoneName
        );
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, String.format("%s's event \"%s\" is ready to go!", _assetTrustDetail.OwnerName, _assetTrustDetail.Name));
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
        // Attaches the saved QR PNG through a file URI built from _qrCodePath.
        emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("file://" + _qrCodePath));
        // The chooser lets the user pick which app sends the message.
        startActivity(Intent.createChooser(emailIntent, "Send email"));
    }

    private void sendSMS(){
        // A shorter text than the email: the event name and the join link built from the ID, plus
        // app download links, with no dates.
        String body = String.format(
                "\"%s\" is ready to go! Tap here to join: http://%s.eventshare.example/event/join/%s\n" +
                "Get the app: iPhone or iPad: http://short.example/ios\n" +
                "Android: http://short.example/android ",
                _assetTrustDetail.Name,
                "www",
                _assetTrustDetail.ID
        );

        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        // The same body goes under both sms_body and EXTRA_TEXT.
        sendIntent.putExtra("sms_body", body);
        sendIntent.putExtra(Intent.EXTRA_TEXT, body);
        // ACTION_VIEW with the mms-sms directory type asks the system for a messaging screen with
        // the body prefilled.
        sendIntent.setType("vnd.android-dir/mms-sms");
        startActivity(sendIntent);
    }

    /**
     * Encodes the event's join link as a QR code, saves it as a PNG and shows it; it reads
     * _assetTrustDetail and writes _qrCodePath of the enclosing activity.
     */
    private class QRGenerateTask extends AsyncTask<Void, Void, Bitmap> {

        private Context _context;

        public QRGenerateTask(Context context) {
            _context = context;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bitmapQR = null;

            try
            {
                CharSequence contentsToEncode = String.format("http://%s.eventshare.example/event/join/%s",
                        "www", _assetTrustDetail.ID);

                // Square image 200 dp on each side, converted to pixels for the current display by
                // ReliveApplication.dpToPixels and truncated to int.
                int width = (int)ReliveApplication.dpToPixels(_context, 200);
                int height = (int)ReliveApplication.dpToPixels(_context, 200);
                Map<EncodeHintType,Object> hints = null;
                // A character-set hint is passed only when ZXing names an encoding for the text;
                // otherwise hints stays null and the writer uses its default.
                String encoding = QRCodeEncoder.guessAppropriateEncoding(contentsToEncode);
                if (encoding != null) {
                    hints = new EnumMap<EncodeHintType,Object>(EncodeHintType.class);
                    hints.put(EncodeHintType.CHARACTER_SET, encoding);
                }
                MultiFormatWriter writer = new MultiFormatWriter();
                BitMatrix result = null;
                try {
                    result = writer.encode(contentsToEncode.toString(), BarcodeFormat.QR_CODE, width, height, hints);
                } catch (Exception iae) {
                    // Unsupported format
                }
                // Row-major ARGB buffer: pixel (x, y) sits at y * width + x, so with a width of
                // 400 the pixel at x 3, y 2 is index 803. Set modules become opaque black and
                // clear ones opaque white.
                int[] pixels = new int[width * height];
                for (int y = 0; y < height; y++) {
                    int offset = y * width;
                    for (int x = 0; x < width; x++) {
                        pixels[offset + x] = result.get(x, y) ? 0xff000000:0xffffffff; // BLACK:WHITE
                    }
                }

                bitmapQR = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                // Stride equals width because the buffer has no padding between rows.
                bitmapQR.setPixels(pixels, 0, width, 0, 0, width, height);

                // One file per event ID in the app's external cache directory, so reopening the
                // screen for the same event writes to the same file.
                _qrCodePath = _context.getExternalCacheDir() + "/" + _assetTrustDetail.ID + ".png";
                File qrCode = new File(_qrCodePath);
                // Removes any earlier PNG for this event before writing; the result of delete is
                // not checked, so a missing file is fine.
                qrCode.delete();
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(qrCode);
                    bitmapQR.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, out);
                } catch (FileNotFoundException e) {
                    // The QR code is still shown even if it could not be saved
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            // Ignore close failures
                        }
                    }
                }

            } catch (Exception ex) {
                // Any failure while encoding or building the bitmap ends here and returns null, so
                // onPostExecute leaves the image view unchanged.
                Log.e(getClass().getName(), "error creating QR code", ex);
                bitmapQR = null;
            }

            return bitmapQR;
        }

        @Override
        protected void onPostExecute(Bitmap bitmapQR) {
            // Runs on the UI thread; a null result leaves the ImageView showing whatever the
            // layout set.
            if (bitmapQR != null) {
                _imgQRCode.setImageBitmap(bitmapQR);
            }
        }
    }
}
