/*
 * Shows the user's collected comments in a pull-to-refresh list and lets the user uncollect one or
 * reply to one. Each list load goes through ConstantData.ConmmetGetData with this activity as
 * listener, so list replies and uncollect replies both arrive in onTaskFinished. That method tells
 * them apart by the request URL and uses isUp to decide whether to replace, append or prepend the
 * parsed rows. Tapping a row's right image stores a DeleteView snapshot and opens a bottom popup
 * whose uncollect button sends the request; the reply removes the matching row. Tapping a row's
 * reply control opens a bottom input bar whose send button posts the text and appends it to that
 * row's replies locally.
 */
package com.gallanix.ppmall.activity.discuss_2;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.gallanix.ppmall.BaseActivity;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.activity.discuss_2.io.Comment2;
import com.gallanix.ppmall.activity.discuss_2.io.DeleteView;
import com.gallanix.ppmall.activity.discuss_2.io.Discuss;
import com.gallanix.ppmall.tools.model.ConstantData;
import com.gallanix.ppmall.tools.model.PPMallHandler;
import com.gallanix.ppmall.tools.net.ITaskFinishListener;
import com.gallanix.ppmall.tools.net.RequestTaskResult;
import com.gallanix.ppmall.tools.utils.StorageUtil;
import com.gallanix.ppmall.tools.utils.StringUtils;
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

/**
 * 收藏列表页
 */
public class CollectionActivity extends BaseActivity implements ITaskFinishListener {

    private View fl_title_left;

    /** 收藏数据集合 */
    private List<Comment2> comment2s = new ArrayList<>();

    /**
     * Built in onCreate over comment2s; each place below that changes that list or a row's replies
     * follows up with notifyDataSetChanged.
     */
    private ChatListAdapter adapter;

    /**
     * Root view of the layout, used as the anchor for the bottom popup and passed to
     * StringUtils.hideInputMethod when the keyboard is hidden.
     */
    private View box;
    /**
     * Scroll offsets of the list view itself, sampled whenever scrolling comes to rest; they are
     * copied into each DeleteView and restored with scrollTo after a row is removed or a reply is
     * added.
     */
    private int scrolledX;
    private int scrolledY;
    /** 收藏总布局 */
    private PullToRefreshListView refreshListView;
    /**
     * Set just before each request and read when the list reply arrives; it is reset to 1 after
     * each successful list reply.
     */
    private int isUp = 1;// 1：初始化 2：上拉 3：下拉
    /** 没有消息提示 */
    private View notCotent;
    /**
     * 聊天条目弹出框
     */
    private PopupWindow popItemManger = null;
    /**
     * Comment that the popup or the input bar currently acts on; it is set when either is opened
     * and read by the uncollect and send clicks.
     */
    private Comment2 itemComment2;
    private LinearLayout ll_popupItemManger;

    /**
     * One entry per comment whose popup was opened; the uncollect reply takes its entry out.
     */
    private List<DeleteView> deleteViews = new ArrayList<DeleteView>();

    private RelativeLayout inPutViewV;
    private ImageView inPutViewSend;
    private EditText inputEdit;
    private RelativeLayout inPutViewVer;
    /**
     * Checked by the layout listener in outMessage before editHeight is measured.
     */
    private boolean KEY_BOARD_IS_SHOW = false;
    /**
     * While true, any list scroll hides the input bar; it is cleared while the list scrolls to the
     * tapped row and set back by the delayed handler message.
     */
    private boolean runListViewShowInput = true;
    /**
     * Top of inPutViewVer with the bar showing; 0 means not yet measured, in which case the list
     * is not scrolled toward the row.
     */
    private int editHeight = 0;

    /**
     * Adapter position of the row whose reply bar is open; the send reply appends to comment2s at
     * this index.
     */
    private int outPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        // init sends the first load while isUp is still 1, so its reply replaces the whole list.
        init();
        initTitle();
        initPopItemManger();
        outMessage();
        notCotent = findViewById(R.id.notCotent);

        refreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

        // 设置刷新的方式：同时支持上拉和下拉
        refreshListView.setMode(Mode.BOTH);
        adapter = new ChatListAdapter(this, comment2s);

