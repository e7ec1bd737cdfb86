/*
 * Singleton wrapping the platform fingerprint service so that at most one authentication runs at a
 * time. startListening cancels any earlier one through the stored CancellationSignal before
 * starting a new one, and stopListening cancels the current one. Every platform callback is turned
 * into a single string for the caller's Callback, so the caller tells the outcomes apart by
 * comparing text.
 */
package com.pritatix.jbz.manager;

import android.content.Context;
import android.os.CancellationSignal;

import com.pritatix.jbz.common.Callback;

/**
 * Listens for a fingerprint: the callback gets "success", "fail" for a print that does not match,
 * or the system's error or help text.
 */
public class FingerprintManager {
    private static FingerprintManager instance;
    /**
     * Signal of the running authentication; null when none is running or after stopListening.
     */
    private CancellationSignal cancellationSignal;

    private FingerprintManager() {
    }

    public static synchronized FingerprintManager getInstance() {
        if (instance == null) {
            instance = new FingerprintManager();
        }
        return instance;
    }

    public void startListening(Context context, final Callback<String> callback) {
        // Cancelling first leaves a single live listener, though the cancelled one may still
        // deliver an error to its own callback.
        stopListening(context);
        android.hardware.fingerprint.FingerprintManager fingerprintManager =
                context.getSystemService(android.hardware.fingerprint.FingerprintManager.class);
        cancellationSignal = new CancellationSignal();
        fingerprintManager.authenticate(null, cancellationSignal, 0,
                new android.hardware.fingerprint.FingerprintManager.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        callback.call(String.valueOf(errString));
                    }

                    @Override
                    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                        callback.call(String.valueOf(helpString));
                    }

                    @Override
                    public void onAuthenticationSucceeded(android.hardware.fingerprint.FingerprintManager.AuthenticationResult result) {
                        callback.call("success");
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        callback.call("fail");
                    }
                }, null);
    }

    public void stopListening(Context context) {
        // A second call does nothing, because the signal is cleared after it is cancelled.
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }
}
