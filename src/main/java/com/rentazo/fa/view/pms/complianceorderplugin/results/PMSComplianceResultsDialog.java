/*
 * Shows compliance results in a document-modal Swing dialog whose content is an embedded HTML
 * page. showDialogAction builds the dialog on the event thread, shows it, and disposes it once the
 * blocking setVisible call returns. The dialog wraps an inner HTML frame, and the frame supplies
 * an inner HTML view through initView. The view sends the results object to the page as a JSON
 * message each time it turns ready, and it reads no messages back from the page. Dialog cleanup
 * runs at most once, guarded by an atomic flag shared by every dispose path.
 */
package com.rentazo.fa.view.pms.complianceorderplugin.results;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.html.HtmlMessageBusConstants;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.pms.complianceorderplugin.PMSComplianceEntitlements;
import com.rentazo.fa.data.pms.complianceorderplugin.PMSCompliancePluginObjects;
import com.rentazo.fa.view.DockingState;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.html.HtmlBaseFrame;
import com.rentazo.fa.view.html.HtmlBaseView;
import com.rentazo.fa.view.html.HtmlBrowserManagerConfig;
import com.rentazo.fa.view.html.HtmlMessageBusAPI;
import com.rentazo.fa.view.html.HtmlMessageBusConnection;
import com.rentazo.fa.view.html.HtmlMessageBusObject;
import com.rentazo.html.service.RentazoHttpUtil;
import com.rentazo.service.entitlements.IntegratedHtmlEntitlement;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.util.EnumSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class PMSComplianceResultsDialog extends NDialog
{
    private static final String DIALOG_TITLE = "PMS Compliance Results";
    private static final Set<DockingState> DOCKING_LAYOUT_STATE = EnumSet.of(DockingState.ALWAYS_OPEN_AS_FLOATING);
    private static final int DEFAULT_WIDTH = ScaleUtil.deriveSize(660);
    private static final int DEFAULT_HEIGHT = ScaleUtil.deriveSize(700);
    /**
     * Guards dispose so its body runs once, because both showDialogAction and a close request from
     * the HTML frame can call it.
     */
    private final AtomicBoolean isDisposed = new AtomicBoolean(false);

    private PMSComplianceResultsHtmlFrame complianceFrame;
    private PMSComplianceResultsHtmlView complianceView;

    public static void showDialogAction(final Container parentContainerParam,
                                        final PMSCompliancePluginObjects.PMSComplianceResults results)
    {
        // Everything runs later on the event dispatch thread, so there is no caller to receive an
        // exception and it is printed instead.
        SwingUtilities.invokeLater(() -> {
            try {
                // Falls back to the given container itself when no enclosing frame is found.
                Container parentContainer = ViewUtil.getFrame(parentContainerParam);
                if(parentContainer == null) {
                    parentContainer = parentContainerParam;
                }
                final PMSComplianceResultsDialog dialog = new PMSComplianceResultsDialog(parentContainer,
                                                                                         results);
                // For a modal dialog setVisible(true) blocks until the dialog is hidden.
                // HIDE_ON_CLOSE only hides it, so the dispose call on the next line is what
                // releases it.
                dialog.setVisible(true);
                dialog.dispose();
            } catch(Exception ex) {
                StringOut.printException(ex);
            }
        });
    }

    public PMSComplianceResultsDialog(final Container parentView,
                                      final PMSCompliancePluginObjects.PMSComplianceResults results)
    {
        // DOCUMENT_MODAL blocks input only to windows that share the parent's top-level document
        // root, not to every window in the application.
        super(parentView, DIALOG_TITLE, Dialog.ModalityType.DOCUMENT_MODAL);
        getContentPane().setLayout(new BorderLayout());
        complianceFrame = new PMSComplianceResultsHtmlFrame(results);
        // Keeps the view the frame created so the dialog can drop it in dispose.
        complianceView = complianceFrame.view;
        setTitle(DIALOG_TITLE);
        // Only the frame's content panel is placed in the dialog, and the frame itself stays
        // hidden.
        getContentPane().add(complianceFrame.getMainContentPane(), BorderLayout.CENTER);
        setResizable(true);
        // pack lays out the children first, then setSize replaces the packed size with the scaled
        // defaults.
        pack();
        setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
        setLocationRelativeTo(parent);
        checkLocationInScreen();
        // Closing hides the dialog, which ends the blocking setVisible call in showDialogAction so
        // that it can dispose the dialog.
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
    }

    @Override
    public void dispose() {
        // Only the first call flips the flag from false to true, so the frame is disposed and
        // super.dispose runs exactly once. Later calls do nothing.
        if(isDisposed.compareAndSet(false, true)) {
            if(complianceFrame != null) {
                complianceFrame.dispose();
            }
            complianceFrame = null;
            complianceView = null;
            super.dispose();
        }
    }

    /**
     * The inner frame calls this through the enclosing dialog instance before it initializes
     * itself.
     */
    IntegratedHtmlEntitlement getPMSComplianceResultsEntitlement()
    {
        return PMSComplianceEntitlements.getPMSPluginEntitlement();
    }

    /**
     * The class is non-static so that it can reach the enclosing dialog's entitlement getter and
     * dispose method.
     */
    private class PMSComplianceResultsHtmlFrame extends HtmlBaseFrame
    {
        public static final String LAYOUT_ID = "PMSComplianceResults";
        public static final String DATA_CACHE_SUBDIR = "PMSComplianceResults";

        /**
         * Set by initView and cleared in dispose.
         */
        private PMSComplianceResultsHtmlView view;
        private JPanel mainContentPane = null;
        private PMSCompliancePluginObjects.PMSComplianceResults results;

        public PMSComplianceResultsHtmlFrame(final PMSCompliancePluginObjects.PMSComplianceResults inResults)
        {
            super(DOCKING_LAYOUT_STATE);
            this.results = inResults;
            mainContentPane = new JPanel(new BorderLayout());
            getContentPane().setLayout(new BorderLayout());
            getContentPane().add(this.mainContentPane, BorderLayout.CENTER);
            super.setIntegratedHtmlEntitlement(PMSComplianceResultsDialog.this.getPMSComplianceResultsEntitlement());
            super.initialize();
            setVisible(false);
        }

        @Override
        public void dispose() {
            super.dispose();
            this.view = null;
        }

        /**
         * Sets the preferred size on each call so that the dialog's pack sees the scaled default
         * width and height.
         */
        public JPanel getMainContentPane() {
            int w = getDefaultFrameWidth();
            int h = getDefaultFrameHeight();
            this.mainContentPane.setPreferredSize(new Dimension(w, h));
            return this.mainContentPane;
        }

        @Override
        protected HtmlBaseView initView() {
            this.view = new PMSComplianceResultsHtmlView(this, this.results);
            return this.view;
        }

        @Override
        protected void addViewToLayout(final HtmlBaseView view) {
            // A null view is ignored and nothing is added.
            if(view != null) {
                mainContentPane.add(view, BorderLayout.CENTER);
            }
        }

        @Override
        public String getTitle() {
            return DIALOG_TITLE;
        }

        @Override
        public String getDataCacheSubdir() {
            return DATA_CACHE_SUBDIR;
        }

        @Override
        protected int getDefaultFrameWidth() {
            return DEFAULT_WIDTH;
        }

        @Override
        protected int getDefaultFrameHeight() {
            return DEFAULT_HEIGHT;
        }

        /**
         * Disconnect and logon events are ignored by this frame.
         */
        @Override
        public void notifyDisconnect(final OEMessage message) {

        }

        @Override
        public void notifyLogonDone(final OEMessage message) {

        }

        /**
         * A close request disposes the whole dialog later on the event thread. The dialog's
         * once-only dispose then disposes this frame.
         */
        @Override
        public void sendCloseWindowEventAndDispose() {
            SwingUtilities.invokeLater(PMSComplianceResultsDialog.this::dispose);
        }

        @Override
        public String getLayoutID() {
            return LAYOUT_ID;
        }

        /**
         * Layouts for this frame are neither saved nor restored.
         */
        @Override
        public void saveLayout(final String name, final SettingsData layout) {
            return;
        }

        @Override
        public void loadLayout(final String name, final SettingsData layout)
        {
            return;
        }
    }

    /**
     * Sends the compliance results to the page through a custom message bus API, with all base
     * features disabled.
     */
    private class PMSComplianceResultsHtmlView extends HtmlBaseView
    {
        private static final String URL_APPLICATION_NAME = "rentazo-html-misc";
        private static final String APPLICATION_URL_PARAMETER = "/pms-compliance-results";

        private static final String SEND_COMPLIANCE_RESULT = "compliance-results";

        private CustomMessageBusAPI customMessageBusAPI = new CustomMessageBusAPI();
        private PMSComplianceResultsHtmlFrame parentFrame;
        private PMSCompliancePluginObjects.PMSComplianceResults results;

        public PMSComplianceResultsHtmlView(final PMSComplianceResultsHtmlFrame inParent,
                                            final PMSCompliancePluginObjects.PMSComplianceResults inResults)
        {
            super(inParent);
            this.results = inResults;
            this.parentFrame = inParent;
            final HtmlBaseSupportedFeatures supported = new HtmlBaseSupportedFeatures();
            supported.setDisableAll();
            super.setSupportedFeatures(supported);
            super.setRespondToReadyMessage(false);
            final HtmlBrowserManagerConfig bconfig = HtmlBrowserManagerConfig.getRentazoAppInstance();
            super.initialize(bconfig);
            // Registers the custom API on the inherited connection so that the compliance-results
            // message type is routed through it.
            messageBusConnection.setCustomMessageBusAPI(customMessageBusAPI);
        }

        @Override
        public void dispose() {
            super.dispose();
            this.parentFrame = null;
        }

        @Override
        public String getViewURL() {
            return super.getDefaultViewURL(URL_APPLICATION_NAME, APPLICATION_URL_PARAMETER);
        }

        @Override
        public void setReady(final boolean isReadyNow,
                             final boolean finishPostReadyActions)
        {
            // Readiness is read before the base updates it, so results go out only on a change
            // from not ready to ready. A repeated true call does not resend. Becoming ready again
            // after a false call does resend.
            boolean wasReady = super.isReady();
            super.setReady(isReadyNow, finishPostReadyActions);
            if(isReadyNow && !wasReady) {
                customMessageBusAPI.sendComplianceResults(this.results);
            }
        }

        @Override
        protected void initToolBar() {
            // override: no toolbar
        }

        @Override
        public void updateTitle() {
            // parentFrame is null after dispose, and then nothing is updated.
            if(this.parentFrame != null) {
                this.parentFrame.updateTitle();
            }
        }

        @Override
        public void setState(final String s) {

        }

        /**
         * The view keeps no state, so setState ignores its input and this returns null.
         */
        @Override
        public String getState() {
            return null;
        }

        @Override
        public void loadLayout(final String s,
                               final SettingsData settingsData)
        {

        }

        @Override
        public void loadLayoutNow(final String s,
                                  final SettingsData settingsData)
        {

        }

        @Override
        protected void finishLoadLayout() {

        }

        @Override
        public void saveLayout(final String s,
                               final SettingsData settingsData)
        {

        }

        private class CustomMessageBusAPI implements HtmlMessageBusAPI, HtmlMessageBusConstants
        {
            private HtmlMessageBusConnection connection;

            CustomMessageBusAPI() {

            }

            @Override
            public void setMessageBusConnection(final HtmlMessageBusConnection connection)
            {
                this.connection = connection;
            }

            public void sendComplianceResults(final PMSCompliancePluginObjects.PMSComplianceResults results) {
                // Null results send nothing.
                if(results != null) {
                    PMSComplianceResultsHtmlView.this.sendMessageToJavaScript(SEND_COMPLIANCE_RESULT, results);
                }
            }

            @Override
            public boolean supportsSendMessageType(final String s)
            {
                // Matches only "compliance-results", ignoring case. Null gives false.
                return (s != null && SEND_COMPLIANCE_RESULT.equalsIgnoreCase(s));
            }

            @Override
            public String mapSendPayloadToJsonString(final String s,
                                                     final Object object)
            {
                // Returns null for a null or empty type, a null payload, any other type, or a
                // payload that is not a PMSComplianceResults. Only that one pairing is serialized
                // to JSON.
                if(s == null || s.isEmpty() || object == null) {
                    return null;
                }
                String payloadJsonString = null;
                if(SEND_COMPLIANCE_RESULT.equalsIgnoreCase(s) &&
                        (object instanceof PMSCompliancePluginObjects.PMSComplianceResults)) {
                    payloadJsonString = RentazoHttpUtil.objectToJsonString(object, false);
                }
                return payloadJsonString;
            }

            @Override
            public boolean supportsReadMessageType(final String s)
            {
                // The page's messages are never read or handled.
                return false;
            }

            @Override
            public boolean handleReadMessage(final HtmlMessageBusObject htmlMessageBusObject)
            {
                return false;
            }
        }
    }
}
