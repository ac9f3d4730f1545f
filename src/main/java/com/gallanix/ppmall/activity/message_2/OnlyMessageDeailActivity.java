/*
 * Shows one message in detail (author, time, text, attached images and replies) and lets the user
 * post a reply. On start it reads the message id from the launching intent and renders any cached
 * detail JSON at once. It then requests fresh detail from the server. Every network result arrives
 * in onTaskFinished, which tells detail and reply responses apart by the request URL. A good
 * detail response is written back to the cache under the same key and rendered, a successful reply
 * triggers a new detail request, and pulling down the scroll view repeats the detail request.
 */
package com.gallanix.ppmall.activity.message_2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gallanix.ppmall.BaseTitleActivity;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.activity.addrlist.FridendActivity;
import com.gallanix.ppmall.activity.message.LeaveUserSendGridAdapter;
import com.gallanix.ppmall.activity.message.ShowMessageImageActivity;
import com.gallanix.ppmall.activity.message2.io.OnlyMessageData;
import com.gallanix.ppmall.tools.db.cache.CacheIo;
import com.gallanix.ppmall.tools.net.ITaskFinishListener;
import com.gallanix.ppmall.tools.net.RequestTask;
import com.gallanix.ppmall.tools.net.RequestTaskResult;
import com.gallanix.ppmall.tools.net.TaskParams;
import com.gallanix.ppmall.tools.utils.DateUtils;
import com.gallanix.ppmall.tools.utils.StorageUtil;
import com.gallanix.ppmall.tools.utils.StringUtils;
import com.gallanix.ppmall.tools.view.MaxGridView;
import com.gallanix.ppmall.tools.view.MaxListView;
import com.gallanix.ppmall.tools.view.ninegridlayout.EditImageView;
import com.gallanix.ppmall.tools.view.ninegridlayout.ScreenTools;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 消息详情
 * 
 */
