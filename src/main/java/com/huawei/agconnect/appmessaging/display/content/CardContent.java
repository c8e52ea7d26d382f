/*
 * Builds the card pop-up for an app message: a title, a scrollable body, an image and up to two
 * buttons. bindContent inflates the card layout, stores the views it needs later in fields, and
 * then binds text and colours from the message's card. It also picks the landscape or portrait
 * picture URL from the display context's orientation and, in portrait, caps the body height for
 * long text. getActions runs after bindContent and pairs the stored button views with each
 * button's action URL, major first.
 */
package com.huawei.agconnect.appmessaging.display.content;

import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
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
import com.huawei.agconnect.appmessaging.internal.util.ScreenUtil;
import com.huawei.agconnect.appmessaging.model.AppMessage;
import com.huawei.agconnect.appmessaging.model.CardMessage;
import com.huawei.agconnect.common.api.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 卡片浮层内容
 */
public class CardContent extends DisplayContent {
    /**
     * Root view. It and the views below stay null until bindContent runs.
     */
    private HAMFrameLayout layout;

    /**
     * Set by bindContent to the landscape or the portrait URL, whichever matches the orientation
     * at bind time.
     */
    private String pictureUrl;

    /**
     * Kept as a field because setMaxHeight limits its height after binding.
     */
    private TextView bodyView;

    private ImageView image;

    /**
     * Major and minor button views are kept so getActions can attach each button's action URL to
     * the view that shows it.
     */
    private TextView majorButtonView;

    private TextView minorButtonView;

    /**
     * 构造一个卡片浮层
     * @param message app消息
     * @param context 显示上下文
     * @param inflater 布局解释器
     */
    public CardContent(AppMessage message, DisplayContext context, LayoutInflater inflater) {
        super(message, context, inflater);
    }

    private void applyAutoSize(TextView view){
        // Uniform auto-size is applied only on API 27 and later. It shrinks the title from 18sp
        // down to 15sp in 1sp steps so a long title fits.
        if (view != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            view.setAutoSizeTextTypeUniformWithConfiguration(15, 18, 1, TypedValue.COMPLEX_UNIT_SP);
        }
    }

