/*
 * Screen that only shows the activity_regest_2 layout, wiring no views and handling no input.
 */
package com.gallanix.ppmall.activity.login;

import android.os.Bundle;

import com.gallanix.ppmall.BaseActivity;
import com.gallanix.ppmall.R;

public class Regest2Activity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regest_2);
		
	}
}
