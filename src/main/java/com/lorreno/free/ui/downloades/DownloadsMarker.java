/*
 * Declares an interface with no members, so implementing it adds no behaviour.
 */
package com.lorreno.free.ui.downloades;

public interface DownloadsMarker {
}
