/*
 * Acts as the adapter for a ViewPager over a list of page views and builds a matching row of tab
 * titles inside a LinearLayout. It keeps the highlighted title in step with currIndex. Tapping a
 * title moves the pager. A page change records the new index, repaints the title backgrounds and
 * notifies an optional ViewPagerChangeListener. Every constructor and every method that rebuilds
 * the titles ends in initView, which fills the title lists and reattaches this object as the
 * adapter and page listener. context, titles, views, viewPager and layout must therefore be set
 * beforehand.
 */
package com.fenvalix.lkbj.manager.uimanager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvalix.lkbj.R;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * 使用ViewPager管理界面
 */
public class ViewPagerManager extends PagerAdapter implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private Context context;
    private ArrayList<String> titles;
    private ArrayList<View> views;
    private ViewPager viewPager;
    private ViewPagerChangeListener changeListener;
    /**
     * One inflated title view per title, in the same order; each view's tag is its index.
     */
    private ArrayList<View> titleViews = new ArrayList<View>();
    /**
     * Index of the selected page and title; it starts at 0 unless a constructor or setTitles
     * supplies another value.
     */
    private int currIndex;
    private LinearLayout layout;
    private LayoutInflater inflater;
    // 默认选中背景
    private int selectDrawable = R.mipmap.pager_title_selector;
    // 默认没有选中背景
    private int noSelectDrawable = R.mipmap.pager_title;
    /**
     * Badge text views taken from each title, parallel to titleViews and indexed the same way by
     * setLeftText.
     */
    private ArrayList<TextView> textViews=new ArrayList<>();

    public ViewPagerChangeListener getChangeListener() {

        return changeListener;
    }

    public void setChangeListener(ViewPagerChangeListener changeListener) {

        this.changeListener = changeListener;
    }

    public ArrayList<View> getViews() {

        return views;
    }

    public void setViews(ArrayList<View> views) {

        this.views = views;
    }

    public ArrayList<String> getTitles() {

        return titles;
    }

    public void setTitles(ArrayList<String> titles) {

        this.titles = titles;
    }

    public Context getContext() {

        return context;
    }

    public void setContext(Context context) {

        this.context = context;
    }

    public ViewPager getViewPager() {

        return viewPager;
    }

    public void setViewPager(ViewPager viewPager) {

        this.viewPager = viewPager;
    }

    public ArrayList<View> getTitleViews() {

        return titleViews;
    }

    public void setTitleViews(ArrayList<View> titleViews) {

        this.titleViews = titleViews;
    }

    public int getCurrIndex() {

        return currIndex;
    }

    public void setCurrIndex(int currIndex) {

        this.currIndex = currIndex;
        // Moving the pager fires onPageSelected when the page actually changes, which is what
        // repaints the title backgrounds.
        viewPager.setCurrentItem(currIndex);
    }

    public LinearLayout getLayout() {

        return layout;
    }

    public void setLayout(LinearLayout layout) {

        this.layout = layout;
    }

    /**
     * 增加menu
     */
    public void addTitles(String t) {
        // Appends to the list held by reference, so a list the caller shared with this object
        // grows too.
        titles.add(t);
        // initView appends to the layout and lists without clearing them, so the old entries are
        // cleared first; otherwise every existing title would appear twice.
        layout.removeAllViews();
        titleViews.clear();
        textViews.clear();
        initView();

    }

    /**
     * 切换menu
     */
    public void setTitles(ArrayList<String> titles, ArrayList<View> views, int index) {
        this.titles = titles;
        this.views = views;
        currIndex = index;
        layout.removeAllViews();
        titleViews.clear();
        textViews.clear();
        // 初始化界面

        initView();
    }

    /**
     * Only the titles change and the existing page views are kept, so the number of titles may
     * differ from the number of pages.
     */
    public void setTitles(ArrayList<String> titles, int index) {
        this.titles = titles;
        currIndex = index;
        layout.removeAllViews();
        titleViews.clear();
        textViews.clear();
        // 初始化界面

        initView();

    }

    public ViewPagerManager(ArrayList<View> views, ArrayList<String> titles, Context context, ViewPager viewPager,
                            LinearLayout layout) {
        this.views = views;
        this.titles = titles;
        this.context = context;
        this.viewPager = viewPager;
        this.layout = layout;
        // 初始化界面
        initView();
    }

    public ViewPagerManager(ArrayList<View> views, ArrayList<String> titles, Context context, ViewPager viewPager,
                            LinearLayout layout, int currIndex) {
        this.views = views;
        this.titles = titles;
        this.context = context;
        this.viewPager = viewPager;
        this.currIndex = currIndex;
        this.layout = layout;
        // 初始化界面
        initView();
    }

    /**
     * Uses custom selected and unselected backgrounds; currIndex stays at 0.
     */
    public ViewPagerManager(ArrayList<View> views, ArrayList<String> titles, Context context, ViewPager viewPager,
                            LinearLayout layout, int selectDrawable, int noSelectDrawable) {
        this.views = views;
        this.titles = titles;
        this.context = context;
        this.viewPager = viewPager;
        this.layout = layout;
        this.selectDrawable = selectDrawable;
        this.noSelectDrawable = noSelectDrawable;
        // 初始化界面
        initView();
    }

    public void initView() {
        // 从context得到一个布局服务对象
        inflater = LayoutInflater.from(context);
        for (int i = 0; i < titles.size(); i++) {
            // Inflated with no parent, so the layout parameters are set explicitly below.
            RelativeLayout v = (RelativeLayout) inflater.inflate(R.layout.view_pager_title, null);

            // 设置layout_weight,保证平分
            LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            llParams.weight = 1;
            v.setLayoutParams(llParams);

            TextView tv = (TextView) v.findViewById(R.id.title_view);
            tv.setText(titles.get(i));
            // The tag stores the position that onClick reads back to select the page.
            v.setTag(i);
            v.setOnClickListener(this);

            titleViews.add(v);
            layout.addView(v);

            textViews.add((TextView)v.findViewById(R.id.msg_count_view));


        }

        // Setting the adapter again makes the pager reload its pages after a rebuild.
        viewPager.setAdapter(this);

        viewPager.setOnPageChangeListener(this);

        setCurrView();

    }

    /**
     * Paints the selected background on the title at currIndex and the plain one on all others;
     * with currIndex 1 of 3, title 1 is highlighted and titles 0 and 2 are not.
     */
    private void setCurrView() {
        for (int i = 0; i < titles.size(); i++) {
            View view = titleViews.get(i);
            if (i == currIndex) {
                view.setBackgroundResource(selectDrawable);
            } else {
                view.setBackgroundResource(noSelectDrawable);
            }
        }

        viewPager.setCurrentItem(currIndex);

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Store the index before repainting so setCurrView highlights the new title; the listener
        // is optional.
        currIndex = position;
        setCurrView();
        if (changeListener != null) {
            changeListener.pageChange(position);
        }

    }

    @Override
    public int getCount() {

        // The page count comes from views, not from titles.
        return views.size();
    }

    /**
     * Each page view is added to the pager and returned as its own key, which isViewFromObject
     * matches by identity.
     */
    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(views.get(position), 0);

        return views.get(position);
    }

    /**
     * The view is only detached; it stays in the views list and is added again when its page comes
     * back.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void onClick(View v) {
        int index = (Integer) v.getTag();
        currIndex = index;

        // Only the pager is moved here; the repaint and listener call follow from onPageSelected,
        // and tapping the current title changes nothing.
        viewPager.setCurrentItem(currIndex);

    }

    public void setLeftText(int i, String leftTxt) {
        // Blank text, meaning null, empty or whitespace, hides the badge; text such as "3" is
        // shown and the badge made visible. i must be a valid title index.
        if(StringUtils.isNotBlank(leftTxt)){
            textViews.get(i).setText(leftTxt);
            textViews.get(i).setVisibility(View.VISIBLE);
        }else{
            textViews.get(i).setVisibility(View.GONE);
        }
    }
}
