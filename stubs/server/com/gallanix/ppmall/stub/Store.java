package com.gallanix.ppmall.stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Backend stand-in (replaces the app's real backend, which is not available here): the in-memory
 * data of the stand-in server. It starts empty; every API class reads and writes it under its lock.
 * Ids of users count from 1; every other record takes its id from one shared counter, so the ids of
 * different kinds never collide.
 */
final class Store {

	static final String FILE_URL = "http://files.example/files/";
	static final String FILE_INFO = "file_";

	static class Entity {
		int id;
		long time = System.currentTimeMillis();
	}

	static final class User extends Entity {
		String mobile, password, name, inviteCode;
		int invitedBy;
		String sex = "0", sign = "", company = "", project = "", position = "";
		String regionOneId = "", regionOneName = "", regionTwoId = "", regionTwoName = "";
		String photo = "", background = "";
		int officeId;
		/** friend id -> friendship seen from this user */
		final Map<Integer, Friend> friends = new LinkedHashMap<Integer, Friend>();
		/** ids of users whose friend request to this user is pending */
		final LinkedHashSet<Integer> requestsFrom = new LinkedHashSet<Integer>();
	}

	static final class Friend {
		boolean common;
		String markName = "";
	}

	static final class StoredFile extends Entity {
		byte[] bytes;
		int ownerId;
	}

	static final class Office extends Entity {
		int ownerId;
		String name = "", company = "", description = "", label = "", position = "";
		String companyDisplay = "1", positionDisplay = "1";
		final List<OfficeCase> cases = new ArrayList<OfficeCase>();
	}

	static final class OfficeCase extends Entity {
		int fileId;
	}

	/** A discussion (评图). */
	static final class Comment extends Entity {
		int creatorId;
		String detail = "";
		int status = 1;
		/** current participants, creator first */
		final LinkedHashSet<Integer> members = new LinkedHashSet<Integer>();
		/** id of the first sequence (version 1) of each image, in order */
		final List<Integer> slots = new ArrayList<Integer>();
		final List<Discuss> discuss = new ArrayList<Discuss>();
		/** per-user flags */
		final Map<Integer, CState> states = new HashMap<Integer, CState>();

		CState state(int userId) {
			CState s = states.get(userId);
			if (s == null) {
				s = new CState();
				states.put(userId, s);
			}
			return s;
		}
	}

	static final class CState {
		boolean important, collected;
		long collectTime;
		/** 0 normal, 1 in the recycle bin, 2 deleted for good */
		int recycle;
	}

	/** One image of a discussion in one version. */
	static final class Seq extends Entity {
		int commentId, rootId, version, fileId;
		final List<Mark> marks = new ArrayList<Mark>();
	}

	static final class Mark extends Entity {
		int userId, shape, color;
		String content = "", percentX = "0", percentY = "0";
		List<Integer> fileIds = new ArrayList<Integer>();
	}

	static final class Discuss extends Entity {
		int userId;
		String text = "";
	}

	/** Discussion notice: type 1 change (kind "comment" new/added, "discuss" reply), 2 version, 3 mark. */
	static final class Notice extends Entity {
		int toUser, type, commentId, linkId, actorId;
		String kind = "", text = "";
		boolean read;
	}

	/** A message left on an office's board. */
	static final class Leave extends Entity {
		int officeId, userId;
		String content = "";
		List<Integer> fileIds = new ArrayList<Integer>();
		final List<Reply> replies = new ArrayList<Reply>();
		boolean read;
	}

	static final class Reply extends Entity {
		int userId;
		String content = "";
	}

	/** A private message from one user to another. */
	static final class Msg extends Entity {
		int fromId, toId, type;
		String content = "";
		List<Integer> fileIds = new ArrayList<Integer>();
		final List<Reply> replies = new ArrayList<Reply>();
		boolean read;
	}

	int nextUserId = 1;
	int nextId = 1;
	final Random random = new Random();
	final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	/** mobile -> last SMS code sent */
	final Map<String, String> codes = new HashMap<String, String>();
	/** mobiles whose last code was checked */
	final LinkedHashSet<String> verified = new LinkedHashSet<String>();
	final Map<Integer, StoredFile> files = new HashMap<Integer, StoredFile>();
	final Map<Integer, Office> offices = new LinkedHashMap<Integer, Office>();
	final Map<Integer, Comment> comments = new LinkedHashMap<Integer, Comment>();
	final Map<Integer, Seq> seqs = new LinkedHashMap<Integer, Seq>();
	final List<Notice> notices = new ArrayList<Notice>();
	final Map<Integer, Leave> leaves = new LinkedHashMap<Integer, Leave>();
	final Map<Integer, Msg> msgs = new LinkedHashMap<Integer, Msg>();
	final List<String[]> feedback = new ArrayList<String[]>();
	/** user id -> {bd_channel_id, bd_user_id} */
	final Map<Integer, String[]> pushBinds = new HashMap<Integer, String[]>();

	int newId() {
		return nextId++;
	}

	User user(int id) {
		return users.get(id);
	}

	User byMobile(String mobile) {
		for (User u : users.values()) {
			if (u.mobile.equals(mobile)) {
				return u;
			}
		}
		return null;
	}

	User byInviteCode(String code) {
		for (User u : users.values()) {
			if (u.inviteCode.equalsIgnoreCase(code)) {
				return u;
			}
		}
		return null;
	}

	String newInviteCode() {
		String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
		while (true) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 6; i++) {
				sb.append(letters.charAt(random.nextInt(letters.length())));
			}
			if (byInviteCode(sb.toString()) == null) {
				return sb.toString();
			}
		}
	}

	boolean friends(int a, int b) {
		User u = users.get(a);
		return u != null && u.friends.containsKey(b);
	}

	void makeFriends(User a, User b) {
		a.requestsFrom.remove(b.id);
		b.requestsFrom.remove(a.id);
		if (!a.friends.containsKey(b.id)) {
			a.friends.put(b.id, new Friend());
		}
		if (!b.friends.containsKey(a.id)) {
			b.friends.put(a.id, new Friend());
		}
	}

	StoredFile addFile(byte[] bytes, int ownerId) {
		StoredFile f = new StoredFile();
		f.id = newId();
		f.bytes = bytes;
		f.ownerId = ownerId;
		files.put(f.id, f);
		return f;
	}

	static String url(int fileId) {
		return FILE_URL + fileId;
	}

	/** The stored file a file_info names, or null. */
	StoredFile file(String info) {
		if (info == null || !info.trim().startsWith(FILE_INFO)) {
			return null;
		}
		try {
			return files.get(Integer.parseInt(info.trim().substring(FILE_INFO.length())));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** File ids of "f1|f2" file_infos; empty for ""; null when one is unknown. */
	List<Integer> fileIds(String joined) {
		List<Integer> ids = new ArrayList<Integer>();
		for (String part : split(joined)) {
			StoredFile f = file(part);
			if (f == null) {
				return null;
			}
			ids.add(f.id);
		}
		return ids;
	}

	/** Ints of "5|8|13"; empty for ""; null when one is not a number. */
	static List<Integer> ints(String joined) {
		List<Integer> ids = new ArrayList<Integer>();
		for (String part : split(joined)) {
			try {
				ids.add(Integer.parseInt(part));
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return ids;
	}

	static List<String> split(String joined) {
		List<String> parts = new ArrayList<String>();
		if (joined != null) {
			for (String p : joined.split("\\|")) {
				if (p.trim().length() > 0) {
					parts.add(p.trim());
				}
			}
		}
		return parts;
	}

	Office officeOf(User u) {
		return u == null ? null : offices.get(u.officeId);
	}

	/** The sequences of one image slot, oldest version first. */
	List<Seq> slot(int rootId) {
		List<Seq> list = new ArrayList<Seq>();
		for (Seq q : seqs.values()) {
			if (q.rootId == rootId) {
				list.add(q);
			}
		}
		return list;
	}

	Seq latest(int rootId) {
		List<Seq> list = slot(rootId);
		return list.get(list.size() - 1);
	}

	/** Distinct file ids of every version of every image of a discussion. */
	List<Integer> commentFiles(Comment c) {
		LinkedHashSet<Integer> ids = new LinkedHashSet<Integer>();
		for (int root : c.slots) {
			for (Seq q : slot(root)) {
				ids.add(q.fileId);
			}
		}
		return new ArrayList<Integer>(ids);
	}

	/** A discussion the user takes part in and has not put away. */
	boolean inFeed(Comment c, int userId) {
		CState s = c.states.get(userId);
		return c.members.contains(userId) && (s == null || s.recycle == 0);
	}

	void notice(Comment c, int actorId, Iterable<Integer> to, int type, String kind, int linkId, String text) {
		for (int uid : to) {
			if (uid == actorId) {
				continue;
			}
			Notice n = new Notice();
			n.id = newId();
			n.toUser = uid;
			n.type = type;
			n.kind = kind;
			n.commentId = c.id;
			n.linkId = linkId;
			n.actorId = actorId;
			n.text = text;
			notices.add(n);
		}
	}
}
