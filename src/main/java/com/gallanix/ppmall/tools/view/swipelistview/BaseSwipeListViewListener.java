package com.gallanix.ppmall.tools.view.swipelistview;

/**
 * SwipeMaxListView的回调，子类只重写需要的方法。position是adapter中的位置。
 */
public class BaseSwipeListViewListener {

    /** 点击了某行的前景（未滑开的部分） */
    public void onClickFrontView(int position) {
    }

    /** 点击了某行滑开后露出的背景（背景上自己处理点击的控件除外） */
    public void onClickBackView(int position) {
    }

    /**
     * 行被移除时调用，位置从大到小排列。SwipeMaxListView只把行滑开露出背景，不移除行，所以它不调用这个方法。
     */
    public void onDismiss(int[] reverseSortedPositions) {
    }
}
