package com.rentazo.fa.view;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.USNumberFormatUtil;
import com.rentazo.fa.view.filefilters.CustomDelimiterFilter;
import com.rentazo.fa.view.filefilters.FileFilterConstants;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.table.TableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AutoExport is an internal controller for registering a
 * <code> java.swing.table.TableModel </code> for export as
 * a file, at a specified user interval, to a designated
 * file and file type.
 */
public class AutoExport {

    private static Logger logger = LoggerFactory.getLogger(AutoExport.class);

    /**
     * SimpleDateFormat keeps internal state, so each thread gets its own instance. The pattern
     * uses a 12-hour clock plus an AM/PM marker.
     */
    private static final ThreadLocal<DateFormat> DATE_FORMAT = new ThreadLocal<DateFormat>() {
        protected DateFormat initialValue() {
            return new SimpleDateFormat("yyyyMMdd_hh.mm.ssa");
        }
    };

    protected final static String AE_ACTIVE_STATE = "AEActiveState";
    protected final static String AE_TIME_INTERVAL = "AETimeInterval";
    protected final static String AE_FILE_PATH = "AEFilePath";
    protected final static String AE_FILTER_ID = "AEFilterID";

    protected final static int MILLI_FACTOR = 1000;
    /**
     * The interval is in seconds and is multiplied by MILLI_FACTOR for the timer.
     */
    protected final static int DEFAULT_TIME_INTERVAL = 30; // 30 seconds

    protected final static String EMPTY_STRING = "";

    protected int timeInterval = DEFAULT_TIME_INTERVAL;
    protected TableModel tableModel = null;
    protected JTable table = null;
    protected CustomDelimiterFilter filter = null;
    protected File file = null;
    protected Timer timer = null;
    protected boolean isOn = false;

    protected Container parentContainer;
    protected boolean appendTimeDate = true;

    /**
     * Constructs the AutoExport controller.
     */
    public AutoExport(Container parentContainer, TableModel tm, JTable table) {
        this.table = table;
        tableModel = tm;
        this.parentContainer = parentContainer;
    }

    /**
     * Returns seconds as an <code>int</code>.
     *
     * @return int
     */
    public int getTimeInterval() {
        return timeInterval;
    }

    /**
     * Sets the <code>int timeInterval</code> in seconds.
     *
     * @param sec
     */
    public void setTimeInterval(int sec) {
        logger.debug("Setting Auto Export interval to: " + sec);
        timeInterval = sec;
    }

    /**
     * Returns the <code>TableModel</code> registered to this controller.
     *
     * @return TableModel
     */
    public TableModel getTableModel() {
        return tableModel;
    }

