package com.zalleria.alozh.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages of the encounter pager: the ready view and the meeting views, in list order. Callers read
 * a page as the pager's child at the same index, so a page's view is inserted among the pager's
 * children at its page index and removed when the page goes.
 */
public class EncounterAdapter extends PagerAdapter {
    private ArrayList<View> views;

    public EncounterAdapter(Context context, ArrayList<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    /**
     * Returns null when index is out of range.
     */
    public View getChildView(int index) {
        if (index < 0 || index >= views.size()) {
            return null;
        }
        return views.get(index);
    }

    public void addChildView(View view, int index) {
        views.add(index, view);
        notifyDataSetChanged();
    }

    /**
     * The pages after index move down by one.
     */
    public void removeChildView(int index) {
        views.remove(index);
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view, Math.min(position, container.getChildCount()));
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * A view that left the list is POSITION_NONE, so the pager destroys its page.
     */
    @Override
    public int getItemPosition(Object object) {
        int index = views.indexOf(object);
        return (index < 0) ? POSITION_NONE : index;
    }
}
