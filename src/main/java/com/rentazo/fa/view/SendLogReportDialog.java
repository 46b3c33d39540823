/*
 * A modal dialog that lets the user choose one of eight ways to send log files and then hands that
 * request to NStringOutDelegate.CacheLogger on a new background thread. Construction builds the
 * OK/Cancel bar and a column of radio buttons. Most buttons are followed by an option panel (a
 * date range, a time range, types, or a date or time panel paired with types) that stays hidden
 * until that button is chosen. On OK, the selected button picks a send method; the methods that
 * need types return false when none are ticked, which keeps the dialog open after a warning.
 * Otherwise a notice is shown and the dialog hides, detaches its listeners and disposes.
 */
package com.rentazo.fa.view;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.log.NStringOutDelegate;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.fa.view.util.SendLogDatePanel;
import com.rentazo.fa.view.util.SendLogTimePanel;
import com.rentazo.fa.view.util.SendLogTypePanel;
import com.rentazo.util.ScaleUtil;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

public class SendLogReportDialog extends NDialog
{
    protected JButton okButton;
    protected JButton cancelButton;
    /**
     * Both listeners are held in fields so that cleanup can remove the same instances it added.
     */
    protected OkButtonListener okButtonListener = new OkButtonListener();
    protected CancelButtonListner cancelButtonListner = new CancelButtonListner();
    /**
     * All eight buttons join one ButtonGroup; byAllRB starts selected, so pressing OK without
     * touching anything sends all logs.
     */
    protected JRadioButton byDateRB         = new JRadioButton("All Logs: Date Range/Type(s)");
    protected JRadioButton byDateRangeRB    = new JRadioButton("All Logs: Date Range");
    protected JRadioButton byAllTypeRB      = new JRadioButton("All Logs: Type(s)");
    protected JRadioButton byAllRB          = new JRadioButton("All Logs", true);
    protected JRadioButton byDateTimeRangeRB   = new JRadioButton("Current Log: Time Range");
    protected JRadioButton byDateRangeTypeRB   = new JRadioButton("Current Log: Time Range/Type(s)");
    protected JRadioButton byTypeRB            = new JRadioButton("Current Log: Type(s)");
    protected JRadioButton byCurrentFileRB = new JRadioButton("Current Log");
    /**
     * These two are containers only; the date, time and type panels inside them are kept in the
     * *ForDateRangeType and *ForTimeRangeType fields, which are what the send methods read.
     */
    JPanel dateRangeTypeCdPanel;
    JPanel timeRangeTypeCdPanel;
    SendLogDatePanel dateRangeCdPanel;
    SendLogDatePanel datePanelForDateRangeType;
    SendLogTimePanel timeRangeCdPanel;
    SendLogTimePanel timePanelForTimeRangeType;
    SendLogTypePanel typePanelForTimeRangeType;
    SendLogTypePanel typePanelForDateRangeType;
    SendLogTypePanel typeCdPanel;
    SendLogTypePanel typeAllCdPanel;
    LAFButtonbarPanel choicePanel;
    LAFButtonbarPanel okCancelPanel;

    /**
     * Base size of 580 by 300, passed through ScaleUtil.deriveSize before it becomes the minimum
     * size.
     */
    private Dimension minimumSize = new Dimension(ScaleUtil.deriveSize(580), ScaleUtil.deriveSize(300));
    
    /**
     * Also used as the prefix of both message-box titles.
     */
    private static String titleBar = "Log Send";
 
    /**
     * One CellConstraints instance is reused for every add call across all the panels built here.
     */
    private final CellConstraints cc = new CellConstraints();

    public SendLogReportDialog(Container parent)
    {
        super(parent, titleBar, true);
        init();
    }

    private void init()
    {
        // Both panels must exist before mainPanel adds them, and setVisible comes last so the
        // dialog is shown fully built.
        okCancelPanel = initOkCancelButtons();
        choicePanel = initChoicePanel();
        setResizable(false);

        setMinimumSize(minimumSize);
        // parent is inherited from NDialog; without it the location falls back to
        // setDefaultLocation.
        if(parent != null)
        {
            ViewUtil.centerOnScreen(parent, this);
        }
        else
        {
            setDefaultLocation(null);
        }

        // One growing column between 2dlu margins: row 2 holds the choices, and row 4 holds the
        // button bar, which spans all three columns.
        JPanel mainPanel = new JPanel(new FormLayout("2dlu, fill:default:grow, 2dlu",
            "2dlu, fill:default:grow, 2dlu, default"));

        mainPanel.add(choicePanel, cc.xy(2, 2));
        mainPanel.add(okCancelPanel, cc.xyw(1, 4, 3));

        getContentPane().add(mainPanel);

        setVisible(true);
    }

