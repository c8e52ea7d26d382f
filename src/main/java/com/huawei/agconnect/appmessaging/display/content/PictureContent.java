/*
 * Builds the picture-only pop-up: one image plus a close button. bindContent inflates the layout,
 * keeps the image and close views, and stores the picture URL when the message is a PictureMessage
 * with a picture. getActions then links the image to the picture's action URL and the close button
 * to an action with no URL.
 */
package com.huawei.agconnect.appmessaging.display.content;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.huawei.agconnect.appmessaging.R;
import com.huawei.agconnect.appmessaging.display.ActionItem;
import com.huawei.agconnect.appmessaging.display.DisplayContext;
import com.huawei.agconnect.appmessaging.display.ResourceUtil;
import com.huawei.agconnect.appmessaging.display.layout.HAMFrameLayout;
import com.huawei.agconnect.appmessaging.model.AppMessage;
import com.huawei.agconnect.appmessaging.model.PictureMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片浮层内容
 */
public class PictureContent extends DisplayContent {
    private HAMFrameLayout layout;

    private ImageView image;

    /**
     * Kept only so getActions can register it as an action target.
     */
    private ImageView closeButton;

    /**
     * Stays null if the message is not a picture message or has no picture.
     */
    private String pictureUrl;

    /**
     * 构造一个图片浮层内容
     * @param message app消息
     * @param context 显示上下文
     * @param inflater 布局解释器
     */
    public PictureContent(AppMessage message, DisplayContext context, LayoutInflater inflater) {
        super(message, context, inflater);
    }

    /**
     * 绑定图片到视图
     */
    @Override
    public void bindContent() {
        boolean isBase = hasResourceClass();

        // Both branches inflate the same layout. The ids come either from the generated R class or
        // from a lookup by name through ResourceUtil.
        if (isBase) {
            layout = (HAMFrameLayout) inflater.inflate(R.layout.agc_iam_picture, null);
            image = layout.findViewById(R.id.agc_iam_picture_image);
            closeButton = layout.findViewById(R.id.agc_iam_picture_close);
        } else {
            int layoutId = ResourceUtil.getLayoutId("agc_iam_picture");
            layout = (HAMFrameLayout) inflater.inflate(layoutId, null);
            image = layout.findViewById(ResourceUtil.getId("agc_iam_picture_image"));
            closeButton = layout.findViewById(ResourceUtil.getId("agc_iam_picture_close"));
        }

        // The layout and views exist even when this returns early; only pictureUrl is left unset.
        if (!(message instanceof PictureMessage) || ((PictureMessage) message).getPicture() == null) {
            return;
        }

        pictureUrl = ((PictureMessage) message).getPicture().getPictureUrl();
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
     * 获取图片url
     * @return url
     */
    @Override
    public String getPictureUrl() {
        return pictureUrl;
    }

    /**
     * 获取动作条目
     * @return 动作条目列表
     */
    @Override
    public List<ActionItem> getActions() {
        List<ActionItem> result = new ArrayList<>();
        if (message instanceof PictureMessage && ((PictureMessage) message).getPicture() != null) {
            PictureMessage.Picture picture = ((PictureMessage) message).getPicture();
            String actionUrl = picture.getActionUrl();
            // The image itself is the click target for the picture's action URL.
            addAction(image, actionUrl, result);

            // The close button is registered with a null URL, so tapping it yields an action with
            // no link. The list therefore holds exactly two entries when a picture is present, and
            // none otherwise.
            addAction(closeButton, null, result);
        }

        return result;
    }
}
