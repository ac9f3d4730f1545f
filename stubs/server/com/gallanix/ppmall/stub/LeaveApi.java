package com.gallanix.ppmall.stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Backend stand-in (replaces the app's real backend): leave messages. The office board (messages
 * left at an office, with images and replies; inbox marks them read for the owner) and private
 * messages between users (type, images, replies; detail marks them read for the recipient).
 * Message types: 1 汇报 report, 2 提问 question, 3 沟通 communication, 4 通知 notice, 0 其他 other;
 * msg_type is sent as that label.
 * Reply fields chosen here: leave_reply items {reply_id, reply_user_id, reply_user_name,
 * reply_content, reply_time}; reply_list items {reply_id, user_id, user_name, user_photo,
 * reply_content, reply_time}.
 * Error codes: 21 no recipient / bad type, 22 empty content, 23 unknown user, 24 a message to
 * oneself, 25 unknown file_info,
 * 30 not friends / not a party of the message, 40 no such office, leave or message,
 * 41 not the office owner nor the leave's author, 42 own office.
 */
final class LeaveApi extends Api {

	static final String[] TYPES = { "其他", "汇报", "提问", "沟通", "通知" };

	LeaveApi(Store s) {
		super(s);
	}

	@Override
	Map<String, Object> handle(String path, Req q) {
		switch (path) {
		case "/api/leave/inbox.html":
		case "/api/leave/launch.html":
		case "/api_v2/leave/create.html":
		case "/api_v2/leave/list.html":
		case "/api_v2/leave/user_list.html":
		case "/api_v2/leave/search.html":
		case "/api_v2/leave/detail.html":
		case "/api_v2/leave/reply.html":
		case "/api_v2/leave/send.html":
			Store.User u = user(q);
			return u == null ? err(NO_USER) : serve(path, q, u);
		default:
			return null;
		}
	}

	private Map<String, Object> serve(String path, Req q, Store.User u) {
		switch (path) {
		case "/api/leave/inbox.html": {
			Store.Office o = s.offices.get(q.i("office_id"));
			if (o == null) {
				return err(40);
			}
			if (o.ownerId != u.id) {
				return err(41);
			}
			return leaves(q, u, o.id);
		}
		case "/api/leave/launch.html":
			return leaves(q, u, 0);
		case "/api_v2/leave/create.html":
			return q.i("leave_id") > 0 ? replyLeave(q, u) : leave(q, u);
		case "/api_v2/leave/list.html":
			return conversations(q, u);
		case "/api_v2/leave/user_list.html":
		case "/api_v2/leave/search.html":
			return conversation(q, u, path.endsWith("search.html"));
		case "/api_v2/leave/send.html":
			return send(q, u);
		default:
			break;
		}
		Store.Msg m = s.msgs.get(q.i("msg_id"));
		if (m == null) {
			return err(40);
		}
		if (m.fromId != u.id && m.toId != u.id) {
			return err(30);
		}
		if (path.endsWith("reply.html")) {
			String content = q.s("reply_content").trim();
			if (content.length() == 0) {
				return err(22);
			}
			Store.Reply r = new Store.Reply();
			r.id = s.newId();
			r.userId = u.id;
			r.content = content;
			m.replies.add(r);
			return ok("reply_id", r.id);
		}
		return detail(u, m);
	}

