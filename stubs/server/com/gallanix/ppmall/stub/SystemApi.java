package com.gallanix.ppmall.stub;

import java.util.List;
import java.util.Map;

/**
 * Backend stand-in (replaces the app's real backend): upload addresses, the invitation text (data
 * file invite.txt), feedback, the global search and push-bind records.
 * Search hits: friends whose name, mark name or phone holds the keyword; discussions I take part in
 * whose text holds it; messages sent or received by me whose text holds it (msgList items
 * {msg_id, msg_info, user_id, user_name, user_photo} = the sender). An empty keyword finds nothing.
 * Error codes: 21 bad mold / empty content.
 */
final class SystemApi extends Api {

	static final String UPLOAD_URL = "http://files.example/upload/file.html";
	static final String HEAD_URL = "http://files.example/upload/head.html?user_id=xxx";

	SystemApi(Store s) {
		super(s);
	}

	@Override
	Map<String, Object> handle(String path, Req q) {
		switch (path) {
		case "/api/system/document_get.html":
			return q.s("doc_mold").equals("1") ? ok("doc_content", StubServer.readData("invite.txt").trim()) : err(21);
		case "/api_v2/system/url_get.html":
		case "/api_v2/system/feedback.html":
		case "/api_v2/system/search.html":
		case "/api/push/andorid_bind.html":
			Store.User u = user(q);
			return u == null ? err(NO_USER) : serve(path, q, u);
		default:
			return null;
		}
	}

	private Map<String, Object> serve(String path, Req q, Store.User u) {
		switch (path) {
		case "/api_v2/system/url_get.html": {
			String mold = q.s("url_mold");
			return mold.equals("5") ? ok("url_detail", UPLOAD_URL) : mold.equals("4") ? ok("url_detail", HEAD_URL) : err(21);
		}
		case "/api_v2/system/feedback.html": {
			String content = q.s("feedback_content").trim();
			if (content.length() == 0) {
				return err(21);
			}
			s.feedback.add(new String[] { String.valueOf(u.id), content, time(System.currentTimeMillis()) });
			return ok();
		}
		case "/api/push/andorid_bind.html": {
			String type = q.s("bind_type");
			if (type.equals("1")) {
				s.pushBinds.put(u.id, new String[] { q.s("bd_channel_id"), q.s("bd_user_id") });
			} else if (type.equals("0")) {
				s.pushBinds.remove(u.id);
			} else {
				return err(21);
			}
			return ok();
		}
		default:
			return search(q.s("key_world").trim(), u);
		}
	}

	private Map<String, Object> search(String key, Store.User u) {
		List<Object> friends = list();
		List<Object> comments = list();
		List<Object> msgs = list();
		if (key.length() > 0) {
			for (Map.Entry<Integer, Store.Friend> e : u.friends.entrySet()) {
				Store.User o = s.user(e.getKey());
				String mark = e.getValue().markName;
				if (o.name.contains(key) || mark.contains(key) || o.mobile.contains(key)) {
					friends.add(obj("friend_id", o.id, "friend_name", o.name, "friend_mark_name", mark,
							"friend_photo", o.photo));
				}
			}
			for (Store.Comment c : s.comments.values()) {
				if (s.inFeed(c, u.id) && c.detail.contains(key)) {
					Store.User w = s.user(c.creatorId);
					comments.add(0, obj("comment_id", c.id, "comment_info", c.detail, "user_id", w.id,
							"user_name", w.name, "user_photo", w.photo));
				}
			}
			for (Store.Msg m : s.msgs.values()) {
				if ((m.fromId == u.id || m.toId == u.id) && m.content.contains(key)) {
					Store.User w = s.user(m.fromId);
					msgs.add(0, obj("msg_id", m.id, "msg_info", m.content, "user_id", w.id, "user_name", w.name,
							"user_photo", w.photo));
				}
			}
		}
		return ok("searchList", obj("friendList", friends, "commentList", comments, "msgList", msgs));
	}
}
