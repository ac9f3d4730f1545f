/*
 * Shows the user's office dashboard: unread badges, comment and message counts, a horizontal strip
 * of offices, and an office search. onCreate binds the views in init before initData draws the
 * account data cached from an earlier run, and onResume fetches fresh account data each time the
 * activity comes forward. Every request goes through RequestTask with this activity as listener,
 * and onTaskFinished picks its branch by matching taskResult.what against the request URL, so each
 * URL string must be identical in the request and in the dispatch. The progressDialog field is
 * shared by the open-office and search requests, and tapping an office in either list opens
 * WorkShowActivity.
 */
package com.gallanix.ppmall.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.devsmart.android.ui.HorizontalListView;
import com.gallanix.ppmall.BaseTabActivity;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.activity.discuss.DiscussActivity;
import com.gallanix.ppmall.activity.file.FileActivity;
import com.gallanix.ppmall.activity.io.Comment;
import com.gallanix.ppmall.activity.io.OfficeList;
import com.gallanix.ppmall.activity.message.LeaveMessageActivity;
import com.gallanix.ppmall.activity.work.WorkRoomSetingActivity;
import com.gallanix.ppmall.activity.work.WorkShowActivity;
import com.gallanix.ppmall.tools.db.cache.CacheIo;
import com.gallanix.ppmall.tools.model.ConstantData;
import com.gallanix.ppmall.tools.net.ITaskFinishListener;
import com.gallanix.ppmall.tools.net.RequestTask;
import com.gallanix.ppmall.tools.net.RequestTaskResult;
import com.gallanix.ppmall.tools.net.TaskParams;
import com.gallanix.ppmall.tools.utils.DisplayUtil;
import com.gallanix.ppmall.tools.utils.LogUtils;
import com.gallanix.ppmall.tools.utils.StorageUtil;
import com.gallanix.ppmall.tools.utils.StringUtils;
import com.gallanix.ppmall.tools.view.ProgressDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CenterActivity extends BaseTabActivity implements
		View.OnClickListener, ITaskFinishListener {

	
	private View fileBox;
	private View message;
	private View workSeting;
	private View discuss;
	private View openWorkRoom;
	private View workRoom;
	private Comment comment;
	private TextView taoLunNew;
	private TextView messageNew;
	private TextView fileBoxNum;
	private TextView photoLiuYanNum;
	private TextView wenZiMessageNum;
	private TextView liuYanNum;
	private HorizontalListView horizontalListView;
	/**
	 * Shared by reference with CenterAdapter, so setData changes it in place with clear and
	 * addAll; assigning a new list would leave the adapter showing the old one.
	 */
	private List<OfficeList> mDatas=new ArrayList<OfficeList>();
	private CenterAdapter adapter;
	private ImageView homeSearchBtn;
	private EditText searcEt;
	/**
	 * Set only by openOffice and getSearchOffice; getAccount and getPostImageUrl run without a
	 * dialog, so the error paths check it for null before dismissing.
	 */
	private ProgressDialog progressDialog;
	// 整个界面的布局
		private View popu_preant;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init must run before initData, because setData writes into the views and adapter that
		// init creates.
		setContentView(R.layout.activity_center);
		initUM();
		init();
		initData();
		
	}
	/**
	 * Draws the account response cached for this token and endpoint, so the screen has data before
	 * the refresh started in onResume returns; on a JSONException the views stay as laid out until
	 * that refresh arrives.
	 */
	private void initData() {
		JSONObject object;
		try {
			CacheIo cacheIo = new CacheIo();
			cacheIo.setUserId(StorageUtil.getToken(this));
			cacheIo.setPostUrl("https://api.example/api/office/info/account.html");
			cacheIo = cacheDbT.find(cacheIo);
			object = new JSONObject(cacheIo.getContent().toString());
			Gson commentGson = new Gson();
			comment = commentGson.fromJson(object.toString(), Comment.class);
			setData();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	private void init() {
		fileBox=findViewById(R.id.fileBox);
		message = findViewById(R.id.message);
		workSeting = findViewById(R.id.WorkSeting);
		discuss = findViewById(R.id.discuss);
		openWorkRoom = findViewById(R.id.openWorkRoom);
		workRoom=findViewById(R.id.workRoom);
		fileBox.setOnClickListener(this);
		message.setOnClickListener(this);
		workSeting.setOnClickListener(this);
		discuss.setOnClickListener(this);
		openWorkRoom.setOnClickListener(this);
		horizontalListView=(HorizontalListView) findViewById(R.id.listview);
		// The adapter gets the same mDatas instance that setData later refills.
		adapter = new CenterAdapter(this,mDatas);
		horizontalListView.setAdapter(adapter);
		horizontalListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Opens the office in mode 0 and passes the id and name under the keys
						// officeId and officeName, inside an extra named bundle; the search popup
						// builds the same intent.
						Intent intent = new Intent(CenterActivity.this,WorkShowActivity.class);
						Bundle bundle=new Bundle();
						bundle.putSerializable("mode",0);
						bundle.putSerializable("officeId",mDatas.get(position).getOffice_id());
						bundle.putSerializable("officeName",mDatas.get(position).getOffice_name());
						intent.putExtra("bundle", bundle);
						startActivity(intent);
					}
				});
		
		// An empty saved office id means the user has no office yet, so the open button is shown
		// instead of the work-room panel; a successful open in onTaskFinished switches them.
		if (StorageUtil.getUserOffice(this).equals("")) {
			openWorkRoom.setVisibility(View.VISIBLE);
			workRoom.setVisibility(View.GONE);
		}else{
			workRoom.setVisibility(View.VISIBLE);
			openWorkRoom.setVisibility(View.GONE);
		}
		taoLunNew=(TextView) findViewById(R.id.taoLunNew);
		messageNew=(TextView) findViewById(R.id.messageNew);
		photoLiuYanNum=(TextView) findViewById(R.id.photoLiuYanNum);
		wenZiMessageNum=(TextView) findViewById(R.id.wenZiMessageNum);
		liuYanNum=(TextView) findViewById(R.id.liuYanNum);
		fileBoxNum=(TextView) findViewById(R.id.fileBoxNum);
		popu_preant=findViewById(R.id.popu_preant);
		
		searcEt = (EditText) findViewById(R.id.searcEt);
		homeSearchBtn = (ImageView) findViewById(R.id.homeSearchBtn);
		homeSearchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is trimmed first, so input made only of spaces is refused like empty
				// input.
				String key_word = searcEt.getText().toString().trim();
					if (StringUtils.isEmpty(key_word)) {
					showMessage("办公室不能为空！");
				}else{
				getSearchOffice(key_word);
				}
			}
		});
		
		searcEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean flag = false;
						// Reacts both to the keyboard's search action and to an Enter key event;
						// event may be null for keyboard actions, hence the check. Returning true
						// tells the framework the action was handled.
						if (actionId == EditorInfo.IME_ACTION_SEARCH
								|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
							String key_word = searcEt.getText().toString().trim();
							if (StringUtils.isEmpty(key_word)) {
								showMessage("办公室不能为空！");
							}else{
							getSearchOffice(key_word);
							}
							flag = true;
						}
						return flag;
					}
				});
		
	}
	/**
	 * A badge is shown only when its flag is exactly "1"; any other value hides it. The counts are
	 * passed to setText as strings. The adapter is notified even when the office list is null, in
	 * which case the previous entries stay.
	 */
	private void setData() {
		if (comment!=null) {
			if(comment.getComment_new().equals("1")){
				taoLunNew.setVisibility(View.VISIBLE);
			}else{
				taoLunNew.setVisibility(View.GONE);
			}
			
			if(comment.getLeave_new().equals("1")){
			messageNew.setVisibility(View.VISIBLE);
			}else{
				messageNew.setVisibility(View.GONE);
			}
			
			photoLiuYanNum.setText(comment.getComment_image_number());
			wenZiMessageNum.setText(comment.getComment_number());
			liuYanNum.setText(comment.getLeave_number());
			if (comment.getOffice_list() != null) {
				mDatas.clear();
				mDatas.addAll(comment.getOffice_list());
			}
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Logs the screen size, lets update checks run on any network, turns off the analytics
	 * library's automatic page tracking because onResume and onPause record pages by hand, then
	 * starts the request for the image URL.
	 */
	private void initUM() {
		LogUtils.e(LogUtils.LogAuthor.AUTHOR, DisplayUtil.getDisplayheightPixels(this)+"*"+DisplayUtil.getDisplayWidthPixels(this));
		UmengUpdateAgent.update(this);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(false); // 禁止默认的页面统计方式
		MobclickAgent.updateOnlineConfig(this);
		getPostImageUrl();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including the first one straight after onCreate, so counts refresh
		// when the user returns from a child screen.
		getAccount();
		MobclickAgent.onPageStart(getLocalClassName()); 
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getLocalClassName()); 
		MobclickAgent.onPause(this);
	}
	@Override
	public void onClick(View v) {
		// One intent serves every case; the open-office case makes a network request and does not
		// use it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.openWorkRoom:
			openOffice();
			break;
		case R.id.WorkSeting:
			intent.setClass(this, WorkRoomSetingActivity.class);
			startActivity(intent);
			break;
		case R.id.discuss:
			intent.setClass(this, DiscussActivity.class);
			startActivity(intent);
			break;
		case R.id.message:
			intent.setClass(this, LeaveMessageActivity.class);
			startActivity(intent);
			break;
		case R.id.fileBox:
			intent.setClass(this, FileActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	
	
	
	/**
	 * Posts the user token; the reply is handled in the office-open branch of onTaskFinished.
	 */
	private void openOffice() {
		progressDialog = ProgressDialog.showDialog(this, getString(R.string.withing));
		RequestTask task = new RequestTask(this, null);
		TaskParams params = new TaskParams();
		task.setTaskFinishListener(this);
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("user_id", StorageUtil.getToken(this)));
		params.put("param", param);
		params.put("url", "https://api.example/api/office/setting/office_open.html");
		params.put("httpmethod", "POST");
		task.execute(params);

	}
	
	
	/**
	 * Posts the token and keyword; results arrive in the search branch of onTaskFinished, which
	 * shows them in a popup.
	 */
	private void getSearchOffice(String key_word) {
		progressDialog = ProgressDialog.showDialog(this, getString(R.string.withing));
		RequestTask task = new RequestTask(this, null);
		TaskParams params = new TaskParams();
		task.setTaskFinishListener(this);
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("user_id", StorageUtil.getToken(this)));
		param.add(new BasicNameValuePair("key_word", key_word));
		params.put("param", param);
		params.put("url", "https://api.example/api/office/visit/search.html");
		params.put("httpmethod", "POST");
		task.execute(params);
	}
	
	/**
	 * The reply is cached and drawn in the account branch of onTaskFinished.
	 */
	private void getAccount() {
		RequestTask task = new RequestTask(this, null);
		TaskParams params = new TaskParams();
		task.setTaskFinishListener(this);
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("user_id", StorageUtil.getToken(this)));
		params.put("param", param);
		params.put("url", "https://api.example/api/office/info/account.html");
		params.put("httpmethod", "POST");
		task.execute(params);
	}
	
	
	/**
	 * The reply's url_detail goes into the static ConstantData.postImageUrl, where other code can
	 * read it.
	 */
	private void getPostImageUrl() {
		RequestTask task = new RequestTask(this, null);
		TaskParams params = new TaskParams();
		task.setTaskFinishListener(this);
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("user_id", StorageUtil.getToken(this)));
		param.add(new BasicNameValuePair("url_mold", "5"));
		params.put("param", param);
		params.put("url", "https://api.example/api_v2/system/url_get.html");
		params.put("httpmethod", "POST");
		task.execute(params);
	}
	
	@Override
	public void onTaskFinished(RequestTaskResult taskResult) {
		// A null result or any status other than 200 only closes a pending dialog and returns,
		// with no message to the user.
		if (null == taskResult || taskResult.stateCode != HttpStatus.SC_OK) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			return;
		}
		if (taskResult.what.toString().equals("https://api.example/api/office/setting/office_open.html")) {
			progressDialog.dismiss();
			try  {
				JSONObject jsonObject=new JSONObject(taskResult.retObj.toString());
				// An errorcode of -1 is treated as success in every branch here.
				if(jsonObject.optLong("errorcode")==-1){
					StorageUtil.saveUserOffice(this, jsonObject.optString("office_id"));
					// Swaps the panels without reloading, matching the check init makes against
					// the saved office id.
					openWorkRoom.setVisibility(View.GONE);
					workRoom.setVisibility(View.VISIBLE);
				}else{
					showMessage("开启办公室失败！");
				}
			} catch (Exception e) {
				
			}
			
		}else if (taskResult.what.toString().equals("https://api.example/api_v2/system/url_get.html")) {
			if(taskResult.retObj=="")
				showMessage("app发生异常，请重启app！");
			else
			try {
				JSONObject object=new JSONObject(taskResult.retObj.toString());
				if(object.optInt("errorcode")==-1){
					ConstantData.postImageUrl=object.optString("url_detail");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
			
		}else if (taskResult.what.toString().equals("https://api.example/api/office/info/account.html")) {
//			获取的数据存入本地缓存
			
			CacheIo cacheIo = new CacheIo();
			cacheIo.setUserId(StorageUtil.getToken(this));
			cacheIo.setPostUrl("https://api.example/api/office/info/account.html");
			cacheIo.setContent(taskResult.retObj.toString());
			cacheDbT.insert(cacheIo);
			try  {
				JSONObject jsonObject=new JSONObject(taskResult.retObj.toString());
				Gson commentGson = new Gson();
				// comment is replaced whatever the errorcode is, but the views are redrawn only on
				// success.
				comment = commentGson.fromJson(jsonObject.toString(),
						Comment.class);
				if(jsonObject.optLong("errorcode")==-1){
					setData();
				}
				
			} catch (Exception e) {
				
			}
			
		}else if (taskResult.what.toString().equals("https://api.example/api/office/visit/search.html")) {
			progressDialog.dismiss();
			try  {
				JSONObject jsonObject=new JSONObject(taskResult.retObj.toString());
				if(jsonObject.optLong("errorcode")==-1){
				List<OfficeList> ios ;
				// The list comes as a JSON string inside the reply and is parsed with a TypeToken
				// for the generic type; when ios is null neither branch below runs and nothing is
				// shown.
				ios=new Gson().fromJson(jsonObject.optString("office_list"),new TypeToken<List<OfficeList>>() {
				}.getType());
				if(ios!=null && ios.size()<=0){
				//没有查找到相关办公室
					showMessage("为查找到相关办公室");
				}else if (ios!=null && ios.size()>0){
					// The constructor shows the popup itself, so no reference is kept.
					new PopupWindows(this,popu_preant,ios);
				}
				
				}else {
					showMessage("未查找到相关办公室");
				}
			} catch (Exception e) {
				
			}
		}
	}
	@Override
	public void onNetWorkError() {
		// Used for both dialog and background requests, so the dialog is closed only if one
		// exists.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		showMessage(getString(R.string.netexce));
	}
	
	 /**
	  * Declared as an inner class so its item listener can call startActivity on the enclosing
	  * activity.
	  */
	 public class PopupWindows extends PopupWindow {

	        public PopupWindows(final Context mContext, View parent, final List<OfficeList> ios) {

	            View view = View.inflate(mContext, R.layout.search_office_popu_list, null);
	            view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
	            setWidth(LayoutParams.MATCH_PARENT);
	            setHeight(LayoutParams.WRAP_CONTENT);
	            // The background drawable is set along with outside touch so that a tap outside
	            // can dismiss the popup.
	            setBackgroundDrawable(new BitmapDrawable());
	            setFocusable(true);
	            setOutsideTouchable(true);
	            setContentView(view);
	            // The popup is shown before its list gets an adapter; update() at the end applies
	            // the final state.
	            showAsDropDown(parent);
	            final ListView listView = (ListView) view.findViewById(R.id.listView);
		        CenterPopuAdapter adapter = new CenterPopuAdapter(mContext,ios);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(CenterActivity.this,WorkShowActivity.class);
						Bundle bundle=new Bundle();
						bundle.putSerializable("mode",0);
						// Reads from the search results passed in, not from mDatas, so positions
						// match the popup's list.
						bundle.putSerializable("officeId",ios.get(position).getOffice_id());
						bundle.putSerializable("officeName",ios.get(position).getOffice_name());
						intent.putExtra("bundle", bundle);
						startActivity(intent);
						
					}
				});
	            update();

	        }

	      

	    }
}
