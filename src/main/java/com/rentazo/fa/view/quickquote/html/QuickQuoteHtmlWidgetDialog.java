package com.rentazo.fa.view.quickquote.html;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.html.HtmlMessageBusConstants;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.view.DockingState;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.html.HtmlBaseFrame;
import com.rentazo.fa.view.html.HtmlBaseView;
import com.rentazo.fa.view.html.HtmlBrowserManagerConfig;
import com.rentazo.fa.view.html.HtmlMessageBusAPI;
import com.rentazo.fa.view.html.HtmlMessageBusConnection;
import com.rentazo.fa.view.html.HtmlMessageBusObject;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Font;
import java.util.EnumSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The parent dialog which will contain the Widget Manager UI
 * 
 * This class comprises our new implementation of the Quick Quote Feature
 *
 */
public class QuickQuoteHtmlWidgetDialog extends NDialog {
    
    /** frame title is constant */
    private static final String TITLE = "Widget Manager";
    
    /**
     * Docking states handed to every widget frame created by this dialog.
     */
    private static Set<DockingState> DOCKING_LAYOUT_STATE = EnumSet.of(DockingState.ALWAYS_OPEN_AS_FLOATING);

    // Default frame size
    private static final int DEFAULT_WIDTH = ScaleUtil.deriveSize(690);
    /**
     * The dialog and its frame share these scaled defaults.
     */
    private static final int DEFAULT_HEIGHT = ScaleUtil.deriveSize(828);

    private final AtomicBoolean isDisposed = new AtomicBoolean(false);

    // main elements of this view
    private QQWidgetHtmlFrame qqWidgetsFrame;
    private QQWidgetHtmlView qqWidgetsView;

    /**
     * Runs on the event thread. Because the dialog is document-modal, setVisible(true) blocks
     * until the dialog is hidden by a save or cancel message from the page or by the window's
     * close button. The result is read, and the dialog disposed, only after that.
     */
    public static void editWidgetSetupAction(QuickQuoteHtmlView parentView) {
    	if (parentView == null) {
    		return; // nothing to do
    	}
    	
        SwingUtilities.invokeLater(() -> {
            try {
            	// get the current layout state
                String currentLayoutState = parentView.getState();

                // create and open the new dialog
                QuickQuoteHtmlWidgetDialog dialog = new QuickQuoteHtmlWidgetDialog(parentView, currentLayoutState);
                // Returns only once the dialog is hidden. handleSave and handleCancel set
                // okPressed before they hide it.
                dialog.setVisible(true);

                // if the user pressed OK, apply any changes
                if (dialog.isOKPressed()) {
                    // Read the result before dispose(). dispose() nulls the view, after which
                    // isOKPressed() is false and getUpdatedState() is null.
                    String updatedState = dialog.getUpdatedState();
                    // The parent applies the new state in a later event-thread task, after this
                    // dialog has been disposed.
                    SwingUtilities.invokeLater(() -> parentView.setUpdatedState(updatedState));
                }

                // and clean up
                dialog.dispose();

            } catch (Exception e) {
                StringOut.printException(e);
            }
        });
    }

    public QuickQuoteHtmlWidgetDialog(QuickQuoteHtmlView parentView, String currentLayoutState) {
        super(parentView, TITLE, Dialog.ModalityType.DOCUMENT_MODAL);

        getContentPane().setLayout(new BorderLayout());

        // create the new view with saved layout state
        qqWidgetsFrame = new QQWidgetHtmlFrame(currentLayoutState);
        // The frame sets view only in initView, so this is null if frame construction did not
        // create the view.
        qqWidgetsView = qqWidgetsFrame.view;

        setTitle(TITLE);

        // add the main content pane to the dialog
        getContentPane().add(qqWidgetsFrame.getMainContentPane());
        setResizable(true);
        pack();
        // Runs after pack() so that the fixed default size replaces the packed size.
        setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
        setLocationRelativeTo(parent);
        checkLocationInScreen();

        // The close button only hides the dialog. editWidgetSetupAction then sees okPressed as
        // false, unless a save arrived first, and disposes it.
        setDefaultCloseOperation(HIDE_ON_CLOSE);
    }

    /**
     * Also false after dispose(), since the view reference is cleared then.
     */
    public boolean isOKPressed() {
        if (qqWidgetsView != null) {
            return qqWidgetsView.isOkPressed();
        }
        return false;
    }

    /**
     * Null unless the page sent a save message.
     */
    public String getUpdatedState() {
        if (isOKPressed()) {
            return qqWidgetsView.getUpdatedState();
        }
        return null;
    }

