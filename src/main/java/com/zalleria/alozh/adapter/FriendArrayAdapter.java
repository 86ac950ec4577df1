/*
 * Backs a friend list with two lists that hold the same FriendUserInfo objects: userInfos, the
 * rows currently shown, and allUserInfos, the full set that filter() rebuilds the shown rows from.
 * Most mutators find an entry by UId in both lists, change or add it, re-sort with
 * UserInfoComparator where order can change, and call notifyDataSetChanged. getView lays out a row
 * by friend type 0, 1 or 2 and loads a rounded avatar through Glide. The ImageView tag records
 * which URL a row expects, so late results for recycled rows are dropped.
 */
package com.zalleria.alozh.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.zalleria.alozh.manager.CacheManager;
import com.zalleria.alozh.model.FriendUserInfo;
import com.zalleria.alozh.model.HistoryUserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class FriendArrayAdapter extends BaseArrayAdapter<FriendUserInfo> {
    public static final String TAG = "FriendArrayAdapter";
	/**
	 * Rows counted by getCount and drawn by getView; filter() clears and refills this list in
	 * place, so it must be mutable.
	 */
	private List<FriendUserInfo> userInfos = null;
    private Context context;
    /**
     * Decoded once and shown as the avatar while a row's real picture loads or after a load fails.
     */
    private Bitmap defaultBitmap;
    /**
     * Unfiltered list; lookups such as getUserInfo(String) and isUserInfo search here, so entries
     * hidden by the current filter are still found.
     */
    private ArrayList<FriendUserInfo> allUserInfos;

    /**
     * Sorts the caller's list in place before anything else, so both lists start in comparator
     * order. MainActivity._instance must already exist, because the default avatar is decoded from
     * its resources.
     */
    public FriendArrayAdapter(Context context, int textViewResourceId, ArrayList<FriendUserInfo> userInfos) {
		super(context, textViewResourceId, userInfos);
        if (userInfos != null && userInfos.size() > 1 ) {
            Collections.sort(userInfos, new UserInfoComparator());
		}

        this.context = context;
        this.userInfos = userInfos;
        allUserInfos  = new ArrayList<FriendUserInfo>();
        // Copies references, not entries, so a setter called on an entry through one list is seen
        // through the other.
        allUserInfos.addAll(userInfos);
        defaultBitmap = BitmapFactory.decodeResource(MainActivity._instance.getResources(), R.drawable.img_default_profile_man_gray);
	}

    /**
     * Returns no separate search adapter; searching is done by narrowing this adapter through
     * filter().
     */
    @Override
    public ArrayAdapter<FriendUserInfo> createSearchAdapter() {
        return null;
    }

    @Override
    public int getCount() {
        return (userInfos == null) ? 0 : userInfos.size();
    }

    public int getAllCount() {
        return (allUserInfos == null) ? 0 : allUserInfos.size();
    }

    /**
     * The friend type doubles as the view type, so the list only hands a recycled row to a
     * position of the same type. Android requires view types to lie below getViewTypeCount, which
     * is 3, so friend types must stay within 0 to 2.
     */
    @Override
    public int getItemViewType(int position) {
        if ( userInfos == null )
            return 0;
        FriendUserInfo userInfo = userInfos.get(position);
        return ( userInfo != null ) ? userInfo.getFriendType() : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Reuses a recycled row when given one and takes its FriendHolder from the tag; otherwise it
     * inflates a row and stores a new holder in the tag.
     */
    @Override
    public View getView(final int position, View reuseView, ViewGroup parent) {
        View view = reuseView;
        final FriendHolder holder;
        if ( view == null ) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.view_friend_list_row, parent, false);
            holder = new FriendHolder(view);
            view.setTag(holder);
        } else {
            holder = (FriendHolder) view.getTag();
        }

        // Reads from the shown list, so position counts rows after filtering.
        final FriendUserInfo userInfo = userInfos.get(position);
        if ( holder != null && userInfo != null ) {
            // Type 0, the type acceptUserInfo sets: the title falls back from display name to id
            // to CacheManager.NotExistDisplayName, and only the like count is shown.
            if ( userInfo.getFriendType() == 0 ) {
                if ( holder.title != null ) {
                    if ( userInfo.getDisplayname() != null && userInfo.getDisplayname().length() > 0 ) {
                        holder.title.setText(userInfo.getDisplayname());
                    } else {
                        if ( userInfo.getId() != null && userInfo.getId().length() > 0 ) {
                            holder.title.setText(userInfo.getId());
                        } else {
                            holder.title.setText(CacheManager.NotExistDisplayName);
                        }
                    }
                }
                view.setBackgroundResource(R.drawable.list_friend_click_selector);
                holder.accessory.setVisibility(View.GONE);
                holder.accept.setVisibility(View.GONE);
                holder.refuse.setVisibility(View.GONE);
                holder.likepointlayout.setVisibility(View.VISIBLE);
                holder.likepoint.setText(String.valueOf(userInfo.getLikeCount()));
            } else if ( userInfo.getFriendType() == 1 ) {
                if ( userInfo.getDisplayname() != null && userInfo.getDisplayname().length() > 0 ) {
                    holder.title.setText(userInfo.getDisplayname());
                } else {
                    if ( userInfo.getId() != null && userInfo.getId().length() > 0 ) {
                        holder.title.setText(userInfo.getId());
                    } else {
                        holder.title.setText(CacheManager.NotExistDisplayName);
                    }
                }
                holder.accessory.setVisibility(View.GONE);
                holder.accept.setVisibility(View.GONE);
                holder.refuse.setVisibility(View.VISIBLE);
                holder.likepointlayout.setVisibility(View.GONE);
            } else if ( userInfo.getFriendType() == 2 ) {
                if ( holder.title != null ) {
                    if ( userInfo.getDisplayname() != null && userInfo.getDisplayname().length() > 0 ) {
                        holder.title.setText(userInfo.getDisplayname());
                    } else {
                        if ( userInfo.getId() != null && userInfo.getId().length() > 0 ) {
                            holder.title.setText(userInfo.getId());
                        } else {
                            holder.title.setText(CacheManager.NotExistDisplayName);
                        }
                    }
                }
                view.setBackgroundResource(R.drawable.list_accept_friend_click_selector);
                holder.accessory.setVisibility(View.VISIBLE);
                holder.accessory.setBackgroundResource(R.drawable.btn_form_viewbtn);
                holder.accept.setVisibility(View.GONE);
                holder.refuse.setVisibility(View.GONE);
                holder.likepointlayout.setVisibility(View.GONE);
                // A new listener is attached on every bind, so a recycled row opens the menu for
                // its current position, not the one it was first bound to.
                holder.accessory.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        MainActivity._instance.friendSmoothOpenMenu(position);
                    }
                });
            }

            // Used as the Glide signature, which becomes part of the cache key; when this value
            // changes, cached thumbnails no longer match and avatars are fetched again.
            String datetime  =  CacheManager.getProfileDatetime();
            // The thumbnail URL is the protocol template formatted with the entry's UId.
            final String imgUrl    =  String.format(CacheManager.getProtocol("get_profile_main_thumb"), userInfo.getUId());
            final ImageView image = holder.image;
            // Setting the default first keeps a recycled row from showing the previous friend's
            // picture while the new one loads.
            image.setImageDrawable(new RoundedAvatarDrawable(defaultBitmap));
            // Records which URL this ImageView now expects; the load callback compares against it.
            image.setTag(imgUrl);
            Glide.with(MainActivity._instance)
                    .load(imgUrl)
                    .asBitmap()
                    .signature(new StringSignature(datetime))
                    .into(new SimpleTarget(CacheManager.glideWidth, CacheManager.glideHeight) {
                        @Override
                        public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                            Bitmap bitmap = (Bitmap) resource;
                            showBitmap(bitmap, glideAnimation);
                        }

                        // Posts to the UI thread and does nothing if MainActivity._instance is
                        // gone.
                        public void showBitmap(Bitmap bitmap, GlideAnimation glideAnimation) {
                            if ( MainActivity._instance != null ) {
                                MainActivity._instance.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Drops stale results. Say a row bound to friend A is
                                            // recycled for friend B before A's picture arrives:
                                            // the tag now holds B's URL, A's URL no longer equals
                                            // it, and the bitmap is ignored.
                                            if ( !imgUrl.equals(image.getTag()) ) {
                                                return;
                                            }
                                            image.setImageDrawable(new RoundedAvatarDrawable(bitmap));
                                        } catch (OutOfMemoryError e) {
                                            e.printStackTrace();
                                            if (MainActivity._instance != null) {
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
                            if ( MainActivity._instance != null ) {
                                MainActivity._instance.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });
                            }
                        }
                    });
        }

        return view;
	}

	/**
	 * Rebuilds the shown list from allUserInfos in its current order and clears every entry's
	 * selection. A non-empty query matches, case-insensitively in the default locale, against the
	 * display name when it is non-empty and otherwise against the id, whatever the friend type.
	 * For example, query "Al" becomes "al" and matches display name "Sally", and an entry with an
	 * empty display name and id "al01" matches by id.
	 */
	public void filter(String text) {
        text = text.toLowerCase(Locale.getDefault());
        userInfos.clear();
        // An empty query shows every entry again.
        if ( text.length() == 0 ) {
            for ( FriendUserInfo userInfo : allUserInfos ) {
                userInfo.setSelected(false);
            }
            userInfos.addAll(allUserInfos);
        } else {
            for (FriendUserInfo userInfo : allUserInfos) {
                userInfo.setSelected(false);
                if ( userInfo.getFriendType() == 0 ) {
                    if (userInfo.getDisplayname() != null && userInfo.getDisplayname().length() > 0) {
                        if (userInfo.getDisplayname().toLowerCase(Locale.getDefault()).contains(text)) {
                            userInfos.add(userInfo);
                        }
                    } else if (userInfo.getId() != null && userInfo.getId().length() > 0) {
                        if (userInfo.getId().toLowerCase(Locale.getDefault()).contains(text)) {
                            userInfos.add(userInfo);
                        }
                    }
                } else {
                    if (userInfo.getDisplayname() != null && userInfo.getDisplayname().length() > 0) {
                        if (userInfo.getDisplayname().toLowerCase(Locale.getDefault()).contains(text)) {
                            userInfos.add(userInfo);
                        }
                    } else if (userInfo.getId() != null && userInfo.getId().length() > 0) {
                        if (userInfo.getId().toLowerCase(Locale.getDefault()).contains(text)) {
                            userInfos.add(userInfo);
                        }
                    }
                }

            }
        }
        // Redraws the list with the new rows.
        notifyDataSetChanged();
	}

    /**
     * Indexes the shown list, so the index is a row position. Returns null for a negative index or
     * an empty list; callers must keep the index below getCount(), or ArrayList.get throws.
     */
    public FriendUserInfo getUserInfo(int index) {
        FriendUserInfo userInfo = null;
        if ( index >= 0 && userInfos.size() != 0 ) {
            userInfo = userInfos.get(index);
        }
        return userInfo;
    }

    /**
     * Searches allUserInfos, so entries hidden by filter() are found too. Returns the first entry
     * whose UId matches, or null for a null or empty uid or no match.
     */
    public FriendUserInfo getUserInfo(String uid) {
        FriendUserInfo userInfo = null;
        if ( uid == null ) return null;
        if ( uid.length() == 0 ) return null;
        Iterator<FriendUserInfo> iterator = allUserInfos.iterator();
        while ( iterator.hasNext() ) {
            FriendUserInfo data = iterator.next();
            String id = data.getUId();
            if ( id.equals(uid) ) {
                userInfo = data;
                break;
            }
        }
        return userInfo;
    }

    /**
     * Adds the same object to each list that has no entry with its UId, then re-sorts both. The
     * entry joins the shown list even when it would not match the current query; the next filter()
     * call applies the query again.
     */
    public void addUserInfo(FriendUserInfo userInfo) {
        boolean isExist;
        isExist = false;
        Iterator<FriendUserInfo> iterator = userInfos.iterator();
        while ( iterator.hasNext() ) {
            FriendUserInfo data = iterator.next();
            String uid = data.getUId();
            if ( uid.equals(userInfo.getUId()) ) {
                isExist = true;
                break;
            }
        }
        if ( isExist == false ) {
            userInfos.add(userInfo);
        }

        isExist = false;
        iterator = allUserInfos.iterator();
        while ( iterator.hasNext() ) {
            FriendUserInfo data = iterator.next();
            String uid = data.getUId();
            if ( uid.equals(userInfo.getUId()) ) {
                isExist = true;
                break;
            }
        }
        if ( isExist == false ) {
            allUserInfos.add(userInfo);
        }

        if ( userInfos != null && userInfos.size() > 1 ) {
            Collections.sort(userInfos, new UserInfoComparator());
        }
        if ( allUserInfos != null && allUserInfos.size() > 1 ) {
            Collections.sort(allUserInfos, new UserInfoComparator());
        }
        notifyDataSetChanged();
    }
    /**
     * Only allUserInfos can gain an entry here: a copy from copy(), added when no entry there has
     * the same UId. The shown list gains nothing, so the new entry appears once filter() rebuilds
     * the shown rows.
     */
    public void addCloneUserInfo(FriendUserInfo userInfof) {
        boolean isExist;
        isExist = false;
        Iterator<FriendUserInfo> iterator = userInfos.iterator();
        while ( iterator.hasNext() ) {
            FriendUserInfo data = iterator.next();
            String uid = data.getUId();
            if ( uid.equals(userInfof.getUId()) ) {
                isExist = true;
                break;
            }
        }

        isExist = false;
        iterator = allUserInfos.iterator();
        while ( iterator.hasNext() ) {
            FriendUserInfo data = iterator.next();
            String uid = data.getUId();
            if ( uid.equals(userInfof.getUId()) ) {
                isExist = true;
                break;
            }
        }
        if ( isExist == false ) {
            allUserInfos.add(userInfof.copy());
        }

        if ( userInfos != null && userInfos.size() > 1 ) {
            Collections.sort(userInfos, new UserInfoComparator());
        }
        if ( allUserInfos != null && allUserInfos.size() > 1 ) {
            Collections.sort(allUserInfos, new UserInfoComparator());
        }
        notifyDataSetChanged();
    }

    /**
     * Converts the history entry with copyFriendUserInfo(type). When both lists lack the UId, the
     * one converted object goes into both, keeping them shared. When only allUserInfos lacks it, a
     * fresh conversion is added there. Both lists are then re-sorted.
     */
    public void addCloneUserInfo(HistoryUserInfo historyUserInfo, final int type) {
        boolean isExist;
        FriendUserInfo productInfoCopy = null;
        isExist = false;
        Iterator<FriendUserInfo> iterator = userInfos.iterator();
        while ( iterator.hasNext() ) {
            FriendUserInfo info = iterator.next();
            String id = info.getUId();
            if ( id.equals(historyUserInfo.getUId()) ) {
                isExist = true;
                break;
            }
        }
        if ( isExist == false ) {
            productInfoCopy = historyUserInfo.copyFriendUserInfo(type);
            userInfos.add(productInfoCopy);
        }

        isExist = false;
        iterator = allUserInfos.iterator();
        while ( iterator.hasNext() ) {
            FriendUserInfo info = iterator.next();
            String id = info.getUId();
            if ( id.equals(historyUserInfo.getUId()) ) {
                isExist = true;
                break;
            }
        }
        if ( isExist == false ) {
            if ( productInfoCopy != null  ) {
                allUserInfos.add(productInfoCopy);
            } else {
                allUserInfos.add(historyUserInfo.copyFriendUserInfo(type));
            }
        }

        if ( userInfos != null && userInfos.size() > 1 ) {
            Collections.sort(userInfos, new UserInfoComparator());
        }

        if ( allUserInfos != null && allUserInfos.size() > 1 ) {
            Collections.sort(allUserInfos, new UserInfoComparator());
        }
        notifyDataSetChanged();
    }

    /**
     * Sets friend type 0 on the matching entry in both lists, then re-sorts. Under
     * UserInfoComparator this moves the entry from the type 2 group to its name position among
     * type 0 entries.
     */
    public void acceptUserInfo(String uid) {
        if ( uid == null ) return;
        if ( uid.length() == 0 ) return;
        Iterator<FriendUserInfo> iterator = allUserInfos.iterator();
        while ( iterator.hasNext() ) {
            FriendUserInfo userInfo = iterator.next();
            String id = userInfo.getUId();
            if ( id.equals(uid) ) {
                userInfo.setFriendType(0);
                break;
            }
        }

        iterator = userInfos.iterator();
        while ( iterator.hasNext() ) {
            FriendUserInfo userInfo = iterator.next();
            String id = userInfo.getUId();
            if ( id.equals(uid) ) {
                userInfo.setFriendType(0);
                break;
            }
        }

        if ( userInfos != null && userInfos.size() > 1 ) {
            Collections.sort(userInfos, new UserInfoComparator());
        }
        if ( allUserInfos != null && allUserInfos.size() > 1 ) {
            Collections.sort(allUserInfos, new UserInfoComparator());
        }
        notifyDataSetChanged();
    }

    /**
     * Applies the new profile fields to the matching entry in each list. The region text joins the
     * parts: region "North" with subregion "East" gives "North, East", only one of them gives that
     * one, and neither gives "". The lists are not re-sorted, so a renamed entry keeps its place
     * until a later call sorts.
     */
    public void updateUserInfo(String uid, String displayname, String whatup, int likecount, int dislikeCount, String subregion, String region, int isscreenshot) {
        if ( uid == null ) return;
        if ( uid.length() == 0 ) return;
        Iterator<FriendUserInfo> iterator = allUserInfos.iterator();
        while ( iterator.hasNext() ) {
            FriendUserInfo userInfo = iterator.next();
            String id = userInfo.getUId();
            if ( id.equals(uid) ) {
                if ( userInfo.getDisplayname() == null || !userInfo.getDisplayname().equals(displayname) ) {
                    userInfo.setDisplayname(displayname);
                }
                userInfo.setWhatsup(whatup);
                userInfo.setLikeCount(likecount);
                userInfo.setDisLikeCount(dislikeCount);
                userInfo.setIsscreenshot(isscreenshot);
                String regionf = "";
                if ( region != null && region.length() > 0 ) {
                    if ( subregion != null && subregion.length() > 0 ) {
                        regionf = region + ", " + subregion;
                    } else {
                        regionf = region;
                    }
                } else {
                    if (subregion != null && subregion.length() > 0) {
                        regionf = subregion;
                    }
                }
                userInfo.setRegion(regionf);
                break;
            }
        }

        iterator = userInfos.iterator();
        while ( iterator.hasNext() ) {
            FriendUserInfo userInfo = iterator.next();
            String id = userInfo.getUId();
            if ( id.equals(uid) ) {
                if ( userInfo.getDisplayname() == null || !userInfo.getDisplayname().equals(displayname) ) {
                    userInfo.setDisplayname(displayname);
                }
                userInfo.setWhatsup(whatup);
                userInfo.setLikeCount(likecount);
                userInfo.setDisLikeCount(dislikeCount);
                userInfo.setIsscreenshot(isscreenshot);
                String regionf = "";
                if ( region != null && region.length() > 0 ) {
                    if ( subregion != null && subregion.length() > 0 ) {
                        regionf = region + ", " + subregion;
                    } else {
                        regionf = region;
                    }
                } else {
                    if (subregion != null && subregion.length() > 0) {
                        regionf = subregion;
                    } else {
                        regionf = "";
                    }
                }
                userInfo.setRegion(regionf);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Removes the first entry with this UId from each list.
     */
    public void delUserInfo(String uid) {
        if ( uid == null ) return;
        if ( uid.length() == 0 ) return;
        Iterator<FriendUserInfo> iterator = allUserInfos.iterator();
        while ( iterator.hasNext() ) {
            FriendUserInfo userInfo = iterator.next();
            String id = userInfo.getUId();
            if ( id.equals(uid) ) {
                // The break right after remove is needed: removing through the list while its
                // iterator is open would make the next iterator.next() throw
                // ConcurrentModificationException.
                allUserInfos.remove(userInfo);
                break;
            }
        }

        iterator = userInfos.iterator();
        while ( iterator.hasNext() ) {
            FriendUserInfo userInfo = iterator.next();
            String id = userInfo.getUId();
            if ( id.equals(uid) ) {
                userInfos.remove(userInfo);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Sets the like count in both lists and redraws, so type 0 rows show the new count.
     */
    public void updateUserLike(String uid, int likeCount) {
        if ( uid == null ) return;
        if ( uid.length() == 0 ) return;
        Iterator<FriendUserInfo> iterator = allUserInfos.iterator();
        while ( iterator.hasNext() ) {
            FriendUserInfo userInfo = iterator.next();
            String id = userInfo.getUId();
            if ( id.equals(uid) ) {
                userInfo.setLikeCount(likeCount);
                break;
            }
        }

        iterator = userInfos.iterator();
        while ( iterator.hasNext() ) {
            FriendUserInfo userInfo = iterator.next();
            String id = userInfo.getUId();
            if ( id.equals(uid) ) {
                userInfo.setLikeCount(likeCount);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Sets the dislike count in both lists; it is not shown in rows, but entries read later carry
     * the new value.
     */
    public void updateUserDisLike(String uid, int dislikeCount) {
        if ( uid == null ) return;
        if ( uid.length() == 0 ) return;
        Iterator<FriendUserInfo> iterator = userInfos.iterator();
        while ( iterator.hasNext() ) {
            FriendUserInfo userInfo = iterator.next();
            String id = userInfo.getUId();
            if ( id.equals(uid) ) {
                userInfo.setDisLikeCount(dislikeCount);
                break;
            }
        }

        iterator = allUserInfos.iterator();
        while ( iterator.hasNext() ) {
            FriendUserInfo userInfo = iterator.next();
            String id = userInfo.getUId();
            if ( id.equals(uid) ) {
                userInfo.setDisLikeCount(dislikeCount);
                break;
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Any non-zero isblock marks the entry as blocked; zero unblocks it. Both lists are updated.
     */
    public void updateUserBlock(String uid, int isblock) {
        if ( uid == null ) return;
        if ( uid.length() == 0 ) return;
        Iterator<FriendUserInfo> iterator = userInfos.iterator();
        while ( iterator.hasNext() ) {
            FriendUserInfo userInfo = iterator.next();
            String id = userInfo.getUId();
            if ( id.equals(uid) ) {
                userInfo.setBlock(( isblock == 0 ) ? false : true);
                break;
            }
        }

        iterator = allUserInfos.iterator();
        while ( iterator.hasNext() ) {
            FriendUserInfo userInfo = iterator.next();
            String id = userInfo.getUId();
            if ( id.equals(uid) ) {
                userInfo.setBlock(( isblock == 0 ) ? false : true);
                break;
            }
        }
    }

    /**
     * Checks allUserInfos, so an entry hidden by the current filter still counts as present.
     */
    public boolean isUserInfo(String uid) {
        boolean state = false;
        if ( uid == null ) return false;
        if ( uid.length() == 0 ) return false;
        Iterator<FriendUserInfo> iterator = allUserInfos.iterator();
        while ( iterator.hasNext() ) {
            FriendUserInfo userInfo = iterator.next();
            String uids = userInfo.getUId();
            if ( uids.equals(uid) ) {
                state = true;
                break;
            }
        }
        return state;
    }


    /**
     * Empties both lists without notifying; callers must call notifyDataSetChanged themselves, as
     * setUserInfoList does.
     */
    public void clearAllUserInfo() {
        userInfos.clear();
        allUserInfos.clear();
    }

    /**
     * Replaces the contents: both current lists are cleared, the new list is sorted in place and
     * adopted as the shown list, and its references are copied into allUserInfos. If sorting
     * throws, the list is used in the order it was left in.
     */
    public void setUserInfoList(ArrayList<FriendUserInfo> userInfos) {
        clearAllUserInfo();

        if ( userInfos != null && userInfos.size() > 1 ) {
            try {
                Collections.sort(userInfos, new UserInfoComparator());
            }
            catch ( IllegalArgumentException e ) {
                e.printStackTrace();
            }
            catch ( Exception e ) {
                e.printStackTrace();
            }
        }
        this.userInfos = userInfos;
        this.allUserInfos.addAll(userInfos);
        notifyDataSetChanged();
    }

    /**
     * Orders by lowercased display name, using the default locale, when both entries have the same
     * friend type of 0 or 2. For example, "Bob" sorts after "alice". A null name is treated as
     * empty, so it sorts first. Type 2 entries sort before type 0 entries. Pairs involving type 1
     * compare as equal.
     * Collections.sort is stable, so equal pairs keep their existing order.
     */
    static class UserInfoComparator implements Comparator<FriendUserInfo> {
        @Override
        public int compare(FriendUserInfo lhs, FriendUserInfo rhs) {
            return compareUserInfos(lhs, rhs);
        }

        public int compareUserInfos(FriendUserInfo lhs, FriendUserInfo rhs) {
            int _state = 0;

            if ( lhs.getFriendType() == 0 && rhs.getFriendType() == 0 ) {
                String first = (lhs.getDisplayname() != null) ? lhs.getDisplayname() : "";
                String second = (rhs.getDisplayname() != null) ? rhs.getDisplayname() : "";
                {
                    try {
                        first = first.toLowerCase();
                        second = second.toLowerCase();
                    } catch ( Exception e ) {
                        e.printStackTrace();
                    }
                    // compareTo orders by UTF-16 code unit, not by alphabet rules, so accented
                    // letters sort after plain ones: "zoe" comes before "émile" because 'é' has a
                    // higher code value than 'z'.
                    if ( first.compareTo(second) > 0 ) {
                        _state = 1;
                    } else if ( first.compareTo(second) < 0 ) {
                        _state = -1;
                    } else {
                        _state = 0;
                    }
                }
            } else {
                if ( lhs.getFriendType() == 0 && rhs.getFriendType() == 2 ) {
                    _state = 1;
                } else if ( lhs.getFriendType() == 2 && rhs.getFriendType() == 0 ) {
                    _state = -1;
                } else if ( lhs.getFriendType() == 2 && rhs.getFriendType() == 2 )  {
                    String first = (lhs.getDisplayname() != null) ? lhs.getDisplayname() : "";
                    String second = (rhs.getDisplayname() != null) ? rhs.getDisplayname() : "";
                    {
                        try {
                            first = first.toLowerCase();
                            second = second.toLowerCase();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (first.compareTo(second) > 0) {
                            _state = 1;
                        } else if (first.compareTo(second) < 0) {
                            _state = -1;
                        } else {
                            _state = 0;
                        }
                    }
                }

            }

            return _state;
        };
    }

}
