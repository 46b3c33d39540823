/*
 * Edits the settings of file order processing as an FBBOptions value. The constructor settles on a
 * parent component, builds every widget in addComponents, and then copies the given options into
 * them through loadOptions. getOptions reads the widgets back into a new FBBOptions. Out-of-date
 * file handling uses a checkbox that turns the handling on and two radio buttons that choose Skip
 * or Confirm. The checkbox and radio buttons are saved as two values, the effective action and the
 * radio choice, so that the radio choice survives while the checkbox is off.
 */
package com.rentazo.fa.view.oe.fileblackbox;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.fileblackbox.FBBOptions;
import com.rentazo.fa.data.oe.fileblackbox.StaleFileAction;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFThemeFactory;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * UI to setup FileBlackBox options
 */
public class FileBlackBoxSetupView extends JPanel
{
    /**
     * for serialization
     */
    private static final long serialVersionUID = 1L;

    // *****************************************************************************************************************
    // localized strings
    // *****************************************************************************************************************

    private static final ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    /**
     * These labels come from the resource bundle, while the stale-file labels below are fixed
     * English text.
     */
    private static final String FILE_PATH_STRING = theStringBundle.getString("FBBSV_FilePath");
    private static final String POLLING_DELAY_STRING = theStringBundle.getString("FBBSV_PollingDelay");
    private static final String MILLISECONDS_STRING = theStringBundle.getString("FBBSV_Milliseconds");
    private static final String PROCESSING_STRING = theStringBundle.getString("FBBSV_Processing");
    private static final String ON_STRING = theStringBundle.getString("FBBSV_On");
    private static final String OFF_STRING = theStringBundle.getString("FBBSV_Off");
    private static final String CONFIRM_STRING = theStringBundle.getString("FBBSV_Confirm");
    private static final String FILE_PREFIX_STRING = theStringBundle.getString("FBBSV_FilePrefix");
    private static final String SKIP_STALE_FILES_STRING = "Skip";
    private static final String CONFIRM_STALE_FILES_STRING = "Confirm";
    private static final String STALE_THRESHOLD_STRING = "Files older than";
    private static final String MINUTES_STRING = "minutes";
    private static final String SKIP_STALE_FILES_DESCRIPTION_STRING = "Skip out-of-date files and send a server message.";
    private static final String CONFIRM_STALE_FILES_DESCRIPTION_STRING = "Prompt before processing an out-of-date file.";

    // *****************************************************************************************************************
    // member variables
    // *****************************************************************************************************************

    private final Component parentComponent;

    // widgets
    private FolderSelector folderSelector;
    /**
     * Created here rather than in addComponents, and given 8 columns as its preferred width.
     */
    private JTextField filePrefixTF = new JTextField(8);
    private NumberField delayTF;
    private JCheckBox skipStaleFilesCB;
    private JCheckBox staleOutdatedCB;
    private JRadioButton staleSkipRB;
    private JRadioButton staleConfirmRB;
    private NumberField skipStaleFilesMinutesTF;
    private JCheckBox confirmCB;
    private JRadioButton processingOnRB;
    private JRadioButton processingOffRB;
    private ImportAlgoTimezonePanel algoTimezonePanel;

    // *****************************************************************************************************************
    // constructor
    // *****************************************************************************************************************

    public FileBlackBoxSetupView(Component parent, FBBOptions options)
    {
        Component comp = parent;
        if (comp == null)
        {
            ILFrame parentILFrame = View.getParentILFrame(this);
            if (parentILFrame != null)
            {
                comp = parentILFrame.getFrame();
            }
        }
        this.parentComponent = comp;

        addComponents();

        loadOptions(options);
    }

