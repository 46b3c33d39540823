/*
 * Offers a dialog for picking one or more stored baskets by name, and shows itself at the end of
 * its constructor. OK, or a double-click on the list, records the selected names and disposes the
 * dialog. Cancel disposes it with okButtonClicked false. Afterwards the caller reads
 * getSelectedBaskets, which resolves the recorded names against the main BasketStore. The
 * isDisposed flag is shared by dispose, the mouse listener and actionPerformed, so only the first
 * OK or Cancel takes effect.
 */
package com.rentazo.fa.view.oe.nbasket.wizard;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.basket.BasketSettingsData;
import com.rentazo.fa.data.oe.basket.BasketStore;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.DividerTitle;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.nbasket.NBasketFrame;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class NBasketSelectDialog
        extends NDialog
        implements ActionListener
{
    private static final String TITLE = "Open Basket";
    private static final String PROMPT = "Select Basket to Open";
    
    private NBasketJList basketJList = new NBasketJList();
    private JButton okButton;
    private boolean okButtonClicked = false;
    
    /**
     * Snapshot of the selection taken when OK is pressed. It stays null if the dialog is
     * cancelled.
     */
    private List<String> selectedBasketNames = null;
    
    // atomic boolean, retains the most recent value written by any thread.
    private AtomicBoolean isDisposed = new AtomicBoolean(false);
    
    public NBasketSelectDialog(NBasketFrame parentFrame)
    {
        super(parentFrame.getFrame(), TITLE, true);
        
        JPanel mainPanel = initMainPanel();
        JPanel buttonBar = initButtonPanel();
        
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        getContentPane().add(buttonBar, BorderLayout.SOUTH);
        
        View.changeFontStatic(getContentPane(), LAFSettings.getDialogFont());
        
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(true);
        pack();
        
        setDefaultLocation(parent);
        // The dialog is shown from inside the constructor, so every component and listener must be
        // set up before this call.
        setVisible(true);
    }
    
    @Override
    public void dispose()
    {
        // ensure the dispose method is executed only once. Setting it to true
        // and retrieving the previous value atomically, so that we return true
        // only once and false for all the other times.
        if (isDisposed.compareAndSet(false,true)) {
            super.dispose();
        }
    }
    
    private JPanel initMainPanel()
    {
        basketJList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        basketJList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                // The OK click is queued on the event thread instead of running inside the mouse
                // handler. A double-click anywhere in the list triggers OK with whatever is
                // selected at that moment.
                if (!isDisposed.get() && e.getClickCount() == 2) {
                    SwingUtilities.invokeLater(() -> okButton.doClick());
                }
            }
        });
        
        JScrollPane scrollPane = new JScrollPane(basketJList);
        
        DividerTitle header = ViewDefaults.getTitleDivider(PROMPT, 0);
        
        // Sets 5dlu margins around a centre column of at least 180dlu that grows. Row 2 holds the
        // prompt, and row 3 lets the list fill the remaining height.
        JPanel mainPanel = new JPanel(new FormLayout("5dlu, fill:[180dlu, default]:grow, 5dlu", "5dlu, default, fill:default:grow, 5dlu"));
        
        mainPanel.add(header, "2,2");
        mainPanel.add(scrollPane, "2,3");
        return mainPanel;
    }
    
    private JPanel initButtonPanel()
    {
        // okButton is assigned here, after initMainPanel has already registered the double-click
        // listener. This works because that listener reads the field only when a click arrives,
        // and by then construction has finished.
        okButton = new JButton(OK_STRING);
        okButton.setOpaque(false);
        
        JButton cancelButton = new JButton(CANCEL_STRING);
        cancelButton.setOpaque(false);
        
        List<JButton> buttonList = new ArrayList<JButton>();
        buttonList.add(okButton);
        buttonList.add(cancelButton);
        
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        
        installKeyboardActions(okButton, cancelButton);
        
        return createButtonPanelNew(buttonList, true);
    }
    
    @Override
    public void actionPerformed(ActionEvent event)
    {
        // After the first OK or Cancel disposes the dialog, any later action, including a queued
        // doClick, is ignored and cannot overwrite the recorded result.
        if (!isDisposed.get()) {
            if (event.getSource() == okButton) {
                okButtonClicked = true;
                selectedBasketNames = basketJList.getSelectedValuesList();
                dispose();
            }
            else {
                okButtonClicked = false;
                dispose();
            }
        }
    }
    
    /**
     * Never returns null. The result is empty unless OK was pressed with a selection. Null names
     * and names no longer in the store are skipped, so picking three names of which one was
     * deleted yields two entries.
     */
    public List<BasketSettingsData> getSelectedBaskets()
    {
        ArrayList<BasketSettingsData> baskets = new ArrayList<BasketSettingsData>();
        if (okButtonClicked && selectedBasketNames != null && selectedBasketNames.size() > 0) {
            for(String name : selectedBasketNames) {
                if (name != null) {
                    BasketSettingsData bsd = BasketStore.getMainStore().get(name);
                    if (bsd != null) {
                        baskets.add(bsd);
                    }
                }
            }
        }
        return baskets;
    }
    
    public boolean okButtonClicked()
    {
        return okButtonClicked;
    }
}
