/*
 * Lists comments fetched from the server and lets the user restore or permanently delete one
 * through a bottom popup. onCreate asks for the first page. Each pull sends another request
 * through ConstantData.ConmmetGetData and records its mode in isUp. onTaskFinished then merges the
 * parsed reply into comment2s, the list the ChatListAdapter shares. Tapping a row's right image
 * records a DeleteView for that row and opens the popup. A successful reply from the recover
 * endpoint removes the matching row and scrolls the list back to the offset saved at tap time.
 */
package com.gallanix.ppmall.activity.discuss_2;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.gallanix.ppmall.BaseActivity;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.activity.discuss_2.ChatListAdapter.OnTounchFocusChat;
import com.gallanix.ppmall.activity.discuss_2.io.Comment2;
import com.gallanix.ppmall.activity.discuss_2.io.DeleteView;
import com.gallanix.ppmall.tools.model.ConstantData;
import com.gallanix.ppmall.tools.net.ITaskFinishListener;
import com.gallanix.ppmall.tools.net.RequestTaskResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class RecycleBackActivity extends BaseActivity implements ITaskFinishListener {
    private View notCotent;
    private ChatListAdapter adapter;
    private List<Comment2> comment2s = new ArrayList<Comment2>();
    private PullToRefreshListView refreshListView;
    /**
     * Mode of the last list request, read when its reply arrives: 1 replaces the whole list, 2
     * appends, 3 prepends. A successful merge sets it back to 1.
     */
    private int isUp = 1;
    private PopupWindow popItemManger = null;
    private LinearLayout ll_popupItemManger;
    /**
     * The comment whose popup is open. It is set just before the popup shows, so both popup
     * buttons act on the row last tapped.
     */
    private Comment2 itemComment2;
    /**
     * Scroll offset of the list, taken each time scrolling stops and copied into the DeleteView
     * when a popup opens.
     */
    private int scrolledX;
    private int scrolledY;
    /**
     * Anchor view that the popup is shown against, at the bottom of the screen.
     */
    private View box;
    private View fl_title_left;
    /**
     * One entry per row whose popup was opened; a restore reply is matched against it by
     * comment_id and takes its entry out.
     */
    private List<DeleteView> deleteViews = new ArrayList<DeleteView>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycle_back);
        init();
        initTitle();
        notCotent=findViewById(R.id.notCotent);
        refreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        refreshListView.setMode(Mode.BOTH);
        adapter = new ChatListAdapter(this, comment2s, 1);
        refreshListView.setAdapter(adapter);
        initPopItemManger();

        refreshListView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only the resting position is kept, so a row's saved offset is where the list
                // stood when that row was tapped.
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    scrolledX = refreshListView.getScrollX();
                    scrolledY = refreshListView.getScrollY();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // The send-message callback does nothing here; only the right-image tap is handled.
        adapter.setOnTounchFocusChat(new OnTounchFocusChat() {

            @Override
            public void onTounchedOutSendMessage(Comment2 comment2, View view, EditText editText, int position) {

            }

            @Override
            public void onTounchedOutRightImage(View convertView, Comment2 comment2, int position) {
                // An older entry of this row goes. The reply removes the row by its id, as a later
                // refresh that prepends items shifts the stored position.
                for (int i = deleteViews.size() - 1; i >= 0; i--) {
                    // Compares ids with ==. If getComment_id returns a boxed Integer, this
                    // compares references, not values.
                    if (deleteViews.get(i).getComment_id() == comment2.getComment_id()) {
                        deleteViews.remove(i);
                    }
                }
                // Keeps the row view and the current scroll offset together with the id, so the
                // restore reply can find this row and put the scroll position back.
                DeleteView deleteView = new DeleteView();
                deleteView.setComment_id(comment2.getComment_id());
                deleteView.setmView(convertView);
                deleteView.setPosition(position);
                deleteView.setScrolledX(scrolledX);
                deleteView.setScrolledY(scrolledY);
                deleteViews.add(deleteView);
                itemComment2 = comment2;
                ll_popupItemManger.startAnimation(AnimationUtils.loadAnimation(RecycleBackActivity.this, R.anim.activity_translate_in));
                // The slide-in animation starts on the popup's inner layout before the window
                // appears. Every close path clears that animation again.
                popItemManger.showAtLocation(box, Gravity.BOTTOM, 0, 0);
            }
        });
        refreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With nothing loaded, either pull direction falls back to a full first-page
                // request: mode 1, id 0.
                if (comment2s.size() <= 0) {
                    isUp = 1;
                    ConstantData.ConmmetGetData(RecycleBackActivity.this, 1, 0, 2, RecycleBackActivity.this);
                } else {
                    // Pull-down asks for mode 3 relative to the first row's id, and the reply goes
                    // in front. For example, with rows [a, b, c], the id of a is sent and new
                    // items land before a.
                    isUp = 3;
                    ConstantData.ConmmetGetData(RecycleBackActivity.this, 3, comment2s.get(0).getComment_id(), 2, RecycleBackActivity.this);

                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                if (comment2s.size() <= 0) {
                    isUp = 1;
                    ConstantData.ConmmetGetData(RecycleBackActivity.this, 1, 0, 2, RecycleBackActivity.this);
                } else {
                    // Pull-up asks for mode 2 relative to the last row's id, and the reply goes
                    // after the end. With rows [a, b, c], the id of c is sent.
                    isUp = 2;
                    ConstantData.ConmmetGetData(RecycleBackActivity.this, 2, comment2s.get(comment2s.size() - 1).getComment_id(), 2, RecycleBackActivity.this);
                }
            }
        });
    }

    private void initTitle() {
        box = findViewById(R.id.box);
        fl_title_left = findViewById(R.id.fl_title_left);
        fl_title_left.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void init() {
        // First-page request: mode 1 with id 0, the same call an empty pull falls back to.
        ConstantData.ConmmetGetData(RecycleBackActivity.this, 1, 0, 2, RecycleBackActivity.this);
    }

    @Override
    public void onTaskFinished(RequestTaskResult taskResult) {
        // Any reply ends a pull, whatever its status or content.
        refreshListView.onRefreshComplete();
        // Replies are told apart by the endpoint held in taskResult.what: the list endpoint and
        // the recover endpoint. Other endpoints, and any non-200 status, change nothing.
        if (taskResult != null) {
            if (taskResult.stateCode == HttpStatus.SC_OK) {
                if (taskResult.what.toString().equals("https://mall-api.example/api_v2/comment/get.html")) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(taskResult.retObj.toString());
                        // errorcode -1 means success in this API. On any other code, and on a JSON
                        // error, the list stays as it is.
                        if (jsonObject.optInt("errorcode") == -1) {
                            Gson gson = new Gson();
                            // The "comment" field is a JSON array string, parsed into Comment2
                            // objects with a TypeToken so the generic list type survives.
                            List<Comment2> comments = gson.fromJson(jsonObject.optString("comment"), new TypeToken<List<Comment2>>() {
                                }.getType());
                            // isUp picks how the page is merged. Any other value leaves comment2s
                            // untouched, though the adapter is still notified.
                            switch (isUp) {
                                case 1:
                                    comment2s.clear();
                                    comment2s.addAll(comments);
                                    break;
                                case 2:
                                    comment2s.addAll(comments);
                                    break;
                                case 3:
                                    comment2s.addAll(0, comments);
                                    break;
                                default:
                                    break;
                            }
                            adapter.notifyDataSetChanged();
                            isUp = 1;

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // This runs after every list reply with status 200, even a failed errorcode or
                    // bad JSON. So an empty comment2s always shows the empty-state view.
                    if (comment2s != null && comment2s.size() > 0) {
                        notCotent.setVisibility(View.GONE);
                    }else{
                        notCotent.setVisibility(View.VISIBLE);
                    }
                } else if (taskResult.what.toString().equals("https://mall-api.example/api_v2/comment/recover.html")) {

                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(taskResult.retObj.toString());

                        // On success the shown message is the success text. Otherwise it is the
                        // failure text, and the list stays as it is.
                        if (jsonObject.optInt("errorcode") == -1) {
                            showMessage("操作成功");
                            for (int i = 0; i < deleteViews.size(); i++) {
                                // The DeleteView with a matching comment_id is used; the row with
                                // that id comes out of comment2s.
                                if (jsonObject.optInt("comment_id") == deleteViews.get(i).getComment_id()) {
                                    for (int j = 0; j < comment2s.size(); j++) {
                                        if (comment2s.get(j).getComment_id() == deleteViews.get(i).getComment_id()) {
                                            comment2s.remove(j);
                                            break;
                                        }
                                    }
                                    adapter.notifyDataSetChanged();
                                    // The saved offset is applied after notifyDataSetChanged, so
                                    // the list returns to where the user was when the popup
                                    // opened.
                                    refreshListView.scrollTo(deleteViews.get(i).getScrolledX(), deleteViews.get(i).getScrolledY());
                                    // The entry is dropped and the loop ends. At most one row is
                                    // removed per reply, even if more entries shared the id.
                                    deleteViews.remove(i);
                                    break;
                                }
                            }
                        } else {
                            showMessage("操作失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            }
        }

    }

    // 条目管理弹出框
    private void initPopItemManger() {
        // The popup is built once and reused. Its content comes from a shared item-management
        // layout with four buttons hidden and two relabelled.
        popItemManger = new PopupWindow(this);
        View view = getLayoutInflater().inflate(R.layout.works_office_chat_item_manger, null);
        ll_popupItemManger = (LinearLayout) view.findViewById(R.id.ll_popup);
        popItemManger.setWidth(LayoutParams.MATCH_PARENT);
        popItemManger.setHeight(LayoutParams.WRAP_CONTENT);
        // An empty background drawable together with setOutsideTouchable lets a touch outside the
        // window close it.
        popItemManger.setBackgroundDrawable(new BitmapDrawable());
        popItemManger.setFocusable(true);
        popItemManger.setOutsideTouchable(true);
        popItemManger.setContentView(view);
        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        Button setImptButton = (Button) view.findViewById(R.id.setImpt);
        Button addPeopleButton = (Button) view.findViewById(R.id.addPople);
        Button sendDisButton = (Button) view.findViewById(R.id.sendDis);
        Button itemMangerCollection = (Button) view.findViewById(R.id.fock);
        Button itemMangerDelete = (Button) view.findViewById(R.id.delete);
        Button editButton = (Button) view.findViewById(R.id.edit);
        Button cancelButton = (Button) view.findViewById(R.id.cans);
        // Only the collect-button slot, relabelled as restore, the delete slot, relabelled as
        // permanent delete, and cancel stay visible.
        setImptButton.setVisibility(View.GONE);
        addPeopleButton.setVisibility(View.GONE);
        sendDisButton.setVisibility(View.GONE);
        editButton.setVisibility(View.GONE);
        itemMangerCollection.setText("恢复");
        itemMangerDelete.setText("彻底删除");
        // A tap on the dimmed area around the buttons also closes the popup. Each close path
        // clears the inner animation.
        parent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popItemManger.dismiss();
                ll_popupItemManger.clearAnimation();
            }
        });
        itemMangerCollection.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends mode "1" for itemComment2's id. The reply is handled in onTaskFinished's
                // recover branch.
                ConstantData.ConmmetDelete(RecycleBackActivity.this, itemComment2.getComment_id() + "", "1", RecycleBackActivity.this);
                popItemManger.dismiss();
                ll_popupItemManger.clearAnimation();
            }
        });
        itemMangerDelete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends mode "2" for itemComment2's id. This branch does not touch comment2s
                // itself.
                ConstantData.ConmmetDelete(RecycleBackActivity.this, itemComment2.getComment_id() + "", "2", RecycleBackActivity.this);
                popItemManger.dismiss();
                ll_popupItemManger.clearAnimation();
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                popItemManger.dismiss();
                ll_popupItemManger.clearAnimation();
            }
        });
    }

    /**
     * Ends any running pull so the refresh header does not stay open after a failed request.
     */
    @Override
    public void onNetWorkError() {
        refreshListView.onRefreshComplete();
        showMessage(getString(R.string.netexce));
    }

    /**
     * Analytics session tracking follows the activity's resume and pause.
     */
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
