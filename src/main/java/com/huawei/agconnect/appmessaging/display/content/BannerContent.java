/*
 * Builds the banner pop-up view for an app message and exposes its parts to the display code.
 * bindContent inflates the banner layout, keeps the layout, the image view and the picture URL in
 * fields, and then fills in the title, body and colours from the message's banner data. The
 * getters return those fields, so call them after bindContent; before it runs they return null.
 * getActions reads the message again and attaches its single action URL to the whole layout.
 */
package com.huawei.agconnect.appmessaging.display.content;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.agconnect.appmessaging.R;
import com.huawei.agconnect.appmessaging.display.ActionItem;
import com.huawei.agconnect.appmessaging.display.DisplayContext;
import com.huawei.agconnect.appmessaging.display.ResourceUtil;
import com.huawei.agconnect.appmessaging.display.layout.HAMFrameLayout;
import com.huawei.agconnect.appmessaging.model.AppMessage;
import com.huawei.agconnect.appmessaging.model.BannerMessage;
import com.huawei.agconnect.common.api.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner浮层内容
 */
public class BannerContent extends DisplayContent {
    /**
     * Root view inflated by bindContent. It is also the view that getActions hands to addAction,
     * so a tap anywhere on the banner uses the one action.
     */
    private HAMFrameLayout layout;

    /**
     * Stays null when the message is not a BannerMessage or has no banner. It is empty when the
     * banner carries no picture.
     */
    private String pictureUrl;

    private ImageView image;

    /**
     * 构造一个banner浮层内容
     * @param message app消息
     * @param context 显示上下文
     * @param inflater 布局解释器
     */
    public BannerContent(AppMessage message, DisplayContext context, LayoutInflater inflater) {
        super(message, context, inflater);
    }

    /**
     * 绑定banner内容到视图对象
     */
    @Override
    public void bindContent() {
        TextView title;
        TextView body;
        boolean isBase = hasResourceClass();
        if (isBase) {
            // The layout is inflated with no parent. Both branches give the same ids; they differ
            // only in whether ids come from the generated R class or are looked up by name through
            // ResourceUtil.
            layout = (HAMFrameLayout) inflater.inflate(R.layout.agc_iam_banner, null);
            image = layout.findViewById(R.id.agc_iam_banner_image);
            title = layout.findViewById(R.id.agc_iam_banner_title);
            body = layout.findViewById(R.id.agc_iam_banner_body);
        } else {
            int layoutId = ResourceUtil.getLayoutId("agc_iam_banner");
            layout = (HAMFrameLayout) inflater.inflate(layoutId, null);
            image = layout.findViewById(ResourceUtil.getId("agc_iam_banner_image"));
            title = layout.findViewById(ResourceUtil.getId("agc_iam_banner_title"));
            body = layout.findViewById(ResourceUtil.getId("agc_iam_banner_body"));
        }

        // The early return happens after inflation, so a wrong message type still yields an empty
        // but valid layout, with the default texts and the image left visible.
        if (!(message instanceof BannerMessage) || ((BannerMessage) message).getBanner() == null) {
            return;
        }

        // Color.parseColor throws IllegalArgumentException for a colour string it cannot parse.
        // Because one try covers every step, a bad title colour also leaves the body text and its
        // colour unset.
        try {
            final BannerMessage.Banner banner = ((BannerMessage) message).getBanner();

            pictureUrl = banner.getPictureUrl();
            if (TextUtils.isEmpty(pictureUrl)) {
                // With no URL the image view is removed from the layout rather than left as an
                // empty gap.
                image.setVisibility(View.GONE);
            }

            String backgroundColorOpenness = buildColor(banner.getBackgroundColorOpenness(), banner.getBackgroundColor());
            setBackgroundColor(layout, backgroundColorOpenness);

            title.setText(banner.getTitle());
            String titleColorOpenness = buildColor(banner.getTitleColorOpenness(), banner.getTitleColor());
            title.setTextColor(Color.parseColor(titleColorOpenness));

            body.setText(banner.getBody());
            String bodyColorOpenness = buildColor(banner.getBodyColorOpenness(), banner.getBodyColor());
            body.setTextColor(Color.parseColor(bodyColorOpenness));
        } catch (IllegalArgumentException e) {
            Logger.e("InflaterWrapper", "parse color error:" + e);
        }
    }

    /**
     * 获取展示布局
     * @return 视图组
     */
    @Override
    public ViewGroup getLayout() {
        return layout;
    }

    /**
     * 获取图片对象
     * @return 图片
     */
    @Override
    public ImageView getImage() {
        return image;
    }

    /**
     * 获取图片地址
     * @return 图片地址
     */
    @Override
    public String getPictureUrl() {
        return pictureUrl;
    }

    /**
     * 得到动作条目列表
     * @return 动作列表
     */
    @Override
    public List<ActionItem> getActions() {
        List<ActionItem> result = new ArrayList<>();
        // A new list is built on each call. It is empty when the message is not a banner, and it
        // holds one entry per banner action otherwise.
        if (message instanceof BannerMessage && ((BannerMessage) message).getBanner() != null) {
            String actionUrl = ((BannerMessage) message).getBanner().getActionUrl();
            addAction(layout, actionUrl, result);
        }
        return result;
    }
}
