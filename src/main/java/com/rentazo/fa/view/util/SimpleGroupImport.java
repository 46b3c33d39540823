/*
 * Reads a CSV or one-symbol-per-line file into a symbol list, proposes a group name, and saves the
 * symbols as a group setting for the master user. The Import button runs processFile, which fills
 * symbolList, shows counts in the status area and returns the file name up to its first dot; that
 * name, upper-cased, goes into the group name field. The Save button passes a non-empty group name
 * to saveGroup, which writes whatever symbolList holds from the most recent import, so saving
 * before any import writes zero symbols.
 */
package com.rentazo.fa.view.util;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * A dialog for reading a Group/QW CSV file and saving its symbols as a group.
 * Each line of the file contains 1 symbol.
 */
public class SimpleGroupImport extends JDialog
{


	private static final long serialVersionUID = 1L;
	/**
	 * Used with split limit -1, so empty trailing fields are kept and column positions stay fixed.
	 */
	private static final Pattern commaDelim
            = Pattern.compile(",");
    private JTextField fileNameField;
    private JTextArea status;
    private JTextField groupNameField;
    /**
     * Filled by processFile and read by saveGroup; it holds the symbols of the last imported file
     * only.
     */
    private final ArrayList<String> symbolList = new ArrayList<String>();

    public SimpleGroupImport(JFrame testFrame)
    {
        super(testFrame);
        initComponents();
    }

    private void initComponents()
    {

        getContentPane().setLayout(new BorderLayout(4,4));
        // Setup file settings
        JPanel filePanel = new JPanel();
        filePanel.setLayout(new GridLayout(1,3,4,4));
        JLabel fileLabel = new JLabel("Group File:");
        fileNameField = new JTextField();
        JButton browseButton = new JButton("Import...");
        browseButton.addActionListener(new java.awt.event.ActionListener()
        {
		      public void actionPerformed(java.awt.event.ActionEvent e)
		      {
		         JFileChooser fileChooser = new JFileChooser();
                         View.changeFontStatic(fileChooser, LAFSettings.getDialog_UniCode_Font());
		         int result = fileChooser.showOpenDialog(SimpleGroupImport.this);
                         
		         // Only a cancel skips the import; every other chooser result goes on to read the
		         // selected file.
		         if(result != JFileChooser.CANCEL_OPTION)
		         {				
			         File groupFile = fileChooser.getSelectedFile();
			         fileNameField.setText(groupFile.getAbsolutePath());
                                 String groupName = processFile(groupFile);
                                 // The proposed name can still be edited before Save is pressed.
                                 groupNameField.setText(groupName.toUpperCase());
                             }
                  }
        });
        filePanel.add(fileLabel);
        filePanel.add(fileNameField);
        filePanel.add(browseButton);

        // Setup Group settings
        JPanel groupPanel = new JPanel();
        groupPanel.setLayout(new GridLayout(1,3,4,4));
        JLabel groupLabel = new JLabel("Group Name:");
        groupNameField = new JTextField();
        JButton saveButton = new JButton("Save");
        saveButton.addActionListener(new java.awt.event.ActionListener()
        {
		      public void actionPerformed(java.awt.event.ActionEvent e)
		      {
                         String sdName = groupNameField.getText();
                         // An empty group name does nothing and writes no status message.
                         if(sdName != null && sdName.length() > 0)
                         {
                             saveGroup(sdName);
                         }
                      }
        });
        groupPanel.add(groupLabel);
        groupPanel.add(groupNameField);
        groupPanel.add(saveButton);
        // Setup status
        status = new JTextArea();
        status.setRows(4);
        status.setWrapStyleWord(true);
        JScrollPane scrollPanel = new JScrollPane(status);
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BoxLayout(mainPanel,BoxLayout.Y_AXIS));
        mainPanel.add(filePanel);
        mainPanel.add(groupPanel);

        getContentPane().add(mainPanel, BorderLayout.NORTH);
        getContentPane().add(scrollPanel, BorderLayout.CENTER);

