/*
 * Runs a full-screen QR scanner on the camera preview, with a journeyapps CaptureManager doing the
 * decoding; the activity forwards its pause, resume, destroy and state-saving calls to that
 * manager. A photo picked from the gallery is decoded by ImageScanningTask, and its text goes back
 * to the caller with RESULT_CODE_PICK_IMAGE. A connectivity broadcast receiver keeps isConnected
 * up to date. That flag, together with previewSized (set by a preview StateListener), decides
 * whether the animated scan line and the flash button are shown. The line starts only once the
 * preview is sized and a framing rect exists. It is torn down when connectivity drops or the
 * activity is destroyed.
 */
package org.telegram.QRCode.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvonex.tbox.util.ToastUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.journeyapps.barcodescanner.CameraPreview;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Hashtable;

import org.telegram.QRCode.model.ImageScanningTask;
import org.telegram.QRCode.view.ZxingViewFinderView;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.R;

public class ScanActivity extends Activity implements DecoratedBarcodeView.TorchListener{

    private static final String TAG = "ScanActivity";

    private DecoratedBarcodeView mDBV;
    private CaptureManager captureManager;
    private TextView mTvPhotos;
    private ImageView mIvBack;

    /**
     * Starts false and only NetworkChangeReciver sets it, so the scan line stays hidden and picked
     * images are ignored until a connectivity broadcast reports an available network.
     */
    private boolean isConnected;

    private ImageView mIvScanLine;
    private ZxingViewFinderView mFinderView;
    /**
     * A non-null value means the scan line is animating; startScanLineAnimatorHandle refuses to
     * start a second one while it is set, and stopScanLineAnimatorHandle cancels and nulls it.
     */
    private TranslateAnimation mHorAnimation;

    private NetworkChangeReciver network;

    private Bundle savedInstanceState;

    private ImageView mIvFlash;

    /**
     * Set only by the previewSized callback; until then the framing rect needed to size and place
     * the scan line is not relied on.
     */
    private boolean previewSized = false;
    /**
     * Guards the listener registration, because onWindowFocusChanged can fire many times and each
     * call would otherwise add another StateListener.
     */
    private boolean stateListenerAdded = false;

    private static final int REQUEST_CODE_PICK_IMAGE = 1001;
    /**
     * Public so the caller can tell a result decoded from a gallery image apart from the scanner's
     * own results; the text is under the "result" extra.
     */
    public static final int RESULT_CODE_PICK_IMAGE = 1002;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
        setContentView(R.layout.activity_scan);
        mDBV = findViewById(R.id.dbv_custom);
        mDBV.setTorchListener(this);
        mFinderView = findViewById(com.vm.shadowsocks.R.id.zxing_viewfinder_view);

