/*
 * Shows an integrated HTML page from a given browser in a document-modal dialog over a parent HTML
 * view. modalDialogSetupAction builds the dialog on the Swing event thread, where setVisible
 * blocks until the dialog is hidden, and then disposes it. The dialog wraps a hidden
 * DialogHtmlFrame and shows that frame's content panel, which holds a DialogHtmlView. Disposal
 * detaches the listener on the parent frame, disposes the inner frame and its view, and then
 * releases the dialog. The dialog also disposes itself when the parent view's frame closes or when
 * the inner frame is asked to close.
 */
package com.rentazo.fa.view.html.integrated;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.html.HtmlMessageBusConstants;
import com.rentazo.fa.view.DockingState;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.html.HtmlBaseView;
import com.rentazo.fa.view.html.HtmlMessageBusConnection;
import com.rentazo.fa.view.html.HtmlUtil;
import com.rentazo.service.entitlements.IntegratedHtmlEntitlement;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;
import com.teamdev.jxbrowser.browser.Browser;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.EnumSet;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

class IntegratedHtmlDialog extends NDialog {

    private static final long serialVersionUID = 1L;

    private static final int DEFAULT_WIDTH = ScaleUtil.deriveSize(690);
    private static final int DEFAULT_HEIGHT = ScaleUtil.deriveSize(828);
    /**
     * Passed to every DialogHtmlFrame as its docking layout state.
     */
    private static final Set<DockingState> DOCKING_LAYOUT_STATE = EnumSet.of(DockingState.ALWAYS_OPEN_AS_FLOATING);
    private DialogHtmlFrame integratedFrame;

    private IntegratedHtmlFrame parentWindow;
    private WindowListener parentWindowListener;

    public static void modalDialogSetupAction(final IntegratedHtmlView parentView, final IntegratedHtmlEntitlement childEntitlement, final Browser childBrowser,
            final String widthStr, final String heightStr) {
        // If any of these is null, nothing is shown and nothing is reported.
        if (parentView == null || childEntitlement == null || childBrowser == null)
            return;

        SwingUtilities.invokeLater(() -> {
            try {
                IntegratedHtmlDialog dialog = new IntegratedHtmlDialog(parentView, childEntitlement, childBrowser, widthStr, heightStr);
                // Because the dialog is document-modal, setVisible(true) returns only once it is
                // hidden. With HIDE_ON_CLOSE the close button hides it, and the next line releases
                // it.
                dialog.setVisible(true);
                dialog.dispose();
            } catch (final Exception e) {
                // The lambda runs later on the event thread, so errors from building or showing
                // are printed there rather than reaching the caller.
                StringOut.printException(e);
            }
        });
    }

    public IntegratedHtmlDialog(final IntegratedHtmlView parentView, final IntegratedHtmlEntitlement childEntitlement, final Browser childBrowser, final String width,
            final String height) {
        super(parentView, childEntitlement.getTitle(), Dialog.ModalityType.DOCUMENT_MODAL);

        getContentPane().setLayout(new BorderLayout());
        // The flag is cleared on the entitlement object before the frame is built from it, so the
        // frame sees it already false.
        childEntitlement.setAllowChild(false);
        integratedFrame = new DialogHtmlFrame(childEntitlement, childBrowser);
        setTitle(childEntitlement.getTitle());
        getContentPane().add(integratedFrame.getMainContentPane());

        // Sizes given by the caller are used as they are, without scaling, while the defaults are
        // scaled by ScaleUtil. For example, width "900" gives 900, but "wide" falls back to
        // DEFAULT_WIDTH.
        final int newDialogWidth = HtmlUtil.isInteger(width) ? Integer.parseInt(width) : DEFAULT_WIDTH;
        final int newDialogHeight = HtmlUtil.isInteger(height) ? Integer.parseInt(height) : DEFAULT_HEIGHT;

        setResizable(true);
        pack();
        // pack makes the dialog displayable and validates it; setSize then replaces the packed
        // size with the requested one.
        setSize(newDialogWidth, newDialogHeight);
        setLocationRelativeTo(parent);

        checkLocationInScreen();
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);

