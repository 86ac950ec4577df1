/*
 * Builds the main screen's four tabs on the single MainActivity._instance: friends, history, the
 * discover pager and the more menu. It inflates layouts, attaches listeners and stores the
 * resulting views and adapters back into that activity's fields. Most state is shared through
 * those activity fields and through CacheManager statics such as callStateInfo, the discover
 * timestamps and the config animation timer. The discover pager holds a ready page at index 0 and
 * a meeting page at index 1; swiping to page 1 tears down page 0 after 300 ms, starts a targeted
 * call screen or a discover search, then appends a fresh meeting page. Tab switches go through
 * goFriendTab, goHistoryTab, goDiscoverTab and goMoreTab, which record viewIndex, close detail
 * overlays and leave exactly one of the four tab layouts visible. The activity's layouts, pager
 * and handler must be assigned before the init methods run, and goFriendTab and goHistoryTab read
 * adapters that only initFriend and initHistory create.
 */
package com.zalleria.alozh.manager;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.signature.StringSignature;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.zalleria.alozh.MainActivity;
import com.zalleria.alozh.R;
import com.zalleria.alozh.adapter.EncounterAdapter;
import com.zalleria.alozh.adapter.FriendArrayAdapter;
import com.zalleria.alozh.adapter.HistoryV2ArrayAdapter;
import com.zalleria.alozh.adapter.SettingArrayAdapter;
import com.zalleria.alozh.adapter.SettingArrayAdapter.TypeSetting;
import com.zalleria.alozh.animation.CircleAnimation;
import com.zalleria.alozh.common.ColorPickerView;
import com.zalleria.alozh.common.CommonWebViewClient;
import com.zalleria.alozh.common.RoundedAvatarDrawable;
import com.zalleria.alozh.manager.CacheManager.TypeCall;
import com.zalleria.alozh.manager.CacheManager.TypeCallMode;
import com.zalleria.alozh.model.DiscoverConfigParamInfo;
import com.zalleria.alozh.model.DiscoverConfigParamInfo.TypeParam;
import com.zalleria.alozh.model.FriendUserInfo;
import com.zalleria.alozh.model.HistoryInfo;
import com.zalleria.alozh.model.HistoryUserInfo;
import com.zalleria.alozh.model.SettingInfo;
import com.zalleria.alozh.model.SettingInfo.TypeEvent;
import com.zalleria.alozh.model.SettingInfo.TypeView;
import com.zalleria.alozh.network.RequestParameterInfo;
import com.zalleria.alozh.network.RestApiClient;
import com.zalleria.alozh.util.CommonUtil;
import com.zalleria.alozh.util.CustomLog;
import com.zalleria.alozh.view.ConnectedBlurPhotochatLayout;
import com.zalleria.alozh.view.ConnectedPhotochatLayout;
import com.zalleria.alozh.view.FriendInviteLayout;
import com.zalleria.alozh.view.FriendUserInfoLayout;
import com.zalleria.alozh.view.HistoryUserInfoLayout;
import com.zalleria.alozh.view.MeetingLayout;
import com.zalleria.alozh.view.PenDrawingLayout;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import me.grantland.widget.AutofitTextView;

/**
 * Has only static members, so every caller works on MainActivity._instance. Most methods do
 * nothing when that instance is null. The listeners below read the static field again each time
 * they fire instead of keeping their own reference to the activity.
 */
public class MainViewManager {
    public static final String TAG = "MainViewManager";
    
