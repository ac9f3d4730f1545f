/*
 * Shows the user's QR card, built from values held in StorageUtil: name, signature, an avatar and
 * sex icon, and a QR image. All views are filled once in init during onCreate. Returning to this
 * screen does not refresh them, and the title's left view closes it.
 */
package com.gallanix.ppmall.activity.me;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallanix.ppmall.BaseTitleActivity;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.tools.net.asynimage.AsyncImageLoader;
import com.gallanix.ppmall.tools.utils.StorageUtil;
import com.umeng.analytics.MobclickAgent;
import com.zbar.lib.QRUitl;

public class MeQrActivity extends BaseTitleActivity {
	private TextView userName;
	private TextView infor;
	private ImageView userQR;
	private ImageView userIcon;
	private ImageView sex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_qr);
		initTile();
		init();
	}

	private void init() {
		userName = (TextView) findViewById(R.id.userName);
		infor = (TextView) findViewById(R.id.infor);
		userQR = (ImageView) findViewById(R.id.userQR);
		userIcon = (ImageView) findViewById(R.id.userIcon);
		sex = (ImageView) findViewById(R.id.userSex);
		userName.setText(StorageUtil.getName(this));
		// The signature is set only when one is stored; otherwise the layout's own text for infor
		// stays.
		if (!StorageUtil.getUserSign(this).equals("")) {
			infor.setText(StorageUtil.getUserSign(this));
		}
		// The female icon and girl placeholder are used only for a stored sex that is non-empty
		// and not "男". An empty value or "男" gives the male icon and boy placeholder.
		if (!StorageUtil.getUserSex(this).equals("")
				&& !StorageUtil.getUserSex(this).equals("男")) {
			AsyncImageLoader.getInstance().loadDrawable(userIcon,
					StorageUtil.getPhoto(this), R.drawable.p_girl);
			sex.setImageResource(R.drawable.p_female);
		} else {
			AsyncImageLoader.getInstance().loadDrawable(userIcon,
					StorageUtil.getPhoto(this), R.drawable.p_boy);
			sex.setImageResource(R.drawable.p_male);
		}
		// The QR encodes the stored token, with 400 passed as both width and height to
		// createQRImage.
		userQR.setImageBitmap(QRUitl.createQRImage(
				StorageUtil.getToken(this), 400, 400));
	}

	private void initTile() {
		setTitleMiddle("我的二维码");
		View leftView = View.inflate(this, R.layout.vw_generic_title_back, null);
		// The generic back layout is used as is, with no label change; tapping it reaches
		// onClickLeft.
		setTitleLeft(leftView);
	}

	@Override
	public void onClickLeft() {
		this.finish();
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
