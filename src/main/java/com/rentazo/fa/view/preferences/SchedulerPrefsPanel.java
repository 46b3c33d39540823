/*
 * Builds a scheduling preferences page from three titled sub-panels stacked top to bottom: the
 * away timer, auto shutdown and update checks. Each sub-panel reads and writes its own named
 * SettingsData entry in the master user's settings collection 0. The outer load, save and cancel
 * call each sub-panel in turn, and save always reports success. After storing, each sub-panel
 * pushes the new values to the part that acts on them: shutdown rescheduling, an update-time event
 * when the time changed since load, or the idle listener's flag and timeout. The shutdown and
 * update panels share TimeHHMMSpinner for hour and minute entry.
 */
package com.rentazo.fa.view.preferences;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.event.ShutdownEventListener;
import com.rentazo.fa.event.UpdaterEventManager;
import com.rentazo.fa.idle.IdleListener;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.common.ui.NWrappingLabel;
import com.rentazo.fa.view.common.ui.SizeMatchingComp;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.time.LocalDateTime;
import java.util.Random;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Preference panel holding the away timer, auto shutdown and update check scheduling panels.
 */
@SuppressWarnings({"ReuseOfLocalVariable", "OverlyCoupledClass", "InstanceMethodNamingConvention"})
public class SchedulerPrefsPanel extends PreferencePanel {

  // Localized string source used by the outer class and by the inner panels for their labels and
  // day names.
  private static final ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

  // One CellConstraints instance is reused by every add call in this class and its inner panels;
  // each xy or xyw call sets the cell just before the add that uses it.
  private CellConstraints cell = new CellConstraints();

  private ScheduleAutoShutdownPanel scheduleAutoShutdownPanel;
  private ScheduleAwayTimerPanel scheduleAwayTimerPanel;
  private ScheduleUpdateChecksPanel scheduleUpdateChecksPanel;

  // Used only when the update panel creates its settings entry for the first time, to pick a check
  // time at random.
  private Random random = new Random();

  // Sub-panels are built before the search tags are registered, and the constructor loads no
  // stored values; load must run before the page shows saved settings.
  public SchedulerPrefsPanel() {
    initComponents();
    initPreferenceSearchTags();
  }

  private void initComponents() {
    scheduleAutoShutdownPanel = new ScheduleAutoShutdownPanel();
    scheduleAwayTimerPanel = new ScheduleAwayTimerPanel();
    scheduleUpdateChecksPanel = new ScheduleUpdateChecksPanel();

    // One centre column with 8dlu margins; the away timer, shutdown and update panels sit in rows
    // 2, 4 and 6, with 8dlu gaps between them.
    JPanel mainPanel = new JPanel(new FormLayout("8dlu, fill:pref:grow, 8dlu", "8dlu, pref, 8dlu, pref, 8dlu, pref, 8dlu"));
    mainPanel.add(scheduleAwayTimerPanel, cell.xy(2, 2));
    mainPanel.add(scheduleAutoShutdownPanel, cell.xy(2, 4));
    mainPanel.add(scheduleUpdateChecksPanel, cell.xy(2, 6));
    mainPanel.setBorder(ViewDefaults.getTitleBorder(""));

    View.changeFontStatic(mainPanel, LAFSettings.getDialogFont());

    // Grow columns on both sides centre mainPanel horizontally, and the 25/75 vertical grow
    // weights give a quarter of the spare height above it, so the block sits nearer the top.
    setLayout(new FormLayout("5dlu:grow, pref, 5dlu:grow", "5dlu:grow(25), pref, 5dlu:grow(75)"));
    add(mainPanel, cell.xy(2, 2));
  }

  // Each sub-panel reads a different settings entry, so the call order does not change the result.
  public void load() {
    scheduleAutoShutdownPanel.load();
    scheduleAwayTimerPanel.load();
    scheduleUpdateChecksPanel.load();
  }

  // Always returns true, and the sub-panel results are not checked; each sub-panel saves and
  // applies its own values as it runs.
  public boolean save() {
    scheduleAutoShutdownPanel.save();
    scheduleAwayTimerPanel.save();
    scheduleUpdateChecksPanel.save();
    return true;
  }

