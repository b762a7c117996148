/*
 * Runs the community screens in Robolectric against the test server's store. Each test seeds
 * posts, comments, articles, messages or bugs straight into the store's lists, then opens screens
 * and clicks and types as a user would. It then waits for the expected texts and checks the store
 * for what the app sent. Screens opened through start are recorded, so the @After method can
 * pause, stop and destroy each one. Helpers find the forum page inside MainActivity's pager,
 * simulate a pull-up drag, and fill in and submit the comment box; ann is the logged-in user and
 * bob exists only on the server as a second author.
 */
package com.minotia.Intelligentplant.community.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.RainRobot.RainRobotPlus.R;
import com.alibaba.fastjson.JSONObject;
import com.minotia.Intelligentplant.ServerTestBase;
import com.minotia.Intelligentplant.community.set.activity.GetUserPostById;
import com.minotia.Intelligentplant.community.set.activity.MyBug;
import com.minotia.Intelligentplant.community.set.activity.MyComment;
import com.minotia.Intelligentplant.community.set.activity.MyQuestion;
import com.minotia.Intelligentplant.community.set.activity.ShareArticleList;
import com.minotia.Intelligentplant.community.set.cache.LoginDbHelper;
import com.minotia.Intelligentplant.community.shoping.ShoppingItemDetail;
import com.minotia.Intelligentplant.ui.MainActivity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.ServerRule;

