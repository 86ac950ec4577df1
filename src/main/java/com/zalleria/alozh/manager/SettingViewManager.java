/*
 * Builds the app's settings, interest, shop, profile, direct-call, support-page and chat-setting
 * screens. Each screen is inflated from a layout and appended to a parent view group supplied by
 * the caller. Every method is static and gets its inflater, resources and back handling from
 * MainActivity._instance, and its data from CacheManager's cached parameter lists, shop lists,
 * interest list and shared-preference store. Each screen's root view carries a string tag such as
 * "view_region"; the support screen's back handler uses its own tag to find and remove its view.
 * List screens become SettingInfo rows handed to an adapter, and SettingArrayAdapter also gets a
 * TypeSetting naming the screen it serves. When cached data is stale or absent, or when the user
 * edits profile fields, the code sends a RestApiClient request under a string key instead of
 * building rows from local data.
 */
package com.zalleria.alozh.manager;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.StringSignature;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalleria.alozh.MainActivity;
import com.zalleria.alozh.R;
import com.zalleria.alozh.adapter.InterestArrayAdapter;
import com.zalleria.alozh.adapter.SettingArrayAdapter;
import com.zalleria.alozh.adapter.SettingArrayAdapter.TypeSetting;
import com.zalleria.alozh.adapter.StarArrayAdapter;
import com.zalleria.alozh.adapter.TicketArrayAdapter;
import com.zalleria.alozh.common.CircleButton;
import com.zalleria.alozh.common.CommonWebViewClient;
import com.zalleria.alozh.model.InterestInfo;
import com.zalleria.alozh.model.ParamInfo;
import com.zalleria.alozh.model.SettingInfo;
import com.zalleria.alozh.model.SettingInfo.TypeEvent;
import com.zalleria.alozh.model.SettingInfo.TypeView;
import com.zalleria.alozh.model.ShopInfo;
import com.zalleria.alozh.model.TicketInfo;
import com.zalleria.alozh.network.RequestParameterInfo;
import com.zalleria.alozh.network.RequestParameterInfo.TypeShop;
import com.zalleria.alozh.network.RestApiClient;
import com.zalleria.alozh.util.CommonUtil;
import com.zalleria.alozh.util.FacebookController;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Holds only static screen builders and no fields, so all state they read or change lives in
 * MainActivity._instance and CacheManager.
 */
public class SettingViewManager {

	/**
	 * Does nothing when MainActivity._instance is null. Otherwise it logs a "view/preference"
	 * analytics event and appends the top-level preference menu.
	 */
	public static void insertReadySettingView(ViewGroup parentLayout) {
		
		if(MainActivity._instance != null) {
        	MainActivity._instance.sendEventAnalytics(MainActivity.class.getSimpleName(), "view", "preference");
		
			LayoutInflater inflater = MainActivity._instance.getLayoutInflater();
		    View vLayout = inflater.inflate(R.layout.view_setting,null);
		    
		    // The tag lets code that walks the container's children pick out this screen among the
		    // stacked views.
		    vLayout.setTag("view_setting");
		    
		    ImageButton backButton;
		    backButton = (ImageButton)vLayout.findViewById(R.id.back);  
			// Back is delegated to the activity's onBackPressed, so this method never removes its
			// own view.
			backButton.setOnClickListener(new OnClickListener()  {  
	            @Override
	            public void onClick(View v)  { 
					MainActivity._instance.onBackPressed();
	            }  
			});
		      
			ListView lvLayout = (ListView)vLayout.findViewById(R.id.listview);
			ArrayList<SettingInfo> settingList = new ArrayList<SettingInfo>();
	
			SettingInfo setting = null;
			// Seven fixed titles. Their order becomes the row positions that the
			// READY_ENCOUNTER_TOP adapter receives, so reordering this array changes what each
			// position means to the adapter.
			CharSequence[] settingTitles = {CommonUtil.getString(R.string.gender),
											CommonUtil.getString(R.string.region),
											CommonUtil.getString(R.string.age),
											CommonUtil.getString(R.string.preference_language_title),
											CommonUtil.getString(R.string.interest),
											CommonUtil.getString(R.string.ticket),
											CommonUtil.getString(R.string.sharealo)
											}; 
			 // Every top-level row is built the same way, as a VIEW event shown with an arrow,
			 // because each one only leads on to a sub-screen.
			 for (int i = 0; settingTitles.length > i; i++) {
				 setting = new SettingInfo();
				 setting.setTitle(settingTitles[i].toString());
				 setting.setEventType( TypeEvent.VIEW);
				 setting.setViewType(TypeView.ARROW);
				 settingList.add(setting);
			 }
			
			// The TypeSetting value tells the shared adapter which screen's rows it is drawing and
			// handling.
			SettingArrayAdapter adapter = new SettingArrayAdapter(MainActivity._instance, R.layout.view_setting_row, settingList, TypeSetting.READY_ENCOUNTER_TOP);
			lvLayout.setAdapter(adapter);
			parentLayout.addView(vLayout);
		}
	}
	
	/**
	 * Unlike insertReadySettingView, this method does not check MainActivity._instance, so it must
	 * only be called while the activity exists.
	 */
	public static void insertGenderView(ViewGroup parentLayout) {
		
		LayoutInflater inflater = MainActivity._instance.getLayoutInflater();
	    View vLayout = inflater.inflate(R.layout.view_setting,null);
	    
	    vLayout.setTag("view_gender");
	    
	    TextView titleText = (TextView)vLayout.findViewById(R.id.title);
	    titleText.setText(CommonUtil.getString(R.string.gender));

	    ImageButton backButton;
	    backButton = (ImageButton)vLayout.findViewById(R.id.back);  
		backButton.setOnClickListener(new OnClickListener()  {  
            @Override
            public void onClick(View v)  { 
				MainActivity._instance.onBackPressed();
            }  
		});
	      
		ListView lvLayout = (ListView)vLayout.findViewById(R.id.listview);
		ArrayList<SettingInfo> settingList = new ArrayList<SettingInfo>();

		SettingInfo setting;
		
		// 1.read info
		int matchingGender = CacheManager.GetSharedPreference().getMatchingGender();
		
		// Rows come only from the cached gender parameter list. If paramListInfo is null or that
		// list is empty, the adapter gets an empty list and the screen shows no choices.
		if(CacheManager.paramListInfo != null && CacheManager.paramListInfo.getGender().size() > 0) {
			
        	for(int i=0; i < CacheManager.paramListInfo.getGender().size(); i++) {
    			ParamInfo pm = CacheManager.paramListInfo.getGender().get(i);
    			setting = new SettingInfo();
    			setting.setTitle(pm.getDisplay());
    			setting.setEventType( TypeEvent.VIEW);
    			setting.setViewType(TypeView.RADIO);
    			
    			// The stored gender is a row position. For example, a stored 1 checks the second
    			// row, and a value outside 0..size-1 leaves every row unchecked.
    			if(matchingGender == i) {
    				setting.setChecked(true);
    			}
    			
    			settingList.add(setting);
    		}   		
		}
		
		// The READY_ENCOUNTER_GENDER adapter receives the same rows built above, in the cache's
		// order.
		SettingArrayAdapter adapter = new SettingArrayAdapter(MainActivity._instance, R.layout.view_setting_row, settingList, TypeSetting.READY_ENCOUNTER_GENDER);
		lvLayout.setAdapter(adapter);
      
		parentLayout.addView(vLayout);
	}

