/*
 * Lets the user pick a text file for each list the order screens use: reference ids (plain, by
 * symbol, by account), urgency values, trade rationales and, when allowed, a portfolio ref-id
 * list. Each FileSelector holds a path in a text field that can be typed or chosen through a file
 * dialog. load fills the fields from the "ItemListFiles" group in the master user's settings
 * collection 0. save writes every path back, persists the group, then reloads the trade rationale,
 * urgency, reference-id and portfolio data so the new files take effect.
 */
package com.rentazo.fa.view.preferences;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OERefIDsData;
import com.rentazo.fa.data.oe.OETargetUrgencyData;
import com.rentazo.fa.data.oe.OETradeRationaleData;
import com.rentazo.fa.data.oe.SchonfeldPortfolioRefIdData;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTargetTicketDefs;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.util.HomeDirectoryUtil;
import com.rentazo.util.Util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class ConfigureItemListFilePrefs extends PreferencePanel
{
    private static final long serialVersionUID = 1L;

    public static final String TITLE = "Configure Item List Files";
	/**
	 * SETTINGS names the SettingsData group, and each *_LID constant is the key that stores one
	 * list's file path within it.
	 */
	public static final String SETTINGS = "ItemListFiles"; //these will be used in the settings data
    public static final String REFIDS_FILE_LID = "ReferenceIdItems.file";
    public static final String REFIDS_BY_SYMBOL_LID = "RefIdBySymbolItems.file";
    public static final String REFIDS_BY_ACCOUNT_LID = "RefIdByAccountItems.file";
    public static final String TRADE_RATIONALE_FILE_LID = "TradeRationaleItems.file";
    public static final String URGENCY_FILE_LID = "UrgencyItems.file";
    public static final String SCHONFELD_PORTFOLIO_FILE_LID = "SchonfeldPortfolioItems.file";

    /**
     * portfolioRefIDdSelector is null unless OECustomTargetTicketDefs allowed it when the panel
     * was built; load and save check for null before using it.
     */
    private FileSelector referenceIdFileSelector;
    private FileSelector refIdBySymbolFileSelector;
    private FileSelector refIdByAccountFileSelector;
    private FileSelector urgencyFileSelector;
    private FileSelector tradeRationaleFileSelector;
    private FileSelector portfolioRefIDdSelector;

    /**
     * These HTML strings only feed the info-icon tooltips; they describe the line formats that the
     * lists' loaders read, for example one "Symbol|RefID" pair per line for the by-symbol list.
     */
    private String refIdFileInfo = "<html>Please select a .txt file that contains each Ref ID on a new line.<br>Specify the default value by preceding it with a <b>*</b>.<br>Example: <br><br>[RefID]<br>*RefA<br>RefB<br>RefC</html>";
    private String refIdBySymbolFileInfo = "<html>Please select a .txt file that contains each Symbol and Ref ID on a new line.<br>Example: <br><br>[Symbol|RefID]<br>AAPL|RefA<br>AAPLI1021157.500,O|RefB<br>GE,13|RefC<br>BEAZ1|BEAZ1<br></html>";
    private String refIdByAccountFileInfo = "<html>Please select a .txt file that contains each Account Name and Ref ID list on a new line.<br>Example: <br><br>[Account Name~RefID, RefID, RefID]<br>Account One~RefA, RefB, RefC<br>P Account~RefB, RefC, *RefZ<br>Diagonal~RefC<br></html>";
    private String urgencyFileInfo = "<html>Please select a .txt file that contains each Urgency Pair Value on a new line in the format <b>[WireValue|Urgency]</b>.<br>Specify the default value by preceding it with a <b>*</b>.<br>Examples: <br><br>"
                                   + "Basic:<br>"
                                   + "<br>[WireValue|Urgency]<br>WireValueA|UrgencyA<br>WireValueB|UrgencyB<br>*WireValueC|UrgencyC<br><br>"
                                   + "Urgency with Allowed Order Types (default order type preceded with a *):<br>"
                                   + "<br>[WireValue|Urgency|OrderTypes]<br>WireValueA|UrgencyA<br>WireValueB|UrgencyB|MKT<br>*WireValueC|UrgencyC|LMT~LOC~*MKT~MOC~LOB<br><br>"
                                   + "Urgency with Special Instructions (default instruction preceded with a *):<br>"
                                   + "<br>[WireValue|Urgency|OrderTypes|SpecialInstructions]<br>WireValueA|UrgencyA<br>WireValueB|UrgencyB||InstructionA<br>WireValueC|UrgencyC|MKT~*LMT|InstructionA<br>*WireValueD|UrgencyD|LMT~LOC~*MKT~MOC~LOB|InstructionA~*InstructionB~InstructionC</html>";
    private String tradeRationaleFileInfo = "<html>Please select a .txt file that contains each Trade Rationale on a new line.<br>Specify the default value by preceding it with a <b>*</b>.<br>Example: <br><br>[Trade Rationale]<br>Trade Rationale A<br>*Trade Rationale B<br>Trade Rationale C</html>";
    private String portfolioRefIDdFileInfo = "<html>Please select a .txt file that contains each Portfolio Ref ID on a new line in the format <b>[Portfolio|Manager|Fund]</b>.<br>Specify the default value by preceding it with a <b>*</b>.<br>Example: <br>"
                                           + "<br>[Portfolio|Manager|Fund]<br>PortfolioA|ManagerAB|FundA<br>PortfolioB|ManagerAB|FundB<br>*PortfolioC|ManagerC|FundC<br>PortfolioD|ManagerD<br>PortfolioE||FundE</html>";



    public ConfigureItemListFilePrefs()
    {
        initComponents();
        initPreferenceSearchTags();
    }

    private void initComponents()
    {
        setName(TITLE);
        referenceIdFileSelector = new FileSelector("Reference IDs", "refIds",refIdFileInfo);
        refIdBySymbolFileSelector = new FileSelector("Reference IDs By Symbol", "refIdsBySymbol", refIdBySymbolFileInfo);
        refIdByAccountFileSelector = new FileSelector("Reference IDs By Account", "refIdsByAccount", refIdByAccountFileInfo);
        urgencyFileSelector = new FileSelector("Urgency List Items", "urgency", urgencyFileInfo);
        tradeRationaleFileSelector = new FileSelector("Trade Rationale List Items", "tradeRationale", tradeRationaleFileInfo);
        // The flag is read once during construction, so changing it later neither adds nor removes
        // the portfolio selector for this panel instance.
        if (OECustomTargetTicketDefs.isAllowSchonfeldPortfolioRef())
        {
            portfolioRefIDdSelector = new FileSelector("Portfolio Funds/Managers List Items", "portfolioRefId", portfolioRefIDdFileInfo);
        }

        // Rows 2 to 12 in steps of two hold up to six selectors, separated by 5dlu spacer rows and
        // framed by 10dlu margins.
        JPanel mainPanel = new JPanel( new FormLayout( "10dlu, fill:default:grow, 10dlu",
                "10dlu, default, 5dlu, default, 5dlu, default, 5dlu, default, 5dlu, default, 5dlu, default, 10dlu" ) );
        mainPanel.add( referenceIdFileSelector, "2, 2" );
        mainPanel.add(refIdBySymbolFileSelector, "2, 4");
        mainPanel.add(refIdByAccountFileSelector, "2, 6");
        mainPanel.add(urgencyFileSelector, "2, 8");
        mainPanel.add(tradeRationaleFileSelector, "2, 10");
        if (portfolioRefIDdSelector != null)
        {
            mainPanel.add(portfolioRefIDdSelector, "2, 12");
        }

        mainPanel.setBorder(ViewDefaults.getTitleBorder(TITLE));
        View.changeFontStatic( mainPanel, LAFSettings.getDialogFont() );

        // Extra width is split 10/80/10 so the inner panel takes most of it, and extra height is
        // split 10/90 around the pref row so the panel stays near the top.
        setLayout(new FormLayout( "10px:grow(10), fill:default:grow(80), 10px:grow(10)", "10px:grow(10), pref, 10px:grow(90)" ));
        add(mainPanel, "2, 2");
    }


    public void load()
    {
        // Reads without creating; a null group makes every selector's load a no-op, so the fields
        // and currentFile keep their earlier values.
        SettingsData settings = getSettingsData(false);
        referenceIdFileSelector.load(settings, REFIDS_FILE_LID);
        refIdBySymbolFileSelector.load(settings, REFIDS_BY_SYMBOL_LID);
        refIdByAccountFileSelector.load(settings, REFIDS_BY_ACCOUNT_LID);
        urgencyFileSelector.load(settings, URGENCY_FILE_LID);
        tradeRationaleFileSelector.load(settings, TRADE_RATIONALE_FILE_LID);
        if (portfolioRefIDdSelector != null)
        {
            portfolioRefIDdSelector.load(settings, SCHONFELD_PORTFOLIO_FILE_LID);
        }
    }

    public boolean save()
    {
        // createIfMissing is true so a first save has a group to write into; the group is still
        // null when there is no master user or collection, and then the selector saves do nothing.
        final SettingsData settings = getSettingsData(true);
        referenceIdFileSelector.save(settings, REFIDS_FILE_LID);
        refIdBySymbolFileSelector.save(settings, REFIDS_BY_SYMBOL_LID);
        refIdByAccountFileSelector.save(settings, REFIDS_BY_ACCOUNT_LID);
        urgencyFileSelector.save(settings, URGENCY_FILE_LID);
        tradeRationaleFileSelector.save(settings, TRADE_RATIONALE_FILE_LID);
        if (portfolioRefIDdSelector != null)
        {
            portfolioRefIDdSelector.save(settings, SCHONFELD_PORTFOLIO_FILE_LID);
        }
        if (settings != null)
        {
            // This persists the group only after all selectors have written their keys into it.
            UserData.getMasterUser().saveSetting(settings);
        }
        // The four reloads run whether or not settings was null, and the portfolio data is
        // reloaded even when its selector was not shown.
        OETradeRationaleData.reloadItems();
        OETargetUrgencyData.reloadItems();
        OERefIDsData.reloadItems();
        SchonfeldPortfolioRefIdData.reloadItems();
        // There is no try/catch here, so an exception thrown by any reload leaves this method
        // instead of returning true.
        return true;
    }

    public void cancel()
    {
    }

    /**
     * One file-path row: a label above a text field, a Browse button and an info icon. It
     * remembers the last resolved or chosen file so the file dialog can start from it.
     */
    public class FileSelector extends JPanel
    {
        private static final long serialVersionUID = 1L;

        private JLabel label;
        private JTextField filePathTF;
        private JButton browseButton;

        /**
         * Set by load only when the stored path resolves to an existing regular file, and by
         * browseAction when the user approves a choice. Typing into the field does not update it.
         */
        private File currentFile;

        public FileSelector(String labelText, String qaName, String tooltipText)
        {
            this.label = new JLabel(labelText);

            this.filePathTF = new JTextField(30);
            this.filePathTF.setEditable(true);

            this.browseButton = new JButton("Browse");
            this.browseButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent ev)
                {
                    browseAction();
                }
            });

            Icon browseInfo = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/informational001.svg", 16);
            JLabel infoLabel = new JLabel(browseInfo);
            infoLabel.setToolTipText(tooltipText);

            setLayout(new FormLayout("fill:default:grow, 2dlu, default, 2dlu, default",
                    "default, 2dlu, default"));

            CellConstraints cell = new CellConstraints();
            add(label, cell.xy(1, 1));
            add(filePathTF, cell.xy(1, 3));
            add(browseButton, cell.xy(3, 3));
            add(infoLabel, cell.xy(5, 3));

            setNames(qaName);
        }

        public void load(SettingsData settings, String layoutId)
        {
            if (settings != null)
            {
                // A missing key gives null; setText(null) clears the field and getFile(null)
                // returns null, so currentFile is reset too.
                String filepath = settings.get(layoutId, null);
                filePathTF.setText(filepath);
                currentFile = getFile(filepath);
            }
        }

        public void save(SettingsData settings, String layoutId)
        {
            if (settings != null)
            {
                // The field text is stored as typed after trimming, not as the variable-resolved
                // path; currentFile is not consulted. A blank field stores "" so the key still
                // exists.
                String currentFilepath = filePathTF.getText().trim();
                if (currentFilepath != null && !currentFilepath.isEmpty())
                {
                    settings.put(layoutId, currentFilepath);

                }
                else
                {
                    settings.put(layoutId, "");
                }
            }
        }

        /**
         * The path is trimmed, passed through Util.resolveWindowsVariables, and wrapped in a File.
         * The result is null for a null or blank input, an empty resolved string, a path that does
         * not exist, or a directory. Example: " C:\lists\ids.txt " becomes that file only if it
         * exists as a regular file.
         */
        private File getFile(String fileStr)
        {
            File file = null;
            if(fileStr != null)
            {
                fileStr = fileStr.trim();
            }
            if (fileStr != null && !fileStr.isEmpty())
            {
                String filepath = Util.resolveWindowsVariables(fileStr);
                if (filepath != null && !filepath.isEmpty())
                {
                    File tmp = new File(filepath);
                    if(tmp.exists() && tmp.isFile())
                    {
                        file = tmp;
                    }
                }
            }

            return file;
        }

        /**
         * Only the text field and Browse button are switched; the label, icon and the panel's own
         * enabled flag stay unchanged because super.setEnabled is not called.
         */
        public void setEnabled(boolean enabled)
        {
            this.filePathTF.setEnabled(enabled);
            this.browseButton.setEnabled(enabled);
        }

        /**
         * Names such as "textfield.file.urgency" are built from the suffix passed in, giving each
         * selector's field and button distinct names.
         */
        private void setNames(String name)
        {
            filePathTF.setName("textfield.file." + name);
            browseButton.setName("button.browse.file." + name);
        }

        private void browseAction()
        {
            File file = null;
            JFileChooser fileChooser = new JFileChooser();
            View.changeFontStatic(fileChooser, LAFSettings.getDialog_UniCode_Font());
            fileChooser.setMultiSelectionEnabled(false);
            fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

            // When currentFile exists it is passed as the start location, and JFileChooser then
            // opens in its parent folder; otherwise the dialog starts in the application data
            // directory returned by HomeDirectoryUtil.
            File dir = currentFile != null && currentFile.exists() ? currentFile : HomeDirectoryUtil.findRentazoAppDataDirectory();
            fileChooser.setCurrentDirectory(dir);

            // The dialog is modal and owned by the window that contains the whole preference
            // panel; the returned choice tells approval apart from cancel or close.
            int choice = fileChooser.showDialog(SwingUtilities.windowForComponent(ConfigureItemListFilePrefs.this), "Select");
            if (choice == JFileChooser.APPROVE_OPTION)
            {
                file = fileChooser.getSelectedFile();
            }
            // On cancel, file stays null, so both the text field and currentFile keep their
            // previous values.
            if (file != null)
            {
                currentFile = file;
                filePathTF.setText(file.getAbsolutePath());
            }
        }
    }

    /**
     * Same lookup as load and save expect: the master user's collection 0, group SETTINGS. It
     * returns null when any step is missing, unless createIfMissing lets it build a new group,
     * which is then stored by the saveSetting call in save.
     */
    private static SettingsData getSettingsData(boolean createIfMissing)
    {
        SettingsData settingsData = null;
        if (UserData.getMasterUser() != null)
        {
            SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
            if (settingsCollection != null)
            {
                settingsData = settingsCollection.get(SETTINGS);
                if (settingsData == null && createIfMissing)
                {
                    settingsData = SettingsData.createSettings(0, SETTINGS, true);
                }
            }
        }
        return settingsData;
    }
}
