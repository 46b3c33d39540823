/*
 * Builds the ticker's advanced display settings panel, with an always-on-top check box, a
 * three-way Java2D acceleration combo box and, only when a system property turns it on, a trace
 * logging section with a log path field. Callers are expected to call loadSettings to fill the
 * controls from the frame and the master user's stored settings, and later saveSettings to write
 * them back. Every control's listener sets a shared settingsChanged flag, so saving writes nothing
 * unless the user touched something. The acceleration choice is stored as the combo box index, so
 * the order of the three labels is part of the stored format.
 */
package com.rentazo.fa.view.scrollticker.settings;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.ScrollTickerLangBundle;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.scrollticker.TickerParentFrame;
import com.rentazo.resources.ResourceHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Methods for the advanced display settings for the Java2D ticker.
 */
public class AdvancedDisplayPanel extends JPanel
{
  public static final ResourceHandler tickerBundle = Resource.getResource(ScrollTickerLangBundle.class);

  private static final String ON_TOP = tickerBundle.getString("onTopDescription");
  private static final String ACCEL_TITLE = tickerBundle.getString("accelTitle");
  private static final String LOG = tickerBundle.getString("logging");
  private static final String DEFAULTS = tickerBundle.getString("defaultString");
  private static final String DISABLED = tickerBundle.getString("disabledString");
  private static final String ENABLED = tickerBundle.getString("enabledString");
  private static final String LOG_NAME = tickerBundle.getString("logName");
  /**
   * The position of each label is the integer saved under Java2D_Accel_State: 0 default, 1
   * disabled, 2 enabled. Reordering these would change the meaning of values already stored.
   */
  private static final String[] TRISTATE_STRING_LIST = new String[3];
  static
  {
    TRISTATE_STRING_LIST[0] = DEFAULTS;
    TRISTATE_STRING_LIST[1] = DISABLED;
    TRISTATE_STRING_LIST[2] = ENABLED;
  }

  private JCheckBox jcbOnTop;
  private JComboBox j2dAccel;
  /**
   * Fixed once during initComponents. When false, jcbLog, jtfLogName and logPathPanel are never
   * created and stay null, which is why every use of them is guarded by this flag.
   */
  private boolean loggingEnabled = false;
  private JCheckBox jcbLog;
  private LogPanel logPathPanel;
  private JTextField jtfLogName;
  /**
   * Set by any control's listener and never reset here, so once true, each later saveSettings call
   * writes again.
   */
  private boolean settingsChanged = false;

  public AdvancedDisplayPanel()
  {
    initComponents();
  }

