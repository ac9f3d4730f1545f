/*
 * Shows a pull-to-refresh list of discussion comments, fills it first from the stored copy of the
 * last comment-list reply and then from the server, and lets the user reply to, mark, collect,
 * delete, quit or add members to a comment. Every list request goes through
 * ConstantData.ConmmetGetData with this activity as listener, and onTaskFinished splits replies by
 * the request address they carry. For the list reply, the field isUp, set just before each
 * request, decides whether rows replace the list, go at its end or go at its start, and it is set
 * back to 1 after a reply with error code -1. Row callbacks from ChatListAdapter store the touched
 * comment in itemComment2, which the manage popup and the reply box then act on. Delete and quit
 * keep a DeleteView per comment, so the row can be found and the scroll offset restored once the
 * server confirms.
 */
package com.gallanix.ppmall.activity.discuss_2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallanix.ppmall.BaseActivity;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.activity.addrlist.SortModel;
import com.gallanix.ppmall.activity.discuss.SelectedUserActivity;
import com.gallanix.ppmall.activity.discuss.SendDiscussActivity;
import com.gallanix.ppmall.activity.discuss.io.Comment_image;
import com.gallanix.ppmall.activity.discuss.io.Comment_user;
import com.gallanix.ppmall.activity.discuss_2.ChatListAdapter.OnTounchFocusChat;
import com.gallanix.ppmall.activity.discuss_2.io.Comment2;
import com.gallanix.ppmall.activity.discuss_2.io.DeleteView;
import com.gallanix.ppmall.activity.discuss_2.io.Discuss;
import com.gallanix.ppmall.tools.db.cache.CacheIo;
import com.gallanix.ppmall.tools.model.ConstantData;
import com.gallanix.ppmall.tools.model.PPMallHandler;
import com.gallanix.ppmall.tools.net.ITaskFinishListener;
import com.gallanix.ppmall.tools.net.RequestTaskResult;
import com.gallanix.ppmall.tools.utils.StorageUtil;
import com.gallanix.ppmall.tools.utils.StringUtils;
import com.gallanix.ppmall.tools.view.KeyboardListenRelativeLayout;
import com.gallanix.ppmall.tools.view.KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.EduoIPullToRefreshMoveNum;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for its own view clicks and for the replies of requests it starts with itself as
 * listener; the reply-send button uses a separate listener of its own.
 */