  // All three sub-panel cancel methods are empty, so unsaved edits stay in the controls until the
  // next load overwrites them.
  public void cancel() {
    scheduleAutoShutdownPanel.cancel();
    scheduleAwayTimerPanel.cancel();
    scheduleUpdateChecksPanel.cancel();
  }

  @Override
  protected void addCustomSearchTags(PreferenceSearchTags preferenceSearchTags) {
    preferenceSearchTags.addSearchTag("shutdown");
    preferenceSearchTags.addSearchTag("time");
    preferenceSearchTags.addSearchTag("schedule");
    preferenceSearchTags.addSearchTag("update");
    preferenceSearchTags.addSearchTagsFromLabel("idle");
  }

  // Removes the border and zeroes the margin so radio buttons and check boxes line up with the
  // labels in the form grids.
  private void initCheckBoxOrRadio(AbstractButton checkbox) {
    checkbox.setBorder(BorderFactory.createEmptyBorder());
    NSwingUtils.setMargin(checkbox, new Insets(0, 0, 0, 0));
  }

  // Edits the ShutdownSettings entry: a daily or weekly flag, an hour, a minute and a day name.
  // The day combo box is shown only in weekly mode.
  private class ScheduleAutoShutdownPanel extends JPanel implements ActionListener {
    private String SHUTDOWN_TIME = theStringBundle.getString("LPF_AutoShutdown_Time");
    private String DAILY = theStringBundle.getString("LPF_AutoShutdown_daily");
    private String WEEKLY = theStringBundle.getString("LPF_AutoShutdown_weekly");
    private String AUTOSHUTDOWN_INFO = theStringBundle.getString("LPF_AutoShutdown_prompt");
    private String AUTOSHUTDOWN_STRING = theStringBundle.getString("LPF_AutoShutdown_String");
    /**
     * Fallback day, used when no setting is stored and selected first in load before the stored
     * day.
     */
    private String AUTOSHUTDOWN_DEFAULT_DAY = theStringBundle.getString("LPF_AutoShutdown_SUNDAY");

    private JRadioButton shutdownDailyRadio = new JRadioButton(DAILY);
    private JRadioButton shutdownWeeklyRadio = new JRadioButton(WEEKLY);

    private TimeHHMMSpinner shutdownTimeSpinner = new TimeHHMMSpinner("auto.shutdown");
    private JComboBox shutdownDayComboBox;

    public ScheduleAutoShutdownPanel() {
      initComponents();
      setComponentNames();
    }

