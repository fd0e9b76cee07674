package com.game.featured.net;

/**
 * Told by SimpleFileDownloadThread when a queued download is done.
 */
public interface SimpleFileDownloadObserver {

    /**
     * @param isValid true when the server answered 200 and the data has the expected md5 digest
     * @param data the downloaded bytes; empty when the server did not answer 200
     */
    void onAsyncFileDownloadComplete(boolean isValid, byte[] data);
}
