/*
 * Presents the payment-method chooser for one purchase and starts the chosen payment. onCreate
 * registers the screen with PayActivityCollector and keeps the launching Intent. It then fills the
 * product summary and hides every method row whose Intent extras are missing; both steps rely on
 * initView having already bound the views. A tap hands this activity, the tapped row and the same
 * Intent to JyPayHelper. A successful result in onActivityResult, or a back press, closes every
 * collected pay screen through PayActivityCollector.finishAll.
 */
package com.oblelio.fusionsdk.payment.jyoupay;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblelio.fusionsdk.define.FusionPlatform;
import com.oblelio.fusionsdk.entity.FsPayParams;
import com.oblelio.fusionsdk.helper.FsLocalSaveHelper;
import com.oblelio.fusionsdk.helper.FusionConfigHelper;
import com.oblelio.fusionsdk.helper.JyGameHelper;
import com.oblelio.fusionsdk.listener.FsListener;
import com.oblelio.fusionsdk.payment.PayManagement;
import com.oblelio.fusionsdk.payment.jyoupay.utils.JyPayHelper;
import com.oblelio.fusionsdk.resource.base.BaseActivity;
import com.oblelio.fusionsdk.resource.utils.CustomResourceMgmt;
import com.oblelio.fusionsdk.resource.utils.ResourceString;
import com.oblelio.fusionsdk.resource.utils.ResourceUtils;
import com.oblelio.fusionsdk.util.JyLog;
import com.oblelio.fusionsdk.util.JyUtil;
import com.oblelio.fusionsdk.util.LoadingProgressDialog;

/**
 * 支付方式选择界面
 */
public class MainPaymentActivity extends BaseActivity implements View.OnClickListener {

    //微信支付界面布局
    private LinearLayout weixinPayLayout;
    /**
     * Alipay row; isShowPayLayout hides it when its order extras are incomplete.
     */
    private LinearLayout aliPayLayout;
    private ImageView alipayImageView, wxImageView, alipayRightView;
    //网游一卡通支付界面布局
    private LinearLayout cardPayLayout;
    private ImageView cardImageView;
    private ImageView cardRightView;
    //网银支付界面布局
    private LinearLayout bankPayLayout;
    /**
     * wxRightView is the WeChat row's arrow icon, even though it is declared beside the bank
     * arrow.
     */
    private ImageView bankRightView, wxRightView;
    private ImageView bankImageView;
    //更多支付类型界面布局
    private LinearLayout morePayLayout;
    private LinearLayout actionLayout;
    private TextView payActionDownTextView;
    //当前充值产品信息
    private TextView productTextView, numberTextView, valueTextView, exchangeTextView;
    //传递过来的参数
    private Intent payInfoIntent;
    /**
     * Holds this same activity; it is passed to JyPayHelper and to dialogs as the context.
     */
    private MainPaymentActivity instance;
    /**
     * Read once in onCreate; when it is null, afterPaySDK can only log the result.
     */
    private FsListener fsListener;

