package com.selritra.raiders.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

/** The metadata a post or comment carries through the comment service: user, post and images as JSON. */
public class MetaDataTest {

	@Test
	public void jsonRoundTripKeepsUserPostAndImagesInOrder() {
		MetaData post = new MetaData();
		post.setUserName("玩家\"一\"");
		post.setUserHeadImage("http://app.strategy.example/img/avatar_1.png");
		post.setPostTitle("组队 & 招募");
		post.setPostContent("第一行\n第二行");
		post.getmAttachImage().addAll(Arrays.asList("file:///tmp/b.png", "file:///tmp/a.png", "file:///tmp/c.png"));
		MetaData read = new MetaData();
		read.parseJson(post.toJsonString());
		assertEquals(post.toString(), read.toString());

		// a comment: no title, no head image of an anonymous user, no images
		MetaData comment = new MetaData();
		comment.setUserName("匿名用户");
		comment.setPostContent("写得很好");
		read = new MetaData();
		read.parseJson(comment.toJsonString());
		assertNull(read.getPostTitle());
		assertNull(read.getUserHeadImage());
		assertEquals("写得很好", read.getPostContent());
		assertEquals(Collections.emptyList(), read.getmAttachImage());
	}
}
