/*
 * Binds a list of SettingInfo rows to a shared row layout, and handles taps on those rows for
 * several settings screens chosen by a TypeSetting mode. getView styles each row for the mode and
 * attaches a click listener. The listener sends the tapped row's title to a per-mode handler.
 * Handlers change the checked flags in the shared list, save the choice through CacheManager, and
 * sometimes call RestApiClient or UIRefreshManager before calling notifyDataSetChanged to redraw.
 * Rows are matched by their title text against string resources, not by id, so titles must be
 * unique and must equal the resource strings exactly.
 */
package com.zalleria.alozh.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import com.google.gson.Gson;
import com.zalleria.alozh.MainActivity;
import com.zalleria.alozh.R;
import com.zalleria.alozh.manager.AlertManager;
import com.zalleria.alozh.manager.CacheManager;
import com.zalleria.alozh.manager.DateTimeManager;
import com.zalleria.alozh.manager.MainViewManager;
import com.zalleria.alozh.manager.SettingViewManager;
import com.zalleria.alozh.manager.ToastManager;
import com.zalleria.alozh.manager.UIRefreshManager;
import com.zalleria.alozh.model.InterestInfo;
import com.zalleria.alozh.model.SettingInfo;
import com.zalleria.alozh.network.RequestParameterInfo;
import com.zalleria.alozh.network.RestApiClient;
import com.zalleria.alozh.util.CommonUtil;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * ArrayAdapter subclass whose own getView and getCount replace the base binding, so only
 * settingList and type decide what is shown.
 */
public class SettingArrayAdapter extends ArrayAdapter<SettingInfo>  {
	public static final String TAG = "alo";
	
	/**
	 * The list passed in by the caller, changed in place by every handler here; getCount and
	 * getView read it, so callers that keep a reference see the same edits.
	 */
	ArrayList<SettingInfo> settingList = null;
	Context context = null;
	/**
	 * Fixed at construction; picks both the styling branch in getView and the click handler in the
	 * row listener.
	 */
	TypeSetting type = TypeSetting.READY_ENCOUNTER_TOP;

	/**
	 * One constant per screen; READY_ENCOUNTER_INTEREST_LIST has no styling branch in getView and
	 * no click action, so such rows show only their title.
	 */
	public enum TypeSetting{
		READY_ENCOUNTER_TOP,
		READY_ENCOUNTER_GENDER,
		READY_ENCOUNTER_REGION,
		READY_ENCOUNTER_AGE,
		READY_ENCOUNTER_LANGUAGE,
		READY_ENCOUNTER_INTEREST,
		READY_ENCOUNTER_SHAREALO,
		READY_ENCOUNTER_INTEREST_LIST,
		MORE,
		MORE_CHATSETTING
	}
	
	/**
	 * resource is passed to the base class twice, as layout and as text view id, but getView here
	 * always inflates view_setting_row itself.
	 */
	public SettingArrayAdapter(Context context, int resource, ArrayList<SettingInfo> objects, TypeSetting type) {
		super(context, resource, resource, objects);
		this.context = context;
		this.settingList = objects;
		this.type = type;

	} 
	