public class OnlyMessageDeailActivity extends BaseTitleActivity implements
		ITaskFinishListener {
	/**
	 * Pull-to-refresh container; onRefreshComplete ends its spinner and is called on a detail
	 * response, on a failed request and on a network error.
	 */
	private PullToRefreshScrollView scrollView;
	
	/**
	 * Id of the shown message, read once in init; it is the msg_id of both detail and reply
	 * requests and the suffix of the cache key.
	 */
	private int messageId;

	private RoundedImageView userPhoto;
	private TextView userName;
	private TextView toTime;
	private TextView textCotent;
	private MaxGridView gridView;
	private MaxListView addrTitleList;
	private EditImageView iv_oneimage;
	private ImageView outMessage;
	/**
	 * Reply bar holding inputEdit and inPutViewSend; outMessage shows it, and its visibility
	 * decides whether a refresh first hides the keyboard.
	 */
	private View inPutViewV;
	private EditText inputEdit;
	private ImageView inPutViewSend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_only_message_deail);

		initTile();

		init();

	}

	@Override
	public void onClickLeft() {
		finish();
	}

	private void init() {

		scrollView = (PullToRefreshScrollView) this
				.findViewById(R.id.pull_refresh_scrollview);
		// Only a pull down from the top starts a refresh.
		scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		scrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Hides the keyboard only while the reply bar is showing, then reloads the
						// detail for the current message.
						if (inPutViewV.getVisibility() == View.VISIBLE)
							StringUtils.hideInputMethod(inPutViewV,
									OnlyMessageDeailActivity.this);
						getData(messageId);
					}
				});

		userPhoto = (RoundedImageView) this.findViewById(R.id.userPhoto);
		userName = (TextView) this.findViewById(R.id.userName);
		toTime = (TextView) this.findViewById(R.id.toTime);
		textCotent = (TextView) this.findViewById(R.id.textCotent);
		gridView = (MaxGridView) this.findViewById(R.id.gridView);
		iv_oneimage = (EditImageView) this.findViewById(R.id.iv_oneimage);
		outMessage = (ImageView) findViewById(R.id.outMessage);
		addrTitleList = (MaxListView) this.findViewById(R.id.addrTitleList);

		inPutViewV = findViewById(R.id.inPutViewV);
		inputEdit = (EditText) this.findViewById(R.id.inputEdit);
		inPutViewSend = (ImageView) this.findViewById(R.id.inPutViewSend);

		outMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the reply bar with an empty field, then gives the field focus before
				// toggling the keyboard so typing goes into it.
				inPutViewV.setVisibility(View.VISIBLE);
				inputEdit.setText("");

				// 获取焦点
				inputEdit.setFocusable(true);
				inputEdit.setFocusableInTouchMode(true);
				// 请求获得焦点
				inputEdit.requestFocus();
				// 调用系统输入法
				InputMethodManager inputManager = (InputMethodManager) inputEdit
						.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

			}
		});

		inPutViewSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// sendMessage reads the field before it is cleared here; swapping these two lines
				// would always send an empty reply and show the empty-content warning instead.
				sendMessage();
				inputEdit.setText("");

				StringUtils.hideInputMethod(inPutViewV,
						OnlyMessageDeailActivity.this);

			}
		});

		// The launching intent must carry extras; a missing "messageId" key yields 0.
		messageId = this.getIntent().getExtras().getInt("messageId");

		// getCache also starts the network request, so no separate load call is needed here.
		getCache();
	}

	/**
	 * Renders the cached detail before the network answer comes, then always calls getData. The
	 * cache key is the detail URL with the id appended directly, so id 42 gives the URL followed
	 * by "42"; onTaskFinished stores under the same key, so both must build it identically. A JSON
	 * parse failure is only logged and the request still goes out.
	 */
	private void getCache() {
		CacheIo cacheIo = new CacheIo();
		cacheIo.setUserId(StorageUtil.getToken(OnlyMessageDeailActivity.this));
		cacheIo.setPostUrl("https://api.shop.example/api_v2/leave/detail.html" + messageId);
		String result = cacheDbT.find(cacheIo).getContent().toString();

		try {
			JSONObject jsonObject = new JSONObject(result);
			// The code treats errorcode -1 as success everywhere; any other value leaves the
			// screen as it is.
			if (jsonObject.optInt("errorcode") == -1) {
				final OnlyMessageData message = new Gson().fromJson(result,
						OnlyMessageData.class);
				setData(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		getData(messageId);

	}

	/**
	 * Fills every view from one detail object; it runs for the cached copy and again for each
	 * fresh response, replacing the adapters and listeners each time.
	 */
	private void setData(final OnlyMessageData message) {

		// 用户信息
		if (message.getMsgInfo().getMsg_user_id()
				.equals(StorageUtil.getToken(OnlyMessageDeailActivity.this))) {
			bitmapUtils.display(userPhoto,
					StorageUtil.getPhoto(OnlyMessageDeailActivity.this));
			userName.setText(StorageUtil
					.getName(OnlyMessageDeailActivity.this));
		} else {
			bitmapUtils.display(userPhoto, message.getUserInfo()
					.getUser_photo());
			userName.setText(message.getUserInfo().getUser_name());
		}

		userPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(OnlyMessageDeailActivity.this,
						FridendActivity.class);
				// 如果是自己的消息
				if (message.getMsgInfo()
						.getMsg_user_id()
						.equals(StorageUtil
								.getToken(OnlyMessageDeailActivity.this))) {
					intent.putExtra("search_id", StorageUtil
							.getToken(OnlyMessageDeailActivity.this));
				} else {
					intent.putExtra("search_id", message.getUserInfo()
							.getUser_id());
				}
				startActivity(intent);
			}
		});

		// 时间
		toTime.setText(DateUtils.getStandardDate(message.getMsgInfo()
				.getMsg_time()));
		textCotent.setText(message.getMsgInfo().getMsg_text());

		// One image is shown alone in iv_oneimage and sized to its bitmap, two or more go into the
		// grid, and none hides both views.
		if (!message.getMsgInfo().getImage_list().isEmpty()
				&& message.getMsgInfo().getImage_list().size() > 0) {
			if (message.getMsgInfo().getImage_list().size() == 1) {

				 gridView.setVisibility(View.GONE);
				 iv_oneimage.setVisibility(View.VISIBLE);
				 iv_oneimage.setRoundNot();
				 iv_oneimage.setNewNot();

				handlerOneImage(iv_oneimage,
						 message.getMsgInfo().getImage_list().get(0).getImage_src());

				iv_oneimage
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(
										OnlyMessageDeailActivity.this,
										ShowMessageImageActivity.class);
								Bundle b = new Bundle();
								// The viewer gets the whole image list and a start index: 0 here,
								// and the tapped cell's position in the grid branch.
								b.putSerializable("images",
										(Serializable) message.getMsgInfo().getImage_list());
								b.putInt("position", 0);
								intent.putExtra("bundle", b);
								OnlyMessageDeailActivity.this.startActivity(intent);
							}
						});
			} else {
				 gridView.setVisibility(View.VISIBLE);
				 iv_oneimage.setVisibility(View.GONE);

				LeaveUserSendGridAdapter gridAdapter = new LeaveUserSendGridAdapter(
						OnlyMessageDeailActivity.this, message.getMsgInfo()
								.getImage_list());
				gridView.setAdapter(gridAdapter);

				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(final AdapterView<?> parent,
							View view, final int position, final long id) {
						Intent intent = new Intent(OnlyMessageDeailActivity.this,
								ShowMessageImageActivity.class);
						Bundle b = new Bundle();
						b.putSerializable("images",
								(Serializable) message.getMsgInfo().getImage_list());
						b.putInt("position", position);
						intent.putExtra("bundle", b);
						OnlyMessageDeailActivity.this.startActivity(intent);
					}
				});
			}

		} else {
			gridView.setVisibility(View.GONE);
			 iv_oneimage.setVisibility(View.GONE);
		}

		// The reply list adapter receives the reply list and the user name from the response's
		// userInfo.
		LeaveUserSendListAdapter addrTitleAdapter = new LeaveUserSendListAdapter(
				this, message.getMsgInfo().getReply_list(), message
						.getUserInfo().getUser_name());
		addrTitleList.setAdapter(addrTitleAdapter);
	}

	/**
	 * Posts user_id and msg_id to the detail URL; the answer returns through onTaskFinished
	 * because this activity is the task listener. Every call site passes messageId.
	 */
	private void getData(int msg_id) {
		RequestTask taskGet = new RequestTask(this, null);
		List<NameValuePair> param_admin = new ArrayList<NameValuePair>();
		param_admin.add(new BasicNameValuePair("user_id", StorageUtil
				.getToken(OnlyMessageDeailActivity.this)));
		param_admin
				.add(new BasicNameValuePair("msg_id", String.valueOf(msg_id)));
		TaskParams params = new TaskParams();
		params.put("url", "https://api.shop.example/api_v2/leave/detail.html");
		params.put("httpmethod", "POST");
		params.put("param", param_admin);
		taskGet.setTaskFinishListener(OnlyMessageDeailActivity.this);
		taskGet.execute(params);
	}

	/**
	 * Trims the field text first, so whitespace-only input counts as empty and only shows a
	 * warning; otherwise it posts user_id, msg_id and reply_content to the reply URL, with the
	 * result handled in onTaskFinished.
	 */
	private void sendMessage() {

		String content = inputEdit.getText().toString().trim();
		if (StringUtils.isEmpty(content)) {
			showMessage("回复消息不能为空！");
		} else {

			RequestTask taskGet = new RequestTask(this, null);
			List<NameValuePair> param_admin = new ArrayList<NameValuePair>();
			param_admin.add(new BasicNameValuePair("user_id", StorageUtil
					.getToken(OnlyMessageDeailActivity.this)));
			param_admin.add(new BasicNameValuePair("msg_id", String
					.valueOf(messageId)));
			param_admin.add(new BasicNameValuePair("reply_content", content));
			TaskParams params = new TaskParams();
			params.put("url", "https://api.shop.example/api_v2/leave/reply.html");
			params.put("httpmethod", "POST");
			params.put("param", param_admin);
			taskGet.setTaskFinishListener(OnlyMessageDeailActivity.this);
			taskGet.execute(params);

		}
	}

	private void initTile() {
		setTitleMiddle("详情");
		View back = View.inflate(OnlyMessageDeailActivity.this,
				R.layout.vw_generic_title_back, null);
		setTitleLeft(back);
	}

	/**
	 * Only non-null HTTP 200 results are parsed, and taskResult.what is compared with the request
	 * URL to pick the branch; any other result just stops the refresh spinner.
	 */
	@Override
	public void onTaskFinished(RequestTaskResult taskResult) {
		if (taskResult != null && taskResult.stateCode == HttpStatus.SC_OK) {
			if (taskResult.what.toString().equals("https://api.shop.example/api_v2/leave/detail.html")) {
				scrollView.onRefreshComplete();
				try {
					JSONObject jsonObject = new JSONObject(taskResult.retObj
							.toString());
					if (jsonObject.optInt("errorcode") == -1) {
						OnlyMessageData message = new Gson().fromJson(
								taskResult.retObj.toString(),
								OnlyMessageData.class);
						// Only non-null parsed data is cached, under the key that getCache reads.
						if (message != null) {
							CacheIo cacheIo = new CacheIo();
							cacheIo.setUserId(StorageUtil
									.getToken(OnlyMessageDeailActivity.this));
							cacheIo.setPostUrl("https://api.shop.example/api_v2/leave/detail.html"
									+ messageId);
							cacheIo.setContent(taskResult.retObj.toString());
							cacheDbT.insertCacheIo(cacheIo);
						}
						setData(message);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (taskResult.what.toString().equals(
					"https://api.shop.example/api_v2/leave/reply.html")) {
				try {
					JSONObject jsonObject = new JSONObject(taskResult.retObj
							.toString());
					if (jsonObject.optInt("errorcode") == -1) {
						showMessage("回复成功!");
						// After a successful reply the detail is requested again so the new reply
						// appears in the list.
						getData(messageId);
					} else {
						showMessage("回复失败!");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			scrollView.onRefreshComplete();
		}
	}

	/**
	 * Loads the image into the inner view of imageView and, once the bitmap arrives, sizes the
	 * outer view to it; a failed load leaves the view unchanged.
	 */
	private void handlerOneImage(final EditImageView imageView, String url) {
		bitmapUtils.display(imageView.getIv_ngrid_layout(), url,
				new BitmapLoadCallBack<View>() {
					@Override
					public void onLoadFailed(View view, String uri, Drawable drawable) {

					}

					@Override
					public void onLoadCompleted(View view, String uri,
							Bitmap bitmap, BitmapDisplayConfig config,
							BitmapLoadFrom from) {
						ScreenTools screentools = ScreenTools
								.instance(OnlyMessageDeailActivity.this);
						// The longer side is capped at the screen width less 80 dp. Example: a
						// 400x600 bitmap takes the portrait branch; if dip2px(600) exceeds a limit
						// of 840, y becomes 840 and x = 400*840/600 = 560, keeping the 2:3 ratio.
						// Integer division drops any fraction.
						int screen = screentools.getScreenWidth()
								- screentools.dip2px(80);
						int x = screentools.dip2px(bitmap.getWidth());
						int y = screentools.dip2px(bitmap.getHeight());
						// Square bitmaps take the portrait branch; below the cap both sides keep
						// their dip2px-converted sizes.
						if (bitmap.getWidth() <= bitmap.getHeight()) {
							if (y > screen) {
								y = screen;
								x = bitmap.getWidth() * y / bitmap.getHeight();
							}
						} else {
							if (x > screen) {
								x = screen;
								y = bitmap.getHeight() * x / bitmap.getWidth();
							}
						}

						ViewGroup.LayoutParams lp = imageView.getLayoutParams();
						lp.height = y;
						lp.width = x;
						imageView.setLayoutParams(lp);
						imageView.setClickable(true);
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);

						imageView.getIv_ngrid_layout().setImageBitmap(bitmap);

					}
				});
	}

	/**
	 * Ends the refresh spinner and shows the network error text for both detail and reply
	 * requests.
	 */
	@Override
	public void onNetWorkError() {
		scrollView.onRefreshComplete();
		showMessage(getString(R.string.netexce));
	}

	/**
	 * Page start and resume are reported to analytics here and paired with page end and pause in
	 * onPause.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getName());
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getName());
		MobclickAgent.onPause(this);
	}

}
