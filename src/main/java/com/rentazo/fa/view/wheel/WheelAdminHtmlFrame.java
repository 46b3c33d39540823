package com.rentazo.fa.view.wheel;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEConnected;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.view.DockingState;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.html.HtmlBaseFrame;
import com.rentazo.fa.view.html.HtmlBaseView;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.util.ScaleUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JPanel;

public class WheelAdminHtmlFrame extends HtmlBaseFrame
{
    // Error Messages
    public static final String OE_NOT_CONNECTED = "You must be connected to OE with a Single Sign On login.";
    public static final String NO_PRIVILEGES = "Your OE User does not have Wheel Manager privileges.";
    public static final String SINGLE_SIGN_ON = "The Wheel Manager requires a Single Sign On login and environment.";
    public static final String NO_TOKEN = "The Wheel Manager was unable to get the authorization Token.";

    // Frame id's
    public static final String TITLE = "Wheel Manager";
    public static final String LAYOUT_ID = "Wheel";
    public static final String DATA_CACHE_SUBDIR = "Wheel";

    private final static int DEFAULT_WIDTH = ScaleUtil.deriveSize(800);
    private final static int DEFAULT_HEIGHT = ScaleUtil.deriveSize(700);

    private WheelAdminHtmlView view;
    private JPanel errorPanel = null;
    private JPanel mainContentPane = null;


    // Wheel tool area
    private WheelToolsDialog wheelToolsDialog = null;

    private JPanel wheelToolsButtonBar = null;
    private JButton wheelToolsButton = null;

    // indicate if using modal dialog or browser window
    private boolean isUsingModalDialog = false;

    public WheelAdminHtmlFrame()
    {
        constructorInit();
    }

    public WheelAdminHtmlFrame(Set<DockingState> dockingLayoutState, boolean isUsingModalDialog)
    {
        super(dockingLayoutState);

        this.isUsingModalDialog = isUsingModalDialog;

        constructorInit();
    }

    private void constructorInit()
    {
        // addViewToLayout and validateRequiredState both use mainContentPane, so it must exist
        // before super.initialize() and before validation.
        mainContentPane = new JPanel(new BorderLayout());
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(mainContentPane, BorderLayout.CENTER);

        super.initialize();

        // the tools panel is only shown when enabled by system property and the master user has the feature
        if (Boolean.getBoolean("WheelTestJSonPanel") &&
            UserData.getMasterUser() != null && UserData.getMasterUser().isFeatureEnabled(164))
        {
            wheelToolsButtonBar = getWheelToolsButtonBar();
            mainContentPane.add(wheelToolsButtonBar, BorderLayout.SOUTH);
        }

        // Runs once the frame is built, so a missing connection, privilege, single sign on or
        // token shows the error panel from the start.
        validateRequiredState();
    }

    public JPanel getMainContentPane()
    {
        return (this.mainContentPane);
    }

    @Override
	protected void addViewToLayout(HtmlBaseView view)
    {
        this.mainContentPane.add(view, BorderLayout.CENTER);
    }

    /**
     * panel for buttons to allow developer tools access on the main frame to ease testing
     * @return JPanel
     */
    JPanel getWheelToolsButtonBar()
    {
        wheelToolsButton = new JButton("Wheel Tools Panel");
        wheelToolsButton.addActionListener((ActionEvent ev) -> {
            toggleWheelToolsWindowState();
        });

        LAFButtonbarPanel buttonPanel = new LAFButtonbarPanel(
            new FormLayout("10dlu:grow, fill:[60dlu,default], 10dlu", "2px, default, 2px"));

        buttonPanel.add(wheelToolsButton, "2,2");

        return buttonPanel;
    }

    /**
     * Show the wheel tools dialog, or dispose it if it is already showing.
     */
    private void toggleWheelToolsWindowState()
    {
        if (wheelToolsButton != null)
        {
            boolean isShowingNow = true;

            // A disposed dialog counts as not showing, so the next toggle builds a new dialog
            // instead of reusing the disposed one.
            if (wheelToolsDialog == null || wheelToolsDialog.isDisposed())
            {
                isShowingNow = false;
            }

            if (isShowingNow == false)
            {
                wheelToolsDialog = new WheelToolsDialog(null);
                wheelToolsDialog.setVisible(true);
                wheelToolsDialog.toFront();
            }
            else
            {
                if (wheelToolsDialog != null && wheelToolsDialog.isDisposed() == false)
                {
                    wheelToolsDialog.dispose();
                }

                // Dropping the reference makes the next toggle create a fresh dialog.
                wheelToolsDialog = null;
            }
        }
    }

    @Override
    public String getTitle()
    {
        return(TITLE);
    }

    @Override
    public String getLayoutID()
    {
        return(LAYOUT_ID);
    }

    @Override
    public String getDataCacheSubdir()
    {
        return(DATA_CACHE_SUBDIR);
    }

    @Override
    protected HtmlBaseView initView()
    {
        view = new WheelAdminHtmlView(this, isUsingModalDialog);

        return(view);
    }

