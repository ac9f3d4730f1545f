/*
 * Shows a contact list in one of two modes. Mode 0 loads the user's friend-invitation history from
 * the server and lets the user search for someone by phone number. Mode 1 reads phone and SIM
 * contacts, drops numbers the user hid for the current token, and marks those present in the list
 * passed in by the caller. Both modes fill the one addrListIos list that the adapter was built on,
 * so each load clears it, refills it and notifies the adapter. All requests report back to
 * onTaskFinished, which picks its branch by comparing the request URL held in taskResult.what.
 */
package com.gallanix.ppmall.activity.addrlist;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallanix.ppmall.BaseTitleActivity;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.activity.me.InvitationActivity;
import com.gallanix.ppmall.tools.db.phoneaddrlist.AddlistDbTbaleImp;
import com.gallanix.ppmall.tools.db.phoneaddrlist.AddlistIo;
import com.gallanix.ppmall.tools.model.NewFriendSortModelParser;
import com.gallanix.ppmall.tools.net.ITaskFinishListener;
import com.gallanix.ppmall.tools.net.RequestTask;
import com.gallanix.ppmall.tools.net.RequestTaskResult;
import com.gallanix.ppmall.tools.net.TaskParams;
import com.gallanix.ppmall.tools.sort.PinyinComparator;
import com.gallanix.ppmall.tools.utils.StorageUtil;
import com.gallanix.ppmall.tools.utils.StringUtils;
import com.gallanix.ppmall.tools.view.ProgressDialog;
import com.gallanix.ppmall.tools.view.addrlist.CharacterParser;
import com.gallanix.ppmall.tools.view.addrlist.ClearEditText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.zbar.lib.CaptureActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as click handler for the header icons and as the single task listener for four request
 * URLs, so every new request type needs its own URL branch in onTaskFinished.
 */