public class ChatActivity extends BaseActivity implements OnClickListener,
		ITaskFinishListener {
	private View mHeaderView;
	private TextView phoneUserName;
	private RoundedImageView phoneUserPhoto;
	private TextView newMessageNum;

	private ImageView headerFM;
	private ChatListAdapter adapter;
	private PullToRefreshListView refreshListView;

	private View ref;
	private ImageView headImage;
	private State mState = State.REFRESHING; // 默认执行刷新
	/**
	 * Set to 1 once the pull passes the release point, so the header keeps its height while the
	 * refresh runs; onRefReset sets it back to 0.
	 */
	private int headState = 0;
	private View fl_title_left;
	private View fl_title_right;
	private Button btnGetAllDis;
	private Button btnGetImptDis;
	private PopupWindow popFM = null;
	private LinearLayout ll_popupFM;
	private PopupWindow popItemManger = null;
	private LinearLayout ll_popupItemManger;
	private Button itemMangerImportant;
	private Button itemMangerAddUser;
	private Button itemMangerCollection;
	private Button itemMangerDelete;
	private Button itemMangerExtid;
	private List<Comment2> comment2s = new ArrayList<Comment2>();
	private Bundle bundle;

	private int isUp = 1;// 请求类型 1.刷新  2.加载更多  3.下拉刷新  4.指定评论
	private int isAll = 0; // 是否是获取所有的 默认是全部 1 为重要

	private View newMessgae;
	/**
	 * Scroll offset of the pull-to-refresh view itself, taken when list scrolling stops; copied
	 * into each DeleteView and reused after a reply so the view can be put back where it was.
	 */
	private int scrolledX;
	private int scrolledY;
	private KeyboardListenRelativeLayout box;
	/**
	 * Comment of the last row callback; the manage popup actions and the reply send both act on
	 * it, so it must be set before either is shown.
	 */
	private Comment2 itemComment2;
	private RelativeLayout inPutViewV;
	private RelativeLayout inPutViewVer;
	private ImageView inPutViewSend;
	private EditText inputEdit;

	/**
	 * Rows waiting for a delete or quit reply, matched back by comment id when the server echoes
	 * that id.
	 */
	private List<DeleteView> deleteViews = new ArrayList<DeleteView>();
	/**
	 * Set from the keyboard listener on box; editHeight is only measured while this is true.
	 */
	private boolean KEY_BOARD_IS_SHOW = false;
	/**
	 * While true, any list scroll hides the reply box and the keyboard; it is cleared during the
	 * scroll that brings a row above the box and set again by the delayed handler message.
	 */
	private boolean runListViewShowInput = true;
	private int editHeight = 0;// 键盘弹出时输入框的顶部位置

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);

		initTitle();
		initListView();
		init();
		initPopFM();
		initPopItemManger();
		adapter = new ChatListAdapter(ChatActivity.this, comment2s);
		refreshListView.setAdapter(adapter);
		adapter.setOnTounchFocusChat(new OnTounchFocusChat() {

			@Override
			public void onTounchedOutRightImage(View view, Comment2 comment2,
					int position) {
				// One entry per comment: an older one for this row goes.
				for (int i = deleteViews.size() - 1; i >= 0; i--) {
					// Walking from the end keeps the indexes of entries not yet visited valid
					// after a removal.
					if (deleteViews.get(i).getComment_id() == comment2.getComment_id()) {
						deleteViews.remove(i);
					}
				}
				// The scroll offset saved here is restored once the delete or quit reply removes
				// this row.
				DeleteView deleteView = new DeleteView();
				deleteView.setComment_id(comment2.getComment_id());
				deleteView.setmView(view);
				deleteView.setPosition(position);
				deleteView.setScrolledX(scrolledX);
				deleteView.setScrolledY(scrolledY);
				deleteViews.add(deleteView);
				// setItemMangerView reads itemComment2, so it must be set first.
				itemComment2 = comment2;
				setItemMangerView();
				ll_popupItemManger.startAnimation(AnimationUtils.loadAnimation(
						ChatActivity.this, R.anim.activity_translate_in));
				popItemManger.showAtLocation(box, Gravity.BOTTOM, 0, 0);// 设置layout在PopupWindow中显示的位置
			}

			@Override
			public void onTounchedOutSendMessage(Comment2 comment2, View v,
					EditText editText, int position) {
				// The box opens only when hidden; a tap on another row while it is open changes
				// neither the target comment nor the position.
				if (inPutViewV.getVisibility() != View.VISIBLE) {
					inPutViewV.setVisibility(View.VISIBLE);
					inputEdit.setFocusable(true);
					inputEdit.setFocusableInTouchMode(true);
					inputEdit.requestFocus();

					InputMethodManager m = (InputMethodManager) inputEdit
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

					// Suspends the hide-on-scroll rule so smoothScrollBy does not close the box it
					// just opened; message 123 to the handler turns the rule back on after one
					// second, in both branches.
					runListViewShowInput = false;
					// editHeight stays 0 until the box has once been laid out with the keyboard
					// up, so the first reply only opens the box. Otherwise the list scrolls by
					// view bottom minus box top: a view ending at 1200 with the box top at 800
					// scrolls 400 pixels over 500 ms, so the view ends at the box top.
					if (editHeight != 0) {
						refreshListView.getRefreshableView().smoothScrollBy(
								v.getTop() + v.getHeight() - editHeight, 500);
						getHandler().sendEmptyMessageDelayed(123, 1000);
					} else {
						getHandler().sendEmptyMessageDelayed(123, 1000);
					}
					itemComment2 = comment2;
					outPosition = position;
				}
			}
		});
		refreshListView.getRefreshableView().setOnScrollListener(
				new OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// Only the offset at rest is kept, not intermediate values during a fling.
						if (scrollState == SCROLL_STATE_IDLE) {
							scrolledX = refreshListView.getScrollX();
							scrolledY = refreshListView.getScrollY();
						}
					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						if (runListViewShowInput) {
							inPutViewV.setVisibility(View.GONE);
							StringUtils.hideInputMethod(box, ChatActivity.this);
						}
					}
				});
		refreshListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					// Down pull: with an empty list it asks for the first page (type 1, id 0);
					// otherwise type 3 anchored on the first row's id, whose reply adds rows at
					// the top.
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						// The type 3 list reply never ends the refresh, so this short task ends
						// the pull animation about 100 ms later; it runs for both branches.
						new GetDataTask().execute();

						if (comment2s.size() <= 0) {
							isUp = 1;
							ConstantData.ConmmetGetData(ChatActivity.this, 1,
									0, isAll, ChatActivity.this);
						} else {
							isUp = 3;
							ConstantData.ConmmetGetData(ChatActivity.this, 3,
									comment2s.get(0).getComment_id(), isAll,
									ChatActivity.this);
						}

					}

					// Up pull loads older rows after the last row's id (type 2), or the first page
					// when the list is empty; the reply ends the refresh in both cases.
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						if (comment2s.size() <= 0) {
							isUp = 1;
							ConstantData.ConmmetGetData(ChatActivity.this, 1,
									0, isAll, ChatActivity.this);
						} else {
							isUp = 2;
							ConstantData.ConmmetGetData(ChatActivity.this, 2,
									comment2s.get(comment2s.size() - 1)
											.getComment_id(), isAll,
									ChatActivity.this);
						}
					}

				});
		getCache();
	}

	private int outPosition = 0;

	/**
	 * Returns a new handler on each call; any message it gets, such as the delayed 123, only turns
	 * runListViewShowInput back on.
	 */
	@SuppressLint("HandlerLeak")
	@Override
	public PPMallHandler getHandler() {
		return new PPMallHandler(this) {
			@Override
			public void dispatchMessage(Message msg) {
				runListViewShowInput = true;

			}
		};
	}

	/**
	 * Shows the stored list reply for this user at once, then starts the real request: type 4 with
	 * the comment_id from the launching intent's bundle, or type 1 otherwise, and opens the header
	 * spinner.
	 */
	private void getCache() {
		CacheIo cacheIo = new CacheIo();
		cacheIo.setUserId(StorageUtil.getToken(ChatActivity.this));
		cacheIo.setPostUrl("https://mall-api.example/api_v2/comment/get.html");
		try {
			JSONObject mJsonObject = new JSONObject(cacheDbT.find(cacheIo)
					.getContent().toString());
			if (mJsonObject.optInt("errorcode") == -1) {
				List<Comment2> list = new Gson().fromJson(
						mJsonObject.optString("comment"),
						new TypeToken<List<Comment2>>() {
						}.getType());
				// At this point isUp still holds its start value 1, so the stored rows replace the
				// list.
				switch (isUp) {
				case 1:
					comment2s.clear();
					comment2s.addAll(list);
					break;
				case 2:
					comment2s.addAll(list);
					break;
				case 3:
					comment2s.addAll(0, list);
					break;
				}
				adapter.notifyDataSetChanged();
				// The badge count is the sum of four counters, and optInt gives 0 for a missing
				// field: 2 new discussions, 1 new comment and no other fields shows 3.
				int newCount = mJsonObject.optInt("new_discuss_num")
						+ mJsonObject.optInt("new_comment_num")
						+ mJsonObject.optInt("new_version_num")
						+ mJsonObject.optInt("new_mark_num");
				if (newCount == 0) {
					newMessgae.setVisibility(View.GONE);
				} else {
					newMessgae.setVisibility(View.VISIBLE);
					newMessageNum.setText(newCount + "条新动态");
				}
				isUp = 1;
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Any failure reading the extra is ignored and handled as no bundle.
		try {
			bundle = getIntent().getBundleExtra("bundle");
		} catch (Exception e) {
		}
		if (bundle == null) {
			ConstantData.ConmmetGetData(this, 1, 0, isAll, this);
		} else {
			int id = bundle.getInt("comment_id");
			// Type 4 opens on one comment; its reply appends rows and then scrolls to the end.
			isUp = 4;
			ConstantData.ConmmetGetData(this, 4, id, isAll, this);
		}
		onRefStart();
	}

	private void init() {
		btnGetAllDis = (Button) findViewById(R.id.btnGetAllDis);
		btnGetImptDis = (Button) findViewById(R.id.btnGetImptDis);
		btnGetAllDis.setOnClickListener(this);
		btnGetImptDis.setOnClickListener(this);

		inPutViewV = (RelativeLayout) findViewById(R.id.inPutViewV);
		inPutViewVer = (RelativeLayout) findViewById(R.id.inPutViewVer);
		inPutViewSend = (ImageView) findViewById(R.id.inPutViewSend);
		inputEdit = (EditText) findViewById(R.id.inputEdit);
		// Measures the input panel's top on the first layout pass where the reply box is visible
		// and the keyboard is up; after that editHeight stays fixed, and onTounchedOutSendMessage
		// uses it as the scroll target.
		inPutViewVer.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if (inPutViewV.getVisibility() == View.VISIBLE
								&& KEY_BOARD_IS_SHOW) {
							if (editHeight == 0) {
								editHeight = inPutViewVer.getTop();
								Log.e("lgr", "run" + editHeight);
							}
						}
					}
				});
		inPutViewSend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String inputTxt = inputEdit.getText().toString();
				if (StringUtils.isEmpty(inputTxt)) {
					showMessage("请输入评论内容");
				} else {
					// Blocks repeat sends until the reply for this request arrives. The button is
					// enabled again on any reply and on onNetWorkError.
					inPutViewSend.setClickable(false);
					// The reply goes to itemComment2, the comment whose row opened the box.
					ConstantData.ConmmetAddOpinion(ChatActivity.this,
							itemComment2.getComment_id(), inputTxt,
							new ITaskFinishListener() {

								@Override
								public void onTaskFinished(
										RequestTaskResult requestTaskResult) {
									inPutViewSend.setClickable(true);
									if (requestTaskResult != null
											&& requestTaskResult.stateCode == HttpStatus.SC_OK) {
										if (requestTaskResult
												.what
												.toString()
												.equals("https://mall-api.example/api_v2/comment/add_opinion.html")) {
											try {
												JSONObject mJsonObject = new JSONObject(
														requestTaskResult.retObj
																.toString());
												if (mJsonObject
														.optInt("errorcode") == -1) {
													// The Discuss reads the edit text before it is
													// cleared a few lines below, so these steps must
													// keep this order; author id and name come from
													// stored user data.
													Discuss discuss = new Discuss();
													discuss.setDiscuss_text(inputEdit
															.getText()
															.toString());
													discuss.setDiscuss_user_id(StorageUtil
															.getToken(ChatActivity.this));
													discuss.setDiscuss_user_name(StorageUtil
															.getName(ChatActivity.this));
													showMessage("回复成功");
													inputEdit.setText("");
													inPutViewV
															.setVisibility(View.GONE);
													StringUtils
															.hideInputMethod(
																	box,
																	ChatActivity.this);
													// outPosition picks the row that receives the reply;
													// after the redraw the saved offset is restored.
													Comment2 mComment2 = comment2s
															.get(outPosition);
													// When getDiscuss returns null, the reply goes into
													// a new list stored on the comment.
													List<Discuss> list = mComment2
															.getDiscuss();
													if (list == null) {
														list = new ArrayList<Discuss>();
														mComment2.setDiscuss(list);
													}
													list.add(discuss);
													adapter.notifyDataSetChanged();
													refreshListView
															.scrollTo(
																	scrolledX,
																	scrolledY);
												} else {
													showMessage("回复失败");
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									}
								}

								@Override
								public void onNetWorkError() {
									inPutViewSend.setClickable(true);
									showMessage(getString(R.string.netexce));
								}
							});
				}
			}
		});

	}

	private void initTitle() {
		box = (KeyboardListenRelativeLayout) findViewById(R.id.box);
		fl_title_left = findViewById(R.id.fl_title_left);
		fl_title_left.setOnClickListener(this);
		fl_title_right = findViewById(R.id.fl_title_right);
		fl_title_right.setOnClickListener(this);

		box.setOnKeyboardStateChangedListener(new IOnKeyboardStateChangedListener() {

			@Override
			public void onKeyboardStateChanged(int state) {
				// Any other state leaves KEY_BOARD_IS_SHOW unchanged.
				switch (state) {
				case -3:// 键盘弹出
					KEY_BOARD_IS_SHOW = true;
					break;
				case -2:// 键盘收起
					KEY_BOARD_IS_SHOW = false;
					break;
				}
			}
		});
	}

	private void initListView() {
		ref = findViewById(R.id.ref);
		headImage = (ImageView) findViewById(R.id.headImage);
		refreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// BOTH enables the down pull for newer rows and the up pull for older rows.
		refreshListView.setMode(Mode.BOTH);
		mHeaderView = LayoutInflater.from(this).inflate(
				R.layout.work_office_list_header, null);
		headerFM = (ImageView) mHeaderView.findViewById(R.id.headerFM);
		headerFM.setOnClickListener(this);
		phoneUserPhoto = (RoundedImageView) mHeaderView
				.findViewById(R.id.phoneUserPhoto);
		phoneUserPhoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		phoneUserName = (TextView) mHeaderView.findViewById(R.id.phoneUserName);
		newMessgae = mHeaderView.findViewById(R.id.newMessgae);
		newMessgae.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(ChatActivity.this,
						ChatMessageActivity.class);
				startActivity(mIntent);
			}
		});
		newMessageNum = (TextView) mHeaderView.findViewById(R.id.newMessageNum);

		bitmapUtils.display(phoneUserPhoto, StorageUtil.getPhoto(this));
		phoneUserName.setText(StorageUtil.getName(this));
		// The header with photo, name and unread badge becomes the first list item, above the
		// comment rows.
		refreshListView.getRefreshableView().addHeaderView(mHeaderView);

		// The top loader's labels and drawable are blanked; the visible spinner is headImage
		// inside ref, sized through setHeight.
		ILoadingLayout startLabels = refreshListView.getLoadingLayoutProxy(
				true, false);
		startLabels.setPullLabel("");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("");
		startLabels.setLoadingDrawable(null);
		startLabels.setReleaseLabel(""); // 下来到一定距离时，显示的提示

		ILoadingLayout endLabels = refreshListView.getLoadingLayoutProxy(
				false, true);
		endLabels.setPullLabel("上拉刷新...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在载入...");
		endLabels.setReleaseLabel("放开刷新..."); // 上拉到一定距离时，显示的提示

		// The library reports pull distance and state here, which drives the custom header ref.
		refreshListView.setEduoIPullToRefreshMoveNum(new EduoIPullToRefreshMoveNum() {

			@Override
			public void setHeaderScrollMoveNum(int num) {

				// While pulling, ref's height follows the pull distance (absolute value of num)
				// until the release point sets headState to 1; after that the height is left as it
				// is.
				switch (mState) {
				case PULL_TO_REFRESH:
					if (headState == 1) {

					} else {
						setHeight(Math.abs(num));
					}
					break;
				case RESET:
					break;
				case REFRESHING:
					break;
				}
			}

			@Override
			public void getState(State mStates) {
				mState = mStates;
				switch (mState) {
				// RESET collapses the header only when the release point was never reached; after
				// a release, the list reply's onRefReset collapses it.
				case RESET:
					if (headState == 1) {

					} else {
						onRefReset();
					}

					break;
				case RELEASE_TO_REFRESH:
					headState = 1;
					RotateAnimation();
					break;
				case REFRESHING:
					break;
				}
			}
		});
	}

	@Override
	public void onTaskFinished(RequestTaskResult requestTaskResult) {
		// Replies that are null or not HTTP 200 are dropped here; failures arrive through
		// onNetWorkError instead.
		if (requestTaskResult != null && requestTaskResult.stateCode == HttpStatus.SC_OK) {
			if (requestTaskResult.what.toString()
					.equals("https://mall-api.example/api_v2/comment/get.html")) {
				// The header collapses on any HTTP 200 list reply, even one whose error code is
				// not -1.
				onRefReset();
				try {
					JSONObject mJsonObject = new JSONObject(
							requestTaskResult.retObj.toString());
					if (mJsonObject.optInt("errorcode") == -1) {
						List<Comment2> list = new Gson().fromJson(
								mJsonObject.optString("comment"),
								new TypeToken<List<Comment2>>() {
								}.getType());

						// Only non-empty replies of types 1 and 3 are stored, so pages from type 2
						// or 4 never reach the copy that getCache reads.
						if (isUp == 2 || isUp == 4 || list == null
								|| list.size() <= 0) {

						} else {
							CacheIo cacheIo = new CacheIo();
							cacheIo.setUserId(StorageUtil
									.getToken(ChatActivity.this));
							cacheIo.setPostUrl("https://mall-api.example/api_v2/comment/get.html");
							cacheIo.setContent(requestTaskResult.retObj
									.toString());
							cacheDbT.insertCacheIo(cacheIo);
						}
						if (list == null) {// no comment field: an empty page
							list = new ArrayList<Comment2>();
						}
						// Types 1, 2 and 4 end the refresh here; type 3 leaves that to
						// GetDataTask.
						switch (isUp) {
						case 1:
							comment2s.clear();
							comment2s.addAll(list);
							refreshListView.onRefreshComplete();
							break;
						case 2:
							comment2s.addAll(list);
							refreshListView.onRefreshComplete();
							break;
						case 3:
							comment2s.addAll(0, list);
							break;
						case 4:
							comment2s.addAll(list);
							refreshListView.onRefreshComplete();
							break;
						}
						adapter.notifyDataSetChanged();
						// Type 4 moves to the last position of the list once the rows are in.
						if (isUp == 4) {
							refreshListView
									.getRefreshableView()
									.smoothScrollToPosition(
											refreshListView.getRefreshableView()
													.getCount() - 1);
						}
						int newCount = mJsonObject.optInt("new_discuss_num")
								+ mJsonObject.optInt("new_comment_num")
								+ mJsonObject.optInt("new_version_num")
								+ mJsonObject.optInt("new_mark_num");
						if (newCount == 0) {
							newMessgae.setVisibility(View.GONE);
						} else {
							newMessgae.setVisibility(View.VISIBLE);
							newMessageNum.setText(newCount + "条新动态");
						}

						// Later calls such as the reload after marking or collecting do not set
						// isUp, so they rely on this reset to 1; a reply with another error code
						// leaves isUp unchanged.
						isUp = 1;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (requestTaskResult
					.what
					.toString()
					.equals("https://mall-api.example/api_v2/comment/recover.html")) {// 恢复删除
				// The server echoes comment_id, which selects the matching DeleteView; an id with
				// no entry shows the success message but changes nothing.
				try {
					JSONObject mJsonObject = new JSONObject(
							requestTaskResult.retObj.toString());
					if (mJsonObject.optInt("errorcode") == -1) {
						showMessage("删除成功");
						// Removes the row with the echoed id, wherever reloads have moved it since
						// its menu was opened, and drops its entry from deleteViews (one per id).
						for (int i = 0; i < deleteViews.size(); i++) {
							if (mJsonObject.optInt("comment_id") == deleteViews
									.get(i).getComment_id()) {
								// The row is removed by id rather than by the saved position,
								// since reloads may have moved it.
								removeComment(deleteViews.get(i).getComment_id());
								adapter.notifyDataSetChanged();
								refreshListView.scrollTo(deleteViews.get(i)
										.getScrolledX(), deleteViews.get(i)
										.getScrolledY());
								// return ends the loop right after the removal, so the shifted
								// index is never read.
								deleteViews.remove(i);
								return;
							}
						}
					} else {
						showMessage("删除失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (requestTaskResult
					.what
					.toString()
					.equals("https://mall-api.example/api_v2/comment/quit.html"))

			{// 退出该通知
				try {
					JSONObject mJsonObject = new JSONObject(
							requestTaskResult.retObj.toString());
					if (mJsonObject.optInt("errorcode") == -1) {
						// Unlike a failed delete, a quit reply only shows its failure message and
						// keeps the DeleteView.
						showMessage("退出成功");
						// Same removal as above, for quitting a notice.
						for (int i = 0; i < deleteViews.size(); i++) {
							if (mJsonObject.optInt("comment_id") == deleteViews
									.get(i).getComment_id()) {
								removeComment(deleteViews.get(i).getComment_id());
								adapter.notifyDataSetChanged();
								refreshListView.scrollTo(deleteViews.get(i)
										.getScrolledX(), deleteViews.get(i)
										.getScrolledY());
								deleteViews.remove(i);
								return;
							}
						}
					} else {
						showMessage("退出失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (requestTaskResult
					.what
					.toString()
					.equals("https://mall-api.example/api_v2/comment/set_important.html")

					|| requestTaskResult.what.toString()
							.equals("https://mall-api.example/api_v2/comment/set_collection.html")) {// 重要、收藏
				try {
					JSONObject mJsonObject = new JSONObject(
							requestTaskResult.retObj.toString());
					if (mJsonObject.optInt("errorcode") == -1) {
						showMessage("操作成功");
					} else {
						showMessage("操作失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Whatever the outcome, the list is reloaded as type 1 with the current filter, so
				// the row flags follow the server state.
				ConstantData.ConmmetGetData(ChatActivity.this, 1, 0, isAll,
						ChatActivity.this);
			} else if (requestTaskResult
					.what
					.toString()
					.equals("https://mall-api.example/api_v2/comment/add_user.html")) {// 添加成员
				try {
					JSONObject mJsonObject = new JSONObject(
							requestTaskResult.retObj.toString());
					if (mJsonObject.optInt("errorcode") == -1) {
						showMessage("添加成功");
					} else {
						showMessage("添加失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/** Takes the row of that comment out of the list, if it is there. */
	private void removeComment(int commentId) {
		// Stops after the first row with that id.
		for (int i = 0; i < comment2s.size(); i++) {
			if (comment2s.get(i).getComment_id() == commentId) {
				comment2s.remove(i);
				return;
			}
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// Composing returns through onActivityResult, which fetches the newer rows.
		case R.id.fl_title_right:
			Intent mIntent = new Intent();
			mIntent.setClass(ChatActivity.this, SendDiscussActivity.class);
			startActivityForResult(mIntent,
					ConstantData.SendDiscussActivity);
			break;
		case R.id.fl_title_left:
			finish();
			break;
		case R.id.btnGetAllDis:
			// The filter is passed as a literal because isAll is changed only after the call; the
			// header spinner opens until the reply arrives.
			ConstantData.ConmmetGetData(this, 1, 0, 0, this);
			isAll = 0;
			isUp = 1;
			onRefStart();
			btnGetAllDis.setBackgroundResource(R.drawable.p_chat_title_all_bai);
			btnGetImptDis.setBackgroundResource(R.drawable.p_cha_title_z_l);
			break;
		case R.id.btnGetImptDis:
			btnGetAllDis.setBackgroundResource(R.drawable.p_chat_title_all_lan);
			btnGetImptDis.setBackgroundResource(R.drawable.p_cha_title_z_b);
			// Same steps as the all button, with filter 1 for the important list.
			ConstantData.ConmmetGetData(this, 1, 0, 1, this);
			isAll = 1;
			isUp = 1;
			onRefStart();
			break;
		case R.id.headerFM:
			ll_popupFM.startAnimation(AnimationUtils.loadAnimation(
					ChatActivity.this, R.anim.activity_translate_in));
			popFM.showAtLocation(box, Gravity.BOTTOM, 0, 0);// 设置layout在PopupWindow中显示的位置

			break;
		}
	}

	/**
	 * Sets ref's layout height in pixels and asks for a new layout, so the header grows or shrinks
	 * at once.
	 */
	private void setHeight(int height) {
		LayoutParams lp = ref.getLayoutParams();
		lp.height = height;
		ref.requestLayout();
	}

	/**
	 * Opens the header to a fixed 93 pixels and spins the icon while a request runs without a pull
	 * gesture.
	 */
	private void onRefStart() {
		setHeight(93);
		RotateAnimation();
	}

	/**
	 * Collapses the header and clears the release flag, so the next pull resizes it again.
	 */
	private void onRefReset() {
		headState = 0;
		setHeight(0);
	}

	private void RotateAnimation() {
		Animation rotate;
		rotate = AnimationUtils.loadAnimation(this, R.anim.rotate);
		// A linear interpolator keeps the rotation speed even, with no easing at the start and end
		// of each turn.
		LinearInterpolator lin = new LinearInterpolator();
		rotate.setInterpolator(lin);
		headImage.startAnimation(rotate);
	}

	@SuppressWarnings("deprecation")
	private void initPopFM() {
		popFM = new PopupWindow(ChatActivity.this);

		View view = getLayoutInflater().inflate(
				R.layout.works_office_chat_up_fm, null);

		ll_popupFM = (LinearLayout) view.findViewById(R.id.ll_popup);

		popFM.setWidth(LayoutParams.FILL_PARENT);
		popFM.setHeight(LayoutParams.WRAP_CONTENT);
		popFM.setBackgroundDrawable(new BitmapDrawable());
		popFM.setFocusable(true);
		popFM.setOutsideTouchable(true);
		popFM.setContentView(view);

		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		Button upFmButton = (Button) view.findViewById(R.id.upfm);
		Button cancelButton = (Button) view.findViewById(R.id.cans);
		// Tapping the surrounding parent area closes the popup, like cancel.
		parent.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popFM.dismiss();
				ll_popupFM.clearAnimation();
			}
		});
		upFmButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent mIntent = new Intent();
				mIntent.setClass(ChatActivity.this, UpBackgroundActivity.class);
				startActivity(mIntent);

				popFM.dismiss();
				ll_popupFM.clearAnimation();
			}
		});
		cancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popFM.dismiss();
				ll_popupFM.clearAnimation();
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void initPopItemManger() {
		popItemManger = new PopupWindow(ChatActivity.this);

		View view = getLayoutInflater().inflate(
				R.layout.works_office_chat_item_manger, null);

		ll_popupItemManger = (LinearLayout) view.findViewById(R.id.ll_popup);

		popItemManger.setWidth(LayoutParams.FILL_PARENT);
		popItemManger.setHeight(LayoutParams.WRAP_CONTENT);
		popItemManger.setBackgroundDrawable(new BitmapDrawable());
		popItemManger.setFocusable(true);
		popItemManger.setOutsideTouchable(true);
		popItemManger.setContentView(view);

		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		itemMangerImportant = (Button) view.findViewById(R.id.setImpt);
		itemMangerAddUser = (Button) view.findViewById(R.id.addPople);
		Button sendDisButton = (Button) view.findViewById(R.id.sendDis);
		itemMangerCollection = (Button) view.findViewById(R.id.fock);
		itemMangerDelete = (Button) view.findViewById(R.id.delete);
		itemMangerExtid = (Button) view.findViewById(R.id.edit);
		Button cancelButton = (Button) view.findViewById(R.id.cans);
		parent.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popItemManger.dismiss();
				ll_popupItemManger.clearAnimation();
			}
		});
		itemMangerImportant.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Toggles the flag: sends 0 when the comment is already important and 1 otherwise;
				// the reply then reloads the list.
				if (itemComment2.getComment_important() == 1) {
					ConstantData.ConmmetSetImpor(ChatActivity.this,
							itemComment2.getComment_id() + "", "0",
							ChatActivity.this);
				} else {
					ConstantData.ConmmetSetImpor(ChatActivity.this,
							itemComment2.getComment_id() + "", "1",
							ChatActivity.this);
				}
				popItemManger.dismiss();
				ll_popupItemManger.clearAnimation();

			}
		});
		itemMangerAddUser.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popItemManger.dismiss();
				ll_popupItemManger.clearAnimation();
				// Only the current members' user ids are passed on so the picker can mark them;
				// its result comes back under requestCode 2.
				List<Comment_user> users = new ArrayList<Comment_user>();
				for (int i = 0; i < itemComment2.getUserList().size(); i++) {
					Comment_user user = new Comment_user();
					user.setUser_id(itemComment2.getUserList().get(i)
							.getUser_id());
					users.add(user);
				}
				Intent intent = new Intent(ChatActivity.this,
						SelectedUserActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("commentId", itemComment2.getComment_id() + "");
				bundle.putSerializable("users", (Serializable) users);
				intent.putExtra("bundle", bundle);
				startActivityForResult(intent, 2);
			}
		});
		sendDisButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Copies the comment's images into a new discussion draft, with each image id sent
				// as a string.
				List<Comment_image> images = new ArrayList<Comment_image>();
				for (int i = 0; i < itemComment2.getImage_list().size(); i++) {
					Comment_image image = new Comment_image();
					image.setImage_id(itemComment2.getImage_list().get(i)
							.getImage_id()
							+ "");
					image.setView_image(itemComment2.getImage_list().get(i)
							.getImage_view());
					images.add(image);
				}
				Intent intent = new Intent(ChatActivity.this,
						SendDiscussActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("disImages",
						(Serializable) images);
				intent.putExtra("bundle", bundle);
				startActivity(intent);

				popItemManger.dismiss();
				ll_popupItemManger.clearAnimation();
			}
		});
		itemMangerCollection.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popItemManger.dismiss();
				ll_popupItemManger.clearAnimation();
				// Always sends 1; the button is hidden for comments already collected, so this
				// only ever adds.
				ConstantData.ConmmetSetCollection(ChatActivity.this,
						itemComment2.getComment_id(), 1, ChatActivity.this);
			}
		});
		itemMangerDelete.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The confirmation for this call is handled under the recover reply in
				// onTaskFinished, which removes the row.
				ConstantData.ConmmetDelete(ChatActivity.this, itemComment2
						.getComment_id() + "", "0", ChatActivity.this);
				popItemManger.dismiss();
				ll_popupItemManger.clearAnimation();
			}
		});
		itemMangerExtid.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Quit is offered only to users other than the creator; its reply removes the row
				// like a delete.
				ConstantData.ConmmetQuit(ChatActivity.this, itemComment2
						.getComment_id() + "", ChatActivity.this);
				popItemManger.dismiss();
				ll_popupItemManger.clearAnimation();
			}
		});
		cancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popItemManger.dismiss();
				ll_popupItemManger.clearAnimation();
			}
		});
	}

	private void setItemMangerView() {
		// The stored token is parsed as the user's numeric id and compared with the creator id:
		// the creator sees delete, everyone else sees quit, and add member needs a creator and a
		// nonzero status.
		if (itemComment2.getCreate_user_id() == Integer
				.parseInt(StorageUtil.getToken(this))

				&& itemComment2.getComment_status() != 0) {// 创建人且状态不为0
			itemMangerAddUser.setVisibility(View.VISIBLE);
		} else {
			itemMangerAddUser.setVisibility(View.GONE);
		}
		if (itemComment2.getCreate_user_id() != Integer
				.parseInt(StorageUtil.getToken(this))) {
			itemMangerDelete.setVisibility(View.GONE);
			itemMangerExtid.setVisibility(View.VISIBLE);

		} else {
			itemMangerExtid.setVisibility(View.GONE);
			itemMangerDelete.setVisibility(View.VISIBLE);
		}
		if (itemComment2.getComment_important() == 1) {
			itemMangerImportant.setText(getString(R.string.casn_imp));
		} else {
			itemMangerImportant.setText(getString(R.string.imp));
		}
		// Collected comments hide the button entirely instead of offering to undo.
		if (itemComment2.getComment_collection() == 1) {
			itemMangerCollection.setVisibility(View.GONE);
		} else {
			itemMangerCollection.setText("收藏");
			itemMangerCollection.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * requestCode is the code passed to startActivityForResult, and 2 is the member
	 * picker. Selected friend ids are joined with "|"; for example, 5, 8 and 13 give "5|8|13". Any
	 * exception, such as a null result intent, is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (requestCode == 2) {
			try {
				Bundle bundle = data.getBundleExtra("bundle");
				// The picker hands back its selection as a serialized list; a missing extra throws
				// and lands in the ignored catch.
				List<SortModel> selectUsers = (List<SortModel>) bundle
						.getSerializable("selectUser");
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < selectUsers.size(); i++) {
					if (i != 0) {
						sb.append("|");
					}
					sb.append(selectUsers.get(i).getFriendId());
				}
				// bundle is the result's local bundle, which also carries back the commentId;
				// return skips the rest of the method.
				ConstantData.ConmmetAddUser(this, bundle.getString("commentId"), sb.toString(), this);
				return;
			} catch (Exception e) {
			}
		} else if (requestCode == ConstantData.SendDiscussActivity) {
			// After composing, newer rows are fetched the same way as a down pull, and the header
			// spinner opens.
			if (comment2s.size() <= 0) {
				isUp = 1;
				ConstantData.ConmmetGetData(ChatActivity.this, 1, 0, isAll,
						this);
			} else {
				isUp = 3;
				ConstantData.ConmmetGetData(ChatActivity.this, 3,
						comment2s.get(0).getComment_id(), isAll, this);
			}
			onRefStart();
		}
	}

	/**
	 * Waits about 100 ms off the main thread, then ends the pull animation on the main thread; its
	 * result is always null.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			refreshListView.onRefreshComplete();

		}
	}

	@Override
	public void onNetWorkError() {
		showMessage(getString(R.string.netexce));
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back closes an open reply box and the event is consumed; otherwise default handling
		// runs, which can finish the activity.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& inPutViewV.getVisibility() == View.VISIBLE) {
			inPutViewV.setVisibility(View.GONE);
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}
	
	@Override
    public void onResume() {
        super.onResume();
        // Paired with the call in onPause, so the analytics agent can time each visible session of
        // this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
