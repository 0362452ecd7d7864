// Stand-in for the User Messaging Platform consent SDK (com.google.android.ump, not served here):
// the status update answers on the main thread with NOT_REQUIRED, and there is no consent form.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    public static final int NOT_REQUIRED = 1;
    public static final int REQUIRED = 2;
    public static final int OBTAINED = 3;

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation();
    }

    public void requestConsentInfoUpdate(Activity activity, Runnable onUpdated) {
        new Handler(Looper.getMainLooper()).post(onUpdated);
    }

    public int getConsentStatus() {
        return NOT_REQUIRED;
    }

    public boolean isConsentFormAvailable() {
        return false;
    }

    public void showConsentForm(Activity activity, Runnable onFinished, Runnable onFailed) {
        onFailed.run();
    }
}