        setTitle("Group/QW/CSV Symbol Import");
    }

    private void saveGroup(String sdName)
    {
        SettingsData settingsData = SettingsData.createSettings(2, sdName, true);
        DataSource userData = UserData.getMasterUser();


       // Without a master user nothing is written, and only a status message is shown.
       if(userData != null)
       {         
            // Keys are prefixed with the group name. For group "TECH" with symbols AAPL and MSFT
            // this writes TECHQWPaneCount=1, TECHS0Column0=AAPL, TECHS1Column0=MSFT and TECHNS=2.
            Properties properties = settingsData.getProperties(false);

            // First set QW Pane Count
            int nPanes = 1;
            String paneCountKey = sdName + "QWPaneCount";
            properties.put(paneCountKey, Integer.toString(nPanes));

	    int symbolCount = 0;

	    for (String gSymbol : symbolList)
	    {
                  String propKey = sdName + "S" + symbolCount +
                                   "Column" + Integer.toString(0);
                  properties.put(propKey, gSymbol);
                  symbolCount++;
            }

            // Now update symbol count
            properties.put(sdName + "NS", Integer.toString(symbolCount));
        
            // Now save
            userData.saveSetting(settingsData);
            status.append("Saved new group: " + sdName + "\n");
    	} else
        {
            status.append("Group not saved. Not authenticated to a data source.");
        }
    }
    
    private String processFile(File groupFile)
    {
        // Clearing first keeps a second import from adding to the symbols of the first.
        symbolList.clear();  // This will clear out any previously imported symbols for this run

        try (BufferedReader in = new BufferedReader(new FileReader(groupFile)))
        {
            String aLine = in.readLine(); // This should be a headder line
            // Now try to parse headder line
            String[] fieldList = (aLine == null) ? new String[0] : commaDelim.split(aLine, -1);

            int symbolPos = 0; // First Column is default
            boolean symbolColFound = false;
            for(int x = 0; x < fieldList.length; x++)
            {
                String testField = fieldList[x];

                // The match ignores case, and the first column named Symbol wins; without such a
                // header, column 0 is used.
                if(testField.equalsIgnoreCase("Symbol"))
                {
                    // Found symbol
                    symbolPos = x;
                    symbolColFound = true;
                    break;
                }
            }

            //If we found a symbol column then we should go to the next line now
            if(symbolColFound)
            {
                // The header line is skipped only when it named a Symbol column. Otherwise the
                // first line is treated as data, so a plain list keeps its first symbol.
                aLine = in.readLine();
            }


            while (aLine != null)
            {
                // Now process a line
                fieldList = commaDelim.split(aLine, -1);

                // Lines with too few fields for the symbol column are skipped. A blank line splits
                // into one empty field, so with column 0 it adds an empty string.
                if(fieldList.length > symbolPos)
                {
                    symbolList.add(fieldList[symbolPos]);
                }
                aLine = in.readLine();
            }
        }
        catch (IOException e)
        {
            // On a read error the exception is printed, symbols read so far are kept, and the
            // group name is still derived.
            StringOut.printException(e);
        }

        String groupFileString = groupFile.getName();
        // The name runs up to the first dot, so "tech.list.csv" gives "tech"; a name without a dot
        // is used whole.
        int nameIndex = groupFileString.indexOf('.');
        nameIndex = (nameIndex > -1) ? nameIndex : groupFileString.length();
        String groupName = groupFileString.substring(0,nameIndex);

        // setText replaces the status left by any earlier import before the new counts are
        // appended.
        status.setText("Finished Loading group file: " + groupFileString + "\n");
        status.append("Parsed " + symbolList.size() + " symbols\n");
        return groupName;
    }


    /**
     * Runs the dialog on its own, with an invisible owner frame whose close ends the program.
     */
    public static void main(final String args[])
    {
        JFrame testFrame = new JFrame();
        testFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        SimpleGroupImport importDialog = new SimpleGroupImport(testFrame);
        importDialog.setMinimumSize(new Dimension(320, 240));
        importDialog.setLocation(0, 0);
        importDialog.setVisible(true);
        importDialog.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    }
}