    /*
     * Friend View
     */
    public static void initFriend() {
        // Wires the friend tab: a pull-to-refresh that reloads the friend list, a swipe-menu list
        // backed by a new FriendArrayAdapter, a search box that filters that adapter, and the tab
        // bar. Nothing runs when the activity instance is null. friendLayout must already be
        // inflated, because every view here is looked up inside it.
        if(MainActivity._instance != null) {
            Button goDiscoverButton = (Button)MainActivity._instance.friendLayout.findViewById(R.id.godiscover);
            // Clearing the transformation method removes any text transform the theme applies,
            // such as all caps, so the label shows exactly as written. Most buttons in this class
            // get the same call.
            goDiscoverButton.setTransformationMethod(null);
            goDiscoverButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passing true lets goDiscoverTab send its "discover" analytics event when the
                    // user arrives from another tab.
                    MainViewManager.goDiscoverTab(true);
                }
            });
            
            
            /* SwipyLayout */
            MainActivity._instance.mFriendSwipeRefreshLayout = (SwipyRefreshLayout)MainActivity._instance.friendLayout.findViewById(R.id.friend_swipe_refresh_layout);
            // The refresh spinner cycles through these four colour resources while a pull is in
            // progress.
            MainActivity._instance.mFriendSwipeRefreshLayout.setColorSchemeResources(R.color.orangecolor, R.color.friendcolor, R.color.historycolor, R.color.morecolor);
            MainActivity._instance.mFriendSwipeRefreshLayout.setSoundEffectsEnabled(true);
            
            MainActivity._instance.mFriendSwipeRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh(SwipyRefreshLayoutDirection direction) {
                    // The shared loading overlay also serves as a busy flag. When it is already
                    // visible, the pull ends by clearing the spinner, so no second friend list
                    // request is started on top of whatever is showing the overlay.
                    if (MainActivity._instance.loadingLayout.isShown()) {
                        MainActivity._instance.mFriendSwipeRefreshLayout.setRefreshing(false);
                    } else {
                        MainActivity._instance.runOnUiThread(new Runnable() {
                            public void run() {
                                MainActivity._instance.loadingLayout.setVisibility(View.VISIBLE);
                            }
                        });
                        // Stamping loadFriendListTime here means goFriendTab sends no reload of
                        // its own until REQUEST_FRIENDLIST_RETRY_TIME has passed, unless its
                        // adapter is empty. The request and its "friendlist" tag are the same ones
                        // goFriendTab uses. The keyboard is hidden after the request is issued.
                        MainActivity._instance.handler.post(new Runnable() {
                            public void run() {
                                CacheManager.loadFriendListTime = System.currentTimeMillis();
                                RestApiClient.requestHttpGetJSONObject(RequestParameterInfo.getFriendListInfo(), "friendlist", 0);
                                CommonUtil.keyboardHide(MainActivity._instance);
                            }
                        });
                    }
                }
            });
            
            // Returning false leaves every touch unconsumed, so the refresh layout and the list
            // still handle their gestures normally.
            MainActivity._instance.mFriendSwipeRefreshLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    return false;
                } 
            }); 
            
            /* Friend List */
            MainActivity._instance.friendListView = (SwipeMenuListView)MainActivity._instance.friendLayout.findViewById(R.id.friendlistview);
            // Picks the swipe-out buttons for each row from the menu's view type. Type 1 gets two
            // text buttons (add, then reject call). Type 2 gets two icon buttons with ids 1000 and
            // 2000. Any other type gets an empty menu.
            SwipeMenuCreator creator = new SwipeMenuCreator() {
                // Width in dp of every swipe button, passed through CommonUtil.dp2px each time an
                // item is created.
                int menuWidthDp = 50;          
                @Override
                public void create(SwipeMenu menu) {
                    switch (menu.getViewType()) {
                        case 1:
                            addCallMenuItems(menu);
                            break;
                        case 2:
                            addFriendMenuItems(menu);
                            break;
                    }
                }

                // A grey add button, then a red reject button. This order fixes the menu indexes,
                // 0 and 1, that the click listener below maps to acceptFriend and rejectFriend.
                private void addCallMenuItems(SwipeMenu menu) {
                    SwipeMenuItem addItem = new SwipeMenuItem(MainActivity._instance.getApplicationContext());
                    addItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9, 0xCE)));
                    addItem.setWidth(CommonUtil.dp2px(menuWidthDp));
                    addItem.setTitle(CommonUtil.getString(R.string.add));
                    addItem.setTitleSize(18);
                    addItem.setTitleColor(Color.WHITE);
                    menu.addMenuItem(addItem);
                    
                    SwipeMenuItem openItem = new SwipeMenuItem(MainActivity._instance.getApplicationContext());
                    openItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                    openItem.setWidth(CommonUtil.dp2px(menuWidthDp));
                    openItem.setTitle(CommonUtil.getString(R.string.rejectcall));
                    openItem.setTitleSize(18);
                    openItem.setTitleColor(Color.WHITE);
                    menu.addMenuItem(openItem);
                }
                
                // Both icon buttons share the light grey background. Ids 1000 and 2000 are set on
                // the items, but the click listener below dispatches on the item's index, not on
                // its id.
                private void addFriendMenuItems(SwipeMenu menu) {
                    SwipeMenuItem addItem = new SwipeMenuItem(MainActivity._instance.getApplicationContext());
                    addItem.setBackground(new ColorDrawable(Color.rgb(0xF3, 0xF3, 0xF3)));
                    addItem.setWidth(CommonUtil.dp2px(menuWidthDp));
                    addItem.setIcon(R.drawable.btn_form_friendadd);
                    addItem.setId(1000);
                    menu.addMenuItem(addItem);
                    
                    SwipeMenuItem deleteItem = new SwipeMenuItem(MainActivity._instance.getApplicationContext());
                    deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF3, 0xF3, 0xF3)));
                    deleteItem.setWidth(CommonUtil.dp2px(menuWidthDp));
                    deleteItem.setIcon(R.drawable.img_form_del);
                    deleteItem.setId(2000);
                    menu.addMenuItem(deleteItem);
                }
            };

            MainActivity._instance.friendListView.setMenuCreator(creator);
            // Dispatches on the button's index inside the opened menu. In both menu layouts the
            // first button calls AlertManager.acceptFriend and the second calls
            // AlertManager.rejectFriend for the row's user. Returning false tells the swipe list
            // to close the menu after the click.
            MainActivity._instance.friendListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                    // The row's user is read from the adapter by position before the switch, so
                    // both branches act on the same uid.
                    String uid = MainActivity._instance.friendArrayAdapter.getUserInfo(position).getUId();
                    switch (index) {
                        case 0:
                            AlertManager.acceptFriend(uid);
                            break;
                        case 1:
                            AlertManager.rejectFriend(uid);
                            break;
                    }
                    return false;
                }
            });

            // Swipe start and end need no handling, so both callbacks are left empty.
            MainActivity._instance.friendListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
                @Override
                public void onSwipeStart(int position) {
                    // swipe start
                }

                @Override
                public void onSwipeEnd(int position) {
                    // swipe end
                }
            });
            
            // A tap hides the keyboard and opens the friend detail overlay. insertFriendDetail
            // receives a copy() of the row's FriendUserInfo and replaces any detail overlay
            // already open. An analytics event is sent while the activity instance is still set.
            MainActivity._instance.friendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    CommonUtil.keyboardHide(MainActivity._instance);
                    // Insert Friend Detail
                    FriendUserInfo userInfo = MainActivity._instance.friendArrayAdapter.getUserInfo(position).copy();
                    MainViewManager.insertFriendDetail(userInfo);
                    if(MainActivity._instance != null) {
                        MainActivity._instance.sendEventAnalytics(MainActivity.class.getSimpleName(), "view", "friend detail");
                    }
                }
            });  
            
            // Any change in scroll state hides the keyboard. onScroll allows pull-to-refresh only
            // while the list sits at its very top.
            MainActivity._instance.friendListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    CommonUtil.keyboardHide(MainActivity._instance);
                }
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    if(MainActivity._instance != null && MainActivity._instance.mFriendSwipeRefreshLayout != null) {
                        // Refresh is allowed only when row 0 is the first visible row and its top
                        // edge is not above the list's top. For example, scrolled 10 px into row
                        // 0, getChildAt(0).getTop() is -10, so refresh stays disabled until the
                        // list is back at 0. The visibleItemCount check keeps getChildAt(0) from
                        // being read before any rows are laid out.
                        if (firstVisibleItem == 0 && visibleItemCount > 0  && MainActivity._instance.friendListView.getChildAt(0).getTop() >= 0) {
                            MainActivity._instance.mFriendSwipeRefreshLayout.setEnabled(true);
                        } else {
                            MainActivity._instance.mFriendSwipeRefreshLayout.setEnabled(false);
                        }
                    }
                }
            });
            
            // The adapter starts on an empty list, and nothing in this method adds rows to it.
            ArrayList<FriendUserInfo> friendInfoList = new ArrayList<FriendUserInfo>();
            MainActivity._instance.friendArrayAdapter = new FriendArrayAdapter(MainActivity._instance, R.layout.view_friend_list_row, friendInfoList);
            MainActivity._instance.friendListView.setAdapter(MainActivity._instance.friendArrayAdapter);  
            
            MainActivity._instance.friendSearchEdit = (EditText)MainActivity._instance.friendLayout.findViewById(R.id.search);
            MainActivity._instance.friendSearchEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void afterTextChanged(Editable s) {
                    // Every edit filters the adapter again using the field's whole text,
                    // lowercased in the default locale.
                    String text = MainActivity._instance.friendSearchEdit.getText().toString().toLowerCase(Locale.getDefault());
                    MainActivity._instance.friendArrayAdapter.filter(text);
                }
            });
            // friendInfoList was created empty just above, so this test is true on every call: the
            // tab opens on its empty-state view with the list section hidden.
            if (friendInfoList.size() == 0) {
                LinearLayout emptyFriendView = (LinearLayout)MainActivity._instance.friendLayout.findViewById(R.id.emptyfriendview);
                LinearLayout listFriendView = (LinearLayout)MainActivity._instance.friendLayout.findViewById(R.id.listfriendview);
                emptyFriendView.setVisibility(View.VISIBLE);
                listFriendView.setVisibility(View.GONE);
            } 
            
            // Wires the tab bar inside friendLayout and selects index 1, the friend tab, with the
            // friend-coloured backgrounds.
            moveBottomTab(1, MainActivity._instance.friendLayout);
        }
    }
    
    /*
     * History View
     */
    public static void initHistory() {
        // Wires the history tab: the go-to-discover button, an edit toggle, a list that loads more
        // as it scrolls and is backed by a new HistoryV2ArrayAdapter, pull-to-refresh in both
        // directions, a search filter and the tab bar. MainActivity._instance is used directly, so
        // the instance and historyLayout must exist before this is called.
        Button goDiscoverButton = (Button)MainActivity._instance.historyLayout.findViewById(R.id.godiscover);
        goDiscoverButton.setTransformationMethod(null);
        goDiscoverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainViewManager.goDiscoverTab(true);
            }
        });
        // Edit Button
        final Button editButton = (Button)MainActivity._instance.historyLayout.findViewById(R.id.history_edit);
        // The button's selected state doubles as the edit-mode flag, and it starts cleared, so the
        // tab opens outside edit mode.
        editButton.setTransformationMethod(null);
        editButton.setSelected(false);
        // Each tap flips the selected state, swaps the label between edit and done, and passes the
        // new mode to the adapter. notifyDataSetChanged then rebuilds the visible rows in the new
        // mode.
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editButton.isSelected()) {
                    editButton.setSelected(false);
                    editButton.setText(CommonUtil.getString(R.string.edit));
                    MainActivity._instance.historyV2ArrayAdapter.setEdit(false);
                } else {
                    editButton.setSelected(true);
                    editButton.setText(CommonUtil.getString(R.string.done));
                    MainActivity._instance.historyV2ArrayAdapter.setEdit(true);
                }                
                MainActivity._instance.historyV2ArrayAdapter.notifyDataSetChanged();
            }
        });
        
        MainActivity._instance.historyListView = (ListView)MainActivity._instance.historyLayout.findViewById(R.id.historylistview);
        
        
        // A change in scroll state hides the keyboard. onScroll requests older entries, but only
        // while isOldHistoryList is set on the activity.
        MainActivity._instance.historyListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                CommonUtil.keyboardHide(MainActivity._instance);
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if(MainActivity._instance != null && MainActivity._instance.isOldHistoryList) {
                    final int THRESHOLD = 5;
                    // More entries are loaded only when the list is longer than two screens and
                    // fewer than THRESHOLD (5) rows remain below the visible window. With 50 rows,
                    // 10 visible and row 36 first, 50 - (36 + 10) = 4 < 5, so older entries are
                    // requested. With 15 rows and 10 visible, 15 > 20 fails and nothing is
                    // requested.
                    if ((totalItemCount > visibleItemCount*2) && (totalItemCount - (firstVisibleItem + visibleItemCount) < THRESHOLD) ) {
                        if(MainActivity._instance != null) {
                            // onScroll fires many times during one fling, and the visible loading
                            // overlay acts as the in-flight flag. This listener runs on the UI
                            // thread, so runOnUiThread executes the runnable at once and the
                            // overlay is already visible when the next onScroll arrives. The
                            // refresh layout check keeps this from running before that field is
                            // assigned below.
                            if(MainActivity._instance.mHistoryRefreshLayout != null && !MainActivity._instance.loadingLayout.isShown()){
                                MainActivity._instance.runOnUiThread(new Runnable() {
                                    public void run() {
                                        MainActivity._instance.loadingLayout.setVisibility(View.VISIBLE);
                                        // Asks for the next 20 entries in "desc" order, starting
                                        // from the adapter's oldest tid. The
                                        // "gethistorylist_bottom" tag is shared with the bottom
                                        // pull below.
                                        RestApiClient.requestHttpGetJSONObject(RequestParameterInfo.getHistoryList("desc", MainActivity._instance.historyV2ArrayAdapter.getOldTid(), 20), "gethistorylist_bottom", 0);
                                    }
                                });
                            }
                        }
                    }
                }
            }
        });
        /* SwipyLayout */
        MainActivity._instance.mHistoryRefreshLayout = (SwipyRefreshLayout)MainActivity._instance.historyLayout.findViewById(R.id.history_swipe_refresh_layout);
        MainActivity._instance.mHistoryRefreshLayout.setColorSchemeResources(R.color.orangecolor, R.color.friendcolor, R.color.historycolor, R.color.morecolor);
        MainActivity._instance.mHistoryRefreshLayout.setSoundEffectsEnabled(true);
        
        // Both pull directions show the loading overlay and ask for 20 entries. TOP requests newer
        // entries in "asc" order from getLatestTid under "gethistorylist_top". BOTTOM requests
        // older entries in "desc" order from getOldTid under "gethistorylist_bottom". Any other
        // direction value does nothing.
        MainActivity._instance.mHistoryRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                if(direction == SwipyRefreshLayoutDirection.TOP) {
                    CustomLog.d("historyRefresh", "SwipyRefreshLayoutDirection.TOP");
                    MainActivity._instance.runOnUiThread(new Runnable() {
                        public void run() {
                            MainActivity._instance.loadingLayout.setVisibility(View.VISIBLE);
                            // The newest tid the adapter holds is the starting point for fetching
                            // entries after it.
                            String tid = MainActivity._instance.historyV2ArrayAdapter.getLatestTid();
                            CustomLog.d("historyRefresh", "onRefresh TOP getLatestTid tid : " + tid);
                            RestApiClient.requestHttpGetJSONObject(RequestParameterInfo.getHistoryList("asc", tid, 20), "gethistorylist_top", 0);
                        }
                    });
                }  else if(direction == SwipyRefreshLayoutDirection.BOTTOM) {
                    CustomLog.d("historyRefresh", "SwipyRefreshLayoutDirection.BOTTOM");
                    MainActivity._instance.runOnUiThread(new Runnable() {
                        public void run() {
                            MainActivity._instance.loadingLayout.setVisibility(View.VISIBLE);
                            String tid = MainActivity._instance.historyV2ArrayAdapter.getOldTid();
                            CustomLog.d("historyRefresh", "onRefresh BOTTOM getOldTid tid : " + tid);
                            RestApiClient.requestHttpGetJSONObject(RequestParameterInfo.getHistoryList("desc", tid, 20), "gethistorylist_bottom", 0);
                        }
                    });
                }
            }
        });
        
        ArrayList<HistoryInfo> historyInfoList = new ArrayList<HistoryInfo>();
        MainActivity._instance.historyV2ArrayAdapter = new HistoryV2ArrayAdapter(MainActivity._instance, R.layout.view_historylistrow_v2, historyInfoList);
        MainActivity._instance.historyListView.setAdapter(MainActivity._instance.historyV2ArrayAdapter);

        // Every edit filters the history adapter with the field's lowercased text, the same way
        // the friend search does.
        MainActivity._instance.historySearchEdit = (EditText)MainActivity._instance.historyLayout.findViewById(R.id.search);
        MainActivity._instance.historySearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                String text = MainActivity._instance.historySearchEdit.getText().toString().toLowerCase(Locale.getDefault());
                MainActivity._instance.historyV2ArrayAdapter.filter(text);
            }
        });
        // historyInfoList was created empty just above, so the empty-history view is shown and the
        // list section hidden on every call.
        if (historyInfoList.size() == 0) {
            LinearLayout emptyfriendView = (LinearLayout)MainActivity._instance.historyLayout.findViewById(R.id.emptyhistoryview);
            LinearLayout listfriendView = (LinearLayout)MainActivity._instance.historyLayout.findViewById(R.id.listhistoryview);
            emptyfriendView.setVisibility(View.VISIBLE);
            listfriendView.setVisibility(View.GONE);
        } 
        
        // Wires the tab bar inside historyLayout and selects index 2 with the history-coloured
        // backgrounds.
        moveBottomTab(2, MainActivity._instance.historyLayout);
    }
    
    /*
     * Callview
     */
    
    private static void showCallingView(final View readyView) {
        // Turns a meeting page into the outgoing targeted-call screen. It locks the pager, hides
        // the discover controls, and shows the request-call cover with the callee's name and
        // photos. It then connects the web socket and sends the target-call request. The
        // page-selected handler calls it when callMode is CALLMODE_CALLING for a direct, friend or
        // history call.
        if (MainActivity._instance != null) {
            // Paging stays off until something turns it back on, such as goDiscoverTab,
            // continueDiscover or closing a detail overlay. While it is off, a swipe cannot move
            // away from this page while the call is being placed.
            MainActivity._instance.mEncounterPager.setPagingDisabled();
            
            // Settings, config, the searching text and both slide images are hidden, leaving the
            // call cover and its buttons as the visible controls.
            Button settingButton = (Button)readyView.findViewById(R.id.preference);
            settingButton.setVisibility(View.INVISIBLE);
            
            Button configButton = (Button)readyView.findViewById(R.id.config);
            configButton.setVisibility(View.INVISIBLE);
            
            AutofitTextView textView = (AutofitTextView)readyView.findViewById(R.id.findinganewfriend);
            textView.setVisibility(View.INVISIBLE);
            
            ImageView photoChatSlide = (ImageView)readyView.findViewById(R.id.photochatslide);
            photoChatSlide.setVisibility(View.GONE);
            
            ImageView slide = (ImageView)readyView.findViewById(R.id.slide);
            slide.setVisibility(View.GONE);
            
            // 연결되기전에 커버 UI 및 스톱 버튼
            final FrameLayout requestCallLayout = (FrameLayout)readyView.findViewById(R.id.requestcalllayout);
            // The cover layout holds the back and end-call buttons and the callee's name and
            // photos.
            requestCallLayout.setVisibility(View.VISIBLE);
            
            ImageView photoCover = (ImageView) requestCallLayout.findViewById(R.id.photocover);
            photoCover.setBackgroundResource(R.drawable.bg_discover);
            
            ImageButton backButton = (ImageButton) requestCallLayout.findViewById(R.id.back);
            // Back sends the same "target_call" cancel for all three targeted call types, but only
            // when a socket exists and is open. The local encounter is stopped either way.
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MainActivity._instance.webSocket != null && MainActivity._instance.webSocket.isOpen()) {
                        if (CacheManager.callStateInfo.getCallType() == TypeCall.CALLTYPE_DIRECTCALL) {
                            MainActivity._instance.webSocket.sendCallCancel("target_call");
                        } 
                        else if (CacheManager.callStateInfo.getCallType() == TypeCall.CALLTYPE_FRIENDCALL) {
                            MainActivity._instance.webSocket.sendCallCancel("target_call");
                        } 
                        else if (CacheManager.callStateInfo.getCallType() == TypeCall.CALLTYPE_HISTORYCALL) {
                            MainActivity._instance.webSocket.sendCallCancel("target_call");
                        }
                    }  
                    
                    CustomLog.e("stopencounter", "stopEncounter call 9");
                    MainActivity._instance.stopEncounter();
                }
            });
            
            Button endCall = (Button) requestCallLayout.findViewById(R.id.endcall);
            endCall.setTransformationMethod(null);
            // End call goes straight to stopEncounter and sends no cancel message over the socket.
            endCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomLog.e("stopencounter", "stopEncounter call 10");
                    MainActivity._instance.stopEncounter();
                }
            });
            
            
            
            TextView callingInfo = (TextView) requestCallLayout.findViewById(R.id.callinginfo);
            // A null or empty uid is the direct-call case, where the callee is known only by a
            // code. The label is the fixed text "Direct Call", and the main-profile URL is
            // formatted with an empty id.
            if (CacheManager.callStateInfo.getUId() == null || CacheManager.callStateInfo.getUId().length() == 0) {
                String callingDirectText = "Direct Call";
                callingInfo.setText(callingDirectText);
                
                // The profile datetime becomes the Glide signature below, so every image of this
                // profile shares one cache version.
                String datetime = CacheManager.getProfileDatetime();
                
                final ImageView discoverImage = (ImageView) requestCallLayout.findViewById(R.id.image);
                String urlString = String.format(CacheManager.getProtocol("get_profile_main"), "");
                try {
                    // The round default avatar goes in first so the image is never blank. A
                    // successful Glide load replaces it; after a failure the default stays.
                    Bitmap defaultBitmap = BitmapFactory.decodeResource(MainActivity._instance.getResources(), R.drawable.img_noprofile_man2);
                    
                    discoverImage.setImageDrawable(new RoundedAvatarDrawable(defaultBitmap));
                    // The StringSignature built from the profile datetime becomes part of Glide's
                    // cache key. A new datetime therefore forces a fresh download, while an
                    // unchanged one can reuse the cached bitmap. The target is glideWidth on both
                    // sides, a square for the round avatar.
                    Glide.with(MainActivity._instance).load(urlString)
                    .asBitmap()
                    .signature(new StringSignature(datetime))
                    .into(new SimpleTarget<Bitmap>(CacheManager.glideWidth, CacheManager.glideWidth) {
                        public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                            applyBitmap(resource, glideAnimation);
                        }
                        public void applyBitmap(final Bitmap loadedBitmap, GlideAnimation glideAnimation) {
                            // The activity can be gone by the time the bitmap arrives, hence the
                            // instance check. The drawable is set on the UI thread. An
                            // OutOfMemoryError while wrapping the bitmap calls setCheckMemory and
                            // leaves the previous image in place.
                            if(MainActivity._instance != null) {
                                MainActivity._instance.runOnUiThread(new Runnable() {
                                    public void run() {
                                        try {
                                            discoverImage.setImageDrawable(new RoundedAvatarDrawable(loadedBitmap));
                                        } catch (OutOfMemoryError e) {
                                            e.printStackTrace();
                                            if(MainActivity._instance != null) {
                                                MainActivity._instance.setCheckMemory();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            // Falls back to SimpleTarget's default failure handling; the default
                            // avatar set before the load remains.
                            super.onLoadFailed(e, errorDrawable);
                        }
                    });
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } 
            else {
                // When there is no display name, the shared placeholder
                // CacheManager.NotExistDisplayName is shown instead.
                if (CacheManager.callStateInfo.getDisplayName() == null || CacheManager.callStateInfo.getDisplayName().length() == 0) {
                    callingInfo.setText(CacheManager.NotExistDisplayName);
                } else {
                    callingInfo.setText(CacheManager.callStateInfo.getDisplayName());
                }
                
                // For a known callee two images load independently: the full-size background
                // (glideWidth by glideHeight) and the round main photo, both keyed by the same
                // profile datetime.
                final ImageView image_bg = (ImageView) requestCallLayout.findViewById(R.id.image_bg);
                final ImageView image = (ImageView) requestCallLayout.findViewById(R.id.image);
                String datetime = CacheManager.getProfileDatetime();
                // The background URL is the get_profile_back protocol string formatted with the
                // callee's uid.
                String backUrl  = String.format(CacheManager.getProtocol("get_profile_back"), CacheManager.callStateInfo.getUId());
                Glide.with(MainActivity._instance).load(backUrl).asBitmap()
                .signature(new StringSignature(datetime)).into(new SimpleTarget<Bitmap>(CacheManager.glideWidth, CacheManager.glideHeight) {
                    public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                        applyBitmap(resource, glideAnimation);
                    }
                    public void applyBitmap(final Bitmap loadedBitmap, GlideAnimation glideAnimation) {
                        if(MainActivity._instance != null) {
                            MainActivity._instance.runOnUiThread(new Runnable() {
                                public void run() {
                                    try {
                                        image_bg.setImageBitmap(loadedBitmap);
                                    } catch (OutOfMemoryError e) {
                                        e.printStackTrace();
                                        if(MainActivity._instance != null) {
                                            MainActivity._instance.setCheckMemory();
                                        }
                                        // If the background bitmap cannot be applied, the view
                                        // falls back to the plain orange colour resource.
                                        image_bg.setImageResource(R.color.orangecolor);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        image_bg.setImageResource(R.color.orangecolor);
                                    }
                                }
                            });
                        }
                    }
                });
                
                // Same default-then-replace pattern as the direct-call branch, except that the URL
                // carries the callee's uid.
                String url  = String.format(CacheManager.getProtocol("get_profile_main"), CacheManager.callStateInfo.getUId());
                try {
                    Bitmap defaultBitmap = BitmapFactory.decodeResource(MainActivity._instance.getResources(), R.drawable.img_noprofile_man2);
                    image.setImageDrawable(new RoundedAvatarDrawable(defaultBitmap));
                    Glide.with(MainActivity._instance).load(url).asBitmap()
                    .signature(new StringSignature(datetime))
                    .into(new SimpleTarget<Bitmap>(CacheManager.glideWidth, CacheManager.glideWidth) {
                        public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                            applyBitmap(resource, glideAnimation);
                        }
    
                        public void applyBitmap(final Bitmap loadedBitmap, GlideAnimation glideAnimation) {
                            if(MainActivity._instance != null) {
                                MainActivity._instance.runOnUiThread(new Runnable() {
                                    public void run() {
                                        try {
                                            image.setImageDrawable(new RoundedAvatarDrawable(loadedBitmap));
                                        } catch (OutOfMemoryError e) {
                                            e.printStackTrace();
                                            if(MainActivity._instance != null) {
                                                MainActivity._instance.setCheckMemory();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                        
                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                        }
                    });
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            // The call request goes out only when connectWebSocket returns 0. A direct call sends
            // the stored direct code with an empty uid. Friend and history calls send the uid with
            // an empty code. Any other call type sends nothing.
            int error = MainActivity._instance.connectWebSocket();
            if (error == 0) {
                if (CacheManager.callStateInfo.getCallType() == TypeCall.CALLTYPE_DIRECTCALL) {
                    MainActivity._instance.webSocket.sendTargetCall("direct", "", CacheManager.callStateInfo.getDirectCode());
                }
                else if (CacheManager.callStateInfo.getCallType() == TypeCall.CALLTYPE_FRIENDCALL) {
                    MainActivity._instance.webSocket.sendTargetCall("friend", CacheManager.callStateInfo.getUId(), "");
                } 
                else if (CacheManager.callStateInfo.getCallType() == TypeCall.CALLTYPE_HISTORYCALL) {
                    MainActivity._instance.webSocket.sendTargetCall("history", CacheManager.callStateInfo.getUId(), "");
                }
            }
        }
    }
    
    /*
     * ReceiveCall
     */
    
    private static void showReceiveCallView(final View readyView) {
        // Turns a meeting page into the incoming-call screen with reject and answer buttons. It
        // hides the same discover controls as showCallingView, shows the receive-call cover, and
        // then waits. Reject reports through RestApiClient; answer replies over the web socket.
        if (MainActivity._instance != null) {
            // The pager is locked so the user cannot swipe away from the ringing screen.
            MainActivity._instance.mEncounterPager.setPagingDisabled();
            
            Button settingButton = (Button)readyView.findViewById(R.id.preference);
            settingButton.setVisibility(View.INVISIBLE);
            
            Button configButton = (Button)readyView.findViewById(R.id.config);
            configButton.setVisibility(View.INVISIBLE);
            
            AutofitTextView textView = (AutofitTextView)readyView.findViewById(R.id.findinganewfriend);
            textView.setVisibility(View.INVISIBLE);
            
            ImageView photoChatSlide = (ImageView)readyView.findViewById(R.id.photochatslide);
            photoChatSlide.setVisibility(View.GONE);
            
            ImageView slide = (ImageView)readyView.findViewById(R.id.slide);
            slide.setVisibility(View.GONE);
    
            // 연결되기전에 커버 UI 및 스톱 버튼
            final FrameLayout layout = (FrameLayout)readyView.findViewById(R.id.receivecalllayout);
            // The receive cover carries the caller text, photos and the two answer buttons.
            layout.setVisibility(View.VISIBLE);
            
            ImageView photoCover = (ImageView) layout.findViewById(R.id.photocover);
            photoCover.setBackgroundResource(R.drawable.bg_discover);
            
            TextView callingInfo = (TextView)layout.findViewById(R.id.callinginfo);
            // A caller without a uid appears as "Guest" in the directcall_noti text and gets no
            // photos. A caller with a uid gets the videocall_notice text with their name, or the
            // placeholder name, plus background and avatar loads.
            if (CacheManager.callStateInfo.getUId() == null || CacheManager.callStateInfo.getUId().length() == 0) {
                String text = String.format(CommonUtil.getString(R.string.directcall_noti), "Guest");
                callingInfo.setText(text);
            } 
            else {
                if (CacheManager.callStateInfo.getDisplayName() == null || CacheManager.callStateInfo.getDisplayName().length() == 0) {
                    String text = String.format(CommonUtil.getString(R.string.videocall_notice), CacheManager.NotExistDisplayName);
                    callingInfo.setText(text);
                } else {
                    String text = String.format(CommonUtil.getString(R.string.videocall_notice), CacheManager.callStateInfo.getDisplayName());
                    callingInfo.setText(text);
                }
                
                // Photo loading follows showCallingView: the background falls back to orange on
                // failure, the avatar keeps its default on failure, and both are keyed by the
                // profile datetime.
                String datetime = CacheManager.getProfileDatetime();
                final ImageView imageBg = (ImageView) layout.findViewById(R.id.image_bg);
                final ImageView image = (ImageView) layout.findViewById(R.id.image);
                
                String backUrl  = String.format(CacheManager.getProtocol("get_profile_back"), CacheManager.callStateInfo.getUId());
                Glide.with(MainActivity._instance).load(backUrl).asBitmap()
                .signature(new StringSignature(datetime))
                .into(new SimpleTarget<Bitmap>(CacheManager.glideWidth, CacheManager.glideHeight) {
                    public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                        applyBitmap(resource, glideAnimation);
                    }
                    public void applyBitmap(final Bitmap loadedBitmap, GlideAnimation glideAnimation) {
                        if(MainActivity._instance != null) {
                            MainActivity._instance.runOnUiThread(new Runnable() {
                                public void run() {
                                    try {
                                        imageBg.setImageBitmap(loadedBitmap);
                                    } catch (OutOfMemoryError e) {
                                        e.printStackTrace();
                                        if(MainActivity._instance != null) {
                                            MainActivity._instance.setCheckMemory();
                                        }
                                        imageBg.setImageResource(R.color.orangecolor);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        imageBg.setImageResource(R.color.orangecolor);
                                    }
                                }
                            });
                        }
                    }
                });
                
                // The main photo is requested only for callers with a uid, on top of the rounded
                // default avatar.
                String url  = String.format(CacheManager.getProtocol("get_profile_main"), CacheManager.callStateInfo.getUId());
                try {
                    Bitmap defaultBitmap = BitmapFactory.decodeResource(MainActivity._instance.getResources(), R.drawable.img_noprofile_man2);
                    image.setImageDrawable(new RoundedAvatarDrawable(defaultBitmap));
                    Glide.with(MainActivity._instance).load(url).asBitmap()
                    .signature(new StringSignature(datetime))
                    .into(new SimpleTarget<Bitmap>(CacheManager.glideWidth, CacheManager.glideWidth) {
                        public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                            applyBitmap(resource, glideAnimation);
                        }
    
                        public void applyBitmap(final Bitmap loadedBitmap, GlideAnimation glideAnimation) {
                            if(MainActivity._instance != null) {
                                MainActivity._instance.runOnUiThread(new Runnable() {
                                    public void run() {
                                        try {
                                            image.setImageDrawable(new RoundedAvatarDrawable(loadedBitmap));
                                        } catch (OutOfMemoryError e) {
                                            e.printStackTrace();
                                            if(MainActivity._instance != null) {
                                                MainActivity._instance.setCheckMemory();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                        
                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                        }
                    });
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            Button rejectButton = (Button) layout.findViewById(R.id.rejectcall);
            rejectButton.setTransformationMethod(null);
            // Reject reports the call id to the server under "callreceivereject" and stops the
            // ring before choosing how to leave the screen.
            rejectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RestApiClient.requestHttpGetJSONObject(RequestParameterInfo.getCallRejected(CacheManager.callStateInfo.getCId()), "callreceivereject", 0);
                    CacheManager.receiveCallBellStop();
                    // A call that arrived through a GCM push is handled once: the flag is cleared
                    // first. If the screen was off, the app goes to the home screen instead of
                    // calling stopEncounter. Every other case calls stopEncounter.
                    if (CacheManager.isGcmPush) {
                        CacheManager.isGcmPush = false;
                        if (CacheManager.isScreenOn == false) {
                            CacheManager.isScreenOn = false;
                            CommonUtil.goHomeScreen(MainActivity._instance);
                        } else {
                            CustomLog.e("stopencounter", "stopEncounter call 11");
                            MainActivity._instance.stopEncounter();
                        }
                    } else {
                        CustomLog.e("stopencounter", "stopEncounter call 11");
                        MainActivity._instance.stopEncounter();
                    }
                }
            });
            
            Button receiveButton = (Button) layout.findViewById(R.id.receivecall);
            receiveButton.setTransformationMethod(null);
            // Answer stops the ring, hides the receive cover and disables the page's stop-connect
            // button, so the discover stop action cannot fire while the answer is set up.
            receiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CacheManager.receiveCallBellStop();
                    layout.setVisibility(View.GONE);
                    
                    View v2 = readyView;
                    
                    ImageButton stopConnectButton = (ImageButton) v2.findViewById(R.id.stopconnect);
                    stopConnectButton.setEnabled(false);
                    
                    // The answer is sent with the stored call id only when connectWebSocket
                    // returns 0 and a socket object exists; otherwise the screen stays hidden and
                    // nothing is sent.
                    int error = MainActivity._instance.connectWebSocket();
                    if (error == 0) {
                        if (MainActivity._instance.webSocket != null) {
                            MainActivity._instance.webSocket.sendCallAnswer(CacheManager.callStateInfo.getCId());
                        }
                    }
                }
            });
        }
    }
    
    private static void answerDuplicateCall(final View readyView) {
        // Handles CALLMODE_DUPLICATION_INCOMMING. No screen is built: the pager is locked, and the
        // stored call id is answered as soon as connectWebSocket returns 0 and a socket object
        // exists.
        if (MainActivity._instance != null) {
            MainActivity._instance.mEncounterPager.setPagingDisabled();
            int error = MainActivity._instance.connectWebSocket();
            if (error == 0) {
                if (MainActivity._instance.webSocket != null) {
                    MainActivity._instance.webSocket.sendCallAnswer(CacheManager.callStateInfo.getCId());
                }
            }
        }
    }
    
    /*
     * Encounter View
     */
    
    public static void initEncounter() {
        // Sets up the discover pager. It installs a new EncounterAdapter with no pages and the
        // page-change logic that turns a swipe to page 1 into a new call. It then builds the ready
        // and meeting pages and runs initWebRTC on the ready page.
        if(MainActivity._instance != null) {
            ArrayList<View> encounterChildViewList = new ArrayList<View>();
            MainActivity._instance.mEncounterAdapter = new EncounterAdapter(MainActivity._instance, encounterChildViewList);
            MainActivity._instance.mEncounterPager.setAdapter(MainActivity._instance.mEncounterAdapter);
            MainActivity._instance.mEncounterPager.setVisibility(View.VISIBLE);
            // Only onPageSelected and onPageScrolled do work; scroll state changes are ignored.
            MainActivity._instance.mEncounterPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Only landing on page 1 does anything. A discover call needs a registered
                    // photo: if the call is not targeted and isRegisterPhoto is false, the pager
                    // snaps back to 0 and the change-profile prompt opens. insertReadyView's photo
                    // loads set that flag to true.
                    if (position == 1 && MainActivity._instance != null) {
                        if (CacheManager.callStateInfo.getCallType() != TypeCall.CALLTYPE_DIRECTCALL
                                && CacheManager.callStateInfo.getCallType() != TypeCall.CALLTYPE_FRIENDCALL
                                && CacheManager.callStateInfo.getCallType() != TypeCall.CALLTYPE_HISTORYCALL
                                && !MainActivity._instance.isRegisterPhoto) {
                            MainActivity._instance.mEncounterPager.setCurrentItem(0, true);
                            AlertManager.changeMyProfile();
                        } else {
                            CustomLog.e("AloRTC", "initEncounter onPageSelected start : " + position);

                            long currentTime = System.currentTimeMillis();
                            // Two 3-second guards snap the pager back to 0. A swipe within 3000 ms
                            // of CacheManager.onDiscoveredTimeStamp is dropped silently. A
                            // discover call swiped within 3000 ms of the last change shows the
                            // threeseconds toast. After a change at t = 10,000 ms, a swipe at
                            // 12,500 ms is rejected and one at 13,000 ms passes.
                            if (currentTime - CacheManager.onDiscoveredTimeStamp < 3000) {
                                CustomLog.e("AloRTC", "initEncounter onPageSelected onDiscovered skip");
                                MainActivity._instance.mEncounterPager.setCurrentItem(0, true);
                            } else if (CacheManager.callStateInfo.getCallType() == TypeCall.CALLTYPE_DISCOVERCALL
                                    && currentTime - CacheManager.changeEncoderTimeStamp < 3000) {
                                // 인카운터 뷰 클릭 쓰레드가 동시에 여러개가 발생할수있다
                                MainActivity._instance.mEncounterPager.setCurrentItem(0, true);
                                Toast.makeText(MainActivity._instance, CommonUtil.getString(R.string.threeseconds), Toast.LENGTH_SHORT).show();
                            } else {
                                // Stamping before the delayed work means that, for a discover
                                // call, any further swipe within 3 seconds hits the guard above,
                                // so overlapping change sequences are refused.
                                CacheManager.changeEncoderTimeStamp = currentTime;

                                ToastManager.hideToast();

                                // For a connected discover call the bye message is sent
                                // immediately, while the local peer disconnect waits for the
                                // delayed runnable below.
                                if (CacheManager.callStateInfo.getCallMode() == TypeCallMode.CALLMODE_CONNECTED) {
                                    if (MainActivity._instance.peerConnectionClient != null) {
                                        if (CacheManager.callStateInfo.getCallType() == TypeCall.CALLTYPE_DISCOVERCALL) {
                                            if (MainActivity._instance.webSocket != null) {
                                                MainActivity._instance.webSocket.sendCallBye();
                                            }
                                        }
                                    }
                                }

                                // The teardown and restart run 300 ms later on the handler, in
                                // this order: pause both GL views, disconnect a connected peer,
                                // promote a READY call, dismiss popupWindow, cancel the loading
                                // and welcome runnables, free and remove page 0, start the call in
                                // getMeetingView(0), and append a new meeting page.
                                MainActivity._instance.handler.postDelayed(new Runnable() {
                                    public void run() {

                                        if (MainActivity._instance.readyGLView != null) {
                                            MainActivity._instance.readyGLView.onPause();
                                        }

                                        if (MainActivity._instance.meetingGLView != null) {
                                            MainActivity._instance.meetingGLView.onPause();
                                        }

                                        // Call mode is checked again here, after the delay,
                                        // because it is shared state that can change in the
                                        // meantime.
                                        if (CacheManager.callStateInfo.getCallMode() == TypeCallMode.CALLMODE_CONNECTED) {
                                            if (MainActivity._instance.peerConnectionClient != null) {
                                                MainActivity._instance.peerConnectionClient.disconnect();
                                            }
                                        }

                                        // Only a READY call is promoted, to a discover call in
                                        // calling mode. Calls already typed as discover, direct,
                                        // friend or history keep their type.
                                        if (CacheManager.callStateInfo.getCallType() == TypeCall.CALLTYPE_READY) {
                                            CacheManager.callStateInfo.setCallStateInfo(TypeCall.CALLTYPE_DISCOVERCALL, TypeCallMode.CALLMODE_CALLING);
                                        }

                                        if (MainActivity._instance.popupWindow != null) {
                                            if (MainActivity._instance.popupWindow.isShowing()) {
                                                MainActivity._instance.popupWindow.dismiss();
                                            }
                                        }

                                        // Pending hide-loading and hide-welcome runnables are
                                        // dropped so they cannot fire against the page being
                                        // replaced.
                                        MainActivity._instance.handler.removeCallbacks(MainActivity._instance.hideLoadingRunnable);
                                        MainActivity._instance.handler.removeCallbacks(MainActivity._instance.hideWelcomeMsgLayoutRunnable);

                                        // Page 0 is released before it is removed. A meeting page
                                        // goes through removeMeetingMemory. Otherwise the ready
                                        // page's local image has its Glide request cleared, and
                                        // its slide image is recycled and set to null.
                                        if (MainActivity._instance.getMeetingView(0) != null) {
                                            MainActivity._instance.removeMeetingMemory();
                                        } else {
                                            View view = MainActivity._instance.mEncounterAdapter.getChildView(0);
                                            if (view != null) {
                                                ImageView readyImage = (ImageView) view.findViewById(R.id.localimage);
                                                if (readyImage != null) {
                                                    Glide.clear(readyImage);
                                                }
                                                ImageView slideView = (ImageView) view.findViewById(R.id.readyslide);
                                                if (slideView != null) {
                                                    CommonUtil.recycleImageView(slideView);
                                                    slideView.setImageDrawable(null);
                                                }
                                            }
                                        }

                                        // Removing child 0 happens before index 0 is read again,
                                        // so the call starts in whatever the adapter holds first
                                        // after the removal.
                                        MainActivity._instance.mEncounterAdapter.removeChildView(0);

                                        View v = MainActivity._instance.getMeetingView(0);
                                        if (v != null) {
                                            // The page that remains is initialised for WebRTC with
                                            // the first flag false, the opposite of the true the
                                            // ready page gets during setup.
                                            MainActivity._instance.initWebRTC(false, (ViewGroup) v, false);

                                            // The connecting-text runnable is cancelled so it does
                                            // not update this page while the new call is set up.
                                            MainActivity._instance.handler.removeCallbacks(MainActivity._instance.discoverConnectingTextRunnable);

                                            // Targeted calls in a calling, incoming or
                                            // duplicate-incoming mode get a call screen.
                                            // Everything else, including every discover call,
                                            // takes the discover path in the else branch.
                                            if ((CacheManager.callStateInfo.getCallType() == TypeCall.CALLTYPE_DIRECTCALL
                                                    || CacheManager.callStateInfo.getCallType() == TypeCall.CALLTYPE_FRIENDCALL
                                                    || CacheManager.callStateInfo.getCallType() == TypeCall.CALLTYPE_HISTORYCALL)
                                                    && (CacheManager.callStateInfo.getCallMode() == TypeCallMode.CALLMODE_CALLING
                                                    || CacheManager.callStateInfo.getCallMode() == TypeCallMode.CALLMODE_INCOMMING
                                                    || CacheManager.callStateInfo.getCallMode() == TypeCallMode.CALLMODE_DUPLICATION_INCOMMING)) {

                                                // A targeted call can start while another tab is in
                                                // front, so the discover tab is brought forward
                                                // without the analytics event. If it is already in
                                                // front, only the keyboard is hidden.
                                                if (MainActivity._instance.viewIndex != 3) {
                                                    MainViewManager.goDiscoverTab(false);
                                                } else {
                                                    CommonUtil.keyboardHide(MainActivity._instance);
                                                }
                                                
                                                FrameLayout sessionentlayout = (FrameLayout) v.findViewById(R.id.readylayout);
                                                // Without a readylayout the runnable returns here,
                                                // which also skips the insertDiscover call at its
                                                // end.
                                                if (sessionentlayout == null) {
                                                    return;
                                                }

                                                // The discover progress image is made fully opaque
                                                // and spun with the linear loading_rotate animation
                                                // before the matching call screen is built.
                                                ImageView imageView = (ImageView) v.findViewById(R.id.discoverprogressimage);
                                                imageView.setAlpha(1f);
                                                Animation animation = AnimationUtils.loadAnimation(MainActivity._instance, R.anim.loading_rotate);
                                                animation.setInterpolator(new LinearInterpolator());
                                                imageView.startAnimation(animation);

                                                // The mode picks the screen: CALLING shows the
                                                // outgoing screen, INCOMMING the receive screen, and
                                                // DUPLICATION_INCOMMING answers with no screen.
                                                if (CacheManager.callStateInfo.getCallMode() == TypeCallMode.CALLMODE_CALLING) {
                                                    showCallingView(v);
                                                } else if (CacheManager.callStateInfo.getCallMode() == TypeCallMode.CALLMODE_INCOMMING) {
                                                    showReceiveCallView(v);
                                                } else if (CacheManager.callStateInfo.getCallMode() == TypeCallMode.CALLMODE_DUPLICATION_INCOMMING) {
                                                    answerDuplicateCall(v);
                                                }
                                            } else {
                                                // Restarts the discover timeout. Any pending
                                                // timeoutDiscoverRunnable is removed and then
                                                // scheduled 300000 ms (5 minutes) out, so it fires
                                                // only after 5 minutes without another restart.
                                                // continueDiscover restarts the same timer.
                                                MainActivity._instance.handler.removeCallbacks(MainActivity._instance.timeoutDiscoverRunnable);
                                                MainActivity._instance.handler.postDelayed(MainActivity._instance.timeoutDiscoverRunnable, 300000L);

                                                // Starts the rotating display of the discover config
                                                // parameters on this page's config button.
                                                MainViewManager.loadConfigParamView(v);

                                                FrameLayout readylayout = (FrameLayout) v.findViewById(R.id.readylayout);
                                                if (readylayout == null) {
                                                    return;
                                                }

                                                ImageView imageView = (ImageView) v.findViewById(R.id.discoverprogressimage);
                                                imageView.setAlpha(1f);
                                                Animation animation = AnimationUtils.loadAnimation(MainActivity._instance, R.anim.loading_rotate);
                                                animation.setInterpolator(new LinearInterpolator());
                                                imageView.startAnimation(animation);

                                                if (MainActivity._instance != null) {
                                                    MainActivity._instance.sendEventAnalytics(MainActivity.class.getSimpleName(), "videoCall", "discoverCall");
                                                }

                                                // A discover call in CALLING mode first cancels any
                                                // earlier discover request with "discover_call",
                                                // then schedules sendDiscoverRegisterRunnable 2500
                                                // ms later. A call still CONNECTED is switched to
                                                // CALLING and only re-registers. Both paths need
                                                // connectWebSocket to return 0; other modes send
                                                // nothing.
                                                if (CacheManager.callStateInfo.getCallMode() == TypeCallMode.CALLMODE_CALLING) {
                                                    if (MainActivity._instance.connectWebSocket() == 0) {
                                                        if (MainActivity._instance.webSocket != null) {
                                                            MainActivity._instance.webSocket.sendCallCancel("discover_call");
                                                            
                                                            // Removing before posting keeps at most one
                                                            // registration pending, however many swipes arrive.
                                                            MainActivity._instance.handler.removeCallbacks(MainActivity._instance.sendDiscoverRegisterRunnable);
                                                            MainActivity._instance.handler.postDelayed(MainActivity._instance.sendDiscoverRegisterRunnable, 2500);
                                                        }
                                                    }
                                                } else if (CacheManager.callStateInfo.getCallMode() == TypeCallMode.CALLMODE_CONNECTED) {
                                                    if (MainActivity._instance.connectWebSocket() == 0) {
                                                        CacheManager.callStateInfo.setCallMode(TypeCallMode.CALLMODE_CALLING);

                                                        if (MainActivity._instance.webSocket != null) {
                                                            MainActivity._instance.handler.removeCallbacks(MainActivity._instance.sendDiscoverRegisterRunnable);
                                                            MainActivity._instance.handler.postDelayed(MainActivity._instance.sendDiscoverRegisterRunnable, 2500);
                                                        }
                                                    }
                                                }
                                            }

                                            // Appends a fresh meeting page at index 1 so the next
                                            // swipe has a page to land on.
                                            insertDiscover();
                                        }
                                    }
                                }, 300L);
                            }
                        }
                    }
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                    // Any page movement hides the keyboard.
                    CommonUtil.keyboardHide(MainActivity._instance);
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            });

            // Adds the ready page at index 0 and a meeting page at index 1 through the UI thread.
            insertEncoderSubView();

            // 메인 WebRTC 처리 하고있다.
            View v = MainActivity._instance.mEncounterAdapter.getChildView(0);
            // runOnUiThread runs inline when initEncounter itself is on the UI thread, so the
            // ready page already exists here; called from another thread, this check can find no
            // page and the block is skipped. If page 0 is the ready view, its spinner starts,
            // hideReadyLoadingRunnable is rescheduled 2000 ms out, and initWebRTC runs with the
            // first flag true.
            if (v != null && v.getTag() != null && v.getTag().toString().equals("view_ready") && v instanceof ViewGroup) {
                RelativeLayout readyloadingLayout = (RelativeLayout) v.findViewById(R.id.readyloadinglayout);
                ImageView readyloadingSpin = (ImageView) readyloadingLayout.findViewById(R.id.readyloading_spin);

                Animation animation = android.view.animation.AnimationUtils.loadAnimation(MainActivity._instance.getApplicationContext(), R.anim.loading_rotate);
                animation.setInterpolator(new android.view.animation.LinearInterpolator());
                readyloadingSpin.startAnimation(animation);

                MainActivity._instance.handler.removeCallbacks(MainActivity._instance.hideReadyLoadingRunnable);
                MainActivity._instance.handler.postDelayed(MainActivity._instance.hideReadyLoadingRunnable, 2000);

                MainActivity._instance.initWebRTC(true, (ViewGroup) v, false);
            }
        }
    }

    public static void loadConfigParamView(final View v) {
        // Cycles the config button of view v through the entries of
        // CacheManager.getDiscoverConfigParamInfo(). Each entry's icon and name fade in, then fade
        // out, and then the next entry follows. Each call first cancels the shared timer and
        // resets and cancels both shared animations, then starts again from the first entry.
        if (MainActivity._instance != null) {
            // runOnUiThread runs inline when the caller is already on the UI thread, as
            // continueDiscover's runnable is, so the old timer is cancelled and cleared before the
            // null check below creates a new one.
            MainActivity._instance.runOnUiThread(new Runnable() {
                public void run() {
                    if (CacheManager.mConfigAnimtionTimer != null) {
                        CacheManager.mConfigAnimtionTimer.cancel();
                        CacheManager.mConfigAnimtionTimer = null;
                    }
                    
                    if (CacheManager.configFadeInAnimation != null) {
                        CacheManager.configFadeInAnimation.reset();
                        CacheManager.configFadeInAnimation.cancel();
                    }
                    
                    if (CacheManager.configFadeOutAnimation != null) {
                        CacheManager.configFadeOutAnimation.reset();
                        CacheManager.configFadeOutAnimation.cancel();
                    }
                }
            });
            
            // Each call restarts the rotation at the first entry.
            CacheManager.configAnimationIndex = 0;
            
            try {
                if (CacheManager.mConfigAnimtionTimer == null) {
                    CacheManager.mConfigAnimtionTimer = new Timer();
                }
                
                // The TimerTask runs once on the Timer's own thread, so the view work is handed to
                // runOnUiThread; the schedule call below starts it after 10 ms.
                TimerTask tt = new TimerTask() {
                    public void run() {
                        if (MainActivity._instance != null) {
                            // UI 작업
                            try {
                                CustomLog.d("aloconfig", "loadConfigParamView");
                                MainActivity._instance.runOnUiThread(new Runnable() {
                                    public void run() {
                                        // v is searched for its readylayout and config button on
                                        // each step; if either is not found, nothing is shown and
                                        // the cycle does not start.
                                        FrameLayout readyFrameLayout = (FrameLayout)v.findViewById(R.id.readylayout);
                                        if(readyFrameLayout == null) {
                                            return;
                                        }
                                        
                                        Button configButton = (Button)readyFrameLayout.findViewById(R.id.config);
                                        if(configButton == null) {
                                            return;
                                        }
                                            
                                        ArrayList<DiscoverConfigParamInfo> discoverConfigParamList = CacheManager.getDiscoverConfigParamInfo();
                                        
                                        // A null list stops the cycle before it starts. An empty
                                        // list also ends up showing nothing, because the size
                                        // check below finds no entry.
                                        if(discoverConfigParamList == null) {
                                            return;
                                        }
                                         
                                        // Takes the entry at configAnimationIndex and advances the
                                        // index, wrapping to 0 after the last entry. With three
                                        // entries the order is 0, 1, 2, 0, 1 and so on. If the
                                        // list has shrunk so that the index is past its end,
                                        // nothing is taken and the method returns.
                                        DiscoverConfigParamInfo paramInfo = null;
                                        if(discoverConfigParamList.size() > CacheManager.configAnimationIndex) {
                                            paramInfo = discoverConfigParamList.get(CacheManager.configAnimationIndex);
                                            
                                            CacheManager.configAnimationIndex++;
                                            if(discoverConfigParamList.size() == CacheManager.configAnimationIndex) {
                                                CacheManager.configAnimationIndex = 0;
                                            }
                                        }
                                        
                                        if(paramInfo == null) {
                                            return;
                                        }
                                        
                                        // Each of the five parameter types has its own left icon.
                                        // A type outside these five keeps whatever icon the button
                                        // already had.
                                        if(paramInfo.getType() == TypeParam.GENDER) {
                                            configButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_discovering01, 0, 0, 0);
                                        } 
                                        else if(paramInfo.getType() == TypeParam.REGION) {
                                            configButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_discovering04, 0, 0, 0);
                                        } 
                                        else if(paramInfo.getType() == TypeParam.AGE) {
                                            configButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_discovering02, 0, 0, 0);
                                        } 
                                        else if(paramInfo.getType() == TypeParam.LANGUAGE) {
                                            configButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_discovering05, 0, 0, 0);
                                        } 
                                        else if(paramInfo.getType() == TypeParam.INTEREST) {     
                                            configButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_discovering03, 0, 0, 0);
                                        }
                                        
                                        // The name is set and the button made visible before the
                                        // fade-in starts, so the animation fades real content in.
                                        configButton.setText(paramInfo.getName());
                                        
                                        configButton.setVisibility(View.VISIBLE);
                                        
                                        
                                        // A new fade-in animation is created and stored in
                                        // CacheManager each time this first step runs. Its end
                                        // listener starts a fade-out; the fade-out's end listener
                                        // shows the next entry and starts this same fade-in object
                                        // again, which keeps the chain going.
                                        CacheManager.configFadeInAnimation = AnimationUtils.loadAnimation(MainActivity._instance, R.anim.config_param_fade_in);
                                        CacheManager.configFadeInAnimation.setInterpolator(new LinearInterpolator());
                                        CacheManager.configFadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
                                            @Override
                                            public void onAnimationStart(Animation animation) {
                                            }
                                            @Override
                                            public void onAnimationRepeat(Animation animation) {
                                            }
                                            @Override
                                            public void onAnimationEnd(Animation animation) {                                                
                                                if(MainActivity._instance != null) {
                                                    // Start Fade Out
                                                    FrameLayout readyFrameLayout = (FrameLayout)v.findViewById(R.id.readylayout);
                                                    if(readyFrameLayout == null) {
                                                        return;
                                                    }
                                                    
                                                    final Button findButton = (Button)readyFrameLayout.findViewById(R.id.config);
                                                    if(findButton == null) {
                                                        return;
                                                    }
                                                    
                                                    // The fade-out object is also kept in CacheManager
                                                    // so later calls and the preference button can reset
                                                    // and cancel it.
                                                    CacheManager.configFadeOutAnimation = AnimationUtils.loadAnimation(MainActivity._instance, R.anim.config_param_fade_out);
                                                    CacheManager.configFadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                                                        @Override
                                                        public void onAnimationStart(Animation animation) {
                                                        }
                                                        @Override
                                                        public void onAnimationRepeat(Animation animation) {
                                                        }
                                                        @Override
                                                        public void onAnimationEnd(Animation animation) {
                                                            // Next step of the cycle: reloads the parameter
                                                            // list, stops if it is null or empty, then takes an
                                                            // entry and advances the index the same way the
                                                            // first step does.
                                                            ArrayList<DiscoverConfigParamInfo> discoverConfigParamList = CacheManager.getDiscoverConfigParamInfo();
                                                            if(discoverConfigParamList == null || discoverConfigParamList.size() == 0) {
                                                                return;
                                                            }
                                                            
                                                            FrameLayout readyFrameLayout = (FrameLayout)v.findViewById(R.id.readylayout);
                                                            if(readyFrameLayout == null) {
                                                                return;
                                                            }
                                                            
                                                            Button configButton = (Button)readyFrameLayout.findViewById(R.id.config);
                                                            if(configButton == null) {
                                                                return;
                                                            }
                                                                
                                                            DiscoverConfigParamInfo paramInfo = null;
                                                            if(discoverConfigParamList.size() > CacheManager.configAnimationIndex) {
                                                                paramInfo = discoverConfigParamList.get(CacheManager.configAnimationIndex);
                                                                
                                                                CacheManager.configAnimationIndex++;
                                                                if(discoverConfigParamList.size() == CacheManager.configAnimationIndex) {
                                                                    CacheManager.configAnimationIndex = 0;
                                                                }
                                                            }
                                                            
                                                            if(paramInfo == null) {
                                                                return;
                                                            }
                                                            
                                                            if(paramInfo.getType() == TypeParam.GENDER) {
                                                                configButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_discovering01, 0, 0, 0);
                                                            } 
                                                            else if(paramInfo.getType() == TypeParam.REGION) {
                                                                configButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_discovering04, 0, 0, 0);
                                                            } 
                                                            else if(paramInfo.getType() == TypeParam.AGE) {
                                                                configButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_discovering02, 0, 0, 0);
                                                            } 
                                                            else if(paramInfo.getType() == TypeParam.LANGUAGE) {
                                                                configButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_discovering05, 0, 0, 0);
                                                            } 
                                                            else if(paramInfo.getType() == TypeParam.INTEREST) {     
                                                                configButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_discovering03, 0, 0, 0);
                                                            }
                                                            
                                                            configButton.setText(paramInfo.getName());
                                                            
                                                            if(configButton != null) {
                                                                // Restarting the stored fade-in object reuses its
                                                                // listener, so another fade-out and another entry
                                                                // follow.
                                                                configButton.startAnimation(CacheManager.configFadeInAnimation);
                                                            }
                                                        }
                                                    });
                                                    
                                                    if(findButton != null) {
                                                        findButton.startAnimation(CacheManager.configFadeOutAnimation);
                                                    }
                                                }
                                            }
                                        });
                                        if(configButton != null) {
                                            configButton.startAnimation(CacheManager.configFadeInAnimation);
                                        }                                    
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };
    
                // One-shot schedule, 10 ms from now, on the shared timer that later calls cancel.
                CacheManager.mConfigAnimtionTimer.schedule(tt, 10);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {e.printStackTrace();
            }
        }
    }
    public static void initMore() {
        // Fills the more tab's list with ten fixed entries built from localized strings and wires
        // its tab bar. Rows are classified by comparing their title with localized strings. A
        // title equal to the allow_screenshot or notification text becomes a checkbox row whose
        // state comes from the shared preference; every other title becomes an arrow row.
        if(MainActivity._instance != null) {
            ListView listView = (ListView)MainActivity._instance.moreLayout.findViewById(R.id.listview);
            ArrayList<SettingInfo> arrayList = new ArrayList<SettingInfo>();

            CharSequence[] items = {CommonUtil.getString(R.string.setting),
                                    CommonUtil.getString(R.string.chat_setting_title),
                                    CommonUtil.getString(R.string.profile),
                                    CommonUtil.getString(R.string.directcall_head),
                                    CommonUtil.getString(R.string.invite_reward),
                                    CommonUtil.getString(R.string.notification),
                                    CommonUtil.getString(R.string.sharealo),
                                    CommonUtil.getString(R.string.reviews),
                                    CommonUtil.getString(R.string.support),
                                    CommonUtil.getString(R.string.signout)
                                    };
            int length = items.length;
            // One SettingInfo per title, in array order; the adapter receives them in that order
            // with TypeSetting.MORE.
            for (int i=0; length > i; i++) {
                SettingInfo settingInfo = new SettingInfo();
                settingInfo.setTitle(items[i].toString());
                
                if (settingInfo.getTitle().equals(CommonUtil.getString(R.string.allow_screenshot)) || settingInfo.getTitle().equals(CommonUtil.getString(R.string.notification))) {
                    settingInfo.setEventType(TypeEvent.VIEW);
                    settingInfo.setViewType(TypeView.CHECKBOX);
                    if (settingInfo.getTitle().equals(CommonUtil.getString(R.string.allow_screenshot))) {
                        // A stored preference value of 0 means unchecked; any other value means
                        // checked. The notification row follows the same rule below.
                        if (CacheManager.GetSharedPreference().getScreenShotAllow() == 0) {
                            settingInfo.setChecked(false);
                        } 
                        else {
                            settingInfo.setChecked(true);
                        }
                    } 
                    else if (settingInfo.getTitle().equals(CommonUtil.getString(R.string.notification))) {
                        if (CacheManager.GetSharedPreference().getNotification() == 0) {
                            settingInfo.setChecked(false);
                        } 
                        else {
                            settingInfo.setChecked(true);
                        }
                    }
                } 
                else {
                    settingInfo.setEventType(TypeEvent.VIEW);
                    settingInfo.setViewType(TypeView.ARROW);
                }
                arrayList.add(settingInfo);
            }
            
            // The adapter is created here and kept only by the list view; this method stores no
            // reference to it.
            SettingArrayAdapter settingArrayAdapter = new SettingArrayAdapter(MainActivity._instance, R.layout.view_setting_row, arrayList, TypeSetting.MORE);
            listView.setAdapter(settingArrayAdapter);
            
            // Wires the tab bar inside moreLayout and selects index 4 with the more-coloured
            // backgrounds.
            moveBottomTab(4, MainActivity._instance.moreLayout);
        }
    }
    
    /*
     * Encoder
     */
    public static void insertEncoderSubView() {
        // Builds both discover pages on the UI thread, ready page first, then a meeting page.
        // insertReadyView posts its own runOnUiThread, which runs inline here because this
        // runnable is already on the UI thread. The ready page is therefore added at index 0
        // before insertDiscover adds the meeting page at index 1. Errors are printed and the rest
        // is skipped.
        if(MainActivity._instance != null) {
            CustomLog.e("AloRTC", "MainViewManager insertEncoderSubView start");
            MainActivity._instance.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        insertReadyView();
                        insertDiscover();
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    
    private static void insertReadyView() {
        // Inflates the ready page (view_ready), fills it from the shared preferences and the
        // user's own profile images, wires its buttons, and adds it to the pager adapter at index
        // 0. Any successful photo load here marks the photo as registered, which the page-selected
        // handler requires before a discover call can start.
        if(MainActivity._instance != null) {
            CustomLog.e("AloRTC", "MainViewManager insertReady start");
            MainActivity._instance.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        // Ready
                        final ViewGroup readyView = (ViewGroup)MainActivity._instance.getLayoutInflater().inflate(R.layout.view_ready, null);
                        if(readyView != null) {
                            // The "view_ready" tag is how initEncounter and the top-menu button
                            // recognise this page.
                            readyView.setTag("view_ready");
                            
                            TextView countryTextView = (TextView)readyView.findViewById(R.id.country);
                            // Country and display name come from the shared preferences; an empty
                            // or null name shows CacheManager.NotExistDisplayName.
                            countryTextView.setText(CacheManager.GetSharedPreference().getMyRegion());
                            
                            final TextView userTextView = (TextView)readyView.findViewById(R.id.userid);
                            String displayName = CacheManager.GetSharedPreference().getDisplayName();
                            if (displayName != null && displayName.length() > 0) {
                                userTextView.setText(displayName);
                            } 
                            else {
                                userTextView.setText(CacheManager.NotExistDisplayName);
                            }
                            
                            // Tapping the settings tooltip hides it for the lifetime of this page.
                            final TextView settingTooltip = (TextView)readyView.findViewById(R.id.settingtooltip);
                            // 환경설정 tooltip 처리부
                            settingTooltip.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    settingTooltip.setVisibility(View.GONE);
                                }
                            });
                            
                            // The tooltip starts visible only when CacheManager.interestInfoList
                            // is null or empty.
                            if(CacheManager.interestInfoList == null || CacheManager.interestInfoList.size() == 0) {
                                // 관심사가  없으면 툴팁 보여주기 !!
                                settingTooltip.setVisibility(View.VISIBLE);
                            } 
                            else {
                                settingTooltip.setVisibility(View.GONE);
                            }
                            
                            ImageButton directCallButton = (ImageButton)readyView.findViewById(R.id.directcall);
                            // Direct call opens AlertManager.sendDirectCall.
                            directCallButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AlertManager.sendDirectCall();
                                }
                            });
                        
                            final ImageButton changeCameraButton = (ImageButton)readyView.findViewById(R.id.changecamera);
                            // The button switches to its disabled background and stops responding
                            // as soon as it is tapped, and the camera switch is posted to the
                            // handler; nothing in this method turns it back on.
                            changeCameraButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(MainActivity._instance != null) {
                                        changeCameraButton.setBackgroundResource(R.drawable.btn_topmenu_camare_change2_dis);
                                        changeCameraButton.setEnabled(false);
                                        
                                        MainActivity._instance.handler.post(new Runnable() {
                                            public void run() {
                                                if (MainActivity._instance.peerConnectionClient != null) {
                                                    MainActivity._instance.peerConnectionClient.switchCamera();
                                                } 
                                            }
                                        });
                                    }
                                }
                            });
                            
                            // The filter control forwards its own view to the activity's
                            // onVideoMenuClick.
                            readyView.findViewById(R.id.ready_filter).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (MainActivity._instance != null) {
                                        MainActivity._instance.onVideoMenuClick(v);
                                    }
                                }
                            });
                            
                            // The coin button shows CommonUtil.star and its click does nothing.
                            Button acoinButton = (Button)readyView.findViewById(R.id.readycoinmenu);
                            if(acoinButton != null) {
                                acoinButton.setText(String.valueOf(CommonUtil.star));
                                acoinButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                });
                            }
                            
                            ImageButton topButton = (ImageButton)readyView.findViewById(R.id.topmenu);
                            topButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Settings open only while the first pager page is still the
                                    // ready view. The settings overlay goes into the activity's
                                    // content view, and paging is turned off behind it.
                                    if(MainActivity._instance != null && MainActivity._instance.mEncounterAdapter != null) {
                                        View view = MainActivity._instance.mEncounterAdapter.getChildView(0);
                                        if(view != null && view.getTag() != null && view.getTag().toString().equals("view_ready")) {
                                            SettingViewManager.insertReadySettingView((ViewGroup)MainActivity._instance.findViewById(android.R.id.content));
                                            MainActivity._instance.mEncounterPager.setPagingDisabled();
                                        }
                                    }
                                }
                            });
                            
                            // likeButton is reused for two buttons: first for the like count, then
                            // for the dislike count, both read from the shared preferences.
                            Button likeButton = (Button) readyView.findViewById(R.id.likepoint);
                            likeButton.setText(String.valueOf(CacheManager.GetSharedPreference().getLike()));
                            likeButton = (Button) readyView.findViewById(R.id.dislikepoint);
                            likeButton.setText(String.valueOf(CacheManager.GetSharedPreference().getDisLike()));
                            
                            DisplayMetrics metrics = new DisplayMetrics();
                            MainActivity._instance.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                            
                            ImageView readySlideView = (ImageView) readyView.findViewById(R.id.readyslide);
                            // On phones the slide is pushed down by dp2px(60) in photo chat mode
                            // and sits at the top in video mode; on tablets the layout's own
                            // margin is kept. The slide background is set either way.
                            if(readySlideView != null) {
                                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) readySlideView.getLayoutParams();
                                
                                if(CommonUtil.isTablet(MainActivity._instance) == false) {
                                    if(CacheManager.GetSharedPreference().getIsPhotoChat() == true) {
                                        layoutParams.topMargin = CommonUtil.dp2px(60);
                                    } else {
                                        layoutParams.topMargin = 0;
                                    }
                                    readySlideView.setLayoutParams(layoutParams);
                                }
                                readySlideView.setBackgroundResource(R.drawable.img_slide);
                            }
                            
                            // One datetime signature is captured for all image loads and retries
                            // on this page.
                            final String datetime = CacheManager.getProfileDatetime();
                            
                            final ImageView imageView = (ImageView) readyView.findViewById(R.id.localimage);
                            
                            // The photo-chat section repeats the like and dislike counts on its
                            // own pair of buttons.
                            Button localLikeButton = (Button) readyView.findViewById(R.id.readyphotolikepoint);
                            localLikeButton.setText(String.valueOf(CacheManager.GetSharedPreference().getLike()));
                            localLikeButton = (Button) readyView.findViewById(R.id.readyphotodislikepoint);
                            localLikeButton.setText(String.valueOf(CacheManager.GetSharedPreference().getDisLike()));
                            
                            // 하단 뷰 영역
                            // Bottom -> Photo Chat
                            final FrameLayout photoChatLayout = (FrameLayout) readyView.findViewById(R.id.photolayout);
                            final FrameLayout videoChatLayout = (FrameLayout) readyView.findViewById(R.id.videolayout);
                            
                            ImageView photoChatCover = (ImageView) photoChatLayout.findViewById(R.id.photocover);
                            photoChatCover.setBackgroundResource(R.drawable.bg_discover);
                            
                            // The profile strip is shown only in video chat mode, as set at the
                            // end of this method.
                            final LinearLayout readyProfileLayout = (LinearLayout) readyView.findViewById(R.id.readyprofilelayout);
                            
                            final ImageView imageBg = (ImageView) photoChatLayout.findViewById(R.id.image_bg);
                            final ImageView image = (ImageView) photoChatLayout.findViewById(R.id.image);
          
                            // The placeholder image sits behind the main photo and gets the
                            // default avatar below.
                            final ImageView placeImageView = (ImageView) photoChatLayout.findViewById(R.id.placeholderimage);
                            
                            // The background and main photo URLs are built once from the user's
                            // own uid and captured by the loaders and retries below.
                            final String backUrl  = String.format(CacheManager.getProtocol("get_profile_back"), CacheManager.getMyUId());
                            final String url = String.format(CacheManager.getProtocol("get_profile_main"), CacheManager.getMyUId());
                            
                            // Tapping the photo opens a camera, gallery or delete dialog. The
                            // choice is matched by comparing label text, and anything that matches
                            // neither gallery nor camera is treated as delete.
                            image.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (MainActivity._instance != null) {
                                        final CharSequence[] items = {CommonUtil.getString(R.string.camera), CommonUtil.getString(R.string.gallery), CommonUtil.getString(R.string.delete)};
                                        
                                        AlertDialog.Builder build = new AlertDialog.Builder(MainActivity._instance, AlertDialog.THEME_HOLO_DARK);
                                        build.setTitle(CommonUtil.getString(R.string.selectphoto));
                                        build.setItems(items, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int item) {
                                                if (items[item].toString().equals(CommonUtil.getString(R.string.gallery))) {
                                                    MainActivity._instance.doTakeAlbumAction();
                                                } 
                                                else if (items[item].toString().equals(CommonUtil.getString(R.string.camera))) {
                                                    // The saved volume control stream is restored before
                                                    // the camera is opened.
                                                    MainActivity._instance.setVolumeControlStream(MainActivity._instance.savedVolumnControlStream);
                                                    MainActivity._instance.doTakePhotoAction();
                                                } 
                                                else {
                                                    // Delete removes the profile and puts
                                                    // getProfilePhotoBitmap() into both the photo and
                                                    // the thumbnail.
                                                    MainActivity._instance.removeProfile();
                                                    image.setImageBitmap(MainActivity._instance.getProfilePhotoBitmap());
                                                    imageView.setImageBitmap(MainActivity._instance.getProfilePhotoBitmap());
                                                }
                                                
                                                dialog.dismiss();
                                                CacheManager.alertDialog = null;
                                            }
                                        });
                                        
                                        // The open dialog is held in CacheManager.alertDialog and
                                        // set back to null once an item is picked; its window
                                        // background is made transparent.
                                        CacheManager.alertDialog = build.create();
                                        CacheManager.alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                        CacheManager.alertDialog.show();
                                    }
                                }
                            });
                            
                            // Background photo load with the datetime signature. A success marks
                            // the photo as registered in both the preference and the activity
                            // flag, then sets the bitmap on the UI thread, falling back to orange
                            // if applying it fails.
                            Glide.with(MainActivity._instance).load(backUrl).asBitmap()
                            .signature(new StringSignature(datetime)).into(new SimpleTarget<Bitmap>(CacheManager.glideWidth, CacheManager.glideHeight) {
                                public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                                    applyBitmap(resource, glideAnimation);
                                }
                                public void applyBitmap(final Bitmap loadedBitmap, GlideAnimation glideAnimation) {
                                    if(MainActivity._instance != null) {
                                        CacheManager.GetSharedPreference().setIsRegisterPhoto(true);
                                        MainActivity._instance.isRegisterPhoto = true;
                                        
                                        MainActivity._instance.runOnUiThread(new Runnable() {
                                            public void run() {
                                                try {
                                                    imageBg.setImageBitmap(loadedBitmap);
                                                } catch (OutOfMemoryError e) {
                                                    e.printStackTrace();
                                                    if(MainActivity._instance != null) {
                                                        MainActivity._instance.setCheckMemory();
                                                    }
                                                    imageBg.setImageResource(R.color.orangecolor);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    imageBg.setImageResource(R.color.orangecolor);
                                                }
                                            }
                                        });
                                    }
                                }
                                
                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    // On failure the same URL is tried once more without a
                                    // signature, which gives the retry a different cache key from
                                    // the first attempt. If the retry also fails, the background
                                    // is set to orange.
                                    if(MainActivity._instance != null) {
                                        Glide.with(MainActivity._instance).load(backUrl).asBitmap()
                                        .into(new SimpleTarget<Bitmap>(CacheManager.glideWidth, CacheManager.glideHeight) {
                                            public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                                                applyBitmap(resource, glideAnimation);
                                            }
                                            
                                            public void applyBitmap(final Bitmap loadedBitmap, GlideAnimation glideAnimation) {
                                                if(MainActivity._instance != null) {
                                                    CacheManager.GetSharedPreference().setIsRegisterPhoto(true);
                                                    MainActivity._instance.isRegisterPhoto = true;
                                                    
                                                    MainActivity._instance.runOnUiThread(new Runnable() {
                                                        public void run() {
                                                            try {
                                                                imageBg.setImageBitmap(loadedBitmap);
                                                            } catch (OutOfMemoryError e) {
                                                                e.printStackTrace();
                                                                if(MainActivity._instance != null) {
                                                                    MainActivity._instance.setCheckMemory();
                                                                }
                                                                imageBg.setImageResource(R.color.orangecolor);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                                imageBg.setImageResource(R.color.orangecolor);
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                            
                                            @Override
                                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                                super.onLoadFailed(e, errorDrawable);
                                                try {
                                                    imageBg.setImageResource(R.color.orangecolor);
                                                } catch (OutOfMemoryError ee) {
                                                    if(MainActivity._instance != null) {
                                                        MainActivity._instance.setCheckMemory();
                                                    }
                                                    ee.printStackTrace();
                                                } catch (Exception e2) {
                                                    e2.printStackTrace();
                                                }
                                            }
                                        });
                                        super.onLoadFailed(e, errorDrawable);
                                    }
                                }
                            });
                            
                            try {
                                // Placeholder avatar for the photo-chat layout; a decode failure
                                // is printed and leaves the placeholder unset.
                                Bitmap defaultBitmap = BitmapFactory.decodeResource(MainActivity._instance.getResources(), R.drawable.img_noprofile_man2);
                                if(defaultBitmap != null) {
                                    RoundedAvatarDrawable avatarDrawable = new RoundedAvatarDrawable(defaultBitmap);
                                    
                                    if(avatarDrawable != null) {
                                        placeImageView.setImageDrawable(avatarDrawable);
                                    }
                                }
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            
                            // Main photo load into the round avatar, with the same registration
                            // side effect. A failure retries once with the same signature, and if
                            // that fails too the previous image stays.
                            Glide.with(MainActivity._instance).load(url).asBitmap()
                            .signature(new StringSignature(datetime))
                            .into(new SimpleTarget<Bitmap>(CacheManager.glideWidth, CacheManager.glideWidth) {
                                public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                                    applyBitmap(resource, glideAnimation);
                                }
                                
                                public void applyBitmap(final Bitmap loadedBitmap, GlideAnimation glideAnimation) {
                                    if(MainActivity._instance != null) {
                                        CacheManager.GetSharedPreference().setIsRegisterPhoto(true);
                                        MainActivity._instance.isRegisterPhoto = true;
                                        
                                        MainActivity._instance.runOnUiThread(new Runnable() {
                                            public void run() {
                                                try {
                                                    image.setImageDrawable(new RoundedAvatarDrawable(loadedBitmap));
                                                } catch (OutOfMemoryError e) {
                                                    e.printStackTrace();
                                                    if(MainActivity._instance != null) {
                                                        MainActivity._instance.setCheckMemory();
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                }
                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    if(MainActivity._instance != null) {
                                        Glide.with(MainActivity._instance).load(url).asBitmap()
                                        .signature(new StringSignature(datetime))
                                        .into(new SimpleTarget<Bitmap>(CacheManager.glideWidth, CacheManager.glideWidth) {
                                            public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                                                applyBitmap(resource, glideAnimation);
                                            }

                                            public void applyBitmap(final Bitmap loadedBitmap, GlideAnimation glideAnimation) {
                                                if(MainActivity._instance != null) {
                                                    CacheManager.GetSharedPreference().setIsRegisterPhoto(true);
                                                    MainActivity._instance.isRegisterPhoto = true;
                                                    
                                                    MainActivity._instance.runOnUiThread(new Runnable() {
                                                        public void run() {
                                                            try {
                                                                image.setImageDrawable(new RoundedAvatarDrawable(loadedBitmap));
                                                            } catch (OutOfMemoryError e) {
                                                                e.printStackTrace();
                                                                if(MainActivity._instance != null) {
                                                                    MainActivity._instance.setCheckMemory();
                                                                }
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                            
                                            @Override
                                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                                super.onLoadFailed(e, errorDrawable);
                                            }
                                        });
                                        super.onLoadFailed(e, errorDrawable);
                                    }
                                }
                            });
    
                            // The thumbnail has its own URL and starts from a different default
                            // image than the other avatars.
                            final String thumbUrl = String.format(CacheManager.getProtocol("get_profile_main_thumb"), CacheManager.getMyUId());
    
                            Bitmap defaultBitmap = BitmapFactory.decodeResource(MainActivity._instance.getResources(), R.drawable.img_default_profile_man);
                            imageView.setImageDrawable(new RoundedAvatarDrawable(defaultBitmap));
                            
                            // 썸네일은 잠시 후에 불러온다
                            MainActivity._instance.handler.postDelayed(new Runnable() {
                                // The thumbnail load runs 100 ms later on the handler. Like the
                                // others, it marks the photo registered on success and retries
                                // once without the signature on failure.
                                public void run() {
                                    if(MainActivity._instance != null) {
                                        Glide.with(MainActivity._instance).load(thumbUrl).asBitmap()
                                        .signature(new StringSignature(datetime))
                                        .into(new SimpleTarget<Bitmap>(CacheManager.glideWidth, CacheManager.glideHeight) {
                                            public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                                                applyBitmap(resource, glideAnimation);
                                            }
                                            
                                            public void applyBitmap(final Bitmap loadedBitmap, GlideAnimation glideAnimation) {
                                                if(MainActivity._instance != null) {
                                                    CacheManager.GetSharedPreference().setIsRegisterPhoto(true);
                                                    MainActivity._instance.isRegisterPhoto = true;
                                                    
                                                    MainActivity._instance.runOnUiThread(new Runnable() {
                                                        public void run() {
                                                            try {
                                                                imageView.setImageDrawable(new RoundedAvatarDrawable(loadedBitmap));
                                                            } catch (OutOfMemoryError e) {
                                                                e.printStackTrace();
                                                                if(MainActivity._instance != null) {
                                                                    MainActivity._instance.setCheckMemory();
                                                                }
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                            
                                            @Override
                                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                                if(MainActivity._instance != null) {
                                                    Glide.with(MainActivity._instance).load(thumbUrl).asBitmap()
                                                    .into(new SimpleTarget<Bitmap>(CacheManager.glideWidth, CacheManager.glideHeight) {
                                                        public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                                                            applyBitmap(resource, glideAnimation);
                                                        }
                                                        
                                                        public void applyBitmap(final Bitmap loadedBitmap, GlideAnimation glideAnimation) {
                                                            if(MainActivity._instance != null) {
                                                                CacheManager.GetSharedPreference().setIsRegisterPhoto(true);
                                                                MainActivity._instance.isRegisterPhoto = true;
                                                                
                                                                MainActivity._instance.runOnUiThread(new Runnable() {
                                                                    public void run() {
                                                                        try {
                                                                            imageView.setImageDrawable(new RoundedAvatarDrawable(loadedBitmap));
                                                                        } catch (OutOfMemoryError e) {
                                                                            e.printStackTrace();
                                                                            if(MainActivity._instance != null) {
                                                                                MainActivity._instance.setCheckMemory();
                                                                            }
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    }
                                                                });
                                                            }
                                                        }
                                                        
                                                        @Override
                                                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                                            super.onLoadFailed(e, errorDrawable);
                                                        }
                                                    });
                                                    super.onLoadFailed(e, errorDrawable);
                                                }
                                            }
                                        });
                                    }
                                }
                            }, 100);        
    
                            // Tapping the thumbnail opens the user's own detail overlay, then asks
                            // UIRefreshManager to fill it.
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    MainViewManager.insertMyDetail();
                                    UIRefreshManager.refreshMyProfileDetail();
                                }
                            });
                            
                            final ImageButton chatModeButton = (ImageButton) readyView.findViewById(R.id.changechatmode);
                            // Flips the stored photo-chat preference and passes the new mode to
                            // UIRefreshManager.changeChatMode.
                            chatModeButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(CacheManager.GetSharedPreference().getIsPhotoChat()) {
                                        CacheManager.GetSharedPreference().setIsPhotoChat(false);
                                        UIRefreshManager.changeChatMode(false);
                                    } 
                                    else {
                                        CacheManager.GetSharedPreference().setIsPhotoChat(true);
                                        UIRefreshManager.changeChatMode(true);
                                    } 
                                }
                            });              
    
                            // The initial layout follows the stored mode. Photo chat shows only
                            // the photo layout; video chat shows the video layout and the profile
                            // strip. The mode button is selected in video mode and unselected in
                            // photo mode.
                            if(CacheManager.GetSharedPreference().getIsPhotoChat()) {
                                chatModeButton.setSelected(false);
                                photoChatLayout.setVisibility(View.VISIBLE);
                                videoChatLayout.setVisibility(View.GONE);
                                readyProfileLayout.setVisibility(View.GONE);
                            } 
                            else {
                                chatModeButton.setSelected(true);
                                photoChatLayout.setVisibility(View.GONE);
                                videoChatLayout.setVisibility(View.VISIBLE);
                                readyProfileLayout.setVisibility(View.VISIBLE);
                            }
    
                            // The ready page has its own tab bar. Index 3 marks the discover tab
                            // as selected but has no background branch, so the layout's own
                            // backgrounds stay.
                            MainViewManager.moveBottomTab(3, readyView);
                        
                            // Added at index 0; the page-selected handler removes child 0 when the
                            // user swipes on.
                            MainActivity._instance.mEncounterAdapter.addChildView(readyView, 0);            
                        }
                    } catch (OutOfMemoryError e) {
                        if(MainActivity._instance != null) {
                            MainActivity._instance.setCheckMemory();
                        }
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
         }
     }
    
    public static void insertDiscover() {
        // Inflates a meeting page (view_meeting), wires its search, ad, chat, pen, audio and call
        // controls, and adds it to the pager adapter at index 1. The work runs on the calling
        // thread; insertEncoderSubView calls it on the UI thread, and the page-selected handler
        // calls it from its delayed runnable. continueDiscover looks for the "view_meeting" tag
        // when it resets a page.
        if(MainActivity._instance != null) {
            CustomLog.e("AloRTC", "MainViewManager insertDiscover start");
            final MeetingLayout meetingLayout = (MeetingLayout)MainActivity._instance.getLayoutInflater().inflate(R.layout.view_meeting, null);
            if(meetingLayout != null) {
                meetingLayout.setTag("view_meeting");
                
                FrameLayout sessionlayout = (FrameLayout) meetingLayout.findViewById(R.id.readylayout);
                // The readylayout section is visible from the start; continueDiscover shows it
                // again when it resets the page.
                sessionlayout.setVisibility(View.VISIBLE);
                
                try {
                    ImageView photoCoverView = (ImageView) sessionlayout.findViewById(R.id.photocover);
                    photoCoverView.setBackgroundResource(R.drawable.bg_discovering);
                    
                    final String datetime = CacheManager.getProfileDatetime();

                    final ImageView imageView = (ImageView) sessionlayout.findViewById(R.id.localimage);
                    final String profileUrl = String.format(CacheManager.getProtocol("get_profile_main"), CacheManager.getMyUId());
                    
                    // The user's own avatar starts as the default, and the real photo is fetched
                    // 100 ms later with the datetime signature; on failure the default stays.
                    Bitmap defaultBitmap = BitmapFactory.decodeResource(MainActivity._instance.getResources(), R.drawable.img_noprofile_man2);
                    imageView.setImageDrawable(new RoundedAvatarDrawable(defaultBitmap));
                    // 프로필 이미지는 잠시 후에 불러온다
                    MainActivity._instance.handler.postDelayed(new Runnable() {
                        public void run() {
                            if(MainActivity._instance != null) {
                                Glide.with(MainActivity._instance).load(profileUrl).asBitmap()
                                .signature(new StringSignature(datetime)).into(new SimpleTarget<Bitmap>(CacheManager.glideWidth, CacheManager.glideHeight) {
                                    public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                                        applyBitmap(resource, glideAnimation);
                                    }
                                    
                                    public void applyBitmap(final Bitmap loadedBitmap, GlideAnimation glideAnimation) {
                                        if(MainActivity._instance != null) {
                                            MainActivity._instance.runOnUiThread(new Runnable() {
                                                public void run() {
                                                    try {
                                                        imageView.setImageDrawable(new RoundedAvatarDrawable(loadedBitmap));
                                                    } catch (OutOfMemoryError e) {
                                                        e.printStackTrace();
                                                        if(MainActivity._instance != null) {
                                                            MainActivity._instance.setCheckMemory();
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                        }
                                    }
                                    
                                    @Override
                                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                        super.onLoadFailed(e, errorDrawable);
                                    }
                                });
                            }
                        }
                    }, 100);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                // Screen width and height in pixels decide the ad margin below.
                final DisplayMetrics metrics = new DisplayMetrics();
                MainActivity._instance.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int rwidth = metrics.widthPixels;
                int rheight = metrics.heightPixels;
                
                final Button preferenceButton = (Button)sessionlayout.findViewById(R.id.preference);
                preferenceButton.setTransformationMethod(null);
                // The preference button first stops the config cycle (timer cancelled and cleared,
                // both animations reset and cancelled), then opens the settings overlay over the
                // content view.
                preferenceButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(MainActivity._instance != null) {
                            MainActivity._instance.runOnUiThread(new Runnable() {
                                public void run() 
                                {
                                    if (CacheManager.mConfigAnimtionTimer != null) {
                                        CacheManager.mConfigAnimtionTimer.cancel();
                                        CacheManager.mConfigAnimtionTimer = null;
                                    }
                                    
                                    if (CacheManager.configFadeInAnimation != null) {
                                        CacheManager.configFadeInAnimation.reset();
                                        CacheManager.configFadeInAnimation.cancel();
                                    }
                                    
                                    if (CacheManager.configFadeOutAnimation != null) {
                                        CacheManager.configFadeOutAnimation.reset();
                                        CacheManager.configFadeOutAnimation.cancel();
                                    }
                                }
                            });                        
                            SettingViewManager.insertReadySettingView((ViewGroup)MainActivity._instance.findViewById(android.R.id.content));
                        } 
                    }
                });
                
                // Shows CommonUtil.star on the coin button; its click does nothing.
                Button wcoinButton = (Button)sessionlayout.findViewById(R.id.anicoinmenu);
                if(wcoinButton != null) {
                    wcoinButton.setText(String.valueOf(CommonUtil.star));
                    wcoinButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                }
                
                final AdView mainAdView = (AdView) sessionlayout.findViewById(R.id.mainAd);
                FrameLayout.LayoutParams adLayoutParams = (FrameLayout.LayoutParams) mainAdView.getLayoutParams();
                
                // On phones the ad's top margin depends on the screen shape. Portrait screens with
                // a width-to-height ratio below 0.75 get dp2px(60); squarer portrait screens and
                // landscape get dp2px(20). For 1080 x 1920 the ratio is 0.5625, giving 60; for
                // 1536 x 2048 it is exactly 0.75, giving 20. Tablets keep the layout's margin.
                if(CommonUtil.isTablet(MainActivity._instance) == false) {                           
                    if(rwidth < rheight) {
                        float mdx = ((float)rwidth / (float)rheight);
                        if(mdx < 0.75f) {
                            adLayoutParams.topMargin = CommonUtil.dp2px(60);
                        } else {
                            adLayoutParams.topMargin = CommonUtil.dp2px(20);
                        }
                    }
                    else {
                        adLayoutParams.topMargin = CommonUtil.dp2px(20);
                    }
                    mainAdView.setLayoutParams(adLayoutParams);
                }
               
                try {
                    final AdRequest adRequest = new AdRequest.Builder().build();
                    // The ad callbacks mostly log. Each one looks up which pager child is this
                    // page for its log line.
                    mainAdView.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            if(MainActivity._instance != null && MainActivity._instance.mEncounterPager != null && MainActivity._instance.mEncounterPager.getChildCount() > 0) {
                                for(int i = 0; i < MainActivity._instance.mEncounterPager.getChildCount(); i++) {
                                    if(MainActivity._instance.mEncounterPager.getChildAt(i) == meetingLayout) {
                                        CustomLog.d("aloLife", "onAdClosed page:" + i);
                                        break;
                                    }
                                }
                            }
                            CustomLog.d("aloAdMob", "onAdClosed");
                            CustomLog.d("callStopSendMessage", "onAdClosed");
                        }
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            
                            if(MainActivity._instance != null && MainActivity._instance.mEncounterPager != null && MainActivity._instance.mEncounterPager.getChildCount() > 0) {
                                for(int i = 0; i < MainActivity._instance.mEncounterPager.getChildCount(); i++) {
                                    if(MainActivity._instance.mEncounterPager.getChildAt(i) == meetingLayout) {
                                        CustomLog.d("aloLife", "onAdFailedToLoad page:" + i + "  errorCode : " + errorCode);
                                        break;
                                    }
                                }
                            }
                            CustomLog.d("aloAdMob", "onAdFailedToLoad errorCode : " + errorCode);
                            CustomLog.d("callStopSendMessage", "onAdFailedToLoad");
                            
                            // A failed load is retried with the same request 1 second later, and
                            // each further failure schedules another retry at that pace.
                            if(MainActivity._instance != null) {
                                MainActivity._instance.handler.postDelayed(new Runnable() {
                                    public void run() {
                                        if(mainAdView != null) {
                                            mainAdView.loadAd(adRequest);
                                        }
                                    }
                                }, 1000);
                            }
                        }
                        @Override
                        public void onAdLeftApplication() {
                            super.onAdLeftApplication();
                            if(MainActivity._instance != null && MainActivity._instance.mEncounterPager != null && MainActivity._instance.mEncounterPager.getChildCount() > 0) {
                                for(int i = 0; i < MainActivity._instance.mEncounterPager.getChildCount(); i++) {
                                    if(MainActivity._instance.mEncounterPager.getChildAt(i) == meetingLayout) {
                                        CustomLog.d("aloLife", "onAdLeftApplication page:" + i);
                                        break;
                                    }
                                }
                            }
                            CustomLog.d("aloAdMob", "onAdLeftApplication");
                            CustomLog.d("callStopSendMessage", "onAdLeftApplication");
                        }
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            
                            if(MainActivity._instance != null && MainActivity._instance.mEncounterPager != null && MainActivity._instance.mEncounterPager.getChildCount() > 0) {
                                for(int i = 0; i < MainActivity._instance.mEncounterPager.getChildCount(); i++) {
                                    if(MainActivity._instance.mEncounterPager.getChildAt(i) == meetingLayout) {
                                        CustomLog.d("aloLife", "onAdLoaded page:" + i);
                                        break;
                                    }
                                }
                            }
                            CustomLog.d("aloAdMob", "onAdLoaded");
                            CustomLog.d("callStopSendMessage", "onAdLoaded");
                        }
                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                            if(MainActivity._instance != null && MainActivity._instance.mEncounterPager != null && MainActivity._instance.mEncounterPager.getChildCount() > 0) {
                                for(int i = 0; i < MainActivity._instance.mEncounterPager.getChildCount(); i++) {
                                    if(MainActivity._instance.mEncounterPager.getChildAt(i) == meetingLayout) {
                                        CustomLog.d("aloLife", "onAdOpened page:" + i);
                                        break;
                                    }
                                }
                            }
                            CustomLog.d("aloAdMob", "onAdOpened");
                            CustomLog.d("callStopSendMessage", "onAdOpened");
                        }
                    });
                    
                    // First load of the banner; the listener above handles any retries.
                    mainAdView.loadAd(adRequest);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                // Connect Stop Button
                final ImageButton stopConnectButton = (ImageButton) sessionlayout.findViewById(R.id.stopconnect);
                stopConnectButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(MainActivity._instance != null) {
                            // Stop is ignored for 3000 ms after onDiscoveredTimeStamp. Otherwise
                            // the button disables itself and, when a socket object exists, sends a
                            // cancel: "target_call" for direct, friend and history calls,
                            // "discover_call" for anything else. It then stops the encounter.
                            if(System.currentTimeMillis() - CacheManager.onDiscoveredTimeStamp < 3000) {
                                // Do Nothing
                                return;
                            } 
                            else {
                                stopConnectButton.setEnabled(false);
                                
                                if (MainActivity._instance.webSocket != null) {
                                    if (CacheManager.callStateInfo.getCallType() == TypeCall.CALLTYPE_DIRECTCALL) {
                                        MainActivity._instance.webSocket.sendCallCancel("target_call");
                                    } 
                                    else if (CacheManager.callStateInfo.getCallType() == TypeCall.CALLTYPE_FRIENDCALL) {
                                        MainActivity._instance.webSocket.sendCallCancel("target_call");
                                    } 
                                    else if (CacheManager.callStateInfo.getCallType() == TypeCall.CALLTYPE_HISTORYCALL) {
                                        MainActivity._instance.webSocket.sendCallCancel("target_call");
                                    } 
                                    else {
                                        MainActivity._instance.webSocket.sendCallCancel("discover_call");
                                    }
                                }
                                
                                CustomLog.e("stopencounter", "stopEncounter call 7");
                                MainActivity._instance.stopEncounter();
                            }                        
                        }
                    }
                });
                
                // The page's own loading spinner rotates until something hides
                // discoverloadinglayout, as continueDiscover does.
                RelativeLayout loadingLayout = (RelativeLayout) meetingLayout.findViewById(R.id.discoverloadinglayout);
                if(loadingLayout != null) {
                    ImageView loadingSpin = (ImageView) loadingLayout.findViewById(R.id.discoverloading_spin);
                    if(loadingSpin != null) {
                        Animation animation = AnimationUtils.loadAnimation(MainActivity._instance, R.anim.loading_rotate);
                        if(animation != null) {
                            animation.setInterpolator(new LinearInterpolator());
                            loadingSpin.startAnimation(animation);
                        }
                    }
                }
                
                // Tapping the pen config layout hides it.
                final LinearLayout penConfigLayout = (LinearLayout) meetingLayout.findViewById(R.id.penconfiglayout);
                penConfigLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        penConfigLayout.setVisibility(View.GONE);
                    }
                });
                
                FrameLayout penReceiveLayout = (FrameLayout) meetingLayout.findViewById(R.id.penreceivelayout);
                // The receive-side drawing view is added as child 0 of penreceivelayout;
                // continueDiscover reads child 0 there as a PenDrawingLayout to clear it.
                PenDrawingLayout penDrawingViewReceive = new PenDrawingLayout(MainActivity._instance, false);
                penReceiveLayout.addView(penDrawingViewReceive);
                
                // The slide image gets its background but starts hidden. The top menu button is
                // hidden on meeting pages.
                ImageView slideView = (ImageView) meetingLayout.findViewById(R.id.slide);
                if(slideView != null) {
                    slideView.setBackgroundResource(R.drawable.img_slide);
                    slideView.setVisibility(View.GONE);
                }
                
                ImageButton topButton = (ImageButton) meetingLayout.findViewById(R.id.topmenu);
                topButton.setVisibility(View.GONE);
                
                final ImageButton changeCameraButton = (ImageButton) meetingLayout.findViewById(R.id.changecamera);
                // Disables itself at once and posts the camera switch to the handler;
                // continueDiscover turns it back on.
                changeCameraButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeCameraButton.setEnabled(false);
                        MainActivity._instance.handler.post(new Runnable() {
                            public void run() {
                                if (MainActivity._instance.peerConnectionClient != null) {
                                    MainActivity._instance.peerConnectionClient.switchCamera();
                                } 
                            }
                        });
                    }
                });
                
                final ImageButton sirenButton = (ImageButton)meetingLayout.findViewById(R.id.videochatsiren);
                sirenButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports the peer whose uid the web socket currently holds; webSocket is
                        // read directly, so a socket object must exist.
                        AlertManager.siren(MainActivity._instance.webSocket.getUid());
                    }
                });
                
                ImageButton videoChatVolumeButton = (ImageButton)meetingLayout.findViewById(R.id.volumesetting);
                if(videoChatVolumeButton != null) {
                    // 기존 값으로 적용
                    int oldVolume = MainActivity._instance.previousVolume;
                    // The speaker icon starts from previousVolume: 0 shows off, 1 the first level,
                    // 2 and 3 the second, and 4, 5 or any other value the third.
                    switch (oldVolume) {
                        case 0:
                            // off
                            videoChatVolumeButton.setBackgroundResource(R.drawable.btn_chat_spk_off);
                            break;
                        case 1:
                            videoChatVolumeButton.setBackgroundResource(R.drawable.btn_chat_spk_v01);
                            break;
                        case 2:
                        case 3:
                            videoChatVolumeButton.setBackgroundResource(R.drawable.btn_chat_spk_v02);
                            break;
                        case 4:
                        case 5:
                            videoChatVolumeButton.setBackgroundResource(R.drawable.btn_chat_spk_v03);
                            break;
                        default:
                            videoChatVolumeButton.setBackgroundResource(R.drawable.btn_chat_spk_v03);
                            break;
                    }
                    videoChatVolumeButton.setOnClickListener(new View.OnClickListener() {
        
                        @Override
                        public void onClick(View v) {
                            // Calls setCheckMemory, then adjustStreamVolume on the activity's
                            // audioManager.
                            MainActivity._instance.setCheckMemory();
                            MainActivity._instance.audioManager.adjustStreamVolume();                  
                        }
                    });
                }
                
                final LinearLayout sayParentLayout = (LinearLayout)meetingLayout.findViewById(R.id.say_parant_layout);
                
                final RelativeLayout previewSayLayout = (RelativeLayout)meetingLayout.findViewById(R.id.say_preview_msg_layout);
                // The preview layout and image have empty click listeners, so taps land on them
                // instead of on the views underneath.
                previewSayLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                
                final ImageView previewSayImage = (ImageView)meetingLayout.findViewById(R.id.say_preview_sticker_imageview);
                previewSayImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                
                Button previewSayClosebtn = (Button)meetingLayout.findViewById(R.id.say_preview_sticker_closebtn);
                previewSayClosebtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closing the preview hides the whole preview layout.
                        previewSayLayout.setVisibility(View.GONE);
                    }
                });
                
                // These views form the chat bubble: text and sticker views for what was sent, and
                // the emoticon footer that holds a picked sticker's drawable id in its tag.
                final RelativeLayout sayMsgLayout = (RelativeLayout) meetingLayout.findViewById(R.id.say_msg_layout);
                final LinearLayout footerForEmoticons = (LinearLayout) meetingLayout.findViewById(R.id.footer_for_emoticons);
                final TextView textView = (TextView)meetingLayout.findViewById(R.id.say_text);
                final ImageView stickerView = (ImageView)meetingLayout.findViewById(R.id.say_sticker_imageview);
                Button closeStickebtn = (Button)meetingLayout.findViewById(R.id.say_sticker_closebtn);
                closeStickebtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The sticker close button hides the emoticon footer.
                        footerForEmoticons.setVisibility(View.GONE);
                    }
                });

                final EditText editMsg = (EditText) meetingLayout.findViewById(R.id.send_edit_msg);
                // Tapping the message field dismisses popupWindow if it is showing; the focus
                // listener below does the same on gaining focus.
                editMsg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MainActivity._instance.popupWindow != null) {
                            if (MainActivity._instance.popupWindow.isShowing()) {
                                MainActivity._instance.popupWindow.dismiss();
                            }
                        }
                    }
                });
                
                // 3줄을 넘는 입력은 이전 값으로 되돌린다
                TextWatcher multiLineLengthFilter = new TextWatcher() {
                    // The text as it was before the current edit, saved by beforeTextChanged.
                    String backupString = "";
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        backupString = s.toString();
                    }
                    @Override
                    public void afterTextChanged(Editable s) {
                        // Limits the field to three displayed lines. If an edit pushes
                        // getLineCount past 3, the saved text is restored and the cursor moved to
                        // its end. The restore triggers this watcher again, but the restored text
                        // is within the limit, so it does not loop.
                        int count = editMsg.getLineCount();
                        int max = 3;
                        if(count > max) {
                            editMsg.setText(backupString);
                            editMsg.setSelection(editMsg.length());
                        }
                    }
                };
        
                editMsg.addTextChangedListener(multiLineLengthFilter);
        
                editMsg.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (MainActivity._instance != null) {
                            if(hasFocus) {
                                if (MainActivity._instance.popupWindow != null) {
                                    if (MainActivity._instance.popupWindow.isShowing()) {
                                        MainActivity._instance.popupWindow.dismiss();
                                    }
                                }
                            }
                        }
                    }
                });
                
                Button emoticonsButton = (Button)meetingLayout.findViewById(R.id.emoticons_button);
                // Sizes the emoticon footer to the measured keyboard height and hides it, then
                // toggles popupWindow. When opening, the footer is shown only if the keyboard is
                // not visible, and the popup is placed at the bottom, anchored on the message
                // field. When already showing, it is dismissed. Without a popup, only a log line
                // is written.
                emoticonsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomLog.e("aloemopopup", "stickerButton click " + MainActivity._instance.keyboardHeight);
                        if (footerForEmoticons != null) {
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, MainActivity._instance.keyboardHeight);
                            footerForEmoticons.setLayoutParams(params);
                            footerForEmoticons.setVisibility(View.GONE);
                        }
                        
                        if (MainActivity._instance.popupWindow != null) {
                                if (!MainActivity._instance.popupWindow.isShowing()) {
                                    if (MainActivity._instance.isKeyBoardVisible) {
                                        CustomLog.e("aloemopopup", "stickerButton click isKeyBoardVisible");
                                        footerForEmoticons.setVisibility(View.GONE);
                                    } else {
                                        CustomLog.e("aloemopopup", "stickerButton click not isKeyBoardVisible");
                                        footerForEmoticons.setVisibility(View.VISIBLE);
                                    }  
                                    MainActivity._instance.popupWindow.showAtLocation(editMsg, Gravity.BOTTOM, 0, 0); 
                                } else {
                                    CustomLog.e("aloemopopup", "stickerButton click popupWindow dismiss");
                                    MainActivity._instance.popupWindow.dismiss();
                                }
                        } else {
                            CustomLog.e("aloemopopup", "stickerButton click not popupWindow");
                        }
                    }
                });
                
                Button say = (Button) meetingLayout.findViewById(R.id.say_send_btn);
                say.setTransformationMethod(null);
                // Sends the typed text, a picked sticker, or both, in one peer message. A sticker
                // counts as picked when the emoticon footer is showing and carries a tag. The
                // footer's tag is the Integer drawable id, accepted only between STICKER_START and
                // STICKER_END; the preview image's tag is the String sent to the peer. Both tags
                // are cleared once used.
                say.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String value = "";
                        
                        // A null Editable takes the sticker-only path.
                        if (editMsg.getText() == null) {
                            if (footerForEmoticons != null) {
                                if(previewSayImage != null && footerForEmoticons.isShown() && footerForEmoticons.getTag() != null) {
                                    textView.setText("");
                                    footerForEmoticons.setVisibility(View.VISIBLE);
                                    footerForEmoticons.setVisibility(View.GONE);
                                    String tag = (String) previewSayImage.getTag();
                                    editMsg.setText("");
                                    // The footer tag is cleared right after it is read, so a
                                    // second tap cannot send the same sticker again.
                                    int resId  = (Integer)footerForEmoticons.getTag();
                                    footerForEmoticons.setTag(null);
                                    if(resId >= CacheManager.STICKER_START && resId <= CacheManager.STICKER_END){
                                        stickerView.setBackgroundResource(resId);
                                        stickerView.setVisibility(View.VISIBLE);
                                        textView.setVisibility(View.GONE);
                                        previewSayImage.setTag(null);
                                        
                                        if (MainActivity._instance.webSocket != null) {
                                            MainActivity._instance.webSocket.sendPeerMessage("", tag);
                                        }
                                    }
                                }
                            }
                            
                        } else {
                            // The text is trimmed after it is read, so input made only of spaces
                            // becomes empty and falls into the sticker-only path below. The field
                            // is cleared as soon as its text is taken.
                            if(editMsg.getText().toString().length() > 0){
                                value = editMsg.getText().toString() ;
                                value = value.trim();
                                editMsg.setText("");
                            }
                            
                            // Sticker only: the text bubble is emptied, the footer ends hidden,
                            // the sticker image replaces the text view, and the peer receives
                            // empty text with the sticker tag.
                            if(value == null || value.length() == 0) {
                                if (footerForEmoticons != null) {
                                    if(footerForEmoticons.isShown() && footerForEmoticons.getTag() != null) {
                                        textView.setText("");
                                        footerForEmoticons.setVisibility(View.VISIBLE);
                                        footerForEmoticons.setVisibility(View.GONE);
                                        String tag = (String) previewSayImage.getTag();
                                        editMsg.setText("");
                                        int resId  = (Integer)footerForEmoticons.getTag();
                                        footerForEmoticons.setTag(null);
                                        if(resId >= CacheManager.STICKER_START && resId <= CacheManager.STICKER_END){
                                            stickerView.setBackgroundResource(resId);
                                            stickerView.setVisibility(View.VISIBLE);
                                            textView.setVisibility(View.GONE);
                                            previewSayImage.setTag(null);
                                            
                                            if (MainActivity._instance.webSocket != null) {
                                                MainActivity._instance.webSocket.sendPeerMessage("", tag);
                                            }
                                        }
                                    }
                                }
                            } 
                            else {
                                // Text present: the bubble shows it. Without a picked sticker, the
                                // sticker view is hidden, the footer shown, and the text sent with
                                // an empty sticker tag. Nothing is sent when footerForEmoticons is
                                // null.
                                if(value.length() > 0){  
                                    textView.setText(value);
                                    textView.setVisibility(View.VISIBLE);
                                
                                    if(footerForEmoticons != null){
                                        // With a sticker picked and the footer open, the text and the
                                        // sticker go out together in one peer message.
                                        if(footerForEmoticons.isShown() && footerForEmoticons.getTag() != null){
                                            // The footer ends hidden after this pair of calls.
                                            footerForEmoticons.setVisibility(View.VISIBLE);
                                            footerForEmoticons.setVisibility(View.GONE);
                                            String tag = (String) previewSayImage.getTag();
                                            
                                            editMsg.setText("");
                                            int resId  = (Integer)footerForEmoticons.getTag();
                                            footerForEmoticons.setTag(null);
                                            if(resId >= CacheManager.STICKER_START
                                                    && resId <= CacheManager.STICKER_END){
                                                
                                                stickerView.setBackgroundResource(resId);
                                                stickerView.setVisibility(View.VISIBLE);
                                                previewSayImage.setTag(null);
                                                
                                                if (MainActivity._instance.webSocket != null) {
                                                    MainActivity._instance.webSocket.sendPeerMessage(value, tag);
                                                }
                                            }
                                            return;
                                        }
                                        stickerView.setVisibility(View.GONE);
                                        footerForEmoticons.setVisibility(View.VISIBLE);
                                    
                                        if (MainActivity._instance.webSocket != null) {
                                            MainActivity._instance.webSocket.sendPeerMessage(value, "");
                                        }
                                    }                                   
                                    editMsg.setText("");  
                                }
                            }
                        }
                    }
                });
                
                Button videoChatCoinButton = (Button) meetingLayout.findViewById(R.id.videocoinmenu);
                // The video coin button's click does nothing.
                videoChatCoinButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                
                View videoChatFilterButton = meetingLayout.findViewById(R.id.video_filter);
                // The video filter control forwards its view to the activity's onVideoMenuClick.
                videoChatFilterButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MainActivity._instance != null) {
                            MainActivity._instance.onVideoMenuClick(v);
                        }
                    }
                });
                
                final ImageButton stopMeetingButton = (ImageButton) meetingLayout.findViewById(R.id.stopmeeting);
                // The stop button starts disabled; continueDiscover enables a stopmeeting button
                // in the connected layout. A tap disables it again, sends bye when a socket object
                // exists, and stops the encounter.
                stopMeetingButton.setEnabled(false);
                stopMeetingButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stopMeetingButton.setEnabled(false);
                        if (MainActivity._instance.webSocket != null) {
                            MainActivity._instance.webSocket.sendCallBye();
                        }                        
                        
                        CustomLog.e("stopencounter", "stopEncounter call 8");
                        MainActivity._instance.stopEncounter();
                    }
                });
                
                final ImageButton textChatButton = (ImageButton) meetingLayout.findViewById(R.id.textchat);
                // Opens text entry: hides the emoticon footer, lets the activity measure the
                // keyboard height with the message field, then shows the chat area and the field.
                textChatButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        footerForEmoticons.setVisibility(View.GONE);
                        MainActivity._instance.checkKeyboardHeight(editMsg);
                        sayParentLayout.setVisibility(View.VISIBLE);
                        editMsg.setVisibility(View.VISIBLE);
                    }
                });
                
                final ImageButton screenShotButton = (ImageButton) meetingLayout.findViewById(R.id.screenshot);
                screenShotButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Saves the meeting GL view as a screenshot and shows a toast saying
                        // whether saving succeeded.
                        if(CommonUtil.saveScreenShotImage(MainActivity._instance.meetingGLView)) {
                            Toast toast = Toast.makeText(MainActivity._instance, CommonUtil.getString(R.string.discover_screetshot_toast), Toast.LENGTH_SHORT);
                            toast.show();
                        } 
                        else {
                            Toast toast = Toast.makeText(MainActivity._instance, CommonUtil.getString(R.string.discover_notscreetshot_toast), Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }
                });
                
                final ImageButton voiceButton = (ImageButton) meetingLayout.findViewById(R.id.voicesetting);
                // The button's selected state means the microphone is live: muted shows
                // unselected, unmuted shows selected. Without an audioManager the initial state is
                // left as inflated.
                if(MainActivity._instance.audioManager != null) {
                    boolean isMute = MainActivity._instance.audioManager.isMicrophoneMute();
                    if(isMute == true) {
                        voiceButton.setEnabled(true);
                        voiceButton.setSelected(false);
                    } 
                    else {
                        voiceButton.setEnabled(true);
                        voiceButton.setSelected(true);
                    }
                }
                // Each tap flips the microphone mute, sets the selected state to match, and shows
                // the mike-on or mike-off toast. audioManager is read directly, so one must exist.
                voiceButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        voiceButton.setEnabled(true);
                        boolean isMute = MainActivity._instance.audioManager.isMicrophoneMute();
                        if(isMute == true) {
                            MainActivity._instance.audioManager.setMicrophoneMute(false);
                            voiceButton.setSelected(true);
                            Toast toast = Toast.makeText(MainActivity._instance, CommonUtil.getString(R.string.discover_mikeon_toast), Toast.LENGTH_SHORT);
                            toast.show();
                        } 
                        else {
                            MainActivity._instance.audioManager.setMicrophoneMute(true);
                            voiceButton.setSelected(false);
                            Toast toast = Toast.makeText(MainActivity._instance, CommonUtil.getString(R.string.discover_mikeoff_toast), Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }
                });
                
                View sayemptyLayout = meetingLayout.findViewById(R.id.say_empty_layout);
                // Tapping the empty area closes the popup and the keyboard and hides the message
                // field, leaving the rest of the chat area as it is.
                sayemptyLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MainActivity._instance.popupWindow != null) {
                            if (MainActivity._instance.popupWindow.isShowing()) {
                                MainActivity._instance.popupWindow.dismiss();
                            }
                        }
                        
                        CommonUtil.keyboardHide(MainActivity._instance);
                        editMsg.setVisibility(View.GONE);
                    }
                }); 
        
                // Added at index 1, the page the user swipes to.
                MainActivity._instance.mEncounterAdapter.addChildView(meetingLayout, 1);
            }
        }
    }    
    
    /*
     * Common
     */
    public static void moveBottomTab(int index, ViewGroup parentView) {
        // Wires the four tab buttons found inside parentView and marks the one at index as
        // selected (1 friend, 2 history, 3 discover, 4 more). Each tab layout has its own bar, so
        // each init method passes its own layout. Indexes 1, 2 and 4 also give all four buttons
        // that tab's background selector; index 3 and any other value leave backgrounds unchanged.
        if(MainActivity._instance != null) {
            Button friendTabButton = (Button)parentView.findViewById(R.id.friend);
            friendTabButton.setTransformationMethod(null);
            friendTabButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainViewManager.goFriendTab();
                }
            });
            
            Button historyTabButton = (Button)parentView.findViewById(R.id.history);
            historyTabButton.setTransformationMethod(null);
            historyTabButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainViewManager.goHistoryTab();
                }
            });
            
            Button discoverTabButton = (Button)parentView.findViewById(R.id.encounter);
            discoverTabButton.setTransformationMethod(null);
            discoverTabButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainViewManager.goDiscoverTab(true);
                }
            });
            
            Button setupTabButton = (Button)parentView.findViewById(R.id.more);
            setupTabButton.setTransformationMethod(null);
            setupTabButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainViewManager.goMoreTab();
                }
            });
            
            // Exactly one button is selected when index is 1 to 4; any other value leaves all four
            // unselected.
            friendTabButton.setSelected(index == 1);
            historyTabButton.setSelected(index == 2);
            discoverTabButton.setSelected(index == 3);
            setupTabButton.setSelected(index == 4);
            
            if(index == 1) {
                friendTabButton.setBackgroundResource(R.drawable.bottommenu_friend_btn_bg_selector);
                historyTabButton.setBackgroundResource(R.drawable.bottommenu_friend_btn_bg_selector);
                discoverTabButton.setBackgroundResource(R.drawable.bottommenu_friend_btn_bg_selector);
                setupTabButton.setBackgroundResource(R.drawable.bottommenu_friend_btn_bg_selector);
            } 
            else if(index == 2) {
                friendTabButton.setBackgroundResource(R.drawable.bottommenu_history_btn_bg_selector);
                historyTabButton.setBackgroundResource(R.drawable.bottommenu_history_btn_bg_selector);
                discoverTabButton.setBackgroundResource(R.drawable.bottommenu_history_btn_bg_selector);
                setupTabButton.setBackgroundResource(R.drawable.bottommenu_history_btn_bg_selector);
            } 
            else if(index == 4) {
                friendTabButton.setBackgroundResource(R.drawable.bottommenu_more_btn_bg_selector);
                historyTabButton.setBackgroundResource(R.drawable.bottommenu_more_btn_bg_selector);
                discoverTabButton.setBackgroundResource(R.drawable.bottommenu_more_btn_bg_selector);
                setupTabButton.setBackgroundResource(R.drawable.bottommenu_more_btn_bg_selector);
            }
        }
    }
    
    public static void goFriendTab() {
        // Shows the friend tab and hides the other three. The analytics event is sent only when
        // arriving from another tab, and viewIndex is then set to 1.
        if(MainActivity._instance != null) {
            if(MainActivity._instance.viewIndex != 1) {
                MainActivity._instance.sendEventAnalytics(MainActivity.class.getSimpleName(), "view", "friend");
            }
            MainActivity._instance.viewIndex = 1;
            // Request Friend List
            
            if((CacheManager.loadFriendListTime < System.currentTimeMillis() - CacheManager.REQUEST_FRIENDLIST_RETRY_TIME)
                    || (MainActivity._instance.friendArrayAdapter.getAllCount() == 0)) {
                // Reloads the friend list when the last load is older than
                // REQUEST_FRIENDLIST_RETRY_TIME, or when the adapter holds no friends. With a
                // retry time of R ms, a list loaded at time T is reloaded on any visit after T +
                // R. friendArrayAdapter must already exist, so initFriend has to run first.
                MainActivity._instance.loadingLayout.setVisibility(View.VISIBLE);
                CacheManager.loadFriendListTime = System.currentTimeMillis();
                RestApiClient.requestHttpGetJSONObject(RequestParameterInfo.getFriendListInfo(), "friendlist", 0);
            }
            
            CommonUtil.keyboardHide(MainActivity._instance);
            
            // Closes any detail overlay through the UI thread, and any more-tab sub view, before
            // switching layouts.
            MainViewManager.removeDetailView(false);
            MainViewManager.removeAllMoreSubView();
            
            MainActivity._instance.friendLayout.setVisibility(View.VISIBLE);
            MainActivity._instance.historyLayout.setVisibility(View.GONE);
            MainActivity._instance.encounterLayout.setVisibility(View.GONE);
            MainActivity._instance.moreLayout.setVisibility(View.GONE);
            
            // setCheckMemory is called after every tab switch.
            MainActivity._instance.setCheckMemory();
        }
    }
    
    public static void goHistoryTab() {
        // Shows the history tab and requests history each time it is opened. Either value of
        // isHistoryLoad leads to the same request: with no latest tid, the newest 20 entries in
        // "desc" order; otherwise 20 entries after the latest tid in "asc" order, both under
        // "gethistorylist". historyV2ArrayAdapter must exist, and getLatestTid must return a
        // non-null string.
        if(MainActivity._instance != null) {
            if(MainActivity._instance.viewIndex != 2) {
                MainActivity._instance.sendEventAnalytics(MainActivity.class.getSimpleName(), "view", "history");
            }
            MainActivity._instance.viewIndex = 2;
            // Request History List
            if(!MainActivity._instance.isHistoryLoad) {
                final String last_tid = MainActivity._instance.historyV2ArrayAdapter.getLatestTid();
                if (last_tid.length() == 0) {
                    RestApiClient.requestHttpGetJSONObject(RequestParameterInfo.getHistoryList("desc", "", 20), "gethistorylist", 0);
                } else {
                    RestApiClient.requestHttpGetJSONObject(RequestParameterInfo.getHistoryList("asc", last_tid, 20), "gethistorylist", 0);
                }
            } else {
                final String last_tid = MainActivity._instance.historyV2ArrayAdapter.getLatestTid();
                if (last_tid.length() == 0) {
                    RestApiClient.requestHttpGetJSONObject(RequestParameterInfo.getHistoryList("desc", "", 20), "gethistorylist", 0);
                } else {
                    RestApiClient.requestHttpGetJSONObject(RequestParameterInfo.getHistoryList("asc", last_tid, 20), "gethistorylist", 0);
                }
            }
            
            CommonUtil.keyboardHide(MainActivity._instance);
            
            MainViewManager.removeDetailView(false);
            MainViewManager.removeAllMoreSubView();
            
            MainActivity._instance.friendLayout.setVisibility(View.GONE);
            MainActivity._instance.historyLayout.setVisibility(View.VISIBLE);
            MainActivity._instance.encounterLayout.setVisibility(View.GONE);
            MainActivity._instance.moreLayout.setVisibility(View.GONE);
            
            MainActivity._instance.setCheckMemory();
        }
    }
    
    public static void goDiscoverTab(boolean trackLocalytics) {
        // Shows the discover tab. trackLocalytics false suppresses the analytics event, as when a
        // targeted call brings the tab forward.
        if(MainActivity._instance != null) {
            if(trackLocalytics && MainActivity._instance.viewIndex != 3) {
                MainActivity._instance.sendEventAnalytics(MainActivity.class.getSimpleName(), "view", "discover");
            }
            MainActivity._instance.viewIndex = 3;
            
            CommonUtil.keyboardHide(MainActivity._instance);
            
            MainViewManager.removeDetailView(false);
            MainViewManager.removeAllMoreSubView();
            
            MainActivity._instance.friendLayout.setVisibility(View.GONE);
            MainActivity._instance.historyLayout.setVisibility(View.GONE);
            MainActivity._instance.encounterLayout.setVisibility(View.VISIBLE);
            MainActivity._instance.moreLayout.setVisibility(View.GONE);
            
            MainActivity._instance.setCheckMemory();
            
            // Paging is switched back on last, releasing a lock left by a call screen or a
            // settings overlay.
            MainActivity._instance.mEncounterPager.setPagingEnabled();
        }
    }
    
    public static void goMoreTab() {
        // Shows the more tab; its analytics label is "setup".
        if(MainActivity._instance != null) {
            if(MainActivity._instance.viewIndex != 4) {
                MainActivity._instance.sendEventAnalytics(MainActivity.class.getSimpleName(), "view", "setup");
            }
            MainActivity._instance.viewIndex = 4;
            
            CommonUtil.keyboardHide(MainActivity._instance);
            
            MainViewManager.removeDetailView(false);
            MainViewManager.removeAllMoreSubView();
            
            MainActivity._instance.friendLayout.setVisibility(View.GONE);
            MainActivity._instance.historyLayout.setVisibility(View.GONE);
            MainActivity._instance.encounterLayout.setVisibility(View.GONE);
            MainActivity._instance.moreLayout.setVisibility(View.VISIBLE);
            
            MainActivity._instance.setCheckMemory();
        }
    }
    
    public static void removeAllMoreSubView() {
        // Removes every child of moreContainerLayout whose tag is one of the fourteen listed
        // names; other children stay. Nothing happens without an activity or container.
        if(MainActivity._instance != null && MainActivity._instance.moreContainerLayout != null) {
            for(int i=0; MainActivity._instance.moreContainerLayout.getChildCount() > i; i++) {
                View view = MainActivity._instance.moreContainerLayout.getChildAt(i);
                if(view != null && view.getTag() != null && view.getTag().toString() != null && (
                   view.getTag().toString().equals("view_setting") || 
                   view.getTag().toString().equals("view_support") || 
                   view.getTag().toString().equals("view_starshop") || 
                   view.getTag().toString().equals("view_interest") || 
                   view.getTag().toString().equals("view_gender") || 
                   view.getTag().toString().equals("view_region") ||
                   view.getTag().toString().equals("view_age") ||
                   view.getTag().toString().equals("view_interest_list") ||
                   view.getTag().toString().equals("view_ticket") ||
                   view.getTag().toString().equals("view_chatsetting") ||
                   view.getTag().toString().equals("view_profile") ||
                   view.getTag().toString().equals("view_displayname") ||
                   view.getTag().toString().equals("view_whatsup") ||
                   view.getTag().toString().equals("view_directcallnumber")
                )) {
                    
                    // Before the support page is removed, its WebView is emptied and destroyed:
                    // cache cleared, client detached, freeMemory below API 19, clearView below API
                    // 18 and about:blank from 18 on, then destroy. Errors are printed and removal
                    // continues.
                    if(view.getTag().toString().equals("view_support")) {
                        try {
                            WebView mWebView = (WebView)view.findViewById(R.id.webview);
            
                            if(mWebView != null) {
                                mWebView.clearCache(true);
                                mWebView.setWebViewClient(null);
                                if(Build.VERSION.SDK_INT < 19) {
                                    mWebView.freeMemory();
                                }
                                if(Build.VERSION.SDK_INT < 18) {
                                    mWebView.clearView();
                                } else {
                                    mWebView.loadUrl("about:blank");
                                }
                                mWebView.destroy();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    
                    MainActivity._instance.moreContainerLayout.removeView(view);
                    // Stepping back one keeps the loop on the same slot, because later children
                    // shift down after a removal. With [setting, setting, other], slot 0 is
                    // removed, the index goes to -1 and back to 0, the second setting is removed,
                    // and then slot 0 holds other, which stays.
                    i--;
                }
            }
        }
    }
    
    /*
     * <회전 애니메이션>
     * target에 대해 radius와 duration, type및 clockwise 여부에 따른 회전애니메이션을 추가한다.
     */
    public static void setDiscoverAnimation(View target, float radius, int duration, final String type, boolean clockwise) {
        // Makes target visible and starts a CircleAnimation with the given radius, duration in ms
        // and direction. A tap opens the matching settings view: gender, age, interest (the
        // interest list) or region. A null, empty or other type does nothing on tap.
        if(MainActivity._instance != null) {
            target.setVisibility(View.VISIBLE);
            CircleAnimation anim = new CircleAnimation(target, radius, duration, clockwise);
            target.startAnimation(anim);
            target.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(type != null && type.length() > 0) {
                        ViewGroup contentView = (ViewGroup)MainActivity._instance.findViewById(android.R.id.content);
                        
                        if(type.equals("gender"))
                            SettingViewManager.insertGenderView(contentView);
                        else if(type.equals("age"))
                            SettingViewManager.insertAgeView(contentView);
                        else if(type.equals("interest"))
                            SettingViewManager.insertInterestListView(contentView);
                        else if(type.equals("region"))
                            SettingViewManager.insertRegionView(contentView);           
                    }
                }
            });            
        }
    }
    
    /*
     * <회전 설정>
     * 화면 크기에 따라 각 버튼의 회전 반경과 주기를 정한다.
     */
    public static void modifyDiscoverAnimation(int left, int top, float oldl, float oldt, int angle) {
        // Sets the orbit of the four filter buttons on meeting page 1 from the screen size.
        // Nothing happens unless getMeetingView(1) and its readylayout exist.
        if(MainActivity._instance != null){
            View readyview = MainActivity._instance.getMeetingView(1);
            
            if(readyview == null) return;
            FrameLayout readylayout = (FrameLayout)readyview.findViewById(R.id.readylayout);
            
            if(readylayout == null) return;
            ImageButton gender = (ImageButton)readylayout.findViewById(R.id.readygender);
            ImageButton age = (ImageButton)readylayout.findViewById(R.id.readyage);
            ImageButton interest = (ImageButton)readylayout.findViewById(R.id.readyinterest);
            ImageButton region = (ImageButton)readylayout.findViewById(R.id.readyregion);
            
            DisplayMetrics metrics = new DisplayMetrics();
            MainActivity._instance.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int rwidth = metrics.widthPixels;
            int rheight = metrics.heightPixels;
            
            CustomLog.d("aloAnimationView", "modifyDiscoverAnimation device View Size rwidth:"+rwidth+"  rheight:"+rheight);

            // Radii come from CommonUtil.dp2px(110) for the centre and dp2px(28) for each step. If
            // half the centre plus four steps is more than half of top, the compact layout pulls
            // each orbit in by 15 px and puts region on age's orbit. With dp2px returning 110 and
            // 28 and top = 300, 55 + 112 = 167 > 150, so the compact radii are 68, 96, 124 and
            // 124; otherwise they would be 83, 111, 139 and 167.
            int interest_playRadius = CommonUtil.dp2px(110);
            int discoverRadius = CommonUtil.dp2px(28);
            
            float region1;
            float age1;
            float age2;
            float age3;
            // The test halves interest_playRadius with integer division, while the radii halve it
            // as a float; for an odd pixel size such as 165, the test uses 82 and the radii use
            // 82.5.
            if(interest_playRadius/2 + discoverRadius*4 > top/2) {
                CustomLog.d("aloAnimationView", "AnimationLayout onSizeChanged 2");
                
                float MARGIN2 = 15;
                region1 = (interest_playRadius/2.0f + discoverRadius*3 - MARGIN2);
                age1 = (interest_playRadius/2.0f + discoverRadius*1 - MARGIN2);
                age2 = (interest_playRadius/2.0f + discoverRadius*2 - MARGIN2);
                age3 = region1;
            }
            else {
                CustomLog.d("aloAnimationView", "AnimationLayout onSizeChanged 3");
                age1 = (interest_playRadius/2.0f + discoverRadius*1);
                age2 = (discoverRadius*2 + interest_playRadius/2.0f);
                age3 = (interest_playRadius/2.0f + discoverRadius*3);
                region1 = (interest_playRadius/2.0f + discoverRadius*4);
            }                                 

            // Narrower screens use the radii above: age1 for interest, age2 for gender, age3 for
            // age and region1 for region, with periods of 5, 9, 12 and 12 seconds. Interest and
            // age turn clockwise; gender and region turn counter-clockwise.
            if(rwidth >= 1600) {
                // Screens at least 1600 px wide use quarter-width steps instead. At 1600 px, tmp
                // is 400, giving orbits of 200 for interest, 382 for gender and 567 for both age
                // and region, with slower periods of 7, 10 and 15 seconds.
                float tmp = ((float) (rwidth/4.0));
                setDiscoverAnimation(interest, ((tmp - 20.0f)*1.0f+20)/2.0f, 7000, "interest", true); 
                setDiscoverAnimation(gender, ((tmp- 20.0f)*2.0f+20)/2.0f - 8.0f, 10000, "gender", false); 
                setDiscoverAnimation(age, ((tmp - 20.0f)*3.0f+20)/2.0f - 13.0f, 15000, "age", true);
                setDiscoverAnimation(region, ((tmp - 20.0f)*3.0f+20)/2.0f - 13.0f, 15000, "region", false);
            } else {            
                // Interest
                setDiscoverAnimation(interest, age1, 5000, "interest", true); 
        
                // Gender
                setDiscoverAnimation(gender, age2, 9000, "gender", false);  
        
                // Age
                setDiscoverAnimation(age, age3, 12000, "age", true);

                // Region
                setDiscoverAnimation(region, region1, 12000, "region", false);
            }
        }     
    }        
    
    public static void insertFriendDetail(final FriendUserInfo userInfo) {
        // Replaces whatever detail overlay is open with a FriendUserInfoLayout for userInfo inside
        // friendhistorydetaillayout, then shows the loading overlay and requests the full profile
        // under the "profile" tag. The removal and the insertion both go through runOnUiThread in
        // that order, so the old overlay is cleared before the new one is added. Errors while
        // building are printed and nothing is added.
        if(MainActivity._instance != null) {
            try {
                MainViewManager.removeDetailView(false);
                
                ViewGroup contentView = (ViewGroup)MainActivity._instance.findViewById(android.R.id.content);
                
                if(contentView != null) {
                    final FrameLayout frameLayout = (FrameLayout)contentView.findViewById(R.id.friendhistorydetaillayout);
                    
                    if(frameLayout != null) {
                        final FriendUserInfoLayout friendUserInfoLayout = (FriendUserInfoLayout)MainActivity._instance.getLayoutInflater().inflate(R.layout.view_frienduserinfo, null);
                        
                        if(friendUserInfoLayout != null) {
                            MainActivity._instance.runOnUiThread(new Runnable() {
                                public void run() {
                                    friendUserInfoLayout.Initialize();
                                    friendUserInfoLayout.setUserInfo(userInfo);
                                    // Keeping the view in friendUserInfoLayout lets
                                    // removeDetailView clear its Glide images and reset the field
                                    // later.
                                    MainActivity._instance.friendUserInfoLayout = friendUserInfoLayout;
                                    UIRefreshManager.refreshFriendProfileDetail(userInfo);                                
                                    frameLayout.addView(friendUserInfoLayout);  
                                                                
                                    MainActivity._instance.loadingLayout.setVisibility(View.VISIBLE);
                                    RestApiClient.requestHttpGetJSONObject(RequestParameterInfo.getProfile(userInfo.getUId()), "profile", 0);
                                }
                            });
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    public static void insertFriendInvite() {
        // Same replace pattern for the invite view in friendinvitelayout. No request is sent and
        // the view is not stored on the activity, so removeDetailView reaches it only through its
        // container.
        if(MainActivity._instance != null) {
            MainViewManager.removeDetailView(false);
            
            ViewGroup contentView = (ViewGroup)MainActivity._instance.findViewById(android.R.id.content);
            
            if(contentView != null) {
                final FrameLayout frameLayout = (FrameLayout)contentView.findViewById(R.id.friendinvitelayout);
                
                if(frameLayout != null) {
                    final FriendInviteLayout friendInviteLayout = (FriendInviteLayout)MainActivity._instance.getLayoutInflater().inflate(R.layout.view_friendinvite, null);
                    
                    if(friendInviteLayout != null) {
                        MainActivity._instance.runOnUiThread(new Runnable() {
                            public void run() {
                                friendInviteLayout.Initialize();
                                frameLayout.addView(friendInviteLayout);                                
                            }
                        });
                    }
                }
            }
        }
    }
    
    public static void insertHistoryDetail(final HistoryUserInfo userInfo) {
        // History counterpart: a HistoryUserInfoLayout in the same friendhistorydetaillayout
        // container, stored in historyUserInfoLayout, with the same "profile" request. Friend and
        // history details share one container, so opening either one clears the other.
        if(MainActivity._instance != null) {
            MainViewManager.removeDetailView(false);
            
            ViewGroup contentView = (ViewGroup)MainActivity._instance.findViewById(android.R.id.content);
            
            if(contentView != null) {                
                final FrameLayout frameLayout = (FrameLayout)contentView.findViewById(R.id.friendhistorydetaillayout);
                
                if(frameLayout != null) {
                    final HistoryUserInfoLayout historyUserInfoLayout = (HistoryUserInfoLayout)MainActivity._instance.getLayoutInflater().inflate(R.layout.view_historyuserinfo, null);
                    
                    if(historyUserInfoLayout != null) {
                        MainActivity._instance.runOnUiThread(new Runnable() {
                            public void run() {
                                historyUserInfoLayout.Initialize();
                                historyUserInfoLayout.setUserInfo(userInfo);
                                MainActivity._instance.historyUserInfoLayout = historyUserInfoLayout;
                                UIRefreshManager.refreshHistoryProfileDetail(userInfo);   
                                frameLayout.addView(historyUserInfoLayout);                              
                                
                                MainActivity._instance.loadingLayout.setVisibility(View.VISIBLE);
                                RestApiClient.requestHttpGetJSONObject(RequestParameterInfo.getProfile(userInfo.getUId()), "profile", 0);
                            }
                        });
                    }
                }
            }
        }
    }
    
    public static void insertMyDetail() {
        // Puts the user's own summary view into userdetaillayout and keeps it in
        // mySimpleInfoLayout. Its content is filled by UIRefreshManager.refreshMyProfileDetail,
        // which the ready page's thumbnail tap calls after this method.
        if(MainActivity._instance != null) {
            MainViewManager.removeDetailView(false);
            
            ViewGroup contentView = (ViewGroup)MainActivity._instance.findViewById(android.R.id.content);
            
            if(contentView != null) {
                
                final FrameLayout frameLayout = (FrameLayout)contentView.findViewById(R.id.userdetaillayout);
                
                if(frameLayout != null) {
                    final FrameLayout mySimpleInfoLayout = (FrameLayout)MainActivity._instance.getLayoutInflater().inflate(R.layout.view_localuserinfo, null);
                    
                    if(mySimpleInfoLayout != null) {
                        MainActivity._instance.runOnUiThread(new Runnable() {
                            public void run() {
                                ImageView photoCover = (ImageView) mySimpleInfoLayout.findViewById(R.id.photocover);
                                photoCover.setBackgroundResource(R.drawable.bg_discover);
                                
                                frameLayout.addView(mySimpleInfoLayout);
                                // Tapping anywhere on the summary closes it, turns paging back on
                                // and resets CacheManager.DEBUG_COUNT to 0.
                                mySimpleInfoLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if(MainActivity._instance != null) {
                                            MainViewManager.removeDetailView(false);
                                            MainActivity._instance.mEncounterPager.setPagingEnabled();
                                        } 
                                        
                                        CacheManager.DEBUG_COUNT = 0;
                                    }
                                });                                
                                MainActivity._instance.mySimpleInfoLayout = mySimpleInfoLayout;
                            }
                        });
                    }
                }
            }
        }
    }
    
    public static void insertCallUserDetail() {
        // Same pattern for the other user's summary (view_userinfo), stored in
        // userSimpleInfoLayout; tapping it closes it and turns paging back on.
        if(MainActivity._instance != null) {
            MainViewManager.removeDetailView(false);
            
            ViewGroup contentView = (ViewGroup)MainActivity._instance.findViewById(android.R.id.content);
            
            if(contentView != null) {
                final FrameLayout frameLayout = (FrameLayout)contentView.findViewById(R.id.userdetaillayout);
                
                if(frameLayout != null) {
                    final FrameLayout userSimpleInfoLayout = (FrameLayout)MainActivity._instance.getLayoutInflater().inflate(R.layout.view_userinfo, null);
                    
                    if(userSimpleInfoLayout != null) {
                        MainActivity._instance.runOnUiThread(new Runnable() {
                            public void run() {
                                ImageView photoCover = (ImageView) userSimpleInfoLayout.findViewById(R.id.photocover);
                                photoCover.setBackgroundResource(R.drawable.bg_discover);
                                
                                frameLayout.addView(userSimpleInfoLayout);
        
                                userSimpleInfoLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if(MainActivity._instance != null) {
                                            MainViewManager.removeDetailView(false);
                                            MainActivity._instance.mEncounterPager.setPagingEnabled();
                                        } 
                                    }
                                });
                                MainActivity._instance.userSimpleInfoLayout = userSimpleInfoLayout;
                            }
                        });
                    }
                }
            }
        }
     }
    
    /**
     * Adds a full-screen page with a title bar and a WebView loading url to parentView, tagged
     * "view_webview". MainActivity._instance is used without a null check, so the activity must
     * exist. The annotation silences the lint warning for enabling JavaScript below.
     */
    @SuppressLint("SetJavaScriptEnabled") 
    public static void insertNativeWebview(ViewGroup parentView, String url, String title) {
        View viewGroup = MainActivity._instance.getLayoutInflater().inflate(R.layout.view_support, null);
            viewGroup.setTag("view_webview");
            
            ImageButton historyBackButton = (ImageButton)viewGroup.findViewById(R.id.back);
            // Back hides the keyboard and goes through the activity's onBackPressed, so the
            // activity's own back handling decides what closes.
            historyBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtil.keyboardHide(MainActivity._instance);
                    MainActivity._instance.onBackPressed();
                }
            });
            
            TextView titleTextView = (TextView)viewGroup.findViewById(R.id.title);
            titleTextView.setText(title);
            
            // The spinner and the connection_delay text belong to the page's loading and failure
            // states.
            RelativeLayout loading_layout = (RelativeLayout) viewGroup.findViewById(R.id.webviewloadinglayout);            
            ImageView loading_spin = (ImageView) loading_layout.findViewById(R.id.webviewloading_spin); 
            Animation animation = android.view.animation.AnimationUtils.loadAnimation(MainActivity._instance.getApplicationContext(), R.anim.loading_rotate);
            animation.setInterpolator(new android.view.animation.LinearInterpolator());
            loading_spin.startAnimation(animation);
            
            TextView failTextView = (TextView)viewGroup.findViewById(R.id.failtext);
            failTextView.setText(CommonUtil.getString(R.string.connection_delay));
    
            WebView webView = (WebView)viewGroup.findViewById(R.id.webview);
            // Pages render at overview width with a wide viewport and a single-column layout, 20
            // px side padding, and images loaded automatically.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setPadding(20, 0, 20, 0);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
    
            webView.setScrollbarFadingEnabled(true);
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    
            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
    
            // Caching is off and history, form data and cache are cleared before loading, so each
            // opening fetches the page again.
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.getSettings().setBlockNetworkImage(false);
            webView.getSettings().setLoadsImagesAutomatically(true);
    
            
            webView.clearHistory();            
            webView.clearFormData();
            webView.clearCache(true);
            
            // CommonWebViewClient is installed as the client before the URL is loaded.
            webView.setWebViewClient(new CommonWebViewClient());
            webView.loadUrl(url);
            
            parentView.addView(viewGroup);
    }
    
    /**
     * Resets a used meeting page for another discover round without rebuilding it. It checks the
     * pager's first child; if that child is tagged "view_meeting", it returns true and hands the
     * reset to the UI thread, otherwise it returns false. When called off the UI thread, true
     * means the reset was handed to runOnUiThread, not that it has finished. An exception while
     * looking up the page is printed and reported as false.
     */
    public static boolean continueDiscover() {
        try {
            boolean isSuccess = false;
            
            if (MainActivity._instance != null) {
                final View discoveredView = MainActivity._instance.mEncounterPager.getChildAt(0);
                
                if (discoveredView != null && discoveredView.getTag() != null && discoveredView.getTag().toString().equals("view_meeting")) {
                    isSuccess = true;
                    
                    MainActivity._instance.runOnUiThread(new Runnable() {
                        public void run() {
                            // Hides the page and global loading indicators and the toast, then
                            // restarts the config-parameter cycle on this page.
                            RelativeLayout relativeLayout = (RelativeLayout) discoveredView.findViewById(R.id.discoverloadinglayout);
                            if(relativeLayout != null) {
                                relativeLayout.setVisibility(View.GONE);
                            }
                            MainActivity._instance.loadingLayout.setVisibility(View.GONE);
                            
                            ToastManager.hideToast();
                            
                            loadConfigParamView(discoveredView);
                            
                            FrameLayout readyView = (FrameLayout) discoveredView.findViewById(R.id.readylayout);
                            
                            // Shows the search section again, enables its stop button and resumes
                            // the banner ad.
                            if (readyView != null) {
                                readyView.setVisibility(View.VISIBLE);
                                readyView.findViewById(R.id.stopconnect).setEnabled(true);
                                
                                AdView mainAdView = (AdView) readyView.findViewById(R.id.mainAd);
                                if (mainAdView != null) {
                                    mainAdView.resume();
                                }
                            }
                            
                            // Cancels the connecting-text and call-connect timeout runnables.
                            MainActivity._instance.handler.removeCallbacks(MainActivity._instance.discoverConnectingTextRunnable);
                            MainActivity._instance.handler.removeCallbacks(MainActivity._instance.timeoutCallConnectRunnable);
                            
                            // timeout 설정
                            MainActivity._instance.handler.removeCallbacks(MainActivity._instance.timeoutDiscoverRunnable);
                            // Restarts the 5-minute discover timeout the same way the
                            // page-selected handler does.
                            MainActivity._instance.handler.postDelayed(MainActivity._instance.timeoutDiscoverRunnable, 300000L);
                            
                            // Returns the top area to its searching look: config button shown,
                            // display name hidden, and the finding text set to meetingtopcomment.
                            Button configButton = (Button) discoveredView.findViewById(R.id.config);
                            configButton.setVisibility(View.VISIBLE);
                            
                            TextView dysplayNameText = (TextView)discoveredView.findViewById(R.id.discoverdisplayname);
                            dysplayNameText.setVisibility(View.GONE);
                            
                            AutofitTextView finddingText = (AutofitTextView) discoveredView.findViewById(R.id.findinganewfriend);
                            finddingText.setVisibility(View.VISIBLE);
                            finddingText.setText(CommonUtil.getString(R.string.meetingtopcomment));
                            
                            // Hides the chat and pen controls; the colour picker is hidden only if
                            // it is currently shown.
                            LinearLayout sayParentLayout = (LinearLayout) discoveredView.findViewById(R.id.say_parant_layout);
                            sayParentLayout.setVisibility(View.GONE);
                            
                            LinearLayout penConfingLayout = (LinearLayout) discoveredView.findViewById(R.id.penconfiglayout);
                            if(penConfingLayout != null) {
                                penConfingLayout.setVisibility(View.GONE);
                            }
                            
                            LinearLayout penConfigLayout = (LinearLayout) discoveredView.findViewById(R.id.pencolorpickerlayout);
                            if(penConfigLayout != null) {
                                ColorPickerView cview = (ColorPickerView) penConfigLayout.findViewById(R.id.color_picker_view);
                                if(cview.isShown()) { 
                                    cview.setVisibility(View.GONE);
                                } 
                                
                                ImageButton penButton = (ImageButton)penConfigLayout.findViewById(R.id.penconfigbtn);
                                penButton.setVisibility(View.GONE);
                                Button undoButton = (Button)penConfigLayout.findViewById(R.id.penundobtn);
                                undoButton.setVisibility(View.GONE);
                                ImageButton penremoveButton = (ImageButton)penConfigLayout.findViewById(R.id.penremovebtn);
                                penremoveButton.setVisibility(View.GONE);
                                
                                penConfigLayout.setVisibility(View.GONE);
                            }
                            // The received drawing is cleared with an empty session id and
                            // remoteClear, and the sent drawing with localClear. Each layout's
                            // child 0 is used only when the layout has children, and it must be a
                            // PenDrawingLayout.
                            FrameLayout penReceiveLayout = (FrameLayout) discoveredView.findViewById(R.id.penreceivelayout);
                            penReceiveLayout.setVisibility(View.GONE);
                            if(penReceiveLayout.getChildCount() > 0) {
                                PenDrawingLayout penDrawingView = (PenDrawingLayout)penReceiveLayout.getChildAt(0);
                                if(penDrawingView != null) {
                                    penDrawingView.setSessionId("");
                                    penDrawingView.remoteClear();
                                }
                            }
                            
                            FrameLayout penSendLayout = (FrameLayout) discoveredView.findViewById(R.id.pensendlayout);
                            penSendLayout.setVisibility(View.GONE);
                            if(penSendLayout.getChildCount() > 0) {
                                PenDrawingLayout penDrawingView = (PenDrawingLayout)penSendLayout.getChildAt(0);
                                if(penDrawingView != null) {
                                    penDrawingView.localClear();
                                }
                            }
                            
                            // Hides the photo-chat result view and applies the stored thumbnail
                            // video mode to both ConnectedPhotochatLayout and
                            // ConnectedBlurPhotochatLayout.
                            FrameLayout connectedPhotochatLayout = (FrameLayout) discoveredView.findViewById(R.id.connectedphotochatlayout);
                            connectedPhotochatLayout.setVisibility(View.GONE);
                            
                            ConnectedPhotochatLayout photochatLayout = (ConnectedPhotochatLayout) connectedPhotochatLayout.findViewById(R.id.photochatlayout);
                            ConnectedBlurPhotochatLayout blurphotochatLayout = (ConnectedBlurPhotochatLayout) connectedPhotochatLayout.findViewById(R.id.photochatblurlayout);
                            
                            int currentIndex = CacheManager.GetSharedPreference().getThumbnailVideo();
                            photochatLayout.setThumbnailVideoMode(currentIndex);
                            blurphotochatLayout.setThumbnailVideoMode(currentIndex);
                            
                            // The coin buttons come back with the coin icon on the right and white
                            // text; the photo-chat background goes back to plain orange.
                            Button photoCoinButton = (Button) connectedPhotochatLayout.findViewById(R.id.photocoinmenu);
                            photoCoinButton.setVisibility(View.VISIBLE);
                            photoCoinButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.img_coin, 0);
                            photoCoinButton.setTextColor(MainActivity._instance.getResources().getColor(R.color.White));
                            
                            ImageView imageBg = (ImageView)connectedPhotochatLayout.findViewById(R.id.image_bg);
                            if(imageBg != null) {
                                imageBg.setImageResource(R.color.orangecolor);
                            }
                            
                            ImageButton photoChatSirenButton = (ImageButton)connectedPhotochatLayout.findViewById(R.id.photochatsiren);
                            photoChatSirenButton.setEnabled(true);
                            
                            // The connected section is hidden, but its buttons are turned back on
                            // so they respond once it is shown again.
                            FrameLayout connectedLayout = (FrameLayout) discoveredView.findViewById(R.id.connectedlayout);
                            connectedLayout.setVisibility(View.GONE);

                            ImageButton changeCameraButton = (ImageButton) discoveredView.findViewById(R.id.changecamera);
                            changeCameraButton.setEnabled(true);
                            
                            ImageButton sirenButton = (ImageButton) discoveredView.findViewById(R.id.videochatsiren);
                            sirenButton.setEnabled(true);
                            
                            Button videoChatCoinButton = (Button)discoveredView.findViewById(R.id.videocoinmenu);
                            videoChatCoinButton.setVisibility(View.VISIBLE);
                            videoChatCoinButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.img_coin, 0);
                            videoChatCoinButton.setTextColor(MainActivity._instance.getResources().getColor(R.color.White));
                            
                            // The speaker icon follows the current stream volume with the same
                            // mapping as insertDiscover: 0 off, 1 the first level, 2 and 3 the
                            // second, anything else the third.
                            int streamVolume = MainActivity._instance.audioManager.getStreamVolume();
                            ImageButton videoChatVolumeButton = (ImageButton)connectedLayout.findViewById(R.id.volumesetting);
                            if(videoChatVolumeButton != null) {
                                switch (streamVolume) {
                                    case 0:
                                        // off
                                        videoChatVolumeButton.setBackgroundResource(R.drawable.btn_chat_spk_off);
                                        break;
                                    case 1:
                                        videoChatVolumeButton.setBackgroundResource(R.drawable.btn_chat_spk_v01);
                                        break;
                                    case 2:
                                    case 3:
                                        videoChatVolumeButton.setBackgroundResource(R.drawable.btn_chat_spk_v02);
                                        break;
                                    case 4:
                                    case 5:
                                        videoChatVolumeButton.setBackgroundResource(R.drawable.btn_chat_spk_v03);
                                        break;
                                    default:
                                        videoChatVolumeButton.setBackgroundResource(R.drawable.btn_chat_spk_v03);
                                        break;
                                }
                                videoChatVolumeButton.setEnabled(true);
                            }
                            
                            ImageButton stopMeetingButton = (ImageButton) connectedLayout.findViewById(R.id.stopmeeting);
                            stopMeetingButton.setEnabled(true);
                            
                            ImageButton screenShotButton = (ImageButton) connectedLayout.findViewById(R.id.screenshot);
                            screenShotButton.setEnabled(true);
                            
                            ImageButton videoChatMikeButton = (ImageButton) connectedLayout.findViewById(R.id.voicesetting);
                            videoChatMikeButton.setEnabled(true);
                            
                            ImageButton videoChatTextButton = (ImageButton) connectedLayout.findViewById(R.id.textchat);
                            videoChatTextButton.setEnabled(true);
                            
                            // Paging comes back on. removeDetailView(true) runs synchronously,
                            // since this code is already on the UI thread, and closes at most one
                            // overlay, the first non-empty container it finds.
                            MainActivity._instance.mEncounterPager.setPagingEnabled();
                            
                            MainViewManager.removeDetailView(true);
                            
                            // Stamping changeEncoderTimeStamp blocks a discover swipe for the next
                            // 3 seconds through the page-selected guard.
                            CacheManager.changeEncoderTimeStamp = System.currentTimeMillis();
                            
                            // A connected peer is disconnected, the popup dismissed, and the
                            // loading and welcome runnables cancelled before the new search
                            // starts.
                            if (CacheManager.callStateInfo.getCallMode() == TypeCallMode.CALLMODE_CONNECTED) {
                                if (MainActivity._instance.peerConnectionClient != null) {
                                    MainActivity._instance.peerConnectionClient.disconnect();
                                }
                            }
                            
                            if (MainActivity._instance.popupWindow != null) {
                                if (MainActivity._instance.popupWindow.isShowing()) {
                                    MainActivity._instance.popupWindow.dismiss();
                                }
                            }
                            
                            MainActivity._instance.handler.removeCallbacks(MainActivity._instance.hideLoadingRunnable);
                            MainActivity._instance.handler.removeCallbacks(MainActivity._instance.hideWelcomeMsgLayoutRunnable);
                            
                            if (MainActivity._instance != null) {
                                MainActivity._instance.sendEventAnalytics(MainActivity.class.getSimpleName(), "videoCall", "discoverCall");
                            }
                            
                            // The round starts again as CALLING, and WebRTC is reinitialised on
                            // this page with the last flag true, where the page-selected path
                            // passes false.
                            CacheManager.callStateInfo.setCallMode(TypeCallMode.CALLMODE_CALLING);
                            
                            MainActivity._instance.initWebRTC(false, (ViewGroup)discoveredView, true);
                            
                            // When connectWebSocket returns 0 and a socket object exists,
                            // clearDiscoveredInfo is called and registration is rescheduled 2500
                            // ms out, replacing any pending one.
                            int error = MainActivity._instance.connectWebSocket();
                            if (error == 0) {
                                if (MainActivity._instance.webSocket != null) {                            
                                    MainActivity._instance.webSocket.clearDiscoveredInfo();
                                    
                                    MainActivity._instance.handler.removeCallbacks(MainActivity._instance.sendDiscoverRegisterRunnable);
                                    MainActivity._instance.handler.postDelayed(MainActivity._instance.sendDiscoverRegisterRunnable, 2500);
                                }
                            }
                        }
                    });
                }
            }
            
            return isSuccess;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Closes detail overlays in three containers, checked in this order: friendinvitelayout,
     * friendhistorydetaillayout and userdetaillayout. With isMainThread true it runs now, removes
     * only the first non-empty container and returns true. With false it posts the work, clears
     * every non-empty container and returns false. With an invite and a user detail both open, a
     * true call removes the invite, the next removes the user detail, and a third returns false.
     */
    public static boolean removeDetailView(boolean isMainThread) {
        // 현재 스레드에서 처리할 때 무언가를 지웠으면 true, 그 외에는 false
        
        if(MainActivity._instance == null) {
            // Without an activity or content view nothing can be open, so the result is false.
            return false;
        }
        
        final ViewGroup contentView = (ViewGroup)MainActivity._instance.findViewById(android.R.id.content);
        if(contentView == null) return false;
        
        if(isMainThread == false) {
            // The posted variant checks all three containers independently, so every open overlay
            // is closed in one pass.
            MainActivity._instance.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        FrameLayout frameLayout = (FrameLayout)contentView.findViewById(R.id.friendinvitelayout);
                        
                        if(frameLayout != null && frameLayout.getChildCount() > 0) {
                            frameLayout.removeAllViews();
                        }   
                        
                        frameLayout = (FrameLayout)contentView.findViewById(R.id.friendhistorydetaillayout);
                        
                        if(frameLayout != null && frameLayout.getChildCount() > 0) {
                            // Before removal, the stored layout's images have their Glide requests
                            // cleared, which cancels pending loads into those views. The friend
                            // layout wins: the history one is cleared only when no friend layout
                            // is stored. Both fields are then set to null and paging is turned
                            // back on.
                            if(MainActivity._instance.friendUserInfoLayout != null) {
                                ImageView img_bg = (ImageView)MainActivity._instance.friendUserInfoLayout.findViewById(R.id.image_bg);
                                ImageView img = (ImageView)MainActivity._instance.friendUserInfoLayout.findViewById(R.id.image);
                                Glide.clear(img_bg);
                                Glide.clear(img);
                            } else if(MainActivity._instance.historyUserInfoLayout != null) {
                                ImageView img_bg = (ImageView)MainActivity._instance.historyUserInfoLayout.findViewById(R.id.image_bg);
                                ImageView img = (ImageView)MainActivity._instance.historyUserInfoLayout.findViewById(R.id.image);
                                Glide.clear(img_bg);
                                Glide.clear(img);
                            }
                            
                            frameLayout.removeAllViews();
                            
                            MainActivity._instance.friendUserInfoLayout = null;
                            MainActivity._instance.historyUserInfoLayout = null;
                            MainActivity._instance.mEncounterPager.setPagingEnabled();
                        }
                            
                        frameLayout = (FrameLayout)contentView.findViewById(R.id.userdetaillayout);
                        
                        if(frameLayout != null && frameLayout.getChildCount() > 0) {
                            // Same for the summary views: mySimpleInfoLayout's image first,
                            // otherwise userSimpleInfoLayout's, then both fields are set to null
                            // and paging is turned back on.
                            if(MainActivity._instance.mySimpleInfoLayout != null) {
                                ImageView img = (ImageView)MainActivity._instance.mySimpleInfoLayout.findViewById(R.id.image);
                                Glide.clear(img);
                            } else if(MainActivity._instance.userSimpleInfoLayout != null) {                                
                                ImageView img = (ImageView)MainActivity._instance.userSimpleInfoLayout.findViewById(R.id.image);
                                Glide.clear(img);
                            }
                            
                            frameLayout.removeAllViews();
                            
                            MainActivity._instance.mySimpleInfoLayout = null;
                            MainActivity._instance.userSimpleInfoLayout = null;
                            MainActivity._instance.mEncounterPager.setPagingEnabled();
                        }                
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            FrameLayout frameLayout = (FrameLayout)contentView.findViewById(R.id.friendinvitelayout);
            
            // The invite view is removed without touching the stored layouts or paging, and the
            // call returns at once.
            if(frameLayout != null && frameLayout.getChildCount() > 0) {
                frameLayout.removeAllViews();
                return true;
            }   
            
            frameLayout = (FrameLayout)contentView.findViewById(R.id.friendhistorydetaillayout);
            
            if(frameLayout != null && frameLayout.getChildCount() > 0) {
                if(MainActivity._instance.friendUserInfoLayout != null) {
                    ImageView img_bg = (ImageView)MainActivity._instance.friendUserInfoLayout.findViewById(R.id.image_bg);
                    ImageView img = (ImageView)MainActivity._instance.friendUserInfoLayout.findViewById(R.id.image);
                    Glide.clear(img_bg);
                    Glide.clear(img);
                } else if(MainActivity._instance.historyUserInfoLayout != null) {
                    ImageView img_bg = (ImageView)MainActivity._instance.historyUserInfoLayout.findViewById(R.id.image_bg);
                    ImageView img = (ImageView)MainActivity._instance.historyUserInfoLayout.findViewById(R.id.image);
                    Glide.clear(img_bg);
                    Glide.clear(img);
                }
                
                frameLayout.removeAllViews();
                
                MainActivity._instance.friendUserInfoLayout = null;
                MainActivity._instance.historyUserInfoLayout = null;
                MainActivity._instance.mEncounterPager.setPagingEnabled();
                // Returning after the first removal leaves any other open overlay for the next
                // call.
                return true;
            }
            
            frameLayout = (FrameLayout)contentView.findViewById(R.id.userdetaillayout);
            
            if(frameLayout != null && frameLayout.getChildCount() > 0) {
                if(MainActivity._instance.mySimpleInfoLayout != null) {                    
                    ImageView img = (ImageView)MainActivity._instance.mySimpleInfoLayout.findViewById(R.id.image);
                    Glide.clear(img);                    
                } else if(MainActivity._instance.userSimpleInfoLayout != null) {
                    ImageView img = (ImageView)MainActivity._instance.userSimpleInfoLayout.findViewById(R.id.image);
                    Glide.clear(img);
                }                
                frameLayout.removeAllViews();
                
                MainActivity._instance.mySimpleInfoLayout = null;
                MainActivity._instance.userSimpleInfoLayout = null;
                MainActivity._instance.mEncounterPager.setPagingEnabled();
                return true;
            }
        }

        // Reached when none of the three containers had children, or after the asynchronous
        // variant was posted.
        return false;
    }    
}