    /**
     * Both editWidgetSetupAction and the frame's close request can call this. The flag ensures the
     * frame, the view and the dialog are released only once.
     */
    @Override
    public void dispose() {
        // only release resources once - we may have to clean up the view and frame
        if (isDisposed.compareAndSet(false, true)) {
            if (qqWidgetsFrame != null) {
                qqWidgetsFrame.dispose();
            }
            qqWidgetsFrame = null;
            qqWidgetsView = null;
            super.dispose();
        }
    }

    /**
     * Implementation class for the Widget Manager Frame
     */
    private class QQWidgetHtmlFrame extends HtmlBaseFrame {
        public static final String LAYOUT_ID = "QQWidgetManager";
        public static final String DATA_CACHE_SUBDIR = "QQWidgetManager";

        // main elements of this view
        private QQWidgetHtmlView view;
        private JPanel mainContentPane = null;
        private String originalLayoutState = null;

        /** Constructs a <code>HtmlBaseFrame</code> with the given layout state */
        public QQWidgetHtmlFrame(String currentLayoutState) {
            super(DOCKING_LAYOUT_STATE);
            // Must be set before constructorInit(). initView hands originalLayoutState to the
            // view, and the view is created while the frame initializes.
            originalLayoutState = currentLayoutState;
            constructorInit();
            // The frame is never shown itself. Its main content pane is hosted inside the dialog.
            setVisible(false);
        }

        private void constructorInit() {
            // Create the pane before super.initialize(), because addViewToLayout adds the view to
            // mainContentPane.
            mainContentPane = new JPanel(new BorderLayout());
            getContentPane().setLayout(new BorderLayout());
            getContentPane().add(mainContentPane, BorderLayout.CENTER);
            super.initialize();
        }

        // determine the main pane
        public JPanel getMainContentPane() {
            return mainContentPane;
        }

        @Override
        protected void addViewToLayout(HtmlBaseView view) {
            if (view != null) {
                mainContentPane.add(view, BorderLayout.CENTER);
            }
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
            view = new QQWidgetHtmlView(this, originalLayoutState);
            return view;
        }

        @Override
        protected int getDefaultFrameWidth() {
            return DEFAULT_WIDTH;
        }

        @Override
        protected int getDefaultFrameHeight() {
            return DEFAULT_HEIGHT;
        }

        @Override
        public void notifyDisconnect(OEMessage message) {
            // no action needed
        }

        @Override
        public void notifyLogonDone(OEMessage message) {
            // no action needed
        }

        @Override
        public void sendCloseWindowEventAndDispose() {
            // Closing from the page disposes the whole dialog on the event thread, which in turn
            // disposes this frame. After that, isOKPressed() reports false.
            SwingUtilities.invokeLater(() -> QuickQuoteHtmlWidgetDialog.this.dispose());
        }

        @Override
        public void dispose() {
            // Release the view before the frame itself.
            if (view != null) {
                view.dispose();
            }
            super.dispose();
        }

		/**
		 * Nothing is persisted. The layout state travels in through the constructor and out
		 * through getUpdatedState().
		 */
		@Override
		public void saveLayout(String key, SettingsData data) {
			// no action required
		}

		@Override
		public void loadLayout(String key, SettingsData data) {
			// no action required
		}

    }

    /**
     * The main view for drawing the Widget Manager.
     *
     */
    private class QQWidgetHtmlView extends HtmlBaseView {

    	// URL additions to get our application URL
        private static final String URL_APPLICATION_NAME = "quick-quote";
        /**
         * Passed with the application name to build the page URL.
         */
        private static final String APPLICATION_URL_PARAMETER = "/widget-manager";
        /**
         * Message types from the page, matched case-insensitively.
         */
        private static final String SAVE_WIDGET_EDIT_MODE = "save-widget-state";
        private static final String CANCEL_WIDGET_EDIT_MODE = "cancel-widget-edit";
        
        /**
         * Installed on the connection only after initialize(bconfig) has run.
         */
        private CustomMessageBusAPI customMessageBusAPI = new CustomMessageBusAPI();

        // main elements of this view
        private QQWidgetHtmlFrame parentFrame;
        private boolean okPressed = false;

        // layout states related to this view
        private String originalState = null;
        private String updatedState = null;

