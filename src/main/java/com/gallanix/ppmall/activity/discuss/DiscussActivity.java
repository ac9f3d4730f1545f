/*
 * Shows the user's picture-discussion list in a pull-to-refresh list and runs the actions offered
 * on each item. A cached copy of the last comment/get response is shown first, then requests go
 * out through RequestTask with this activity as listener. onTaskFinished routes each reply by the
 * request URL held in taskResult.what: list replies are cached and merged, and the collect, end
 * and add-user replies are shown as messages. The fields mode and upEd are shared state: mode
 * picks which list endpoint the refresh handlers use, and upEd decides whether the next list reply
 * replaces discussIos or is appended to it.
 */
package com.gallanix.ppmall.activity.discuss;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallanix.ppmall.BaseActivity;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.activity.addrlist.SortModel;
import com.gallanix.ppmall.activity.discuss.DiscussAdapter.OnTounchFocus;
import com.gallanix.ppmall.activity.discuss.io.Comment_image;
import com.gallanix.ppmall.activity.discuss.io.DiscussIo;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscussActivity extends BaseActivity implements OnClickListener, ITaskFinishListener {
	private View left, right, center;
	private View discAll, discMeTo, discMeJoin;
	private PullToRefreshListView pull_refresh_list;
	private DiscussAdapter adapter;
	private TextView discMeJoinTv, discMeToTv, discAllTv;
	/**
	 * Which dropdown entry is highlighted: 1 all, 2 the get_create list, 3 the third entry; it is
	 * read only when a new PopupWindows is built.
	 */
	private int selectPopuId = 1;
	private ProgressDialog progressDialog;
	private View notCotent;

	/**
	 * Backing list shared with the adapter by reference, so it is changed in place and then
	 * followed by notifyDataSetChanged; it is never replaced.
	 */
	private List<DiscussIo> discussIos = new ArrayList<DiscussIo>();// 评图对象
	/**
	 * true makes the next list reply clear discussIos before adding; false appends, as load-more
	 * does.
	 */
	private boolean upEd = false;// 是否刷新
	/**
	 * Set once a load-more pull happens; while it is true, an empty reply no longer shows the
	 * empty placeholder.
	 */
	private boolean modePull = false;
	/**
	 * 0 requests the comment/get list; any other value requests the comment/get_create list.
	 */
	private int mode = 0;// 请求模式

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discuss);
		init();
		initData();
	}

	/**
	 * Fills the list from the cache row keyed by the user token and the comment/get URL, parsing
	 * its "comment" array with Gson, so rows appear before any network reply. A JSON error only
	 * skips the cached rows. The empty placeholder is hidden regardless, and the list is then put
	 * into its refreshing state.
	 */
	private void initData() {
		try {
			CacheIo cacheIo = new CacheIo();
			cacheIo.setUserId(StorageUtil.getToken(this));
			cacheIo.setPostUrl("https://ppmall.example/api/comment/get.html");
			cacheIo = cacheDbT.find(cacheIo);
			JSONObject object = new JSONObject(cacheIo.getContent().toString());
			List<DiscussIo> ios = new Gson().fromJson(object.optString("comment"), new TypeToken<List<DiscussIo>>() {
			}.getType());
			if (ios != null) {
				discussIos.addAll(ios);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		notCotent.setVisibility(View.GONE);
		adapter.notifyDataSetChanged();
		pull_refresh_list.setRefreshing(true);
	}

	private View rl_title;

	/**
	 * Binds the title bar views to onClick and gives the adapter the shared discussIos list with
	 * both pull directions enabled. Item touches go to the picture screen or to the action popup.
	 */
	private void init() {
		left = findViewById(R.id.fl_title_left);
		right = findViewById(R.id.fl_title_right);
		rl_title = findViewById(R.id.rl_title);
		center = findViewById(R.id.fl_title_middle);
		notCotent = findViewById(R.id.notCotent);
		center.setOnClickListener(this);
		left.setOnClickListener(this);
		right.setOnClickListener(this);
		adapter = new DiscussAdapter(this, discussIos, bitmapUtils);
		pull_refresh_list = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		pull_refresh_list.setMode(Mode.BOTH);
		pull_refresh_list.setAdapter(adapter);
		pull_refresh_list.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down always asks for the first page (get_mold "1", node "0") and marks the
				// reply as a replacement.
				if (mode == 0) {
					postData("1", "0");
				} else {
					postCreateData("1", "0");
				}
				upEd = true;
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Load-more passes the last loaded item's comment_id as the paging node with
				// get_mold "2". For example, if the last of ten items has id "87", the call is
				// postData("2", "87") and the reply is appended. With nothing loaded yet, it falls
				// back to a first-page reload.
				if (discussIos != null && discussIos.size() > 0) {
					modePull = true;
					if (mode == 0) {
						postData("2", discussIos.get(discussIos.size() - 1).getComment_id());
					} else {
						postCreateData("2", discussIos.get(discussIos.size() - 1).getComment_id());
					}
					upEd = false;
				} else {
					if (mode == 0) {
						postData("1", "0");
					} else {
						postCreateData("1", "0");
					}
					upEd = true;
				}
			}
		});
		adapter.setOnTounchFocus(new OnTounchFocus() {
			@Override
			public void onTounchedOnItem(View convertView, List<Comment_image> comment_image, String comment_id, int position) {
				// Opens the picture screen with the item's image list, the tapped position and the
				// comment id packed in a bundle under "bundle"; the cast needs the list object to
				// be Serializable at runtime.
				Intent intent = new Intent(DiscussActivity.this, EditPictureDiscussAcctivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("ListSequence", (Serializable) comment_image);
				bundle.putInt("position", position);
				bundle.putString("commentId", comment_id);
				intent.putExtra("bundle", bundle);
				startActivity(intent);
			}

			@Override
			public void onTounchedOutRightImage(String comment_id, int location, String status, String create_user_id) {
				// initPop must run first: it rebuilds pop and ll_popup for this item, which the
				// next two lines animate and show at the bottom of the window, anchored to the
				// title bar.
				initPop(comment_id, location, status, create_user_id);
				ll_popup.startAnimation(AnimationUtils.loadAnimation(DiscussActivity.this, R.anim.activity_translate_in));
				pop.showAtLocation(rl_title, Gravity.BOTTOM, 0, 0);
			}
		});
	}

	/**
	 * 全部评图
	 * 
	 * @param mode
	 * @param comment_node
	 */
	private void postData(String mode, String comment_node) {
		// Posts the user token, get_mold and comment_node to the comment/get endpoint; the reply
		// arrives in onTaskFinished, matched by that URL.
		RequestTask task = new RequestTask(this, null);
		TaskParams params = new TaskParams();
		task.setTaskFinishListener(this);
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("user_id", StorageUtil.getToken(this)));
		param.add(new BasicNameValuePair("get_mold", mode));
		param.add(new BasicNameValuePair("comment_node", comment_node));
		params.put("param", param);
		params.put("url", "https://ppmall.example/api/comment/get.html");
		params.put("httpmethod", "POST");
		task.execute(params);
	}

	/**
	 * 请求get_create评图列表，mode为1时刷新，为2时加载更多
	 * 
	 * @param mode
	 * @param comment_node
	 */
	private void postCreateData(String mode, String comment_node) {
		// Same request shape as postData, sent to get_create; onTaskFinished caches the reply
		// under its own URL, so the two lists keep separate cache rows.
		RequestTask task = new RequestTask(this, null);
		TaskParams params = new TaskParams();
		task.setTaskFinishListener(this);
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("user_id", StorageUtil.getToken(this)));
		param.add(new BasicNameValuePair("get_mold", mode));
		param.add(new BasicNameValuePair("comment_node", comment_node));
		params.put("param", param);
		params.put("url", "https://ppmall.example/api/comment/get_create.html");
		params.put("httpmethod", "POST");
		task.execute(params);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.fl_title_right:
			intent.setClass(DiscussActivity.this, SendDiscussActivity.class);
			// Request code 123 is matched in onActivityResult to reload the list when the send
			// screen returns data.
			startActivityForResult(intent, 123);
			break;
		case R.id.fl_title_left:
			finish();
			break;
		case R.id.fl_title_middle:
			// A new dropdown is built on every tap, so its highlight reflects the current
			// selectPopuId.
			PopupWindows popupWindows = new PopupWindows(DiscussActivity.this);
			popupWindows.view.startAnimation(AnimationUtils.loadAnimation(DiscussActivity.this, R.anim.activity_translate_in));
			popupWindows.showAsDropDown(center, -80, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * Dropdown for choosing which list to show. Its constructor stores its text and row views in
	 * the activity's fields, so each new instance rebinds them.
	 */
	@SuppressLint("InflateParams")
	public class PopupWindows extends PopupWindow {
		public View view;

		@SuppressWarnings("deprecation")
		public PopupWindows(Context mContext) {
			view = View.inflate(mContext, R.layout.disuss_popu, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
			setWidth(LayoutParams.WRAP_CONTENT);
			setHeight(LayoutParams.WRAP_CONTENT);
			// An empty background drawable is set so that outside touches and the back key can
			// dismiss the focusable popup.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			update();
			discMeJoinTv = (TextView) view.findViewById(R.id.discMeJoinTv);
			discMeToTv = (TextView) view.findViewById(R.id.discMeToTv);
			discAllTv = (TextView) view.findViewById(R.id.discAllTv);
			discAll = view.findViewById(R.id.discAll);
			discAll.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each entry sets mode and upEd before requesting the first page, so the reply
					// replaces the list and later pulls go to the same endpoint.
					mode = 0;
					upEd = true;
					postData("1", "0");
					pull_refresh_list.setRefreshing(true);
					selectPopuId = 1;
					dismiss();
				}
			});

			discMeTo = view.findViewById(R.id.discMeTo);
			discMeTo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mode = 1;
					upEd = true;
					postCreateData("1", "0");
					pull_refresh_list.setRefreshing(true);
					selectPopuId = 2;
					dismiss();
				}
			});

			discMeJoin = view.findViewById(R.id.discMeJoin);
			discMeJoin.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sends the same mode-0 comment/get request as the first entry; only
					// selectPopuId differs.
					mode = 0;
					upEd = true;
					postData("1", "0");
					pull_refresh_list.setRefreshing(true);
					selectPopuId = 3;
					dismiss();
				}
			});
			// Highlights the entry matching selectPopuId with the discu_popu colour and the
			// selected background, and resets the other two to white text; any other value leaves
			// the layout defaults.
			switch (selectPopuId) {
			case 1:
				discAllTv.setTextColor(getResources().getColor(R.color.discu_popu));
				discMeToTv.setTextColor(getResources().getColor(R.color.white));
				discMeJoinTv.setTextColor(getResources().getColor(R.color.white));
				discAll.setBackgroundResource(R.drawable.p_dis_popu_selecd);
				discMeTo.setBackgroundColor(Color.TRANSPARENT);
				discMeJoin.setBackgroundResource(0);
				break;
			case 2:
				discMeToTv.setTextColor(getResources().getColor(R.color.discu_popu));
				discAllTv.setTextColor(getResources().getColor(R.color.white));
				discMeJoinTv.setTextColor(getResources().getColor(R.color.white));
				discMeTo.setBackgroundResource(R.drawable.p_dis_popu_selecd);
				discAll.setBackgroundColor(Color.TRANSPARENT);
				discMeJoin.setBackgroundResource(0);
				break;
			case 3:
				discMeJoinTv.setTextColor(getResources().getColor(R.color.discu_popu));
				discAllTv.setTextColor(getResources().getColor(R.color.white));
				discMeToTv.setTextColor(getResources().getColor(R.color.white));
				discMeJoin.setBackgroundResource(R.drawable.p_dis_popu_selecd);
				discAll.setBackgroundColor(Color.TRANSPARENT);
				discMeTo.setBackgroundResource(0);
				break;
			}
		}
	}

	/**
	 * Single callback for every request this activity starts. HTTP 200 replies are routed by
	 * taskResult.what; anything else only stops the refresh spinner and closes a progress dialog
	 * if one exists.
	 */
	@Override
	public void onTaskFinished(RequestTaskResult taskResult) {
		if (taskResult != null && taskResult.stateCode == HttpStatus.SC_OK) {
			if (taskResult.what.toString().equals("https://ppmall.example/api/comment/get.html")
					|| taskResult.what.toString().equals("https://ppmall.example/api/comment/get_create.html")) {
				// The spinner is stopped before parsing, so it stops even when the body is not
				// valid JSON.
				pull_refresh_list.onRefreshComplete();
				CacheIo cacheIo = new CacheIo();
				cacheIo.setUserId(StorageUtil.getToken(this));
				// The cache key defaults to get_create and is switched to comment/get for that
				// reply, keeping one row per list per user; initData reads only the comment/get
				// row.
				cacheIo.setPostUrl("https://ppmall.example/api/comment/get_create.html");
				if (taskResult.what.toString().equals("https://ppmall.example/api/comment/get.html")) {
					cacheIo.setPostUrl("https://ppmall.example/api/comment/get.html");
				}
				if (taskResult.stateCode == HttpStatus.SC_OK) {
					cacheIo.setContent(taskResult.retObj.toString());
					cacheDbT.insertCacheIo(cacheIo);
				}

				try {
					JSONObject object = new JSONObject(taskResult.retObj.toString());
					// errorcode -1 is treated as success; any other code leaves the list and the
					// placeholder untouched.
					if (object.optInt("errorcode") == -1) {
						List<DiscussIo> discussIo = new Gson().fromJson(object.optString("comment"), new TypeToken<List<DiscussIo>>() {
						}.getType());
						// upEd decides replace or append: pull-down, the dropdown entries and the
						// send-screen result set it true, and load-more sets it false.
						if (upEd) {
							discussIos.clear();
						}
						if (discussIo != null) {
							discussIos.addAll(discussIo);
						}
						// The placeholder shows when "comment" is missing, or when it is empty on
						// a refresh. An empty page after a load-more keeps the existing rows
						// visible without it.
						if (discussIo == null || (discussIo.size() <= 0 && !modePull)) {
							notCotent.setVisibility(View.VISIBLE);
						} else {
							notCotent.setVisibility(View.GONE);
						}
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (taskResult.what.toString().equals("https://ppmall.example/api/comment/collection.html")) {
				// Each action reply closes the dialog its request opened, then shows a message by
				// errorcode: -1 success, 30 (collect) or 31 and 32 (end) specific refusals,
				// anything else failure.
				progressDialog.dismiss();
				try {
					JSONObject object = new JSONObject(taskResult.retObj.toString());
					if (object.optInt("errorcode") == -1) {
						showMessage("收藏成功！");
					} else if (object.optInt("errorcode") == 30) {
						showMessage("你未参与所在评图！");
					} else {
						showMessage("收藏失败！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (taskResult.what.toString().equals("https://ppmall.example/api/comment/interrupt.html")) {
				progressDialog.dismiss();
				try {
					JSONObject object = new JSONObject(taskResult.retObj.toString());
					if (object.optInt("errorcode") == -1) {
						showMessage("结束成功！");
					} else if (object.optInt("errorcode") == 31) {
						showMessage("没有权限结束评图！");
					} else if (object.optInt("errorcode") == 32) {
						showMessage("评图已经结束！");
					} else {
						showMessage("结束失败！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (taskResult.what.toString().equals("https://ppmall.example/api_v2/comment/add_user.html")) {
				progressDialog.dismiss();
				try {
					JSONObject object = new JSONObject(taskResult.retObj.toString());
					if (object.optInt("errorcode") == -1) {
						showMessage("添加成功！");
					} else {
						showMessage("添加失败！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			pull_refresh_list.onRefreshComplete();
			// progressDialog stays null until an action request has run, because list requests
			// never open one.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}

	@Override
	public void onNetWorkError() {
		// A network failure resets both the list spinner and any dialog, then shows the netexce
		// string.
		pull_refresh_list.onRefreshComplete();
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		showMessage(getString(R.string.netexce));
	}

	/**
	 * 收藏评图
	 */
	private void Collection(String comment_id) {
		// Posts the token and comment_id to the collect endpoint. The dialog is opened after
		// execute here and before it in openOver and addUser; it is closed in onTaskFinished.
		RequestTask task = new RequestTask(this, null);
		TaskParams params = new TaskParams();
		task.setTaskFinishListener(this);
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("user_id", StorageUtil.getToken(this)));
		param.add(new BasicNameValuePair("comment_id", comment_id));
		params.put("param", param);
		params.put("url", "https://ppmall.example/api/comment/collection.html");
		params.put("httpmethod", "POST");
		task.execute(params);
		progressDialog = ProgressDialog.showDialog(DiscussActivity.this, getString(R.string.withing));
	}

	/**
	 * 结束评图
	 */
	private void openOver(String comment_id) {
		progressDialog = ProgressDialog.showDialog(DiscussActivity.this, getString(R.string.withing));
		RequestTask task = new RequestTask(this, null);
		TaskParams params = new TaskParams();
		task.setTaskFinishListener(this);
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("user_id", StorageUtil.getToken(this)));
		param.add(new BasicNameValuePair("comment_id", comment_id));
		params.put("param", param);
		params.put("url", "https://ppmall.example/api/comment/interrupt.html");
		params.put("httpmethod", "POST");
		task.execute(params);
	}

	/**
	 * 添加参与人员
	 * 
	 * @param comment_id
	 * @param user_list
	 */
	private void addUser(String comment_id, String user_list) {
		// user_list is the "|"-joined friend id string built in onActivityResult.
		progressDialog = ProgressDialog.showDialog(DiscussActivity.this, getString(R.string.withing));
		RequestTask task = new RequestTask(this, null);
		TaskParams params = new TaskParams();
		task.setTaskFinishListener(this);
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("user_id", StorageUtil.getToken(this)));
		param.add(new BasicNameValuePair("comment_id", comment_id));
		param.add(new BasicNameValuePair("user_list", user_list));
		params.put("param", param);
		params.put("url", "https://ppmall.example/api_v2/comment/add_user.html");
		params.put("httpmethod", "POST");
		task.execute(params);
	}

	private LinearLayout ll_popup;
	private PopupWindow pop = null;

	/**
	 * Builds a fresh bottom popup for one list item each time it is shown. location must still
	 * index that item in discussIos when a button is tapped, because the add-people and
	 * new-discussion buttons read the item's users or images from there.
	 */
	@SuppressWarnings("deprecation")
	private void initPop(final String comment_id, final int location, String status, String create_user_id) {
		pop = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.discuss_item_popu, null);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		Button addPeopleButton = (Button) view.findViewById(R.id.add_new_pople);
		Button newDiscussButton = (Button) view.findViewById(R.id.this_picture_to_new_diss);
		Button collectButton = (Button) view.findViewById(R.id.collection);
		Button endButton = (Button) view.findViewById(R.id.item_popupwindows_Photo);
		View item5 = view.findViewById(R.id.item_5);
		// item5 shows only when the item's creator id equals the stored token; a status of "0"
		// hides it and the add-people button regardless.
		if (!create_user_id.equals(StorageUtil.getToken(this))) {
			item5.setVisibility(View.GONE);
		} else {
			item5.setVisibility(View.VISIBLE);
		}
		if (status.equals("0")) {
			item5.setVisibility(View.GONE);
			addPeopleButton.setVisibility(View.GONE);
		}
		Button cancelButton = (Button) view.findViewById(R.id.item_popupwindows_cancel);
		// Tapping the popup's root area, or any of its buttons, dismisses it and clears the entry
		// animation.
		parent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		addPeopleButton.setOnClickListener(new OnClickListener() {// 添加参与人员
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DiscussActivity.this, SelectedUserActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("commentId", comment_id);
				bundle.putSerializable("users", (Serializable) discussIos.get(location).getComment_user());
				intent.putExtra("bundle", bundle);
				// Request code 2 returns the picked users to onActivityResult, which sends them
				// with addUser.
				startActivityForResult(intent, 2);
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		newDiscussButton.setOnClickListener(new OnClickListener() {// 用此图片发起新评图

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(DiscussActivity.this, SendDiscussActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("disImages", (Serializable) discussIos.get(location).getComment_image());
						intent.putExtra("bundle", bundle);
						startActivity(intent);
						pop.dismiss();
						ll_popup.clearAnimation();
					}
				});
		collectButton.setOnClickListener(new OnClickListener() {// 收藏评图

					@Override
					public void onClick(View v) {
						Collection(comment_id);
						pop.dismiss();
						ll_popup.clearAnimation();
					}
				});
		endButton.setOnClickListener(new OnClickListener() {// 结束评图

					@Override
					public void onClick(View v) {
						openOver(comment_id);
						pop.dismiss();
						ll_popup.clearAnimation();
					}
				});
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with no data Intent are ignored for both request codes.
		if (data != null) {
			switch (requestCode) {
			case 123:
				upEd = true;
				// Code 123 (send screen) reloads by marking the next reply as a replacement and
				// entering the refreshing state.
				pull_refresh_list.setRefreshing(true);
				break;
			case 2:
				Bundle bundle = data.getBundleExtra("bundle");
				@SuppressWarnings("unchecked")
				List<SortModel> select = (List<SortModel>) bundle.getSerializable("selectUser");
				// Joins the selected friend ids with "|", with no separator before the first: ids
				// 5, 9, 12 give "5|9|12", and an empty selection gives an empty string.
				StringBuffer buffer = new StringBuffer();
				for (int i = 0; i < select.size(); i++) {
					if (i != 0) {
						buffer.append("|");
					}
					buffer.append(select.get(i).getFriendId());
				}
				addUser(bundle.getString("commentId"), buffer.toString());
				break;
			}
		}
	}

}
