/*
 * Parses a friend list response into FriendUserInfo records merged by uid, stores all of them in
 * the local database and shows them in MainActivity's friend adapter. doInBackground reads the
 * "normal", "block", "request" and "request_sent" sections in that order into one map, so later
 * sections adjust records made by earlier ones. It also fills the friendInfos and blockUids
 * fields. onPostExecute, on the UI thread, copies the block list into the activity, shows either
 * the parsed list or, after a failure, the list loaded from the database, and broadcasts a
 * friendlist response.
 */
package com.zalleria.alozh.asynctask;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;

import com.zalleria.alozh.MainActivity;
import com.zalleria.alozh.R;
import com.zalleria.alozh.model.FriendUserInfo;
import com.zalleria.alozh.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserFriendListTask extends AsyncTask<String, Void, Integer> {
    /**
     * Holds the records handed to the adapter. After the database write it no longer contains
     * records of friend type 1.
     */
    ArrayList<FriendUserInfo> friendInfos = new ArrayList<FriendUserInfo>();
    /**
     * Stays null unless a non-empty "block" array was parsed. onPostExecute replaces the
     * activity's block list only when this is set, so a response without blocks keeps the previous
     * list.
     */
    ArrayList<String> blockUids = null;
    @Override
    protected Integer doInBackground(String... params) {
        try {
            if(MainActivity._instance==null){
                return -1;
            }
            JSONObject jsonObject = new JSONObject(params[0]);
            HashMap<String ,FriendUserInfo> friendHashMap = new HashMap<String,FriendUserInfo>();
            // Each "normal" entry becomes a friend type 0 record, unblocked, with empty whatsup
            // and region. A repeated uid replaces the earlier record.
            if(jsonObject.has("normal")){
                JSONArray contacts = jsonObject.getJSONArray("normal");
                if(contacts!=null && contacts.length()>0){
                    for (int i=0;i<contacts.length();i++){
                        JSONObject contact = contacts.getJSONObject(i);
                        // A missing uid, name_display, like or dislike makes getString or getInt
                        // throw, and the task then returns -1.
                        String uid = contact.getString("uid");
                        String userName = contact.getString("name_display");
                        int like = contact.getInt("like");
                        int disLike = contact.getInt("dislike");
                        FriendUserInfo info = new FriendUserInfo();
                        info.setUId(uid);
                        info.setDisplayname(userName);
                        info.setLikeCount(like);
                        info.setDisLikeCount(disLike);
                        info.setWhatsup("");
                        info.setRegion("");
                        info.setFriendType(0);
                        info.setRemove(false);
                        info.setBlock(false);
                        info.setIsscreenshot(0);
                        info.setIsshareprofile(0);
                        friendHashMap.put(uid,info);
                    }
                }
            }
            if(jsonObject.has("block")){
                JSONArray blockuid = jsonObject.getJSONArray("block");
                if(blockuid!=null && blockuid.length()>0){
                    ArrayList<String> parsedBlockUids = new ArrayList<String>();
                    for (int i=0;i<blockuid.length();i++){
                        JSONObject contact = blockuid.getJSONObject(i);
                        String uid = contact.getString("uid");
                        // These keys are still read, so block entries that lack them make the
                        // whole parse fail.
                        String name_display = contact.getString("name_display");
                        int like = contact.getInt("like");
                        int dislike = contact.getInt("dislike");
                        parsedBlockUids.add(uid);
                        // A blocked uid is always added to the block list. It only marks a record
                        // already built from "normal" and adds no new record.
                        FriendUserInfo info = friendHashMap.get(uid);
                        if(info!=null){
                            info.setBlock(true);
                        }
                    }
                    blockUids = parsedBlockUids;
                }
            }
            if(jsonObject.has("request")){
                JSONArray contacts = jsonObject.getJSONArray("request");
                if(contacts!=null && contacts.length()>0){
                    for (int i=0;i<contacts.length();i++){
                        JSONObject contact = contacts.getJSONObject(i);
                        String uid = contact.getString("uid");
                        String userName = contact.getString("name_display");
                        int like = contact.getInt("like");
                        int disLike = contact.getInt("dislike");
                        // A uid already present keeps its fields and block flag and becomes type
                        // 2. Otherwise a new type 2 record is built from this entry.
                        FriendUserInfo info = friendHashMap.get(uid);
                        if(info!=null){
                            info.setFriendType(2);
                        }else{
                            info = new FriendUserInfo();
                            info.setUId(uid);
                            info.setDisplayname(userName);
                            info.setLikeCount(like);
                            info.setDisLikeCount(disLike);
                            info.setWhatsup("");
                            info.setRegion("");
                            info.setFriendType(2);
                            info.setRemove(false);
                            info.setBlock(false);
                            info.setIsscreenshot(0);
                            info.setIsshareprofile(0);
                            friendHashMap.put(uid,info);
                        }
                    }
                }
            }
            if(jsonObject.has("request_sent")){
                JSONArray contacts = jsonObject.getJSONArray("request_sent");
                if(contacts!=null && contacts.length()>0){
                    for (int i=0;i<contacts.length();i++){
                        JSONObject contact = contacts.getJSONObject(i);
                        String uid = contact.getString("uid");
                        String userName = contact.getString("name_display");
                        int like = contact.getInt("like");
                        int disLike = contact.getInt("dislike");
                        FriendUserInfo info = friendHashMap.get(uid);
                        // Sent requests never override an earlier record. A uid that appears in
                        // both "request" and "request_sent" stays type 2, and only uids not yet
                        // seen become type 1.
                        if(info==null){
                            info = new FriendUserInfo();
                            info.setUId(uid);
                            info.setDisplayname(userName);
                            info.setLikeCount(like);
                            info.setDisLikeCount(disLike);
                            info.setWhatsup("");
                            info.setRegion("");
                            info.setFriendType(1);
                            info.setRemove(false);
                            info.setBlock(false);
                            info.setIsscreenshot(0);
                            info.setIsshareprofile(0);
                            friendHashMap.put(uid,info);
                        }
                    }
                }
            }
            // With no records at all the task returns 1 and leaves the database and the adapter as
            // they were.
            if(friendHashMap.isEmpty()){
                return 1;
            }else{
                // HashMap iteration order is unspecified, so the list order does not follow the
                // response.
                for(String key : friendHashMap.keySet()){
                    FriendUserInfo info = friendHashMap.get(key);
                    friendInfos.add(info);
                }
                // The friend table is fully replaced, type 1 records included, before those
                // records are taken out of the displayed list.
                MainActivity._instance.dbManager.deleteAllFriendInfo();
                MainActivity._instance.dbManager.insertFriendUser(friendInfos);
                // 보낸 친구 요청(type 1)은 DB에만 저장하고 목록에서는 제외
                for (int i=friendInfos.size()-1;i>=0;i--){
                    // Walking from the end keeps the loop correct, because remove(i) only shifts
                    // elements that were already visited.
                    FriendUserInfo info = friendInfos.get(i);
                    if(info.getFriendType()==1){
                        friendInfos.remove(i);
                    }
                }
                friendHashMap.clear();
                return 0;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
            return -1;
        }
        return -1;
    }

    @Override
    protected void onPostExecute(Integer response) {
        super.onPostExecute(response);
        if(MainActivity._instance==null){
            return;
        }
        try {
            // The block list is updated before the response code is checked, so it changes even
            // when the friend list is empty or failed to parse.
            if (blockUids != null) {
                MainActivity._instance.blockUidList.clear();
                MainActivity._instance.blockUidList.addAll(blockUids);
            }
            Intent intent = new Intent("com.zalleria.alozh.response.onreceive");
            // The broadcast reports success for every code, including 1 and -1.
            intent.putExtra("success", true);
            intent.putExtra("request", "friendlist");
            intent.putExtra("reload", false);
            if (response == 0) {
                MainActivity._instance.friendArrayAdapter.setUserInfoList(friendInfos);
                LinearLayout noview = (LinearLayout) MainActivity._instance.friendLayout.findViewById(R.id.emptyfriendview);
                LinearLayout listview = (LinearLayout) MainActivity._instance.friendLayout.findViewById(R.id.listfriendview);
                if (MainActivity._instance.friendArrayAdapter.getAllCount() > 0) {
                    noview.setVisibility(View.GONE);
                    listview.setVisibility(View.VISIBLE);
                } else {
                    noview.setVisibility(View.VISIBLE);
                    listview.setVisibility(View.GONE);
                }
            } else if (response == 1) {
                //empty
            } else {
                if (MainActivity._instance == null) {
                    return;
                }
                // On -1 the adapter is filled with the list loaded from the activity's database,
                // so a failed parse still shows the stored friends.
                ArrayList<FriendUserInfo> localFriendinfos = MainActivity._instance.loadDBFriendList();
                MainActivity._instance.friendArrayAdapter.setUserInfoList(localFriendinfos);
                LinearLayout noview = (LinearLayout) MainActivity._instance.friendLayout.findViewById(R.id.emptyfriendview);
                LinearLayout listview = (LinearLayout) MainActivity._instance.friendLayout.findViewById(R.id.listfriendview);
                if (MainActivity._instance.friendArrayAdapter.getAllCount() > 0) {
                    noview.setVisibility(View.GONE);
                    listview.setVisibility(View.VISIBLE);
                } else {
                    noview.setVisibility(View.VISIBLE);
                    listview.setVisibility(View.GONE);
                }
            }
            // Sent through the application object when that is set, else through the activity.
            if (CommonUtil.mApps != null) {
                CommonUtil.mApps.sendBroadcast(intent);
            } else {
                if (MainActivity._instance != null) {
                    MainActivity._instance.sendBroadcast(intent);
                }
            }
        }catch(OutOfMemoryError e) {
            e.printStackTrace();
        }catch (NullPointerException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
