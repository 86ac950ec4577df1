package com.zalleria.alozh.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalleria.alozh.R;

/**
 * Child views of a view_setting_row row, looked up once when the row is inflated.
 */
public class SettingHolder {
    public TextView title;
    public TextView subTitle;
    public ImageView headAccessory;
    public ImageView tailAccessory;

    public SettingHolder(View view) {
        title = (TextView)view.findViewById(R.id.title);
        subTitle = (TextView)view.findViewById(R.id.subtitle);
        headAccessory = (ImageView)view.findViewById(R.id.headaccessory);
        tailAccessory = (ImageView)view.findViewById(R.id.tailaccessory);
    }
}