  private void initComponents()
  {
    setLayout(new BorderLayout());

    JPanel mainPanel = new JPanel();
    mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));

    JPanel onTopPanel = new JPanel();
    onTopPanel.setLayout(new BorderLayout());
    jcbOnTop = new JCheckBox(ON_TOP);
    jcbOnTop.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        settingsChanged = true;
      }
    });
    onTopPanel.add(jcbOnTop, BorderLayout.WEST);

    j2dAccel = new JComboBox(TRISTATE_STRING_LIST);
    j2dAccel.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        settingsChanged = true;
      }
    });

    JPanel accelPanel = new JPanel();
    accelPanel.setLayout(new BoxLayout(accelPanel, BoxLayout.X_AXIS));
    accelPanel.setBorder(ViewDefaults.getTitleBorder(ACCEL_TITLE));
    accelPanel.add(j2dAccel);

    // Only the exact string "Y" turns on the logging controls; a missing property or any other
    // value, including lowercase "y", leaves them out.
    String key = "tickerTapeJava2DLoggingEnabled";
    String value = System.getProperty(key);
    if ("Y".equals(value))
    {
      loggingEnabled = true;
    }

    mainPanel.add(onTopPanel);
    mainPanel.add(accelPanel);

    if (loggingEnabled)
    {
      JPanel logPanel = getLogPanel();
      // The path controls start disabled and become usable only once the check box is ticked or
      // loaded settings say tracing is on.
      logPathPanel.setEnabled(false);
      mainPanel.add(logPanel);
    }
    // Vertical glue plus placing mainPanel at NORTH keeps the rows packed at the top instead of
    // stretched over the panel's height.
    mainPanel.add(Box.createVerticalGlue());
    add(mainPanel, BorderLayout.NORTH);
  }

  private JPanel getLogPanel()
  {
    JPanel panel = new JPanel(new BorderLayout());
    jcbLog = new JCheckBox(LOG);
    // Enabling the path panel follows the check box, so the path can be edited only while tracing
    // is selected.
    jcbLog.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        settingsChanged = true;
        logPathPanel.setEnabled(jcbLog.isSelected());
      }
    });
    panel.add(jcbLog, BorderLayout.NORTH);

    jtfLogName = new JTextField(LOG_NAME);
    JButton jtbSelectPath = new JButton("...");
    jtbSelectPath.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Construct the file chooser
        JFileChooser chooser = new JFileChooser();
        View.changeFontStatic(chooser, LAFSettings.getDialog_UniCode_Font());
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int returnValue = chooser.showOpenDialog(getParent());
        if (returnValue == JFileChooser.APPROVE_OPTION)
        {
          // Keeps the file name from the current text and moves it into the chosen directory. For
          // example "C:\logs\trace.log" with the directory "D:\new" becomes "D:\new\trace.log".
          // Empty text leaves fileName empty, giving the directory followed by a separator.
          String path = jtfLogName.getText();
          String fileName = "";
          StringTokenizer strTok = new StringTokenizer(path, File.separator);
          while (strTok.hasMoreElements())
          {
            fileName = (String)strTok.nextElement();
          }
          jtfLogName.setText(chooser.getSelectedFile().getPath() + File.separator + fileName);
        }
      }
    });

    // format logPathPanel
    logPathPanel = new LogPanel();
    logPathPanel.setLayout(new FlowLayout());
    logPathPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
    logPathPanel.add(jtfLogName);
    logPathPanel.add(jtbSelectPath);
    panel.add(logPathPanel, BorderLayout.SOUTH);
    return panel;
  }

  /**
   * The on-top state is read only from a TickerParentFrame; for any other frame the check box
   * keeps its current state. The global settings are loaded in both cases.
   */
  public void loadSettings(ILFrame parentILFrame)
  {
    if (parentILFrame instanceof TickerParentFrame)
    {
      TickerParentFrame tpf = (TickerParentFrame)parentILFrame;
      boolean onTop = tpf.getIsAlwaysOnTop();
      jcbOnTop.setSelected(onTop);
    }
    loadGlobalSettings();
  }

  /**
   * Does nothing unless a control was changed. The on-top value goes to the frame itself, while
   * acceleration and trace options go to the master user's stored settings.
   */
  public void saveSettings(ILFrame parentILFrame)
  {
    if (settingsChanged)
    {
      if (parentILFrame instanceof TickerParentFrame)
      {
        TickerParentFrame tpf = (TickerParentFrame)parentILFrame;
        tpf.setIsAlwaysOnTop(jcbOnTop.isSelected());
      }
      saveGlobalSettings();
    }
  }

  /**
   * Each missing level (no master user, no settings collection 0, no Java2D_Settings_LID entry)
   * makes this return quietly and leaves the controls at their defaults.
   */
  private void loadGlobalSettings()
  {
    DataSource userData = UserData.getMasterUser();
    if (userData != null)
    {
      SettingsCollection sc = userData.getSettingsCollection(0);
      if (sc != null)
      {
        SettingsData sd = sc.get("Java2D_Settings_LID");
        if (sd != null)
        {
          // A missing value reads as 0, which selects the first label, the default option.
          int accelState = sd.getInt("Java2D_Accel_State", 0);    // 0 = default
          j2dAccel.setSelectedIndex(accelState);
          // The trace values are read only when the logging controls exist; otherwise the stored
          // trace values are left untouched.
          if (loggingEnabled)
          {
            boolean doLog = sd.getBoolean("Java2D_Trace", false);
            jcbLog.setSelected(doLog);
            String file = sd.get("Java2D_Trace_File");
            jtfLogName.setText(file);
            logPathPanel.setEnabled(doLog);
          }
        }
      }
    }
  }

  /**
   * Writes under the same Java2D_Settings_LID key and names that loadGlobalSettings reads. Trace
   * values are included only when the logging controls exist.
   */
  private void saveGlobalSettings()
  {
    DataSource userData = UserData.getMasterUser();
    if (userData != null)
    {
      SettingsCollection sc = userData.getSettingsCollection(0);
      if (sc != null)
      {
        SettingsData sd = sc.get("Java2D_Settings_LID");
        // A user who never saved these settings gets a new entry here, so the first save still
        // persists.
        if (sd == null)
        {
          sd = new SettingsData(0, "Java2D_Settings_LID", true);
        }
        if (sd != null)
        {
          sd.putInt("Java2D_Accel_State", j2dAccel.getSelectedIndex());
          if (loggingEnabled)
          {
            sd.putBoolean("Java2D_Trace", jcbLog.isSelected());
            sd.put("Java2D_Trace_File", jtfLogName.getText());
          }
          userData.saveSetting(sd);
        }
      }
    }
  }

  /**
   * A plain JPanel does not pass its enabled state to its children. This subclass does, so one
   * call enables or disables both the path field and the browse button.
   */
  private class LogPanel extends JPanel
  {
    public void setEnabled(boolean enabled)
    {
      super.setEnabled(enabled);
      Component[] compList = getComponents();
      for (int x = 0; x < compList.length; x++)
      {
        Component comp = compList[x];
        comp.setEnabled(enabled);
      }
    }
  }
}
