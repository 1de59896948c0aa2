/*
 * Callback for a listener to be told that playback has completed.
 */
package com.norsadex.sleep.free.service;

public interface MediaPlayInterface {
    public void playComplete();
}
