/*
 * Static helpers for the launcher window. showLauncher opens the product list on the Swing event
 * thread, and doLaunch turns a chosen product into an execution folder, records it as last
 * launched, and either makes a release the default or starts the product directly. Font sizes
 * scale with a screen DPI that is read once and cached in the shared scalingDPI and doScaling
 * fields. Other helpers center windows, blend colors, log through SLF4J, open URLs, build a sample
 * product list and query product lists by type, name, version or validation state.
 */
package com.rentazo.updater.launcher;

import com.rentazo.updater.JarTamperVerifier;
import com.rentazo.updater.util.HomeDirectoryUtil;
import com.rentazo.updater.util.RentazoStarter;
import com.rentazo.updater.util.SystemUtil;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LauncherUtil {

  /**
   * println and printException write here, not to the Logger passed into doLaunch.
   */
  private static Logger log = LoggerFactory.getLogger(LauncherUtil.class);

  /**
   * Underlying Grey
   */
  public static final Color LAUNCHER_BG = new Color(44, 45, 46);
  public static final Color PRODUCT_PANEL_BG = new Color(50, 52, 54);
  public static final Color BORDER_COLOR = new Color(80, 80, 80);
  public static final Color BORDER_COLOR_LT = new Color(140, 140, 140);
  public static final Color LABEL_FG = Color.WHITE;
  public static final Color NEW_BG = new Color(20, 125, 160);
  public static final Color NEW_FG = Color.WHITE;
  public static final Color DEFAULT_BG = new Color(130, 80, 25);     // Orangey brown
  public static final Color DEFAULT_FG = Color.WHITE;

  public static final Color BUTTON_FG = Color.WHITE;
  public static final Color BUTTON_BG = new Color(60, 63, 68);
  public static final Color BUTTON_ROLLOVER_BG = new Color(70, 74, 84);
  public static final Color BUTTON_PRESSED_BG = new Color(80, 90, 100);

  public static final Color URL_FG = new Color(0, 140, 230);
  public static final Color URL_ROLLOVER_FG = new Color(0, 180, 255);
  public static final Color RED = Color.red;

  /**
   * Both are 96 but have different jobs: the threshold decides whether scaling happens at all, and
   * DEFAULT_DPI is the divisor of the scaling ratio.
   */
  private static final int THRESHOLD_NO_SCALE_DPI = 96;
  private static final int DEFAULT_DPI = 96;
  /**
   * Boolean.getBoolean is true only when the system property equals "true", ignoring case, but the
   * first getSystemDPI call sets this to true anyway.
   */
  private static AtomicBoolean doScaling = new AtomicBoolean(Boolean.getBoolean("sun.java2d.dpiaware"));
  /**
   * Null until the first getSystemDPI call, which fills it from the toolkit; later calls reuse
   * that value.
   */
  private static AtomicInteger scalingDPI;

  private LauncherUtil() {

  }

  /**
   * The frame is built inside invokeLater so that all Swing work runs on the event dispatch
   * thread.
   */
  public static void showLauncher(List<ProductInfo> productInfoList) {
    SwingUtilities.invokeLater(() -> {
      try {
        // The look and feel is set before the frame is constructed so the frame picks it up; if
        // setting it fails, the exception is ignored and the current look and feel stays.
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      } catch (Exception e) {
      }
      new LauncherFrame(productInfoList);
    });
  }

  /**
   * The folder is the lower-cased type name, except that OTHER products use their product name,
   * such as "rentazo-beta".
   */
  public static void doLaunch(ProductInfo productInfo, boolean makeDefault, Logger log) {
    String executionFolder = productInfo.getProductType().name().toLowerCase();

    // The folder was lowercased above, so the comparison ignores case to still match the
    // upper-case enum name.
    if (executionFolder.equalsIgnoreCase(ProductTypeEnum.OTHER.name())) {
      executionFolder = productInfo.getProductName();
    }

    // Mark the last launched product as the one that was just started.
    SystemUtil.setLastLaunchedProduct(executionFolder);

    // makeDefault is honoured only for release products; for any other type the flag is ignored
    // and the product is started directly.
    if (makeDefault && productInfo.isRelease()) {
      LauncherUtil.println("Make Default and Launch " + productInfo.getProductDisplayName());

      // The caller's logger goes to makeReleaseDefault. On success, nothing further is started
      // here.
      boolean scriptWasSuccessful = HomeDirectoryUtil.makeReleaseDefault(productInfo, log);

      if (!scriptWasSuccessful) {
        // Making the default failed, so launch the product directly.
        RentazoStarter.startRentazoAndExit(executionFolder);
      }

    } else {
      LauncherUtil.println("Launch -> " + productInfo.getProductType().displayName + ", " + productInfo.getProductDisplayName());
      // If this is not set as default, just launch the product.
      RentazoStarter.startRentazoAndExit(executionFolder);
    }
  }

  public static Font getBaseFont() {
    // Uses the logical "Dialog" family at a base of 12 points, so at 144 DPI the font becomes 18
    // points.
    return new Font("Dialog", Font.PLAIN, deriveSize(12));
  }


  /**
   * The cache is assigned before the println below, whose nested getSystemDPI and shouldScaleFont
   * calls then see a non-null field and return at once instead of recursing.
   */
  private static int getSystemDPI() {
    if (scalingDPI == null) {
      scalingDPI = new AtomicInteger();
      scalingDPI.set(getScreenResolution());
      // From here on scaling is switched on regardless of the system property, so only the DPI
      // threshold decides whether fonts grow.
      doScaling.set(true);
      println("System DPI is " + getSystemDPI() + ", Scaling enabled=" + shouldScaleFont());
    }
    return scalingDPI.get();
  }

  private static boolean shouldScaleFont() {
    int dpi = getSystemDPI();
    // At 96 DPI or below, sizes are returned unscaled.
    return doScaling.get() && dpi > THRESHOLD_NO_SCALE_DPI;
  }

  public static int deriveSize(int origSize) {
    if (shouldScaleFont() && origSize != 0) {
      int dpi = getSystemDPI();
      // Scales in proportion to 96 DPI: 12 at 120 DPI gives 15.0, and 12 at 144 DPI gives 18.0.
      double scaledSize = (double) origSize / DEFAULT_DPI * dpi;
      // With DPI above 96 this only triggers for negative sizes, for example -12 at 144 DPI gives
      // -18, so negative sizes come back unchanged.
      if (scaledSize <= origSize) {
        return origSize;
      }

      // Adding 0.5 before the cast rounds to the nearest integer, so 12 at 110 DPI (13.75) becomes
      // 14.
      return (int) (scaledSize + 0.5);
    }

    return origSize;
  }

  /**
   * Falls back to 96 when the toolkit is missing or throws, for example in a headless environment.
   */
  private static int getScreenResolution() {
    int dpi = DEFAULT_DPI;

    try {
      Toolkit toolkit = Toolkit.getDefaultToolkit();
      if (toolkit != null) {
        dpi = toolkit.getScreenResolution();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        println("Reported DPI " + dpi);
        println("Reported screen size " + screenSize);
      }
    } catch (Exception ex) {
      // Just use the default DPI
      println("NOTE: using default DPI " + dpi);
    }

    return dpi;
  }

  /**
   * Starts from the primary screen, then switches to the first raster screen whose bounds contain
   * refPoint; with a null or off-screen refPoint the primary screen is used.
   */
  public static void centerOnScreen(Window window, Point refPoint, double yOffsetPercent) {

    try {
      GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
      GraphicsDevice primary = ge.getDefaultScreenDevice();
      // primary and current screen can differ when there is more than one screen
      GraphicsConfiguration primaryGC = primary.getDefaultConfiguration();
      Rectangle primaryRect = primaryGC.getBounds();
      Dimension screenSize = primaryRect.getSize();
      Point screenOffset = primaryRect.getLocation();

      if (refPoint != null) {
        GraphicsDevice[] gs = ge.getScreenDevices();

        for (int j = 0; j < gs.length; j++) {
          GraphicsDevice gd = gs[j];

          if (gd.getType() == GraphicsDevice.TYPE_RASTER_SCREEN) {
            GraphicsConfiguration gc = gd.getDefaultConfiguration();
            Rectangle rect = gc.getBounds();

            if (rect.contains(refPoint)) {
              screenSize = rect.getSize();
              screenOffset = rect.getLocation();
              break;
            }
          }
        }
      }

      Rectangle windowRect = window.getBounds();
      // Centers horizontally on the chosen screen: on a 1920x1080 screen at x=1920, an 800-wide
      // window lands at x = 560 + 1920 = 2480.
      int x = (int) ((screenSize.width - windowRect.width) * 0.5d + screenOffset.x);
      // yOffsetPercent is the share of the free vertical space placed above the window: with
      // 1080-600 = 480 free pixels, 0.5 gives y=240 and 0.3 gives y=144.
      int y = (int) ((screenSize.height - windowRect.height) * yOffsetPercent + screenOffset.y);
      Point point = new Point(x, y);
      window.setLocation(point);
    } catch (Exception ex) {
      // On any failure the window keeps its current location.
      printException("Couldn't center on screen", ex);
    }
  }

  /**
   * Each channel is a weighted sum. Blending (44,45,46) and (140,140,140) at 0.5 each gives
   * (92,92,93), since the casts truncate 92.5 to 92. Alpha is not carried over, so the result is
   * opaque.
   */
  public static Color blendColor(Color a, Color b, double percentA, double percentB) {
    double pA = 0.5d;
    double pB = 0.5d;

    // Weights outside 0 to 1.1 fall back to 0.5.
    if (percentA >= 0d && percentA <= 1.1d) {
      pA = percentA;
    }

    if (percentB >= 0d && percentB <= 1.1d) {
      pB = percentB;
    }

    int aRed = a.getRed();
    int aGreen = a.getGreen();
    int aBlue = a.getBlue();

    int bRed = b.getRed();
    int bGreen = b.getGreen();
    int bBlue = b.getBlue();

    // Weights can sum above 1, so each channel is capped at 255; the floor of 0 below only guards
    // the lower bound.
    int red = Math.min(255, (int) (pA * aRed + pB * bRed));
    int green = Math.min(255, (int) (pA * aGreen + pB * bGreen));
    int blue = Math.min(255, (int) (pA * aBlue + pB * bBlue));

    red = Math.max(red, 0);
    green = Math.max(green, 0);
    blue = Math.max(blue, 0);

    return new Color(red, green, blue);
  }

  /**
   * Messages go out at debug level, so they only appear when the logger has debug enabled.
   */
  public static void println(String text) {
    log.debug(text);
  }

  /**
   * A null text skips the extra debug line; the exception itself is logged at error level with its
   * message and stack trace.
   */
  public static void printException(String text, Exception ex) {

    if (text != null) {
      println(text);
    }

    log.error(ex.getMessage(), ex);
  }

  public static void doLearnMore(String url) {
    if (url == null) {
      println("Unable to load [Learn More] - URL not available");
      return;
    }

    try {
      // Prefers the platform Desktop browse action. Otherwise it picks a command by substrings of
      // os.name, checked in the order Linux/Unix, macOS, Windows.
      if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
        Desktop desktop = Desktop.getDesktop();
        desktop.browse(new URI(url));
      } else {
        String os = System.getProperty("os.name")
                          .toLowerCase();
        Runtime runtime = Runtime.getRuntime();
        if (os.indexOf("nix") >= 0 || os.indexOf("nux") >= 0) {
          runtime.exec("xdg-open " + url);
        } else if (os.indexOf("mac") >= 0) {
          runtime.exec("open " + url);
        } else if (os.indexOf("win") >= 0) {
          runtime.exec("rundll32 url.dll,FileProtocolHandler " + url);
        } else {
          println("Unable to load [Learn More]");
        }
      }

    } catch (Exception ex) {
      // Malformed URIs and failures from browse or exec end up here and are only logged.
      printException("Error loading [Learn More] at URL:" + url, ex);
    }
  }

  /**
   * Builds sample entries with timestamps relative to now; the returned list holds four entries in
   * this order: the release that is mandatory now, the default, the beta and the UAT product.
   */
  public static List<ProductInfo> getProductTestList() {
    List<ProductInfo> productList = new ArrayList<>();

    long today = System.currentTimeMillis();
    // One day is 1000 * 60 * 60 * 24 = 86,400,000 ms, and the other offsets are multiples of it.
    long tomorrow = System.currentTimeMillis() + (1000L * 60L * 60L * 24L);
    long yesterday = System.currentTimeMillis() - (1000L * 60L * 60L * 24L);
    long lastWeek = System.currentTimeMillis() - (1000L * 60L * 60L * 24L * 7L);
    long oneWeek = System.currentTimeMillis() + (1000L * 60L * 60L * 24L * 7L);
    long twoWeeks = System.currentTimeMillis() + (1000L * 60L * 60L * 24L * 14L);
    long twoWeeksMinus1 = System.currentTimeMillis() + (1000L * 60L * 60L * 24L * 13L);
    long fourWeeks = System.currentTimeMillis() + (1000L * 60L * 60L * 24L * 28L);

    ProductInfo releaseInfo1 = new ProductInfo();
    releaseInfo1.setProductType(ProductTypeEnum.RELEASE);
    releaseInfo1.setProductName("rentazo");
    releaseInfo1.setProductDisplayName("Rentazo");
    releaseInfo1.setProductVersion("2019.3.1.1");
    releaseInfo1.setPublishedTimestamp(lastWeek);               // Published last week
    releaseInfo1.setMandatoryTimestamp(twoWeeks);               // Becomes mandatory in 2 weeks

    ProductInfo releaseInfo2 = new ProductInfo();
    releaseInfo2.setProductType(ProductTypeEnum.RELEASE);
    releaseInfo2.setProductName("rentazo");
    releaseInfo2.setProductDisplayName("Rentazo");
    releaseInfo2.setProductVersion("2019.3.1.1");
    releaseInfo2.setPublishedTimestamp(lastWeek);               // Published last week
    releaseInfo2.setMandatoryTimestamp(twoWeeks);               // Becomes mandatory in 2 weeks
    releaseInfo2.setNumberOfUses(1);
    releaseInfo2.setHoursUsed(4);
    releaseInfo2.setLastOpenedTimestamp(today);

    ProductInfo releaseInfo3 = new ProductInfo();
    releaseInfo3.setProductType(ProductTypeEnum.RELEASE);
    releaseInfo3.setProductName("rentazo");
    releaseInfo3.setProductDisplayName("Rentazo");
    releaseInfo3.setProductVersion("2019.3.1.1");
    releaseInfo3.setPublishedTimestamp(lastWeek);               // Published last week
    releaseInfo3.setMandatoryTimestamp(twoWeeks);               // Becomes mandatory in 2 weeks
    releaseInfo3.setNumberOfUses(4);
    releaseInfo3.setHoursUsed(23);
    releaseInfo3.setLastOpenedTimestamp(oneWeek);

    ProductInfo releaseMandatoryTomorrow = new ProductInfo();
    releaseMandatoryTomorrow.setProductType(ProductTypeEnum.RELEASE);
    releaseMandatoryTomorrow.setProductName("rentazo");
    releaseMandatoryTomorrow.setProductDisplayName("Rentazo");
    releaseMandatoryTomorrow.setProductVersion("2019.3.1.1");
    releaseMandatoryTomorrow.setPublishedTimestamp(lastWeek);               // Published last week
    releaseMandatoryTomorrow.setMandatoryTimestamp(tomorrow);               // Becomes mandatory tomorrow
    releaseMandatoryTomorrow.setNumberOfUses(6);
    releaseMandatoryTomorrow.setHoursUsed(23);
    releaseMandatoryTomorrow.setLastOpenedTimestamp(today);

    ProductInfo releaseMandatoryNow = new ProductInfo();
    releaseMandatoryNow.setProductType(ProductTypeEnum.RELEASE);
    releaseMandatoryNow.setProductName("rentazo");
    releaseMandatoryNow.setProductDisplayName("Rentazo");
    releaseMandatoryNow.setProductVersion("2019.3.1.1");
    releaseMandatoryNow.setPublishedTimestamp(lastWeek);               // Published last week
    releaseMandatoryNow.setMandatoryTimestamp(today);               // Becomes mandatory today
    releaseMandatoryNow.setNumberOfUses(8);
    releaseMandatoryNow.setHoursUsed(32);
    releaseMandatoryNow.setLastOpenedTimestamp(yesterday);

    ProductInfo defaultInfo = new ProductInfo();
    defaultInfo.setProductType(ProductTypeEnum.DEFAULT);
    defaultInfo.setProductName("default");
    defaultInfo.setProductDisplayName("Rentazo");
    defaultInfo.setProductVersion("2019.2.1.3");
    defaultInfo.setPublishedTimestamp(lastWeek);               // Published last week
    defaultInfo.setNumberOfUses(17);

    ProductInfo betaInfo = new ProductInfo();
    betaInfo.setProductType(ProductTypeEnum.OTHER);
    betaInfo.setProductName("rentazo-beta");
    betaInfo.setProductDisplayName("Rentazo BETA");
    betaInfo.setProductVersion("2019.4.1.5");
    betaInfo.setProductDescription("BETA version of Rentazo");
    betaInfo.setPublishedTimestamp(lastWeek);
    betaInfo.setExpiresAfterTimestamp(oneWeek);
    betaInfo.setLastOpenedTimestamp(today);
    betaInfo.setNumberOfUses(3);

    ProductInfo uatInfo = new ProductInfo();
    uatInfo.setProductType(ProductTypeEnum.OTHER);
    uatInfo.setProductName("rentazo-uat");
    uatInfo.setProductDisplayName("Rentazo UAT");
    uatInfo.setProductVersion("2019.4.1.6");
    uatInfo.setProductDescription("Development version for testing");
    uatInfo.setPublishedTimestamp(today);

    productList.add(releaseMandatoryNow);
    productList.add(defaultInfo);
    productList.add(betaInfo);
    productList.add(uatInfo);

    return productList;
  }

  /**
   * Returns true as soon as any entry has the OTHER type id; returns false for an empty list.
   */
  public static boolean isStaticProducts(List<ProductInfo> pInfos) {

    boolean containsStatic = false;

    for (ProductInfo pInfo : pInfos) {
      if (pInfo.getProductType().getProductTypeId() == ProductTypeEnum.OTHER.getProductTypeId()) {
        containsStatic = true;
        break;
      }
    }

    return containsStatic;
  }

  /**
   * Compares only the first RELEASE and first DEFAULT entries. If either is absent the result is
   * false; with the sample list, 2019.3.1.1 against 2019.2.1.3 also gives false.
   */
  public static boolean isReleaseEqualToDefault(List<ProductInfo> pInfos) {

    boolean isEqual = false;

    ProductInfo releasePI = getRelease(pInfos);
    ProductInfo defaultPI = getDefault(pInfos);

    if (releasePI != null && defaultPI != null) {
      isEqual = releasePI.getProductVersion().equals(defaultPI.getProductVersion());
    }

    return isEqual;
  }

  /**
   * A match against either the first release or the first default version is enough. A null
   * product, or a list with neither type, gives false.
   */
  public static boolean isProductEqualToReleaseOrDefault(ProductInfo productInfo, List<ProductInfo> pInfos) {

    boolean isEqual = false;

    ProductInfo releasePI = getRelease(pInfos);
    ProductInfo defaultPI = getDefault(pInfos);

    if (productInfo != null && releasePI != null && productInfo.getProductVersion().equals(releasePI.getProductVersion())) {
      return true;
    }

    if (productInfo != null && defaultPI != null && productInfo.getProductVersion().equals(defaultPI.getProductVersion())) {
      return true;
    }

    return false;
  }

  /**
   * Matches by type id and returns the first match, or null when the list has no release.
   */
  public static ProductInfo getRelease(List<ProductInfo> pInfos) {

    ProductInfo releasePI = null;

    for (ProductInfo pInfo : pInfos) {
      if (pInfo.getProductType().getProductTypeId() == ProductTypeEnum.RELEASE.getProductTypeId()) {
        releasePI = pInfo;
        break;
      }
    }

    return releasePI;
  }

  /**
   * Same scan as getRelease but for the DEFAULT type id; returns null when no default is present.
   */
  public static ProductInfo getDefault(List<ProductInfo> pInfos) {

    ProductInfo defaultPI = null;

    for (ProductInfo pInfo : pInfos) {
      if (pInfo.getProductType().getProductTypeId() == ProductTypeEnum.DEFAULT.getProductTypeId()) {
        defaultPI = pInfo;
        break;
      }
    }

    return defaultPI;
  }

  /**
   * Matches the exact, case-sensitive product name, for example "rentazo-beta". The first match
   * wins and null means not found.
   */
  public static ProductInfo getProduct(String productName, List<ProductInfo> pInfos) {

    ProductInfo releasePI = null;

    for (ProductInfo pInfo : pInfos) {
      if (pInfo.getProductName().equals(productName)) {
        releasePI = pInfo;
        break;
      }
    }

    return releasePI;
  }

  public static String getProductDisplayName(ProductInfo productInfo) {
    String title = productInfo.getProductDisplayName();
    // Null or empty display names fall back to "Rentazo".
    if (title == null || title.isEmpty()) {
      title = "Rentazo";
    }
    return title;
  }

  /**
   * Joins with one space, for example "Rentazo 2019.2.1.3".
   */
  public static String getProductNameAndVersion(ProductInfo productInfo) {
    return getProductDisplayName(productInfo) + " " + productInfo.getProductVersion();
  }

  /**
   * Any validation state other than valid counts, not just one specific failure state; an empty
   * list gives false.
   */
  public static boolean isAnyTampered(List<ProductInfo> pInfos) {
    boolean isTampered = false;

    for (ProductInfo pInfo : pInfos) {
      if (pInfo.getValidationState() != JarTamperVerifier.validationState.valid) {
        isTampered = true;
        break;
      }
    }

    return isTampered;
  }
}
