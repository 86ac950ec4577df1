/*
 * Feeds a grid of sticker cells from a list of drawable resource ids. getCount and getItem read
 * that list by position. getView builds or reuses an ImageView cell, sets its image and binds a
 * click handler that reports the cell's id to the listener given at construction.
 */
package com.zalleria.alozh.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * One page of the sticker grid. Each cell shows a sticker drawable, and a tap hands that drawable's
 * resource id to the listener.
 */
public class StickerGridAdapter extends BaseAdapter {

	public interface StickerKeyClickListener {
		/**
		 * val is the tapped sticker's drawable resource id.
		 */
		void stickerKeyClickedIndex(int val);
	}

	private Context context;
	private ArrayList<Integer> stickerIds;
	private StickerKeyClickListener keyClickListener;

	public StickerGridAdapter(Context context, ArrayList<Integer> stickerIds, int pageIndex, StickerKeyClickListener keyClickListener) {
		this.context = context;
		this.stickerIds = stickerIds;
		this.keyClickListener = keyClickListener;
	}

	@Override
	public int getCount() {
		return stickerIds.size();
	}

	@Override
	public Object getItem(int position) {
		return stickerIds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is kept as it is. Only a null convertView gets a new ImageView, which
		// fills the column width; adjustViewBounds lets its height follow the image's aspect
		// ratio.
		ImageView cell = (ImageView) convertView;
		if (cell == null) {
			cell = new ImageView(context);
			cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			cell.setAdjustViewBounds(true);
			cell.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		final int stickerId = stickerIds.get(position);
		cell.setImageResource(stickerId);
		// The handler is bound again on every call because a reused cell may have shown another
		// position. The final stickerId is captured so a tap reports this position's id.
		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keyClickListener.stickerKeyClickedIndex(stickerId);
			}
		});
		return cell;
	}
}
