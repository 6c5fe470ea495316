/*
 * Helpers used by the screens for form validation, connectivity checks, removing a JSON array
 * entry and loading images. Each validator takes a string or field and returns a boolean, and none
 * of them keeps state. All methods are static except setProfilePicture.
 */
package com.bririnor.app.shoppingpallet.extras;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import org.json.JSONArray;

public class Utils {

    /**
     * Returns false when there is no active network, and true only when the active network reports
     * it is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Trims before measuring, so a field holding only spaces counts as empty.
     */
    public static boolean isEmpty(EditText editText) {
        return editText.getText().toString().trim().length() == 0;
    }

    public static boolean emailValidator(String email) {
        return email.matches("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");
    }

    /**
     * Accepts exactly ten digits, optionally led by + and a 1 to 3 digit code or by a single 0.
     * "9123456780" and "+919123456780" pass; "98765" fails.
     */
    public static boolean iscontactvalid(String number) {
        return number.matches("(\\+\\d{1,3}|0)?\\d{10}");
    }

    /**
     * Checks only the length: "abc" fails and "secret9" passes.
     */
    public static boolean isValidPassword(String password) {
        return password.length() >= 6;
    }

    /**
     * Builds a new array holding every entry except the one at index, and leaves the input
     * untouched. An index outside 0..length-1 gives a full copy.
     */
    public static JSONArray remove(int index, JSONArray array) {
        JSONArray out = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            if (i != index) {
                out.put(array.opt(i));
            }
        }
        return out;
    }

    /**
     * A null or empty url sets the default image directly. Otherwise Picasso loads the url and
     * shows the default image both while loading and on error.
     */
    public void setProfilePicture(String url, ImageView view, Activity activity, int defaultImage) {
        if (url == null || url.length() == 0) {
            view.setImageResource(defaultImage);
        } else {
            Picasso.with(activity).load(url).placeholder(defaultImage).error(defaultImage).into(view);
        }
    }
}