    private void initComponents() {
      NWrappingLabel checkUpdatesDescription = new NWrappingLabel(AUTOSHUTDOWN_INFO);

      initCheckBoxOrRadio(shutdownDailyRadio);
      initCheckBoxOrRadio(shutdownWeeklyRadio);
      ButtonGroup shutdownRadoButtonGroup = new ButtonGroup();
      shutdownRadoButtonGroup.add(shutdownDailyRadio);
      shutdownRadoButtonGroup.add(shutdownWeeklyRadio);
      shutdownDailyRadio.addActionListener(this);
      shutdownWeeklyRadio.addActionListener(this);

      // The list holds the localized day texts, and save stores the selected text itself as
      // ShutdownDay, so load can only match a stored day against these same bundle strings.
      String[] options = {theStringBundle.getString("LPF_AutoShutdown_SUNDAY"),
              theStringBundle.getString("LPF_AutoShutdown_MONDAY"),
              theStringBundle.getString("LPF_AutoShutdown_TUESDAY"),
              theStringBundle.getString("LPF_AutoShutdown_WEDNESDAY"),
              theStringBundle.getString("LPF_AutoShutdown_THUSDAY"),
              theStringBundle.getString("LPF_AutoShutdown_FRIDAY"),
              theStringBundle.getString("LPF_AutoShutdown_SATURDAY")};


      shutdownDayComboBox = new JComboBox<>(options);
      // Hidden at start; load and actionPerformed show it only while the weekly radio is selected.
      shutdownDayComboBox.setVisible(false);

      JLabel shutdownTimeLabel = new JLabel(SHUTDOWN_TIME);

      // panel containing the daily and weekly radio buttons and the day combo box
      JPanel dailyWeeklyPanel = new JPanel(new FormLayout("default, 15dlu, default, 5dlu, default", "default"));
      dailyWeeklyPanel.add(shutdownDailyRadio, cell.xy(1, 1));
      dailyWeeklyPanel.add(shutdownWeeklyRadio, cell.xy(3, 1));
      dailyWeeklyPanel.add(shutdownDayComboBox, cell.xy(5, 1));
      dailyWeeklyPanel.add(new SizeMatchingComp(shutdownDayComboBox, false, true), cell.xy(4, 1));

      FormLayout timeSpinnerLayout = new FormLayout("5dlu:grow, right:default, 5dlu, left:default, 5dlu:grow", "pref");
      // Grouping columns 2 and 4 gives the time label and the spinner equal widths, so the pair
      // stays centred between the two grow columns.
      timeSpinnerLayout.addGroupedColumn(2);
      timeSpinnerLayout.addGroupedColumn(4);
      JPanel timeSpinnerPanel = new JPanel(timeSpinnerLayout);
      timeSpinnerPanel.add(shutdownTimeLabel, cell.xy(2, 1));
      timeSpinnerPanel.add(shutdownTimeSpinner, cell.xy(4, 1));

      // The 200dlu minimum on the centre column keeps the wrapping description from collapsing the
      // panel width.
      setLayout(new FormLayout("5dlu, fill:200dlu:grow, 5dlu", "5dlu, pref, 5dlu, pref, 5dlu, pref, 5dlu"));
      add(checkUpdatesDescription, cell.xy(2, 2));
      add(dailyWeeklyPanel, cell.xy(2, 4));
      add(timeSpinnerPanel, cell.xy(2, 6));
      setBorder(ViewDefaults.getTitleBorder(AUTOSHUTDOWN_STRING));
    }

    /**
     * Gives the controls fixed names so other code can find them by name.
     */
    private void setComponentNames() {
      shutdownDailyRadio.setName("radio.shutdown.daily");
      shutdownWeeklyRadio.setName("radio.shutdown.weekly");
      shutdownTimeSpinner.setName("spinner.shutdown.time");
      shutdownDayComboBox.setName("combobox.shutdown.day");
    }

    /**
     * With no master user or no collection 0, the controls fall back to daily at 00:00 with the
     * default day.
     */
    public void load() {
      boolean shutdownDaily = true;
      int shutdownHour = 0; // midnight
      int shutdownMinute = 0;
      String shutdownDay = AUTOSHUTDOWN_DEFAULT_DAY;

      SettingsData shutdownSettings = getShutdownSettingsData();
      if (shutdownSettings != null) {
        shutdownDaily = shutdownSettings.getBoolean("ShutdownDaily", true);
        // Both readers clamp the stored values, to 0-23 for the hour and 0-59 for the minute,
        // before they reach the spinner.
        shutdownHour = getShutDownHour(shutdownSettings);
        shutdownMinute = getShutDownMinute(shutdownSettings);
        shutdownDay = shutdownSettings.get("ShutdownDay", AUTOSHUTDOWN_DEFAULT_DAY);
      }

      shutdownTimeSpinner.setHour(shutdownHour);
      shutdownTimeSpinner.setMinute(shutdownMinute);

      shutdownDailyRadio.setSelected(shutdownDaily);
      shutdownWeeklyRadio.setSelected(!shutdownDaily);
      shutdownDayComboBox.setVisible(!shutdownDaily);
      // Selecting the default first leaves it chosen if the stored day text is not one of the
      // combo box items, since a non-editable JComboBox ignores unknown items.
      shutdownDayComboBox.setSelectedItem(AUTOSHUTDOWN_DEFAULT_DAY);  // set it to the default
      shutdownDayComboBox.setSelectedItem(shutdownDay); // set it to the setting -which may null
    }

