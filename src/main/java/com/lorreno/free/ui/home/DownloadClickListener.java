/*
 * Starts downloading the fetched video when the preview card's download button is tapped. It
 * checks storage permission first, derives a file name from the username and the current time, and
 * configures a download-manager-plus Downloader. It then validates the URL, directory and existing
 * status, and only if the download can start does it enqueue a system DownloadManager request and
 * record its id in Downloads.db. After a successful enqueue it disables the button, adds a row to
 * the app's DOWNLOADED table and shows a toast. Any earlier exit leaves the UI and tables
 * unchanged.
 */
package com.lorreno.free.ui.home;

import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.lorreno.free.R;
import com.lorreno.free.StoragePermission;
import com.lorreno.free.VideoInfo;
import com.lorreno.free.db.DatabaseManager;

import ir.siaray.downloadmanagerplus.classes.Downloader;
import ir.siaray.downloadmanagerplus.enums.DownloadStatus;
import ir.siaray.downloadmanagerplus.utils.Logger;
import ir.siaray.downloadmanagerplus.utils.Utils;

import java.io.File;

/**
 * Built afresh by FetchVideoTask.onPostExecute for each video that is found.
 */
public class DownloadClickListener implements View.OnClickListener {
    public final HomeFragment.FetchVideoTask fetchTask;
    public final VideoInfo videoInfo;

    public DownloadClickListener(HomeFragment.FetchVideoTask fetchTask, final VideoInfo videoInfo) {
        this.fetchTask = fetchTask;
        this.videoInfo = videoInfo;
    }

