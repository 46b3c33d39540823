/*
 * Builds and shows a dialog with the program logo, version and user labels, and a read-only area
 * of system information; in client mode the user can also mail a debug report or screenshots, or
 * open the log folder. The constructor assembles everything and shows the dialog itself. Both mail
 * listeners share the static fileList: each clears it, fills it with attachments, then hands it to
 * the static mailer. The report listener picks dated .txt logs by prefix from the log directory,
 * zips each group and adds some fixed-name files. dispose shuts the mailer down before closing.
 */
package com.rentazo.fa.view;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.SettingsDataSource;
import com.rentazo.fa.data.SystemCheck;
import com.rentazo.fa.data.connection.ConnectionUtil;
import com.rentazo.fa.data.log.NStringOutDelegate;
import com.rentazo.fa.data.mail.Mailer;
import com.rentazo.fa.data.metrics.SystemMetrics;
import com.rentazo.fa.resources.lang.AboutDialogBundle;
import com.rentazo.fa.util.OSUtil;
import com.rentazo.fa.view.common.ui.NSVGPanel;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.log.cache.LogType;
import com.rentazo.log.cache.MetricLogOptions;
import com.rentazo.settingsdata.api.LogFile2;
import com.rentazo.util.HomeDirectoryUtil;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

/**
 * The master about dialog. Pulls user information from the DataSource
 *
 */
@SuppressWarnings("serial")
public class AboutDialog extends NDialog {

   /**
    * light gray foreground for the title labels
    */
   public static final Color GRAPHIC_LABEL_FG_COLOR = new Color(232, 232, 232);

   /**
    * Fixed light background and black text for the info area, set explicitly rather than taken
    * from the look and feel.
    */
   public static final Color TEXT_AREA_BG_COLOR = new Color(220, 220, 220);

   public static final Color TEXT_AREA_FG_COLOR = Color.BLACK;

   private static final Color RENTAZO_BLUE = new Color(15, 37, 63);

   private static final Color RENTAZO_BLUE_LIGHTER = new Color(28, 47, 69);

   /**
    * Supplies the localized labels of the three client-mode buttons.
    */
   private static final ResourceBundle resource = ResourceBundle.getBundle(AboutDialogBundle.class.getName());

   /**
    * Static, so it is shared by every dialog instance and both listeners; each action clears it
    * first, then fills it, so attachments from an earlier click are not resent.
    */
   private static final List<File> fileList = new ArrayList<>();

   /**
    * Seventeen characters long; getDebugsDate uses that length plus the four of ".txt" to find
    * where the stamp starts, counting back from the end of a file name.
    */
   private static final String DEBUG_FILE_DATE_FORMAT = "MMddyyyy_HHmmssSS";

   private static final String UPDATE_PREFIX = "dwndebug_";

   private static final String DEBUG_PREFIX = "debug_";

   private static final String DUMP_PREFIX = "dump_";

   private static final String OE_PREFIX = "oe_";

   private static final String TXT_EXTENSION = ".txt";

   /**
    * The update prefix gets its own value so that getFileList parses its stamp after the first
    * underscore, while addFile's default branch rejects it.
    */
   private static final int UPDATE_PREFIX_VALUE = -1;

   private static final int DEBUG_PREFIX_VALUE = 0;

   private static final int DUMP_PREFIX_VALUE = 1;

   private static final int OE_PREFIX_VALUE = 2;

   /**
    * Reassigned by every constructor, so after a second dialog is opened, the listeners and
    * dispose of any dialog use the most recently created mailer.
    */
   private static Mailer mailer;

   /**
    * SimpleDateFormat is lenient by default, so out-of-range fields in a stamp roll over instead
    * of failing; only text that cannot be read as a date at the parse position yields null.
    */
   private final SimpleDateFormat dateFormat = new SimpleDateFormat(DEBUG_FILE_DATE_FORMAT);

   private final SettingsDataSource dataSrc;

   private final boolean inClientMode;

