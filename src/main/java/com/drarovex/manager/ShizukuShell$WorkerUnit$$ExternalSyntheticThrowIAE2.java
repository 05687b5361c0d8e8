package com.drarovex.manager;

public final /* synthetic */ class ShizukuShell$WorkerUnit$$ExternalSyntheticThrowIAE2 {
    /**
     * Always throws, and is used for types the dispatcher cannot close.
     */
    public static /* synthetic */ void fail(Object obj) {
        throw new IllegalArgumentException();
    }
}
