/*
 * Runs a three-step password reset. The user enters a phone number and requests a verification
 * code, submits the code for checking, then enters and confirms a new password. Each step posts
 * form fields through a RequestTask with this activity as listener, and onTaskFinished tells the
 * replies apart by comparing what with each request URL. The phone number saved in getCod and the
 * code saved in postCod are sent again by the later requests, so the steps rely on that order. Two
 * panels swap visibility between the code step and the password step, and a handler runs a
 * one-second countdown that locks the code button.
 */
package com.gallanix.ppmall.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gallanix.ppmall.BaseActivity;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.tools.model.PPMallHandler;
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

public class SelectPwdActivity extends BaseActivity implements
		View.OnClickListener, ITaskFinishListener {

	/**
	 * Message what used for each countdown tick; arg1 counts elapsed seconds from 1 up to 60.
	 */
	private static final int OUT_TIME = 1002;
	private ProgressDialog progressDialog;
	private TextView backSelectPwd;
	private TextView backSelectPwd_1;
	private TextView SelectPwdLogin;
	private TextView login_closTv;
	private EditText selectPwdPhoneNum;
	private EditText selectCode;
	private EditText selectPwd;
	private EditText selectPwdOk;
	private Button getCode;
	private Button selectPwdPostPwd;
	private Button postSelectCodeBtn;
	private View getSelectCode;
	private View posSelectCode;
	/**
	 * Set by getCod and postCod respectively, and sent again with the later requests.
	 */
	private String phoneNum, selectCodeNum;
	private TextView selectCodeTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_pwd);
		init();
	}

	/**
	 * Looks up the views and routes clicks on the six clickable views to onClick; getSelectCode
	 * holds the code step and posSelectCode holds the password step.
	 */
	private void init() {
		getSelectCode = findViewById(R.id.getSelectCode);
		posSelectCode = findViewById(R.id.posSelectCode);
		backSelectPwd = (TextView) findViewById(R.id.backSelectPwd);
		backSelectPwd_1 = (TextView) findViewById(R.id.backSelectPwd_1);
		SelectPwdLogin = (TextView) findViewById(R.id.SelectPwdLogin);
		login_closTv=(TextView) findViewById(R.id.login_clos);
		selectCodeTime = (TextView) findViewById(R.id.selectCodeTime);
		backSelectPwd.setOnClickListener(this);
		login_closTv.setOnClickListener(this);
		backSelectPwd_1.setOnClickListener(this);
		SelectPwdLogin.setOnClickListener(this);
		selectPwdPhoneNum = (EditText) findViewById(R.id.selectPwdPhoneNum);
		selectCode = (EditText) findViewById(R.id.selectCode);
		selectPwd = (EditText) findViewById(R.id.selectPwd);
		selectPwdOk = (EditText) findViewById(R.id.selectPwdOk);
		getCode = (Button) findViewById(R.id.getCode);
		selectPwdPostPwd = (Button) findViewById(R.id.selectPwdPostPwd);
		postSelectCodeBtn = (Button) findViewById(R.id.postSelectCodeBtn);
		getCode.setOnClickListener(this);
		postSelectCodeBtn.setOnClickListener(this);
		selectPwdPostPwd.setOnClickListener(this);
	}

	/**
	 * Builds a new handler on each call; a countdown keeps running on the instance it started on,
	 * because each tick reposts to that same handler.
	 */
	@Override
	public PPMallHandler getHandler() {
		return new PPMallHandler(this) {
			@Override
			public void dispatchMessage(Message msg) {
				switch (msg.what) {
				case OUT_TIME:
					// Countdown for resending the verification code, one tick per second
					if (msg.arg1 == 60) {
						// Tick 60 ends the countdown: the label is hidden and the code button
						// takes clicks again. For example, arg1 1 shows 59 seconds, arg1 59 shows
						// 1 second, and the next tick ends it.
						selectCodeTime.setVisibility(View.GONE);
						getCode.setClickable(true);
					} else {
						// Shows the remaining seconds and posts the next tick one second later
						// with arg1 raised by one.
						Message message = new Message();
						selectCodeTime.setText("验证码已发送，倒计时"
								+ (60 - msg.arg1) + "秒");
						message.what = OUT_TIME;
						message.arg1 = msg.arg1 + 1;
						sendMessageDelayed(message, 1000);
					}
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		// Only the three close and back cases use this intent, each going to LoginActivity and
		// finishing this screen.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.login_clos:
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.getCode:
			getCod();
			break;
		case R.id.backSelectPwd:
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.postSelectCodeBtn:
			postCod();
			break;
		case R.id.backSelectPwd_1:
			// Returns to the code panel, sends tick 60 to end the countdown at once and clears the
			// entered code.
			posSelectCode.setVisibility(View.GONE);
			getSelectCode.setVisibility(View.VISIBLE);
			Message message = new Message();
			message.what = OUT_TIME;
			message.arg1 = 60;
			getHandler().sendMessage(message);
			selectCode.setText("");
			break;
		case R.id.SelectPwdLogin:
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.selectPwdPostPwd:
			postSelectPwd();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks the new password in order: empty, then shorter than 6 characters after trimming (so
	 * "abc12" is rejected), then different from the confirmation. Only when all checks pass does
	 * it post the phone, the checked code and the new password.
	 */
	private void postSelectPwd() {
		String pwd = selectPwd.getText().toString().trim();
		String pwdOk = selectPwdOk.getText().toString().trim();
		if (StringUtils.isEmpty(pwd)) {
			showMessage(getString(R.string.pwdNull));
		} else if (pwd.length() < 6) {
			showMessage(getString(R.string.pwderror));
		} else if (!pwd.equals(pwdOk)) {
			showMessage("密码不一致！");
		} else {
			// The progress dialog is shown after the task starts and is dismissed in
			// onTaskFinished or onNetWorkError.
			RequestTask task = new RequestTask(this, null);
			TaskParams params = new TaskParams();
			task.setTaskFinishListener(this);
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("user_mobile", phoneNum));
			param.add(new BasicNameValuePair("user_identifying", selectCodeNum));
			param.add(new BasicNameValuePair("user_newpassword", pwd));
			params.put("param", param);
			params.put("url", "https://api.shop.example/api/account/pass_reset.html");
			params.put("httpmethod", "POST");
			task.execute(params);
			progressDialog = ProgressDialog.showDialog(this,
					getString(R.string.withing));
		}
	}

	private void postCod() {
		// Stores the trimmed code before validation, so the reset request later sends the code
		// entered here.
		selectCodeNum = selectCode.getText().toString().trim();
		if (StringUtils.isEmpty(selectCodeNum)) {
			showMessage(getString(R.string.notcodNull));
		} else {
			RequestTask task = new RequestTask(this, null);
			TaskParams params = new TaskParams();
			task.setTaskFinishListener(this);
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("user_mobile", phoneNum));
			param.add(new BasicNameValuePair("identifying_code", selectCodeNum));
			params.put("param", param);
			params.put("url", "https://api.shop.example/api/account/identifying_check.html");
			params.put("httpmethod", "POST");
			task.execute(params);
			progressDialog = ProgressDialog.showDialog(this,
					getString(R.string.withing));
		}
	}

	private void getCod() {
		// Stores the trimmed phone number, rejects it when it is empty or StringUtils.isPhone
		// refuses it, and otherwise asks the server to send a code.
		phoneNum = selectPwdPhoneNum.getText().toString().trim();
		if (StringUtils.isEmpty(phoneNum)) {
			showMessage(getString(R.string.phoneNumNull));
		} else if (!StringUtils.isPhone(phoneNum)) {
			showMessage(getString(R.string.phoneNumInvalid));
		} else {
			RequestTask task = new RequestTask(this, null);
			TaskParams params = new TaskParams();
			task.setTaskFinishListener(this);
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("user_mobile", phoneNum));
			params.put("param", param);
			params.put("url", "https://api.shop.example/api/account/identifying_send.html");
			params.put("httpmethod", "POST");
			task.execute(params);
			progressDialog = ProgressDialog.showDialog(this,
					getString(R.string.withing));
		}
	}

	/**
	 * The back key opens LoginActivity and finishes this screen; the method returns false for
	 * every key, back included.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
		return false;
	}

	@Override
	public void onTaskFinished(RequestTaskResult taskResult) {
		// Acts only on HTTP 200 results. An errorcode of -1 in the JSON body counts as success,
		// and because optInt yields 0 for a missing key, a body without errorcode takes the
		// failure branch.
		progressDialog.dismiss();
		if (taskResult != null && taskResult.stateCode == HttpStatus.SC_OK) {
			if (taskResult.what.toString().equals("https://api.shop.example/api/account/identifying_send.html")) {
				try {
					JSONObject jsonObject = new JSONObject(
							taskResult.retObj.toString());
					if (jsonObject.optInt("errorcode") == -1) {
						int code = jsonObject.optInt("identifying_code");
						// A sent code must come back as a positive identifying_code. Tick 1 is
						// posted after one second while the label already reads 60 seconds, and
						// the code button stops taking clicks.
						if (code > 0) {
							Message message = new Message();
							message.what = OUT_TIME;
							message.arg1 = 1;
							getHandler().sendMessageDelayed(message, 1000);
							selectCodeTime.setVisibility(View.VISIBLE);
							selectCodeTime.setText("验证码已发送，倒计时60秒");
							getCode.setClickable(false);
						} else {
							showMessage("获取验证码失败！");
						}
					} else {
						showMessage("获取验证码失败！");
					}
				} catch (Exception e) {
				}
			} else if (taskResult.what.toString().equals("https://api.shop.example/api/account/identifying_check.html")) {
				try {
					JSONObject jsonObject = new JSONObject(
							taskResult.retObj.toString());
					if (jsonObject.optInt("errorcode") == -1) {
						// A correct code swaps the code panel for the password panel.
						getSelectCode.setVisibility(View.GONE);
						posSelectCode.setVisibility(View.VISIBLE);
					} else {
						showMessage("验证码错误！");
					}
				} catch (Exception e) {
				}
			} else if (taskResult.what.toString().equals("https://api.shop.example/api/account/pass_reset.html")) {
				try {
					JSONObject jsonObject = new JSONObject(
							taskResult.retObj.toString());
					if (jsonObject.optInt("errorcode") == -1) {
						// On success the user is sent back to LoginActivity and this screen
						// closes.
						Intent intent = new Intent();
						intent.setClass(this, LoginActivity.class);
						startActivity(intent);
						finish();
					} else if (jsonObject.optInt("errorcode") == 40) {
						showMessage("账号不存在!");
					} else {
						showMessage("修改密码失败!");
					}
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	public void onNetWorkError() {
		// Network failures also dismiss the dialog before the error text is shown.
		progressDialog.dismiss();
		showMessage(getString(R.string.netexce));
	}
}