	/** inbox (officeId = my office) or launch (officeId 0: the leaves I wrote). */
	private Map<String, Object> leaves(Req q, Store.User u, int officeId) {
		List<Store.Leave> chosen = new ArrayList<Store.Leave>();
		for (Store.Leave l : s.leaves.values()) {
			if (officeId != 0 ? l.officeId == officeId : l.userId == u.id) {
				chosen.add(0, l);
			}
		}
		List<Object> out = list();
		for (Store.Leave l : page(chosen, q.i("get_mold") == 2 ? 2 : 1, q.i("leave_node"), PAGE)) {
			if (officeId != 0) {
				l.read = true;
			}
			Store.User w = s.user(l.userId);
			Store.Office o = s.offices.get(l.officeId);
			List<Object> replies = list();
			for (Store.Reply r : l.replies) {
				Store.User rw = s.user(r.userId);
				replies.add(obj("reply_id", String.valueOf(r.id), "reply_user_id", String.valueOf(rw.id),
						"reply_user_name", rw.name, "reply_content", r.content, "reply_time", time(r.time)));
			}
			out.add(obj("leave_id", String.valueOf(l.id),
					"leave_user", obj("leave_user_id", String.valueOf(w.id), "leave_user_name", w.name,
							"leave_user_photo", w.photo),
					"leave_time", time(l.time), "leave_content", l.content, "leave_image", images(l.fileIds),
					"leave_reply", replies, "leave_office_id", String.valueOf(o.id), "leave_office_name", o.name));
		}
		return ok("leave", out);
	}

	private Map<String, Object> leave(Req q, Store.User u) {
		Store.Office o = s.offices.get(q.i("office_id"));
		if (o == null) {
			return err(40);
		}
		if (o.ownerId == u.id) {
			return err(42);
		}
		if (!s.friends(u.id, o.ownerId)) {
			return err(30);
		}
		List<Integer> files = s.fileIds(q.s("leave_image_info"));
		if (files == null) {
			return err(25);
		}
		String content = q.s("leave_content").trim();
		if (content.length() == 0 && files.isEmpty()) {
			return err(22);
		}
		Store.Leave l = new Store.Leave();
		l.id = s.newId();
		l.officeId = o.id;
		l.userId = u.id;
		l.content = content;
		l.fileIds = files;
		s.leaves.put(l.id, l);
		return ok("leave_id", String.valueOf(l.id));
	}

	private Map<String, Object> replyLeave(Req q, Store.User u) {
		Store.Leave l = s.leaves.get(q.i("leave_id"));
		if (l == null) {
			return err(40);
		}
		if (l.userId != u.id && s.offices.get(l.officeId).ownerId != u.id) {
			return err(41);
		}
		String content = q.s("leave_content").trim();
		if (content.length() == 0) {
			return err(22);
		}
		Store.Reply r = new Store.Reply();
		r.id = s.newId();
		r.userId = u.id;
		r.content = content;
		l.replies.add(r);
		return ok("reply_id", String.valueOf(r.id));
	}

	private Map<String, Object> send(Req q, Store.User u) {
		List<Integer> to = Store.ints(q.s("msg_user_list"));
		if (to == null || to.isEmpty()) {
			return err(21);
		}
		for (int id : to) {
			if (s.user(id) == null) {
				return err(23);
			}
			if (id == u.id) {
				return err(24);
			}
		}
		String content = q.s("msg_content").trim();
		if (content.length() == 0) {
			return err(22);
		}
		int type = q.s("msg_type").trim().length() == 0 ? 0 : q.i("msg_type");
		if (type < 0 || type >= TYPES.length) {
			return err(21);
		}
		List<Integer> files = s.fileIds(q.s("image_info"));
		if (files == null) {
			return err(25);
		}
		for (int id : to) {
			Store.Msg m = new Store.Msg();
			m.id = s.newId();
			m.fromId = u.id;
			m.toId = id;
			m.type = type;
			m.content = content;
			m.fileIds = files;
			s.msgs.put(m.id, m);
		}
		return ok();
	}

	/** Messages between u and another user, newest first. */
	private List<Store.Msg> between(int me, int other) {
		List<Store.Msg> list = new ArrayList<Store.Msg>();
		for (Store.Msg m : s.msgs.values()) {
			if ((m.fromId == me && m.toId == other) || (m.fromId == other && m.toId == me)) {
				list.add(0, m);
			}
		}
		return list;
	}

