package com.gallanix.ppmall.activity.discuss_2.io;

import java.util.List;

/**
 * Reply of api_v2/comment/show.html: the discussion, its participants, the first version of each
 * image ("sequence") and every version ("sub_sequence", parent_sequence_id = that first version).
 */
public class CommentDetails {

	private CommentInfo comment_info;
	private List<UserList> userList;
	/**
	 * Any of these lists is null when the reply lacks its key, since Gson leaves absent fields
	 * unset.
	 */
	private List<Sequence> sequence;
	private List<SubSequence> sub_sequence;

	public CommentInfo getComment_info() {
		return comment_info;
	}

	public List<UserList> getUserList() {
		return userList;
	}

	public List<Sequence> getSequence() {
		return sequence;
	}

	public List<SubSequence> getSub_sequence() {
		return sub_sequence;
	}
}
