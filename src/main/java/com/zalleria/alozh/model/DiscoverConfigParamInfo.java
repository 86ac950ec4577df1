/*
 * Pairs a discovery filter category from TypeParam with a name string; the constructor sets both,
 * and setters can replace either one.
 */
package com.zalleria.alozh.model;

public class DiscoverConfigParamInfo {
	
	public enum TypeParam{
		GENDER,
		REGION,
		AGE,
		LANGUAGE,
		INTEREST
	}; // 성별, 지역, 연령, 언어, 흥미
	
	public DiscoverConfigParamInfo(TypeParam type, String name) {
		this.type = type;
		this.name = name;
	}
	
	///////////////////////
	//
    // getters and setters
	//
	///////////////////////
	
	public TypeParam getType() {
		return type;
	}

	public void setType(TypeParam type) {
		this.type = type;
		
	}

	public String getName() {
		return name;
		
	}

	public void setName(String name) {
		this.name = name;
	}
	
	// property
	TypeParam type;
	String name;
}
