/*
 * Lets the user look up another user by mobile number and send them a friend request. Tapping
 * editUp swaps it for a search field with the keyboard open; the search key or Enter validates the
 * number and posts a search, and the clear action collapses the field again. Results are parsed
 * with the parser registered in userSearch, sorted by PinyinComparator and passed to
 * PhoneAddrListViewAdapter. The adapter's add callback then posts a friend request for the tapped
 * number. Both replies arrive in onTaskFinished, which branches on taskResult.what.
 */
package com.gallanix.ppmall.activity.addrlist;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.gallanix.ppmall.BaseTitleActivity;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.tools.model.NewFriendSortModelParser;
import com.gallanix.ppmall.tools.net.ITaskFinishListener;
import com.gallanix.ppmall.tools.net.RequestTask;
import com.gallanix.ppmall.tools.net.RequestTaskResult;
import com.gallanix.ppmall.tools.net.TaskParams;
import com.gallanix.ppmall.tools.sort.PinyinComparator;
import com.gallanix.ppmall.tools.utils.StorageUtil;
import com.gallanix.ppmall.tools.utils.StringUtils;
import com.gallanix.ppmall.tools.view.ProgressDialog;
import com.gallanix.ppmall.tools.view.addrlist.ClearEditText;
import com.umeng.analytics.MobclickAgent;
import com.zbar.lib.CaptureActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AddFridendActivity extends BaseTitleActivity implements ITaskFinishListener{

	private View addrFriend;
	private View editUp;
	private ProgressDialog progressDialog;
	private ListView AddrFriendList;
	/**
	 * Starts empty and is handed to the adapter; search results reach the screen through
	 * adapter.updateListView in onTaskFinished.
	 */
	private List<SortModel> addrListIos = new ArrayList<SortModel>();;
	private ClearEditText mClearEditText;
	private PhoneAddrListViewAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_fridend);
		initTitle();
		init();
	}

	private void init() {
		addrFriend = findViewById(R.id.AddrFriend);
		addrFriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddFridendActivity.this,CaptureActivity.class);
				startActivity(intent);
			}
		});
		editUp = findViewById(R.id.editUp);
		editUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field is made focusable in touch mode before requestFocus, because
				// requestFocus has no effect on a view that cannot take focus.
				mClearEditText.setVisibility(View.VISIBLE);
				mClearEditText.setFocusable(true);
				mClearEditText.setFocusableInTouchMode(true);
				mClearEditText.requestFocus();
				StringUtils.showInputMethod(mClearEditText, AddFridendActivity.this);
				
				mClearEditText.setVisibility(View.VISIBLE);
				editUp.setVisibility(View.GONE);
			}
		});
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		mClearEditText.setOnClickClear(new ClearEditText.OnClickClear() {
			
			@Override
			public void onClear() {
				// Undoes the editUp handler: hides the field, shows editUp again and closes the
				// keyboard.
				mClearEditText.setVisibility(View.GONE);
				editUp.setVisibility(View.VISIBLE);
				StringUtils.hideInputMethod(mClearEditText, AddFridendActivity.this);
			}
		});
		mClearEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		mClearEditText.setOnEditorActionListener(new  TextView.OnEditorActionListener()  {
           
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// 点击搜索键或回车键时查找用户
				if ( actionId == EditorInfo.IME_ACTION_SEARCH 
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) ){ 
                // IME actions may pass a null KeyEvent, so event is null-checked before its key
                // code is read. The text is trimmed, so a field holding only spaces counts as
                // empty in userSearch.
                userSearch(mClearEditText.getText().toString().trim());
                StringUtils.hideInputMethod(mClearEditText, AddFridendActivity.this);
                return true;      
            }
            return false;      
        }
     });
		AddrFriendList = (ListView) findViewById(R.id.AddrFriendList);
		adapter = new PhoneAddrListViewAdapter(addrListIos, this);
		AddrFriendList.setAdapter(adapter);
		adapter.setOnTounchAdd(new PhoneAddrListViewAdapter.OnTounchAdd() {
			@Override
			public void onTounchedAdd(String phoneNum) {
				// The adapter supplies the number of the tapped row, which goes straight into a
				// friend request.
				addPhoneNum(phoneNum);
			}
			@Override
			public void onTounchedAccept(String friendId) {
			}
		});
	}
	/**
	 * 初始化组件
	 */
	private void initTitle() {
		View leftView = View.inflate(this, R.layout.vw_generic_title_back, null);
		setTitleLeft(leftView);
		setTitleMiddle("添加好友");
	}

	@Override
	public void onClickLeft() {
		// The keyboard is closed before finishing so it does not stay open over the previous
		// screen.
		StringUtils.hideInputMethod(mClearEditText, AddFridendActivity.this);
		finish();
	}
	/**
	 * 查找用户
	 * 
	 * @param search_key
	 */
	private void userSearch(String search_key) {

		// Checks run in this order: "" or spaces give the empty-key message, "abc" gives the
		// phone-format message, and only a string that StringUtils.isPhone accepts reaches the
		// request.
		if(StringUtils.isEmpty(search_key))
		{
			showMessage("搜索数据不能为空！");
		}
		else if(!StringUtils.isPhone(search_key))
		{
			showMessage("请输入正确的手机号码！");
		} else {
			// The dialog is shown only when a request is actually sent; the dismiss at the top of
			// onTaskFinished and onNetWorkError closes it.
			progressDialog = ProgressDialog.showDialog(this, "请稍候……");
			RequestTask task = new RequestTask(this, null);
			TaskParams params = new TaskParams();
			task.setTaskFinishListener(this);
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("search_mold", "2"));
			param.add(new BasicNameValuePair("search_key", search_key));
			params.put("param", param);
			params.put("url", "https://api.shop.example/api/relation/user_search.html");
			params.put("httpmethod", "POST");
			task.execute(params);
			// Registers the parser that onTaskFinished gets back through getParser to turn the
			// search reply into SortModel rows.
			setParser(new NewFriendSortModelParser(SortModel.class));
		}
	}
	/**
	 * 发送电话号
	 * @param mobile_number
	 */
	private void addPhoneNum(String mobile_number) {
		progressDialog = ProgressDialog.showDialog(this, "请稍候……");
		RequestTask task = new RequestTask(this, null);
		TaskParams params = new TaskParams();
		task.setTaskFinishListener(this);
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("user_id", StorageUtil.getToken(this)));
		param.add(new BasicNameValuePair("mobile_number", mobile_number));
		params.put("param", param);
		params.put("url", "https://api.shop.example/api/relation/friend_apply_mobile.html");
		params.put("httpmethod", "POST");
		task.execute(params);
	}

	@Override
	public void onTaskFinished(RequestTaskResult taskResult) {
		// Dismissed before any check, so the dialog closes even for a null, non-200 or unmatched
		// result.
		progressDialog.dismiss();
		if (taskResult != null) {
			if (taskResult.stateCode == HttpStatus.SC_OK) {
				if (taskResult.what.toString()
						.equals("https://api.shop.example/api/relation/user_search.html")) {
					if (taskResult.retObj != null) {
						try {
							JSONObject obj = new JSONObject(taskResult.retObj
									.toString());
							// Only errorcode -1 fills the list. Code 21 reports a bad keyword
							// format, and any other code, including the 0 that optInt gives for a
							// missing field, reports a failed search and leaves the current list
							// unchanged.
							if (obj.optInt("errorcode") == -1) {
								List<SortModel> filterDateList = new ArrayList<SortModel>();
								filterDateList
										.addAll((Collection<SortModel>) getParser()
												.parse(taskResult.retObj
														.toString()));
								// The list is sorted in place by PinyinComparator before the
								// adapter receives it.
								Collections.sort(filterDateList,
										new PinyinComparator());
								adapter.updateListView(filterDateList);
							} else if (obj.optInt("errorcode") == 21) {
								showMessage("关键词的格式格式不正确!");
							} else {
								showMessage("搜索失败！");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				} else if (taskResult.what.toString().equals(
						"https://api.shop.example/api/relation/friend_apply_mobile.html")) {
					if (taskResult.retObj != null) {
						try {
							JSONObject obj = new JSONObject(taskResult.retObj
									.toString());
							// Replies map as follows: -1 is success, 30 means the person is
							// already a friend, 40 means you cannot add yourself. Anything else,
							// including a missing code read as 0, shows a generic failure.
							switch (obj.optInt("errorcode")) {
							case -1:
								showMessage("操作成功！");
								break;
							case 30:
								showMessage("对方已经是你好友了！！");
								break;
							case 40:
								showMessage("不能添加自己！");
								break;
							default:
								showMessage("操作失败！");
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	@Override
	public void onNetWorkError() {
		progressDialog.dismiss();
		showMessage(this.getString(R.string.netexce));
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