    /**
     * All four values are written whatever the mode, so the weekly day is kept even while daily is
     * selected. The entry is then saved and the shutdown schedule is rebuilt.
     */
    public boolean save() {
      SettingsData settingsData = getShutdownSettingsData();


      int shutdownHour = shutdownTimeSpinner.getHour();
      int shutdownMinute = shutdownTimeSpinner.getMinute();
      String shutdownDay = (String) shutdownDayComboBox.getSelectedItem();
      boolean shutdownDaily = shutdownDailyRadio.isSelected();
      // The hour is stored under ShutdownTime, the same key getShutDownHour reads.
      settingsData.putInt("ShutdownTime", shutdownHour);
      settingsData.putInt("ShutdownTimeMinute", shutdownMinute);
      settingsData.put("ShutdownDay", shutdownDay);
      settingsData.putBoolean("ShutdownDaily", shutdownDaily);

      UserData.getMasterUser().saveSetting(settingsData);
      ShutdownEventListener.setupShutdownTime(); // immediately update the shutdown time
      return true;
    }

    public void cancel() {
    }

    /**
     * Clamps to 0-59; a stored 75 becomes 59 and -3 becomes 0, and a missing key gives 0.
     */
    private int getShutDownMinute(SettingsData settingsData) {
      int minute = settingsData.getInt("ShutdownTimeMinute", 0);
      if (minute < 0) minute = 0;
      if (minute > 59) minute = 59;
      return minute;
    }

    private int getShutDownHour(SettingsData settingsData) {
      int hour = settingsData.getInt("ShutdownTime", 0);
      if (hour < 0) hour = 0;
      if (hour > 23) hour = 23;
      return hour;
    }

    /**
     * Returns null only when there is no master user or no collection 0. A missing entry is
     * created here but is stored only when save calls saveSetting.
     */
    private SettingsData getShutdownSettingsData() {
      final String SHUTDOWN_SETTINGS = "ShutdownSettings";
      SettingsData settingsData = null;
      if (UserData.getMasterUser() != null) {
        SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
        if (settingsCollection != null) {
          settingsData = settingsCollection.get(SHUTDOWN_SETTINGS);
          if (settingsData == null) {
            settingsData = SettingsData.createSettings(0, SHUTDOWN_SETTINGS, true);
          }
        }
      }
      return settingsData;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // Both radios share this listener, so selecting either one re-evaluates whether the day
      // combo box is shown.
      shutdownDayComboBox.setVisible(shutdownWeeklyRadio.isSelected());
    }

  }

  // Edits the UpdaterSettings entry: the daily check hour and minute, and a notify level. The
  // level is 30 for the log-only radio and 40 for the log-and-alert radio.
  private class ScheduleUpdateChecksPanel extends JPanel {
    private static final String UPDATER_SETTINGS = "UpdaterSettings";
    private static final String UPDATER_CHECK_HOUR = "UpdaterCheckHour";
    private static final String UPDATER_CHECK_MINUTE = "UpdaterCheckMinute";
    private static final String UPDATER_NOTIFY_LEVEL = "UpdaterNotifyLevel";

    private String CHECK_UPDATES_DESC = theStringBundle.getString("CheckForUpdates_prompt");
    private String CHECK_UPDATES_TIME = theStringBundle.getString("CheckForUpdates_time");
    private String CHECK_UPDATES_TITLE = theStringBundle.getString("CheckForUpdates_title");

    private TimeHHMMSpinner checkUpdatesTimeSpinner = new TimeHHMMSpinner("updateCheck");
    private JButton checkUpdatesNowButton = new JButton("Check Now");

    private JRadioButton notifyHighRadio = new JRadioButton("Log update notifications in System Status window");
    private JRadioButton notifyCriticalRadio = new JRadioButton("Log update notifications in System Status window and popup an Alert");

    /**
     * Time of the last accepted Check Now click, used for a 5 second debounce. The starting value
     * of 0 lets the first click through.
     */
    private long lastChecked = 0L;
    /**
     * Raw stored hour and minute seen by the last load, or -1 if load found none. save compares
     * the spinner against them to decide whether to announce a new check time.
     */
    private int prevHour = -1;
    private int prevMinute = -1;

