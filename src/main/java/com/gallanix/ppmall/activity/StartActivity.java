/*
 * Routes app launch: a logged-in user goes straight to the tab host, and anyone else gets this
 * screen offering login or registration, which closes itself after either choice.
 */
package com.gallanix.ppmall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.gallanix.ppmall.BaseActivity;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.activity.login.LoginActivity;
import com.gallanix.ppmall.activity.login.RegestPassActivity;
import com.gallanix.ppmall.tools.utils.LoginUtils;

/**
 * The launch screen: the tabs when logged in, else a choice of login or registration.
 */
public class StartActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (LoginUtils.isLogin(this)) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
			// Returning before setContentView skips inflating a layout for a screen that is
			// already finishing.
			return;
		}
		setContentView(R.layout.activity_start);
		findViewById(R.id.toLogin).setOnClickListener(this);
		findViewById(R.id.toRgest).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.toLogin:
			intent.setClass(this, LoginActivity.class);
			break;
		case R.id.toRgest:
			intent.setClass(this, RegestPassActivity.class);
			// 1: opened from the guide screen.
			intent.putExtra("mode", 1);
			break;
		}
		// Both choices finish this screen, so it is not kept beneath the login or registration
		// screen.
		startActivity(intent);
		finish();
	}
}
