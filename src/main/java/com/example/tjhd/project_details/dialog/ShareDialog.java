/*
 * Bottom-anchored share dialog with three share targets and a close button. onCreate sets the
 * layout, blocks back-key and outside-touch dismissal, and stretches the window to full width at
 * the bottom with a transparent background. It then runs initView, initData and initViewOper in
 * that order, because the listeners need the views already found. Each share target records a
 * statistics event and stops with a toast if url is empty. Otherwise it builds a UMWeb with title,
 * thumbnail and description, sends it through ShareAction with the static shareListener, and
 * dismisses the dialog.
 */
package com.example.tjhd.project_details.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.base.BaseInterface;
import com.example.base.Util;
import com.example.statistics.StatisticsBase;
import com.example.tjhd.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.Serializable;

/** 分享 **/
public class ShareDialog extends AlertDialog implements BaseInterface, Serializable {

    private Activity act;
    /**
     * Set once in the constructor. The click handlers call isEmpty or equals on url, shareImage
     * and type, so these three must be non-null.
     */
    private final String title,url,shareImage,description,type;
    private LinearLayout mLinearWx,mLinearPyq,mLinearQq;
    TextView mButton;

    /**
     * The image argument is stored as shareImage; an empty string makes the first two targets fall
     * back to a bundled drawable.
     */
    public ShareDialog(Activity act,String title,String url,String image,String description,String type) {
        super(act);
        this.act = act;
        this.title = title;
        this.url = url;
        this.shareImage = image;
        this.description = description;
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_dialog);
        // The dialog closes only through mDismiss, called from a share target or from mButton.
        setCancelable(false);
        //点击屏幕之外，不消失
        setCanceledOnTouchOutside(false);
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            // A transparent window background lets only the layout's own background show around
            // the content.
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // 获取对话框当前的参数值
            WindowManager.LayoutParams params = dialogWindow.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽高可设置具体大小
            params.height = WindowManager.LayoutParams.WRAP_CONTENT; // 宽高可设置具体大小
            params.gravity = Gravity.BOTTOM;
            //参数赋回给对话框
            dialogWindow.setAttributes(params);
        }

        initView();
        initData();
        initViewOper();
    }


    @Override
    public void initView() {
        mLinearWx = findViewById(R.id.share_dialog_wx);
        mLinearPyq = findViewById(R.id.share_dialog_pyq);
        mLinearQq = findViewById(R.id.share_dialog_qq);
        mButton = findViewById(R.id.share_dialog_button);
    }


    @Override
    public void initData() {

    }


    @Override
    public void initViewOper() {
        mLinearWx.setOnClickListener(view -> {

            StatisticsBase.insertData("分享到-微信好友");

            // The statistics event is recorded before this check, so a tap is counted even when
            // the URL is missing.
            if (url.isEmpty()){
                Util.showToast(act,"获取分享地址失败");
                return;
            }

            UMImage image;
            // An empty shareImage falls back to the drawable act_lo; any other value is passed to
            // UMImage as given.
            if (shareImage.isEmpty()){
                image = new UMImage(act, R.drawable.act_lo);
            }else {
                image = new UMImage(act, shareImage);
            }

            UMWeb umWeb = new UMWeb(url);
            umWeb.setTitle(title);
            umWeb.setThumb(image);
            umWeb.setDescription(description);
            new ShareAction(act).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(shareListener).withMedia(umWeb).share();

            mDismiss();
        });

        mLinearPyq.setOnClickListener(view -> {

            StatisticsBase.insertData("分享到-朋友圈");

            if (url.isEmpty()){
                Util.showToast(act,"获取分享地址失败");
                return;
            }

            String title1 = title;
            // Only for this type the Moments title joins title and description, e.g. "A" and "B"
            // give "A-B". The description is still set separately as well.
            if (type.equals("竣工整改单")){
                title1 = title+"-"+description;
            }

            UMImage image;
            if (shareImage.isEmpty()){
                image = new UMImage(act, R.drawable.act_lo);
            }else {
                image = new UMImage(act, shareImage);
            }
            UMWeb umWeb = new UMWeb(url);
            umWeb.setTitle(title1);
            umWeb.setThumb(image);
            umWeb.setDescription(description);
            new ShareAction(act).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(shareListener).withMedia(umWeb).share();

            mDismiss();
        });

        mLinearQq.setOnClickListener(view -> {

            StatisticsBase.insertData("分享到-QQ");

            if (url.isEmpty()){
                Util.showToast(act,"获取分享地址失败");
                return;
            }

            // The QQ target always uses this fixed remote thumbnail and ignores shareImage.
            UMImage image = new UMImage(act, "https://cdn.example/3a67e29f768590c98d918bdbc3108495.png");
            UMWeb umWeb = new UMWeb(url);
            umWeb.setTitle(title);
            umWeb.setThumb(image);
            umWeb.setDescription(description);
            new ShareAction(act).setPlatform(SHARE_MEDIA.QQ).setCallback(shareListener).withMedia(umWeb).share();

            mDismiss();
        });

        mButton.setOnClickListener(view -> mDismiss());
    }



    /** 友盟分享回调 **/
    public static UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            //分享开始的回调
        }
        @Override
        public void onResult(SHARE_MEDIA platform) {
            //分享成功的回调
        }
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            //分享失败的回调
        }
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            //分享取消的回调
        }
    };


    /**
     * The dialog is dismissed right after share() is invoked, without waiting for the share
     * result. The isShowing check keeps repeated calls from dismissing twice.
     */
    private void mDismiss() {
        if (isShowing()) {
            dismiss();
        }
    }

}
