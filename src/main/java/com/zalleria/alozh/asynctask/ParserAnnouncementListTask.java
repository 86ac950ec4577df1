/*
 * Turns an announcement list response into history entries off the UI thread. On success it adds
 * them to MainActivity's history adapter and switches between the empty view and the list view.
 * doInBackground fills the announcementInfos field, and onPostExecute reads it afterwards on the
 * UI thread. Failure codes lead to an error broadcast instead.
 */
package com.zalleria.alozh.asynctask;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;

import com.zalleria.alozh.MainActivity;
import com.zalleria.alozh.R;
import com.zalleria.alozh.manager.UIRefreshManager;
import com.zalleria.alozh.model.HistoryInfo;
import com.zalleria.alozh.util.CommonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the announcement list JSON into HistoryInfo items for the history adapter. It returns 0
 * when items were parsed, 1 when the list was empty, -100 when cancelled, and -1 on error or when
 * there is no activity.
 */
public class ParserAnnouncementListTask extends AsyncTask<String, Void, Integer> {
    /**
     * Collects every parsed entry, including those whose type is not announcement.
     */
    ArrayList<HistoryInfo> announcementInfos = new ArrayList<HistoryInfo>();
    @Override
    protected Integer doInBackground(String... params) {
        try {
            if(MainActivity._instance==null){
                return -1;
            }
            // getJSONArray throws when "list" is missing. That exception ends in -1; an empty
            // array gives 1.
            JSONObject jsonObject = new JSONObject(params[0]);
            JSONArray jsonArray = jsonObject.getJSONArray("list");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject redictJSONObject = jsonArray.getJSONObject(i);
                    if(redictJSONObject!=null){
                        HistoryInfo historyV2 = new HistoryInfo();
                        // getString and getLong throw when a key is missing. One entry without
                        // tid, timestamp or type therefore ends the whole parse with -1, and
                        // nothing is shown.
                        String tid = redictJSONObject.getString("tid");
                        long timestamp = redictJSONObject.getLong("timestamp");
                        String type = redictJSONObject.getString("type");
                        historyV2.setTid(tid);
                        historyV2.setTimestamp(timestamp);
                        historyV2.setType(type);
                        // getJSONObject also throws when "object" is absent, so every entry needs
                        // it, even when its type is not announcement.
                        JSONObject object =  redictJSONObject.getJSONObject("object");
                        if(object!=null){
                            // Only type "announcement" is renamed to "announcement_public" and
                            // given a display name, a message and an optional url. Other types are
                            // kept with just tid, timestamp and type.
                            if(type.equals("announcement")){
                                historyV2.setType("announcement_public");
                                historyV2.setDisplay_name(object.getString("display_name"));
                                historyV2.setMessage(object.getString("message"));
                                if(object.has("url")){
                                    historyV2.setUrl(object.getString("url"));
                                }
                            }
                            announcementInfos.add(historyV2);
                        }
                    }
                    // Cancellation is checked after each entry, so a long list stops early with
                    // -100.
                    if(isCancelled()){
                        return -100;
                    }
                }
                return (announcementInfos.size()>0)?0:1;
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
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Integer response) {
        super.onPostExecute(response);
        if(MainActivity._instance!=null) {
            if(response==0){
                MainActivity._instance.historyV2ArrayAdapter.addHistoryInfo(announcementInfos,true);
                LinearLayout nohistotyview = (LinearLayout)MainActivity._instance.historyLayout.findViewById(R.id.emptyhistoryview);
                LinearLayout listhistoryview = (LinearLayout)MainActivity._instance.historyLayout.findViewById(R.id.listhistoryview);
                // The views follow the adapter's total count, not the size of this batch.
                if(MainActivity._instance.historyV2ArrayAdapter.getAllCount()>0){
                    nohistotyview.setVisibility(View.GONE);
                    listhistoryview.setVisibility(View.VISIBLE);
                }else{
                    nohistotyview.setVisibility(View.VISIBLE);
                    listhistoryview.setVisibility(View.GONE);
                }
                UIRefreshManager.refreshHistoryListCount();        }else if(response==1 || response==-100){
                //empty
            }else{
                // Codes other than 0, 1 and -100 broadcast a failed "announcement" response. It
                // goes through the application object when that is set, else through the activity.
                // Nothing is sent when the activity is gone, because of the outer check.
                Intent intent = new Intent("com.zalleria.alozh.response.onreceive");
                intent.putExtra("request","announcement");
                intent.putExtra("success",false);
                intent.putExtra("error","error");
                if(CommonUtil.mApps!=null){
                    CommonUtil.mApps.sendBroadcast(intent);
                }else{
                    if(MainActivity._instance!=null){
                        MainActivity._instance.sendBroadcast(intent);
                    }
                }
            }
        }
    }
}
