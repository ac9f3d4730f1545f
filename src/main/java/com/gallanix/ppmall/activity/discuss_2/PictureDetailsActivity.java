/*
 * Shows one picture-review thread. The thread's details are fetched by comment id, and the
 * response builds one pager page per image sequence. Below the pager, a mark list can be filtered
 * by participant or switched to another version of the current image. Tapping a mark places a
 * marker over the image at the mark's percentage position. Fetched marks go into the shared lists
 * markListAll and markList, merged according to isCas. A new version is added by picking a gallery
 * image, uploading the file, posting add_version, and then fetching the details again.
 */
package com.gallanix.ppmall.activity.discuss_2;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.devsmart.android.ui.HorizontalListView;
import com.gallanix.ppmall.BaseActivity;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.activity.discuss.BigPictureActivity;
import com.gallanix.ppmall.activity.discuss_2.PictureDiscussMarkListAdapter.OnTounchAttachment;
import com.gallanix.ppmall.activity.discuss_2.io.CommentDetails;
import com.gallanix.ppmall.activity.discuss_2.io.MarkList;
import com.gallanix.ppmall.activity.discuss_2.io.Sequence;
import com.gallanix.ppmall.activity.discuss_2.io.SubSequence;
import com.gallanix.ppmall.activity.discuss_2.io.UserList;
import com.gallanix.ppmall.tools.model.ConstantData;
import com.gallanix.ppmall.tools.model.PPMallHandler;
import com.gallanix.ppmall.tools.net.ITaskFinishListener;
import com.gallanix.ppmall.tools.net.RequestTask;
import com.gallanix.ppmall.tools.net.RequestTaskResult;
import com.gallanix.ppmall.tools.net.TaskParams;
import com.gallanix.ppmall.tools.utils.DisplayUtil;
import com.gallanix.ppmall.tools.utils.StorageUtil;
import com.gallanix.ppmall.tools.utils.StringUtils;
import com.gallanix.ppmall.tools.view.MaxListView;
import com.gallanix.ppmall.tools.view.ProgressDialog;
import com.gallanix.ppmall.tools.view.UpDataDialog;
import com.gallanix.ppmall.tools.view.UpDataDialog.OnCancelDialogListener;
import com.gallanix.ppmall.tools.view.circleindicator.CircleIndicator;
import com.gallanix.ppmall.tools.view.circleindicator.CircleIndicator.OnPageChangeListener;
import com.gallanix.ppmall.tools.view.graphics.TouchDrawView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the finish listener of every RequestTask it starts and as the click listener
 * for the title bar and the two list toggles. onTaskFinished tells the responses apart by their
 * request URL.
 */
public class PictureDetailsActivity extends BaseActivity implements ITaskFinishListener,OnClickListener{
	private View fl_title_left;

