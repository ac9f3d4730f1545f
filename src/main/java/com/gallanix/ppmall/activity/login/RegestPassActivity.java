/*
 * Lets the user choose plain or invitation registration. The invitation path posts the trimmed
 * code to the server. Only an errorcode of -1 opens RegestActivity with that code under "invit".
 * The close button and back key return to the start or login screen, depending on the "mode"
 * extra.
 */
package com.gallanix.ppmall.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gallanix.ppmall.BaseActivity;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.activity.StartActivity;
import com.gallanix.ppmall.activity.me.WebViewActivity;
import com.gallanix.ppmall.tools.net.ITaskFinishListener;
import com.gallanix.ppmall.tools.net.RequestTask;
import com.gallanix.ppmall.tools.net.RequestTaskResult;
import com.gallanix.ppmall.tools.net.TaskParams;
import com.gallanix.ppmall.tools.utils.StringUtils;
import com.gallanix.ppmall.tools.view.ProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 提供注册界面选择
 */
public class RegestPassActivity extends BaseActivity implements
		View.OnClickListener, ITaskFinishListener {

	private Button invitationJob, job;
	private EditText invitationCode;
	private ProgressDialog progressDialog;
	private TextView login_clos, login;
	/**
	 * Where this screen was opened from: 1 is the start screen and 2 is the login screen. Only
	 * back() reads it.
	 */
	private int mode;
	private TextView xieyi;
	/**
	 * Kept after the request so a successful reply can forward the exact code that was checked.
	 */
	private String invitationNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regest_pass);
		init();
	}

	/**
	 * 控件初始化
	 */
	private void init() {
		login = (TextView) findViewById(R.id.login);
		login_clos = (TextView) findViewById(R.id.login_clos);
		job = (Button) findViewById(R.id.job);
		invitationJob = (Button) findViewById(R.id.invitationJob);
		login.setOnClickListener(this);
		login_clos.setOnClickListener(this);
		job.setOnClickListener(this);
		invitationJob.setOnClickListener(this);
		invitationCode = (EditText) findViewById(R.id.invitationCode);
		// The Intent must carry extras, since getExtras() is not guarded here; a missing "mode"
		// key gives 0.
		mode = getIntent().getExtras().getInt("mode", 0);
		TextView userNotAgr = (TextView) findViewById(R.id.userNotAgr);
		userNotAgr.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegestPassActivity.this,
						WebViewActivity.class);
				intent.putExtra("mode", 3);
				startActivity(intent);
			}
		});
	}

	/**
	 * 邀请码是否正确
	 */
	private void IsRegest() {
		// Trimmed, and an empty value stops before any network call.
		invitationNum = invitationCode.getText().toString().trim();
		if (StringUtils.isEmpty(invitationNum)) {
			showMessage("邀请码不能为空！");
		} else {
			RequestTask task = new RequestTask(this, null);
			TaskParams params = new TaskParams();
			task.setTaskFinishListener(this);
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("invite_code", invitationNum));
			params.put("param", param);
			params.put("url",
					"https://shop.example/api/account/check_invite_code.html");
			params.put("httpmethod", "POST");
			task.execute(params);
			progressDialog = ProgressDialog.showDialog(this,
					getString(R.string.withing));
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.login_clos: {
			// 关闭，返回
			back();
		}
			break;
		case R.id.login: {
			// 登录
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
			break;
		case R.id.job: {
			// 普通注册
			intent.setClass(this, RegestActivity.class);
			startActivity(intent);
			finish();
		}
			break;
		case R.id.invitationJob:
			// 邀请注册
			IsRegest();
			break;
		}

	}

	/**
	 * 返回上一界面， 若为引导页起跳，返回到引导页 若为登陆界面起跳，返回到登陆界面
	 */
	private void back() {
		Intent intent = new Intent();
		// Only modes 1 and 2 act. Any other value, including the default 0, leaves this screen
		// open.
		switch (mode) {
		case 1:
			// 引导页启动
			intent.setClass(this, StartActivity.class);
			startActivity(intent);
			finish();
			break;
		case 2:
			// 登录界面启动
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			finish();
			break;
		}
	}

	@Override
	public void onTaskFinished(RequestTaskResult taskResult) {
		// Dismissed before the status checks, so a failed or null result still closes the dialog.
		progressDialog.dismiss();
		if (taskResult != null && taskResult.stateCode == HttpStatus.SC_OK) {
			if (taskResult
					.what
					.toString()
					.equals("https://shop.example/api/account/check_invite_code.html")) {
				try {
					JSONObject jsonObject = new JSONObject(taskResult.retObj
							.toString());
					// optInt returns 0 when errorcode is absent, which shows the error message.
					// Only -1 forwards the code under the "invit" key that RegestActivity reads.
					if (jsonObject.optInt("errorcode") == -1) {
						// 注册
						Intent intent = new Intent();
						intent.setClass(this, RegestActivity.class);
						intent.putExtra("invit", invitationNum);
						startActivity(intent);
						finish();
					} else {
						showMessage("验证码不正确！");
					}
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is routed through back(). The method returns false for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return false;
	}

	@Override
	public void onNetWorkError() {
		showMessage(getString(R.string.netexce));
	}
}
