/*
 * Generic list adapter base. It holds the item list, an inflater from the context and a shared
 * ImageLoadUtils, and answers BaseAdapter's count, item and id queries from that list. Chainable
 * methods replace, append or prepend items, and setTime turns a "yyyy-MM-dd HH:mm" string into a
 * relative label for a TextView.
 */
package com.fenvalix.lib.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvalix.lib.utils.DateUtils;
import com.fenvalix.lib.utils.ImageLoadUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * adapter类基类
 *
 * @param <T>
 */
public abstract class BasicAdapter<T> extends BaseAdapter {
    protected Context context;
    protected LayoutInflater inflater;
    protected List<T> list;
    protected ImageLoadUtils imageLoadUtils;

    public BasicAdapter(Context context, ImageLoadUtils imageLoadUtils) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = new ArrayList<T>();
        this.imageLoadUtils = imageLoadUtils;
    }

    public List<T> getList() {
        return list;
    }

    /**
     * Keeps the caller's list object itself; getCount treats a null list as empty.
     */
    public BasicAdapter<T> setList(List<T> list) {
        this.list = list;
        return this;
    }

    /**
     * Appends to the current list in place, so that list must be non-null and mutable; a null
     * argument is skipped.
     */
    public BasicAdapter<T> addList(List<T> list) {
        if (list != null) {
            for (T t : list) {
                this.list.add(t);
            }
        }
        return this;
    }

    public BasicAdapter<T> addT(T t) {
        this.list.add(t);
        return this;
    }


    /**
     * Prepends by adding the current items to the end of the passed list and then adopting it, so
     * the argument is modified. For example, [c,d] followed by addFirst([a,b]) gives [a,b,c,d].
     */
    public BasicAdapter<T> addFirst(List<T> list) {
        list.addAll(this.list);
        this.list = list;
        return this;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so ids are not stable across list changes.
        return position;
    }

    /**
     * 显示距今的相对时间
     * @param timeTxt
     * @param createTime
     */
    protected void setTime(TextView timeTxt, String createTime) {
        // Over 3 days shows month and day, and 2 or 3 days shows N days ago. For at most 1 day,
        // 150 minutes ago is 9,000,000 ms, 9000 s, hour 2, which gives 2 hours ago; under a minute
        // shows 1 minute.
        Date cdate = DateUtils.parseDateString(createTime, "yyyy-MM-dd HH:mm");
        Date xdate = new Date();
        try {
            Long day = DateUtils.getDistanceDays(cdate, xdate);//计算相差的天数
            if (day > 3)
                timeTxt.setText(DateUtils.formatDate(cdate, "MM月dd日"));
            else if (day <= 1) {
                long timeLong = cdate.getTime();
                long dateLong = xdate.getTime();

                Long result = dateLong - timeLong;
                Long result1 = (result / 1000);
                Long hour = result1 / 60 / 60;
                // A createTime in the future gives a negative hour; -5 / 24 is 0, so it shows as 0
                // days ago.
                if (hour < 0 || hour >= 24) {
                    Long day1 = hour / 24;
                    timeTxt.setText(day1.toString() + "天前");
                } else {
                    if (hour == 0) {
                        Long minute = result / 1000 / 60;
                        if (minute == 0) {
                            timeTxt.setText("1分钟前");
                        } else {
                            timeTxt.setText(minute.toString() + "分钟前");
                        }
                    } else {
                        timeTxt.setText(hour.toString() + "小时前");
                    }
                }
            } else {
                timeTxt.setText(day.toString() + "天前");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
