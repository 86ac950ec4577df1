/*
 * Backs a history list view: each HistoryInfo entry becomes a row whose icon, subtitle, delete
 * button and click action depend on the entry's type string. The adapter keeps two lists that
 * share entry objects: allList holds every entry, and visibleList holds what getCount and getView
 * show, which filter rebuilds from allList by display name. The add methods copy incoming entries,
 * skip tids already in tidTimestamps unless the all flag is set, re-sort both lists with
 * HistoryInfoComparator and notify the view. tidTimestamps also answers getLatestTid and getOldTid
 * by ordering tids by timestamp. Row binding, dialogs and navigation all go through the static
 * MainActivity._instance.
 */
package com.zalleria.alozh.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.signature.StringSignature;
import com.zalleria.alozh.MainActivity;
import com.zalleria.alozh.R;
import com.zalleria.alozh.common.RoundedAvatarDrawable;
import com.zalleria.alozh.manager.AlertManager;
import com.zalleria.alozh.manager.CacheManager;
import com.zalleria.alozh.manager.MainViewManager;
import com.zalleria.alozh.manager.UIRefreshManager;
import com.zalleria.alozh.model.HistoryInfo;
import com.zalleria.alozh.model.HistoryUserInfo;
import com.zalleria.alozh.util.CommonUtil;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

public class HistoryV2ArrayAdapter extends ArrayAdapter<HistoryInfo> {
    private Context context;
    /**
     * The list shown on screen. It is the very list passed to the constructor, so filter and the
     * add methods change the caller's list in place.
     */
    private List<HistoryInfo> visibleList;
    /**
     * Every entry regardless of the filter. filter rebuilds visibleList from it, so its order is
     * the order in which filtered results appear.
     */
    private ArrayList<HistoryInfo> allList;
    /**
     * Maps tid to timestamp for entries loaded by the constructor or added with all set to false.
     * It drives the duplicate check on add, gates delHistoryInfo, and is the data that
     * getLatestTid and getOldTid sort.
     */
    private HashMap<String, Long> tidTimestamps = new HashMap<>();
    /**
     * When true, getView shows the delete button on rows that can be deleted.
     */
    private boolean editMode = false;

    /**
     * Decoded once in the constructor and reused for every row: the default avatar as placeholder
     * and fallback, and the announcement icon below.
     */
    private Bitmap defaultAvatar;
    private Bitmap announcementIcon;

    /**
     * Sorts the given list in place with HistoryInfoComparator before sharing it, so the caller
     * sees the new order. Entries are not copied here: allList and visibleList hold the same
     * objects. Decoding the two bitmaps reads resources through MainActivity._instance, which has
     * to be set before the adapter is built.
     */
    public HistoryV2ArrayAdapter(Context context, int textViewResourceId, ArrayList<HistoryInfo> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;

        if(objects != null && objects.size() > 1) {
            Collections.sort(objects, new HistoryInfoComparator());
        }

        visibleList = objects;
        allList = new ArrayList<HistoryInfo>();
        allList.addAll(objects);
        // If two entries share a tid, the later one's timestamp overwrites the earlier one in the
        // map, while both stay in the lists.
        if(objects != null && objects.size() > 0) {
            for(HistoryInfo history : objects) {
                tidTimestamps.put(history.getTid(), history.getTimestamp());
            }
        }

        defaultAvatar = BitmapFactory.decodeResource(MainActivity._instance.getResources(), R.drawable.img_default_profile_man_gray);
        announcementIcon = BitmapFactory.decodeResource(MainActivity._instance.getResources(), R.drawable.img_profile_alo);
    }

    public boolean isEdit() {
        return editMode;
    }

    /**
     * Does not notify the adapter, so rows already on screen change only when they are bound
     * again.
     */
    public void setEdit(boolean edit) {
        editMode = edit;
    }

    /**
     * Counts only the filtered rows, while getAllCount counts everything: with filter text
     * matching 2 of 5 entries, getCount is 2 and getAllCount is 5.
     */
    @Override
    public int getCount() {
        return visibleList == null ? 0 : visibleList.size();
    }

    public int getAllCount() {
        return allList == null ? 0 : allList.size();
    }

