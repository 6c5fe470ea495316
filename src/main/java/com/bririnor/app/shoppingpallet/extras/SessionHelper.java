package com.bririnor.app.shoppingpallet.extras;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionHelper {

    private final SharedPreferences pref;

    private SessionHelper(Context context) {
        pref = context.getSharedPreferences("shop_session", Context.MODE_PRIVATE);
    }

    public static SessionHelper getInstance(Context context) {
        return new SessionHelper(context.getApplicationContext());
    }

    private void put(String key, String value) {
        pref.edit().putString(key, value).commit();
    }

    public String getData(String key) {
        return pref.getString(key, "");
    }

    public void createCategorySession(String data) {
        put("category_string", data);
    }

    public void createCartSession(String data) {
        put("cart_detail", data);
    }

    public void createFavSession(String data) {
        put("fav_detail", data);
    }

    public void createGCMDRegisteridSession(String data) {
        put("gcm_registration_id", data);
    }

    public void createLoginSession(String customerInfo, String customerId) {
        pref.edit().putString("customer_info", customerInfo).putString("customer_id", customerId).commit();
    }

    public boolean isLoggedIn() {
        return !getData("customer_id").equals("");
    }

    public boolean checkLogin() {
        return isLoggedIn();
    }

    public void logoutUser() {
        pref.edit().remove("customer_info").remove("customer_id").commit();
    }
}
