/*
 * Tests whether the proxy settings in the startup properties let an off-screen Chromium engine
 * reach a fixed HTTPS test page, and seeds ProxyResolver when the test passes. checkProxyConfig
 * first asks isDoProxy whether any proxy mode is on, applies the settings with setProxyConfig, and
 * installs an authentication callback that supplies stored, session-remembered or dialog-entered
 * credentials. It then loads the page and polls atomic flags that the engine, network and
 * navigation listeners set, until a status is known, the engine closes or the timeout runs out.
 * Static state shared by all instances holds the last entered credentials and a signature of the
 * settings that last passed, so callers can skip a repeat check. The credentials dialog runs on
 * the Swing event thread unless a test provider replaces it.
 */
package com.rentazo.fa.view;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.UserProxyData;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.html.HtmlMessageBusConstants;
import com.rentazo.fa.data.oe.helpers.OEEnvironment;
import com.rentazo.fa.util.proxy.ProxyResolver;
import com.rentazo.fa.view.html.JxBrowserSharedEngine;
import com.rentazo.util.HomeDirectoryUtil;
import com.rentazo.util.StringOut;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.engine.ChromiumProcessStartupFailureException;
import com.teamdev.jxbrowser.engine.Engine;
import com.teamdev.jxbrowser.engine.EngineOptions;
import com.teamdev.jxbrowser.engine.RenderingMode;
import com.teamdev.jxbrowser.engine.event.EngineClosed;
import com.teamdev.jxbrowser.engine.event.EngineCrashed;
import com.teamdev.jxbrowser.event.Subscription;
import com.teamdev.jxbrowser.navigation.TimeoutException;
import com.teamdev.jxbrowser.navigation.event.FrameLoadFailed;
import com.teamdev.jxbrowser.navigation.event.FrameLoadFinished;
import com.teamdev.jxbrowser.navigation.event.NavigationFinished;
import com.teamdev.jxbrowser.navigation.event.NavigationStarted;
import com.teamdev.jxbrowser.net.NetError;
import com.teamdev.jxbrowser.net.Network;
import com.teamdev.jxbrowser.net.UrlRequest;
import com.teamdev.jxbrowser.net.callback.AuthenticateCallback;
import com.teamdev.jxbrowser.net.event.ResponseStarted;
import com.teamdev.jxbrowser.net.proxy.AutoDetectProxyConfig;
import com.teamdev.jxbrowser.net.proxy.CustomProxyConfig;
import com.teamdev.jxbrowser.net.proxy.Proxy;
import com.teamdev.jxbrowser.net.proxy.SystemProxyConfig;
import com.teamdev.jxbrowser.net.proxy.UrlProxyConfig;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.apache.commons.io.FileUtils;

/**
 * Instances hold per-check counters and the path of the dedicated engine's profile directory. The
 * credential cache, the success signature and the dialog provider are static, so every instance in
 * the application session shares them.
 */
public class CheckProxyServer {
    /**
     * Colors applied only by ProxyUserDialog.createContent and styleDialogButton.
     */
    private static final Color RENTAZO_BLUE = new Color(15, 37, 63);
    private static final Color RENTAZO_BLUE_LIGHTER = new Color(28, 47, 69);
    private static final Color LABEL_FG_COLOR = new Color(240, 240, 240);
    private static final Color FIELD_BG_COLOR = new Color(240, 240, 240);
    private static final Color FIELD_FG_COLOR = Color.BLACK;
    private static final Color BUTTON_BG_COLOR = new Color(240, 240, 240);
    private static final Color BUTTON_FG_COLOR = Color.BLACK;
    /**
     * Status codes returned by checkProxyConfig. proxyStatus starts at PROXY_STATUS_FAILED, so a
     * check that never receives a decisive event reports failure.
     */
    public static final int PROXY_STATUS_SUCCESS = 0;
    public static final int PROXY_STATUS_AUTH_FAILED = 1;
    public static final int PROXY_STATUS_FAILED = -1;
    public static final int PROXY_STATUS_CANCELED = -2;

    /**
     * Reset to -1 (FAILED) at the start of every checkProxyConfig call. Listener threads and the
     * polling thread all write it, hence the atomic type.
     */
    private AtomicInteger proxyStatus = new AtomicInteger(-1);
    /**
     * Counts proxy authentication challenges within one check. The callback lets three challenges
     * through and cancels the fourth, and it resets the count to 0 after any cancel.
     */
    private AtomicInteger timesProxyAuthFail = new AtomicInteger(0);
    private final String path = HomeDirectoryUtil.findStartupDirectory().getAbsolutePath();
    /**
     * Chromium user data directory used only for a dedicated engine, placed under the startup
     * directory. deleteTempDirectory removes it once that engine closes.
     */
    private final String dataDir = path + "/temp/checkProxyServer";

    /**
     * Session-wide cache of the last non-empty user and password. rememberProxyCredentials
     * replaces both stores and destroys the old ones.
     */
    private static final AtomicReference<CryptStore> cachedProxyUserStore = new AtomicReference<>(null);
    private static final AtomicReference<CryptStore> cachedProxyPassStore = new AtomicReference<>(null);
    /**
     * Signature from buildProxySettingsSignature for the settings that last passed a check. Null
     * means no passing check is recorded.
     */
    private static final AtomicReference<String> successfulProxySettingsSignature = new AtomicReference<>(null);

    /**
     * Lets tests replace the Swing dialog. It is set only through the ForTest methods, and the
     * field is volatile so a provider set on one thread is seen by the callback thread.
     */
    @FunctionalInterface
    interface CredentialsDialogProvider {
        User show(boolean isIntegratedLogon, boolean isRetry, DataSource masterUser);
    }

    private static volatile CredentialsDialogProvider credentialsDialogProvider;

    /**
     * UserData.getMasterUser may return another DataSource type. Anything but a UserData yields
     * null, and callers then fall back to the session-remembered credentials.
     */
    private static UserData getMasterUserAsUserData() {
        DataSource masterUser = UserData.getMasterUser();
        return masterUser instanceof UserData ? (UserData) masterUser : null;
    }

    /**
     * Remember the most recently entered proxy credentials in memory.
     */
    public static synchronized void rememberProxyCredentials(String user, String pass) {
        if (user == null || user.trim().isEmpty() || pass == null || pass.isEmpty()) {
            return;
        }

        // getAndSet hands back the previous store, so it is destroyed only after the new one is
        // visible to readers.
        CryptStore oldUser = cachedProxyUserStore.getAndSet(new CryptStore(user.trim()));
        if (oldUser != null) {
            oldUser.destroy();
        }

        CryptStore oldPass = cachedProxyPassStore.getAndSet(new CryptStore(pass));
        if (oldPass != null) {
            oldPass.destroy();
        }
    }

