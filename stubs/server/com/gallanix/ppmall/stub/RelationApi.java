package com.gallanix.ppmall.stub;

import java.util.List;
import java.util.Map;

/**
 * Backend stand-in (replaces the app's real backend): friends, friend requests, user search,
 * profiles and the users invited by my invite code.
 * Reply fields chosen here (the app's parsers are not in the repo):
 * - friend_list.html: "frined_invite" (int) and "friend_list": [{friend_id, friend_name (mark name if
 *   set, else user name), friend_photo, friend_common ("1"/"0"), friend_mobile}]
 * - user_search.html: "search_user": [{search_id, search_name, search_mobile, search_photo,
 *   search_add (int: 1 already friend, 2 they asked me, 0 other)}]
 * - invite_list.html: "invite_list": [{user_id, user_name, user_mobile, user_photo}]
 * - get_user_info.html search_friend: "-2" self, "1" friend, "0" a request is pending, "-1" none.
 * Error codes: 21 bad key or mold, 22 phone not registered / no such user, 30 already friends,
 * 40 self, no such friend or no pending request.
 */
final class RelationApi extends Api {

	RelationApi(Store s) {
		super(s);
	}

	@Override
	Map<String, Object> handle(String path, Req q) {
		switch (path) {
		case "/api/relation/friend_list.html":
		case "/api/relation/friend_common.html":
		case "/api/relation/friend_delete.html":
		case "/api/relation/friend_remark.html":
		case "/api/relation/friend_apply_mobile.html":
		case "/api/relation/friend_apply.html":
		case "/api/relation/friend_history.html":
		case "/api/relation/invite_handle.html":
		case "/api/relation/invite_list.html":
		case "/api_v2/relation/get_user_info.html":
			Store.User u = user(q);
			return u == null ? err(NO_USER) : mine(path, q, u);
		case "/api/relation/user_search.html":
			return search(q);
		default:
			return null;
		}
	}

	private Map<String, Object> mine(String path, Req q, Store.User u) {
		switch (path) {
		case "/api/relation/friend_list.html":
			return friendList(u);
		case "/api/relation/friend_common.html": {
			Store.Friend f = u.friends.get(q.i("friend_id"));
			if (f == null) {
				return err(40);
			}
			f.common = !f.common;
			return ok("friend_common", f.common ? 1 : 0);
		}
		case "/api/relation/friend_delete.html": {
			Store.User o = s.user(q.i("friend_id"));
			if (o == null || !u.friends.containsKey(o.id)) {
				return err(40);
			}
			u.friends.remove(o.id);
			o.friends.remove(u.id);
			return ok();
		}
		case "/api/relation/friend_remark.html": {
			Store.Friend f = u.friends.get(q.i("friend_id"));
			if (f == null) {
				return err(40);
			}
			f.markName = q.s("mark_name").trim();
			return ok();
		}
		case "/api/relation/friend_apply_mobile.html": {
			String mobile = q.s("mobile_number").replace("+86", "").replace(" ", "");
			Store.User o = s.byMobile(mobile);
			return o == null ? err(22) : apply(u, o);
		}
		case "/api/relation/friend_apply.html": {
			Store.User o = s.user(q.i("relation_id"));
			return o == null ? err(22) : apply(u, o);
		}
		case "/api/relation/friend_history.html": {
			List<Object> handle = list();
			for (int id : u.requestsFrom) {
				Store.User o = s.user(id);
				handle.add(obj("invite_user_id", String.valueOf(o.id), "invite_user_name", o.name,
						"invite_user_mobile", o.mobile));
			}
			return ok("handle", handle);
		}
		case "/api/relation/invite_handle.html": {
			Store.User o = s.user(q.i("relation_id"));
			if (o == null || !u.requestsFrom.contains(o.id)) {
				return err(40);
			}
			String mold = q.s("handle_mold");
			if (mold.equals("1")) {
				s.makeFriends(u, o);
			} else if (mold.equals("0")) {
				u.requestsFrom.remove(o.id);
			} else {
				return err(21);
			}
			return ok();
		}
		case "/api/relation/invite_list.html": {
			List<Object> invited = list();
			for (Store.User o : s.users.values()) {
				if (o.invitedBy == u.id) {
					invited.add(obj("user_id", String.valueOf(o.id), "user_name", o.name, "user_mobile", o.mobile,
							"user_photo", o.photo));
				}
			}
			return ok("invite_list", invited);
		}
		default:
			return userInfo(q, u);
		}
	}

	private Map<String, Object> friendList(Store.User u) {
		List<Object> friends = list();
		for (Map.Entry<Integer, Store.Friend> e : u.friends.entrySet()) {
			Store.User o = s.user(e.getKey());
			Store.Friend f = e.getValue();
			friends.add(obj("friend_id", String.valueOf(o.id),
					"friend_name", f.markName.length() > 0 ? f.markName : o.name,
					"friend_photo", o.photo, "friend_common", f.common ? "1" : "0", "friend_mobile", o.mobile));
		}
		return ok("frined_invite", u.requestsFrom.size(), "friend_list", friends);
	}

	/** A request from u to o; when o had already asked u, they become friends at once. */
	private Map<String, Object> apply(Store.User u, Store.User o) {
		if (o.id == u.id) {
			return err(40);
		}
		if (u.friends.containsKey(o.id)) {
			return err(30);
		}
		if (u.requestsFrom.contains(o.id)) {
			s.makeFriends(u, o);
		} else {
			o.requestsFrom.add(u.id);
		}
		return ok();
	}

	private Map<String, Object> search(Req q) {
		String key = q.s("search_key").replace(" ", "");
		boolean byName = q.s("search_mold").equals("1");
		if (key.length() == 0 || (!byName && !key.matches("\\+?\\d+"))) {
			return err(21);
		}
		Store.User me = user(q);
		List<Object> found = list();
		for (Store.User o : s.users.values()) {
			if (byName ? o.name.contains(key) : o.mobile.contains(key.replace("+86", ""))) {
				int add = me == null ? 0 : me.friends.containsKey(o.id) ? 1 : me.requestsFrom.contains(o.id) ? 2 : 0;
				found.add(obj("search_id", String.valueOf(o.id), "search_name", o.name, "search_mobile", o.mobile,
						"search_photo", o.photo, "search_add", add));
			}
		}
		return ok("search_user", found);
	}

	private Map<String, Object> userInfo(Req q, Store.User u) {
		Store.User o = s.user(q.i("search_id"));
		if (o == null) {
			return err(40);
		}
		Store.Friend f = u.friends.get(o.id);
		String relation = o.id == u.id ? "-2" : f != null ? "1"
				: (u.requestsFrom.contains(o.id) || o.requestsFrom.contains(u.id)) ? "0" : "-1";
		String mobile = (f != null || o.id == u.id) ? o.mobile : o.mobile.substring(0, 7) + "****";
		Map<String, Object> info = obj("search_id", String.valueOf(o.id), "search_name", o.name,
				"search_mobile", mobile, "search_photo", o.photo, "search_friend", relation,
				"search_sign", o.sign, "search_company", o.company, "search_project", o.project,
				"search_sex", o.sex, "search_position", o.position,
				"search_region_one_id", o.regionOneId, "search_region_one_name", o.regionOneName,
				"search_region_two_id", o.regionTwoId, "search_region_two_name", o.regionTwoName,
				"search_office_id", o.officeId == 0 ? "" : String.valueOf(o.officeId),
				"search_common", f != null && f.common ? 1 : 0);
		List<Object> arr = list();
		arr.add(info);
		return ok("search_user", arr);
	}
}
