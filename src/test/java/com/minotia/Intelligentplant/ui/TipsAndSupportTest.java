/*
 * Runs the tips tab, the support tab and the support screens (FAQ, bug, ask, share and its
 * preview) against a replacement server, then checks what the server stored and what the UI
 * showed. A user is added on the server and saved in the phone's user table before each test, so
 * the screens act as signed in. Helpers drive the UI the way a user would: opening a main-screen
 * tab by its title, filling the topic and details fields, adding pictures through the popup and
 * gallery result, and tapping the title-bar send control. Results that arrive asynchronously are
 * polled with ServerRule.await, and uploads are checked by looking up the returned image path in
 * the server's file map.
 */
package com.minotia.Intelligentplant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.RainRobot.RainRobotPlus.R;
import com.alibaba.fastjson.JSONObject;
import com.minotia.Intelligentplant.ServerTestBase;
import com.minotia.Intelligentplant.community.set.activity.MyWebView;
import com.minotia.Intelligentplant.community.set.activity.MyWebView2;
import com.minotia.Intelligentplant.community.set.cache.LoginDbHelper;
import com.minotia.Intelligentplant.ui.Fragment.support;
import com.minotia.Intelligentplant.ui.TipsActivity.TipsActivity;
import com.minotia.Intelligentplant.ui.support.FAQ;
import com.minotia.Intelligentplant.ui.support.ask;
import com.minotia.Intelligentplant.ui.support.bug;
import com.minotia.Intelligentplant.ui.support.share;
import com.minotia.Intelligentplant.ui.support.share_preview;
import com.minotia.Intelligentplant.ui.video.VideoPlayActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import server.ServerRule;

/** The tips tab, the support tab and the support screens, against the replacement server. */
@Config(qualifiers = "w400dp-h1600dp")
public class TipsAndSupportTest extends ServerTestBase {
    /**
     * The server's record for the signed-in user, used to check the UserID on stored messages.
     */
    private JSONObject user;

    /**
     * Runs before each test: adds the account on the server and mirrors it in the local user table
     * with the server's UserID, NickName and API_KEY.
     */
    @Before
    public void login() {
        user = server.store().addUser("ann@example.com", "secret1");
        LoginDbHelper.saveUser(ctx, user.getString("UserID"), user.getString("NickName"), "", "", "ann@example.com", user.getString("API_KEY"));
    }

