/*
 * Lists the user's interest keywords, each with a check mark and a delete button. Every change is
 * mirrored into the shared CacheManager.interestInfoList, matching keys without regard to case.
 * After each change the whole cached list is serialized to JSON with Gson, stored in shared
 * preferences, and UIRefreshManager is told to refresh. Toggling happens from the check icon or
 * the row itself, and deletion goes through a confirmation dialog kept in
 * CacheManager.alertDialog. addInfo adds or re-checks a key locally without persisting it.
 */
package com.zalleria.alozh.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalleria.alozh.MainActivity;
import com.zalleria.alozh.R;
import com.zalleria.alozh.manager.CacheManager;
import com.zalleria.alozh.manager.UIRefreshManager;
import com.zalleria.alozh.model.InterestInfo;

import java.util.ArrayList;

public class InterestArrayAdapter extends ArrayAdapter<InterestInfo> 
{
	
	ArrayList<InterestInfo> interestList = null;
	Context context = null;
	public static final String TAG = "alo";
	
	public InterestArrayAdapter(Context context, int textViewResourceId, ArrayList<InterestInfo> objects) 
	{
		// The same resource id is passed as both the layout and the text view id. getView is
		// overridden, so row layout comes from view_interest_row instead.
		super(context, textViewResourceId, textViewResourceId, objects);
		this.context = context;
		interestList = objects;
	}
	
	/**
	 * Caches the row's child views so recycled rows skip findViewById.
	 */
	public class InterestHolder
	{
		public TextView title;
		public ImageView check;
		public ImageButton deleteBtn;
		
		public InterestHolder(View v)
		{
			title = (TextView)v.findViewById(R.id.title);
			check = (ImageView)v.findViewById(R.id.check);
			deleteBtn = (ImageButton)v.findViewById(R.id.delete);
		}
	}
	
	public int getCount()
	{
		return (interestList == null) ? 0 : interestList.size();
	}
	
	public View getView(final int position,View childView,ViewGroup parent)
	{
		View view = childView;
		final InterestHolder boundHolder;
		
		if(view == null)
		{
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.view_interest_row, parent, false);
			boundHolder = new InterestHolder(view);
			view.setTag(boundHolder);
		}
		else
		{
			boundHolder = (InterestHolder)view.getTag();
		}
		
		boundHolder.title.setText(interestList.get(position).getKey());
		
		// Checked rows get the select icon and the normal title color, and unchecked rows get the
		// unselect icon and the hint color.
		if(interestList.get(position).isCheck())
		{
			boundHolder.check.setBackgroundResource(R.drawable.btn_list_select);
			boundHolder.title.setTextColor(MainActivity._instance.getResources().getColor(R.color.listtitletextcolor));
		}
		else
		{			
			boundHolder.check.setBackgroundResource(R.drawable.btn_list_unselect);
			boundHolder.title.setTextColor(MainActivity._instance.getResources().getColor(R.color.interesthint));
		}
		
