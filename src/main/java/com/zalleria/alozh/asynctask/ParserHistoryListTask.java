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
 * Parses a history list page (params[0], the whole reply) into HistoryInfo items and shows them.
 * params[1] is the request: "gethistorylist", "gethistorylist_top" or "gethistorylist_bottom".
 * It returns 0 when items were parsed, 1 when the page was empty, -100 when cancelled, and -1 on
 * error or when there is no activity.
 */
public class ParserHistoryListTask extends AsyncTask<String, Void, Integer> {
    ArrayList<HistoryInfo> historyInfos = new ArrayList<HistoryInfo>();
    String request;

    @Override
    protected Integer doInBackground(String... params) {
        try {
            request = params[1];
            if(MainActivity._instance==null){
                return -1;
            }
            // Same envelope as the announcement list: "list" entries with tid, timestamp (ms),
            // type and the entry's "object". Fields the object lacks keep their defaults, and the
            // strings the adapter compares default to "".
            JSONObject jsonObject = new JSONObject(params[0]);
            JSONArray jsonArray = jsonObject.getJSONArray("list");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject entry = jsonArray.getJSONObject(i);
                JSONObject object = entry.getJSONObject("object");
                HistoryInfo history = new HistoryInfo();
                history.setTid(entry.getString("tid"));
                history.setTimestamp(entry.getLong("timestamp"));
                history.setType(entry.getString("type"));
                history.setUid(object.optString("uid", null));
                history.setDisplay_name(object.optString("display_name", null));
                history.setDoAction(object.optString("do"));
                history.setLike_dislike_type(object.optString("like_dislike_type"));
                history.setStar(object.optInt("star"));
                history.setSuccess(object.optBoolean("success"));
                history.setDirectCode(object.optString("direct_code"));
                history.setWhatsup(object.optString("whatsup"));
                history.setLikeCount(object.optInt("like"));
                history.setDisLikeCount(object.optInt("dislike"));
                history.setMessage(object.optString("message"));
                history.setUrl(object.optString("url"));
                // The region reads "city, country", or whichever of the two is there.
                String city = object.optString("city");
                String country = object.optString("country");
                history.setCity(city);
                history.setCountry(country);
                if (city.length() > 0 && country.length() > 0) {
                    history.setRegion(city + ", " + country);
                } else {
                    history.setRegion(city.length() > 0 ? city : country);
                }
                historyInfos.add(history);
                if(isCancelled()){
                    return -100;
                }
            }
            return (historyInfos.size()>0)?0:1;
        } catch (JSONException e) {
            e.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    protected void onPostExecute(Integer response) {
        super.onPostExecute(response);
        if(MainActivity._instance==null){
            return;
        }
        if(response==0 || response==1){
            MainActivity._instance.isHistoryLoad = true;
            if(response==0){
                // false records each tid and its timestamp, which the top and bottom paging read.
                MainActivity._instance.historyV2ArrayAdapter.addHistoryInfo(historyInfos,false);
                LinearLayout nohistotyview = (LinearLayout)MainActivity._instance.historyLayout.findViewById(R.id.emptyhistoryview);
                LinearLayout listhistoryview = (LinearLayout)MainActivity._instance.historyLayout.findViewById(R.id.listhistoryview);
                if(MainActivity._instance.historyV2ArrayAdapter.getAllCount()>0){
                    nohistotyview.setVisibility(View.GONE);
                    listhistoryview.setVisibility(View.VISIBLE);
                }else{
                    nohistotyview.setVisibility(View.VISIBLE);
                    listhistoryview.setVisibility(View.GONE);
                }
                UIRefreshManager.refreshHistoryListCount();
            }else if(request.equals("gethistorylist_bottom")){
                // No older entries are left, so scrolling stops asking for them.
                MainActivity._instance.isOldHistoryList = false;
            }
            // The spinner and the overlay were shown before the request. On failure
            // ResponseReceiver clears them.
            if(MainActivity._instance.mHistoryRefreshLayout != null){
                MainActivity._instance.mHistoryRefreshLayout.setRefreshing(false);
            }
            MainActivity._instance.loadingLayout.setVisibility(View.GONE);
        }else if(response==-100){
            //cancelled
        }else{
            Intent intent = new Intent("com.zalleria.alozh.response.onreceive");
            intent.putExtra("request",request);
            intent.putExtra("success",false);
            intent.putExtra("error","error");
            if(CommonUtil.mApps!=null){
                CommonUtil.mApps.sendBroadcast(intent);
            }else{
                MainActivity._instance.sendBroadcast(intent);
            }
        }
    }
}