   public AboutDialog(Container parent, SettingsDataSource dataSrc, String title, boolean inClientMode) {
      super(parent, title, true);
      this.dataSrc = dataSrc;
      this.inClientMode = inClientMode;
      setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      mailer = new Mailer(this);


      // Base size is scaled for the display before the logo's height is added to it.
      final int dialogWidth = ScaleUtil.deriveSize(510);
      final int dialogHeight = ScaleUtil.deriveSize(421);

      setResizable(true);

      final JPanel logoPanel = getLogo();
      JPanel masterPanel = new JPanel();

      final Dimension dim = logoPanel.getPreferredSize();
      // Width is the larger of the logo width and the base width; height stacks both, e.g. a
      // 100-pixel logo over a 421 base gives 521.
      final Dimension minSizeDim = new Dimension(Math.max(dim.width, dialogWidth), dialogHeight + dim.height);
      setSize(minSizeDim);
      setMinimumSize(minSizeDim);
      final JPanel titlePanel = getTitlePanel(title);
      String tempSystemInfoString = ConnectionUtil.getSystemInfoString(dataSrc, this.inClientMode);
      // Splits at the applications heading: part 0 is everything before it, and part 1 is the text
      // after it; any text after a second heading is dropped.
      String[] systemInfoParts = tempSystemInfoString.split(ConnectionUtil.APPLICATIONS + System.lineSeparator());
      String systemInfoString = "";
      String appVersionStr = "";

      if (this.inClientMode) {
         try {
            // Only client mode asks for an application version; on failure the text shows
            // "unknown" and the dialog still opens.
            appVersionStr = new ApplicationVersionHandler7(dataSrc).getApplicationVersion();
         } catch (Exception ex) {
            appVersionStr = "unknown";
            StringOut.println("Unable to initilize jxBrowser");
            StringOut.printException(ex);
         }
      } else {
         // server its under the application heading so just add it to the string
         tempSystemInfoString = title + "\n" + tempSystemInfoString;
         // Server mode puts the title on top of both the whole string and part 0, so whichever
         // branch below runs, the title is included.
         systemInfoParts[0] = title + "\n" + systemInfoParts[0];
      }

      if (systemInfoParts.length > 1) {
         // Reinserts the heading that split removed and places the version line directly beneath
         // it, ahead of the remaining application lines.
         systemInfoString = systemInfoParts[0] + ConnectionUtil.APPLICATIONS + System.lineSeparator() + appVersionStr
                            + System.lineSeparator() + systemInfoParts[1];
      } else {
         // With no heading found, the version is appended to the end with no separator; in server
         // mode it is an empty string.
         systemInfoString = tempSystemInfoString + appVersionStr;
      }

      final JTextArea infoTextArea = new JTextArea(systemInfoString);
      infoTextArea.setEditable(false);
      infoTextArea.setEnabled(true);
      // Keeps the scroll view at the first line instead of wherever the caret would otherwise end
      // up.
      infoTextArea.setCaretPosition(0);
      infoTextArea.setForeground(TEXT_AREA_FG_COLOR);
      infoTextArea.setBackground(TEXT_AREA_BG_COLOR);

      final JScrollPane scrollPane = new JScrollPane(infoTextArea);
      Color bg = LAFSettings.getTextBgColor();
      int lum = ImageUtil.getLuminosity(bg);

      // A luminosity below 128 counts as a dark text background and gets a black border; anything
      // else gets gray.
      if (lum < 128) {
         scrollPane.setBorder(BorderFactory.createLineBorder(Color.BLACK));
      } else {
         scrollPane.setBorder(BorderFactory.createLineBorder(Color.GRAY));
      }

      JPanel buttonPanel = new LAFButtonbarPanel(new BorderLayout());
      final JButton okButton = new JButton(NDialog.OK_STRING);
      final JButton doMailButton = new JButton(resource.getString("SendReport"));
      final JButton screenShotButton = new JButton(resource.getString("SendScreenShot"));
      final JButton openLogDirButton = new JButton(resource.getString("OpenLogs"));
      List<Component> buttonList = new ArrayList<>();
      buttonList.add(okButton);
      // Server mode shows only OK; the other three buttons still get listeners below but are never
      // added to the panel.
      if (inClientMode) {
    	  buttonList.add(doMailButton);
          buttonList.add(screenShotButton);
          buttonList.add(openLogDirButton);
      }
      
      int align = inClientMode ? FlowLayout.CENTER : FlowLayout.RIGHT;
      // The panel built from the list replaces the one created above, and its layout is then
      // swapped for a flow that centers the buttons in client mode and right-aligns them in server
      // mode.
      buttonPanel = createButtonPanel(buttonList);
      buttonPanel.setLayout(new FlowLayout(align, 5, 4));
      final CellConstraints c = new CellConstraints();

      // Six-pixel side margins around a growing middle column that holds the scroll pane.
      final JPanel infoTextPanel = new JPanel(new FormLayout("6px, fill:default:grow, 6px", "fill:default:grow"));
      infoTextPanel.add(scrollPane, c.xy(2, 1));
      infoTextPanel.setOpaque(false);


      // Rows from top to bottom: logo, gap, title labels, gap, info area (the only row that grows
      // on resize), gap, buttons; everything sits in the middle column.
      final FormLayout textPanelLayout = new FormLayout("0px, fill:default:grow, 0px", "pref, 5px, pref, 5px, fill:default:grow, 6px, pref");

      masterPanel.setLayout(textPanelLayout);

      masterPanel.add(logoPanel, c.xy(2, 1));

      masterPanel.add(titlePanel, c.xy(2, 3));

      masterPanel.add(infoTextPanel, c.xy(2, 5));

      masterPanel.add(buttonPanel, c.xy(2, 7));
      masterPanel.setBackground(RENTAZO_BLUE_LIGHTER);

      okButton.addActionListener(ev -> dispose());
      openLogDirButton.addActionListener(ev -> doOpenLog());
      doMailButton.addActionListener(new DoMailListener());
      screenShotButton.addActionListener(new ScreenShotListener());

      if (parent != null) {
         // Centered on the parent when there is one; otherwise the default location is used.
         ViewUtil.centerOnScreen(parent, this);
      } else {
         setDefaultLocation(null);
      }

      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(masterPanel, BorderLayout.CENTER);

      // Called last, so the dialog is only shown once its layout and listeners are all in place.
      setVisible(true);
   }

