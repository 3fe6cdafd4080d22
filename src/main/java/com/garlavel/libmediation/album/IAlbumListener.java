/*
 * Tells the caller whether a picture save ended in success or in failure.
 */
package com.garlavel.libmediation.album;

public interface IAlbumListener {
    void onSucceed();

    void onFailed();
}
