/*
 * Debug logging under one fixed tag; a null message logs as "null".
 */
package com.bririnor.app.shoppingpallet.logging;

import android.util.Log;

public class L {

    public static void m(String message) {
        Log.d("shoppingpallet", "" + message);
    }
}
