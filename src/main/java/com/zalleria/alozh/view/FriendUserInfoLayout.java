/*
 * Shows a friend's profile in a FrameLayout and turns its buttons into AlertManager actions keyed
 * on the shown user's UId. Initialize must run once the child views exist and before setUserInfo
 * or any update method, because it binds every view field those methods write to. setUserInfo
 * stores a FriendUserInfo and fills the views. updateUserInfo, acceptUserInfo, rejectUserInfo and
 * the like, dislike and block updates apply pushed changes only when the given UId matches the
 * stored user. Turning the video-call switch off posts a delayed task that records a friend call
 * in CacheManager.callStateInfo and moves MainActivity's pager to page 1.
 */
package com.zalleria.alozh.view;

import android.content.Context;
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
import com.zalleria.alozh.model.FriendUserInfo;
import com.zalleria.alozh.util.CommonUtil;

public class FriendUserInfoLayout extends FrameLayout {
	private ImageButton			addButton;
	private ImageButton			giftButton;
	private ImageButton			deleteButton;
	private ImageButton			blockButton;
	private ImageButton			sirenButton;
	private Button				likeButton;
	private Button				dislikeButton;
	private Button				coinMenuButton;
	private TextView			countryText;
	private TextView			userIdText;
	private TextView			whatsupText;
	private MySwitch			videoCallSwitch;
	/**
	 * User currently shown. It is assigned only by setUserInfo with a non-null argument, and the
	 * click handlers and update methods dereference it, so they assume setUserInfo has already
	 * run.
	 */
	private FriendUserInfo		userInfo;
	private ImageView			thumbImage;	
	private ImageView			progressImage;
	/**
	 * Created with no looper argument, so it posts to the looper of the thread that constructs the
	 * view; the switch's thumb callback uses it to defer layout changes.
	 */
	private Handler					handler     = new Handler();	

	public FriendUserInfoLayout(Context context) {
		super(context);
	}