    /**
     * Return the most recently entered proxy credentials from this session.
     */
    public static User getRememberedProxyCredentials() {
        CryptStore userStore = cachedProxyUserStore.get();
        CryptStore passStore = cachedProxyPassStore.get();

        if (userStore == null || passStore == null || userStore.isNullOrEmpty() || passStore.isNullOrEmpty()) {
            return null;
        }

        User user = new User();
        user.setCryptUser(userStore.getString(), passStore.getString());
        return user;
    }

    /**
     * Return true when proxy is enabled and a successful proxy test has already
     * been completed for the current proxy settings in this application session.
     */
    public static boolean hasSuccessfulProxyTestForCurrentSettings() {
        if (!isDoProxy()) {
            return false;
        }

        String expected = buildProxySettingsSignature();
        String cached = successfulProxySettingsSignature.get();
        // The builder never returns null, so a null cache (no passing check yet) gives false.
        return expected != null && expected.equals(cached);
    }

    /**
     * Clear the cached successful proxy-test state.
     */
    public static void clearSuccessfulProxyTest() {
        successfulProxySettingsSignature.set(null);
    }

    /**
     * Called only when checkProxyConfig ends with PROXY_STATUS_SUCCESS.
     */
    private static void markSuccessfulProxyTestForCurrentSettings() {
        successfulProxySettingsSignature.set(buildProxySettingsSignature());
    }

    /**
     * Joins the environment prefix and eight proxy properties with '|', using an empty string for
     * each missing key. For example, prefix P with only the system flag set to true gives
     * 'P||true||||||'. An absent flag and a flag set to 'false' therefore produce different
     * signatures.
     */
    private static String buildProxySettingsSignature() {
        Properties startupProperties = UserData.getStartupProperties();
        OEEnvironment env = UserData.getPreferredOEEnviroment();
        String prefix = env.getPropertyKey();

        StringBuilder sb = new StringBuilder(256);
        sb.append(prefix).append('|')
                .append(startupProperties.getProperty(prefix + "AppProxyUseProxyNone", "")).append('|')
                .append(startupProperties.getProperty(prefix + "AppProxyUseProxySystem", "")).append('|')
                .append(startupProperties.getProperty(prefix + "AppProxyUseProxyAuto", "")).append('|')
                .append(startupProperties.getProperty(prefix + "AppProxyUseProxyPACFile", "")).append('|')
                .append(startupProperties.getProperty(prefix + "AppProxyPACFileURL", "")).append('|')
                .append(startupProperties.getProperty(prefix + "AppProxyUseProxyAddress", "")).append('|')
                .append(startupProperties.getProperty(prefix + "AppProxyAddress", "")).append('|')
                .append(startupProperties.getProperty(prefix + "AppProxyPort", ""));
        return sb.toString();
    }

    /**
     * Test hook. The provider receives the integrated-logon flag, the retry flag and the master
     * user, and its result is used in place of the Swing dialog.
     */
    static void setCredentialsDialogProviderForTest(CredentialsDialogProvider provider) {
        credentialsDialogProvider = provider;
    }

    /**
     * Restores the Swing dialog path for later calls.
     */
    static void clearCredentialsDialogProviderForTest() {
        credentialsDialogProvider = null;
    }