        // Ties the dialog's lifetime to the frame that holds the parent view; a null frame leaves
        // the dialog untied.
        addParentWindowListener(parentView.getIntegratedHtmlParentFrame());
    }

    private void addParentWindowListener(IntegratedHtmlFrame parentContainer) {
        parentWindow = parentContainer;
        if (parentWindow != null) {
            // Either the parent's close request or its final close disposes the dialog.
            parentWindowListener = new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    dispose();
                }

                @Override
                public void windowClosed(WindowEvent e) {
                    dispose();
                }
            };
            parentWindow.addWindowListener(parentWindowListener);
        }
    }

    private void removeParentWindowListener() {
        if (parentWindow != null && parentWindowListener != null) {
            parentWindow.removeWindowListener(parentWindowListener);
            parentWindowListener = null;
            // parentWindow is cleared as well, so later calls have nothing to remove.
            parentWindow = null;
        }
    }

    @Override
    public void dispose() {
        // The listener is removed first so the parent stops pointing at a dialog being torn down.
        // The null check and reset let dispose run more than once, as it can from the parent
        // listener and from modalDialogSetupAction.
        removeParentWindowListener();

        if (integratedFrame != null) {
            integratedFrame.dispose();
        }
        integratedFrame = null;
        super.dispose();
    }

    /**
     * This frame is kept hidden; the dialog shows only its content panel, which holds the browser
     * view.
     */
    private class DialogHtmlFrame extends IntegratedHtmlChildFrame {
        /**
         * These fixed ids replace the entitlement-based layout id and cache folder from
         * IntegratedHtmlFrame, so every dialog frame uses the same ones.
         */
        public static final String LAYOUT_ID = "DialogHtmlFrame";
        public static final String DATA_CACHE_SUBDIR = "DialogHtmlFrame";
        /**
         * These fields have no initializers because initialize() assigns them while the superclass
         * constructor runs, and an initializer would reset them after it returns.
         */
        private JPanel mainContentPane;
        private DialogHtmlView view;

        public DialogHtmlFrame(IntegratedHtmlEntitlement childIntegratedHtmlEntitlement, Browser childBrowser) {
            super(DOCKING_LAYOUT_STATE, childIntegratedHtmlEntitlement, childBrowser);

            setVisible(false);
        }

        @Override
        public void initialize() {
            // This is called from the IntegratedHtmlFrame constructor, before this class's own
            // constructor body runs.
            constructorInit();
        }

        private void constructorInit() {
            mainContentPane = new JPanel(new BorderLayout());
            getContentPane().setLayout(new BorderLayout());
            getContentPane().add(mainContentPane, BorderLayout.CENTER);

            // The panel is created before the base initialization because addViewToLayout skips
            // the add while mainContentPane is null.
            super.initialize();
        }

        public JPanel getMainContentPane() {
            return mainContentPane;
        }

        @Override
        public HtmlBaseView initView() {
            // setIntegratedHtmlView returns the same instance it is given, so the cast holds and
            // the view is kept both here and in the base field.
            view = (DialogHtmlView) setIntegratedHtmlView(new DialogHtmlView(this));
            return view;
        }

        @Override
        protected void addViewToLayout(HtmlBaseView view) {
            if (view != null && mainContentPane != null) {
                mainContentPane.add(view, BorderLayout.CENTER);
            }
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
        public void sendCloseWindowEventAndDispose() {
            // A close request disposes the whole dialog, which in turn disposes this frame;
            // invokeLater defers that to the event thread.
            SwingUtilities.invokeLater(() -> IntegratedHtmlDialog.this.dispose());
        }

        @Override
        public void dispose() {
            // The view is disposed and dropped before the base frame is disposed.
            if (view != null) {
                view.dispose();
                view = null;
            }
            super.dispose();
        }

    }

    private class DialogHtmlView extends IntegratedHtmlView {

        private static final long serialVersionUID = 1L;

        private DialogHtmlFrame parentFrame;

        public DialogHtmlView(DialogHtmlFrame parent) {
            super(parent);
            // parentFrame is set only after super returns, so a call made from the base
            // constructor would find it null; updateTitle checks for that.
            parentFrame = parent;
        }

        @Override
        public void dispose() {
            super.dispose();
        }

        /**
         * The dialog's view builds no toolbar.
         */
        @Override
        protected void initToolBar() {
        }

        @Override
        public void setFont(Font inFont) {
            super.setFont(inFont);
        }

        /**
         * Layout loading and saving do nothing for the dialog's view.
         */
        @Override
        public void loadLayout(String name, SettingsData layout) {
        }

        @Override
        public void loadLayoutNow(String name, SettingsData layout) {
        }

        @Override
        protected void finishLoadLayout() {
        }

        @Override
        public void saveLayout(String name, SettingsData layout) {
        }

        @Override
        public void updateTitle() {
            if (parentFrame != null) {
                parentFrame.updateTitle();
            }
        }

        @Override
        public int getSystemMessageServiceType() {
            return 0;
        }

        @Override
        protected void onFinishLoadingFrame() {
            super.onFinishLoadingFrame();
        }

        @Override
        public void setInitialFocus() {
        }

        private class CustomMessageBusAPI extends IntegratedHtmlMessageBusStandardAPI implements HtmlMessageBusConstants {

            public CustomMessageBusAPI(final IntegratedHtmlView htmlView, final HtmlMessageBusConnection messageBusConnection) {
                super(htmlView, messageBusConnection);
            }
        }
    }

}
