/*
 * Shows a window listing running processes and holds the update back until that list is empty.
 * init builds and shows the UI, then starts a Timer that runs UpdateProcessListTask every second
 * with the names from OSUtil.getProcessList(). Each tick launches a ProcessFindWorker, and its
 * result returns through processUpdate. Continue stays disabled while any match is listed;
 * pressing it cancels the timer, calls the ProcessContinueListener and disposes the dialog, while
 * Exit Update ends the JVM.
 */
package com.rentazo.updater.process;

import com.rentazo.updater.util.OSUtil;
import com.rentazo.updater.util.SystemUtil;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.List;
import java.util.Timer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableColumn;

import net.miginfocom.swing.MigLayout;

public class ProcessDialog extends JDialog implements ProcessUpdateListener
{
    private ProcessContinueListener listener;
    private JButton contButton;
    private JButton exitButton;
    private ProcessTableModel model;
    private Timer timer;

    public ProcessDialog(Frame parent, ProcessContinueListener listener)
    {
        this.listener = listener;
        init(parent);
    }

    private void init(Frame parent)
    {
        // Closing the window does nothing, so the user must choose Continue or Exit Update.
        this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        this.setTitle("Rentazo Running");
        setIconImages(SystemUtil.getProgramIcons());
        contButton = new JButton("Continue");
        contButton.addActionListener(e ->
        {
            // Cancelling first stops further scans from being scheduled against the disposed
            // dialog.
            timer.cancel();
            listener.continueAction();
            this.dispose();
        });
        contButton.setEnabled(false);

        exitButton = new JButton("Exit Update");
        exitButton.addActionListener(e -> System.exit(0));

        JLabel message = new JLabel();
        message.setText("<html>Rentazo is currently running.  Please close it in order to continue the update.</html>");
        model = new ProcessTableModel();
        JTable table = new JTable(model);
        table.setShowHorizontalLines(false);
        table.setAutoCreateRowSorter(true);
        // Column 1 is the ID column; capping it at 70 pixels leaves the remaining width to the
        // name column.
        TableColumn col = table.getTableHeader().getColumnModel().getColumn(1);
        col.setPreferredWidth(70);
        col.setMaxWidth(70);
        JScrollPane scrollPane = new JScrollPane(table);


        setLayout(new BorderLayout(5, 5));
        ((JPanel) getContentPane()).setBorder(new EmptyBorder(10, 10, 10, 10));

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new MigLayout("insets 5 0 0 0, fill"));
        buttonPanel.add(contButton, "push, align right");
        buttonPanel.add(exitButton, "align right");

        this.add(message, BorderLayout.NORTH);
        this.add(scrollPane, BorderLayout.CENTER);
        this.add(buttonPanel, BorderLayout.SOUTH);

        this.setSize(400, 400);
        this.setLocationRelativeTo(parent);
        this.setVisible(true);

        // Started after setVisible with zero delay, so the first scan runs at once and then once
        // per second.
        timer = new Timer();
        timer.scheduleAtFixedRate(new UpdateProcessListTask(OSUtil.getProcessList(), this), 0, 1000);
    }

    /**
     * Called with each scan result: a non-empty list replaces the rows and disables Continue,
     * while null or empty clears the table and enables it. For example a scan with two matches
     * shows two rows; a later scan with none clears them and lets the user continue.
     */
    @Override
    public void processUpdate(List<RentazoProcess> procList)
    {
        if ((procList != null) && !procList.isEmpty())
        {
            contButton.setEnabled(false);
            model.clear();
            procList.stream().forEach(model::addProcess);
        }
        else
        {
            model.clear();
            contButton.setEnabled(true);
        }
    }


}
