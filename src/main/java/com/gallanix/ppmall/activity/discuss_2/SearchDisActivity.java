/*
 * Searches friends, comments and messages by keyword and shows the results in one list. Pressing
 * search or enter on the keyboard calls search, which posts the keyword with the user's token and
 * shows a progress dialog. onTaskFinished parses the searchList object and rebuilds the shared
 * objects list. Each non-empty group adds a title string followed by its entries, and
 * SearchDisAdapter then draws the rows. The empty-result view shows only when a successful reply
 * yields no groups.
 */
package com.gallanix.ppmall.activity.discuss_2;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gallanix.ppmall.BaseActivity;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.activity.discuss_2.io.search.SearchListEntity;
import com.gallanix.ppmall.tools.net.ITaskFinishListener;
import com.gallanix.ppmall.tools.net.RequestTask;
import com.gallanix.ppmall.tools.net.RequestTaskResult;
import com.gallanix.ppmall.tools.net.TaskParams;
import com.gallanix.ppmall.tools.utils.StorageUtil;
import com.gallanix.ppmall.tools.view.ProgressDialog;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchDisActivity extends BaseActivity implements ITaskFinishListener {

    private EditText mEditText;
    private LinearLayout searchNull;
    private ListView mListView;
    private TextView cancel;
    private ProgressDialog progressDialog;
    private SearchDisAdapter adapter;
    private SearchListEntity searchListEntity;
    /**
     * Mixed-type list shared with the adapter: plain String entries are section titles, and the
     * others are search entities. The adapter picks a row layout from each entry's class.
     */
    private List<Object> objects = new ArrayList<Object>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_dis);
        init();
    }

    private void init() {
        mEditText = (EditText) findViewById(R.id.searchEdit);
        searchNull = (LinearLayout) findViewById(R.id.searchNull);
        mListView = (ListView) findViewById(R.id.searchListView);
        // The adapter holds this same list instance, so the list is cleared and refilled in place
        // rather than replaced.
        adapter = new SearchDisAdapter(objects, SearchDisActivity.this);
        mListView.setAdapter(adapter);
        // 单击回车键实现搜索
        mEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Some keyboards report only the IME action and pass no KeyEvent, so event is
                // null-checked before its key code is read.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    search(mEditText.getText().toString());
                    return true;
                }
                return false;
            }
        });
        cancel = (TextView) findViewById(R.id.cancel);
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                SearchDisActivity.this.finish();
            }
        });
    }

    // 搜索人员、信息
    private void search(String keyWorld) {
        // Each search starts a new task and a new progress dialog; a second search before the
        // first reply closes the first dialog, whose reference is replaced.
        RequestTask mTask = new RequestTask(SearchDisActivity.this, null);
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        // The token from StorageUtil is sent under the user_id key.
        param.add(new BasicNameValuePair("user_id", StorageUtil.getToken(this)));
        param.add(new BasicNameValuePair("key_world", keyWorld));
        TaskParams params = new TaskParams();
        params.put("url", "https://shop.example/api_v2/system/search.html");
        params.put("httpmethod", "POST");
        params.put("param", param);
        mTask.setTaskFinishListener(this);
        mTask.execute(params);
        // Only one dialog reference is kept, so an earlier dialog is closed before the next one is
        // stored.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = ProgressDialog.showDialog(SearchDisActivity.this, getString(R.string.withing));
    }

    @Override
    public void onTaskFinished(RequestTaskResult taskResult) {
        // The dialog closes on any reply and on a network error.
        progressDialog.dismiss();
        if (taskResult != null) {
            if (taskResult.stateCode == HttpStatus.SC_OK) {
                // Only the search endpoint's reply is handled. A non-200 status, a failed
                // errorcode or bad JSON leaves the previous results on screen.
                if (taskResult.what.toString().equals("https://shop.example/api_v2/system/search.html")) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(taskResult.retObj.toString());
                        if (jsonObject.optInt("errorcode") == -1) {
                            Gson gson = new Gson();
                            searchListEntity = gson.fromJson(jsonObject.optString("searchList"), SearchListEntity.class);
                            // Results replace the previous search entirely.
                            objects.clear();
                            // Groups go in a fixed order of friends, comments, then messages, and
                            // an empty or missing group adds no title. For example, two friends
                            // and one message give five entries: title, friend, friend, title,
                            // message.
                            if (searchListEntity.getFriendList() != null && searchListEntity.getFriendList().size() > 0) {
                                // 添加联系人标题
                                objects.add("联系人");
                                // 添加数据
                                objects.addAll(searchListEntity.getFriendList());
                            }
                            if (searchListEntity.getCommentList() != null && searchListEntity.getCommentList().size() > 0) {
                                // 添加评图标题
                                objects.add("评图");
                                // 添加数据
                                objects.addAll(searchListEntity.getCommentList());
                            }
                            if (searchListEntity.getMsgList() != null && searchListEntity.getMsgList().size() > 0) {
                                // 添加消息标题
                                objects.add("消息");
                                // 添加数据
                                objects.addAll(searchListEntity.getMsgList());
                            }
                            adapter.notifyDataSetChanged();
                            // The title strings count toward the size, but each is added only
                            // together with at least one entry. A size of 0 therefore means no
                            // group had results.
                            if (objects.size() > 0) {
                                searchNull.setVisibility(View.GONE);
                            } else {
                                searchNull.setVisibility(View.VISIBLE);
                                showMessage("未找到相关内容！");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Closes the same dialog that search opened and shows the network-failure text.
     */
    @Override
    public void onNetWorkError() {
        progressDialog.dismiss();
        showMessage(getString(R.string.netexce));
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
