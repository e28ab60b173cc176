/*
 * Shows a modal dialog with agreement and permission text in which two bracketed titles become
 * tappable links, plus reject and accept buttons whose clicks are forwarded to a listener. The
 * factory builds the dialog with a style looked up by name, and onCreate then inflates the layout,
 * fills the text from string resources and wires the buttons. Each link gets its URL when the text
 * is built, using a value configured by the game if there is one and a built-in default otherwise,
 * and opens it in an in-app web activity. The back key and outside taps do not close it, so the
 * user leaves through the two buttons.
 */
package com.mk.game.union.sdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.mk.game.union.sdk.common.utils_base.utils.DynamicResource;
import com.mk.game.union.sdk.common.utils_base.utils.XmlUtil;
import com.mk.game.union.sdk.common.utils_business.cache.UnionSDKCache;
import com.mk.game.union.sdk.ui.activity.MKAgreeWebActivity;

import java.util.Locale;

/**
 * 协议弹窗
 *
 */
public class AgreementDialog extends Dialog implements View.OnClickListener {

    /**
     * 隐私政策url
     */
    public static final String URL_PRIVACY_POLICY_DEFAULT = "https://docs.example/%s/privacyPolicy.html";
    /**
     * 用户协议url
     */
    public static final String URL_USER_AGREEMENT_DEFAULT = "https://docs.example/userAgreement.html";

    private Context mContext;
    private LayoutInflater mInflater;
    // 拒绝按钮
    private Button mBtnReject;
    // 同意按钮
    private Button mBtnAgree;
    /**
     * May be null; onClick checks it before each callback, so a dialog without a listener just
     * dismisses.
     */
    private AgreementDialogListener mListener;

    public AgreementDialog(Context context, int themeResId, AgreementDialogListener listener) {
        super(context, themeResId);
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mListener = listener;
    }

    /**
     * 创建协议弹窗
     */
    public static AgreementDialog createAgreementDialog(Context context, AgreementDialogListener listener) {
        // The style id is resolved from its resource name at runtime through DynamicResource.
        return new AgreementDialog(context, DynamicResource.style(context, "monkey_union_style_common_dialog"), listener);
    }

