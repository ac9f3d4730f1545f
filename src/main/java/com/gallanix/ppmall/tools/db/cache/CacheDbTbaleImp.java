package com.gallanix.ppmall.tools.db.cache;

import android.content.Context;

import com.gallanix.ppmall.tools.db.BaseDaoImpl;

import java.util.List;

/**
 * The table of cached replies behind every screen's cacheDbT.
 */
public class CacheDbTbaleImp extends BaseDaoImpl<CacheIo> {

	/**
	 * A cached reply is identified by the pair of user token and request URL.
	 */
	private static final String WHERE = "user_id = ? AND post_url = ?";

	public CacheDbTbaleImp(Context context) {
		super(context, "ppmall_cache", CacheIo.class);
	}

	/**
	 * The latest reply stored for the key's user and URL; with none stored, the key itself with an
	 * empty content, never null.
	 */
	public CacheIo find(CacheIo key) {
		// With "id DESC" and a limit of 1, only the newest matching row is returned.
		List<CacheIo> list = find(null, WHERE, args(key), null, null, "id DESC", "1");
		if (list.isEmpty()) {
			// The caller's own key object is changed and returned, so a miss reads as empty
			// content instead of null.
			key.setContent("");
			return key;
		}
		return list.get(0);
	}

	/**
	 * Stores the reply, replacing an earlier one for the same user and URL.
	 */
	public void insertCacheIo(CacheIo io) {
		// Deleting first leaves at most one row per user and URL pair. "cache" is CacheIo's @Table
		// name.
		getSQLiteDatabase().delete("cache", WHERE, args(io));
		insert(io);
	}

	private static String[] args(CacheIo io) {
		// String.valueOf writes a null as the text "null".
		return new String[] { String.valueOf(io.getUserId()), String.valueOf(io.getPostUrl()) };
	}
}
