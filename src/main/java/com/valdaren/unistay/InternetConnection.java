/*
 * Returns true when ConnectivityManager reports any active network; this does not check whether a
 * server can be reached.
 */
package com.valdaren.unistay;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.annotation.NonNull;

import java.util.Objects;

public class InternetConnection {
    public static boolean checkConnection(@NonNull Context context) {
        return ((ConnectivityManager) Objects.requireNonNull(context.getSystemService(Context.CONNECTIVITY_SERVICE)))
                .getActiveNetworkInfo() != null;
    }
}
