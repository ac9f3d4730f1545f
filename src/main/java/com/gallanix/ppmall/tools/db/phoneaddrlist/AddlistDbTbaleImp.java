package com.gallanix.ppmall.tools.db.phoneaddrlist;

import android.content.Context;

import com.gallanix.ppmall.tools.db.BaseDaoImpl;

import java.util.List;

/**
 * The table of phone numbers hidden from the phone-contacts list.
 */
public class AddlistDbTbaleImp extends BaseDaoImpl<AddlistIo> {

	public AddlistDbTbaleImp(Context context, String dbName) {
		super(context, dbName, AddlistIo.class);
	}

	/**
	 * The numbers the given user has hidden.
	 */
	public List<AddlistIo> find(String userId) {
		// String.valueOf turns a null userId into the text "null". No order is given, so rows come
		// back in the database's order.
		return find(null, "user_id = ?", new String[] { String.valueOf(userId) }, null, null, null, null);
	}
}
