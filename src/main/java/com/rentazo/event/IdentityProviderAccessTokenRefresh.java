package com.rentazo.event;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.identity.provider.GrantType;
import com.rentazo.fa.data.identity.provider.IdentityProviderController;
import com.rentazo.fa.data.identity.provider.IdentityProviderUserAccessToken;
import com.rentazo.util.StringOut;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Refreshes the identity provider (IdP) access token before it runs out: one refresh at a time is
 * scheduled from the token's lifetime (expires_in), and it asks the identity provider for a new
 * access token with the refresh token. A successful refresh schedules the next one.
 */
public final class IdentityProviderAccessTokenRefresh {

    /** The part of the token's lifetime after which it is refreshed. */
    private static final double REFRESH_AT_PART_OF_LIFETIME = 0.8;

    private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "IdP token refresh");
        thread.setDaemon(true);
        return thread;
    });

    private static ScheduledFuture<?> scheduledRefresh = null;

    private IdentityProviderAccessTokenRefresh() {
    }

    /** Schedules the refresh of the master user's token. */
    public static void setupRefreshTokenTime() {
        DataSource userData = UserData.getMasterUser();
        setupRefreshTokenTime(userData == null ? null : userData.getIdPUserToken());
    }

    /**
     * Schedules the refresh of the token, in place of any scheduled one. A token without a
     * refresh token or a lifetime cannot be refreshed, and nothing is scheduled.
     */
    public static synchronized void setupRefreshTokenTime(IdentityProviderUserAccessToken token) {
        cancelRefresh();
        if (token == null || token.isRefreshTokenNullOrEmpty()) {
            StringOut.println("IdentityProviderAccessTokenRefresh: no refresh token, no refresh scheduled.");
            return;
        }
        long expiresInSeconds;
        try {
            expiresInSeconds = Long.parseLong(token.getExpiresInStr());
        } catch (RuntimeException ex) {
            StringOut.println("IdentityProviderAccessTokenRefresh: no refresh scheduled for expires_in=" + token.getExpiresInStr());
            return;
        }
        long delayMillis = (long) (expiresInSeconds * 1000L * REFRESH_AT_PART_OF_LIFETIME);
        StringOut.println("IdentityProviderAccessTokenRefresh: refreshing the access token in " + delayMillis / 1000 + " seconds.");
        scheduledRefresh = scheduler.schedule(IdentityProviderAccessTokenRefresh::refresh, delayMillis, TimeUnit.MILLISECONDS);
    }

    public static synchronized void cancelRefresh() {
        if (scheduledRefresh != null) {
            scheduledRefresh.cancel(false);
            scheduledRefresh = null;
        }
    }

    public static synchronized boolean isRefreshScheduled() {
        return scheduledRefresh != null && !scheduledRefresh.isDone();
    }

    /**
     * The due refresh: no longer counted as scheduled while it runs, so the controller schedules
     * the next one when the new token arrives.
     */
    private static void refresh() {
        synchronized (IdentityProviderAccessTokenRefresh.class) {
            if (scheduledRefresh != null && scheduledRefresh.getDelay(TimeUnit.MILLISECONDS) <= 0) {
                scheduledRefresh = null;
            }
        }
        try {
            IdentityProviderController.requestUserAccessToken(GrantType.REFRESH);
        } catch (RuntimeException ex) {
            StringOut.printException(ex);
        }
    }
}
