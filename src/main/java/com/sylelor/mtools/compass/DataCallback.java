/*
 * Callback with onData for byte arrays and onFinished for completion.
 */
package com.sylelor.mtools.compass;

public interface DataCallback {

    public abstract void onData(byte[] data);

    public abstract void onFinished();
}
