/*
 * Holds the option lists for region, gender, age and language filters, plus groups of interest
 * strings, and records which options are checked. Each list is created on first use by its getter,
 * so getRegion, getGender, getAge and getLanguage never return null. Gender and age act as
 * single-choice lists. Region and language mix exclusive entries (type global, and for region also
 * local) with multi-choice entries. The set...Info methods keep that rule, and the get...Info
 * methods turn the checked entries into a string. getInterestList returns a shuffled copy of a
 * randomly picked interest group.
 */
package com.zalleria.alozh.model;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParamListInfo {
	private List<ParamInfo> region;
	private List<ParamInfo> gender;
	private List<ParamInfo> age;
	private List<ParamInfo> language;
	private List<List<String>> interests;
	/**
	 * Index of the interest group picked last; -1 means no group has been picked yet.
	 */
	private int selectedInterestIndex = -1;
		
	public List<ParamInfo> getRegion() {
		if ( region == null )
			region = new ArrayList<ParamInfo>();
		return region;
	}
	
	/**
	 * Returns null rather than an empty list when no region is checked, so callers must test for
	 * null.
	 */
	public List<ParamInfo> getCheckedRegion()
	{
	    List<ParamInfo> list = null; 
        for ( ParamInfo param : getRegion() )
        {
            if ( param.isCheck() )
            {
                if ( list == null )
                    list = new ArrayList<ParamInfo>();
                list.add(param);
            }
        }
        return list;
	}

	public void setRegion(List<ParamInfo> region) {
		this.region = region;
	}
	
	public void addRegionInfo(String display, String value, String type, boolean check) {
		getRegion().add(new ParamInfo(display, value, type, check) );
	}

	/**
	 * Each region value must be a JSON object string with a type member. A checked entry whose
	 * type contains global or local returns its raw value as soon as the loop reaches it, and any
	 * values merged before that point are dropped. For every other checked entry, the value member
	 * is parsed as a JSON array and its elements are merged; two such entries holding ["a","b"]
	 * and ["c"] give {"type":"include","value":["a","b","c"]}.
	 */
	public String getRegionInfo() {		
		if ( getRegion().size() == 0 )
			return "";
		
		try 
        {
	        JSONArray values = new JSONArray();
	        for ( ParamInfo region : getRegion() )
	        {
	            JSONObject info = new JSONObject(region.getValue());
	            String type = info.getString("type");
	            // This type comes from the JSON inside the value, not from ParamInfo.getType(),
	            // and it is matched by substring.
	            if ( type.contains("global") )
	            {
	                if ( region.isCheck() )
	                    return region.getValue();
	            }
	            else if ( type.contains("local") )
	            {
	                if ( region.isCheck() )
	                    return region.getValue();
	            }
	            else
                {
	                if ( region.isCheck() )
	                {
	                    JSONArray value = new JSONArray(info.getString("value"));
	                    if ( value != null && value.length() > 0)
	                    {
	                        for ( int i = 0; i < value.length(); i++)
	                            values.put(value.get(i));
	                    }
	                }
                }                
	        }
	        if ( values.length() > 0) {
	            JSONObject info = new JSONObject();
	            info.put("type", "include");
	            info.put("value", values);
	            return info.toString();
	        }
        }
        catch (Exception e) 
        {
            // Any parse error, such as a value that is not JSON or lacks a type, abandons the
            // whole result and gives the empty string.
            e.printStackTrace();
        }
		
		return "";
	}
	
	/**
	 * Applies a tap at pos. Entries typed global or local act like radio buttons: the one at pos
	 * is checked and every other one is unchecked on each call. Other entries toggle when tapped
	 * and are cleared when a global or local entry is picked. Example with [global, local, A, B]
	 * and global checked: setRegionInfo(2) unchecks global and local and checks A, and a later
	 * setRegionInfo(0) checks global and clears A and B.
	 */
	public void setRegionInfo(int pos) {
		if ( getRegion().size() == 0 )
			return;

		boolean isOtherSelection = false;
		for ( int i = 0; i < getRegion().size(); i++ )
		{
		    ParamInfo info = getRegion().get(i); 
		    // getType() is called on every entry, so each region entry must carry a non-null type.
		    if ( info.getType().equals("global") || info.getType().equals("local") )
		    {
		        if ( i == pos )
		        {
		            info.setCheck(true);
		            isOtherSelection = true;
		        }
		        else
		        {
		            info.setCheck(false);
		        }
		        continue;
		    }
		    			
		    if ( i == pos )
		    {
		        if ( info.isCheck() )
		            info.setCheck(false);
		        else
		            info.setCheck(true);
		    }
		    else
		    {
		        // The flag is raised only when the loop reaches pos, so only multi-choice entries
		        // listed after the picked global or local entry are cleared here.
		        if ( isOtherSelection )
		        {
		            info.setCheck(false);
		        }
		    }
		}
		// If the tap left nothing checked, for example by toggling off the last checked entry, the
		// first global entry is checked again; with no global entry, nothing stays checked.
		boolean isChecked = false; 
        for ( int i = 0; i < getRegion().size(); i++ )
        {
            ParamInfo info = getRegion().get(i);
            if ( info.isCheck() )
            {
                isChecked = true;
                break;
            }
        }	
        if ( isChecked == false )
        {
            for ( int i = 0; i < getRegion().size(); i++ )
            {
                ParamInfo info = getRegion().get(i);
                if ( info.getType().equals("global") )
                {
                    info.setCheck(true);
                    break;
                }
            }
        }
	}
	
	/**
	 * Unchecks only the entry at pos, and a pos outside the list changes nothing. There is no
	 * fallback to a global entry, so this can leave no region checked.
	 */
	public void setRegionUnSelect(int pos) {
	    if ( getRegion().size() == 0 )
            return;
	    for ( int i = 0; i < getRegion().size(); i++ )
        {
	        ParamInfo info = getRegion().get(i);
            if ( info != null )
            {
                if ( i == pos )
                {
                    info.setCheck(false);
                }
            }
        }
	}
	
	public List<ParamInfo> getGender() {
		if ( gender == null )
			gender = new ArrayList<ParamInfo>();
		return gender;
	}
	
	/**
	 * Like getCheckedRegion, returns null instead of an empty list when nothing is checked.
	 */
	public List<ParamInfo> getCheckedGender()
    {
        List<ParamInfo> list = null; 
        for ( ParamInfo param : getGender() )
        {
            if ( param.isCheck() )
            {
                if ( list == null )
                    list = new ArrayList<ParamInfo>();
                list.add(param);
            }
        }
        return list;
    }

	public void setGender(List<ParamInfo> gender) {
		this.gender = gender;
	}
	
	public void addGenderInfo(String display, String value, boolean check) {
		getGender().add(new ParamInfo(display, value, check) );
	}

	/**
	 * Returns the value of the first checked gender in list order, or the empty string when none
	 * is checked.
	 */
	public String getGenderInfo() {
		if ( getGender().size() == 0 )
			return "";
		
		for ( ParamInfo info : getGender() )
		{
		    if ( info.isCheck() )
		        return info.getValue();
		}		
		return "";
	}
	
	/**
	 * Single choice: checks only pos and unchecks the rest, so a pos outside the list leaves every
	 * gender unchecked.
	 */
	public void setGenderInfo(int pos) {
		if ( getGender().size() == 0 )
			return;
		
		
        for ( int i = 0; i < getGender().size(); i++ )
        {
            ParamInfo info = getGender().get(i);
            if ( i == pos )
                info.setCheck(true);
            else
                info.setCheck(false);
        }        
	}
	
	public List<ParamInfo> getAge() {
		if ( age == null )
			age = new ArrayList<ParamInfo>();
		return age;
	}
	
	/**
	 * Returns null when no age is checked.
	 */
	public List<ParamInfo> getCheckedAge()
    {
        List<ParamInfo> list = null; 
        for ( ParamInfo param : getAge() )
        {
            if ( param.isCheck() )
            {
                if ( list == null )
                    list = new ArrayList<ParamInfo>();
                list.add(param);
            }
        }
        return list;
    }

	public void setAge(List<ParamInfo> age) {
		this.age = age;
	}
	
	public void addAgeInfo(String display, String value, boolean check) {
		getAge().add(new ParamInfo(display, value, check) );
	}

	public String getAgeInfo() {
		if ( getAge().size() == 0 )
			return "";
		
		for ( ParamInfo info : getAge() )
        {
            if ( info.isCheck() )
                return info.getValue();
        }       		
		return "";
	}
	
	/**
	 * Single choice like setGenderInfo; a pos outside the list unchecks every age.
	 */
	public void setAgeInfo(int pos) {
		if ( getAge().size() == 0 )
			return;
		
        for ( int i = 0; i < getAge().size(); i++ )
        {
            ParamInfo info = getAge().get(i);
            if ( i == pos )
                info.setCheck(true);
            else
                info.setCheck(false);
        }        
	}
	
	public List<ParamInfo> getLanguage() {
		if ( language == null )
			language = new ArrayList<ParamInfo>();
		return language;
	}
	
	/**
	 * Reads the field directly, so it returns null without creating the list; it also returns null
	 * when nothing is checked.
	 */
	public List<ParamInfo> getCheckedLanguage()
	{
	    if ( language == null || language.size() == 0 )
            return null;	    
	    
	    List<ParamInfo> list = null; 
	    // If the list changes while it is being walked, the trace is printed and the entries
	    // collected so far are returned.
	    try {
            for ( ParamInfo param : language )
            {
                if ( param.isCheck() )
                {
                    if ( list == null )
                        list = new ArrayList<ParamInfo>();
                    list.add(param);
                }
            }        
            
            return list;
	    }
	    catch (ConcurrentModificationException e)
	    {
	        e.printStackTrace();
	    }
	    catch (Exception e)
	    {
	        e.printStackTrace();
	    }
	    
	    return list;	    

	}

	public void setLanguage(List<ParamInfo> language) {
		this.language = language;
	}
	
	public void addLanguageInfo(String display, String value, String type, boolean check) {
		getLanguage().add(new ParamInfo(display, value, type, check) );
	}

	/**
	 * Works like getRegionInfo, except that only a checked entry whose JSON type contains global
	 * is returned as is. Every other checked entry, local included, has its value array merged
	 * into the include object.
	 */
	public String getLanguageInfo() {
		if ( getLanguage().size() == 0 )
			return "";
			
		try {
		    JSONArray values = new JSONArray();
	        for ( ParamInfo language : getLanguage() )
	        {
	            JSONObject info = new JSONObject(language.getValue());
	            String type = info.getString("type");
	            if ( type.contains("global") )
	            {
	                if ( language.isCheck() )
	                    return language.getValue();
	            }		            
	            else
	            {
	                if ( language.isCheck() )
	                {
                        JSONArray value = new JSONArray(info.getString("value"));
                        if ( value != null && value.length() > 0)
                        {
                            for ( int i = 0; i < value.length(); i++)
                                values.put(value.get(i));
                        }
	                }
	            }	                
	        }
	        if ( values.length() > 0) {
	            JSONObject info = new JSONObject();
	            info.put("type", "include");
	            info.put("value", values);
	            return info.toString();
	        }
	        
        } catch (Exception e) {
            e.printStackTrace();
        }
		
		return "";
	}
	
	/**
	 * Same tap rules as setRegionInfo, but only entries typed global are exclusive and all others
	 * toggle. When nothing is left checked, the first global entry is checked again.
	 */
	public void setLanguageInfo(int pos) {
		if ( getLanguage().size() == 0 )
			return;
		
        boolean isOtherSelection = false;
        for ( int i = 0; i < getLanguage().size(); i++ )
        {
            ParamInfo info = getLanguage().get(i);
            if ( info.getType().equals("global") )
            {
                if ( i == pos )
                {
                    info.setCheck(true);
                    isOtherSelection = true;
                }
                else
                {
                    info.setCheck(false);
                }
                continue;
            }
            
            if ( i == pos )
            {
                if ( info.isCheck() )
                    info.setCheck(false);
                else
                    info.setCheck(true);
            }
            else
            {
                if ( isOtherSelection )
                {
                    info.setCheck(false);
                }
            }
        }     
        
        boolean isChecked = false; 
        for ( int i = 0; i < getLanguage().size(); i++ )
        {
            ParamInfo info = getLanguage().get(i);
            if ( info.isCheck() )
            {
                isChecked = true;
                break;
            }
        }     
        
        if ( isChecked == false )
        {
            for ( int i = 0; i < getLanguage().size(); i++ )
            {
                ParamInfo info = getLanguage().get(i);
                if ( info.getType().equals("global") )
                {
                    info.setCheck(true);
                    break;
                }
            }
        }
        
	}
	
	/**
	 * Unchecks only the entry at pos, with no fallback, so it can leave no language checked.
	 */
	public void setLanguageUnSelect(int pos) {
        if ( getLanguage().size() == 0 )
            return;
        for ( int i = 0; i < getLanguage().size(); i++ )
        {
            ParamInfo info = getLanguage().get(i);
            if ( info != null )
            {
                if ( i == pos )
                {
                    info.setCheck(false);
                }
            }
        }
    }
	
	/**
	 * Hands out the live outer list, created on first use, so callers fill the interest groups
	 * through it.
	 */
	public List<List<String>> getInterestInfo() {
		if ( interests == null )
			interests = new ArrayList<List<String>>();
		return interests;
	}
	
	/**
	 * Returns null when there are no groups. Otherwise it picks a group at random and, once a
	 * group has been picked before, redraws until the pick differs from the last one. It returns a
	 * shuffled copy, so the stored group keeps its order. The cast requires each stored group to
	 * be an ArrayList.
	 */
	public ArrayList<String> getInterestList() {
        
        if (( interests == null ) || ( interests.size() == 0 ))
            return null;
        
        ArrayList<String> selectedList = null;
        if ( interests.size() == 1 )
        {
            selectedList = shuffleStrings((ArrayList<String>) interests.get(0));
        }
        else
        {
            int randomNum = 0;
            if ( selectedInterestIndex != -1 )
            {
                Random rand = new Random();
                do {
                    randomNum = rand.nextInt(interests.size());                        
                } while(selectedInterestIndex == randomNum);
                
                selectedInterestIndex = randomNum;
            }
            else
            {
                // The first pick has no earlier index to avoid, so any group may come out.
                randomNum = (int) new Random().nextInt(interests.size());
                
                selectedInterestIndex = randomNum;
            }
        
            selectedList = shuffleStrings((ArrayList<String>) interests.get(selectedInterestIndex));
        }
        
        return selectedList;
        
    }    

    /**
     * Moves the strings one at a time out of a working copy, drawing a random remaining index at
     * each step, which gives every order the same chance. For [a, b, c], drawing 1, then 0, then 0
     * gives [b, a, c]. An empty input returns null, not an empty list.
     */
    private ArrayList<String> shuffleStrings(ArrayList<String> items) {

        ArrayList<String> inFile = new ArrayList<String>();
        
        // Copy the items into a working list
        for (String item : items) {
            inFile.add(item.toString());
        }
        // Shuffle the ArrayList and store the result
        ArrayList<String> shuffledList = null;
        
        if ( inFile != null && inFile.size() != 0 )
        {
            if ( inFile.size() == 1 )
            {
                shuffledList = new ArrayList<String>();
                shuffledList.add(inFile.get(0).toString());
            }
            else
            {
                shuffledList = new ArrayList<String>();
                Random rand = new Random();
                while (inFile.size() > 0)
                {
                    int randomNum = rand.nextInt(inFile.size());
                    shuffledList.add(inFile.get(randomNum).toString());
                    inFile.remove(randomNum);
                }
            }
        }
        return shuffledList;
    }
	
	public void clearRegionInfo()
	{
	    if ( region != null )
	    {
	        region.clear();
	    }
	}
	
	public void clearGenderInfo()
    {
        if ( gender != null )
        {
        	gender.clear();
        }
    }
	
	public void clearAgeInfo()
    {
        if ( age != null )
        {
            age.clear();
        }
    }
	
	public void clearLanguageInfo()
    {
        if ( language != null )
        {
            language.clear();
        }
    }
	
	/**
	 * Each inner group is emptied before the outer list, so any group reached earlier through
	 * getInterestInfo is emptied as well.
	 */
	public void clearInterestInfo()
    {
        if ( interests != null )
        {
            for( List<String> list : interests )
            {
                list.clear();
            }
            interests.clear();
        }
    }
	
	/**
	 * Empties every option list and interest group but leaves selectedInterestIndex as it is, so
	 * after the groups are refilled the next pick still avoids that index.
	 */
	public void clear()
	{
	    clearRegionInfo();
	    clearGenderInfo();
	    clearAgeInfo();
	    clearLanguageInfo();
	    
	    clearInterestInfo();
	}
	
}
