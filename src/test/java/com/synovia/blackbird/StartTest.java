/*
 * Checks StartActivity's first-run work against the pages directory at UtilsLibrary.WWW_PATH:
 * unpacking the bundled pages, logging in with stored credentials, opening home, and the error
 * dialog. Before each test the directory is deleted and pending started activities are cleared, so
 * every test begins as a fresh install. installed() then writes a manifest.json that stands for an
 * already installed version.
 */
package com.synovia.blackbird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.synovia.blackbird.util.UtilsLibrary;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;

public class StartTest extends PageTestBase {
    private final File www = new File(UtilsLibrary.WWW_PATH);
    private final File home = new File(www, "views/home.html");

    @Before
    public void freshInstall() {
        delete(www);
        shadowOf(app).clearNextStartedActivities();
    }

    private static void delete(File file) {
        // Children go first because only an empty directory can be deleted; listFiles gives null
        // for a plain or missing file, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    private Intent start() {
        Robolectric.buildActivity(StartActivity.class).setup();
        // Idles the main looper for 2 s of its clock so the start work can finish, then returns
        // the first started activity, or null if none started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return shadowOf(app).getNextStartedActivity();
    }

    private void installed(String manifest) throws IOException {
        www.mkdirs();
        try (FileWriter writer = new FileWriter(new File(www, "manifest.json"))) {
            writer.write(manifest);
        }
    }

    @Test
    public void freshInstallUnpacksPagesLogsInAndOpensHome() {
        SharedPreferences lock = app.getSharedPreferences("lock", 0);
        // Stored credentials; after start the ZYJMLogin flag must read yes.
        lock.edit().putString("zyusername", "driver").putString("zypassword", "secret").commit();
        Intent next = start();
        assertTrue(home.exists());
        assertEquals("yes", lock.getString("ZYJMLogin", ""));
        assertEquals(H5Activity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isHome", false));
        assertEquals("file://" + UtilsLibrary.WWW_PATH + "/views/home.html", next.getStringExtra("url"));
    }

    @Test
    public void unpacksAgainOnlyWhenTheBundledVersionIsNotOlder() throws IOException {
        // An installed 1.0.0 is overwritten by the bundled pages and 2.0.0 is not, so home.html is
        // missing after the second start.
        installed("{\"version\": \"1.0.0\"}");
        start();
        assertTrue(home.exists());
        delete(www);
        installed("{\"version\": \"2.0.0\"}");
        start();
        assertFalse(home.exists());
    }

    @Test
    public void unreadableManifestShowsTheErrorDialogWhoseButtonRestarts() throws IOException {
        installed("not json");
        // No idling here: the error dialog is expected right after setup.
        Robolectric.buildActivity(StartActivity.class).setup();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("初始化出错", ((TextView) dialog.getContentView()).getText().toString());
        // The dialog's positive button must start StartActivity again.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(StartActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void afterStartTheScanStatusIsTwo() throws Exception {
        start();
        call("getScanStatus", null);
        assertEquals("2", answer());
    }
}
