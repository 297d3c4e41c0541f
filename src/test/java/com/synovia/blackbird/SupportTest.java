/*
 * Checks page calls that reach helper code: taking a photo, sounds and vibration, the sheet
 * digest, statistics, encrypted storage, restart and quit. Most tests go through call() and read
 * the reply with answer(). Several reach private static fields of helpers by reflection, either to
 * reset them between rounds or to read them. The statistics send at start is kept off the network
 * by a JVM-wide proxy selector that is set once before the class runs. That selector also records
 * the sending thread for the test that checks the send runs off the main thread.
 */
package com.synovia.blackbird;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.SparseIntArray;
import android.widget.TextView;

import com.synovia.blackbird.base.BaseService;
import com.synovia.blackbird.media.AudioUtil;
import com.synovia.blackbird.support.Base64;
import com.synovia.blackbird.support.DES;
import com.synovia.blackbird.support.DataAccess;
import com.synovia.blackbird.util.AppManager;
import com.synovia.blackbird.util.FileHelper;
import com.yudianbank.sdk.statistic.StatisticManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SupportTest extends PageTestBase {
    /**
     * Written on the thread that asked for a proxy to the statistics host and read on the test
     * thread, hence volatile.
     */
    private static volatile Thread statisticSender;

    /** Sends to the statistics host go to a refusing proxy; the thread asking is kept. */
    @BeforeClass
    public static void refuseStatistics() {
        final ProxySelector system = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                if (!"stats.example".equals(uri.getHost())) {
                    // Requests to any other host keep using the former default selector.
                    return system.select(uri);
                }
                statisticSender = Thread.currentThread();
                // The statistics send is pointed at a proxy on loopback port 1, where the test
                // expects the connection to fail and the failure to be logged.
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            // Only a notice; the connect failure still reaches the caller as its own exception.
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
    }

    private static Field field(Class<?> type, String name) throws Exception {
        // Makes a declared field readable and writable by reflection, whether private or static;
        // for a static field, pass null as the instance.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private Dialog choose(String button) throws JSONException {
        // Opens the photo dialog for sheet S1 and clicks the view whose id has the given resource
        // name, e.g. cancle or takephoto.
        call("takePhoto", "S1");
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(app.getResources().getIdentifier(button, "id", app.getPackageName())).performClick();
        return dialog;
    }

    @Test
    public void takePhotoAnswersTheCameraOrAlbumPictureAsJpegQuality60() throws Exception {
        File png = new File(app.getCacheDir(), "p.png");
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(png));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The expected answer is the PNG decoded and recompressed as JPEG at quality 60, compared
        // byte for byte below.
        BitmapFactory.decodeFile(png.getPath()).compress(Bitmap.CompressFormat.JPEG, 60, jpeg);
        // Cancel only closes the dialog; with no camera activity known yet, takephoto only shows
        // the no-camera toast.
        assertFalse(choose("cancle").isShowing());
        choose("takephoto");
        assertEquals(app.getString(R.string.msg_no_camera), ShadowToast.getTextOfLatestToast());

        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.applicationInfo = new ApplicationInfo();
        // An activity named cam now resolves the capture intent, so the camera path is taken.
        camera.activityInfo.packageName = camera.activityInfo.applicationInfo.packageName = camera.activityInfo.name = "cam";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // the host's media scanner, which a file:// camera output goes through for targets below Android 11
        ContentProvider scanner = new ContentProvider() {
            public boolean onCreate() {
                return true;
            }

            public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
                return null;
            }

            public String getType(Uri u) {
                return null;
            }

            public Uri insert(Uri u, ContentValues v) {
                return null;
            }

            public int delete(Uri u, String s, String[] a) {
                return 0;
            }

            public int update(Uri u, ContentValues v, String s, String[] a) {
                return 0;
            }

            public Bundle call(String method, String path, Bundle extras) {
                // Answers a scan request with the given path's file uri as EXTRA_STREAM, while the
                // other methods return nothing.
                Bundle out = new Bundle();
                out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
                return out;
            }
        };
        ProviderInfo media = new ProviderInfo();
        media.authority = MediaStore.AUTHORITY;
        scanner.attachInfo(app, media);
        // Registered under MediaStore.AUTHORITY so the app's content resolver reaches this
        // provider.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, scanner);
        choose("takephoto");
        ShadowActivity.IntentForResult shot = shadowOf(activity).getNextStartedActivityForResult();
        File tmp = new File(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The PNG is copied to the EXTRA_OUTPUT path as the camera's picture, and the result then
        // comes back as RESULT_OK with no data.
        Files.copy(png.toPath(), tmp.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_OK, null);
        assertArrayEquals(jpeg.toByteArray(), Base64.decode((String) answer()));
        // After answering, neither the temp output file nor anything in the picture directory is
        // left.
        assertFalse(tmp.exists());
        assertEquals(0, FileHelper.getPicBaseFile().list().length);

        choose("choose_pic");
        // The album path gets the chosen file as the result's data URI and must answer the same
        // JPEG.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertArrayEquals(jpeg.toByteArray(), Base64.decode((String) answer()));
    }

    @Test
    public void mediaVibratePlaysEachCodesSoundAndFailuresVibrateWithTheMessage() throws Exception {
        // Parallel arrays pair each code with the sound it must play; only 200 plays without a
        // vibration or a toast.
        int[] codes = {200, 601, 602, 603, 606};
        int[] sounds = {R.raw.read, R.raw.scan_error, R.raw.operate_failure, R.raw.operate_repeat, R.raw.lost_error};
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        for (int i = 0; i < codes.length; i++) {
            // Dropping the static pool and clearing the loaded sound ids makes each round build a
            // new pool and load its sound again.
            field(AudioUtil.class, "pool").set(null, null);
            ((SparseIntArray) field(AudioUtil.class, "sounds").get(null)).clear();
            ShadowVibrator.reset();
            ShadowToast.reset();
            call("mediaVibrate", new JSONObject().put("code", codes[i]).put("message", "m" + i));
            ShadowSoundPool pool = shadowOf((SoundPool) field(AudioUtil.class, "pool").get(null));
            // Marking the resource as loaded lets the pool play it, after which it must have been
            // played.
            pool.notifyResourceLoaded(sounds[i], true);
            assertTrue(pool.wasResourcePlayed(sounds[i]));
            assertEquals(i > 0, shadowOf(vibrator).isVibrating());
            if (i > 0) {
                // The failure toast has a custom view whose TextViewInfo shows the message, e.g.
                // m1 for code 601.
                TextView info = ShadowToast.getLatestToast().getView().findViewById(R.id.TextViewInfo);
                assertEquals("m" + i, info.getText().toString());
            } else {
                assertNull(ShadowToast.getLatestToast());
            }
        }
    }

    @Test
    public void md5SignSheetAnswersTheSheetsMd5AndEachFieldCounts() throws Exception {
        JSONObject sheet = new JSONObject().put("sheetNo", "S1").put("backSheetNo", "B1").put("goodsNum", 3);
        call("md5SignSheet", sheet);
        assertEquals("23c732be9a4f08afce01a9d8e742101e", answer());
        for (String name : new String[]{"sheetNo", "backSheetNo", "goodsNum"}) {
            // A copy with one field set to 9 must give another digest, so each of the three fields
            // enters it, while sheet stays as it was for the next round.
            call("md5SignSheet", new JSONObject(sheet.toString()).put(name, 9));
            assertNotEquals("23c732be9a4f08afce01a9d8e742101e", answer());
        }
    }

    @Test
    public void statisticsEventKeepsEventsWithDataAndPageEnds() throws Exception {
        call("statisticsEvent", new JSONObject().put("type", 3).put("eid", 7).put("data", "{\"a\":1}"));
        call("statisticsEvent", new JSONObject().put("type", 2).put("eid", 7));
        List<String> events = ReflectionHelpers.getField(StatisticManager.getInstance(), "events");
        // Type 3 is kept as eid:data and type 2 as eid:end; only the last two entries are
        // compared, because earlier events may sit before them.
        assertEquals(Arrays.asList("7:{\"a\":1}", "7:end"), events.subList(events.size() - 2, events.size()));
    }

    @Test
    public void atStartStatisticsAreSentOffTheMainThreadAndAFailureIsLogged() throws Exception {
        String failed = "statistic send to " + BuildConfig.STATISTIC_URL + " failed";
        // Polls up to 300 times 100 ms, or 30 s, until the selector has seen a sender and a
        // failure was logged.
        for (int i = 0; i < 300 && (statisticSender == null || ShadowLog.getLogsForTag("StatisticHandler").isEmpty()); i++) {
            Thread.sleep(100);
        }
        assertEquals(failed, ShadowLog.getLogsForTag("StatisticHandler").get(0).msg);
        assertNotNull(statisticSender);
        assertNotEquals(Looper.getMainLooper().getThread(), statisticSender);
    }

    @Test
    public void storageRoundTripsDesEncryptedUnderTheTempKey() throws Exception {
        // Clearing the cached temp key makes putData set up and store a new one.
        field(DataAccess.class, "TEMP_K").set(null, null);
        BaseService.putData("k", "v1");
        SharedPreferences prefs = app.getSharedPreferences(DataAccess.PREF_NAME, 0);
        // The temp key is itself stored DES-encrypted under a fixed key, and the value is stored
        // encrypted under the temp key.
        String key = DES.decryptDES(prefs.getString(DataAccess.TEMP, null), " private");
        assertEquals("v1", DES.decryptDES(prefs.getString("k", null), key));
        assertEquals("v1", BaseService.getData("k"));
        assertTrue(BaseService.removeData("k"));
        assertEquals("d", BaseService.getData("k", "d"));
        // A value encrypted under another key must make getData throw IllegalStateException
        // instead of returning the default.
        prefs.edit().putString("k", DES.encryptDES("v1", "otherkey")).commit();
        try {
            BaseService.getData("k", "d");
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void restartOpensStartActivityWhichReplacesOnlyTheHome() throws Exception {
        H5Activity other = open("file:///other.html", false);
        // Reverses AppManager's stack in place before the restart; the checks below still expect
        // only activity to finish, not other.
        Collections.reverse(AppManager.getActivityStack());
        // Drops the start of other, so the next started activity must be the restart.
        shadowOf(app).clearNextStartedActivities();
        call("restart", null);
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), restart.getComponent().getClassName());
        int task = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Both flags must be set, whatever other flags the intent carries.
        assertEquals(task, restart.getFlags() & task);
        Robolectric.buildActivity(StartActivity.class, restart).setup();
        // After StartActivity runs from the restart intent for 2 s of looper time, the home
        // activity must be finishing and a new home started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(activity.isFinishing());
        assertFalse(other.isFinishing());
        assertTrue(shadowOf(app).getNextStartedActivity().getBooleanExtra("isHome", false));
    }

    @Test
    public void quitFinishesEveryActivity() throws Exception {
        H5Activity other = open("file:///other.html", false);
        call("quit", null);
        assertTrue(activity.isFinishing() && other.isFinishing());
        // quit also leaves AppManager's stack empty.
        assertTrue(AppManager.getActivityStack().isEmpty());
    }
}
