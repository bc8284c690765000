package com.valdaren.unistay;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import webapi.ApiStandIn;

/** Runs the app's screens under Robolectric against the stand-in web API in stubs/. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static final String TENANT_EMAIL = "tess@unistay.test", TENANT_PASSWORD = "tenant-pass";
    static final String ADMIN_EMAIL = "adam@unistay.test", ADMIN_PASSWORD = "admin-pass";

    @Before
    public void startApi() throws Exception {
        ApiStandIn.start();
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Config.SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    /** Idles the main looper until the condition holds, for ten seconds at most. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Waits for the activity to start its next screen and returns that intent. */
    static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    static <T extends Activity> T open(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in through the launcher screen and opens the home screen it starts. */
    static <T extends Activity> T logIn(String email, String password) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.input_email)).setText(email);
        ((EditText) login.findViewById(R.id.input_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return open(nextStarted(login));
    }

    /** Logs in as the admin and opens the list behind the admin home's button. */
    static <T extends Activity> T adminList(int buttonId) throws InterruptedException {
        AdminActivity home = logIn(ADMIN_EMAIL, ADMIN_PASSWORD);
        home.findViewById(buttonId).performClick();
        return open(nextStarted(home));
    }

    /** Stores the value, opens the listing screen and returns its list once the fetch has bound it. */
    static ListView listWith(Class<? extends Activity> screen, String key, String value, int listId)
            throws InterruptedException {
        prefs().edit().putString(key, value).commit();
        ListView list = Robolectric.buildActivity(screen).setup().get().findViewById(listId);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /** Waits for the list to fill, then taps the row whose text view holds the text. */
    static void tapRow(ListView list, int textViewId, String text) throws InterruptedException {
        waitFor(() -> list.getAdapter() != null);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (text.equals(((TextView) row.findViewById(textViewId)).getText().toString())) {
                list.performItemClick(row, i, adapter.getItemId(i));
                return;
            }
        }
        fail("no row " + text);
    }
}
