/*
 * Backs a list of device contacts on an invite screen, where each row shows an avatar, a name, the
 * default phone number and a check image. Tapping the check image toggles the contact. Tapping the
 * row toggles it when the contact has one number, and otherwise opens a dialog to choose which
 * number becomes the default. Checked state lives on the ContactsInfo objects in contacts, and
 * every click path refuses to check a contact once 20 are checked. After each change the rows are
 * redrawn and the FriendInviteLayout shown in MainActivity is asked to refresh its selection list.
 * Bulk helpers count checked contacts, copy them, check the first 20 or clear all, and
 * setContactInfoList swaps in a list sorted by display name.
 */
package com.zalleria.alozh.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zalleria.alozh.MainActivity;
import com.zalleria.alozh.R;
import com.zalleria.alozh.common.RoundedAvatarDrawable;
import com.zalleria.alozh.manager.CacheManager;
import com.zalleria.alozh.manager.ToastManager;
import com.zalleria.alozh.model.ContactsInfo;
import com.zalleria.alozh.util.CommonUtil;
import com.zalleria.alozh.view.FriendInviteLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Overrides getCount and getView, so rows come from the contacts field and the
 * view_friendinvite_row layout rather than from the base adapter's own rendering.
 */
public class FriendInviteArrayAdapter extends ArrayAdapter<ContactsInfo> {
	public static final String TAG = "FriendInviteArrayAdapter";

	/**
	 * Rows are drawn from this list. setContactInfoList can replace it with another list object,
	 * and the click handlers and selection helpers read and write the checked flags of its
	 * elements.
	 */
	ArrayList<ContactsInfo> contacts = null;
	Context context = null;
	/**
	 * Decoded once and wrapped in a new RoundedAvatarDrawable for every row whose contact has no
	 * image.
	 */
	private Bitmap defaultAvatar =null;
	public FriendInviteArrayAdapter(Context context, int textViewResourceId, ArrayList<ContactsInfo> contactsList) {	
        // The row layout id is passed as both the resource and the text view id, but getView
        // inflates its own layout, so the base adapter never inflates it for rows.
        super(context, textViewResourceId,textViewResourceId, contactsList);
        this.context = context;
        this.contacts = contactsList;
		// Reads resources through MainActivity._instance rather than the passed context, so that
		// instance must exist when the adapter is built.
		defaultAvatar=BitmapFactory.decodeResource(MainActivity._instance.getResources(), R.drawable.img_default_profile_man_gray);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, and each helper below that starts by calling getCount
		// returns early on zero.
		if(contacts == null){
			return 0;
		}
        return contacts.size();
    }

    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContactHolder holder = null;
		
		// Holder pattern: a new row is inflated and its child views are looked up once, then
		// cached in the view tag so recycled rows skip findViewById.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.view_friendinvite_row, parent, false);
			
