/*
 * Lets the user pick a debug, dump and OE log file, or a .zip that holds them, and hands the
 * chosen paths to five tabbed log panels and a timeline panel above the tabs. A Select button or a
 * call to loadSelectedFile fills the three path fields. doLoadSelectedFilesBtn then turns the
 * fields into paths, gives each child panel its path and refreshes every tab. A dump or OE field
 * that names no existing file falls back to the debug path. A zip is unpacked into a new directory
 * under the log directory, which is kept in a static field shared by all instances and deleted on
 * the next clearAllData or when the frame from main2 closes.
 */
package com.rentazo.fa.view.settingsdata.admin.analysis;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.tm.debug.log.LogEventReader;
import com.rentazo.fa.data.tm.debug.log.StringLogEvents;
import com.rentazo.fa.view.StatusComponentPanel;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFThemeFactory;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.tm.debug.inspect.AbstractInspectPanel;
import com.rentazo.fa.view.tm.debug.inspect.InspectDock;
import com.rentazo.settingsdata.api.LogFile2;
import com.rentazo.settingsdata.api.StatusComponent;
import com.rentazo.settingsdata.api.ZipFileUtils;
import com.rentazo.settingsdata.api.ZipFileUtils.LogTypeString;
import com.rentazo.util.HomeDirectoryUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class LogEventPanel extends AbstractInspectPanel implements LogEventListener
{

  private final JTextField debugPathTF = new JTextField();
  private final JTextField dumpPathTF = new JTextField();
  private final JTextField oePathTF = new JTextField();
  private final StatusComponentPanel statusComp = new StatusComponentPanel();

  private final SystemLogPanel systemPanel;
  private final OELogPanel oePanel;
  private final FilterLogPanel filterPanel;
  private final TimelineLogPanel timelinePanel;
  private final ThreadLogPanel threadPanel;
  private final SummaryLogPanel summaryPanel;

  private final JTabbedPane tabbedPane;


  /**
   * Each child panel gets this instance as its owner. pathText only fills the debug field; nothing
   * is loaded until a file is selected or doLoadSelectedFilesBtn runs.
   */
  public LogEventPanel(final Frame parentFrame, final String pathText)
  {
    super(InspectDock.InspectMode.LOG, null);
    debugPathTF.setText(pathText);
    this.systemPanel = new SystemLogPanel(this);
    this.oePanel = new OELogPanel(this);
    this.filterPanel = new FilterLogPanel(this);
    this.timelinePanel = new TimelineLogPanel(this);
    this.threadPanel = new ThreadLogPanel(this);
    this.summaryPanel = new SummaryLogPanel(this);

    JPanel topPanel = new JPanel();
    topPanel.setLayout(new MigLayout("ins 0"));
    // The file-selection grid spans the full width on its own row, with the timeline panel on the
    // row below it and outside the tab strip.
    topPanel.add(createLogFilePanel(), "pushx, growx, spanx, wrap");
    topPanel.add(timelinePanel, "pushx, growx, ax left");

    // clearAllData and doLoadSelectedFilesBtn cast every tab component to LogPanel, so any tab
    // added here must be a LogPanel.
    this.tabbedPane = new JTabbedPane(JTabbedPane.TOP);
    this.tabbedPane.addChangeListener(ev -> tabChanged());
    this.tabbedPane.addTab("System", this.systemPanel);
    this.tabbedPane.addTab("Threads", this.threadPanel);
    this.tabbedPane.addTab("OE", this.oePanel);
    this.tabbedPane.addTab("Filter", this.filterPanel);
    this.tabbedPane.addTab("Summary", this.summaryPanel);
    JButton helpBtn = new JButton(("Help"));
    helpBtn.addActionListener(ev -> new InnerHelpDialog(parentFrame));
    this.statusComp.addEast(helpBtn);

    setLayout(new java.awt.BorderLayout());
    add(topPanel, java.awt.BorderLayout.NORTH);
    add(tabbedPane, java.awt.BorderLayout.CENTER);
    add(statusComp, java.awt.BorderLayout.SOUTH);
    View.changeFontStaticSS(this);

    setNames();
  }

  private void setNames()
  {
    this.debugPathTF.setName("log.event.path.debug");
    this.dumpPathTF.setName("log.event.path.dump");
    this.oePathTF.setName("log.event.path.oe");
    this.statusComp.setName("log.event.statusComp");
    this.systemPanel.setName("log.event.systemPanel");
    this.oePanel.setName("log.event.oePanel");
    this.filterPanel.setName("log.event.filterPanel");
    this.timelinePanel.setName("log.event.timelinePanel");
    this.threadPanel.setName("log.event.threadPanel");
    this.summaryPanel.setName("log.event.summaryPanel");
    this.tabbedPane.setName("log.event.tabbedPane");
  }

  /**
   * Switching tabs drops the current status message so it does not carry over to the new tab.
   */
  private void tabChanged()
  {
    LogFile2.println("tabChanged()");
    this.statusComp.clearStatus();
  }

  @Override
  public void discard()
  {
    super.discard();
  }

  /**
   * Builds a three-row grid with a label column, a text field column that takes the spare width,
   * and a button column, separated by 1dlu gaps. Each row's Select button opens the chooser for
   * its own log type.
   */
  private JPanel createLogFilePanel()
  {
    final String SELECT = "Select...";
    JPanel panel = new JPanel(new FormLayout("pref, 1dlu, fill:pref:grow, 1dlu, pref", "pref, pref, pref"));

    JButton debugSelectBtn = new JButton(SELECT);
    debugSelectBtn.setToolTipText("You can select a .zip file here.");
    debugSelectBtn.addActionListener(ev -> doSelectBtn(ZipFileUtils.LogTypeString.DEBUG));
    JButton dumpSelectBtn = new JButton(SELECT);
    dumpSelectBtn.addActionListener(ev -> doSelectBtn(ZipFileUtils.LogTypeString.DUMP));
    JButton oeSelectBtn = new JButton(SELECT);
    oeSelectBtn.addActionListener(ev -> doSelectBtn(ZipFileUtils.LogTypeString.OE));

    CellConstraints cell = new CellConstraints();
    JLabel label = new JLabel("Debug Log File:");
    panel.add(label, cell.xy(1,1));
    panel.add(this.debugPathTF, cell.xy(3,1));
    panel.add(debugSelectBtn, cell.xy(5,1));

    label = new JLabel("Dump Log File:");
    panel.add(label, cell.xy(1,2));
    panel.add(this.dumpPathTF, cell.xy(3,2));
    panel.add(dumpSelectBtn, cell.xy(5,2));

    label = new JLabel("OE Log File:");
    panel.add(label, cell.xy(1,3));
    panel.add(this.oePathTF, cell.xy(3,3));
    panel.add(oeSelectBtn, cell.xy(5,3));

    return panel;
  }


  /**
   * Opens the chooser at the path already in the field for this log type and loads the file only
   * if the user approves the dialog.
   */
  private void doSelectBtn(final LogTypeString logTypeStr)
  {
    LogFile2.println("logTypeStr=" + logTypeStr);
    File selectedFile = getSelectedFile(logTypeStr);
    String pathStr = selectedFile.getPath();
    // An empty field gives an empty path, for example on a fresh panel built with an empty
    // pathText, so the chooser opens in the log directory instead.
    if (pathStr.isEmpty())
    {
      pathStr = HomeDirectoryUtil.findLogDirectory().getPath();
    }

    JFileChooser chooser = new JFileChooser(pathStr);
    View.changeFontStatic(chooser, LAFSettings.getDialog_UniCode_Font());
    // A directory is only used as the starting folder; a file path is also preselected in the
    // chooser.
    if (!selectedFile.isDirectory())
    {
      chooser.setSelectedFile(selectedFile);
    }
    int result = chooser.showOpenDialog(this);
    if (result == JFileChooser.APPROVE_OPTION)
    {
      selectedFile = chooser.getSelectedFile();
      loadSelectedFile(selectedFile, logTypeStr);
    }
  }


  /**
   * Treats the file as a debug log: for a non-zip file this clears old data and puts the same path
   * in all three fields.
   */
  void loadSelectedFile(final File selectedFile)
  {
    loadSelectedFile(selectedFile, LogTypeString.DEBUG);
  }

  /**
   * The .zip test lowercases the name first, so "LOGS.ZIP" also counts. A zip fills all three
   * fields whatever logTypeStr is. Other files are routed by type: DEBUG resets everything and
   * copies the path into all three fields, so a single debug file feeds every tab; DUMP sets only
   * the dump field; any other type sets only the OE field.
   */
  void loadSelectedFile(final File selectedFile, final LogTypeString logTypeStr)
  {
    String fname = selectedFile.getName().toLowerCase();
    if (fname.endsWith(".zip"))
    {
      try
      {
        selectFilesFromZipFile(selectedFile);
      } catch (final IOException ex)
      {
        LogFile2.printStackTrace(ex);
        // An unzip failure is logged and shown, but execution still falls through to the reload
        // below.
        JOptionPane.showMessageDialog(this, ex.getMessage());
      }
    } else
    {
      String path = selectedFile.getPath();
      switch (logTypeStr)
      {
      case DEBUG:
        clearAllData();
        debugPathTF.setText(path);
        dumpPathTF.setText(path);
        oePathTF.setText(path);
        break;
      case DUMP: dumpPathTF.setText(path); break;
      default: oePathTF.setText(path); break;
      }
    }
    // Runs after both branches, so every tab reloads from whatever the fields now hold, even after
    // a failed unzip.
    doLoadSelectedFilesBtn();
  }

  /**
   * Removes the previously unzipped directory, then empties each tab; the LogPanel base version of
   * clearData resets the tab's path to empty. The timeline panel is not a tab, so this loop does
   * not reach it.
   */
  void clearAllData()
  {
    this.statusComp.setStatusLater("Clearing out old data.");

    deleteTempDir();
    for (int ii = 0; ii < this.tabbedPane.getTabCount(); ii++)
    {
      LogPanel tmp = (LogPanel) this.tabbedPane.getComponentAt(ii);
      tmp.clearData();
    }
    this.statusComp.clearStatusLater();
  }

  /**
   * Static so that the window listener in main2 can call it without an instance. Nulling the field
   * afterwards makes a second call do nothing.
   */
  private static void deleteTempDir()
  {
    if (dirToDeleteAtExitTime != null)
    {
      deleteDirectory(dirToDeleteAtExitTime);
      dirToDeleteAtExitTime = null;
    }
  }

  /**
   * If createNewDirectory returns null, the fields and the recorded directory stay unchanged.
   */
  private void selectFilesFromZipFile(final File zipFile) throws IOException
  {
    File outputDir =
        ZipFileUtils.createNewDirectory(HomeDirectoryUtil.findLogDirectory(), "tmpUnzipTo");
    if (outputDir != null)
    {
      List<File> fileList =
          ZipFileUtils.getLogFilesFromZippedFile(zipFile.getAbsolutePath(), outputDir);
      // The returned list is read by position: index 0 is the debug log, 1 the dump log and 2 the
      // OE log. A null entry becomes an empty field.
      File debugFile = fileList.get(0);
      File dumpFile = fileList.get(1);
      File oeFile = fileList.get(2);
      this.debugPathTF.setText(debugFile == null ? "" : debugFile.getPath());
      this.dumpPathTF.setText(dumpFile == null ? "" : dumpFile.getPath());
      this.oePathTF.setText(oeFile == null ? "" : oeFile.getPath());
      // Records the unzip directory so that deleteTempDir can remove it later.
      dirToDeleteAtExitTime = outputDir;
    }
  }

  /**
   * DUMP reads the dump field, OE reads the OE field, and every other type reads the debug field.
   * An empty field yields a File with an empty path rather than null.
   */
  private File getSelectedFile(final LogTypeString logTypeStr)
  {
    String pathText = null;
    switch (logTypeStr)
    {
    case DUMP: pathText = this.dumpPathTF.getText(); break;
    case OE: pathText = this.oePathTF.getText(); break;
    default: pathText = this.debugPathTF.getText(); break;
    }
    return new File(pathText);
  }


  /**
   * Returns null when the file does not exist, which includes an empty field. updateLogPaths
   * treats null as "not chosen".
   */
  private Path getSelectedDebugPath()
  {
    File file = getSelectedFile(LogTypeString.DEBUG);
    return (file.exists() ? file.toPath() : null);
  }

  private Path getSelectedDumpPath()
  {
    File file = getSelectedFile(LogTypeString.DUMP);
    return (file.exists() ? file.toPath() : null);
  }

  private Path getSelectedOEPath()
  {
    File file = getSelectedFile(LogTypeString.OE);
    return (file.exists() ? file.toPath() : null);
  }

  /**
   * Values outside 0 to 100 raise IllegalArgumentException; for example, 100 passes and 101
   * throws. Only the progress info text is shown, not the number.
   */
  @Override
  public void setProgress(final LogEventReader.LogEventProgress progress)
  {
    int progressValue = progress.progress();
    if (progressValue < 0 || progressValue > 100)
    {
      throw new IllegalArgumentException("Progress value should be between 0 and 100");
    }

    this.statusComp.setStatusLater(progress.getProgressInfo());
  }

  /**
   * For example, a size of 1200 and the message "done" show "Received: 1200 log events -- done".
   */
  @Override
  public void setLogEventsComplete(final StringLogEvents.LogEventsComplete logEventsComplete)
  {
    this.statusComp.setStatusLater(String.format(
        "Received: %s log events -- %s", logEventsComplete.getSize(),
        logEventsComplete.getMessage()));
  }

  public StatusComponent getStatusComponent()
  {
    return this.statusComp;
  }

  /**
   * System and timeline read the dump log; threads, filter and summary read the debug log; OE
   * reads the OE log. Missing dump or OE files fall back to the debug path, which may itself be
   * null, and a null path leaves a panel's path empty.
   */
  private void updateLogPaths()
  {
    final Path debugPath = getSelectedDebugPath();
    Path dumpPath = getSelectedDumpPath();
    if (dumpPath == null)
    {
      dumpPath = debugPath;
    }
    Path oePath = getSelectedOEPath();
    if (oePath == null)
    {
      oePath = debugPath;
    }

    this.systemPanel.setLogPath(dumpPath);
    this.timelinePanel.setLogPath(dumpPath);
    this.threadPanel.setLogPath(debugPath);
    this.filterPanel.setLogPath(debugPath);
    this.summaryPanel.setLogPath(debugPath);
    this.oePanel.setLogPath(oePath);
  }


  /**
   * Paths must be updated before the refresh loop so that each tab reads its new file. Tabs
   * refresh in tab order, and each one's class name is shown as the status while it runs.
   */
  public void doLoadSelectedFilesBtn()
  {
    LogFile2.println("doLoadFiles");

    updateLogPaths();

    for (int ii = 0; ii < this.tabbedPane.getTabCount(); ii++)
    {
      LogPanel tmp = (LogPanel) this.tabbedPane.getComponentAt(ii);
      this.statusComp.setStatusLater(tmp.getClass().getName());
      tmp.doRefreshBtn();
    }
    final Path debugPath = getSelectedDebugPath();
    // The timeline was given the dump path above, but its actor reference receives the debug path
    // here.
    this.timelinePanel.tellActorRef(debugPath);
  }

  
  /**
   * Deletes only the directory's direct entries and then the directory itself. If any entry
   * remains, for example a non-empty subdirectory, the final delete fails and an error dialog is
   * shown.
   */
  private static void deleteDirectory(final File dir)
  {
    LogFile2.println("delete this dir: " + dir);
    if (dir.isDirectory())
    {
      for (final File file : dir.listFiles())
      {
        file.delete();
      }
    }
    if (!dir.delete())
    {
      JOptionPane.showMessageDialog(null, "Failed to delete the temp directory: " + dir);
    } 
  }


  /**
   * Unzip directory waiting to be removed, or null when there is none. It is static, so all panels
   * share one value.
   */
  private static File dirToDeleteAtExitTime = null;

  /**
   * Modal, so its constructor blocks at setVisible until the dialog is closed. The help text is
   * prefixed with the parent frame's title and shown in a 22-row, 60-column text area.
   */
  private class InnerHelpDialog extends JDialog
  {
    private static final String TITLE = "Help";
    //noinspection HardCodedStringLiteral
    private static final String DLG_TEXT
        = "\n\nThese are the files that need to be loaded: "
          + "\n\nFor 7.5 and 2017.1 "
          + "\ndebug_Rentazo_... has all the info needed. "
          + "\n\nFor 2017.2 "
          + "\ndump_Rentazo_.... info for the 'System' tab. "
          + "\ndebug_Rentazo_... info for the other tabs. "
          + "\n\nFor 2018.1 "
          + "\ndump_Rentazo_.... info for the 'System' tab. "
          + "\ndebug_Rentazo_... info for the Thread, Summary, Filter tabs. "
          + "\noe_Rentazo_... info for the OE tab. "
          + "\n\nWhen you read a .zip file, it will unzip it in a folder in the LOG_FOLDER (%appdata%\\Rentazo\\logs) called 'tmpUnzipTo'. "
          + "\nIf 'tmpUnzipTo' already exists, it will create 'tmpUnzipTo1', 'tmpUnzipTo2', etc. "
          + "\nThis folder will be deleted when the app exits. "
          + "\n\nWhen a 'slice' file is created, it will prompt you where to save it with the default of LOG_FOLDER. "
          + "\nDo NOT save your slice file in the 'tmpUnzipTo' folder.";

    public InnerHelpDialog(final Frame parentFrame)
    {
      super(parentFrame, TITLE, true);
      setLocation(parentFrame.getLocation());
      final String helpText = parentFrame.getTitle() + DLG_TEXT;
      JTextArea tf = new JTextArea(helpText, 22, 60);
      JScrollPane sp = new JScrollPane(tf);
      getContentPane().add(sp);
      pack();
      setVisible(true);
    }
  }

  /**
   * Null title or path becomes an empty string. Closing the window deletes the temp directory and
   * exits the JVM only when exitOnClose is true. The frame is sized to 90% of screen width and 80%
   * of screen height; a 1920x1080 screen gives 1728x864.
   */
  public static void main2(String title, String filePath, boolean exitOnClose)
  {
    if (title == null)
    {
      title = "";
    }
    if (filePath == null)
    {
      filePath = "";
    }
    JFrame frame = new JFrame(title);
    frame.addWindowListener(new WindowAdapter()
    {
      @Override
      public void windowClosing(WindowEvent windowEvent)
      {
        LogFile2.println("Do LogEventPanel cleanup here.");
        deleteTempDir();
        if (exitOnClose)
        {
          System.exit(0);
        }
      }
    });

    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    int width  = (int) (screenSize.width * 0.9);
    int height = (int) (screenSize.height * 0.8);
    frame.setSize(width, height);
    frame.setLayout(new BorderLayout());
    frame.add(new LogEventPanel(frame, filePath), BorderLayout.CENTER);
    frame.setVisible(true);
  }


  //-------------- MAIN ----------------------------------    
  public static void main(String[] args)
  {

    // The first argument, if present, becomes the initial debug path; otherwise a fixed default is
    // used.
    final String filePath = (args.length > 0 ? args[0] : "\\\\fileshare.example\\UserDebugFileDumps");

    javax.swing.SwingUtilities.invokeLater(() ->
    {
      // The look and feel is set on the event thread before the frame is built, so the new
      // components pick up the theme.
      LookAndFeelUtil.setLookAndFeel(LAFThemeFactory.getPredefinedTheme("theme.default.Black"));
      main2("LogEventPanel", filePath, true);
    });
  }

}
