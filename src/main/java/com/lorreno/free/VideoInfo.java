/*
 * Holds one video's link, thumbnail, caption, uploader name and avatar link. All fields are final,
 * so a value is fixed once built.
 */
package com.lorreno.free;

public final class VideoInfo {
    public final String videoUrl;
    public final String thumbnailUrl;
    public final String caption;
    public final String username;
    public final String avatarUrl;

    public VideoInfo(String videoUrl, String thumbnailUrl, String caption, String username, String avatarUrl) {
        this.videoUrl = videoUrl;
        this.thumbnailUrl = thumbnailUrl;
        this.caption = caption;
        this.username = username;
        this.avatarUrl = avatarUrl;
    }
}
