/*
 * Serves web view resources from files in a chp folder under the app cache, fetching each one the
 * first time it is requested. Every intercepted request first prunes old cached files, then maps
 * the request's authority and path to one file. Images, picked by extension, are decoded and
 * stored as PNG, and anything else is copied byte for byte. Returning null on any failure lets the
 * web view load the resource itself.
 */
package me.garrevo.cheshmakplussdk.advertise;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;

public class CacheWebViewClient extends WebViewClient {

    public Context context;
    /**
     * Matched case-sensitively as suffixes, so only all-lowercase and all-uppercase forms count; a
     * path ending in Jpg is treated as non-image.
     */
    public String[] imageExtensions = new String[]{"jpg", "jpeg", "png", "gif", "JPG", "JPEG", "PNG", "GIF"};

    public CacheWebViewClient(Context context) {
        this.context = context;
    }


    /**
     * The platform calls this off the UI thread, which is why blocking file and network work can
     * happen here. Pruning runs on every request.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

        // remove cached files older than 20 days
        String cacheFolderPath = context.getCacheDir().getAbsolutePath()
                + "/chp";
        File file = new File(cacheFolderPath);
        if (file.isDirectory()) {
            for (File cachedFile : file.listFiles()) {
                if (cachedFile != null) {
                    long lastModified = cachedFile.lastModified();
                    if (0 < lastModified) {
                        Date modifiedDate = new Date(lastModified);
                        Date nowDate = new Date(System.currentTimeMillis());

                        long diff = nowDate.getTime() - modifiedDate.getTime();
                        // Whole days, rounded down: a file modified 21.5 days ago gives 21 and is
                        // deleted, while one 20.9 days old gives 20 and stays.
                        long days = diff / (1000 * 60 * 60 * 24);
                        if (20 < days) {
                            cachedFile.delete();
                        }
                    }
                }
            }
        } else {
            // A missing folder is created here, so the first request has nothing to prune and
            // writes into the new folder.
            file.mkdirs();
        }
        Uri url = request.getUrl();
        InputStream stream;

        // Used only for the extension check. It holds the path without the query, so a query
        // string does not hide an image suffix.
        String urlString = "http://androidpolice.com" + url.getPath();

        String path = url.getPath();
        // A request with no path gets no cached response.
        if (path != null) {
            try {
                // The cache file is named by the encoded host and path, so each resource has a file
                // of its own.
                String filePath = context.getCacheDir().getAbsolutePath() + "/chp/" + URLEncoder.encode(url.getAuthority() + url.getPath(), "UTF-8");
                // A file path whose canonical form falls outside the cache folder is not served
                // from the cache.
                if (!isInsideFolder(new File(filePath), file)) {
                    return null;
                }
                boolean isImage = false;
                for (String extension : imageExtensions) {
                    if (urlString.endsWith(extension)) {
                        isImage = true;
                        break;
                    }
                }
                if (isImage) {

                    // An existing file is served as is; only the 20-day pruning above forces a
                    // fresh download.
                    if (!new File(filePath).exists()) {
                        Bitmap bitmap;
                        try (InputStream is = new URL(url.toString()).openStream()) {
                            // Images are decoded and re-encoded as PNG, but they are served with
                            // an image/jpeg type. An undecodable image is left to the web view.
                            bitmap = BitmapFactory.decodeStream(is);
                        }
                        if (bitmap == null) {
                            return null;
                        }
                        try (FileOutputStream fileOutputStream = new FileOutputStream(new File(filePath))) {
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                        }
                    }
                    stream = context.getContentResolver().openInputStream(Uri.fromFile(new File(filePath)));
                    return new WebResourceResponse("image/jpeg", "utf-8", stream);
                } else {

                    if (!new File(filePath).exists()) {
                        try (InputStream is = new URL(url.toString()).openStream();
                             OutputStream output = new FileOutputStream(new File(filePath))) {
                            // Copies in 1 KB chunks until read returns -1 at the end of the
                            // stream.
                            byte[] buffer = new byte[1024];
                            int size = 0;
                            while ((size = is.read(buffer)) != -1) {
                                output.write(buffer, 0, size);
                            }
                            output.flush();
                        } catch (IOException e) {
                            // A partial copy is removed, so it is never served from the cache.
                            new File(filePath).delete();
                            // Rethrown after cleanup so the outer handler returns null for this
                            // request.
                            throw e;
                        }
                    }

                    stream = context.getContentResolver().openInputStream(Uri.fromFile(new File(filePath)));
                    // Non-image resources are always typed as application/octet-stream, whatever
                    // the server sent.
                    return new WebResourceResponse("application/octet-stream", "utf-8", stream);
                }
            } catch (IOException e) {
                // Any IO failure, including a failed download, returns null so the web view loads
                // the resource itself.
                return null;
            }
        }
        return null;
    }

    private static boolean isInsideFolder(File child, File folder) throws IOException {
        // The trailing separator stops a sibling such as chp2 from matching the chp prefix, and
        // canonical paths resolve dot segments before the compare.
        String base = folder.getCanonicalPath() + File.separator;
        return child.getCanonicalPath().startsWith(base);
    }
}