    /** The fragment of the main screen's tab with this title, made the current tab. */
    private static Fragment openTab(MainActivity main, int title) {
        // Matches each page title against the resolved string, selects that page, then returns the
        // first fragment that is both user-visible and has a view. If no title matches, it returns
        // null.
        ViewPager pager = main.findViewById(R.id.vp_main);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if (pager.getAdapter().getPageTitle(i).equals(main.getString(title))) {
                pager.setCurrentItem(i);
                for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                    // Selecting the page should make only the current fragment's user-visible hint
                    // true, so this picks the tab just opened.
                    if (f.getUserVisibleHint() && f.getView() != null) return f;
                }
            }
        }
        // Callers call getView() on the result directly, so an unknown title ends the test with an
        // exception.
        return null;
    }

    /** The shown TextViews with this id under root. */
    private static List<TextView> shown(View root, int id) {
        // Walks the tree depth-first in child order, so the list follows on-screen order within
        // each group.
        List<TextView> out = new ArrayList<>();
        // A hidden or gone view cuts off its whole subtree, even children that are marked visible
        // themselves.
        if (root.getVisibility() != View.VISIBLE) return out;
        if (root.getId() == id && root instanceof TextView) out.add((TextView) root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(shown(((ViewGroup) root).getChildAt(i), id));
        }
        return out;
    }

    /**
     * The root must contain both the topic and details EditTexts; the ids are looked up under it,
     * not across the whole activity.
     */
    private static void fill(View root, String topic, String details) {
        ((EditText) root.findViewById(R.id.topic)).setText(topic);
        ((EditText) root.findViewById(R.id.details)).setText(details);
    }

    /** As a user adds a picture: the add button, the gallery, its answer, the preview's confirm. */
    private void addPicture(Activity activity, View root, String path) {
        // The steps must run in this order: the add button opens a popup, its pick-photo button
        // starts the gallery for a result, and that result opens a second popup.
        root.findViewById(R.id.lv_add_pic).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pick_photo).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // Answers the gallery request with RESULT_OK and a file Uri for the given path, as the
        // picker would.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(path))));
        // pic_cut_choose confirms the picture in the preview popup that the gallery result opened.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pic_cut_choose).performClick();
    }

    /** Two pictures added, then the first deleted, so only the second slot holds one. */
    private void secondPictureOnly(Activity activity, View root) throws Exception {
        // The first picture fills slot one and the second fills slot two; deleting pic1 then
        // empties slot one.
        addPicture(activity, root, pictureFile());
        addPicture(activity, root, pictureFile());
        root.findViewById(R.id.delete_pic1).performClick();
    }

    private static void send(Activity activity) {
        // The title bar's menu area is the send control on the bug, ask, share and preview
        // screens.
        activity.findViewById(R.id.title_menu_layout).performClick();
    }

    @Test
    public void tipsTabShowsTheServersBannersCategoriesAndArticles() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab = openTab(main, R.string.tab_shop).getView();
        // The loading indicator turns GONE once the server's tips data has been applied; until
        // then await keeps getting null.
        assertNotNull(ServerRule.await(() -> tab.findViewById(R.id.pb_loading).getVisibility() == View.GONE ? true : null));
        // The server's data yields three banner pages.
        assertEquals(3, ((ViewPager) tab.findViewById(R.id.viewpager)).getAdapter().getCount());
        // The bottom banner row and the article list both show the two categories, in the server's
        // order.
        assertEquals(Arrays.asList("Watering", "Plants"), texts(tab.findViewById(R.id.lin_bannerBottom), R.id.tv_textType1));
        assertEquals(Arrays.asList("Watering", "Plants"), texts(tab.findViewById(R.id.re_postList), R.id.tv_typeName));
        assertEquals(Arrays.asList("Watering in summer", "Choosing herbs"), texts(tab.findViewById(R.id.re_postList), R.id.tv_title));

        ((View) shown(tab.findViewById(R.id.re_postList), R.id.tv_title).get(1).getParent()).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(MyWebView.class.getName(), page.getComponent().getClassName());
        // The "html" extra is a server address; fetching it must return that article's page, which
        // mentions Basil.
        assertTrue(new String(fetch(page.getStringExtra("html")), "UTF-8").contains("Basil"));
    }

    @Test
    public void aVideoBannerPlaysItsVideo() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab = openTab(main, R.string.tab_shop).getView();
        // await returns the banner pager only once loading has finished.
        ViewPager banners = ServerRule.await(() -> tab.findViewById(R.id.pb_loading).getVisibility() == View.GONE ? tab.findViewById(R.id.viewpager) : null);
        banners.setCurrentItem(2);
        // Selects the third banner and clicks the page view tagged with its position, 2.
        banners.findViewWithTag(2).performClick();
        VideoPlayActivity video = Robolectric.buildActivity(VideoPlayActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The video screen's VideoView is the first child of the content root.
        VideoView view = (VideoView) ((ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0);
        // The expected URI is the video address for that banner, and playback must already have
        // started.
        assertEquals("http://203.0.113.10:8081/videos/pruning.mp4", shadowOf(view).getVideoURIString());
        assertTrue(view.isPlaying());
    }

    @Test
    public void aTipsArticleOpensItsPageUnderItsPicture() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab = openTab(main, R.string.tab_shop).getView();
        // Waits until both bottom categories are shown, then takes the second, "Plants". The list
        // is built twice because the lambda re-reads the views on each poll.
        View plants = ServerRule.await(() -> shown(tab.findViewById(R.id.lin_bannerBottom), R.id.tv_textType1).size() == 2 ? shown(tab.findViewById(R.id.lin_bannerBottom), R.id.tv_textType1).get(1) : null);
        ((View) plants.getParent()).performClick();
        // The category screen is built from the intent the click started, so it gets the extras
        // MainActivity set.
        TipsActivity tips = Robolectric.buildActivity(TipsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View list = tips.findViewById(R.id.re_postList);
        // The category's article list loads asynchronously, so titles are awaited before the first
        // row is clicked.
        ServerRule.await(() -> texts(list, R.id.tv_title).isEmpty() ? null : true);
        ((View) shown(list, R.id.tv_title).get(0).getParent()).performClick();

        MyWebView2 page = Robolectric.buildActivity(MyWebView2.class, shadowOf(tips).getNextStartedActivity()).setup().get();
        // The article page shows the title right away, but its picture is loaded later and so must
        // be awaited.
        assertEquals("Choosing herbs", text(page, R.id.tv_titleText));
        assertNotNull(ServerRule.await(() -> ((ImageView) page.findViewById(R.id.iv_imageView)).getDrawable()));
        String url = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
        // The WebView's last loaded URL is fetched from the server to prove it points at the
        // article's page.
        assertTrue(new String(fetch(url), "UTF-8").contains("Basil"));
    }

    @Test
    public void aCategoryListsOnlyItsArticles() throws Exception {
        // Opens the category screen directly with the extras a category tap would pass, here type
        // 2 and name "Plants".
        Intent intent = new Intent(ctx, TipsActivity.class).putExtra("type", 2).putExtra("name", "Plants");
        TipsActivity tips = Robolectric.buildActivity(TipsActivity.class, intent).setup().get();
        View list = tips.findViewById(R.id.re_postList);
        // Only the matching article may be listed; await returns the list once it is no longer
        // empty.
        assertEquals(Arrays.asList("Choosing herbs"), ServerRule.await(() -> texts(list, R.id.tv_title).isEmpty() ? null : texts(list, R.id.tv_title)));
    }

    @Test
    public void feedbackWithAPictureIsStoredWithItsImage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The support tab's fragment hosts the feedback form inline, so the tab's view is used as
        // the form root.
        support tab = (support) openTab(main, R.string.tab_support);
        fill(tab.getView(), "Leaves turn yellow", "Since last week");
        addPicture(main, tab.getView(), pictureFile());
        tab.getView().findViewById(R.id.btn_post).performClick();

        // The first stored message is awaited, since the post and picture upload finish
        // asynchronously.
        JSONObject message = ServerRule.await(() -> server.store().messages.isEmpty() ? null : server.store().messages.get(0));
        assertEquals("Leaves turn yellow", message.getString("Title"));
        assertEquals(user.getString("UserID"), message.getString("UserID"));
        // The stored ImageUrl has no leading slash, while the server's file map is keyed by path,
        // so "/" is prepended.
        assertNotNull(server.store().files.get("/" + message.getString("ImageUrl")));
    }

    @Test
    public void faqListsTheServersEntries() throws Exception {
        FAQ faq = Robolectric.buildActivity(FAQ.class).setup().get();
        ListView list = faq.findViewById(R.id.listView);
        // Waits until the list has built two row views, one per server entry, before reading their
        // texts.
        assertNotNull(ServerRule.await(() -> list.getChildCount() == 2 ? true : null));
        assertEquals(Arrays.asList("How do I add a controller?", "Why is my sensor offline?"), texts(list, R.id.ask));
    }

    @Test
    public void aBugReportAndAQuestionAreStored() throws Exception {
        bug report = Robolectric.buildActivity(bug.class).setup().get();
        View form = report.findViewById(R.id.view);
        fill(form, "App closes", "When I open a garden");
        addPicture(report, form, pictureFile());
        send(report);
        // Bug reports are kept in their own list on the server, apart from messages.
        JSONObject stored = ServerRule.await(() -> server.store().bugs.isEmpty() ? null : server.store().bugs.get(0));
        // The details text is stored under the server's "Conetn" field.
        assertEquals("When I open a garden", stored.getString("Conetn"));
        assertNotNull(server.store().files.get("/" + stored.getString("ImageUrls")));

        // Messages start empty in this test, so the question is the first message even though a
        // bug was sent before it.
        ask question = Robolectric.buildActivity(ask.class).setup().get();
        fill(question.findViewById(R.id.view), "Best soil?", "For tomatoes");
        send(question);
        JSONObject asked = ServerRule.await(() -> server.store().messages.isEmpty() ? null : server.store().messages.get(0));
        assertEquals("Best soil?", asked.getString("Title"));
        assertEquals(user.getString("UserID"), asked.getString("UserID"));
    }

    @Test
    public void anEmptyTopicShowsItsMessage() {
        ask question = Robolectric.buildActivity(ask.class).setup().get();
        fill(question.findViewById(R.id.view), "", "For tomatoes");
        send(question);
        // Read without awaiting, so the empty topic must be rejected and the toast shown during
        // the click itself, before any request.
        assertEquals("topic is not null", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareHandsItsTitleTextAndPictureToThePreview() throws Exception {
        share screen = Robolectric.buildActivity(share.class).setup().get();
        String path = pictureFile();
        fill(screen.findViewById(R.id.view), "My basil", "Grown on the windowsill");
        addPicture(screen, screen.findViewById(R.id.view), path);
        send(screen);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(share_preview.class.getName(), intent.getComponent().getClassName());
        // The share screen does not upload; it passes the local picture path to the preview in the
        // "imgpath" extra.
        assertEquals(path, intent.getStringExtra("imgpath"));

        // The preview is built from that intent, so title, text and picture all come from the
        // extras.
        share_preview preview = Robolectric.buildActivity(share_preview.class, intent).setup().get();
        assertEquals("My basil", ((TextView) preview.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Grown on the windowsill", ((TextView) preview.findViewById(R.id.tv_content)).getText().toString());
        assertNotNull(((ImageView) preview.findViewById(R.id.iv_image)).getDrawable());
        // Sending from the preview posts the article and uploads its picture; afterwards both the
        // preview and the share screen must finish.
        send(preview);
        JSONObject article = ServerRule.await(() -> server.store().articles.isEmpty() ? null : server.store().articles.get(0));
        assertEquals("My basil", article.getString("Title"));
        assertNotNull(server.store().files.get("/" + article.getString("ImageUrls")));
        assertNotNull(ServerRule.await(() -> preview.isFinishing() && screen.isFinishing() ? true : null));
    }

    @Test
    public void feedbackKeepsTheSecondPictureWhenTheFirstIsDeleted() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        support tab = (support) openTab(main, R.string.tab_support);
        fill(tab.getView(), "Leaves turn yellow", "Since last week");
        // Only slot two holds a picture when the form is posted.
        secondPictureOnly(main, tab.getView());
        tab.getView().findViewById(R.id.btn_post).performClick();

        JSONObject message = ServerRule.await(() -> server.store().messages.isEmpty() ? null : server.store().messages.get(0));
        // A message must be stored even though slot one is empty.
        assertNotNull(message);
        // Its image must have been uploaded from slot two.
        assertNotNull(server.store().files.get("/" + message.getString("ImageUrl")));
    }

    @Test
    public void aPictureLeftInTheSecondSlotIsSentWithTheBugAndTheQuestion() throws Exception {
        bug report = Robolectric.buildActivity(bug.class).setup().get();
        View form = report.findViewById(R.id.view);
        fill(form, "App closes", "When I open a garden");
        secondPictureOnly(report, form);
        send(report);
        // The bug report's upload has to come from slot two.
        JSONObject stored = ServerRule.await(() -> server.store().bugs.isEmpty() ? null : server.store().bugs.get(0));
        assertNotNull(server.store().files.get("/" + stored.getString("ImageUrls")));

        ask question = Robolectric.buildActivity(ask.class).setup().get();
        // The ask screen has its own form root, so the variable is pointed at it before filling.
        form = question.findViewById(R.id.view);
        fill(form, "Best soil?", "For tomatoes");
        secondPictureOnly(question, form);
        send(question);
        // Again the first message, since the bug went to the bugs list.
        JSONObject asked = ServerRule.await(() -> server.store().messages.isEmpty() ? null : server.store().messages.get(0));
        assertNotNull(server.store().files.get("/" + asked.getString("ImageUrl")));
    }

    @Test
    public void aDeletedSharePictureDoesNotReachThePreview() throws Exception {
        share screen = Robolectric.buildActivity(share.class).setup().get();
        View form = screen.findViewById(R.id.view);
        fill(form, "My basil", "Grown on the windowsill");
        addPicture(screen, form, pictureFile());
        // Deleting the only picture empties slot one before sending.
        form.findViewById(R.id.delete_pic1).performClick();
        send(screen);
        // The preview then receives an empty "imgpath" extra instead of the deleted file's path.
        assertEquals("", shadowOf(screen).getNextStartedActivity().getStringExtra("imgpath"));
    }
}
