/*
 * Shows the user's message inbox as a swipeable list inside a pull-to-refresh scroll view. On
 * creation the list is first filled from the cached response of the list endpoint, then a fresh
 * first page is requested. Pulling down reloads the first page. Pulling up asks for entries after
 * the last entry's msg_node. Every response arrives in onTaskFinished, where refreshMode decides
 * whether msgLists is replaced or appended to, and a non-empty first page is written back to the
 * cache. msgLists is the same list the SwipeAdapter reads, so each change is followed by
 * notifyDataSetChanged; the title-bar views open other screens or toggle the popu panel.
 */
package com.gallanix.ppmall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;

import com.gallanix.ppmall.BaseTabActivity;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.activity.addrlist.AddFridendActivity;
import com.gallanix.ppmall.activity.discuss.SendDiscussActivity;
import com.gallanix.ppmall.activity.discuss_2.SearchDisActivity;
import com.gallanix.ppmall.activity.message2.io.MsgList;
import com.gallanix.ppmall.activity.message_2.MessageDeailActivity;
import com.gallanix.ppmall.activity.message_2.SendMessageActivity2;
import com.gallanix.ppmall.tools.db.cache.CacheIo;
import com.gallanix.ppmall.tools.net.ITaskFinishListener;
import com.gallanix.ppmall.tools.net.RequestTask;
import com.gallanix.ppmall.tools.net.RequestTaskResult;
import com.gallanix.ppmall.tools.net.TaskParams;
import com.gallanix.ppmall.tools.utils.DisplayUtil;
import com.gallanix.ppmall.tools.utils.StorageUtil;
import com.gallanix.ppmall.tools.view.swipelistview.BaseSwipeListViewListener;
import com.gallanix.ppmall.tools.view.swipelistview.SwipeMaxListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.umeng.analytics.MobclickAgent;
import com.zbar.lib.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收件箱
 */
