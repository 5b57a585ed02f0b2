/*
 * Asks the platform media scanner to index one file and reports the result through
 * OnMediaScanListener. scanFile disconnects any connection left from an earlier call, reports
 * onError for anything that is not a regular file, and otherwise connects. Once connected it scans
 * the path, and on completion it disconnects and reports onSuccess with the content URI, or
 * onError when the URI is null.
 */
package com.milarel.kmcarcamcorder;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

public class MediaLibraryHelper
{
    public interface OnMediaScanListener
    {
        void onSuccess( Uri uri );
        void onError();
    }

    private MediaScannerConnection	mediaScannerConnection;
    private Context					mContext;

    public MediaLibraryHelper(Context context)
    {
        this.mContext = context;
    }

    public void scanFile( final File file, final OnMediaScanListener onMediaScanListener )
    {
        // Only one scan is kept open at a time, so a new call cuts off the previous one.
        if ( mediaScannerConnection != null )
            mediaScannerConnection.disconnect();

        if ( !file.isFile() )
        {
            onMediaScanListener.onError();
            return;
        }

        // The callbacks use their own connection, not the field a later call replaces.
        final MediaScannerConnection[] connection = new MediaScannerConnection[1];
        connection[0] = mediaScannerConnection = new MediaScannerConnection( mContext, new MediaScannerConnection.MediaScannerConnectionClient()
        {
            @Override
            public void onMediaScannerConnected()
            {
                connection[0].scanFile( file.getAbsolutePath(), null );
            }

            @Override
            public void onScanCompleted( String path, Uri uri )
            {
                connection[0].disconnect();

                if ( uri == null )
                    onMediaScanListener.onError();
                else
                    onMediaScanListener.onSuccess(uri );
            }
        } );
        connection[0].connect();
    }
}
