package com.gallanix.ppmall.tools.model;

import android.content.Context;

import com.gallanix.ppmall.tools.net.ITaskFinishListener;
import com.gallanix.ppmall.tools.net.RequestTask;
import com.gallanix.ppmall.tools.net.TaskParams;
import com.gallanix.ppmall.tools.utils.StorageUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Global values and the requests of the discussion (comment) API shared by several screens. The
 * listener matches each reply by its request URL.
 */
public class ConstantData {

	/**
	 * Where pictures are uploaded, as the server's url_get (mold 5) names it.
	 */
	public static String postImageUrl = "";

	/**
	 * The user id to unbind from push after logout.
	 */
	public static String baidu_pull_unBind_userid = "";

	/**
	 * Request code of SendDiscussActivity.
	 */
	public static final int SendDiscussActivity = 124;

	/**
	 * Every discussion call posts to this base URL plus its own page name.
	 */
	private static final String COMMENT_API = "https://mall-api.example/api_v2/comment/";

	/**
	 * @param getMold 1 first page, 2 older than the node, 3 newer than the node, 4 only that
	 *        comment
	 * @param commentNode a comment id, 0 for the first page
	 * @param listKind 0 all, 1 important, 2 recycle bin, 3 collection
	 */
	public static void ConmmetGetData(Context context, int getMold, int commentNode,
			int listKind, ITaskFinishListener listener) {
		// The numbers are sent as decimal text.
		post(context, "get.html", listener, "get_mold", getMold + "", "comment_node",
				commentNode + "", "comment_type", listKind + "");
	}

	public static void ConmmetAddOpinion(Context context, int commentId, String text,
			ITaskFinishListener listener) {
		post(context, "add_opinion.html", listener, "comment_id", commentId + "",
				"discuss_text", text);
	}

	/**
	 * @param important "1" mark, "0" unmark
	 */
	public static void ConmmetSetImpor(Context context, String commentId, String important,
			ITaskFinishListener listener) {
		post(context, "set_important.html", listener, "comment_id", commentId,
				"comment_important", important);
	}

	/**
	 * @param collect 1 collect, 0 uncollect
	 */
	public static void ConmmetSetCollection(Context context, int commentId, int collect,
			ITaskFinishListener listener) {
		post(context, "set_collection.html", listener, "comment_id", commentId + "",
				"comment_collection", collect + "");
	}

	/**
	 * @param action "0" to the recycle bin, "1" restore, "2" delete forever
	 */
	public static void ConmmetDelete(Context context, String commentId, String action,
			ITaskFinishListener listener) {
		// recover.html handles all three actions, chosen by recover_mold.
		post(context, "recover.html", listener, "comment_id", commentId, "recover_mold", action);
	}

	public static void ConmmetQuit(Context context, String commentId,
			ITaskFinishListener listener) {
		post(context, "quit.html", listener, "comment_id", commentId);
	}

	/**
	 * @param friendIds the friends to add, joined by "|"
	 */
	public static void ConmmetAddUser(Context context, String commentId, String friendIds,
			ITaskFinishListener listener) {
		post(context, "add_user.html", listener, "comment_id", commentId, "user_list",
				friendIds);
	}

	/**
	 * keyValues alternates names and values. An odd count throws ArrayIndexOutOfBoundsException.
	 * Every request also carries user_id, filled with StorageUtil.getToken's value.
	 */
	private static void post(Context context, String path, ITaskFinishListener listener,
			String... keyValues) {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("user_id", StorageUtil.getToken(context)));
		for (int i = 0; i < keyValues.length; i += 2) {
			param.add(new BasicNameValuePair(keyValues[i], keyValues[i + 1]));
		}
		TaskParams params = new TaskParams();
		params.put("url", COMMENT_API + path);
		params.put("httpmethod", "POST");
		params.put("param", param);
		RequestTask task = new RequestTask(context, null);
		task.setTaskFinishListener(listener);
		// Returns at once. The reply reaches the listener later, once the request has finished.
		task.execute(params);
	}
}
