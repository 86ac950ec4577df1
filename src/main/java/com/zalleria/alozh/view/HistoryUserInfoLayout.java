/*
 * Shows a past contact's profile from the history list in a FrameLayout and turns its buttons into
 * AlertManager and MainActivity actions keyed on that user's UId. Initialize binds views and
 * listeners and must run before setUserInfo or any update method. setUserInfo fills the views and
 * queries MainActivity's database for a friend row to decide whether the add button appears.
 * Delete asks for confirmation in a dialog kept in CacheManager.alertDialog and, on OK, removes
 * the history entry and leaves the screen. Turning the video switch off posts a delayed task that
 * records a history call in CacheManager.callStateInfo and moves MainActivity's pager to page 1.
 */
package com.zalleria.alozh.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalleria.alozh.MainActivity;
import com.zalleria.alozh.R;
import com.zalleria.alozh.common.MySwitch;
import com.zalleria.alozh.manager.AlertManager;
import com.zalleria.alozh.manager.CacheManager;
import com.zalleria.alozh.manager.UIRefreshManager;
import com.zalleria.alozh.model.HistoryUserInfo;
import com.zalleria.alozh.util.CommonUtil;

public class HistoryUserInfoLayout extends FrameLayout {
	private TextView			countryView;
	private TextView			useridView;
	private TextView			whatsupView;

	/**
	 * User currently shown. It is assigned only by setUserInfo with a non-null argument; the click
	 * handlers and update methods dereference it.
	 */
	private HistoryUserInfo		userInfo;
	private Button				likeButton;
	private Button				dislikeButton;
	private Button				coinButton;
	private ImageButton			addButton;
	private ImageButton			deleteButton;
	private ImageButton			giftButton;
	private ImageButton			blockButton;
	private ImageButton			sirenButton;
	private MySwitch			videoSwitch;
	private ImageView			thumbImage;	
	private ImageView			progressImage;
	/**
	 * Bound to the looper of the thread that constructs the view; it defers the thumb layout
	 * changes reported by the switch.
	 */
	private Handler				handler     = new Handler();	

	public HistoryUserInfoLayout(Context context) {
		super(context);
	}

