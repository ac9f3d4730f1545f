/*
 * A settings screen offering the privacy statement, a manual update check and logout. Its update
 * flow and logout popup repeat the behaviour of the same features on the "Me" tab. onCreate builds
 * the title bar and then binds three views to onClick. The update listener and the PopupWindows
 * inner class handle the two flows that do not just start an activity.
 */
package com.gallanix.ppmall.activity.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.gallanix.ppmall.BaseTitleActivity;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.activity.StartActivity;
import com.gallanix.ppmall.tools.model.ConstantData;
import com.gallanix.ppmall.tools.utils.LoginUtils;
import com.gallanix.ppmall.tools.utils.StorageUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class MeManSetingActivity extends BaseTitleActivity implements
		OnClickListener {
	private View yinsi, updata, extidLogin;
	private View layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_memanseting);
		initTile();
		init();
	}

	private void init() {
		// layout is the anchor the logout popup is shown against, so R.id.layout must exist in
		// activity_memanseting.
		layout = findViewById(R.id.layout);
		yinsi = findViewById(R.id.yinsi);
		updata = findViewById(R.id.updata);
		extidLogin = findViewById(R.id.extidLogin);
		yinsi.setOnClickListener(this);
		updata.setOnClickListener(this);
		extidLogin.setOnClickListener(this);

	}

	private void initTile() {
		// The left title view reuses the generic back layout, relabelled "我" to show where Back
		// leads.
		setTitleMiddle("设置");
		View leftView = View.inflate(this, R.layout.vw_generic_title_back, null);
		((TextView) leftView.findViewById(R.id.leftTv)).setText("我");
		setTitleLeft(leftView);
	}

	@Override
	public void onClickLeft() {
		// The base title bar routes a tap on the left view here, and closing the screen returns to
		// the previous one.
		this.finish();
	}

	@Override
	public void onClick(View v) {
		// A single Intent is reused; only the privacy branch gives it a class and starts it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.yinsi:// 隐私声明
			intent.setClass(this, WebViewActivity.class);
			// Mode 2 asks WebViewActivity for the privacy statement, the same value the "Me" tab
			// uses.
			intent.putExtra("mode", 2);
			startActivity(intent);
			break;
		case R.id.extidLogin:// 退出

			// The popup appears at the bottom of the root layout, centred horizontally.
			PopupWindows popupWindows = new PopupWindows(this);
			popupWindows.showAtLocation(layout, Gravity.BOTTOM
					| Gravity.CENTER_HORIZONTAL, 0, 0);

			break;
		case R.id.updata:// 更新
			Toast.makeText(this, R.string.check_update_ing, Toast.LENGTH_SHORT)
					.show();
			// The agent is reconfigured on each tap before update(this) runs. Auto popup is off,
			// so updateListener decides what to show, and any network is allowed.
			UmengUpdateAgent.setUpdateOnlyWifi(false);
			UmengUpdateAgent.setUpdateAutoPopup(false);
			UmengUpdateAgent.setUpdateListener(updateListener);
			UmengUpdateAgent.setDownloadListener(new UmengDownloadListener() {

				@Override
				public void OnDownloadEnd(int result, String file) {
					// Only results 0 (failure) and 1 (success) show a message; other values are
					// silent.
					switch (result) {
					case 0:
						showMessage(getString(R.string.download_err));
						break;
					case 1:
						showMessage(getString(R.string.download_ok));
						break;
					}
				}

				@Override
				public void OnDownloadStart() {
				}

				@Override
				public void OnDownloadUpdate(int per) {
				}
			});
			UmengUpdateAgent.update(this);
			break;
		}

	}

	/**
	 * 版本更新回调
	 */
	UmengUpdateListener updateListener = new UmengUpdateListener() {
		@Override
		public void onUpdateReturned(int updateStatus,
				UpdateResponse updateInfo) {
			// Because auto popup is off, status 0 must open the dialog here. Statuses outside 0 to
			// 3 do nothing.
			switch (updateStatus) {
			case 0: // has update
				UmengUpdateAgent.showUpdateDialog(MeManSetingActivity.this,
						updateInfo);
				break;
			case 1: // has no update
				showMessage(getString(R.string.latest_version));
				break;
			case 2: // none wifi
				showMessage(getString(R.string.wifi_invalid));
				break;
			case 3: // time out
				showMessage(getString(R.string.net_error));
				break;
			}
		}
	};

	/**
	 * A logout confirmation sheet: Ok unbinds push, clears the login and restarts at
	 * StartActivity; No only closes the sheet.
	 */
	public class PopupWindows extends PopupWindow {
		public View view;

		public PopupWindows(Context mContext) {

			view = View.inflate(mContext, R.layout.me_seting_exit, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));

			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.WRAP_CONTENT);
			// Without a background drawable, an outside touch would not dismiss the PopupWindow
			// even though outside-touchable is set.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			update();
			View ok = view.findViewById(R.id.ok);
			ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 登出百度推送
					ConstantData.baidu_pull_unBind_userid = StorageUtil
							.getToken(MeManSetingActivity.this);
					PushManager.unbind(getApplicationContext());
					// 本地数据清除
					LoginUtils.exitLogin(MeManSetingActivity.this);
					// The sheet is dismissed before finish() so it does not outlive the activity's
					// window.
					dismiss();
					Intent intent = new Intent(MeManSetingActivity.this,
							StartActivity.class);
					startActivity(intent);
					MeManSetingActivity.this.finish();
				}
			});
			View no = view.findViewById(R.id.no);
			no.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}

	/**
	 * The onResume and onPause overrides report page visibility to Umeng analytics as a pair.
	 */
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
