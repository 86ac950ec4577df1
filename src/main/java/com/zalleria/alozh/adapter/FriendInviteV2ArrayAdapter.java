/*
 * RecyclerView counterpart of the list adapter, binding each ContactsInfo to a row with an avatar,
 * a name, the default phone number and a check image. The check image is the only click target
 * bound here. Tapping it toggles the contact's checked flag, refusing to check more than 20, then
 * redraws the rows and asks the FriendInviteLayout in MainActivity to refresh. The same bulk
 * helpers count checked contacts, copy them, check the first 20 or clear all, and
 * setContactInfoList swaps in a list sorted by display name. Unlike the list adapter,
 * removeUserInfo reports each removal to the RecyclerView.
 */
package com.zalleria.alozh.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalleria.alozh.MainActivity;
import com.zalleria.alozh.R;
import com.zalleria.alozh.common.RoundedAvatarDrawable;
import com.zalleria.alozh.manager.ToastManager;
import com.zalleria.alozh.model.ContactsInfo;
import com.zalleria.alozh.util.CommonUtil;
import com.zalleria.alozh.view.FriendInviteLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class FriendInviteV2ArrayAdapter extends RecyclerView.Adapter<FriendInviteV2ArrayAdapter.ContViewHolder>{
	public static final String TAG = "FriendInviteV2ArrayAdapter";
	/**
	 * Layout inflated for every row in onCreateViewHolder; it must contain the image, title,
	 * subtitle and accessory ids that the holder looks up.
	 */
	private int layoutResId;
	/**
	 * Stays null if the context is null or decoding fails, since both errors are only printed.
	 */
	private Bitmap defaultAvatar =null;
	ArrayList<ContactsInfo> contacts = null;
	Context context = null;

	public FriendInviteV2ArrayAdapter(Context ctx, int layoutResourceId, List<ContactsInfo> contactList) {
		this.context = ctx;
		// The cast requires an ArrayList; any other List implementation throws ClassCastException
		// here.
		this.contacts = (ArrayList<ContactsInfo>) contactList;
		this.layoutResId = layoutResourceId;
		try{
			if (ctx != null) {
				defaultAvatar=BitmapFactory.decodeResource(ctx.getResources(), R.drawable.img_default_profile_man_gray);
			}
		}
		catch(OutOfMemoryError e){e.printStackTrace();}
		catch(Exception e){e.printStackTrace();}
	}

	@Override
	public ContViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(layoutResId, parent,false);

		if (view == null) {
			return null;
		}

		ContViewHolder contViewHolder = new ContViewHolder(view);
		return contViewHolder;
	}

	@Override
	public void onBindViewHolder(ContViewHolder holder, int position) {
		// Each bind replaces the listener with one holding the contact at this position, so a
		// recycled holder acts on its current contact.
		final ContactsInfo contact = contacts.get(position);
		if(contact.image!=null){
			holder.image.setImageDrawable(new RoundedAvatarDrawable(contact.image));
		}else{
			holder.image.setImageDrawable(new RoundedAvatarDrawable(defaultAvatar));
		}

		holder.title.setText(contact.str_Display_Name);
		holder.subtitle.setText(contact.str_default_phone_number);

		if(contact.checked){
			holder.accessory.setBackgroundResource(R.drawable.btn_list_check);
		}else{
			holder.accessory.setBackgroundResource(R.drawable.btn_list_uncheck);
		}

		holder.accessory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(contact.checked){
					contact.checked = false;
				}else{
					// Same cap of 20 as the list adapter: with 20 checked, the toast shows and the
					// contact stays unchecked. The toast uses the adapter's own context.
					if(getSelectUserCount()>= 20){
						ToastManager.ToastType1(context, -1, CommonUtil.getString(R.string.over_select));
						// Message Display
						return;
					}
					else{
						contact.checked = true;
					}

				}

				// List Refresh
				notifyDataSetChanged();

				// The selection panel is found as the first child of friendinvitelayout, and true
				// is passed for unchecks as well.
				if(MainActivity._instance != null) {
					FrameLayout fl = (FrameLayout) MainActivity._instance.findViewById(R.id.friendinvitelayout);
					if (fl != null){
						if (fl.getChildCount() > 0) {
							FriendInviteLayout friendInviteLayout = (FriendInviteLayout) fl.getChildAt(0);
							if(friendInviteLayout != null){
								friendInviteLayout.refreshSelectList(true);
							}
						}
					}
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		if(contacts == null){
			return 0;
		}

		return contacts.size();
	}

	public int getSelectUserCount(){
		int iCount = 0;
		if (this.getItemCount() == 0) {
			return iCount;
		}

		for (Iterator<ContactsInfo> iter = contacts.iterator(); iter.hasNext(); ) {
			ContactsInfo data = iter.next();
			if(data.checked)
				iCount++;
		}
		return iCount;
	}

	/**
	 * Returns null when the list is empty or nothing is checked; each checked contact is added as
	 * its cloneData result, and null results are skipped.
	 */
	public ArrayList<ContactsInfo> getSelectUser() {
		ArrayList<ContactsInfo> userList = null;

		if(this.getItemCount() == 0){
			return userList;		// Not exist data
		}

		ContactsInfo item = null;
		for (Iterator<ContactsInfo> iter = contacts.iterator(); iter.hasNext(); ) {
			item = iter.next();

			if(item.checked){
				if(userList == null){
					userList = new ArrayList<ContactsInfo>();
				}
				item = item.cloneData();
				if(item != null){
					userList.add(item);
				}
			}
		}
		return userList;
	}

	public boolean isAllSelected(){
		if(this.getItemCount() == 0){
			return false;		// Not exist data
		}
		for (Iterator<ContactsInfo> iter = contacts.iterator(); iter.hasNext(); ) {
			ContactsInfo data = iter.next();
			if(!data.checked)
				return false;
		}
		return true;
	}

	// Data upper 20 Selected?
	public boolean isUpper20Select(){

		// Examines only indexes 0 to 19: three contacts that are all checked give true, and any
		// unchecked entry among the first 20 gives false.
		if(this.getItemCount() == 0){
			return false;		// Not exist data
		}

		int iCount = 0;
		for (Iterator<ContactsInfo> iter = contacts.iterator(); iter.hasNext(); ) {
			ContactsInfo data = iter.next();
			if(iCount < 20){
				if (!data.checked)
					return false;
			}
			iCount++;
		}

		return true;
	}


	// Select Toggle All Data
	public void setUpper20Select(boolean bSelect){
		// true checks indexes 0 to 19 and unchecks the rest, false unchecks all. A full
		// notifyDataSetChanged then redraws every row before the panel refresh receives bSelect.
		if(this.getItemCount() == 0){
			return;		// Not exist data
		}

		int iCount = 0;
		for (Iterator<ContactsInfo> iter = contacts.iterator(); iter.hasNext(); ) {
			ContactsInfo data = iter.next();
			if(bSelect){
				if(iCount < 20){
					data.checked = true;
				}else{
					data.checked = false;
				}
				iCount++;
			}else {
				data.checked = false;
			}
		}
		notifyDataSetChanged();

		if(MainActivity._instance != null) {
			FrameLayout fl = (FrameLayout) MainActivity._instance.findViewById(R.id.friendinvitelayout);
			if (fl != null){
				if (fl.getChildCount() > 0) {
					FriendInviteLayout friendInviteLayout = (FriendInviteLayout) fl.getChildAt(0);
					if(friendInviteLayout != null){
						friendInviteLayout.refreshSelectList(bSelect);
					}
				}
			}
		}
	}


	public void removeUserInfo(String phone_number){
		// The backward walk keeps the remaining indexes valid, and notifyItemRemoved(i) reports
		// the index the row held just before its removal. Only checked contacts whose default
		// number, dashes stripped, equals phone_number are removed.
		for(int i = contacts.size()-1 ; i >= 0 ; i--) {
			ContactsInfo infoData = contacts.get(i);

			if(infoData != null && infoData.checked){
				String str_phone_number = infoData.str_default_phone_number.toString();
				str_phone_number = str_phone_number.replace("-","");

				if(str_phone_number.equals(phone_number)){
					contacts.remove(i);
					notifyItemRemoved(i);
				}
			}
		}
	}

	public void clearAllUserInfo(){
		contacts.clear();
	}

	public void setContactInfoList(ArrayList<ContactsInfo> contactsList){
		// Clearing first empties the old list, so if contactsList is null or empty, contacts stays
		// that empty list.
		clearAllUserInfo();
		// If sorting throws, the error is logged and contacts keeps the new list as it stands,
		// so the view still shows its rows.
		try{
			if(contactsList != null){
				if(contactsList.size() > 1){
					contacts = contactsList;
					Collections.sort(contactsList, new DisplayNameComparator());
				}else if(contactsList.size() == 1){
					contacts = contactsList;
				}
			}
		}catch(IllegalArgumentException e){e.printStackTrace();}
		catch(Exception e){e.printStackTrace();}

		notifyDataSetChanged();
	}

	public ContactsInfo getContactInfo(int position){
		// Returns null for an empty list or an index at or past the end; a negative position is
		// not checked and goes straight to contacts.get.
		if(contacts != null && contacts.size() > 0 && contacts.size() > position){
			return contacts.get(position);
		}
		return null;
	}

	public static class ContViewHolder extends RecyclerView.ViewHolder {
		public ImageView image;
		public TextView title;
		public TextView subtitle;
		public ImageView accessory;
		public View selectview;
		public ContViewHolder(View view) {
			super(view);
			image = (ImageView) view.findViewById(R.id.image);
			title = (TextView) view.findViewById(R.id.title);
			subtitle = (TextView) view.findViewById(R.id.subtitle);
			accessory = (ImageView) view.findViewById(R.id.accessory);

			// selectview is looked up only on API 21 and later and stays null below that, so code
			// reading it must check for null.
			if(Build.VERSION.SDK_INT >= 21) {
				selectview = view.findViewById(R.id.selectview);
			}
		}
	}

	/**
	 * Names are ordered by case-sensitive String.compareTo; null or empty names are equal to
	 * each other and sort after all other names.
	 */
	static class DisplayNameComparator implements Comparator {
		/**
		 * Both arguments are cast to ContactsInfo, so sorting a list holding any other type throws
		 * ClassCastException.
		 */
		public int compare(Object first, Object second) {
			return compareNames((ContactsInfo) first, (ContactsInfo) second);
		}

		public int compareNames(ContactsInfo first, ContactsInfo second) {
			String firstName = first.str_Display_Name;
			String secondName = second.str_Display_Name;
			boolean firstEmpty = firstName == null || firstName.length() == 0;
			boolean secondEmpty = secondName == null || secondName.length() == 0;
			if (firstEmpty != secondEmpty) {
				return firstEmpty ? 1 : -1;
			}

			if (firstName != null && firstName.length() > 0 && secondName != null && secondName.length() > 0) {
				if (firstName.compareTo(secondName) > 0) {
					return 1;
				} else if (firstName.compareTo(secondName) < 0) {
					return -1;
				}
			}
			return 0;
		}
	}
}