    /**
     * The order matters here: the screen registers with the collector before anything else, so a
     * later finishAll from any pay screen also closes it. The Intent must be stored before the two
     * fill-in calls, which read from it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        // Hands the layout's resource name to BaseActivity's overload instead of calling
        // setContentView directly.
        super.onCreate(savedInstanceState, "jy_act_mainpay_layout");
        PayActivityCollector.addActivity(this);
        instance = this;
        payInfoIntent = this.getIntent();
        fsListener = FsLocalSaveHelper.getInstance().getFsListener();
        setProductInfo(payInfoIntent);
        isShowPayLayout(payInfoIntent);
    }

    @Override
    public void initView(View contentRootView) {
        super.initView(contentRootView);
        // Views are found by tag, not by id; findViewWithTag returns null for a missing tag, and
        // the setOnClickListener calls below would then throw.
        this.weixinPayLayout = (LinearLayout) contentRootView.findViewWithTag("jy_paytype_item_wx");
        this.bankPayLayout = (LinearLayout) contentRootView.findViewWithTag("jy_paytype_item_bank");
        this.aliPayLayout = (LinearLayout) contentRootView.findViewWithTag("jy_paytype_item_alipay");
        this.cardPayLayout = (LinearLayout) contentRootView.findViewWithTag("jy_paytype_item_card");
        this.morePayLayout = (LinearLayout) contentRootView.findViewWithTag("jy_paytype_item_more");
        this.actionLayout = (LinearLayout) contentRootView.findViewWithTag("jy_paytype_item_action");
        this.payActionDownTextView = (TextView) contentRootView.findViewWithTag("jy_paytype_action_down_tv");
        this.productTextView = (TextView) contentRootView.findViewWithTag("jy_paytype_product_tv");
        this.numberTextView = (TextView) contentRootView.findViewWithTag("jy_paytype_number_tv");
        this.valueTextView = (TextView) contentRootView.findViewWithTag("jy_paytype_value_tv");
        this.exchangeTextView = (TextView) contentRootView.findViewWithTag("jy_paytype_exchange_tv");

        this.alipayImageView = (ImageView) contentRootView.findViewWithTag("jy_paytype_alipay_logo_iv");
        this.wxImageView = (ImageView) contentRootView.findViewWithTag("jy_paytype_item_wx_logo_iv");
        this.bankImageView = (ImageView) contentRootView.findViewWithTag("jy_paytype_item_bank_logo_iv");
        this.cardImageView = (ImageView) contentRootView.findViewWithTag("jy_paytype_item_card_logo_iv");
        this.alipayRightView = (ImageView) contentRootView.findViewWithTag("jy_paytype_alipay_go_iv");
        this.wxRightView = (ImageView) contentRootView.findViewWithTag("jy_paytype_item_wx_go_iv");
        this.bankRightView = (ImageView) contentRootView.findViewWithTag("jy_paytype_item_bank_go_iv");
        this.cardRightView = (ImageView) contentRootView.findViewWithTag("jy_paytype_item_card_go_iv");

        // Only these five views dispatch to onClick, which tells them apart by reference equality;
        // morePayLayout gets no listener.
        this.weixinPayLayout.setOnClickListener(this);
        this.bankPayLayout.setOnClickListener(this);
        this.aliPayLayout.setOnClickListener(this);
        this.cardPayLayout.setOnClickListener(this);
        this.actionLayout.setOnClickListener(this);
    }

    @Override
    public void setViewStyle() {
        super.setViewStyle();
        setImageViewSrc(alipayImageView, "jy_pay_alipay_bg");
        setImageViewSrc(wxImageView, "jy_pay_wx_bg");
        setImageViewSrc(bankImageView, "jy_pay_bank_bg");
        setImageViewSrc(cardImageView, "jy_pay_card_bg");
        setImageViewSrc(alipayRightView, "jy_pay_back_bg");
        setImageViewSrc(wxRightView, "jy_pay_back_bg");
        setImageViewSrc(bankRightView, "jy_pay_back_bg");
        setImageViewSrc(cardRightView, "jy_pay_back_bg");
        //设置布局的颜色样式
        ResourceUtils.setBackground(this.aliPayLayout, crMgmt.getStatusDrawable("abc_list_pressed_holo", "abc_list_pressed_holo_light", true));
        ResourceUtils.setBackground(this.weixinPayLayout, crMgmt.getStatusDrawable("abc_list_pressed_holo", "abc_list_pressed_holo_light", true));
        ResourceUtils.setBackground(this.bankPayLayout, crMgmt.getStatusDrawable("abc_list_pressed_holo", "abc_list_pressed_holo_light", true));
        ResourceUtils.setBackground(this.cardPayLayout, crMgmt.getStatusDrawable("abc_list_pressed_holo", "abc_list_pressed_holo_light", true));
        setTextViewDrawableRight(instance, payActionDownTextView, ResourceString.getString("jy_pay_msg_down"), "jy_pay_more_bg1");
    }

    /**
     * setCompoundDrawables only draws a drawable that has bounds, so the bounds are set to the
     * drawable's minimum size before it is attached on the right.
     */
    @SuppressWarnings("deprecation")
    private void setTextViewDrawableRight(Context context, TextView textView, String textString, String resourceKey) {
        textView.setText(textString);
        textView.setSingleLine(true);
        Drawable rightDrawable = CustomResourceMgmt.getInstance(context).getDrawable(resourceKey, false);
        rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
        // 参数依次为左、上、右、下icon
        textView.setCompoundDrawables(null, null, rightDrawable, null);
    }

