/*
 * Hosts a web page in a WebView fragment, taking the URL and optional title from its arguments,
 * and reports new-user guide progress to the server when a guide page finishes loading. createView
 * inflates the layout and registers mGuideAPICallback before init wires the WebView, and
 * onFragmentDestroy unregisters it. init derives the guide step from the URL and seeds the shared
 * mShareInfo with that URL. The title is added to mShareInfo later, when the page reports it. The
 * share button does nothing until mWebOnPageFinished is set by the first finished load. Links with
 * the tbox scheme are handed to the system instead of being loaded.
 */
package com.dalvonex.tbox.web;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.dalvonex.tbox.contact.api.entity.Result;
import com.dalvonex.tbox.guide.UserPhaseData;
import com.dalvonex.tbox.guide.api.GuideAPICallback;
import com.dalvonex.tbox.guide.api.GuideAPIManager;
import com.dalvonex.tbox.share.ShareInfo;
import com.dalvonex.tbox.share.ShareManager;
import com.dalvonex.tbox.share.StyleUtil;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;

/**
 * 浏览器
 */
public class BrowserGuideFragment extends BaseFragment {

    //新手引导
    public final static String NOVICE_GUIDANCE_URL_STEP_1 = "http://guide.example/xiaobai";
    /**
     * The fragment variants only matter for loading; step detection in init uses contains on the
     * step 1 base, so all three of these map to step 1.
     */
    public final static String NOVICE_GUIDANCE_URL_STEP_1_1 = NOVICE_GUIDANCE_URL_STEP_1 + "/#0";
    public final static String NOVICE_GUIDANCE_URL_STEP_1_2 = NOVICE_GUIDANCE_URL_STEP_1 + "/#190";
    public final static String NOVICE_GUIDANCE_URL_STEP_1_3 = NOVICE_GUIDANCE_URL_STEP_1+"/#400";
    /**
     * Any URL containing this base maps to step 2, including both the KYC and the ICO pages below.
     */
    public final static String NOVICE_GUIDANCE_URL_STEP_2 = "https://portal.example";
    //KYC验证
    public final static String NOVICE_GUIDANCE_URL_STEP_2_1 = NOVICE_GUIDANCE_URL_STEP_2+"/kyc.zh.html";
    //ICO认购
    public final static String NOVICE_GUIDANCE_URL_STEP_2_2 = NOVICE_GUIDANCE_URL_STEP_2+"/ico/zh.html";
    /**
     * This URL starts with the step 1 base, so init classifies it as step 1, not 3.
     */
    public final static String NOVICE_GUIDANCE_URL_STEP_3 = "http://guide.example/xiaobai/hotgroups.html";


    /**
     * Argument keys for the Bundle built by openUrl and read back in init.
     */
    public final static String WEB_URL = "url";
    public final static String WEB_TITLE = "title";
    Context mContext;
    ProgressBar mProgressBar;
    BridgeWebView mWebView;
    ShareInfo mShareInfo;
    /**
     * Set on the first finished load and never reset, so sharing stays enabled even while later
     * pages load.
     */
    boolean mWebOnPageFinished = false;
    ShareManager mShareManager;
    /**
     * Menu item id, distinguished from the -1 id that onItemClick treats as the back button.
     */
    final int BUTTON_SHARE = 0;
    TLRPC.User mUser;


    public BrowserGuideFragment(Bundle bundle) {
        super(bundle);
    }

