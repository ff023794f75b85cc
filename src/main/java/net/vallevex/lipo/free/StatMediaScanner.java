/*
 * Has the system media scanner index one file path. The constructor connects, the connected
 * callback starts the scan, and the completion callback disconnects.
 */
package net.vallevex.lipo.free;

import android.media.MediaScannerConnection;
import android.net.Uri;

public final class StatMediaScanner implements android.media.MediaScannerConnection.MediaScannerConnectionClient {

    private MediaScannerConnection scanner;
    private StatActivity activity;
    private String path;

    public StatMediaScanner(StatActivity activity, String path)
    {
        this.activity = activity;
        this.path = path;
        // The connection uses the ValleVexActivity instance as its context, not the StatActivity
        // passed in.
        scanner = new MediaScannerConnection(ValleVexActivity.instance, this);
        scanner.connect();
    }

    public final void onMediaScannerConnected()
    {
        // A null MIME type lets the scanner infer the type from the file extension.
        scanner.scanFile(path, null);
    }

    public final void onScanCompleted(String path, Uri uri)
    {
        scanner.disconnect();
    }

}
