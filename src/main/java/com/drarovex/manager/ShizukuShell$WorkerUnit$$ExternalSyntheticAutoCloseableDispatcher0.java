package com.drarovex.manager;

import android.content.ContentProviderClient;
import android.content.res.TypedArray;
import android.drm.DrmManagerClient;
import android.media.MediaDrm;
import android.media.MediaMetadataRetriever;

import java.util.concurrent.ExecutorService;

/**
 * Closes a resource by the method its type provides: close, release, recycle, or executor
 * shutdown. AutoCloseable is tested first, so it takes priority for types that implement it.
 */
public final /* synthetic */ class ShizukuShell$WorkerUnit$$ExternalSyntheticAutoCloseableDispatcher0 {
    public static void close(Object obj) throws Exception {
        if (obj instanceof AutoCloseable) {
            ((AutoCloseable) obj).close();
        } else if (obj instanceof ExecutorService) {
            ShizukuShell$WorkerUnit$$ExternalSyntheticAutoCloseableForwarder1.close((ExecutorService) obj);
        } else if (obj instanceof TypedArray) {
            ((TypedArray) obj).recycle();
        } else if (obj instanceof MediaMetadataRetriever) {
            ((MediaMetadataRetriever) obj).release();
        } else if (obj instanceof MediaDrm) {
            ((MediaDrm) obj).release();
        } else if (obj instanceof DrmManagerClient) {
            ((DrmManagerClient) obj).release();
        } else if (obj instanceof ContentProviderClient) {
            ((ContentProviderClient) obj).release();
        } else {
            // Any other type is rejected with IllegalArgumentException.
            ShizukuShell$WorkerUnit$$ExternalSyntheticThrowIAE2.fail(obj);
        }
    }
}