public class MessageActivity extends BaseTabActivity implements
		View.OnClickListener, ITaskFinishListener {
	private View addNewFrinder; // 添加新朋友
	private View sendNewDis; // 发表新消息
	private View sendMessage; // 编辑信息
	private View sao_sao; // 扫一扫
	private View popuManger;
	private View notCotent;// 没内容显示
	/**
	 * The same instance is handed to SwipeAdapter in onCreate, so it must be changed in place
	 * (clear/addAll) and never reassigned, or the adapter would keep showing the old list.
	 */
	private List<MsgList> msgLists = new ArrayList<MsgList>();
	private PullToRefreshScrollView scrollView;
	private SwipeMaxListView maxListView;
	private SwipeAdapter mAdapter;
	private View homeSearchBtn;
	/**
	 * Read by getCache and onTaskFinished to decide whether incoming entries replace the list (1)
	 * or are added after it (2); it starts at 1, so the cached data loaded at startup replaces the
	 * list.
	 */
	private int refreshMode = 1; // 刷新方式：1代表顶部刷新，2位底部加载

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		initTitle();
		notCotent = findViewById(R.id.notCotent);
		scrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		scrollView.setMode(PullToRefreshBase.Mode.BOTH);
		maxListView = (SwipeMaxListView) findViewById(R.id.example_lv_list);
		mAdapter = new SwipeAdapter(this, msgLists);
		// deviceWidth must be set before the swipe offset below is computed from it.
		deviceWidth = getDeviceWidth();
		maxListView.setAdapter(mAdapter);
		maxListView.setSwipeListViewListener(new TestBaseSwipeListViewListener());
		// The offset is the screen width minus 60dp; for example, on a 1080px-wide screen where
		// 60dp is 180px, it is 900px.
		maxListView.setOffsetLeft(deviceWidth - DisplayUtil.dip2px(this, 60));
		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				getData(1, 0);
				refreshMode = 1;
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// Paging uses the last entry's msg_node as the cursor with get_mold 2. An empty
				// list has no cursor, so the request falls back to a first-page load.
				if (msgLists.size() > 0) {
					getData(2,
							msgLists.get(msgLists.size() - 1).getMsg_node());
					refreshMode = 2;
				} else {
					getData(1, 0);
					refreshMode = 1;
				}
			}

		});
		getCache();
	}

	private void initTitle() {
		sao_sao = findViewById(R.id.sao_sao);
		sao_sao.setOnClickListener(this);
		addNewFrinder = findViewById(R.id.addNewFrinder);
		addNewFrinder.setOnClickListener(this);
		sendNewDis = findViewById(R.id.sendNewDis);
		sendNewDis.setOnClickListener(this);
		sendMessage = findViewById(R.id.sendMessage);
		sendMessage.setOnClickListener(this);
		popuManger = findViewById(R.id.popuManger);
		popuManger.setOnClickListener(this);
		popu = findViewById(R.id.popu);
		homeSearchBtn = findViewById(R.id.homeSearchBtn);
		homeSearchBtn.setOnClickListener(this);
	}

	/**
	 * Reads the stored response for this user token and list URL and parses it exactly as
	 * onTaskFinished parses a network reply, so the inbox can show content before the server
	 * answers.
	 */
	private void getCache() {
		CacheIo localIo = new CacheIo();
		localIo.setUserId(StorageUtil.getToken(this));
		localIo.setPostUrl("https://api.example/api_v2/leave/list.html");
		try {
			JSONObject object = new JSONObject(cacheDbT.find(localIo)
					.getContent().toString());
			// Only an errorcode of -1 is treated as success; any other value leaves msgLists
			// untouched.
			if (object.optInt("errorcode") == -1) {
				Gson gson = new Gson();
				List<MsgList> messages = gson
						.fromJson(object.optString("MsgList"),
								new TypeToken<List<MsgList>>() {
								}.getType());
				if (refreshMode == 1) {
					msgLists.clear();
				}
				if (messages != null && messages.size() > 0)
					msgLists.addAll(messages);
				mAdapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// msgLists is created with the field, so in practice only the size test decides; the
		// empty-state view reflects the cached contents until the network reply arrives.
		if (msgLists == null || msgLists.size() <= 0) {
			notCotent.setVisibility(View.VISIBLE);
		} else {
			notCotent.setVisibility(View.GONE);
		}
		// The network refresh is started whether or not the cache could be parsed.
		getData(1, 0);
	}

	/**
	 * get_mold 1 asks for the first page (msg_node 0), and get_mold 2 asks for entries after
	 * msg_node. The reply comes back to onTaskFinished because this activity is registered as the
	 * task's listener.
	 */
	private void getData(int get_mold, int msg_node) {
		RequestTask task = new RequestTask(this, null);
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("user_id", StorageUtil
				.getToken(MessageActivity.this)));
		param.add(new BasicNameValuePair("get_mold", get_mold + ""));
		param.add(new BasicNameValuePair("msg_node", msg_node + ""));
		TaskParams params = new TaskParams();
		params.put("url", "https://api.example/api_v2/leave/list.html");
		params.put("httpmethod", "POST");
		params.put("param", param);
		task.setTaskFinishListener(this);
		task.execute(params);
	}

	class TestBaseSwipeListViewListener extends BaseSwipeListViewListener {
		@Override
		public void onClickFrontView(int position) {
			super.onClickFrontView(position);
			Intent intent = new Intent();// 点击单个listview子项
			intent.setClass(MessageActivity.this, MessageDeailActivity.class);
			// position indexes msgLists directly, which holds only because the adapter draws its
			// rows from this same list.
			intent.putExtra("messageUserId", msgLists.get(position).getUser_id());
			intent.putExtra("messageUserName", msgLists.get(position).getUser_name());
			MessageActivity.this.startActivity(intent);
			maxListView.closeOpenedItems();
		}

		@Override
		public void onDismiss(int[] reverseSortedPositions) {
			// Dismissed positions are only logged and nothing is removed from msgLists, so the
			// notify call just redraws the current rows.
			for (int position : reverseSortedPositions) {
				Log.i("lenve", "position--:" + position);
			}
			mAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * 获取屏幕宽度
	 * 
	 * @return
	 */
	private int getDeviceWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Public and static, so any code can read the last measured width once an instance has run
	 * onCreate.
	 */
	public static int deviceWidth;

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.sao_sao:
			intent.setClass(this, CaptureActivity.class);
			this.startActivity(intent);
			break;
		case R.id.sendNewDis:
			intent.setClass(this, SendDiscussActivity.class);
			this.startActivity(intent);
			break;
		case R.id.homeSearchBtn:
			intent.setClass(this, SearchDisActivity.class);
			this.startActivity(intent);
			break;
		case R.id.sendMessage:
			intent.setClass(this, SendMessageActivity2.class);
			this.startActivity(intent);
			break;
		case R.id.addNewFrinder:
			intent.setClass(this, AddFridendActivity.class);
			this.startActivity(intent);
			break;
		// Toggles the popu panel between shown and hidden on each tap.
		case R.id.popuManger:
			if (popu.getVisibility() == View.GONE) {
				popu.setVisibility(View.VISIBLE);
			} else {
				popu.setVisibility(View.GONE);
			}
			break;
		}
	}

	@Override
	public void onTaskFinished(RequestTaskResult taskResult) {
		// The refresh indicator is stopped first, so it ends even when the reply is rejected,
		// belongs to another URL or fails to parse.
		scrollView.onRefreshComplete();
		if (taskResult != null && taskResult.stateCode == HttpStatus.SC_OK) {
			String url = taskResult.what.toString();
			// Only replies whose what equals the list endpoint are handled here; any other reply
			// is ignored.
			if (url.equals("https://api.example/api_v2/leave/list.html")) {
				try {
					JSONObject object = new JSONObject(taskResult.retObj
							.toString());
					if (object.optInt("errorcode") == -1) {
						Gson gson = new Gson();
						List<MsgList> messages = gson.fromJson(
								object.optString("MsgList"),
								new TypeToken<List<MsgList>>() {
								}.getType());
						// For a first-page reply, the visible list is cleared even when the reply
						// is empty. The cache, however, is only overwritten when the reply has
						// entries, so an empty reply leaves the previous cached copy in place.
						if (refreshMode == 1) {
							msgLists.clear();
							if (messages != null && messages.size() > 0) {
								CacheIo localIo = new CacheIo();
								localIo.setUserId(StorageUtil.getToken(this));
								localIo.setPostUrl(url);
								localIo.setContent(taskResult.retObj.toString());
								cacheDbT.insertCacheIo(localIo);
							}
						}
						// In mode 2, this appends the next page after the entries already shown.
						if (messages != null && messages.size() > 0)
							msgLists.addAll(messages);
						mAdapter.notifyDataSetChanged();
						if (msgLists == null || msgLists.size() <= 0) {
							notCotent.setVisibility(View.VISIBLE);
						} else {
							notCotent.setVisibility(View.GONE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onNetWorkError() {
		// On a network failure, the refresh spinner is stopped and a message is shown; msgLists
		// and the empty-state view are left as they were.
		scrollView.onRefreshComplete();
		showMessage(getString(R.string.netexce));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page-start/resume analytics calls here are paired with the page-end/pause calls in
		// onPause.
		MobclickAgent.onPageStart(getClass().getName());
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName());
		MobclickAgent.onPause(this);
	}
}
