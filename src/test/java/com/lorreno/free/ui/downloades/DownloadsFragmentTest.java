/*
 * Drives the Downloads tab of MainActivity against real files in the public Download folder's
 * "LorreNo" subfolder and against the DOWNLOADED table. Each test creates files with controlled
 * modification times and, for most of them, a matching row. It then opens the tab with a native ad
 * type and ad_between stored in preferences, and clicks rows, dialogs and action-mode items.
 * settle waits out AsyncTask work before the test checks fragment.downloads, the table and the
 * folder. The very tall screen qualifier lays out every row, so findViewHolderForAdapterPosition
 * returns a holder for each position used.
 */
package com.lorreno.free.ui.downloades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lorreno.free.MainActivity;
import com.lorreno.free.R;
import com.lorreno.free.VideoPlayer;
import com.lorreno.free.db.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import me.garrevo.cheshmakplussdk.core.RefreshAds;

/** Downloads tab driven through MainActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class DownloadsFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private File dir;
    private SQLiteDatabase db;
    private MainActivity activity;
    private DownloadsFragment fragment;

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // As on a device, the public Download folder lies in the external storage root.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // The tests create their videos in this subfolder, because it is the folder the fragment
        // lists.
        dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "LorreNo");
        dir.mkdirs();
        // Emptied so that files left by an earlier test cannot appear in the list.
        for (File f : dir.listFiles()) f.delete();
        // Opened through the app's own DatabaseHelper, so rows go to the same table the fragment
        // reads and deletes from.
        db = new DatabaseHelper(app).getWritableDatabase();
    }

    /** A video file modified at {@code minute}, with a DOWNLOADED row unless caption is null. */
    private File video(String name, int minute, String caption) throws Exception {
        File f = new File(dir, name);
        assertTrue(f.createNewFile());
        // The base epoch plus whole minutes controls the order: minute 3 gives 1_600_000_180_000,
        // which is newer than minute 1.
        f.setLastModified(1_600_000_000_000L + minute * 60_000L);
        if (caption != null) {
            ContentValues row = new ContentValues();
            row.put("file_name", name);
            row.put("caption", caption);
            // The username is derived from the file name, for example "user_d.mp4", so each row's
            // username text can be checked.
            row.put("username", "user_" + name);
            db.insert("DOWNLOADED", null, row);
        }
        return f;
    }

    private void openDownloads(String adType, int adBetween) {
        // Stored with commit before the activity is built, so the fragment sees these values when
        // it builds its list.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("ad_type_native", adType).putInt("ad_between", adBetween).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_dashboard);
        fragment = (DownloadsFragment) activity.downloadsFragment;
        settle();
        // Clears anything started during setup, so each test reads only the activity it triggered.
        shadowOf(activity).clearNextStartedActivities();
    }

    /** Idles the main looper until no AsyncTask is running or queued (bounded to 10 s). */
    private void settle() {
        // Cast to ThreadPoolExecutor so the loop can read its active count and queue.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 10_000;
        // Each round advances the main looper by 20 ms of virtual time. The loop stops when the
        // pool has no running or queued task, or after 10 s of real time.
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        } while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end);
        // One last idle delivers the result that the last finished task posted to the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        // Ad entries sit in the same list as videos, and their name is the ad type, such as
        // "admob" or "garrevo".
        for (DownloadedVideo v : fragment.downloads) names.add(v.name);
        return names;
    }

    private RecyclerView.ViewHolder row(int position) {
        return fragment.recyclerView.findViewHolderForAdapterPosition(position);
    }

    private long rows(String name) {
        // Counts the rows for one file name, which shows whether a delete removed its record.
        return DatabaseUtils.queryNumEntries(db, "DOWNLOADED", "file_name=?", new String[]{name});
    }

    private AlertDialog confirmDialog() {
        // Always the newest dialog, so every call refers to the dialog opened by the latest click.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void listsRecordedVideosNewestFirstWithAdRowsEveryAdBetween() throws Exception {
        video("a.mp4", 1, "cap a");
        video("b.mp4", 2, null); // no row: skipped, does not count towards ad_between
        video("c.mp4", 3, "cap c");
        video("d.mp4", 4, "cap d");
        openDownloads("admob", 2);

        // Videos with rows, newest first, are d (4), c (3) and a (1); b is skipped. With
        // ad_between 2, an ad entry comes first and then after every two videos: admob, d, c,
        // admob, a.
        assertEquals(Arrays.asList("admob", "d.mp4", "c.mp4", "admob", "a.mp4"), names());
        VideoViewHolder d = (VideoViewHolder) row(1);
        assertEquals("user_d.mp4", d.usernameView.getText().toString());
        assertEquals("cap d", d.captionView.getText().toString());
        assertEquals("cap a", ((VideoViewHolder) row(4)).captionView.getText().toString());
        // "admob": a native ad row, hidden until an ad arrives (none does offline).
        NativeAdViewHolder ad = (NativeAdViewHolder) row(0);
        // The native ad holder stays GONE because no ad arrives offline.
        assertEquals(View.GONE, ad.adView.getVisibility());
        assertTrue(row(3) instanceof NativeAdViewHolder);
    }

    @Test
    public void garrevoAdRowsLoadAnSdkNativeBanner() throws Exception {
        // Cleared so that the non-empty check below can only see a listener registered by this
        // test's ad row.
        RefreshAds.listeners.clear();
        video("a.mp4", 1, "cap a");
        openDownloads("garrevo", 5);

        // With one video and ad_between 5, the list still begins with an ad entry.
        assertEquals(Arrays.asList("garrevo", "a.mp4"), names());
        AdmobBanner ad = (AdmobBanner) row(0);
        assertEquals(R.id.nativeAdContainer, ad.itemView.getId());
        assertEquals(0, ((ViewGroup) ad.itemView).getChildCount()); // empty until the SDK fills it
        assertFalse(RefreshAds.listeners.isEmpty()); // the GarrevoNativeBannerAd waits for config
        assertTrue(row(1) instanceof VideoViewHolder);
    }

    @Test
    public void playIconStartsVideoPlayerWithThePath() throws Exception {
        File a = video("a.mp4", 1, "cap a");
        // An empty ad type adds no ad entries, so position 0 is the video itself.
        openDownloads("", 5);

        ((VideoViewHolder) row(0)).playButton.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), started.getComponent().getClassName());
        // The PATH extra carries the file's full path.
        assertEquals(a.getPath(), started.getStringExtra("PATH"));
    }

    @Test
    public void shareButtonOpensAChooserForTheVideo() throws Exception {
        File a = video("a.mp4", 1, "cap a");
        openDownloads("", 5);

        ((VideoViewHolder) row(0)).shareButton.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        // The stream is the video's file Uri, and the chooser wraps the SEND intent as
        // EXTRA_INTENT.
        assertEquals(Uri.fromFile(a), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deleteButtonRemovesTheRowAndWithTheCheckboxTheFile() throws Exception {
        File a = video("a.mp4", 1, "cap a");
        File b = video("b.mp4", 2, "cap b");
        openDownloads("", 5);
        assertEquals(Arrays.asList("b.mp4", "a.mp4"), names());

        // Without the checkbox: the record goes, the file stays (and is no longer listed).
        ((VideoViewHolder) row(0)).deleteButton.performClick();
        // The checkbox is left unticked, so only the database record is deleted.
        confirmDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(0, rows("b.mp4"));
        // The file still exists but is no longer listed, because files without a row are skipped,
        // as b.mp4 was in the first test.
        assertTrue(b.exists());
        assertEquals(Arrays.asList("a.mp4"), names());

        // With the checkbox: the file goes too.
        ((VideoViewHolder) row(0)).deleteButton.performClick();
        AlertDialog dialog = confirmDialog();
        // Ticking the box asks for the file itself to be deleted as well.
        dialog.findViewById(R.id.checkbox).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(0, rows("a.mp4"));
        assertFalse(a.exists());
        assertTrue(names().isEmpty());
    }

    @Test
    public void eachDeleteDialogStartsWithTheFileKept() throws Exception {
        File a = video("a.mp4", 1, "cap a");
        openDownloads("", 5);
        View delete = ((VideoViewHolder) row(0)).deleteButton;

        delete.performClick();
        AlertDialog ticked = confirmDialog();
        ticked.findViewById(R.id.checkbox).performClick();
        // Cancelling with the box ticked deletes nothing.
        ticked.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        delete.performClick(); // the same row, a new dialog with the box unticked
        confirmDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(0, rows("a.mp4"));
        // The second dialog started unticked, so the record is gone and the file stays.
        assertTrue(a.exists());
    }

    @Test
    public void longPressSelectsRowsToShareOrRemove() throws Exception {
        File a = video("a.mp4", 1, "cap a");
        File b = video("b.mp4", 2, "cap b");
        video("c.mp4", 3, "cap c");
        openDownloads("", 5);

        ((VideoViewHolder) row(0)).cardView.performLongClick();
        ((VideoViewHolder) row(2)).cardView.performClick();
        settle();
        assertEquals("2", fragment.actionMode.getTitle().toString());
        assertEquals(View.VISIBLE, ((VideoViewHolder) row(2)).selectedOverlay.getVisibility());

        activity.findViewById(R.id.menu_share).performClick();
        // The chooser wraps a single SEND_MULTIPLE intent that carries both selected files.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        List<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        assertTrue(uris.contains(Uri.fromFile(a)));

        activity.findViewById(R.id.menu_remove).performClick();
        confirmDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // Removing c and a leaves only b in the list and in the table.
        assertEquals(Arrays.asList("b.mp4"), names());
        assertEquals(0, rows("a.mp4") + rows("c.mp4"));
        assertEquals(1, rows("b.mp4"));
        assertTrue(a.exists()); // checkbox left unticked
        // After the removal the action mode ends and the fragment's reference is cleared.
        assertNull(fragment.actionMode); // finished after the removal
    }

    @Test
    public void deleteSelectedRemovesDescendingRunsOfPositionsOneRangeEach() throws Exception {
        // Minutes 10 down to 2 make v0 the newest, so the list order is v0..v8. With an empty ad
        // type it holds no ad entries.
        for (int i = 0; i < 9; i++) video("v" + i + ".mp4", 10 - i, "cap"); // listed v0..v8
        openDownloads("", 50);
        List<String> events = new ArrayList<>();
        // Records each removal notification as "start+count".
        fragment.adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int start, int count) {
                events.add(start + "+" + count);
            }
        });

        ((VideoViewHolder) row(0)).cardView.performLongClick();
        // The long press selects position 0, and these clicks add 7, 2, 5, 3 and 6, in a scrambled
        // order.
        for (int p : new int[]{7, 2, 5, 3, 6}) ((VideoViewHolder) row(p)).cardView.performClick();
        activity.findViewById(R.id.menu_remove).performClick();
        AlertDialog dialog = confirmDialog();
        dialog.findViewById(R.id.checkbox).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();

        // Selected 0,2,3,5,6,7: runs 7-5, 3-2 and 0, highest first.
        assertEquals(Arrays.asList("5+3", "2+2", "0+1"), events);
        // The unselected positions 1, 4 and 8 remain.
        assertEquals(Arrays.asList("v1.mp4", "v4.mp4", "v8.mp4"), names());
        assertEquals(3, DatabaseUtils.queryNumEntries(db, "DOWNLOADED"));
        // The box was ticked, so 6 of the 9 files were deleted and 3 remain.
        assertEquals(3, dir.listFiles().length);
    }
}