    // 竖屏下正文过长时限制正文高度
    private void setMaxHeight(String body) {
        // In landscape the body keeps the height the layout gives it.
        if (displayContext.isLandscape()) {
            return;
        }
        // Only a body longer than 100 characters is capped. Example: density 2 and screen width
        // 1080 give padding 96 and picture width (1080-96)*2/3 = 656; screen height 2340 with a
        // top inset of 80 gives 2260. The cap is then 1808 - 300 - 656 = 852 px.
        if (body.length() > 100 && bodyView != null) {
            DisplayMetrics displayMetrics = ScreenUtil.getDisplayMetrics();
            int dialogPadding = (int)(48 * displayMetrics.density);
            int phoneWidth = (displayContext.getScreenWidth() - dialogPadding) * 2 / 3;
            int top = ScreenUtil.getTopInset();
            double phoneHeight = ScreenUtil.getScreenHeight() - top;
            int maxHeight = (int)(phoneHeight * 0.8) - (int)(150 * displayMetrics.density) - phoneWidth;
            bodyView.setMaxHeight(maxHeight);
        }
    }
    private void bindButton(CardMessage.Button targetButton, TextView targetButtonView) {
        // A null button leaves its view as inflated. The text colour is parsed here, so a bad
        // colour throws into bindContent's catch.
        if (targetButton != null) {
            String buttonContent = targetButton.getText();
            targetButtonView.setText(buttonContent);

            String buttonTextColorOpenness = buildColor(targetButton.getTextColorOpenness(),targetButton.getTextColor());
            targetButtonView.setTextColor(Color.parseColor(buttonTextColorOpenness));
        }
    }
    /**
     * 绑定卡片内容放到视图对象
     */
    @Override
    public void bindContent() {
        TextView title;
        View line;
        boolean isBase = hasResourceClass();
        if (isBase) {
            layout = (HAMFrameLayout) inflater.inflate(R.layout.agc_iam_card, null);

            title = layout.findViewById(R.id.agc_iam_card_title);
            applyAutoSize(title);

            bodyView = layout.findViewById(R.id.agc_iam_card_body);
            image = layout.findViewById(R.id.agc_iam_card_image);
            line = layout.findViewById(R.id.agc_iam_card_line);
            majorButtonView = layout.findViewById(R.id.agc_iam_card_btn_major);
            minorButtonView = layout.findViewById(R.id.agc_iam_card_btn_minor);
        } else {
            int layoutId = ResourceUtil.getLayoutId("agc_iam_card");
            layout = (HAMFrameLayout) inflater.inflate(layoutId, null);
            title = layout.findViewById(ResourceUtil.getId("agc_iam_card_title"));
            applyAutoSize(title);
            bodyView = layout.findViewById(ResourceUtil.getId("agc_iam_card_body"));
            image = layout.findViewById(ResourceUtil.getId("agc_iam_card_image"));
            line = layout.findViewById(ResourceUtil.getId("agc_iam_card_line"));
            majorButtonView = layout.findViewById(ResourceUtil.getId("agc_iam_card_btn_major"));
            minorButtonView = layout.findViewById(ResourceUtil.getId("agc_iam_card_btn_minor"));
        }

        // As in the other content types, the layout is already inflated when a non-card message
        // returns here.
        if (!(message instanceof CardMessage) || ((CardMessage) message).getCard() == null) {
            return;
        }

        try {
            CardMessage.Card card = ((CardMessage) message).getCard();
            pictureUrl = displayContext.isLandscape() ? card.getLandscapePictureUrl() : card.getPortraitPictureUrl();

            String backgroundColorOpenness = buildColor(card.getBackgroundColorOpenness(),card.getBackgroundColor());
            setBackgroundColor(layout, backgroundColorOpenness);

            title.setText(card.getTitle());
            String titleColorOpenness = buildColor(card.getTitleColorOpenness(),card.getTitleColor());
            title.setTextColor(Color.parseColor(titleColorOpenness));

            String body = card.getBody();
            // An empty body gets no text, no scrolling and no height cap, but the body colour
            // below is still applied.
            if (!TextUtils.isEmpty(body)) {
                bodyView.setText(body);
                bodyView.setMovementMethod(ScrollingMovementMethod.getInstance());  // 支持滚动
                setMaxHeight(body);
            }
            String bodyColorOpenness = buildColor(card.getBodyColorOpenness(),card.getBodyColor());
            bodyView.setTextColor(Color.parseColor(bodyColorOpenness));

            bindButton(card.getMajorButton(), majorButtonView);
            // Without a minor button, both the divider line and the minor button view are hidden,
            // so only the major button shows.
            if (card.getMinorButton() == null) {
                line.setVisibility(View.GONE);
                minorButtonView.setVisibility(View.GONE);
            } else {
                bindButton(card.getMinorButton(), minorButtonView);
            }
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
     * 获取图片
     * @return 图片可视对象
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
     * 获取动作条目列表
     * @return 动作条目
     */
    @Override
    public List<ActionItem> getActions() {
        // Entries follow button order, major then minor. A missing button adds nothing, so the
        // list holds zero to two items.
        List<ActionItem> result = new ArrayList<>();
        if (message instanceof CardMessage && ((CardMessage) message).getCard() != null) {
            CardMessage.Card card = ((CardMessage) message).getCard();
            if (card.getMajorButton() != null) {
                String majorActionUrl = card.getMajorButton().getActionUrl();
                addAction(majorButtonView, majorActionUrl, result);
            }

            if (card.getMinorButton() != null) {
                String minorActionUrl = card.getMinorButton().getActionUrl();
                addAction(minorButtonView, minorActionUrl, result);
            }
        }

        return result;
    }
}
