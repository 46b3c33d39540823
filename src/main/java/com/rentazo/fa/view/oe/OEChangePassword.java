/*
 * Modal dialog that asks for the old password and the new one twice, above an OK/Cancel panel. OK
 * checks that the two new entries match and are non-empty, then sends the change to
 * OEServerConnection and closes; otherwise it shows a localized error and stays open. Cancel and
 * the window's close button both hide and dispose the dialog. Fields and labels are placed at
 * absolute positions, and the dialog grows once by the menu-bar height when it first becomes
 * displayable.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.oe.OEFieldPassword;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.view.NiDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextPane;

/**
 * @deprecated
 */
@Deprecated
public class OEChangePassword extends NiDialog
{
    JTextPane jTextPane1 = new JTextPane();

    JPasswordField jpfoldPassword = new JPasswordField();

    JPasswordField jpfnewPassword = new JPasswordField();

    JPasswordField jpfnewPassword2 = new JPasswordField();

    JLabel jloldPassword = new JLabel();

    JLabel jlnewPassword = new JLabel();

    JLabel jlnewPassword2 = new JLabel();

    /**
     * The initial dialog size, applied in getPassWordPanel.
     */
    private static int frameWidth = 305;

    private static int frameHeight = 150;

    /*
     * @deprecated
     */
    @Deprecated
    public OEChangePassword()
    {
        // Uses the default title resource key and no parent.
        this(null, "title.change.oe.password");
    }

    /*
     * @deprecated
     */
    @Deprecated
    public OEChangePassword(Container parent, String titleKey)
    {
        // The title is resolved from the resource key and the dialog is modal; components are
        // built before setDefaultLocation so the size is already set when it is placed.
        super(parent, OrderEntryStrings.resourceHandler.getString(titleKey), true);
        initComponents();
        setDefaultLocation(parent);
    }

    /*
     * @deprecated
     */
    @Deprecated
    public OEChangePassword(Container parent)
    {
        this(parent, "title.change.oe.password");
    }

    /**
     * Hides the dialog and then releases it; OK, Cancel and window closing all end here.
     */
    protected void close()
    {
        setVisible(false);
        dispose();
    }

    private void requestChangePassword()
    {
        // Only the first new-password field is sent, since verifyNewPass has already matched it to
        // the second; the two wrappers use different constructors.
        OEServerConnection.changePassword(new OEFieldPassword(jpfoldPassword.getPassword()), new OEFieldPassword(71, jpfnewPassword
                .getPassword()));
    }

    /**
     * True only when both new entries are equal and non-empty: "abc"/"abc" passes, while
     * "abc"/"abd" and two empty entries both fail.
     */
    private boolean verifyNewPass()
    {
        boolean returnBool = false;
        if (Arrays.equals(jpfnewPassword.getPassword(), jpfnewPassword2.getPassword()))
        {
            if (jpfnewPassword.getPassword().length > 0)
            {
                returnBool = true;
            }
        }
        return returnBool;
    }

