/*
 * Shows purchasable tickets as rows with a title, a price and, for timed tickets, an expiry date;
 * tapping a row opens either a purchase popup or a not-enough-stars popup. getView reuses rows
 * through a TicketHolder tag. For a ticket with a limit date it reads the expiry time cached in
 * CacheManager under the ticket's subject. An expired or missing entry hides the date, zeroes the
 * item's limit date and deletes the cache entry. The tap handler compares CommonUtil.star with the
 * ticket's star cost.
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
import com.zalleria.alozh.manager.AlertManager;
import com.zalleria.alozh.manager.CacheManager;
import com.zalleria.alozh.manager.DateTimeManager;
import com.zalleria.alozh.model.ShopInfo;
import com.zalleria.alozh.util.CommonUtil;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

/**
 * This class is Adapter to reveive a shop information
 */
public class TicketArrayAdapter extends ArrayAdapter<ShopInfo>{
	public static final String TAG = "alo";
	/**
	 * Backing list shared by getCount, getView, the tap handler and getDataList; null gives zero
	 * rows.
	 */
	ArrayList<ShopInfo> dataList = null;
	Context context = null;
	
	public TicketArrayAdapter(Context context, int layoutResourceId, ArrayList<ShopInfo> data) {
		super(context, layoutResourceId, layoutResourceId, data);
		this.context = context;
		this.dataList = data;
	}
	
	public void addDataList(String price, String title, String productId, String currencycode) {
		dataList.add(new ShopInfo(price, title, productId, currencycode));
	}
	
	/**
	 * Appends the given object itself, so later changes to it, such as setLimitdate in getView,
	 * show in this list.
	 */
	public void addDataList(ShopInfo shopInfo) {
		dataList.add(shopInfo);
	}

	@Override
	public int getCount() {
		return null == dataList ? 0 : dataList.size();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		TicketHolder holder = null;
		
		if(row == null)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.view_ticket_row, parent, false);
			holder = new TicketHolder(row);
			row.setTag(holder);
		}
		else
		{
			holder = (TicketHolder)row.getTag();
		}
		
		holder.title.setText(dataList.get(position).getTitle());
		holder.subtitle.setText(dataList.get(position).getPrice());
		// A limit date of zero or less means the ticket is not timed, so no date is shown.
		if(dataList.get(position).getLimitdate() <= 0){
			holder.limitdate.setVisibility(View.GONE);
		}else{
			long expireDatetimeMilli = CacheManager.getTicketExpireDatetime(dataList.get(position).getSubject());
            // A cached value of zero or less counts as expired without asking DateTimeManager;
            // only a positive value is checked against the clock.
            if((expireDatetimeMilli > 0 ? DateTimeManager.isExpireDatetime(expireDatetimeMilli) : true)){
            	holder.limitdate.setVisibility(View.GONE);		// 티켓의 기간이 만료되면 기간표시 안함
            	// Once zeroed, later redraws of this item take the no-date branch above and skip
            	// the cache lookup.
            	dataList.get(position).setLimitdate(0);			// clear the limit date of the list item
            	CacheManager.delTicketExpireDatetime(dataList.get(position).getSubject());
            }else{
    			// The date shown comes from the item's own limit date, formatted in the default
    			// locale, not from the cached expiry time.
    			DateFormat format =	DateFormat.getDateTimeInstance();
            	holder.limitdate.setVisibility(View.VISIBLE);
            	holder.limitdate.setText(format.format(new Date(dataList.get(position).getLimitdate())));
            }
		}		
        
		final ShopInfo shop = dataList.get(position);
		row.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Equal counts as enough: with 10 stars and a cost of 10, the purchase popup
				// opens.
				if(CommonUtil.star >= shop.getStar()){
					String extra = "";
		            // The loop stops at the first item whose title equals the tapped one. The text
		            // is built from shop's own title and price, so it is filled in whenever shop
		            // is still in the list.
		            Iterator<ShopInfo> shopInfoIter = dataList.iterator();			
					while(shopInfoIter.hasNext()){
						ShopInfo tmpShopInfo = shopInfoIter.next();
			            if(shop.getTitle().equals(tmpShopInfo.getTitle())){		// ShopInfo Title로 현재 대이터 구분
			            	extra = String.format(Locale.US, CommonUtil.getString(R.string.preference_ticket_popup), shop.getTitle(), shop.getPrice());
			            	break;
			            }
			        }							
					AlertManager.ticketPurchase(extra, shop.getProductId());
				} else{
					String extra = "";
					// The subject is matched case-insensitively, and days must be exactly 1 or 7
					// to pick one of the eight messages.
					if(shop.getSubject().toLowerCase().equals("gender") && shop.getDays() == 1){
						extra = String.format(Locale.US, CommonUtil.getString(R.string.preference_genderdayticketenoughstar_popup), shop.getStar());
					} else if(shop.getSubject().toLowerCase().equals("gender") && shop.getDays() == 7){
						extra = String.format(Locale.US, CommonUtil.getString(R.string.preference_genderweekticketenoughstar_popup), shop.getStar());
					} else if(shop.getSubject().toLowerCase().equals("region") && shop.getDays() == 1){
						extra = String.format(Locale.US, CommonUtil.getString(R.string.preference_regiondayticketenoughstar_popup), shop.getStar());
					} else if(shop.getSubject().toLowerCase().equals("region") && shop.getDays() == 7){
						extra = String.format(Locale.US, CommonUtil.getString(R.string.preference_regionweekticketenoughstar_popup), shop.getStar());
					} else if(shop.getSubject().toLowerCase().equals("age") && shop.getDays() == 1){
						extra = String.format(Locale.US, CommonUtil.getString(R.string.preference_agedayticketenoughstar_popup), shop.getStar());
					} else if(shop.getSubject().toLowerCase().equals("age") && shop.getDays() == 7){
						extra = String.format(Locale.US, CommonUtil.getString(R.string.preference_ageweekticketenoughstar_popup), shop.getStar());
					} else if(shop.getSubject().toLowerCase().equals("interest") && shop.getDays() == 1){
						extra = String.format(Locale.US, CommonUtil.getString(R.string.preference_interestdayticketenoughstar_popup), shop.getStar());
					} else if(shop.getSubject().toLowerCase().equals("interest") && shop.getDays() == 7){
						extra = String.format(Locale.US, CommonUtil.getString(R.string.preference_interestweekticketenoughstar_popup), shop.getStar());
					} else{
						// Any other pair, such as subject "age" with 30 days, leaves without
						// showing a popup.
						return;
					}
					AlertManager.ticketNotEnoughStar(extra);

				}
			}
		});
		return row;
	}
	
	public class TicketHolder
	{
		public TextView title;
		public TextView subtitle;
		public TextView limitdate;
		public ImageView tailaccessory;
		
		public TicketHolder(View v)
		{
			title = (TextView)v.findViewById(R.id.title);
			subtitle = (TextView)v.findViewById(R.id.subtitle);
			limitdate = (TextView)v.findViewById(R.id.limitdate);
			tailaccessory = (ImageView)v.findViewById(R.id.tailaccessory);
		}
	}
	public ArrayList<ShopInfo> getDataList(){
		// An empty list is reported as null, not as an empty list, so callers must check for null.
		if(dataList == null || dataList.size() == 0){
			return null;
		}else{
			return dataList;
		}
	}
}