    private LAFButtonbarPanel initOkCancelButtons()
    {
        okButton = new JButton(OrderEntryStrings.OK_BUTTON);
        cancelButton = new JButton(OrderEntryStrings.CUSTOM_DEFAULT_CANCEL);

        okButton.addActionListener(okButtonListener);
        cancelButton.addActionListener(cancelButtonListner);

        // The buttons sit in columns 2 and 4, each at least 40dlu or its preferred width; the
        // growing outer columns keep the pair centred.
        FormLayout formLayout =
            new FormLayout("5dlu:grow, [40dlu,pref], 15dlu, [40dlu,pref], 5dlu:grow", "2dlu, default, 2dlu");
        // Grouping columns 2 and 4 gives OK and Cancel the same width.
        formLayout.addGroupedColumn(2);
        formLayout.addGroupedColumn(4);
        LAFButtonbarPanel okCancelPanel = new LAFButtonbarPanel(formLayout);

        okCancelPanel.add(okButton, cc.xy(2, 2));
        okCancelPanel.add(cancelButton, cc.xy(4, 2));
        return okCancelPanel;
    }

    private LAFButtonbarPanel initChoicePanel()
    {
        // Zero margins keep the eight buttons tight in the stacked column.
        NSwingUtils.setMargin(byDateRB, new Insets(0, 0, 0, 0));
        NSwingUtils.setMargin(byDateRangeRB, new Insets(0, 0, 0, 0));
        NSwingUtils.setMargin(byAllTypeRB, new Insets(0, 0, 0, 0));
        NSwingUtils.setMargin(byAllRB, new Insets(0, 0, 0, 0));
        NSwingUtils.setMargin(byDateTimeRangeRB, new Insets(0, 0, 0, 0));
        NSwingUtils.setMargin(byDateRangeTypeRB, new Insets(0, 0, 0, 0));
        NSwingUtils.setMargin(byTypeRB, new Insets(0, 0, 0, 0));
        NSwingUtils.setMargin(byCurrentFileRB, new Insets(0, 0, 0, 0));

        // The group keeps exactly one choice selected, which the OK listener's if/else chain
        // depends on.
        ButtonGroup buttonGroup = new ButtonGroup();

        buttonGroup.add(byDateRB);
        buttonGroup.add(byDateRangeRB);
        buttonGroup.add(byAllTypeRB);
        buttonGroup.add(byAllRB);
        buttonGroup.add(byDateTimeRangeRB);
        buttonGroup.add(byDateRangeTypeRB);
        buttonGroup.add(byTypeRB);
        buttonGroup.add(byCurrentFileRB);

        // The option panels are created before the listeners and the layout that refer to them.
        dateRangeTypeCdPanel = getByDatePanel();
        dateRangeCdPanel = new SendLogDatePanel();
        timeRangeCdPanel = new SendLogTimePanel();
        timeRangeTypeCdPanel = getByTimeRangeTypePanel();
        typeCdPanel = new SendLogTypePanel();
        typeAllCdPanel = new SendLogTypePanel();

        // Each button listener follows the same pattern: hide all six option panels except its
        // own, then pack so the dialog resizes to the visible content; this button and byAllRB
        // show none.
        byCurrentFileRB.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                dateRangeCdPanel.setVisible(false);
                dateRangeTypeCdPanel.setVisible(false);
                timeRangeCdPanel.setVisible(false);
                timeRangeTypeCdPanel.setVisible(false);
                typeCdPanel.setVisible(false);
                typeAllCdPanel.setVisible(false);
                pack();
            }
        });

        byDateRB.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                dateRangeCdPanel.setVisible(false);
                dateRangeTypeCdPanel.setVisible(true);
                timeRangeCdPanel.setVisible(false);
                timeRangeTypeCdPanel.setVisible(false);
                typeCdPanel.setVisible(false);
                typeAllCdPanel.setVisible(false);
                pack();
            }
        });

        byDateRangeRB.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                dateRangeCdPanel.setVisible(true);
                dateRangeTypeCdPanel.setVisible(false);
                timeRangeCdPanel.setVisible(false);
                timeRangeTypeCdPanel.setVisible(false);
                typeCdPanel.setVisible(false);
                typeAllCdPanel.setVisible(false);
                pack();
            }
        });

        byDateTimeRangeRB.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                dateRangeCdPanel.setVisible(false);
                dateRangeTypeCdPanel.setVisible(false);
                timeRangeCdPanel.setVisible(true);
                timeRangeTypeCdPanel.setVisible(false);
                typeCdPanel.setVisible(false);
                typeAllCdPanel.setVisible(false);
                pack();
            }
        });


        byDateRangeTypeRB.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                dateRangeCdPanel.setVisible(false);
                dateRangeTypeCdPanel.setVisible(false);
                timeRangeCdPanel.setVisible(false);
                timeRangeTypeCdPanel.setVisible(true);
                typeCdPanel.setVisible(false);
                typeAllCdPanel.setVisible(false);
                pack();
            }
        });

        byTypeRB.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                dateRangeCdPanel.setVisible(false);
                dateRangeTypeCdPanel.setVisible(false);
                timeRangeCdPanel.setVisible(false);
                timeRangeTypeCdPanel.setVisible(false);
                typeCdPanel.setVisible(true);
                typeAllCdPanel.setVisible(false);
                pack();
            }
        });

        byAllTypeRB.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                dateRangeCdPanel.setVisible(false);
                dateRangeTypeCdPanel.setVisible(false);
                timeRangeCdPanel.setVisible(false);
                timeRangeTypeCdPanel.setVisible(false);
                typeCdPanel.setVisible(false);
                typeAllCdPanel.setVisible(true);
                pack();
            }
        });

        byAllRB.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                dateRangeCdPanel.setVisible(false);
                dateRangeTypeCdPanel.setVisible(false);
                timeRangeCdPanel.setVisible(false);
                timeRangeTypeCdPanel.setVisible(false);
                typeCdPanel.setVisible(false);
                typeAllCdPanel.setVisible(false);
                pack();
            }
        });
        // A single column with 29 rows: the 14 components go in the even rows from 2 to 28, and
        // the odd rows are 2dlu gaps.
        FormLayout formLayout = new FormLayout("2dlu, default, 2dlu",
            "2dlu, default:grow, 2dlu, default:grow, 2dlu, " +
            "default:grow, 2dlu, default:grow, 2dlu, default:grow, 2dlu, " +
            "default:grow, 2dlu, default:grow, 2dlu, default:grow, 2dlu, " +
            "default:grow, 2dlu, default:grow, 2dlu, default:grow, 2dlu, " +
            "default:grow, 2dlu, default:grow, 2dlu, default:grow, 2dlu");

        LAFButtonbarPanel choicePanel = new LAFButtonbarPanel(formLayout);
        // Each option panel is placed in the row directly beneath its radio button.
        choicePanel.add(byAllRB, cc.xy(2, 2));
        choicePanel.add(byDateRangeRB, cc.xy(2, 4));
        choicePanel.add(dateRangeCdPanel, cc.xy(2, 6));
        choicePanel.add(byDateRB, cc.xy(2, 8));
        choicePanel.add(dateRangeTypeCdPanel, cc.xy(2, 10));
        choicePanel.add(byAllTypeRB, cc.xy(2, 12));
        choicePanel.add(typeAllCdPanel, cc.xy(2, 14));
        choicePanel.add(byDateTimeRangeRB, cc.xy(2, 16));
        choicePanel.add(timeRangeCdPanel, cc.xy(2, 18));
        choicePanel.add(byDateRangeTypeRB, cc.xy(2, 20));
        choicePanel.add(timeRangeTypeCdPanel, cc.xy(2, 22));
        choicePanel.add(byTypeRB, cc.xy(2, 24));
        choicePanel.add(typeCdPanel, cc.xy(2, 26));
        choicePanel.add(byCurrentFileRB, cc.xy(2, 28));

        // All option panels start hidden, which matches the initially selected byAllRB having no
        // options.
        dateRangeCdPanel .setVisible(false);
        timeRangeCdPanel.setVisible(false);
        timeRangeTypeCdPanel.setVisible(false);
        typeCdPanel.setVisible(false);
        typeAllCdPanel.setVisible(false);
        dateRangeTypeCdPanel.setVisible(false);

        return choicePanel;
    }
        
    /**
     * Besides returning the container, this sets datePanelForDateRangeType and
     * typePanelForDateRangeType, which sendByDate reads; the date panel goes in column 2 and the
     * type panel in column 4.
     */
    private JPanel getByDatePanel()
    {
        FormLayout formLayout = new FormLayout("2dlu, default, 2dlu, default, 2dlu", 
            "2dlu, default:grow, 2dlu");
        JPanel byDatePanel = new LAFButtonbarPanel(formLayout);
        datePanelForDateRangeType = new SendLogDatePanel();
        typePanelForDateRangeType = new SendLogTypePanel();
        byDatePanel.add(datePanelForDateRangeType, cc.xy(2, 2));
        byDatePanel.add(typePanelForDateRangeType, cc.xy(4, 2));
        return byDatePanel;
    }

    /**
     * Besides returning the container, this sets the time and type panels that
     * sendCurrentFileByTimeType reads; the time panel goes in column 2 and the types in column 4.
     */
    private JPanel getByTimeRangeTypePanel()
    {
        FormLayout formLayout = new FormLayout("2dlu, default, 2dlu, default, 2dlu", 
            "2dlu, default:grow, 2dlu");
        typePanelForTimeRangeType = new SendLogTypePanel();
        timePanelForTimeRangeType = new SendLogTimePanel();
        JPanel byTimeDateRangeTypePanel = new LAFButtonbarPanel(formLayout);
        byTimeDateRangeTypePanel.add(timePanelForTimeRangeType, cc.xy(2, 2));
        byTimeDateRangeTypePanel.add(typePanelForTimeRangeType, cc.xy(4, 2));
        return byTimeDateRangeTypePanel;
    }

    /**
     * Detaches both button listeners, empties the choice panel and disposes the dialog.
     */
    private void cleanup()
    {
        okButton.removeActionListener(okButtonListener);
        cancelButton.removeActionListener(cancelButtonListner);
        choicePanel.removeAll();
        dispose();

    }

    /**
     * Hides the dialog before tearing it down; both the Cancel path and a successful OK end here.
     */
    private void exitAboutDialog()
    {
        setVisible(false);
        cleanup();
    }

    class CancelButtonListner implements ActionListener
    {
        public void actionPerformed(ActionEvent event)
        {
            exitAboutDialog();
        }
    }

    class OkButtonListener implements ActionListener
    {
        public void actionPerformed(ActionEvent event)
        {
            // The dispatch is queued with invokeLater, so it runs on the event thread after the
            // current click has finished.
            SwingUtilities.invokeLater(() -> {
                // Only the methods that need types can set this to false. For example, with
                // byTypeRB selected and no types ticked, sendCurrentFileByType shows a warning and
                // returns false, so the dialog stays open with its choices intact.
                boolean isExitDialog = true;
                if(byDateRB.isSelected())
                {
                    isExitDialog = sendByDate();
                }
                else if(byDateRangeRB.isSelected())
                {
                    sendByDateRange();
                }
                else if(byDateTimeRangeRB.isSelected())
                {
                    sendCurrentFileByTime();
                }
                else if(byDateRangeTypeRB.isSelected())
                {
                    isExitDialog = sendCurrentFileByTimeType();
                }
                else if(byTypeRB.isSelected())
                {
                    isExitDialog = sendCurrentFileByType();
                }
                else if (byAllTypeRB.isSelected())
                {
                    isExitDialog = sendByAllType();
                }
                else if (byCurrentFileRB.isSelected())
                {
                    sendCurrentFile();
                }
                else if (byAllRB.isSelected())
                {
                    sendAll();
                }
                // By this point the send thread has already been started; the notice is shown
                // first and the dialog closes after it is dismissed.
                if (isExitDialog)
                {
                    logBeingSent();
                    exitAboutDialog();
                }
            } );
        }
    }
    /**
     * Reads both dates and the ticked types on the event thread and captures them in final locals
     * for the worker thread. It returns false without sending when no type is ticked.
     */
    private boolean sendByDate()
    {
        final Date date = datePanelForDateRangeType.getDateFrom();
        final Date date2 = datePanelForDateRangeType.getDateTo();
        final ArrayList<String> types = typePanelForDateRangeType.getSelected();
        boolean retval = true;

        if(types.isEmpty())
        {
             noTypeSelected();
             retval = false;
        }
        else
        {
            // The send runs on its own thread so the event thread is not held while the logs go
            // out.
            new Thread(() -> NStringOutDelegate.CacheLogger.sendByDateType(date, date2, types)).start();
        }
        return retval;
    }

    /**
     * No validation is done here; the two dates are passed as the panel returns them, and the
     * caller always closes the dialog afterwards.
     */
    private void sendByDateRange()
    {
        final Date date = dateRangeCdPanel.getDateFrom();
        final Date date2  = dateRangeCdPanel.getDateTo();
        new Thread(() -> NStringOutDelegate.CacheLogger.sendByDateRange(date, date2)).start();
    }
        
    /**
     * Uses the time panel's from and to values for the current log only; like sendByDateRange, it
     * cannot block closing.
     */
    private void sendCurrentFileByTime()
    {
        final Date date = timeRangeCdPanel.getTimeFrom();
        final Date date2 = timeRangeCdPanel.getTimeTo();
        new Thread(() -> NStringOutDelegate.CacheLogger.sendCurrentFileByTime(date, date2)).start();
    }

    /**
     * Same empty-types check as sendByDate, but the CacheLogger call takes the types first and the
     * times after.
     */
    private boolean sendCurrentFileByTimeType()
    {
        final Date date = timePanelForTimeRangeType.getTimeFrom();
        final Date date2 = timePanelForTimeRangeType.getTimeTo();
        final ArrayList<String> type = typePanelForTimeRangeType.getSelected();
        boolean retval = true;

        if(type.isEmpty())
        {
            noTypeSelected();
            retval = false;
        }
        else
        {
            new Thread(() -> NStringOutDelegate.CacheLogger.sendCurrentFileByTimeType(type, date, date2)).start();
        }
        return retval;
    }

    /**
     * Sends the ticked types from the current log only, with no time bounds; an empty selection
     * keeps the dialog open.
     */
    private boolean sendCurrentFileByType()
    {
        final ArrayList<String> type = typeCdPanel.getSelected();
        boolean retval = true;

        if(type.isEmpty())
        {
            noTypeSelected();
            retval = false;
        }
        else
        {
            new Thread(() -> NStringOutDelegate.CacheLogger.sendCurrentFileByType(type)).start();
        }
        return retval;
    }

        /**
         * Like sendCurrentFileByType but across all logs, reading the separate typeAllCdPanel.
         */
        private boolean sendByAllType()
        {
            final ArrayList<String> type = typeAllCdPanel.getSelected();
            boolean retval = true;
            
            if(type.isEmpty())
            {
                noTypeSelected();
                retval = false;
            }
            else
            {
                new Thread(() -> NStringOutDelegate.CacheLogger.sendAllType(type)).start();
            }
            return retval;
        }
        
    /**
     * Takes no input, so it cannot fail validation.
     */
    private void sendAll()
    {
        new Thread(() -> NStringOutDelegate.CacheLogger.sendAll()).start();
    }
        
    private void sendCurrentFile()
    {
        new Thread(() -> NStringOutDelegate.CacheLogger.sendCurrentFile()).start();
    }

    /**
     * A confirm dialog with DEFAULT_OPTION serves only as a notice; its return value is ignored.
     */
    private void noTypeSelected()
    {
        String infoMessage = "No type selected, please choose one or more types for log to be sent.";
        JOptionPane.showConfirmDialog(null, infoMessage, titleBar + ": No Log to Send", JOptionPane.DEFAULT_OPTION);
    }

    /**
     * Shown once a send thread has been started, just before the dialog closes.
     */
    private void logBeingSent()
    {
        String infoMessage = "Log being sent in background process.";
        JOptionPane.showConfirmDialog(null, infoMessage, titleBar + ": Processing", JOptionPane.DEFAULT_OPTION);
    }
}
