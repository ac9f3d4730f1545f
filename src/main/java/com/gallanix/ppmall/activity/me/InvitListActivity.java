/*
 * Shows the users the current user has invited, loading the list from the server once when the
 * screen opens. The reply body is cached under the user token and the request URL. When a reply is
 * not an HTTP 200 for that URL, the cached copy is shown instead. Parsing uses the parser set in
 * postData, and the results are copied into the list the adapter already holds.
 */
package com.gallanix.ppmall.activity.me;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.gallanix.ppmall.BaseTitleActivity;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.io.UserInfro;
import com.gallanix.ppmall.tools.db.cache.CacheIo;
import com.gallanix.ppmall.tools.model.InvitUserInfroParser;
import com.gallanix.ppmall.tools.net.ITaskFinishListener;
import com.gallanix.ppmall.tools.net.RequestTask;
import com.gallanix.ppmall.tools.net.RequestTaskResult;
import com.gallanix.ppmall.tools.net.TaskParams;
import com.gallanix.ppmall.tools.utils.StorageUtil;
import com.gallanix.ppmall.tools.view.ProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class InvitListActivity extends BaseTitleActivity implements
		ITaskFinishListener {

	/**
	 * The adapter is given this same list instance, so the list is cleared and refilled rather
	 * than replaced.
	 */
	private List<UserInfro> list=new ArrayList<UserInfro>();
	private ProgressDialog progressDialog;
	private ListView invitList;
	private InvitListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invit_list);
		initTile();
		// init must run before postData so the adapter exists when the reply arrives.
		init();
		postData();
	}

	private void init() {
		adapter = new InvitListAdapter(this, list);
		invitList = (ListView) findViewById(R.id.invitList);
		invitList.setAdapter(adapter);
	}

	private void postData() {
		RequestTask task = new RequestTask(this, null);
		TaskParams params = new TaskParams();
		task.setTaskFinishListener(this);
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("user_id", StorageUtil
				.getToken(this)));
		params.put("param", param);
		params.put("url", "https://api.shop.example/api/relation/invite_list.html");
		params.put("httpmethod", "POST");
		task.execute(params);
		progressDialog = ProgressDialog.showDialog(this,
				getString(R.string.withing));
		// onTaskFinished reads this parser back through getParser.
		setParser(new InvitUserInfroParser(UserInfro.class));
	}

	private void initTile() {
		setTitleMiddle("邀请成功列表");
		View leftView = View.inflate(this, R.layout.vw_generic_title_back, null);
		this.setTitleLeft(leftView);
	}

	@Override
	public void onClickLeft() {
		this.finish();
	}

	@Override
	public void onTaskFinished(RequestTaskResult taskResult) {
		progressDialog.dismiss();
		CacheIo cacheIo = new CacheIo();
		cacheIo.setUserId(StorageUtil.getToken(this));
		cacheIo.setPostUrl("https://api.shop.example/api/relation/invite_list.html");
		// A null result leaves the list unchanged.
		if (taskResult != null) {
			// Store a fresh response in the cache, otherwise fall back to the cached one
			if (taskResult.stateCode == HttpStatus.SC_OK
					&& taskResult.what.toString().equals("https://api.shop.example/api/relation/invite_list.html")) {
					cacheIo.setContent(taskResult.retObj.toString());
					cacheDbT.insertCacheIo(cacheIo);
			}else{
				cacheIo=cacheDbT.find(cacheIo);
			}
			// Both branches end here, parsing whatever content cacheIo now holds and refreshing
			// the view.
			list.clear();
			list.addAll((Collection) getParser().parse(cacheIo.getContent()));
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onNetWorkError() {
		showMessage(getString(R.string.netexce));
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
