/*
 * Shows the phone contacts as a checkable list and sends an SMS invitation to the checked ones,
 * while tracking how many invitations and bonus stars remain. Initialize must run once after
 * inflation: it wires the buttons, sets up the RecyclerView with its adapter, divider and tap
 * detector, and starts a background contact load whose result arrives through loadContact. Taps
 * reach ContactTapListener, which toggles a contact or opens a number picker, then calls
 * refreshSelectList to update the counters, the select-all button and the bottom invite bar.
 * Counts come from the shared CacheManager.inviteSmsUserInfo, and selection is capped at 20.
 */
package com.zalleria.alozh.view;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zalleria.alozh.MainActivity;
import com.zalleria.alozh.R;
import com.zalleria.alozh.adapter.FriendInviteV2ArrayAdapter;
import com.zalleria.alozh.asynctask.LoadContactListTask;
import com.zalleria.alozh.manager.CacheManager;
import com.zalleria.alozh.manager.MainViewManager;
import com.zalleria.alozh.manager.ToastManager;
import com.zalleria.alozh.model.ContactsInfo;
import com.zalleria.alozh.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Registered as the RecyclerView's item touch listener, so each touch on the list reaches the
 * gesture detector before the list acts on it.
 */
public class FriendInviteLayout extends FrameLayout implements RecyclerView.OnItemTouchListener {

    // -------------------------------------------------------------------------------------------
    // Attributes
    // -------------------------------------------------------------------------------------------

    TextView selectCountText;
    /**
     * Toggles between selecting and clearing; its selected flag and right-hand check icon are kept
     * in step by its click handler and by refreshSelectList.
     */
    Button selectButton;

    /**
     * Shows how many bonus stars the current selection would earn, as computed in
     * refreshSelectList.
     */
    Button freeCoinButton;
    /**
     * Its label carries the current selection count out of the 20 cap.
     */
    Button inviteButton;

    /**
     * Bar holding the invite and close buttons; shown while at least one contact is checked, and
     * hidden by setting both visibility GONE and alpha 0.
     */
    LinearLayout bottomLayout;

    /**
     * Set in Initialize with a FriendInviteV2ArrayAdapter, which the handlers cast back to read
     * and change the selection.
     */
    RecyclerView recyclerView;
    /**
     * Fed each intercepted list touch; turns raw events into taps for ContactTapListener.
     */
    GestureDetectorCompat gestureDetector;

    // -------------------------------------------------------------------------------------------

    FadeOutRunnable fadeOutRunnable = new FadeOutRunnable();
    /**
     * Created with the view, so its posts run on the thread that built the layout; used to delay
     * row redraws and to cancel the fade-out.
     */
    Handler handler = new Handler();

    // 초대할 유저가 없을 때 표시되는 레이어
    LinearLayout emptyInviteLayout;
    // 초대할 유저 목록 레이어 표시
    LinearLayout listInviteLayout;

    // -------------------------------------------------------------------------------------------
    // Constructor & Destructor
    // -------------------------------------------------------------------------------------------

    public FriendInviteLayout(Context context) {
        // All real setup happens in Initialize, which must be called after the children are
        // inflated because it looks them up by id.
        super(context);
    }

    public FriendInviteLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FriendInviteLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // -------------------------------------------------------------------------------------------
    // Public Methods
    // -------------------------------------------------------------------------------------------

