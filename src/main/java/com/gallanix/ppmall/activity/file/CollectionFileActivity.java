/*
 * Shows the user's collected file images in a grid and opens a full-screen pager when one is
 * tapped. onCreate binds the adapter to the imageLists list, and getFiles posts the user token.
 * onTaskFinished then refills that same list from the "image_list" JSON array and notifies the
 * adapter. The adapter and the click handler both read imageLists, so its contents are replaced in
 * place rather than the field being reassigned. A tap passes the whole list and the tapped index
 * to ShowFileImageActivity in "collect" mode.
 */
package com.gallanix.ppmall.activity.file;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.gallanix.ppmall.BaseTitleActivity;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.activity.file.adapter.PullToRefreshGridViewAdapter;
import com.gallanix.ppmall.activity.file.io.ImageList;
import com.gallanix.ppmall.tools.net.ITaskFinishListener;
import com.gallanix.ppmall.tools.net.RequestTask;
import com.gallanix.ppmall.tools.net.RequestTaskResult;
import com.gallanix.ppmall.tools.net.TaskParams;
import com.gallanix.ppmall.tools.utils.StorageUtil;
import com.gallanix.ppmall.tools.view.ProgressDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 文件管理
 */
public class CollectionFileActivity extends BaseTitleActivity implements
        ITaskFinishListener {

    /**
     * Backing list shared by the adapter and the click handler. It is cleared and refilled, never
     * reassigned, so both always see the current rows.
     */
    private List<ImageList> imageLists = new ArrayList<ImageList>();

    private PullToRefreshGridView gridView;
    private PullToRefreshGridViewAdapter adapter;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_file);

        initTile();

        gridView = (PullToRefreshGridView) findViewById(R.id.collectionGridView);
        // Pull gestures are disabled, so the grid is filled only by the single getFiles call in
        // onCreate.
        gridView.setMode(PullToRefreshBase.Mode.DISABLED);

        adapter = new PullToRefreshGridViewAdapter(
                CollectionFileActivity.this, imageLists);
        gridView.setAdapter(adapter);
        getFiles();

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Intent intent = new Intent(CollectionFileActivity.this,
                        ShowFileImageActivity.class);
                Bundle bundle = new Bundle();
                // The cast works because imageLists is an ArrayList, which is Serializable. The
                // viewer reads it back under the "images" key and casts the elements to ImageList
                // because mode is "collect".
                bundle.putSerializable("images",
                        (Serializable) imageLists);
                // The grid index equals the index in imageLists, so the viewer opens on the tapped
                // image.
                bundle.putInt("position", position);
                intent.putExtra("bundle", bundle);
                intent.putExtra("mode", "collect");
                startActivity(intent);

            }
        });

    }

    private void initTile() {
        setTitleMiddleString("我收藏的文件");
        View titleLeft = View.inflate(this, R.layout.vw_generic_title_back,
                null);
        setTitleLeft(titleLeft);

    }

    @SuppressWarnings("unchecked")
    private void getFiles() {
        // The dialog is kept in a field so that onTaskFinished or onNetWorkError can dismiss it.
        progressDialog = ProgressDialog
                .showDialog(this, getString(R.string.withing));
        RequestTask task = new RequestTask(this, null);
        TaskParams params = new TaskParams();
        task.setTaskFinishListener(CollectionFileActivity.this);

        @SuppressWarnings("rawtypes")
        List paramts = new ArrayList();
        // The stored token is sent under the parameter name user_id.
        paramts.add(new BasicNameValuePair("user_id",
                StorageUtil.getToken(this)));
        params.put("param", paramts);
        // The same URL string is compared in onTaskFinished to recognise this reply.
        params.put("url", "https://files.example/api/file/collection_file.html");
        params.put("httpmethod", "POST");
        task.execute(params);

    }

    @Override
    public void onClickLeft() {
        CollectionFileActivity.this.finish();
    }

    @Override
    public void onTaskFinished(RequestTaskResult taskResult) {
        if (taskResult != null) {
            // Only the reply for the collection request is handled, and the dialog is dismissed
            // only inside this branch.
            if (taskResult.what.toString().equals("https://files.example/api/file/collection_file.html")) {
                progressDialog.dismiss();
                try {
                    JSONObject json = new JSONObject(taskResult.retObj.toString());
                    // Success is signalled by errorcode -1. optLong returns 0 when the key is
                    // absent, so such a reply leaves the grid unchanged.
                    if (json.optLong("errorcode") == -1) {
                        List<ImageList> imgs = new Gson().fromJson(
                                json.optString("image_list"),
                                new TypeToken<List<ImageList>>() {
                                }.getType());
                        // Clearing and then adding keeps the list object the adapter holds. If 12
                        // images come back, the grid shows exactly those 12 in server order.
                        imageLists.clear();
                        imageLists.addAll(imgs);
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                }

            }
        }

    }

    @Override
    public void onNetWorkError() {
        // Dismisses the dialog opened by getFiles before the network error text is shown.
        progressDialog.dismiss();
        this.showMessage(this.getString(R.string.netexce));

    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts analytics tracking for this screen. It is paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
