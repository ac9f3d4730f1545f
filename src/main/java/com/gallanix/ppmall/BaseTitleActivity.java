/*
 * Wraps each screen's layout in a BaseLayout title bar and sends the bar's clicks back to this
 * activity, where the left button closes the screen by default.
 */
package com.gallanix.ppmall;

import android.view.View;
import android.widget.TextView;

import com.gallanix.ppmall.tools.view.BaseLayout;

/**
 * A screen with the generic title bar above its content.
 */
public class BaseTitleActivity extends BaseActivity implements BaseLayout.BarClickListener {

	private BaseLayout baseLayout;

	/**
	 * Must run before any setTitle method, since those write into the BaseLayout created here,
	 * which is null until then.
	 */
	@Override
	public void setContentView(int layoutResID) {
		baseLayout = new BaseLayout(this, layoutResID);
		baseLayout.setBarClickListener(this);
		super.setContentView(baseLayout);
	}

	public void setTitleLeft(View view) {
		baseLayout.setTitleLeft(view);
	}

	public void setTitleRight(View view) {
		baseLayout.setTitleRight(view);
	}

	public void setTitleMiddle(String title) {
		TextView middle = (TextView) getLayoutInflater().inflate(
				R.layout.vw_generic_title_mid, null);
		middle.setText(title);
		baseLayout.setTitleMiddle(middle);
	}

	public void setTitleMiddleString(String title) {
		setTitleMiddle(title);
	}

	@Override
	public void onClickLeft() {
		finish();
	}

	@Override
	public void onClickMiddle() {
	}

	@Override
	public void onClickRight() {
	}
}
