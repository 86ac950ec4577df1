package com.zalleria.alozh.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.target.Target;
import com.zalleria.alozh.R;

/**
 * Child views of a view_historylistrow_v2 row, looked up once when the row is inflated.
 */
public class HistoryV2Holder {
    public ImageView image;
    public TextView title;
    public TextView subtitle;
    public TextView time;
    public View delete;
    public View centerblankview;
    /** The thumbnail load last started for this row. */
    public Target<Bitmap> imageTarget;

    public HistoryV2Holder(View view) {
        image = (ImageView)view.findViewById(R.id.image);
        title = (TextView)view.findViewById(R.id.title);
        subtitle = (TextView)view.findViewById(R.id.subtitle);
        time = (TextView)view.findViewById(R.id.time);
        delete = view.findViewById(R.id.delete);
        centerblankview = view.findViewById(R.id.centerblankview);
    }
}
