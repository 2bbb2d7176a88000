/*
 * Keeps session and account values as strings in one private SharedPreferences file, with a named
 * setter and getter per key plus hasKey, removeKey, getValue and setValue for any key. Every write
 * calls commit(), which returns only after the change is saved, so a read right after a setter
 * sees the new value. Named getters return an empty string for a missing key, while getValue
 * returns null. Key spellings are case-sensitive and mixed in style, such as "DistName" beside
 * "memberName", so generic calls must match them exactly.
 */
package com.brinelio;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
    /**
     * Set once in the constructor and used by every getter and setter.
     */
    SharedPreferences preferences;

    public PreferenceStore(Context context) {
        // All instances open the same named file, so every store sees the
        // same values.
        preferences = context.getSharedPreferences("mRecharge", Context.MODE_PRIVATE);
    }
    public void setMobile(String mobile){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("mobile",mobile);
        // commit() blocks until the write finishes, so calling setters on the main thread does
        // disk work there.
        editor.commit();
    }
    public void setUniqueCode(String code){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("uniqueCode",code);
        editor.commit();
    }
    public void setDistNumber(String distNumber){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("DistNumber",distNumber);
        editor.commit();
    }
    public void setDistName(String distName){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("DistName",distName);
        editor.commit();
    }
    public void setImei(String imei){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("imei",imei);
        editor.commit();
    }
    public void setUniqueToken(String uniqueToken){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("uniqueToken",uniqueToken);
        editor.commit();
    }
    public void setMemberId(String memberId){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("memberId",memberId);
        editor.commit();
    }
    public void setMemberCode(String memberCode){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("memberCode",memberCode);
        editor.commit();
    }
    public void setServerUrl(String serverUrl){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("serverUrl",serverUrl);
        editor.commit();
    }
    public void setType(String type){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("type",type);
        editor.commit();
    }
    public void setMemberName(String memberName){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("memberName",memberName);
        editor.commit();
    }
    public void setBalance(String balance){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("balance",balance);
        editor.commit();
    }
    public void setLockAmount(String lockAmount) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("LockAmount", lockAmount);
        editor.commit();
    }
    public void setCompanyName(String companyName){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("companyName", companyName);
        editor.commit();
    }

    public void setNotice(String notice){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("notice", notice);
        editor.commit();
    }

    public void setDmtBalance(String dmtBalance){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("DmtBalance", dmtBalance);
        editor.commit();
    }
    public void setFbToken(String token){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("FbToken", token);
        editor.commit();
    }

    public void setMemberType(String memberType){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("memberType",memberType);
        editor.commit();
    }
    /**
     * Returns true even when the stored value is an empty string, which the named getters cannot
     * tell apart from a missing key.
     */
    public boolean hasKey(String key){
        return preferences.contains(key);
    }

    /**
     * After removal the named getter for that key returns "" again and getValue returns null.
     */
    public void removeKey(String key){
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.commit();
    }
    public String getAlert() {
        return preferences.getString("alert", "");
    }

    public String getBalance() {
        return preferences.getString("balance", "");
    }

    public String getCompanyName(){
        return preferences.getString("companyName", "");
    }
    public String getDistName() {
        return preferences.getString("DistName", "");
    }
    public String getDistNumber() {
        return preferences.getString("DistNumber", "");
    }
    public String getDmtBalance(){
        return preferences.getString("DmtBalance", "");
    }
    public String getFbToken(){
        return preferences.getString("FbToken", "");
    }

    public String getImei() {
        return preferences.getString("imei", "");
    }
    /**
     * No named setter writes "logoUrl", so the value can only arrive through setValue.
     */
    public String getLogoUrl(){
        return preferences.getString("logoUrl", "");
    }

    public String getMemberCode() {
        return preferences.getString("memberCode", "");
    }

    public String getMemberId() {
        return preferences.getString("memberId", "");
    }

    public String getMemberName() {
        return preferences.getString("memberName", "");
    }
    public String getMemberType() {
        return preferences.getString("memberType", "");
    }

    public String getMobile() {
        return preferences.getString("mobile", "");
    }
    public String getNotice() {
        return preferences.getString("notice", "");
    }

    /**
     * Unlike the named getters, a missing key yields null here.
     */
    public String getValue(String key) {
        return preferences.getString(key,null);
    }


    public String getServerUrl() {
        return preferences.getString("serverUrl", "");
    }

    public String getType() {
        return preferences.getString("type", "");
    }

    public String getUniqueToken() {
        return preferences.getString("uniqueToken", "");
    }

    public String getUniqueCode() {
        return preferences.getString("uniqueCode", "");
    }

    /**
     * Writes under any key, including those the named setters use, so setValue("balance", x)
     * stores the same entry as setBalance(x).
     */
    public void setValue(String key,String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }


    /**
     * "user_pin" and "user_choose" have no named getters, so they are read back through getValue.
     */
    public void setUserPin(String pin) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("user_pin", pin);
        editor.commit();
    }
    public void setUserChoose(String choice) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("user_choose", choice);
        editor.commit();
    }
    public void setAlert(String message) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("alert", message);
        editor.commit();
    }


}