    /**
     * Check the proxy config set in the startup properties by loading a test page through the proxy.
     *
     * @param checkEngineNetAccess - Engine to be used for the check, or null to create a dedicated one
     * @return 0 success, 1 authentication failed, -1 failure, -2 canceled
     */
    public Integer checkProxyConfig(Engine checkEngineNetAccess) {
        // Resets the instance counters so a reused instance starts as FAILED with no
        // authentication attempts counted.
        proxyStatus.set(-1);
        timesProxyAuthFail.set(0);

        // Flags shared between the listeners below and the polling loop. isClosed ends waiting
        // when the engine goes away, and isWaitForResponse ends it on a decisive result.
        // isAuthInProgress pauses the timeout count while the dialog is open, and
        // lastCredentialSubmitAt drives the post-authentication grace wait.
        AtomicBoolean isClosed = new AtomicBoolean(false);
        AtomicBoolean isWaitForResponse = new AtomicBoolean(false);
        AtomicBoolean isAuthInProgress = new AtomicBoolean(false);
        AtomicLong lastCredentialSubmitAt = new AtomicLong(0);
        AtomicReference<String> responseDetail = new AtomicReference<>("no response detail yet");
        // Local engine used when caller did not provide one
        boolean newEngine = checkEngineNetAccess == null;

        StringOut.println("checkProxyConfig starting: newEngine=" + newEngine + ", existingEngineClosed=" + (checkEngineNetAccess != null && checkEngineNetAccess.isClosed()) + ", dataDir=" + dataDir);

        if (newEngine) {
            try {
                StringOut.println("Creating dedicated browser engine for proxy check");
                // The dedicated engine renders off-screen, keeps its profile in dataDir and has
                // Chromium's own background traffic disabled, so the test page load is the main
                // traffic through the proxy.
                checkEngineNetAccess = Engine.newInstance(
                        EngineOptions
                                .newBuilder(RenderingMode.OFF_SCREEN)
                                .licenseKey(JxBrowserSharedEngine.getLicenseKey())
                                .language(JxBrowserSharedEngine.getDefaultSystemLanguage())
                                .userDataDir(Paths.get(dataDir))
                                .disableChromiumTraffic()
                                .build()
                );
            } catch (ChromiumProcessStartupFailureException e) {
                StringOut.printException(e);
                // A failed engine start returns FAILED directly, without changing the cached
                // success signature or ProxyResolver.
                return -1;
            }
        }

        boolean isDoProxy = isDoProxy();
        StringOut.println("Proxy decision: isDoProxy=" + isDoProxy);

        // With no proxy mode on, the check succeeds at once. ProxyResolver is initialized with
        // null, the success signature is cleared, and only a dedicated engine is closed and
        // cleaned up.
        if (!isDoProxy) {
            StringOut.println("Proxy disabled by startup properties - initializing DIRECT proxy state");
            ProxyResolver.initialize(null);
            clearSuccessfulProxyTest();
            if (newEngine) {
                checkEngineNetAccess.close();
                deleteTempDirectory();
            }
            return PROXY_STATUS_SUCCESS;
        }

        // Settings are applied before the browser is created and the page is loaded, so the test
        // navigation goes through them.
        setProxyConfig(checkEngineNetAccess);
        StringOut.println("Proxy config applied to engine");

        Network network = checkEngineNetAccess.network();
        //update the callback for authentication requests, so authentication info can be provided here
        network.set(AuthenticateCallback.class, (params, tell) -> {
            StringOut.println(" **** AuthenticateCallback triggered: isProxy=" + params.isProxy()
                    + ", isClosed=" + isClosed.get()
                    + ", scheme=" + params.scheme()
                    + ", url=" + params.url()
                    + ", authFailCount=" + timesProxyAuthFail.get());
            // Only proxy challenges that arrive before the engine closes are answered here.
            // Web-server challenges and late challenges fall through to the cancel in the else
            // branch.
            if (params.isProxy() && !isClosed.get()) {
                //authentication request is from proxy server?
                if (timesProxyAuthFail.getAndIncrement() < 3) {
                    StringOut.println(" **** proxy server authentication request ***** attempt #" + timesProxyAuthFail.get());
                    // After the increment the counter equals the attempt number, so only attempt 1
                    // is a first try and attempts 2 and 3 show the dialog in retry mode.
                    boolean isRetry = timesProxyAuthFail.get() > 1;
                    User user = new User();

                    UserData ud = getMasterUserAsUserData();
                    CryptStore storedUser = (ud != null) ? ud.getProxyUserIDStore() : null;
                    CryptStore storedPass = (ud != null) ? ud.getProxyPasswordStore() : null;

                    // Credentials saved on the master user take priority. If either value is
                    // missing or empty, the session-remembered pair is used instead.
                    if (storedUser == null || storedPass == null || storedUser.isNullOrEmpty() || storedPass.isNullOrEmpty()) {
                        User remembered = getRememberedProxyCredentials();
                        storedUser = remembered != null ? remembered.getUser() : null;
                        storedPass = remembered != null ? remembered.getPass() : null;
                    }

                    // Stored credentials are sent only on the first challenge. A second challenge
                    // means the proxy rejected them, so from then on the user is asked through the
                    // dialog.
                    if (!isRetry && storedUser != null && storedPass != null
                            && !storedUser.isNullOrEmpty() && !storedPass.isNullOrEmpty()) {

                        String storedUserStr = storedUser.getString();
                        StringOut.println(" **** using stored credentials, user='" + storedUserStr + "', passLen=" + (storedPass.getString() != null ? storedPass.getString().length() : -1));

                        // Copies the stored pair into the session cache, so the cache holds the
                        // pair last submitted to the proxy.
                        rememberProxyCredentials(storedUserStr, storedPass.getString());
                        lastCredentialSubmitAt.set(System.currentTimeMillis());
                        responseDetail.set("Submitted stored proxy credentials via tell.authenticate");
                        tell.authenticate(storedUserStr, storedPass.getString());
                    } else {
                        // While the flag is set, the polling loop skips its tick count, so a slow
                        // typist does not run the check into its timeout.
                        isAuthInProgress.set(true);
                        responseDetail.set("Waiting for proxy credentials from dialog");
                        user = credentialsDialog(isRetry);
                        isAuthInProgress.set(false);

                        // The Swing dialog returns null on Cancel, on closing the window or on a
                        // blank field, and a provider may return an incomplete User. Each of these
                        // cases ends the check as CANCELED.
                        if (user == null
                                || user.getUser() == null || user.getPass() == null
                                || user.getUser().isNullOrEmpty() || user.getPass().isNullOrEmpty()) {

                            StringOut.println(" **** credentials dialog returned null/empty - canceling and stopping engine immediately");
                            responseDetail.set("Credentials dialog canceled or empty values entered - stopping proxy check");
                            // End the wait loop right away so a cancel does not sit on the polling timeout
                            proxyStatus.set(PROXY_STATUS_CANCELED);
                            isWaitForResponse.set(true);

                            // isWaitForResponse is already true, so the response listener ignores
                            // any later response and CANCELED stays the result. Resetting the
                            // counter lets a following round start from attempt 1.
                            tell.cancel();
                            timesProxyAuthFail.set(0);
                        } else {
                            String userStr = user.getUser().getString();
                            String passStr = user.getPass().getString();

                            StringOut.println(" **** dialog credentials obtained, user='" + userStr + "', passLen=" + (passStr != null ? passStr.length() : -1));

                            rememberProxyCredentials(userStr, passStr);
                            // Dialog-entered credentials are also passed to ProxyResolver, which
                            // the stored-credential branch above does not do.
                            ProxyResolver.updateCredentials(userStr, passStr);
                            lastCredentialSubmitAt.set(System.currentTimeMillis());
                            responseDetail.set("Submitted proxy credentials via tell.authenticate");
                            tell.authenticate(userStr, passStr);
                            StringOut.println(" **** tell.authenticate(dialog) called");
                        }
                    }
                } else {
                    StringOut.println(" **** proxy server authentication request - failed 3 times, calling tell.cancel() ***** ");
                    tell.cancel();//need to call cancel
                    timesProxyAuthFail.set(0);
                }
            } else {
                StringOut.println(" **** AuthenticateCallback not proxy or engine closed - calling tell.cancel(): isProxy=" + params.isProxy() + ", isClosed=" + isClosed.get());
                // Not a proxy auth challenge, or the engine is already closing; unblock callback lifecycle.
                tell.cancel();
            }
        });

        // When engine closes, this event is fired, so update the isClosed AtomicBoolean, which is polled below
        Subscription closedSubscription = checkEngineNetAccess.on(EngineClosed.class, event -> {
            // Setting isClosed ends both wait loops. For a dedicated engine the profile directory
            // is removed here, once Chromium has let go of it.
            isClosed.set(true);
            StringOut.print("Browser engine closed (newEngine=" + newEngine + ", proxyStatus=" + proxyStatus.get() + ")");
            if (newEngine) {
                deleteTempDirectory();
            }
        });

        // When engine crashes, this event is fired, so update the isClosed AtomicBoolean, which is polled below
        Subscription crashedSubscription = checkEngineNetAccess.on(EngineCrashed.class, event -> {
            int exitCode = event.exitCode();
            // Only a non-zero exit code counts as closed. A zero exit code sets the flag back to
            // false and polling continues.
            isClosed.set(exitCode != 0);
            StringOut.print("Browser engine crash with exit code :" + exitCode + ", proxyStatus=" + proxyStatus.get());
        });

        // When the server responds, this event is fired
        Subscription responseSubscription = network.on(ResponseStarted.class, event -> {
            int responseCode = event.responseCode();

            UrlRequest inUrl = event.urlRequest();
            StringOut.println("Response: " + responseCode + ", url=" + inUrl.url() + ", isWaitForResponse=" + isWaitForResponse.get() + ", authFailCount=" + timesProxyAuthFail.get());

            // Only responses whose URL contains the test host are judged, and only until a
            // decisive result sets isWaitForResponse. After that, later responses cannot overwrite
            // SUCCESS, CANCELED or a main-frame failure.
            if (!isWaitForResponse.get() && inUrl.url().contains("vendor.example")) {
                StringOut.println("Handling vendor.example response code: " + responseCode);
                // Only 200 and 304 end the wait. The other codes record a status but leave polling
                // running, so a later response, such as a 200 after a 407 and new credentials, can
                // still replace it.
                switch (responseCode) {
                    case 200, 304 -> {
                        // 200 OK and 304 Not Modified both mean the proxy let us through
                        // and the server returned a valid response — proxy check succeeded
                        responseDetail.set("Received success HTTP response code " + responseCode);
                        StringOut.println("Proxy check SUCCESS (" + responseCode + ") - proxy authenticated/connected");
                        proxyStatus.set(PROXY_STATUS_SUCCESS);
                        isWaitForResponse.set(true);
                    }
                    case 400 -> {
                        responseDetail.set("Received HTTP 400 from vendor.example");
                        StringOut.println("Proxy check BAD REQUEST (400) - setting proxyStatus=" + PROXY_STATUS_FAILED);
                        proxyStatus.set(PROXY_STATUS_FAILED);
                    }
                    /*
                    401 is "you're not logged into the server" and 407 is "you're not logged into the *proxy* server".
                    */
                    case 401 -> {
                        // failed to authenticate to web server - not a proxy authentication error
                        responseDetail.set("Received HTTP 401 from vendor.example");
                        StringOut.println("Proxy check SERVER AUTH REQUIRED (401) - server rejected credentials, proxyStatus=" + PROXY_STATUS_AUTH_FAILED);
                        proxyStatus.set(PROXY_STATUS_AUTH_FAILED);
                    }
                    case 407 -> {
                        // failed to authenticate to proxy server
                        responseDetail.set("Received HTTP 407 from vendor.example");
                        StringOut.println("Proxy check PROXY AUTH REQUIRED (407) - proxy rejected credentials, proxyStatus=" + PROXY_STATUS_AUTH_FAILED + ", authFailCount=" + timesProxyAuthFail.get());
                        // The proxy still refused. The authentication callback may prompt again,
                        // and if no success follows, AUTH_FAILED stays the result once the timeout
                        // expires.
                        proxyStatus.set(PROXY_STATUS_AUTH_FAILED);
                    }
                    default -> {
                        responseDetail.set("Received unexpected HTTP code " + responseCode + " from vendor.example");
                        StringOut.println("Proxy check unexpected response: " + responseCode + " - setting proxyStatus=" + PROXY_STATUS_FAILED);
                        proxyStatus.set(PROXY_STATUS_FAILED);
                    }
                }
            }
        });

        // Creating the browser can time out. For a dedicated engine this closes the engine, marks
        // FAILED and deletes the directory, and the loops then end when EngineClosed arrives. For
        // a caller's engine nothing is closed, the browser stays null, navigation is skipped, and
        // the loop runs to the timeout.
        Browser checkBrowserNetAccess = null;
        try {
            checkBrowserNetAccess = checkEngineNetAccess.newBrowser();
        } catch (TimeoutException tex) {
            if (newEngine && !checkEngineNetAccess.isClosed()) {
                checkEngineNetAccess.close();
                responseDetail.set("TimeoutException creating browser: " + tex.getMessage());
                StringOut.printException(tex);
                proxyStatus.set(PROXY_STATUS_FAILED);
                deleteTempDirectory();
            }
        }

        try {
            if (checkBrowserNetAccess != null) {
                // Keep listeners lightweight; rely on ResponseStarted + main-frame failure for deterministic flow.
                checkBrowserNetAccess.navigation()
                        .on(NavigationStarted.class, event -> {
                            StringOut.println(" **** NavigationStarted: isInMainFrame=" + event.isInMainFrame()
                                    + ", proxyStatus=" + proxyStatus.get()
                                    + ", authFailCount=" + timesProxyAuthFail.get()
                                    + ", waitForResponse=" + isWaitForResponse.get());
                        });

                checkBrowserNetAccess.navigation().on(NavigationFinished.class, event -> {
                    StringOut.println(" **** NavigationFinished: isInMainFrame=" + event.isInMainFrame()
                            + ", proxyStatus=" + proxyStatus.get()
                            + ", responseDetail=" + responseDetail.get());
                });

                checkBrowserNetAccess.navigation()
                        .on(FrameLoadFailed.class, event -> {
                            NetError netError = event.error();
                            String failureDetail = "FrameLoadFailed error=" + netError
                                    + ", frame.isMain=" + event.frame().isMain()
                                    + ", proxyStatus=" + proxyStatus.get()
                                    + ", authFailCount=" + timesProxyAuthFail.get();
                            responseDetail.set(failureDetail);
                            StringOut.println(" **** " + failureDetail + "");
                            // An ABORTED error is skipped, so an aborted load does not end the
                            // wait. Any other main-frame error ends it as FAILED, because no HTTP
                            // response will follow.
                            if (event.frame().isMain() && !netError.equals(NetError.ABORTED)) {
                                StringOut.println(" **** Main frame load failed before HTTP response; marking wait loop complete");
                                proxyStatus.set(PROXY_STATUS_FAILED);
                                isWaitForResponse.set(true);
                            }
                        });

                checkBrowserNetAccess.navigation()
                        .on(FrameLoadFinished.class, event -> {
                            StringOut.println(" **** FrameLoadFinished: frame.isMain=" + event.frame().isMain()
                                    + ", proxyStatus=" + proxyStatus.get()
                                    + ", responseDetail=" + responseDetail.get());
                        });

                StringOut.println("Loading URL: https://support.vendor.example (current proxyStatus=" + proxyStatus.get() + ")");
                // The test page URL. Its host must match the one checked in the ResponseStarted
                // listener, or no response is ever judged and the check times out.
                checkBrowserNetAccess.navigation().loadUrl("https://support.vendor.example");
            }
        } catch (Exception e) {
            // A navigation exception is only recorded in the detail text, so the loop below still
            // waits out the timeout before reporting FAILED.
            responseDetail.set("Exception during navigation/load: " + e.getClass().getSimpleName() + ": " + e.getMessage());
            StringOut.println(e);
        }

        int count = 0;
        // connectionTimeOut is read as milliseconds and turned into whole one-second ticks. For
        // example, 30000 gives 30 ticks, and 2500 gives 2 because integer division drops the
        // remainder.
        int max = HtmlMessageBusConstants.connectionTimeOut / 1000;
        // Poll until a response arrives, the engine closes or the timeout elapses
        while (!isClosed.get() && !isWaitForResponse.get() && count < max) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (isAuthInProgress.get()) {
                // The user may need time to type credentials; avoid failing the check just because
                // we are waiting on them (especially on the proxy 407 flow).
                StringOut.print("Wait for proxy credentials dialog - hold timeout (proxyStatus=" + proxyStatus.get() + ", detail=" + responseDetail.get() + ")");
                // continue skips count++, so the time the dialog is open never uses up the
                // timeout. The loop can run as long as the dialog stays open.
                continue;
            }
            StringOut.print("Wait for browser engine to respond - sleep 1000 more (count=" + count + ", proxyStatus=" + proxyStatus.get() + ", detail=" + responseDetail.get() + ")");
            count++;
        }

