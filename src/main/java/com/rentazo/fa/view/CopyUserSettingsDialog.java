package com.rentazo.fa.view;

import com.rentazo.fa.data.UserData;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * The NDialog to be displayed when a setting is saved as a different user
 * than the master user and the user has to decide whose setting to keep
 * the master user's or the new user's. 
 */
public class CopyUserSettingsDialog extends NDialog implements ActionListener
{
    /**
     * ORIGINAL_USER is also the result if the dialog is closed without pressing either button.
     */
    public static int ORIGINAL_USER = 1;
    public static int COPIED_USER = 2;
    
    /**
     * The button to be clicked to keep the original user's settings. 
     */
    private JButton defaultUserButton;
    
    /**
     * The button to be clicked to keep the copied user's settings.
     */
    private JButton copiedUserButton;
    
    /**
     * The user whose settings were chosen.
     */
    private int selectedUser = ORIGINAL_USER;
    
    public CopyUserSettingsDialog(Container parent)
    {
        // Application modality makes setVisible(true) below block until dispose. That lets callers
        // read getSelectedUser right after construction.
        super(parent, "Keep Settings", Dialog.ModalityType.APPLICATION_MODAL);
        
        addComponents();
        
        // pack must run before setDefaultLocation so the dialog is positioned using its final
        // size.
        pack();
        
        setDefaultLocation(parent);
        
        setVisible(true);
    }

    /**
     * Builds this dialog's UI.
     */
    private void addComponents()
    {
        getContentPane().setLayout(new BorderLayout());
        
        // This requires a master user; a null master user throws here. The labels show
        // domain:userID for the master user and for the current settings owner.
        defaultUserButton = 
                new JButton(UserData.getMasterUser().getDomain() + ":" + 
                        UserData.getMasterUser().getUserID());
        
        copiedUserButton = 
                new JButton(UserData.getMasterUser().getCurrentSettingsDomainID() + ":" + 
                        UserData.getMasterUser().getCurrentSettingsUserID());
        
        defaultUserButton.addActionListener(this);
        copiedUserButton.addActionListener(this);
        
        List<JButton> buttonList = new ArrayList<JButton>();
        buttonList.add(defaultUserButton);
        buttonList.add(copiedUserButton);
        
        JPanel buttonPanel = createButtonPanel(buttonList);
        
        installKeyboardActions(defaultUserButton, copiedUserButton);
        
        JLabel prompt = new JLabel("Which user's settings would you like to keep?");
        
        JPanel mainPanel = new JPanel();
 
        mainPanel.setBorder(new EmptyBorder(40,40,40,40));
        mainPanel.add(prompt);
        
        getContentPane().add(mainPanel, BorderLayout.NORTH);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * Handles an action performed by this dialog.
     * 
     * @param e The event to be handled.
     */
    public void actionPerformed(ActionEvent e)
    {
        Object source = e.getSource();
 
        // Any source other than the default button counts as the copied user.
        if (source == defaultUserButton) 
        {
            selectedUser = ORIGINAL_USER;
        } 
        else 
        {
            selectedUser = COPIED_USER;
        }
        
        dispose();
    }
    
    public int getSelectedUser()
    {
        return selectedUser;
    }
}
