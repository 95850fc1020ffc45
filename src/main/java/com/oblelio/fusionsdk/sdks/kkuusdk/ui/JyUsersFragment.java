/*
 * Shows the account center: entries to bind a phone and change the password, a version label and
 * the current account name. Tapping an entry adds the matching fragment on top of this one in the
 * SDK container. Back and close finish the whole activity.
 */
package com.oblelio.fusionsdk.sdks.kkuusdk.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblelio.fusionsdk.resource.base.BaseFragment;
import com.oblelio.fusionsdk.resource.utils.CustomResourceMgmt;
import com.oblelio.fusionsdk.sdks.kkuusdk.utils.KKUUSDKHelper;

public class JyUsersFragment  extends BaseFragment implements View.OnClickListener {

    private RelativeLayout bindLayout;
    private RelativeLayout modifyLayout;
    private ImageView delImageView;
    private ImageView backImageView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout name goes to the base class. The host must be an ObleLioSDKAcitivity, or the
        // cast below throws ClassCastException; 16 is recorded as its current screen type.
        super.onCreate(savedInstanceState,"jy_kkuu_fragment_users_layout");
        ((ObleLioSDKAcitivity)getActivity()).setCurrentFragmentType(16);
    }

    @Override
    public void initView(View contentRootView) {
        super.initView(contentRootView);
        // Tags must match the layout. A missing tag leaves a null view, and the listener or
        // setText calls below then throw NullPointerException.
        bindLayout = (RelativeLayout) contentRootView.findViewWithTag("users_fragment_bind_phone_rl");
        modifyLayout = (RelativeLayout) contentRootView.findViewWithTag("users_fragment_modify_psd_rl");
        backImageView = (ImageView) contentRootView.findViewWithTag("users_fragment_back_im");
        delImageView = (ImageView) contentRootView.findViewWithTag("users_fragment_delete_im");
        TextView bindTextView = (TextView) contentRootView.findViewWithTag("users_fragment_bind_phone_tv");
        TextView psdTextView = (TextView) contentRootView.findViewWithTag("users_fragment_modify_psd_tv");
        ImageView bindArrowImageView = (ImageView) contentRootView.findViewWithTag("users_fragment_bind_phone_arrow_im");
        ImageView modifyArrowImageView = (ImageView) contentRootView.findViewWithTag("users_fragment_modify_psd_arrow_im");
        TextView version = (TextView) contentRootView.findViewWithTag("users_fragment_version_tv");
        TextView account = (TextView) contentRootView.findViewWithTag("users_fragment_account_tv");

        setImageViewSrc(backImageView, "jy_title_back");
        setImageViewSrc(delImageView, "jy_delete_bg");

        setViewBackgroundDRXML(bindLayout, "jy_dr_common_edittext_gray_bg");
        setViewBackgroundDRXML(modifyLayout, "jy_dr_common_edittext_gray_bg");

        setTextViewDrawableLeft(bindTextView, "jy_bind_phone");
        setTextViewDrawableLeft(psdTextView, "jy_settings");
        setImageViewSrc(bindArrowImageView, "jy_arrow_right");
        setImageViewSrc(modifyArrowImageView, "jy_arrow_right");

        bindLayout.setOnClickListener(this);
        modifyLayout.setOnClickListener(this);
        backImageView.setOnClickListener(this);
        delImageView.setOnClickListener(this);

        // The version label is a fixed string, not read from the build.
        version.setText("版本号：2.1.0");
        // A null user id gives an empty label; any other id gets a prefix, e.g. "abc123" shows as
        // "账号名: abc123".
        String content =  KKUUSDKHelper.getUserId() == null ? "" : KKUUSDKHelper.getUserId();
        if("".equals(content)){
            content = "";
        } else {
            content = "账号名: " + content;
        }
        account.setText(content);
    }

    @Override
    public void onClick(View view) {
        // Back and close finish the activity instead of popping a fragment, so the whole SDK
        // screen closes.
        if (view == backImageView || view == delImageView) {
            getActivity().finish();
        } else if (view == bindLayout) {
            // The bind screen receives iS_FINISH set to false in its arguments.
            JyBindMobileFragment jyBindMobileFragment = new JyBindMobileFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("iS_FINISH", false);
            jyBindMobileFragment.setArguments(bundle);
            View contentView = CustomResourceMgmt.getInstance(getActivity()).getLayout("lwsdk").findViewWithTag("container");
            // add keeps this fragment under the new one. The transaction is not put on the back
            // stack, so the Back key does not undo it.
            getActivity().getSupportFragmentManager().beginTransaction().
                    add(contentView.getId(), jyBindMobileFragment).commit();
        } else if (view == modifyLayout) {
            JyModifyPsdFragment jyModifyPsdFragment = new JyModifyPsdFragment();
            View contentView = CustomResourceMgmt.getInstance(getActivity()).getLayout("lwsdk").findViewWithTag("container");
            getActivity().getSupportFragmentManager().beginTransaction().
                    add(contentView.getId(), jyModifyPsdFragment).commit();
        }
    }

}