    @Override
    public void onClick(View view) {
        // Without permission it only asks for it and returns, so the user has to tap again after
        // granting it.
        if (!StoragePermission.isGranted(fetchTask.homeFragment.requireContext())) {
            StoragePermission.request(fetchTask.homeFragment.requireContext());
            return;
        }
        // Relative path under the public Downloads folder, e.g. "Download/LorreNo/", created at
        // once so the folder exists.
        String downloadDestination = Environment.DIRECTORY_DOWNLOADS + "/LorreNo/";
        File file = Environment.getExternalStoragePublicDirectory(downloadDestination);
        file.mkdirs();
        // The download id is the current time in milliseconds written as digits.
        String downloadId = "";
        downloadId += System.currentTimeMillis();
        // Takes the text after the first "@", e.g. "@user" with id 1234 gives "user1234.mp4". A
        // username without "@" makes this index throw.
        String basename = videoInfo.username.split("@")[1];
        basename += downloadId;
        final String fileName = basename + ".mp4";

        Context context = fetchTask.homeFragment.requireContext();
        Downloader downloader = new Downloader(context);
        downloader.id = downloadId;
        downloader.url = videoInfo.videoUrl;
        if (Utils.isEmpty(downloadId)) {
            downloader.id = downloader.url;
        }
        downloader.allowedOverRoaming = true;
        downloader.allowedOverMetered = true;
        downloader.title = "BYTE SAVER";
        downloader.description = videoInfo.username;
        downloader.u = true;
        // The file name carries its own "/LorreNo/" prefix and is joined to the public directory
        // when the request is built.
        String destinationName = "/LorreNo/" + fileName;
        downloader.downloadDirectory = downloadDestination;
        downloader.fileName = destinationName;
        // Only non-public directories are created here; the public folder was made above.
        if (!Utils.isPublicDirectory(downloadDestination)) {
            String directory = downloader.downloadDirectory;
            if (directory != null) {
                new File(directory).mkdirs();
            }
        }

        // Only a permission state of 0 lets the download proceed; any other value marks it as
        // unable to start.
        int state = Utils.checkPermissions(downloader.context);
        String publicDirectory = "Download";
        boolean cannotStart;
        if (state == 0) {
            // The URL must be non-empty and accepted by URLUtil, or nothing is enqueued.
            if (!TextUtils.isEmpty(downloader.url) && URLUtil.isValidUrl(downloader.url)) {
                // An invalid directory falls back to "Download". If that is also invalid, throw
                // null raises a NullPointerException out of the click.
                if (!Utils.isValidDirectory(downloader.context, downloader.downloadDirectory)) {
                    Logger.log("DownloadDirectory is not valid, downloaded file will be save in default directory.");
                    downloader.downloadDirectory = "Download";
                    if (!Utils.isValidDirectory(downloader.context, "Download")) {
                        throw null;
                    }
                }
                if (TextUtils.isEmpty(downloader.fileName)) {
                    // fall back to the last path segment of the url as file name
                    String urlName = downloader.url;
                    if (!TextUtils.isEmpty(urlName)) {
                        if (urlName.contains("/")) {
                            int lastIndexOf = urlName.lastIndexOf("/");
                            if (lastIndexOf != urlName.length()) {
                                urlName = urlName.substring(lastIndexOf + 1, urlName.length());
                            } else {
                                urlName = null;
                            }
                        }
                    } else {
                        urlName = null;
                    }
                    downloader.fileName = urlName;
                }
                // A download with this id that is running, pending, paused or already successful
                // is not started again.
                DownloadStatus status = downloader.getStatus(downloader.id);
                downloader.status = status;
                cannotStart = status == DownloadStatus.RUNNING || status == DownloadStatus.PENDING || status == DownloadStatus.PAUSED || status == DownloadStatus.SUCCESSFUL;
            } else {
                Logger.log("url can not be empty");
                cannotStart = true;
            }
        } else {
            cannotStart = true;
        }

        if (!cannotStart) {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloader.url));
            request.setAllowedNetworkTypes(downloader.allowedNetworkTypes).setTitle(downloader.title).setAllowedOverRoaming(downloader.allowedOverRoaming)
                    .setVisibleInDownloadsUi(downloader.visibleInDownloadsUi).setNotificationVisibility(downloader.notificationVisibility);
            if (downloader.allowScanningByMediaScanner) {
                request.allowScanningByMediaScanner();
            }
            // A public directory is used as is. Below target SDK Q the external storage root is
            // stripped from the path, e.g. "<root>/Movies/x" becomes "/Movies/x". Otherwise the
            // public directory stays "Download".
            if (!TextUtils.isEmpty(downloader.downloadDirectory) && !TextUtils.isEmpty(downloader.fileName)) {
                if (!TextUtils.isEmpty(downloader.downloadDirectory)) {
                    if (Utils.isPublicDirectory(downloader.downloadDirectory)) {
                        publicDirectory = downloader.downloadDirectory;
                    } else if (Utils.getTargetSdkVersion(downloader.context) < Build.VERSION_CODES.Q) {
                        String path = Environment.getExternalStorageDirectory().getPath();
                        publicDirectory = downloader.downloadDirectory.replaceFirst(path, "");
                    } else {
                        downloader.downloadDirectory = "Download";
                    }
                } else {
                    downloader.downloadDirectory = "Download";
                }
                request.setDestinationInExternalPublicDir(publicDirectory, downloader.fileName);
            }
            if (!TextUtils.isEmpty(downloader.description)) {
                request.setDescription(downloader.description);
            }
            request.setAllowedOverMetered(downloader.allowedOverMetered);
            // Cancels any earlier download with the same id before enqueuing the new one.
            downloader.cancel(downloader.id);
            // The system DownloadManager id is stored on the downloader and also kept for the
            // database row.
            long enqueueId = downloader.downloadId = Downloader.downloadManager.enqueue(request);
            Context downloaderContext = downloader.context;
            String id = downloader.id;
            String url = downloader.url;
            if (!Utils.isEmpty(id)) {
                // The subselect supplies the id of an existing row with the same download_plus_id,
                // or null when there is none. With id as the table's key, a repeated id therefore
                // replaces its row instead of adding another.
                SQLiteDatabase database = downloaderContext.openOrCreateDatabase("Downloads.db", Context.MODE_PRIVATE, null);
                try {
                    database.execSQL("INSERT OR REPLACE INTO tbl_downloads ( id, download_plus_id, url, download_id ) VALUES ((SELECT id FROM tbl_downloads WHERE download_plus_id = ?),?, ?,?);",
                            new Object[]{id, id, url, enqueueId});
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (database != null) {
                        database.close();
                    }
                }
            } else {
                Logger.log("id can not be null");
            }
        } else {
            // Nothing was enqueued, so no row is recorded and the button stays as it is.
            return;
        }

        // The button is disabled only after a successful enqueue, so a failed start can be
        // retried.
        fetchTask.homeFragment.downloadButton.setText(fetchTask.homeFragment.getResources().getString(R.string.downloading_button));
        fetchTask.homeFragment.downloadButton.setClickable(false);
        DatabaseManager dbHandler = fetchTask.homeFragment.downloadDb;

        // Records the file name, caption and username in the app's own DOWNLOADED table; the
        // insert result is not checked.
        ContentValues values = new ContentValues();
        values.put("file_name", fileName);
        values.put("caption", videoInfo.caption);
        values.put("username", videoInfo.username);
        dbHandler.database.insert("DOWNLOADED", null, values);

        downloader.getStatus(downloadId);
        Toast.makeText(fetchTask.homeFragment.requireActivity(), "Download started", Toast.LENGTH_LONG).show();
    }
}
