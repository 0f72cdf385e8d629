// Stand-in for DownloadManagerPlus's download status enum (not served by any registry).
package ir.siaray.downloadmanagerplus.enums;

public enum DownloadStatus {
    RUNNING, PENDING, PAUSED, SUCCESSFUL, FAILED, CANCELED, NONE
}
