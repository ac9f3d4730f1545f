package com.gallanix.ppmall.stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Backend stand-in (replaces the app's real backend): discussions (评图) v1 and v2 over one store.
 * A discussion has participants, images (each image a slot of sequences, one per version), marks on
 * a sequence, replies ("discuss"), per-user flags (important, collected, recycle bin) and notices
 * to the other participants (type 1 new discussion / added / reply, 2 new version, 3 new mark).
 * In show.html "sequence" holds version 1 of each image and "sub_sequence" every version with
 * parent_sequence_id = that version 1's sequence_id; a notice's link_id is that id too.
 * Reply fields chosen here: add_opinion "discuss" {discuss_id, discuss_user_id, discuss_user_name,
 * discuss_user_photo, discuss_time, discuss_text}; comment_user / userList items {user_id, user_name,
 * user_photo}; sequence.html "version" items {sequence_id, version_number, view_image}; mark.html
 * "mark_id"; create.html "comment_id"; set_background.html "background_url". count.html "info_head" is
 * the photo of the user behind the newest unread notice ("" when none).
 * add_version answers v1 codes (40 ended, 41 no right) when asked under host shop.example (the only
 * v1 caller) and v2 codes (22 ended, 24 no right) otherwise; its reply carries both "sequence" (v1)
 * and "comment_id" (v2).
 * Error codes: 21 missing text/image/parameter, 22 unknown file_info or image id, 23 unknown user,
 * 30 not a participant, 31 no right, 32 already ended, 40 no such discussion/sequence, 60 ended (mark).
 */
final class CommentApi extends Api {

	static final int MARK_PAGE = 20;

	CommentApi(Store s) {
		super(s);
	}

	@Override
	Map<String, Object> handle(String path, Req q) {
		if (!path.startsWith("/api/comment/") && !path.startsWith("/api_v2/comment/")) {
			return null;
		}
		Store.User u = user(q);
		switch (path) {
		case "/api/comment/get.html":
		case "/api/comment/get_create.html":
		case "/api/comment/collection.html":
		case "/api/comment/interrupt.html":
		case "/api/comment/sequence.html":
		case "/api/comment/get_mark.html":
		case "/api_v2/comment/add_user.html":
		case "/api_v2/comment/mark.html":
		case "/api_v2/comment/add_version.html":
		case "/api_v2/comment/show.html":
		case "/api_v2/comment/get_mark.html":
		case "/api_v2/comment/get.html":
		case "/api_v2/comment/add_opinion.html":
		case "/api_v2/comment/set_important.html":
		case "/api_v2/comment/set_collection.html":
		case "/api_v2/comment/recover.html":
		case "/api_v2/comment/quit.html":
		case "/api_v2/comment/new_list.html":
		case "/api_v2/comment/set_read.html":
		case "/api_v2/comment/count.html":
		case "/api_v2/comment/create.html":
		case "/api_v2/comment/set_background.html":
			return u == null ? err(NO_USER) : serve(path, q, u);
		default:
			return null;
		}
	}

	private Map<String, Object> serve(String path, Req q, Store.User u) {
		switch (path) {
		case "/api/comment/get.html":
		case "/api/comment/get_create.html":
			return listV1(q, u, path.endsWith("get_create.html"));
		case "/api/comment/sequence.html":
		case "/api/comment/get_mark.html":
		case "/api_v2/comment/get_mark.html":
		case "/api_v2/comment/mark.html":
		case "/api_v2/comment/add_version.html":
			return onSequence(path, q, u);
		case "/api_v2/comment/get.html":
			return listV2(q, u);
		case "/api_v2/comment/new_list.html":
			return newList(u);
		case "/api_v2/comment/set_read.html":
			for (Store.Notice n : s.notices) {
				if (n.toUser == u.id) {
					n.read = true;
				}
			}
			return ok();
		case "/api_v2/comment/count.html":
			return count(u);
		case "/api_v2/comment/create.html":
			return create(q, u);
		case "/api_v2/comment/set_background.html": {
			Store.StoredFile f = s.file(q.s("background_info"));
			if (f == null) {
				return err(22);
			}
			u.background = Store.url(f.id);
			return ok("background_url", u.background);
		}
		default:
			return onComment(path, q, u);
		}
	}

	/** Calls about one discussion, named by comment_id. */
	private Map<String, Object> onComment(String path, Req q, Store.User u) {
		Store.Comment c = s.comments.get(q.i("comment_id"));
		if (c == null) {
			return err(40);
		}
		Store.CState st = c.state(u.id);
		if (path.endsWith("/recover.html")) {
			return recover(q, u, c, st);
		}
		if (!c.members.contains(u.id)) {
			return err(30);
		}
		switch (path) {
		case "/api/comment/collection.html":
			st.collected = true;
			st.collectTime = System.currentTimeMillis();
			return ok();
		case "/api/comment/interrupt.html":
			if (c.creatorId != u.id) {
				return err(31);
			}
			if (c.status == 0) {
				return err(32);
			}
			c.status = 0;
			return ok();
		case "/api_v2/comment/add_user.html":
			return addUser(q, u, c);
		case "/api_v2/comment/show.html":
			return show(u, c);
		case "/api_v2/comment/add_opinion.html": {
			String text = q.s("discuss_text").trim();
			if (text.length() == 0) {
				return err(21);
			}
			Store.Discuss d = new Store.Discuss();
			d.id = s.newId();
			d.userId = u.id;
			d.text = text;
			c.discuss.add(d);
			s.notice(c, u.id, c.members, 1, "discuss", 0, text);
			return ok("discuss", discuss(d));
		}
		case "/api_v2/comment/set_important.html":
			st.important = q.s("comment_important").equals("1");
			return ok("comment_id", c.id);
		case "/api_v2/comment/set_collection.html":
			st.collected = q.s("comment_collection").equals("1");
			st.collectTime = System.currentTimeMillis();
			return ok("comment_id", c.id);
		default: // quit.html
			if (c.creatorId == u.id) {
				return err(31);
			}
			c.members.remove(u.id);
			c.states.remove(u.id);
			return ok("comment_id", c.id);
		}
	}

	private Map<String, Object> recover(Req q, Store.User u, Store.Comment c, Store.CState st) {
		String mold = q.s("recover_mold");
		if (mold.equals("0")) {
			if (c.creatorId != u.id) {
				return err(31);
			}
			if (st.recycle != 0) {
				return err(32);
			}
			st.recycle = 1;
		} else if (mold.equals("1") || mold.equals("2")) {
			if (st.recycle != 1) {
				return err(40);
			}
			st.recycle = mold.equals("1") ? 0 : 2;
		} else {
			return err(21);
		}
		return ok("comment_id", c.id);
	}

	private Map<String, Object> addUser(Req q, Store.User u, Store.Comment c) {
		if (c.status == 0) {
			return err(32);
		}
		List<Integer> ids = Store.ints(q.s("user_list"));
		if (ids == null || ids.isEmpty()) {
			return err(21);
		}
		List<Integer> added = new ArrayList<Integer>();
		for (int id : ids) {
			if (s.user(id) == null) {
				return err(23);
			}
		}
		for (int id : ids) {
			if (c.members.add(id)) {
				added.add(id);
			}
		}
		s.notice(c, u.id, added, 1, "comment", 0, "邀请你参与评图：" + c.detail);
		return ok();
	}

	private Map<String, Object> create(Req q, Store.User u) {
		List<Integer> files = s.fileIds(q.s("image_info"));
		List<Integer> reused = Store.ints(q.s("image_id_list"));
		if (files == null || reused == null) {
			return err(22);
		}
		for (int id : reused) {
			if (!s.files.containsKey(id)) {
				return err(22);
			}
		}
		files.addAll(reused);
		if (files.isEmpty()) {
			return err(21);
		}
		List<Integer> others = Store.ints(q.s("user_list"));
		if (others == null) {
			return err(23);
		}
		for (int id : others) {
			if (s.user(id) == null) {
				return err(23);
			}
		}
		Store.Comment c = new Store.Comment();
		c.id = s.newId();
		c.creatorId = u.id;
		c.detail = q.s("comment_detail").trim();
		c.members.add(u.id);
		c.members.addAll(others);
		for (int fileId : files) {
			Store.Seq sq = new Store.Seq();
			sq.id = s.newId();
			sq.commentId = c.id;
			sq.rootId = sq.id;
			sq.version = 1;
			sq.fileId = fileId;
			s.seqs.put(sq.id, sq);
			c.slots.add(sq.id);
		}
		s.comments.put(c.id, c);
		s.notice(c, u.id, c.members, 1, "comment", 0, "邀请你参与评图：" + c.detail);
		return ok("comment_id", c.id);
	}

	/** Calls about one sequence (image version), named by sequence_id. */
	private Map<String, Object> onSequence(String path, Req q, Store.User u) {
		boolean v1Host = q.host.startsWith("shop.example");
		boolean addVersion = path.endsWith("add_version.html");
		Store.Seq sq = s.seqs.get(q.i("sequence_id"));
		if (sq == null) {
			return err(40);
		}
		Store.Comment c = s.comments.get(sq.commentId);
		if (addVersion && c.creatorId != u.id) {
			return err(v1Host ? 41 : 24);
		}
		if (!c.members.contains(u.id)) {
			return err(30);
		}
		switch (path) {
		case "/api/comment/sequence.html": {
			List<Object> versions = list();
			for (Store.Seq v : s.slot(sq.rootId)) {
				versions.add(obj("sequence_id", String.valueOf(v.id), "version_number", String.valueOf(v.version),
						"view_image", Store.url(v.fileId)));
			}
			Map<String, Object> seq = obj("sequence_id", String.valueOf(sq.id), "comment_id", String.valueOf(c.id),
					"image_id", String.valueOf(sq.fileId), "view_image", Store.url(sq.fileId),
					"image_src", Store.url(sq.fileId), "current_version", String.valueOf(sq.version),
					"comment_status", String.valueOf(c.status));
			return ok("sequence", seq, "mark", marks(sq, 1, 0, true), "version", versions);
		}
		case "/api/comment/get_mark.html":
			return ok("mark", marks(sq, q.i("get_mold"), q.i("mark_node"), true));
		case "/api_v2/comment/get_mark.html":
			return ok("markList", marks(sq, q.i("get_mold"), q.i("mark_node"), false));
		case "/api_v2/comment/mark.html":
			return mark(q, u, c, sq);
		default:
			return addVersion(q, u, c, sq, v1Host);
		}
	}

	private Map<String, Object> mark(Req q, Store.User u, Store.Comment c, Store.Seq sq) {
		if (c.status == 0) {
			return err(60);
		}
		String content = q.s("mark_content").trim();
		if (content.length() == 0) {
			return err(21);
		}
		List<Integer> files = s.fileIds(q.s("mark_image_info"));
		if (files == null) {
			return err(22);
		}
		Store.Mark m = new Store.Mark();
		m.id = s.newId();
		m.userId = u.id;
		m.content = content;
		m.shape = Math.max(q.i("mark_shape"), 0);
		m.color = Math.max(q.i("mark_color"), 0);
		m.percentX = number(q.s("mark_percent_x"));
		m.percentY = number(q.s("mark_percent_y"));
		m.fileIds = files;
		sq.marks.add(m);
		s.notice(c, u.id, c.members, 3, "mark", sq.rootId, content);
		return ok("mark_id", m.id);
	}

	private static String number(String v) {
		try {
			Double.parseDouble(v.trim());
			return v.trim();
		} catch (NumberFormatException e) {
			return "0";
		}
	}

	private Map<String, Object> addVersion(Req q, Store.User u, Store.Comment c, Store.Seq sq, boolean v1Host) {
		if (c.status == 0) {
			return err(v1Host ? 40 : 22);
		}
		Store.StoredFile f = s.file(q.s("version_image_info"));
		if (f == null) {
			return err(21);
		}
		List<Store.Seq> slot = s.slot(sq.rootId);
		Store.Seq v = new Store.Seq();
		v.id = s.newId();
		v.commentId = c.id;
		v.rootId = sq.rootId;
		v.version = slot.get(slot.size() - 1).version + 1;
		v.fileId = f.id;
		s.seqs.put(v.id, v);
		s.notice(c, u.id, c.members, 2, "version", sq.rootId, "上传了第" + v.version + "版");
		return ok("sequence", String.valueOf(v.id), "comment_id", String.valueOf(c.id));
	}

	/** Marks of a sequence, newest first, paged by mark id; v1 sends every field as a string. */
	private List<Object> marks(Store.Seq sq, int mold, int node, boolean v1) {
		List<Store.Mark> all = new ArrayList<Store.Mark>(sq.marks);
		Collections.reverse(all);
		List<Object> out = list();
		for (Store.Mark m : page(all, mold, node, MARK_PAGE)) {
			Store.User w = s.user(m.userId);
			List<Object> imgs = list();
			for (int fid : m.fileIds) {
				imgs.add(obj("mark_image_id", String.valueOf(fid), "mark_image_size",
						String.valueOf(s.files.get(fid).bytes.length), "mark_image_src", Store.url(fid)));
			}
			out.add(obj("mark_id", v1 ? String.valueOf(m.id) : m.id, "user_id", String.valueOf(w.id),
					"user_name", w.name, "user_photo", w.photo, "mark_time", time(m.time), "mark_content", m.content,
					"mark_shape", v1 ? String.valueOf(m.shape) : m.shape,
					"mark_color", v1 ? String.valueOf(m.color) : m.color,
					"mark_percent_x", v1 ? m.percentX : Double.parseDouble(m.percentX),
					"mark_percent_y", v1 ? m.percentY : Double.parseDouble(m.percentY), "mark_image", imgs));
		}
		return out;
	}

	/** Unread notices of the user of a type (and kind, when not null) about a sequence slot (linkId>0) or any. */
	private int unread(int userId, int type, String kind, int linkId) {
		int n = 0;
		for (Store.Notice x : s.notices) {
			if (x.toUser == userId && !x.read && x.type == type && (kind == null || kind.equals(x.kind))
					&& (linkId == 0 || x.linkId == linkId)) {
				n++;
			}
		}
		return n;
	}

	private List<Object> users(Store.Comment c) {
		List<Object> list = list();
		for (int id : c.members) {
			Store.User w = s.user(id);
			list.add(obj("user_id", String.valueOf(w.id), "user_name", w.name, "user_photo", w.photo));
		}
		return list;
	}

	private List<Store.Comment> newestFirst() {
		List<Store.Comment> all = new ArrayList<Store.Comment>(s.comments.values());
		Collections.reverse(all);
		return all;
	}

	private Map<String, Object> listV1(Req q, Store.User u, boolean created) {
		List<Store.Comment> chosen = new ArrayList<Store.Comment>();
		for (Store.Comment c : newestFirst()) {
			if (s.inFeed(c, u.id) && (!created || c.creatorId == u.id)) {
				chosen.add(c);
			}
		}
		List<Object> out = list();
		for (Store.Comment c : page(chosen, q.i("get_mold") == 2 ? 2 : 1, q.i("comment_node"), PAGE)) {
			Store.User w = s.user(c.creatorId);
			List<Object> images = list();
			for (int root : c.slots) {
				Store.Seq last = s.latest(root);
				images.add(obj("mark_sequence", String.valueOf(last.id), "view_image", Store.url(last.fileId),
						"new_message", String.valueOf(unread(u.id, 3, null, root)),
						"new_version", String.valueOf(unread(u.id, 2, null, root)),
						"image_id", String.valueOf(last.fileId)));
			}
			out.add(obj("comment_id", String.valueOf(c.id), "create_user_id", String.valueOf(w.id),
					"create_user_name", w.name, "create_user_photo", w.photo, "create_time", time(c.time),
					"comment_detail", c.detail, "comment_status", String.valueOf(c.status),
					"comment_image", images, "comment_user", users(c)));
		}
		return ok("comment", out);
	}

	private Map<String, Object> listV2(Req q, Store.User u) {
		int type = q.i("comment_type");
		int mold = q.i("get_mold");
		List<Store.Comment> chosen = new ArrayList<Store.Comment>();
		for (Store.Comment c : newestFirst()) {
			Store.CState st = c.states.get(u.id);
			boolean take;
			if (mold == 4) {
				take = c.members.contains(u.id) && (st == null || st.recycle != 2);
			} else if (type == 2) {
				take = st != null && st.recycle == 1;
			} else {
				take = s.inFeed(c, u.id) && (type != 1 || st != null && st.important)
						&& (type != 3 || st != null && st.collected);
			}
			if (take) {
				chosen.add(c);
			}
		}
		List<Object> out = list();
		for (Store.Comment c : page(chosen, mold < 1 || mold > 4 ? 1 : mold, q.i("comment_node"), PAGE)) {
			out.add(comment2(c, u));
		}
		return ok("comment", out, "new_discuss_num", unread(u.id, 1, "discuss", 0),
				"new_comment_num", unread(u.id, 1, "comment", 0), "new_version_num", unread(u.id, 2, null, 0),
				"new_mark_num", unread(u.id, 3, null, 0));
	}

	private Map<String, Object> comment2(Store.Comment c, Store.User u) {
		Store.User w = s.user(c.creatorId);
		Store.CState st = c.state(u.id);
		List<Object> discuss = list();
		for (Store.Discuss d : c.discuss) {
			discuss.add(discuss(d));
		}
		List<Object> images = list();
		for (int root : c.slots) {
			Store.Seq last = s.latest(root);
			images.add(obj("image_id", last.fileId, "image_view", Store.url(last.fileId)));
		}
		return obj("comment_id", c.id, "create_user_id", w.id, "create_user_name", w.name,
				"create_user_photo", w.photo, "create_time", time(c.time), "comment_detail", c.detail,
				"comment_image_number", c.slots.size(), "comment_status", c.status,
				"comment_important", st.important ? 1 : 0, "comment_collection", st.collected ? 1 : 0,
				"discuss", discuss, "userList", users(c), "image_list", images);
	}

	private Map<String, Object> discuss(Store.Discuss d) {
		Store.User w = s.user(d.userId);
		return obj("discuss_id", d.id, "discuss_user_id", String.valueOf(w.id), "discuss_user_name", w.name,
				"discuss_user_photo", w.photo, "discuss_time", time(d.time), "discuss_text", d.text);
	}

	private Map<String, Object> show(Store.User u, Store.Comment c) {
		List<Object> sequences = list();
		List<Object> subs = list();
		for (int root : c.slots) {
			for (Store.Seq v : s.slot(root)) {
				Map<String, Object> item = obj("sequence_id", v.id, "sequence_version", v.version, "image_id", v.fileId,
						"image_small", Store.url(v.fileId), "image_view", Store.url(v.fileId),
						"image_src", Store.url(v.fileId), "msg_read", unread(u.id, 3, null, root),
						"version_read", v.version, "markList", marks(v, 1, 0, false));
				if (v.id == root) {
					sequences.add(new LinkedHashMap<String, Object>(item));
				}
				item.put("parent_sequence_id", root);
				subs.add(item);
			}
		}
		Map<String, Object> info = obj("comment_id", c.id, "comment_status", c.status,
				"create_user_id", String.valueOf(c.creatorId), "comment_detail", c.detail, "create_time", time(c.time));
		return ok("comment_info", info, "userList", users(c), "sequence", sequences, "sub_sequence", subs);
	}

	private Map<String, Object> newList(Store.User u) {
		List<Object> out = list();
		for (int i = s.notices.size() - 1; i >= 0; i--) {
			Store.Notice n = s.notices.get(i);
			if (n.toUser == u.id && !n.read) {
				Store.User w = s.user(n.actorId);
				out.add(obj("msg_type", n.type, "msg_comment_id", n.commentId, "link_id", n.linkId,
						"user_id", w.id, "user_name", w.name, "user_photo", w.photo, "msg_time", time(n.time),
						"msg_text", n.text, "msg_info", s.comments.get(n.commentId).detail));
			}
		}
		return ok("msg_list", out);
	}

	private Map<String, Object> count(Store.User u) {
		int feed = 0;
		int collected = 0;
		int recycled = 0;
		for (Store.Comment c : s.comments.values()) {
			Store.CState st = c.states.get(u.id);
			if (s.inFeed(c, u.id)) {
				feed++;
				collected += st != null && st.collected ? 1 : 0;
			}
			recycled += st != null && st.recycle == 1 ? 1 : 0;
		}
		int unread = 0;
		String head = "";
		for (Store.Notice n : s.notices) {
			if (n.toUser == u.id && !n.read) {
				unread++;
				head = s.user(n.actorId).photo;
			}
		}
		return ok("message_num", String.valueOf(unread), "info_head", head, "comment_num", String.valueOf(feed),
				"collection_num", String.valueOf(collected), "recycle_num", String.valueOf(recycled));
	}
}
