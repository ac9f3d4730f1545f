package com.gallanix.ppmall.stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Backend stand-in (replaces the app's real backend): uploads and the file cabinet. Uploads
 * (multipart part "myfile") are stored and served back at http://files.example/files/ID; the
 * general upload answers file_info "file_ID", the avatar upload sets the user's photo. The cabinet
 * lists are computed from the stored discussions, leaves, messages and collections:
 * - comment files: the images (every version) of the discussions I take part in;
 * - leave files: the images of board leaves written by me or left at my office and of private
 *   messages sent or received by me;
 * - collected files: the images of the discussions I collected.
 * Counts are numbers of images; office_number = comment_number + leave_number.
 * Reply fields chosen here: comment_file "comment_list" items {comment_id, comment_detail,
 * create_time, image_list: [{image_id, image_src, image_small_src}]}; leave_word_file leave_title =
 * the text of the leave or message.
 * Error codes: 21 no "myfile" part.
 */
final class FileApi extends Api {

	FileApi(Store s) {
		super(s);
	}

	@Override
	Map<String, Object> handle(String path, Req q) {
		switch (path) {
		case "/upload/file.html": {
			byte[] bytes = q.files.get("myfile");
			if (bytes == null) {
				return err(21);
			}
			Store.User u = user(q);
			return ok("file_info", Store.FILE_INFO + s.addFile(bytes, u == null ? 0 : u.id).id);
		}
		case "/upload/head.html": {
			Store.User u = user(q);
			if (u == null) {
				return err(NO_USER);
			}
			byte[] bytes = q.files.get("myfile");
			if (bytes == null) {
				return err(21);
			}
			u.photo = Store.url(s.addFile(bytes, u.id).id);
			return ok("user_head_url", u.photo);
		}
		case "/api/file/get_count.html":
		case "/api/file/collection_file.html":
		case "/api/file/comment_file.html":
		case "/api/file/leave_word_file.html":
			Store.User u = user(q);
			return u == null ? err(NO_USER) : serve(path, q, u);
		default:
			return null;
		}
	}

	private Map<String, Object> serve(String path, Req q, Store.User u) {
		int mold = q.i("get_mold") == 2 ? 2 : 1;
		switch (path) {
		case "/api/file/get_count.html": {
			int comments = 0;
			for (Store.Comment c : commented(u)) {
				comments += s.commentFiles(c).size();
			}
			int leaves = 0;
			for (Posting p : postings(u)) {
				leaves += p.fileIds.size();
			}
			return ok("office_number", String.valueOf(comments + leaves),
					"collection_number", String.valueOf(collected(u).size()),
					"comment_number", String.valueOf(comments), "leave_number", String.valueOf(leaves));
		}
		case "/api/file/collection_file.html":
			return ok("image_list", collected(u));
		case "/api/file/comment_file.html": {
			List<Object> out = list();
			for (Store.Comment c : page(commented(u), mold, q.i("leave_node"), PAGE)) {
				List<Object> imgs = list();
				for (int fid : s.commentFiles(c)) {
					imgs.add(obj("image_id", String.valueOf(fid), "image_src", Store.url(fid),
							"image_small_src", Store.url(fid)));
				}
				out.add(obj("comment_id", String.valueOf(c.id), "comment_detail", c.detail,
						"create_time", time(c.time), "image_list", imgs));
			}
			return ok("comment_list", out);
		}
		default: {
			List<Object> out = list();
			for (Posting p : page(postings(u), mold, q.i("leave_node"), PAGE)) {
				out.add(obj("leave_id", String.valueOf(p.id), "leave_title", p.title,
						"leave_image", images(p.fileIds)));
			}
			return ok("leave_list", out);
		}
		}
	}

	/** Discussions in my feed that have images, newest first. */
	private List<Store.Comment> commented(Store.User u) {
		List<Store.Comment> list = new ArrayList<Store.Comment>();
		for (Store.Comment c : s.comments.values()) {
			if (s.inFeed(c, u.id) && !c.slots.isEmpty()) {
				list.add(0, c);
			}
		}
		return list;
	}

	private List<Object> collected(Store.User u) {
		List<Object> out = list();
		LinkedHashSet<Integer> seen = new LinkedHashSet<Integer>();
		for (Store.Comment c : commented(u)) {
			Store.CState st = c.states.get(u.id);
			if (st == null || !st.collected) {
				continue;
			}
			for (int fid : s.commentFiles(c)) {
				if (seen.add(fid)) {
					out.add(obj("image_id", String.valueOf(fid), "image_size", String.valueOf(s.files.get(fid).bytes.length),
							"image_view", Store.url(fid), "image_src", Store.url(fid),
							"collection_date", time(st.collectTime)));
				}
			}
		}
		return out;
	}

	/** A leave or message with images, seen as one file entry. */
	static final class Posting extends Store.Entity {
		String title;
		List<Integer> fileIds;
	}

	private List<Posting> postings(Store.User u) {
		List<Posting> list = new ArrayList<Posting>();
		for (Store.Leave l : s.leaves.values()) {
			if ((l.userId == u.id || (u.officeId != 0 && l.officeId == u.officeId)) && !l.fileIds.isEmpty()) {
				list.add(posting(l.id, l.time, l.content, l.fileIds));
			}
		}
		for (Store.Msg m : s.msgs.values()) {
			if ((m.fromId == u.id || m.toId == u.id) && !m.fileIds.isEmpty()) {
				list.add(posting(m.id, m.time, m.content, m.fileIds));
			}
		}
		Collections.sort(list, new Comparator<Posting>() {
			@Override
			public int compare(Posting a, Posting b) {
				return b.id - a.id;
			}
		});
		return list;
	}

	private static Posting posting(int id, long time, String title, List<Integer> fileIds) {
		Posting p = new Posting();
		p.id = id;
		p.time = time;
		p.title = title;
		p.fileIds = fileIds;
		return p;
	}
}
