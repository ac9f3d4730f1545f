/*
 * Reuses the parent's compose screen, picture upload and post flow to send a typed message to
 * several recipients. It reveals the recipient chooser and the name line, seeds the recipients
 * from an optional model, and lets the friend picker replace the whole list. On send, it checks
 * the recipients and the text, then posts the pipe-joined friend ids, the type index, the text and
 * the uploaded pictures' info. The parent's onTaskFinished routes the reply to the overridden
 * onSent.
 */
package com.gallanix.ppmall.activity.message_2;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gallanix.ppmall.R;
import com.gallanix.ppmall.activity.addrlist.SortModel;
import com.gallanix.ppmall.activity.discuss.SelectedUserActivity;
import com.gallanix.ppmall.activity.message.SendMessageActivity;
import com.gallanix.ppmall.tools.utils.StorageUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 发消息: a message (type, text, pictures) to one or more friends. Opened from a person with
 * extra "bundle" {"model": SortModel} the recipient is filled in; the recipients can be chosen
 * from the friend list (SelectedUserActivity).
 */
public class SendMessageActivity2 extends SendMessageActivity {

	/**
	 * Differs from the parent's PICK_IMAGE (1), so both results can pass through
	 * super.onActivityResult without clashing.
	 */
	private static final int SELECT_USER = 2;

	/** the type buttons, indexed by msg_type: 0 other, 1 report, 2 question, 3 communication, 4 notice */
	private static final int[] TYPE_IDS = { R.id.screenOther, R.id.screeningReport,
			R.id.screenAsk, R.id.screeningCommunication, R.id.screeningNotice };

	private List<SortModel> users = new ArrayList<SortModel>();
	private TextView nameList;
	/**
	 * Index into TYPE_IDS, sent as msg_type; it stays 0 until another button is pressed.
	 */
	private int msgType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleMiddle("发消息");
		// The parent has already set the layout; the recipient chooser and the name line are made
		// visible only here.
		findViewById(R.id.choice).setVisibility(View.VISIBLE);
		nameList = (TextView) findViewById(R.id.nameList);
		nameList.setVisibility(View.VISIBLE);
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if (bundle != null && bundle.getSerializable("model") != null) {
			users.add((SortModel) bundle.getSerializable("model"));
		}
		showUsers();
		nameList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SendMessageActivity2.this, SelectedUserActivity.class);
				Bundle b = new Bundle();
				// The current list goes to the picker as backSelect; the cast holds because users
				// starts as an ArrayList.
				b.putSerializable("backSelect", (Serializable) users);
				intent.putExtra("bundle", b);
				startActivityForResult(intent, SELECT_USER);
			}
		});
		View.OnClickListener typeClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < TYPE_IDS.length; i++) {
					Button button = (Button) findViewById(TYPE_IDS[i]);
					// One pass marks the pressed button selected and every other button
					// unselected, so exactly one is highlighted and msgType follows its index.
					// Pressing the third button gives msgType 2.
					boolean selected = TYPE_IDS[i] == v.getId();
					if (selected) {
						msgType = i;
					}
					button.setBackgroundResource(selected ? R.drawable.p_message_screening_item_bg_ed
							: R.drawable.p_message_screening_item_bg_no);
					button.setTextColor(getResources().getColor(
							selected ? R.color.white : R.color.default_text_button_tag));
				}
			}
		};
		for (int id : TYPE_IDS) {
			findViewById(id).setOnClickListener(typeClick);
		}
		// A simulated click on the current type makes the first highlight match msgType 0 before
		// any real press.
		typeClick.onClick(findViewById(TYPE_IDS[msgType]));
	}

	private void showUsers() {
		List<String> names = new ArrayList<String>();
		for (SortModel user : users) {
			names.add(user.getName());
		}
		// Names are joined by the ideographic comma, so an empty list shows empty text.
		nameList.setText(TextUtils.join("、", names));
	}

	@Override
	public void onClickRight() {
		List<String> ids = new ArrayList<String>();
		for (SortModel user : users) {
			// A recipient whose friend id equals the stored token stops the whole send before any
			// request is made.
			if (user.getFriendId().equals(StorageUtil.getToken(this))) {
				showMessage("不能给自己发消息！");
				return;
			}
			ids.add(user.getFriendId());
		}
		String content = editText.getText().toString().trim();
		// Unlike the parent, text is required here even when pictures were uploaded.
		if (ids.isEmpty()) {
			showMessage("请选择接收人！");
		} else if (content.length() == 0) {
			showMessage("消息内容不能为空！");
		} else {
			// Pictures go under image_info here, not leave_image_info. Two recipients with ids 7
			// and 9 and type 3 post msg_user_list 7|9 and msg_type 3.
			post("https://api.shop.example/api_v2/leave/send.html", "msg_user_list",
					TextUtils.join("|", ids), "msg_type", msgType + "", "msg_content", content,
					"image_info", getImageInfo());
		}
	}

	@Override
	protected void onSent(int errorcode) {
		if (errorcode == -1) {
			showMessage("发送成功！");
			finish();
		} else {
			showMessage("发送失败！");
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picker signals a choice with result code 2, not RESULT_OK. The returned selectUser
		// list replaces the current recipients rather than merging with them.
		if (requestCode == SELECT_USER && resultCode == 2 && data != null) {
			users = (List<SortModel>) data.getBundleExtra("bundle").getSerializable("selectUser");
			showUsers();
		}
	}
}
