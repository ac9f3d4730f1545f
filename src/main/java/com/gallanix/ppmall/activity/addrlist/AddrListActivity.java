/*
 * Shows the signed-in user's friends as a contact book: a header block of friends marked common,
 * then a pinyin-sorted main list with a letter side bar and a search box. On creation the lists
 * are filled from the cached friend-list reply, and each onResume posts a fresh request whose
 * reply, in onTaskFinished, is cached and then split into the two lists again. Taps open a
 * friend's page. Long presses open a delete dialog, and the adapters' touch callback asks the
 * server to change a friend's common flag. Both of those requests show a progress dialog and call
 * postData on success so the lists reload.
 */
package com.gallanix.ppmall.activity.addrlist;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallanix.ppmall.BaseTabActivity;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.activity.addrlist.AddrListAdapter.OnTounchFocus;
import com.gallanix.ppmall.activity.discuss.SendDiscussActivity;
import com.gallanix.ppmall.activity.discuss_2.SearchDisActivity;
import com.gallanix.ppmall.activity.message_2.SendMessageActivity2;
import com.gallanix.ppmall.tools.db.cache.CacheIo;
import com.gallanix.ppmall.tools.model.SortModelParser;
import com.gallanix.ppmall.tools.net.ITaskFinishListener;
import com.gallanix.ppmall.tools.net.RequestTask;
import com.gallanix.ppmall.tools.net.RequestTaskResult;
import com.gallanix.ppmall.tools.net.TaskParams;
import com.gallanix.ppmall.tools.sort.PinyinComparator;
import com.gallanix.ppmall.tools.utils.StorageUtil;
import com.gallanix.ppmall.tools.utils.StringUtils;
import com.gallanix.ppmall.tools.view.ProgressDialog;
import com.gallanix.ppmall.tools.view.addrlist.CharacterParser;
import com.gallanix.ppmall.tools.view.addrlist.ClearEditText;
import com.gallanix.ppmall.tools.view.addrlist.ClearEditText.OnClickClear;
import com.gallanix.ppmall.tools.view.addrlist.SideBar;
import com.gallanix.ppmall.tools.view.addrlist.SideBar.OnTouchingLetterChangedListener;
import com.umeng.analytics.MobclickAgent;
import com.zbar.lib.CaptureActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：通讯录
 */
public class AddrListActivity extends BaseTabActivity implements OnClickListener, ITaskFinishListener {
	public static final String ACTION_NAME = "com.gallanix.ppmall.activity.addrlist.AddrListActivity.login";
	private ListView sortListView;
	private SideBar sideBar;
	private TextView dialog;
	private AddrListAdapter adapter;
	private ClearEditText mClearEditText;
	private View editUp;// 激活输入框的按钮
	private View headerView;// listview的头
	/**
	 * Title above the common-friend list in the header; it is hidden whenever SourceDateListTile
	 * is empty after a reload.
	 */
	private View changyongListTitle;
	private TextView newFriend;// 新的朋友,显示好友邀请数量
	private View newAddrList;// 新的通讯录
	private View phoneAddrList;// 手机通讯录
	/**
	 * List inside the header view that shows the common friends through adapterTile; its positions
	 * map straight to adapterTile because it has no header of its own.
	 */
	private ListView addrTitleList;
	private AddrListAdapter adapterTile;
	/**
	 * Assigned only by setFocus and deleteFocus, so it stays null until one of those requests is
	 * made; the error paths check for null before dismissing it.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Right-hand area of the title bar; it also anchors the PopupWindows drop-down.
	 */
	private View rightView;

	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;

	/**
	 * Friends whose common flag is not "1", sorted with PinyinComparator; it backs adapter, and
	 * the code refills it in place with clear and addAll and then calls notifyDataSetChanged.
	 */
	private List<SortModel> SourceDateList = new ArrayList<SortModel>();

