/*
 * Orders File objects newest first by last-modified time: a file modified at 2000 sorts before one
 * at 1000 (compare returns -1), and equal times return 0.
 */
package com.lorreno.free.ui.downloades;

import java.io.File;
import java.util.Comparator;

public class FileDateComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        if (((File)o1).lastModified() > ((File) o2).lastModified()) {
            return -1;
        } else if (((File)o1).lastModified() < ((File) o2).lastModified()) {
            return 1;
        } else {
            return 0;
        }
    }

    public FileDateComparator(DownloadsFragment fragment) {
    }
}