/** The forum tab and the community screens, against the replacement server. */
@Config(qualifiers = "w400dp-h1600dp")
public class CommunityTest extends ServerTestBase {
    /**
     * Saved as ann's login photo; the comment tests check that it is copied into each comment and
     * reply ann writes.
     */
    private static final String ANN_PHOTO = "http://203.0.113.25/UploadFiles/Users/ann.png";
    private JSONObject ann, bob;
    /**
     * Every controller opened through start, kept so close can end each screen even when a test
     * stops partway.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void login() {
        ann = server.store().addUser("ann@example.com", "secret1");
        bob = server.store().addUser("bob@example.com", "secret1");
        // Saves ann in the app's login database, so the screens act as her; bob is never logged
        // in.
        LoginDbHelper.saveUser(ctx, ann.getString("UserID"), "ann", "", ANN_PHOTO, "ann@example.com", ann.getString("API_KEY"));
    }

    /** Starts a screen as the system would; @After closes it, as the user leaving it would. */
    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup runs create, start, resume and makes the screen visible, so its first requests are
        // already sent when start returns.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        started.add(controller);
        return controller.get();
    }

    @After
    public void close() {
        // Runs each screen's pause, stop and destroy code in the order the screens were started.
        for (ActivityController<?> controller : started) controller.pause().stop().destroy();
    }

    /** An item of one of the server's lists, as its routes store them. */
    private static JSONObject item(List<JSONObject> list, Object... keysAndValues) {
        // The true flag keeps insertion order, so the keys appear in the order given here.
        JSONObject item = new JSONObject(true);
        // Arguments alternate key then value: item(list, "Id", 1, "Title", "x") stores Id=1 and
        // Title=x; an odd count fails on the last key with ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2) item.put((String) keysAndValues[i], keysAndValues[i + 1]);
        list.add(item);
        return item;
    }

    private JSONObject post(JSONObject user, String title) {
        // Each post takes the store's next id and the same time; the forum test expects the post
        // added last to show first.
        return item(server.store().posts, "Id", server.store().nextId(), "Title", title, "Content", title + " text", "Time", "2024-03-01 10:00:00",
                "UserID", user.get("UserID"), "UserName", user.get("NickName"), "UserImageUrl", "", "ImagesUrls", "", "LanguageCode", "en");
    }

    private void comment(JSONObject user, JSONObject post, String content) {
        // Stored with OncommentID 0, the value the API test passes for a comment on the post
        // itself rather than a reply.
        item(server.store().comments, "Id", server.store().nextId(), "Postid", post.get("Id"), "UserID", user.get("UserID"), "Username", user.get("NickName"),
                "UserImageUrl", "", "Time", "2024-03-02 10:00:00", "Content", content, "OncommentID", 0);
    }

    private static View forumTab(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.vp_main);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // Matches by title rather than position, so the test does not depend on the order of
            // the tabs.
            if (pager.getAdapter().getPageTitle(i).equals(main.getString(R.string.tab_forum))) pager.setCurrentItem(i);
        }
        // This relies on the pager's adapter marking the current page as visible to the user, so
        // the fragment with that hint is the forum page; null if none has it.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getUserVisibleHint()) return f.getView();
        }
        return null;
    }

    /** Waits until the texts with this id under root are the expected ones. */
    private static void awaitTexts(View root, int id, String... expected) throws InterruptedException {
        List<String> want = Arrays.asList(expected);
        // Yields null while the texts differ and true once they match; the assertion after it
        // reports the actual texts if the wait ends without a match.
        ServerRule.await(() -> texts(root, id).equals(want) ? true : null);
        assertEquals(want, texts(root, id));
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // x is fixed at 10 and only y changes between the events of a drag; meta state 0 means no
        // modifier keys.
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, y, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to the pool once dispatched and must not be touched afterwards.
        event.recycle();
    }

    /** As a user loads more: scrolls the list to its end and pulls it up. */
    private static void pullUp(View springView, RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // Idling the main looper lets the scroll take effect before the drag begins.
        ShadowLooper.idleMainLooper();
        // The drag starts at y 1000 and moves up to 200 in two 400 px steps, 800 px in all, before
        // the finger lifts.
        touch(springView, MotionEvent.ACTION_DOWN, 1000);
        touch(springView, MotionEvent.ACTION_MOVE, 600);
        touch(springView, MotionEvent.ACTION_MOVE, 200);
        touch(springView, MotionEvent.ACTION_UP, 200);
    }

    private static void write(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.msg_et)).setText(text);
        // The text is set before the click, so the screen reads it when the button is pressed.
        activity.findViewById(R.id.btn_validation).performClick();
    }

    /** The detail page as MyComment and GetUserPostById open it: without "isLike". */
    private PostListDetail detail(String postId) {
        // The post id travels under "postid" inside a nested Bundle stored as the extra "bundle",
        // not as a plain extra.
        Bundle bundle = new Bundle();
        bundle.putString("postid", postId);
        return start(PostListDetail.class, new Intent(ctx, PostListDetail.class).putExtra("bundle", bundle));
    }

    @Test
    public void theForumShowsTheServersPostsAndLoadsTheNextPage() throws Exception {
        // Twelve posts: the first page shows ten, and the pull-up must fetch the remaining two.
        for (int i = 1; i <= 12; i++) post(bob, "Post " + i);
        View tab = forumTab(start(MainActivity.class, null));
        RecyclerView list = tab.findViewById(R.id.re_postList);
        // Waits only until some items arrive, so a wrong page size fails on the exact count below
        // rather than timing out.
        ServerRule.await(() -> list.getAdapter().getItemCount() > 0 ? true : null);
        assertEquals(10, list.getAdapter().getItemCount());
        // tv_city shows each post's title here; Post 12, added last, comes first.
        assertEquals(Arrays.asList("Post 12", "Post 11"), texts(tab, R.id.tv_city).subList(0, 2));
        assertEquals("bob", texts(tab, R.id.tv_userName).get(0));

        pullUp(tab.findViewById(R.id.springview), list);
        ServerRule.await(() -> list.getAdapter().getItemCount() == 12 ? true : null);
        // Creates and binds a holder for position 11 directly, so the check reads the twelfth
        // item's bound text whether or not that row is on screen.
        RecyclerView.ViewHolder last = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(11));
        list.getAdapter().bindViewHolder(last, 11);
        assertEquals(Arrays.asList("Post 1"), texts(last.itemView, R.id.tv_city));
    }

    @Test
    public void aLikeTogglesOnTheServerFromTheListAndFromTheDetailPage() throws Exception {
        JSONObject p = post(bob, "Tomatoes");
        // The store records a like as user id, colon, post id; user 5 liking post 7 would be
        // "5:7".
        String like = ann.getString("UserID") + ":" + p.getString("Id");
        MainActivity main = start(MainActivity.class, null);
        View tab = forumTab(main);
        awaitTexts(tab, R.id.tv_zanCount, "0");

        tab.findViewById(R.id.iv_zan).performClick();
        awaitTexts(tab, R.id.tv_zanCount, "1");
        assertTrue(server.store().likes.contains(like));

        tab.findViewById(R.id.iv_pinLun).performClick();
        // Robolectric records the intent the forum sent rather than opening it, so the detail page
        // is started from that intent by hand.
        PostListDetail detail = start(PostListDetail.class, shadowOf(main).getNextStartedActivity());
        View list = detail.findViewById(R.id.re_postList);
        awaitTexts(list, R.id.tv_zan, "1");
        list.findViewById(R.id.iv_zan).performClick();
        awaitTexts(list, R.id.tv_zan, "0");
        assertTrue(server.store().likes.isEmpty());
        // The like removed on the detail page must also bring the forum tab back to 0, so both
        // screens show the same count.
        awaitTexts(tab, R.id.tv_zanCount, "0");
    }

    @Test
    public void aCommentAndAReplyUnderTheReplierAppearOnTheDetailPage() throws Exception {
        JSONObject p = post(bob, "Basil");
        comment(bob, p, "Water it daily");
        // Opens the page without "isLike", the way the user's own lists do.
        PostListDetail detail = detail(p.getString("Id"));
        View list = detail.findViewById(R.id.re_postList);
        awaitTexts(list, R.id.tv_content, "Water it daily");

        write(detail, "Mine wilts");
        awaitTexts(list, R.id.tv_content, "Water it daily", "Mine wilts");
        // Index 1 is ann's comment, after bob's seeded one; it carries the photo from her login.
        assertEquals(ANN_PHOTO, server.store().comments.get(1).getString("UserImageUrl"));

        ((View) list.findViewById(R.id.tv_huiFu)).performClick();
        // The reply button passes the answered comment's text as "content" to ReplyComment.
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals("Water it daily", intent.getStringExtra("content"));
        ReplyComment reply = start(ReplyComment.class, intent);
        write(reply, "Thanks");
        awaitTexts(reply.findViewById(R.id.rc_huiFu), R.id.tv_content, "Thanks");
        // Index 2 in the store: bob's comment, ann's comment, then ann's reply.
        JSONObject stored = server.store().comments.get(2);
        assertEquals(ann.getString("UserID"), stored.getString("UserID"));
        assertEquals(ANN_PHOTO, stored.getString("UserImageUrl"));
        // The waited-for order is bob, bob, ann, ann: bob's name twice, then ann's name twice.
        awaitTexts(list, R.id.tv_userName, "bob", "bob", "ann", "ann");
        // findViewById returns the first reply list in the tree, the one under bob's comment, and
        // it must hold only ann's reply.
        assertEquals(Arrays.asList("Thanks"), texts(list.findViewById(R.id.rc_huiFu), R.id.tv_content));
    }

    @Test
    public void anEmptyCommentIsRefused() throws Exception {
        PostListDetail detail = detail(post(bob, "Basil").getString("Id"));
        // Text made only of spaces counts as empty: the screen shows the toast and sends no
        // comment.
        write(detail, "   ");
        assertEquals(detail.getString(R.string.content_cannot_be_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(server.store().comments.isEmpty());
    }

    @Test
    public void aServerErrorIsShown() throws Exception {
        // No post 999 exists in the store, so the page's request fails and must end in the failed
        // toast.
        PostListDetail detail = detail("999");
        String failed = detail.getString(R.string.failed);
        // The condition returns the toast text itself once it matches, and the assertion compares
        // what await returns.
        assertEquals(failed, ServerRule.await(() -> failed.equals(ShadowToast.getTextOfLatestToast()) ? failed : null));
    }

    @Test
    public void aNewPostWithAPictureReachesTheForum() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        View tab = forumTab(main);
        // Opens the compose screen through the options menu, then starts the intent MainActivity
        // sent.
        openFromMenu(main, R.string.new_compose);
        AddQuestion add = start(AddQuestion.class, shadowOf(main).getNextStartedActivity());
        ((EditText) add.findViewById(R.id.et_addProductDetail)).setText("First sprouts");
        RecyclerView grid = add.findViewById(R.id.id_recyclerview);
        // The grid's first cell starts the picture picking that pickPicture completes; afterwards
        // the grid counts two items.
        grid.getChildAt(0).performClick();
        pickPicture(add);
        assertEquals(2, grid.getAdapter().getItemCount());
        // iv_function1 submits the post, after which the forum tab must show it.
        add.findViewById(R.id.iv_function1).performClick();

        awaitTexts(tab, R.id.tv_comments, "First sprouts");
        // ImagesUrls holds a path without a leading slash, so the file lookup adds one.
        String image = server.store().posts.get(0).getString("ImagesUrls");
        assertNotNull(server.store().file("/" + image));
        // re_postListChild on the forum tab must list exactly the one uploaded picture.
        assertEquals(1, ((RecyclerView) tab.findViewById(R.id.re_postListChild)).getAdapter().getItemCount());
    }

    private static void openFromMenu(MainActivity main, int title) {
        // RoboMenu lets onCreateOptionsMenu fill a menu without a real action bar; the entry is
        // then picked by its title.
        Menu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().equals(main.getString(title))) main.onOptionsItemSelected(menu.getItem(i));
        }
    }

    @Test
    public void aPictureShownFullScreenIsSaved() throws Exception {
        ArrayList<String> urls = new ArrayList<>(Arrays.asList("http://203.0.113.10/community/image/1488075320032.jpg"));
        ImageDetailShow show = start(ImageDetailShow.class, new Intent(ctx, ImageDetailShow.class).putExtra("list", (Serializable) urls).putExtra("position", 0));
        show.findViewById(R.id.iv_save).performClick();
        // The saved picture is expected in a folder named after the app under the public Pictures
        // directory.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), show.getString(R.string.app_name));
        // The wait ends only once that folder lists exactly one file.
        assertNotNull(ServerRule.await(() -> dir.list() != null && dir.list().length == 1 ? true : null));
    }

    @Test
    public void aSharedArticlesPictureOpensWhole() throws Exception {
        // ImageUrls is a comma-separated list ending in a comma, here with one picture path.
        item(server.store().articles, "Id", 1, "Title", "Pruning", "Content", "Cut above a leaf", "ImageUrls", "community/image/1488075320032.jpg,", "Titme", "2024-03-01", "UserID", ann.getString("UserID"));
        View list = list(ShareArticleList.class);
        awaitTexts(list, R.id.tv_title, "Pruning");
        ((RecyclerView) list).getChildAt(0).performClick();
        // The list's context is the ShareArticleList activity, whose started intent opens the
        // article.
        ShoppingItemDetail item = start(ShoppingItemDetail.class, shadowOf((Activity) list.getContext()).getNextStartedActivity());
        item.findViewById(R.id.iv_headImage).performClick();
        ImageDetail detail = start(ImageDetail.class, shadowOf(item).getNextStartedActivity());
        // Waits until the full-size view has a drawable, the sign that the picture loaded.
        assertNotNull(ServerRule.await(() -> ((ImageView) detail.findViewById(R.id.iv_imageDetail)).getDrawable()));
    }

    @Test
    public void theProfilePageShowsTheUsersCounts() throws Exception {
        JSONObject p = post(bob, "Basil");
        post(bob, "Mint");
        // Bob has two posts and one comment, which the profile must show as 2 and 1.
        comment(bob, p, "Water it daily");
        MainActivity main = start(MainActivity.class, null);
        View tab = forumTab(main);
        awaitTexts(tab, R.id.tv_city, "Mint", "Basil");
        // The first user name belongs to "Mint", bob's newest post, so the click opens bob's
        // profile.
        tab.findViewById(R.id.tv_userName).performClick();
        UserDetail profile = start(UserDetail.class, shadowOf(main).getNextStartedActivity());
        assertEquals("bob", ((TextView) profile.findViewById(R.id.tv_userName)).getText().toString());
        TextView posts = profile.findViewById(R.id.tv_postCount);
        // The counts arrive after the profile opens, so the wait is on the post count before both
        // are read.
        ServerRule.await(() -> posts.getText().length() > 0 ? true : null);
        assertEquals("2", posts.getText().toString());
        assertEquals("1", ((TextView) profile.findViewById(R.id.tv_pinlunCount)).getText().toString());
    }

    @Test
    public void eachMyListShowsTheUsersOwnItems() throws Exception {
        JSONObject mine = post(ann, "My basil");
        post(bob, "Bob's mint");
        comment(ann, post(bob, "Bob's sage"), "Nice sage");
        // Each item made with bob's id, and bob's comment on ann's post, must stay out of her
        // lists.
        comment(bob, mine, "Nice basil");
        String id = ann.getString("UserID");
        item(server.store().articles, "Id", 1, "Title", "Pruning", "Content", "Cut above a leaf", "ImageUrls", "", "Titme", "2024-03-01", "UserID", id);
        item(server.store().messages, "MessageID", 2, "UserID", id, "Title", "Best soil?", "Content", "For tomatoes", "Time", "2024-03-01");
        item(server.store().bugs, "Id", 3, "UserID", id, "UserName", "ann", "Conetn", "App closes", "ImageUrls", "", "Time", "2024-03-01");

        awaitTexts(list(GetUserPostById.class), R.id.tv_city, "My basil");
        // MyComment lists the comments ann wrote, "Nice sage" on bob's post, and not the comment
        // bob left on her post.
        awaitTexts(list(MyComment.class), R.id.tv_content, "Nice sage");
        awaitTexts(list(ShareArticleList.class), R.id.tv_title, "Pruning");
        awaitTexts(list(MyBug.class), R.id.tv_content, "App closes");
        View questions = list(MyQuestion.class);
        awaitTexts(questions, R.id.tv_title, "Best soil?");
        ((RecyclerView) questions).getChildAt(0).performClick();
        // The list's context is the MyQuestion activity, and the question it opens is shown in
        // ShoppingItemDetail.
        Intent intent = shadowOf((Activity) questions.getContext()).getNextStartedActivity();
        ShoppingItemDetail item = start(ShoppingItemDetail.class, intent);
        assertEquals("For tomatoes", ((TextView) item.findViewById(R.id.tv_content)).getText().toString());
    }

    private View list(Class<? extends Activity> screen) {
        // Opens the screen without an intent and returns its re_postList view.
        return start(screen, null).findViewById(R.id.re_postList);
    }
}
