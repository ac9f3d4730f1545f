/*
 * Shows one user's profile, looked up by the search_id extra, and lets the viewer act on it.
 * onCreate builds the title and calls init, which wires the views and starts the user-info POST.
 * onTaskFinished parses the reply into searchUserIo, and setData fills the views and picks which
 * actions are visible from the search_friend code. Tapping fork posts the common-contact toggle
 * and, on success, re-fetches the profile so the icon refreshes; the add-friend request uses its
 * own listener. Each request replaces the shared progressDialog, which the callbacks then dismiss.
 */
package com.gallanix.ppmall.activity.addrlist;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gallanix.ppmall.BaseTitleActivity;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.activity.message_2.SendMessageActivity2;
import com.gallanix.ppmall.tools.net.ITaskFinishListener;
import com.gallanix.ppmall.tools.net.RequestTask;
import com.gallanix.ppmall.tools.net.RequestTaskResult;
import com.gallanix.ppmall.tools.net.TaskParams;
import com.gallanix.ppmall.tools.net.asynimage.AsyncImageLoader;
import com.gallanix.ppmall.tools.utils.StorageUtil;
import com.gallanix.ppmall.tools.utils.StringUtils;
import com.gallanix.ppmall.tools.view.ProgressDialog;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the task listener for the user-info and common-contact requests, telling their replies
 * apart by the URL carried in the result.
 */
public class FridendActivity extends BaseTitleActivity implements OnClickListener, ITaskFinishListener {

