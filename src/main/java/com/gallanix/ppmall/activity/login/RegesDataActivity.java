/*
 * Final registration step: takes the phone number and invitation code from the launching intent,
 * collects a name and a password typed twice, and posts all four to the account-create endpoint.
 * If the reply has the success code and a positive user_id, it saves the name, the phone number
 * and that id as the token, resumes push work and opens MainActivity. Otherwise it shows a message
 * for the returned error code. Close, back and the back key return to RegestActivity, while the
 * login link opens LoginActivity.
 */
package com.gallanix.ppmall.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.gallanix.ppmall.BaseActivity;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.activity.MainActivity;
import com.gallanix.ppmall.activity.me.WebViewActivity;
import com.gallanix.ppmall.tools.net.ITaskFinishListener;
import com.gallanix.ppmall.tools.net.RequestTask;
import com.gallanix.ppmall.tools.net.RequestTaskResult;
import com.gallanix.ppmall.tools.net.TaskParams;
import com.gallanix.ppmall.tools.utils.StorageUtil;
import com.gallanix.ppmall.tools.utils.StringUtils;
import com.gallanix.ppmall.tools.view.ProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegesDataActivity extends BaseActivity implements View.OnClickListener, ITaskFinishListener {
	private TextView backGetPwdTv, loginTv, login_closTv;
	private EditText username, pwd, okpwd;
	private Button postData;
	
	private ProgressDialog progressDialog;
	
	/**
	 * Both come from the launching intent, default to an empty string when the extra is absent,
	 * and are sent unchanged with the request.
	 */
	private String phoneNum;
	private String invitationNum;
	/**
	 * Kept in a field because onTaskFinished saves it after a successful registration.
	 */
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activit_regist_data);
		init();

	}

	private void init() {
		
		// The launching intent must carry an extras bundle, since getExtras() is dereferenced
		// directly.
		phoneNum = getIntent().getExtras().getString("phoneNum", "");
		invitationNum = getIntent().getExtras().getString("invit", "");
		backGetPwdTv = (TextView) findViewById(R.id.backGetPwd);
		loginTv = (TextView) findViewById(R.id.login);
		login_closTv = (TextView) findViewById(R.id.login_clos);
		backGetPwdTv.setOnClickListener(this);
		loginTv.setOnClickListener(this);
		login_closTv.setOnClickListener(this);

		username = (EditText) findViewById(R.id.username);
		pwd = (EditText) findViewById(R.id.pwd);
		okpwd = (EditText) findViewById(R.id.okpwd);
		postData = (Button) findViewById(R.id.postData);
		postData.setOnClickListener(this);
		
		TextView userNotAgr = (TextView) findViewById(R.id.userNotAgr);
		userNotAgr.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegesDataActivity.this,WebViewActivity.class);
				intent.putExtra("mode", 3);
				startActivity(intent);
			}
		});
	}

	private void postUser() {
		name = username.getText().toString().trim();
		String password = pwd.getText().toString().trim();
		String passwordOk = okpwd.getText().toString().trim();
		// Validation stops at the first failed check, in this order: empty name, empty password,
		// under six characters, then a mismatch. For example, "abc12" fails on length before the
		// confirmation is compared.
		if (StringUtils.isEmpty(name)) {
			showMessage("姓名不能为空");
		} else if(StringUtils.isEmpty(password)){
			showMessage("密码不能为空");
		} else if(password.length()<6){
			showMessage("密码不能少于6位");
		}else if(!password.equals(passwordOk)){
			showMessage("两次密码不一致！");
		}else {
			// No parser is passed, so onTaskFinished parses retObj's string form as JSON itself.
			RequestTask task = new RequestTask(this, null);
			TaskParams params = new TaskParams();
			task.setTaskFinishListener(this);
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("user_mobile", phoneNum));
			param.add(new BasicNameValuePair("invite_code",invitationNum));
			param.add(new BasicNameValuePair("user_password",password));
			param.add(new BasicNameValuePair("user_name",name));
			params.put("param", param);
			params.put("url", "https://shop-api.example/api/account/create.html");
			params.put("httpmethod", "POST");
			task.execute(params);
			progressDialog = ProgressDialog.showDialog(this,getString(R.string.withing));
		}

	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		// Close and back-to-previous both restart RegestActivity and finish this screen, showing
		// the earlier step again.
		case R.id.login_clos:
			intent.setClass(this, RegestActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.backGetPwd:
			intent.setClass(this, RegestActivity.class);
			startActivity(intent);
			finish();

			break;
		case R.id.login:
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.postData:
			postUser();

		}

	}
	@Override
	public void onTaskFinished(RequestTaskResult taskResult) {
		// The dialog is dismissed first, so it closes whatever the outcome, including non-200
		// results that show no message.
		progressDialog.dismiss();
		if (taskResult != null && taskResult.stateCode == HttpStatus.SC_OK) {
			if(taskResult.what.toString().equals("https://shop-api.example/api/account/create.html")){
	        	try {
	        		JSONObject jsonObject = new JSONObject(taskResult.retObj.toString());
	        		if(jsonObject.optInt("errorcode") == -1){
	        			// optInt returns 0 when user_id is missing or not a number, so a success
	        			// code without a valid id still reports failure.
	        			if (jsonObject.optInt("user_id") > 0) {
	        				StorageUtil.saveName(this, name);
	        				StorageUtil.savePhoneNum(this, phoneNum);
	        				// The returned user_id is what gets stored as the token.
	        				StorageUtil.saveToken(this, jsonObject.optString("user_id"));
	        				Intent intent = new Intent(RegesDataActivity.this,MainActivity.class);
	        				startActivity(intent);
	        				PushManager.resumeWork(getApplicationContext());
	        				finish();
	        			} else {
	        				showMessage("注册失败");
	        			}
	        		}else if(jsonObject.optInt("errorcode") == 21){
	        			showMessage("密码格式不正确！");
	        		}else if(jsonObject.optInt("errorcode") == 11){
	        			showMessage("手机号码格式不正确！");
	        		}else if(jsonObject.optInt("errorcode") == 31){
	        			showMessage("用户名格式不正确！");
	        		}else{
	        			showMessage("注册失败");
	        		}
				} catch (JSONException e) {
					e.printStackTrace();
				}
	        }
	       
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back restarts RegestActivity; false is returned for every key, back included.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setClass(this, RegestActivity.class);
			startActivity(intent);
			finish();
		}
		return false;
	}

	@Override
	public void onNetWorkError() {
		showMessage(getString(R.string.netexce));
	}
}
