/*
 * Asks a camera app for a picture, decodes a QR code from the bitmap returned in the "data" extra,
 * and finishes with the decoded text as extra "url" and RESULT_OK. If there is no camera app, no
 * bitmap, or nothing can be decoded, it finishes without a result, toasting when there is no
 * camera or no code is found.
 */
package com.zalmevia.shop;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Takes a picture with the camera app and returns the text of the QR code in it as extra "url".
 */
public class ScanQRCodeActivity extends Activity {
    private static final int TAKE_PICTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only on a fresh start; after recreation the camera request is already under way and
        // its result still arrives here.
        if (savedInstanceState == null) {
            try {
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PICTURE);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without an output URI, ACTION_IMAGE_CAPTURE returns only a small thumbnail bitmap, under
        // "data".
        Bitmap picture = resultCode == RESULT_OK && data != null ? (Bitmap) data.getParcelableExtra("data") : null;
        if (picture != null) {
            String text = decode(picture);
            if (text != null) {
                setResult(RESULT_OK, new Intent().putExtra("url", text));
                finish();
                return;
            }
            Toast.makeText(this, "未识别到二维码", Toast.LENGTH_SHORT).show();
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    private String decode(Bitmap picture) {
        int width = picture.getWidth();
        int height = picture.getHeight();
        // One ARGB int per pixel, row by row with width as the stride, the layout
        // RGBLuminanceSource reads.
        int[] pixels = new int[width * height];
        picture.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (Exception e) {
            // Any failure, including no QR code found, becomes null, which onActivityResult treats
            // as unrecognised.
            return null;
        }
    }
}
