/*
 * Shows a recharge screen for one currency. Creating the view fills the labels, puts the button
 * into its retry state and asks GetWalletAddressApiManager for a deposit address behind a progress
 * dialog. The manager answers through the two View callbacks, and both end in showCopyButton. A
 * non-empty address switches the button to copy mode, reveals the SMS tip and draws a screen-wide
 * QR code off the main thread; otherwise the button stays a retry. The fragment registers as
 * callback in onFragmentCreate, then unregisters it and disposes the QR render in
 * onFragmentDestroy.
 */
package com.dalvonex.tbox.market.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvonex.tbox.market.infoApi.GetWalletAddressApiManager;
import com.dalvonex.tbox.market.infoApi.entry.GetTokenResult;
import com.dalvonex.tbox.market.infoApi.entry.RefreshBalanceEvent;
import com.dalvonex.tbox.util.ToastUtils;
import com.dalvonex.tbox.widget.TBoxProgressDialog;
import com.dalvonex.wallet.util.QRCodeUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarMenu;
import org.telegram.ui.ActionBar.BaseFragment;

public class RechargeCurrencyFragment extends BaseFragment implements View.OnClickListener,
        GetWalletAddressApiManager.View {
    /**
     * Currency name used in every label and sent with each address request.
     */
    String mCurrencyName = "BTC";
    /**
     * Minimum amount printed in the introduction tip; String.valueOf turns it into "0.01".
     */
    float min = 0.01f;
    TextView mCurrencyNameTextView;
    TextView mRechargeTitleTextView;
    TextView mRechargeAddressTextView;
    TextView mMessageTipTextView;
    TextView mCurrencyIntroduceTextView;
    ImageView mQRCodeImageView;
    TextView mCopyButton;
    ClipboardManager mClipboardManager;
    ClipData mClipData;
    TBoxProgressDialog mTBoxProgressDialog;
    /**
     * Subscription of the latest QR render, kept so onFragmentDestroy can cancel it.
     */
    Disposable mDisposable;
    /**
     * Sent together with the currency name on each address request.
     */
    String token = "YOUR_API_TOKEN";

    @Override
    public void onGetWalletAddressFinish(GetTokenResult result) {
        // Only code 0 counts as success; a successful reply with an empty address still ends in
        // retry mode, because showCopyButton tests for emptiness.
        if(result!=null&&result.code==0) showCopyButton(result.address);
        else showCopyButton(null);
    }

    @Override
    public void onError(int code, String text) {
        // Any error code or text leaves the button as a retry.
        showCopyButton(null);
    }

    // What the copy button does: copy the address or retry the request
    enum ButtonTag{
        TAG_COPY,
        TAG_REFRESH
    }
    @Override
    public boolean onFragmentCreate() {
        // Registration has to exist before createView calls startRequest, or the reply would not
        // reach this fragment.
        GetWalletAddressApiManager.getInstance().registerCallback(this);
        return super.onFragmentCreate();
    }

    @Override
    public View createView(Context context) {
        initActionBarMenu();
        initView(context);
        return fragmentView;
    }
    private void initView(Context context) {
        fragmentView = View.inflate(context, R.layout.fragment_recharge_currency, null);
        mCurrencyNameTextView = (TextView) fragmentView.findViewById(R.id.tv_currency_name);
        mRechargeTitleTextView = (TextView) fragmentView.findViewById(R.id.tv_recharge_title);
        mRechargeAddressTextView = (TextView) fragmentView.findViewById(R.id.tv_recharge_address);
        mMessageTipTextView = (TextView) fragmentView.findViewById(R.id.tv_message_tip);
        mCurrencyIntroduceTextView = (TextView)fragmentView. findViewById(R.id.tv_currency_introduce);
        mQRCodeImageView = (ImageView) fragmentView.findViewById(R.id.iv_qr_code);
        mCopyButton = (TextView) fragmentView.findViewById(R.id.btn_copy);
        fragmentView. findViewById(R.id.btn_complete).setOnClickListener(this);
        mCopyButton.setOnClickListener(this);

        mCurrencyNameTextView.setText(mCurrencyName);
        mRechargeTitleTextView.setText(String.format(LocaleController.getString("recharge_address",R.string.recharge_address), mCurrencyName));
        // The tip takes three arguments in order: name, minimum, name again, and is then parsed as
        // HTML.
        mCurrencyIntroduceTextView.setText(Html.fromHtml(String.format(LocaleController.getString("recharge_currency_tip",R.string.recharge_currency_tip),mCurrencyName,String.valueOf(min),mCurrencyName)));
        TLRPC.User user =  UserConfig.getCurrentUser();
        String phone = user != null ? user.phone : null;
        String phoneTail = "";
        // Keeps the last four digits, e.g. "15550001234" gives "1234"; a missing or shorter number
        // leaves an empty tail.
        if(user!=null&&phone!=null&&phone.length()>=4)  phoneTail = phone.substring(phone.length()-4);
        mMessageTipTextView.setText(String.format(LocaleController.getString("address_in_sms",R.string.address_in_sms), phoneTail));
        // Starts in retry state, so a tap before the reply arrives sends the request again.
        showCopyButton(null);
        startRequest();
    }

    private void showCopyButton(String address){
        // Both null and "" mean no address.
        boolean showCopyButton = !TextUtils.isEmpty(address);
        mCopyButton.setText(showCopyButton ? LocaleController.getString("copy_address",R.string.copy_address) :LocaleController.getString("refresh",R.string.refresh) );
        mCopyButton.setTag(showCopyButton ? ButtonTag.TAG_COPY : ButtonTag.TAG_REFRESH);
        mMessageTipTextView.setVisibility(showCopyButton ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps the QR area's space in the layout while it is hidden.
        mQRCodeImageView.setVisibility(showCopyButton ? View.VISIBLE : View.INVISIBLE);
         if(showCopyButton){
             mRechargeAddressTextView.setText(address);
             // subscribeOn moves the just and flatMap steps, and so the QR encoding, to the io
             // scheduler even though it is listed after observeOn; only the bitmap delivery runs
             // on the main thread.
             mDisposable = Observable.just(mRechargeAddressTextView.getText().toString())
                    .flatMap(new Function<String, ObservableSource<Bitmap>>() {
                        @Override
                        public ObservableSource<Bitmap> apply(String content) throws Exception {
                            // A code that could not be drawn (null) leaves the image empty.
                            Bitmap bitmap = encodeBitmap(content);
                            return bitmap == null ? Observable.<Bitmap>empty() : Observable.just(bitmap);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Consumer<Bitmap>() {
                        @Override
                        public void accept(Bitmap bitmap) throws Exception {
                            mQRCodeImageView.setImageBitmap(bitmap);
                        }
                    });

        }
        // Runs for success and failure alike, so every finished request closes the dialog opened
        // by startRequest.
        if(mTBoxProgressDialog!=null) mTBoxProgressDialog.dismiss();

    }

    private void initActionBarMenu() {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle((LocaleController.getString("recharge_currency",R.string.recharge_currency)));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Id -1 is the back button set above; id 0 is the menu item added below.
                if (id == -1) {
                    finishFragment();
                }else if(id==0){
                    presentFragment(new ExtractCurrencyFragment());
                }
            }
        });
        ActionBarMenu menu = actionBar.createMenu();
        menu.addItem(0,LocaleController.getString("historical_records", R.string.historical_records));
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        // Cancels a QR render still running so it cannot touch views after the fragment is gone.
        if(mDisposable!=null&&!mDisposable.isDisposed()){
            mDisposable.dispose();
        }
        GetWalletAddressApiManager.getInstance().unregisterCallback(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_complete:
                 // Shows the PayPasswordDialog and also posts a RefreshBalanceEvent with true
                 // through the default EventBus.
                 showDialog(new PayPasswordDialog(getParentActivity()));
                EventBus.getDefault().post(new RefreshBalanceEvent(true));
                break;
            case R.id.btn_copy:
                // The tag set by showCopyButton decides whether this tap copies or retries.
                ButtonTag tag = (ButtonTag) view.getTag();
                if(ButtonTag.TAG_COPY == tag){
                    // The clipboard service is looked up only on the first copy and reused
                    // afterwards.
                    if(mClipboardManager==null) mClipboardManager = (ClipboardManager) getParentActivity().getSystemService(getParentActivity().CLIPBOARD_SERVICE);
                    // Copies the address as it is currently displayed, not a separately stored
                    // value.
                    mClipData = ClipData.newPlainText("Address", mRechargeAddressTextView.getText().toString());
                    mClipboardManager.setPrimaryClip(mClipData);
                    ToastUtils.show(getParentActivity(),R.string.hasCopy);
                }else{
                    startRequest();
                }
                break;
        }
    }
    private Bitmap encodeBitmap(String content){
        try {
            // The code is square at screen width, e.g. 1080 pixels wide gives a 1080 by 1080
            // bitmap.
            int widthPix=getParentActivity().getResources().getDisplayMetrics().widthPixels;
            return QRCodeUtils.createQRCode(content, widthPix, widthPix);
        }catch (Exception e){

        }
        // Reached when encoding throws; the null turns into an empty stream, so no image is set.
        return null;
    }
    private void startRequest(){
        // One dialog instance is created on first use and shown again on each retry.
        if(mTBoxProgressDialog==null) mTBoxProgressDialog = new TBoxProgressDialog(getParentActivity());
        mTBoxProgressDialog.show("加载中...",false);
        GetWalletAddressApiManager.getInstance().getWalletAddress(mCurrencyName,token);
    }
}
