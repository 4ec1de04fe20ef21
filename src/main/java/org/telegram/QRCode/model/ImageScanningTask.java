/*
 * Decodes the picture in two passes, one for its size and one for the scaled pixels, then hands
 * the pixels to a zxing QR reader; any exception along the way becomes a null result. The task
 * holds the application context, the Uri and the callback, and AsyncTask calls doInBackground and
 * then onPostExecute once per execute.
 */
package org.telegram.QRCode.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.InputStream;
import java.util.Hashtable;

import org.telegram.messenger.FileLog;

/**
 * Decodes the QR code of a picture (a gallery image's Uri) off the main thread; the callback gets the result on the
 * main thread, null when the picture cannot be read or holds no QR code. The picture is scaled down to about 800
 * pixels on its long side first.
 */
public class ImageScanningTask extends AsyncTask<Void, Void, Result> {

    public interface ImageScanningCallback {
        void onFinishScanning(Result result);
    }

    private static final int MAX_SIDE = 800;

    private final Context mContext;
    private final Uri mUri;
    private final ImageScanningCallback mCallback;

    public ImageScanningTask(Context context, Uri uri, ImageScanningCallback callback) {
        // Keeps the application context, so the background work does not hold on to the calling
        // screen.
        mContext = context.getApplicationContext();
        mUri = uri;
        mCallback = callback;
    }

    @Override
    protected Result doInBackground(Void... params) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Reads only the picture's dimensions and allocates no pixels.
            opts.inJustDecodeBounds = true;
            // Each pass opens its own stream, because a decode consumes the stream it reads.
            try (InputStream in = mContext.getContentResolver().openInputStream(mUri)) {
                BitmapFactory.decodeStream(in, null, opts);
            }
            int sample = 1;
            // Doubles as long as halving again would still leave the long side at 800 or more:
            // 4000 by 3000 gives 4, which decodes to 1000 by 750. Unknown bounds (-1) leave the
            // sample at 1.
            while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= MAX_SIDE) {
                sample *= 2;
            }
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = sample;
            Bitmap bitmap;
            try (InputStream in = mContext.getContentResolver().openInputStream(mUri)) {
                bitmap = BitmapFactory.decodeStream(in, null, opts);
            }
            // A format BitmapFactory cannot decode gives null here.
            if (bitmap == null) {
                return null;
            }
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            // The ARGB pixels become luminance values for the binarizer.
            RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
            Hashtable<DecodeHintType, Object> hints = new Hashtable<>();
            hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
            // TRY_HARDER trades speed for finding codes in harder pictures.
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (Exception e) {
            // no QR code in the picture (NotFoundException and the like), or a picture that cannot be read
            FileLog.e(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        mCallback.onFinishScanning(result);
    }
}
