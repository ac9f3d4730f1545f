/*
 * Shows a swipeable pager of zoomable images that opens at a given page. onCreate reads the "mode"
 * extra and a "bundle" extra holding a serialized "images" list and a "position". It collects each
 * item's image_src, using the element type chosen by the mode. It then inflates one TouchImageView
 * page per source, loads each image through bitmapUtils, and hands the pages to a
 * ViewPagerAdapter.
 */
package com.gallanix.ppmall.activity.file;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.gallanix.ppmall.BaseTitleActivity;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.activity.file.io.CommentImage;
import com.gallanix.ppmall.activity.file.io.ImageList;
import com.gallanix.ppmall.activity.message.ViewPagerAdapter;
import com.gallanix.ppmall.activity.message.io.LeaveImage;
import com.gallanix.ppmall.tools.view.polites.TouchImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看图片
 */
public class ShowFileImageActivity extends BaseTitleActivity {

    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager);

        initTile();
        viewPager = (ViewPager) this.findViewById(R.id.showVp);
        // Keeps up to two pages on each side of the current one alive while swiping.
        viewPager.setOffscreenPageLimit(2);
        // Leaves a 30-pixel gap between adjacent pages.
        viewPager.setPageMargin(30);

        List<String> images = new ArrayList<String>();
        // Stays at the first page if the bundle cannot be read.
        int position = 0;
        try {
            String mode = getIntent().getExtras().getString("mode");
            Bundle bundle = getIntent().getBundleExtra("bundle");
            position = bundle.getInt("position");
            // The mode picks the element type for the cast: "collect" means ImageList, as sent by
            // CollectionFileActivity, while "comment" and "leave" use the other two types. An
            // unknown mode leaves images empty.
            if (mode.equals("collect")) {
                @SuppressWarnings("unchecked")
                List<ImageList> imageLists = (List<ImageList>) bundle
                        .getSerializable("images");

                for (int i = 0; i < imageLists.size(); i++) {
                    images.add(imageLists.get(i).getImage_src());
                }

            } else if (mode.equals("comment")) {
                @SuppressWarnings("unchecked")
                List<CommentImage> imageLists = (List<CommentImage>) bundle
                        .getSerializable("images");

                for (int i = 0; i < imageLists.size(); i++) {
                    images.add(imageLists.get(i).getImage_src());
                }

            } else if (mode.equals("leave")) {
                @SuppressWarnings("unchecked")
                List<LeaveImage> imageLists = (List<LeaveImage>) bundle
                        .getSerializable("images");

                for (int i = 0; i < imageLists.size(); i++) {
                    images.add(imageLists.get(i).getImage_src());
                }

            }

        } catch (Exception e) {
        }

        // Any failure above leaves images holding whatever had been added before it. If that is
        // nothing, the pager has no pages.
        List<View> views = new ArrayList<View>();
        LayoutInflater mInflater = (LayoutInflater) this
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        // The placeholder is set before the display calls below so that each page shows it while
        // its image loads.
        bitmapUtils.configDefaultLoadingImage(R.drawable.p_edit_picture_image_bg);
        // One page is built per image, in order, so views.get(i) matches images.get(i) and
        // position indexes both.
        for (int i = 0; i < images.size(); i++) {
            View view = mInflater.inflate(R.layout.gesture_image_iew_item,
                    null);

            TouchImageView imageView = (TouchImageView) view
                    .findViewById(R.id.image);

            bitmapUtils.display(imageView, images.get(i));

            views.add(view);
        }
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(views);
        viewPager.setAdapter(viewPagerAdapter);
        // Opens on the caller's index. In "collect" mode this is the grid cell that was tapped.
        viewPager.setCurrentItem(position);
    }

    private void initTile() {
        setTitleMiddle("图片浏览");
        View titleLeft = View.inflate(this, R.layout.vw_generic_title_back,
                null);
        setTitleLeft(titleLeft);

    }

    @Override
    public void onClickLeft() {
        ShowFileImageActivity.this.finish();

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