		// position is captured when the row is bound and read again at click time, so each handler
		// indexes interestList with it.
		boundHolder.check.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View arg0) 
			{
				if(CacheManager.interestInfoList != null && CacheManager.interestInfoList.size() > 0)
				{
					if(MainActivity._instance == null) return;
					
					// The toggle is posted to the UI thread, and the activity is checked again
					// when it runs.
					MainActivity._instance.runOnUiThread(new Runnable() 
					{
						
						@Override
						public void run() 
						{
							if(MainActivity._instance == null) return;
							
							for(InterestInfo info : CacheManager.interestInfoList)
							{
								// Finds the cached entry whose key equals this row's key ignoring
								// case, then flips both the row item and that cached entry to the
								// same new state.
								if(info.getKey().toLowerCase().equals(interestList.get(position).getKey().toLowerCase()))
								{
									if(interestList.get(position).isCheck())
									{
										boundHolder.check.setBackgroundResource(R.drawable.btn_list_uncheck);
										interestList.get(position).setCheck(false);
										
										info.setCheck(false);
										
										boundHolder.title.setTextColor(MainActivity._instance.getResources().getColor(R.color.interesthint));
									}
									else
									{
										boundHolder.check.setBackgroundResource(R.drawable.btn_list_check);
										interestList.get(position).setCheck(true);
										
										info.setCheck(true);
										
										boundHolder.title.setTextColor(MainActivity._instance.getResources().getColor(R.color.listtitletextcolor));
									}
									
									// The entire cached list is serialized and stored, not just
									// the toggled entry.
									Gson gson = new Gson();
									String jsonInterest = gson.toJson(CacheManager.interestInfoList);
									CacheManager.GetSharedPreference().setInterest(jsonInterest);
									
									UIRefreshManager.refreshInterestList("", true);
									break;
								}
							}
							
							// The rebind from this call sets the icon back to btn_list_select or
							// btn_list_unselect according to the new state.
							notifyDataSetChanged();
						
						}
					});
				}
			}
		});
		
		boundHolder.deleteBtn.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View arg0)
			{
				// The dialog is stored in CacheManager.alertDialog while shown, and both buttons
				// clear that field again.
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(MainActivity._instance, 2);
                alertBuilder.setTitle(R.string.popup_notice)
                   .setMessage(R.string.preference_delinterest_popup)
                   .setCancelable(true)
                   .setNegativeButton(R.string.popup_cancel, new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                           dialog.dismiss();
                           CacheManager.alertDialog = null;
                       }
                   })
                   .setPositiveButton(R.string.popup_ok, new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                    	   
                    	   try
                    	   {
	                    	   if(CacheManager.interestInfoList != null && CacheManager.interestInfoList.size() > 0)
	                           {
	                    		   // Guards against the list having shrunk since this row was
	                    		   // bound, so the captured position does not run past its end.
	                    		   if(interestList.size() > position)
	                    		   {
		                    		   for(InterestInfo info : CacheManager.interestInfoList)
		                               {
		                            	   if(info.getKey().toLowerCase().equals(interestList.get(position).getKey().toLowerCase()))
		                            	   {
		                            		   // Removes from both lists, then breaks at once,
		                            		   // because continuing the for-each after removing
		                            		   // from the cached list would throw
		                            		   // ConcurrentModificationException.
		                            		   interestList.remove(position);
		                            		   CacheManager.interestInfoList.remove(info);
		                            		   
		                            		   // When no interests remain, an empty string is
		                            		   // stored instead of a serialized empty list.
		                            		   if(CacheManager.interestInfoList.size() > 0)
		                            		   {
		                            			   Gson gson = new Gson();
		                            			   String jsonInterest = gson.toJson(CacheManager.interestInfoList);
		                            			   CacheManager.GetSharedPreference().setInterest(jsonInterest);
		                            		   }
		                            		   else
		                            		   {
		                            			   CacheManager.GetSharedPreference().setInterest("");
		                            		   }
		                            		   
		                            		   UIRefreshManager.refreshInterestList("", true);
		                            		   notifyDataSetChanged();
		                            		   
		                            		   break;
		                            	   }
		                               }
	                    		   }
	                           }
                    	   }
                    	   catch(Exception e)
                    	   {
                    		   e.printStackTrace();
                    	   }

                           dialog.dismiss();
                           CacheManager.alertDialog = null;
                       }
                   })
                   ;
                CacheManager.alertDialog = alertBuilder.create();
                CacheManager.alertDialog.show();
			}
		});
		
		// Same toggle as the check icon but run directly, without posting to the UI thread. The
		// title color is not set here and is updated on the rebind from notifyDataSetChanged.
		view.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View arg0) 
			{
				if(CacheManager.interestInfoList != null && CacheManager.interestInfoList.size() > 0)
				{
					for(InterestInfo info : CacheManager.interestInfoList)
					{
						if(info.getKey().toLowerCase().equals(interestList.get(position).getKey().toLowerCase()))
						{
							if(interestList.get(position).isCheck())
							{
								boundHolder.check.setBackgroundResource(R.drawable.btn_list_uncheck);
								interestList.get(position).setCheck(false);
								
								info.setCheck(false);
							}
							else
							{
								boundHolder.check.setBackgroundResource(R.drawable.btn_list_check);
								interestList.get(position).setCheck(true);
								info.setCheck(true);
							}
							
							Gson gson = new Gson();
							String jsonInterest = gson.toJson(CacheManager.interestInfoList);
							CacheManager.GetSharedPreference().setInterest(jsonInterest);
							
							UIRefreshManager.refreshInterestList("", true);
							break;
						}
					}
					
					notifyDataSetChanged();
				}
				
			}
		});
		
		return view;
	}
	
	/**
	 * Matches keys ignoring case. An existing key is re-checked instead of being added twice, and
	 * a new key is appended already checked. A null list is replaced with a new list. Nothing is
	 * persisted or refreshed here.
	 */
	public void addInfo(String key)
	{
		boolean isExist = false;
		if(interestList != null)
		{
			for(InterestInfo info : interestList)
			{
				if(info.getKey().toLowerCase().equals(key.toLowerCase()))
				{
					isExist = true;
					
					info.setCheck(true);
					break;
				}
			}
			
			if(isExist == false)
			{
				interestList.add(new InterestInfo(key, true));
			}
		}
		else
		{
			interestList = new ArrayList<InterestInfo>();
			interestList.add(new InterestInfo(key, true));
		}
	}
	
	
}
