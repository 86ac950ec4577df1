/*
 * Plain holder for login profile data: two ages as numbers, and gender, birthday, email, names,
 * realm and two identifiers as strings. It has no logic, and each field is reached through its own
 * getter and setter.
 */
package com.zalleria.alozh.model;

public class LoginInfo {
    /**
     * age and age_min default to 0 when never set, which cannot be told apart from an explicit
     * zero.
     */
    private int age;
    /**
     * The snake_case field names carry over into the accessor names (getAge_min, getFirst_name,
     * getLast_name), so code that matches properties by accessor name sees them in that form.
     */
    private int age_min;
    private String gender;
    private String birthday;
    private String email;
    private String first_name;
    private String last_name;
    private String name;
    private String realm;
    private String id;
    private String uid;
    
    public int getAge() {
        return age;
    }
    public void setAge(int age) {
        this.age = age;
    }
    public int getAge_min() {
        return age_min;
    }
    public void setAge_min(int age_min) {
        this.age_min = age_min;
    }
    public String getGender() {
        return gender;
    }
    public void setGender(String gender) {
        this.gender = gender;
    }
    public String getBirthday() {
        return birthday;
    }
    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }
    public String getEmail() {
        return email;
    }
    public void setEmail(String email) {
        this.email = email;
    }
    public String getFirst_name() {
        return first_name;
    }
    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }
    public String getLast_name() {
        return last_name;
    }
    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getRealm() {
        return realm;
    }
    public void setRealm(String realm) {
        this.realm = realm;
    }
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getUid() {
        return uid;
    }
    public void setUid(String uid) {
        this.uid = uid;
    }
    
    
}
