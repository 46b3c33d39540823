/*
 * Hosts the trader status HTML view in a Swing frame. The view sits in the CENTER of
 * mainContentPane, and an error panel can be swapped into that slot. validateRequiredState runs
 * four checks in a fixed order when the frame is built, after a disconnect and after a logon. The
 * first failing check shows its message in place of the view. When every check passes, the view is
 * put back, and after a logon the base frame's logon handling then runs. The default frame size
 * depends on whether info asks for the history page or the add page.
 */
package com.rentazo.fa.view.traderstatus;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.view.DockingState;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.html.HtmlBaseFrame;
import com.rentazo.fa.view.html.HtmlBaseView;
import com.rentazo.util.ScaleUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.Set;

import javax.swing.JPanel;

public class TraderStatusHtmlFrame extends HtmlBaseFrame {

    public static final String OE_NOT_CONNECTED = "You must be connected to OE with a Single Sign On login.";
    public static final String NO_PRIVILEGES = "Your OE User does not have Trader Status privileges.";
    public static final String SINGLE_SIGN_ON = "Trader Status requires a Single Sign On login and environment.";
    public static final String NO_TOKEN = "Trader Status was unable to get the authorization Token.";

    public static final String TITLE = "Trader Status";
    public static final String LAYOUT_ID = "TraderStatus";
    public static final String DATA_CACHE_SUBDIR = "TraderStatus";
    /**
     * Scaled default sizes: the smaller pair is for the add page, the larger pair for the history
     * page.
     */
    private static final int DEFAULT_WIDTH_ADD = ScaleUtil.deriveSize(520);
    private static final int DEFAULT_HEIGHT_ADD = ScaleUtil.deriveSize(230);
    private static final int DEFAULT_WIDTH_HISTORY = ScaleUtil.deriveSize(720);
    private static final int DEFAULT_HEIGHT_HISTORY = ScaleUtil.deriveSize(460);
    private TraderStatusHtmlView view;
    /**
     * Non-null only while an error message is on screen; validateRequiredState uses it to know the
     * view has to be restored.
     */
    private JPanel errorPanel = null;
    private JPanel mainContentPane = null;
    /**
     * Stays true for the no-argument constructor; when false, validateRequiredState also repaints
     * the whole frame.
     */
    private boolean isUsingModalDialog = true;
    /**
     * The three-argument constructor can replace this with null, which is why the size getters
     * check for null.
     */
    private TraderStatusActionInfo info = new TraderStatusActionInfo();

    public TraderStatusHtmlFrame() {
        constructorInit();
    }

    public TraderStatusHtmlFrame(Set<DockingState> dockingLayoutState, boolean isModalDialog, TraderStatusActionInfo info) {
        super(dockingLayoutState);
        isUsingModalDialog = isModalDialog;
        this.info = info;
        constructorInit();
    }

    /**
     * mainContentPane is created first because addViewToLayout adds into it. validateRequiredState
     * runs last, so an unmet requirement replaces the view with its error message before the frame
     * is first shown.
     */
    private void constructorInit() {
        mainContentPane = new JPanel(new BorderLayout());
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(mainContentPane, BorderLayout.CENTER);
        super.initialize();
        validateRequiredState();
    }

    public JPanel getMainContentPane() {
        return mainContentPane;
    }

    @Override
    protected void addViewToLayout(HtmlBaseView view) {
        mainContentPane.add(view, BorderLayout.CENTER);
    }

    @Override
    public String getTitle() {
        return TITLE;
    }

    @Override
    public String getLayoutID() {
        return LAYOUT_ID;
    }

    @Override
    public String getDataCacheSubdir() {
        return DATA_CACHE_SUBDIR;
    }

    @Override
    protected HtmlBaseView initView() {
        // Kept in a field so validateRequiredState can re-add the same view after an error panel
        // has replaced it.
        view = new TraderStatusHtmlView(this, isUsingModalDialog, info);
        return view;
    }

