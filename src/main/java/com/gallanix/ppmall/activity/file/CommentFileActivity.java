/*
 * Lists the user's comment files, with pull-down refresh and pull-up paging. getFiles posts the
 * token together with a get_mold and leave_node pair. "1" with "0" asks for the first page, and
 * "2" with the last row's comment_id asks for rows after it. Each gesture sets clearBeforeAdd just
 * before its request. When the reply arrives, onTaskFinished uses that flag to decide whether the
 * "comment_list" results replace commentLists or are appended to it. Every handled reply and every
 * network error dismisses the dialog and ends the refresh animation.
 */
package com.gallanix.ppmall.activity.file;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.gallanix.ppmall.BaseTitleActivity;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.activity.file.adapter.PullToRefreshListViewAdapter;
import com.gallanix.ppmall.activity.file.io.CommentList;
import com.gallanix.ppmall.tools.net.ITaskFinishListener;
import com.gallanix.ppmall.tools.net.RequestTask;
import com.gallanix.ppmall.tools.net.RequestTaskResult;
import com.gallanix.ppmall.tools.net.TaskParams;
import com.gallanix.ppmall.tools.utils.StorageUtil;
import com.gallanix.ppmall.tools.view.ProgressDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 文件管理
 */
public class CommentFileActivity extends BaseTitleActivity implements
        ITaskFinishListener {

    /**
     * Rows read directly by the adapter. A first-page load replaces them and a next-page load
     * appends to them.
     */
    private List<CommentList> commentLists = new ArrayList<CommentList>();

    private PullToRefreshListView listView;
    private PullToRefreshListViewAdapter adapter;

    private ProgressDialog progressDialog;

    /**
     * Read when a reply arrives, so it reflects whichever gesture started the latest request. It
     * starts true so that the initial load replaces the empty list.
     */
    private boolean clearBeforeAdd = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_file);

        initTile();

        listView = (PullToRefreshListView) findViewById(R.id.collectionGridView);
        // BOTH turns on the pull-down and pull-up gestures handled by the listener below.
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        adapter = new PullToRefreshListViewAdapter(CommentFileActivity.this,
                commentLists);
        listView.setAdapter(adapter);
        getFiles("1", "0");

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            // 下拉刷新
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                clearBeforeAdd = true;
                getFiles("1", "0");
            }

            // 上拉加载更多
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Paging needs a last row to continue from, so an empty list falls back to a full
                // first-page load. With 20 rows loaded, the request sends get_mold "2" and
                // leave_node set to the 20th row's comment_id.
                if (commentLists.size() > 0) {
                    clearBeforeAdd = false;
                    getFiles("2", commentLists.get(commentLists.size() - 1).getComment_id());
                } else {
                    clearBeforeAdd = true;
                    getFiles("1", "0");
                }
            }
        });

    }

    private void initTile() {
        setTitleMiddleString("评图文件");
        View titleLeft = View.inflate(this, R.layout.vw_generic_title_back,
                null);
        setTitleLeft(titleLeft);

    }

    @Override
    public void onClickLeft() {
        CommentFileActivity.this.finish();
    }

    @SuppressWarnings("unchecked")
    private void getFiles(String get_mold, String leave_node) {
        // Each call replaces the dialog field, so the reply dismisses the dialog shown most
        // recently.
        progressDialog = ProgressDialog
                .showDialog(this, getString(R.string.withing));
        RequestTask task = new RequestTask(this, null);
        TaskParams params = new TaskParams();
        task.setTaskFinishListener(CommentFileActivity.this);

        @SuppressWarnings("rawtypes")
        List paramts = new ArrayList();
        paramts.add(new BasicNameValuePair("user_id",
                StorageUtil.getToken(this)));
        paramts.add(new BasicNameValuePair("get_mold", get_mold));
        paramts.add(new BasicNameValuePair("leave_node", leave_node));
        params.put("param", paramts);
        params.put("url", "https://files.example/api/file/comment_file.html");
        params.put("httpmethod", "POST");
        task.execute(params);

    }

    @Override
    public void onTaskFinished(RequestTaskResult taskResult) {
        if (taskResult != null) {
            // The request URL also serves as the result tag, which identifies this screen's reply.
            if (taskResult.what.toString().equals("https://files.example/api/file/comment_file.html")) {
                progressDialog.dismiss();
                // Stops whichever refresh header or footer started this load, so the user can pull
                // again.
                listView.onRefreshComplete();
                try {
                    JSONObject json = new JSONObject(taskResult.retObj.toString());
                    // errorcode -1 means success. For any other value the list is left as it was,
                    // although the dialog and the refresh animation have already been stopped.
                    if (json.optLong("errorcode") == -1) {
                        List<CommentList> comments = new Gson().fromJson(
                                json.optString("comment_list"),
                                new TypeToken<List<CommentList>>() {
                                }.getType());
                        // Clearing happens before the empty check. A refresh that returns no rows
                        // therefore leaves the list empty and shows the "没有文件" message.
                        if (clearBeforeAdd) {
                            commentLists.clear();
                        }
                        // On a paging request an empty result keeps the rows already loaded and
                        // only shows the message, which marks the end of the list.
                        if (comments == null || comments.size() <= 0) {
                            this.showMessage("没有文件");
                        } else {
                            commentLists.addAll(comments);
                        }
                        // Notifies the adapter in every success case, including when the list was
                        // only cleared.
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                }

            }
        }

    }

    @Override
    public void onNetWorkError() {
        progressDialog.dismiss();
        // Ends the refresh animation so that a failed pull can be retried.
        listView.onRefreshComplete();
        this.showMessage(this.getString(R.string.netexce));
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