    /**
     * A null argument leaves the defaults set in addComponents: processing Off, Confirm checked,
     * stale handling unchecked and the Confirm radio selected.
     */
    public void loadOptions(FBBOptions options)
    {
        if (options != null)
        {
            File inFile = options.getPath();
            folderSelector.setCurrentSelectedDirectory(inFile);
            delayTF.setText(Integer.toString(options.getPollingInterval()));
            filePrefixTF.setText(options.getFilePrefix());

            if (options.isProcessingOn() == true)
            {
                processingOnRB.setSelected(true);
            }
            else
            {
                processingOffRB.setSelected(true);
            }

            algoTimezonePanel.loadFrom(options);

            StaleFileAction action = options.getStaleFileAction();
            // A null action is treated as PROCESS, which also keeps the enum switch below from
            // being handed null.
            if (action == null)
            {
                action = StaleFileAction.PROCESS;
            }

            // The radio buttons are first set from the saved selection action, where anything but
            // CONFIRM, including null, picks Skip. The switch below then overrides this for an
            // active action. Example: action SKIP with selection CONFIRM ends with the checkbox on
            // and Skip selected.
            StaleFileAction selection = options.getStaleFileSelectionAction();
            if (selection == StaleFileAction.CONFIRM)
            {
                staleConfirmRB.setSelected(true);
            }
            else
            {
                staleSkipRB.setSelected(true);
            }

            switch (action)
            {
                case CONFIRM:
                    staleOutdatedCB.setSelected(true);
                    staleConfirmRB.setSelected(true);
                    break;
                case SKIP:
                    staleOutdatedCB.setSelected(true);
                    staleSkipRB.setSelected(true);
                    break;
                default:
                    staleOutdatedCB.setSelected(false);
                    break;
            }

            skipStaleFilesMinutesTF.setText(Integer.toString(options.getSkipStaleFilesMinutes()));
            // Calling setSelected in code does not fire the checkbox's action listener, so the
            // enabled state of the dependent controls must be refreshed by hand here.
            updateStaleControlsEnabled();

            confirmCB.setSelected(options.isDoConfirm());
        }
    }

