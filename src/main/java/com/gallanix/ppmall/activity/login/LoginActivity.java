/*
 * Login screen that validates the typed phone number and password, posts them to the login
 * endpoint, and on a success code saves the returned user info, resumes push work and closes. The
 * validating loging() calls the two-argument loging(), which starts the request and opens a
 * progress dialog. onTaskFinished or onNetWorkError then closes that dialog. The mode extra
 * decides whether a successful login opens MainActivity. Leaving through the back key takes two
 * presses within two seconds.
 */
package com.gallanix.ppmall.activity.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.gallanix.ppmall.BaseActivity;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.activity.MainActivity;
import com.gallanix.ppmall.activity.me.WebViewActivity;
import com.gallanix.ppmall.io.UserInfro;
import com.gallanix.ppmall.tools.model.UserInfroParser;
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

public class LoginActivity extends BaseActivity implements View.OnClickListener, ITaskFinishListener {

	private TextView regestTv, selectPwdTv,login_closTv;
	private EditText userNameEt, pwdEt;
	private Button loginBtn;
	//退出计时
	protected long exitTime = 0;
	/**
	 * Read from the "mode" intent extra, 0 if absent; with value 1, a successful login finishes
	 * without opening MainActivity.
	 */
	private int mode;
	
	private ProgressDialog progressDialog;
	/**
	 * Kept from the request so onTaskFinished can attach it to the parsed UserInfro before saving
	 * it.
	 */
	private String phoneNum;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activit_login);
		init();
	}

	
	private void init() {
		regestTv = (TextView) findViewById(R.id.regest);
		selectPwdTv = (TextView) findViewById(R.id.forgetPwd);
		login_closTv = (TextView) findViewById(R.id.login_clos);
		userNameEt = (EditText) findViewById(R.id.loginUsername);
		pwdEt = (EditText) findViewById(R.id.loginPwd);
		loginBtn = (Button) findViewById(R.id.logingBtn);
		// read phonenum from StorageUtils
		if (!StringUtils.isEmpty(StorageUtil.getExtidSavePhone(this))) {
			userNameEt.setText(StorageUtil.getExtidSavePhone(this));
		}
		loginBtn.setOnClickListener(this);
		regestTv.setOnClickListener(this);
		selectPwdTv.setOnClickListener(this);
		login_closTv.setOnClickListener(this);
		mode = getIntent().getIntExtra("mode", 0);
		TextView userNotAgr = (TextView) findViewById(R.id.userNotAgr);
		userNotAgr.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,WebViewActivity.class);
				intent.putExtra("mode", 3);
				startActivity(intent);
			}
		});
	}


	private void loging() {
		loginBtn.setEnabled(true);
		String name = userNameEt.getText().toString().trim();
		String pwb = pwdEt.getText().toString().trim();
		// Checks run in order and stop at the first failure, so only one message shows. For
		// example, a valid phone with a five-character password reports the length error. Both
		// inputs are trimmed first, so surrounding spaces don't count toward the six characters.
		if (StringUtils.isEmpty(name)) {
			showMessage(getString(R.string.phoneNumNull));
		} else if (!StringUtils.isPhone(name)) {
			showMessage(getString(R.string.phoneNumInvalid));
		} else if (StringUtils.isEmpty(pwb)) {
			showMessage(getString(R.string.pwdNull));
		} else if (pwb.length() <6) {
			showMessage(getString(R.string.pwderror));
		} else {
			loging(name, pwb);
		}

	}


	private void loging(String name, String pwd) {
		phoneNum = name;
		// UserInfroParser turns the response into a UserInfro, which onTaskFinished reads back
		// from retObj.
		RequestTask task = new RequestTask(this, new UserInfroParser(UserInfro.class));
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("user_mobile", name));
		param.add(new BasicNameValuePair("user_password", pwd));
		TaskParams params = new TaskParams();
		params.put("url", "https://shop-api.example/api_v2/account/login.html");
		params.put("httpmethod", "POST");
		params.put("param", param);
		// The listener is set before execute so that the result reaches onTaskFinished.
		task.setTaskFinishListener(this);
		task.execute(params);
		progressDialog = ProgressDialog.showDialog(this, "登陆中……");
	}


	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.login_clos:
			finish();
			break;
		
		case R.id.forgetPwd:
			intent.setClass(LoginActivity.this, SelectPwdActivity.class);
			startActivity(intent);
			// Forget-password and register both finish this screen, so coming back from them does
			// not land here.
			finish();
			break;
		case R.id.regest:
			intent.setClass(LoginActivity.this, RegestPassActivity.class);
			intent.putExtra("mode", 2);
			startActivity(intent);
			finish();
			break;
			
		case R.id.logingBtn:
			loging();
			break;
		}

	}


	@Override
	public void onTaskFinished(RequestTaskResult taskResult) {
		// A null or non-200 result only closes the dialog and shows nothing.
		if (taskResult != null && taskResult.stateCode == HttpStatus.SC_OK) {
			progressDialog.dismiss();
			// Only results whose what matches the login URL are handled; any other result is
			// ignored once the dialog closes.
			if(taskResult.what.toString().equals("https://shop-api.example/api_v2/account/login.html")){
	        	try {
					UserInfro userInfro = (UserInfro)taskResult.retObj;
					userInfro.setUserPhoneNum(phoneNum);
					// -1 is the success code; codes 21, 30, 31 and 32 each show a message, and any
					// other code shows nothing.
					if (userInfro.getErrorcode() == -1) {
							StorageUtil.saveUserInfro(this,userInfro);
							// With mode 1 the screen just finishes, returning to whatever started
							// it.
							if(mode !=1){
								Intent intent = new Intent(LoginActivity.this,MainActivity.class);
								startActivity(intent);
							}
							PushManager.resumeWork(getApplicationContext());
							finish();
					}else if(userInfro.getErrorcode() == 21){
						this.showMessage("密码格式不正确！");
					}else if(userInfro.getErrorcode() == 30){
						this.showMessage("帐号或密码不匹配！");
					}else if(userInfro.getErrorcode() == 31){
						this.showMessage("帐号未激活！");
					}else if(userInfro.getErrorcode() == 32){
						this.showMessage("帐号被冻结！");
					}
				} catch (Exception e) {}	
	        }
		}else {
			progressDialog.dismiss();
		}
	}


	@Override
	public void onNetWorkError() {
		progressDialog.dismiss();
		showMessage(getString(R.string.netexce));
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			quit(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * set quit
	 */
	public void quit(boolean menu) {
		// With menu true, a confirm dialog is shown, and OK ends the whole process through
		// System.exit; the back key always passes false.
		if (menu) {// 非快速连击
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.exit));
			builder.setTitle(R.string.app);
			builder.setPositiveButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
							System.exit(0);
						}
					});
			builder.setNegativeButton(getString(R.string.cancle), null);
			builder.create().show();
		} else {// 快速连击
			// A press more than 2000 ms after the recorded time shows a toast and records the
			// current time, while a press within that window finishes. For example, presses at
			// 10000 and 11500 ms close the screen, but presses at 10000 and 12500 ms show the
			// toast twice.
			if (System.currentTimeMillis() - exitTime > 2000) {
				Toast.makeText(
						getApplicationContext(),
						"再按一次退出" + getResources().getString(R.string.app_name),
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
		}

	}



}