	/**
	 * Region rows mix radio and checkbox types. Which rows start checked comes from a JSON array
	 * of region names kept in shared preferences.
	 */
	public static void insertRegionView(ViewGroup parentLayout) {
		
		LayoutInflater inflater = MainActivity._instance.getLayoutInflater();
	    View vLayout = inflater.inflate(R.layout.view_setting,null);
	   
	    vLayout.setTag("view_region");
	    
	    TextView titleText = (TextView)vLayout.findViewById(R.id.title);
	    titleText.setText(CommonUtil.getString(R.string.region));
	    
	    ImageButton backButton;
	    backButton = (ImageButton)vLayout.findViewById(R.id.back);  
		backButton.setOnClickListener(new OnClickListener()  {  
            @Override
            public void onClick(View v)  { 
				MainActivity._instance.onBackPressed();
            }  
		});
	      
		ListView lvLayout = (ListView)vLayout.findViewById(R.id.listview);
		ArrayList<SettingInfo> settingList = new ArrayList<SettingInfo>();

		SettingInfo setting;
		
		// 1.read info
		String matchingRegion = CacheManager.GetSharedPreference().getMatchingRegion();
		
		if(CacheManager.paramListInfo != null && CacheManager.paramListInfo.getRegion().size() > 0) {
        	for(int i=0; i < CacheManager.paramListInfo.getRegion().size(); i++) {
    			ParamInfo pm = CacheManager.paramListInfo.getRegion().get(i);
    			setting = new SettingInfo();
    			setting.setTitle(pm.getDisplay());
    			setting.setEventType(TypeEvent.VIEW);
    			
    			// Rows whose type is "global" or "local" are single-choice radios; every other
    			// region type is a checkbox that can be combined with others.
    			if(pm.getType().equals("global") || pm.getType().equals("local")) {
    				setting.setViewType(TypeView.RADIO);
    			} else {
    				setting.setViewType(TypeView.CHECKBOX);
    			}

    			
    			// The match key is the display text before the " (" suffix. substring(0,
    			// openPosition - 1) also drops the character just before "(". For example, "Asia
    			// (12)" has "(" at index 5 and gives the key "Asia".
    			int openPosition = pm.getDisplay().indexOf("(");
    			
    			// The stored list is used only when it is non-empty and the display text has a "("
    			// after its first character. Otherwise the else branch runs and checks only the
    			// global row.
    			if(matchingRegion != null && matchingRegion.length() > 0 && openPosition > 0 ) {
        			try {
						// The stored JSON is parsed again for each row. A JSONException is only
						// printed, and that row stays unchecked.
						JSONArray regionArray = new JSONArray(matchingRegion);
						
						if(regionArray != null) {
								for(int j=0; j < regionArray.length(); j++) {
									// JSONArray.get returns an Object, so a row matches only when
									// the array element is a string equal to the key.
									if(pm.getDisplay().substring(0, openPosition - 1).equals(regionArray.get(j))) {
										setting.setChecked(true);
									break;
								}
							}
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
    			} else {
    				// This branch also covers a row whose display lacks "(" while a stored list
    				// exists. Such a "global" row is then checked by default even if the stored
    				// list does not name it.
    				if(pm.getType().equals("global")) {
    					setting.setChecked(true);
    				}
    			}
    			
    			settingList.add(setting);
    		}   		
		}
		
		// The READY_ENCOUNTER_REGION adapter receives these rows with their initial checked
		// states.
		SettingArrayAdapter adapter = new SettingArrayAdapter(MainActivity._instance, R.layout.view_setting_row, settingList, TypeSetting.READY_ENCOUNTER_REGION);
		lvLayout.setAdapter(adapter);
		parentLayout.addView(vLayout);
		
	}
	
	/**
	 * Builds the age picker with the same steps as insertGenderView, but reads the stored age
	 * instead of the stored gender.
	 */
	public static void insertAgeView(ViewGroup parentLayout) {
		
		LayoutInflater inflater = MainActivity._instance.getLayoutInflater();
	    View vLayout = inflater.inflate(R.layout.view_setting,null);
	    
	    vLayout.setTag("view_age");
	    
	    TextView titleText = (TextView)vLayout.findViewById(R.id.title);
	    titleText.setText(CommonUtil.getString(R.string.age));

	    ImageButton backButton;
	    backButton = (ImageButton)vLayout.findViewById(R.id.back);  
		backButton.setOnClickListener(new OnClickListener()  {  
            @Override
            public void onClick(View v)  { 
				MainActivity._instance.onBackPressed();
            }  
		});
	      
		ListView lvLayout = (ListView)vLayout.findViewById(R.id.listview);
		ArrayList<SettingInfo> settingList = new ArrayList<SettingInfo>();

		SettingInfo setting;
		
		// 1.read info
		int matchingAge = CacheManager.GetSharedPreference().getMatchingAge();
		
		// The stored age is a position in paramListInfo's age list, as with gender. Like the
		// other pickers, this one shows no rows while paramListInfo is not loaded.
		if(CacheManager.paramListInfo != null && CacheManager.paramListInfo.getAge().size() > 0) {
        	for(int i=0; i < CacheManager.paramListInfo.getAge().size(); i++) {
    			ParamInfo pm = CacheManager.paramListInfo.getAge().get(i);
    			setting = new SettingInfo();
    			setting.setTitle(pm.getDisplay());
    			setting.setEventType( TypeEvent.VIEW);
    			setting.setViewType(TypeView.RADIO);
    			
    			// For example, a stored age of 2 checks the third row; a value outside the list's
    			// range leaves every row unchecked.
    			if(matchingAge == i) {
    				setting.setChecked(true);
    			}
    			
    			settingList.add(setting);
    		}   		
		}
		
		// The READY_ENCOUNTER_AGE adapter receives these rows.
		SettingArrayAdapter adapter = new SettingArrayAdapter(MainActivity._instance, R.layout.view_setting_row, settingList, TypeSetting.READY_ENCOUNTER_AGE);
		lvLayout.setAdapter(adapter);
      
		parentLayout.addView(vLayout);
	}

	/**
	 * Builds the language picker like insertRegionView, with one difference: only the "global" row
	 * is a radio here, and "local" rows become checkboxes.
	 */
	public static void insertLanguageView(ViewGroup parentLayout) {
		
		LayoutInflater inflater = MainActivity._instance.getLayoutInflater();
	    View vLayout = inflater.inflate(R.layout.view_setting,null);
	    
	    vLayout.setTag("view_language");
	    
	    TextView titleText = (TextView)vLayout.findViewById(R.id.title);
	    titleText.setText(CommonUtil.getString(R.string.preference_language_title));
	    
	    ImageButton backButton;
	    backButton = (ImageButton)vLayout.findViewById(R.id.back);  
		backButton.setOnClickListener(new OnClickListener()  {  
            @Override
            public void onClick(View v)  { 
				MainActivity._instance.onBackPressed();
            }  
		});
	      
		ListView lvLayout = (ListView)vLayout.findViewById(R.id.listview);
		ArrayList<SettingInfo> settingList = new ArrayList<SettingInfo>();

		SettingInfo setting;
		
		// 1.read info
		String matchingLangauge = CacheManager.GetSharedPreference().getMatchingLanguage();
		
		// With no cached parameter list, or an empty language list, the screen opens with no rows.
		if(CacheManager.paramListInfo != null && CacheManager.paramListInfo.getLanguage().size() > 0) 
		{
        	for(int i=0; i < CacheManager.paramListInfo.getLanguage().size(); i++) {
    			ParamInfo pm = CacheManager.paramListInfo.getLanguage().get(i);
    			setting = new SettingInfo();
    			setting.setTitle(pm.getDisplay());
    			setting.setEventType( TypeEvent.VIEW);
    			if(pm.getType().equals("global")) {
    				setting.setViewType(TypeView.RADIO);
    			} else {
    				setting.setViewType(TypeView.CHECKBOX);
    			}
    			
    			int openPosition = pm.getDisplay().indexOf("(");
    			
    			// Same rule as regions: a non-empty stored JSON list and a display containing "("
    			// after its first character. Otherwise only the global row starts checked.
    			if(matchingLangauge != null && matchingLangauge.length() > 0 && openPosition > 0) {
        			try {
						JSONArray languageArray = new JSONArray(matchingLangauge);
						
						if(languageArray != null) {
								for(int j=0; j < languageArray.length(); j++) {
									// For example, a display of "English (40)" gives the key
									// "English", which must appear as a string in the stored
									// array.
									if(pm.getDisplay().substring(0, openPosition - 1).equals(languageArray.get(j))) {
										setting.setChecked(true);
									break;
								}
							}
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
    			} else {
    				if(pm.getType().equals("global")) {
    					setting.setChecked(true);
    				}
    			}
    			
    			settingList.add(setting);
    		}   		
		}
		
		// The READY_ENCOUNTER_LANGUAGE adapter receives these rows.
		SettingArrayAdapter adapter = new SettingArrayAdapter(MainActivity._instance, R.layout.view_setting_row, settingList, TypeSetting.READY_ENCOUNTER_LANGUAGE);
		lvLayout.setAdapter(adapter);
		parentLayout.addView(vLayout);
	}

	/**
	 * Builds the add-interest screen: a single-line input, an add button gated by stars or a
	 * ticket, and a list of recommended interests the user has not chosen yet. The keyboard is
	 * hidden first so it does not stay open over the new screen.
	 */
	public static void insertInterestView(ViewGroup parentLayout) {
		
		CommonUtil.keyboardHide(MainActivity._instance);	
		
		LayoutInflater inflater = MainActivity._instance.getLayoutInflater();
		final View vLayout = inflater.inflate(R.layout.view_interest,null);
		vLayout.setTag("view_interest");
		
		TextView titleText = (TextView)vLayout.findViewById(R.id.title);
		titleText.setText(CommonUtil.getString(R.string.interest));

		ImageButton backButton;
		backButton = (ImageButton)vLayout.findViewById(R.id.back);  
	    backButton.setOnClickListener(new OnClickListener()  {  
	        @Override
	        public void onClick(View v)  { 
			    CommonUtil.keyboardHide(MainActivity._instance);
				MainActivity._instance.onBackPressed();
	        }  
		});
		
		final EditText interestEdit = (EditText)vLayout.findViewById(R.id.interest);
		// Keeps the field to one line by saving the text before each edit and restoring it when
		// the edit leaves more than one line.
		interestEdit.addTextChangedListener(new TextWatcher() {
			private String _prevString = "";
			
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
			
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) 
			{
				_prevString = s.toString();
			}
			
			
			public void afterTextChanged(Editable s) 
			{
				// The check uses the field's reported line count, so it reacts to any edit that
				// yields a second line, not just to a typed newline.
				if(interestEdit.getLineCount() > 1) 
				{ 
					// After restoring, the cursor moves to the end so the user keeps typing after
					// the restored text.
					interestEdit.setText(_prevString);
					interestEdit.setSelection(interestEdit.length());
				}
			}
        });
		
		// Button Add Listener
		Button btnAdd = (Button)vLayout.findViewById(R.id.add_btn);
		// Removing the transformation method shows the button label exactly as written instead of
		// in the button's default text transformation.
		btnAdd.setTransformationMethod(null);
		btnAdd.setOnClickListener(new OnClickListener()  {
			@Override
			public void onClick(View view)  { 
				// Clicking with an empty field does nothing at all. Whitespace-only input is
				// handled below with a toast.
				if(interestEdit.getText() != null && interestEdit.getText().toString().length() > 0) {
					String interestStr = interestEdit.getText().toString();	
					String trimedString = interestStr.trim();
					
					if(trimedString == null || trimedString.length() == 0) {
						ToastManager.ToastType1(MainActivity._instance, -1, CommonUtil.getString(R.string.inputinterestagain));
						return;
					}
					
					// check interest star
					long createdDatetimeInterestTicket = CacheManager.getTicketExpireDatetime("interest");
					boolean boolExpire = false;
					if(createdDatetimeInterestTicket > 0) {
						boolExpire = DateTimeManager.isExpireDatetime(createdDatetimeInterestTicket);
					} else {
						boolExpire = true;
					}
					
					// Adding needs either at least 5 stars or an unexpired interest ticket. For
					// example, 3 stars with a valid ticket proceeds, while 3 stars with no ticket
					// shows the not-enough-star alert for 5 and stops. No stars are deducted here.
					if(CommonUtil.star < 5 &&
						boolExpire) {
						AlertManager.interestNotEnoughStar(5);
						return;
					}
					
					// interest count check
					if(CacheManager.interestInfoList != null && CacheManager.interestInfoList.size() >= 20) {
						ToastManager.ToastType1(MainActivity._instance, -1, CommonUtil.getString(R.string.over_interest_count));
						return;
					}
					
					// Duplicates are detected case-insensitively against the raw input. For
					// example, an existing "Music" rejects "music". The original, untrimmed text
					// is what gets stored.
					String compareKey = interestStr.toLowerCase();
					
					// The shared list is created on the first add if nothing has loaded it yet.
					if(CacheManager.interestInfoList == null) {
						CacheManager.interestInfoList = new ArrayList<InterestInfo>();
					}
					
					if(CacheManager.interestInfoList.size() > 0) {
						boolean exsist = false;
						for(InterestInfo info : CacheManager.interestInfoList) {
							if(info.getKey().toLowerCase().equals(compareKey)) {
								exsist = true;
								break;
							}
						}
						
						if(exsist) {
							ToastManager.ToastType1(MainActivity._instance, -1, CommonUtil.getString(R.string.interestoverlapnoti));
							return;
						}
					}
					
					// The whole list is reserialized with Gson and written back to shared
					// preferences. insertInterestListView reads that JSON when the in-memory list
					// is null.
					CacheManager.interestInfoList.add(new InterestInfo(interestStr, true));
					
					Gson gson = new Gson();
					String interestInfoJSON = gson.toJson(CacheManager.interestInfoList);							
					CacheManager.GetSharedPreference().setInterest(interestInfoJSON);
					
					// Both refresh hooks are told the interest string and true, so any interest
					// views already on screen can show the addition.
					UIRefreshManager.refreshInterest(interestStr, true);
					UIRefreshManager.refreshInterestList(interestStr, true);
					
					// The field is cleared only after a successful add; every rejection path
					// returns earlier and keeps the typed text.
					interestEdit.setText("");
				} 
			}
		}); 

		ListView lvLayout = (ListView)vLayout.findViewById(R.id.listview);
		// Any change in scroll state hides the keyboard, so dragging the recommendation list also
		// dismisses the input.
		lvLayout.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView scrollview, int scrollState) {
				CommonUtil.keyboardHide(MainActivity._instance);
			}
			@Override
			public void onScroll(AbsListView scrollview, int scrollXpos, int scrollYpos, int scrollYPostScreen) {}
		});
		
		// The result can be null when no recommendation is left to offer, which the next check
		// handles.
		ArrayList<SettingInfo> settingList = buildRecommendInterestList();
		
		// no recommendation left to show
		if(settingList == null) {
			settingList = new ArrayList<SettingInfo>();
		}
		
		// insert recommend ArrayAdapter
		SettingArrayAdapter adapter = new SettingArrayAdapter(MainActivity._instance, R.layout.view_setting_row, settingList, TypeSetting.READY_ENCOUNTER_INTEREST);
		// Recommendation rows are CLICK events; the READY_ENCOUNTER_INTEREST adapter handles their
		// taps.
		lvLayout.setAdapter(adapter);
		
		parentLayout.addView(vLayout);
	}
	
