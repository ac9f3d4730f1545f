package com.gallanix.ppmall.stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Backend stand-in (replaces the app's real backend): offices. One office per user, opened on
 * request; its owner's home counts, search, visits (owner or friends only), settings and case images.
 * Office text_setting molds: 1 name, 2 description, 3 company, 5 position, 7 label. The company /
 * position display flags stay "1" (shown): no screen of the app sets them.
 * Error codes: 21 bad parameter, 22 unknown file_info, 30 not friends, 40 no such office or case,
 * 41 not the owner.
 */
final class OfficeApi extends Api {

	OfficeApi(Store s) {
		super(s);
	}

	@Override
	Map<String, Object> handle(String path, Req q) {
		switch (path) {
		case "/api/office/setting/text_setting.html":
			return textSetting(q);
		case "/api/office/info/account.html":
		case "/api/office/setting/office_open.html":
		case "/api/office/visit/search.html":
		case "/api/office/visit/visit_office.html":
		case "/api/office/setting/get_setting.html":
		case "/api/office/setting/case_add.html":
		case "/api/office/setting/case_delete.html":
			Store.User u = user(q);
			return u == null ? err(NO_USER) : mine(path, q, u);
		default:
			return null;
		}
	}

	private Map<String, Object> mine(String path, Req q, Store.User u) {
		switch (path) {
		case "/api/office/info/account.html":
			return account(u);
		case "/api/office/setting/office_open.html":
			return open(u);
		case "/api/office/visit/search.html":
			return search(q.s("key_word").trim());
		case "/api/office/visit/visit_office.html": {
			Store.Office o = s.offices.get(q.i("office_id"));
			if (o == null) {
				return err(40);
			}
			if (o.ownerId != u.id && !s.friends(u.id, o.ownerId)) {
				return err(30);
			}
			return ok("office_info", info(o));
		}
		default:
			break;
		}
		Store.Office o = s.offices.get(q.i("office_id"));
		if (o == null) {
			return err(40);
		}
		if (o.ownerId != u.id) {
			return err(41);
		}
		if (path.endsWith("get_setting.html")) {
			return ok("office_info", info(o));
		}
		if (path.endsWith("case_add.html")) {
			Store.StoredFile f = s.file(q.s("case_image_info"));
			if (f == null) {
				return err(22);
			}
			Store.OfficeCase c = new Store.OfficeCase();
			c.id = s.newId();
			c.fileId = f.id;
			o.cases.add(c);
			return ok("office_case_id", String.valueOf(c.id), "office_case_image", Store.url(f.id));
		}
		for (Store.OfficeCase c : o.cases) {
			if (c.id == q.i("office_case_id")) {
				o.cases.remove(c);
				return ok("office_case_id", String.valueOf(c.id));
			}
		}
		return err(40);
	}

	private Map<String, Object> account(Store.User u) {
		int comments = 0;
		int images = 0;
		for (Store.Comment c : s.comments.values()) {
			if (s.inFeed(c, u.id)) {
				comments++;
				images += c.slots.size();
			}
		}
		boolean commentNew = false;
		for (Store.Notice n : s.notices) {
			commentNew |= n.toUser == u.id && !n.read;
		}
		int leaves = 0;
		boolean leaveNew = false;
		for (Store.Leave l : s.leaves.values()) {
			if (l.officeId == u.officeId && u.officeId != 0) {
				leaves++;
				leaveNew |= !l.read;
			}
		}
		List<Object> offices = list();
		Store.Office mine = s.officeOf(u);
		if (mine != null) {
			offices.add(brief(mine));
		}
		for (int fid : u.friends.keySet()) {
			Store.Office o = s.officeOf(s.user(fid));
			if (o != null) {
				offices.add(brief(o));
			}
		}
		return ok("comment_number", String.valueOf(comments), "comment_image_number", String.valueOf(images),
				"comment_new", commentNew ? "1" : "0", "leave_number", String.valueOf(leaves),
				"leave_new", leaveNew ? "1" : "0", "office_list", offices);
	}

	private Map<String, Object> open(Store.User u) {
		Store.Office o = s.officeOf(u);
		if (o == null) {
			o = new Store.Office();
			o.id = s.newId();
			o.ownerId = u.id;
			o.name = u.name + "的办公室";
			o.company = u.company;
			o.position = u.position;
			o.label = u.project;
			s.offices.put(o.id, o);
			u.officeId = o.id;
		}
		return ok("office_id", String.valueOf(o.id));
	}

	private Map<String, Object> search(String key) {
		if (key.length() == 0) {
			return err(21);
		}
		List<Object> found = list();
		for (Store.Office o : s.offices.values()) {
			Store.User owner = s.user(o.ownerId);
			if (o.name.contains(key) || owner.name.contains(key) || owner.mobile.equals(key)) {
				found.add(brief(o));
			}
		}
		return ok("office_list", found);
	}

	private Map<String, Object> brief(Store.Office o) {
		Store.User owner = s.user(o.ownerId);
		return obj("office_id", String.valueOf(o.id), "office_name", o.name, "office_owner", String.valueOf(owner.id),
				"office_owner_name", owner.name, "office_owner_photo", owner.photo,
				"office_background", o.cases.isEmpty() ? "" : Store.url(o.cases.get(0).fileId));
	}

	private Map<String, Object> info(Store.Office o) {
		List<Object> cases = new ArrayList<Object>();
		for (Store.OfficeCase c : o.cases) {
			cases.add(obj("office_case_id", String.valueOf(c.id), "office_case_image", Store.url(c.fileId)));
		}
		return obj("office_id", String.valueOf(o.id), "office_name", o.name, "office_company", o.company,
				"office_company_display", o.companyDisplay, "office_position", o.position,
				"office_position_display", o.positionDisplay, "office_description", o.description,
				"office_label", o.label, "office_oreate_time", time(o.time), "office_case", cases);
	}

	private Map<String, Object> textSetting(Req q) {
		Store.Office o = s.offices.get(q.i("office_id"));
		if (o == null) {
			return err(40);
		}
		String text = q.s("text_content").trim();
		switch (q.i("text_mold")) {
		case 1:
			if (text.length() == 0 || text.length() > 25) {
				return err(21);
			}
			o.name = text;
			break;
		case 2:
			o.description = text;
			break;
		case 3:
			if (text.length() > 25) {
				return err(21);
			}
			o.company = text;
			break;
		case 5:
			if (text.length() > 25) {
				return err(21);
			}
			o.position = text;
			break;
		case 7:
			if (text.length() > 100) {
				return err(21);
			}
			o.label = text;
			break;
		default:
			return err(21);
		}
		return ok();
	}
}
