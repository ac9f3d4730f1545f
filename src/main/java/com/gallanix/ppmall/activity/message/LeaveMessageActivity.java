/*
 * Message board with two tabs. The right button sets mode 1 and loads the inbox with the user's
 * office id; the left sets mode 0 and loads launched messages. get_mold "1" with node "0" fetches
 * the first page and replaces the list, while get_mold "2" with the last item's leave_id appends
 * when upEd is true. Each list response is cached per user and URL, and the cached inbox is shown
 * at start. Replies from adapter rows go to the create endpoint, and success reloads the first
 * page and returns to the row that was first visible when scrolling last stopped.
 */
package com.gallanix.ppmall.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;

import com.gallanix.ppmall.BaseTitleActivity;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.activity.message.io.LeaveImage;
import com.gallanix.ppmall.activity.message.io.MessageIo;
import com.gallanix.ppmall.tools.db.cache.CacheIo;
import com.gallanix.ppmall.tools.net.ITaskFinishListener;
import com.gallanix.ppmall.tools.net.RequestTask;
import com.gallanix.ppmall.tools.net.RequestTaskResult;
import com.gallanix.ppmall.tools.net.TaskParams;
import com.gallanix.ppmall.tools.utils.StorageUtil;
import com.gallanix.ppmall.tools.view.ProgressDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: LeaveMessageActivity
 * @description 留言版
 */

