/*
 * Builds and launches Umeng ShareAction requests for one platform and one content style. The
 * platform is either picked on ShareBoardDialog or passed in directly. Both entry points store the
 * context, style and ShareInfo in instance fields, putting an empty ShareInfo in place of null,
 * and then shareStyle dispatches on the style string to a builder. Each builder wraps content from
 * those fields and from DefaultContent in a Umeng media object. It casts the stored context to
 * Activity and reports the outcome through the shared shareListener, which only shows toasts.
 */
package com.dalvonex.tbox.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMEmoji;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.media.UMusic;
import com.umeng.socialize.utils.SocializeUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareManager {
    /**
     * Must be an Activity whenever a share runs, because every builder casts it; the listener's
     * toasts also use it.
     */
    private Context mContext;
    /**
     * Set by shareByMedia directly, or by the board callback when the user taps a platform.
     */
    private SHARE_MEDIA share_media;
    private Dialog shareBoardDialog;

    private ShareInfo mShareInfo;// 分享的数据
    /**
     * Both entry points overwrite this default before any share runs.
     */
    private String mStyle = StyleUtil.TEXT;
    @SuppressLint("StaticFieldLeak")
    private static ShareManager mInstance;

    /**
     * Each call builds a fresh instance and replaces the static one, so fields from an earlier
     * share never reach the returned object.
     */
    public static ShareManager getInstance() {
        mInstance = new ShareManager();
        return mInstance;
    }

    // 打开分享dialog
    public void openShareBoard(Context context, String shareStyle, ShareInfo shareInfo) {
        mContext = context;
        mStyle = shareStyle;
        mShareInfo = shareInfo;
        if (mShareInfo == null) {
            mShareInfo = new ShareInfo();
        }
        // The callback runs later on a board tap. It sets share_media and then dispatches on the
        // style and ShareInfo already stored by this call.
        shareBoardDialog = new ShareBoardDialog(mContext, new ShareBoardDialog.onClickCallback() {
            @Override
            public void onShare(SHARE_MEDIA mediaType) {
                share_media = mediaType;//设置分享平台
                shareStyle();
            }
        });
        shareBoardDialog.show();
    }

    public void closeShareBoard() {
        // Does nothing when no board was opened on this instance or it is already closed.
        if (shareBoardDialog != null && shareBoardDialog.isShowing()) {
            shareBoardDialog.dismiss();
        }
    }

    /**
     * Skips the board and shares straight to the given platform with the given style.
     */
    public void shareByMedia(Context context, SHARE_MEDIA shareMedia, String shareStyle, ShareInfo shareInfo) {
        mContext = context;
        share_media = shareMedia;
        mStyle = shareStyle;
        mShareInfo = shareInfo;
        if (mShareInfo == null) {
            mShareInfo = new ShareInfo();
        }
        shareStyle();
    }

    private void shareStyle() {
        // TEXT is checked with startsWith before the TEXTANDIMAGE equality test, so any style
        // beginning with StyleUtil.TEXT reaches shareText first. A style that matches no branch
        // shares nothing and gives no feedback.
        if (mStyle.startsWith(StyleUtil.TEXT)) {//纯文本
            shareText();
        } else if (mStyle.equals(StyleUtil.IMAGELOCAL)) {//本地图片
            shareImageLocal();
        } else if (mStyle.equals(StyleUtil.IMAGEURL)) {//网络图片
            shareImageNet();
        } else if (mStyle.startsWith(StyleUtil.WEB00.substring(0, 2))) {//链接
            shareUrl();
        } else if (mStyle.startsWith(StyleUtil.MUSIC00.substring(0, 2))) {//音乐
            shareMusic();
        } else if (mStyle.startsWith(StyleUtil.VIDEO00.substring(0, 2))) {//视频
            shareVideo();
        } else if (mStyle.equals(StyleUtil.TEXTANDIMAGE)) {
            shareTextAndImage();
        } else if (mStyle.equals(StyleUtil.MINAPP)) {//小程序
            shareMINApp();
        } else if (mStyle.equals(StyleUtil.EMOJI)) {//gif
            shareEmoji();
        } else if (mStyle.equals(StyleUtil.FILE)) {
            shareFile();
        } else if (mStyle.equals(StyleUtil.MULIMAGE)) {
            shareMulImage();
        }
    }

    //纯文本
    private void shareText() {
        new ShareAction((Activity) mContext)
                .withText(mShareInfo.getText())
                .setPlatform(share_media)
                .setCallback(shareListener).share();
    }

    //本地图片
    private void shareImageLocal() {  //分享大图和缩略图
        // Uses the packaged logo as the image, so ShareInfo's image URL is ignored for this style.
        UMImage image = new UMImage(mContext, DefaultContent.logoResId);
        UMImage thumb = new UMImage(mContext, DefaultContent.thumbResId);
        image.setThumb(thumb);
        new ShareAction((Activity) mContext)
                .withMedia(image)
                .setPlatform(share_media)
                .setCallback(shareListener).share();
    }

    //网络图片
    private void shareImageNet() {
        // The full image comes from the ShareInfo URL, but the thumbnail is always the packaged
        // resource.
        UMImage image = new UMImage(mContext, mShareInfo.getImageUrl());//网络图片
        UMImage thumb = new UMImage(mContext, DefaultContent.thumbResId);
        image.setThumb(thumb);
        new ShareAction((Activity) mContext)
                .withMedia(image)
                .setPlatform(share_media)
                .setCallback(shareListener).share();

    }

    //分享链接
    private void shareUrl() {
        UMWeb web = new UMWeb(mShareInfo.getUrl());
        web.setTitle(mShareInfo.getTitle());//标题
        String url = mShareInfo.getImageUrl();
        // An empty or null imageUrl falls back to the packaged thumbnail; otherwise the same URL
        // serves as the thumbnail.
        UMImage thumb = TextUtils.isEmpty(url) ? new UMImage(mContext, DefaultContent.thumbResId) : new UMImage(mContext, url);
        web.setThumb(thumb);  //缩略图
        web.setDescription(mShareInfo.getText());//描述
        new ShareAction((Activity) mContext)
                .withMedia(web)
                .setPlatform(share_media)
                .setCallback(shareListener)
                .share();
    }

    //分享音乐
    private void shareMusic() {
        // getMusicUrl supplies the audio, while getUrl below becomes the link the music card
        // opens.
        UMusic music = new UMusic(mShareInfo.getMusicUrl());
        music.setTitle(mShareInfo.getTitle());		//音乐标题
        UMImage thumb = new UMImage(mContext, DefaultContent.thumbResId);
        music.setThumb(thumb);  //缩略图
        music.setDescription(mShareInfo.getText());//描述
        music.setmTargetUrl(mShareInfo.getUrl());
        new ShareAction((Activity) mContext)
                .withMedia(music)
                .setPlatform(share_media)
                .setCallback(shareListener)
                .share();
    }

    //分享视频
    private void shareVideo() {
        UMVideo video = new UMVideo(mShareInfo.getVideoUrl());
        UMImage thumb = new UMImage(mContext, DefaultContent.thumbResId);
        video.setThumb(thumb);
        video.setTitle(mShareInfo.getTitle());
        video.setDescription(mShareInfo.getText());
        new ShareAction((Activity) mContext)
                .withMedia(video)
                .setPlatform(share_media)
                .setCallback(shareListener).share();
    }

    //分享文本加图片
    private void shareTextAndImage() {
        // Text comes from ShareInfo, but the image is the packaged logo.
        UMImage image = new UMImage(mContext, DefaultContent.logoResId);
        UMImage thumb = new UMImage(mContext, DefaultContent.thumbResId);
        image.setThumb(thumb);
        new ShareAction((Activity) mContext)
                .withText(mShareInfo.getText())		//添加文本
                .withMedia(image)
                .setPlatform(share_media)
                .setCallback(shareListener)
                .share();
    }

    private void shareMulImage() {
        UMImage image = new UMImage(mContext, DefaultContent.logoResId);
        UMImage thumb = new UMImage(mContext, DefaultContent.thumbResId);
        image.setThumb(thumb);
        // Both images come from the same resources; withMedias receives them as two separate
        // items.
        UMImage image2 = new UMImage(mContext, DefaultContent.logoResId);
        UMImage thumb2 = new UMImage(mContext, DefaultContent.thumbResId);
        image2.setThumb(thumb2);

        new ShareAction((Activity) mContext)
                .withText(mShareInfo.getText())		//添加文本
                .withMedias(image, image2)
                .setPlatform(share_media)
                .setCallback(shareListener)
                .share();
    }

    private void shareFile() {
        // The file lives in app-private storage under a fixed name and is reused across calls,
        // created only on first use.
        File file = new File(mContext.getFilesDir(), "test.txt");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // 文件为空时写入默认内容
        if (SocializeUtils.File2byte(file).length <= 0) {
            String s = "【电报圈】分享";
            // getBytes uses the platform's default charset for the Chinese text.
            byte[] b = s.getBytes();

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                fos.write(b);
                fos.flush();
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The file is sent with ShareInfo's text as the body and its title as the subject.
        new ShareAction((Activity) mContext).withFile(file)
                .withText(mShareInfo.getText())
                .withSubject(mShareInfo.getTitle())
                .setPlatform(share_media)
                .setCallback(shareListener)
                .share();
    }

    //分享动图
    private void shareEmoji() {
        // A fixed network image is used for this style; nothing from ShareInfo is read here.
        String emojiUrl = "http://img5.imgtn.bdimg.com/it/u=2749190246,3857616763&fm=21&gp=0.jpg"; // 网络地址
        UMEmoji umEmoji = new UMEmoji(mContext, emojiUrl);
        UMImage thumb = new UMImage(mContext, DefaultContent.thumbResId);
        umEmoji.setThumb(thumb);
        new ShareAction((Activity) mContext)
                .withMedia(umEmoji)
                .setPlatform(share_media)
                .setCallback(shareListener).share();
    }

    //小程序
    private void shareMINApp() {
        // ShareInfo's url becomes the mini-program card's web link, and the title and text fill
        // its heading and description.
        UMMin umMin = new UMMin(mShareInfo.getUrl());
        UMImage thumb = new UMImage(mContext, DefaultContent.thumbResId);
        umMin.setThumb(thumb);// 缩略图
        umMin.setTitle(mShareInfo.getTitle());   // 标题
        umMin.setDescription(mShareInfo.getText());// 描述
        umMin.setPath("pages/page10007/page10007");//设置小程序页面路径
        // 小程序原始id
        umMin.setUserName("YOUR_MINI_PROGRAM_ID");
        new ShareAction((Activity) mContext)
                .withMedia(umMin)
                .setPlatform(share_media)
                .setCallback(shareListener)//回调监听器
                .share();
    }

    /**
     * One listener is shared by every builder. Its toasts use mContext, so they appear in the
     * context from the latest call on this instance.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA share_media) {
            // The favorite target is matched by name and gets its own saved message instead of the
            // success text.
            if (share_media.name().equals("WEIXIN_FAVORITE")) {
                Toast.makeText(mContext, share_media + " 收藏成功啦", Toast.LENGTH_SHORT).show();
            } else {
                // The platforms listed here get no success toast; every other platform gets one,
                // showing the enum name.
                if (share_media != SHARE_MEDIA.MORE && share_media != SHARE_MEDIA.SMS
                        && share_media != SHARE_MEDIA.EMAIL
                        && share_media != SHARE_MEDIA.FLICKR
                        && share_media != SHARE_MEDIA.FOURSQUARE
                        && share_media != SHARE_MEDIA.TUMBLR
                        && share_media != SHARE_MEDIA.POCKET
                        && share_media != SHARE_MEDIA.PINTEREST

                        && share_media != SHARE_MEDIA.INSTAGRAM
                        && share_media != SHARE_MEDIA.GOOGLEPLUS
                        && share_media != SHARE_MEDIA.YNOTE
                        && share_media != SHARE_MEDIA.EVERNOTE) {
                    Toast.makeText(mContext, share_media + " 分享成功啦", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            // The same platform list is excluded from the failure toast; the Throwable is not
            // shown or logged.
            if (share_media != SHARE_MEDIA.MORE && share_media != SHARE_MEDIA.SMS
                    && share_media != SHARE_MEDIA.EMAIL
                    && share_media != SHARE_MEDIA.FLICKR
                    && share_media != SHARE_MEDIA.FOURSQUARE
                    && share_media != SHARE_MEDIA.TUMBLR
                    && share_media != SHARE_MEDIA.POCKET
                    && share_media != SHARE_MEDIA.PINTEREST

                    && share_media != SHARE_MEDIA.INSTAGRAM
                    && share_media != SHARE_MEDIA.GOOGLEPLUS
                    && share_media != SHARE_MEDIA.YNOTE
                    && share_media != SHARE_MEDIA.EVERNOTE) {
                Toast.makeText(mContext, share_media + " 分享失败啦", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            // Cancellation toasts on every platform with no exclusions, and uses the long duration
            // unlike the other outcomes.
            Toast.makeText(mContext, "分享取消了", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

    };
}
