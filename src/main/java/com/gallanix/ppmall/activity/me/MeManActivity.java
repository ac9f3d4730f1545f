/*
 * Shows the "Me" tab for the signed-in user and routes every tap on it to another screen, an
 * update check, or a logout confirmation. onCreate binds the title-bar views in initTitle and the
 * body views in init, registering this activity as the single click listener, then fills the
 * header with setData. setData runs again on every onResume, so the header reflects whatever
 * StorageUtil holds at that moment. onClick sends each view id through two switch statements that
 * share one Intent. The update listener and the inner PopupWindows class handle the two flows that
 * do not simply start an activity.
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
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.gallanix.ppmall.BaseTabActivity;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.activity.StartActivity;
import com.gallanix.ppmall.activity.addrlist.AddFridendActivity;
import com.gallanix.ppmall.activity.discuss.SendDiscussActivity;
import com.gallanix.ppmall.activity.discuss_2.CollectionActivity;
import com.gallanix.ppmall.activity.discuss_2.RecycleBackActivity;
import com.gallanix.ppmall.activity.discuss_2.SearchDisActivity;
import com.gallanix.ppmall.activity.login.LoginActivity;
import com.gallanix.ppmall.activity.message_2.SendMessageActivity2;
import com.gallanix.ppmall.tools.model.ConstantData;
import com.gallanix.ppmall.tools.net.asynimage.AsyncImageLoader;
import com.gallanix.ppmall.tools.utils.LoginUtils;
import com.gallanix.ppmall.tools.utils.StorageUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.zbar.lib.CaptureActivity;

/**
 * Views are looked up once in onCreate; every tappable one reports to this activity's onClick.
 */