   private void doOpenLog() {
      try {
         // Opens the log directory in the desktop's file browser; an IOException is only logged.
         Desktop.getDesktop().open(HomeDirectoryUtil.findLogDirectory());
      } catch (IOException e) {
         LogFile2.printException(e);
      }
   }

   @Override
   public void dispose() {
      // Shuts down the shared mailer first; because the field is static, this is the mailer of the
      // most recently constructed dialog.
      mailer.done();
      super.dispose();
   }

   public JPanel getLogo() {
      final NSVGPanel sVGpanel = new NSVGPanel("com/rentazo/fa/resources/images/SVG/logo.svg");
      // The logo panel is wrapped in a dark blue panel with 2mm insets on every side.
      sVGpanel.setWidth(4d, true);

      final JPanel wrapper = new JPanel(new MigLayout("insets 2mm 2mm 2mm 2mm, fill"));
      wrapper.setBackground(RENTAZO_BLUE);
      wrapper.add(sVGpanel, "center, wrap");

      return wrapper;
   }

   private JPanel getTitlePanel(String title) {
      // A single space keeps an unused label one line tall, so the title block has the same height
      // in both modes.
      String versionInfoText = " ";
      String userInfoText = " ";

      if (this.inClientMode) {
         String versionStr = SystemCheck.getRentazoJarVersion();
         if (OSUtil.isJVM64bit()) {
            // The bitness reflects the running JVM, not the operating system.
            versionStr += " (64 bit)";
         } else {
            versionStr += " (32 bit)";
         }
         versionInfoText = "Version:  " + versionStr;
         userInfoText = "Username:  " + this.dataSrc.getUserID() + "     Domain:  " + this.dataSrc.getDomain();
      } else {
         // Server mode shows only the title, and the user label stays blank.
         versionInfoText = title;
      }

      final JLabel userLabel = new JLabel(userInfoText);
      final JLabel versionLabel = new JLabel(versionInfoText);
      versionLabel.setForeground(GRAPHIC_LABEL_FG_COLOR);
      userLabel.setForeground(GRAPHIC_LABEL_FG_COLOR);

      // Growing columns on both sides keep the two labels centered horizontally.
      JPanel titlePanel = new JPanel(new FormLayout("5px:grow, default, 5px:grow", "default, default"));
      titlePanel.setOpaque(false);
      titlePanel.add(versionLabel, "2,1");
      titlePanel.add(userLabel, "2,2");

      return titlePanel;
   }

   private class ScreenShotListener implements ActionListener {

      @Override
      public void actionPerformed(final ActionEvent event) {
         fileList.clear();
         takeScreenShot();
         final String from = dataSrc.getUserID() + "@" + dataSrc.getDomain();
         // Mails the system information, with user@domain in the from position, and whatever
         // screenshots were written before any failure.
         mailer.sendDebugReport(ConnectionUtil.getSystemInfoString(dataSrc, inClientMode), from, fileList.toArray(new File[0]));
      }