	/**
	 * Friends whose getCommon() is "1", sorted the same way; it is refilled in place and shown by
	 * adapterTile in the header.
	 */
	private List<SortModel> SourceDateListTile = new ArrayList<SortModel>();
	private View sao_sao;
	private View addNewFrinder;
	private View sendNewDis;
	private View sendMessage;
	private View popuManger;
	private View homeSearchBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addrlist);
		// Title buttons are bound first; init then builds the lists and shows cached data, so
		// content can appear before the network reply requested in onResume.
		initTitle();
		init();
	}

	/**
	 * Wires the search box, header, side bar and both lists, then installs the SortModelParser;
	 * the parser must be set before initData runs because initData calls getParser.
	 */
	private void init() {
		characterParser = CharacterParser.getInstance();

		editUp = findViewById(R.id.editUp);
		editUp.setOnClickListener(this);
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
				// A blank query (after trimming) shows the header, and any other text hides it and
				// sets its top padding to minus its height to collapse it; for example, a
				// 300-pixel header gets top padding -300. A query of only spaces is still passed
				// to filterData, but the header stays visible.
				if (mClearEditText.getText().toString().trim().equals("")) {
					headerView.setVisibility(View.VISIBLE);
					headerView.setPadding(0, 0, 0, 0);
				} else {
					headerView.setVisibility(View.GONE);
					headerView.setPadding(0, -headerView.getHeight(), 0, 0);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Clearing returns search to its idle state: keyboard hidden, box hidden and no longer
		// focusable in touch mode, editUp shown again and the header restored with zero padding.
		mClearEditText.setOnClickClear(new OnClickClear() {

			@Override
			public void onClear() {
				StringUtils
						.hideInputMethod(mClearEditText, AddrListActivity.this); //隐藏软键盘
				mClearEditText.setFocusableInTouchMode(false);
				mClearEditText.setVisibility(View.GONE);
				editUp.setVisibility(View.VISIBLE);
				headerView.setVisibility(View.VISIBLE);
				headerView.setPadding(0, 0, 0, 0);
			}
		});

		// Inflated without a parent and added below as the main list's only header, which is why
		// that list's click handlers treat position 0 as the header and subtract one from other
		// positions.
		headerView = LayoutInflater.from(this).inflate(
				R.layout.addrlist_herd, null);
		changyongListTitle = headerView.findViewById(R.id.changyongListTitle);
		newFriend = (TextView) headerView.findViewById(R.id.NewFriend);
		newAddrList = headerView.findViewById(R.id.newAddrList);
		phoneAddrList = headerView.findViewById(R.id.phoneAddrList);
		// The phone-contacts row starts hidden but still has a click listener; onClick opens
		// PhoneAddrListActivity in mode 1 for it.
		phoneAddrList.setVisibility(View.GONE);
		newAddrList.setOnClickListener(this);
		phoneAddrList.setOnClickListener(this);

		addrTitleList = (ListView) headerView.findViewById(R.id.addrTitleList);
		adapterTile = new AddrListAdapter(this, SourceDateListTile, true);
		addrTitleList.setAdapter(adapterTile);
		addrTitleList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(AddrListActivity.this,
						FridendActivity.class);
				// The tapped common friend's id is passed to FridendActivity as the extra
				// search_id.
				intent.putExtra("search_id", ((SortModel) adapterTile.getItem(position))
						.getFriendId());
				startActivity(intent);
			}
		});
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		sideBar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// getPositionForSection gives the adapter index of the first row for that letter,
				// or -1 if there is none; the header count is added because ListView positions
				// include the header. Example: the first matching friend at adapter index 5 with
				// one header selects list row 6.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position + sortListView.getHeaderViewsCount());
				}
			}
		});

		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		sortListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row 0 is the header and is ignored; for example, tapping list row 3 opens the
				// friend at adapter index 2.
				if (position != 0) {
					Intent intent = new Intent(AddrListActivity.this,
							FridendActivity.class);
					intent.putExtra("search_id", ((SortModel) adapter.getItem(position - 1))
							.getFriendId());
					startActivity(intent);
				}
			}
		});
		// addHeaderView is called before setAdapter; on older platform versions ListView rejects
		// headers added after an adapter is set.
		adapter = new AddrListAdapter(this, SourceDateList, 1);
		sortListView.addHeaderView(headerView);
		sortListView.setAdapter(adapter);
		// Both adapters report touches to the same callback, which sends the common-flag request
		// for the friend id they pass.
		adapter.setOnTounchFocus(onTounchFocus);
		adapterTile.setOnTounchFocus(onTounchFocus);

		sortListView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returning false for the header leaves the long press unconsumed and shows no
				// dialog.
				if (position == 0) {
					return false;
				}
				new DeletePopu(AddrListActivity.this, view, ((SortModel) adapter.getItem(
						position - 1)).getFriendId());
				return true;
			}
		});
		// The header list uses the shared listener, which reads adapterTile positions without an
		// offset.
		addrTitleList.setOnItemLongClickListener(itemLongClickListener);
		setParser(new SortModelParser(SortModel.class));
		initData();
	}

	/**
	 * Loads the last cached friend-list reply, keyed by the user token and request URL (the same
	 * key onTaskFinished writes), and splits it into the two lists. If nothing is cached it
	 * returns early and leaves the lists empty until the network reply arrives.
	 */
	private void initData() {

		CacheIo cacheIo = new CacheIo();
		cacheIo.setUserId(StorageUtil.getToken(this));
		cacheIo.setPostUrl("https://app-server.example/api/relation/friend_list.html");
		cacheIo = cacheDbT.find(cacheIo);
		if (StringUtils.isEmpty(cacheIo.getContent())) {
			return;
		}
		SourceDateList.clear();
		SourceDateList.addAll((Collection<SortModel>) getParser().parse(cacheIo.getContent()));
		SourceDateListTile.clear();
		if (SourceDateList != null) {
			List<SortModel> list = new ArrayList<SortModel>();

			for (int i = 0; i < SourceDateList.size(); i++) {
				// Splits on the common flag: "1" goes to the header list, anything else to a
				// temporary list that then replaces SourceDateList. Example: parsed A(1), B(0),
				// C(1) gives header [A, C] and main [B].
				if (SourceDateList.get(i).getCommon().equals("1")) {
					SourceDateListTile.add(SourceDateList.get(i));
				} else {
					list.add(SourceDateList.get(i));
				}
			}
			SourceDateList.clear();
			SourceDateList.addAll(list);
			list.clear();
			// 根据a-z进行排序源数据
			Collections.sort(SourceDateList, new PinyinComparator());
			Collections.sort(SourceDateListTile, new PinyinComparator());
			// Both adapters are notified only after both lists are rebuilt and sorted.
			adapter.notifyDataSetChanged();
			if (SourceDateListTile.size() <= 0) {
				changyongListTitle.setVisibility(View.GONE);
			} else {
				changyongListTitle.setVisibility(View.VISIBLE);
			}
			adapterTile.notifyDataSetChanged();

		}

	}

	@Override
	protected void onResume() {
		// Requests fresh friend data on every resume, so changes made in screens opened from here
		// show up on return; the analytics calls pair with those in onPause.
		postData();
		super.onResume();
		MobclickAgent.onPageStart(getClass().getName());
		MobclickAgent.onResume(this);
	};

	@Override
	public void onClickRight() {
		// Builds a new popup on each tap; PopupWindows shows itself from its constructor.
		new PopupWindows(this, rightView);
	}

	/**
	 * 请求好友列表
	 */
	private void postData() {
		// Posts user_id (the stored token) to the friend-list endpoint; onTaskFinished recognises
		// the reply by the same URL in taskResult.what.
		RequestTask task = new RequestTask(this, null);
		TaskParams params = new TaskParams();
		task.setTaskFinishListener(this);
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("user_id", StorageUtil.getToken(this)));
		params.put("param", param);
		params.put("url",
				"https://app-server.example/api/relation/friend_list.html");
		params.put("httpmethod", "POST");
		task.execute(params);
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		// An empty query shows the full non-common list. Otherwise it collects common friends and
		// then non-common friends whose name contains the text, or whose getSelling spelling
		// starts with it, and the main list shows them together.
		List<SortModel> filterDateList = new ArrayList<SortModel>();

		if (TextUtils.isEmpty(filterStr)) {
			// For empty input this is SourceDateList itself, so the sort below reorders the shared
			// list in place, and that list is already in pinyin order.
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (SortModel sortModel : SourceDateListTile) {
				String name = sortModel.getName();
				// Both checks are plain case-sensitive String matches: a substring test on the
				// name and a prefix test on the converted spelling.
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
			for (SortModel sortModel : SourceDateList) {
				String name = sortModel.getName();
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}
		// 根据a-z进行排序
		Collections.sort(filterDateList, new PinyinComparator());
		// While a query is active the main list holds matches from both groups, so common friends
		// can appear here as well as in the hidden header.
		adapter.updateListView(filterDateList);
	}

	/**
	 * Binds the title and management-panel buttons to this activity's onClick; popu is only looked
	 * up here, and popuManger toggles its visibility.
	 */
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
		rightView = findViewById(R.id.fl_title_right);
		rightView.setOnClickListener(this);
	}

	/**
	 * Uses two switches on the view id: the first handles the search trigger and header rows, the
	 * second the title and panel buttons. Each id appears in only one of them, so a click runs at
	 * most one action.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// Each click builds a combined copy of main plus common friends, but only the two
		// PhoneAddrListActivity cases use it, passing it as the serializable extra list inside
		// bundle.
		ArrayList<SortModel> friends = new ArrayList<SortModel>(SourceDateList);
		friends.addAll(SourceDateListTile);
		switch (v.getId()) {
		// Shows, focuses and opens the keyboard for the search box; editUp stays hidden until
		// onClear shows it again.
		case R.id.editUp:
			mClearEditText.setVisibility(View.VISIBLE);
			// 使得输入框获得焦点
			mClearEditText.setFocusable(true);
			mClearEditText.setFocusableInTouchMode(true);
			mClearEditText.requestFocus();
			// 显示软键盘
			StringUtils.showInputMethod(mClearEditText, this);
			mClearEditText.setFocusableInTouchMode(true);
			editUp.setVisibility(View.GONE);
			break;
		case R.id.phoneAddrList:// 手机通讯录
			intent.setClass(AddrListActivity.this, PhoneAddrListActivity.class);
			bundle.putInt("mode", 1);
			bundle.putSerializable("list", friends);
			intent.putExtra("bundle", bundle);
			startActivity(intent);
			break;
		case R.id.newAddrList:
			intent.setClass(AddrListActivity.this, PhoneAddrListActivity.class);
			// Same screen as the phone-contacts row; the two differ only by mode, 0 here and 1
			// there.
			bundle.putInt("mode", 0);
			bundle.putSerializable("list", friends);
			intent.putExtra("bundle", bundle);
			startActivity(intent);
			break;
		default:
			break;
		}
		switch (v.getId()) {
		case R.id.fl_title_right:
			onClickRight();
			break;
		case R.id.homeSearchBtn://搜索
			intent.setClass(AddrListActivity.this, SearchDisActivity.class);
			startActivity(intent);
			break;
		case R.id.popuManger://管理
			// Toggles the management panel on each tap.
			if (popu.getVisibility() == View.GONE) {
				popu.setVisibility(View.VISIBLE);
			} else {
				popu.setVisibility(View.GONE);
			}
			break;
		case R.id.addNewFrinder://添加新朋友
			intent.setClass(AddrListActivity.this, AddFridendActivity.class);
			startActivity(intent);
			break;
		case R.id.sendMessage://群发消息
			intent.setClass(AddrListActivity.this, SendMessageActivity2.class);
			startActivity(intent);
			break;
		case R.id.sendNewDis://发表新讨论
			intent.setClass(AddrListActivity.this, SendDiscussActivity.class);
			startActivity(intent);
			break;
		case R.id.sao_sao://扫一扫
			intent.setClass(AddrListActivity.this, CaptureActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * One callback for all three request kinds, dispatched on the request URL carried in
	 * taskResult.what. A null result or a non-200 status only dismisses the progress dialog if one
	 * exists.
	 */
	@Override
	public void onTaskFinished(RequestTaskResult taskResult) {
		if (taskResult != null && taskResult.stateCode == HttpStatus.SC_OK) {
			if (taskResult.what.toString().equals("https://app-server.example/api/relation/friend_list.html")) {
				if (taskResult.retObj != null) {
					CacheIo cacheIo = new CacheIo();
					cacheIo.setUserId(StorageUtil.getToken(this));
					cacheIo.setPostUrl("https://app-server.example/api/relation/friend_list.html");
					// The reply is cached under token and URL first, and the lists are then parsed
					// from the cached content string, so the cache and the screen hold the same
					// data.
					if (taskResult.stateCode == HttpStatus.SC_OK) {
						cacheIo.setContent(taskResult.retObj.toString());// 缓存信息
						cacheDbT.insertCacheIo(cacheIo);
					}
					try {
						// optInt returns 0 when frined_invite is absent, which hides the badge;
						// for example, 3 shows "3" on the new-friend row.
						int count = new JSONObject(taskResult.retObj.toString())
								.optInt("frined_invite");
						if (count > 0) {
							newFriend.setText(String.valueOf(count));
							newFriend.setVisibility(View.VISIBLE);
						} else {
							newFriend.setVisibility(View.GONE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// Same split and sort as initData, applied to the fresh reply.
					SourceDateList.clear();
					SourceDateList.addAll((Collection<SortModel>) getParser().parse(
							cacheIo.getContent()));
					SourceDateListTile.clear();
					if (SourceDateList != null) {
						List<SortModel> list = new ArrayList<SortModel>();

						for (int i = 0; i < SourceDateList.size(); i++) {
							if (SourceDateList.get(i).getCommon().equals("1")) {
								SourceDateListTile.add(SourceDateList.get(i));
							} else {
								list.add(SourceDateList.get(i));
							}
						}
						SourceDateList.clear();
						SourceDateList.addAll(list);
						list.clear();
						Collections.sort(SourceDateList, new PinyinComparator());
						Collections.sort(SourceDateListTile,
								new PinyinComparator());// 根据a-z进行排序源数据
						adapter.notifyDataSetChanged();
						if (SourceDateListTile.size() <= 0) {
							changyongListTitle.setVisibility(View.GONE);
						} else {
							changyongListTitle.setVisibility(View.VISIBLE);
						}
						adapterTile.notifyDataSetChanged();

					}
				}
			} else if (taskResult.what.toString().equals(
					"https://app-server.example/api/relation/friend_common.html")) {// 设置常用联系人

				// Dismisses the dialog from setFocus. An errorcode of -1 counts as success;
				// friend_common 1 means the friend became common and any other value that the flag
				// was removed. Success calls postData so the lists regroup.
				progressDialog.dismiss();
				if (taskResult.retObj != null) {
					try {
						JSONObject jsonObject = new JSONObject(
								taskResult.retObj.toString());
						if (jsonObject.optLong("errorcode") == -1) {
							if (jsonObject.optLong("friend_common") == 1) { //增加
								showMessage("添加常用联系人成功");
							} else {
								showMessage("取消常用联系人成功");
							}
							postData();
						} else {
							showMessage("操作失败");
						}
					} catch (Exception e) {
						// A reply that cannot be parsed is reported with the same failure message
						// as a non-success errorcode.
						showMessage("操作失败");
					}

				}

			} else if (taskResult.what.toString().equals(
					"https://app-server.example/api/relation/friend_delete.html")) {// 删除联系人
				// Dismisses the dialog from deleteFocus and uses the same rule that errorcode -1
				// means success; on success postData reloads the list, and a parse exception shows
				// no message.
				progressDialog.dismiss();
				if (taskResult.retObj != null) {
					try {
						JSONObject jsonObject = new JSONObject(
								taskResult.retObj.toString());
						if (jsonObject.optLong("errorcode") == -1) {
							showMessage("删除联系人成功");
							postData();
						} else {
							showMessage("删除联系人失败");
						}
					} catch (Exception e) {
					}

				}
			}
		} else {
			// Only setFocus and deleteFocus create the dialog, so it can still be null when a
			// friend-list request fails.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}

	@Override
	public void onNetWorkError() {
		// Called for a network failure on any of the requests: dismisses the dialog if it exists
		// and shows the netexce string.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		showMessage(getString(R.string.netexce));
	}

	/**
	 * Given to both adapters in init; the friend id they pass goes straight to setFocus.
	 */
	public OnTounchFocus onTounchFocus = new OnTounchFocus() {

		@Override
		public void onTounched(String friend_id) {
			setFocus(friend_id);
		}
	};

	/**
	 * Shows a progress dialog, kept in progressDialog for onTaskFinished to dismiss, and posts
	 * user_id and friend_id to the common-contact endpoint. The request says nothing about adding
	 * or removing; the reply's friend_common field reports which happened.
	 */
	private void setFocus(String friend_id) {
		progressDialog = ProgressDialog
				.showDialog(AddrListActivity.this, "请稍候……");
		RequestTask task = new RequestTask(this, null);
		TaskParams params = new TaskParams();
		task.setTaskFinishListener(this);
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("user_id", StorageUtil
				.getToken(AddrListActivity.this)));
		param.add(new BasicNameValuePair("friend_id", friend_id));
		params.put("param", param);
		params.put("url",
				"https://app-server.example/api/relation/friend_common.html");
		params.put("httpmethod", "POST");
		task.execute(params);
	}

	/**
	 * Same request shape as setFocus but sent to the delete endpoint; DeletePopu's delete button
	 * calls it with the friend id captured at the long press.
	 */
	private void deleteFocus(String friend_id) {
		progressDialog = ProgressDialog.showDialog(AddrListActivity.this,
				"请稍候……");
		RequestTask task = new RequestTask(this, null);
		TaskParams params = new TaskParams();
		task.setTaskFinishListener(this);
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("user_id", StorageUtil
				.getToken(AddrListActivity.this)));
		param.add(new BasicNameValuePair("friend_id", friend_id));
		params.put("param", param);
		params.put("url",
				"https://app-server.example/api/relation/friend_delete.html");
		params.put("httpmethod", "POST");
		task.execute(params);
	}

	public OnItemLongClickListener itemLongClickListener = new OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// No position offset, because the header list has no header view.
			new DeletePopu(AddrListActivity.this, view, ((SortModel) adapterTile.getItem(
					position)).getFriendId());
			return true;
		}
	};

	/**
	 * Drop-down menu shown under parent as soon as it is constructed; each item starts its
	 * activity and then dismisses the popup. The empty BitmapDrawable background together with
	 * outside-touchable lets a tap outside close it.
	 */
	public class PopupWindows extends PopupWindow {

		public PopupWindows(Context mContext, View parent) {

			View view = View
					.inflate(mContext, R.layout.addrlist_popu, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));
			setWidth(LayoutParams.WRAP_CONTENT);
			setHeight(LayoutParams.WRAP_CONTENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAsDropDown(parent);
			update();

			View scanView = view.findViewById(R.id.saoYsao);
			scanView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {// 扫一扫
					Intent intent = new Intent(AddrListActivity.this,
							CaptureActivity.class);
					startActivity(intent);
					dismiss();
				}
			});

			View addFriendView = view.findViewById(R.id.yaoQingHao);
			addFriendView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {// 添加好友
					Intent intent = new Intent(AddrListActivity.this,
							AddFridendActivity.class);
					startActivity(intent);
					dismiss();
				}
			});

		}
	}

	/**
	 * Full-screen confirmation shown centred over parent when it is constructed: deleteView only
	 * closes it, and the delete button sends deleteFocus for the captured friend id and then
	 * closes.
	 */
	public class DeletePopu extends PopupWindow {

		public DeletePopu(Context mContext, View parent, final String friendId) {

			View view = View.inflate(mContext, R.layout.delet_popu, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));
			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.MATCH_PARENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.CENTER, 0, 0);
			update();

			RelativeLayout deleteView = (RelativeLayout) view
					.findViewById(R.id.deleteView);
			deleteView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {// 取消删除

					dismiss();
				}
			});

			RelativeLayout deleteButton = (RelativeLayout) view
					.findViewById(R.id.delete);
			deleteButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {// 删除
					deleteFocus(friendId);
					dismiss();
				}
			});

		}
	}

	@Override
	public void onPause() {
		// Ends the analytics page session that onResume started.
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName());
		MobclickAgent.onPause(this);
	}

}
