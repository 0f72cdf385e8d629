/*
 * Shows the downloaded-videos screen. It reads ad settings from shared preferences, opens the
 * downloads database and loads the list in the background with LoadFilesTask, which pairs each
 * file in the downloads folder with its database record and inserts ad rows. Selecting several
 * rows for deletion or sharing goes through a support ActionMode started by VideoViewHolder's long
 * click, while the adapter keeps the selection. The downloads list object is shared with the
 * adapter, so reloads refill it in place and notify the adapter.
 */
package com.lorreno.free.ui.downloades;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorreno.free.BlowfishDecoder;
import com.lorreno.free.R;
import com.lorreno.free.StoragePermission;
import com.lorreno.free.db.DatabaseHelper;
import com.lorreno.free.db.DatabaseManager;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DownloadsFragment extends Fragment implements DownloadsMarker, VideoViewHolder.SelectionListener {
    /**
     * Also reached from VideoViewHolder and ConfirmDeleteListener through casts to this fragment.
     */
    public DownloadsAdapter adapter;
    public DatabaseManager databaseManager;
    public RecyclerView recyclerView;
    /**
     * Shared by reference with the adapter; it is never reassigned, only cleared and refilled in
     * onPostExecute.
     */
    public List<DownloadedVideo> downloads = new ArrayList<>();
    /**
     * Its spinner is shown in onPreExecute and hidden in onPostExecute; a pull-to-refresh calls
     * reloadDownloads.
     */
    public SwipeRefreshLayout swipeRefresh;

    /**
     * The ad_type_native preference; an empty string means no ad rows are inserted.
     */
    public String adType;
    /**
     * Number of video rows between inserted ad rows, default 5. It must be non-zero, because
     * LoadFilesTask computes pos % adInterval.
     */
    public int adInterval;

    public DownloadsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_downloads, container, false);
        StrictMode.VmPolicy policy = new StrictMode.VmPolicy.Builder().build();
        StrictMode.setVmPolicy(policy);
        swipeRefresh = view.findViewById(R.id.refreshLayout);

        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(view.getContext());
        SharedPreferences.Editor editor = sharedpreferences.edit();
        adInterval = sharedpreferences.getInt("ad_between", 5);

        List<String> list_type_ad = new ArrayList<String>();
        String adId = "";
        list_type_ad.add(sharedpreferences.getString("ad_type_native", ""));
        list_type_ad.add(sharedpreferences.getString("ad_type_native_id", ""));
        // Only element 0 of this list is used, so adType is simply the ad_type_native preference.
        adType = list_type_ad.get(0);

        List<String> listAd = new ArrayList<String>();
        listAd.add(sharedpreferences.getString("ad_type_native", ""));
        listAd.add(sharedpreferences.getString("ad_type_native_id", ""));
        // Ads are initialised only for the type "admob"; otherwise adId stays empty and the
        // adapter receives an empty id.
        if (listAd.get(0).equals("admob")) {
            try {
                // The app id and the native unit id are both stored encrypted and decrypted with
                // BlowfishDecoder. A failure is only logged and leaves adId empty, so the screen
                // still loads.
                MobileAds.initialize(requireContext(), BlowfishDecoder.decrypt(sharedpreferences.getString("ad_id", "")));

                List<String> list = new ArrayList<String>();
                list.add(sharedpreferences.getString("ad_type_native", ""));
                list.add(sharedpreferences.getString("ad_type_native_id", ""));
                adId = BlowfishDecoder.decrypt(list.get(1));
            } catch (Exception e) {
                Log.i("teasad", "faild load ad nit :" + e.toString());
            }
        }

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadDownloads();
            }
        });

        // The database must be open before reloadDownloads, because LoadFilesTask queries
        // databaseManager.database.
        databaseManager = new DatabaseManager(requireContext());
        databaseManager.helper = new DatabaseHelper(databaseManager.context);
        databaseManager.database = databaseManager.helper.getWritableDatabase();
        // This runs before the adapter exists. That works because onPostExecute, which uses
        // adapter, is posted to the main thread and cannot run until this method returns.
        reloadDownloads();
        adapter = new DownloadsAdapter(requireContext(), downloads, this,this,adId);
        recyclerView = view.findViewById(R.id.downloadsRecyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false));

        return view;
    }

    /**
     * Set when VideoViewHolder starts selection mode and reset to null in onDestroyActionMode.
     * Clicks test it to choose between starting a selection and toggling.
     */
    public androidx.appcompat.view.ActionMode actionMode;
    /**
     * One callback instance is reused for every action mode this fragment starts.
     */
    public ActionModeCallback actionModeCallback = new ActionModeCallback();

    public class ActionModeCallback implements androidx.appcompat.view.ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(androidx.appcompat.view.ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.selected_menu, menu);
            return true;
        }
        @Override
        public boolean onPrepareActionMode(androidx.appcompat.view.ActionMode mode, Menu menu) {
            // Returning false reports that the menu was not changed when the mode is invalidated.
            return false;
        }

        @Override
        public boolean onActionItemClicked(final androidx.appcompat.view.ActionMode mode, MenuItem item) {

            // Remove only opens the confirmation dialog and leaves the mode open for
            // DeleteSelectedListener. Share starts the chooser and then reaches return false.
            switch (item.getItemId()) {
                case R.id.menu_remove:
                    handleRemoveSelected(mode,item);
                    return true;
                case R.id.menu_share:
                    ArrayList<Uri> files = new ArrayList<Uri>();
                    // Selected positions index downloads directly, ad rows included, because the
                    // adapter holds this same list.
                    for (int position : adapter.getSelectedPositions()) {
                        Log.i("selected",""+position);
                        File shareFile = new File(downloads.get(position).path);
                            files.add(Uri.fromFile(shareFile));
                    }
                    Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    // A wildcard type, since several files are sent at once.
                    shareIntent.setType("*/*");
                    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                    requireContext().startActivity(Intent.createChooser(shareIntent, "Share Video"));
            }
            return false;
        }
        @Override
        public void onDestroyActionMode(androidx.appcompat.view.ActionMode mode) {
            // remove selection
            adapter.clearSelection();
            // Cleared so the next long click starts a fresh action mode.
            actionMode = null;
        }
    }

    private void handleRemoveSelected(final androidx.appcompat.view.ActionMode mode, MenuItem item) {
        showDeleteDialog(mode);
    }

    /**
     * Deletes every record whose file_name equals name and leaves the file on disk alone.
     */
    public void deleteRecord(String name) {
        final String selection = "file_name=?";
        databaseManager.database.delete(
                "DOWNLOADED",
                selection, new String[]{name});
    }

    /**
     * Builds the multi-delete dialog. Its checkbox writes into a one-element array through
     * CheckedFlagListener, and DeleteSelectedListener gets that same array and the mode, so the
     * checkbox state at the moment Delete is pressed is what that listener reads. The message
     * appends the selection count; for example, three selected rows add " (3)".
     */
    public final void showDeleteDialog(final androidx.appcompat.view.ActionMode mode) {
        final boolean[] checkedFlags = {false};
        View checkBoxView = View.inflate(requireContext(), R.layout.cehckbox, null);
        CheckBox checkBox = checkBoxView.findViewById(R.id.checkbox);
        checkBox.setOnCheckedChangeListener(new CheckedFlagListener(this,checkedFlags));
        checkBox.setText(getResources().getString(R.string.a_delete_files));
        checkBox.setTextSize(14f);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setView(checkBoxView);
        builder.setTitle(getResources().getString(R.string.a_delete_file));
        builder.setNegativeButton(getResources().getString(R.string.a_cancel_button), new DismissDialogListener(this));
        builder.setPositiveButton(getResources().getString(R.string.a_delete_button), new DeleteSelectedListener(this,checkedFlags,mode));
        builder.setMessage(getResources().getString(R.string.a_delete_file_desc)  + " (" + adapter.getSelectedCount() + ")");
        AlertDialog dialog = builder.create();
        dialog.show();
        // getButton works only after show(), so the cancel colour is set last.
        Button cancelButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        cancelButton.setTextColor(requireContext().getResources().getColor(R.color.colorBytePurple));
    }



    /**
     * Scans the LorreNo downloads folder and builds list rows off the main thread.
     */
    public class LoadFilesTask extends AsyncTask<Boolean, Boolean, List<DownloadedVideo>> {

        @Override
        protected List<DownloadedVideo> doInBackground(Boolean... niceMode) {
            // The folder sits under the external Downloads directory. listFiles returns null if it
            // is missing or unreadable, and the task then returns an empty list.
            String path = Environment.getExternalStorageDirectory().toString() + "/" + Environment.DIRECTORY_DOWNLOADS + "/LorreNo/";
            File directory = new File(path);
            File[] files = directory.listFiles();
            List<String> pathList = new ArrayList<>();
            List<DownloadedVideo> videoList = new ArrayList<>();
            if (files != null) {
                // Sorted with FileDateComparator before rows are built, so ad placement follows
                // that order.
                Arrays.sort(files, new FileDateComparator(DownloadsFragment.this));
                // Once the folder has been listed and ads are on, the list begins with an ad row.
                // Every field holds the ad type so getItemViewType can recognise it by name.
                if (!adType.equals("")) {
                    videoList.add(new DownloadedVideo(adType, adType, adType, adType));
                }
                int pos = 0;
                for (File file : files) {
                    String storedPath = file.toString();
                    final String[] split = storedPath.split("/");
                    pathList.add(split[split.length - 1]);
                    //retrive info frome db
                    final Cursor cursor = databaseManager.database.rawQuery("SELECT * FROM 'DOWNLOADED' "
                            + "WHERE file_name = ? ;", new String[]{split[split.length - 1]});
                    if (cursor != null) {
                        cursor.moveToFirst();
                    }
                    if (cursor.getCount() > 0) {
                        //go for adview
                        if (pos % adInterval == 0 && pos != 0) {
                            if (!adType.equals("")) {
                                videoList.add(new DownloadedVideo(adType, adType, adType, adType));
                            }
                        }
                        // Only the first matching record is read if several share a name.
                        String name = cursor.getString(
                                cursor.getColumnIndex("file_name"));
                        String caption = cursor.getString(
                                cursor.getColumnIndex("caption"));
                        String username = cursor.getString(
                                cursor.getColumnIndex("username"));
                        // The row keeps the path actually found on disk, which sharing, playback
                        // and deletion use later.
                        videoList.add(new DownloadedVideo(name, username, caption, storedPath));
                        pos++;
                    }
                    // Each file's cursor is closed before the next query.
                    cursor.close();
                }

            }
            return videoList;
        }

        @Override
        protected void onPostExecute(List<DownloadedVideo> result) {
            // Runs on the main thread. The shared list is refilled in place so the adapter, which
            // holds the same list object, sees the new rows.
            downloads.clear();
            downloads.addAll(result);
            adapter.notifyDataSetChanged();
            swipeRefresh.setRefreshing(false);
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the calling thread inside execute(), so the spinner appears at
            // once.
            swipeRefresh.setRefreshing(true);
            super.onPreExecute();
        }
    }

    /**
     * The list loads only when storage permission is already granted. StoragePermission.request is
     * called on every reload either way.
     */
    public void reloadDownloads() {
        if (StoragePermission.isGranted(requireContext())) {
            // Each call starts a new task, and each finishing task clears and refills downloads,
            // so the last one to finish decides the list.
            new LoadFilesTask().execute(true);
        }
        StoragePermission.request(requireContext());
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Used as a visibility hook. Entering reloads the list, and leaving ends any open
        // selection mode and clears the selection. Returning null requests no custom animation.
        if (enter) {
            reloadDownloads(); // refresh the list whenever the fragment is shown
        } else {
            if (actionMode != null) {
                actionMode.finish();
                adapter.clearSelection();
            }
        }
        return null;
    }
}