public class LeaveMessageActivity extends BaseTitleActivity implements
		ITaskFinishListener {

	// Fields
	/**
	 * 适配器
	 */
	private LeaveMessageListAdapter adapter;
	/**
	 * 数据
	 */
	private List<MessageIo> messageIos = new ArrayList<MessageIo>();

	/**
	 * 刷新
	 */
	private PullToRefreshListView refreshListView;

	/**
	 * 方向选择
	 */
	private Button right, left;

	/**
	 * 状态
	 */
	private int mode;

	/**
	 * 没有内容
	 */
	private View notCotent;

	/**
	 * 是否上拉
	 */
	private boolean upEd = false;

	/**
	 * 信息化对话框
	 */
	private ProgressDialog progressDialog;

	/**
	 * 返回scroller
	 */
	private int firstVisiblePosition;
	/**
	 * X轴方向scroller
	 */
	private int scrolledX;
	/**
	 * Y轴方向scroller
	 */
	private int scrolledY;

	/**
	 * 是否回复
	 */
	private boolean replied = false;

	// methods

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leave_message);
		initTile();
		init();
	}

	/**
	 * 方法描述：初始化
	 */
	private void init() {
		notCotent = findViewById(R.id.notCotent);
		left = (Button) findViewById(R.id.left);
		right = (Button) findViewById(R.id.right);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				right.setBackgroundResource(R.drawable.p_right_select);
				right.setTextColor(getResources().getColor(R.color.white));
				left.setBackgroundResource(R.drawable.p_left_not);
				left.setTextColor(getResources().getColor(
						R.color.message_button_bg));
				// mode must be set before getToMeMessages, which picks the URL and the adapter
				// mode from it; upEd false makes the answer replace the list.
				mode = 1;
				upEd = false;
				refreshListView.setRefreshing(true);
				getToMeMessages("1", "0");
			}
		});
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				right.setBackgroundResource(R.drawable.p_right_not);
				right.setTextColor(getResources().getColor(
						R.color.message_button_bg));
				left.setBackgroundResource(R.drawable.p_left_select);
				left.setTextColor(getResources().getColor(R.color.white));
				mode = 0;
				upEd = false;
				refreshListView.setRefreshing(true);
				getToMeMessages("1", "0");
			}
		});
		refreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new LeaveMessageListAdapter(this, messageIos);
		refreshListView.setAdapter(adapter);
		adapter.setOnTounchFocus(new LeaveMessageListAdapter.OnTounchFocus() {
			@Override
			public void onTounchedOutMessage(int position, String sendMassage) {
				// The reply is tied to the tapped row's message: its leave_id is sent and, in mode
				// 0, its office id too.
				postData(messageIos.get(position), sendMassage);
			}

			@Override
			public void onTounchedImages(
					List<LeaveImage> leaveImages,
					int index) {
				Intent intent = new Intent(LeaveMessageActivity.this,
						ShowMessageImageActivity.class);
				Bundle bundle = new Bundle();
				// The image list is cast to Serializable for the bundle, so the List the adapter
				// hands over must be serializable.
				bundle.putSerializable("images", (Serializable) leaveImages);
				bundle.putInt("position", index);
				intent.putExtra("bundle", bundle);
				startActivity(intent);
			}
		});
		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						upEd = false;
						getToMeMessages("1", "0");
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Loading more asks for messages after the last shown leave_id. With an
						// empty list it falls back to the first page, and since the list is empty
						// there is nothing for the append to keep.
						upEd = true;
						if (messageIos != null && messageIos.size() > 0) {
							getToMeMessages("2",
									messageIos.get(messageIos.size() - 1)
											.getLeave_id());
						} else {
							getToMeMessages("1", "0");
						}
					}
				});
		right.setBackgroundResource(R.drawable.p_right_select);
		right.setTextColor(getResources().getColor(R.color.white));
		left.setBackgroundResource(R.drawable.p_left_not);
		left.setTextColor(getResources().getColor(R.color.message_button_bg));
		// The default tab is the inbox (mode 1), set before initData so the cached inbox matches
		// the highlighted button.
		mode = 1;
		upEd = false;
		initData();
		refreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The first visible row is recorded only when scrolling stops, so it is the
				// resting position used to restore the view after a reply.
				if (scrollState == SCROLL_STATE_IDLE) {
					firstVisiblePosition = refreshListView.getRefreshableView()
							.getFirstVisiblePosition();
					scrolledX = refreshListView.getScrollX();
					scrolledY = refreshListView.getScrollY();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * 方法描述：初始化數據
	 */
	private void initData() {
		try {
			// Reads the inbox response cached by onTaskFinished for this user and parses its
			// "leave" array with Gson into the shared list. A JSON error skips the cached rows but
			// still hides the empty view and starts the refresh indicator.
			CacheIo io = new CacheIo();
			io.setUserId(StorageUtil.getToken(this));
			io.setPostUrl("https://shop.example/api/leave/inbox.html");
			io = cacheDbT.find(io);
			JSONObject json = new JSONObject(io.getContent().toString());
			Gson gson = new Gson();
			List<MessageIo> mesgList = gson.fromJson(json.optString("leave"),
					new TypeToken<List<MessageIo>>() {
					}.getType());
			if (mesgList != null)
				messageIos.addAll(mesgList);
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		notCotent.setVisibility(View.GONE);
		refreshListView.setRefreshing(true);
	}

	/**
	 * 方法描述：初始化标题
	 */
	private void initTile() {
		setTitleMiddle("留言板");
		View v = View.inflate(this, R.layout.vw_generic_title_back, null);
		setTitleLeft(v);
	}

	/**
	 * 方法描述：获取留言
	 */
	private void getToMeMessages(String get_mold, String id) {
		// The adapter's mode is updated with each request, so rows render for the tab being
		// loaded.
		adapter.setMode(mode);
		RequestTask task = new RequestTask(this, null);
		TaskParams info = new TaskParams();
		task.setTaskFinishListener(this);
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("user_id", StorageUtil
				.getToken(LeaveMessageActivity.this)));
		param.add(new BasicNameValuePair("get_mold", get_mold));
		param.add(new BasicNameValuePair("leave_node", id));
		info.put("param", param);
		// Only the inbox request carries office_id. The URL chosen here is what onTaskFinished
		// compares against.
		if (mode == 1) {
			param.add(new BasicNameValuePair("office_id", StorageUtil
					.getUserOffice(LeaveMessageActivity.this)));
			info.put("url", "https://shop.example/api/leave/inbox.html");
		} else {
			info.put("url", "https://shop.example/api/leave/launch.html");
		}
		info.put("httpmethod", "POST");
		task.execute(info);

	}

	/**
	 * 方法描述：提交
	 */
	private void postData(MessageIo mesio, String sendMassage) {
		RequestTask task = new RequestTask(this, null);
		TaskParams info = new TaskParams();
		task.setTaskFinishListener(this);
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("user_id", StorageUtil
				.getToken(LeaveMessageActivity.this)));
		// In the inbox the reply is sent from the user's own office; in launched messages it goes
		// to the office stored on the message.
		if (mode == 1) {
			param.add(new BasicNameValuePair("office_id", StorageUtil
					.getUserOffice(LeaveMessageActivity.this)));
		} else {
			param.add(new BasicNameValuePair("office_id", mesio
					.getLeave_office_id()));
		}
		param.add(new BasicNameValuePair("leave_id", mesio.getLeave_id()));
		param.add(new BasicNameValuePair("leave_content", sendMassage));
		info.put("param", param);
		info.put("url", "https://shop.example/api_v2/leave/create.html");
		info.put("httpmethod", "POST");
		task.execute(info);
		progressDialog = ProgressDialog.showDialog(LeaveMessageActivity.this,
				"回复中……");

	}

	@Override
	public void onClickLeft() {
		finish();
	}

	@Override
	public void onTaskFinished(RequestTaskResult taskResult) {
		// A null result, a null body or a non-200 status only ends the refresh and closes any
		// reply dialog. No message is shown and the list keeps its rows.
		if (taskResult == null || taskResult.retObj == null
				|| taskResult.stateCode != HttpStatus.SC_OK) {
			refreshListView.onRefreshComplete();
			if (progressDialog != null)
				progressDialog.dismiss();
		} else if (taskResult.what.toString().equals(
				"https://shop.example/api/leave/inbox.html")
				|| taskResult.what.toString().equals(
						"https://shop.example/api/leave/launch.html")) {
			// These two checks drop a list answer that belongs to the other tab: mode 1 passes
			// only inbox answers and mode 0 only launch answers. Example: the user taps the left
			// tab while an inbox request runs, mode becomes 0, and the late inbox answer is
			// ignored without touching the list.
			if (!(mode == 1)
					|| (mode == 1 && taskResult.what.toString().equals(
							"https://shop.example/api/leave/inbox.html"))) {
				if ((mode == 1 || (mode != 1 && !taskResult.what.toString()
						.equals("https://shop.example/api/leave/inbox.html")))) {
					refreshListView.onRefreshComplete();
					try {
						JSONObject json = null;
						CacheIo io = new CacheIo();
						io.setUserId(StorageUtil
								.getToken(LeaveMessageActivity.this));
						// The cache key is the URL that answered: launch by default, inbox when
						// that URL matches. This is how initData finds the inbox entry.
						io.setPostUrl("https://shop.example/api/leave/launch.html");
						if (taskResult.what.toString().equals(
								"https://shop.example/api/leave/inbox.html")) {
							io.setPostUrl("https://shop.example/api/leave/inbox.html");
						}
						if (taskResult.stateCode == HttpStatus.SC_OK) {
							io.setContent(taskResult.retObj.toString());
							cacheDbT.insertCacheIo(io);
						}
						json = new JSONObject(taskResult.retObj.toString());
						// errorcode -1 marks success; other codes leave the list and the empty
						// view as they were.
						if (json.optInt("errorcode") == -1) {
							// A first-page load replaces the list; a load-more (upEd true) appends
							// after the existing rows.
							if (!upEd) {
								messageIos.clear();
							}
							Gson gson = new Gson();
							List<MessageIo> mesgList = gson.fromJson(
									json.optString("leave"),
									new TypeToken<List<MessageIo>>() {
									}.getType());
							if (mesgList != null)
								messageIos.addAll(mesgList);
							adapter.notifyDataSetChanged();
							if (messageIos != null && messageIos.size() > 0) {
								notCotent.setVisibility(View.GONE);
							} else {
								notCotent.setVisibility(View.VISIBLE);
							}
							// After a reply, the reload jumps back to the first visible row saved
							// by the scroll listener. The flag is then cleared so later loads keep
							// their place.
							if (replied) {
								refreshListView.getRefreshableView()
										.setSelection(firstVisiblePosition);
								replied = false;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} else if (taskResult.what.toString().equals(
				"https://shop.example/api_v2/leave/create.html")) {
			progressDialog.dismiss();
			try {
				JSONObject json = new JSONObject(taskResult.retObj.toString());
				if (json.optInt("errorcode") == -1) {
					showMessage("回复完成！");
					// Reloading the first page with replied set lets the list answer restore the
					// scroll position.
					upEd = false;
					replied = true;
					getToMeMessages("1", "0");
				} else {
					showMessage("回复失败！");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onNetWorkError() {
		// A network error ends both the pull indicator and any reply dialog before the toast.
		refreshListView.onRefreshComplete();
		if (progressDialog != null)
			progressDialog.dismiss();
		showMessage(getString(R.string.netexce));
	}

	// getter&setter
	public int getMode() {
		return mode;
	}

}
