/*
 * Shows the office-file screen, with two rows whose counts FileActivity passes in and which lead
 * to the comment and leave-word lists. The counts come from the "commentNumber" and "leaveNumber"
 * extras. The office row opens CommentFileActivity and the collection row opens LeaveFileActivity.
 */
package com.gallanix.ppmall.activity.file;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallanix.ppmall.BaseTitleActivity;
import com.gallanix.ppmall.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 文件管理
 */
public class OfficeFileActivity extends BaseTitleActivity implements
        View.OnClickListener {

    private TextView officeNumber, collectionNumber;

    private RelativeLayout officeFile, collectionFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_office_file);

        initTile();

        officeNumber = (TextView) findViewById(R.id.officeNumber);
        collectionNumber = (TextView) findViewById(R.id.collectionNumber);
        officeFile = (RelativeLayout) findViewById(R.id.officeFile);
        collectionFile = (RelativeLayout) findViewById(R.id.collectionFile);
        officeFile.setOnClickListener(this);
        collectionFile.setOnClickListener(this);

        // If the activity starts without extras, getExtras returns null and the catch leaves both
        // rows without count text.
        try {
            // The office row shows the count sent as commentNumber, and the other row shows the
            // leaveNumber count.
            officeNumber.setText(getIntent().getExtras().getString(
                    "commentNumber") + "个文件");
            collectionNumber.setText(getIntent().getExtras().getString(
                    "leaveNumber") + "个文件");
        } catch (Exception e) {
        }

    }

    private void initTile() {
        setTitleMiddle("办公室文件");
        View titleLeft = View.inflate(this, R.layout.vw_generic_title_back,
                null);
        setTitleLeft(titleLeft);

    }

    @Override
    public void onClickLeft() {
        OfficeFileActivity.this.finish();
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
        // The officeFile row leads to the comment list and the collectionFile row to the
        // leave-word list, which matches the counts shown on them.
        case R.id.officeFile:
            intent.setClass(OfficeFileActivity.this, CommentFileActivity.class);
            startActivity(intent);
            break;
        case R.id.collectionFile:
            intent.setClass(OfficeFileActivity.this, LeaveFileActivity.class);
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