        /**
         * Construct the view.
         *
         * @param parent - The frame in which the view will be rendered.
         */
        public QQWidgetHtmlView(QQWidgetHtmlFrame parent, String currentLayoutState) {
            super(parent);
            // Kept until finishLoadLayout applies it to the loaded page.
            originalState = currentLayoutState; // save the original state - set it on load
            parentFrame = parent;
            
            // disable all supported features and do not respond to the ready message
            HtmlBaseSupportedFeatures supported = new HtmlBaseSupportedFeatures();
            // Every base feature is disabled, and symbol cycling is switched off explicitly as
            // well.
            supported.setDisableAll();
            supported.setEnableCycleSymbol(false);
            super.setSupportedFeatures(supported);
            super.setRespondToReadyMessage(false);

            // initialize the page
            HtmlBrowserManagerConfig bconfig = HtmlBrowserManagerConfig.getRentazoAppInstance();
            super.initialize(bconfig);
            
            // use our custom message bus
            messageBusConnection.setCustomMessageBusAPI(customMessageBusAPI);
        }
        
        /**
         * Null unless a save message set okPressed.
         */
        public String getUpdatedState() {
            if (okPressed) {
                return updatedState;
            }
            return null;
        }

        @Override
        public String getViewURL() {
            return super.getDefaultViewURL(URL_APPLICATION_NAME, APPLICATION_URL_PARAMETER);
        }

        public boolean isOkPressed() {
            return okPressed;
        }

        @Override
        public void setState(String newState) {
            // Recording the state here means a later finishLoadLayout reapplies the most recent
            // state rather than the initial one.
            originalState = newState;
            super.setState(newState);
        }

        @Override
        public String getState() {
            // Side effect: every read also caches the page's state in updatedState.
            updatedState = super.getState();
            return updatedState;
        }

        public void dispose() {
            super.dispose();
        }

        @Override
        protected void initToolBar() {
            // no toolbar for this view
        }

        @Override
        public void setFont(Font inFont) {
            super.setFont(inFont);
        }

        @Override
        public void loadLayout(String key, SettingsData data) {
            // no action required
        }
        
        @Override
        public void loadLayoutNow(String name, SettingsData layout) {
            // no action required
        }
        
        @Override
        protected void finishLoadLayout() {
            // Applies the layout state the dialog was opened with, once loading completes.
            setState(originalState);
        }

        @Override
        public void saveLayout(String key, SettingsData data) {
            // no action required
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
            // no action for this view
        }
        
        /**
         * Our custom view messages for the Widget Manager
         * We don't use basic html message types here
         */
    	private class CustomMessageBusAPI implements HtmlMessageBusAPI, HtmlMessageBusConstants {
            private HtmlMessageBusConnection connection;

    		public CustomMessageBusAPI() {	
            }

			@Override
			public void setMessageBusConnection(HtmlMessageBusConnection connection) {
				this.connection = connection;				
			}

			@Override
			public boolean supportsSendMessageType(String messageType) {
				// Nothing is sent to the page. This API only receives.
				return false; // no messages
			}

			@Override
			public String mapSendPayloadToJsonString(String messageActionType, Object payload) {
				return null;
			}

			@Override
			public boolean supportsReadMessageType(String messageType) {
		        if (messageType == null) {
		        	return false;
		        }
		        
		        // Only the save and cancel types are accepted. Null and any other type are
		        // refused.
		        return SAVE_WIDGET_EDIT_MODE.equalsIgnoreCase(messageType) || CANCEL_WIDGET_EDIT_MODE.equalsIgnoreCase(messageType);
			}

			@Override
			public boolean handleReadMessage(HtmlMessageBusObject messageObject) {
				boolean handled = true;

				// The type alone identifies the message. A null or empty type is reported as not
				// handled.
				String messageType = messageObject.type; // we don't have separate categories for our custom messages
				if (messageType == null || messageType.isEmpty()) {
					handled = false;
				} else if (SAVE_WIDGET_EDIT_MODE.equalsIgnoreCase(messageType)) {
					handleSave(messageObject);
				} else if (CANCEL_WIDGET_EDIT_MODE.equalsIgnoreCase(messageType)) {
					handleCancel();
				} else {
					handled = false; // not handled
				}
				return handled;
			}
			
            /**
             * Order matters here: okPressed and updatedState must be set before the dialog is
             * hidden, because hiding it lets editWidgetSetupAction resume and read them. The
             * message payload is ignored, and the state is read from the page instead.
             */
            public void handleSave(HtmlMessageBusObject messageObject) {
            	okPressed = true;
            	updatedState = getState(); // get the latest state to apply it
            	QuickQuoteHtmlWidgetDialog.this.setVisible(false); // close the dialog
            }
            
            /**
             * updatedState is not read, so getUpdatedState() returns null after a cancel.
             */
            public void handleCancel() {
            	okPressed = false;
            	QuickQuoteHtmlWidgetDialog.this.setVisible(false); // close the dialog, no need to get the state
            	
            }
		}
    }
}