    @Override
    protected int getDefaultFrameWidth()
    {
        return(DEFAULT_WIDTH);
    }

    @Override
    protected int getDefaultFrameHeight()
    {
        return(DEFAULT_HEIGHT);
    }

    /**
     * Overridden so validation can be done for the gui initializing and display
     */
    @Override
	public void notifyDisconnect(final OEMessage message)
    {
        new InvokeLater()
        {
            @Override
            public void run()
            {
                // get the logout handled
                WheelAdminHtmlFrame.super.notifyDisconnect(message);
                // check required conditions: no login, not single sign on, etc
                validateRequiredState();
            }
        }.invoke();
    }

    /**
     * Overridden so validation can be done for the gui initializing and display
     */
    @Override
	public void notifyLogonDone(final OEMessage message)
    {
        new InvokeLater()
        {
            @Override
            public void run()
            {
                // With no view yet, the logon is dropped and the base frame is never notified.
                if (view != null)
                {
                    // only let the login complete processing if the required conditions are met
                    boolean isValid = validateRequiredState();

                    if (isValid == true)
                    {
                        // A failed validation leaves the error panel up and withholds the logon
                        // from the base frame.
                        WheelAdminHtmlFrame.super.notifyLogonDone(message);
                    }
                }
            }
        }.invoke();
    }

    /**
     * Ensure that the frame will not work if not single sign on or user does not have the Wheel Manager OE privilege.
     * An error message is produced and replaces the viewing area.
     * @return boolean true if all the configuration required is met
     */
    public boolean validateRequiredState()
    {
        boolean isValid = false;

        OEConnected connectedMessage = OEServerConnectionImpl.getConnectedMessage();

        // The checks run in this order and stop at the first failure, so only the first unmet
        // condition's message is shown.
        if (connectedMessage == null)
        {
            initErrorPanel(OE_NOT_CONNECTED);
        }
        else if ((hasWheelManagerPrivilege() == false) && Boolean.getBoolean("WheelTestDisablePrivilegeCheck") == false)
        {
            initErrorPanel(NO_PRIVILEGES);
        }
        else if (validateSingleSignOnEnvironment() == false)
        {
            initErrorPanel(SINGLE_SIGN_ON);
        }
        else if (hasToken(false) == false)
        {
            initErrorPanel(NO_TOKEN);
        }
        else
        {
            isValid = true;

            // remove the error panel
            if (errorPanel != null)
            {
                mainContentPane.remove(errorPanel);
                errorPanel = null;

                if (view != null)
                {
                    // restore the view area
                    mainContentPane.add(view, BorderLayout.CENTER);
                }
            }
        }

        // Components were added or removed, so the layout must be revalidated and repainted for
        // the change to show.
        mainContentPane.revalidate();
        mainContentPane.repaint();

        // repaint the frame only when not in modal dialog mode
        if (isUsingModalDialog == false)
        {
            this.repaint();
        }

        return(isValid);
    }

    /**
     * Set the message and place it into the frame and make sure that the view is removed if present
     * @param error
     */
    private void initErrorPanel(String error)
    {
        NLabel errorLabel = new NLabel(error);
        errorLabel.setFontStyle(Font.BOLD, 5);
        errorLabel.setForeground(new Color(220, 0, 0));

        JPanel errorPanel2 = new JPanel(new FormLayout("10dlu, center:default:grow, 10dlu",
            "10dlu:grow(30), default, 20dlu, default, 3dlu, default, 10dlu:grow(70)"));
        errorPanel2.add(errorLabel, "2,2");

        // developer placeholder only
        if (isUsingModalDialog == false)
        {
            NLabel label1a = new NLabel("Note: This is only a temporary development launch point");
            NLabel label1b = new NLabel("for easy access to the Wheel Manager");
            label1a.setFontStyle(Font.BOLD, 5);
            label1b.setFontStyle(Font.BOLD, 5);

            errorPanel2.add(label1a, "2,4");
            errorPanel2.add(label1b, "2,6");
        }

        // remove the swing html browser if present
        if (view != null)
        {
            // BorderLayout shows one CENTER component. Removing the view keeps it from staying
            // attached as a hidden child under the error panel.
            mainContentPane.remove(view);
        }

        // remove the error panel if present already
        if (errorPanel != null)
        {
            // Repeated validations replace the old error panel instead of stacking more panels
            // into the container.
            mainContentPane.remove(errorPanel);
            errorPanel = null;
        }

        // attach the error message panel in place of the view
        errorPanel = errorPanel2;
        mainContentPane.add(errorPanel2, BorderLayout.CENTER);
    }

    /**
     * Check the explicit Wheel Manager privilege of the logged on OE user.
     * @return boolean true if the logged on OE user has access.
     */
    public static final boolean hasWheelManagerPrivilege()
    {
        // With no connected message, the privilege is treated as absent.
        boolean allow = false;

        OEConnected connectedMessage = OEServerConnectionImpl.getConnectedMessage();

        if (connectedMessage != null)
        {
            allow = connectedMessage.allows(144115188075855872L);
        }

        return(allow);
    }
}
