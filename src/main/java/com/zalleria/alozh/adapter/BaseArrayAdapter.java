package com.zalleria.alozh.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Base of the list adapters. Each subclass says whether it has a separate adapter for search
 * results.
 */
public abstract class BaseArrayAdapter<T> extends ArrayAdapter<T> {

    public BaseArrayAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }

    public abstract ArrayAdapter<T> createSearchAdapter();
}
