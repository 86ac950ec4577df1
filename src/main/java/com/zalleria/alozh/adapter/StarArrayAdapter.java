/*
 * Shows purchasable shop items as list rows and starts a purchase request when a row is tapped.
 * The constructor keeps the given list, addDataList appends to it, and getCount and getView read
 * it. getView inflates a row only when there is no view to recycle, and caches the row's child
 * views in a StarHolder stored as the row's tag. The tap handler goes through the shared
 * MainActivity._instance helper: only when setup is done and no async operation is running does it
 * show the loading layout and send an HTTP GET for a developer payload.
 */
package com.zalleria.alozh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalleria.alozh.MainActivity;
import com.zalleria.alozh.R;
import com.zalleria.alozh.model.ShopInfo;
import com.zalleria.alozh.network.RequestParameterInfo;
import com.zalleria.alozh.network.RestApiClient;

import java.util.ArrayList;

/**
 * This class is Adapter to reveive a shop information
 */
public class StarArrayAdapter extends ArrayAdapter<ShopInfo>{
	public static final String TAG = "alo";
	/**
	 * Backing list for the rows; a null list makes getCount report zero rows.
	 */
	ArrayList<ShopInfo> dataList = null;
	Context context = null;
	
	public StarArrayAdapter(Context context, int layoutResourceId, ArrayList<ShopInfo> data) {
		super(context, layoutResourceId, layoutResourceId, data);
		this.context = context;
		this.dataList = data;
	}
	
	public void addDataList(String price, String title, String productId, String currencycode) {
		dataList.add(new ShopInfo(price, title, productId, currencycode));
	}

	@Override
	public int getCount() {
		return null == dataList ? 0 : dataList.size();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		StarHolder holder = null;
		
		// A recycled row already carries its StarHolder as its tag, so only new rows pay for
		// inflation and view lookups.
		if(row == null)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.view_starshop_row, parent, false);
			holder = new StarHolder(row);
			row.setTag(holder);
		}
		else
		{
			holder = (StarHolder)row.getTag();
		}
		
		// The price goes into the title view and the item title into the subtitle view.
		holder.title.setText(dataList.get(position).getPrice());
		holder.subtitle.setText(dataList.get(position).getTitle());
        
		// Captured as final so the click listener acts on the item this row was last bound to,
		// even after the row is recycled.
		final ShopInfo shop = dataList.get(position);
		row.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try {
					// A tap does nothing while setup is not done.
					if (MainActivity._instance.mHelper.getSetupDone())
					{
						if (MainActivity._instance.mHelper.getAsyncInProgress() == false) {
					    	MainActivity._instance.loadingLayout.setVisibility(View.VISIBLE);
							// The loading layout is made visible before the request goes out, and
							// the request carries the tapped item's product id.
							RestApiClient.requestHttpGetJSONObject(RequestParameterInfo.getDeveloperPayload(shop.getProductId()), "developerpayload", 0);
						} else {
						    String asyncOperation = MainActivity._instance.mHelper.getAsyncOperation();
				            if (asyncOperation != null && asyncOperation.length() > 0) {
				                if (asyncOperation.equals("launchPurchaseFlow")) {
				                }
				                if (asyncOperation.equals("queryInventory")) {
				                }
				                if (asyncOperation.equals("consume")) {
				                }
				            }
						}
	            	}
				} catch (Exception e) {
					// A null MainActivity._instance or helper throws NullPointerException, which
					// is caught here, so the tap is simply ignored.
					e.printStackTrace();
				}
			}
		});
		return row;
	}
	
	public class StarHolder
	{
		public TextView title;
		public TextView subtitle;
		public ImageView tailaccessory;
		
		public StarHolder(View v)
		{
			title = (TextView)v.findViewById(R.id.title);
			subtitle = (TextView)v.findViewById(R.id.subtitle);
			tailaccessory = (ImageView)v.findViewById(R.id.tailaccessory);
		}
	}
}
