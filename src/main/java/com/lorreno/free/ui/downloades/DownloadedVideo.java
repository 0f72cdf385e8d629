/*
 * Plain holder for one list row: file name, poster's username, caption and full path. Ad rows
 * reuse it with the ad type in every field.
 */
package com.lorreno.free.ui.downloades;

public class DownloadedVideo {
    public String name;
    public String username;
    public String caption;
    public String path;

    public DownloadedVideo(String name, String username, String caption, String path) {
        this.name = name;
        this.username = username;
        this.caption = caption;
        this.path = path;
    }
}
