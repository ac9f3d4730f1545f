/*
 * Shows the user's comment messages, reloading them from the server each time the screen resumes,
 * and lets the title's right button mark them all read. Both requests go through RequestTask with
 * this activity as listener, and onTaskFinished tells the replies apart by comparing
 * taskResult.what with each request URL. Tapping a message opens ChatActivity for type 1 or
 * PictureDetailsActivity for types 2 and 3, carrying its comment and link ids.
 */
package com.gallanix.ppmall.activity.discuss_2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gallanix.ppmall.BaseActivity;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.activity.discuss_2.io.MsgList;
import com.gallanix.ppmall.tools.net.ITaskFinishListener;
import com.gallanix.ppmall.tools.net.RequestTask;
import com.gallanix.ppmall.tools.net.RequestTaskResult;
import com.gallanix.ppmall.tools.net.TaskParams;
import com.gallanix.ppmall.tools.utils.StorageUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @name: ChatMessageActivity 消息部分的实现（标记已读根据不同类型消息跳转到不同页面）
 */
public class ChatMessageActivity extends BaseActivity implements View.OnClickListener, ITaskFinishListener{

	private View fl_title_left;
	private View fl_title_right;

	/**
	 * Shared with the adapter and only changed in place with clear and addAll, so the adapter
	 * keeps seeing the same list.
	 */
	private List<MsgList> mDatas = new ArrayList<MsgList>();// 数据
	private ListView mListView;// 显示消息的ListView
	private ChatMessageListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_message);
		init();
		initTitle();
	}

	@Override
	protected void onResume() {
		// Runs on every resume, so returning from a details page refreshes the list.
		getMessate();
		super.onResume();
		MobclickAgent.onResume(this);
	}

    //右侧一键设置已读按钮
	private void initTitle() {
		fl_title_left = findViewById(R.id.fl_title_left);
		fl_title_left.setOnClickListener(this);
		fl_title_right = findViewById(R.id.fl_title_right);
		fl_title_right.setOnClickListener(this);
	}

	private void init() {
		mListView = (ListView) findViewById(R.id.listView);
		adapter = new ChatMessageListAdapter(this, mDatas);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("comment_id", mDatas.get(position).getMsg_comment_id());
                bundle.putInt("link_id", mDatas.get(position).getLink_id());
				// The ids travel in a Bundle nested under the extra key bundle, not as top-level
				// extras.
				intent.putExtra("bundle", bundle);
				switch (mDatas.get(position).getMsg_type()) {  //消息类型，1.修改说明，2： 版本提示 3. 留言提示
				case 1:  // 修改说明
					intent.setClass(ChatMessageActivity.this, ChatActivity.class);
					break;
				case 2: // 版本提示
					intent.setClass(ChatMessageActivity.this, PictureDetailsActivity.class);
					break;
				case 3: // 留言提示
					intent.setClass(ChatMessageActivity.this, PictureDetailsActivity.class);
					break;
				}
				startActivity(intent);
			}
		});
	}


    //获取消息列表
	private void getMessate() {
		RequestTask requestTask = new RequestTask(this, null);
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("user_id", StorageUtil.getToken(this)));// 用户id

		TaskParams params = new TaskParams();
		// This URL also identifies the reply in onTaskFinished, so both strings must match
		// exactly.
		params.put("url", "https://api.example/api_v2/comment/new_list.html");
		params.put("httpmethod", "POST");
		params.put("param", param);
		requestTask.setTaskFinishListener(this);
		requestTask.execute(params);
	}

    //一键标记消息为已读
	private void setMessate() {
		RequestTask requestTask = new RequestTask(this, null);
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("user_id", StorageUtil.getToken(this)));

		TaskParams params = new TaskParams();
		// Must match the set_read URL checked in onTaskFinished, or the reply is ignored.
		params.put("url", "https://api.example/api_v2/comment/set_read.html");
		params.put("httpmethod", "POST");
		params.put("param", param);
		requestTask.setTaskFinishListener(this);
		requestTask.execute(params);
	}

	@Override
	public void onClick(View v) {
		// The right title button marks everything read; the left one closes the screen.
		switch (v.getId()) {
		case R.id.fl_title_right:
			setMessate();
			break;

		case R.id.fl_title_left:
			finish();
			break;
		}
	}

	@Override
	public void onTaskFinished(RequestTaskResult taskResult) {
		// A null result or any status other than 200 is dropped without feedback.
		if (taskResult != null
				&& taskResult.stateCode == HttpStatus.SC_OK) { // 请求网络成功
			if (taskResult.what.toString().equals("https://api.example/api_v2/comment/new_list.html")) {
				try {
					JSONObject jsonobj = new JSONObject(taskResult.retObj.toString());
					// Only errorcode -1 counts as success; any other code leaves the list as it
					// was.
					if(jsonobj.optInt("errorcode")==-1){
						// Gson gives null when msg_list is missing or null: no messages.
						List<MsgList> msgLists = new Gson().fromJson(jsonobj.optString("msg_list"), new TypeToken<List<MsgList>>() {}.getType());
						// The list is cleared before adding, so a successful reply replaces rather
						// than appends; a null parse result leaves it empty.
						mDatas.clear();
						if (msgLists != null) {
							mDatas.addAll(msgLists);
						}
						adapter.notifyDataSetChanged();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(taskResult.what.toString().equals("https://api.example/api_v2/comment/set_read.html")){
				try {
					JSONObject jsonobj = new JSONObject(taskResult.retObj.toString());
					if(jsonobj.optInt("errorcode")==-1){
						// After marking all read, the local list is emptied without asking the
						// server again.
						mDatas.clear();
						adapter.notifyDataSetChanged();
						showMessage("操作成功");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} }
	}

	@Override
	public void onNetWorkError() {
		// Network failures only show a message; the list keeps its current contents.
		showMessage(getString(R.string.netexce));
	}


	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
