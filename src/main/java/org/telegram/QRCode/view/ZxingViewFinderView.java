/*
 * Draws the library's viewfinder unchanged and adds a centered notice while
 * updateCurrentConnectionState last reported no connection.
 */
package org.telegram.QRCode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.journeyapps.barcodescanner.ViewfinderView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;

/**
 * ScanActivity's viewfinder: the library's frame and mask; while the device has no network connection it says so
 * inside the frame, since a scanned code leads to the server.
 */
public class ZxingViewFinderView extends ViewfinderView {

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starts as connected, so no notice shows until the first report.
     */
    private boolean mConnected = true;

    public ZxingViewFinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint.setColor(Color.WHITE);
        // dp makes the text size follow screen density.
        mTextPaint.setTextSize(AndroidUtilities.dp(15));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void updateCurrentConnectionState(boolean isConnected) {
        mConnected = isConnected;
        // Triggers onDraw so the notice appears or disappears at once.
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // framingRect is null until the library has laid out the frame, and nothing is drawn until
        // then. The text's baseline sits at the frame's center.
        if (!mConnected && framingRect != null) {
            canvas.drawText(LocaleController.getString("qr_no_network", R.string.qr_no_network),
                    framingRect.centerX(), framingRect.centerY(), mTextPaint);
        }
    }
}
