package com.lorreno.free.ui.home;

import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.lorreno.free.R;
import com.lorreno.free.StoragePermission;
import com.lorreno.free.VideoInfo;
import com.lorreno.free.db.DatabaseManager;
import com.google.android.gms.internal.measurement.zzcv;

import ir.siaray.downloadmanagerplus.enums.b;

import java.io.File;

/**
 * Starts the download for a fetched video and records it in the local DOWNLOADED table.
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
        // Without the required access the helper is asked for it and nothing is downloaded on this
        // tap.
        if (!StoragePermission.isGranted(fetchTask.homeFragment.requireContext())) {
            StoragePermission.request(fetchTask.homeFragment.requireContext());
            return;
        }
        String downloadDestination = Environment.DIRECTORY_DOWNLOADS + "/LorreNo/";
        File file = Environment.getExternalStoragePublicDirectory(downloadDestination);
        file.mkdirs();
        String downid = "";
        // The current time in milliseconds serves as download id and file name suffix, e.g. user
        // "@abc" at 1700000000000 gives "abc1700000000000.mp4".
        downid += System.currentTimeMillis();
        // Assumes the username contains "@"; otherwise index 1 throws.
        String basename = videoInfo.username.split("@")[1];
        basename += downid;
        final String fileName = basename + ".mp4";

        Context context = fetchTask.homeFragment.requireContext();
        ir.siaray.downloadmanagerplus.classes.a downloader = new ir.siaray.downloadmanagerplus.classes.a(context);
        downloader.h = downid;
        downloader.b_3 = videoInfo.videoUrl;
        // An empty id falls back to the URL.
        if (zzcv.O(downid)) {
            downloader.h = downloader.b_3;
        }
        downloader.r = true;
        downloader.t = true;
        downloader.c = "BYTE SAVER";
        downloader.f = videoInfo.username;
        downloader.u = true;
        String destinationName = "/LorreNo/" + fileName;
        downloader.e = downloadDestination;
        downloader.d = destinationName;
        if (!zzcv.P(downloadDestination)) {
            String directory = downloader.e;
            if (directory != null) {
                new File(directory).mkdirs();
            }
        }

        int state = zzcv.N(downloader.a_4);
        String publicDirectory = "Download";
        boolean cannotStart;
        if (state == 0) {
            if (!TextUtils.isEmpty(downloader.b_3) && URLUtil.isValidUrl(downloader.b_3)) {
                // An invalid directory falls back to "Download"; if that also fails, it throws.
                if (!zzcv.Q(downloader.a_4, downloader.e)) {
                    ir.siaray.downloadmanagerplus.utils.a.a("DownloadDirectory is not valid, downloaded file will be save in default directory.");
                    downloader.e = "Download";
                    if (!zzcv.Q(downloader.a_4, "Download")) {
                        throw null;
                    }
                }
                if (TextUtils.isEmpty(downloader.d)) {
                    // fall back to the last path segment of the url as file name
                    String urlName = downloader.b_3;
                    if (!TextUtils.isEmpty(urlName)) {
                        // Keeps the text after the last slash, e.g. ".../v/clip.mp4" gives
                        // "clip.mp4".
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
                    downloader.d = urlName;
                }
                b status = downloader.d(downloader.h);
                downloader.j = status;
                // An existing running, pending, paused or finished download with this id blocks a
                // new enqueue.
                cannotStart = status == b.RUNNING || status == b.PENDING || status == b.PAUSED || status == b.SUCCESSFUL;
            } else {
                ir.siaray.downloadmanagerplus.utils.a.a("url can not be empty");
                cannotStart = true;
            }
        } else {
            cannotStart = true;
        }

        if (!cannotStart) {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloader.b_3));
            request.setAllowedNetworkTypes(downloader.p).setTitle(downloader.c).setAllowedOverRoaming(downloader.r)
                    .setVisibleInDownloadsUi(downloader.s).setNotificationVisibility(downloader.o);
            if (downloader.q) {
                request.allowScanningByMediaScanner();
            }
            if (!TextUtils.isEmpty(downloader.e) && !TextUtils.isEmpty(downloader.d)) {
                if (!TextUtils.isEmpty(downloader.e)) {
                    if (zzcv.P(downloader.e)) {
                        publicDirectory = downloader.e;
                    } else if (zzcv.L(downloader.a_4) < 29) {
                        String path = Environment.getExternalStorageDirectory().getPath();
                        publicDirectory = downloader.e.replaceFirst(path, "");
                    } else {
                        downloader.e = "Download";
                    }
                } else {
                    downloader.e = "Download";
                }
                request.setDestinationInExternalPublicDir(publicDirectory, downloader.d);
            }
            if (!TextUtils.isEmpty(downloader.f)) {
                request.setDescription(downloader.f);
            }
            request.setAllowedOverMetered(downloader.t);
            downloader.a(downloader.h);
            long enqueueId = downloader.k = ir.siaray.downloadmanagerplus.classes.a.x.enqueue(request);
            Context downloaderContext = downloader.a_4;
            String id = downloader.h;
            String url = downloader.b_3;
            if (!zzcv.O(id)) {
                SQLiteDatabase database = downloaderContext.openOrCreateDatabase("Downloads.db", 0, null);
                try {
                    // Upsert keyed by download_plus_id: reuses an existing row id so repeated ids
                    // replace rather than duplicate.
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
                ir.siaray.downloadmanagerplus.utils.a.a("id can not be null");
            }
        } else {
            // Nothing was enqueued, so no row is recorded and the button stays as it is.
            return;
        }

        fetchTask.homeFragment.downloadButton.setText(fetchTask.homeFragment.getResources().getString(R.string.downloading_button));
        fetchTask.homeFragment.downloadButton.setClickable(false);
        DatabaseManager dbHandler = fetchTask.homeFragment.downloadDb;

        ContentValues values = new ContentValues();
        values.put("file_name", fileName);
        values.put("caption", videoInfo.caption);
        values.put("username", videoInfo.username);
        // Stores only name, caption and username; the file is looked up later by this name.
        dbHandler.database.insert("DOWNLOADED", null, values);

        downloader.d(downid);
        Toast.makeText(fetchTask.homeFragment.requireActivity(), "Download started", Toast.LENGTH_LONG).show();
    }
}
