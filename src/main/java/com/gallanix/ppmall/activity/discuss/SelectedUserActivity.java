/*
 * Lets the user pick participants from their friend list and returns the picks to the caller. It
 * reads earlier picks and a "users" list from the launching intent's "bundle" extra, then posts
 * the stored token to the friend-list endpoint. The reply fills a pinyin-sorted list, which the
 * search box narrows by substring or pinyin prefix. Checkbox touches in the adapter add to or
 * remove from selectUser, and the confirm button returns that list plus any commentId with result
 * code 2.
 */
package com.gallanix.ppmall.activity.discuss;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gallanix.ppmall.BaseTitleActivity;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.activity.addrlist.SortModel;
import com.gallanix.ppmall.activity.discuss.io.Comment_user;
import com.gallanix.ppmall.tools.model.SortModelParser;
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
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SelectedUserActivity extends BaseTitleActivity implements ITaskFinishListener {

    private int modeSelect = 0;

    public static int SEND_MESSAGE = 1;
    //联系人列表
    private ListView listView;

    private SelectedListAdapter adapter;
    //汉字转换成拼音的类
    private CharacterParser characterParser;

    //全部好友，按拼音排序
    private List<SortModel> SourceDateList = new ArrayList<>();
    //按输入过滤后显示的好友
    private List<SortModel> filterDateList = new ArrayList<>();
    //存储被选中的用户
    private List<SortModel> selectUser = new ArrayList<>();

    private ClearEditText mClearEditText;
    private ProgressDialog progressDialog;

    private View editUp;

    /**
     * Holds the intent's "bundle" extra and is read again in onClickRight to pass commentId back;
     * when the intent has no such extra it stays null and the surrounding try blocks swallow the
     * failure.
     */
    private Bundle bundle;

    private boolean isSelect = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_user);

        initTile();
        init();
    }

    private void init() {

        characterParser = CharacterParser.getInstance();
        listView = (ListView) findViewById(R.id.country_lvcountry);

        List<Comment_user> users = new ArrayList<>();
        // The cast is unchecked; if the extra or its "users" entry is missing, the thrown
        // exception is swallowed and users stays empty.
        try {
            bundle = this.getIntent().getBundleExtra("bundle");
            users.addAll((List<Comment_user>) bundle.getSerializable("users"));
        } catch (Exception e) {
        }

        // SourceDateList is still empty here, so the list starts empty and is only filled when the
        // friend-list reply reaches onTaskFinished.
        filterDateList.addAll(SourceDateList);

        adapter = new SelectedListAdapter(this, filterDateList, users);

        try {
            bundle = this.getIntent().getBundleExtra("bundle");
            List<SortModel> backSelect = (List<SortModel>) bundle.getSerializable("backSelect");
            // Earlier picks passed back in are marked checked in the adapter and seeded into
            // selectUser, so confirming without changes returns them again.
            if (backSelect != null) {
                for (int i = 0; i < backSelect.size(); i++) {
                    adapter.setSelectUser(backSelect.get(i), true);
                }
                selectUser.addAll(backSelect);
            }
        } catch (Exception e) {
        }

        listView.setAdapter(adapter);

        adapter.setOnTounchFocus(new SelectedListAdapter.OnTounchFocus() {

            @Override
            public void onTounched(Boolean checked, int position) {
                // position indexes filterDateList, the list currently shown, so selection stays
                // correct while a search filter is active.
                if (checked) {
                    selectUser.add(filterDateList.get(position));
                } else {
                    // Entries are matched by friend id rather than by object, so an entry seeded
                    // from backSelect is found against the friend with the same id loaded later.
                    for (int i = 0; i < selectUser.size(); i++) {
                        if (filterDateList.get(position).getFriendId().equals(selectUser.get(i).getFriendId())) {
                            selectUser.remove(i);
                        }
                    }
                }

                adapter.setSelectUser(filterDateList.get(position), checked);

            }
        });


        //跳转到输入框
        editUp = findViewById(R.id.editUp);
        editUp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opening search shows the edit box, focuses it, raises the keyboard and hides the
                // editUp placeholder; onClear below undoes each step.
                mClearEditText.setVisibility(View.VISIBLE);


                mClearEditText.setFocusable(true);
                mClearEditText.setFocusableInTouchMode(true);
                mClearEditText.requestFocus();


                StringUtils.showInputMethod(mClearEditText, SelectedUserActivity.this);


                mClearEditText.setFocusableInTouchMode(true);

                editUp.setVisibility(View.GONE);


            }
        });
        //实例化输入框
        mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
        //根据输入框输入值的改变来过滤搜索
        mClearEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change re-filters the whole SourceDateList from scratch rather than
                // narrowing the previous result.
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


        mClearEditText.setOnClickClear(new ClearEditText.OnClickClear() {

            @Override
            public void onClear() {

                StringUtils.hideInputMethod(mClearEditText, SelectedUserActivity.this);
                mClearEditText.setFocusableInTouchMode(false);

                mClearEditText.setVisibility(View.GONE);
                editUp.setVisibility(View.VISIBLE);

            }
        });
        // The request is sent last, after the adapter and listeners exist, so the reply always
        // finds an adapter to refresh.
        postData();
    }

    private void initTile() {

        setTitleMiddle("选着参与人员");
        View leftView = View.inflate(this, R.layout.vw_generic_title_back, null);
        setTitleLeft(leftView);


        View rightView = View.inflate(this, R.layout.vw_generic_title_send, null);
        TextView textView = (TextView) rightView.findViewById(R.id.right_tv);
        textView.setText("确认");
        setTitleRight(rightView);
    }


    /**
     * Empty text restores the full list; otherwise a friend is kept if the name contains the text
     * or its pinyin starts with it, so typing "zh" keeps a name whose pinyin begins with "zh" even
     * though the name itself holds no Latin letters. The result is re-sorted and pushed to the
     * adapter.
     */
    private void filterData(String filterStr) {
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList.clear();
            filterDateList.addAll(SourceDateList);
        } else {
            filterDateList.clear();
            for (SortModel sortModel : SourceDateList) {
                String name = sortModel.getName();
                if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }
        Collections.sort(filterDateList, new PinyinComparator());
        adapter.updateListView(filterDateList);
    }


    private void postData() {
        // Kept in a field so that onTaskFinished or onNetWorkError can dismiss it.
        progressDialog = ProgressDialog.showDialog(this, "请稍候……");

        RequestTask requestTask = new RequestTask(this, null);
        TaskParams taskParams = new TaskParams();
        requestTask.setTaskFinishListener(this);
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        // The user_id parameter is filled with the stored token.
        param.add(new BasicNameValuePair("user_id", StorageUtil.getToken(this)));
        taskParams.put("param", param);
        taskParams.put("url", "https://api.example/api/relation/friend_list.html");
        taskParams.put("httpmethod", "POST");
        requestTask.execute(taskParams);
        // onTaskFinished reads this parser through getParser to turn the reply text into SortModel
        // objects.
        setParser(new SortModelParser(SortModel.class));
    }


    @Override
    public void onTaskFinished(RequestTaskResult taskResult) {
        if (taskResult != null) {

            // Results are told apart by the URL carried in what; replies for any other URL are
            // ignored.
            if (taskResult.what.toString().equals("https://api.example/api/relation/friend_list.html")) {
                progressDialog.dismiss();
                // On a non-200 status the dialog is closed but both lists keep their earlier
                // contents.
                if (taskResult.stateCode != HttpStatus.SC_OK) {
                    return;
                }
                // The full list is replaced and re-sorted, then the shown list is reset to all
                // friends; search text typed before the reply arrived is not reapplied here.
                SourceDateList.clear();
                SourceDateList.addAll((Collection<SortModel>) getParser().parse(taskResult.retObj.toString()));
                Collections.sort(SourceDateList, new PinyinComparator());
                filterDateList.clear();
                filterDateList.addAll(SourceDateList);

                adapter.notifyDataSetChanged();
                return;
            }
        }
    }

    @Override
    public void onClickLeft() {
        this.finish();
    }

    @Override
    public void onClickRight() {

        StringBuffer sb = new StringBuffer();
        for (int j = 0; j < selectUser.size(); j++) {
            if (j != 0) {
                sb.append("|");
            }
            sb.append(selectUser.get(j).getFriendId());
        }

        Intent i = new Intent();
        Bundle result = new Bundle();
        // The ArrayList behind selectUser is stored as a Serializable, which is the form init
        // reads back from the "backSelect" key.
        result.putSerializable("selectUser", (Serializable) selectUser);
        try {
            // commentId is echoed from the incoming bundle; if that bundle is null the exception
            // is swallowed and the key is left out.
            result.putString("commentId", bundle.getString("commentId"));
        }catch (Exception e){}
        i.putExtra("bundle", result);
        // The caller must check for result code 2 and read "selectUser" from the "bundle" extra.
        setResult(2, i);
        this.finish();
    }


    @Override
    public void onNetWorkError() {
        // A network failure closes the dialog and shows the generic network message, and the list
        // stays empty.
        progressDialog.dismiss();
        this.showMessage(getString(R.string.netexce));
    }

    @Override
    public void onResume() {
        super.onResume();
        //友盟统计
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        //友盟统计
        MobclickAgent.onPause(this);
    }
}