	/**
	 * Needs CacheManager.paramListInfo to be non-null, since it is dereferenced at once. It stores
	 * the recommendation list in CacheManager, then returns rows for recommendations not already
	 * among the user's interests. It returns an empty list when the stored recommendations are
	 * null, and null when they exist but none remains.
	 */
	private static ArrayList<SettingInfo> buildRecommendInterestList() {
		
		ArrayList<SettingInfo> settingList = null;
		
		// Recommendations are copied into CacheManager on every call, so they follow whatever
		// paramListInfo currently holds.
		CacheManager.setRecommendInterestItems(CacheManager.paramListInfo.getInterestList());
		
		if(CacheManager.getRecommendInterestItems() == null)
		{
			if(settingList == null) {
				settingList = new ArrayList<SettingInfo>();
			}
		}
		else
		{
			for (int i = 0; CacheManager.getRecommendInterestItems().size() > i; i++) {
				SettingInfo setting = new SettingInfo();
				setting.setTitle(CacheManager.getRecommendInterestItems().get(i).toString());
				setting.setEventType(TypeEvent.CLICK);
				setting.setViewType(TypeView.NOTEXIST);	
				// Priority keeps each item's 1-based position in the full recommendation list,
				// even after chosen items are skipped. For example, keeping items 0 and 2 gives
				// priorities 1 and 3.
				setting.setPriority(i+1);// to set default order
				
				boolean selected = false;
				// A recommendation counts as chosen when its string equals an interest key,
				// ignoring case.
				if(CacheManager.interestInfoList != null && CacheManager.interestInfoList.size() > 0)
				{
					for(InterestInfo ni : CacheManager.interestInfoList) {
						if(ni.getKey().toLowerCase().equals(CacheManager.getRecommendInterestItems().get(i).toString().toLowerCase()))
						{
							selected = true;
							break;
						}
					}
				}
				else
				{
					// The checked flag is set explicitly only when the user has no interests;
					// otherwise rows keep SettingInfo's default.
					setting.setChecked(false);
				}
	
				// The list is created only when the first unchosen row appears. That is why a
				// non-null but fully chosen recommendation list yields null.
				if(!selected) {
					if(settingList == null) {
						settingList = new ArrayList<SettingInfo>();
					}
					settingList.add(setting);
				}
			}
		}
		
		return settingList;
	}
	