    /**
     * Converts the price in yuan into the in-game amount with a float multiply truncated to int.
     * With the default rate of 10, an rmb of "6" gives 60, and "1.99" gives 19.9, shown as 19.
     */
    private void setProductInfo(Intent intent) {
        String rmb = intent.getStringExtra("rmb");
        String strMoneyName = "元宝";
        String strPayGoldRate = "10";
        FsPayParams fsPayParams = FsLocalSaveHelper.getInstance().getFsPayParams();
        // When no pay params are saved, the default currency name and a rate of 10 are kept.
        if (null != fsPayParams) {
            strMoneyName = fsPayParams.getGoodsName();
            // The rate is kept as text because it is parsed at the next step and also printed in
            // the exchange line.
            strPayGoldRate = String.valueOf(fsPayParams.getExchangeGoldRate());
        }

        int curYuanbao = 0;
        // An empty or absent rmb extra leaves the count at 0.
        if (!TextUtils.isEmpty(rmb)) {
            curYuanbao = (int) (Float.parseFloat(rmb) * Integer.parseInt(strPayGoldRate));
        }
        productTextView.setText(strMoneyName);
        setPromptMsg(numberTextView, "数量：", String.valueOf(curYuanbao));
        setPromptMsg(valueTextView, "总价：", "￥" + rmb);
        exchangeTextView.setText("(1元=" + strPayGoldRate + strMoneyName + ")");
    }

