/*
 * Standalone window for trying the hot key panel. main sets the system look and feel, logs in a
 * test user and, only when login returns the success code, opens a frame showing all hot keys. The
 * frame registers the user data with ExtendedPropertiesManager before building the panel. Test
 * Save commits the panel's properties and then exits the process, while Close exits without
 * committing.
 */
package com.rentazo.fa.view.properties;

import com.rentazo.connection.ServerConstants;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.properties.ExtendedPropertiesManager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class HotKeyTestFrame extends JFrame {

    private UserData userData;
    private HotKeyPanel hotKeyPanel = null;

    public HotKeyTestFrame(UserData userData) {
        super();
        // Closing the window ends the JVM, just as both buttons do.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        this.userData = userData;
        // Registered before initComponents, so the data source is set by the time the panel is
        // constructed.
        ExtendedPropertiesManager.setDataSource(this.userData);
        initComponents();
        setSize(640, 480);
        setVisible(true);
    }

    private void initComponents() {
        getContentPane().setLayout(new BorderLayout());
        // Type 0 is HOTKEY_TYPE_ALL, and the null allowed types and plugin class are passed on to
        // the table.
        hotKeyPanel = new HotKeyPanel(0, null, null);
        getContentPane().add(hotKeyPanel, BorderLayout.CENTER);
        JButton testSave = new JButton("Test Save");
        testSave.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                doCommitSave();
            }
        });
        JButton closeTest = new JButton("Close");
        closeTest.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                doExit();
            }
        });
        JPanel dialogButtonPanel = new JPanel();
        dialogButtonPanel.add(Box.createHorizontalStrut(5));
        dialogButtonPanel.setLayout(new BoxLayout(dialogButtonPanel, BoxLayout.X_AXIS));
        dialogButtonPanel.add(testSave);
        dialogButtonPanel.add(Box.createHorizontalStrut(5));
        dialogButtonPanel.add(closeTest);
        getContentPane().add(dialogButtonPanel, BorderLayout.SOUTH);
    }

    private void doCommitSave() {
        // The commit runs before exit, so the saved values and the layout removal event are
        // produced before the process ends.
        hotKeyPanel.commitProperties();
        doExit();
    }

    private void doExit() {
        System.exit(0);
    }

    public static void main(String[] args) {
        // A look and feel failure is only printed, and the default look and feel stays in use.
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (UnsupportedLookAndFeelException e) {
            e.printStackTrace();
        }
        boolean success = false;
        UserData userData = new UserData(new CryptStore("testuser01"),
                new CryptStore("testuser01"), "domain");
        // Any login result other than NERR_LOGIN_SUCCESS ends main without showing a window.
        if (ServerConstants.NERR_LOGIN_SUCCESS == userData.login()) {
            success = true;
        }
        if (success) {
            new HotKeyTestFrame(userData);
        }
    }
}