    /**
     * Returns a file name, with path, as a <code>String</code>.
     */
    public String getFileName() {
        // Returns an empty string when no file is set or its canonical path cannot be resolved.
        String path;

        try {
            path = file.getCanonicalPath();
        }
        catch (IOException e) {
            e.printStackTrace();
            path = "";
        }
        catch (NullPointerException ne) {
            path = "";
        }
        return path;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setFilter(CustomDelimiterFilter filter) {
        this.filter = filter;
    }

    public CustomDelimiterFilter getFilter() {
        return filter;
    }

    /**
     * Starts the ExportDialog, which in turn modifies this class'
     * <code>File</code> and <code>CustomDelimiterFilter</code> fields.
     *
     */
    public void doFileDialog() {
        CustomDelimiterFilter filter = null;
        ExportDialog ed = new ExportDialog(parentContainer, tableModel);
        File file = ed.doFileDialog();

        if (file != null) {
            filter = ed.getFilter();

            setFile(file);
            setFilter(filter);
        }
    }

    public boolean isOn() {
        return isOn;
    }

    /**
     * Returns <code> true </code> if all necessary fields contain
     * appropriate values that would enable 'Auto Export' functionality.
     *
     * @return boolean
     */
    public boolean isValid() {
        // Only the file decides validity. A missing filter still passes here, but then yields an
        // empty name when a timestamp is appended.
        if (file != null) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Turn automatic export on if isItOn is <code> true </code>,
     * off if otherwise.
     */
    public void setIsOn(boolean isItOn) {
        isOn = isItOn;
    }

    /**
     * Places <code>TableModel</code> on timed export automation.
     */
    public void startAutoExport() {
        if (isOn()) {
            ExportTask et = new ExportTask();
            // Seconds to milliseconds, for example 30 becomes 30000. Each call replaces the timer
            // reference, so stop the previous timer first; stopAutoExport only reaches the latest
            // one.
            timer = new Timer(timeInterval * MILLI_FACTOR, et);
            timer.setRepeats(true);
            timer.start();
        }
    }

    /**
     * Stops timed export automation.
     */
    public void stopAutoExport() {
        if (timer != null) {
            timer.stop();
        }
    }

    /**
     * Loads Auto Export settings, as previously saved by
     * saveLayout, from the given <code> SettingsData </code>.
     *
     * @param name
     * @param layout
     */
    public void loadLayout(String name, SettingsData layout) {
        // Stops any running export before the settings change. Loading never restarts the timer,
        // so call startAutoExport afterwards.
        stopAutoExport();

        String filePath = EMPTY_STRING;
        String timeInt = EMPTY_STRING;
        String filterID = EMPTY_STRING;
        int fid;

        // get the time interval
        timeInt = layout.get(name + AutoExport.AE_TIME_INTERVAL);

        // get the filename
        filePath = layout.get(name + AutoExport.AE_FILE_PATH);

        // get the filter id
        filterID = layout.get(name + AutoExport.AE_FILTER_ID);

        // if the saved state is on or off
        setIsOn(layout.getBoolean(name + AutoExport.AE_ACTIVE_STATE, false));

        // time interval
        if (timeInt != null && timeInt.length() > 0) {
            setTimeInterval(USNumberFormatUtil.parseInt(timeInt));
        }
        else {
            logger.debug("Setting to the default time interval: " + DEFAULT_TIME_INTERVAL + " mins.");
            setTimeInterval(DEFAULT_TIME_INTERVAL);
        }

        // filename and path
        if (filePath != null && filePath.length() > 0) {
            File newFile = new File(filePath);
            setFile(newFile);
        }
        else {
            // A missing or empty saved path clears the file, which makes isValid false.
            setFile(null);
        }

        // filter type
        if (filterID == null) {
            // A missing id falls back to 0, the same value saveLayout writes when no filter is
            // set.
            filterID = String.valueOf(0);
        }
        fid = USNumberFormatUtil.parseInt(filterID);
        // A negative id leaves the current filter unchanged.
        if (filterID == null || fid < 0) {
            logger.warn("[AUTO EXPORT] Cannot set filter type.  Type = " + fid);
        }
        else {
            setFilter(FileFilterConstants.getCustomFileFilter(fid));
        }

    }

    /**
     * Saves the AutoExport state to the given <code> SettingsData </code>
     * for later retrieval.
     *
     * @param name
     * @param layout
     */
    public void saveLayout(String name, SettingsData layout) {
        String filePath = EMPTY_STRING;
        String timeInt = EMPTY_STRING;
        String filterID = EMPTY_STRING;

        try {
            // A null file lands in the catch and is saved as an empty path, which loadLayout reads
            // back as no file.
            filePath = file.getCanonicalPath();
        }
        catch (Exception e) {
            filePath = EMPTY_STRING;
        }
        timeInt = Integer.toString(timeInterval);
        if (filter != null) {
            filterID = filter.getIDString();
        }
        else {
            filterID = String.valueOf(0);
        }

        // Keys are prefixed with name, so several exporters can share one SettingsData.
        layout.put(name + AutoExport.AE_ACTIVE_STATE, Boolean.toString(isOn));
        layout.put(name + AutoExport.AE_TIME_INTERVAL, timeInt);
        layout.put(name + AutoExport.AE_FILE_PATH, filePath);
        layout.put(name + AutoExport.AE_FILTER_ID, filterID);
    }

    /**
     * Handles <code>TableModel</code> auto-export actions.  Exports
     * the table on each tick of the timer.
     */
    class ExportTask implements ActionListener {
        /**
         * Runs on each timer tick. With appendTimeDate each tick targets a new timestamped name;
         * otherwise the same file is passed every time.
         */
        public void actionPerformed(ActionEvent e) {
            String name = null;

            if (appendTimeDate) {
                name = getDateTimeFileName(file, filter, true);
                new TableExport(tableModel, table, new File(name), filter);
            }
            else {
                new TableExport(tableModel, table, file, filter);
            }
        }
    }

    /**
     * Builds path_stamp.ext from the file's canonical path. "/data/out.csv" with extension csv
     * becomes "/data/out_<stamp>.csv", and "/data/out" becomes the same. Returns an empty string
     * when the file or filter is null, the path is empty, or resolving the path fails.
     */
    public static String getDateTimeFileName(File file, CustomDelimiterFilter filter, boolean appendTime) {
        StringBuffer name = new StringBuffer();

        if (file == null || filter == null) {
            return name.toString();
        }

        try {
            String path = file.getCanonicalPath();

            if ("".equals(path)) {
                return name.toString();
            }
            else {
                String ext = "." + filter.getExtension();
                if (path.endsWith(ext)) {
                    // Everything before the trailing extension is appended.
                    name.append(path, 0, path.length() - ext.length());
                }
                else {
                    name.append(path);
                }
                if (appendTime) {
                    name.append("_" + DATE_FORMAT.get().format(new Date()));
                }
                name.append(ext);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        return name.toString();
    }

    public boolean isAppendTimeDate() {
        return appendTimeDate;
    }

    public void setAppendTimeDate(boolean appendTimeDate) {
        this.appendTimeDate = appendTimeDate;
    }

}
