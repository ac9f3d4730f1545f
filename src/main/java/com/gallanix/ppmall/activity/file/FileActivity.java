/*
 * Shows the file-cabinet home screen with file counts and entries to the office and collection
 * screens. onCreate starts getCount, which posts the user token. onTaskFinished writes
 * office_number and collection_number into the two rows and keeps comment_number and leave_number
 * in fields. onClick forwards those two kept strings as extras to OfficeFileActivity, or opens
 * CollectionFileActivity.
 */
package com.gallanix.ppmall.activity.file;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallanix.ppmall.BaseTitleActivity;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.tools.net.ITaskFinishListener;
import com.gallanix.ppmall.tools.net.RequestTask;
import com.gallanix.ppmall.tools.net.RequestTaskResult;
import com.gallanix.ppmall.tools.net.TaskParams;
import com.gallanix.ppmall.tools.utils.StorageUtil;
import com.gallanix.ppmall.tools.view.ProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 文件管理
 */
public class FileActivity extends BaseTitleActivity implements
        ITaskFinishListener, View.OnClickListener {

    private TextView officeNumber, collectionNumber;

    private RelativeLayout officeFile, collectionFile;
    /**
     * Kept only to be forwarded to OfficeFileActivity. They stay null until a successful reply
     * arrives, so a tap before then passes null extras.
     */
    private String commentNumber, leaveNumber;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file);

        initTile();
        getCount();
        officeNumber = (TextView) findViewById(R.id.officeNumber);
        collectionNumber = (TextView) findViewById(R.id.collectionNumber);
        officeFile = (RelativeLayout) findViewById(R.id.officeFile);
        collectionFile = (RelativeLayout) findViewById(R.id.collectionFile);
        officeFile.setOnClickListener(this);
        collectionFile.setOnClickListener(this);

    }

    private void initTile() {
        setTitleMiddle("文件柜");
        View titleLeft = View.inflate(this, R.layout.vw_generic_title_back,
                null);
        setTitleLeft(titleLeft);

    }

    @SuppressWarnings("unchecked")
    private void getCount() {
        // The dialog is kept in a field so that either callback can dismiss it.
        progressDialog = ProgressDialog
                .showDialog(this, getString(R.string.withing));
        RequestTask task = new RequestTask(this, null);
        TaskParams params = new TaskParams();
        task.setTaskFinishListener(FileActivity.this);

        @SuppressWarnings("rawtypes")
        List paramts = new ArrayList();
        paramts.add(new BasicNameValuePair("user_id",
                StorageUtil.getToken(this)));
        params.put("param", paramts);
        params.put("url", "https://files.example/api/file/get_count.html");
        params.put("httpmethod", "POST");
        task.execute(params);

    }

    @Override
    public void onClickLeft() {
        FileActivity.this.finish();
    }

    @Override
    public void onTaskFinished(RequestTaskResult taskResult) {
        if (taskResult != null) {
            // Only the count reply is handled. Its URL string doubles as the result tag.
            if (taskResult.what.toString().equals("https://files.example/api/file/get_count.html")) {
                progressDialog.dismiss();

                try {
                    JSONObject json = new JSONObject(taskResult.retObj.toString());
                    // Success is errorcode -1. With the key absent, optLong gives 0 and no row or
                    // field is updated.
                    if (json.optLong("errorcode") == -1) {
                        // optString turns the JSON number into text and the suffix is appended, so
                        // an office_number of 5 is shown as "5个文件".
                        officeNumber.setText(json.optString("office_number")
                                + "个文件");
                        collectionNumber.setText(json
                                .optString("collection_number") + "个文件");
                        // Stored without the suffix, because OfficeFileActivity appends "个文件"
                        // itself.
                        commentNumber = json.optString("comment_number");
                        leaveNumber = json.optString("leave_number");
                    }
                } catch (Exception e) {
                }

            }
        }

    }

    @Override
    public void onNetWorkError() {
        progressDialog.dismiss();
        this.showMessage(this.getString(R.string.netexce));
    }

    @Override
    public void onClick(View v) {
        // A fresh intent is built on each click, and the matching branch gives it its target
        // class.
        Intent intent = new Intent();
        switch (v.getId()) {
        case R.id.officeFile:
            intent.setClass(FileActivity.this, OfficeFileActivity.class);
            // OfficeFileActivity reads these extras back under the same two keys.
            intent.putExtra("commentNumber", commentNumber);
            intent.putExtra("leaveNumber", leaveNumber);
            startActivity(intent);
            break;
        case R.id.collectionFile:
            intent.setClass(FileActivity.this, CollectionFileActivity.class);
            startActivity(intent);
            break;
        default:
            break;
        }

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
