// Stand-in for DownloadManagerPlus's download status enum (not served by any registry), under its obfuscated name.
package ir.siaray.downloadmanagerplus.enums;

public enum b {
    RUNNING, PENDING, PAUSED, SUCCESSFUL, FAILED, CANCELED, NONE
}