    // 초기화
    public void Initialize() {
        // Covers the screen until loadContact hides it once contacts are delivered;
        // MainActivity._instance must be non-null here.
        MainActivity._instance.loadingLayout.setVisibility(View.VISIBLE);

        // 초대할 유저가 없을 때 표시되는 레이어
        emptyInviteLayout = (LinearLayout) findViewById(R.id.emptyfriendinviteview);
        // 초대할 유저 리스트 레이어
        listInviteLayout = (LinearLayout) findViewById(R.id.listfriendinviteview);

        // The rest of the setup is nested under this check and the next, so it runs only when both
        // the empty-state and list-state back buttons exist; otherwise the list, buttons and SMS
        // intents stay unset and later methods that use them cannot run.
        ImageButton backButton = (ImageButton)findViewById(R.id.empty_back);
        if ( backButton != null ) {
            // Both back buttons close this detail view the same way, so either the empty state or
            // the list state can be left.
            backButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 메뉴를 닫는다.
                    MainViewManager.removeDetailView(true);
                }
            });

            backButton = (ImageButton)findViewById(R.id.back);
            if ( backButton != null ) {
                backButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 메뉴를 닫는다.
                        MainViewManager.removeDetailView(true);
                    }
                });

                // Starts invisible; its text is still kept current by refreshInviteButton and
                // refreshSelectList.
                selectCountText= (TextView)findViewById(R.id.select_count);
                selectCountText.setVisibility(INVISIBLE);
                selectButton = (Button)findViewById(R.id.select);
                // Clearing the transformation method shows the button text as written instead of
                // the theme's all-caps form.
                selectButton.setTransformationMethod(null);
                // 초기상태는 미선택
                selectButton.setSelected(false);
                selectButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button's selected flag records which way the toggle points: the
                        // adapter is told the new state through setUpper20Select, and the bar's
                        // visibility follows it.
                        if ( selectButton.isSelected() ) {
                            // 전체 해제
                            selectButton.setSelected(false);
                            selectButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_list_uncheck, 0);
                            bottomLayout.setVisibility(GONE);
                            bottomLayout.setAlpha(0);
                            // Cancels any pending fade-out so it cannot hide the bar after this
                            // explicit change; the select branch below does the same.
                            handler.removeCallbacks(fadeOutRunnable);

                            if ( recyclerView != null ) {
                                // Guards against a list with no adapter before changing its
                                // selection flag.
                                FriendInviteV2ArrayAdapter contactInviteArrayAdapter = (FriendInviteV2ArrayAdapter)recyclerView.getAdapter();
                                if ( contactInviteArrayAdapter != null ) {
                                    // 선택 상태 해제
                                    contactInviteArrayAdapter.setUpper20Select(false);
                                }
                            }
                        } else {
                            // 전체 선택
                            selectButton.setSelected(true);
                            selectButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_list_check, 0);
                            bottomLayout.setVisibility(VISIBLE);
                            bottomLayout.setAlpha(1);
                            handler.removeCallbacks(fadeOutRunnable);

                            if ( recyclerView != null ) {
                                FriendInviteV2ArrayAdapter contactInviteArrayAdapter = (FriendInviteV2ArrayAdapter)recyclerView.getAdapter();
                                if ( contactInviteArrayAdapter != null ) {
                                    // 선택 상태 설정
                                    contactInviteArrayAdapter.setUpper20Select(true);
                                }
                            }
                        }
                    }
                });

                freeCoinButton = (Button)findViewById(R.id.friendinvitefreecoin);

                recyclerView = (RecyclerView)findViewById(R.id.friendinvitelistview);
                // Divider drawn under each row by the inner DividerItemDecoration.
                recyclerView.addItemDecoration(new DividerItemDecoration(MainActivity._instance, DividerItemDecoration.VERTICAL_LIST));
                recyclerView.setLayoutManager(new LinearLayoutManager(MainActivity._instance));
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                // Registers this view so onInterceptTouchEvent sees each touch on the list.
                recyclerView.addOnItemTouchListener(this);
                // Adapter changes will not resize the list itself, so it can skip a full relayout
                // when rows change.
                recyclerView.setHasFixedSize(true);
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);

                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                    }
                });

                // The adapter starts with an empty list; loadContact swaps in the real contacts
                // later.
                ArrayList<ContactsInfo> tempContactList = new ArrayList<ContactsInfo>();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

                }
                // 리스트 뷰 어댑터 생성
                FriendInviteV2ArrayAdapter contactInviteArrayAdapter = new FriendInviteV2ArrayAdapter(MainActivity._instance, R.layout.view_friendinvite_row, tempContactList);
                // 리스트뷰에 어댑터 추가
                recyclerView.setAdapter(contactInviteArrayAdapter);

                // 사용자 선택을 위한 터치 감지를 위해 사용된다.
                this.gestureDetector = new GestureDetectorCompat(MainActivity._instance, new ContactTapListener());

                // 초대 버튼 배경
                bottomLayout = (LinearLayout)findViewById(R.id.friendinvitebottom);
                // The bar starts hidden until a selection exists.
                bottomLayout.setVisibility(GONE);
                bottomLayout.setAlpha(0);

                // Close only hides the bar; the checked contacts stay selected.
                Button closeButton = (Button)findViewById(R.id.close);
                closeButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bottomLayout.setVisibility(GONE);
                        bottomLayout.setAlpha(0);
                    }
                });

                inviteButton = (Button)findViewById(R.id.inviteuser);
                inviteButton.setTransformationMethod(null);
                inviteButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Sends one SMS per checked contact to its chosen default number; sendSms
                        // swallows failures per number, so one bad number does not stop the rest
                        // of the loop.
                        FriendInviteV2ArrayAdapter contactInviteArrayAdapter = (FriendInviteV2ArrayAdapter)recyclerView.getAdapter();
                        if ( contactInviteArrayAdapter == null ) {
                            return;
                        }

                        ArrayList<ContactsInfo> selectUserList = contactInviteArrayAdapter.getSelectUser();
                        // A null or empty selection sends nothing and shows a toast instead.
                        if ( selectUserList != null && selectUserList.size() > 0 ) {
                            // SMS 전송
                            for ( ContactsInfo contactsInfo : selectUserList ) {
                                sendSms(contactsInfo.str_default_phone_number, "ALO - Talk with ALO Video chat with people all around the world! https://www.sayalo.me/a/store.html");
                            }

                            bottomLayout.setVisibility(GONE);
                            bottomLayout.setAlpha(0);
                        } else {
                            ToastManager.ToastType1(MainActivity._instance, -1, "Select User!");
                        }
                    }
                });

                // 연락처 읽어오기
                LoadContactListTask loadContactListTask = new LoadContactListTask();
                // Runs the contact query on the shared thread pool rather than the serial default
                // executor, so it does not wait behind other AsyncTasks.
                loadContactListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                if ( MainActivity._instance != null ) {
                    // Both broadcasts use request code 0 and no flags; sendSms sends only when
                    // both intents exist, so texting works only after this step ran with a live
                    // activity.
                    sentIntent = PendingIntent.getBroadcast(MainActivity._instance, 0, new Intent("SMS_SENT"), 0);
                    deliveredIntent = PendingIntent.getBroadcast(MainActivity._instance, 0, new Intent("SMS_DELIVERED"), 0);
                }

                // Fills the sent/max counter and resets the invite label before any selection
                // exists.
                refreshInviteButton();
            }
        }
    }

    // MARK:- ** handle RecyclerView Touch **

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recycler, MotionEvent event) {
        // Only observes the event for tap detection; returning false leaves scrolling and all
        // other handling to the RecyclerView.
        gestureDetector.onTouchEvent(event);

        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recycler, MotionEvent event) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean b) {

    }

    /**
     * Turns confirmed single taps into selection changes; onSingleTapConfirmed fires only once the
     * detector knows the touch was not the first half of a double tap.
     */
    private class ContactTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
        }

        @Override
        public void onShowPress(MotionEvent e) {
            super.onShowPress(e);

            View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
            int position = recyclerView.getChildLayoutPosition(view);
            if ( position >= 0 ) {
                FriendInviteV2ArrayAdapter contactInviteArrayAdapter = (FriendInviteV2ArrayAdapter)recyclerView.getAdapter();
            }
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // 클릭된 뷰 찾음
            View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
            // 인덱스 찾음
            final int position = recyclerView.getChildLayoutPosition(view);
            // A negative position means no row was resolved under the tap, and the tap is ignored.
            if ( position >= 0 ) {
                final FriendInviteV2ArrayAdapter contactInviteArrayAdapter = (FriendInviteV2ArrayAdapter)recyclerView.getAdapter();
                // getContactInfo may return null for the position, in which case nothing changes.
                final ContactsInfo contactsInfo = contactInviteArrayAdapter.getContactInfo(position);
                if ( contactsInfo != null ) {
                    // 연락처 정보가 하나인 경우 자동선택

                    if ( contactsInfo.phoneInfoList.size() == 1 ) {
                        // 체크
                        if (contactsInfo.checked) {
                            contactsInfo.checked = false;
                        } else {
                            // The cap is checked only when adding: with 20 already checked, a
                            // toast appears and the contact stays unchecked, while unchecking is
                            // allowed at any count.
                            if (contactInviteArrayAdapter.getSelectUserCount() >= 20 ) {
                                // 20명 이상은 선택 할 수 없다.
                                ToastManager.ToastType1(MainActivity._instance, -1, CommonUtil.getString(R.string.over_select));
                                // Returning early skips both the row redraw and the counter
                                // refresh, since nothing changed.
                                return super.onSingleTapConfirmed(e);
                            }

                            contactsInfo.checked = true;
                        }
                        // The row redraw is posted 10 ms later rather than run inside the touch
                        // callback; the checked flag is already changed, so the redraw picks it
                        // up.
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                contactInviteArrayAdapter.notifyItemRangeChanged(position, 1);
                            }
                        }, 10);

                        // 선택 목록 갱신
                        if ( MainActivity._instance == null ) {
                            return super.onSingleTapConfirmed(e);
                        }

                        // Counters are refreshed through the FriendInviteLayout that is the first
                        // child of the activity's friendinvitelayout frame, not through this
                        // instance directly; if that frame is missing or empty the counters stay
                        // as they were.
                        FrameLayout friendInviteFrameLayout = (FrameLayout)MainActivity._instance.findViewById(R.id.friendinvitelayout);
                        if ( friendInviteFrameLayout == null || friendInviteFrameLayout.getChildCount() <= 0 ) {
                            return super.onSingleTapConfirmed(e);
                        }

                        FriendInviteLayout friendInviteLayout = (FriendInviteLayout) friendInviteFrameLayout.getChildAt(0);
                        if ( friendInviteLayout != null ) {
                            friendInviteLayout.refreshSelectList(true);
                        }
                    }
                    // 연락처 정보가 여러개 있는 경우 선택하도록 다이얼로그를 보여준다.
                    else if ( contactsInfo.phoneInfoList.size() > 1 ) {
                        // 선택한 연락처의 다이얼로그
                        ArrayList<HashMap<String, String>> phoneInfoMaps = new ArrayList<HashMap<String, String>>();
                        // Builds one title/subtitle map per number for the picker, labelling
                        // mobile, home, work and the two fax kinds and calling the rest Etc; null
                        // entries are skipped.
                        for ( int nPhoneNumberLoop = 0; nPhoneNumberLoop < contactsInfo.phoneInfoList.size(); nPhoneNumberLoop++) {
                            ContactsInfo.PhoneInfo phoneInfo = contactsInfo.phoneInfoList.get(nPhoneNumberLoop);
                            if ( phoneInfo == null ) {
                                continue;
                            }

                            HashMap<String, String> map = new HashMap<String, String>();
                            if (map == null) {
                                continue;
                            }

                            // 전화번호별 타입별 문자열 설정
                            if (phoneInfo.phone_type == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) {
                                // 모바일
                                map.put("title", "Mobile");
                            } else if (phoneInfo.phone_type == ContactsContract.CommonDataKinds.Phone.TYPE_HOME) {
                                // 집
                                map.put("title", "Home");
                            } else if (phoneInfo.phone_type == ContactsContract.CommonDataKinds.Phone.TYPE_WORK) {
                                // 회사
                                map.put("title", "Work");
                            } else if (phoneInfo.phone_type == ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK) {
                                // 회사 팩스
                                map.put("title", "Fax_Work");
                            } else if (phoneInfo.phone_type == ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME) {
                                // 집 팩스
                                map.put("title", "Fax_Home");
                            } else {
                                // 기타
                                map.put("title", "Etc");
                            }

                            // 전화번호 설정
                            map.put("subtitle", phoneInfo.str_phone_number);

                            // 맵 추가
                            phoneInfoMaps.add(map);
                        }

                        // 다이얼로그 사용을 위해 SimpleAdapter를 사용한다
                        SimpleAdapter simpleAdapter = new SimpleAdapter(MainActivity._instance,
                                phoneInfoMaps,
                                R.layout.call_list_string_2,
                                new String[]{"title", "subtitle"},
                                new int[] {R.id.phoetype_textview, R.id.phoenumber_textview});

                        // 다이얼로그
                        CacheManager.alertDialog = new AlertDialog.Builder(MainActivity._instance, AlertDialog.THEME_HOLO_DARK)
                                // 제목 문자열
                                .setTitle(CommonUtil.getString(R.string.select_number))
                                .setAdapter(simpleAdapter, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int index) {
                                        try {
                                            // The picked row's index selects the number from
                                            // phoneInfoList, and a non-empty number becomes the
                                            // contact's default used when sending.
                                            if ( contactsInfo.phoneInfoList != null && contactsInfo.phoneInfoList.size() > 0 ) {
                                                ContactsInfo.PhoneInfo phoneInfo = contactsInfo.phoneInfoList.get(index);
                                                if ( phoneInfo != null ) {
                                                    String strPhoneNumber = phoneInfo.str_phone_number;
                                                    if ( strPhoneNumber != null && strPhoneNumber.length() > 0 ) {
                                                        contactsInfo.str_default_phone_number = strPhoneNumber;

                                                        // 20개 선택 가능
                                                        if ( !contactsInfo.checked) {
                                                            // Picking a number for an unchecked contact also
                                                            // checks it unless 20 are already checked; a contact
                                                            // that was already checked keeps its check and only
                                                            // changes number.
                                                            if (contactInviteArrayAdapter.getSelectUserCount() >= 20)
                                                            {
                                                                // 20명 이상은 선택 할 수 없다.
                                                                ToastManager.ToastType1(MainActivity._instance, -1, CommonUtil.getString(R.string.over_select));
                                                            } else {
                                                                // 체크
                                                                contactsInfo.checked = true;
                                                                // 선택 목록 갱신
                                                                if ( MainActivity._instance == null ) {
                                                                    return;
                                                                }

                                                                // Same lookup as the single-number path: counters
                                                                // are refreshed through the first child of the
                                                                // friendinvitelayout frame.
                                                                FrameLayout frameLayout = (FrameLayout)MainActivity._instance.findViewById(R.id.friendinvitelayout);
                                                                if ( frameLayout != null && frameLayout.getChildCount() > 0 ) {
                                                                    FriendInviteLayout contactFragmentLayout= (FriendInviteLayout)frameLayout.getChildAt(0);
                                                                    if ( contactFragmentLayout != null ) {
                                                                        contactFragmentLayout.refreshSelectList(true);
                                                                    }
                                                                }
                                                            }
                                                        }

                                                        // 리스트뷰 갱신
                                                        handler.postDelayed(new Runnable() {
                                                            public void run() {
                                                                contactInviteArrayAdapter.notifyItemRangeChanged(position, 1);
                                                            }
                                                        }, 10);
                                                    }
                                                }
                                            }

                                            // The dialog is dismissed and the shared reference
                                            // cleared on each pick that finishes without an
                                            // exception, including picks that changed nothing;
                                            // exceptions are only printed.
                                            dialog.dismiss();
                                            CacheManager.alertDialog = null;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                })
                                .setNegativeButton(CommonUtil.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int i) {
                                        dialog.dismiss();
                                        // Cancel clears the shared CacheManager.alertDialog
                                        // reference the same way a pick does.
                                        CacheManager.alertDialog = null;
                                    }
                                })
                                .create();

                        // 다이얼로그 표시
                        CacheManager.alertDialog.show();
                    }
                }
            }

            return super.onSingleTapConfirmed(e);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    // MARK:- ** endHandleRecyclerViewTouch-- **

    // 초대 유저 리스트 설정
    public void loadContact(ArrayList<ContactsInfo> contactInfoList) {
        // Hides the loading overlay shown by Initialize, then chooses which layer to show;
        // recyclerView must already be set, so Initialize has to have run first.
        MainActivity._instance.loadingLayout.setVisibility(View.GONE);

        FriendInviteV2ArrayAdapter contactInviteArrayAdapter = (FriendInviteV2ArrayAdapter)recyclerView.getAdapter();
        if ( contactInviteArrayAdapter != null ) {
            // A null or empty list shows the empty-state layer and leaves the adapter's current
            // list untouched.
            if ( contactInfoList != null && contactInfoList.size() > 0 ) {
                contactInviteArrayAdapter.setContactInfoList(contactInfoList);
                emptyInviteLayout.setVisibility( GONE );
                listInviteLayout.setVisibility( VISIBLE );
            } else {
                // 초대할 유저가 없다는 문구 표시
                emptyInviteLayout.setVisibility( VISIBLE );
                listInviteLayout.setVisibility( GONE );
            }
        }
    }

    public void error() {

    }

    public void refreshInviteButton() {
        // The sent count is clamped to the maximum: with 12 recorded sends and a max of 10, the
        // counter reads 10/10.
        int sentUserCount = CacheManager.inviteSmsUserInfo.getList().size();
        // 보낸 것이 최대치를 초과한 경우 최대치로 계산한다.
        if ( sentUserCount > CacheManager.inviteSmsUserInfo.getMax() ) {
            sentUserCount = CacheManager.inviteSmsUserInfo.getMax();
        }

        // 초대 가능 수
        int inviteCount = CacheManager.inviteSmsUserInfo.getMax();

        if ( !CacheManager.inviteSmsUserInfo.isActive() && inviteCount < 0 ) {
            selectCountText.setText(String.format(Locale.US, "%d/%d", sentUserCount, CacheManager.inviteSmsUserInfo.getMax()));
        } else {
            selectCountText.setText(String.format(Locale.US, "%d/%d", sentUserCount, CacheManager.inviteSmsUserInfo.getMax()));
        }

        // The invite label restarts at zero selected out of the 20 cap.
        inviteButton.setText(CommonUtil.getString(R.string.invite_button) + " (0/20)");
    }

    /**
     * Recomputes the labels, the bottom bar and the select-all state from the adapter's current
     * selection; with isAutoDirection false the label and bar are reset even if contacts are still
     * checked.
     */
    public void refreshSelectList(boolean isAutoDirection) {
        FriendInviteV2ArrayAdapter contactInviteArrayAdapter = (FriendInviteV2ArrayAdapter)recyclerView.getAdapter();
        if ( contactInviteArrayAdapter == null ) {
            return;
        }

        int selectUserCount = contactInviteArrayAdapter.getSelectUserCount();

        if ( isAutoDirection ) {
            // Same clamp as refreshInviteButton, so the counter never reads above the maximum.
            int sentUserCount = CacheManager.inviteSmsUserInfo.getList().size();
            // 보낸 것이 최대치를 초과한 경우 최대치로 계산한다.
            if ( sentUserCount > CacheManager.inviteSmsUserInfo.getMax() ) {
                sentUserCount = CacheManager.inviteSmsUserInfo.getMax();
            }

            // 초대하기
            inviteButton.setText(String.format(Locale.US, CommonUtil.getString(R.string.invite_button) + " (%d/20)", selectUserCount));
            // 문자 개수
            selectCountText.setText(String.format(Locale.US, "%d/%d", sentUserCount, CacheManager.inviteSmsUserInfo.getMax()));

            // Stars already earned are recorded sends times stars per invite, kept between 0 and
            // the total sendableStar for the maximum.
            int sentStar = CacheManager.inviteSmsUserInfo.getList().size()*CacheManager.inviteSmsUserInfo.getStar();
            int sendableStar = CacheManager.inviteSmsUserInfo.getMax()*CacheManager.inviteSmsUserInfo.getStar();
            if ( sentStar < 0 ) {
                sentStar = 0;
            }
            if ( sentStar > sendableStar ) {
                sentStar = sendableStar;
            }

            int nTempSelectUserCount = CacheManager.inviteSmsUserInfo.getStar()*selectUserCount;
            int nAddCoinCount = 0;

            // The bonus shown is the selection's stars, capped by what remains: with max 10, 3
            // sent and 5 stars each, sentStar is 15 and sendableStar 50, so 4 selected show 20
            // while 10 selected (worth 50) show the remaining 35.
            if ( sendableStar - sentStar < nTempSelectUserCount ) {
                nAddCoinCount = sendableStar - sentStar;
            } else {
                nAddCoinCount = nTempSelectUserCount;
            }

            freeCoinButton.setText(String.valueOf(nAddCoinCount));

            // 선택된 유저가 있으면 하단 초대 레이어 표시
            if ( selectUserCount > 0 ) {
                // The bar follows the selection: shown for any checked contact, hidden at zero,
                // with any pending fade-out cancelled either way.
                bottomLayout.setVisibility(VISIBLE);
                bottomLayout.setAlpha(1);
                handler.removeCallbacks(fadeOutRunnable);
            } else {
                bottomLayout.setVisibility(GONE);
                bottomLayout.setAlpha(0);
                handler.removeCallbacks(fadeOutRunnable);
            }
        } else {
            // 초대하기
            inviteButton.setText(CommonUtil.getString(R.string.invite_button) + " (0/20)");

            // 초대할 유저가 없다면 숨김
            bottomLayout.setVisibility(GONE);
            bottomLayout.setAlpha(0);
            handler.removeCallbacks(fadeOutRunnable);
        }

        // At exactly 20 checked the select-all icon follows the adapter's upper-20 flag; at any
        // other count it follows isAllSelected.
        if ( selectUserCount == 20 ) {
            // 20개
            if ( contactInviteArrayAdapter.isUpper20Select() ) {
                selectButton.setSelected(true);
                selectButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_list_check, 0);
            } else {
                selectButton.setSelected( false );
                selectButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_list_uncheck, 0);
            }
        } else {
            // 전체
            if ( contactInviteArrayAdapter.isAllSelected() ) {
                selectButton.setSelected(true);
                selectButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_list_check, 0);
            } else {
                selectButton.setSelected( false );
                selectButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_list_uncheck, 0);
            }
        }
    }

    /**
     * Draws a divider between rows and reserves room for it through getItemOffsets; orientation
     * must be one of the two LinearLayoutManager constants.
     */
    public class DividerItemDecoration extends RecyclerView.ItemDecoration {
        private final int[] themeAttrs = {
                android.R.attr.listDivider
        };
        private Drawable divider;
        private int orientation;

        public DividerItemDecoration(Context context, int orientation) {
            // The divider drawable comes from this app's bg_list_bottom_line resource.
            divider = context.getResources().getDrawable (R.drawable.bg_list_bottom_line);

            setOrientation(orientation);
        }

        public void setOrientation(int orientation) {
            // Any value other than HORIZONTAL or VERTICAL throws IllegalArgumentException, so an
            // unknown orientation fails at construction.
            if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL)
                throw new IllegalArgumentException("invalid orientation");

            this.orientation = orientation;
        }

        public static final int HORIZONTAL_LIST = LinearLayoutManager.HORIZONTAL;
        public static final int VERTICAL_LIST = LinearLayoutManager.VERTICAL;

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // Anything not vertical draws the horizontal form; setOrientation has already limited
            // the value to those two.
            if (orientation == VERTICAL_LIST) {
                drawVertical(c, parent);
            } else {
                drawHorizontal(c, parent);
            }

        }

        public void drawVertical(Canvas c, RecyclerView parent) {
            final RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
            final int left = parent.getPaddingLeft();
            // The divider spans the list's width minus its side padding.
            final int right = parent.getWidth() - parent.getPaddingRight();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);

                // The divider is drawn just above the decorated bottom, inside the space that
                // getItemOffsets reserves under each child.
                final int top = layoutManager.getDecoratedBottom(child) - divider.getIntrinsicHeight();
                final int bottom = top + divider.getIntrinsicHeight();

                // For a row whose decorated bottom is 200 with a 2 px divider, the strip covers
                // 198 to 200, exactly the space getItemOffsets added under the row.
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }

        public void drawHorizontal(Canvas c, RecyclerView parent) {
            final RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
            final int top = parent.getPaddingTop();
            final int bottom = parent.getHeight() - parent.getPaddingBottom();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);

                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();
                // Each vertical strip starts just past the child's right margin and spans the
                // list's padded height.
                final int left = child.getRight() + params.rightMargin;
                final int right = left + divider.getIntrinsicHeight();

                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            // Vertical lists reserve the divider's height below each row; horizontal lists reserve
            // its width to the right of each row.
            if ( orientation == VERTICAL_LIST ) {
                outRect.set(0, 0, 0, divider.getIntrinsicHeight());
            } else {
                outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
            }
        }
    }

    /**
     * Fades the bottom bar out and sets it GONE when the animation ends; the handler cancels it
     * whenever the bar is shown or hidden directly.
     */
    public class FadeOutRunnable implements Runnable {
        @Override
        public void run() {
            // The animation is loaded fresh on each run.
            final Animation animation = AnimationUtils.loadAnimation(MainActivity._instance, R.anim.config_param_fade_out);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // GONE is set only after the animation finishes, so the bar stays laid out
                    // while it fades.
                    bottomLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            if ( bottomLayout != null ) {
                bottomLayout.startAnimation(animation);
            }
        }
    }

    // SMSManager 관련 함수들
    PendingIntent sentIntent;
    /**
     * Pending broadcasts passed with each SMS, so send and delivery results go out as SMS_SENT and
     * SMS_DELIVERED broadcasts; both are set in Initialize.
     */
    PendingIntent deliveredIntent;

    /**
     * Pairs a phone number with whether its SMS send succeeded.
     */
    public class SendSmsStateInfo {
        public boolean isSuccess = false;
        public String phoneNumber;

        public SendSmsStateInfo(String str, boolean b) {
            this.phoneNumber = str;
            this.isSuccess = b;
        }
    }

    /**
     * Sends one text through the default SmsManager; nothing is sent until Initialize has created
     * both pending intents, and any exception is printed and swallowed, so callers never see a
     * failure.
     */
    private void sendSms(String str_number, String str_message) {
        // 전송
        try {
            if ( sentIntent != null && deliveredIntent != null ) {
                SmsManager sms = SmsManager.getDefault();
                // A null service-center address makes the platform use the device's default.
                sms.sendTextMessage(str_number, null, str_message, sentIntent, deliveredIntent);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
