// Stand-in for the Crosswalk runtime's XWalkActivity (not served): an Activity that says when its web runtime is ready.
package org.xwalk.core;

import android.app.Activity;
import android.os.Bundle;

public abstract class XWalkActivity extends Activity {

    // The WebView runtime is there once the activity is created; onPostCreate comes after the
    // subclass's onCreate has run to its end, and before onResume.
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        onXWalkReady();
    }

    protected abstract void onXWalkReady();
}
