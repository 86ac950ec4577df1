/*
 * Backs a list of previously contacted users, kept newest first by last-connect time, and binds
 * each row to a name, a formatted date and a round avatar. Two lists are kept in step:
 * allUserInfoList holds every entry, and userInfoList holds the rows that are shown. filter
 * rebuilds the shown list from the full one. The add, update and delete methods search both lists
 * by UId so a filtered-out entry stays current. Avatars load asynchronously through Glide and are
 * posted back to the UI thread. The row's ImageView is tagged with its UId so a load for a
 * recycled row is dropped.
 */
package com.zalleria.alozh.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.signature.StringSignature;
import com.zalleria.alozh.MainActivity;
import com.zalleria.alozh.R;
import com.zalleria.alozh.common.RoundedAvatarDrawable;
import com.zalleria.alozh.manager.CacheManager;
import com.zalleria.alozh.manager.MainViewManager;
import com.zalleria.alozh.model.HistoryUserInfo;
import com.zalleria.alozh.util.CommonUtil;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Also implements SectionIndexer, but the section methods return no sections, so the list shows no
 * section index.
 */
public class HistoryArrayAdapter extends BaseArrayAdapter<HistoryUserInfo> implements SectionIndexer
{
	/**
	 * Used only to look up the layout inflater in getView; images and resources go through
	 * MainActivity._instance instead.
	 */
	private Context context;
	/**
	 * The shown rows. After construction this is the same list object the caller passed in and
	 * that the superclass holds, so filter and the add and remove methods change the caller's list
	 * too.
	 */
	private List<HistoryUserInfo> userInfoList;
	/**
	 * Private copy of every entry, never replaced after construction. filter reads from it, so it
	 * must hold everything that could be shown.
	 */
	private ArrayList<HistoryUserInfo> allUserInfoList;
	/**
	 * Decoded once per adapter and reused as the placeholder avatar, and as the fallback when a
	 * load fails or throws.
	 */
	private Bitmap defaultBitmap;
	
	/**
	 * Orders newest first by last-connect time. Comparing instead of subtracting avoids overflow
	 * on the long values. For example, dates 200 and 100 give -1, so the entry with 200 sorts
	 * first.
	 */
	public static class HistoryUserInfoComparator implements Comparator<HistoryUserInfo> {
		
		@Override
		public int compare(HistoryUserInfo o1, HistoryUserInfo o2) {
			long ldate1 = o1.getLastConnectdate();
			long ldate2 = o2.getLastConnectdate();
			
			if(ldate1 > ldate2) {
				return -1;
			} else if(ldate1 < ldate2) {
				return 1;
			} else {
				return 0;
			}
		}
	}
	
	public HistoryArrayAdapter(Context context, int resource,ArrayList<HistoryUserInfo> objects) 
	{
		// The superclass gets the same list that becomes userInfoList, so both see any later
		// changes to it.
		super(context, resource,objects);
		Resources res = context.getResources();
		Configuration conf = res.getConfiguration();
		Locale myLoc = conf.locale;
		
		// The caller's list is sorted in place before it is stored, so the caller's own ordering
		// changes too.
		Collections.sort(objects, new HistoryUserInfoComparator());
		
		this.context = context;
		this.userInfoList = objects;
		this.allUserInfoList = new ArrayList<HistoryUserInfo>();
		// A copy rather than the same list, so clearing userInfoList during filter leaves the full
		// set intact.
		this.allUserInfoList.addAll(objects);
		
		defaultBitmap = BitmapFactory.decodeResource(MainActivity._instance.getResources(), R.drawable.img_default_profile_man_gray);
	}
	
	@Override
	public Object[] getSections() 
	{
		return null;
	}
	
	@Override
	public int getPositionForSection(int sectionIndex) 
	{
		return 0;
	}
	
	@Override
	public int getSectionForPosition(int position) 
	{
		return 0;
	}

	@Override
	public ArrayAdapter<HistoryUserInfo> createSearchAdapter() 
	{
		return null;
	}
	
	@Override
	public int getCount() 
	{
		return (userInfoList == null) ? 0 : userInfoList.size();
	}
	
	/**
	 * Counts the whole history, unlike getCount, which counts only the rows the current filter
	 * leaves visible.
	 */
	public int getAllCount()
	{
		return (allUserInfoList == null) ? 0 : allUserInfoList.size();
	}
	