	/**
	 * Shows the user's interests, or an empty-state layout when there are none, with a button that
	 * stacks the add-interest screen on the same parent.
	 */
	public static void insertInterestListView(final ViewGroup parentLayout)
	{
		// Shared preferences are read only while the in-memory list is null. Once any code has set
		// the list, later calls show that list without rereading storage.
		if(CacheManager.interestInfoList == null) {
			String interestList = CacheManager.GetSharedPreference().getInterest();
			
			if(interestList != null && interestList.length() > 0) {
				Gson gson = new Gson();
				// Gson builds a List from the stored JSON; for a List target Gson creates an
				// ArrayList, which the cast at the adapter relies on.
				CacheManager.interestInfoList = gson.fromJson(interestList, new TypeToken<List<InterestInfo>>(){}.getType());
			}
		}
		
		final View vLayout = MainActivity._instance.getLayoutInflater().inflate(R.layout.view_interest_list,null);
		vLayout.setTag("view_interest_list");

		TextView titleText = (TextView)vLayout.findViewById(R.id.title);
		titleText.setText(CommonUtil.getString(R.string.interestlist));
	    
		ImageButton backButton;
		backButton = (ImageButton)vLayout.findViewById(R.id.back);  
		backButton.setOnClickListener(new OnClickListener()  {  
		@Override
		public void onClick(View v)  { 
			
			CommonUtil.keyboardHide(MainActivity._instance);
		
			MainActivity._instance.onBackPressed();
		}  
		});
		
		Button addInterestBtn;
		addInterestBtn = (Button)vLayout.findViewById(R.id.addinterestbtn);
		addInterestBtn.setTransformationMethod(null);
		addInterestBtn.setOnClickListener(new OnClickListener()  {
		@Override
		public void onClick(View view)  {
			// The add screen goes onto the same parent above this list, so back from there returns
			// here.
			SettingViewManager.insertInterestView(parentLayout);
		}
		});
		
		ListView lvLayout = (ListView)vLayout.findViewById(R.id.listview);

		// The adapter is given CacheManager's list object itself, which may still be null if
		// nothing was stored.
		InterestArrayAdapter adapter = new InterestArrayAdapter(MainActivity._instance, R.layout.view_interest_row, (ArrayList<InterestInfo>)CacheManager.interestInfoList);

		LinearLayout listLayout = (LinearLayout)vLayout.findViewById(R.id.contentlayout);
		LinearLayout errorLayout = (LinearLayout)vLayout.findViewById(R.id.emptylayout);
		// A click listener that does nothing makes the empty-state layout consume taps, so they do
		// not reach views underneath.
		errorLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {}
		});
		
		// A null list and an empty list both show the empty-state layout and hide the list.
		if(CacheManager.interestInfoList == null) {
			listLayout.setVisibility(View.GONE);
			errorLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			if(CacheManager.interestInfoList.size() > 0) {
				listLayout.setVisibility(View.VISIBLE);
				errorLayout.setVisibility(View.GONE);
			} else {
				listLayout.setVisibility(View.GONE);
				errorLayout.setVisibility(View.VISIBLE);
			}
		}

		lvLayout.setAdapter(adapter);
		
		parentLayout.addView(vLayout);
	}
	
	/**
	 * Logs analytics only when the activity exists, but then uses MainActivity._instance without a
	 * check, so the activity must exist.
	 */
	public static void insertTicketView(ViewGroup parentLayout) {
		
		if(MainActivity._instance != null) {
        	MainActivity._instance.sendEventAnalytics(MainActivity.class.getSimpleName(), "view", "Ticket Shop");
		}
		
		LayoutInflater inflater = MainActivity._instance.getLayoutInflater();
	    View vLayout = inflater.inflate(R.layout.view_setting,null);
	    
	    vLayout.setTag("view_ticket");
	    
	    TextView titleText = (TextView)vLayout.findViewById(R.id.title);
	    titleText.setText(CommonUtil.getString(R.string.ticket));

	    ImageButton backButton;
	    backButton = (ImageButton)vLayout.findViewById(R.id.back);  
		backButton.setOnClickListener(new OnClickListener()  {  
            @Override
            public void onClick(View v)  { 
				MainActivity._instance.onBackPressed();
            }  
		});
	      
		ListView lvLayout = (ListView)vLayout.findViewById(R.id.listview);
		// Cached ticket products are shown only if they were requested within REQUEST_RETRY_TIME
		// milliseconds and the list is not empty. Otherwise a "shoplist_ticket" request is sent
		// and the screen opens with an empty list.
		ArrayList<ShopInfo> ticketList = new ArrayList<ShopInfo>();
		
		// 1.request ticket list
		if(System.currentTimeMillis() - CacheManager.shopListInfo.reuqestTimeShopTicket <= CacheManager.REQUEST_RETRY_TIME && 
			CacheManager.shopListInfo.getTicket().size() != 0) {
			
			if(CacheManager.shopListInfo.getTicket().size() > 0) {

				for(ShopInfo si : CacheManager.shopListInfo.getTicket()) {
					// A new ShopInfo is built for each product, so the limit date set below goes
					// on that new object rather than on the cached entry.
					ShopInfo ticket = new ShopInfo(si.getType(), si.getProductId(), si.getTitle(), si.getPrice(), si.getSubject(), si.getStar(), si.getDays());
					
					// set limit date
					if(CacheManager.ticketListInfo != null && CacheManager.ticketListInfo.size() > 0 )
					{
						// An owned ticket matches a product when their subjects are equal ignoring
						// case. Null subjects never match, and the first match's end time becomes
						// the limit date.
						for(TicketInfo yi : CacheManager.ticketListInfo) {
							if(yi.getSubject() != null && si.getSubject() != null) {
								if(yi.getSubject().toLowerCase().equals(si.getSubject().toLowerCase())) {
									ticket.setLimitdate(yi.getEnd());
									break;
								}
							}
						}
					}
					else
					{
						// With no owned tickets the limit date is 0. When tickets exist but none
						// matches, setLimitdate is not called and the ShopInfo keeps whatever its
						// constructor set.
						ticket.setLimitdate(0L);
					}
					
					ticketList.add(ticket);
				}
			} else {
				RestApiClient.requestHttpGetJSONObject(RequestParameterInfo.getShopListInfo(TypeShop.SHOP_TICKET), "shoplist_ticket", 0);
			}
		} else {
			// When the cache is stale or empty, the request is sent and the adapter still gets the
			// empty list built above.
			RestApiClient.requestHttpGetJSONObject(RequestParameterInfo.getShopListInfo(TypeShop.SHOP_TICKET), "shoplist_ticket", 0);
		}
		
		TicketArrayAdapter adapter = new TicketArrayAdapter(MainActivity._instance, R.layout.view_ticket_row, ticketList);
		lvLayout.setAdapter(adapter);
      
		parentLayout.addView(vLayout); 
	} 
	
	/**
	 * Logs both an event and a "StarShop" screen view when the activity exists, then builds the
	 * star purchase list with the same cache-freshness rule as the ticket shop.
	 */
	public static void insertStarShopView(ViewGroup parentLayout) {
		
		if(MainActivity._instance != null) {
			MainActivity._instance.sendEventAnalytics(MainActivity.class.getSimpleName(), "view", "Star Shop");
			MainActivity._instance.sendScreenViewAnalytics("StarShop");
		}
		
		LayoutInflater inflater = MainActivity._instance.getLayoutInflater();
		View vLayout = inflater.inflate(R.layout.view_starshop, null);
		
		vLayout.setTag("view_starshop");
		
		TextView titleText = (TextView)vLayout.findViewById(R.id.title);
		titleText.setText(CommonUtil.getString(R.string.starshop));

		ImageButton backButton;
		backButton = (ImageButton)vLayout.findViewById(R.id.back);  
		backButton.setOnClickListener(new OnClickListener()  
		{  
			@Override
			public void onClick(View v)  { 
				MainActivity._instance.onBackPressed();
			}  
		});
		
		// The coin label is optional in the layout. When present, it shows the current in-memory
		// star count as text.
		TextView currentCoin = (TextView)vLayout.findViewById(R.id.currentcoin);
		if(currentCoin != null) {
			currentCoin.setText(String.valueOf(CommonUtil.star));
		}
		
		ListView lvLayout = (ListView)vLayout.findViewById(R.id.listview);
		ArrayList<ShopInfo> starShopList = new ArrayList<ShopInfo>();
		
		// Uses the store list's own request time. A store list fetched longer ago than
		// REQUEST_RETRY_TIME, or an empty one, triggers a "shoplist_store" request and an empty
		// screen.
		if(System.currentTimeMillis() - CacheManager.shopListInfo.reuqestTimeShopStore <= CacheManager.REQUEST_RETRY_TIME && 
			CacheManager.shopListInfo.getStore().size() != 0) {
			if (CacheManager.shopListInfo.getStore().size() > 0) {
				for (ShopInfo si : CacheManager.shopListInfo.getStore()) {
					// Store entries are rebuilt with the four-argument constructor, carrying only
					// type, product id, title and price.
					ShopInfo star = new ShopInfo(si.getType(), si.getProductId(), si.getTitle(), si.getPrice());
					starShopList.add(star);
				}
			} else {
				RestApiClient.requestHttpGetJSONObject(RequestParameterInfo.getShopListInfo(TypeShop.SHOP_STORE), "shoplist_store", 0);
			}
		} else {
			// This branch runs whenever the freshness or non-empty test fails, and sends the same
			// request as a cache miss.
			RestApiClient.requestHttpGetJSONObject(RequestParameterInfo.getShopListInfo(TypeShop.SHOP_STORE), "shoplist_store", 0);
		}
		
		// StarArrayAdapter receives the possibly empty list. Nothing in this method fills it
		// later.
		StarArrayAdapter adapter = new StarArrayAdapter(MainActivity._instance, R.layout.view_starshop_row, starShopList);
		lvLayout.setAdapter(adapter);
		parentLayout.addView(vLayout);
	}
	
	/**
	 * Builds the profile screen when the activity exists: photo, direct call number, display name
	 * and status line. Each of the last three opens its own editor on the same parent. After the
	 * view is attached, it shows the loading layout and requests the user's direct code.
	 */
	public static void insertProfileView(ViewGroup parentLayout) {
		
		if(MainActivity._instance != null) {
			
			LayoutInflater inflater = MainActivity._instance.getLayoutInflater();
			View vLayout = inflater.inflate(R.layout.view_profile, null);
			vLayout.setTag("view_profile");
			
			ImageButton backButton = null;
			backButton = (ImageButton)vLayout.findViewById(R.id.back);  
			backButton.setOnClickListener(new OnClickListener()  {  
	            @Override
	            public void onClick(View v)  { 
					MainActivity._instance.onBackPressed();
	            }  
			});
			
			// The profile datetime becomes the Glide signature, so Glide treats each new datetime
			// as a different image for the same URL.
			final String imageDatetime = CacheManager.getProfileDatetime();
			final ImageView imgView = (ImageView)vLayout.findViewById(R.id.image);	
			// The image URL comes from formatting the "get_profile_main" protocol pattern with the
			// user's id.
			String imageURL = String.format(CacheManager.getProtocol("get_profile_main"), CacheManager.getMyUId());
			Glide.with(MainActivity._instance)
	        .load(imageURL)
	        .error(R.drawable.img_noprofile_man2)
	        .placeholder(R.drawable.img_noprofile_man2)
	        .signature(new StringSignature(imageDatetime))
	    	.listener(new RequestListener<String, GlideDrawable>() {
	    		@Override
	    		public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {

	    		    // On a failed load, the activity's profile bitmap is placed in the view.
	    		    // Returning false lets Glide continue with its own failure handling.
	    		    imgView.setImageBitmap(MainActivity._instance.getProfilePhotoBitmap());

					return false;
	    		}
				@Override
				public boolean onResourceReady(GlideDrawable resource, String model,
						Target<GlideDrawable> target, boolean isFromMemoryCache,
						boolean isFirstResource) {
					// Returning false lets Glide put the loaded drawable into the view as usual.
					return false;
				}
	    	 })
	        .into(imgView);
			
			imgView.setOnClickListener(new OnClickListener()  {
				@Override
				public void onClick(View view)  {
					final CharSequence options[] = {CommonUtil.getString(R.string.camera), CommonUtil.getString(R.string.gallery)};
					
					// Tapping the photo offers a two-item choice of camera or gallery.
					AlertDialog.Builder ad = new AlertDialog.Builder(MainActivity._instance, AlertDialog.THEME_HOLO_DARK);
					ad.setTitle(CommonUtil.getString(R.string.selectphoto));
					
					ad.setItems(options, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
							// The choice is matched by comparing the option's text with the
							// resource strings, not by the index that was tapped.
							if(options[which].toString().equals(CommonUtil.getString(R.string.gallery))) {

								MainActivity._instance.doTakeAlbumAction();
								
							} else if(options[which].toString().equals(CommonUtil.getString(R.string.camera))) {
								
								// The saved volume control stream is restored on the activity
								// before the camera action starts; the gallery path skips this.
								MainActivity._instance.setVolumeControlStream(MainActivity._instance.savedVolumnControlStream);
								
								MainActivity._instance.doTakePhotoAction();
							}
							
							dialog.dismiss();
							// The dialog is kept in CacheManager.alertDialog while it is open and
							// cleared once an option has been handled.
							CacheManager.alertDialog = null;
						}
					});
						
					CacheManager.alertDialog = ad.create();
					// The window background is made transparent so only the dialog's themed
					// content shows.
					CacheManager.alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
					CacheManager.alertDialog.show();
				}
			});
			
			// show direct call number
			TextView directcallnumber = (TextView)vLayout.findViewById(R.id.directcallnumber);
			// Shows the stored direct call number; tapping its row opens insertDirectCallNumber on
			// the same parent.
			directcallnumber.setText(CacheManager.GetSharedPreference().getDirectCallNumber());
				
			LinearLayout directcallnumberlayout = null;
			directcallnumberlayout = (LinearLayout)vLayout.findViewById(R.id.directcallnumberlayout);  
			directcallnumberlayout.setOnClickListener(new OnClickListener()  {
				@Override
				public void onClick(View v) 
				{ 
					SettingViewManager.insertDirectCallNumber(parentLayout);
				}  
			});
		
			// show display name
			TextView displayname = (TextView)vLayout.findViewById(R.id.displayname);
			displayname.setText(CacheManager.GetSharedPreference().getDisplayName());
			
			LinearLayout displaynamelayout = null;
			displaynamelayout = (LinearLayout)vLayout.findViewById(R.id.displaynamelayout);  
			displaynamelayout.setOnClickListener(new OnClickListener()  {
				@Override
				public void onClick(View v) 
				{ 
					SettingViewManager.insertProfileDisplaynameView(parentLayout);
				}  
			});
		
			// show whatsup
			TextView whatsup = (TextView)vLayout.findViewById(R.id.whatsup);
			whatsup.setText(CacheManager.GetSharedPreference().getWhatsup());
			
			// The status line is hidden when the stored value is null or empty, and shown
			// otherwise.
			if(CacheManager.GetSharedPreference().getWhatsup() == null || CacheManager.GetSharedPreference().getWhatsup().length() == 0)
			{
				whatsup.setVisibility(View.GONE);
			} else {
				whatsup.setVisibility(View.VISIBLE);
			}
			
			RelativeLayout whatsuplayout = null;
			whatsuplayout = (RelativeLayout)vLayout.findViewById(R.id.whatsuplayout);  
			whatsuplayout.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{ 
					SettingViewManager.insertProfileWhatsupView(parentLayout);
				}  
			});
			
			// The view is attached before the loading layout is shown and the
			// "get_user_direct_code" request is sent.
			parentLayout.addView(vLayout);
			
			// request direct call number
			MainActivity._instance.loadingLayout.setVisibility(View.VISIBLE);
			
			RestApiClient.requestHttpGetJSONObject(RequestParameterInfo.getUserDirectCode(), "get_user_direct_code", 0);
		}
	}
	
	/**
	 * Builds the direct-call screen with the stored number, copy-link, system-share and
	 * Facebook-share buttons, and a button that asks the server to generate a code.
	 */
	public static void insertDirectCallNumber(ViewGroup parentLayout)
	{
		if(MainActivity._instance != null) {
        	MainActivity._instance.sendEventAnalytics(MainActivity.class.getSimpleName(), "view", "direct Call Number");
		}
		
		LayoutInflater inflater = MainActivity._instance.getLayoutInflater();
		final LinearLayout vLayout = (LinearLayout)inflater.inflate(R.layout.view_directcall_input_text,null);
		vLayout.setTag("view_directcallnumber");
		
		// An empty click listener makes the screen's root consume taps, so they do not fall
		// through to views underneath.
		vLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
		
		ImageButton backButton = (ImageButton)vLayout.findViewById(R.id.back); 
		backButton.setOnClickListener(new OnClickListener()  {  
	        @Override
	        public void onClick(View v)  { 
			    CommonUtil.keyboardHide(MainActivity._instance);
				MainActivity._instance.onBackPressed();
	        }  
		});
		
		TextView titleText = (TextView)vLayout.findViewById(R.id.title);
		titleText.setText(CommonUtil.getString(R.string.directcall_head));
		
		final LinearLayout linkshareLayout = (LinearLayout)vLayout.findViewById(R.id.linksharelayout);
		// This value is read once, when the screen is built, and decides the button label and
		// link-area visibility below. The copy and share handlers reread the number at click time
		// instead.
		final String directcallnumber = CacheManager.GetSharedPreference().getDirectCallNumber();
		
		// show direct call number
		TextView directcallnumberview = (TextView)vLayout.findViewById(R.id.directcallnumber);
		directcallnumberview.setText(CacheManager.GetSharedPreference().getDirectCallNumber());
			
		CircleButton linkButton = (CircleButton)vLayout.findViewById(R.id.link);
		linkButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The link is the fixed prefix with the current number substituted for %s.
				String linkUrl = "https://www.directcall.example/%s";
				linkUrl = String.format(linkUrl, CacheManager.GetSharedPreference().getDirectCallNumber());
				
				try {
					ClipboardManager myClipboard = (ClipboardManager) MainActivity._instance.getSystemService(Context.CLIPBOARD_SERVICE);
					String content = linkUrl;
					
					if(myClipboard != null) {
					
						// If the clipboard already holds this exact link, the user only sees a
						// toast. Otherwise the link is copied and a copied toast is shown. With an
						// empty clipboard, the link is copied without any toast.
						ClipData oldmyClip = myClipboard.getPrimaryClip();
						if(oldmyClip != null) {
							ClipData.Item item = oldmyClip.getItemAt(0);
							String comparToStr = item.getText().toString();
							
							if(comparToStr.equals(content)) {
								ToastManager.ToastType1(MainActivity._instance, -1, CommonUtil.getString(R.string.directcode_copy_already));
							} else {
								ClipData myClip = ClipData.newPlainText("text", content);
								myClipboard.setPrimaryClip(myClip);
								ToastManager.ToastType1(MainActivity._instance, -1, CommonUtil.getString(R.string.directcode_copy_copied));
							}
						} else {
							ClipData myClip = ClipData.newPlainText("text", content);
							myClipboard.setPrimaryClip(myClip);
						}
					}
				} catch (Exception e){
					e.printStackTrace();
				}
			}
		});
		
		CircleButton shareButton = (CircleButton)vLayout.findViewById(R.id.share);
		shareButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				
				// The share text is a resource format with the link inserted, sent as plain text
				// through the system chooser.
				String shareUrl = "https://www.directcall.example/" + CacheManager.GetSharedPreference().getDirectCallNumber();			
				String shareText = String.format(CommonUtil.getString(R.string.direct_call_share), shareUrl);
				
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, MainActivity._instance.getResources().getText(R.string.direct_call_share_title));
				sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
				sendIntent.setType("text/plain");
				
				MainActivity._instance.startActivity(Intent.createChooser( sendIntent, CommonUtil.getString(R.string.direct_call_share_title)));
			}
		});
		
		// These strings are fixed when the screen is built and captured for the Facebook button
		// and the share-dialog check. Unlike the handlers above, they do not follow a later change
		// to the number.
		final String shareUrl = "https://www.directcall.example/" + CacheManager.GetSharedPreference().getDirectCallNumber();			
		final String shareText = String.format(CommonUtil.getString(R.string.direct_call_share), shareUrl);;

		ImageButton facebookSharedButton = (ImageButton)vLayout.findViewById(R.id.oauthfacebook);
		facebookSharedButton.setOnClickListener(new OnClickListener()  {  
			String _shareText = shareText;
			String _shareUrl = shareUrl;
			
			@Override
			public void onClick(View view) {
				
				try {
					// The Facebook controller is created lazily on the activity and reused for
					// later shares.
					if(MainActivity._instance.facebookCtrl == null) {
						MainActivity._instance.facebookCtrl = new FacebookController();
					}
					
					MainActivity._instance.facebookCtrl.share(_shareText,
														_shareUrl,
														"https://images.example/share_posting_image.png");
				
				} catch(Exception e) {
					e.printStackTrace();
				}
			}  
		});
		
		ShareDialog shareDialog = new ShareDialog(MainActivity._instance);
		// The Facebook button is hidden when the native share dialog cannot show this link
		// content.
		if(!shareDialog.canShow(new ShareLinkContent.Builder()
				.setContentTitle("Alo")
				.setContentDescription(shareText)
				.setContentUrl(Uri.parse(shareUrl))
				.setImageUrl(Uri.parse("https://images.example/share_posting_image.png"))
				.build(), ShareDialog.Mode.NATIVE))	{
			facebookSharedButton.setVisibility(View.GONE);
		}
		
		Button directCallBtn = (Button)vLayout.findViewById(R.id.directcallbtn);
		directCallBtn.setTransformationMethod(null);
		
		// With a stored number, the link area is shown and the button offers a reset. With none,
		// the link area is hidden and the button offers to make a number.
		if(directcallnumber != null && directcallnumber.length() > 0) {
			linkshareLayout.setVisibility(View.VISIBLE);
			directCallBtn.setText(CommonUtil.getString(R.string.direct_reset_button));
			directCallBtn.setBackgroundResource(R.drawable.btn_videocall_answer);
		} else {
			linkshareLayout.setVisibility(View.GONE);
			directCallBtn.setText(CommonUtil.getString(R.string.direct_make_button));
			directCallBtn.setBackgroundResource(R.drawable.btn_videocall);
		}
		
		directCallBtn.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View view) {
				MainActivity._instance.loadingLayout.setVisibility(View.VISIBLE);
				// Either label sends the same POST to the "generate_user_direct_code" protocol
				// under the same key, after showing the loading layout.
				RestApiClient.requestHttpPostStringToJsonObject(CacheManager.getProtocol("generate_user_direct_code"),
																RequestParameterInfo.getGenerateUserDirectCode(),
																"generate_user_direct_code");
			}
		});
		
		parentLayout.addView(vLayout);
	}
	
	/**
	 * Builds the display-name editor: a single-line field with a live length counter and a save
	 * button that sends the name to the server.
	 */
	public static void insertProfileDisplaynameView(ViewGroup parentLayout)
	{		
		LayoutInflater inflater = MainActivity._instance.getLayoutInflater();
		
		View vLayout = inflater.inflate(R.layout.view_input_text, null);
		vLayout.setTag("view_displayname");
		
		ImageButton backButton = (ImageButton)vLayout.findViewById(R.id.back);  
		backButton.setOnClickListener(new OnClickListener()  {  
			@Override
			public void onClick(View v)  { 
				CommonUtil.keyboardHide(MainActivity._instance);
				MainActivity._instance.onBackPressed();
			}  
		});
		
		final TextView limitText = (TextView)vLayout.findViewById(R.id.limit);
		// The counter starts as "0/20" and then takes the "(n/20)" form on the first change. The
		// counter only reports the length; nothing here limits the length to 20.
		limitText.setText("0/20");
		
		final EditText inputText = (EditText)vLayout.findViewById(R.id.inputtext);
		inputText.addTextChangedListener(new TextWatcher() {
			private String _prevString = "";
			
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) 
			{
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) 
			{
				_prevString = s.toString();
			}
			
			public void afterTextChanged(Editable s) 
			{
				// As on the interest screen, an edit that makes the field report more than one
				// line is undone and the counter is left as it was.
				if(inputText.getLineCount() > 1) 
				{ 
					inputText.setText(_prevString);
					inputText.setSelection(inputText.length());
				}
				else
				{
					limitText.setText("(" + s.length() + "/20)");
					limitText.invalidate();
				}
			}
		});
		
		// Setting the stored name fires the watcher, so the counter shows that name's length at
		// once. For example, a four-character name shows "(4/20)".
		inputText.setText(CacheManager.GetSharedPreference().getDisplayName());
		
		Button saveButton = (Button)vLayout.findViewById(R.id.save);
		saveButton.setTransformationMethod(null);
		saveButton.setOnClickListener(new OnClickListener() 
		{  
			@Override
			public void onClick(View v)  {
				// The name is sent as typed, without trimming, and is not written to shared
				// preferences here.
				String displayName = inputText.getText().toString();
				
				CommonUtil.keyboardHide(MainActivity._instance);
				
				// The loading layout is shown before the request is sent.
				MainActivity._instance.loadingLayout.setVisibility(View.VISIBLE);
				
				// Send Requeset API
				RestApiClient.requestHttpGetJSONObject(RequestParameterInfo.getSetDisplayname(displayName), "namedisplay", 0);  
			}
		});
		
		parentLayout.addView(vLayout);
	}
	
	/**
	 * Builds the status-line editor on the same input layout as the display name. It allows up to
	 * three lines and 40 characters, and saves both locally and to the server.
	 */
	public static void insertProfileWhatsupView(ViewGroup parentLayout)
	{		
		LayoutInflater inflater = MainActivity._instance.getLayoutInflater();
		
		View vLayout = inflater.inflate(R.layout.view_input_text, null);
		vLayout.setTag("view_whatsup");
		
		ImageButton backButton = (ImageButton)vLayout.findViewById(R.id.back);  
		backButton.setOnClickListener(new OnClickListener()  {  
			@Override
			public void onClick(View v)  { 
				CommonUtil.keyboardHide(MainActivity._instance);
				MainActivity._instance.onBackPressed();
			}  
		});
		
		final TextView limitText = (TextView)vLayout.findViewById(R.id.limit);
		limitText.setText("0/40");
		
		final EditText inputText = (EditText)vLayout.findViewById(R.id.inputtext);
		// A minimum height of 88 dp, converted to pixels, gives room for the multi-line status.
		inputText.setMinimumHeight(CommonUtil.convertDipsToPixels(MainActivity._instance, 88));
		// The length filter makes 40 characters a hard limit here, unlike the display-name
		// counter.
		inputText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(40)});
		
		inputText.addTextChangedListener(new TextWatcher() {
			private String _prevString = "";
			
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) 
			{
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) 
			{
				_prevString = s.toString();
			}
			
			public void afterTextChanged(Editable s) 
			{
				// Up to three lines are allowed; an edit that yields a fourth is undone and the
				// counter is left as it was.
				if(inputText.getLineCount() > 3) 
				{ 
					inputText.setText(_prevString);
					inputText.setSelection(inputText.length());
				}
				else
				{
					limitText.setText("(" + s.length() + "/40)");
					limitText.invalidate();
				}
			}
		});
		
		// Setting the stored status fires the watcher, so the counter reflects its length
		// immediately.
		inputText.setText(CacheManager.GetSharedPreference().getWhatsup());
		
		TextView titleText = (TextView)vLayout.findViewById(R.id.title);
		titleText.setText(CommonUtil.getString(R.string.whatsup));

		TextView commentText = (TextView)vLayout.findViewById(R.id.comment);
		commentText.setText(CommonUtil.getString(R.string.inputwhatsup));
		
		Button saveButton = (Button)vLayout.findViewById(R.id.save);
		saveButton.setTransformationMethod(null);
		saveButton.setOnClickListener(new OnClickListener() 
		{  
			@Override
			public void onClick(View v)  {

				String whatsup = inputText.getText().toString();
				// The new status is written to shared preferences before the request is sent, so
				// the local value changes whatever the request's outcome.
				CacheManager.GetSharedPreference().setWhatsup(whatsup.toString());

				CommonUtil.keyboardHide(MainActivity._instance);
			
				MainActivity._instance.loadingLayout.setVisibility(View.VISIBLE);
				
				// Send Request API
				RestApiClient.requestHttpGetJSONObject(RequestParameterInfo.getSetWhatsup(inputText.getText().toString()), "whatsup", 0);
			}
		});
		
		parentLayout.addView(vLayout);
	}
	
	/**
	 * Shows the page at uri in a WebView with JavaScript enabled, which the lint suppression
	 * covers. A spinner runs while it loads, and a back handler tears the WebView down.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public static void insertSupport(ViewGroup parentLayout, String uri)
	{
		LayoutInflater inflater = MainActivity._instance.getLayoutInflater();
		View vLayout = inflater.inflate(R.layout.view_support, null);
		vLayout.setTag("view_support");
		
		ImageButton backButton = (ImageButton)vLayout.findViewById(R.id.back);  
		backButton.setOnClickListener(new OnClickListener()  {  
			@Override
			public void onClick(View v)  { 
				CommonUtil.keyboardHide(MainActivity._instance);
				
				// Back does not call onBackPressed. It scans moreContainerLayout from the last
				// child to the first and removes only the topmost view tagged "view_support", so
				// it assumes this screen was added to that container.
				final int count = MainActivity._instance.moreContainerLayout.getChildCount();
				
				for(int i=count - 1 ; i >=0; i--)
				{
					View moreContainerView = MainActivity._instance.moreContainerLayout.getChildAt(i);
					
					if(moreContainerView != null && moreContainerView.getTag() != null && moreContainerView.getTag().toString() != null && moreContainerView.getTag().toString().equals("view_support"))
					{
						try {
							WebView webView = (WebView)moreContainerView.findViewById(R.id.webview);
							if(webView != null)
							{
								webView.clearCache(true);
								webView.setWebViewClient(null);
								
								// freeMemory is called only below KitKat. The page is blanked with
								// clearView below Jelly Bean MR2, and by loading about:blank from
								// then on.
								if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
									webView.freeMemory();
								
								if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
									webView.clearView();
								} else {
									webView.loadUrl("about:blank");
								}
								
								// destroy runs after the cache is cleared, the client is detached
								// and the page is blanked. Any failure is printed, and the view is
								// still removed.
								webView.destroy();
							}
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
						
						MainActivity._instance.moreContainerLayout.removeView(moreContainerView);

						break;
					}
				}
			}  
		});
		
		RelativeLayout webViewLoadingLayout = (RelativeLayout)vLayout.findViewById(R.id.webviewloadinglayout);
		
		ImageView iv = (ImageView)webViewLoadingLayout.findViewById(R.id.webviewloading_spin);
        // The spinner's rotation uses a linear interpolator so it turns at a constant speed.
        Animation anim = AnimationUtils.loadAnimation( MainActivity._instance.getApplicationContext(), R.anim.loading_rotate);
        anim.setInterpolator(new LinearInterpolator());
        iv.startAnimation(anim);
		
        TextView failText = (TextView)vLayout.findViewById(R.id.failtext);
        // The failure text is set in advance to the connection-delay message.
        failText.setText(CommonUtil.getString(R.string.connection_delay));
        
		WebView webView = (WebView)vLayout.findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setPadding(20, 0, 20, 0);
		// Overview mode with a wide viewport zooms the page out to fit the screen width.
		webView.getSettings().setLoadWithOverviewMode(true);	// if true : zoom out.
		webView.getSettings().setUseWideViewPort(true);
		webView.setScrollbarFadingEnabled(true);
		webView.getSettings().setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		// No-cache mode plus clearing history, form data and cache make each opening fetch the
		// page fresh.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setBlockNetworkImage(false);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.clearHistory();
		webView.clearFormData();
		webView.clearCache(true);
		// CommonWebViewClient handles navigation and loading for this view.
		webView.setWebViewClient(new CommonWebViewClient());
		webView.loadUrl(uri);
		
		parentLayout.addView(vLayout);
	}
	
	/**
	 * Builds the chat-settings list from eleven titles, giving each row its event type, view type
	 * and checked state from shared preferences.
	 */
	public static void insertChatSetting(ViewGroup parentLayout)
	{
		LayoutInflater inflater = MainActivity._instance.getLayoutInflater();
		View vLayout = inflater.inflate(R.layout.view_chatsetting,null);
		vLayout.setTag("view_chatsetting");

		ImageButton backButton = (ImageButton)vLayout.findViewById(R.id.back);  
		backButton.setOnClickListener(new OnClickListener()  {  
            @Override
            public void onClick(View v)  {
				MainActivity._instance.onBackPressed();
            }  
		});

        // Set chatting setting
		ListView listView = (ListView)vLayout.findViewById(R.id.listview);
		ArrayList<SettingInfo> settingList = new ArrayList<SettingInfo>();

		SettingInfo settingInfo = null;
		// Rows are configured by comparing each title with resource strings, so when two of these
		// strings have the same text, the first matching branch decides the row.
		CharSequence[] settingTitles = 
				{MainActivity._instance.getResources().getString(R.string.discover_setting),
				 MainActivity._instance.getResources().getString(R.string.video_discover),
				 MainActivity._instance.getResources().getString(R.string.photo_discover),
				 MainActivity._instance.getResources().getString(R.string.Video_Setting),
				 MainActivity._instance.getResources().getString(R.string.Photo_Video_View),
				 MainActivity._instance.getResources().getString(R.string.Video_View),
				 MainActivity._instance.getResources().getString(R.string.Photo_View),
				 MainActivity._instance.getResources().getString(R.string.slide_setting),
				 MainActivity._instance.getResources().getString(R.string.auto_discover),
				 MainActivity._instance.getResources().getString(R.string.capture_setting),
				 MainActivity._instance.getResources().getString(R.string.allow_screenshot)
				 }; 
		 for (int i = 0; settingTitles.length > i; i++) {
			 settingInfo = new SettingInfo();
			 settingInfo.setTitle(settingTitles[i].toString());
			 
			 // The screenshot row is a checkbox: a stored 0 leaves it unchecked, and any other
			 // value checks it.
			 if(settingInfo.getTitle().equals(CommonUtil.getString(R.string.allow_screenshot)))
			 {
				 settingInfo.setEventType(TypeEvent.VIEW);
				 settingInfo.setViewType(TypeView.CHECKBOX);
					 
				 if(CacheManager.GetSharedPreference().getScreenShotAllow() == 0) {
					 settingInfo.setChecked(false);
				 }
				 else {
					 settingInfo.setChecked(true);
				 }
			 }
			 else if(settingInfo.getTitle().equals(MainActivity._instance.getResources().getString(R.string.video_discover)) || 
					 settingInfo.getTitle().equals(MainActivity._instance.getResources().getString(R.string.photo_discover)))
			 {
				 settingInfo.setEventType(TypeEvent.VIEW);
				 settingInfo.setViewType(TypeView.RADIO);
				 
				 // The video and photo rows are a radio pair driven by one boolean, so exactly one
				 // is checked: photo when getIsPhotoChat is true, video otherwise.
				 if(settingInfo.getTitle().equals(MainActivity._instance.getResources().getString(R.string.photo_discover))) {
					 if(CacheManager.GetSharedPreference().getIsPhotoChat()) {
						 settingInfo.setChecked(true);
					 } else {
						 settingInfo.setChecked(false);
					 }
				 } else {
					 if(CacheManager.GetSharedPreference().getIsPhotoChat()) {
						 settingInfo.setChecked(false);
					 } else {
						 settingInfo.setChecked(true);
					 }
				 }
			 }
			 else if(settingInfo.getTitle().equals(MainActivity._instance.getResources().getString(R.string.auto_discover))) {
				 settingInfo.setEventType(TypeEvent.VIEW);
				 settingInfo.setViewType(TypeView.CHECKBOX);
				 
				 if(CacheManager.GetSharedPreference().getAutoDiscover()) { 
					 settingInfo.setChecked(true);
				 } else {
					 settingInfo.setChecked(false);
				 }
			 }
			 else if(settingInfo.getTitle().equals(MainActivity._instance.getResources().getString(R.string.Photo_Video_View)) ||
					 settingInfo.getTitle().equals(MainActivity._instance.getResources().getString(R.string.Video_View)) ||
					 settingInfo.getTitle().equals(MainActivity._instance.getResources().getString(R.string.Photo_View))) {
				 settingInfo.setEventType(TypeEvent.VIEW);
				 settingInfo.setViewType(TypeView.RADIO);
				 
				 // The thumbnail setting selects one of three radios: 0 checks Photo_Video_View, 1
				 // checks Video_View and 2 checks Photo_View. Any other value leaves all three
				 // unchecked.
				 int videoViewTo = CacheManager.GetSharedPreference().getThumbnailVideo();

				 if(settingInfo.getTitle().equals(MainActivity._instance.getResources().getString(R.string.Photo_Video_View))) {
					 if(videoViewTo == 0) {
						 settingInfo.setChecked(true);
					 } else {
						 settingInfo.setChecked(false);
					 }
				 } else if(settingInfo.getTitle().equals(MainActivity._instance.getResources().getString(R.string.Video_View))) {
					 if(videoViewTo == 1) {
						 settingInfo.setChecked(true);
					 } else {
						 settingInfo.setChecked(false);
					 }
				 } else {
					 if(videoViewTo == 2) {
						 settingInfo.setChecked(true);
					 } else {
						 settingInfo.setChecked(false);
					 }
				 }
			 }	
			 else if(settingInfo.getTitle().equals(MainActivity._instance.getResources().getString(R.string.discover_setting)) ||
					 settingInfo.getTitle().equals(MainActivity._instance.getResources().getString(R.string.slide_setting)) ||
					 settingInfo.getTitle().equals(MainActivity._instance.getResources().getString(R.string.capture_setting)) ||
					 settingInfo.getTitle().equals(MainActivity._instance.getResources().getString(R.string.Video_Setting))) {
				 // The four section titles become INFOMATION rows with no control, and serve as
				 // headers between the groups.
				 settingInfo.setEventType(TypeEvent.INFOMATION);
				 settingInfo.setViewType(TypeView.NOTEXIST);
			 }
			 
			 settingList.add(settingInfo);
		 }
		 
		// The MORE_CHATSETTING adapter receives all eleven rows in the array's order.
		SettingArrayAdapter timeLineAdapter = new SettingArrayAdapter(MainActivity._instance, R.layout.view_setting_row, settingList, TypeSetting.MORE_CHATSETTING);
		listView.setAdapter(timeLineAdapter);

		parentLayout.addView(vLayout);
	}
}
