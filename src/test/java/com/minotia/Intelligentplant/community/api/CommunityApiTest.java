/*
 * Calls CommunityApi's static methods against the test server and reads each reply as the bean
 * class passed to event. Ids from one reply feed the next call. The first test adds a post, finds
 * its id through getPosts, comments on it, replies to that comment, likes the post and reads
 * everything back through getPostInfo. The second test uploads a picture and fetches the same
 * bytes again through the path the reply returns.
 */
package com.minotia.Intelligentplant.community.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.minotia.Intelligentplant.ServerTestBase;
import com.minotia.Intelligentplant.community.bean.SimpleResponse.JosnIsGoodUser2;
import com.minotia.Intelligentplant.community.jsonbean.JsonAddPostResponse;
import com.minotia.Intelligentplant.community.jsonbean.JsonGetPost;
import com.minotia.Intelligentplant.community.jsonbean.JsonGetPostInfo;
import com.minotia.Intelligentplant.community.set.JsonBean.JsonAddCommentResponse;

import org.junit.Test;

public class CommunityApiTest extends ServerTestBase {
    @Test
    public void addsAPostACommentAReplyAndALikeAndReadsThemBack() throws Exception {
        account("ann@example.com");
        String user = server.store().userByEmail("ann@example.com").getString("UserID");
        // A reason of 0 is what this test, and the like below, accept as success.
        assertEquals(0, event(JsonAddPostResponse.class, () -> CommunityApi.addPost(ctx, "Roses", "When to prune?", "", user, "", "", "1", 1700000000)).getReason());
        JsonGetPost.Rest post = event(JsonGetPost.class, () -> CommunityApi.getPosts(ctx, 1, 10, Integer.parseInt(user))).getRest().get(0);
        assertEquals("Roses", post.getTitle());
        // Turned into a string because addComment and getPostInfo take the post id as a String.
        String postId = "" + post.getId();

        event(JsonAddCommentResponse.class, () -> CommunityApi.addComment(ctx, postId, "ann", user, "", "0", "In March", 1700000100));
        // The first comment's id is read from the store and passed where the first call passed
        // "0", which makes "Thanks" a reply to it.
        String commentId = server.store().comments.get(0).getString("Id");
        event(JsonAddCommentResponse.class, () -> CommunityApi.addComment(ctx, postId, "ann", user, "", commentId, "Thanks", 1700000200));
        assertEquals(0, event(JosnIsGoodUser2.class, () -> CommunityApi.addGoodUserSimple(ctx, user, postId)).getReason());

        JsonGetPostInfo.Rest info = event(JsonGetPostInfo.class, () -> CommunityApi.getPostInfo(ctx, postId, 1, 10)).getRest();
        assertEquals(1, info.getPsotInfo().getIsGoodNumber());
        assertEquals("In March", info.getConentInfo().get(0).getContent());
        // The reply comes back nested in getTwoComment under its parent, not as a second top-level
        // comment.
        assertEquals("Thanks", info.getConentInfo().get(0).getTwoComment().get(0).getContent());
    }

    @Test
    public void uploadsAnImageThatTheForumUrlServes() throws Exception {
        CommunityApi.UploadResult upload = event(CommunityApi.UploadResult.class, () -> CommunityApi.uploadImage(ctx, picture(), "p"));
        // In this reply getImageUrl holds the status "0" and getMessage holds the stored path that
        // the next line fetches.
        assertEquals("0", upload.getImageUrl());
        // The bytes served at the forum path must equal the bytes the server stored for that path.
        assertArrayEquals(server.store().file("/" + upload.getMessage()), fetch("http://203.0.113.25/" + upload.getMessage()));
    }
}