        captureManager = new CaptureManager(this, mDBV);
        // The manager must be configured from the launching intent (and any saved state) before
        // decode() starts barcode decoding on mDBV.
        captureManager.initializeFromIntent(getIntent(), savedInstanceState);
        captureManager.decode();
        mTvPhotos = findViewById(R.id.tv_photos);
        mTvPhotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent innerIntent = new Intent();
                innerIntent.setAction(Intent.ACTION_PICK);
                innerIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                Intent wrapperIntent=Intent.createChooser(innerIntent, getString(R.string.sel_qr_code_pic));
                startActivityForResult(wrapperIntent, REQUEST_CODE_PICK_IMAGE);
            }
        });
        mIvFlash = findViewById(R.id.tv_flash);
        // Hidden until startScanLineAnimatorHandle confirms the device has a flash and places the
        // button under the framing rect.
        mIvFlash.setVisibility(View.INVISIBLE);
        mIvFlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // switchFlashlight ignores its View argument, so null is passed.
                switchFlashlight(null);
            }
        });
        mIvBack = findViewById(R.id.iv_back);
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });



        mIvScanLine = findViewById(R.id.scanHorLineImageView);
        mIvScanLine.setImageResource(R.drawable.zxing_scanner_laser);

        // 实例化IntentFilter对象
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        network = new NetworkChangeReciver();
        // Registered here and unregistered in onDestroy; both calls must stay paired or the
        // receiver leaks or the unregister throws.
        registerReceiver(network, filter);

        // isConnected is still false at this point, so this pushes the disconnected state to the
        // finder view and keeps the scan line hidden.
        updateCurrentConnectionState();
    }

    @Override
    protected void onPause() {
        super.onPause();
        captureManager.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        captureManager.onResume();
    }

    @Override
    protected void onDestroy() {
        // Camera handling is released before the animation is cancelled and the receiver
        // unregistered, all before super.onDestroy().
        captureManager.onDestroy();
        stopScanLineAnimatorHandle();
        unregisterReceiver(network);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Picked images are only scanned while a network is available; otherwise the pick result
        // is dropped silently.
        if (!isConnected) return;
        if (requestCode == REQUEST_CODE_PICK_IMAGE && RESULT_OK == resultCode && data != null) {
            Uri uri = data.getData();
            // The task decodes the image at uri and calls back with a Result or null; null shows a
            // toast and leaves the scanner open so the user can try again.
            ImageScanningTask task = new ImageScanningTask(this, uri, new ImageScanningTask.ImageScanningCallback() {
                @Override
                public void onFinishScanning(Result result) {
                    if (result != null) {
                        Intent intent = new Intent();
                        intent.putExtra("result", result.getText());
                        setResult(RESULT_CODE_PICK_IMAGE, intent);
                        finish();
                    } else {
                        ToastUtils.show(getApplicationContext(),
                                R.string.failed_indentify_qr);
                    }
                }
            });
            task.execute();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        //启动扫描线动画
        startScanLineAnimator();
    }

    /**
     * Called on creation and on each connectivity broadcast; starting is a no-op if the animation
     * already runs or the preview is not yet sized.
     */
    public void updateCurrentConnectionState() {
        mFinderView.updateCurrentConnectionState(isConnected);
        if(isConnected) {
            startScanLineAnimatorHandle();
        } else {
            stopScanLineAnimatorHandle();
        }
    }

    /**
     * 解决中文乱码
     */
    private String recode(String str) {
        String formart = "";
        try {
            boolean ISO = Charset.forName("ISO-8859-1").newEncoder()
                    .canEncode(str);
            if (ISO) {
                formart = new String(str.getBytes("ISO-8859-1"), "GB2312");
            } else {
                formart = str;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return formart;
    }

    /**
     * 用一个带缩放比例的解析图片
     */
    private Result scanningImage(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        QRCodeReader reader = new QRCodeReader();
        Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");

        //将缩放设置为两个值，一个inJustDecode=false，另一个为insampleSize
        // 解析图片
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // 开始读入图片，此时把options.inJustDecodeBounds 设回true
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        //inJustDecodeBounds=true后，除了Bitmap为null外，其他信息都被解析成功了，也就是除了图片本身的信息都可以得到
        opts.inJustDecodeBounds = false;
        int n = (int) (opts.outHeight / (float) 200);
        if (n <= 0) {
            n = 1;
        }
        opts.inSampleSize = n;
        Bitmap scanBitmap = BitmapFactory.decodeFile(path, opts);
        if (scanBitmap == null) {
            return null;
        }
        //解析这个图片
        int[] intArray = new int[scanBitmap.getWidth() * scanBitmap.getHeight()];
        scanBitmap.getPixels(intArray, 0, scanBitmap.getWidth(), 0, 0,
                scanBitmap.getWidth(), scanBitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(scanBitmap.getWidth(), scanBitmap.getHeight(), intArray);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
            Result result = reader.decode(binaryBitmap, hints);
            return result;
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        captureManager.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The barcode view gets the key event first; only keys it does not consume fall through to
        // the default Activity handling.
        return mDBV.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onTorchOn() {
        // The tag mirrors the torch state for switchFlashlight; the icon shows the opposite
        // action, so flash_off appears while the torch is on.
        mIvFlash.setTag("on");
        mIvFlash.setImageResource(R.drawable.flash_off);
    }

    @Override
    public void onTorchOff() {
        mIvFlash.setTag("off");
        mIvFlash.setImageResource(R.drawable.flash_on);
    }

    private boolean hasFlash() {
        return getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    private boolean isFlashOpen() {
        Camera camera = Camera.open();
        Camera.Parameters mParameters = camera.getParameters();
        if (mParameters.getFlashMode().equals("torch")) {
            return true;
        } else {
            return false;
        }
    }

    public void switchFlashlight(View view) {
        // Only the tag "off" turns the torch on; any other tag, including null, turns it off.
        if("off".equals(mIvFlash.getTag())) {
            mDBV.setTorchOn();
        } else {
            //关闭闪光灯
            mDBV.setTorchOff();
        }
    }

    private void startScanLineAnimator() {
        if(!stateListenerAdded && mDBV != null && mDBV.getBarcodeView() != null) {
            stateListenerAdded = true;
            // Only previewSized does anything; the other callbacks are empty.
            mDBV.getBarcodeView().addStateListener(new CameraPreview.StateListener() {
                @Override
                public void previewStarted() {
                }
                @Override
                public void previewStopped() {
                }
                @Override
                public void cameraError(Exception error) {
                }
                @Override
                public void cameraClosed() {
                }
                @Override
                public void previewSized() {
                    // From here on, a later connectivity change can also start the line, because
                    // updateCurrentConnectionState rechecks this flag.
                    previewSized = true;
                    if (isConnected) {
                        startScanLineAnimatorHandle();
                    }
                }
            });
        }
    }

    private void startScanLineAnimatorHandle() {
        // All three conditions must hold: preview sized, no running animation, and a framing rect
        // present.
        if (this.previewSized && mHorAnimation == null && mDBV.getBarcodeView().getFramingRect() != null) {
            ViewGroup.LayoutParams l = mIvScanLine.getLayoutParams();
            // The line is 10dp wider than the framing rect so it overhangs the scan window
            // slightly.
            l.width = mDBV.getBarcodeView().getFramingRect().width() + AndroidUtilities.dp(10);
            mIvScanLine.setLayoutParams(l);
            mIvScanLine.setVisibility(View.VISIBLE);
            int left = mDBV.getBarcodeView().getFramingRect().left;
            int right = mDBV.getBarcodeView().getFramingRect().right;
            int top = mDBV.getBarcodeView().getFramingRect().top;
            int bottom = mDBV.getBarcodeView().getFramingRect().bottom;
            if (mIvFlash != null && this.hasFlash()) {
                mIvFlash.setVisibility(View.VISIBLE);
                // Sets the tag to "off" so the first tap on the button turns the torch on.
                onTorchOff();
                // Centres the button under the frame: with left 100, right 500 and a button 48 px
                // wide, x = 300 - 24 = 276, and y is 60dp below the frame's bottom.
                setLayout(mIvFlash, (right+left)/2-mIvFlash.getWidth()/2, bottom+AndroidUtilities.dp(60));
            }
            // The x delta is the same at both ends, so the line only sweeps vertically, from 4dp
            // above the frame top to 5dp above its bottom, repeating every 3 seconds.
            mHorAnimation = new TranslateAnimation(left - AndroidUtilities.dp(5), left - AndroidUtilities.dp(5), top - AndroidUtilities.dp(4), bottom - AndroidUtilities.dp(5));
            mHorAnimation.setDuration(3000);
            mHorAnimation.setRepeatCount(Animation.INFINITE);
            mIvScanLine.setAnimation(mHorAnimation);
            mHorAnimation.startNow();
        }
    }

    /**
     * Places the view with left and top margins inside a RelativeLayout parent, keeping the width
     * and height of its current layout params.
     */
    public static void setLayout(View view, int left, int top) {
        ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
        margin.setMargins(left, top, margin.width + left, margin.height + top);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(margin);
        view.setLayoutParams(layoutParams);
    }

    /**
     * The null checks let this run both on connectivity loss and in onDestroy, in any order and
     * more than once.
     */
    private void stopScanLineAnimatorHandle() {
        if (mHorAnimation != null) {
            mHorAnimation.cancel();
            mHorAnimation = null;
        }
        if (mIvScanLine != null) {
            mIvScanLine.setVisibility(View.GONE);
        }
    }

    class NetworkChangeReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectionManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();
            // A connection counts only if an active network exists and reports itself available.
            if (networkInfo != null && networkInfo.isAvailable()) {
                isConnected = true;
            } else {
                isConnected = false;
            }
            updateCurrentConnectionState();
        }
    }

}