	private ProgressDialog progressDialog;
	private TextView userName, phoneNum, workAddr, workInfo, workRoom, AddFrind, sex;
	private ImageView userIcon, fork;
	/**
	 * Null until the user-info reply parses; the click handlers check it before acting on the
	 * user.
	 */
	private SearchUserIo searchUserIo;
	private TextView toWorkHome, phoneCall;
	private String search_id;
	private View note;
	private int mode = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend);
		this.initTile();
		this.init();
	}

	private void init() {
		note = findViewById(R.id.note);
		// The activity must be started with extras, since getExtras() is dereferenced without a
		// check; search_id is reused by every request and intent below.
		search_id = getIntent().getExtras().getString("search_id");
		// Any exception while reading mode is swallowed, leaving it at 0.
		try {
			mode = getIntent().getExtras().getInt("mode");
		} catch (Exception e) {
		}
		fork = (ImageView) findViewById(R.id.fork);
		fork.setOnClickListener(this);
		userName = (TextView) findViewById(R.id.userName);
		phoneNum = (TextView) findViewById(R.id.phoneNum);
		workAddr = (TextView) findViewById(R.id.workAddr);
		workInfo = (TextView) findViewById(R.id.workInfo);
		workRoom = (TextView) findViewById(R.id.workRoom);
		sex = (TextView) findViewById(R.id.sex);
		phoneCall = (TextView) findViewById(R.id.phoneCall);
		userIcon = (ImageView) findViewById(R.id.userIcon);

		getFrindInfo(search_id);
		phoneCall.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Until the profile has loaded there is no name to pass on, so the tap only shows
				// a message.
				if (searchUserIo == null) {
					showMessage("没有用户！");
					return;
				}
				Intent intent = new Intent(FridendActivity.this, SendMessageActivity2.class);
				Bundle bundle = new Bundle();
				// The messaging screen receives the friend id and name wrapped in a SortModel
				// inside a bundle under the "model" key.
				SortModel model = new SortModel();
				model.setFriendId(search_id);
				model.setName(searchUserIo.getSearch_name());
				bundle.putSerializable("model", model);
				intent.putExtra("bundle", bundle);
				startActivity(intent);
			}
		});
		toWorkHome = (TextView) findViewById(R.id.toWorkHome);
		toWorkHome.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (searchUserIo != null) {
					// ACTION_DIAL only opens the dialer with the number filled in; no call is
					// placed and no call permission is needed.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + searchUserIo.getSearch_mobile()));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} else {
					showMessage("该用户没有手机号码！");
				}
			}
		});
		AddFrind = (TextView) findViewById(R.id.AddFrind);
		AddFrind.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends the friend request for the shown user; a successful reply closes this
				// screen.
				applyFriend(search_id);
			}
		});
	}

	/**
	 * Does nothing while searchUserIo is null. Empty company, project and position fields show a
	 * placeholder in the R.color.add colour instead of the value.
	 */
	private void setData() {

		if (searchUserIo != null) {
			userName.setText(searchUserIo.getSearch_name());
			if (StringUtils.isEmpty(searchUserIo.getSearch_company())) {
				workRoom.setText("未填写");
				workRoom.setTextColor(getResources().getColor(R.color.add));
			} else {
				workRoom.setText(searchUserIo.getSearch_company());
				workRoom.setTextColor(getResources().getColor(R.color.default_text_color2));
			}
			if (StringUtils.isEmpty(searchUserIo.getSearch_project())) {
				workInfo.setText("未填写");
				workInfo.setTextColor(getResources().getColor(R.color.add));
			} else {
				workInfo.setText(searchUserIo.getSearch_project());//项目职务
				workInfo.setTextColor(getResources().getColor(R.color.default_text_color2));
			}
			if (StringUtils.isEmpty(searchUserIo.getSearch_position())) {
				workAddr.setText("未填写");
				workAddr.setTextColor(getResources().getColor(R.color.add));
			} else {
				workAddr.setText(searchUserIo.getSearch_position());//所在地区
				workAddr.setTextColor(getResources().getColor(R.color.default_text_color2));
			}

			// Only a sex of "1" picks the boy placeholder and male badge; any other value picks
			// the girl placeholder and female badge.
			if (searchUserIo.getSearch_sex().equals("1")) {
				AsyncImageLoader.getInstance().loadDrawable(userIcon, searchUserIo.getSearch_photo(), R.drawable.p_boy);
				sex.setBackgroundResource(R.drawable.p_male);
			} else {
				AsyncImageLoader.getInstance().loadDrawable(userIcon, searchUserIo.getSearch_photo(), R.drawable.p_girl);
				sex.setBackgroundResource(R.drawable.p_female);
			}

			// phoneNUM holds the masked form and stays null when the number is not 11 characters,
			// so the masked branches then show no number, while the full branches show such a
			// number unformatted.
			String phoneNUM = null, mobile = searchUserIo.getSearch_mobile();
			// The fork icon stays hidden unless the relation code below is "1"; codes other than
			// the four handled leave the action views as the layout set them.
			fork.setVisibility(View.INVISIBLE);
			// "-2" shows the full number but offers no actions, e.g. 12345678901 becomes
			// 123-4567-8901.
			if (searchUserIo.getSearch_friend().equals("-2")) {

				if (mobile != null && mobile.length() == 11) {
					mobile = mobile.substring(0, 3) + "-" + mobile.substring(3, 7) + "-" + mobile.substring(7, 11);
				}
				phoneNum.setText(mobile);

				toWorkHome.setVisibility(View.GONE);
				phoneCall.setVisibility(View.GONE);
				AddFrind.setVisibility(View.GONE);
			} else if (searchUserIo.getSearch_friend().equals("-1")) {
				if (mobile != null && mobile.length() == 11) {
					phoneNUM = mobile.substring(0, 3) + "-" + mobile.substring(3, 7) + "-" + "****";
				}
				phoneNum.setText(phoneNUM);

				toWorkHome.setVisibility(View.GONE);
				phoneCall.setVisibility(View.GONE);
				AddFrind.setVisibility(View.VISIBLE);
			} else if (searchUserIo.getSearch_friend().equals("0")) {

				if (mobile != null && mobile.length() == 11) {
					phoneNUM = mobile.substring(0, 3) + "-" + mobile.substring(3, 7) + "-" + "****";
				}
				phoneNum.setText(phoneNUM);

				toWorkHome.setVisibility(View.GONE);//隐藏
				phoneCall.setVisibility(View.GONE);
				AddFrind.setVisibility(View.VISIBLE);
			} else if (searchUserIo.getSearch_friend().equals("1")) {
				if (mobile != null && mobile.length() == 11) {
					mobile = mobile.substring(0, 3) + "-" + mobile.substring(3, 7) + "-" + mobile.substring(7, 11);
				}
				phoneNum.setText(mobile);

				note.setOnClickListener(this);
				note.setVisibility(View.VISIBLE);

				fork.setVisibility(View.VISIBLE);
				// A search_common of 1 shows the filled fork icon; any other value shows the empty
				// one.
				if (searchUserIo.getSearch_common() == 1) {
					fork.setImageResource(R.drawable.p_addr_fork_ed);
				} else {
					fork.setImageResource(R.drawable.p_addr_fork_no);
				}

				toWorkHome.setVisibility(View.VISIBLE);
				phoneCall.setVisibility(View.VISIBLE);
				AddFrind.setVisibility(View.GONE);
			}
		}
	}

	private void getFrindInfo(String search_id) {
		RequestTask requestTask = new RequestTask(this, null);
		TaskParams taskParams = new TaskParams();
		requestTask.setTaskFinishListener(this);
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		// user_id carries the token kept by StorageUtil.
		param.add(new BasicNameValuePair("user_id", StorageUtil.getToken(this)));
		param.add(new BasicNameValuePair("search_id", search_id));
		taskParams.put("param", param);
		// This URL must match the string compared in onTaskFinished, since replies are routed by
		// it.
		taskParams.put("url", "https://shop.example/api_v2/relation/get_user_info.html");
		taskParams.put("httpmethod", "POST");
		requestTask.execute(taskParams);
		// Kept in the shared field so onTaskFinished or onNetWorkError can dismiss it.
		progressDialog = ProgressDialog.showDialog(this, "加载中……");
	}

	private void initTile() {

		this.setTitleMiddle("详细信息");
		View left = View.inflate(this, R.layout.vw_generic_title_back, null);
		this.setTitleLeft(left);
	}

	@Override
	public void onClickLeft() {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.fork :
				setFocus();
				break;

			case R.id.note :
				Intent intent = new Intent(this, AddNoteActivity.class);
				intent.putExtra("search_id", search_id);
				startActivity(intent);
				break;
		}
	}

	/**
	 * Toggles the common-contact flag for search_id; the server reply says which state it now
	 * holds.
	 */
	private void setFocus() {
		progressDialog = ProgressDialog.showDialog(this, "请稍候……");
		RequestTask requestTask = new RequestTask(this, null);

		TaskParams taskParams = new TaskParams();
		requestTask.setTaskFinishListener(this);

		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("user_id", StorageUtil.getToken(this)));
		param.add(new BasicNameValuePair("friend_id", search_id));

		taskParams.put("param", param);
		taskParams.put("url", "https://shop.example/api/relation/friend_common.html");
		taskParams.put("httpmethod", "POST");

		requestTask.execute(taskParams);
	}

	@Override
	public void onTaskFinished(RequestTaskResult taskResult) {
		progressDialog.dismiss();
		// Replies that are null, empty or not HTTP 200 only close the dialog, with no message.
		if (taskResult != null && taskResult.retObj != null && taskResult.stateCode == HttpURLConnection.HTTP_OK) {
			if (taskResult.what.toString().equals("https://shop.example/api_v2/relation/get_user_info.html")) {
				try {
					JSONObject jsonObject = new JSONObject(taskResult.retObj.toString());
					// An errorcode of -1 marks success; optInt returns 0 when the key is missing,
					// which counts as failure.
					if (jsonObject.optInt("errorcode") == -1) {
						JSONArray searchArray = jsonObject.optJSONArray("search_user");
						// Only the first entry of the search_user array is used; an empty or
						// missing array throws and lands in the catch below.
						searchUserIo = new Gson().fromJson(searchArray.get(0).toString(), SearchUserIo.class);
						setData();
						// Add-friend is clickable only after a successful lookup.
						AddFrind.setClickable(true);
					} else {
						showMessage("查找用户不存在！");
						AddFrind.setClickable(false);
					}
				} catch (Exception e) {
					// Parse errors are only logged, leaving the views as they were.
					Log.e("lgr", e.toString());
				}
			} else if (taskResult.what.toString().equals("https://shop.example/api/relation/friend_common.html")) {
				progressDialog.dismiss();
				if (taskResult.retObj != null) {
					try {
						JSONObject jsonObject = new JSONObject(taskResult.retObj.toString());
						if (jsonObject.optLong("errorcode") == -1) {
							// A friend_common of 1 means the contact is now marked common; any
							// other value means the mark was removed.
							if (jsonObject.optLong("friend_common") == 1) {
								showMessage("添加常用联系人成功");
							} else {
								showMessage("取消常用联系人成功");
							}
							// Re-fetches the profile so setData redraws the fork icon from the new
							// search_common value.
							getFrindInfo(search_id);
						} else {
							showMessage("操作失败");
						}
					} catch (Exception e) {
						showMessage("操作失败");
					}
				}
			}
		}
	}

	@Override
	public void onNetWorkError() {
		progressDialog.dismiss();
		showMessage(getString(R.string.netexce));
	}

	/**
	 * Uses its own anonymous listener, so its reply never reaches onTaskFinished. errorcode -1
	 * confirms the request and closes the screen, 30 and 40 get their own messages, and any other
	 * code gets a generic failure.
	 */
	private void applyFriend(String friend_id) {
		RequestTask requestTask = new RequestTask(this, null);
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("user_id", StorageUtil.getToken(this)));
		param.add(new BasicNameValuePair("relation_id", friend_id));
		TaskParams taskParams = new TaskParams();
		taskParams.put("url", "https://shop.example/api/relation/friend_apply.html");
		taskParams.put("httpmethod", "POST");
		taskParams.put("param", param);
		requestTask.setTaskFinishListener(new ITaskFinishListener() {
			@Override
			public void onTaskFinished(RequestTaskResult taskResult) {
				progressDialog.dismiss();
				if (taskResult != null && taskResult.retObj != null && taskResult.stateCode == HttpURLConnection.HTTP_OK) {
					if (taskResult.what.toString().equals("https://shop.example/api/relation/friend_apply.html")) {
						try {
							JSONObject jsonObject = new JSONObject(taskResult.retObj.toString());
							if (jsonObject.optInt("errorcode") == -1) {
								Toast.makeText(getApplicationContext(), "已发送请求，请等待对方处理。", Toast.LENGTH_SHORT).show();
								finish();
							} else if (jsonObject.optInt("errorcode") == 30) {
								Toast.makeText(getApplicationContext(), "对方已经是你的好友！", Toast.LENGTH_SHORT).show();
							} else if (jsonObject.optInt("errorcode") == 40) {
								Toast.makeText(getApplicationContext(), "不能添加自己为好友！！", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(), "添加好友失败！", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
						}
					}
				}
			}

			@Override
			public void onNetWorkError() {
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(), getString(R.string.netexce), Toast.LENGTH_SHORT).show();
			}
		});
		requestTask.execute(taskParams);
		// Shown after execute and kept in the shared field that both callbacks of this request
		// dismiss.
		progressDialog = ProgressDialog.showDialog(this, getString(R.string.withing));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below so the analytics library can track each visit to
		// this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
