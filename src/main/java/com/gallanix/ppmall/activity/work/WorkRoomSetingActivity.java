/*
 * Runs the office settings screen. Each time the screen resumes, it posts the stored token and
 * office id to get_setting, parses the "office_info" reply into an OfficeIo and shows five of its
 * text fields. Tapping a text row opens ModifyWorkActivity with that field's mode and its
 * currently shown text, and the picture row opens the image wall with the last parsed OfficeIo.
 * Because the fetch runs in onResume, returning from an editor reloads the value it just saved;
 * replies arrive through onTaskFinished, routed by request URL.
 */
package com.gallanix.ppmall.activity.work;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gallanix.ppmall.BaseTitleActivity;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.tools.net.ITaskFinishListener;
import com.gallanix.ppmall.tools.net.RequestTask;
import com.gallanix.ppmall.tools.net.RequestTaskResult;
import com.gallanix.ppmall.tools.net.TaskParams;
import com.gallanix.ppmall.tools.utils.StorageUtil;
import com.gallanix.ppmall.tools.view.ProgressDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class WorkRoomSetingActivity extends BaseTitleActivity implements View.OnClickListener, ITaskFinishListener {
    private View workName;
    private View workMiaoShu;
    private View WorkAddrName;
    private View WorkZY;
    private View workZW;
    private View imageWall;
    private TextView officeName;
    private TextView officeAddr;
    private TextView officeMs;
    private TextView workNamesBQ;
    private TextView worksName;
    /**
     * Last successful parse of the settings reply; it is replaced on each successful fetch and
     * left as it was when a fetch fails.
     */
    private OfficeIo officeIo;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_room_seting);
        initTile();
        init();

    }

    /**
     * Looks up the row views and their value labels; the labels are filled later by setData once a
     * fetch succeeds.
     */
    private void init() {
        workName = findViewById(R.id.workName);
        workMiaoShu = findViewById(R.id.workMiaoShu);
        WorkAddrName = findViewById(R.id.WorkAddrName);
        WorkZY = findViewById(R.id.WorkZY);
        workZW = findViewById(R.id.workZW);
        imageWall = findViewById(R.id.imageWall);

        workName.setOnClickListener(this);
        workMiaoShu.setOnClickListener(this);
        WorkAddrName.setOnClickListener(this);
        WorkZY.setOnClickListener(this);
        workZW.setOnClickListener(this);
        imageWall.setOnClickListener(this);
        officeName = (TextView) findViewById(R.id.officeName);
        officeAddr = (TextView) findViewById(R.id.officeAddr);
        officeMs = (TextView) findViewById(R.id.officeMs);
        workNamesBQ = (TextView) findViewById(R.id.workNames);
        worksName = (TextView) findViewById(R.id.worksName);
    }

    /**
     * Only five fields are shown, and company and position use the raw values rather than the
     * *_display variants.
     */
    private void setData() {
        officeName.setText(officeIo.getOffice_name());
        officeAddr.setText(officeIo.getOffice_company());
        officeMs.setText(officeIo.getOffice_description());
        workNamesBQ.setText(officeIo.getOffice_label());
        worksName.setText(officeIo.getOffice_position());
    }

    private void initTile() {
        setTitleMiddle("办公室设置");
        View mTitleLeftView = View.inflate(this,
                R.layout.vw_generic_title_back, null);
        setTitleLeft(mTitleLeftView);
    }

    @Override
    protected void onResume() {
        // Runs on first start and again on every return from an opened editor, so each visit
        // issues one request and shows one progress dialog.
        getOfficeSeting();
        super.onResume();
    }

    @Override
    public void onClickLeft() {
        finish();
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // Mode numbers must match the ones ModifyWorkActivity switches on: 1 name, 2 description,
        // 3 company, 7 label, 5 position; "trim" is the text currently shown, so the editor opens
        // with it.
        switch (v.getId()) {
            case R.id.workName:
                intent.setClass(WorkRoomSetingActivity.this,
                        ModifyWorkActivity.class);
                intent.putExtra("modify", 1);
                intent.putExtra("trim", officeName.getText().toString());
                startActivity(intent);
                break;
            case R.id.workMiaoShu:
                intent.setClass(WorkRoomSetingActivity.this,
                        ModifyWorkActivity.class);
                intent.putExtra("modify", 2);
                intent.putExtra("trim", officeMs.getText().toString());
                startActivity(intent);
                break;
            case R.id.WorkAddrName:
                intent.setClass(WorkRoomSetingActivity.this,
                        ModifyWorkActivity.class);
                intent.putExtra("modify", 3);
                intent.putExtra("trim", officeAddr.getText().toString());
                startActivity(intent);
                break;
            case R.id.WorkZY:
                intent.setClass(WorkRoomSetingActivity.this,
                        ModifyWorkActivity.class);
                intent.putExtra("modify", 7);
                intent.putExtra("trim", workNamesBQ.getText().toString());
                startActivity(intent);
                break;
            case R.id.workZW:
                intent.setClass(WorkRoomSetingActivity.this,
                        ModifyWorkActivity.class);
                intent.putExtra("modify", 5);
                intent.putExtra("trim", worksName.getText().toString());
                startActivity(intent);
                break;


            case R.id.imageWall:
                intent.setClass(WorkRoomSetingActivity.this,
                        ImageWallActivity.class);
                // Passes the object itself as an extra, so OfficeIo has to stay serializable;
                // before the first successful fetch this field is null.
                intent.putExtra("office", officeIo);
                startActivity(intent);
                break;
        }
    }

    private void getOfficeSeting() {
        progressDialog = ProgressDialog.showDialog(WorkRoomSetingActivity.this,
                getString(R.string.withing));
        RequestTask requestTask = new RequestTask(WorkRoomSetingActivity.this,
                null);
        TaskParams params = new TaskParams();
        requestTask.setTaskFinishListener(WorkRoomSetingActivity.this);
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        // The user_id parameter is filled from the stored token, not from a separate user id.
        param.add(new BasicNameValuePair("user_id", StorageUtil.getToken(WorkRoomSetingActivity.this)));
        param.add(new BasicNameValuePair("office_id", StorageUtil.getUserOffice(WorkRoomSetingActivity.this)));
        params.put("param", param);
        params.put("url", "https://ppmall.example/api/office/setting/get_setting.html");
        params.put("httpmethod", "POST");
        requestTask.execute(params);
    }


    @Override
    public void onTaskFinished(RequestTaskResult taskResult) {
        if (taskResult == null) {
            return;
        }
        // taskResult.what holds the request URL; replies for any other URL are ignored and leave
        // the dialog as it is.
        String url = taskResult.what.toString();
        if (url.equals("https://ppmall.example/api/office/setting/get_setting.html")) {
            progressDialog.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(taskResult.retObj
                        .toString());
                long errorcode = jsonObject.optLong("errorcode");
                // errorcode -1 means success; any other code, a missing "office_info" or bad JSON
                // ends without a message and keeps the previous values on screen.
                if (errorcode == -1) {// 成功
                    JSONObject officeInfo = jsonObject.optJSONObject("office_info");
                    officeIo = new Gson().fromJson(officeInfo.toString(),
                            OfficeIo.class);
                    setData();
                }
            } catch (Exception e) {
            }
        }
    }


    @Override
    public void onNetWorkError() {
        // Dismisses the dialog opened by getOfficeSeting and reports the network failure; the
        // screen keeps whatever it showed before.
        progressDialog.dismiss();
        showMessage(getString(R.string.netexce));
    }
}
