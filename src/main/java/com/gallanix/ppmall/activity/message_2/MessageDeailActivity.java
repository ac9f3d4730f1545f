/*
 * Shows the message thread with one peer user, whose id and name arrive as intent extras, in a
 * pull-to-refresh list with swipeable rows. On start, and whenever a mode button is pressed,
 * getCache first fills the list from a stored response keyed by URL, peer id and mode, then calls
 * getData to request the first page from the server. onTaskFinished tells list responses from
 * search responses by comparing taskResult.what with each request URL. List responses replace or
 * extend msgLists depending on refreshMode, and a non-empty first page overwrites the cache entry.
 * The filter panel stores its selections in msg_date and msg_type, sends them through search, and
 * is reset once a search response has been handled.
 */
package com.gallanix.ppmall.activity.message_2;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gallanix.ppmall.BaseActivity;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.activity.addrlist.SortModel;
import com.gallanix.ppmall.activity.message2.io.MsgListDeail;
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageDeailActivity extends BaseActivity implements ITaskFinishListener {

	/**
	 * Peer user id from the "messageUserId" extra; sent as msg_user_id in every request and used
	 * as part of the cache key.
	 */
	private String messageUserId;
	private String messageUserName;

	private View titleLeft;
	private View titleRight;

	private TextView userName;

	private Button messageAll;
	private Button messageMeTo;
	private Button messageToMe;



	/**
	 * Current list mode: dataMode maps messageAll to 1, messageToMe to 2 and messageMeTo to 3.
	 * getData overwrites it on each request, so onTaskFinished caches under the mode most recently
	 * requested.
	 */
	private int messageMode = 1;


	private View messageScreening;
	private View screeningBox;
	private ImageView screeningImage;
	private Button screeningWeeks;
	private Button screeningOneMonth;
	private Button screeningThreeMonth;
	private Button screeningSixMonth;
	private Button screeningReport;
	private Button screenAsk;
	private Button screeningCommunication;
	private Button screeningNotice;
	private Button screeningOther;
	private Button screeningOk;
	private EditText screeningWorde;

	/**
	 * Filter selections, where -1 means nothing chosen, as resetScreening sets them. timeOnClick
	 * sets msg_date to 0–3 and tagOnClick sets msg_type to 0–4.
	 */
	private int msg_date = -1;
	private int msg_type = -1;

	private SwipeDeailAdapter mAdapter;
	/**
	 * Backing list handed to mAdapter in init. It is mutated in place and followed by
	 * notifyDataSetChanged, so it must never be reassigned.
	 */
	private List<MsgListDeail> msgLists = new ArrayList<MsgListDeail>();


	private PullToRefreshScrollView scrollView;
	/**
	 * Display width in pixels, set in init and used for the swipe offset.
	 */
	public static int deviceWidth;
	private SwipeMaxListView maxListView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_deail);

		// Requires the starting intent to carry extras. Either value is null if its key is absent.
		messageUserId = getIntent().getExtras().getString("messageUserId");
		messageUserName = getIntent().getExtras().getString("messageUserName");
		// Order matters: init creates mAdapter, which getCache notifies, and it shows
		// messageUserName, so the extras must be read first. initScreening ends with
		// resetScreening, which needs the filter buttons it has just looked up.
		init();
		initTitle();
		initFunction();
		initScreening();
		getCache(messageMode);
	}
	/**
	 * Loads the cached response for a mode. On errorcode -1 it parses MsgList and clears the list
	 * first when refreshMode is 1. A JSONException from a malformed entry is only printed. Cache
	 * hit or not, it then asks the server for page one.
	 */
	private void getCache(int msg_mold){
		CacheIo cacheio = new CacheIo();
		cacheio.setUserId(StorageUtil.getToken(this));
		// cache key: list url + peer user id + list mode
		cacheio
				.setPostUrl("https://shop.example/api_v2/leave/user_list.html" + messageUserId+msg_mold);
		JSONObject retObj;
		try {
			retObj = new JSONObject(cacheDbT.find(cacheio).getContent().toString());
			if (retObj.optInt("errorcode") == -1) {
				List<MsgListDeail> messages = new Gson().fromJson(
						retObj.optString("MsgList"),
						new TypeToken<List<MsgListDeail>>() {
						}.getType());
				// refreshMode is 1 on first load, because its field initializer runs before
				// onCreate, and dataMode sets it to 1 before each call here. So cached items
				// replace the list instead of being appended.
				if(refreshMode == 1){
					msgLists.clear();
				}
				if(messages!=null&&messages.size()>0){
					msgLists.addAll(messages);
				}
				 mAdapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// get_mold 1 with msg_node 0 asks for the first page with no anchor message.
		getData(msg_mold, 1, 0);
	}
	private void init() {
		scrollView = (PullToRefreshScrollView) this.findViewById(R.id.pull_refresh_scrollview);		
		// BOTH enables pull-down to reload and pull-up to load older items.
		scrollView.setMode(PullToRefreshBase.Mode.BOTH);
		
		maxListView = (SwipeMaxListView) findViewById(R.id.example_lv_list);


		mAdapter = new SwipeDeailAdapter(this,
				msgLists);


		deviceWidth = getResources().getDisplayMetrics().widthPixels;
		maxListView.setAdapter(mAdapter);

		maxListView.setSwipeListViewListener(new TestBaseSwipeListViewListener());



		// Swipe offset is the screen width less 60 dp converted to pixels. For example, 1080 px at
		// a density of 3 gives 1080 − 180 = 900.
		maxListView.setOffsetLeft(deviceWidth - DisplayUtil.dip2px(this, 60));


		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// Pull-down always reloads page one. refreshMode 1 makes the response replace the
				// list and refresh the cache.
				getData(messageMode, 1, 0);
				refreshMode = 1;
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// Pull-up on an empty list falls back to page one. Otherwise it sends get_mold 2
				// with the msg_id of the last row as msg_node, for example 180 if that row's id is
				// 180, and refreshMode 2 makes the response append.
				if (msgLists.size()<=0) {
					getData(messageMode, 1, 0);
					refreshMode = 1;
				}else{
					getData(messageMode, 2, msgLists.get(msgLists.size()-1).getMsg_id());
					refreshMode = 2;
				}
			}
		});
		userName = (TextView) findViewById(R.id.userName);
		userName.setText(messageUserName);
	}

	private void initScreening() {
		messageScreening = findViewById(R.id.messageScreening);
		screeningBox = findViewById(R.id.screeningBox);
		screeningImage = (ImageView) findViewById(R.id.screeningImage);
		screeningWeeks = (Button) findViewById(R.id.screeningWeeks);
		screeningOneMonth = (Button) findViewById(R.id.screeningOneMonth);
		screeningThreeMonth = (Button) findViewById(R.id.screeningThreeMonth);
		screeningSixMonth = (Button) findViewById(R.id.screeningSixMonth);
		screeningWeeks.setOnClickListener(timeOnClick);
		screeningOneMonth.setOnClickListener(timeOnClick);
		screeningThreeMonth.setOnClickListener(timeOnClick);
		screeningSixMonth.setOnClickListener(timeOnClick);
		
		screeningReport = (Button) findViewById(R.id.screeningReport);
		screenAsk = (Button) findViewById(R.id.screenAsk);
		screeningCommunication = (Button) findViewById(R.id.screeningCommunication);
		screeningNotice = (Button) findViewById(R.id.screeningNotice);
		screeningOther = (Button) findViewById(R.id.screeningOther);
		screeningReport.setOnClickListener(tagOnClick);
		screenAsk.setOnClickListener(tagOnClick);
		screeningCommunication.setOnClickListener(tagOnClick);
		screeningNotice.setOnClickListener(tagOnClick);
		screeningOther.setOnClickListener(tagOnClick);
		
		screeningWorde = (EditText) findViewById(R.id.screeningWorde);
		
		// Toggles the filter panel and swaps the arrow icon to match its new state.
		messageScreening.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (screeningBox.getVisibility() == View.VISIBLE) {
					screeningBox.setVisibility(View.GONE);
					screeningImage.setImageResource(R.drawable.p_message_saix_down);
				} else {
					screeningBox.setVisibility(View.VISIBLE);
					screeningImage.setImageResource(R.drawable.p_message_saix_up);
				}
			}
		});
		screeningOk = (Button) findViewById(R.id.screeningOk);
		screeningOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sends the current selections and the trimmed keyword. Unselected filters go as
				// -1 and an empty field as "".
				search(msg_date, msg_type, screeningWorde.getText().toString().trim());
			}
		});
		resetScreening();
	}

	/**
	 * 1 means the next list response replaces msgLists, 2 means it is appended. It is read by
	 * getCache and onTaskFinished and set by the pull handlers and dataMode.
	 */
	private int refreshMode = 1;
	
	/**
	 * Single-choice tag selector: every tag button is first drawn unselected, then only the
	 * clicked one is highlighted and msg_type is set. "Other" maps to 0, the rest to 1–4.
	 */
	private View.OnClickListener tagOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			screeningReport.setBackgroundResource(R.drawable.p_message_screening_item_bg_no);
			screenAsk.setBackgroundResource(R.drawable.p_message_screening_item_bg_no);
			screeningCommunication.setBackgroundResource(R.drawable.p_message_screening_item_bg_no);
			screeningNotice.setBackgroundResource(R.drawable.p_message_screening_item_bg_no);
			screeningOther.setBackgroundResource(R.drawable.p_message_screening_item_bg_no);

			
			screeningReport.setTextColor(getResources().getColor(R.color.default_text_button_tag));
			screenAsk.setTextColor(getResources().getColor(R.color.default_text_button_tag));
			screeningCommunication.setTextColor(getResources().getColor(R.color.default_text_button_tag));
			screeningNotice.setTextColor(getResources().getColor(R.color.default_text_button_tag));
			screeningOther.setTextColor(getResources().getColor(R.color.default_text_button_tag));
			
			switch (v.getId()) {
			case R.id.screeningReport:
				screeningReport.setBackgroundResource(R.drawable.p_message_screening_item_bg_ed);
				screeningReport.setTextColor(getResources().getColor(R.color.white));
				msg_type = 1;
				break;
			case R.id.screenAsk:
				screenAsk.setBackgroundResource(R.drawable.p_message_screening_item_bg_ed);
				screenAsk.setTextColor(getResources().getColor(R.color.white));
				msg_type = 2;
				break;
			case R.id.screeningCommunication:
				screeningCommunication.setBackgroundResource(R.drawable.p_message_screening_item_bg_ed);
				screeningCommunication.setTextColor(getResources().getColor(R.color.white));
				msg_type = 3;
				break;
			case R.id.screeningNotice:
				screeningNotice.setBackgroundResource(R.drawable.p_message_screening_item_bg_ed);
				screeningNotice.setTextColor(getResources().getColor(R.color.white));
				msg_type = 4;
				break;
			case R.id.screeningOther:
				screeningOther.setBackgroundResource(R.drawable.p_message_screening_item_bg_ed);
				screeningOther.setTextColor(getResources().getColor(R.color.white));
				msg_type = 0;
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Single-choice period selector, built like tagOnClick. Weeks, one, three and six months map
	 * msg_date to 0, 1, 2 and 3.
	 */
	private View.OnClickListener timeOnClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			screeningWeeks.setBackgroundResource(R.drawable.p_message_screening_item_bg_no);
			screeningOneMonth.setBackgroundResource(R.drawable.p_message_screening_item_bg_no);
			screeningThreeMonth.setBackgroundResource(R.drawable.p_message_screening_item_bg_no);
			screeningSixMonth.setBackgroundResource(R.drawable.p_message_screening_item_bg_no);
			
			screeningWeeks.setTextColor(getResources().getColor(R.color.default_text_button_tag));
			screeningOneMonth.setTextColor(getResources().getColor(R.color.default_text_button_tag));
			screeningThreeMonth.setTextColor(getResources().getColor(R.color.default_text_button_tag));
			screeningSixMonth.setTextColor(getResources().getColor(R.color.default_text_button_tag));

			switch (v.getId()) {
			case R.id.screeningWeeks:
				screeningWeeks.setBackgroundResource(R.drawable.p_message_screening_item_bg_ed);
				screeningWeeks.setTextColor(getResources().getColor(R.color.white));
				msg_date  = 0;
				break;
			case R.id.screeningOneMonth:
				screeningOneMonth.setBackgroundResource(R.drawable.p_message_screening_item_bg_ed);
				screeningOneMonth.setTextColor(getResources().getColor(R.color.white));
				msg_date = 1;
				break;
			case R.id.screeningThreeMonth:
				screeningThreeMonth.setBackgroundResource(R.drawable.p_message_screening_item_bg_ed);
				screeningThreeMonth.setTextColor(getResources().getColor(R.color.white));
				msg_date = 2;
				break;
			case R.id.screeningSixMonth:
				screeningSixMonth.setBackgroundResource(R.drawable.p_message_screening_item_bg_ed);
				screeningSixMonth.setTextColor(getResources().getColor(R.color.white));
				msg_date = 3;
				break;
			default:
				break;
			}

		}
	};

	
	/**
	 * Switches list mode. All three buttons get their plain backgrounds before the clicked one is
	 * highlighted. refreshMode is set to 1 before getCache so both the cached and the fetched
	 * lists replace the current rows.
	 */
	private View.OnClickListener dataMode = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			messageAll.setBackgroundResource(R.drawable.p_message_all_b);
			messageMeTo.setBackgroundResource(R.drawable.p_message_me_to_b);
			messageToMe.setBackgroundResource(R.drawable.p_message_to_me_b);

			refreshMode = 1;
			switch (v.getId()) {
			case R.id.messageAll:
				getCache(1);
				messageAll.setBackgroundResource(R.drawable.p_message_all_l);
				break;
			case R.id.messageMeTo:
				messageMeTo.setBackgroundResource(R.drawable.p_message_me_to_l);
				getCache(3);
				break;
			case R.id.messageToMe:
				messageToMe.setBackgroundResource(R.drawable.p_message_to_me_l);
				getCache(2);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Left title area closes the screen. The right one opens SendMessageActivity2 with a SortModel
	 * holding the peer id and name, serialized as "model" inside a Bundle stored under "bundle".
	 */
	private View.OnClickListener titleOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.fl_title_left:
				finish();
				break;
			case R.id.fl_title_right:
				Intent intent = new Intent();
				intent.setClass(MessageDeailActivity.this,
						SendMessageActivity2.class);
				Bundle b = new Bundle();
				SortModel sortModel = new SortModel();
				sortModel.setFriendId(messageUserId);
				sortModel.setName(messageUserName);
				b.putSerializable("model", sortModel);
				intent.putExtra("bundle", b);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	private void initFunction() {
		messageAll = (Button) findViewById(R.id.messageAll);
		messageMeTo = (Button) findViewById(R.id.messageMeTo);
		messageToMe = (Button) findViewById(R.id.messageToMe);

		messageAll.setOnClickListener(dataMode);
		messageMeTo.setOnClickListener(dataMode);
		messageToMe.setOnClickListener(dataMode);
	}

	private void initTitle() {
		titleLeft = findViewById(R.id.fl_title_left);
		titleRight = findViewById(R.id.fl_title_right);

		titleLeft.setOnClickListener(titleOnClick);
		titleRight.setOnClickListener(titleOnClick);
	}

	/**
	 * Builds a POST for one page of the thread. messageMode is updated first so the response is
	 * cached under this mode. get_mold 1 with msg_node 0 asks for the first page, and get_mold 2
	 * with a msg_id asks for the items after that anchor.
	 */
	private void getData(int msg_mold, int get_mold, int msg_node) {
		messageMode = msg_mold;
		RequestTask request = new RequestTask(this, null);
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("user_id", StorageUtil
				.getToken(this)));
		param.add(new BasicNameValuePair("msg_user_id", messageUserId));
		param.add(new BasicNameValuePair("msg_mold", msg_mold + ""));
		param.add(new BasicNameValuePair("get_mold", get_mold + ""));
		param.add(new BasicNameValuePair("msg_node", msg_node + ""));
		TaskParams params = new TaskParams();
		// onTaskFinished matches responses by comparing taskResult.what with this exact URL
		// string, so the two literals must stay identical.
		params.put("url", "https://shop.example/api_v2/leave/user_list.html");
		params.put("httpmethod", "POST");
		params.put("param", param);
		request.setTaskFinishListener(this);
		request.execute(params);
	}

	@Override
	public void onTaskFinished(RequestTaskResult taskResult) {
		// A null result or a non-200 status only stops the refresh indicator. The list and cache
		// stay as they are.
		if (taskResult == null || taskResult.stateCode != HttpStatus.SC_OK) {
			scrollView.onRefreshComplete();
			return;
		}
		if (taskResult.what.toString().equals("https://shop.example/api_v2/leave/user_list.html")) {
			scrollView.onRefreshComplete();
			JSONObject retObj;
			try {
				retObj = new JSONObject(taskResult.retObj.toString());
				// errorcode -1 is the success value here. Any other value leaves the list
				// untouched.
				if (retObj.optInt("errorcode") == -1) {
					List<MsgListDeail> messages = new Gson().fromJson(
							retObj.optString("MsgList"),
							new TypeToken<List<MsgListDeail>>() {
							}.getType());
					// Only a replacing load is cached, and only if it returned items. An empty
					// first page clears the list but keeps the previous cache entry for this mode.
					if (refreshMode == 1) {
						msgLists.clear();
						if (messages != null && messages.size() > 0) {
							CacheIo cacheIo = new CacheIo();
							cacheIo.setUserId(StorageUtil.getToken(this));
							cacheIo.setPostUrl("https://shop.example/api_v2/leave/user_list.html"
									+ messageUserId + messageMode);
							cacheIo.setContent(taskResult.retObj.toString());
							cacheDbT.insertCacheIo(cacheIo);
						}
					}
					if (messages != null && messages.size() > 0) {
						msgLists.addAll(messages);
					}
					mAdapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}else if(taskResult.what.toString().equals("https://shop.example/api_v2/leave/search.html")){
			// Search results always replace the list and are never cached. The panel closes and
			// the selections reset whenever the JSON parses, even if errorcode is not -1, but the
			// refresh indicator is not stopped here.
			JSONObject retObj;
			try {
				retObj = new JSONObject(taskResult.retObj.toString());
				if (retObj.optInt("errorcode") == -1) {
					List<MsgListDeail> messages = new Gson().fromJson(
							retObj.optString("MsgList"),
							new TypeToken<List<MsgListDeail>>() {
							}.getType());
					msgLists.clear();
					if(messages!=null&&messages.size()>0){
						msgLists.addAll(messages);
					}
					  mAdapter.notifyDataSetChanged();
				}
				screeningBox.setVisibility(View.GONE);
				resetScreening();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
	/**
	 * Draws all nine filter buttons unselected and sets both filters back to -1. The keyword text
	 * and the arrow icon are left as they are.
	 */
	private void resetScreening(){
		screeningReport.setBackgroundResource(R.drawable.p_message_screening_item_bg_no);
		screenAsk.setBackgroundResource(R.drawable.p_message_screening_item_bg_no);
		screeningCommunication.setBackgroundResource(R.drawable.p_message_screening_item_bg_no);
		screeningNotice.setBackgroundResource(R.drawable.p_message_screening_item_bg_no);
		screeningOther.setBackgroundResource(R.drawable.p_message_screening_item_bg_no);

		
		screeningReport.setTextColor(getResources().getColor(R.color.default_text_button_tag));
		screenAsk.setTextColor(getResources().getColor(R.color.default_text_button_tag));
		screeningCommunication.setTextColor(getResources().getColor(R.color.default_text_button_tag));
		screeningNotice.setTextColor(getResources().getColor(R.color.default_text_button_tag));
		screeningOther.setTextColor(getResources().getColor(R.color.default_text_button_tag));
		
		
		screeningWeeks.setBackgroundResource(R.drawable.p_message_screening_item_bg_no);
		screeningOneMonth.setBackgroundResource(R.drawable.p_message_screening_item_bg_no);
		screeningThreeMonth.setBackgroundResource(R.drawable.p_message_screening_item_bg_no);
		screeningSixMonth.setBackgroundResource(R.drawable.p_message_screening_item_bg_no);
		
		screeningWeeks.setTextColor(getResources().getColor(R.color.default_text_button_tag));
		screeningOneMonth.setTextColor(getResources().getColor(R.color.default_text_button_tag));
		screeningThreeMonth.setTextColor(getResources().getColor(R.color.default_text_button_tag));
		screeningSixMonth.setTextColor(getResources().getColor(R.color.default_text_button_tag));
		msg_date = -1;
		msg_type = -1;
	}
	/**
	 * Parameters shadow the fields of the same name. The values sent are the ones passed in, and
	 * the fields are reset later by resetScreening.
	 */
	private void search(int msg_date, int msg_type, String msg_key){
		RequestTask request = new RequestTask(this, null);
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("user_id", StorageUtil
				.getToken(this)));
		param.add(new BasicNameValuePair("msg_user_id", messageUserId));
		param.add(new BasicNameValuePair("msg_date", msg_date + ""));
		param.add(new BasicNameValuePair("msg_type", msg_type + ""));
		param.add(new BasicNameValuePair("msg_key", msg_key + ""));
		TaskParams params = new TaskParams();
		params.put("url", "https://shop.example/api_v2/leave/search.html");
		params.put("httpmethod", "POST");
		params.put("param", param);
		request.setTaskFinishListener(this);
		request.execute(params);
	}
	/**
	 * A network failure stops the refresh indicator and shows the netexce string. The list is left
	 * unchanged.
	 */
	@Override
	public void onNetWorkError() {
		scrollView.onRefreshComplete();
		showMessage(getString(R.string.netexce));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page and session tracking starts here and ends in onPause, using the class name as the
		// page name.
		MobclickAgent.onPageStart(this.getClass().getName());
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getName());
		MobclickAgent.onPause(this);
	}

	private class TestBaseSwipeListViewListener extends
			BaseSwipeListViewListener {

		@Override
		public void onClickFrontView(int position) {
			super.onClickFrontView(position);
			Intent intent = new Intent();
			intent.setClass(MessageDeailActivity.this,
					OnlyMessageDeailActivity.class);
			intent.putExtra("messageId", msgLists.get(position).getMsg_id());
			startActivity(intent);
			maxListView.closeOpenedItems();
		}

		@Override
		public void onDismiss(int[] reverseSortedPositions) {
			// Dismissed positions are only logged. msgLists is not changed, so
			// notifyDataSetChanged redraws the same rows.
			for (int position : reverseSortedPositions) {
				Log.i("swipe", "position--:" + position);
			}
			mAdapter.notifyDataSetChanged();
		}
	}
}
