/*
 * Holds the child views of one friend row, looked up once when the row is inflated and kept in its
 * tag so getView can rebind rows without repeated lookups.
 */
package com.zalleria.alozh.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalleria.alozh.R;

public class FriendHolder {
    public ImageView image;
    public TextView title;
    public ImageView accessory;
    public ImageView accept;
    public ImageView refuse;
    public LinearLayout likepointlayout;
    public TextView likepoint;

    /**
     * Looks up each child by id in the given row; an id absent from the layout leaves its field
     * null.
     */
    public FriendHolder(View view) {
		image 		= (ImageView)view.findViewById(R.id.image);
		title 		= (TextView)view.findViewById(R.id.title);
		accessory 	= (ImageView)view.findViewById(R.id.accessory);
		accept 		= (ImageView)view.findViewById(R.id.accept);
        refuse      = (ImageView)view.findViewById(R.id.refuse);
        likepointlayout = (LinearLayout)view.findViewById(R.id.likepointlayout);
        likepoint       = (TextView)view.findViewById(R.id.likepoint);
	}
}