        refreshListView.setAdapter(adapter);
        refreshListView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Offsets are sampled only at rest, so the saved position is a settled one rather
                // than one taken mid-fling.
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    scrolledX = refreshListView.getScrollX();
                    scrolledY = refreshListView.getScrollY();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Any scroll would hide the bar, including the smooth scroll started for the input
                // bar; runListViewShowInput is false during that window to keep the bar open.
                if (runListViewShowInput) {
                    inPutViewV.setVisibility(View.GONE);
                    StringUtils.hideInputMethod(box, CollectionActivity.this);
                }
            }
        });

        adapter.setOnTounchFocusChat(new ChatListAdapter.OnTounchFocusChat() {
            @Override
            public void onTounchedOutRightImage(View convertView, Comment2 comment2, int position) {
                // Drops any earlier entry for the same comment so that one snapshot per comment
                // remains; walking backwards keeps removals from skipping entries.
                for (int i = deleteViews.size() - 1; i >= 0; i--) {
                    if (deleteViews.get(i).getComment_id() == comment2.getComment_id()) {
                        deleteViews.remove(i);
                    }
                }
                // The snapshot keeps the row's id, view, position and the scroll offsets current
                // when the popup opened; the uncollect reply restores those offsets.
                DeleteView deleteView = new DeleteView();
                deleteView.setComment_id(comment2.getComment_id());
                deleteView.setmView(convertView);
                deleteView.setPosition(position);
                deleteView.setScrolledX(scrolledX);
                deleteView.setScrolledY(scrolledY);
                deleteViews.add(deleteView);
                itemComment2 = comment2;
                // The popup content slides in each time it is shown, and every dismiss path below
                // clears this animation.
                ll_popupItemManger.startAnimation(AnimationUtils.loadAnimation(CollectionActivity.this, R.anim.activity_translate_in));
                popItemManger.showAtLocation(box, Gravity.BOTTOM, 0, 0);
            }

            @Override
            public void onTounchedOutSendMessage(Comment2 comment2, View view, EditText editText, int position) {
                // A second tap while the bar is already visible does nothing, so itemComment2 and
                // outPosition stay on the first row tapped.
                if (inPutViewV.getVisibility() != View.VISIBLE) {
                    inPutViewV.setVisibility(View.VISIBLE);

                    editText.setFocusable(true);
                    editText.setFocusableInTouchMode(true);
                    editText.requestFocus();

                    InputMethodManager im = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Toggling shows the soft keyboard when it is hidden, so the focused field can
                    // be typed into at once.
                    im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

                    // 暂停滚动时收起输入框，稍后由 handler 恢复
                    runListViewShowInput = false;
                    if (editHeight != 0) {
                        // Scrolls by the distance from the row's bottom edge to the bar's top, so
                        // the row ends just above the bar; for example, a row with top 900 and
                        // height 200 and editHeight 700 scrolls 400 px over 500 ms.
                        refreshListView.getRefreshableView().smoothScrollBy((view.getTop() + view.getHeight()) - editHeight, 500);
                        // After one second the handler's dispatchMessage sets runListViewShowInput
                        // back to true whatever the message code; both branches schedule it, so
                        // the flag does not stay false.
                        getHandler().sendEmptyMessageDelayed(123, 1000);
                    } else {
                        getHandler().sendEmptyMessageDelayed(123, 1000);
                    }

                    itemComment2 = comment2;
                    outPosition = position;
                }
            }
        });

        refreshListView
                .setOnRefreshListener(new OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // With no rows there is no id to page from, so both pull directions fall
                        // back to a full initial load.
                        if (comment2s.size() <= 0) {
                            isUp = 1;
                            ConstantData.ConmmetGetData(CollectionActivity.this, 1, 0, 3, CollectionActivity.this);
                        } else {
                            // Pulling down requests entries relative to the first row's
                            // comment_id, and the reply is inserted at the front.
                            isUp = 3;
                            ConstantData.ConmmetGetData(CollectionActivity.this, 3, comment2s.get(0).getComment_id(), 3, CollectionActivity.this);
                        }

                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        if (comment2s.size() <= 0) {
                            isUp = 1;
                            ConstantData.ConmmetGetData(CollectionActivity.this, 1, 0, 3, CollectionActivity.this);
                        } else {
                            // Pulling up requests entries relative to the last row's comment_id,
                            // and the reply is appended.
                            isUp = 2;
                            ConstantData.ConmmetGetData(CollectionActivity.this, 2, comment2s.get(comment2s.size() - 1).getComment_id(), 3, CollectionActivity.this);
                        }
                    }
                });
    }

    private void outMessage() {
        inPutViewV = ((RelativeLayout) findViewById(R.id.inPutViewV));
        inPutViewVer = ((RelativeLayout) findViewById(R.id.inPutViewVer));
        inPutViewSend = ((ImageView) findViewById(R.id.inPutViewSend));
        inputEdit = ((EditText) findViewById(R.id.inputEdit));

        // Captures editHeight on a layout pass where the bar is visible and the keyboard flag is
        // set; it is only written while it is still 0.
        inPutViewVer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (inPutViewV.getVisibility() == View.VISIBLE && KEY_BOARD_IS_SHOW == true && editHeight == 0) {
                    editHeight = inPutViewVer.getTop();
                }
            }
        });

        inPutViewSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts the typed text as a reply to itemComment2; this request's reply is handled
                // inline here rather than in onTaskFinished.
                ConstantData.ConmmetAddOpinion(CollectionActivity.this, itemComment2.getComment_id(), inputEdit.getText().toString(), new ITaskFinishListener() {
                    @Override
                    public void onTaskFinished(RequestTaskResult taskResult) {
                        if (taskResult != null
                                && taskResult.stateCode == HttpStatus.SC_OK) {
                            if (taskResult.what
                                    .toString()
                                    .equals("https://mall-api.example/api_v2/comment/add_opinion.html")) {
                                try {
                                    JSONObject jsonObject = new JSONObject(
                                            taskResult.retObj.toString());
                                    if (jsonObject.optInt("errorcode") == -1) {
                                        // The new reply is built locally from the typed text and
                                        // the stored token and name, so the row updates without
                                        // reloading the list; the text is read here before the
                                        // field is cleared below.
                                        Discuss discuss = new Discuss();
                                        discuss.setDiscuss_text(inputEdit.getText().toString());
                                        discuss.setDiscuss_user_id(StorageUtil.getToken(CollectionActivity.this));
                                        discuss.setDiscuss_user_name(StorageUtil.getName(CollectionActivity.this));

                                        showMessage("回复成功");
                                        inputEdit.setText("");
                                        inPutViewV.setVisibility(View.GONE);
                                        StringUtils.hideInputMethod(box, CollectionActivity.this);

                                        // The row is found by the index saved when the bar opened,
                                        // not by a lookup by comment_id.
                                        Comment2 mComment2 = comment2s.get(outPosition);
                                        List<Discuss> discusses = mComment2.getDiscuss();
                                        // When the item has no reply list, a new one is stored
                                        // on mComment2.
                                        if (discusses == null) {
                                            discusses = new ArrayList<Discuss>();
                                            mComment2.setDiscuss(discusses);
                                        }

                                        discusses.add(discuss);

                                        adapter.notifyDataSetChanged();

                                        // Returns the list to the offsets last sampled at rest,
                                        // which notifyDataSetChanged may have moved.
                                        refreshListView.scrollTo(scrolledX, scrolledY);
                                    } else {
                                        showMessage("回复失败");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    @Override
                    public void onNetWorkError() {
                        showMessage(getString(R.string.netexce));
                    }
                });
            }
        });
    }

    private void initTitle() {
        box = findViewById(R.id.box);
        fl_title_left = findViewById(R.id.fl_title_left);
        fl_title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void init() {
        // First page request: mode 1 with id 0, matching isUp's initial value of 1.
        ConstantData.ConmmetGetData(this, 1, 0, 3, this);
    }

    @Override
    public void onTaskFinished(RequestTaskResult taskResult) {
        // Any reply ends a pull, whatever its status or content.
        refreshListView.onRefreshComplete();
        if (taskResult != null
                && taskResult.stateCode == HttpStatus.SC_OK) {
            if (taskResult.what
                    .toString()
                    .equals("https://mall-api.example/api_v2/comment/get.html")) {

                try {
                    JSONObject jsonObject = new JSONObject(
                            taskResult.retObj.toString());
                    // An errorcode of -1 marks success for these endpoints. Any other value leaves
                    // the list unchanged.
                    if (jsonObject.optInt("errorcode") == -1) {
                        Gson gson = new Gson();
                        // The comment field holds a JSON array string, which Gson parses into
                        // Comment2 rows.
                        List<Comment2> comments = gson.fromJson(
                                jsonObject.optString("comment"),
                                new TypeToken<List<Comment2>>() {
                                }.getType());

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
                        // Reset to the initial mode once the rows are merged; the pull handlers
                        // set it again before each request.
                        isUp = 1;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs even when errorcode or parsing failed, so the empty hint reflects whatever
                // rows remain.
                if (comment2s != null && comment2s.size() > 0) {
                    notCotent.setVisibility(View.GONE);
                } else {
                    notCotent.setVisibility(View.VISIBLE);
                }

            } else if (taskResult.what.toString().equals("https://mall-api.example/api_v2/comment/set_collection.html")) {
                try {
                    JSONObject jsonObject = new JSONObject(
                            taskResult.retObj.toString());
                    if (jsonObject.optInt("errorcode") == -1) {
                        showMessage("操作成功");

                        for (int i = 0; i < deleteViews.size(); i++) {
                            // The server echoes the comment_id it acted on. The row with that id
                            // is removed, wherever refreshes have moved it since the popup opened.
                            if (jsonObject.optInt("comment_id") == deleteViews.get(i).getComment_id()) {
                                for (int j = 0; j < comment2s.size(); j++) {
                                    if (comment2s.get(j).getComment_id() == deleteViews.get(i).getComment_id()) {
                                        // Only the first row with the echoed id is removed.
                                        comment2s.remove(j);
                                        break;
                                    }
                                }
                                adapter.notifyDataSetChanged();
                                refreshListView.scrollTo(deleteViews.get(i).getScrolledX(), deleteViews.get(i).getScrolledY());
                                // The matching snapshot is dropped and the loop exits at once, so
                                // removing during the forward loop skips nothing.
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

    private void initPopItemManger() {
        RelativeLayout parent;
        Button setImptButton, addPeopleButton, sendDisButton, itemMangerCollection, deleteButton, editButton, cancelButton;

        popItemManger = new PopupWindow(this);
        View view = getLayoutInflater().inflate(
                R.layout.works_office_chat_item_manger, null);
        ll_popupItemManger = (LinearLayout) view.findViewById(R.id.ll_popup);

        popItemManger.setWidth(LayoutParams.MATCH_PARENT);
        popItemManger.setHeight(LayoutParams.WRAP_CONTENT);
        // A background drawable is set so that outside touches and the back key can dismiss the
        // focusable popup.
        popItemManger.setBackgroundDrawable(new BitmapDrawable());
        popItemManger.setFocusable(true);
        popItemManger.setOutsideTouchable(true);
        popItemManger.setContentView(view);

        parent = (RelativeLayout) view.findViewById(R.id.parent);
        setImptButton = (Button) view.findViewById(R.id.setImpt);
        addPeopleButton = (Button) view.findViewById(R.id.addPople);
        sendDisButton = (Button) view.findViewById(R.id.sendDis);
        itemMangerCollection = (Button) view.findViewById(R.id.fock);
        deleteButton = (Button) view.findViewById(R.id.delete);
        editButton = (Button) view.findViewById(R.id.edit);
        cancelButton = (Button) view.findViewById(R.id.cans);

        // Only the collection and cancel buttons stay visible, and the collection button is
        // relabelled as the uncollect action.
        setImptButton.setVisibility(View.GONE);
        addPeopleButton.setVisibility(View.GONE);
        sendDisButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        editButton.setVisibility(View.GONE);
        itemMangerCollection.setText("取消收藏");
        // 点击外部关闭
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popItemManger.dismiss();
                ll_popupItemManger.clearAnimation();
            }
        });
        // 取消收藏
        itemMangerCollection.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The request names this activity as listener, so its reply reaches the
                // set-collection branch of onTaskFinished, which removes the row.
                ConstantData.ConmmetSetCollection(CollectionActivity.this, itemComment2.getComment_id(), 0, CollectionActivity.this);
                popItemManger.dismiss();
                ll_popupItemManger.clearAnimation();
            }

        });
        // 取消按钮
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popItemManger.dismiss();
                ll_popupItemManger.clearAnimation();
            }
        });
    }

    @Override
    public PPMallHandler getHandler() {
        // Each call builds a new handler whose dispatchMessage ignores the message contents and
        // only re-enables the scroll-hides-input behaviour.
        return new PPMallHandler(this) {
            @Override
            public void dispatchMessage(Message msg) {
                runListViewShowInput = true;
            }
        };
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back while the input bar is showing only hides the bar and consumes the event; key-down
        // and key-up both pass through here and are both consumed.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && inPutViewV.getVisibility() == View.VISIBLE) {
            inPutViewV.setVisibility(View.GONE);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onNetWorkError() {
        // Ends the pull indicator on network failure as well, so the list is not left in the
        // refreshing state.
        refreshListView.onRefreshComplete();
        showMessage(getString(R.string.netexce));
    }


    @Override
    public void onResume() {
        super.onResume();
        // Analytics session tracking, paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