public class MeManActivity extends BaseTabActivity implements OnClickListener {
	private ImageView userIcon;
	private View yinsi, updataApp, extidLogin;
	private View userInfor, invitation, feedBack, appHelp, seting;
	private View recycle, collection;
	private View layout;
	private TextView userNameTv, phoneNum;
	private View sao_sao, addNewFrinder, sendMessage, sendNewDis, popuManger;
	private View homeSearchBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me);
		initTitle();
		init();
		setData();
	}

	/**
	 * Reads name, phone and sex from StorageUtil each time, so it needs no state of its own and
	 * can be rerun freely.
	 */
	private void setData() {
		// The girl placeholder is used only when a sex is stored and it is not "男". For example, a
		// stored "女" gives p_girl, while "" or "男" gives p_boy.
		if (!StorageUtil.getUserSex(this).equals("")
				&& !StorageUtil.getUserSex(this).equals("男")) {
			AsyncImageLoader.getInstance().loadDrawable(userIcon,
					StorageUtil.getPhoto(this), R.drawable.p_girl);
		} else {
			AsyncImageLoader.getInstance().loadDrawable(userIcon,
					StorageUtil.getPhoto(this), R.drawable.p_boy);

		}
		// An empty stored name is treated as not logged in, and a fixed prompt is shown instead of
		// the name.
		if (StorageUtil.getName(this).equals("")) {
			userNameTv.setText("好家伙,还没登录呢！");
		} else {
			userNameTv.setText(StorageUtil.getName(this));
		}
		// An empty phone number is shown as a row of asterisks rather than a blank line.
		if (StorageUtil.getPhoneNum(this).equals("")) {
			phoneNum.setText("***********");
		} else {
			phoneNum.setText(StorageUtil.getPhoneNum(this));
		}
	}

	@Override
	protected void onResume() {
		// setData refreshes the header with values that may have been stored while this screen was
		// hidden, for example after login or after profile edits.
		setData();
		super.onResume();
		MobclickAgent.onResume(this);

	}

	/**
	 * setOnClickListener is called only after findViewById, so these ids must exist in activity_me
	 * or the calls fail.
	 */
	private void init() {
		layout = findViewById(R.id.me_Main);
		userNameTv = (TextView) findViewById(R.id.userName);
		phoneNum = (TextView) findViewById(R.id.phoneNum);
		userIcon = (ImageView) findViewById(R.id.userIcon);
		updataApp = findViewById(R.id.updataApp);
		extidLogin = findViewById(R.id.extidLogin);
		userInfor = findViewById(R.id.userInfor);
		invitation = findViewById(R.id.invitation);
		feedBack = findViewById(R.id.feedBack);
		appHelp = findViewById(R.id.appHelp);
		yinsi = findViewById(R.id.yinsi);

		updataApp.setOnClickListener(this);
		extidLogin.setOnClickListener(this);
		userInfor.setOnClickListener(this);
		invitation.setOnClickListener(this);
		feedBack.setOnClickListener(this);
		appHelp.setOnClickListener(this);
		yinsi.setOnClickListener(this);
		seting = findViewById(R.id.seting);
		recycle = findViewById(R.id.recycle);
		collection = findViewById(R.id.collection);
		recycle.setOnClickListener(this);
		collection.setOnClickListener(this);
		seting.setOnClickListener(this);
	}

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
		// popu gets no listener; the popuManger branch in onClick only toggles its visibility.
		popu = findViewById(R.id.popu);
		homeSearchBtn = findViewById(R.id.homeSearchBtn);
		homeSearchBtn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Each id appears in only one of the two switches, so a click runs at most one branch. The
		// shared Intent is started only by a branch that has given it a class.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.invitation:// 呼朋唤友
			intent.setClass(this, InvitationActivity.class);
			startActivity(intent);
			break;
		case R.id.userInfor:
			// Depending on LoginUtils.isLogin, the user goes either to the profile settings or to
			// LoginActivity, which is given mode 1.
			if (LoginUtils.isLogin(this)) {
				intent.setClass(this, MeSetingActivity.class);
				startActivity(intent);
			} else {
				intent.setClass(this, LoginActivity.class);
				intent.putExtra("mode", 1);
				startActivity(intent);
			}

			break;
		case R.id.appHelp:// 应用指南
			intent.setClass(this, WebViewActivity.class);
			// WebViewActivity serves both the guide and the privacy statement. The guide is told
			// apart by mode 1 here, and privacy by mode 2 below.
			intent.putExtra("mode", 1);
			startActivity(intent);
			break;
		case R.id.yinsi:// 隐私声明
			intent.setClass(this, WebViewActivity.class);
			intent.putExtra("mode", 2);
			startActivity(intent);
			break;

		case R.id.feedBack:// 反馈意见
			intent.setClass(this, FeedBackActivity.class);
			startActivity(intent);
			break;
		case R.id.updataApp:// 更新
			Toast.makeText(this, R.string.check_update_ing, Toast.LENGTH_SHORT)
					.show();
			// The agent is configured on every tap before update(this) runs. Auto popup is off, so
			// updateListener decides what the user sees, and the check is allowed on any network.
			UmengUpdateAgent.setUpdateOnlyWifi(false);
			UmengUpdateAgent.setUpdateAutoPopup(false);
			UmengUpdateAgent.setUpdateListener(updateListener);
			UmengUpdateAgent.setDownloadListener(new UmengDownloadListener() {

				@Override
				public void OnDownloadEnd(int result, String file) {
					// Only results 0 and 1 produce a message; any other value ends the download
					// silently.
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

		case R.id.extidLogin:// 退出

			// The popup is anchored to the root layout and appears at the bottom, centred
			// horizontally.
			PopupWindows popupWindows = new PopupWindows(this);
			popupWindows.showAtLocation(layout, Gravity.BOTTOM
					| Gravity.CENTER_HORIZONTAL, 0, 0);
			break;

		}
		switch (v.getId()) {
		case R.id.homeSearchBtn:
			intent.setClass(this, SearchDisActivity.class);
			startActivity(intent);
			break;
		case R.id.popuManger:
			// Any state other than GONE, including INVISIBLE, counts as shown, so the tap hides
			// the view.
			if (popu.getVisibility() == View.GONE)
				popu.setVisibility(View.VISIBLE);
			else
				popu.setVisibility(View.GONE);
			break;
		case R.id.addNewFrinder:
			intent.setClass(this, AddFridendActivity.class);
			startActivity(intent);
			break;
		case R.id.sendMessage:
			intent.setClass(this, SendMessageActivity2.class);
			startActivity(intent);
			break;
		case R.id.sendNewDis:
			intent.setClass(this, SendDiscussActivity.class);
			startActivity(intent);
			break;
		case R.id.sao_sao:
			intent.setClass(this, CaptureActivity.class);
			startActivity(intent);
			break;
		case R.id.collection:
			intent.setClass(this, CollectionActivity.class);
			startActivity(intent);
			break;
		case R.id.recycle:
			intent.setClass(this, RecycleBackActivity.class);
			startActivity(intent);
			break;
		case R.id.seting:
			intent.setClass(this, MeManSetingActivity.class);
			startActivity(intent);
			break;
		default:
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
			// Auto popup is turned off before the check, so case 0 must open the update dialog
			// itself. Status values other than 0 to 3 are ignored.
			switch (updateStatus) {
			case 0: // has update
				UmengUpdateAgent.showUpdateDialog(MeManActivity.this,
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
	 * A bottom sheet that asks the user to confirm logout. Ok logs out and returns to
	 * StartActivity; No only closes the sheet.
	 */
	public class PopupWindows extends PopupWindow {
		public View view;

		public PopupWindows(Context mContext) {

			// The view is inflated with a null parent, so the size set below comes from the
			// PopupWindow rather than from a container.
			view = View.inflate(mContext, R.layout.me_seting_exit, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));

			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.WRAP_CONTENT);
			// PopupWindow needs a background drawable for a touch outside the window to dismiss
			// it. Together with focusable and outside-touchable, this lets a touch outside close
			// the sheet.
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
							.getToken(MeManActivity.this);
					PushManager.unbind(getApplicationContext());
					// 本地数据清除
					LoginUtils.exitLogin(MeManActivity.this);
					// The window is dismissed before the activity finishes so it is not left
					// attached to a window that is going away.
					dismiss();
					Intent intent = new Intent(MeManActivity.this,
							StartActivity.class);
					startActivity(intent);
					// Finishing removes this screen, so Back from StartActivity does not return to
					// the logged-out profile.
					MeManActivity.this.finish();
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

	@Override
	public void onPause() {
		super.onPause();
		// This pairs with MobclickAgent.onResume so Umeng records when the page is visible.
		MobclickAgent.onPause(this);
	}

}