      /**
       * Method to take a screen capture of every screen device
       */
      private void takeScreenShot() {
         // Writes one JPEG per screen device into the log directory, named by the device's index
         // (two monitors give neoscreen0.jpg and neoscreen1.jpg), overwriting any files from an
         // earlier run.
         String captureFileType = "jpg";
         String captureFileName;
         File outputFile;
         GraphicsDevice gd;
         GraphicsConfiguration gc;
         Rectangle rect;
         BufferedImage image;
         Robot robot;
         GraphicsEnvironment ge;
         GraphicsDevice[] gs;

         try {
            ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
            gs = ge.getScreenDevices();

            for (int j = 0; j < gs.length; j++) {
               captureFileName = "neoscreen" + j + "." + captureFileType;
               gd = gs[j];
               gc = gd.getDefaultConfiguration();
               // Bounds are in virtual-desktop coordinates, so each capture covers exactly that
               // monitor.
               rect = gc.getBounds();
               robot = new Robot();
               image = robot.createScreenCapture(rect);
               outputFile = new File(HomeDirectoryUtil.findLogDirectory(), captureFileName);
               ImageIO.write(image, captureFileType, outputFile);
               fileList.add(outputFile);
            }
         } catch (Exception ex) {
            LogFile2.printException(ex);
         }
      }
   }

   private class DoMailListener implements ActionListener {

      @Override
      public void actionPerformed(final ActionEvent event) {
         // Write the system metrics to the log
         NStringOutDelegate.NStringOut.println(LogType.LogEvent.STATISTICS, new SystemMetrics().getProcessString());

         // With cache logging on, a separate report dialog takes over and nothing is mailed from
         // here.
         if (MetricLogOptions.IS_CACHE_LOGGING != 0) {
            new SendLogReportDialog(AllApplet.getMainWindowContainer());
         } else {
            // Boolean.getBoolean reads the JVM system property of that name and is false when it
            // is not set.
            boolean isUserBasedLogging = Boolean.getBoolean("user.based.logging");
            String userName = dataSrc.getUserID();
            String domain = dataSrc.getDomain();
            fileList.clear();
            final File userDir = HomeDirectoryUtil.findLogDirectory();
            List<File> debugList = new ArrayList<>();
            List<File> dumpList = new ArrayList<>();
            List<File> oeList = new ArrayList<>();
            List<File> updaterList = new ArrayList<>();
            if (isUserBasedLogging) {
               // The per-user debug log is listed directly, not zipped, and is added even if it
               // does not exist.
               fileList.add(new File(userDir, userName + "-debug.log"));
            }
            // When userDir is null the four lists stay empty, so each zipFileList call returns
            // null and no zip is attached.
            if (userDir != null) {
               // collect the dated log files of each type
               debugList.addAll(getFileList(userDir, isUserBasedLogging, DEBUG_PREFIX, userName, domain));
               dumpList.addAll(getFileList(userDir, isUserBasedLogging, DUMP_PREFIX, userName, domain));
               oeList.addAll(getFileList(userDir, isUserBasedLogging, OE_PREFIX, userName, domain));
               updaterList.addAll(getFileList(userDir, isUserBasedLogging, UPDATE_PREFIX, userName, domain));
            }
            // Each group becomes one zip in the log directory; a null result from an empty group
            // is skipped by addToFileList.
            addToFileList(zipFileList(debugList, userDir, "debugs.zip"));
            addToFileList(zipFileList(dumpList, userDir, "dumps.zip"));
            addToFileList(zipFileList(oeList, userDir, "oe.zip"));
            addToFileList(zipFileList(updaterList, userDir, "dwndebugs.zip"));

            // These four fixed-name files are attached whether or not they exist.
            fileList.add(new File(HomeDirectoryUtil.findLogDirectory(), "dwndebug.txt"));
            fileList.add(new File(HomeDirectoryUtil.findLogDirectory(), "directory.txt"));
            fileList.add(new File(HomeDirectoryUtil.findLogDirectory(), "dump.txt"));
            fileList.add(new File(HomeDirectoryUtil.findLogDirectory(), "oe.txt"));
            // from address is the users email
            String subject = dataSrc.getUserID() + "@" + dataSrc.getDomain();
            // The user@domain string goes in the same argument position the screenshot listener
            // uses for the from address.
            mailer.sendDebugReport(ConnectionUtil.getSystemInfoString(dataSrc, inClientMode), subject, fileList.toArray(new File[0]));
         }
      }

      // check if the filename is not null before adding it to the list
      private void addToFileList(File fileName) {
         if (fileName != null) {
            fileList.add(fileName);
         }
      }