	/**
	 * A null list reports zero rows instead of throwing.
	 */
	@Override
	public int getCount() {
		return this.settingList == null ? 0 : this.settingList.size();
	}
	
	
	// 추천 관심사 항목의 체크 상태에 따라 목록에서 제거하거나 다시 추가한다.
	public void setCheckItem(String title, boolean value) {
		// Only the recommended-interest screen reacts; in every other mode the call does nothing.
		if(type == TypeSetting.READY_ENCOUNTER_INTEREST) {
			int pre = 0;
			if(this.getCount() != 0) {
				// value true removes the first row whose title matches, ignoring case, and stops,
				// so a duplicate title loses only one row.
				if(value) {
					for(int i = 0; i < settingList.size(); i++) {
						if(settingList.get(i).getTitle().toLowerCase().equals(title.toLowerCase())) {
							settingList.remove(settingList.get(i));
							notifyDataSetChanged();
							break;
						}
					}					
				}
				else {
					// To put a row back, the title is looked up in the cached recommendation list;
					// its index there sets the new row's priority, and an unknown title adds
					// nothing.
					for(int i = 0; CacheManager.getRecommendInterestItems().size() > i; i++) {
						if(CacheManager.getRecommendInterestItems().get(i).toString().toLowerCase().equals(title.toLowerCase())) {
							SettingInfo interestInfo = new SettingInfo();
							interestInfo.setTitle(CacheManager.getRecommendInterestItems().get(i));
							interestInfo.setEventType(SettingInfo.TypeEvent.CLICK);
							interestInfo.setViewType(SettingInfo.TypeView.NOTEXIST);
							interestInfo.setChecked(false);
							// Priority is the one-based position in the recommendation list, which
							// keeps re-added rows in the cached order.
							interestInfo.setPriority(i+1);
							// pre moves to the first row whose priority is greater than the new
							// one. Example: priorities 1, 3, 5 and a new priority 4 stop pre at
							// index 2, giving 1, 3, 4, 5; if none is greater, pre reaches the end
							// and the row is appended.
							for(; pre <settingList.size(); pre++) {
								if(settingList.get(pre).getPriority() > i + 1) {
									break;
								}
							}
							settingList.add(pre, interestInfo);
							break;
						}
					}	
					// Runs even when no recommendation matched, which only redraws the unchanged
					// list.
					notifyDataSetChanged();
				}
			}
			else {
				// With an empty list, checking has nothing to remove. Unchecking appends the row,
				// since there is nothing to order against.
				if(!value) {
					for(int i = 0; CacheManager.getRecommendInterestItems().size() > i; i++) {
						if(CacheManager.getRecommendInterestItems().get(i).toString().toLowerCase().equals(title.toLowerCase())) {
							SettingInfo interestInfo = new SettingInfo();
							// Unlike the non-empty path, the row keeps the caller's title spelling
							// rather than the cached item's.
							interestInfo.setTitle(title);
							interestInfo.setEventType(SettingInfo.TypeEvent.CLICK);
							interestInfo.setViewType(SettingInfo.TypeView.NOTEXIST);
							interestInfo.setChecked(false);
							interestInfo.setPriority(i+1);
							settingList.add(interestInfo);
							notifyDataSetChanged();
							break;						
						}
					}
				}
			}
		}
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
     	// Rows are recycled: the holder is created once per inflated view and stored as its tag,
     	// and the click listener later reads it back from that tag.
     	SettingHolder holder = null;
		
		if(convertView == null){
     		LayoutInflater inflater = (LayoutInflater)context
         			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
             convertView = inflater.inflate(R.layout.view_setting_row, parent, false);
             holder = new SettingHolder(convertView);
             convertView.setTag(holder);
         } else{
         	holder = (SettingHolder)convertView.getTag();
         }
		
		// Every branch sets visibility on each part it uses, because a recycled row keeps the
		// state of whatever was bound to it before.
		if(type == TypeSetting.READY_ENCOUNTER_TOP) {
			holder.subTitle.setVisibility(View.GONE);
		}
		else if(type == TypeSetting.READY_ENCOUNTER_GENDER) {
			holder.subTitle.setVisibility(View.GONE);
			holder.headAccessory.setVisibility(View.VISIBLE);
			holder.tailAccessory.setVisibility(View.GONE);
			// Only VIEW rows of type RADIO get a radio image; other rows keep whatever head image
			// the recycled view already had.
			if(settingList.get(position).getEventType() == SettingInfo.TypeEvent.VIEW && settingList.get(position).getViewType() == SettingInfo.TypeView.RADIO) {
				if(settingList.get(position).isChecked()) {
					holder.headAccessory.setBackgroundResource(R.drawable.btn_list_select_radio);		
					holder.headAccessory.invalidate();
				}
				else {
					holder.headAccessory.setBackgroundResource(R.drawable.btn_list_unselect);	
					holder.headAccessory.invalidate();
				}				
			}
		}
		else if(type == TypeSetting.READY_ENCOUNTER_REGION) {
			holder.subTitle.setVisibility(View.GONE);
			holder.headAccessory.setVisibility(View.VISIBLE);
			holder.tailAccessory.setVisibility(View.GONE);
			// Region rows can be single-choice radios or multi-choice checkboxes, matching the
			// exclusive and toggling rows in selectRegion.
			if(settingList.get(position).getEventType() == SettingInfo.TypeEvent.VIEW) {
				if(settingList.get(position).getViewType() == SettingInfo.TypeView.RADIO) {
					if(settingList.get(position).isChecked()) {
						holder.headAccessory.setBackgroundResource(R.drawable.btn_list_select_radio);			
					}
					else {
						holder.headAccessory.setBackgroundResource(R.drawable.btn_list_unselect);				
					}
					holder.headAccessory.invalidate();
				}
				else if(settingList.get(position).getViewType() == SettingInfo.TypeView.CHECKBOX) {
					if(settingList.get(position).isChecked()) {
						holder.headAccessory.setBackgroundResource(R.drawable.btn_list_check);						
					}
					else {
						holder.headAccessory.setBackgroundResource(R.drawable.btn_list_uncheck);						
					}
					holder.headAccessory.invalidate();
				}
			}
		}
		else if(type == TypeSetting.READY_ENCOUNTER_AGE) {
			holder.subTitle.setVisibility(View.GONE);
			holder.headAccessory.setVisibility(View.VISIBLE);
			holder.tailAccessory.setVisibility(View.GONE);
			if(settingList.get(position).getEventType() == SettingInfo.TypeEvent.VIEW && settingList.get(position).getViewType() == SettingInfo.TypeView.RADIO) {
				if(settingList.get(position).isChecked()) {
					holder.headAccessory.setBackgroundResource(R.drawable.btn_list_select_radio);	
					holder.headAccessory.invalidate();
				}
				else {
					holder.headAccessory.setBackgroundResource(R.drawable.btn_list_unselect);
					holder.headAccessory.invalidate();
				}				
			}
		}else if(type == TypeSetting.READY_ENCOUNTER_LANGUAGE) {
			holder.subTitle.setVisibility(View.GONE);
			holder.headAccessory.setVisibility(View.VISIBLE);
			holder.tailAccessory.setVisibility(View.GONE);
			if(settingList.get(position).getEventType() == SettingInfo.TypeEvent.VIEW) {
				if(settingList.get(position).getViewType() == SettingInfo.TypeView.RADIO) {
					if(settingList.get(position).isChecked()) {
						holder.headAccessory.setBackgroundResource(R.drawable.btn_list_select_radio);			
					}
					else {
						holder.headAccessory.setBackgroundResource(R.drawable.btn_list_unselect);				
					}
					holder.headAccessory.invalidate();
				}
				else if(settingList.get(position).getViewType() == SettingInfo.TypeView.CHECKBOX) {
					if(settingList.get(position).isChecked()) {
						holder.headAccessory.setBackgroundResource(R.drawable.btn_list_check);						
					}
					else {
						holder.headAccessory.setBackgroundResource(R.drawable.btn_list_uncheck);						
					}
					holder.headAccessory.invalidate();
				}
			}
		}
		else if(type == TypeSetting.READY_ENCOUNTER_INTEREST) {
			holder.headAccessory.setVisibility(View.GONE);
			holder.tailAccessory.setVisibility(View.GONE);
			holder.subTitle.setVisibility(View.GONE);
			
			//view_setting_row 색변경
			if(settingList.get(position).isChecked()) {
				convertView.setBackgroundResource(R.drawable.list_checked_click_selector);
			} else {
				convertView.setBackgroundResource(R.drawable.list_click_selector);
			}
		}
		else if(type == TypeSetting.READY_ENCOUNTER_SHAREALO) {
			// Accessories are left as the layout or the previous binding set them; only the
			// subtitle is hidden.
			holder.subTitle.setVisibility(View.GONE);
		}
		else if(type == TypeSetting.MORE) {
			// The subtitle is hidden and its padding cleared first, so only the direct-call row
			// below turns it back on.
			holder.headAccessory.setVisibility(View.GONE);
			holder.subTitle.setVisibility(View.GONE);
			holder.subTitle.setPadding(0,0,0,0);
			
			if(settingList.get(position).getEventType() == SettingInfo.TypeEvent.VIEW) {
				if(settingList.get(position).getViewType() == SettingInfo.TypeView.CHECKBOX) {
					holder.tailAccessory.setVisibility(View.VISIBLE);
					if(settingList.get(position).isChecked()) {
						holder.tailAccessory.setBackgroundResource(R.drawable.btn_list_check);	
					}
					else {
						holder.tailAccessory.setBackgroundResource(R.drawable.btn_list_uncheck);					
					}
				}
				else {
					holder.tailAccessory.setVisibility(View.VISIBLE);
					// The direct-call row alone shows the saved number in orange as its subtitle;
					// every other non-checkbox row gets the next arrow with the subtitle still
					// hidden.
					if(settingList.get(position).getTitle().equals(CommonUtil.getString(R.string.directcall_head))) {
						holder.subTitle.setTextColor(context.getResources().getColor(R.color.orangecolor));
						holder.subTitle.setText(CacheManager.GetSharedPreference().getDirectCallNumber());
						holder.subTitle.setVisibility(View.VISIBLE);
					} else {
						holder.subTitle.setTextColor(context.getResources().getColor(R.color.line));
					}
					holder.tailAccessory.setBackgroundResource(R.drawable.btn_form_next);
				}
			}
		}
		else if(type == TypeSetting.MORE_CHATSETTING) {
			// Any exception while styling a chat-setting row is printed, and the row still gets
			// its title and click listener below.
			try{
				holder.headAccessory.setVisibility(View.GONE);
				holder.subTitle.setVisibility(View.GONE);
				
				if(settingList.get(position).getEventType() == SettingInfo.TypeEvent.VIEW) {
					holder.tailAccessory.setVisibility(View.VISIBLE);
		            // Selectable rows are forced to 60dp tall through the list's layout params so
		            // that recycled section rows at 30dp do not shrink them.
		            AbsListView.LayoutParams lp = (AbsListView.LayoutParams)convertView.getLayoutParams();
		            lp.height = CommonUtil.dp2px(60);
		            convertView.setLayoutParams(lp);
					if(settingList.get(position).getViewType() == SettingInfo.TypeView.CHECKBOX) {

						if(settingList.get(position).isChecked()) {
							holder.tailAccessory.setBackgroundResource(R.drawable.btn_list_check);	
						}
						else {
							holder.tailAccessory.setBackgroundResource(R.drawable.btn_list_uncheck);					
						}						
					}
					else if(settingList.get(position).getViewType() == SettingInfo.TypeView.RADIO) {
						if(settingList.get(position).isChecked()) {
							holder.tailAccessory.setBackgroundResource(R.drawable.btn_list_select_radio);	
						}
						else {
							holder.tailAccessory.setBackgroundResource(R.drawable.btn_list_unselect);					
						}	
					}
					//view_setting_row 색변경
					convertView.setBackgroundResource(R.drawable.list_click_selector);
				}
				else if(settingList.get(position).getEventType() == SettingInfo.TypeEvent.INFOMATION) {
					holder.tailAccessory.setVisibility(View.GONE);
		            AbsListView.LayoutParams lp = (AbsListView.LayoutParams)convertView.getLayoutParams();
		            lp.height = CommonUtil.dp2px(30);
		            convertView.setLayoutParams(lp);
					convertView.setBackgroundColor(MainActivity._instance.getResources().getColor(R.color.listsectionbg));
				}
			}
			catch(Exception e) {e.printStackTrace();}
		}
		
		// The title is also stored as the title view's tag; the click listener reads it from
		// there, so a recycled row always reports its current title.
		holder.title.setText(settingList.get(position).getTitle());
		holder.title.setTag(settingList.get(position).getTitle());

		// A new listener is set on every bind, so the final position it captures is the row's
		// current position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SettingHolder holder = (SettingHolder)view.getTag();
				String title = (String) holder.title.getTag();
				if(type == TypeSetting.READY_ENCOUNTER_TOP) { 
					showSettingView(title);
				} else if (type == TypeSetting.READY_ENCOUNTER_GENDER) {
					selectGender(position, title);
				} else if (type == TypeSetting.READY_ENCOUNTER_REGION) {
					selectRegion(position, title);
				} else if (type == TypeSetting.READY_ENCOUNTER_AGE) {
					selectAge(position, title);
				} else if (type == TypeSetting.READY_ENCOUNTER_LANGUAGE) { 
					selectLanguage(position, title);
				} else if (type == TypeSetting.READY_ENCOUNTER_INTEREST) {
					addInterest(title);
				} else if (type == TypeSetting.READY_ENCOUNTER_SHAREALO || type == TypeSetting.READY_ENCOUNTER_INTEREST_LIST) {
					// 클릭 시 동작 없음
				} else if (type == TypeSetting.MORE) {
					handleMoreClick(title);
				} else if (type == TypeSetting.MORE_CHATSETTING) {
					handleDiscoverClick(title);
				}	
			}
		});
		
		return convertView;
	}
	
	//설정창이 보여질경우 해당하는 설정창을 보여준다.
	private void showSettingView(String title) {
		// Finds the container to insert a setting screen into, based on MainActivity.viewIndex,
		// and then picks the screen by comparing the title with string resources.
		if(MainActivity._instance.viewIndex == 3) {
			View childView = MainActivity._instance.mEncounterAdapter.getChildView(0);
			// When the first encounter child is tagged view_ready, the screen goes into that
			// child's direct child tagged view_setting.
			if(childView != null && childView.getTag() != null && childView.getTag().toString().equals("view_ready")) {
				for(int i = 0; ((ViewGroup) childView).getChildCount() > i ; i++ ) {
					View child = ((ViewGroup) childView).getChildAt(i);
					if(child != null && child.getTag() != null && child.getTag().toString().equals("view_setting")) {
						if(context.getResources().getString(R.string.gender).equals(title)) {
							SettingViewManager.insertGenderView((ViewGroup) child);
						}
						else if(context.getResources().getString(R.string.region).equals(title)) {
							SettingViewManager.insertRegionView((ViewGroup) child);
						}
						else if(context.getResources().getString(R.string.age).equals(title)) {
							SettingViewManager.insertAgeView((ViewGroup) child);
						}
						else if(context.getResources().getString(R.string.preference_language_title).equals(title)) {
							SettingViewManager.insertLanguageView((ViewGroup) child);
						}
						else if(context.getResources().getString(R.string.interest).equals(title)) { 
							SettingViewManager.insertInterestListView((ViewGroup) child);
						}
						else if(context.getResources().getString(R.string.ticket).equals(title)) { 
							SettingViewManager.insertTicketView((ViewGroup) child);
						}
						else if(context.getResources().getString(R.string.starshop).equals(title)) { // star_shop
							SettingViewManager.insertStarShopView((ViewGroup) child);
						}
						else if(context.getResources().getString(R.string.sharealo).equals(title)) { 
							shareApp();
						}
						// Returns after the first view_setting child even when the title matches
						// no resource, so the fallback below runs only when no such child exists.
						return;
					}
				}
				// Fallback: looks for a view_setting ViewGroup among the activity content root's
				// children, but inserts into the content root itself rather than into that child.
				ViewGroup container = (ViewGroup) MainActivity._instance.findViewById(android.R.id.content);
				for(int j = 0; container.getChildCount() > j ; j++ ) {
					View container_child = container.getChildAt(j);
					if(container_child != null && container_child.getTag() != null && container_child.getTag().toString().equals("view_setting") && container_child instanceof ViewGroup) {
						if(context.getResources().getString(R.string.gender).equals(title)) {
							SettingViewManager.insertGenderView(container);
							return;
						}
						else if(context.getResources().getString(R.string.region).equals(title)) {
							SettingViewManager.insertRegionView(container);
							return;
						}
						else if(context.getResources().getString(R.string.age).equals(title)) {
							SettingViewManager.insertAgeView(container);
							return;
						}
						else if(context.getResources().getString(R.string.preference_language_title).equals(title)) {
							SettingViewManager.insertLanguageView(container);
						}
						else if(context.getResources().getString(R.string.interest).equals(title)) { 
							SettingViewManager.insertInterestListView(container);
							return;
						}
						else if(context.getResources().getString(R.string.ticket).equals(title)) { 
							SettingViewManager.insertTicketView(container);
							return;
						}
						else if(context.getResources().getString(R.string.starshop).equals(title)) { // star_shop
							SettingViewManager.insertStarShopView(container);
							return;
						}
						else if(context.getResources().getString(R.string.sharealo).equals(title)) { 
							shareApp();
							return;
						}
					}
				}
				return;
			}
			// For a view_meeting child, the search order is the same: first its own view_setting
			// child, then the content root.
			if(childView != null && childView.getTag() != null && childView.getTag().toString().equals("view_meeting")) {
				for(int j = 0; ((ViewGroup)childView).getChildCount() > j ; j++ ) {
					View container_child = ((ViewGroup)childView).getChildAt(j);
					if(container_child != null && container_child.getTag() != null && container_child.getTag().toString().equals("view_setting") && container_child instanceof ViewGroup) {
						if(context.getResources().getString(R.string.gender).equals(title)) {
							SettingViewManager.insertGenderView((ViewGroup)container_child);
							return;
						}
						else if(context.getResources().getString(R.string.region).equals(title)) {
							SettingViewManager.insertRegionView((ViewGroup)container_child);
							return;
						}
						else if(context.getResources().getString(R.string.age).equals(title)) {
							SettingViewManager.insertAgeView((ViewGroup)container_child);
							return;
						}
						else if(context.getResources().getString(R.string.preference_language_title).equals(title)) {
							SettingViewManager.insertLanguageView((ViewGroup)container_child);
							return;
						}
						else if(context.getResources().getString(R.string.interest).equals(title)) { 
							SettingViewManager.insertInterestListView((ViewGroup)container_child);
							return;
						}
						else if(context.getResources().getString(R.string.ticket).equals(title)) { 
							SettingViewManager.insertTicketView((ViewGroup)container_child);
							return;
						}
						else if(context.getResources().getString(R.string.starshop).equals(title)) { // star_shop
							SettingViewManager.insertStarShopView((ViewGroup)container_child);
							return;
						}
						else if(context.getResources().getString(R.string.sharealo).equals(title)) { 
							shareApp();
							return;
						}
					}
				}
				ViewGroup container = (ViewGroup) MainActivity._instance.findViewById(android.R.id.content);
				for(int k = 0; container.getChildCount() > k ; k++ ) {
					View container_child2 = container.getChildAt(k);
					if(container_child2 != null && container_child2.getTag() != null && container_child2.getTag().toString().equals("view_setting") && container_child2 instanceof ViewGroup) {
						if(context.getResources().getString(R.string.gender).equals(title)) {
							SettingViewManager.insertGenderView(container);
							return;
						}
						else if(context.getResources().getString(R.string.region).equals(title)) {
							SettingViewManager.insertRegionView(container);
							return;
						}
						else if(context.getResources().getString(R.string.age).equals(title)) {
							SettingViewManager.insertAgeView(container);
							return;
						}
						else if(context.getResources().getString(R.string.preference_language_title).equals(title)) {
							SettingViewManager.insertLanguageView(container);
						}
						else if(context.getResources().getString(R.string.interest).equals(title)) { 
							SettingViewManager.insertInterestListView(container);
							return;
						}
						else if(context.getResources().getString(R.string.ticket).equals(title)) { 
							SettingViewManager.insertTicketView(container);
							return;
						}
						else if(context.getResources().getString(R.string.starshop).equals(title)) { // star_shop
							SettingViewManager.insertStarShopView(container);
							return;
						}
						else if(context.getResources().getString(R.string.sharealo).equals(title)) { 
							shareApp();
							return;
						}
					}
				}
			}
		} 
		else if(MainActivity._instance.viewIndex == 4) {
			if(context.getResources().getString(R.string.gender).equals(title)) {
				SettingViewManager.insertGenderView(MainActivity._instance.moreContainerLayout);
			}
			else if(context.getResources().getString(R.string.region).equals(title)) {
				SettingViewManager.insertRegionView(MainActivity._instance.moreContainerLayout);
			}
			else if(context.getResources().getString(R.string.age).equals(title)) {
				SettingViewManager.insertAgeView(MainActivity._instance.moreContainerLayout);
			}
			else if(context.getResources().getString(R.string.preference_language_title).equals(title)) {
				SettingViewManager.insertLanguageView(MainActivity._instance.moreContainerLayout);
			}
			else if(context.getResources().getString(R.string.interest).equals(title)) {
				SettingViewManager.insertInterestListView(MainActivity._instance.moreContainerLayout);
			}
			else if(context.getResources().getString(R.string.ticket).equals(title)) {
				SettingViewManager.insertTicketView(MainActivity._instance.moreContainerLayout);
			}
			else if(context.getResources().getString(R.string.starshop).equals(title)) { // star_shop
				SettingViewManager.insertStarShopView(MainActivity._instance.moreContainerLayout);
			}
			else if(context.getResources().getString(R.string.sharealo).equals(title)) { 
				shareApp();
			}
		}
	}
	//성별 선택
	private void selectGender(int position, String title) {
		// limitTime is true when no ticket expiry is stored for gender (zero or less), and
		// otherwise is the result of DateTimeManager.isExpireDatetime on the stored time.
		boolean limitTime = false;
		long giveTime = CacheManager.getTicketExpireDatetime("gender");
		if(giveTime > 0l) {
			limitTime = DateTimeManager.isExpireDatetime(giveTime);
		}		
		else {
			limitTime = true;
		}
		// Row 0 can always be picked; any other row needs at least 5 stars or a ticket for which
		// limitTime is false, else the not-enough-star alert shows with 5.
		if(position != 0 && CommonUtil.star < 5 && limitTime) {
			AlertManager.genderNotEnoughStar(5);
		}
		else {
			// Single choice: the row with the tapped title is checked and its index saved to
			// preferences and paramListInfo; all others are unchecked.
			for(int i = 0; settingList.size() > i; i++) {
				if(settingList.get(i).getTitle().equals(title)) {
					settingList.get(i).setChecked(true);
					CacheManager.GetSharedPreference().setMatchingGender(i);
					CacheManager.paramListInfo.setGenderInfo(i);
				} 
				else {
					settingList.get(i).setChecked(false);
				}
			}
			notifyDataSetChanged();			
		}
	}
	
	//지역선택
	private void selectRegion(int position, String title) {
		boolean limitTime = false;
		// Same ticket check as for gender, under the region key.
		long giveTime = CacheManager.getTicketExpireDatetime("region");
		if(giveTime > 0l) {
			limitTime = DateTimeManager.isExpireDatetime(giveTime);
		}		
		else {
			limitTime = true;
		}
		// The first two rows (positions 0 and 1) are free; positions from 2 up need stars or a
		// valid ticket.
		if(position > 1 && CommonUtil.star < 5 && limitTime)
		{
			AlertManager.regionNotEnoughStar(5);
		}
		else {
			String mTitle = title.toLowerCase();
			JSONArray selectRegion = new JSONArray();
			// Titles containing global or local (any case) are exclusive choices; any other region
			// toggles on or off and joins a multi-selection.
			if(!mTitle.contains("global") && !mTitle.contains("local")) {
				for(int i = 0; settingList.size() > i; i++) {


					if(settingList.get(i).getTitle().equals(title)) {
						if(settingList.get(i).isChecked()) {
							settingList.get(i).setChecked(false);
							CacheManager.paramListInfo.setRegionUnSelect(i);
						}
						else {
							settingList.get(i).setChecked(true);
							// The saved name is the text before the opening parenthesis, minus the
							// character in front of it. Example: "Korea (KR)" has the parenthesis
							// at index 6, so substring(0, 5) gives "Korea"; a title with no
							// parenthesis or one at index 0 adds no name.
							int startPos = title.indexOf("(");
							if( startPos > 0) {
								selectRegion.put(title.substring(0, startPos -1));
							}
							CacheManager.paramListInfo.setRegionInfo(i);
						}
					}
					else {
						// While a normal region is toggled, exclusive rows are unchecked and every
						// other checked row adds its name, so the array lists all checked regions
						// in row order.
						String selectTitle = settingList.get(i).getTitle().toLowerCase();
						if(selectTitle.contains("global") || selectTitle.contains("local")) {
							settingList.get(i).setChecked(false);
						}
						else if(settingList.get(i).isChecked()) {
							int startPos = settingList.get(i).getTitle().indexOf("(");
							if( startPos > 0) {
								selectRegion.put(settingList.get(i).getTitle().substring(0, startPos -1));
							}
						}
					}
				}
			}
			else {
				// An exclusive pick unchecks all other rows and saves only its own name.
				for(int i = 0; settingList.size() > i; i++) {
					if(settingList.get(i).getTitle().equals(title)) {
						settingList.get(i).setChecked(true);
						int startPos = title.indexOf("(");
						if( startPos > 0) {
							selectRegion.put(title.substring(0, startPos -1));
						}
						CacheManager.paramListInfo.setRegionInfo(i);
					}
					else {
						settingList.get(i).setChecked(false);
					}
				}
			}
	
			// An empty selection, for example after unchecking the last region, falls back to
			// checking row 0 and saving row 0's name, cut the same way.
			if(selectRegion.length() > 0) {
				CacheManager.GetSharedPreference().setMatchingRegion(selectRegion.toString());
			}
			else {
				settingList.get(0).setChecked(true);
				CacheManager.paramListInfo.setRegionInfo(0);
				int startPos = settingList.get(0).getTitle().indexOf("(");
				selectRegion.put(settingList.get(0).getTitle().substring(0, startPos -1));
				CacheManager.GetSharedPreference().setMatchingRegion(selectRegion.toString());
			}
			notifyDataSetChanged();			
		}
	}
	
	//나이 선택
	private void selectAge(int position, String title) {
		boolean limitTime = false;
		long giveTime = CacheManager.getTicketExpireDatetime("age");
		if(giveTime > 0l) {
			limitTime = DateTimeManager.isExpireDatetime(giveTime);
		}		
		else {
			limitTime = true;
		}
		if(position != 0 && CommonUtil.star < 5 && limitTime)
		{
			AlertManager.ageNotEnoughStar(5);
		}
		else {
			for(int i = 0; settingList.size() > i; i++) {
				if(settingList.get(i).getTitle().equals(title)) {
					settingList.get(i).setChecked(true);
					CacheManager.GetSharedPreference().setMatchingAge(i);
					CacheManager.paramListInfo.setAgeInfo(i);
				} 
				else {
					settingList.get(i).setChecked(false);
				}
			}
			notifyDataSetChanged();			
		}
	}
	
	//언어 선택
	private void selectLanguage(int position, String title) {
		boolean limitTime = false;
		// Same ticket check as for the other filters, under the language key.
		long giveTime = CacheManager.getTicketExpireDatetime("language");
		if(giveTime > 0l) {
			limitTime = DateTimeManager.isExpireDatetime(giveTime);
		}		
		else {
			limitTime = true;
		}
		// Only row 0 is free here; every later position is gated by stars or a ticket.
		if(position > 0 && CommonUtil.star < 5 && limitTime)
		{
			AlertManager.languageNotEnoughStar(5);
		}
		else {
			String mTitle = title.toLowerCase();
			JSONArray selectLanguage = new JSONArray();
			// Only titles containing global are exclusive for languages; local has no special
			// meaning here, unlike regions.
			if(mTitle.contains("global")) {
				for(int i = 0; settingList.size() > i; i++) {
					if(settingList.get(i).getTitle().equals(title)) {
						settingList.get(i).setChecked(true);
						int startPos = title.indexOf("(");
						if( startPos > 0) {
							selectLanguage.put(title.substring(0, startPos -1));
						}
						CacheManager.paramListInfo.setLanguageInfo(i);
					}
					else {
						settingList.get(i).setChecked(false);
					}
				}
			}
			else {
				// Other languages toggle; in the same pass, each checked row that was not tapped
				// adds its name, and global rows are unchecked.
				for(int i = 0; settingList.size() > i; i++) {
					if(settingList.get(i).getTitle().equals(title)) {
						if(settingList.get(i).isChecked()) {
							settingList.get(i).setChecked(false);
							CacheManager.paramListInfo.setLanguageUnSelect(i);
						}
						else {
							settingList.get(i).setChecked(true);
							int startPos = title.indexOf("(");
							if( startPos > 0) {
								selectLanguage.put(title.substring(0, startPos -1));
							}
							CacheManager.paramListInfo.setLanguageInfo(i);
						}
						
					}
					else {
						if(settingList.get(i).getTitle().toLowerCase().contains("global")) {
							settingList.get(i).setChecked(false);
						}
						else if(settingList.get(i).isChecked()) {
							int startPos = settingList.get(i).getTitle().indexOf("(");
							if( startPos > 0) {
								selectLanguage.put(settingList.get(i).getTitle().substring(0, startPos -1));
							}
						}
					}
				}
			}
			// As with regions, an empty result checks row 0 again and saves its name.
			if(selectLanguage.length() > 0) {
				CacheManager.GetSharedPreference().setMatchingLanguage(selectLanguage.toString());
			}
			else {
				settingList.get(0).setChecked(true);
				CacheManager.paramListInfo.setLanguageInfo(0);
				int startPos = settingList.get(0).getTitle().indexOf("(");
				selectLanguage.put(settingList.get(0).getTitle().substring(0, startPos -1));
				CacheManager.GetSharedPreference().setMatchingLanguage(selectLanguage.toString());
			}
			notifyDataSetChanged();
		}
		
	}
	
	/**
	 * Moves a recommended interest into the user's saved interests when allowed, then removes it
	 * from this list.
	 */
	private void addInterest(String title) {
		boolean limitTime = false;
		long giveTime = CacheManager.getTicketExpireDatetime("interest");
		if(giveTime > 0l) {
			limitTime = DateTimeManager.isExpireDatetime(giveTime);
		}		
		else {
			limitTime = true;
		}
		// The inverse of the other gates: allowed with at least 5 stars or when limitTime is false
		// for the interest ticket.
		if(CommonUtil.star >= 5 || !limitTime) {
			for(int i = 0; settingList.size() > i; i++) {
				if(settingList.get(i).getTitle().equals(title)) {
					// A cap of 20 saved interests: at 20 or more, a toast is shown if the activity
					// exists, and the method returns before touching the list or redrawing.
					if(CacheManager.interestInfoList != null && CacheManager.interestInfoList.size() >= 20) {
						if(MainActivity._instance != null)	
							ToastManager.ToastType1(MainActivity._instance, -1, CommonUtil.getString(R.string.over_interest_count));
						return;
					} else {
						if(CacheManager.interestInfoList != null) {
							// The whole saved list is serialized with Gson and written to
							// preferences after each add, so the stored JSON always matches the
							// in-memory list.
							CacheManager.interestInfoList.add(new InterestInfo(settingList.get(i).getTitle(), true));
					        Gson gson = new Gson();
					        String str = gson.toJson(CacheManager.interestInfoList);
					        CacheManager.GetSharedPreference().setInterest(str);
						} else {
							if(CacheManager.interestInfoList == null) {
								CacheManager.interestInfoList = new ArrayList<InterestInfo>();
							}
							CacheManager.interestInfoList.add(new InterestInfo(settingList.get(i).getTitle(), true));
					        Gson gson = new Gson();
					        String str = gson.toJson(CacheManager.interestInfoList);
					        CacheManager.GetSharedPreference().setInterest(str);
						}
						
						// Other screens showing the saved interests are told about the new one
						// before the row leaves this adapter.
						UIRefreshManager.refreshInterestList(settingList.get(i).getTitle(), true);	
						// Removing by index and breaking at once keeps the loop from reading
						// shifted indices.
						settingList.remove(i);
						break;
					}
				}
			}
			notifyDataSetChanged();	
		}
		else {
			
			AlertManager.interestNotEnoughStar(5);
		}
		
	}
	
	//더보기 클릭
	private void handleMoreClick(String title) {
		// Nothing happens when MainActivity._instance is null; otherwise the tapped title is
		// matched against the more-menu string resources.
		if(MainActivity._instance != null) {
			if(context.getResources().getString(R.string.chat_setting_title).equals(title)) { // chat_setting_title
				SettingViewManager.insertChatSetting(MainActivity._instance.moreContainerLayout);
			}
			else if(context.getResources().getString(R.string.setting).equals(title)) { 
				SettingViewManager.insertReadySettingView(MainActivity._instance.moreContainerLayout);
			}
			else if(context.getResources().getString(R.string.profile).equals(title)) { 
				SettingViewManager.insertProfileView(MainActivity._instance.moreContainerLayout);
			}
			else if(context.getResources().getString(R.string.starshop).equals(title)) { // star_shop
				SettingViewManager.insertStarShopView(MainActivity._instance.moreContainerLayout);
			}
			else if(context.getResources().getString(R.string.directcall_head).equals(title)) { // 다이렉트콜
				SettingViewManager.insertDirectCallNumber(MainActivity._instance.moreContainerLayout);
			}
			else if(context.getResources().getString(R.string.invite_reward).equals(title)) {
				MainViewManager.insertFriendInvite();
			}
			else if(context.getResources().getString(R.string.allow_screenshot).equals(title)) {
				// Toggles the screenshot permission, saves 1 or 0, and sends on or off to the
				// server; the loading overlay is shown before the request is made.
				String type = "";
				for(int i = 0; settingList.size() > i; i++) {
					if(settingList.get(i).getTitle().equals(title)) {
						if(settingList.get(i).isChecked()) {
							settingList.get(i).setChecked(false);
							CacheManager.GetSharedPreference().setScreenShotAllow(0);
							type = "off";
						}
						else {
							settingList.get(i).setChecked(true);
							CacheManager.GetSharedPreference().setScreenShotAllow(1);
							type = "on";
						}
						break;
					}
				}
				notifyDataSetChanged();			
				
				MainActivity._instance.loadingLayout.setVisibility(View.VISIBLE);

				String allowScreenshotServiceUrl = RequestParameterInfo.getAllowScreenshot(type);
				if(allowScreenshotServiceUrl != null && allowScreenshotServiceUrl.length() > 0) {					
					RestApiClient.requestHttpGetJSONObject(allowScreenshotServiceUrl, "allowscreenshot", 0);
				}
			}
			else if(context.getResources().getString(R.string.notification).equals(title)) { //notification_setting 
				// Toggles notifications locally, saving 1 or 0, with no server call.
				for(int i = 0; settingList.size() > i; i++) {
					if(settingList.get(i).getTitle().equals(title)) {
						if(settingList.get(i).isChecked()) {
							settingList.get(i).setChecked(false);
							CacheManager.GetSharedPreference().setNotification(0);
						}
						else {
							settingList.get(i).setChecked(true);
							CacheManager.GetSharedPreference().setNotification(1);
						}						
						break;
					}
				}
				notifyDataSetChanged();	
			}
			else if(context.getResources().getString(R.string.sharealo).equals(title)) { 
				shareApp();
			}
			else if(context.getResources().getString(R.string.reviews).equals(title)) { // reviews
				// Opens the store listing for this package through a market URI with ACTION_VIEW.
				MainActivity._instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+ MainActivity._instance.getPackageName())));
			}
			else if(context.getResources().getString(R.string.support).equals(title)) { // support
				// The support page opens inside moreContainerLayout, not in an outside browser.
				SettingViewManager.insertSupport(MainActivity._instance.moreContainerLayout, "http://support.app.example/");
			}
			else if(context.getResources().getString(R.string.signout).equals(title)) { 
				// Sign-out asks for confirmation first; the request is sent only from the positive
				// button.
				if(MainActivity._instance != null) {
					// The second argument is passed to AlertDialog.Builder as its theme value.
					final AlertDialog.Builder alertDialogBuilder =
						new AlertDialog.Builder(MainActivity._instance, 2);

					alertDialogBuilder
						.setTitle(R.string.popup_notice)
						.setMessage(R.string.signoutnoti)
						.setCancelable(true)
						.setNegativeButton(R.string.popup_cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								// Clearing the shared reference on both buttons lets
								// CacheManager.alertDialog mark whether a dialog is showing.
								CacheManager.alertDialog = null;
							}
						})
						.setPositiveButton(R.string.popup_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// The activity is checked again because it may be gone by the time
								// the user answers; the keyboard is hidden and the loading overlay
								// shown before the request.
								if(MainActivity._instance != null) {
									CommonUtil.keyboardHide(MainActivity._instance);
									MainActivity._instance.loadingLayout.setVisibility(View.VISIBLE);
									String signoutServiceUrl = RequestParameterInfo.getSignOutInfo();
									if(signoutServiceUrl != null && signoutServiceUrl.length() > 0) {							
										RestApiClient.requestHttpGetJSONObject(signoutServiceUrl, "signout", 0);
									}									
								}
								dialog.dismiss();
								CacheManager.alertDialog = null;
							}
						});

						// The dialog is kept in CacheManager so that other code can reach the open
						// dialog.
						CacheManager.alertDialog = alertDialogBuilder.create();
						if(CacheManager.alertDialog != null)
							CacheManager.alertDialog.show();
				}
			}
		}
	}
	
	//대화설정 클릭
	private void handleDiscoverClick(String title) {
		// Video and photo discovery are one radio pair: the row with each resource title is
		// checked only when it was the tapped one, and the choice is saved and sent to
		// changeChatMode.
		if(context.getResources().getString(R.string.video_discover).equals(title) || context.getResources().getString(R.string.photo_discover).equals(title)) {
			for(int i = 0; settingList.size() > i; i++) {
				// Rows are found by resource text, not by the tapped index, so both rows of the
				// pair update however they are ordered.
				if(settingList.get(i).getTitle().equals(context.getResources().getString(R.string.video_discover)) ) {
					if(context.getResources().getString(R.string.video_discover).equals(title)) {
						CacheManager.GetSharedPreference().setIsPhotoChat(false);
						settingList.get(i).setChecked(true);
						UIRefreshManager.changeChatMode(false);
					}
					else {
						settingList.get(i).setChecked(false);
					}
				} 
				else if(settingList.get(i).getTitle().equals(context.getResources().getString(R.string.photo_discover)) ) {
					if(context.getResources().getString(R.string.photo_discover).equals(title)) {
						CacheManager.GetSharedPreference().setIsPhotoChat(true);
						settingList.get(i).setChecked(true);
						UIRefreshManager.changeChatMode(true);
					} else {
						settingList.get(i).setChecked(false);
					}
				}
			}
			notifyDataSetChanged();			
		} 
		else if(context.getResources().getString(R.string.auto_discover).equals(title)) {
			for(int i = 0; settingList.size() > i; i++) {
				if(settingList.get(i).getTitle().equals(title)) {
					if(settingList.get(i).isChecked()) {
						settingList.get(i).setChecked(false);
						CacheManager.GetSharedPreference().setAutoDiscover(false);
					}
					else {
						settingList.get(i).setChecked(true);
						CacheManager.GetSharedPreference().setAutoDiscover(true);
					}
					break;
				}
			}
			notifyDataSetChanged();			
		} 
		else if(context.getResources().getString(R.string.allow_screenshot).equals(title)) {
			String type = "";
			for(int i = 0; settingList.size() > i; i++) {
				if(settingList.get(i).getTitle().equals(title)) {
					if(settingList.get(i).isChecked()) {
						settingList.get(i).setChecked(false);
						CacheManager.GetSharedPreference().setScreenShotAllow(0);
						type = "off";
					}
					else {
						settingList.get(i).setChecked(true);
						CacheManager.GetSharedPreference().setScreenShotAllow(1);
						type = "on";
					}
					break;
				}
			}
			notifyDataSetChanged();			
			
			MainActivity._instance.loadingLayout.setVisibility(View.VISIBLE);

			String allowScreenshotServiceUrl = RequestParameterInfo.getAllowScreenshot(type);
			if(allowScreenshotServiceUrl != null && allowScreenshotServiceUrl.length() > 0) {					
				RestApiClient.requestHttpGetJSONObject(allowScreenshotServiceUrl, "allowscreenshot", 0);
			}
		}
		else if(context.getResources().getString(R.string.Photo_Video_View).equals(title) || context.getResources().getString(R.string.Video_View).equals(title) ||
				context.getResources().getString(R.string.Photo_View).equals(title)) {
			// Three-way radio for the thumbnail mode: Photo_Video_View saves 0, Video_View 1,
			// Photo_View 2, and the same number goes to UIRefreshManager.thumbnailVideoMode.
			for(int i = 0; settingList.size() > i; i++) {
				if(settingList.get(i).getTitle().equals(context.getResources().getString(R.string.Photo_Video_View)) ) {
					if(context.getResources().getString(R.string.Photo_Video_View).equals(title)) {
						CacheManager.GetSharedPreference().setThumbnailVideo(0);
						settingList.get(i).setChecked(true);
						UIRefreshManager.thumbnailVideoMode(0);
					}
					else {
						settingList.get(i).setChecked(false);
					}
				}else if(settingList.get(i).getTitle().equals(context.getResources().getString(R.string.Video_View)) ) {
					if(context.getResources().getString(R.string.Video_View).equals(title)) {
						CacheManager.GetSharedPreference().setThumbnailVideo(1);
						settingList.get(i).setChecked(true);
						UIRefreshManager.thumbnailVideoMode(1);
					}
					else {
						settingList.get(i).setChecked(false);
					}
				}else if(settingList.get(i).getTitle().equals(context.getResources().getString(R.string.Photo_View))) {
					if(context.getResources().getString(R.string.Photo_View).equals(title)) {
						CacheManager.GetSharedPreference().setThumbnailVideo(2);
						settingList.get(i).setChecked(true);
						UIRefreshManager.thumbnailVideoMode(2);	
					}
					else {
						settingList.get(i).setChecked(false);
					}
				}
			}
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Sets the screenshot row's checked state from outside without calling notifyDataSetChanged,
	 * so the row shows the new state only after the caller or a later bind redraws it.
	 */
	public void setAllowScreenshot(boolean value) {
		for(int i = 0; settingList.size() > i; i++) {
			if(settingList.get(i).getTitle().equals(context.getResources().getString(R.string.allow_screenshot))) {
				settingList.get(i).setChecked(value);
				break;
			}
		}
		
	}
	
	//공유하기 
	private void shareApp() {	
		
		// Builds a plain-text ACTION_SEND intent and shows the system chooser titled with the
		// sharealo string.
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, MainActivity._instance.getResources().getText(R.string.sharealotitle));
		// The store address is built from the package name and fills the format placeholder in the
		// sharealocontent string.
		sendIntent.putExtra(Intent.EXTRA_TEXT, String.format(MainActivity._instance.getResources().getText(R.string.sharealocontent).toString(),
				"http://play.google.com/store/apps/details?id="+MainActivity._instance.getPackageName()));
		// An image URI is also attached as EXTRA_STREAM, even though the intent type stays
		// text/plain.
		sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("https://media.example/share_posting_image.png"));
		sendIntent.setType("text/plain");
		MainActivity._instance.startActivity(Intent.createChooser(sendIntent, MainActivity._instance.getResources().getText(R.string.sharealo)));
	}
}
