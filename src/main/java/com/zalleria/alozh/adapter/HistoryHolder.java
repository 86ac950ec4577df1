package com.zalleria.alozh.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalleria.alozh.R;

/**
 * Child views of a view_historylistrow row, looked up once when the row is inflated.
 */
public class HistoryHolder {
    public ImageView image;
    public TextView title;
    public TextView time;

    public HistoryHolder(View view) {
        image = (ImageView)view.findViewById(R.id.image);
        title = (TextView)view.findViewById(R.id.title);
        time = (TextView)view.findViewById(R.id.time);
    }
}
