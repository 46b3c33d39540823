/*
 * Provides the preferences page for file order processing, editing a FileOrderProcessor's settings
 * through an embedded FileBlackBoxSetupView. The constructor binds to the main processor, or to a
 * new one, and load copies the processor's settings into an FBBOptions object and on into the
 * view. save reverses that path: it reads options from the view, applies them to the processor,
 * starts or stops processing when the on flag changes, and persists startup properties. Before
 * applying anything, save may demand the Order Entry password, depending on requirePassword and
 * the already-confirmed flag that callers set.
 */
package com.rentazo.fa.view.preferences;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEUserCancelException;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.fileblackbox.FBBOptions;
import com.rentazo.fa.data.oe.fileblackbox.FileOrderProcessor;
import com.rentazo.fa.data.oe.helpers.OEAuthenticator;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NTitledBorder;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.OEViewLogUtil;
import com.rentazo.fa.view.oe.fileblackbox.FileBlackBoxSetupView;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class FileOrderProcessingSetup extends PreferencePanel {

    private static final long serialVersionUID = 1L;

    public static final String TITLE = "File Order Processing Setup";

    private static final String MENU_NAME = PreferencesDialog.FILE_ORDER_PROCESSING;
    private FileBlackBoxSetupView fileBlackBoxSetupView;
    /**
     * The processor whose settings this page edits; it is bound once, in the constructor.
     */
    private FileOrderProcessor orderProcessor;

    /**
     * Filled from the processor by load and returned by getOptions; save reads the view's options
     * instead, so edits made in the view never appear here.
     */
    private final FBBOptions options;

    // The user is warned that a password is needed; it is checked by
    // simply asking for the password.
    private AtomicBoolean   requiredPasswordAlreadyConfirmed = new AtomicBoolean(false);
    /**
     * Read once per instance from the master user's feature settings; while it is false,
     * requirePassword always returns false.
     */
    private boolean         isNewBaskets = (UserData.getMasterUser()).isFeatureEnabled(143);

    /**
     * Constructor
     */
    public FileOrderProcessingSetup() {
        // Does not load, so the view shows no processor settings until load is called.
        this(false);
    }

    /**
     * Constructor
     */
    public FileOrderProcessingSetup(boolean callLoad) {
        options = new FBBOptions();
        // Falls back to a new processor when there is no main one, so orderProcessor is never null
        // afterwards.
        orderProcessor = FileOrderProcessor.getMainFileOrderProcessor();
        if (orderProcessor == null) {
            orderProcessor = new FileOrderProcessor();
        }
        initComponents();
        setComponentNames();
        initPreferenceSearchTags();

        if (callLoad) {
            load();
        }
    }

    private void initComponents() {
        setName(MENU_NAME);
        fileBlackBoxSetupView = new FileBlackBoxSetupView(this, null);

        JPanel mainPanel = new JPanel(new FormLayout("20px, left:pref, 20px", "15px, pref, 20px"));
        mainPanel.add(fileBlackBoxSetupView, "2,2");
        mainPanel.setBorder(ViewDefaults.getTitleBorder(TITLE));

        View.changeFontStatic(mainPanel, LAFSettings.getDialogFont());

        // Grow weights of 25 and 75 split the spare height, so the panel sits about a quarter of
        // the way down and is centred horizontally.
        setLayout(new FormLayout("10px:grow, pref, 10px:grow", "10px:grow(25), pref, 10px:grow(75)"));
        add(mainPanel, "2,2");
    }

    /**
     * A password is required only when all four conditions hold: the Order Entry password setting
     * is on, the feature flag is set, the view has processing on without confirmation, and no
     * earlier confirmation has been recorded.
     */
    public boolean requirePassword()
    {
        return OESettingsData.requirePass() && isNewBaskets && isSetOnWithNoConfirmRequired() && !requiredPasswordAlreadyConfirmed.get();
    }

    /**
     * Lets a caller record that the password was already checked; requirePassword then returns
     * false until this is set back to false.
     */
    public void setRequiredPasswordAlreadyConfirmed(boolean value)
    {
        requiredPasswordAlreadyConfirmed.set(value);
    }

    /**
     * Shows a note explaining the password requirement and returns OEViewLogUtil.verifyOwner's
     * result, which verifyRequiredPassword treats as success only when it equals 1.
     */
    public int verifyOwner(Container parent)
    {

        JPanel panel = new JPanel(new BorderLayout(0, 0));
        NTitledBorder border = new NTitledBorder("Note:", 2);
        panel.setBorder(border);
        panel.setOpaque(false);
        panel.setBackground(Color.yellow);

        panel.add(new JLabel("<html>File Order Processing requires authentication <br>if not confirming orders before sending.<br><br>Enter your Order Entry password.</html>"));
        return OEViewLogUtil.verifyOwner(parent, "username.password.order.entry.dialog.title", panel);
    }

    /**
     * Reports the failed settings save in a modal error dialog that has no parent component.
     */
    public  void passwordNotMatchDialog()
    {
        JOptionPane.showMessageDialog(null,
                OrderEntryStrings.resourceHandler.getString("message.error.settings.save.failure"),
                OrderEntryStrings.resourceHandler.getString("message.title.informational"),
                JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Copies nine processor settings into options and then pushes them into the view; the
     * processing-on flag reflects whether the processor is running right now.
     */
    public void load() {

        options.setDoConfirm(orderProcessor.isDoConfirm());
        options.setPath(orderProcessor.getFileOrdersDirectory());
        options.setFilePrefix(orderProcessor.getFilePrefix());
        options.setPollingInterval(orderProcessor.getSleepTime());
        options.setProcessingOn(orderProcessor.isProcessing());
        options.setAlgoParamsInLocalTime(orderProcessor.isAlgoParamsInLocalTime());
        options.setStaleFileAction(orderProcessor.getStaleFileAction());
        options.setStaleFileSelectionAction(orderProcessor.getStaleFileSelectionAction());
        options.setSkipStaleFilesMinutes(orderProcessor.getSkipStaleFilesMinutes());

        fileBlackBoxSetupView.loadOptions(options);
    }

    private boolean verifyRequiredPassword()
    {
        int result = verifyOwner(this);
        // 1 means the password was verified
        return result == 1;
    }

    public boolean save() {
        // If a password is required and not verified, no setting is applied and false is returned.
        if(requirePassword() && !verifyRequiredPassword()) {
            passwordNotMatchDialog();
            return false;
        }

        // Shadows the options field: these are the view's current values, and their processing
        // flag may be cleared below.
        FBBOptions options = fileBlackBoxSetupView.getOptions();
        orderProcessor.setDoConfirm(options.isDoConfirm());
        orderProcessor.setSleepTime(options.getPollingInterval());
        orderProcessor.setFileOrdersDirectory(options.getPath());
        orderProcessor.setFilePrefix(options.getFilePrefix());
        orderProcessor.setAlgoParamsInLocalTime(options.isAlgoParamsInLocalTime());
        orderProcessor.setStaleFileAction(options.getStaleFileAction());
        orderProcessor.setStaleFileSelectionAction(options.getStaleFileSelectionAction());
        orderProcessor.setSkipStaleFilesMinutes(options.getSkipStaleFilesMinutes());
        // Acts only on a change of state: if the processor is running but processing was turned
        // off, it stops; if stopped but turned on, it logs in and starts; otherwise the processor
        // keeps its state.
        if (orderProcessor.isProcessing() && !options.isProcessingOn()) {
            orderProcessor.stop();
        } else if (!orderProcessor.isProcessing() && options.isProcessingOn()) {
            try {
                OEAuthenticator.synchronousLogin(null, 15000L);  // Just try to relog in
                orderProcessor.start();
            } catch (OEUserCancelException oe) {
                // the user cancelled the login dialog, so leave the process option off
                options.setProcessingOn(false);
            } catch (Exception ex) {
                StringOut.printException(ex);
                // Any failure to start, like a cancelled login, clears the flag, so the processor
                // is recorded below as not processing.
                options.setProcessingOn(false);
            }
        }

        // Records the final flag, including any clearing after a failed start, before the startup
        // properties are persisted.
        orderProcessor.setProcessingOn(options.isProcessingOn());
        FileOrderProcessor.saveStartupProperties();

        return true;
    }

    public void cancel() {
    }

    private void setComponentNames()
    {

    }

    /**
     * Returns the snapshot filled by load, not the values currently edited in the view.
     */
    public FBBOptions getOptions() {
        return options;
    }

    public boolean isSetOnWithNoConfirmRequired() {
        return fileBlackBoxSetupView.isSetOnWithNoConfirmRequired();
    }

    public void setDoConfirm(boolean value)
    {
        fileBlackBoxSetupView.setIsConfirmCB(value);
    }
}