        // Entered only on a real timeout, not after the engine closed or a decisive result
        // arrived.
        if (!isClosed.get() && !isWaitForResponse.get() && count >= max) {
            long graceWindowMs = 8000L;
            long lastSubmitAt = lastCredentialSubmitAt.get();
            // With no credentials submitted yet, the elapsed time is Long.MAX_VALUE, which skips
            // the grace wait.
            long elapsedSinceSubmit = lastSubmitAt > 0 ? (System.currentTimeMillis() - lastSubmitAt) : Long.MAX_VALUE;

            if (lastSubmitAt > 0 && elapsedSinceSubmit < graceWindowMs) {
                long remainingMs = graceWindowMs - elapsedSinceSubmit;
                // Gives a response to freshly submitted credentials up to 8 seconds, rounded up to
                // whole ticks. For example, a submission 3200 ms ago leaves 4800 ms, so (4800 +
                // 999) / 1000 = 5 extra ticks.
                int extraWaitSeconds = (int) ((remainingMs + 999L) / 1000L);

                StringOut.println("Applying post-auth grace wait for proxy response: " + extraWaitSeconds + " seconds");

                int extraCount = 0;
                while (!isClosed.get() && !isWaitForResponse.get() && extraCount < extraWaitSeconds) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    extraCount++;
                    StringOut.print("Post-auth grace wait tick " + extraCount + "/" + extraWaitSeconds
                            + " (proxyStatus=" + proxyStatus.get() + ", detail=" + responseDetail.get() + ")");
                }
            }

