package com.brinelio;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wrapper over one preferences file. Each setter writes one string key. Each named getter returns
 * "" when the key is absent, so only hasKey tells unset from set-to-empty.
 */
public class PreferenceStore {
    SharedPreferences alert;

    public PreferenceStore(Context context) {
        // Mode 0 is MODE_PRIVATE. All instances open the same named file, so every store sees the
        // same values.
        alert = context.getSharedPreferences("mRecharge", 0);
    }
    public void setMobile(String mobile){
        SharedPreferences.Editor editor = alert.edit();
        editor.putString("mobile",mobile);
        // commit() writes synchronously and blocks the caller until the write finishes. Every
        // setter commits on its own, so setting several keys means several separate writes.
        editor.commit();
    }
    public void setUniqueCode(String code){
        SharedPreferences.Editor editor = alert.edit();
        editor.putString("uniqueCode",code);
        editor.commit();
    }
    public void setDistNumber(String code){
        SharedPreferences.Editor editor = alert.edit();
        // Keys are case-sensitive: "DistName", "DistNumber", "DmtBalance", "LockAmount" and
        // "FbToken" start with a capital, and the matching getter must use the identical string.
        editor.putString("DistNumber",code);
        editor.commit();
    }
    public void setDistName(String code){
        SharedPreferences.Editor editor = alert.edit();
        editor.putString("DistName",code);
        editor.commit();
    }
    public void setImei(String mobile){
        SharedPreferences.Editor editor = alert.edit();
        editor.putString("imei",mobile);
        editor.commit();
    }
    public void setUniqueToken(String mobile){
        SharedPreferences.Editor editor = alert.edit();
        editor.putString("uniqueToken",mobile);
        editor.commit();
    }
    public void setMemberId(String mobile){
        SharedPreferences.Editor editor = alert.edit();
        editor.putString("memberId",mobile);
        editor.commit();
    }
    public void setMemberCode(String mobile){
        SharedPreferences.Editor editor = alert.edit();
        editor.putString("memberCode",mobile);
        editor.commit();
    }
    public void setServerUrl(String mobile){
        SharedPreferences.Editor editor = alert.edit();
        editor.putString("serverUrl",mobile);
        editor.commit();
    }
    public void setType(String mobile){
        SharedPreferences.Editor editor = alert.edit();
        editor.putString("type",mobile);
        editor.commit();
    }
    public void setMemberName(String mobile){
        SharedPreferences.Editor editor = alert.edit();
        editor.putString("memberName",mobile);
        editor.commit();
    }
    public void setBalance(String mobile){
        SharedPreferences.Editor editor = alert.edit();
        editor.putString("balance",mobile);
        editor.commit();
    }
    public void setLockAmount(String str) {
        SharedPreferences.Editor editor = alert.edit();
        editor.putString("LockAmount", str);
        editor.commit();
    }
    public void setCompanyName(String str){
        SharedPreferences.Editor editor = alert.edit();
        editor.putString("companyName", str);
        editor.commit();
    }

    public void setNotice(String str){
        SharedPreferences.Editor editor = alert.edit();
        editor.putString("notice", str);
        editor.commit();
    }

    public void setDmtBalance(String str){
        SharedPreferences.Editor editor = alert.edit();
        editor.putString("DmtBalance", str);
        editor.commit();
    }
    public void setFbToken(String str){
        SharedPreferences.Editor editor = alert.edit();
        editor.putString("FbToken", str);
        editor.commit();
    }

    public void setMemberType(String mobile){
        SharedPreferences.Editor editor = alert.edit();
        editor.putString("memberType",mobile);
        editor.commit();
    }
    /**
     * The only way to tell a missing key from one stored as "", since the named getters return ""
     * for both.
     */
    public boolean hasKey(String key){
        return alert.contains(key);
    }

    /**
     * After removal the named getters return "" again and getValue returns null.
     */
    public void removeKey(String key){
        SharedPreferences.Editor editor = alert.edit();
        editor.remove(key);
        editor.commit();
    }
    public String getAlert() {
        return alert.getString("alert", "");
    }

    public String getBalance() {
        return alert.getString("balance", "");
    }

    public String getCompanyName(){
        return alert.getString("companyName", "");
    }
    public String getDistName() {
        return alert.getString("DistName", "");
    }
    public String getDistNumber() {
        return alert.getString("DistNumber", "");
    }
    public String getDmtBalance(){
        return alert.getString("DmtBalance", "");
    }
    public String getFbToken(){
        return alert.getString("FbToken", "");
    }

    public String getImei() {
        return alert.getString("imei", "");
    }
    /**
     * No named setter writes "logoUrl"; it can be stored with setValue("logoUrl", ...).
     */
    public String getLogoUrl(){
        return alert.getString("logoUrl", "");
    }

    public String getMemberCode() {
        return alert.getString("memberCode", "");
    }

    public String getMemberId() {
        return alert.getString("memberId", "");
    }

    public String getMemberName() {
        return alert.getString("memberName", "");
    }
    public String getMemberType() {
        return alert.getString("memberType", "");
    }

    public String getMobile() {
        return alert.getString("mobile", "");
    }
    public String getNotice() {
        return alert.getString("notice", "");
    }

    /**
     * Unlike the named getters, this returns null for a missing key, so callers must handle null.
     */
    public String getValue(String key) {
        return alert.getString(key,null);
    }


    public String getServerUrl() {
        return alert.getString("serverUrl", "");
    }

    public String getType() {
        return alert.getString("type", "");
    }

    public String getUniqueToken() {
        return alert.getString("uniqueToken", "");
    }

    public String getUniqueCode() {
        return alert.getString("uniqueCode", "");
    }

    /**
     * The key must match the literal used by a named getter, e.g. setValue("balance", "10") is
     * then returned by getBalance(). Passing a null value to putString removes the key.
     */
    public void setValue(String key,String value) {
        SharedPreferences.Editor editor = alert.edit();
        editor.putString(key, value);
        editor.commit();
    }


    /**
     * "user_pin" and "user_choose" have no named getter; getValue reads them and returns null
     * while unset.
     */
    public void setUserPin(String str) {
        SharedPreferences.Editor editor = alert.edit();
        editor.putString("user_pin", str);
        editor.commit();
    }
    public void setUserChoose(String str) {
        SharedPreferences.Editor editor = alert.edit();
        editor.putString("user_choose", str);
        editor.commit();
    }
    public void setAlert(String str) {
        SharedPreferences.Editor editor = alert.edit();
        editor.putString("alert", str);
        editor.commit();
    }


}