    @Override
    protected int getDefaultFrameWidth() {
        // With no action info the frame falls back to the add-page size.
        if (info == null) {
            return DEFAULT_WIDTH_ADD;
        }
        return (info.isViewHistory()) ? DEFAULT_WIDTH_HISTORY : DEFAULT_WIDTH_ADD;
    }

    @Override
    protected int getDefaultFrameHeight() {
        if (info == null) {
            return DEFAULT_HEIGHT_ADD;
        }
        return (info.isViewHistory()) ? DEFAULT_HEIGHT_HISTORY : DEFAULT_HEIGHT_ADD;
    }

    @Override
    public void notifyDisconnect(final OEMessage message) {
        // The base frame handles the disconnect first, then the checks run again; with the
        // connection gone, the OE_NOT_CONNECTED panel replaces the view.
        new InvokeLater() {
            @Override
            public void run() {
                TraderStatusHtmlFrame.super.notifyDisconnect(message);
                validateRequiredState();
            }
        }.invoke();
    }

    @Override
    public void notifyLogonDone(final OEMessage message) {
        new InvokeLater() {
            @Override
            public void run() {
                // A logon before the view exists is ignored. Otherwise the base frame sees the
                // logon only when every requirement check passes.
                if (view != null) {
                    boolean isValid = validateRequiredState();
                    if (isValid) {
                        TraderStatusHtmlFrame.super.notifyLogonDone(message);
                    }
                }
            }
        }.invoke();
    }

    /**
     * Checks run in order and the first failure picks the message. For example, a user who is
     * connected but lacks the privilege gets NO_PRIVILEGES, and the single sign on and token
     * checks never run. Returns true only when all four pass.
     */
    public boolean validateRequiredState() {
        boolean isValid = false;
        if (!TraderStatusUtil.hasOEConnection()) {
            initErrorPanel(OE_NOT_CONNECTED);
        } else if (!TraderStatusUtil.hasTraderStatusPrivilege()) {
            initErrorPanel(NO_PRIVILEGES);
        } else if (!validateSingleSignOnEnvironment()) {
            initErrorPanel(SINGLE_SIGN_ON);
        } else if (!hasToken(false)) {
            initErrorPanel(NO_TOKEN);
        } else {
            isValid = true;
            //bring back the main panel if it was switched to the error panel.
            if (errorPanel != null) {
                mainContentPane.remove(errorPanel);
                errorPanel = null;
                if (view != null) {
                    mainContentPane.add(view, BorderLayout.CENTER);
                }
            }
        }
        // Components may have been added or removed above, so layout and painting must be
        // refreshed for the change to appear.
        mainContentPane.revalidate();
        mainContentPane.repaint();
        if (!isUsingModalDialog) {
            repaint();
        }
        return isValid;
    }

    /**
     * Puts the bold red message in the middle cell of a three-by-three form. The top spacer grows
     * with weight 30 and the bottom one with 70, so the text sits above the vertical centre.
     */
    private void initErrorPanel(String error) {
        NLabel errorLabel = new NLabel(error);
        errorLabel.setFontStyle(Font.BOLD, 5);
        errorLabel.setForeground(new Color(220, 0, 0));
        JPanel errorPanel = new JPanel(new FormLayout("10dlu, center:default:grow, 10dlu", "10dlu:grow(30), default, 10dlu:grow(70)"));
        errorPanel.add(errorLabel, "2,2");
        // The view and any earlier error panel are removed so that CENTER holds exactly one
        // component.
        if (view != null) {
            mainContentPane.remove(view);
        }
        // Repeated failures replace the previous message instead of stacking panels.
        if (this.errorPanel != null) {
            mainContentPane.remove(this.errorPanel);
            this.errorPanel = null;
        }
        this.errorPanel = errorPanel;
        mainContentPane.add(errorPanel, BorderLayout.CENTER);
    }
}
