/*
 * Parses message JSON into an AppMessage, builds a DisplayContext from the activity's and the
 * application's screen info, and binds it with the content class for its type. Each test then
 * checks the resulting views and ActionItems. The card template takes the body colour as a format
 * argument, so one test can feed a colour that does not parse.
 */
package com.huawei.agconnect.appmessaging.display.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.game.usdk.SdkTestBase;
import com.huawei.agconnect.appmessaging.R;
import com.huawei.agconnect.appmessaging.display.ActionItem;
import com.huawei.agconnect.appmessaging.display.DisplayContext;
import com.huawei.agconnect.appmessaging.display.DisplayContextFactory;
import com.huawei.agconnect.appmessaging.internal.util.ScreenUtil;
import com.huawei.agconnect.appmessaging.model.AppMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;

/** How the card, banner and picture contents bind a message to their views. */
public class ContentBindingTest extends SdkTestBase {
    /**
     * The only %s is bodyColor and takes a quoted JSON string: "#000000" parses and "black" does
     * not.
     */
    private static final String CARD = "{\"id\":1,\"type\":\"CARD\",\"card\":{\"title\":\"Title\","
            + "\"titleColor\":\"#102030\",\"titleColorOpenness\":50,\"body\":\"Body\",\"bodyColor\":%s,"
            + "\"backgroundColor\":\"#FFFFFF\",\"backgroundColorOpenness\":90,\"portraitPictureUrl\":\"p.png\","
            + "\"landscapePictureUrl\":\"l.png\",\"majorButton\":{\"text\":\"Go\",\"textColor\":\"#FFFFFF\","
            + "\"actionUrl\":\"https://game.example/go\"}}}";

    private DisplayContent bind(String json) throws Exception {
        AppMessage message = AppMessage.parse(new JSONObject(json));
        DisplayContext context = DisplayContextFactory.create(activity, message.getMessageType(),
                ScreenUtil.getScreenInfo(activity), ScreenUtil.getScreenInfo(activity.getApplication()));
        // PICTURE and any other type fall to the default branch.
        switch (message.getMessageType()) {
            case CARD:
                return new CardContent(message, context, activity.getLayoutInflater());
            case BANNER:
                return new BannerContent(message, context, activity.getLayoutInflater());
            default:
                return new PictureContent(message, context, activity.getLayoutInflater());
        }
    }

    /**
     * Fails with ClassCastException if the view with that id is not a TextView.
     */
    private static String text(DisplayContent content, int id) {
        return ((TextView) content.getLayout().findViewById(id)).getText().toString();
    }

    @Test
    public void cardBindsColoursWithOpennessAndHidesTheMissingMinorButton() throws Exception {
        DisplayContent card = bind(String.format(CARD, "\"#000000\""));
        TextView title = card.getLayout().findViewById(R.id.agc_iam_card_title);
        assertEquals("Title", title.getText().toString());
        // Openness is a percentage of alpha: 50 gives 255 × 0.5 = 127.5, seen as 0x80 on #102030,
        // and the background's 90 gives 229.5, seen as 0xE6 on #FFFFFF.
        assertEquals(0x80102030, title.getCurrentTextColor());
        assertEquals(0xE6FFFFFF, ((ColorDrawable) card.getLayout().getBackground()).getColor());
        assertEquals("Body", text(card, R.id.agc_iam_card_body));
        // The JSON has no minorButton, so the minor button and the agc_iam_card_line view are both
        // GONE.
        assertEquals(View.GONE, card.getLayout().findViewById(R.id.agc_iam_card_btn_minor).getVisibility());
        assertEquals(View.GONE, card.getLayout().findViewById(R.id.agc_iam_card_line).getVisibility());
        // Without the land qualifier, the portrait picture is chosen.
        assertEquals("p.png", card.getPictureUrl());
        // Only the major button gives an action: CLICK with its actionUrl.
        List<ActionItem> actions = card.getActions();
        assertEquals(1, actions.size());
        assertEquals(ActionItem.ActionType.CLICK, actions.get(0).getActionType());
        assertEquals("https://game.example/go", actions.get(0).getLink());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeCardTakesTheLandscapePicture() throws Exception {
        assertEquals("l.png", bind(String.format(CARD, "\"#000000\"")).getPictureUrl());
    }

    @Test
    public void badColourStopsTheBindingThere() throws Exception {
        // The body text is already set when the bad body colour is met, but the major button's
        // text never becomes Go, so binding stops at the colour rather than skipping it.
        DisplayContent card = bind(String.format(CARD, "\"black\""));
        assertEquals("Body", text(card, R.id.agc_iam_card_body));
        assertNotEquals("Go", text(card, R.id.agc_iam_card_btn_major));
    }

    @Test
    public void bannerActsOnTheWholeLayoutAndPictureCloseHasNoTarget() throws Exception {
        DisplayContent banner = bind("{\"id\":2,\"type\":\"BANNER\",\"banner\":{\"title\":\"B\","
                + "\"titleColor\":\"#000000\",\"bodyColor\":\"#000000\",\"backgroundColor\":\"#FFFFFF\","
                + "\"actionUrl\":\"https://game.example/b\"}}");
        // The banner JSON has no picture URL, and its image view is GONE.
        assertEquals(View.GONE, banner.getImage().getVisibility());
        ActionItem bannerAction = banner.getActions().get(0);
        // The banner's one action is tied to the whole layout, not to a button.
        assertEquals(banner.getLayout(), bannerAction.getView());
        assertEquals("https://game.example/b", bannerAction.getLink());

        DisplayContent picture = bind("{\"id\":3,\"type\":\"PICTURE\",\"picture\":{\"pictureUrl\":\"x.png\","
                + "\"actionUrl\":\"https://game.example/p\"}}");
        assertEquals("x.png", picture.getPictureUrl());
        // Picture actions come in order: CLICK on the image with the link, then DISMISS with no
        // link.
        List<ActionItem> actions = picture.getActions();
        assertEquals(picture.getImage(), actions.get(0).getView());
        assertEquals(ActionItem.ActionType.CLICK, actions.get(0).getActionType());
        assertEquals(ActionItem.ActionType.DISMISS, actions.get(1).getActionType());
        assertNull(actions.get(1).getLink());
    }
}