    private void addComponents()
    {
        CellConstraints cell = new CellConstraints();

        JLabel filePathLabel = new JLabel(FILE_PATH_STRING);
        folderSelector = new FolderSelector(parentComponent, "", 30);
        JLabel filePrefixLabel = new JLabel(FILE_PREFIX_STRING);

        // polling delay widgets
        JLabel delayLabel = new JLabel(POLLING_DELAY_STRING);
        JLabel delayMillislabel = new JLabel(MILLISECONDS_STRING);
        delayTF = new NumberField();
        delayTF.setColumns(5);

        // The field sits in column 1 and its unit label in column 3, and the last column soaks up
        // any extra width.
        JPanel delayPanel = new JPanel(new FormLayout("pref, 3dlu, pref, 1dlu:grow", // col
                "pref")); // row
        delayPanel.add(delayTF, cell.xy(1, 1));
        delayPanel.add(delayMillislabel, cell.xy(3, 1));

        // skip stale files
        skipStaleFilesCB = new JCheckBox();
        skipStaleFilesCB.setVisible(false);
        skipStaleFilesMinutesTF = new NumberField();
        skipStaleFilesMinutesTF.setColumns(5);
        JLabel minutesLabel = new JLabel(MINUTES_STRING);
        JLabel skipDescriptionLabel = new JLabel(SKIP_STALE_FILES_DESCRIPTION_STRING);
        JLabel confirmDescriptionLabel = new JLabel(CONFIRM_STALE_FILES_DESCRIPTION_STRING);
        staleOutdatedCB = new JCheckBox(STALE_THRESHOLD_STRING);
        staleSkipRB = new JRadioButton(SKIP_STALE_FILES_STRING);
        staleConfirmRB = new JRadioButton(CONFIRM_STALE_FILES_STRING);
        NSwingUtils.setMargin(staleOutdatedCB, new Insets(0, 0, 0, 0));
        // initRadio zeroes the margins, so the 15-pixel left inset set next must come after it, or
        // it would be lost. The inset indents the radio buttons under the checkbox.
        initRadio(staleSkipRB);
        initRadio(staleConfirmRB);
        NSwingUtils.setMargin(staleSkipRB, new Insets(0, 15, 0, 0));
        NSwingUtils.setMargin(staleConfirmRB, new Insets(0, 15, 0, 0));

        // Grouping the two radio buttons makes Skip and Confirm mutually exclusive.
        ButtonGroup staleActionRadioGroup = new ButtonGroup();
        staleActionRadioGroup.add(staleSkipRB);
        staleActionRadioGroup.add(staleConfirmRB);
        staleOutdatedCB.setSelected(false);
        staleConfirmRB.setSelected(true);

        // Toggling the checkbox enables or disables the minutes field and both radio buttons
        // together.
        staleOutdatedCB.addActionListener(e -> updateStaleControlsEnabled());

        // The 12dlu first column indents the block. Each description starts at column 4 and spans
        // the six columns up to the growing last one.
        JPanel skipStalePanel = new JPanel(new FormLayout("12dlu, pref, 3dlu, pref, 3dlu, pref, 8dlu, pref, pref:grow", // cols
                "pref, 3dlu, pref, 3dlu, pref")); // rows
        skipStalePanel.add(staleOutdatedCB, cell.xy(2, 1));
        skipStalePanel.add(skipStaleFilesMinutesTF, cell.xy(4, 1));
        skipStalePanel.add(minutesLabel, cell.xy(6, 1));
        skipStalePanel.add(staleSkipRB, cell.xy(2, 3));
        skipStalePanel.add(skipDescriptionLabel, cell.xyw(4, 3, 6, "L,C"));
        skipStalePanel.add(staleConfirmRB, cell.xy(2, 5));
        skipStalePanel.add(confirmDescriptionLabel, cell.xyw(4, 5, 6, "L,C"));
        skipStalePanel.setBorder(ViewDefaults.getTitleBorder("Out-of-Date File Handling"));
        // Applied once at build time, so the initial unchecked state starts with the dependent
        // controls disabled.
        updateStaleControlsEnabled();

        // processing on/off
        processingOnRB = new JRadioButton(ON_STRING);
        processingOffRB = new JRadioButton(OFF_STRING);
        initRadio(processingOnRB);
        initRadio(processingOffRB);

        ButtonGroup radioGroup = new ButtonGroup();
        radioGroup.add(processingOnRB);
        radioGroup.add(processingOffRB);
        // Processing defaults to Off until loadOptions says otherwise.
        processingOffRB.setSelected(true);

        // Leftover width is split 25 to 75 between the side columns, which places the radio column
        // left of centre.
        JPanel onOffPanel = new JPanel(new FormLayout("2dlu:grow(25), left:pref, 4dlu:grow(75)", // cols
                "2dlu, default, 1dlu, default, 2dlu")); // rows
        onOffPanel.setBorder(ViewDefaults.getTitleBorder(PROCESSING_STRING));
        onOffPanel.add(processingOnRB, cell.xy(2, 2));
        onOffPanel.add(processingOffRB, cell.xy(2, 4));

        algoTimezonePanel = new ImportAlgoTimezonePanel();

        // confirm check box
        confirmCB = new JCheckBox(CONFIRM_STRING);
        confirmCB.setSelected(true);

        // now put points of interest on the big panel
        JPanel topPanel = new JPanel(new FormLayout("right:default, 3dlu, fill:default:grow", // cols
                "pref, 3dlu, pref, 3dlu, pref, 3dlu, pref")); // rows
        topPanel.add(filePathLabel, cell.xy(1, 1));
        topPanel.add(folderSelector, cell.xy(3, 1));
        topPanel.add(filePrefixLabel, cell.xy(1, 3));
        // The "L,C" alignment keeps the prefix field at its own width instead of stretching it
        // across the column.
        topPanel.add(filePrefixTF, cell.xy(3, 3, "L,C"));

        topPanel.add(delayLabel, cell.xy(1, 5));
        topPanel.add(delayPanel, cell.xy(3, 5));
        // The stale-file block spans all three columns of the top panel.
        topPanel.add(skipStalePanel, cell.xyw(1, 7, 3));

        // Each column is at least 70dlu and 80dlu wide respectively and grows with the panel.
        FormLayout middleLayout = new FormLayout("fill:[70dlu,default]:grow, 6dlu, fill:[80dlu,default]:grow", // cols
                "fill:default:grow"); // rows
        JPanel middlePanel = new JPanel(middleLayout);
        middlePanel.add(onOffPanel, cell.xy(1, 1));
        middlePanel.add(algoTimezonePanel, cell.xy(3, 1));

        // The growing margin rows and columns keep the content centred when the panel is larger
        // than its preferred size.
        JPanel mainPanel = new JPanel(new FormLayout("8dlu:grow, fill:default, 8dlu:grow", // cols
                "8dlu:grow, pref, 8dlu, pref, 8dlu, pref, 8dlu:grow")); // rows

        mainPanel.add(topPanel, cell.xy(2, 2));
        mainPanel.add(middlePanel, cell.xy(2, 4));
        mainPanel.add(confirmCB, cell.xy(2, 6, "C,C"));

        setLayout(new BorderLayout());
        add(mainPanel);

        View.changeFontStatic(mainPanel, LAFSettings.getDialogFont());
        setNames();
    }

