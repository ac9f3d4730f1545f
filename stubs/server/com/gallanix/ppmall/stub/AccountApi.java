package com.gallanix.ppmall.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Map;

/**
 * Backend stand-in (replaces the app's real backend): accounts. Registration (SMS code the server
 * makes and echoes, checks, then create), login, password reset, invite codes, profile fields and
 * the region list (data file regions.json).
 * Error codes: 11 bad phone, 12 phone registered, 13 phone not verified, 21 bad password or field,
 * 30 wrong code or password, 31 bad user name, 40 no such account or code, 41 bad invite code.
 * region_list reply key (not inferable from the app): "region_list": [{region_id, region_name}].
 */
final class AccountApi extends Api {

	private JsonArray regions;

	AccountApi(Store s) {
		super(s);
	}

	@Override
	Map<String, Object> handle(String path, Req q) {
		switch (path) {
		case "/api_v2/account/login.html":
			return login(q);
		case "/api/account/create.html":
			return create(q);
		case "/api/account/create_check.html":
			return sendCode(q, false);
		case "/api/account/identifying_send.html":
			return sendCode(q, true);
		case "/api/account/identifying_check.html":
			return checkCode(q);
		case "/api/account/pass_reset.html":
			return passReset(q);
		case "/api/account/check_invite_code.html":
			return s.byInviteCode(q.s("invite_code").trim()) == null ? err(40) : ok();
		case "/api/account/region_list.html":
			return regionList(q);
		case "/api_v2/account/text_setting.html":
			return textSetting(q);
		default:
			return null;
		}
	}

	private static boolean passwordOk(String p) {
		return p.length() >= 6 && p.length() <= 20 && !p.contains(" ");
	}

	private Map<String, Object> login(Req q) {
		String mobile = q.s("user_mobile").trim();
		String password = q.s("user_password");
		if (!passwordOk(password)) {
			return err(21);
		}
		Store.User u = s.byMobile(mobile);
		if (u == null || !u.password.equals(password)) {
			return err(30);
		}
		return ok("user_id", u.id, "user_name", u.name, "user_mobile", u.mobile, "user_photo", u.photo,
				"user_sign", u.sign, "user_company", u.company, "user_project", u.project,
				"user_position", u.position, "user_sex", u.sex,
				"user_region_one_name", u.regionOneName, "user_region_two_name", u.regionTwoName,
				"user_office_id", u.officeId == 0 ? "" : String.valueOf(u.officeId),
				"user_invite_code", u.inviteCode);
	}

	/** create_check (registration: phone must be new) and identifying_send (reset: phone must exist). */
	private Map<String, Object> sendCode(Req q, boolean forReset) {
		String mobile = q.s("user_mobile").trim();
		if (!isPhone(mobile)) {
			return err(11);
		}
		boolean registered = s.byMobile(mobile) != null;
		if (forReset && !registered) {
			return err(40);
		}
		if (!forReset && registered) {
			return err(12);
		}
		int code = 100000 + s.random.nextInt(900000);
		s.codes.put(mobile, String.valueOf(code));
		s.verified.remove(mobile);
		return ok("identifying_code", code);
	}

	private Map<String, Object> checkCode(Req q) {
		String mobile = q.s("user_mobile").trim();
		String code = s.codes.get(mobile);
		if (code == null || !code.equals(q.s("identifying_code").trim())) {
			return err(30);
		}
		s.verified.add(mobile);
		return ok();
	}

	private Map<String, Object> create(Req q) {
		String mobile = q.s("user_mobile").trim();
		String password = q.s("user_password");
		String name = q.s("user_name").trim();
		String invite = q.s("invite_code").trim();
		if (!isPhone(mobile)) {
			return err(11);
		}
		if (s.byMobile(mobile) != null) {
			return err(12);
		}
		if (!s.verified.contains(mobile)) {
			return err(13);
		}
		if (!passwordOk(password)) {
			return err(21);
		}
		if (name.length() == 0 || name.length() > 25) {
			return err(31);
		}
		Store.User inviter = null;
		if (invite.length() > 0) {
			inviter = s.byInviteCode(invite);
			if (inviter == null) {
				return err(41);
			}
		}
		Store.User u = new Store.User();
		u.id = s.nextUserId++;
		u.mobile = mobile;
		u.password = password;
		u.name = name;
		u.inviteCode = s.newInviteCode();
		u.invitedBy = inviter == null ? 0 : inviter.id;
		s.users.put(u.id, u);
		s.verified.remove(mobile);
		s.codes.remove(mobile);
		return ok("user_id", u.id, "user_invite_code", u.inviteCode);
	}

	private Map<String, Object> passReset(Req q) {
		String mobile = q.s("user_mobile").trim();
		Store.User u = s.byMobile(mobile);
		if (u == null) {
			return err(40);
		}
		String code = s.codes.get(mobile);
		if (code == null || !code.equals(q.s("user_identifying").trim())) {
			return err(30);
		}
		String password = q.s("user_newpassword");
		if (!passwordOk(password)) {
			return err(21);
		}
		u.password = password;
		s.codes.remove(mobile);
		s.verified.remove(mobile);
		return ok();
	}

	private JsonArray regions() {
		if (regions == null) {
			regions = JsonParser.parseString(StubServer.readData("regions.json")).getAsJsonArray();
		}
		return regions;
	}

	private Map<String, Object> regionList(Req q) {
		String parent = q.s("parent_region").trim();
		List<Object> out = list();
		for (JsonElement e : regions()) {
			JsonObject p = e.getAsJsonObject();
			if (parent.length() == 0 || parent.equals("0")) {
				out.add(obj("region_id", p.get("region_id").getAsString(), "region_name", p.get("region_name").getAsString()));
			} else if (parent.equals(p.get("region_id").getAsString())) {
				for (JsonElement c : p.getAsJsonArray("cities")) {
					JsonObject city = c.getAsJsonObject();
					out.add(obj("region_id", city.get("region_id").getAsString(), "region_name", city.get("region_name").getAsString()));
				}
			}
		}
		return ok("region_list", out);
	}

	private Map<String, Object> textSetting(Req q) {
		Store.User u = user(q);
		if (u == null) {
			return err(NO_USER);
		}
		String text = q.s("text_content").trim();
		switch (q.i("text_mold")) {
		case 1:
			if (text.length() > 50) {
				return err(21);
			}
			u.sign = text;
			break;
		case 2:
			if (text.length() > 50) {
				return err(21);
			}
			u.company = text;
			break;
		case 3:
			if (text.length() > 25) {
				return err(21);
			}
			u.project = text;
			break;
		case 4:
			if (!text.equals("1") && !text.equals("2")) {
				return err(21);
			}
			u.sex = text;
			break;
		case 5:
			return setRegion(u, text);
		case 6:
			if (text.length() == 0 || text.length() > 25) {
				return err(21);
			}
			u.name = text;
			break;
		case 7:
			if (text.length() > 25) {
				return err(21);
			}
			u.position = text;
			break;
		default:
			return err(21);
		}
		return ok();
	}

	private Map<String, Object> setRegion(Store.User u, String cityId) {
		for (JsonElement e : regions()) {
			JsonObject p = e.getAsJsonObject();
			for (JsonElement c : p.getAsJsonArray("cities")) {
				JsonObject city = c.getAsJsonObject();
				if (city.get("region_id").getAsString().equals(cityId)) {
					u.regionOneId = p.get("region_id").getAsString();
					u.regionOneName = p.get("region_name").getAsString();
					u.regionTwoId = cityId;
					u.regionTwoName = city.get("region_name").getAsString();
					return ok();
				}
			}
		}
		return err(21);
	}
}