			holder = new ContactHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ContactHolder)convertView.getTag();
		}
		
		// The contact is captured as final so each listener acts on the contact this row shows
		// now. Listeners are replaced on every bind, so a recycled row never keeps a previous
		// contact's handler.
		final ContactsInfo contact = contacts.get(position);

		if(contact.image!=null){
			holder.image.setImageDrawable(new RoundedAvatarDrawable(contact.image));
		}else {
			holder.image.setImageDrawable(new RoundedAvatarDrawable(defaultAvatar));
		}

		holder.title.setText(contact.str_Display_Name);
		holder.subtitle.setText(contact.str_default_phone_number);

		if(contact.checked)
			holder.accessory.setBackgroundResource(R.drawable.btn_list_check);
		else 
			holder.accessory.setBackgroundResource(R.drawable.btn_list_uncheck);

		holder.accessory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(contact.checked){
                    contact.checked = false;
				}else{
                    // Cap of 20 checked contacts: with 20 already checked, tapping another shows
                    // the over_select toast and returns before any refresh, so it stays unchecked.
                    // Unchecking is never limited.
                    if(getSelectUserCount()>=20){
                        ToastManager.ToastType1(MainActivity._instance, -1, CommonUtil.getString(R.string.over_select));
                        // Message Display
						return;
					}
					else
                    	contact.checked = true;
				}

				// List Refresh
				notifyDataSetChanged();

				// The selection panel is found as the first child of the friendinvitelayout frame
				// in MainActivity, and each step is null-checked so the refresh is skipped when
				// that screen is absent. It passes true even after an uncheck.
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

		// Row tap: with exactly one number it toggles like the check image, with several it opens
		// a number picker, and with no numbers it does nothing.
		convertView.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Select Contact User, Check Toggle.
			if(contact.phoneInfoList.size() == 1){
				if(contact.checked){
					contact.checked = false;
				}else{
					if(getSelectUserCount()>= 20){
						ToastManager.ToastType1(MainActivity._instance, -1, CommonUtil.getString(R.string.over_select));
						// Message Display
						return;
					}
					else
						contact.checked = true;
				}

				// List Refresh
				notifyDataSetChanged();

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
			else if(contact.phoneInfoList.size()> 1)
			{
				// Phone Number Select Dialog Open.
				ArrayList<HashMap<String, String>> listData = new ArrayList<>();
				// pickList is kept in step with listData so a dialog position maps to a PhoneInfo,
				// and null entries are skipped in both. For phoneInfoList [mobile, null, work] the
				// dialog has two rows, and tapping row 1 picks work.
				final ArrayList<ContactsInfo.PhoneInfo> pickList = new ArrayList<>();
				HashMap<String, String> item = null;
				ContactsInfo.PhoneInfo phoneInfo = null;

				for(int i = 0 ; i < contact.phoneInfoList.size(); i++){
					phoneInfo = contact.phoneInfoList.get(i);
					if(phoneInfo != null){
						item = new HashMap<String, String>();
						if(item != null){

							// Only five phone types get their own label; every other type is shown
							// as Etc.
							if (phoneInfo.phone_type == Phone.TYPE_MOBILE) {
								item.put("title", "Mobile");
							} else if (phoneInfo.phone_type == Phone.TYPE_HOME) {
								item.put("title", "Home");
							} else if (phoneInfo.phone_type == Phone.TYPE_WORK) {
								item.put("title", "Work");
							} else if (phoneInfo.phone_type == Phone.TYPE_FAX_WORK) {
								item.put("title", "Fax_Work");
							} else if (phoneInfo.phone_type == Phone.TYPE_FAX_HOME) {
								item.put("title", "Fax_Home");
							}else{
								item.put("title", "Etc");
							}

							item.put("subtitle", phoneInfo.str_phone_number);
							listData.add(item);
							pickList.add(phoneInfo);
						}
					}
				}


				SimpleAdapter adapter =	new SimpleAdapter(MainActivity._instance , listData, R.layout.call_list_string_2,
						new String[]{
							"title",
							"subtitle"
						},
						new int[]{
							R.id.phoetype_textview,
							R.id.phoenumber_textview
						});

				// The open dialog is kept in CacheManager.alertDialog, and each way it closes here
				// sets that field back to null.
				CacheManager.alertDialog = new AlertDialog.Builder(MainActivity._instance,AlertDialog.THEME_HOLO_DARK)
						.setTitle(CommonUtil.getString(R.string.select_number))
						.setAdapter(adapter, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int number) {
								try {
									String phone_number = null;
									ContactsInfo.PhoneInfo phoneInfo = null;

									if(contact.phoneInfoList != null && contact.phoneInfoList.size() > 0){
										phoneInfo = pickList.get(number);
										if(phoneInfo != null) {
											phone_number = phoneInfo.str_phone_number;
											if(phone_number != null && phone_number.length() > 0){
												// The chosen number becomes the default even when
												// the cap then blocks checking, so the row shows the
												// new number but stays unchecked.
												contact.str_default_phone_number = phone_number;
												// For a contact that is already checked, picking
												// only changes its number; the panel refresh is
												// requested only when this pick newly checks the
												// contact.
												if(!contact.checked){
													if(getSelectUserCount()>= 20){
														ToastManager.ToastType1(MainActivity._instance, -1, CommonUtil.getString(R.string.over_select));
														// Message Display
													}
													else{
														contact.checked = true;

														if(MainActivity._instance == null) {
															return;
														}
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

												notifyDataSetChanged();
											}
										}
									}

									dialog.dismiss();
									CacheManager.alertDialog = null;
								} catch (Exception e) {
									e.printStackTrace();
									dialog.dismiss();
									CacheManager.alertDialog = null;
								}
							}
						}).setNegativeButton(CommonUtil.getString(R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								CacheManager.alertDialog = null;
							}
						}).create();
				CacheManager.alertDialog.show();
			}
		}
		});

		return convertView;
	}

	// Count of User Selected
	public int getSelectUserCount(){
		// Counts by scanning the whole list, so each click that may check a contact costs one full
		// pass.
		int iCount = 0;
		if(this.getCount() == 0){
			return iCount;		// Not exist data
		}
		
		for (Iterator<ContactsInfo> iter = contacts.iterator(); iter.hasNext(); ) {
			ContactsInfo data = iter.next();
			if(data.checked)
				iCount++;
		}
		return iCount;
	}

	/**
	 * Returns null, not an empty list, when the list is empty or nothing is checked. Each checked
	 * contact is added as its cloneData result, and a null result is skipped.
	 */
	public ArrayList<ContactsInfo> getSelectUser()  {
		ArrayList<ContactsInfo> userList = null;

		if(this.getCount() == 0){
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

	// Data All Selected?
	public boolean isAllSelected(){
		// Returns false for an empty list, even though no contact there is unchecked.
		if(this.getCount() == 0){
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

		// True when the first 20 entries, or all of them if there are fewer, are checked; entries
		// past index 19 are never examined. With 25 contacts where the first 20 are checked and
		// the last 5 are not, it returns true.
		if(this.getCount() == 0){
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
		// With bSelect true, indexes 0 to 19 are checked and the rest unchecked, so 30 contacts
		// end with 20 checked; with false, all are unchecked. The panel refresh then receives
		// bSelect.
		if(this.getCount() == 0){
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
		// Walks backwards so removing index i does not shift entries still to visit. Only checked
		// contacts can match, and their default number is compared with dashes stripped, so
		// 555-0100 matches 5550100; every match is removed. No notify call is made here.
		for(int i = contacts.size()-1 ; i >= 0 ; i--) {
			ContactsInfo infoData = contacts.get(i);

			if(infoData != null && infoData.checked){
				String str_phone_number = infoData.str_default_phone_number.toString();
				str_phone_number = str_phone_number.replace("-","");

				if(str_phone_number.equals(phone_number)){
					contacts.remove(i);
				}
			}
		}
	}

	public void clearAllUserInfo(){
			// Empties the current list object in place rather than swapping in a new one.
			contacts.clear();
	}
	
	public void setContactInfoList(ArrayList<ContactsInfo> contactsList){
		// The old list is cleared first. If contactsList is null or empty, contacts stays that
		// cleared list and no rows show. A list of two or more is sorted in place by display name
		// before it is adopted.
		clearAllUserInfo();
		if(contactsList != null){
			if(contactsList.size() > 1){
				Collections.sort(contactsList, new DisplayNameComparator());
				contacts = contactsList;
			}else if(contactsList.size() == 1){
				contacts = contactsList;
			}
		}

		notifyDataSetChanged();
	}
	
	/**
	 * Caches the four child views of one inflated row.
	 */
	public class ContactHolder {
		public ImageView image;
		public TextView title;
		public TextView subtitle;
		public ImageView accessory;
		
		public ContactHolder(View row) {
			image = (ImageView) row.findViewById(R.id.image);
			title = (TextView) row.findViewById(R.id.title);
			subtitle = (TextView) row.findViewById(R.id.subtitle);
			accessory = (ImageView) row.findViewById(R.id.accessory);
		}
	}
	
	/**
	 * The sort is case-sensitive and follows String.compareTo, so "Zoe" sorts before "adam". A
	 * null or empty name compares equal only to another such name and sorts after all others.
	 */
	static class DisplayNameComparator implements Comparator {
		/**
		 * Raw Comparator: both arguments are cast to ContactsInfo, so any other element type
		 * throws ClassCastException.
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