    /**
     * Counts over allList, so an active filter does not change the result. Only entries whose type
     * is exactly "announcement_public" are left out.
     */
    public int getPrivateHistoryAllCount() {
        int count = 0;
        if(allList != null && allList.size() > 0) {
            for(HistoryInfo info : allList) {
                if(!info.getType().equals("announcement_public")) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        final HistoryV2Holder holder;
        // Without MainActivity._instance nothing is inflated or bound, and convertView is returned
        // as given, which may be null.
        if (MainActivity._instance != null) {
            if (convertView == null) {
                // inflate a new view and setup the view holder for future use
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.view_historylistrow_v2, parent, false);
                holder = new HistoryV2Holder(convertView);
                convertView.setTag(holder);
            } else {
                // view already defined, retrieve view holder
                holder = (HistoryV2Holder) convertView.getTag();
                // The row's earlier thumbnail load is cancelled, so it cannot land on this entry.
                if (holder.imageTarget != null) Glide.clear(holder.imageTarget);
            }

            // position indexes visibleList, so the row reflects the current filter.
            final HistoryInfo info = visibleList.get(position);
            final String type = info.getType();

            // A null or empty display name falls back to CacheManager.NotExistDisplayName.
            // Announcement rows overwrite the title with their message further down.
            if (info.getDisplay_name() != null && info.getDisplay_name().length() > 0) {
                holder.title.setText(info.getDisplay_name());
            } else {
                holder.title.setText(CacheManager.NotExistDisplayName);
            }

            // Short date and time in the device's default locale, treating the timestamp as
            // milliseconds since the epoch.
            DateFormat ds = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
            holder.time.setText(ds.format(new Date(info.getTimestamp())));

            // These five types are rows about another user. They get a delete button in edit mode,
            // a subtitle icon and a profile thumbnail. The branches reset the icon and text
            // because a recycled holder keeps the previous row's values.
            if (type.equals("gift_star") || type.equals("like_dislike") || type.equals("discover_call") || type.equals("friend_call") || type.equals("history_call")) {
                // 삭제 버튼
                if (editMode) {
                    holder.delete.setVisibility(View.VISIBLE);
                } else {
                    holder.delete.setVisibility(View.GONE);
                }
                holder.centerblankview.setVisibility(View.VISIBLE);
                holder.subtitle.setVisibility(View.VISIBLE);

                // 선물받음/선물함 : 스타
                // 좋아요:싫어요 : 받았습니다!
                // 디스커버 접속 : 디스커버 아이콘
                // 친구 전화 : 전화하기/응답 (성공/실패)
                // 최근통화기록 전화 : 전화하기/응답 (성공/실패)
                if (type.equals("gift_star")) {
                    holder.title.setTextColor(MainActivity._instance.getResources().getColor(R.color.listtitletextcolor));
                    // getDoAction picks the icon direction: "give" gets the send icon, "receive"
                    // the receive icon, and any other value clears the icon.
                    if (info.getDoAction().equals("give")) {
                        holder.subtitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_historylist_sendstar, 0, 0, 0);
                    } else if (info.getDoAction().equals("receive")) {
                        holder.subtitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_historylist_receivestar, 0, 0, 0);
                    } else {
                        holder.subtitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                    holder.subtitle.setTextColor(Color.rgb(170, 170, 170));
                    // Locale.US keeps the count in ASCII digits whatever the device locale; a star
                    // count of 5 shows as "5 Star".
                    holder.subtitle.setText(String.format(Locale.US, "%d Star", info.getStar()));
                } else if (type.equals("like_dislike")) {
                    holder.title.setTextColor(MainActivity._instance.getResources().getColor(R.color.listtitletextcolor));
                    if (info.getLike_dislike_type().equals("like")) {
                        if (info.getDoAction().equals("give")) {
                            holder.subtitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_historylist_sendlike, 0, 0, 0);
                        } else if (info.getDoAction().equals("receive")) {
                            holder.subtitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_historylist_receivelike, 0, 0, 0);
                        } else {
                            holder.subtitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        }
                    } else if (info.getLike_dislike_type().equals("dislike")) {
                        if (info.getDoAction().equals("give")) {
                            holder.subtitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_historylist_senddislike, 0, 0, 0);
                        } else if (info.getDoAction().equals("receive")) {
                            // A received dislike gets no icon, the same as an unknown action.
                            holder.subtitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        } else {
                            holder.subtitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        }
                    } else {
                        holder.subtitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                    holder.subtitle.setTextColor(Color.rgb(170, 170, 170));
                    holder.subtitle.setText("");
                } else if (type.equals("discover_call")) {
                    holder.title.setTextColor(MainActivity._instance.getResources().getColor(R.color.listtitletextcolor));
                    holder.subtitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_historylist_discover, 0, 0, 0);
                    holder.subtitle.setTextColor(Color.rgb(170, 170, 170));
                    holder.subtitle.setText("");
                } else if (type.equals("friend_call")) {
                    // An outgoing call always uses the normal title colour. An answered call whose
                    // isSuccess is false gets the historycolor title instead.
                    if (info.getDoAction().equals("call")) {
                        holder.title.setTextColor(MainActivity._instance.getResources().getColor(R.color.listtitletextcolor));
                        holder.subtitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_historylist_sendcall, 0, 0, 0);
                        holder.subtitle.setTextColor(Color.rgb(170, 170, 170));
                    } else if (info.getDoAction().equals("answer")) {
                        holder.subtitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_historylist_receivecall, 0, 0, 0);
                        if (info.isSuccess()) {
                            holder.title.setTextColor(MainActivity._instance.getResources().getColor(R.color.listtitletextcolor));
                        } else {
                            holder.title.setTextColor(MainActivity._instance.getResources().getColor(R.color.historycolor));
                        }
                    } else {
                        holder.title.setTextColor(MainActivity._instance.getResources().getColor(R.color.listtitletextcolor));
                        holder.subtitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        holder.subtitle.setTextColor(Color.rgb(170, 170, 170));
                    }
                    holder.subtitle.setText("");
                } else if (type.equals("history_call")) {
                    // Same rules as friend_call.
                    if (info.getDoAction().equals("call")) {
                        holder.title.setTextColor(MainActivity._instance.getResources().getColor(R.color.listtitletextcolor));
                        holder.subtitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_historylist_sendcall, 0, 0, 0);
                        holder.subtitle.setTextColor(Color.rgb(170, 170, 170));
                    } else if (info.getDoAction().equals("answer")) {
                        holder.subtitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_historylist_receivecall, 0, 0, 0);
                        if (info.isSuccess()) {
                            holder.title.setTextColor(MainActivity._instance.getResources().getColor(R.color.listtitletextcolor));
                        } else {
                            holder.title.setTextColor(MainActivity._instance.getResources().getColor(R.color.historycolor));
                        }
                    } else {
                        holder.title.setTextColor(MainActivity._instance.getResources().getColor(R.color.listtitletextcolor));
                        holder.subtitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        holder.subtitle.setTextColor(Color.rgb(170, 170, 170));
                    }
                    holder.subtitle.setText("");
                }
                // Set on each bind because announcement_public rows use a different background,
                // and this view may have been one of them.
                convertView.setBackgroundResource(R.drawable.list_history_click_selector);
                // Size 11 here versus 13 for announcement and other rows. It is reset on each bind
                // for the same reason.
                holder.subtitle.setTextSize(11);

                // load the profile thumbnail, falling back to the default avatar
                String profileDatetime = CacheManager.getProfileDatetime();
                // The protocol string is a format template that receives the uid. profileDatetime
                // becomes the Glide signature, which is part of the cache key, so a new value
                // makes Glide fetch again instead of reusing a cached bitmap.
                String thumbUrl = String.format(CacheManager.getProtocol("get_profile_main_thumb"), info.getUid());
                final ImageView ivImage = holder.image;
                // The default avatar goes in first so a recycled row does not keep the previous
                // user's picture while the load runs.
                ivImage.setImageDrawable(new RoundedAvatarDrawable(defaultAvatar));
                // The returned target is kept in the holder so a later rebind of this row can
                // clear it in the recycle branch above.
                holder.imageTarget = Glide.with(MainActivity._instance).load(thumbUrl).asBitmap().signature(new StringSignature(profileDatetime))
                        .into(new SimpleTarget<Bitmap>(CacheManager.glideWidth, CacheManager.glideHeight) {
                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                // Errors while wrapping the bitmap fall back to the default
                                // avatar, and an OutOfMemoryError also calls setCheckMemory on the
                                // activity. The outer catch keeps any other failure from escaping
                                // the Glide callback.
                                try {
                                    if (MainActivity._instance != null) {
                                        try {
                                            ivImage.setImageDrawable(new RoundedAvatarDrawable(bitmap));
                                        } catch (OutOfMemoryError e) {
                                            e.printStackTrace();
                                            if (MainActivity._instance != null) {
                                                MainActivity._instance.setCheckMemory();
                                            }
                                            ivImage.setImageDrawable(new RoundedAvatarDrawable(defaultAvatar));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            ivImage.setImageDrawable(new RoundedAvatarDrawable(defaultAvatar));
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                super.onLoadFailed(e, errorDrawable);
                                if (MainActivity._instance != null) {
                                    MainActivity._instance.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ivImage.setImageDrawable(new RoundedAvatarDrawable(defaultAvatar));
                                        }
                                    });
                                }
                            }
                        });
            } else if (type.equals("announcement_private") || type.equals("announcement_public")) {
                // 삭제 버튼
                if (type.equals("announcement_private")) {
                    // Private announcements can be deleted in edit mode. Public ones never show
                    // the delete button and use their own background.
                    if (editMode) {
                        holder.delete.setVisibility(View.VISIBLE);
                    } else {
                        holder.delete.setVisibility(View.GONE);
                    }
                    convertView.setBackgroundResource(R.drawable.list_history_click_selector);
                } else {
                    // 시스템 공지사항
                    holder.delete.setVisibility(View.GONE);
                    convertView.setBackgroundResource(R.drawable.list_announcement_history_click_selector);
                }

                // The message becomes the title, and the spacer and subtitle are hidden.
                holder.title.setText(info.getMessage());
                holder.title.setTextColor(MainActivity._instance.getResources().getColor(R.color.listtitletextcolor));

                holder.centerblankview.setVisibility(View.GONE);
                holder.subtitle.setVisibility(View.GONE);

                // The announcement icon is drawn as a plain BitmapDrawable, not rounded like the
                // avatars, and no Glide load is started for this row.
                holder.image.setImageDrawable(new BitmapDrawable(MainActivity._instance.getResources(), announcementIcon));
                holder.subtitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                holder.subtitle.setText(info.getMessage());
                holder.subtitle.setTextSize(13);
                holder.subtitle.setTextColor(Color.rgb(95, 95, 95));
            } else {
                // Any other type gets a plain row: no delete button, the default avatar and no
                // thumbnail load. The click listener below handles only the five user types and
                // the two announcement types, so tapping such a row does nothing beyond hiding the
                // keyboard.
                holder.title.setTextColor(MainActivity._instance.getResources().getColor(R.color.listtitletextcolor));

                holder.delete.setVisibility(View.GONE);
                holder.centerblankview.setVisibility(View.VISIBLE);
                holder.subtitle.setVisibility(View.VISIBLE);
                holder.image.setImageDrawable(new RoundedAvatarDrawable(defaultAvatar));
                convertView.setBackgroundResource(R.drawable.list_history_click_selector);
                holder.subtitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                holder.subtitle.setText("");
                holder.subtitle.setTextSize(13);
                holder.subtitle.setTextColor(Color.rgb(95, 95, 95));
            }

            // The listener is attached on every bind, even when the button is hidden, so it refers
            // to the entry this row currently shows.
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MainActivity._instance != null) {
                        // While open, the dialog is kept in CacheManager.alertDialog. Both buttons
                        // dismiss it and set the field back to null.
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity._instance, AlertDialog.THEME_HOLO_DARK);
                        builder.setTitle(R.string.popup_notice)
                                .setMessage(R.string.deletehistoryalert)
                                .setCancelable(true)
                                .setNegativeButton(R.string.popup_cancel,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                                CacheManager.alertDialog = null;
                                            }
                                        })
                                .setPositiveButton(R.string.popup_ok,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                // Removal is handed to MainActivity.delHistoryUser
                                                // with the entry's uid and tid; this adapter's lists
                                                // are not touched here. The count refresh runs right
                                                // after.
                                                MainActivity._instance.delHistoryUser(info.getUid(), info.getTid());
                                                dialog.dismiss();
                                                CacheManager.alertDialog = null;

                                                UIRefreshManager.refreshHistoryListCount();
                                            }
                                        });
                        CacheManager.alertDialog = builder.create();
                        CacheManager.alertDialog.show();
                    }
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides the soft keyboard before any navigation.
                    CommonUtil.keyboardHide(MainActivity._instance);
                    if (type.equals("gift_star") || type.equals("like_dislike") || type.equals("discover_call") || type.equals("friend_call") || type.equals("history_call")) {
                        // Analytics
                        if(MainActivity._instance != null) {
                            MainActivity._instance.sendEventAnalytics(MainActivity.class.getSimpleName(), "view", "history detail");
                        }

                        // The detail screen receives a HistoryUserInfo built from the tapped
                        // entry's fields, not the entry itself.
                        HistoryUserInfo historyUserInfo = new HistoryUserInfo();
                        historyUserInfo.setUId(info.getUid());
                        historyUserInfo.setDisplayname(info.getDisplay_name());
                        historyUserInfo.setWhatsup(info.getWhatsup());
                        historyUserInfo.setRegion(info.getRegion());
                        historyUserInfo.setLikeCount(info.getLikeCount());
                        historyUserInfo.setDisLikeCount(info.getDisLikeCount());

                        // A uid found in blockUidList marks both the new HistoryUserInfo and the
                        // adapter's own entry as blocked, and the loop stops at the first match.
                        // An entry whose uid is not in the list keeps whatever block flag it
                        // already had.
                        for(String uid : MainActivity._instance.blockUidList) {
                            if(uid.equals(info.getUid())) {
                                historyUserInfo.setBlock(true);

                                info.setBlock(true);
                                break;
                            }
                        }

                        historyUserInfo.setTid(info.getTid());
                        MainViewManager.insertHistoryDetail(historyUserInfo);
                    } else if (type.equals("announcement_private") || type.equals("announcement_public")) {
                        if(MainActivity._instance != null) {
                            MainActivity._instance.sendEventAnalytics(MainActivity.class.getSimpleName(), "view", "history announcement");
                        }

                        // 공지사항 확인 페이지 열기
                        if(info.getUrl() != null && info.getUrl().length() > 0) {
                            // A non-empty url opens in the native webview laid over the activity's
                            // content root, with the history_noti string as title. Otherwise the
                            // message alone is shown through AlertManager.announcement.
                            MainViewManager.insertNativeWebview((ViewGroup) MainActivity._instance.findViewById(android.R.id.content), info.getUrl(), CommonUtil.getString(R.string.history_noti));
                        } else {
                            AlertManager.announcement(info.getMessage());
                        }
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * With all set, every entry is copied in without looking at or recording tidTimestamps.
     * Duplicates are then allowed, and those tids are unknown to delHistoryInfo, getLatestTid and
     * getOldTid. Without it, a tid already in the map is skipped. New entries are appended to
     * visibleList even when an active filter would not match them. Null or empty input changes
     * nothing and does not notify.
     */
    public void addHistoryInfo(ArrayList<HistoryInfo> historyList, boolean all) {
        if (historyList != null && historyList.size() > 0) {
            for (HistoryInfo _info : historyList) {
                if(all) {
                    // The copy, not the caller's object, goes into both lists, so the two lists
                    // share one object per entry.
                    HistoryInfo info = _info.copy();
                    allList.add(info);
                    visibleList.add(info);
                } else {
                    if (!tidTimestamps.containsKey(_info.getTid())) {
                        tidTimestamps.put(_info.getTid(), _info.getTimestamp());
                        HistoryInfo info = _info.copy();
                        allList.add(info);
                        visibleList.add(info);
                    }
                }
            }

            // The caller's list is emptied once its entries are taken.
            historyList.clear();

            // Both lists are re-sorted once after all entries are added, not after each entry.
            if(visibleList != null && visibleList.size() > 1) {
                Collections.sort(visibleList, new HistoryInfoComparator());
            }
            if(allList != null && allList.size() > 1) {
                Collections.sort(allList, new HistoryInfoComparator());
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Single-entry form with the same all and duplicate rules as the list version. A null entry is
     * ignored and causes no notify.
     */
    public void addHistoryInfo(HistoryInfo _info, boolean all) {
        if (_info != null) {
            if(all) {
                HistoryInfo info = _info.copy();
                allList.add(info);
                visibleList.add(info);
            } else {
                // Adding tid "t1" twice with all false leaves one row and keeps the first
                // timestamp in the map.
                if (!tidTimestamps.containsKey(_info.getTid())) {
                    tidTimestamps.put(_info.getTid(), _info.getTimestamp());
                    HistoryInfo info = _info.copy();
                    allList.add(info);
                    visibleList.add(info);
                }
            }

            if(visibleList != null && visibleList.size() > 1) {
                Collections.sort(visibleList, new HistoryInfoComparator());
            }
            if(allList != null && allList.size() > 1) {
                Collections.sort(allList, new HistoryInfoComparator());
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Does nothing for a null, empty or unrecorded tid. Otherwise only the first entry with that
     * tid is removed from each list. notifyDataSetChanged is not called here, so the caller has to
     * refresh the view.
     */
    public void delHistoryInfo(String tid) {
        if (tid != null && tid.length() != 0 && tidTimestamps.containsKey(tid)) {
            tidTimestamps.remove(tid);

            if (allList != null && allList.size() > 0) {
                for (HistoryInfo info : allList) {
                    if (info.getTid().equals(tid)) {
                        // The loop ends right after the removal, because advancing a for-each over
                        // an ArrayList that was just changed would throw
                        // ConcurrentModificationException.
                        allList.remove(info);
                        break;
                    }
                }
            }

            if (visibleList != null && visibleList.size() > 0) {
                for (HistoryInfo info : visibleList) {
                    if (info.getTid().equals(tid)) {
                        visibleList.remove(info);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Searches allList, so an entry hidden by the filter can still be found. Returns the first
     * match by uid, or null if there is none or uid is null.
     */
    public HistoryInfo getHistoryInfo(String uid) {
        if(allList != null && allList.size() > 0) {
            for(HistoryInfo info : allList) {
                if(info.getUid() != null && info.getUid().equals(uid)) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Sets the count on every entry with this uid in both lists. Entries added by this class are
     * one object shared by both lists, so the second pass normally writes the same value again. No
     * notify is issued.
     */
    public void updateUserLike(String uid, int likeCount) {
        if(allList != null && allList.size() > 0) {
            for (HistoryInfo info : allList) {
                if (info.getUid() != null && info.getUid().equals(uid)) {
                    info.setLikeCount(likeCount);
                }
            }
        }

        if(visibleList != null && visibleList.size() > 0) {
            for (HistoryInfo info : visibleList) {
                if (info.getUid() != null && info.getUid().equals(uid)) {
                    info.setLikeCount(likeCount);
                }
            }
        }
    }

    /**
     * Same pattern as updateUserLike, for the dislike count.
     */
    public void updateUserDisLike(String uid, int disLikeCount) {
        if(allList != null && allList.size() > 0) {
            for (HistoryInfo info : allList) {
                if (info.getUid() != null && info.getUid().equals(uid)) {
                    info.setDisLikeCount(disLikeCount);
                }
            }
        }

        if(visibleList != null && visibleList.size() > 0) {
            for (HistoryInfo info : visibleList) {
                if (info.getUid() != null && info.getUid().equals(uid)) {
                    info.setDisLikeCount(disLikeCount);
                }
            }
        }
    }

    /**
     * Any non-zero block value means blocked; zero means not blocked.
     */
    public void updateUserBlock(String uid, int block) {
        if(allList != null && allList.size() > 0) {
            for(HistoryInfo info : allList) {
                if(info.getUid() != null && info.getUid().equals(uid)) {
                    info.setBlock(block == 0 ? false : true);
                }
            }
        }

        if(visibleList != null && visibleList.size() > 0) {
            for (HistoryInfo info : visibleList) {
                if (info.getUid() != null && info.getUid().equals(uid)) {
                    info.setBlock(block == 0 ? false : true);
                }
            }
        }
    }

    /**
     * Unlike the single-field updates, this changes only the first entry with this uid in each
     * list, and it notifies the view whenever uid is non-empty. A null or empty uid does nothing.
     */
    public void updateUserInfo(String uid, String displayName, String whatsup, int likeCount, int dislikeCount, String region1, String region2, int isscreenshot) {
        if(uid != null && uid.length() != 0) {
            boolean displayNameChanged = false;
            for(HistoryInfo info : allList) {
                if(info.getUid() != null && info.getUid().equals(uid)) {
                    // A null stored name is treated as empty so equals can be called on it. A null
                    // displayName then still counts as a change.
                    if(info.getDisplay_name() == null) {
                        info.setDisplay_name("");
                    }
                    if(!info.getDisplay_name().equals(displayName)) {
                        info.setDisplay_name(displayName);
                        displayNameChanged = true;
                    }
                    info.setWhatsup(whatsup);
                    info.setLikeCount(likeCount);
                    info.setDisLikeCount(dislikeCount);
                    info.setIsscreenshot(isscreenshot);

                    // region2 comes first: region1 "A" and region2 "B" give "B, A". Only one of
                    // them gives that one alone, and neither gives an empty string.
                    String region = "";
                    if(region2 != null && region2.length() > 0) {
                        if(region1 != null && region1.length() > 0) {
                            region = region2 + ", " + region1;
                        } else {
                            region = region2;
                        }
                    } else {
                        if(region1 != null && region1.length() > 0) {
                            region = region1;
                        }
                    }

                    info.setRegion(region);
                    break;
                }
            }

            for(HistoryInfo info : visibleList) {
                if(info.getUid() != null && info.getUid().equals(uid)) {
                    if(info.getDisplay_name() == null) {
                        info.setDisplay_name("");
                    }
                    if(!info.getDisplay_name().equals(displayName)) {
                        info.setDisplay_name(displayName);
                        displayNameChanged = true;
                    }
                    info.setWhatsup(whatsup);
                    info.setLikeCount(likeCount);
                    info.setDisLikeCount(dislikeCount);
                    info.setIsscreenshot(isscreenshot);

                    // The same region rule, written by reassigning the region2 parameter. With
                    // both set it becomes "B, A" as above, once, since the loop breaks after the
                    // first match.
                    if(region2 != null && region2.length() > 0) {
                        if(region1 != null && region1.length() > 0) {
                            region2 = region2 + ", " + region1;
                        }
                    } else {
                        if(region1 != null && region1.length() > 0) {
                            region2 = region1;
                        } else {
                            region2 = "";
                        }
                    }

                    info.setRegion(region2);
                    break;
                }
            }

            if(displayNameChanged) {
                if(visibleList != null && visibleList.size() > 1) {
                    Collections.sort(visibleList, new HistoryInfoComparator());
                }
                if(allList != null && allList.size() > 1) {
                    Collections.sort(allList, new HistoryInfoComparator());
                }
            }

            notifyDataSetChanged();
        }
    }

    // Returns the latest TID, which is the first displayed in History List, based on the timestamps.
    public String getLatestTid() {
        String tid = "";
        if(tidTimestamps != null && tidTimestamps.size() != 0) {
            try {
                // sortByValue orders tids by ascending timestamp, so the last key is the newest:
                // {a=100, b=300, c=200} sorts to a, c, b and returns "b". Tids that share a
                // timestamp collapse to one key, because the TreeMap treats a comparator result of
                // 0 as the same key. An empty map or any exception yields an empty string.
                TreeMap<String, Long> sortedMap = sortByValue(tidTimestamps);
                ArrayList<String> arrayList = new ArrayList<String>(sortedMap.keySet());

                tid = arrayList.get(arrayList.size() - 1);
            } catch (Exception e) {
                e.printStackTrace();
                tid = "";
            }
        }
        return tid;
    }

    // Returns the oldest TID, which is the last displayed in History List, based on the timestamps.
    public String getOldTid() {
        String tid = "";
        if(tidTimestamps != null && tidTimestamps.size() != 0) {
            try {
                TreeMap<String, Long> sortedMap = sortByValue(tidTimestamps);
                ArrayList<String> arrayList = new ArrayList<String>(sortedMap.keySet());

                // The first key has the smallest timestamp; with the map in the getLatestTid
                // example this returns "a".
                tid = arrayList.get(0);
            } catch (Exception e) {
                e.printStackTrace();
                tid = "";
            }
        }
        return tid;
    }

    /**
     * Rebuilds visibleList from allList. Empty text restores every entry; otherwise only entries
     * whose display name contains the text are kept, both lower-cased with the default locale.
     * Entries with a null or empty name never match a non-empty text. Results keep allList's
     * sorted order.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        visibleList.clear();
        if (charText.length() == 0) {
            visibleList.addAll(allList);
        }
        else
        {
            for (HistoryInfo info : allList)
            {
                if(info.getDisplay_name() != null && info.getDisplay_name().length() > 0) {
                    if (info.getDisplay_name().toLowerCase(Locale.getDefault()).contains(charText))
                    {
                        visibleList.add(info);
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Puts every announcement_public entry ahead of all other entries, then orders each group by
     * descending timestamp. A public announcement at 50 still comes before a call at 900. Equal
     * timestamps in the same group compare as 0, and Collections.sort is stable, so such entries
     * keep their prior order.
     */
    public static class HistoryInfoComparator implements Comparator<HistoryInfo> {
        @Override
        public int compare(HistoryInfo lhs, HistoryInfo rhs) {
            // Order by descending : timestamp desc (newest first)
            final int BEFORE = -1;
            final int EQUAL = 0;
            final int AFTER = 1;

            if(lhs.getType().equals("announcement_public") && rhs.getType().equals("announcement_public")) {
                long lTimestamp = lhs.getTimestamp();
                long rTimestamp = rhs.getTimestamp();
                if(lTimestamp > rTimestamp) {
                    return BEFORE;
                } else if(lTimestamp < rTimestamp) {
                    return AFTER;
                }
            } else if(lhs.getType().equals("announcement_public") && !rhs.getType().equals("announcement_public")) {
                return BEFORE;
            } else if(!lhs.getType().equals("announcement_public") && rhs.getType().equals("announcement_public")) {
                return AFTER;
            } else {
                // 나머지
                long lTimestamp = lhs.getTimestamp();
                long rTimestamp = rhs.getTimestamp();
                if(lTimestamp > rTimestamp) {
                    return BEFORE;
                } else if(lTimestamp < rTimestamp) {
                    return AFTER;
                }
            }

            // 같아야 하는 경우
            return EQUAL;
        }
    }

    /**
     * Builds a TreeMap ordered by the map's values through ValueComparator, giving ascending
     * timestamps. Keys with equal values compare as 0, so putAll keeps only one of them.
     */
    public TreeMap<String, Long> sortByValue(HashMap<String, Long> map) {
        ValueComparator vc = new ValueComparator(map);
        TreeMap<String, Long> sortedMap = new TreeMap<String, Long>(vc);
        sortedMap.putAll(map);
        return sortedMap;
    }

    /**
     * Orders by the map's values in the same way as sortByValue.
     */
    public TreeMap<String, Long> sortByKey(HashMap<String, Long> map) {
        ValueComparator vc = new ValueComparator(map);
        TreeMap<String, Long> sortedMap = new TreeMap<String, Long>(vc);
        sortedMap.putAll(map);
        return sortedMap;
    }

    /**
     * Compares two keys by the values they map to in base. Both keys must be present in base: a
     * missing key looks up null, and calling compareTo on null throws NullPointerException.
     */
    public class ValueComparator implements Comparator<Object> {
        HashMap<String, Long> base;

        public ValueComparator(HashMap<String, Long> base) {
            this.base = base;
        }

        // Note: this comparator imposes orderings that are inconsistent with equals.
        public int compare(Object a, Object b) {
            return ((Comparable) base.get(a)).compareTo(base.get(b));
        }
    }
}