    /**
     * Shared singleton, so the callback registered in createView must be removed in
     * onFragmentDestroy.
     */
    GuideAPIManager mGuideAPIManager = GuideAPIManager.getInstance();

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        //移除
        mGuideAPIManager.unregisterCallback(mGuideAPICallback);
    }

    @Override
    public View createView(Context context) {
        mUser = UserConfig.getCurrentUser();
        mContext = context;

        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.createMenu().addItem(BUTTON_SHARE, context.getString(R.string.share));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Back first walks the WebView's history and closes the fragment only when there
                // is none.
                if (id == -1) {
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                    } else {
                        finishFragment();
                    }
                }else if (id == BUTTON_SHARE){
                    if (mWebOnPageFinished) {
                        if (mShareManager == null) {
                            mShareManager = ShareManager.getInstance();
                        }
                        mShareManager.openShareBoard(mContext, StyleUtil.WEB10, mShareInfo);
                    }
                }
            }
        });


        fragmentView = View.inflate(context, R.layout.fragment_browser, null);
        // Registered before init starts the first load, so a phase result arriving afterwards is
        // delivered here.
        mGuideAPIManager.registerCallback(mGuideAPICallback);

        // init looks views up in fragmentView, so it must run after the inflate above.
        init();

        return fragmentView;
    }

    /**
     * Stores the phase locally only when the server returned a non-null result; errors are
     * silently dropped.
     */
    GuideAPICallback mGuideAPICallback = new GuideAPICallback() {

        @Override
        public void onSetUserPhaseFinish(Result result,String phaseName, int phase) {
            //保存已经完成的引导
            if (result != null){
                UserPhaseData.savePhase(phaseName, phase);
            }

        }

        @Override
        public void onError(int unified_code, String unified_msg) {

        }
    };

    private void init() {
        // A missing argument becomes "", which then loads an empty URL and leaves step at -1.
        String weburl = getArguments().getString(WEB_URL, "");
        String webTitle = getArguments().getString(WEB_TITLE, "");

        actionBar.setTitle(webTitle);
        //是否展示页面标题
        boolean isTitleEmpty = TextUtils.isEmpty(webTitle);
        boolean isUrlEmpty = TextUtils.isEmpty(weburl);
        //第几步引导
        int step = -1;
        if (!isUrlEmpty) {
            if (weburl.contains(NOVICE_GUIDANCE_URL_STEP_1)) {
               step = 1;
            }else if (weburl.contains(NOVICE_GUIDANCE_URL_STEP_2)) {
                step = 2;
            }
        }

        mShareInfo = new ShareInfo();
        mShareInfo.setUrl(weburl);


        mProgressBar = fragmentView.findViewById(R.id.progress);
        mWebView = fragmentView.findViewById(R.id.web_browser);

        // Final copy so the anonymous WebViewClient can capture the step.
        final int phase = step;

        mWebView.setWebViewClient(new BridgeWebViewClient() {

            // Pre-Lollipop overload; both overloads route the URI through
            // myShouldOverrideUrlLoading so tbox links are caught on every API level.
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                Uri uri = Uri.parse(url);
                if (myShouldOverrideUrlLoading(uri)) {
                    return true;
                }

                return super.shouldOverrideUrlLoading(webView, url);
            }

            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
                Uri uri = request.getUrl();
                if (myShouldOverrideUrlLoading(uri)) {
                    return true;
                }

                return super.shouldOverrideUrlLoading(webView, request);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageFinished fires for each page loaded here, so the phase request below can
                // be sent more than once.
                mWebOnPageFinished = true;
                if (url != null) {
                    // 去除m.jinse.com底部那个栏
                    if (url.contains("m.jinse.com")) {
                        mWebView.loadUrl("javascript:" + "document.getElementsByClassName(\"appfixed\")[0].remove()");
                    }else if(-1 != phase){
                        setUserPhaseRequest(phase);
                    }
                }
            }
        });

        mWebView.setWebChromeClient(new BridgeWebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                mProgressBar.setProgress(progress);
                // Hides the bar once loading reaches 100 and shows it again when a new load
                // reports less.
                mProgressBar.setVisibility(progress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The page title serves as both the share title and the share text.
                mShareInfo.setTitle(title);
                mShareInfo.setText(title);
                if (isTitleEmpty){
                    actionBar.setTitle(title);
                }
                super.onReceivedTitle(view, title);
            }
        });

        mWebView.loadUrl(weburl);
    }

    /**
     * 更新用户的引导程度
     * @param phase 第几步
     */
    private void setUserPhaseRequest(int phase) {
        // The result comes back asynchronously through mGuideAPICallback.onSetUserPhaseFinish.
        mGuideAPIManager.setUserPhase(phase);
    }

    /**
     * tbox scheme 交给系统处理，其他返回 false
     */
    private boolean myShouldOverrideUrlLoading(Uri uri) {
        String scheme = uri.getScheme();
        // TextUtils.equals tolerates a null scheme, and the comparison is case-sensitive, so only
        // a lowercase "tbox" scheme is intercepted.
        if (TextUtils.equals(scheme, "tbox")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Needed because the activity is started from the application context rather than an
            // Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ApplicationLoader.applicationContext.startActivity(intent);
            return true;
        }

        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwarded so the WebView resumes and pauses its work with the fragment.
        mWebView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    public static void openUrl(BaseFragment baseFragment, String webUrl) {
        // Passing "" means no title is stored, so the page's own title fills the action bar.
        openUrl(baseFragment, webUrl, "");
    }


    public static void openUrl(BaseFragment baseFragment, String webUrl, String webTitle) {
        Bundle bundle = new Bundle();
        bundle.putString(BrowserGuideFragment.WEB_URL, webUrl);
        // An empty title is left out of the Bundle, and init's "" default then applies.
        if (!TextUtils.isEmpty(webTitle)) {
            bundle.putString(BrowserGuideFragment.WEB_TITLE, webTitle);
        }
        baseFragment.presentFragment(new BrowserGuideFragment(bundle));
    }


}