    public ScheduleUpdateChecksPanel() {
      initComponents();
      setComponentNames();
    }

    private void initComponents() {
      NWrappingLabel checkUpdatesDescription = new NWrappingLabel(CHECK_UPDATES_DESC);
      JLabel checkUpdatesTimeLabel = new JLabel(CHECK_UPDATES_TIME);

      checkUpdatesNowButton.setFocusable(false);
      // The click saves the chosen notify level if it changed and then asks for an immediate
      // check, unless the last accepted click was within 5 seconds.
      checkUpdatesNowButton.addActionListener(e -> handleCheckUpdatesNowAction());

      ButtonGroup group = new ButtonGroup();
      group.add(notifyHighRadio);
      group.add(notifyCriticalRadio);

      initCheckBoxOrRadio(notifyHighRadio);
      initCheckBoxOrRadio(notifyCriticalRadio);

      // Default selection, level 30, until load applies the stored level.
      notifyHighRadio.setSelected(true);

      JLabel notifyUpdatesLabel = new JLabel("Software Update Notifications");

      // The spinner is in row 1. Row 3 is empty spacing, and the note in row 5 spans columns 2 to
      // 5.
      FormLayout timeSpinnerLayout = new FormLayout("5dlu:grow, right:default, 5dlu, left:default:grow, 5dlu:grow", "pref, 5dlu, pref, 5dlu, pref");
      timeSpinnerLayout.addGroupedColumn(2);
      timeSpinnerLayout.addGroupedColumn(4);
      JPanel timeSpinnerPanel = new JPanel(timeSpinnerLayout);
      timeSpinnerPanel.add(checkUpdatesTimeLabel, cell.xy(2, 1));
      timeSpinnerPanel.add(checkUpdatesTimeSpinner, cell.xy(4, 1));
      timeSpinnerPanel.add(new JLabel("Note: Use the 'Help Menu' to check for updates now."), cell.xyw(2, 5, 4));

      JPanel notifyPanel = new JPanel(new FormLayout("5dlu, 10dlu, left:default:grow, 5dlu", "5dlu, pref, 3dlu, pref, 1dlu, pref, 5dlu"));
      notifyPanel.add(notifyUpdatesLabel, cell.xyw(2, 2, 2));
      notifyPanel.add(notifyHighRadio, cell.xy(3, 4));
      notifyPanel.add(notifyCriticalRadio, cell.xy(3, 6));

      setLayout(new FormLayout("5dlu, fill:default:grow, 5dlu", "5dlu, pref, 5dlu, pref, 5dlu, pref, 5dlu"));
      add(checkUpdatesDescription, cell.xy(2, 2));
      add(timeSpinnerPanel, cell.xy(2, 4));
      add(notifyPanel, cell.xy(2, 6));

      setBorder(ViewDefaults.getTitleBorder(CHECK_UPDATES_TITLE));
    }

    private void setComponentNames() {
      checkUpdatesTimeSpinner.setName("spinner.checkUpdates.time");
      checkUpdatesNowButton.setName("button.checkUpdatesNow");
      notifyCriticalRadio.setName("radio.notifyCritical");
      notifyHighRadio.setName("radio.notifyHigh");
    }

    /**
     * Resetting prev values first means that without settings, save sees -1 and always sends the
     * time event.
     */
    public void load() {
      prevHour = -1;
      prevMinute = -1;
      int checkUpdateHour = 0;
      int checkUpdateMinute = 0;
      // Default level 30, which selects the log-only radio.
      int notifyLevel = 30;

      SettingsData settingsData = getUpdaterSettings();

      if (settingsData != null) {
        checkUpdateHour = getHour(settingsData);
        checkUpdateMinute = getMinute(settingsData);
        notifyLevel = getUpdatesNotifyLevel(settingsData);
      }

      checkUpdatesTimeSpinner.setHour(checkUpdateHour);
      checkUpdatesTimeSpinner.setMinute(checkUpdateMinute);

      // Only level 40 selects the alert radio; every other value falls to the log-only radio.
      if (notifyLevel == 40) {
        notifyCriticalRadio.setSelected(true);
      } else {
        notifyHighRadio.setSelected(true);
      }
    }

