/*
 * Row of the cache table: one reply body per user token and request URL, stored and looked up by
 * CacheDbTbaleImp.
 */
package com.gallanix.ppmall.tools.db.cache;

import com.gallanix.ppmall.tools.db.Column;
import com.gallanix.ppmall.tools.db.Id;
import com.gallanix.ppmall.tools.db.Table;

/**
 * A cached reply body, kept per user token and request URL.
 */
@Table(name = "cache")
public class CacheIo {

	/**
	 * Set by the database on insert; AUTOINCREMENT numbers new rows upward, which the newest-first
	 * lookup by id relies on.
	 */
	@Id
	@Column(name = "id")
	private int id;

	@Column(name = "user_id")
	private String userId;

	@Column(name = "post_url")
	private String postUrl;

	@Column(name = "content")
	private String content;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPostUrl() {
		return postUrl;
	}

	public void setPostUrl(String postUrl) {
		this.postUrl = postUrl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
