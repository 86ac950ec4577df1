/*
 * Keeps groups of interest recommendations and hands out one whole group at a time at random,
 * never the same group twice in a row when more than one exists. clear resets the request time and
 * empties every group.
 */
package com.zalleria.alozh.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class InterestRecommendListInfo {
    private List<List<InterestInfo>> recommendGroups = new ArrayList<List<InterestInfo>>();
    public long reuqestTime = 0;
    private int currentIndex = -1;
    
    public ArrayList<InterestInfo> getRecommendListInfo() {
        if (recommendGroups.size() == 0) {
            return null;
        } else if (recommendGroups.size() > 1) {
            Random rand = new Random();
            int randomNum = 0;
            
            do {
                randomNum = rand.nextInt(recommendGroups.size());                
            } while(currentIndex == randomNum);
            currentIndex = randomNum;
                
        } else {
            currentIndex = 0;
        }
        
        return (ArrayList<InterestInfo>) recommendGroups.get(currentIndex);
    }
    
    public void clear()
    {
        reuqestTime = 0;
        if (recommendGroups.size() > 0)
        {
            int idx = recommendGroups.size() - 1;
            while(idx >= 0)
            {
                List<InterestInfo> list = recommendGroups.get(idx);
                list.clear();
                idx--;
            }
            recommendGroups.clear();
        }
    }
}