    /**
     * Records the raw value before clamping. A stored 75 is remembered as 75 while the spinner
     * shows 59, so the next save sees a change and sends the time event. A missing key gives -1
     * here and 0 on screen.
     */
    private int getMinute(SettingsData settingsData) {
      int minute = settingsData.getInt(UPDATER_CHECK_MINUTE, -1);
      prevMinute = minute;
      if (minute < 0) {
        minute = 0;
      }
      if (minute > 59) {
        minute = 59;
      }
      return minute;
    }

    private int getHour(SettingsData settingsData) {
      int hour = settingsData.getInt(UPDATER_CHECK_HOUR, -1);
      prevHour = hour;
      if (hour < 0) {
        hour = 0;
      }
      if (hour > 23) {
        hour = 23;
      }
      return hour;
    }

    /**
     * Any stored level other than 30 or 40 is replaced by 30; for example, a stored 50 loads as
     * 30.
     */
    private int getUpdatesNotifyLevel(SettingsData settingsData) {
      int level = 30;
      if (settingsData != null) {
        level = settingsData.getInt(UPDATER_NOTIFY_LEVEL, level);
      }
      if ((level != 30) && (level != 40)) {
        level = 30; // safety
      }
      return level;
    }

    /**
     * Unlike the shutdown panel, a newly created entry gets a random check time and is saved right
     * away. Load and save therefore never see an unset time once a master user and collection 0
     * exist.
     */
    private SettingsData getUpdaterSettings() {
      SettingsData settingsData = null;
      if (UserData.getMasterUser() != null) {
        SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
        if (settingsCollection != null) {
          settingsData = settingsCollection.get(UPDATER_SETTINGS);
          if (settingsData == null) {
            settingsData = SettingsData.createSettings(0, UPDATER_SETTINGS, true);

            // new users get a random update time between 23:00 and 03:00
            int randomMinutes = random.nextInt(240);
            // The 0-239 random minutes are added to 23:00 today, and plusMinutes rolls past
            // midnight. For example, 150 gives 01:30, stored as hour 1 and minute 30. Only the
            // hour and minute are kept, so the date does not matter.
            LocalDateTime todayPlusRandomMinutes = LocalDateTime.now().withHour(23).withMinute(0).withSecond(0).plusMinutes(randomMinutes);
            settingsData.putInt(UPDATER_CHECK_HOUR, todayPlusRandomMinutes.getHour());
            settingsData.putInt(UPDATER_CHECK_MINUTE, todayPlusRandomMinutes.getMinute());
            UserData.getMasterUser().saveSetting(settingsData);
            StringOut.println(String.format("initial check now update time randomized to: [%s:%s]", todayPlusRandomMinutes.getHour(), todayPlusRandomMinutes.getMinute()));
          }
        }
      }
      return settingsData;
    }

    /**
     * The level and time are always stored. The time event is sent only when the hour or minute
     * differs from what load recorded; for example, a load of 2:15 saved unchanged sends nothing.
     */
    public boolean save() {
      SettingsData settingsData = getUpdaterSettings();
      if (settingsData != null) {
        int level = 30;
        if (notifyCriticalRadio.isSelected()) {
          level = 40;
        }
        settingsData.putInt(UPDATER_NOTIFY_LEVEL, level);
        int hour = checkUpdatesTimeSpinner.getHour();
        int minute = checkUpdatesTimeSpinner.getMinute();
        settingsData.putInt(UPDATER_CHECK_HOUR, hour);
        settingsData.putInt(UPDATER_CHECK_MINUTE, minute);
        UserData.getMasterUser().saveSetting(settingsData);
        if (prevHour != hour || prevMinute != minute) {
          UpdaterEventManager.getInstance().sendCheckForSoftwareUpdatesTime();
        }
      }
      return true;
    }

    @SuppressWarnings("EmptyMethod")
    public void cancel() {
    }