      /**
       * The parameter hides the static fileList of the same name. Returns null for an empty list.
       * Otherwise it writes one zip entry per existing file, using only the file name, copied in
       * 1024-byte chunks. If anything fails, it returns the current log file instead, so the
       * report still has an attachment.
       */
      private File zipFileList(List<File> fileList, File userDir, String zipFileName) {
         File zipFile = null;

         if (!fileList.isEmpty()) {
            // this holds the return zip file name
            zipFile = new File(userDir, zipFileName);

            // Now we record all the debug files into one zip file
            try (final ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
               final byte buf[] = new byte[1024];

               for (File fileName : fileList) {
                  if (fileName.exists()) {
                     try (FileInputStream in = new FileInputStream(fileName)) {
                        out.putNextEntry(new ZipEntry(fileName.getName()));
                        int len;
                        while ((len = in.read(buf)) > 0) {
                           out.write(buf, 0, len);
                        }
                        out.closeEntry();
                     }
                  }
               }

            } catch (final Exception e) {
               LogFile2.printException(e);
               zipFile = new File(NStringOutDelegate.NStringOut.getLogFile());
            }
         }

         return zipFile;
      }

      /**
       * Any prefix other than the four known ones is treated as the debug prefix.
       */
      private int getPreFixValue(String filePreFix) {
         switch (filePreFix) {
            case UPDATE_PREFIX:
               return UPDATE_PREFIX_VALUE;
            case DEBUG_PREFIX:
               return DEBUG_PREFIX_VALUE;
            case DUMP_PREFIX:
               return DUMP_PREFIX_VALUE;
            case OE_PREFIX:
               return OE_PREFIX_VALUE;
            default:
               return DEBUG_PREFIX_VALUE;
         }
      }

      /**
       * Parses the stamp just after the first underscore. The prefix itself is not checked here;
       * the caller checks it. parse returns null when no date can be
       * read at that position.
       */
      private Date getUpdaterDate(String fileName) {
         // The stamp is taken to start right after the first underscore; for the update prefix
         // that is index 9. With no underscore, the index is 0 and parsing starts at the
         // beginning.
         final int startIdx = fileName.indexOf('_') + 1;
         // With a ParsePosition, parse returns null instead of throwing when no date can be read.
         return (dateFormat.parse(fileName, new ParsePosition(startIdx)));
      }

      private Date getDebugsDate(String fileName) {
         // The stamp is assumed to sit just before ".txt"; a 27-character name gives 27 − 17 − 4 =
         // 6, the index just after "debug_". Names shorter than 21 characters give a negative
         // start and return null.
         final int strtIdx = fileName.length() - DEBUG_FILE_DATE_FORMAT.length() - TXT_EXTENSION.length();
         if (strtIdx < 0) {
            return null;
         }
         return (dateFormat.parse(fileName, new ParsePosition(strtIdx)));
      }

      private boolean addFile(String fileName, int preFixValue) {
         // Confirms the name starts with the prefix belonging to the value; the update value falls
         // through to default and is always rejected.
         switch (preFixValue) {
            case DEBUG_PREFIX_VALUE:
               if (fileName.startsWith(DEBUG_PREFIX)) {
                  return true;
               }
               break;
            case DUMP_PREFIX_VALUE:
               if (fileName.startsWith(DUMP_PREFIX)) {
                  return true;
               }
               break;
            case OE_PREFIX_VALUE:
               if (fileName.startsWith(OE_PREFIX)) {
                  return true;
               }
               break;
            default:
               return false;
         }
         return false;
      }

      // collect the log files in the directory that match the given prefix
      private List<File> getFileList(File userDir, boolean isUserBasedLogging, String filePrefix, String userName, String domain) {
         String fileName;
         List<File> fullFileList = new ArrayList<>();
         File dirFileList[];
         Date fileDate;
         Date date;

         int preFixValue = getPreFixValue(filePrefix);

         dirFileList = userDir.listFiles();
         for (int i = 0; i < dirFileList.length; i++) {
            if (dirFileList[i].isFile()) {
               fileName = dirFileList[i].getName();
               if (fileName.endsWith(TXT_EXTENSION)) {
                  switch (preFixValue) {
                     case (UPDATE_PREFIX_VALUE):
                        date = this.getUpdaterDate(fileName);
                        if (date != null && fileName.startsWith(UPDATE_PREFIX)) {
                           fullFileList.add(dirFileList[i]);
                        }
                        break;
                     case (DEBUG_PREFIX_VALUE):
                     case (DUMP_PREFIX_VALUE):
                     case (OE_PREFIX_VALUE):
                        // check that file format is correct
                        fileDate = this.getDebugsDate(fileName);
                        if (fileDate != null && this.addFile(fileName, preFixValue)) {
                           fullFileList.add(dirFileList[i]);
                        }
                        break;
                  }
               } else if (isUserBasedLogging && preFixValue == DEBUG_PREFIX_VALUE && fileName.matches(userName + "-" + domain + "-" + DEBUG_PREFIX + "\\d*" + ".log")) {
                  fullFileList.add(dirFileList[i]);
               }
            }
         }

         return fullFileList;
      }

   }
}