	public FriendUserInfoLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FriendUserInfoLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Binds child views by id and attaches their listeners. It must be called after the layout's
	 * children are inflated, and before setUserInfo, because setUserInfo writes straight into the
	 * fields assigned here.
	 */
	public void Initialize() {
		ImageButton backbutton = (ImageButton) findViewById(R.id.back);
		backbutton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				MainActivity._instance.onBackPressed();
			}
		});
		ImageView photo = (ImageView) findViewById(R.id.photocover);
		photo.setBackgroundResource(R.drawable.bg_discover);
		
		countryText = (TextView)findViewById(R.id.country);
		userIdText = (TextView)findViewById(R.id.userid);	
		whatsupText = (TextView)findViewById(R.id.whatsup);
		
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
				AlertManager.acceptFriend(userInfo.getUId());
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
				// The delete action depends on the friend type: 0 hides the friend, 2 rejects the
				// request, and any other value, such as 1, does nothing.
				if(userInfo.getFriendType() == 0){
					AlertManager.hideFriend(userInfo.getUId());
				} else if(userInfo.getFriendType() == 2){
					AlertManager.rejectFriend(userInfo.getUId());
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
		coinMenuButton = (Button) findViewById(R.id.friendcoinmenu);
		coinMenuButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				
			}
		});

		thumbImage = (ImageView)findViewById(R.id.thumbimage);
		progressImage = (ImageView)findViewById(R.id.progressimage);	
		
		// The rotation starts once here and keeps running; whether the spinner is seen is
		// controlled only by the alpha set in the thumb callback below.
		Animation rotation = AnimationUtils.loadAnimation(MainActivity._instance, R.anim.loading_rotate);
		rotation.setInterpolator(new LinearInterpolator());
		progressImage.startAnimation(rotation);
		
		videoCallSwitch = (MySwitch)findViewById(R.id.videocall);
		videoCallSwitch.setChecked(true);
		videoCallSwitch.setOnChangeThumb(new MySwitch.OnChangeThumbListener() {
			@Override
			public void OnChangeThumb(int alpha, final int left, final int top, final int right, final int bottom) {
		        // Centers a 40 dp square in the thumb bounds the switch reports, then cross-fades
		        // thumb and spinner by alpha. At density 1 with left 10 and right 110, padding is
		        // (100 - 40) / 2 = 30, so leftMargin is 40. Alpha 255 makes the thumb fully
		        // transparent and the spinner opaque; alpha 0 does the reverse.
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
		                // The same LayoutParams object is applied to both images, so the spinner
		                // sits exactly over the thumb.
		                progressImage.setLayoutParams(layoutParams);

		                thumbImage.setAlpha(1.0f - alpha / 255.0f);
		                progressImage.setAlpha(alpha / 255.0f);
		            }
		        });
			}			
		});
		videoCallSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
            	// Every toggle, on or off, disables the switch for 1000 ms so repeated flips
            	// cannot start overlapping calls.
            	videoCallSwitch.setEnabled(false);
 
            	MainActivity._instance.handler.postDelayed(new Runnable() {
            	    public void run() {
       	    	    	videoCallSwitch.setEnabled(true);
           	    	}
           	    	}, 1000 ); 

            	// Only switching off starts a call. Switching back on only triggers the one-second
            	// disable above.
            	if(!isChecked)
            	{
                    MainActivity._instance.handler.postDelayed(new Runnable() {
                	    public void run() {
                			if(MainActivity._instance != null) {
                				MainActivity._instance.sendEventAnalytics(MainActivity.class.getSimpleName(), "videoCall", "friendCall");
                			}
                	    	
                	    	// The call type and mode are set before the user's name and UId, and
                	    	// only then is page 1 shown without smooth scrolling.
                	    	CacheManager.callStateInfo.setCallStateInfo(CacheManager.TypeCall.CALLTYPE_FRIENDCALL, CacheManager.TypeCallMode.CALLMODE_CALLING);
                	    	CacheManager.callStateInfo.setUserInfo(userInfo.getDisplayname(), userInfo.getUId(), "", "");
                	    	MainActivity._instance.mEncounterPager.setCurrentItem(1,false);
                    	}
                    	}, 100 );  
            	}
            }
		});		
	}

	@Override
	public void setVisibility(int value) {
		// When the layout is hidden, the add button is reset to visible so the next setUserInfo
		// starts from a known state. The null check covers calls that arrive before Initialize has
		// bound the button.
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
	 * A null argument is ignored, so the previous user and views stay as they are. Friend types 0
	 * and 1 hide the add button and type 2 shows it; any other type leaves its visibility
	 * unchanged.
	 */
	public void setUserInfo(FriendUserInfo userInfo) {
		if(userInfo != null) {
			this.userInfo = userInfo;
			
			if(this.userInfo.getFriendType() == 0 ){
				addButton.setVisibility(View.GONE);
			} else if(this.userInfo.getFriendType() == 1 ){
				addButton.setVisibility(View.GONE);
			} else if(this.userInfo.getFriendType() == 2 ){
				addButton.setVisibility(View.VISIBLE);
			}
			// Re-enables and re-checks the switch, so a switch left disabled or off by an earlier
			// toggle is ready again for the new user.
			videoCallSwitch.setEnabled(true);
			videoCallSwitch.setChecked(true);
			if(this.userInfo.getRegion() != null && this.userInfo.getRegion().length() > 0 ){
				countryText.setText(this.userInfo.getRegion());
			} else {
				countryText.setText("");
			}
	
			// Label fallback: display name if it is non-empty, else the id if it is non-empty,
			// else CacheManager.NotExistDisplayName.
			if(this.userInfo.getDisplayname() != null && this.userInfo.getDisplayname().length() > 0 ){
				userIdText.setText(this.userInfo.getDisplayname());
			} else if(this.userInfo.getId() != null && this.userInfo.getId().length() > 0 ){
				userIdText.setText(this.userInfo.getId());
			} else {
				userIdText.setText(CacheManager.NotExistDisplayName);
			}
			
			whatsupText.setText(this.userInfo.getWhatsup());
			likeButton.setText(String.valueOf(this.userInfo.getLikeCount()));
			dislikeButton.setText(String.valueOf(this.userInfo.getDisLikeCount()));
			// The block flag selects only the block button's icon; the video switch is made
			// visible in both cases.
			if(this.userInfo.isBlock() == false) {
				blockButton.setBackgroundResource(R.drawable.btn_buddy_profile_block);	
				videoCallSwitch.setVisibility(View.VISIBLE);
			} else {
				blockButton.setBackgroundResource(R.drawable.btn_buddy_profile_unblock);	
				videoCallSwitch.setVisibility(View.VISIBLE);
			} 
			// The coin button shows the global CommonUtil.star value, not a per-user number.
			coinMenuButton.setText(String.valueOf(CommonUtil.star));  	
		}
	}
	
	/**
	 * Ignores a null or empty UId and any UId that differs from the stored user's. It assumes
	 * setUserInfo has stored a user. Each field is written to the model first and then shown.
	 */
	public void updateUserInfo(String UId, String displayname, String whatsup, int likecount, int dislikecount, String city, String region, int isscreenshot) {
		if(UId == null || UId.length() == 0)
			return;
		if(!userInfo.getUId().equals(UId))
			return;

		userInfo.setDisplayname(displayname);
		if(userInfo.getDisplayname() != null && userInfo.getDisplayname().length() > 0 ){
			userIdText.setText(userInfo.getDisplayname());
		} else if(userInfo.getId() != null && userInfo.getId().length() > 0 ){
			userIdText.setText(userInfo.getId());
		} else {
			userIdText.setText(CacheManager.NotExistDisplayName);
		}
		userInfo.setWhatsup(whatsup);
		whatsupText.setText(userInfo.getWhatsup());

		userInfo.setLikeCount(likecount);
		userInfo.setDisLikeCount(dislikecount);
		likeButton.setText(String.valueOf(likecount));
		dislikeButton.setText(String.valueOf(dislikecount));
	
		// Builds the place text from region and city: region "R" with city "C" gives "R, C",
		// region alone gives "R", city alone gives "C", and neither gives an empty string.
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
		countryText.setText(strregion);

		// The screenshot flag is only stored; no view here reflects it.
		userInfo.setIsscreenshot(isscreenshot);
	}

	/**
	 * Marks the user as friend type 0 and hides the add button, which matches how setUserInfo
	 * renders type 0.
	 */
	public void acceptUserInfo(String UId) {
		if(userInfo.getUId().equals(UId)) {
			userInfo.setFriendType(0);
			addButton.setVisibility(View.GONE);
		}	
	}
	
	/**
	 * Changes only the model to type 2. The add button keeps its current visibility until
	 * setUserInfo runs again.
	 */
	public void rejectUserInfo(String UId) {
		if(userInfo.getUId().equals(UId)) {
			userInfo.setFriendType(2);
		}	
	}
	
	public void updateUserLike(String UId, int count) {
		if(userInfo.getUId().equals(UId)) {
			userInfo.setLikeCount(count);
			likeButton.setText(String.valueOf(count));
			// invalidate requests a redraw of the button with the new count.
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
	 * A value of 0 means unblocked and any other value means blocked. The flag and the icon are
	 * both updated, and the switch stays visible either way.
	 */
	public void updateUserBlock(String UId, int value) {
		if(userInfo.getUId().equals(UId)) {
			userInfo.setBlock(value == 0 ? false : true);
			if(value == 0) {
				blockButton.setBackgroundResource(R.drawable.btn_buddy_profile_block);
				videoCallSwitch.setVisibility(View.VISIBLE);
			} else {
				blockButton.setBackgroundResource(R.drawable.btn_buddy_profile_unblock);
				videoCallSwitch.setVisibility(View.VISIBLE);
			}
			blockButton.invalidate();
		}
	}
}