    /**
     * The notify level is saved here only if it differs from the stored one. A missing key reads
     * as -1, so it is always written then. The update check request is then passed through the
     * debounce.
     */
    private void handleCheckUpdatesNowAction() {
      SettingsData settingsData = getUpdaterSettings();
      if (settingsData != null) {
        int level = 30;
        if (notifyCriticalRadio.isSelected()) {
          level = 40;
        }
        final int prevLevel = settingsData.getInt(UPDATER_NOTIFY_LEVEL, -1);
        if (prevLevel != level) {
          settingsData.putInt(UPDATER_NOTIFY_LEVEL, level);
          UserData.getMasterUser().saveSetting(settingsData);
        }
      }

      long now = System.currentTimeMillis();
      long elapsedSinceLastChecked = now - lastChecked;
      // The gap must be over 5000 ms. With a last check at 10000 ms, a click at 13000 ms is
      // ignored. Ignored clicks do not move lastChecked, so the window counts from the last
      // accepted click.
      if (elapsedSinceLastChecked > 5000) {
        lastChecked = now;
        UpdaterEventManager.getInstance().sendCheckForSoftwareUpdatesNow();
      } else {
        StringOut.println("the Check for Updates Now button was clicked within 5 seconds of last check - ignoring");
      }
    }
  }

  // Hour and minute entry made of two spinners, bounded 0-23 and 0-59, separated by a colon label.
  // The names of the inner spinners are built from the prefix passed in.
  private class TimeHHMMSpinner extends JPanel {

    private JLabel colonLabel = new JLabel(" : ");
    private JSpinner hourSpinner;
    private JSpinner minuteSpinner;
    private SpinnerNumberModel hourSpinnerNumberModel;
    private SpinnerNumberModel minuteSpinnerNumberModel;

    public TimeHHMMSpinner(final String namePrefix) {

      // The override moves focus to the spinner on every value change, including those made by
      // setHour during load.
      hourSpinnerNumberModel =
              new SpinnerNumberModel(0, 0, 23, 1) {
                @Override
                public void setValue(Object value) {
                  super.setValue(value);
                  // keep the focus on the spinner after the value changes
                  hourSpinner.requestFocus();
                }
              };

      hourSpinner = new JSpinner(hourSpinnerNumberModel);

      minuteSpinnerNumberModel =
              new SpinnerNumberModel(0, 0, 59, 1) {
                @Override
                public void setValue(Object value) {
                  super.setValue(value);
                  // keep the focus on the spinner after the value changes
                  minuteSpinner.requestFocus();

                }
              };

      minuteSpinner = new JSpinner(minuteSpinnerNumberModel);

      setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

      add(hourSpinner);
      add(colonLabel);
      add(minuteSpinner);

      hourSpinner.setName(namePrefix + ".spinner.time.hour");
      minuteSpinner.setName(namePrefix + ".spinner.time.minutes");
    }

    /**
     * The load paths clamp the hour to 0-23 before calling this.
     */
    public void setHour(final int hour) {
      hourSpinner.setValue(hour);
    }

    /**
     * The cast holds because the model starts from an int and setters pass boxed ints, so the
     * value is an Integer.
     */
    public int getHour() {
      return (Integer) hourSpinner.getValue();
    }

    public void setMinute(final int minute) {
      minuteSpinner.setValue(minute);
    }

    public int getMinute() {
      return (Integer) minuteSpinner.getValue();
    }
  }

  // Edits the AutoAwayTimerSettings entry: an enabled flag and a timeout in minutes. save also
  // applies both values to IdleListener right away.
  public class ScheduleAwayTimerPanel extends JPanel {

    private static final String TITLE = "Automatic Away Timer Configuration";
    private static final String TIMER_ENABLED_STR = "Enable Away Timer";
    private static final String TIME_OUT_MINUTES_STR = "Time out in minutes";
    private static final int MAX_TIMEOUT_MINUTES = 180;       // 3 hours
    private static final int MIN_TIMEOUT_MINUTES = 1;     // 1 minute

    /**
     * Starts at 30 minutes, steps by 1, and is bounded 1-180. It is the same model that save reads
     * the minutes from.
     */
    SpinnerNumberModel numberModel = new SpinnerNumberModel(30, MIN_TIMEOUT_MINUTES, MAX_TIMEOUT_MINUTES, 1);