    public void jbOKActionPerformed(ActionEvent e)
    {
        // The dialog closes only after a successful check; a failed check leaves it open for
        // correction.
        if (verifyNewPass())
        {
            // Request password change
            requestChangePassword();

            // Close the dialog
            close();
        }
        else
        {
            String errorStr = "Password Error";
            // The empty case is tested on the first field only: an empty first entry with "x" in
            // the second reports the empty message, not the mismatch.
            if (jpfnewPassword.getPassword().length <= 0)
            {
                errorStr = OrderEntryStrings.resourceHandler.getString("message.error.password.not.changed.empty");
            }
            else
            {
                errorStr = OrderEntryStrings.resourceHandler.getString("message.error.new.passwords.not.same");
            }

            // Show new password error
            JOptionPane.showMessageDialog(null, errorStr, OrderEntryStrings.resourceHandler.getString("message.title.informational"),
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    public void jbCancelActionPerformed(ActionEvent e)
    {
        close();
    }

    /**
     * The password panel also sets the dialog size, so it is built before the layout is installed.
     */
    public void initComponents()
    {
        JPanel passwordPanel = getPassWordPanel();
        JPanel buttonPanel = getButtonPanel();

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(passwordPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        // Routes the window's close button to close so it behaves like Cancel.
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                thisWindowClosing(e);
            }
        });
    }

    public JPanel getButtonPanel()
    {

        // OK and Cancel are wired through the inner listener classes below.
        return createOkCancelButtonPanel(new okActionListener(), new cancelActionListener());
    }

    public JPanel getPassWordPanel()
    {
        JPanel panel = new JPanel();

        // Fields sit at x=150 and labels at x=10, on rows at y=5, 30 and 55, 25 pixels apart.
        jpfoldPassword.setSize(new Dimension(140, 20));
        jpfoldPassword.setVisible(true);
        jpfoldPassword.setLocation(new Point(150, 5));
        jpfnewPassword.setSize(new Dimension(140, 20));
        jpfnewPassword.setVisible(true);
        jpfnewPassword.setLocation(new Point(150, 30));
        jpfnewPassword2.setSize(new Dimension(140, 20));
        jpfnewPassword2.setVisible(true);
        jpfnewPassword2.setLocation(new Point(150, 55));
        jloldPassword.setSize(new Dimension(130, 20));
        jloldPassword.setVisible(true);
        jloldPassword.setText(OrderEntryStrings.resourceHandler.getString("label.old.password"));
        jloldPassword.setLocation(new Point(10, 5));
        jlnewPassword.setSize(new Dimension(130, 20));
        jlnewPassword.setVisible(true);
        jlnewPassword.setText(OrderEntryStrings.resourceHandler.getString("label.new.password"));
        jlnewPassword.setLocation(new Point(10, 30));
        jlnewPassword2.setSize(new Dimension(130, 20));
        jlnewPassword2.setVisible(true);
        jlnewPassword2.setText(OrderEntryStrings.resourceHandler.getString("label.repeat.new.password"));
        jlnewPassword2.setLocation(new Point(10, 55));

        @SuppressWarnings("unused")
        final Color UNHIGHLIGHTEDBACKGROUND = new Color(200, 200, 200);
        @SuppressWarnings("unused")
        final Color UNHIGHLIGHTEDFOREGROUND = new Color(128, 128, 128);

        setSize(new Dimension(frameWidth, frameHeight));

        // With a null layout, the setSize and setLocation calls above are what place each
        // component.
        panel.setLayout(null);
        panel.add(jpfoldPassword);
        panel.add(jpfnewPassword);
        panel.add(jpfnewPassword2);
        panel.add(jloldPassword);
        panel.add(jlnewPassword);
        panel.add(jlnewPassword2);
        return panel;
    }

    /**
     * Makes addNotify grow the dialog only once, even if it becomes displayable again.
     */
    private boolean mShown = false;

    /*
     * The first time the dialog is made displayable, grow it by the height of
     * the menu bar, if there is one.
     */
    public void addNotify()
    {
        // Example: a 150-pixel-high dialog with a menu bar whose preferred height is 20 becomes
        // 170 high on the first call.
        super.addNotify();

        if (mShown)
            return;

        JMenuBar jMenuBar = getJMenuBar();
        if (jMenuBar != null)
        {
            int jMenuBarHeight = jMenuBar.getPreferredSize().height;
            Dimension dimension = getSize();
            dimension.height += jMenuBarHeight;
            setSize(dimension);
        }

        // Set even when there is no menu bar, so later calls never resize.
        mShown = true;
    }

    /**
     * Forwards OK clicks to jbOKActionPerformed.
     */
    class okActionListener implements java.awt.event.ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            jbOKActionPerformed(e);
        }
    }

    /**
     * Forwards Cancel clicks to jbCancelActionPerformed.
     */
    class cancelActionListener implements java.awt.event.ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            jbCancelActionPerformed(e);
        }
    }

    /**
     * Shared by the window-close adapter; it does the same as Cancel.
     */
    void thisWindowClosing(WindowEvent e)
    {
        close();
    }

}