    /**
     * Builds a new FBBOptions on each call, with the file prefix trimmed. The effective action
     * comes from getSelectedStaleFileAction, while the selection action records the radio choice
     * even when the checkbox is off. Example: checkbox off with Confirm selected saves PROCESS and
     * CONFIRM, and loadOptions then restores Confirm.
     */
    public FBBOptions getOptions()
    {
        FBBOptions options = new FBBOptions();
        options.setPath(folderSelector.getCurrentSelectedDirectory());
        options.setFilePrefix(filePrefixTF.getText().trim());
        options.setPollingInterval(delayTF.getInt());
        options.setProcessingOn(processingOnRB.isSelected());
        options.setDoConfirm(confirmCB.isSelected());
        options.setStaleFileAction(getSelectedStaleFileAction());
        options.setStaleFileSelectionAction(staleConfirmRB.isSelected() ? StaleFileAction.CONFIRM : StaleFileAction.SKIP);
        options.setSkipStaleFilesMinutes(skipStaleFilesMinutesTF.getInt());
        algoTimezonePanel.saveTo(options);
        return options;
    }

    private void setNames()
    {
        processingOffRB.setName("radioButton.orderProcessing.off");
        processingOnRB.setName("radioButton.orderProcessing.on");
        confirmCB.setName("checkBox.confirmOrders");
        delayTF.setName("textField.pollingDelay");
        filePrefixTF.setName("textField.filePrefix");
        // The hidden checkbox is named as well, so it can be found by name like the other widgets.
        skipStaleFilesCB.setName("checkBox.skipStaleFiles");
        staleOutdatedCB.setName("checkBox.staleFile.outdated");
        staleSkipRB.setName("radioButton.staleFile.skip");
        staleConfirmRB.setName("radioButton.staleFile.confirm");
        skipStaleFilesMinutesTF.setName("textField.skipStaleFilesMinutes");
    }

    private void initRadio(JRadioButton radioButton)
    {
        NSwingUtils.setMargin(radioButton, new Insets(0, 0, 0, 0));
    }

    /**
     * The checkbox decides first: unchecked always gives PROCESS, whatever radio button is
     * selected.
     */
    private StaleFileAction getSelectedStaleFileAction()
    {
        if (staleOutdatedCB.isSelected() == false)
        {
            return StaleFileAction.PROCESS;
        }
        if (staleConfirmRB.isSelected() == true)
        {
            return StaleFileAction.CONFIRM;
        }
        return StaleFileAction.SKIP;
    }

    private void updateStaleControlsEnabled()
    {
        boolean outdatedEnabled = staleOutdatedCB.isSelected() == true;
        skipStaleFilesMinutesTF.setEnabled(outdatedEnabled);
        staleSkipRB.setEnabled(outdatedEnabled);
        staleConfirmRB.setEnabled(outdatedEnabled);
    }

    /**
     * Shows the panel alone in a frame with no parent and no options, so the defaults appear. A
     * look-and-feel failure is printed and the panel is shown anyway.
     */
    public static void main(String[] args)
    {
        // set the look and feel
        try
        {
            LookAndFeelUtil.setLookAndFeel(LAFThemeFactory.getPredefinedTheme("Theme: Sea"));
        }
        catch (Exception ex)
        {
            StringOut.printException(ex);
        }

        FileBlackBoxSetupView panel = new FileBlackBoxSetupView(null, null);
        JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().setLayout(new FormLayout("fill:default:grow", "fill:default:grow"));
        frame.getContentPane().add(panel, "1,1");
        frame.pack();
        frame.setLocation(800, 300);
        frame.setVisible(true);
    }

    public void setIsConfirmCB(boolean value)
    {
        this.confirmCB.setSelected(value);
    }

    /**
     * True only when processing is On and the Confirm checkbox is cleared.
     */
    public boolean isSetOnWithNoConfirmRequired()
    {
        return (this.processingOnRB.isSelected() && !this.confirmCB.isSelected());
    }
}