    /**
     * Shows msg followed by prompt, with only the prompt part in red. For msg "数量：" (3 chars) and
     * prompt "60", the span covers indices 3 to 5. If either part is empty, the TextView is left
     * unchanged.
     */
    private void setPromptMsg(TextView textView, String msg, String prompt) {
        if (!TextUtils.isEmpty(msg) && !TextUtils.isEmpty(prompt)) {
            char[] charmessage = msg.toCharArray();
            String newmessage = new StringBuffer().append(msg).append(prompt).toString();
            char[] newcharmessage = newmessage.toCharArray();
            SpannableStringBuilder builder = new SpannableStringBuilder(newmessage);
            ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
            builder.setSpan(redSpan, charmessage.length, newcharmessage.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(builder);
        }
    }

    /**
     * 根据支付参数决定支持哪些支付方式
     *
     * @param intent
     */
    private void isShowPayLayout(Intent intent) {
        String subject = intent.getStringExtra("subject");
        String body = intent.getStringExtra("body");
        String notifyUrl = intent.getStringExtra("notifyUrl");
        String outTradeNo = intent.getStringExtra("outTradeNo");
        String partner = intent.getStringExtra("partner");
        String sellerID = intent.getStringExtra("sellerID");
        String myPrivateKey = intent.getStringExtra("myPrivateKey");
        // Alipay needs all seven extras; if any one of them is empty, the row is hidden.
        if (TextUtils.isEmpty(subject) || TextUtils.isEmpty(body) || TextUtils.isEmpty(notifyUrl) || TextUtils.isEmpty(outTradeNo)
                || TextUtils.isEmpty(partner) || TextUtils.isEmpty(sellerID) || TextUtils.isEmpty(myPrivateKey)) {
            aliPayLayout.setVisibility(View.GONE);
        }

        String myYeePayUrl = intent.getStringExtra("myYeePayUrl");
        String myYeePaySuccessUrl = intent.getStringExtra("myYeePaySuccessUrl");
        // The bank and card rows share the two Yee URLs because both start yeePay, so they are
        // hidden together.
        if (TextUtils.isEmpty(myYeePayUrl) || TextUtils.isEmpty(myYeePaySuccessUrl)) {
            bankPayLayout.setVisibility(View.GONE);
            cardPayLayout.setVisibility(View.GONE);
        }

        String wxPayUrl = intent.getStringExtra("heePayUrl");
        String wxPaySuccessUrl = intent.getStringExtra("heePaySuccessUrl");
        String swiftPassWXPayParams = intent.getStringExtra("swiftPassWXPayParams");
        String wxPayH5Url = intent.getStringExtra("heePayH5Url");
        String wxPayH5SuccessUrl = intent.getStringExtra("heePayH5SuccessUrl");
        // Unlike Alipay, WeChat is hidden only when all five extras are empty; any one of them
        // keeps the row.
        if (TextUtils.isEmpty(wxPayUrl) && TextUtils.isEmpty(wxPaySuccessUrl)
                && TextUtils.isEmpty(swiftPassWXPayParams)
                && TextUtils.isEmpty(wxPayH5Url)
                && TextUtils.isEmpty(wxPayH5SuccessUrl)) {
            weixinPayLayout.setVisibility(View.GONE);
        }

        String alipaySuccessUrl = intent.getStringExtra("alipaySuccessUrl");
        String alipayWapUrl = intent.getStringExtra("alipayWapUrl");
        String sdkName = FusionConfigHelper.getInstance().getSdkName();
        // Under SDK_YSDK or SDK_MSDK, Alipay also needs both wap URLs. This method only ever hides
        // rows, so one hidden by the earlier check stays hidden.
        if (FusionPlatform.SDK_YSDK.equals(sdkName) || FusionPlatform.SDK_MSDK.equals(sdkName)) {
            if (TextUtils.isEmpty(alipaySuccessUrl) || TextUtils.isEmpty(alipayWapUrl)) {
                aliPayLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            Bundle bd = data.getExtras();
            String respCode = bd.getString("resultCode");
            if (!TextUtils.isEmpty(respCode) && respCode.equalsIgnoreCase("success")) {
                JyUtil.showTip(this, "恭喜，支付成功！");
                afterPaySDK(true, 0, "");
                PayActivityCollector.finishAll();
            } else {
                JyUtil.showTip(this, "订单未支付");
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Called from onResume, it makes all four method rows clickable again, so a row switched off
     * while a payment was under way can be tapped again after returning.
     */
    private void restoreViewClickable() {
        aliPayLayout.setClickable(true);
        weixinPayLayout.setClickable(true);
        bankPayLayout.setClickable(true);
        cardPayLayout.setClickable(true);
    }

    /**
     * Routes the result to the saved listener. In this class it is only called with success; the
     * failure branch passes a fixed first argument of 2 along with the given code and message.
     */
    private void afterPaySDK(boolean isPaySuccess, int code, String msg) {
        if (fsListener != null) {
            if (isPaySuccess) {
                fsListener.onPaySuccess();
            } else {
                fsListener.onPayFailed(2, code, msg);
            }
        } else {
            JyLog.e("afterPaySDK，未设置SDK支付监听器,无法回调支付结果");
        }

    }

    @Override
    public void onClick(View v) {
        if (v == aliPayLayout) {
            JyPayHelper.getInstance().alipay(instance, aliPayLayout, payInfoIntent);
        }

        if (v == weixinPayLayout) {
            // WeChat requires the app to be installed; otherwise a dialog is shown and no payment
            // starts.
            if (!JyGameHelper.hasInstallApk(this, PayManagement.WXPackageName)) {
                JyUtil.showDefaultDialog(instance, "提示", "请先安装微信!");
            } else {
                JyPayHelper.getInstance().weixinPay(instance, weixinPayLayout, payInfoIntent);
            }
        }

        // The bank and card rows call the same yeePay method; only the row passed in differs.
        if (v == bankPayLayout) {
            JyPayHelper.getInstance().yeePay(instance, bankPayLayout, payInfoIntent);
        }

        if (v == cardPayLayout) {
            JyPayHelper.getInstance().yeePay(instance, cardPayLayout, payInfoIntent);
        }

        if (v == actionLayout) {
            // Expanding only happens once: morePayLayout is shown and the toggle text is hidden,
            // and no code path collapses it again.
            if (morePayLayout.getVisibility() == View.GONE) {
                morePayLayout.setVisibility(View.VISIBLE);
                payActionDownTextView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isResultOk;
        // Only the first back event (repeat count 0) closes all pay screens and consumes the key;
        // auto-repeats and other keys go to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            //手动退出，关闭全部界面
            PayActivityCollector.finishAll();
            isResultOk = true;
        } else {
            isResultOk = super.onKeyDown(keyCode, event);
        }
        return isResultOk;
    }

    protected void onResume() {
        super.onResume();
        restoreViewClickable();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any loading dialog that is still up before the screen is removed from the
        // collector.
        LoadingProgressDialog.getInstance().disProgressDialog();
        PayActivityCollector.removeActivity(this);
    }

}