public class PhoneAddrListActivity extends BaseTitleActivity implements
        View.OnClickListener, ITaskFinishListener {
    /**
     * init passes this list to the adapter's constructor, and loadData, getPhoneAddrListData and
     * showInAdd change it in place before calling notifyDataSetChanged.
     */
    private List<SortModel> addrListIos = new ArrayList<>();
    /**
     * Filled from the "list" serializable in the launching bundle; in mode 1 any contact whose
     * trimmed number equals one of these numbers gets isAdd 1.
     */
    private List<SortModel> SourceDateList = new ArrayList<>();
    private ListView phoneAddrLisView;
    private PhoneAddrListViewAdapter adapter;
    /**
     * getSIMContacts reads columns by position 0 and 1, so DISPLAY_NAME and NUMBER must stay first
     * and second.
     */
    private static final String[] PHONES_PROJECTION = new String[] {
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID
    };
    private View webList;
    private ImageView addrPhone;
    private ImageView addrSS;
    private View editUp;
    private CharacterParser characterParser;
    private ClearEditText mClearEditText;
    private int mode; // 0是添加搜索界面，1是手机通讯录界面
    private ProgressDialog progressDialog;
    /**
     * Built from the "handle" array of the friend_history response; showInAdd removes the entries
     * it matches to contacts and turns the rest into new rows.
     */
    private List<InviteSuccessfulIo> successfulIos;
    /**
     * Created in initTitle, which onCreate runs before init, so it exists when onResume first
     * calls loadData; its "phoneAddlist" table holds numbers hidden per user token.
     */
    public AddlistDbTbaleImp addlistDbTbaleImp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phoneaddrlist);
        initTitle();
        // The launching intent must carry a "bundle" extra with an int "mode"; getExtras() returns
        // null when the intent has no extras, which would throw here.
        Bundle bundle = this.getIntent().getExtras().getBundle("bundle");
        mode = bundle.getInt("mode");
        // A missing "list" entry or a failed cast is caught and logged, and SourceDateList stays
        // empty, so no contact gets marked isAdd 1.
        try {
            SourceDateList.clear();
            SourceDateList.addAll((List<SortModel>) bundle
                    .getSerializable("list"));
        } catch (Exception e) {
            Log.e("lgr", e.toString());
        }
        init();
    }

    @Override
    protected void onResume() {
        // Reloading before super.onResume refreshes the list each time the screen returns, for
        // example after the scanner or the add-friend screen closes.
        loadData();
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Mode 0 fills the list only when the friend_history response arrives, while mode 1 loads
     * contacts synchronously before returning.
     */
    private void loadData() {
        addrListIos.clear();
        if (mode == 0) {
            webList.setVisibility(View.VISIBLE);
            setTitleMiddle("新的联系人");
            getInvite();
        } else {
            webList.setVisibility(View.GONE);
            setTitleMiddle("手机通讯录");
            getPhoneAddrListData();
        }
    }

    /**
     * Merges phone and SIM contacts into addrListIos, removes every number stored in the local
     * hidden table for this token, marks numbers found in SourceDateList with isAdd 1, then moves
     * marked rows to the top. A contact with two numbers gives two rows, and the same number on
     * phone and SIM gives two rows as well.
     */
    private void getPhoneAddrListData() {
        getPhoneContacts();
        getSIMContacts();
        List<AddlistIo> list = addlistDbTbaleImp.find(StorageUtil
                .getToken(PhoneAddrListActivity.this));
        // Rows to drop are gathered first, so nothing is removed from addrListIos while the index
        // loop is still walking it.
        List<SortModel> tmp = new ArrayList<>();
        for (int i = 0; i < addrListIos.size(); i++) {
            for (int j = 0; j < list.size(); j++) {
                if (list.get(j).getPhoneNum()
                        .equals(addrListIos.get(i).getPhoneNum())) {
                    tmp.add(addrListIos.get(i));
                }
            }
        }
        // Removes each collected instance through List.remove(Object).
        for (int i = 0; i < tmp.size(); i++) {
            addrListIos.remove(tmp.get(i));
        }

        if (addrListIos != null && SourceDateList != null) {
            for (SortModel s1 : addrListIos) {
                for (SortModel s2 : SourceDateList) {
                    if (s1.getPhoneNum().trim()
                            .equals(s2.getPhoneNum().trim())) {
                        s1.setIsAdd(1);
                    }
                }
            }
        }

        // Orders rows by isAdd, highest first, by comparing the values as strings; for one-digit
        // values such as 1 and 0, "1" sorts before "0". Collections.sort is stable, so contacts
        // keep their read order within each group.
        Collections.sort(addrListIos, new Comparator<SortModel>() {
            @Override
            public int compare(SortModel lhs, SortModel rhs) {
                return String.valueOf(rhs.getIsAdd()).compareTo(
                        String.valueOf(lhs.getIsAdd()));
            }
        });

        adapter.notifyDataSetChanged();
    }

    /**
     * Runs from onCreate and again on each mode switch, after loadData. Each run creates a new
     * adapter on the same addrListIos and registers the listeners again, so the listeners that
     * depend on mode are added only when mode is 0 at that moment.
     */
    private void init() {
        phoneAddrLisView = (ListView) findViewById(R.id.phoneAddrList);
        adapter = new PhoneAddrListViewAdapter(addrListIos,
                PhoneAddrListActivity.this);
        phoneAddrLisView.setAdapter(adapter);
        webList = findViewById(R.id.webList);
        addrPhone = (ImageView) findViewById(R.id.addrPhone);
        addrPhone.setOnClickListener(this);
        addrSS = (ImageView) findViewById(R.id.addrSS);
        addrSS.setOnClickListener(this);
        characterParser = CharacterParser.getInstance();
        editUp = findViewById(R.id.editUp);
        editUp.setOnClickListener(this);
        mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
        // 搜索
        mClearEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Local filtering applies only to the contacts screen; in mode 0 a search goes to
                // the server through the editor action below.
                if (mode == 1)
                    filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // 处理关闭键盘。清空文本问题。
        mClearEditText.setOnClickClear(new ClearEditText.OnClickClear() {
            @Override
            public void onClear() {
                // Closing the box puts the editUp placeholder back and hides the keyboard, which
                // reverses what onClick does for editUp.
                mClearEditText.setVisibility(View.GONE);
                editUp.setVisibility(View.VISIBLE);
                StringUtils.hideInputMethod(mClearEditText,
                        PhoneAddrListActivity.this);
            }
        });
        if (mode == 0) {
            mClearEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            mClearEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Either the IME search action or a hardware Enter sends the trimmed text to
                    // userSearch; returning true marks the action as handled.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH
                            || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                        userSearch(mClearEditText.getText().toString().trim());
                        return true;
                    }
                    return false;
                }
            });
        }
        if (mode == 0) {
            phoneAddrLisView
                    .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent,
                                                       View view, int position, long id) {
                            // Takes the row from the adapter rather than from addrListIos, so the
                            // long-press acts on the row the adapter is showing, even after a
                            // search result has replaced its data.
                            SortModel row = (SortModel) adapter.getItem(position);
                            new DeletePopu(PhoneAddrListActivity.this, view, row.getFriendId(), row.getPhoneNum());
                            return true;
                        }
                    });
        }
        // Connects the row buttons: "add" sends a friend request, and "accept" answers an
        // invitation through deleteFocus with handle_mold "1".
        adapter.setOnTounchAdd(onTounchAdd);
    }

    private void initTitle() {
        View leftView = View.inflate(this, R.layout.vw_generic_title_back,
                null);
        setTitleLeft(leftView);
        // The hidden-number table must exist before init and loadData run, and onCreate calls this
        // method ahead of both.
        addlistDbTbaleImp = new AddlistDbTbaleImp(this, "phoneAddlist");
    }

    @Override
    public void onClickLeft() {
        finish();
    }

    @Override
    public void onClickRight() {
        // The title bar's right action opens the add-friend screen; on return, onResume reloads
        // the current mode.
        Intent intent = new Intent(PhoneAddrListActivity.this,
                AddFridendActivity.class);
        startActivity(intent);
    }

    /**
     * 得到手机通讯录联系人信息
     **/
    private void getPhoneContacts() {
        // Reads every phone-number row from the contacts provider. Each number is trimmed, its
        // spaces and "+86" are removed, and it is skipped when empty or when StringUtils.isPhone
        // rejects it. For example, " +86 138 0000 0000" becomes "+8613800000000" without spaces
        // and then "13800000000".
        ContentResolver resolver = this.getContentResolver();

        Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                PHONES_PROJECTION,
                null,
                null,
                null
        );

        if (phoneCursor != null) {
            int nameFieldColumnIndex = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            int phoneFieldColumnIndex = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            while (phoneCursor.moveToNext()) {

                // 得到手机号码
                SortModel addrListIo = new SortModel();
                String phoneNumber = phoneCursor.getString(phoneFieldColumnIndex).trim();
                phoneNumber = phoneNumber.replaceAll(" ", "").replaceAll("\\+86", "");
                if (StringUtils.isEmpty(phoneNumber))
                    continue;
                if (!StringUtils.isPhone(phoneNumber)) {
                    continue;
                }
                // 得到联系人名称
                String contactName = phoneCursor.getString(nameFieldColumnIndex);

                addrListIo.setName(contactName);
                addrListIo.setPhoneNum(phoneNumber);
                // The sort letter is the uppercased first pinyin character of the name; a name
                // whose pinyin begins "zhang" gets "Z", and a name whose pinyin starts with a
                // digit or symbol gets "#".
                String sortString = StringUtils.getPinying(contactName, "")
                        .substring(0, 1).toUpperCase();
                if (sortString.matches("[A-Z]")) {
                    addrListIo.setSortLetters(sortString.toUpperCase());
                } else {
                    addrListIo.setSortLetters("#");
                }
                addrListIos.add(addrListIo);
            }

            phoneCursor.close();
        }
    }

    /**
     * 得到手机SIM卡联系人人信息
     **/
    private void getSIMContacts() {
        ContentResolver resolver = this.getContentResolver();
        // 获取Sims卡联系人
        Uri uri = Uri.parse("content://icc/adn");
        Cursor phoneCursor = resolver.query(uri, PHONES_PROJECTION, null,
                null, null);

        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {
                SortModel addrListIo = new SortModel();
                // 得到手机号码
                String phoneNumber = phoneCursor.getString(1);
                if (StringUtils.isEmpty(phoneNumber))
                    continue;
                if (!StringUtils.isPhone(phoneNumber)) {
                    continue;
                }
                // 得到联系人名称
                String contactName = phoneCursor.getString(0);

                addrListIo.setName(contactName);
                addrListIo.setPhoneNum(phoneNumber);
                String sortString = StringUtils.getPinying(contactName, "");
                // Only pinyin longer than two characters is cut to an uppercase first letter.
                // Shorter results are matched as they are, so they get a letter only if they are
                // already one uppercase A–Z character, and otherwise get "#".
                if (sortString.length() > 2) {
                    sortString = sortString.substring(0, 1).toUpperCase();
                }
                if (sortString.matches("[A-Z]")) {
                    addrListIo.setSortLetters(sortString.toUpperCase());
                } else {
                    addrListIo.setSortLetters("#");
                }
                addrListIos.add(addrListIo);
            }
            phoneCursor.close();
        }
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     */
    private void filterData(String filterStr) {
        // With an empty filter, filterDateList is addrListIos itself, so clearing the box sorts
        // the shared list in place. Otherwise a row matches when the filter occurs in its name or
        // number, or when the pinyin of either begins with the filter; for example "zh" matches a
        // name whose pinyin starts with "zh". The result goes to adapter.updateListView.
        List<SortModel> filterDateList = new ArrayList<>();
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = addrListIos;
        } else {
            filterDateList.clear();
            for (SortModel sortModel : addrListIos) {
                String name = sortModel.getName();
                String phone = sortModel.getPhoneNum();
                if (name.indexOf(filterStr.toString()) != -1
                        || characterParser.getSelling(name).startsWith(
                        filterStr.toString()) || phone.indexOf(filterStr.toString()) != -1
                        || characterParser.getSelling(phone).startsWith(
                        filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filterDateList, new PinyinComparator());
        adapter.updateListView(filterDateList);
    }

    @Override
    public void onClick(View v) {
        // editUp swaps the placeholder for the focused search box and opens the keyboard, setting
        // a phone-number hint only in mode 0. addrPhone moves to the contacts screen. addrSS opens
        // the scanner.
        switch (v.getId()) {
            case R.id.editUp:
                mClearEditText.setVisibility(View.VISIBLE);
                mClearEditText.setFocusable(true);
                mClearEditText.setFocusableInTouchMode(true);
                mClearEditText.requestFocus();
                StringUtils.showInputMethod(mClearEditText, this);
                if (mode == 0) {
                    mClearEditText.setHint("请输入手机号码");
                } else {
                    mClearEditText.setHint("");
                }
                mClearEditText.setVisibility(View.VISIBLE);
                editUp.setVisibility(View.GONE);
                break;
            case R.id.addrPhone:
                // The mode is set before loadData and init because both branch on it; the back key
                // in onKeyDown reverses this switch.
                mode = 1;
                loadData();
                init();
                break;
            case R.id.addrSS:
                Intent intent = new Intent(this, CaptureActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 用户搜索 （手机号）
     */
    private void userSearch(String search_key) {
        // Input is checked on the device first, so empty or invalid text never reaches the server;
        // search_mold "2" is sent along with the number as search_key.
        if (StringUtils.isEmpty(search_key)) {
            showMessage("搜索数据不能为空！");
            return;
        }
        if (!StringUtils.isPhone(search_key)) {
            showMessage("请输入正确的手机号码！");
            return;
        }
        progressDialog = ProgressDialog.showDialog(PhoneAddrListActivity.this, "请稍候……");
        RequestTask task = new RequestTask(PhoneAddrListActivity.this, null);
        TaskParams params = new TaskParams();
        task.setTaskFinishListener(this);
        List<NameValuePair> param = new ArrayList<>();
        param.add(new BasicNameValuePair("search_mold", "2"));
        param.add(new BasicNameValuePair("search_key", search_key));
        params.put("param", param);
        params.put("url", "https://ppmall.example/api/relation/user_search.html");
        params.put("httpmethod", "POST");
        task.execute(params);
        // The parser is stored on the base activity and read back through getParser in
        // onTaskFinished to turn the user_search response into rows.
        setParser(new NewFriendSortModelParser(SortModel.class));
    }

    @Override
    public void onTaskFinished(RequestTaskResult taskResult) {
        // A null result or any status other than 200 only closes the dialog, and the list is left
        // as it was.
        if (taskResult == null || taskResult.stateCode != HttpStatus.SC_OK) {
            progressDialog.dismiss();
            return;
        }
        if (taskResult.what.toString().equals("https://ppmall.example/api/relation/user_search.html")) {
            progressDialog.dismiss();
            if (taskResult.retObj == null)
                return;
            try {
                JSONObject jsonObject = new JSONObject(
                        taskResult.retObj.toString());
                // Across these branches errorcode -1 means success. Here the parsed matches,
                // sorted by pinyin, replace the adapter's data, and 21 means the keyword format
                // was rejected.
                if (jsonObject.optInt("errorcode") == -1) {
                    List<SortModel> filterDateList = new ArrayList<>();
                    filterDateList.addAll((Collection<SortModel>) getParser().parse(
                            taskResult.retObj.toString()));
                    Collections.sort(filterDateList, new PinyinComparator());
                    adapter.updateListView(filterDateList);
                } else if (jsonObject.optInt("errorcode") == 21) {
                    showMessage("关键词的格式格式不正确!");
                } else {
                    showMessage("搜索失败！");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (taskResult.what.toString().equals("https://ppmall.example/api/relation/friend_history.html")) {
            progressDialog.dismiss();
            if (taskResult.retObj == null)
                return;
            try {
                JSONObject jsonObject = new JSONObject(
                        taskResult.retObj.toString());
                // Without a "handle" array the method returns before changing successfulIos.
                JSONArray handles = jsonObject.optJSONArray("handle");
                if (handles == null)
                    return;
                successfulIos = new Gson().fromJson(handles.toString(),
                        new TypeToken<List<InviteSuccessfulIo>>() {
                        }.getType());
                showInAdd();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (taskResult.what.toString().equals("https://ppmall.example/api/relation/invite_handle.html")) {
            progressDialog.dismiss();
            if (taskResult.retObj == null)
                return;
            try {
                JSONObject jsonObject = new JSONObject(
                        taskResult.retObj.toString());
                // After the message, loadData reloads the current mode, which in mode 0 requests
                // the invitation history again.
                switch (jsonObject.optInt("errorcode")) {
                    case -1:
                        showMessage("操作成功！");
                        break;
                    case 40:
                        showMessage("邀请不存在或已被处理！");
                        break;
                    default:
                        showMessage("操作失败！");
                }
                loadData();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (taskResult.what.toString().equals("https://ppmall.example/api/relation/friend_apply_mobile.html")) {
            progressDialog.dismiss();
            if (taskResult.retObj == null)
                return;
            try {
                JSONObject jsonObject = new JSONObject(
                        taskResult.retObj.toString());
                switch (jsonObject.optInt("errorcode")) {
                    case -1:
                        showMessage("已发送请求，请等待对方处理。");
                        break;
                    // 22 means the number is not registered, so a dialog offers to open the
                    // invitation screen; 40 means the user tried to add themselves.
                    case 22:
                        AlertDialog.Builder builder = new AlertDialog.Builder(PhoneAddrListActivity.this);
                        builder.setMessage("对方未注册,是否邀请对方？");
                        builder.setTitle("提示");
                        builder.setPositiveButton("确认",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        Intent intent = new Intent(
                                                PhoneAddrListActivity.this,
                                                InvitationActivity.class);
                                        startActivity(intent);
                                        dialog.dismiss();
                                    }
                                });
                        builder.setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.create().show();
                        break;
                    case 40:
                        showMessage("不能添加自己！");
                        break;
                    default:
                        showMessage("操作失败！");
                }
                // Every errorcode leads to a reload, so rows reflect the server's latest state
                // even after a failure.
                loadData();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Merges the invitation history into addrListIos. Rows whose number equals an invite's mobile
     * get isAdd 2 and that invite's user id, and are moved to the front. Unmatched invites become
     * new rows. A final sort by isAdd, highest first, keeps these rows ahead of plain contacts.
     */
    private void showInAdd() {
        List<SortModel> tmp = new ArrayList<>();
        List<InviteSuccessfulIo> ios = new ArrayList<>();
        for (SortModel sortModel : addrListIos) {
            for (InviteSuccessfulIo inviteSuccessfulIo : successfulIos) {
                if (sortModel.getPhoneNum().equals(
                        inviteSuccessfulIo.getInvite_user_mobile())) {
                    sortModel.setIsAdd(2);
                    sortModel.setFriendId(inviteSuccessfulIo.getInvite_user_id());
                    tmp.add(sortModel);
                    ios.add(inviteSuccessfulIo);
                }
            }
        }

        // Matched invites are dropped from successfulIos so the loop further down does not add a
        // second row for them.
        for (InviteSuccessfulIo inviteSuccessfulIo : ios) {
            for (int i = 0; i < successfulIos.size(); i++) {
                if (inviteSuccessfulIo.getInvite_user_id().equals(
                        successfulIos.get(i).getInvite_user_id())) {
                    successfulIos.remove(i);
                }
            }
        }

        for (SortModel sortModel : tmp) {
            for (int i = 0; i < addrListIos.size(); i++) {
                if (sortModel.getPhoneNum().equals(
                        addrListIos.get(i).getPhoneNum())) {
                    addrListIos.remove(i);
                }
            }
        }
        // The matched rows are put back at the head in their collected order, after the loop above
        // removed them by number.
        addrListIos.addAll(0, tmp);

        // Each add(0, …) prepends, so invites A then B end up as B, A; the stable sort below keeps
        // that order among rows with equal isAdd.
        for (InviteSuccessfulIo inviteSuccessfulIo : successfulIos) {
            SortModel model = new SortModel();
            model.setFriendId(inviteSuccessfulIo.getInvite_user_id());
            model.setPhoneNum(inviteSuccessfulIo.getInvite_user_mobile());
            model.setName(inviteSuccessfulIo.getInvite_user_name());
            model.setIsAdd(2);
            addrListIos.add(0, model);
        }

        tmp.clear();
        ios.clear();

        Collections.sort(addrListIos, new Comparator<SortModel>() {
            @Override
            public int compare(SortModel lhs, SortModel rhs) {
                // Compares isAdd as numbers, unlike the string comparison in getPhoneAddrListData.
                return Integer.compare(rhs.getIsAdd(), lhs.getIsAdd());
            }
        });

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onNetWorkError() {
        // Covers failed connections; non-200 replies are handled in onTaskFinished.
        progressDialog.dismiss();
        showMessage(getString(R.string.netexce));
    }

    /**
     * Sends the stored token as user_id; the reply reaches showInAdd through the friend_history
     * branch of onTaskFinished.
     */
    private void getInvite() {
        progressDialog = ProgressDialog.showDialog(PhoneAddrListActivity.this, "请稍候……");
        RequestTask task = new RequestTask(PhoneAddrListActivity.this, null);
        TaskParams params = new TaskParams();
        task.setTaskFinishListener(this);
        List<NameValuePair> param = new ArrayList<>();
        param.add(new BasicNameValuePair("user_id",
                StorageUtil.getToken(this)));
        params.put("param", param);
        params.put("url", "https://ppmall.example/api/relation/friend_history.html");
        params.put("httpmethod", "POST");
        task.execute(params);
    }

    /**
     * Has two paths. If relation_id is null, or is the text "null" while handle_mold is "0", the
     * number is saved in the local hidden table under the token and the list reloads, which hides
     * that number in mode 1. Otherwise invite_handle is posted with the relation id and
     * handle_mold: "1" from the accept button and "0" from the delete popup.
     */
    private void deleteFocus(String phoneNum, String relation_id,
                             String handle_mold) {
        if (relation_id == null
                || (relation_id.equals("null") && handle_mold.equals("0"))) {
            AddlistIo addlistIo = new AddlistIo();
            addlistIo.setPhoneNum(phoneNum);
            addlistIo.setUserId(StorageUtil.getToken(PhoneAddrListActivity.this));
            addlistDbTbaleImp.insert(addlistIo);
            loadData();
            return;
        }
        progressDialog = ProgressDialog.showDialog(PhoneAddrListActivity.this, "请稍候……");
        RequestTask task = new RequestTask(PhoneAddrListActivity.this, null);
        TaskParams params = new TaskParams();
        task.setTaskFinishListener(this);
        List<NameValuePair> param = new ArrayList<>();
        param.add(new BasicNameValuePair("user_id",
                StorageUtil.getToken(this)));
        param.add(new BasicNameValuePair("relation_id", relation_id));
        param.add(new BasicNameValuePair("handle_mold", handle_mold));
        params.put("param", param);
        params.put("url", "https://ppmall.example/api/relation/invite_handle.html");
        params.put("httpmethod", "POST");
        task.execute(params);
    }

    /**
     * Defined as a field initializer, so it already exists when init hands it to the adapter.
     */
    public PhoneAddrListViewAdapter.OnTounchAdd onTounchAdd = new PhoneAddrListViewAdapter.OnTounchAdd() {
        @Override
        public void onTounchedAdd(String phoneNum) {
            addPhoneNum(phoneNum);
        }

        @Override
        public void onTounchedAccept(String relation_id) {
            // Passes an empty phone number because the local-hide path, the only one that uses it,
            // is not taken when handle_mold is "1".
            deleteFocus("", relation_id, "1");
        }
    };

    private void addPhoneNum(String mobile_number) {
        // "+86" is removed before spaces, so "+86 139 1111 2222" becomes " 139 1111 2222" and then
        // "13911112222".
        mobile_number = mobile_number.replaceAll("\\+86", "");
        mobile_number = mobile_number.replaceAll(" ", "");
        progressDialog = ProgressDialog.showDialog(PhoneAddrListActivity.this, "请稍候……");
        RequestTask task = new RequestTask(PhoneAddrListActivity.this, null);
        TaskParams params = new TaskParams();
        task.setTaskFinishListener(this);
        List<NameValuePair> param = new ArrayList<>();
        param.add(new BasicNameValuePair("user_id",
                StorageUtil.getToken(PhoneAddrListActivity.this)));
        param.add(new BasicNameValuePair("mobile_number", mobile_number));
        params.put("param", param);
        params.put("url", "https://ppmall.example/api/relation/friend_apply_mobile.html");
        params.put("httpmethod", "POST");
        task.execute(params);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In mode 1 loadData hides webList, so Back there returns to mode 0 instead of closing,
        // even when the screen was opened in mode 1; other keys and modes use the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mode == 1) {
                if (webList.getVisibility() == View.GONE) {
                    mode = 0;
                    loadData();
                    init();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A full-screen popup that shows itself from its constructor, centered on the long-pressed
     * row. Tapping the backdrop only closes it, and the delete button hides or declines the entry
     * through deleteFocus with handle_mold "0".
     */
    public class DeletePopu extends PopupWindow {

        public DeletePopu(Context mContext, View parent, String friendId,
                          String phoneNum) {
            View view = View.inflate(mContext, R.layout.delet_popu, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.fade_ins));
            this.setWidth(LayoutParams.FILL_PARENT);
            this.setHeight(LayoutParams.FILL_PARENT);
            // On older platform versions a PopupWindow closes on outside touches and Back only
            // when it has a background, hence the empty BitmapDrawable.
            this.setBackgroundDrawable(new BitmapDrawable());
            this.setFocusable(true);
            this.setOutsideTouchable(true);
            this.setContentView(view);
            this.showAtLocation(parent, Gravity.CENTER, 0, 0);
            this.update();

            RelativeLayout deleteView = (RelativeLayout) view
                    .findViewById(R.id.deleteView);
            deleteView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            RelativeLayout deleteButton = (RelativeLayout) view
                    .findViewById(R.id.delete);
            deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // friendId is passed as relation_id; when it is null, the number is only added
                    // to the local hidden table and no request is sent.
                    deleteFocus(phoneNum, friendId, "0");
                    dismiss();
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics session that onResume started, keeping the two calls paired.
        MobclickAgent.onPause(this);
    }
}
