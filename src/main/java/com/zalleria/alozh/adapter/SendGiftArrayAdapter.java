/*
 * Shows a list of gift options, each with its star value and a select or unselect icon. The
 * checked flags on the GiftInfo objects drive the icons. resetChecked clears every flag, and
 * resetChecked(star) checks only the entries with that star, so it works as a single choice.
 */
package com.zalleria.alozh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalleria.alozh.R;
import com.zalleria.alozh.model.GiftInfo;

import java.util.ArrayList;

public class SendGiftArrayAdapter extends ArrayAdapter<GiftInfo> 
{
	
	private Context context;
	private ArrayList<GiftInfo> giftList = null;
	
	public SendGiftArrayAdapter(Context c, int textViewResourceId,ArrayList<GiftInfo> objects)
	{
		super(c, textViewResourceId, objects);
		context = c;
		giftList = objects;
	}

	/**
	 * Counts the stored list reference, which is the same list passed to the superclass.
	 */
	public int getCount()
	{
		return (giftList == null) ? 0 : giftList.size();
	}
	
	@Override
	public GiftInfo getItem(int position) 
	{
		return super.getItem(position);
	}
	
	private class GiftRowHolder
	{
		public ImageView accessoryImage;
		public TextView titleView;
		
		public GiftRowHolder(View v)
		{
			accessoryImage = (ImageView)v.findViewById(R.id.accessory);
			titleView = (TextView)v.findViewById(R.id.title);
		}
	}
	
	public View getView(int position,View childView,ViewGroup parent)
	{
		View view  = childView;
		GiftRowHolder holder;
		
		if(view == null)
		{
			LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.view_sendgift_transparent_list_row, parent, false);
			holder = new GiftRowHolder(view);
			view.setTag(holder);
		}
		else
		{
			holder  =(GiftRowHolder)view.getTag();
		}
		
		// A null entry leaves the row's views as the recycled view had them.
		final GiftInfo giftInfo = giftList.get(position);
		if(giftInfo != null)
		{
			if(giftInfo.isChecked())
			{
				holder.accessoryImage.setBackgroundResource(R.drawable.btn_list_select);
			}
			else
			{
				holder.accessoryImage.setBackgroundResource(R.drawable.btn_list_unselect);
			}
			
			holder.titleView.setText(giftInfo.getStar());
		}
		
		return view;
	}
	
	public void resetChecked()
	{
		if(giftList == null || giftList.size() == 0) return;
		
		for(GiftInfo info : giftList)
		{
			info.setChecked(false);
		}
		
		notifyDataSetChanged();
	}
	
	/**
	 * Compares by equals, so every entry whose star equals the argument is checked and all others
	 * are unchecked.
	 */
	public void resetChecked(String star)
	{
		if(giftList == null || giftList.size() == 0) return;
		
		for(GiftInfo info : giftList)
		{
			if(info.getStar().equals(star))
			{
				info.setChecked(true);
			}
			else
			{
				info.setChecked(false);
			}
		}
		
		notifyDataSetChanged();
	}
}
