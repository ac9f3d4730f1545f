package com.gallanix.ppmall;

import android.view.View;

/**
 * A page hosted as one tab of MainActivity.
 */
public class BaseTabActivity extends BaseActivity {

	/**
	 * The page's quick-action menu, shown and hidden by its manage button.
	 */
	protected View popu;

	/**
	 * Does nothing by default. Pages with a right-hand action override it.
	 */
	public void onClickRight() {
	}
}