	/**
	 * Adds the entry to each list only if no entry there already has the same UId, then re-sorts
	 * both. The entry goes into the shown list whether or not it matches the current filter text.
	 * No notifyDataSetChanged is sent here.
	 */
	public void addUserInfo(final HistoryUserInfo info)
	{
		boolean bDup = false;
		for(HistoryUserInfo oneInfo : userInfoList)
		{
			if(oneInfo.getUId().equals(info.getUId()))
			{
				bDup = true;
				break;
			}
		}
		if(bDup == false)
		{
			userInfoList.add(info);			
		}
		
		bDup = false;
		for(HistoryUserInfo oneInfo : allUserInfoList)
		{
			if(oneInfo.getUId().equals(info.getUId()))
			{
				bDup = true;
				break;
			}
		}
		if(bDup == false)
		{
			allUserInfoList.add(info);
		}
		
		Collections.sort(userInfoList, new HistoryUserInfoComparator());
		Collections.sort(allUserInfoList, new HistoryUserInfoComparator());
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{	
		final HistoryHolder holder;
		if(convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.view_historylistrow, parent, false);
			
			holder = new HistoryHolder(convertView);
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (HistoryHolder)convertView.getTag();
		}
		
		// The display name wins when it is non-empty. Otherwise the id is shown, and if both are
		// empty the CacheManager placeholder name is used.
		final HistoryUserInfo info = userInfoList.get(position);
		if(info.getDisplayname() != null && info.getDisplayname().length() > 0)
		{
			holder.title.setText(info.getDisplayname());
		}
		else if(info.getId() != null && info.getId().length() > 0)
		{
			holder.title.setText(info.getId());
		}
		else
		{
			holder.title.setText(CacheManager.NotExistDisplayName);
		}
		
		Date date = new Date(info.getLastConnectdate());
		// Uses the device's default date-time format and locale.
		holder.time.setText(DateFormat.getDateTimeInstance().format(date));
		
		String lastProfileDatetime = CacheManager.getProfileDatetime();
		// The protocol string is used as a format pattern, with the user's UId filled in to build
		// the thumbnail URL.
		String mainImageURL = String.format(CacheManager.getProtocol("get_profile_main_thumb"), info.getUId());
		
		final ImageView imageView = holder.image;
		final String rowUId = info.getUId();
		// The tag records which user this ImageView now shows. Callbacks below compare against it,
		// so a late load for an earlier row on a recycled view is ignored.
		imageView.setTag(rowUId);

		// Placeholder is set right away so a recycled view does not keep showing the previous
		// user's avatar while the new one loads.
		imageView.setImageDrawable(new RoundedAvatarDrawable(defaultBitmap));
		
		// The signature is the cached profile datetime, so when that value changes Glide treats
		// cached thumbnails as stale and fetches them again.
		Glide.with(MainActivity._instance)
		.load(mainImageURL)
		.asBitmap()
		.signature(new StringSignature(lastProfileDatetime))
		.into(new SimpleTarget<Bitmap>(CacheManager.glideWidth, CacheManager.glideHeight) {
            @Override
            public void onResourceReady(final Bitmap bitmap, GlideAnimation<? super Bitmap> anim) {
				try
				{
					if(MainActivity._instance != null)
					{
						// The bitmap is applied on the UI thread, and only if the activity
						// instance still exists.
						MainActivity._instance.runOnUiThread(new Runnable() {

							@Override
							public void run() {

								// Skips the update when the view has since been rebound to a
								// different UId.
								if(rowUId.equals(imageView.getTag()) == false) return;
								try
								{
									imageView.setImageDrawable(new RoundedAvatarDrawable(bitmap));
								}
								catch(OutOfMemoryError oe)
								{
									oe.printStackTrace();
									if(MainActivity._instance != null)
									{
										MainActivity._instance.setCheckMemory();
									}
									imageView.setImageDrawable(new RoundedAvatarDrawable(defaultBitmap));
								}
								catch(Exception e)
								{
									e.printStackTrace();
									imageView.setImageDrawable(new RoundedAvatarDrawable(defaultBitmap));
								}
							}
						});
					}
				}
				catch(Exception e) {
					e.printStackTrace();
				}
            }
            
            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);

				if(MainActivity._instance != null) {
					MainActivity._instance.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The same recycled-row check as in onResourceReady, so a failure for
							// an old row does not overwrite the current avatar.
							if(rowUId.equals(imageView.getTag()) == false) return;
							imageView.setImageDrawable(new RoundedAvatarDrawable(defaultBitmap));
						}
					});
				}
            }
		});
		
		convertView.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View arg0) 
			{
				CommonUtil.keyboardHide(MainActivity._instance);
				// Passes a copy of the row's entry, so later changes to the adapter's object are
				// not seen by the detail view.
				MainViewManager.insertHistoryDetail(info.copy());
				
				if(MainActivity._instance != null)
				{
					MainActivity._instance.sendEventAnalytics(MainActivity.class.getSimpleName(), "view", "history detail");
				}
			}
		});
		
		return convertView;
	}
	
	/**
	 * Both the query and the names are lowercased with the default locale, so matching ignores
	 * case. An empty query restores every entry. The display name is searched when it is
	 * non-empty, and otherwise the id is searched. So "ann" matches display name "Joanne", but not
	 * an entry named "Bob" whose id is "ann1". Entries with neither value never match a non-empty
	 * query.
	 */
	public void filter(String text) 
	{
		text = text.toLowerCase(Locale.getDefault());
		userInfoList.clear();
		
        if (text.length() == 0) 
        {
        	userInfoList.addAll(allUserInfoList);
        } 
        else 
        {
        	for (HistoryUserInfo info : allUserInfoList) 
        	{
        		if(info.getDisplayname() != null && info.getDisplayname().length() > 0)
        		{
        			if (info.getDisplayname().toLowerCase(Locale.getDefault()).contains(text)) 
        			{
        				userInfoList.add(info);
        			}		
        		}
        		else if(info.getId() != null && info.getId().length() > 0)
        		{
        			if (info.getId().toLowerCase(Locale.getDefault()).contains(text)) 
        			{
        				userInfoList.add(info);
        			}	
        		}
        		
			}	
        }
        
    	notifyDataSetChanged();
	}
	
	/**
	 * Removes the first matching entry from each list. The break right after each remove is
	 * required, because removing while the for-each iterator continues would throw
	 * ConcurrentModificationException. No notifyDataSetChanged is sent.
	 */
	public void delUserInfo(String uId)
	{
		if(uId == null || uId.length() == 0 || allUserInfoList == null || allUserInfoList.size() == 0) return;
		
		for(HistoryUserInfo info : allUserInfoList)
		{
			if(info.getUId().equals(uId))
			{
				allUserInfoList.remove(info);
				break;
			}
		}
		
		if(userInfoList == null || userInfoList.size() == 0) return;
		
		for(HistoryUserInfo info : userInfoList)
		{
			if(info.getUId().equals(uId))
			{
				userInfoList.remove(info);
				break;
			}
		}
	}
	
	/**
	 * Searches the full list, so it finds entries that the current filter hides.
	 */
	public HistoryUserInfo getUserInfo(String uId)
	{
		if(uId == null || uId.length() == 0) return null;
		
		for(HistoryUserInfo info : allUserInfoList)
		{
			if(info.getUId().equals(uId))
			{
				return info;
			}
		}
		
		return null;
	}
	
	/**
	 * Applies the same fields to the matching entry in both lists. The region joins the sub and
	 * first parts as "sub, first" when both are non-empty, for example "B" and "A" give "B, A". It
	 * uses whichever one is non-empty otherwise, or an empty string if neither is. Both lists are
	 * re-sorted only when a display name actually changed.
	 */
	public void updateUserInfo(String uId, String displayName, String whatUp, int likeCount, int dislikeCount, String firstWholeRegion, String subWholeRegion, int isScreenShot)
	{
		if(uId == null || uId.length() == 0) return;
		
		boolean isChanged = false;
		for(HistoryUserInfo info : allUserInfoList)
		{
			if(info.getUId().equals(uId))
			{
				if(info.getDisplayname() == null || info.getDisplayname().equals(displayName) == false)
				{
					info.setDisplayname(displayName);
					isChanged = true;
				}
				
				info.setWhatsup(whatUp);
				info.setLikeCount(likeCount);
				info.setDisLikeCount(dislikeCount);
				info.setIsscreenshot(isScreenShot);
				String totalRegion = "";
				
				if(subWholeRegion != null && subWholeRegion.length() > 0)
				{
					if(firstWholeRegion != null && firstWholeRegion.length() > 0)
					{
						totalRegion = subWholeRegion + ", " + firstWholeRegion;
					}
					else
					{
						totalRegion = subWholeRegion;
					}
				}
				else if(firstWholeRegion != null && firstWholeRegion.length() > 0)
				{
					totalRegion = firstWholeRegion;
				}
				
				info.setRegion(totalRegion);
				
				break;
			}
		}
		
		// When both lists hold the same object, the first loop has already set the name, so this
		// pass finds no difference and isChanged keeps its value from that loop.
		for(HistoryUserInfo info : userInfoList)
		{
			if(info.getUId().equals(uId))
			{
				if(info.getDisplayname() == null || info.getDisplayname().equals(displayName) == false)
				{
					info.setDisplayname(displayName);
					isChanged = true;
				}
				
				info.setWhatsup(whatUp);
				info.setLikeCount(likeCount);
				info.setDisLikeCount(dislikeCount);
				info.setIsscreenshot(isScreenShot);
				String totalRegion = "";
				
				if(subWholeRegion != null && subWholeRegion.length() > 0)
				{
					if(firstWholeRegion != null && firstWholeRegion.length() > 0)
					{
						totalRegion = subWholeRegion + ", " + firstWholeRegion;
					}
					else
					{
						totalRegion = subWholeRegion;
					}
				}
				else if(firstWholeRegion != null && firstWholeRegion.length() > 0)
				{
					totalRegion = firstWholeRegion;
				}
				
				info.setRegion(totalRegion);
				
				break;
			}
		}
		
		if(isChanged)
		{
			Collections.sort(userInfoList, new HistoryUserInfoComparator());
			Collections.sort(allUserInfoList, new HistoryUserInfoComparator());
		}
		
		notifyDataSetChanged();
	}
	
	
	/**
	 * Returns early without notifying when either list is empty.
	 */
	public void updateUserLike(String uId, int likeCount)
	{
		if(uId == null || uId.length() == 0 || allUserInfoList == null || allUserInfoList.size() == 0) return;
		
		for(HistoryUserInfo info : allUserInfoList)
		{
			if(info.getUId().equals(uId))
			{	
				info.setLikeCount(likeCount);
				
				break;
			}
		}
		
		if(userInfoList == null || userInfoList.size() == 0) return;
		
		for(HistoryUserInfo info : userInfoList)
		{
			if(info.getUId().equals(uId))
			{	
				info.setLikeCount(likeCount);
				
				break;
			}
		}
		
		notifyDataSetChanged();
	}
	
	public void updateUserDisLike(String uId, int disLikeCount)
	{
		if(uId == null || uId.length() == 0 || allUserInfoList == null || allUserInfoList.size() == 0) return;
		
		for(HistoryUserInfo info : allUserInfoList)
		{
			if(info.getUId().equals(uId))
			{	
				info.setDisLikeCount(disLikeCount);
				
				break;
			}
		}
		
		if(userInfoList == null || userInfoList.size() == 0) return;
		
		for(HistoryUserInfo info : userInfoList)
		{
			if(info.getUId().equals(uId))
			{	
				info.setDisLikeCount(disLikeCount);
				
				break;
			}
		}
		
		notifyDataSetChanged();
	}
	
	/**
	 * Any non-zero block value marks the user blocked. Unlike the like and dislike updates, this
	 * does not call notifyDataSetChanged.
	 */
	public void updateUserBlock(String uId, int block)
	{
		if(uId == null || uId.length() == 0 || allUserInfoList == null || allUserInfoList.size() == 0) return;
		
		for(HistoryUserInfo info : allUserInfoList)
		{
			if(info.getUId().equals(uId))
			{
				info.setBlock((block != 0));
				
				break;
			}
		}
		
		if(userInfoList == null || userInfoList.size() == 0) return;
		
		for(HistoryUserInfo info : userInfoList)
		{
			if(info.getUId().equals(uId))
			{
				info.setBlock((block != 0));
				
				break;
			}
		}
	}
	
	public void clearAllUserInfo()
	{
		userInfoList.clear();
		allUserInfoList.clear();
	}
	
	/**
	 * Clears the old lists, then sorts the given list in place and adopts it directly as the shown
	 * list, while the full list gets a copy of its contents.
	 */
	public void setUserInfoList(ArrayList<HistoryUserInfo> list)
	{
		clearAllUserInfo();
		Collections.sort(list, new HistoryUserInfoComparator());
		userInfoList = list;
		allUserInfoList.addAll(list);
		
		notifyDataSetChanged();
	}
}
