/*
 * Receives callbacks from the Baidu push SDK. A successful bind saves the push channel id and push
 * user id and reports them to the app server with bind_type "1". A successful unbind reads those
 * saved ids back and reports them with bind_type "0". Pass-through messages are turned into local
 * notifications through NotificationUtil. The tag callbacks, notification arrival and notification
 * clicks only log, apart from a parse check of the custom content.
 */
package com.gallanix.ppmall.activity;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.tools.model.ConstantData;
import com.gallanix.ppmall.tools.net.ITaskFinishListener;
import com.gallanix.ppmall.tools.net.RequestTask;
import com.gallanix.ppmall.tools.net.RequestTaskResult;
import com.gallanix.ppmall.tools.net.TaskParams;
import com.gallanix.ppmall.tools.utils.LogUtils;
import com.gallanix.ppmall.tools.utils.StorageUtil;
import com.gallanix.ppmall.tools.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PPMallPushMessageReceiver extends PushMessageReceiver {

	/** TAG to Log */
	public static final String TAG = "lgr_bd";

	/**
	 * 调用PushManager.startWork后，sdk将对push
	 * server发起绑定请求，这个过程是异步的。绑定请求的结果通过onBind返回。 如果您需要用单播推送，需要把这里获取的channel
	 * id和user id上传到应用server中，再调用server接口用channel id和user id给单个手机或者用户推送。
	 * 
	 * @param context
	 *            BroadcastReceiver的执行Context
	 * @param errorCode
	 *            绑定接口返回值，0 - 成功
	 * @param appid
	 *            应用id。errorCode非0时为null
	 * @param userId
	 *            应用user id。errorCode非0时为null
	 * @param channelId
	 *            应用channel id。errorCode非0时为null
	 * @param requestId
	 *            向服务端发起的请求id。在追查问题时有用；
	 */
	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {
		String responseString = "onBind errorCode=" + errorCode + " appid="
				+ appid + " userId=" + userId + " channelId=" + channelId
				+ " requestId=" + requestId;
		Log.d(TAG, responseString);

		// 绑定成功，保存channel id和user id并上传到服务器
		if (errorCode == 0) {
			// With no login token, the method returns before the ids are saved. A later onUnbind
			// then finds no stored ids and sends nothing.
			if(StringUtils.isEmpty(StorageUtil.getToken(context))){
				Log.d(TAG, "绑定成功_userID=null");
				return;
			}
				// These stored ids are exactly what onUnbind reads back when reporting the unbind.
				StorageUtil.saveBindChannelId(context, channelId);
				StorageUtil.saveBindUserId(context, userId);
				uploadPushBind(context, StorageUtil.getToken(context), "1",
						channelId, userId);
		}
		// Logged whether or not errorCode was 0.
		Log.d(TAG, "绑定成功");
	}

	/**
	 * 接收透传消息的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param message
	 *            推送的消息
	 * @param customContentString
	 *            自定义内容,为空或者json字符串
	 */
	@Override
	public void onMessage(Context context, String message,
			String customContentString) {
		String messageString = "透传消息 message=\"" + message
				+ "\" customContentString=" + customContentString;
		Log.d(TAG, messageString);

		// 自定义内容获取方式，mykey和myvalue对应透传消息推送时自定义内容中设置的键和值
		if (!TextUtils.isEmpty(customContentString)) {
			JSONObject customJson = null;
			try {
				customJson = new JSONObject(customContentString);
				if (!customJson.isNull("mykey")) {
					customJson.getString("mykey");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Every pass-through message produces a notification titled with the app name and carrying
		// the raw message text.
		NotificationUtil.sendNotification(context, context.getString(R.string.app_name), message);
		Log.d(TAG, "接收透传消息的函数");
	}

	/**
	 * 接收通知点击的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            推送的通知的标题
	 * @param description
	 *            推送的通知的描述
	 * @param customContentString
	 *            自定义内容，为空或者json字符串
	 */
	@Override
	public void onNotificationClicked(Context context, String title,
			String description, String customContentString) {
		String notifyString = "通知点击 title=\"" + title + "\" description=\""
				+ description + "\" customContent=" + customContentString;
		Log.d(TAG, notifyString);
		Log.d(TAG, "接收通知点击的函数");
		// updateContent has an empty body, so a click currently has no effect beyond the logging
		// above.
		updateContent(context, title, description);
	}

	/**
	 * 接收通知到达的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            推送的通知的标题
	 * @param description
	 *            推送的通知的描述
	 * @param customContentString
	 *            自定义内容，为空或者json字符串
	 */
	@Override
	public void onNotificationArrived(Context context, String title,
			String description, String customContentString) {
		String notifyString = "onNotificationArrived  title=\"" + title
				+ "\" description=\"" + description + "\" customContent="
				+ customContentString;
		Log.d(TAG, notifyString);

		// 自定义内容获取方式，mykey和myvalue对应通知推送时自定义内容中设置的键和值
		if (!TextUtils.isEmpty(customContentString)) {
			JSONObject customJson = null;
			try {
				customJson = new JSONObject(customContentString);
				if (!customJson.isNull("mykey")) {
					customJson.getString("mykey");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.d(TAG, "接收通知到达的函数");
	}

	/**
	 * setTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示某些tag已经设置成功；非0表示所有tag的设置均失败。
	 * @param sucessTags
	 *            设置成功的tag
	 * @param failTags
	 *            设置失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onSetTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
		// The tag set, delete and list callbacks only log the result and change no state.
		String responseString = "onSetTags errorCode=" + errorCode
				+ " sucessTags=" + sucessTags + " failTags=" + failTags
				+ " requestId=" + requestId;
		Log.d(TAG, responseString);
		Log.d(TAG, "setTags() 的回调函数");
	}

	/**
	 * delTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示某些tag已经删除成功；非0表示所有tag均删除失败。
	 * @param sucessTags
	 *            成功删除的tag
	 * @param failTags
	 *            删除失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onDelTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
		String responseString = "onDelTags errorCode=" + errorCode
				+ " sucessTags=" + sucessTags + " failTags=" + failTags
				+ " requestId=" + requestId;
		Log.d(TAG, responseString);
		Log.d(TAG, "delTags()  的回调函数");
	}

	/**
	 * listTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示列举tag成功；非0表示失败。
	 * @param tags
	 *            当前应用设置的所有tag。
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
			String requestId) {
		String responseString = "onListTags errorCode=" + errorCode
				+ " tags=" + tags;
		Log.d(TAG, responseString);
		Log.d(TAG, "listTags() 的回调函数。");
	}

	/**
	 * PushManager.stopWork() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示从云推送解绑定成功；非0表示失败。
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		String responseString = "onUnbind errorCode=" + errorCode + " requestId = " + requestId;
		Log.d(TAG, responseString);
		// 成功解绑，将百度建立的关联删除
		if (errorCode == 0) {
			// These are the ids saved by onBind after a successful bind with a login token.
			String channelId = StorageUtil.getBindChannelId(context);
			String userId = StorageUtil.getBindUserId(context);
			// Without both stored ids, there is nothing the server could match, so no request is
			// sent.
			if (StringUtils.isEmpty(channelId) || StringUtils.isEmpty(userId)) {
				return;
			}
			// 优先使用ConstantData中保存的待解绑用户id，没有时使用当前登录的token
			if (StringUtils.isEmpty(ConstantData.baidu_pull_unBind_userid)) {
				// If there is neither a pending unbind id nor a login token, the unbind is
				// silently not reported.
				if(!StringUtils.isEmpty(StorageUtil.getToken(context)))
				uploadPushBind(context, StorageUtil.getToken(context), "0",
						channelId, userId);
			} else {
				uploadPushBind(context, ConstantData.baidu_pull_unBind_userid,
						"0", channelId, userId);
				// The pending id is cleared after use, so it applies to a single unbind report
				// only.
				ConstantData.baidu_pull_unBind_userid = "";
			}
		}
		Log.d(TAG, "onUnbind 的回调函数");
	}

	private void updateContent(Context context, String title, String description) {
	}

	// 百度云推送上传user_id 服务器
	private void uploadPushBind(Context context, String phoneUserid,
			String bind_type, String channel_id, String user_id) {
		RequestTask task = new RequestTask(context, null);
		TaskParams params = new TaskParams();
		task.setTaskFinishListener(new ITaskFinishListener() {
					@Override
					public void onTaskFinished(RequestTaskResult taskResult) {
						if (taskResult != null && taskResult.retObj != null) {
							if (taskResult.stateCode == HttpStatus.SC_OK) {
								try {
									JSONObject object = new JSONObject(
											taskResult.retObj.toString());
									if (object.optInt("errorcode") == -1) {
										LogUtils.e(TAG, "baidu上传成功！");
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}

					@Override
					public void onNetWorkError() {
					}
				});
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("user_id", phoneUserid));
		param.add(new BasicNameValuePair("bind_type", bind_type));
		param.add(new BasicNameValuePair("bd_channel_id", channel_id));
		param.add(new BasicNameValuePair("bd_user_id", user_id));
		params.put("param", param);
		params.put("url", "https://api.example/api/push/andorid_bind.html");
		params.put("httpmethod", "POST");
		task.execute(params);
	}
}
