/*
 * Shows the gift-claim screen. onCreate loads the gift layout by name and reports screen type 15
 * to the host activity, which must be ObleLioSDKAcitivity. initView sets the back icon, and
 * tapping it finishes the whole activity instead of removing only this fragment.
 */
package com.oblelio.fusionsdk.sdks.kkuusdk.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.oblelio.fusionsdk.resource.base.BaseFragment;

/**
 * Description: 领取礼包界面
 */
public class JyReceiverGiftFragment extends BaseFragment {


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, "jy_kkuu_fragment_gift_layout");
        ((ObleLioSDKAcitivity)getActivity()).setCurrentFragmentType(15);
    }

    @Override
    public void initView(View contentRootView) {
        super.initView(contentRootView);
        ImageView backImageView = (ImageView) contentRootView.findViewWithTag("gift_fragment_back_im");
        setImageViewSrc(backImageView, "jy_title_back");
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }
}
