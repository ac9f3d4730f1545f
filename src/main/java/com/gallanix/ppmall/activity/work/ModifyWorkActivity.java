/*
 * Provides a single-field text editor for office settings. The caller picks the field through the
 * integer "modify" extra and seeds the box through the "trim" extra. The same mode sets the title,
 * picks the length limit in saveText and is sent as text_mold, so those three switches have to
 * stay in step. Saving trims the input, validates it, shows a progress dialog and posts the text
 * with the stored office id; onTaskFinished closes the screen only when the server answers with
 * errorcode -1.
 */
package com.gallanix.ppmall.activity.work;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.gallanix.ppmall.BaseTitleActivity;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.tools.net.ITaskFinishListener;
import com.gallanix.ppmall.tools.net.RequestTask;
import com.gallanix.ppmall.tools.net.RequestTaskResult;
import com.gallanix.ppmall.tools.net.TaskParams;
import com.gallanix.ppmall.tools.utils.StorageUtil;
import com.gallanix.ppmall.tools.utils.StringUtils;
import com.gallanix.ppmall.tools.view.ProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ModifyWorkActivity extends BaseTitleActivity implements ITaskFinishListener {

    /**
     * Field selector read from the "modify" extra; WorkRoomSetingActivity sends 1, 2, 3, 5 or 7.
     */
    private int mode;
    /**
     * Value passed in by the caller, used as the editor's starting text.
     */
    private String trim;
    private EditText modifyEt;
    private String editTxt;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify);
        initTile();
    }

    private void initTile() {
        // getExtras() must be non-null, so callers have to supply the extras; a missing "modify"
        // reads as 0, which matches no title case.
        mode = getIntent().getExtras().getInt("modify");
        trim = getIntent().getExtras().getString("trim");
        switch (mode) {
            case 1:// 办公室名称
                setTitleMiddle("设置办公室名称");
                break;
            case 2:
                setTitleMiddle("设置描述");
                break;
            case 3:
                setTitleMiddle("设置单位名称");
                break;
            case 5:
                setTitleMiddle("设置职位");
                break;
            case 7:
                setTitleMiddle("设置专业标签");
                break;
        }

        View mTitleLeftView = View.inflate(this,
                R.layout.vw_generic_title_back, null);
        setTitleLeft(mTitleLeftView);
        View mTitleRightView = View.inflate(this,
                R.layout.vw_generic_title_save, null);
        setTitleRight(mTitleRightView);
        modifyEt = (EditText) findViewById(R.id.modifyEt);
        modifyEt.setText(trim);

    }

    @Override
    public void onClickLeft() {
        finish();
    }

    @Override
    public void onClickRight() {
        // Trimmed before validation, so whitespace-only input counts as empty and leading or
        // trailing spaces are never sent.
        editTxt = modifyEt.getText().toString().trim();
        saveText();
    }

    private void saveText() {
        if (StringUtils.isEmpty(editTxt)) {
            showMessage("修改内容不能为空！");
        } else {

            // Limits are checked with length(), so a 26-character name in mode 1 is rejected and a
            // 25-character one passes; mode 2 has no case here, so descriptions of any length go
            // through.
            switch (mode) {
                case 1:
                    if (editTxt.length() > 25) {
                        showMessage("办公室名称不能超过25个字符！");
                        return;
                    }
                    break;
                case 3:
                    if (editTxt.length() > 25) {
                        showMessage("公司名称不能超过25个字符！");
                        return;
                    }
                    break;
                case 5:
                    if (editTxt.length() > 25) {
                        showMessage("职位描述不能超过25个字符！");
                        return;
                    }
                    break;
                case 7:
                    if (editTxt.length() > 100) {
                        showMessage("专业标签不能超过100个字符！");
                        return;
                    }
                    break;
            }

            // The dialog stays up until onTaskFinished or onNetWorkError dismisses it.
            progressDialog = ProgressDialog.showDialog(ModifyWorkActivity.this,
                    getString(R.string.withing));
            RequestTask requestTask = new RequestTask(ModifyWorkActivity.this,
                    null);
            TaskParams params = new TaskParams();
            requestTask.setTaskFinishListener(ModifyWorkActivity.this);
            List<NameValuePair> param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("office_id", StorageUtil.getUserOffice(ModifyWorkActivity.this)));
            // The mode number itself tells the server which field text_content replaces.
            param.add(new BasicNameValuePair("text_mold", mode + ""));
            param.add(new BasicNameValuePair("text_content", editTxt));

            params.put("param", param);
            params.put("url", "https://ppmall.example/api/office/setting/text_setting.html");
            params.put("httpmethod", "POST");
            requestTask.execute(params);
        }
    }


    @Override
    public void onTaskFinished(RequestTaskResult taskResult) {
        if (taskResult == null) {
            return;
        }
        // taskResult.what carries the request URL, which routes the reply; only the text_setting
        // response is handled.
        String url = taskResult.what.toString();
        if (url.equals("https://ppmall.example/api/office/setting/text_setting.html")) {
            progressDialog.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(taskResult.retObj
                        .toString());
                long errorcode = jsonObject.optLong("errorcode");
                // The server signals success with errorcode -1, and optLong yields 0 when the key
                // is missing, which is treated as failure.
                if (errorcode == -1) {
                    showMessage("设置成功！");
                    finish();
                } else {
                    showMessage("设置失败！");
                }
            } catch (Exception e) {
                showMessage("设置失败！");
            }
        }
    }

    @Override
    public void onNetWorkError() {
        progressDialog.dismiss();
        showMessage(getString(R.string.netexce));
    }
}
