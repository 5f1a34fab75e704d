/*
 * Callback, implemented by MafbGifView, that reports a success flag and a progress value after
 * decoding.
 */
package com.velvirel.exts;

public interface GifStateListener {
    void onDecodeFinished(boolean success, int progress);
}
