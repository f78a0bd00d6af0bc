/*
 * Stand-in for Google Play services' Task, as the Firebase Messaging stand-in returns it: already
 * done; its listeners run on the main thread, as the real ones do.
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<T> {
    private final T m_result;

    public Task(T result) {
        m_result = result;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(m_result));
        return this;
    }
}