	/**
	 * Request code for the gallery pick, and also the upload mode whose successful upload leads to
	 * upNewVorsion. TAKE_PICTURE_INPUT is accepted by onActivityResult, but upImage's success
	 * switch has no case for it.
	 */
	private static final int TAKE_PICTURE = 0x0111;
	private static final int TAKE_PICTURE_INPUT = 0x0112;
	private View fl_title_right;
	private Button selectUserAll;// 全部人员
	private TextView selectVersionNum;// 版本号
	private MaxListView numListView;// 版本列表
	private View openPeopleList;// 打开人员列表
	private GridView mGridView;
	private TextView openPeopleListIcon;
	private HorizontalListView userListView;
	private View userListViewBox;
	private PictureDiscussViewPagerAdapter viewPagerAdapter;
	private ViewPager viewPager;
	private CircleIndicator circleIndicator;
	/**
	 * Holds one FrameLayout per sequence, each tagged with its sequence_id as an Integer. Handlers
	 * read the current page's tag to know which sequence to query. The pager adapter and the grid
	 * adapter share this list.
	 */
	private List<View> viewList = new ArrayList<View>();
	private List<UserList> userList = new ArrayList<UserList>();
	private List<SubSequence> versionList = new ArrayList<SubSequence>();
	/**
	 * markList is the displayed subset that backs markListAdapter. Each filter rebuilds it from
	 * markListAll, which holds every mark of the shown sequence.
	 */
	private List<MarkList> markList = new ArrayList<MarkList>();
	private List<MarkList> markListAll = new ArrayList<MarkList>();
	private PullToRefreshListView pullToRefreshListView;
	private PictureDetailsGridAdapter gridAdapter;
	private PictureDiscussMarkListAdapter markListAdapter;
	private PictureDeailVersionAdapter versionAdapter;
	private TextView textOpen;
	private PictureDeailUsersAdapter usersAdapter;
	private TouchDrawView.ViewPicture tPicture = TouchDrawView.ViewPicture.CIRCULAR;
	private TouchDrawView.ViewColor tColor = TouchDrawView.ViewColor.RED;
	private PopupWindow pop = null;
	private  LinearLayout ll_popup; 
	private View rl_title;
	private CommentDetails commentDetails=new CommentDetails();
	private TextView peopleNum;
	private View selectVersionNumBox;//版本选择按钮
	/**
	 * Records which get_mold the latest mark request used: 1 replaces the marks, 2 appends, 3
	 * prepends. onTaskFinished reads it when a mark response arrives.
	 */
	private int isCas=1;
	private FrameLayout showPictureBox;
	/**
	 * Last page chosen by the user. setData restores it after a refetch so the pager does not jump
	 * back to page 0.
	 */
	private int viewPagerSelectId=0;
	private  ProgressDialog progressDialog;//带返回的加载框
	private UpDataDialog upDataDialog;// 带返回的加载框（上传进度）
	/**
	 * Set to 1 once add_version succeeds. The next setData then selects the last entry of
	 * versionList and resets it to 0.
	 */
	private int upVersion=0;//用于图片上传成功后的版本选择
	/**
	 * Holds comment_id and link_id when the screen is opened from a review reminder. setData
	 * consumes it once and then sets it to null.
	 */
	private Bundle bundle;//点评提醒跳转传过来的数据
	private View banben;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initData only starts the details request; its result is handled later in onTaskFinished,
		// which relies on the views initView creates. viewPagerInit must run after circleIndicator
		// is assigned, because it registers the page listener on the indicator.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_details);
		initData();
		initView();
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPagerAdapter = new PictureDiscussViewPagerAdapter(viewList);
		viewPager.setAdapter(viewPagerAdapter);
		circleIndicator=(CircleIndicator) findViewById(R.id.indicator);
		circleIndicator.setViewPager(viewPager);
		textOpen = (TextView) findViewById(R.id.TextOpen);
		textOpen.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Swaps between the mark list and the thumbnail grid, so only one of them is
				// visible at a time, and flips the label to match.
				if (mGridView.getVisibility() == View.GONE) {
					pullToRefreshListView.setVisibility(View.GONE);
					mGridView.setVisibility(View.VISIBLE);
					textOpen.setText("收起");
				} else {
					pullToRefreshListView.setVisibility(View.VISIBLE);
					mGridView.setVisibility(View.GONE);
					textOpen.setText("展开");
				}
			}
		});
		showPictureBox=(FrameLayout) findViewById(R.id.showPictureBox);
		
		viewPagerInit();
	}

	private void initView() {
		// Finds and wires the title buttons, the add-version popup, the participant strip, the
		// version list, the pull-to-refresh mark list and the thumbnail grid. The adapters created
		// here are what setData and onTaskFinished later notify.
		fl_title_right = findViewById(R.id.fl_title_right);
		fl_title_left = findViewById(R.id.fl_title_left);
		fl_title_left.setOnClickListener(this);
		fl_title_right.setOnClickListener(this);
		rl_title = findViewById(R.id.rl_title);
		// 添加图片
		initPop();
		openPeopleList = findViewById(R.id.openPeopleList);
		openPeopleList.setOnClickListener(this);
		peopleNum = (TextView) findViewById(R.id.peopleNum);
		openPeopleListIcon = (TextView) findViewById(R.id.openPeopleListIcon);
		
		
		selectUserAll = (Button) findViewById(R.id.selectUserAll);
		selectUserAll.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Clears both the user selection and the mark selection, restores the full mark
				// list from markListAll, and changes the button background back to the
				// all-participants state.
				selectUserAll.setBackgroundResource(R.drawable.conference_call);
				usersAdapter.setSelectId(-1);
				markListAdapter.setSelectId(-1);
				markList.clear();
				markList.addAll(markListAll);
				markListAdapter.notifyDataSetChanged();
			}
			
		});
		userListViewBox = findViewById(R.id.userList);
		userListView = (HorizontalListView) findViewById(R.id.listview);
		usersAdapter = new PictureDeailUsersAdapter(this, userList);
		userListView.setAdapter(usersAdapter);
		userListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				 // Keeps only the marks whose user_id equals the tapped participant's, in their
				 // original order. For example, marks by A, B, A with A tapped leave the two A
				 // marks. The all-participants button switches to its unselected background.
				 usersAdapter.setSelectId(position);
				 markListAdapter.setSelectId(-1);
				 selectUserAll.setBackgroundResource(R.drawable.conference_call_sed);
				 markList.clear();
				 for(int i=0;i<markListAll.size();i++){
					 if(markListAll.get(i).getUser_id().equals(userList.get(position).getUser_id())){
						 markList.add(markListAll.get(i));
					 }
				}
				 markListAdapter.notifyDataSetChanged();
			}
			
		});

		numListView = (MaxListView) findViewById(R.id.numListView);
		versionAdapter = new PictureDeailVersionAdapter(this, versionList);
		numListView.setAdapter(versionAdapter);
		numListView.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				versionSelected(position);
			}
		});
		selectVersionNum = (TextView) findViewById(R.id.selectVersionNum);
		selectVersionNumBox = findViewById(R.id.selectVersionNumBox);
		banben= findViewById(R.id.banben);
		selectVersionNumBox.setOnClickListener(this);

		// 初始化listview
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// BOTH enables pull-down and pull-up, which map to the newer and older mark requests
		// below.
		pullToRefreshListView.setMode(Mode.BOTH);
		markListAdapter = new PictureDiscussMarkListAdapter(this, markList);
		markListAdapter.setOnTounchAttachment(new OnTounchAttachment() {
			
			@Override
			public void onAttachment(int position, MarkList markList) {
				//附件点击   查看大图
				Intent intent=new Intent();
				intent.setClass(PictureDetailsActivity.this, BigPictureActivity.class);
				// Opens the first image attached to the tapped mark in the full-size viewer.
				intent.putExtra("url", markList.getMark_image().get(0).getMark_image_src());
				startActivity(intent);
			}
		});
		pullToRefreshListView.setAdapter(markListAdapter);
		pullToRefreshListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The current page's tag gives the sequence_id. With marks already shown,
						// get_mold 3 asks for marks newer than the top mark_id, and onTaskFinished
						// then inserts them at the front of markListAll.
						final View view = viewList.get(viewPager
								.getCurrentItem());// 获取sequence_id
						final int id = (Integer) view.getTag();
						if (markList.size() <= 0) {
							// 加载最新（get_mold=1，mark_node=0）
							getMarkData(id, 1, 0);
							isCas = 1;
						} else {
							// 加载更新（get_mold=3，mark_node为顶部的mark_id）
							getMarkData(id, 3, markList.get(0).getMark_id());
							isCas = 3;
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// With marks already shown, get_mold 2 asks for marks older than the last
						// mark_id, and onTaskFinished appends them to the end of markListAll.
						final View view = viewList.get(viewPager
								.getCurrentItem());// 获取sequence_id
						final int id = (Integer) view.getTag();
						if (markList.size() <= 0) {
							// 加载最新（get_mold=1，mark_node=0）
							getMarkData(id, 1, 0);
							isCas = 1;
						} else {
							// 加载更早（get_mold=2，mark_node为尾部的mark_id）
							getMarkData(id, 2,
									markList.get(markList.size() - 1)
											.getMark_id());
							isCas = 2;
						}
						
					}


				});

		pullToRefreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						
						// The position includes the list's header row, so position-1 indexes
						// markList. Every markList lookup below uses that same offset.
						markListAdapter.setSelectId(position-1);
						markListAdapter.notifyDataSetChanged();
						// The page's first FrameLayout child is the touchBox. Inside it, the
						// TouchDrawView tagged with the shared tag is the single marker that every
						// mark tap reuses.
						FrameLayout pagerBox = (FrameLayout) viewList.get(viewPager.getCurrentItem());//touchBox
						FrameLayout touchBox = null;
						for(int i=0;i<pagerBox.getChildCount();i++){
							if (pagerBox.getChildAt(i) instanceof FrameLayout) {
								touchBox=(FrameLayout)pagerBox.getChildAt(i);
								break;
							}
						}
						TouchDrawView drawView = null;
						for(int i=0;i<touchBox.getChildCount();i++){
							if ((touchBox.getChildAt(i) instanceof TouchDrawView)&&(touchBox.getChildAt(i).getTag().equals(tag))) {
								drawView=(TouchDrawView)touchBox.getChildAt(i);
								break;
							}
						}
						
							// A mark_shape of 0 means the mark has no shape to draw, so the marker
							// is hidden.
							if(markList.get(position-1).getMark_shape()==0){
								drawView.setVisibility(View.GONE);
							}else{
								drawView.setVisibility(View.VISIBLE);
								drawView.setView(
										TouchDrawView.getViewPicture(markList.get(position-1).getMark_shape()+""),
										TouchDrawView.getViewColor(markList.get(position-1).getMark_color()+""));
								// Percentages are scaled by the touchBox's measured size, which
								// imageSetData matched to the displayed image. For example, a
								// width of 600 and a mark_percent_x of 25 give x = 600 × 0.25 =
								// 150 px.
								float x=
										(touchBox.getMeasuredWidth())
										*
										(Float.valueOf(markList.get(position-1).getMark_percent_x())/100);
								float y =
										(touchBox.getMeasuredHeight())
										*
										(Float.valueOf(markList.get(position-1).getMark_percent_y())/100);
								drawView.move(x,y);
							}
						
					}
				});

		mGridView = (GridView) findViewById(R.id.gridView);
		gridAdapter = new PictureDetailsGridAdapter(this, viewList);
		mGridView.setAdapter(gridAdapter);
		mGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Jumping the pager here leads to the same page-selected handling as a swipe.
				viewPager.setCurrentItem(position);
			}
		});
	}

	@Override
	protected void onResume() {
		
		// Re-fetches the newest marks of the current page on every resume, for example after
		// returning from the editor. Nothing is fetched while viewList is still empty before the
		// details arrive.
		if(viewList.size()>0){
			final View view = viewList.get(viewPager.getCurrentItem());// 获取sequence_id
			final int id = (Integer) view.getTag();
			getMarkData(id, 1, 0);
			isCas = 1;
		}
		super.onResume();
		MobclickAgent.onResume(this);
		
	}

	private void setData() {
		// The add-version button is shown only when comment_status is non-zero and the stored
		// token equals the creator's user id. Otherwise it stays INVISIBLE and keeps its space.
		if(commentDetails.getComment_info().getComment_status()!=0
				&&commentDetails.getComment_info().getCreate_user_id()
				.equals(StorageUtil.getToken(this))){//点评结束是不可以添加新版本
			fl_title_right.setVisibility(View.VISIBLE);
		}else{
			fl_title_right.setVisibility(View.INVISIBLE);
		}
		// 设置顶部头像列表
		userList.clear();
		userList.addAll(commentDetails.getUserList());
		usersAdapter.notifyDataSetChanged();
		// 设置参与人数
		peopleNum.setText(commentDetails.getUserList().size() + "");
		// 设置Viewpager
		viewList.clear();
		// Rebuilds every page from scratch in sequence order, so pager position i always
		// corresponds to commentDetails.getSequence().get(i), which setPagerSelected depends on.
		List<Sequence> sequences = commentDetails.getSequence();
		for (int i = 0; i < sequences.size(); i++) {
			viewList.add(creatPagerView(sequences.get(i), sequences.get(i)
					.getSequence_id(),i));
		}

		// 更新viewpager
		viewPagerAdapter.notifyDataSetChanged();
		// 初始化viewpager数据
		final Sequence sequence = commentDetails.getSequence().get(0);

		upDataVersion(sequence);
		upDataMarkList(sequence);
		// 点评提醒需求
		int messagePositio = -1;
		// Reminder path: the page whose sequence_id equals link_id is shown, and -1 matches
		// nothing. The bundle is then cleared so later refetches take the normal path, and the
		// early return skips the viewPagerSelectId restore and the upVersion step.
		if (bundle != null) {
			int link_id = bundle.getInt("link_id");
			for (int i = 0; i < sequences.size(); i++) {
				if (link_id != -1&&link_id == sequences.get(i).getSequence_id()) {
					messagePositio = i;
					break;
				}			}
			if (messagePositio != -1) {
				viewPager.setCurrentItem(messagePositio);
			}
			bundle = null;
			return;
		}
		viewPager.setCurrentItem(viewPagerSelectId);
		// After a successful upload, the last element of versionList is taken as the newest
		// version, in the order sub_sequence arrives.
		if(versionList.size()>0&&upVersion>0){
			versionSelected(versionList.size()-1);
			upVersion=0;
		}
	}
	
	/** 版本选择 */
	private void versionSelected(int position) {
		// Copies the chosen SubSequence into a new Sequence, with version_read taken from
		// sequence_version, and shows its marks. Only the current page is rebuilt with that
		// version's image; the other pages are reused as they are.
		numListView.setVisibility(View.GONE);
		SubSequence subSequence = versionList.get(position);
		Sequence sequence = new Sequence();
		sequence.setImage_id(subSequence.getImage_id());
		sequence.setImage_small(subSequence.getImage_small());
		sequence.setImage_src(subSequence.getImage_src());
		sequence.setImage_view(subSequence.getImage_view());
		sequence.setMarkList(subSequence.getMarkList());
		sequence.setMsg_read(subSequence.getMsg_read());
		sequence.setSequence_id(subSequence.getSequence_id());
		sequence.setSequence_version(subSequence.getSequence_version());
		sequence.setVersion_read(subSequence.getSequence_version());
		selectVersionNum.setText(sequence.getVersion_read() + "");
		upDataMarkList(sequence);
		// 更新当前页面
		List<View> views=new ArrayList<View>();
		for (int i = 0; i < viewList.size(); i++) {
			if (viewPager.getCurrentItem() == i) {//当前
				views.add(creatPagerView(sequence,
						subSequence.getSequence_id(),i));
			} else {
				views.add(viewList.get(i));
			}

		}
		// The position is saved before the adapter swap because replacing the adapter can move the
		// pager back to page 0. views is emptied and set first, so the pager briefly has no pages,
		// then the rebuilt viewList is set and the saved page restored.
		int currentItem=viewPager.getCurrentItem();
		viewList.clear();
		viewList.addAll(views);
		views.clear();
		viewPagerAdapter = new PictureDiscussViewPagerAdapter(
				views);
		viewPager.setAdapter(viewPagerAdapter);
		viewPagerAdapter = new PictureDiscussViewPagerAdapter(
				viewList);
		viewPager.setAdapter(viewPagerAdapter);
		viewPager.setCurrentItem(currentItem);
		markListAdapter.setSelectId(-1);
	}
	/** viewPager选择事件 */
	private void setPagerSelected(int position){
		// Reloads the version selector and mark list for the new page, then sizes the picture box
		// from the page image's intrinsic height.
		Sequence sequence = commentDetails.getSequence().get(position);
		numListView.setVisibility(View.GONE);
		upDataVersion(sequence);
		upDataMarkList(sequence);
		FrameLayout pagerBox = (FrameLayout) viewList.get(position);
		ImageView imageView=null;
		for(int i=0;i<pagerBox.getChildCount();i++){
			if (pagerBox.getChildAt(i) instanceof ImageView) {
				imageView=(ImageView)pagerBox.getChildAt(i);
				break;
			}
		}
		int height=imageView.getDrawable().getIntrinsicHeight();
		// A height of 0 falls back to 542, anything up to 100 dp is raised to 100 dp, and larger
		// heights are used as they are. For example, an intrinsic height of 300 where 100 dp is
		// 200 px gives setHeight(300), and setHeight adds 60 px to make a 360 px box.
		if(height==0){
			setHeight(542);
		}else if(height<=DisplayUtil.dip2px(this, 100)){
			setHeight(DisplayUtil.dip2px(this, 100));
		}else{
			setHeight(height);
		}
		// Tells the thumbnail grid which page is current.
		gridAdapter.setViewPagerPosition(viewPager.getCurrentItem());
	}

	private View creatPagerView(final Sequence sequence, int sequence_id,final int position) {// 生成每一个viewpager
		// Inflated without a parent because the pager adapter attaches the page. The Integer tag
		// set here is what every handler casts back to get the sequence_id.
		FrameLayout layout = (FrameLayout) LayoutInflater.from(this)
				.inflate(R.layout.picture_detail_view_pager, null);
		layout.setTag(sequence_id);// viewpager绑定sequence_id
		ImageView markImage = (ImageView) layout.findViewById(R.id.markImage);
		FrameLayout touchBox=(FrameLayout) layout.findViewById(R.id.touchBox);
		// markImage's tag carries the full image URL that imageSetData loads. touchBox's tag
		// carries the small image URL.
		touchBox.setTag(sequence.getImage_small());
		markImage.setTag(sequence.getImage_src());
		//加载图片
		imageSetData(markImage,touchBox,position);
		
		// Each page gets one hidden marker at 100,100 with the default shape and colour. A
		// mark-list tap later finds it by the shared tag, restyles it and moves it.
		final TouchDrawView drawView = new TouchDrawView(this);
		drawView.setTag(tag);
		touchBox.addView(drawView);
		drawView.setView(tPicture, tColor, 100, 100);
		drawView.setVisibility(View.GONE);// 不显示
		layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap on the page opens the editor with this page's sequence_id and full image
				// URL.
				if (viewList.size() > 0) {
					Intent intent = new Intent();
					intent.setClass(PictureDetailsActivity.this,
							EditPicture2Acctivity.class);
					intent.putExtra("sequence_id",
							sequence.getSequence_id() + "");
					intent.putExtra("image", sequence.getImage_src());
					startActivity(intent);
				}
			}
		});
		return layout;
	}
	/**
	 * Shared tag that marks the marker view inside each touchBox.
	 */
	private static final String tag="newview";
	/**
	 * Loads the URL stored in markImage's tag and rescales the bitmap before showing it. When
	 * loading fails, nothing is shown and nothing is resized.
	 */
	private void imageSetData(final ImageView markImage,final FrameLayout touchBox,final int position){
		bitmapUtils.display(markImage, markImage.getTag().toString(),
				new BitmapLoadCallBack<View>() {
					@Override
					public void onLoadCompleted(View view, String url,
							Bitmap bitmap, BitmapDisplayConfig bitmapConfig,
							BitmapLoadFrom from) {
						// Portrait images (height > width) are scaled to a height of 542, and the
						// rest to the screen width. For example, on a 1080 px screen a 540×360
						// bitmap gets f = 2 and becomes 1080×720, while an 800×1000 bitmap gets f
						// = 0.542 and becomes about 434×542.
						int y=542;
						int x=DisplayUtil.getDisplayWidthPixels(view.getContext());
						int w = bitmap.getWidth();
						int h = bitmap.getHeight();
						float f=1;
						if(h>w){
							f=((float)y)/h;
						}else{
							f=((float)x)/w;
						}
						Matrix matrix = new Matrix();
						matrix.postScale(f, f);
						// 创建新的图片
						Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0,
								w, h, matrix, true);
						markImage.setImageBitmap(resizeBmp);
						ViewTreeObserver vto = markImage.getViewTreeObserver();
						vto.addOnPreDrawListener(new OnPreDrawListener() {  
				            @Override  
				            public boolean onPreDraw() {  
				                // Removing itself first makes this run only once after the scaled
				                // image is laid out.
				                markImage.getViewTreeObserver().removeOnPreDrawListener(this);  
				                if (markImage.getWindowToken() == null) return true;// a page taken out of the pager: its listener stays with the window, so change nothing
				                int height = markImage.getMeasuredHeight();  
				                int width = markImage.getMeasuredWidth(); 
				                // Sizing the centred touchBox to the image's measured size makes
				                // marker percentages map onto the image itself. The picture box
				                // height changes only when this page is the one currently shown.
				                LayoutParams layoutParams=new LayoutParams(width, height);
								layoutParams.gravity=Gravity.CENTER;
								touchBox.setLayoutParams(layoutParams);
				                if(viewPager.getCurrentItem()==position)
				                	setHeight(height);
				                return true;  
				            }  
				        });  
						
					}

					@Override
					public void onLoadFailed(View view, String url,
							Drawable drawable) {
					}

				});
	}
	/** 获取评图详情数据 */
	private void getData(String comment_id) {
		// Posts the user token and comment id. The response is routed by this URL in
		// onTaskFinished, which dismisses the progress dialog shown here.
		RequestTask task = new RequestTask(this, null);
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("user_id", StorageUtil
				.getToken(this)));
		param.add(new BasicNameValuePair("comment_id", comment_id ));
		TaskParams params = new TaskParams();
		params.put("url","https://mall.example/api_v2/comment/show.html");
		params.put("httpmethod", "POST");
		params.put("param", param);
		task.setTaskFinishListener(this);
		task.execute(params);
		progressDialog=ProgressDialog.showDialog(this,getString(R.string.withing));
	}
	
	/** 获取评图批注数据 */
	private void getMarkData(int sequence_id,int get_mold,int mark_node) {
		// Shows no dialog. onTaskFinished ends the pull-to-refresh spinner when the response for
		// this URL returns.
		RequestTask task = new RequestTask(this, null);
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("user_id", StorageUtil
				.getToken(this)));
		param.add(new BasicNameValuePair("sequence_id", sequence_id + "" ));
		/*sequence_id   是   int   图片节点的sequence_id
				get_mold      是   int   图片节点的数据类型
拉取最后一部分节点数据:get_mold=1要求mark_node=0
拉取更早节点(往上滑动):get_mold=2要求mark_node=已有节点的最小的mark_id
拉取更新节点(下拉刷新):get_mold=3要求mark_node=已有节点的最大的mark_id
				mark_node     否   int   见上方描述，get_mold=1时mark_node=0
		*/
		param.add(new BasicNameValuePair("get_mold", get_mold + "" ));
		param.add(new BasicNameValuePair("mark_node", mark_node + "" ));
		TaskParams params = new TaskParams();
		params.put("url","https://mall.example/api_v2/comment/get_mark.html");
		params.put("httpmethod", "POST");
		params.put("param", param);
		task.setTaskFinishListener(this);
		task.execute(params);
	}
	
	private void upDataVersion(Sequence sequence) {
		// versionList collects the sub-sequences whose parent_sequence_id equals this sequence's
		// id. With zero or one version, the selector and its label are hidden but keep their
		// space.
		versionList.clear();
		for (int i = 0; i < commentDetails.getSub_sequence().size(); i++) {
			if (sequence.getSequence_id() == commentDetails.getSub_sequence()
					.get(i).getParent_sequence_id()) {
				versionList.add(commentDetails.getSub_sequence().get(i));
			}
		}
		if (versionList.size() <= 1) {
			selectVersionNumBox.setVisibility(View.INVISIBLE);
			banben.setVisibility(View.INVISIBLE);
		} else {
			selectVersionNumBox.setVisibility(View.VISIBLE);
			banben.setVisibility(View.VISIBLE);
		}
		selectVersionNum.setText(sequence.getSequence_version() + "");
		versionAdapter.notifyDataSetChanged();
	}

	private void upDataMarkList(Sequence sequence) {
		// Replaces both mark lists with the marks embedded in the sequence. The adapter's
		// selection and the user filter highlight are not touched here.
		markListAll.clear();
		markListAll.addAll(sequence.getMarkList());
		markList.clear();
		markList.addAll(markListAll);
		markListAdapter.notifyDataSetChanged();
	}

	/** 初始化viewPager */
	private void viewPagerInit() {
		// Page changes are received through the indicator, which was bound to the pager in
		// onCreate.
		circleIndicator.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position) {

			}

			@Override
			public void onPageSelected(int position) {
				// Stored so a later setData returns to this page. The embedded marks shown by
				// setPagerSelected are then replaced by a fresh get_mold 1 fetch.
				viewPagerSelectId=position;
				setPagerSelected(position);
				final View view = viewList.get(viewPager.getCurrentItem());// 获取sequence_id
				final int id = (Integer) view.getTag();
				getMarkData(id, 1, 0);
				isCas = 1;

			}
		});

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fl_title_right:// 添加图片
			// The popup content slides in and the popup is anchored at the bottom of the title
			// bar's window.
			ll_popup.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.activity_translate_in));
			pop.showAtLocation(rl_title, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.fl_title_left:// 返回
			finish();
			break;
		case R.id.openPeopleList://展开人员列表
			if(userListViewBox.getVisibility()==View.GONE){
				userListViewBox.setVisibility(View.VISIBLE);
				openPeopleListIcon.setBackgroundResource(R.drawable.p_picture_close_listuser);
			}else{
				userListViewBox.setVisibility(View.GONE);
				openPeopleListIcon.setBackgroundResource(R.drawable.p_picture_open_listuser);
			}
			break;
		case R.id.selectVersionNumBox://展开版本列表
			// Toggles the version list. versionSelected and setPagerSelected also hide it.
			if(numListView.getVisibility()==View.VISIBLE){
				numListView.setVisibility(View.GONE);
			}else{
				numListView.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}
	
		/**
		 * Schedules 100 messages 4 ms apart that step the height linearly from its current value
		 * to the target. For example, going from 600 to 400 gives a step of 2, so the messages
		 * carry 598, 596 … 400 over about 400 ms, and each is applied through getHandler's case
		 * 101.
		 */
		private void animateHeight(final int height) {
			final ViewGroup.LayoutParams lp = showPictureBox.getLayoutParams();
			final float sH = ((float)(lp.height - height)) / 100;
			for (int i = 0; i < 100; i++) {
				Message message = new Message();
				message.obj = lp.height - ((i+1) * sH);
				message.what = 101;
				getHandler().sendMessageDelayed(message, i * 4);
			}
		}

	private void setHeight(int height) {
		ViewGroup.LayoutParams lp = showPictureBox.getLayoutParams();
		// Adds a fixed 60 px to the requested height. For example, 542 becomes a box of 602 px.
		lp.height = height+60;
		showPictureBox.requestLayout();
	}
	@Override
	public PPMallHandler getHandler() {
		// A new handler is returned on each call. It turns what == 101 messages into setHeight
		// calls, truncating the float height to an int.
		return new PPMallHandler() {
			public void dispatchMessage(Message msg) {
				if(msg.what==101){
					float height=(Float)msg.obj;
					setHeight((int)height);
				}
				
			};
		};
	}
	
	private void initData(){
		try {
			// An exception while reading the bundle is swallowed and leaves bundle null, so the
			// normal path is taken.
			bundle = this.getIntent().getBundleExtra("bundle");
		} catch (Exception e) {
		}
		if (bundle == null) {//正常流程
			// Normal path: the comment id comes from the int extra "id". Reminder path: it comes
			// from the bundle's comment_id.
			getData(this.getIntent().getExtras().getInt("id")+"");
		}else{//点评提醒流程
			int id=bundle.getInt("comment_id");
			getData(id+"");
		}
	}

	@Override
	public void onTaskFinished(RequestTaskResult taskResult) {
		// A null result or a non-200 status is ignored without any message.
		if (taskResult != null) {
			if (taskResult.stateCode == HttpStatus.SC_OK) {
				if(taskResult.what.toString().equals("https://mall.example/api_v2/comment/show.html")){
					// The parsed details replace commentDetails only when they are non-null, but
					// setData runs in both cases.
					progressDialog.dismiss();
						CommentDetails details =new Gson().fromJson(taskResult.retObj.toString(),
								CommentDetails.class);
					if (details != null) {
						commentDetails = details;
					}
					setData();
				}else if(taskResult.what.toString().equals("https://mall.example/api_v2/comment/get_mark.html")){
					// The spinner is stopped before parsing, so it also stops when the JSON is
					// malformed.
					pullToRefreshListView.onRefreshComplete();
					try {
						JSONObject object = new JSONObject(taskResult.retObj.toString());
						Gson gson = new Gson();
						java.lang.reflect.Type type = new TypeToken<List<MarkList>>(){}.getType();
						List<MarkList> comments = gson.fromJson(object.optString("markList"), type);
						
						// If markListAll holds a, b and the response brings c, d, then case 2
						// gives a, b, c, d and case 3 gives c, d, a, b. Any user filter is dropped
						// afterwards, because markList is refilled from all marks and the
						// selection is cleared.
						switch (isCas) {
						case 1:
							markListAll.clear();
							markListAll.addAll(comments);
							break;
						case 2:
							markListAll.addAll(comments);
							break;
						case 3:
							markListAll.addAll(0,comments);
							break;
						}
						markList.clear();
						markList.addAll(markListAll);
						markListAdapter.setSelectId(-1);
						markListAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if(taskResult.what.toString().equals("https://mall.example/api_v2/comment/add_version.html")){
						try {
							JSONObject object = new JSONObject(taskResult.retObj.toString());
							// An errorcode of -1 means success. The details are fetched again with
							// the returned comment_id, and upVersion makes the next setData select
							// the newest version. The codes 22 and 24 get their own messages.
							if (object.optInt("errorcode") == -1) {//成功
								String comment_id=object.optString("comment_id");
								if(!StringUtils.isEmpty(comment_id)){
									getData(comment_id);
									upVersion=1;
								}
								showMessage("新版本上传成功！");
							} else if (object.optInt("errorcode") == 22) {
								showMessage("评图已结束!");
							} else if (object.optInt("errorcode") == 24) {
								showMessage("没有权限!");
							} else {
								showMessage("新版本上传失败！");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
		}
	}

	@Override
	public void onNetWorkError() {
		// Only a message is shown. The progress dialog and the refresh spinner are left as they
		// are.
		showMessage(getString(R.string.netexce));
	}
	
	/**
	 * 初始化PopupWindows
	 */
	private void initPop() {
		// A background drawable is set together with focusable and outside-touchable, so touching
		// outside the popup dismisses it.
		pop = new PopupWindow(this);
		View view = getLayoutInflater().inflate(
				R.layout.up_new_discuss_popu, null);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		
		
		RelativeLayout parent = (RelativeLayout) view
				.findViewById(R.id.parent);
		Button upVersionButton = (Button) view
				.findViewById(R.id.item_popupwindows_camera);
		Button endButton = (Button) view
				.findViewById(R.id.item_popupwindows_Photo);
		Button cancelButton = (Button) view
				.findViewById(R.id.item_popupwindows_cancel);
		// Tapping the dimmed area closes the popup. Every button clears the slide-in animation as
		// it dismisses the popup.
		parent.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		// Despite its view id, this button opens the gallery. The result comes back to
		// onActivityResult under TAKE_PICTURE.
		upVersionButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 图库选择
				String IMAGE_TYPE = "image/*";
				Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
				getAlbum.setType(IMAGE_TYPE);
				startActivityForResult(getAlbum, TAKE_PICTURE);
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		// Only sets a transition and closes the popup; no activity is started.
		endButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				overridePendingTransition(R.anim.activity_translate_in,
						R.anim.activity_translate_out);
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		cancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
	}
	
	/**上传图片数据*/
	private void upImage(String path,final int mode){
		// Nothing happens when the upload URL is empty. Otherwise the file is sent as the
		// multipart field "myfile" with a 60-second timeout.
		if(!StringUtils.isEmpty(ConstantData.postImageUrl)){
			upDataDialog=new UpDataDialog(this);
			upDataDialog.show();
			RequestParams params = new RequestParams();
			params.addBodyParameter("myfile", new File(path));
			HttpUtils http = new HttpUtils();
			http.configTimeout(1000 * 60);
			final HttpHandler postHandler=http.send(HttpRequest.HttpMethod.POST,
					ConstantData.postImageUrl, params, new RequestCallBack<String>() {
				@Override
				public void onStart() {
				}
				@Override
				public void onLoading(long total, long current,boolean isUploading) {
					// Progress is shown only while bytes are being sent. The long totals are cast
					// to int for the dialog.
					if (isUploading) {
						upDataDialog.setProgressMax((int) total);
						upDataDialog.setProgress((int) current);
					}
				}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						upDataDialog.dismiss();
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						// Only an errorcode of -1 in mode TAKE_PICTURE passes the returned
						// file_info on to upNewVorsion.
						if (jsonObject.optInt("errorcode") == -1) {
							switch (mode) {
							case TAKE_PICTURE:
								upNewVorsion(jsonObject.optString("file_info"));
								break;
							}
						} else {
							showMessage("上传失败！");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					showMessage("上传失败！");
					upDataDialog.dismiss();
				}
			});
			// Cancelling the progress dialog cancels the HTTP upload through its handler.
			upDataDialog.setOnCancelDialogListener(new OnCancelDialogListener() {
				@Override
				public void onCancel(UpDataDialog adiDialog) {
					postHandler.cancel();
					adiDialog.dismiss();
				}
			});
		}
	}
	
	/**提交新版本*/
	private void upNewVorsion(String infor){
		RequestTask task = new RequestTask(PictureDetailsActivity.this, null);
		TaskParams params = new TaskParams();
		task.setTaskFinishListener(PictureDetailsActivity.this);
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("user_id", StorageUtil
				.getToken(PictureDetailsActivity.this)));
		// The new version is attached to the sequence of the page shown at the moment the upload
		// finishes.
		int id=(Integer)viewList.get(viewPager.getCurrentItem()).getTag();
		param.add(new BasicNameValuePair("sequence_id", id + ""));
		param.add(new BasicNameValuePair("version_image_info", infor));
		params.put("param", param);
		params.put("url","https://mall.example/api_v2/comment/add_version.html");
		params.put("httpmethod", "POST");
		task.execute(params);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Canceled picks and empty results are ignored.
		if (resultCode == RESULT_OK && data != null) {
			Uri originalUri = data.getData();

			String[] proj = { MediaStore.Images.Media.DATA };
			// Resolves the picked content URI to a file path through the MediaStore DATA column.
			Cursor cursor = managedQuery(originalUri, proj, null, null, null);
			// A provider may give no cursor, no path column or no path: nothing to upload.
			int column_index = cursor == null ? -1 : cursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			String path = column_index != -1 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
			if (path == null) {
				showMessage("上传失败！");
				return;
			}
			// Any other request code is ignored after the path lookup.
			switch (requestCode) {
			case TAKE_PICTURE:
				
				upImage(path, TAKE_PICTURE);
				break;
			case TAKE_PICTURE_INPUT:
				
				upImage(path, TAKE_PICTURE_INPUT);
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The analytics pause call pairs with the resume call in onResume.
		MobclickAgent.onPause(this);
	}
}