    private JCheckBox timeOutEnabledCB = new JCheckBox();
    private JSpinner timeOutMinutesSpinner = new JSpinner(numberModel);

    /**
     * Cached values used to fill the controls at build time. load replaces them with stored
     * values, and they keep their last values when no entry exists.
     */
    private boolean isTimeOutEnabled = true;
    private int timeOutMinutes = 30;

    public ScheduleAwayTimerPanel() {
      initComponents();
      setComponentNames();
    }

    private void initComponents() {

      timeOutEnabledCB.setSelected(isTimeOutEnabled);
      timeOutMinutesSpinner.setValue(timeOutMinutes);

      JLabel msgLabel1 = new JLabel("<html>The Away Timer will automatically mark this software as <b>'Away'</b></html>");
      JLabel msgLabel2 = new JLabel("<html>after the specified number of minutes below.</html>");

      JPanel panel = new JPanel(new FormLayout("default, 3dlu, default, 3dlu, default", "default, 3dlu, default"));
      panel.add(new JLabel(TIMER_ENABLED_STR), cell.xy(1, 1));
      panel.add(timeOutEnabledCB, cell.xy(3, 1));
      panel.add(new JLabel(TIME_OUT_MINUTES_STR), cell.xy(1, 3));
      panel.add(timeOutMinutesSpinner, cell.xy(3, 3));
      // Built from the constants, so it reads "range: 1-180 minutes" and follows any change to the
      // bounds.
      panel.add(new JLabel("range: " + MIN_TIMEOUT_MINUTES + "-" + MAX_TIMEOUT_MINUTES + " minutes"), cell.xy(5, 3));

      setLayout(new FormLayout("5dlu, center:default:grow, 5dlu", "5dlu, default, 1dlu, default, 15dlu, default, 5dlu"));
      add(msgLabel1, cell.xy(2, 2));
      add(msgLabel2, cell.xy(2, 4));
      add(panel, cell.xy(2, 6));

      setBorder(ViewDefaults.getTitleBorder(TITLE));
    }

    private void setComponentNames() {
      timeOutEnabledCB.setName("checkbox.timeout.enabled");
      timeOutMinutesSpinner.setName("spinner.timeout.minutes");
    }

    /**
     * When there is no AutoAwayTimerSettings entry, the cached values, initially enabled and 30
     * minutes, go back into the controls.
     */
    public void load() {
      final SettingsCollection settingsColl = UserData.getMasterUser().getSettingsCollection(0);

      SettingsData settings = settingsColl.get("AutoAwayTimerSettings");
      if (settings != null) {
        isTimeOutEnabled = settings.getBoolean("time.out.enabled", true);
        // The stored minutes go into the spinner without clamping here, unlike the shutdown and
        // update readers.
        timeOutMinutes = settings.getInt("time.out.minutes", 30);
      }

      timeOutEnabledCB.setSelected(isTimeOutEnabled);
      timeOutMinutesSpinner.setValue(timeOutMinutes);
    }

    /**
     * A missing entry is created with the SettingsData constructor, filled in, and then stored
     * through saveSetting.
     */
    public boolean save() {

      final SettingsCollection settingsColl = UserData.getMasterUser().getSettingsCollection(0);

      SettingsData settings = settingsColl.get("AutoAwayTimerSettings");
      if (settings == null) {
        settings = new SettingsData(0, "AutoAwayTimerSettings");
      }

      settings.putBoolean("time.out.enabled", timeOutEnabledCB.isSelected());
      settings.putInt("time.out.minutes", numberModel.getNumber().intValue());

      UserData.getMasterUser().saveSetting(settings);

      // The idle listener is updated right after saving, so the new flag and timeout apply without
      // a restart.
      IdleListener.instance().setIsEnabled(timeOutEnabledCB.isSelected());
      IdleListener.instance().setTimeOutTime(numberModel.getNumber().intValue());

      return true;
    }

    public void cancel() {
    }

  }
}