            // On timeout proxyStatus is left as it is, which is FAILED or the last non-final code
            // such as AUTH_FAILED. Only the detail text changes.
            if (!isClosed.get() && !isWaitForResponse.get()) {
                responseDetail.set("Timed out waiting for HTTP response after " + max + " seconds");
                StringOut.println("Proxy check timeout reached without HTTP response");
            }
        }

        if (newEngine) {
            // Close the dedicated engine and wait for the EngineClosed event
            checkEngineNetAccess.close();
            count = 0;
            // Waits up to max more ticks for EngineClosed, whose handler also deletes the profile
            // directory.
            while (!isClosed.get() && count < max) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                count++;
                StringOut.print("Wait for browser engine to close - sleep 1000 more (count=" + count + ", closed=" + isClosed.get() + ", proxyStatus=" + proxyStatus.get() + ")");
            }
        }

        // The response listener is removed when a browser exists or the engine belongs to the
        // caller. The engine-level listeners are removed only for a caller's engine, which stays
        // open and would otherwise keep them.
        if (checkBrowserNetAccess != null) {
            StringOut.println("Closing test browser instance (proxyStatus=" + proxyStatus.get() + ", detail=" + responseDetail.get() + ")");
            checkBrowserNetAccess.close();
            responseSubscription.unsubscribe();
        } else if (!newEngine) {
            responseSubscription.unsubscribe();
        }
        if (!newEngine) {
            closedSubscription.unsubscribe();
            crashedSubscription.unsubscribe();
        }
        StringOut.print("Browser engine response : " + proxyStatus + ", detail=" + responseDetail.get());

        // Success seeds ProxyResolver from the current settings and records their signature. Any
        // other result clears the signature, so hasSuccessfulProxyTestForCurrentSettings reports
        // false until a check passes again.
        if (proxyStatus.get() == PROXY_STATUS_SUCCESS) {
            // Seed the ProxyResolver with a UserProxyData snapshot of the current settings
            UserProxyData proxyData = buildUserProxyDataFromCurrentSettings();
            ProxyResolver.initialize(proxyData);
            markSuccessfulProxyTestForCurrentSettings();
        } else {
            clearSuccessfulProxyTest();
        }
        return proxyStatus.get();
    }

    /**
     * Build a UserProxyData snapshot from the current startup properties and the stored
     * proxy credentials/address.
     *
     * @return a populated UserProxyData snapshot
     */
    public static UserProxyData buildUserProxyDataFromCurrentSettings() {
        Properties startupProperties = UserData.getStartupProperties();
        OEEnvironment defaultOEEnv = UserData.getPreferredOEEnviroment();

        String prefix = defaultOEEnv.getPropertyKey();

        UserProxyData proxyData = new UserProxyData();

        // A fixed address takes priority over the automatic modes. Any value that parseBoolean
        // does not read as true, including null, counts as off.
        String appProxyUseAddress = startupProperties.getProperty(prefix + "AppProxyUseProxyAddress");
        String appProxyUseSystem = startupProperties.getProperty(prefix + "AppProxyUseProxySystem");
        String appProxyUseAuto = startupProperties.getProperty(prefix + "AppProxyUseProxyAuto");
        String appProxyUsePAC = startupProperties.getProperty(prefix + "AppProxyUseProxyPACFile");

        if (Boolean.parseBoolean(appProxyUseAddress)) {
            String host = getAppProxyAddress(startupProperties, defaultOEEnv);
            String portStr = getAppProxyPort(startupProperties, defaultOEEnv);
            int port = 0;
            // A missing, empty or non-numeric port leaves 0. Spaces are trimmed first, so ' 8080 '
            // gives 8080.
            if (portStr != null && !portStr.isEmpty()) {
                try {
                    port = Integer.parseInt(portStr.trim());
                } catch (NumberFormatException e) {
                    // keep default port 0
                }
            }

            proxyData.setProxyHost(host);
            proxyData.setProxyPort(port);

            // Retrieve stored proxy credentials (may be null if not yet entered)
            UserData ud = getMasterUserAsUserData();
            CryptStore storedUser = (ud != null) ? ud.getProxyUserIDStore() : null;
            CryptStore storedPass = (ud != null) ? ud.getProxyPasswordStore() : null;

            // Same fallback as in the authentication callback: the master user's stored pair
            // first, then the session-remembered pair. The credentials are set only if both values
            // are present.
            if (storedUser == null || storedPass == null
                    || storedUser.isNullOrEmpty() || storedPass.isNullOrEmpty()) {
                User remembered = getRememberedProxyCredentials();
                storedUser = remembered != null ? remembered.getUser() : null;
                storedPass = remembered != null ? remembered.getPass() : null;
            }

            if (storedUser != null && storedPass != null
                    && !storedUser.isNullOrEmpty() && !storedPass.isNullOrEmpty()) {
                proxyData.setProxyUser(storedUser);
                proxyData.setProxyPassword(storedPass);
            }
        } else if (Boolean.parseBoolean(appProxyUsePAC)
                || Boolean.parseBoolean(appProxyUseSystem)
                || Boolean.parseBoolean(appProxyUseAuto)) {
            // Auto-detect / PAC / System settings use the OS or PAC to find the proxy
            proxyData.setIsAutoDetectProxy(true);

            // Still capture credentials for proxy auth if available
            UserData ud = getMasterUserAsUserData();
            CryptStore storedUser = (ud != null) ? ud.getProxyUserIDStore() : null;
            CryptStore storedPass = (ud != null) ? ud.getProxyPasswordStore() : null;

            if (storedUser == null || storedPass == null
                    || storedUser.isNullOrEmpty() || storedPass.isNullOrEmpty()) {
                User remembered = getRememberedProxyCredentials();
                storedUser = remembered != null ? remembered.getUser() : null;
                storedPass = remembered != null ? remembered.getPass() : null;
            }

            if (storedUser != null && storedPass != null
                    && !storedUser.isNullOrEmpty() && !storedPass.isNullOrEmpty()) {
                proxyData.setProxyUser(storedUser);
                proxyData.setProxyPassword(storedPass);
            }
        }

        // If no mode is on, for example only the none flag is set, the snapshot is returned with
        // no host, port, credentials or auto-detect flag set.
        return proxyData;
    }

    /**
     * If startupProperties is null, both getters read the current startup properties and preferred
     * environment, and the environment argument is ignored. Returns null when the property is
     * absent.
     */
    public static String getAppProxyPort(Properties startupProperties, OEEnvironment defaultOEEnv) {
        if (startupProperties == null) {
            startupProperties = UserData.getStartupProperties();
            defaultOEEnv = UserData.getPreferredOEEnviroment();
        }
        return startupProperties.getProperty(defaultOEEnv.getPropertyKey() + "AppProxyPort");
    }

    public static String getAppProxyAddress(Properties startupProperties, OEEnvironment defaultOEEnv) {
        if (startupProperties == null) {
            startupProperties = UserData.getStartupProperties();
            defaultOEEnv = UserData.getPreferredOEEnviroment();
        }
        return startupProperties.getProperty(defaultOEEnv.getPropertyKey() + "AppProxyAddress");
    }

    /**
     * Builds a Chromium proxy rule for https traffic only. Address proxy.local with port 8080
     * gives 'https=proxy.local:8080;', with no port it gives 'https=proxy.local', and with neither
     * it gives just 'https='.
     */
    private static String getProxyRules(Properties startupProperties, OEEnvironment defaultOEEnv) {
        // Build the rules string from the configured address and port
        String proxyRules = "https=";

        String appProxyAddress = getAppProxyAddress(startupProperties, defaultOEEnv);
        String appProxyPort = getAppProxyPort(startupProperties, defaultOEEnv);
        if (appProxyAddress != null && !appProxyAddress.isEmpty()) {
            proxyRules = proxyRules + appProxyAddress;
        }
        if (appProxyPort != null && !appProxyPort.isEmpty()) {
            proxyRules = proxyRules + ":" + appProxyPort + ";";
        }
        return proxyRules;
    }

    /**
     * Each flag counts only if parseBoolean reads it as true. Since every match calls proxy.config
     * again, with several flags on the effective order is address, then PAC, auto-detect and
     * system last.
     */
    public static void setProxyConfig(Engine checkEngineNetAccess) {
        // Apply each enabled proxy setting to the engine's Proxy; later settings override earlier ones
        Proxy proxy = checkEngineNetAccess.proxy();
        Properties startupProperties = UserData.getStartupProperties();
        OEEnvironment defaultOEEnv = UserData.getPreferredOEEnviroment();

        String appProxyUseAddress = startupProperties.getProperty(defaultOEEnv.getPropertyKey() + "AppProxyUseProxyAddress");
        String appProxyUsePAC = startupProperties.getProperty(defaultOEEnv.getPropertyKey() + "AppProxyUseProxyPACFile");
        String appProxyUseAuto = startupProperties.getProperty(defaultOEEnv.getPropertyKey() + "AppProxyUseProxyAuto");
        String appProxyUseSystem = startupProperties.getProperty(defaultOEEnv.getPropertyKey() + "AppProxyUseProxySystem");

        StringOut.println("setProxyConfig: useAddress=" + appProxyUseAddress
                + ", usePAC=" + appProxyUsePAC
                + ", useAuto=" + appProxyUseAuto
                + ", useSystem=" + appProxyUseSystem);

        //check to see if using a proxy server address and port
        if (appProxyUseAddress != null && !appProxyUseAddress.isEmpty() && Boolean.valueOf(appProxyUseAddress)) {
            String proxyRules = getProxyRules(startupProperties, defaultOEEnv);
            // The '<local>' bypass rule sends local host names directly instead of through the
            // proxy.
            String exceptions = "<local>";
            StringOut.println("Applying CustomProxyConfig: rules=" + proxyRules + ", exceptions=" + exceptions);
            proxy.config(CustomProxyConfig.newInstance(proxyRules, exceptions));
        }

        //check to see if using a PAC File
        if (appProxyUsePAC != null && !appProxyUsePAC.isEmpty() && Boolean.valueOf(appProxyUsePAC)) {
            String appProxyPACFileURL = startupProperties.getProperty(defaultOEEnv.getPropertyKey() + "AppProxyPACFileURL");
            // A PAC mode without a URL applies nothing, so any config set earlier in this method
            // stays in place.
            if (appProxyPACFileURL != null && !appProxyPACFileURL.isEmpty()) {
                StringOut.println("Applying UrlProxyConfig: pacUrl=" + appProxyPACFileURL);
                proxy.config(UrlProxyConfig.newInstance(appProxyPACFileURL));
            }
        }

        //check to see if using AutoDetectProxyConfig
        if (appProxyUseAuto != null && !appProxyUseAuto.isEmpty() && Boolean.valueOf(appProxyUseAuto)) {
            StringOut.println("Applying AutoDetectProxyConfig");
            proxy.config(AutoDetectProxyConfig.newInstance());
        }

        //check to see if using SystemProxyConfig
        if (appProxyUseSystem != null && !appProxyUseSystem.isEmpty() && Boolean.valueOf(appProxyUseSystem)) {
            StringOut.println("Applying SystemProxyConfig");
            proxy.config(SystemProxyConfig.newInstance());
        }

    }

    /**
     * Removes only the dedicated engine's profile directory, and is called once that engine has
     * closed or failed.
     */
    private void deleteTempDirectory() {
        removeDataCacheDirectory(new File(dataDir));
    }

    /**
     * Does nothing for a null, missing or non-directory path. If immediate deletion throws, the
     * directory is scheduled for deletion when the JVM exits, and a failure to schedule is only
     * logged.
     */
    protected static void removeDataCacheDirectory(File file) {
        if (file != null && file.exists() && file.isDirectory()) {
            try (Stream<Path> pathStream = Files.walk(file.toPath())) {
                FileUtils.deleteDirectory(file);
            } catch (Exception e) {
                StringOut.println("unable to remove cache directory " + file.getAbsolutePath());
                try {
                    FileUtils.forceDeleteOnExit(file);
                } catch (Exception scheduleExit) {
                    StringOut.printException("scheduled remove failed to remove directory " + file.getAbsolutePath(), scheduleExit);
                }
            }
        }
    }

    /**
     * Precedence order: system on means a proxy even if none is also set, then none turns the
     * proxy off, then address, PAC or auto turn it on. For example, none=true with PAC=true
     * returns false, while system=true with none=true returns true.
     */
    public static boolean isDoProxy() {
        Properties startupProperties = UserData.getStartupProperties();
        OEEnvironment defaultOEEnv = UserData.getPreferredOEEnviroment();

        String appProxyUseSystem = startupProperties.getProperty(defaultOEEnv.getPropertyKey() + "AppProxyUseProxySystem");
        if (appProxyUseSystem != null && !appProxyUseSystem.isEmpty() && Boolean.parseBoolean(appProxyUseSystem)) {
            return true;
        }

        String appProxyUseNone = startupProperties.getProperty(defaultOEEnv.getPropertyKey() + "AppProxyUseProxyNone");
        if (appProxyUseNone != null && !appProxyUseNone.isEmpty() && Boolean.parseBoolean(appProxyUseNone)) {
            return false;
        }

        String appProxyUseAddress = startupProperties.getProperty(defaultOEEnv.getPropertyKey() + "AppProxyUseProxyAddress");
        if (appProxyUseAddress != null && !appProxyUseAddress.isEmpty() && Boolean.parseBoolean(appProxyUseAddress)) {
            return true;
        }

        String appProxyUsePAC = startupProperties.getProperty(defaultOEEnv.getPropertyKey() + "AppProxyUseProxyPACFile");
        if (appProxyUsePAC != null && !appProxyUsePAC.isEmpty() && Boolean.parseBoolean(appProxyUsePAC)) {
            return true;
        }

        String appProxyUseAuto = startupProperties.getProperty(defaultOEEnv.getPropertyKey() + "AppProxyUseProxyAuto");
        if (appProxyUseAuto != null && !appProxyUseAuto.isEmpty() && Boolean.parseBoolean(appProxyUseAuto)) {
            // Auto-detect is switched over to the system proxy setting
            startupProperties.setProperty(defaultOEEnv.getPropertyKey() + "AppProxyUseProxyAuto", "false");
            startupProperties.setProperty(defaultOEEnv.getPropertyKey() + "AppProxyUseProxySystem", "true");

            return true;
        }
        return false;
    }

    /**
     * Defaults to a non-integrated logon, which makes the dialog show its save-password box.
     */
    public static User credentialsDialog(boolean isRetry) {
        return CheckProxyServer.credentialsDialog(false, isRetry);
    }

    /**
     * A test provider bypasses the UI entirely. Otherwise the dialog runs on the event thread,
     * either directly or through invokeAndWait, which blocks the caller until the dialog closes.
     * If invokeAndWait throws, null is returned, which callers handle like a cancel.
     */
    public static User credentialsDialog(boolean isIntegratedLogon, boolean isRetry) {
        CredentialsDialogProvider provider = credentialsDialogProvider;
        if (provider != null) {
            return provider.show(isIntegratedLogon, isRetry, UserData.getMasterUser());
        }

        if (SwingUtilities.isEventDispatchThread()) {
            return showCredentialsDialog(isIntegratedLogon, isRetry);
        }

        AtomicReference<User> result = new AtomicReference<>(null);
        try {
            SwingUtilities.invokeAndWait(() -> result.set(showCredentialsDialog(isIntegratedLogon, isRetry)));
        } catch (Exception e) {
            StringOut.printException(e);
            return null;
        }

        return result.get();
    }

    private static User showCredentialsDialog(boolean isIntegratedLogon, boolean isRetry) {
        JTextField username = new JTextField();
        JPasswordField password = new JPasswordField();

        // Only the user name is pre-filled, from the master user's stored ID. The password field
        // always starts empty.
        UserData ud = getMasterUserAsUserData();
        if (ud != null) {
            CryptStore storedUser = ud.getProxyUserIDStore();
            if (storedUser != null && !storedUser.isNullOrEmpty()) {
                username.setText(storedUser.getString());
            }
        }

        ProxyUserDialog dialog = new ProxyUserDialog(ILFrame.getMainFrame(), isRetry, username, password, !isIntegratedLogon);

        try {
            // showDialog returns after the modal dialog is hidden. false means Cancel or closing
            // the window.
            if (!dialog.showDialog()) {
                return null;
            }

            // The user name is trimmed but the password is not, matching rememberProxyCredentials.
            // A blank value in either field returns null, just like a cancel.
            String userText = username.getText() != null ? username.getText().trim() : "";

            char[] passwordChars = password.getPassword();
            String passwordText = passwordChars != null ? new String(passwordChars) : "";

            if (userText.isEmpty() || passwordText.isEmpty()) {
                return null;
            }

            User userPass = new User();
            userPass.setCryptUser(userText, passwordText);
            // Cached here as well as in the callback, so a dialog entry is remembered even when
            // the dialog is opened outside checkProxyConfig.
            rememberProxyCredentials(userText, passwordText);
            return userPass;
        } finally {
            // Disposes the dialog on every path, including early returns, once the field values
            // have been read.
            dialog.dispose();
        }
    }


    /**
     * Modal dialog that edits text fields owned by the caller, so the caller reads their values
     * after showDialog returns. The OK and Cancel buttons come from the inherited fields nOKButton
     * and nCancelButton.
     */
    static class ProxyUserDialog extends NDialog implements ActionListener {

        private static final long serialVersionUID = 1L;

        private final JTextField usernameField;
        private final JPasswordField passwordField;
        private final JCheckBox savePasswordCheckBox;

        /**
         * Set by actionPerformed before the dialog is hidden, and read by showDialog after
         * setVisible returns.
         */
        private boolean okPressed;

        ProxyUserDialog(Container parent, boolean isRetry, JTextField usernameField, JPasswordField passwordField, boolean showSavePassword) {
            super(parent, getDialogTitle(isRetry), true);
            this.usernameField = usernameField;
            this.passwordField = passwordField;

            this.savePasswordCheckBox = new JCheckBox("Save Password");
            this.savePasswordCheckBox.setSelected(false);
            this.savePasswordCheckBox.setVisible(showSavePassword);

            setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            setResizable(false);
            setContentPane(createContent());
            pack();
            setDefaultLocation(parent);
        }

        boolean showDialog() {
            // Reset before showing, so closing the window without pressing a button reports false.
            okPressed = false;
            // For a modal dialog, setVisible(true) blocks until the dialog is hidden, so okPressed
            // is final when it is read.
            setVisible(true);
            return okPressed;
        }

        boolean isSavePasswordSelected() {
            // Reports true only when the box is visible, so an integrated logon, which hides it,
            // always gives false.
            return savePasswordCheckBox.isVisible() && savePasswordCheckBox.isSelected();
        }

        private JComponent createContent() {
            JPanel contentPanel = new JPanel(new BorderLayout(10, 10));
            contentPanel.setBackground(RENTAZO_BLUE);

            usernameField.setColumns(24);
            passwordField.setColumns(24);
            usernameField.setBackground(FIELD_BG_COLOR);
            usernameField.setForeground(FIELD_FG_COLOR);
            passwordField.setBackground(FIELD_BG_COLOR);
            passwordField.setForeground(FIELD_FG_COLOR);

            CellConstraints cell = new CellConstraints();

            // Columns: margin, right-aligned labels, gap, a growing field column of at least 120
            // dlu, margin. Rows: margin, user row, gap, password row, margin, a 1 px row, gap, a
            // further row, margin.
            JPanel formPanel = new JPanel(new FormLayout(
                    "8dlu, right:pref, 6dlu, fill:120dlu:grow, 8dlu",
                    "8dlu, pref, 6dlu, pref, 8dlu, 1px, 4dlu, pref, 8dlu"));
            formPanel.setBackground(RENTAZO_BLUE_LIGHTER);

            JLabel usernameLabel = new JLabel("Username:");
            usernameLabel.setForeground(LABEL_FG_COLOR);

            JLabel passwordLabel = new JLabel("Password:");
            passwordLabel.setForeground(LABEL_FG_COLOR);

            formPanel.add(usernameLabel, cell.xy(2, 2));
            formPanel.add(usernameField, cell.xy(4, 2));
            formPanel.add(passwordLabel, cell.xy(2, 4));
            formPanel.add(passwordField, cell.xy(4, 4));


            contentPanel.add(formPanel, BorderLayout.CENTER);

            // The inherited helper creates the buttons with this dialog as their listener, and
            // they are restyled afterwards.
            JPanel buttonPanel = createOkCancelButtonPanel(this, this, true);
            buttonPanel.setBackground(RENTAZO_BLUE);
            styleDialogButton(nOKButton);
            styleDialogButton(nCancelButton);

            contentPanel.add(buttonPanel, BorderLayout.SOUTH);

            return contentPanel;
        }

        private void styleDialogButton(JButton button) {
            if (button != null) {
                button.setBackground(BUTTON_BG_COLOR);
                button.setForeground(BUTTON_FG_COLOR);
                // Making the buttons opaque lets their background color show on look-and-feels
                // that do not paint button backgrounds.
                button.setOpaque(true);
            }
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            Object source = e.getSource();

            // Both buttons only set okPressed and hide the dialog. Disposal is left to
            // showCredentialsDialog.
            if (source == nOKButton) {
                okPressed = true;
                setVisible(false);
            } else if (source == nCancelButton) {
                okPressed = false;
                setVisible(false);
            }
        }

        private static String getDialogTitle(boolean isRetry) {
            return isRetry ? "Proxy Service Login - Retry" : "Proxy Service Login";
        }
    }


    /**
     * Holds a credential pair as CryptStore values. The fields stay null until set, and each
     * setter wraps its string in a new store.
     */
    public static class User {

        CryptStore user = null;
        CryptStore pass = null;

        /**
         * Replaces both stores together, which getRememberedProxyCredentials and
         * showCredentialsDialog use to build a complete pair.
         */
        public void setCryptUser(String user, String pass) {
            this.user = new CryptStore(user);
            this.pass = new CryptStore(pass);
        }

        public CryptStore getUser() {
            return this.user;
        }

        public CryptStore getPass() {
            return this.pass;
        }

        public void setUser(String user) {
            this.user = new CryptStore(user);
        }

        public void setPass(String pass) {
            this.pass = new CryptStore(pass);
        }
    }
}