	private Map<String, Object> conversations(Req q, Store.User u) {
		Map<Integer, Store.Msg> latest = new LinkedHashMap<Integer, Store.Msg>();
		List<Store.Msg> all = new ArrayList<Store.Msg>(s.msgs.values());
		Collections.reverse(all);
		for (Store.Msg m : all) {
			int other = m.fromId == u.id ? m.toId : m.toId == u.id ? m.fromId : 0;
			if (other != 0 && !latest.containsKey(other)) {
				latest.put(other, m);
			}
		}
		List<Store.Msg> rows = new ArrayList<Store.Msg>(latest.values());
		List<Object> out = list();
		for (Store.Msg m : page(rows, q.i("get_mold") == 2 ? 2 : 1, q.i("msg_node"), PAGE)) {
			Store.User o = s.user(m.fromId == u.id ? m.toId : m.fromId);
			int unread = 0;
			for (Store.Msg x : between(u.id, o.id)) {
				unread += x.toId == u.id && !x.read ? 1 : 0;
			}
			out.add(obj("msg_node", m.id, "user_id", String.valueOf(o.id), "user_name", o.name, "user_photo", o.photo,
					"msg_new", unread, "msg_type", TYPES[m.type], "msg_time", time(m.time), "msg_content", m.content));
		}
		return ok("MsgList", out);
	}

	/** user_list (mold 1 all / 2 to me / 3 from me, paged) or search (date, type, keyword). */
	private Map<String, Object> conversation(Req q, Store.User u, boolean search) {
		Store.User o = s.user(q.i("msg_user_id"));
		if (o == null) {
			return err(23);
		}
		List<Store.Msg> chosen = new ArrayList<Store.Msg>();
		int mold = q.i("msg_mold");
		long now = System.currentTimeMillis();
		long day = 24L * 3600 * 1000;
		long[] periods = { 7 * day, 30 * day, 91 * day, 182 * day };
		int date = q.i("msg_date");
		int type = q.s("msg_type").trim().length() == 0 ? -1 : q.i("msg_type");
		String key = q.s("msg_key").trim();
		for (Store.Msg m : between(u.id, o.id)) {
			boolean take;
			if (search) {
				take = (date < 0 || date >= periods.length || m.time >= now - periods[date])
						&& (type < 0 || m.type == type) && m.content.contains(key);
			} else {
				take = mold == 2 ? m.toId == u.id : mold == 3 ? m.fromId == u.id : true;
			}
			if (take) {
				chosen.add(m);
			}
		}
		if (!search) {
			chosen = page(chosen, q.i("get_mold") == 2 ? 2 : 1, q.i("msg_node"), PAGE);
		}
		List<Object> out = list();
		for (Store.Msg m : chosen) {
			Store.User w = s.user(m.fromId);
			out.add(obj("msg_id", m.id, "msg_user_id", String.valueOf(w.id),
					"msg_user_photo", w.photo, "msg_new", m.toId == u.id && !m.read ? 1 : 0,
					"msg_type", TYPES[m.type], "msg_time", time(m.time), "msg_content", m.content));
		}
		return ok("MsgList", out);
	}

	private Map<String, Object> detail(Store.User u, Store.Msg m) {
		if (m.toId == u.id) {
			m.read = true;
		}
		Store.User w = s.user(m.fromId);
		List<Object> replies = list();
		for (Store.Reply r : m.replies) {
			Store.User rw = s.user(r.userId);
			replies.add(obj("reply_id", r.id, "user_id", String.valueOf(rw.id), "user_name", rw.name,
					"user_photo", rw.photo, "reply_content", r.content, "reply_time", time(r.time)));
		}
		Map<String, Object> info = obj("msg_id", m.id, "msg_user_id", String.valueOf(w.id), "msg_user_photo", w.photo,
				"msg_time", time(m.time), "msg_text", m.content,
				"image_list", images(m.fileIds), "reply_list", replies);
		return ok("msgInfo", info, "userInfo", obj("user_id", String.valueOf(w.id), "user_name", w.name,
				"user_photo", w.photo));
	}
}
