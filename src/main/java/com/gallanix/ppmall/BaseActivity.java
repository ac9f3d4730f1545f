package com.gallanix.ppmall;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.gallanix.ppmall.tools.db.cache.CacheDbTbaleImp;
import com.gallanix.ppmall.tools.model.PPMallHandler;
import com.gallanix.ppmall.tools.parser.IParser;
import com.gallanix.ppmall.tools.utils.BitmapHelp;
import com.lidroid.xutils.BitmapUtils;

/**
 * Root of every screen: toast, the shared image loader, the reply cache, a parser slot and a
 * handler.
 */
public class BaseActivity extends Activity {

	public BitmapUtils bitmapUtils;

	protected CacheDbTbaleImp cacheDbT;

	private IParser parser;

	private PPMallHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Subclasses must call super.onCreate before using bitmapUtils or cacheDbT. Both stay null
		// until these lines run.
		super.onCreate(savedInstanceState);
		bitmapUtils = BitmapHelp.getBitmapUtils(getApplicationContext());
		cacheDbT = new CacheDbTbaleImp(getApplicationContext());
	}

	public void showMessage(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	protected void setParser(IParser parser) {
		this.parser = parser;
	}

	protected IParser getParser() {
		return parser;
	}

	/**
	 * Screens that handle messages override this with their own handler.
	 */
	public PPMallHandler getHandler() {
		// The handler is created on the first call, so each screen keeps one handler.
		if (handler == null) {
			handler = new PPMallHandler(this);
		}
		return handler;
	}
}