    @Override
    public void show() {
        //设置弹窗不可获取焦点（沉浸式）
        Window window = getWindow();
        if (window != null) {
            // The flag is cleared again right after super.show(), so the shown dialog can still
            // take focus and receive key events such as the back key handled in onKeyDown.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        super.show();
        //取消弹窗不可获取焦点（沉浸式）
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Together with onKeyDown consuming back, this leaves the buttons as the user's way to
        // close the dialog.
        setCanceledOnTouchOutside(false);
        View contentView = mInflater.inflate(DynamicResource.layout(mContext, "monkey_union_dialog_agreement"), null);
        setContentView(contentView);
        // findViewById on a dialog searches its content view, so these lookups must come after
        // setContentView.
        TextView tvAgreementContent = findViewById(DynamicResource.id(mContext, "monkey_union_tv_agreement_content"));
        // The three strings are joined with blank lines between them. The link titles are searched
        // for only in the first string, and that works because it comes first in the joined text,
        // so its offsets are the same there.
        tvAgreementContent.setText(getAgreementTips(
                DynamicResource.getString(mContext, "monkey_union_string_agreement_tips"),
                DynamicResource.getString(mContext, "monkey_union_string_permission_tips"),
                DynamicResource.getString(mContext, "monkey_union_string_permission_content")));
        // ClickableSpan taps reach their onClick only through a movement method like this; without
        // it the links are drawn but do nothing.
        tvAgreementContent.setMovementMethod(LinkMovementMethod.getInstance());//使超链接生效
        tvAgreementContent.setHighlightColor(mContext.getResources().getColor(android.R.color.transparent)); //设置点击后的颜色为透明
        mBtnReject = findViewById(DynamicResource.id(mContext, "monkey_union_btn_reject"));
        mBtnAgree = findViewById(DynamicResource.id(mContext, "monkey_union_btn_agree"));

        mBtnReject.setOnClickListener(this);
        mBtnAgree.setOnClickListener(this);
    }

    /**
     * 获取协议提示区信息
     */
    private SpannableStringBuilder getAgreementTips(String agreementTips, String permissionTips, String permissionContent) {
        StringBuilder tipsBuilder = new StringBuilder();
        tipsBuilder.append(agreementTips);
        tipsBuilder.append("\n\n");
        tipsBuilder.append(permissionTips);
        tipsBuilder.append("\n\n");
        tipsBuilder.append(permissionContent);

        // Formatting with a single %s just turns the builder into a String; all span offsets below
        // refer to that text.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(String.format("%s", tipsBuilder));
        String keyUser = "《用户协议》";

        //设置可点击
        int userAgreementStart = agreementTips.indexOf(keyUser);

        // The URL is fixed now, when the text is built, so a configuration change after onCreate
        // is not seen by this dialog instance.
        ClickableSpanImpl clickSpanUserAgreement = new ClickableSpanImpl(mContext, getUrlUserAgreement(), new ClickableSpanImpl.ClickCallback() {

            @Override
            public void onClick(String url) {
                MKAgreeWebActivity.startActivity(mContext, "用户协议", url);
            }
        });
        // The span covers the title including its brackets. For example, a start of 10 gives the
        // range 10 to 16, because the key is six characters long.
        spannableStringBuilder.setSpan(clickSpanUserAgreement, userAgreementStart, userAgreementStart + keyUser.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        String keyPrivacy = "《隐私政策》";
        int privacyStart = agreementTips.indexOf(keyPrivacy);
        ClickableSpanImpl clickSpanPrivacy = new ClickableSpanImpl(mContext, getUrlPrivacyPolicy(), new ClickableSpanImpl.ClickCallback() {
            @Override
            public void onClick(String url) {
                MKAgreeWebActivity.startActivity(mContext, "隐私政策", url);
            }
        });
        spannableStringBuilder.setSpan(clickSpanPrivacy, privacyStart, privacyStart + keyPrivacy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        //前景色
        spannableStringBuilder.setSpan(
                new ForegroundColorSpan(DynamicResource.getColor(mContext, "monkey_union_color_gray")),
                tipsBuilder.indexOf(permissionContent), tipsBuilder.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        return spannableStringBuilder;
    }

    /**
     * 获取由游戏方配置的用户协议URL
     */
    private String getUrlUserAgreement() {
        // A missing or empty configured value falls back to the default, because TextUtils.isEmpty
        // treats null and "" alike.
        String userAgreementUrl = XmlUtil.getStringValue(getContext(), "MK_UNION_URL_USER_AGREEMENT");
        if (!TextUtils.isEmpty(userAgreementUrl)) {
            return userAgreementUrl;
        }
        return URL_USER_AGREEMENT_DEFAULT;
    }

    /**
     * 获取由游戏方配置的隐私政策URL
     */
    private String getUrlPrivacyPolicy() {
        String privacyPolicyUrl = XmlUtil.getStringValue(getContext(), "MK_UNION_URL_PRIVACY_POLICY");
        if (!TextUtils.isEmpty(privacyPolicyUrl)) {
            return privacyPolicyUrl;
        }
        // The default privacy URL has one %s, which is filled with the cached game id so that each
        // game points at its own policy path.
        return String.format(Locale.getDefault(), URL_PRIVACY_POLICY_DEFAULT, UnionSDKCache.getInstance().getGameId());
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by view id. dismiss runs before the listener, so the dialog is
        // already closing when the listener reacts, for example by opening another screen.
        if (v.getId() == mBtnReject.getId()) {
            dismiss();
            if (mListener != null) {
                mListener.onClickReject();
            }
        } else if (v.getId() == mBtnAgree.getId()) {
            dismiss();
            if (mListener != null) {
                mListener.onClickAgree();
            }
        }
    }

    /**
     * 屏蔽物理返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 拦截返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes back, so super is not reached and the dialog stays open;
            // every other key goes to the default handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public interface AgreementDialogListener {
        void onClickReject();

        void onClickAgree();
    }

    /**
     * 点击文本
     */
    private static class ClickableSpanImpl extends ClickableSpan {

        // 点击文本回调接口
        public interface ClickCallback {
            void onClick(String url);
        }

        /**
         * The context is used here only to look up the link colour when the span is drawn.
         */
        private Context mContext;
        private String mUrl;
        private ClickCallback mCallback;

        public ClickableSpanImpl(Context context, String url, ClickCallback callback) {
            this.mContext = context;
            this.mUrl = url;
            this.mCallback = callback;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The super call sets the link colour and underline on the paint, and the colour is
            // then replaced with the main theme colour while the underline stays.
            super.updateDrawState(ds);
            //设置文本的颜色
            ds.setColor(DynamicResource.getColor(mContext, "monkey_union_color_main"));
        }

        @Override
        public void onClick(View widget) {
            // A null callback makes the tap do nothing.
            if (mCallback != null) {
                //打开要显示的URL
                mCallback.onClick(mUrl);
            }
        }
    }
}