	public HistoryUserInfoLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HistoryUserInfoLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Must be called after the children are inflated and before setUserInfo, because setUserInfo
	 * writes into the fields bound here.
	 */
	public void Initialize() {
		ImageButton backbutton = (ImageButton) findViewById(R.id.back);
		backbutton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				MainActivity._instance.onBackPressed();
			}
		});

		countryView = (TextView)findViewById(R.id.country);
		useridView = (TextView)findViewById(R.id.userid);
		whatsupView = (TextView)findViewById(R.id.whatsup);
		ImageView photo = (ImageView) findViewById(R.id.photocover);
		photo.setBackgroundResource(R.drawable.bg_discover);

		likeButton = (Button) findViewById(R.id.likepoint);
		likeButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				AlertManager.like(userInfo.getUId());
			}
		});
		dislikeButton = (Button) findViewById(R.id.dislikepoint);
		dislikeButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				AlertManager.disLike(userInfo.getUId());
			}
		});
		addButton = (ImageButton) findViewById(R.id.add);
		addButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				AlertManager.addFriend(userInfo.getUId());
			}
		});
		giftButton = (ImageButton) findViewById(R.id.gift);
		giftButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				AlertManager.sendGift(userInfo.getUId());
			}
		});
		deleteButton = (ImageButton) findViewById(R.id.del);
		deleteButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// The dialog is built only when the activity exists. It is stored in
				// CacheManager.alertDialog, and both buttons clear that field when they dismiss
				// it.
				if(MainActivity._instance != null) {
					AlertDialog.Builder alertDlg = new AlertDialog.Builder(MainActivity._instance, AlertDialog.THEME_HOLO_DARK);
					alertDlg.setTitle(com.zalleria.alozh.R.string.popup_notice)
							.setMessage(com.zalleria.alozh.R.string.deletehistoryalert)
							.setCancelable(true)
							.setNegativeButton(com.zalleria.alozh.R.string.popup_cancel,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											dialog.dismiss();
											CacheManager.alertDialog = null;
										}
									})
							.setPositiveButton(com.zalleria.alozh.R.string.popup_ok,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											// The history row is deleted by UId and Tid before
											// leaving the screen, and the history count is
											// refreshed last, so the count reflects the removal.
											MainActivity._instance.delHistoryUser(userInfo.getUId(), userInfo.getTid());
											MainActivity._instance.onBackPressed();
											
											dialog.dismiss();
											CacheManager.alertDialog = null;
											
											UIRefreshManager.refreshHistoryListCount();
										}
									});

					CacheManager.alertDialog = alertDlg.create();
					CacheManager.alertDialog.show();
				}
			}
		});

		blockButton = (ImageButton) findViewById(R.id.block);
		blockButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				AlertManager.block(userInfo.getUId(),userInfo.isBlock());
			}
		});
		sirenButton = (ImageButton) findViewById(R.id.siren);
		sirenButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				AlertManager.siren(userInfo.getUId());
			}
		});
		coinButton = (Button) findViewById(R.id.historycoinmenu);
		coinButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

			}
		});

		thumbImage = (ImageView)findViewById(R.id.thumbimage);
		progressImage = (ImageView)findViewById(R.id.progressimage);	
		
		// The spinner rotates continuously from here on; the thumb callback's alpha decides how
		// visible it is.
		Animation rotation = AnimationUtils.loadAnimation(MainActivity._instance, R.anim.loading_rotate);
		rotation.setInterpolator(new LinearInterpolator());
		progressImage.startAnimation(rotation);
		
		videoSwitch = (MySwitch)findViewById(R.id.videocall);
		videoSwitch.setChecked(true);
		videoSwitch.setOnChangeThumb(new MySwitch.OnChangeThumbListener() {
			@Override
			public void OnChangeThumb(int alpha, final int left, final int top, final int right, final int bottom) {
		        // Centers a 40 dp square inside the reported thumb bounds. At density 1, with top
		        // 0 and bottom 60, padding is (60 - 40) / 2 = 10, so topMargin is 10. Thumb and
		        // spinner share the same params and get complementary alphas taken from alpha /
		        // 255.
		        handler.post(new Runnable() {
		            @Override
		            public void run() {
		            	int thumbSize = CommonUtil.dp2px(40);	            	
		            	int paddingUpper = (int)((right - left - thumbSize) / 2.0f);
		            	int paddingBottom = (int)((bottom - top - thumbSize) / 2.0f);	            	
		            	FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)thumbImage.getLayoutParams();
		            	layoutParams.leftMargin = left + paddingUpper;
		            	layoutParams.topMargin = top + paddingBottom;

		                thumbImage.setLayoutParams(layoutParams);
		                progressImage.setLayoutParams(layoutParams);

		                thumbImage.setAlpha(1.0f - alpha / 255.0f);
		                progressImage.setAlpha(alpha / 255.0f);
		            }
		        });
			}			
		});
		videoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
            	// Each toggle disables the switch for 1000 ms so it cannot be flipped again at
            	// once.
            	videoSwitch.setEnabled(false);
  
            	MainActivity._instance.handler.postDelayed(new Runnable() {
            	    public void run() {
       	    	    	videoSwitch.setEnabled(true);
           	    	}
           	    	}, 1000 ); 

            	// Only switching off starts a call; after the 100 ms delay the call is skipped if
            	// no user has been set.
            	if(!isChecked)
            	{
                    MainActivity._instance.handler.postDelayed(new Runnable() {
                	    public void run() {
                	    	if(userInfo != null) {
	                			if(MainActivity._instance != null) {
	                				MainActivity._instance.sendEventAnalytics(MainActivity.class.getSimpleName(), "videoCall", "historyCall");
	                			}
                	    	
	                	    	CacheManager.callStateInfo.setCallStateInfo(CacheManager.TypeCall.CALLTYPE_HISTORYCALL, CacheManager.TypeCallMode.CALLMODE_CALLING);
	                	    	CacheManager.callStateInfo.setUserInfo(userInfo.getDisplayname(), userInfo.getUId(), "", "");
	                	    	MainActivity._instance.mEncounterPager.setCurrentItem(1,false);
                	    	}
            	    	}
                	}, 100 );  
            	}
            }
		});		
	}

	@Override
	public void setVisibility(int value) {
		// Hiding the layout resets the add button to visible. The null check covers calls made
		// before Initialize.
		if (value == View.GONE) {
			if(addButton != null)
				addButton.setVisibility(View.VISIBLE);			
		}
		super.setVisibility(value);
	}

	public String getUserUId() {
		if(userInfo != null)
			return userInfo.getUId();
		else return null;	
	}

	/**
	 * A null argument is ignored. The block flag changes only the block icon, and the switch is
	 * re-enabled and re-checked so that each newly shown user starts with the switch on.
	 */
	public void setUserInfo(HistoryUserInfo userInfo) {
		if(userInfo != null) {
			this.userInfo = userInfo;
			
			if(this.userInfo.getRegion() != null && this.userInfo.getRegion().length() > 0 ) {
				countryView.setText(this.userInfo.getRegion());
			} else {
				countryView.setText("");
			}

			if(this.userInfo.getDisplayname() != null && this.userInfo.getDisplayname().length() > 0 ){
				useridView.setText(this.userInfo.getDisplayname());
			} else if(this.userInfo.getId() != null && this.userInfo.getId().length() > 0 ){
				useridView.setText(this.userInfo.getId());
			} else {
				useridView.setText(CacheManager.NotExistDisplayName);
			}
			
			whatsupView.setText(this.userInfo.getWhatsup());
			likeButton.setText(String.valueOf(this.userInfo.getLikeCount()));
			dislikeButton.setText(String.valueOf(this.userInfo.getDisLikeCount()));
			if(this.userInfo.isBlock() == false) {
				blockButton.setBackgroundResource(R.drawable.btn_buddy_profile_block);	
				videoSwitch.setVisibility(View.VISIBLE);
			} else {
				blockButton.setBackgroundResource(R.drawable.btn_buddy_profile_unblock);	
				videoSwitch.setVisibility(View.VISIBLE);
			}		
			videoSwitch.setEnabled(true);
			videoSwitch.setChecked(true);
			coinButton.setText(String.valueOf(CommonUtil.star));
			
			// Add and delete are reset to visible before the database check, so a previous user's
			// hidden add button does not carry over.
			addButton.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.VISIBLE);
			// Hide the add button if the user is already in the friend table
			Cursor findFriends = MainActivity._instance.dbManager.getFriendUser(userInfo.getUId());
			if(findFriends != null) {
				if(findFriends != null && findFriends.moveToFirst()) {
					do{
						// Any friend row of type 0, 1 or 2 hides the add button, whichever row it
						// appears in. Rows of other types leave the button visible.
						int friendtype = findFriends.getInt(findFriends.getColumnIndex("friendtype"));
						if(friendtype == 0){
							addButton.setVisibility(View.GONE);
						} else if(friendtype == 1){
							addButton.setVisibility(View.GONE);
						} else if(friendtype == 2){
							addButton.setVisibility(View.GONE);
						}
					} while(findFriends.moveToNext());
				}
				// The cursor is closed whenever one was returned, whether or not it had any rows.
				findFriends.close();
			}
		}
	}

	/**
	 * Ignores a null or empty UId or one that differs from the stored user's, and assumes a user
	 * has been set. The label uses the same fallback as setUserInfo: display name, then id, then
	 * CacheManager.NotExistDisplayName.
	 */
	public void updateUserInfo(String UId, String displayname, String whatsup, int likecount, int dislikecount, String city, String region, int isscreenshot) {
		if(UId == null || UId.length() == 0)
			return;
		if(!userInfo.getUId().equals(UId))
			return;

		userInfo.setDisplayname(displayname);
		if(displayname != null && displayname.length() > 0) {
			useridView.setText(displayname);
		} else if(userInfo.getId() != null && userInfo.getId().length() > 0) {
			useridView.setText(userInfo.getId());
		} else {
			useridView.setText(CacheManager.NotExistDisplayName);
		}
		userInfo.setWhatsup(whatsup);
		whatsupView.setText(userInfo.getWhatsup());

		userInfo.setLikeCount(likecount);
		userInfo.setDisLikeCount(dislikecount);
		likeButton.setText(String.valueOf(likecount));
		dislikeButton.setText(String.valueOf(dislikecount));
	
		// Region "R" with city "C" gives "R, C". Only one of them gives that value alone, and
		// neither gives an empty string; the result is both stored and shown.
		String strregion = "";
		if(region != null && region.length() > 0) {
			if(city != null && city.length() > 0) {
				strregion = region+ ", " ;
				strregion = strregion + city;
			} else {
				strregion = region;
			}
		} else {
			if(city != null && city.length() > 0) {
				strregion = city;	
			}
		}
		userInfo.setRegion(strregion);
		countryView.setText(strregion);

		// The screenshot flag is only stored in the model; nothing here displays it.
		userInfo.setIsscreenshot(isscreenshot);
	}

	/**
	 * The like count is updated only for the matching user, then the button is redrawn.
	 */
	public void updateUserLike(String UId, int count) {
		if(userInfo.getUId().equals(UId)) {
			userInfo.setLikeCount(count);
			likeButton.setText(String.valueOf(count));
			likeButton.invalidate();
		}
	}

	public void updateUserDisLike(String UId, int count) {
		if(userInfo.getUId().equals(UId)) {
			userInfo.setDisLikeCount(count);
			dislikeButton.setText(String.valueOf(count));
			dislikeButton.invalidate();
		}
	}

	/**
	 * A value of 0 means unblocked and any other value means blocked; only the block icon differs,
	 * and the switch stays visible.
	 */
	public void updateUserBlock(String UId, int value) {
		if(userInfo.getUId().equals(UId)) {
			userInfo.setBlock(value == 0 ? false : true);
			if(value == 0) {
				blockButton.setBackgroundResource(R.drawable.btn_buddy_profile_block);
				videoSwitch.setVisibility(View.VISIBLE);
			} else {
				blockButton.setBackgroundResource(R.drawable.btn_buddy_profile_unblock);
				videoSwitch.setVisibility(View.VISIBLE);
			}
			blockButton.invalidate();
		}
	}
}
