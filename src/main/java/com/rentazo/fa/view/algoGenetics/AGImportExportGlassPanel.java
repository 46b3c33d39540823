package com.rentazo.fa.view.algoGenetics;

import com.rentazo.fa.data.algoGenetics.AGExceptionListener;
import com.rentazo.fa.data.algoGenetics.AGModel;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.AlgoGeneticsLangBundle;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.algoGenetics.nodes.TimeNode;
import com.rentazo.fa.view.common.ui.SettingsDialog;
import com.rentazo.fa.view.common.ui.SettingsPanel;
import com.rentazo.fa.view.filefilters.CustomFilter;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.resources.ResourceHandler;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.plaf.basic.BasicFileChooserUI;
import javax.swing.tree.DefaultMutableTreeNode;

import org.jgraph.graph.GraphLayoutCache;

/**
 * This glass pane class contains a JFileChooser for importing and exporting
 * XML representations of strategies for the Algo Genetics tab.
 *
 */
class AGImportExportGlassPanel extends SettingsPanel implements ActionListener
{
	//needed to get access to the dialog.  In the proper hierarchical position,
	//I called findDialog() to make sure the dialog object was readily available
	//for manipulation.
	private AGImportExportDialog dialog = null;

    private static final ResourceHandler stringBundle = Resource.getResource(AlgoGeneticsLangBundle.class);
	private static final String IMPORT_STRING = stringBundle.getString("AGIED_Import");
	private static final String EXPORT_STRING = stringBundle.getString("AGIED_Export");
	private static final String XML_DESC_STRING = stringBundle.getString("AGIED_XmlDesc");
	private static final String CANCEL_STRING = stringBundle.getString("Cancel_Str");
	private static final String OVERWRITE_PROMPT_TITLE = stringBundle.getString("AGIED_OverwritePromptTitle");
	private static final String OVERWRITE_PROMPT_STRING1 = stringBundle.getString("AGIED_OverwritePrompt1");
	private static final String OVERWRITE_PROMPT_STRING2 = stringBundle.getString("AGIED_OverwritePrompt2");
	private static final String RENAME_PROMPT_STRING = stringBundle.getString("AGIED_RenamePrompt");
	private static final String RENAME_ERROR_STRING = stringBundle.getString("AGIED_RenameError");
	private static final String OVERWRITE = stringBundle.getString("AGIED_Overwrite");
	private static final String RENAME = stringBundle.getString("AGIED_Rename");
	private static final String IMPORT_ERROR_STRING = stringBundle.getString("AGIED_ImportError");
	private static final String FILE_NOT_FOUND_STRING = stringBundle.getString("AGIED_FileNotFound");
	private static final String ERROR_STRING = stringBundle.getString("AGIED_Error");
	private static final String EXPORT_IO_ERROR_STRING = stringBundle.getString("AGIED_ExportIOError");
	private static final String NO_FILE_NAME_STRING = stringBundle.getString("AGIED_NoFileName");
	private static final String STRATEGY_NAME_ERROR_STRING = stringBundle.getString("AGIED_StrategyNameError");
	private static final String OVERWRITE_EXPORT_TITLE = stringBundle.getString("AGIED_OverwriteExportTitle");
	private static final String OVERWRITE_EXPORT_STRING1 = stringBundle.getString("AGIED_OverwriteExport1");
	private static final String OVERWRITE_EXPORT_STRING2 = stringBundle.getString("AGIED_OverwriteExport2");
	//Text on the Open button is replaced automatically. (Can't determine button parent)
	private static final String OPEN_STRING = stringBundle.getString("AGIED_Open");
	private static final String UPDATE_STRING = stringBundle.getString("AGIED_Update");
	private static final String CONVERT_STRING = stringBundle.getString("AGIED_Convert");
	private static final String TIME_ZONE_TITLE = stringBundle.getString("AGIED_TimeZoneTitle");
	private static final String TIME_ZONE_MSG1 = stringBundle.getString("AGIED_TimeZoneMsg1");
	private static final String TIME_ZONE_MSG2 = stringBundle.getString("AGIED_TimeZoneMsg2");
	private static final String ERROR_CONVERTING_MSG = stringBundle.getString("AGIED_ErrorConverting");

	private static final String PERIOD_STRING = ".";
	private static final String XML_STRING = "xml";

	private AGView agView;
	private boolean isImport;
	private boolean okClicked;
	private JFileChooser fileChooser;

	//note several custom filters can be added to this filechooser with varying file extensions and descriptions
	//for now I'm just using xml
	private static CustomFilter xmlFilter = new CustomFilter(XML_STRING,XML_DESC_STRING);

	/**
	 * Construct a AGImportExportGlassPanel filled with a JFileChooser.
	 *
	 */
	public AGImportExportGlassPanel(boolean isImport, AGView agView)
	{
		super();

		this.isImport = isImport;
		this.agView = agView;

		fileChooser = new JFileChooser();

        View.changeFontStatic(fileChooser, LAFSettings.getDialog_UniCode_Font());
        fileChooser.setMultiSelectionEnabled(false);
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fileChooser.addChoosableFileFilter(xmlFilter);
		fileChooser.setFileFilter(xmlFilter);
		// On export, the current strategy name is preselected as the file name, with no path or
		// extension.
		if(!isImport && (agView.getEditor().getCurrentStrategyName() != null))
		{
			 fileChooser.setSelectedFile(new File(agView.getEditor().getCurrentStrategyName()));
		}

		//hook up the buttons
		JButton cancelButton = findButton(fileChooser,CANCEL_STRING);
            cancelButton.addActionListener(this);

		// This must run before setApproveButtonText, which relabels the button and would make
		// OPEN_STRING unfindable.
		JButton approveButton = findButton(fileChooser,OPEN_STRING);						
			approveButton.addActionListener(this);						

		fileChooser.setApproveButtonText(isImport?IMPORT_STRING:EXPORT_STRING);

        this.setLayout(new BorderLayout());
		this.add(fileChooser,BorderLayout.CENTER);

	}//constructor


	/**
	 * the cancel and OK actions are slightly convoluted.  Because the JFileChooser buttons have their
	 * own action listeners, I had to hook up the listeners here and direct the actions to the superclass
	 * to be handled.
	 *
	 * @param e
	 */

	public void actionPerformed(ActionEvent e)
    {
		if(e.getActionCommand().equals(CANCEL_STRING))
		{
			findDialog().cancelClicked();
		}
		else if(e.getActionCommand().equals(IMPORT_STRING))
		{
			findDialog().okClicked();
		}
		else if(e.getActionCommand().equals(EXPORT_STRING))
		{
			findDialog().okClicked();
		}

	}//actionPerformed


    /**
     * Walks five containers up from this panel to the dialog, so this depends on how
     * SettingsDialog nests its content. Any other depth fails the cast. The result is cached after
     * the first call.
     */
    private SettingsDialog findDialog()
	{
        if (dialog == null)
		{
            dialog = (AGImportExportDialog) getParent().getParent().getParent().getParent().getParent();
        }
		return dialog;
    }


	public void dispose() {}

	//these are needed by the superclass to tell it which action is going on
    public void doCancelClicked() { okClicked = false; }
    public void doOkClicked()     { okClicked = true; }

	//once the superclass knows which button was pressed, it knows to call this and then to call verifyDoClose()
    public boolean okWasClicked() { return okClicked; }


	/**
	 * recursively find a button so we can fiddle with its text and action listeners
	 *
	 * @param jc
	 * @param buttonTextToFind
	 * @return
	 */
	private JButton findButton(JComponent jc, String buttonTextToFind)
	{
		JButton returnButton = null;

		if(jc instanceof JButton)
		{
			JButton btn = (JButton) jc;
			if(buttonTextToFind.equals(btn.getText()))
			{
				returnButton = btn;
			}
		}
		else if(jc.getComponentCount() > 0)
		{
			for(int i=0; i< jc.getComponentCount(); i++)
			{
				if(jc.getComponent(i) instanceof JComponent)
				{
					JButton result = findButton((JComponent)jc.getComponent(i),buttonTextToFind);
					if(result != null)
					{
						returnButton = result;
					}
				}
			}

		}

		return returnButton;

	}//findButtons



	/**
	 *
	 *
	 * @return true if do close can go ahead
	 */

	public boolean verifyDoClose()
	{
		boolean ok = true;

		if(okClicked)
		{
			if(isImport)
			{
				ok = doImport(fileChooser.getSelectedFile());
			}
			else
			{

				//There are two ways to enter the exportation file name: just the name (no xml extension), or the name
				//with the full path.  To do that, click in the filename textfield and hit Enter.  This is the only way I could
				//figure out how to snag the appropriate file regardless.  Then, simulate the button click (which closes the JFileChooser window)
				//and take the name returned from the file chooser.
				if(fileChooser.getUI() instanceof BasicFileChooserUI)
				{
					BasicFileChooserUI ui = (BasicFileChooserUI) fileChooser.getUI();
					// Runs the chooser's own approve action with a null event, so text typed in
					// the name field is committed to the selected file before it is read.
					ui.getApproveSelectionAction().actionPerformed(null);
				}

				File file = fileChooser.getSelectedFile();

				//I may want to allow (mostly open for import) multiple files to be selected, so
				//I'm sending the file rather than just the file name
				ok = doExport(file);

			}//export

		}//okClicked

		return ok;

	}//verifyDoClose


	/**
	 * Deserialize the xml file at the specified file path, test for potential errors (overwriting previous name,
	 * renaming automatically create new/rename),then replace	the specified node's user object
	 * with that loaded from the file.
	 *
	 * @param file
	 * @return boolean true if successful
	 */
	private boolean doImport(File file)
	{
		boolean atReturn = true;

		if(file != null)
		{
			try
			{
				FileInputStream in = new FileInputStream(file);
				ArrayList<String> errors = new ArrayList<String>();
				GraphLayoutCache graphLayoutCache = AGPalettePanel.fromXML(in,errors);

				//two categories of errors, detected here and exceptions thrown from fromXML()
                if(AGExceptionListener.errorsShown(this,errors,IMPORT_ERROR_STRING)) return false;

				String name = file.getName();
				int index = name.indexOf(PERIOD_STRING);
				// The strategy name is the file name up to the first period, so "my.plan.xml"
				// becomes "my". A name with no period is used whole.
				if(!(index < 0)) name = name.substring(0,index);

				AGEditor parentEditor = agView.getEditor();
								
				AGDiagramPanel diagramPanel = parentEditor.getDiagramPanel();


				// Handle time zones when importing a graph.
				Vector<String> nodes = new Vector<String>();
                DefaultMutableTreeNode dataTree = new DefaultMutableTreeNode();
				AGDiagramPanel.getDataTree(nodes,graphLayoutCache,null, dataTree);
				try
				{
					// mode 0 checks, 1 updates, 2 converts
					String timeZone = TimeNode.handleTimeZones(graphLayoutCache,0);
					if (timeZone != null)
					{
						String[] options = new String[] {UPDATE_STRING, CONVERT_STRING, CANCEL_STRING};
						int intAnswer = JOptionPane.showOptionDialog(this,TIME_ZONE_MSG1+timeZone+TIME_ZONE_MSG2,TIME_ZONE_TITLE,
								JOptionPane.YES_NO_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE,null,options, options[0]);
						// 0 is Update and 1 is Convert. Cancel, or closing the prompt (-1),
						// abandons the import and keeps the dialog open.
						switch(intAnswer)
						{
							case 0: //update
								TimeNode.handleTimeZones(graphLayoutCache, 1);
								break;
							case 1: //convert
								TimeNode.handleTimeZones(graphLayoutCache, 2);
								break;
							default: //cancel
								return false;
						}
					}
				}
				catch (Exception timeException)
				{
					JOptionPane.showMessageDialog(agView,ERROR_CONVERTING_MSG,ERROR_STRING,JOptionPane.ERROR_MESSAGE);
					return false;
				}

				//handles case where two sequences may have the same name, have this occur and rename one

				//if the file already exists, prompt for whether to overwrite or rename
				if (AGPalettePanel.doesSequenceExist(name))
				{
					boolean again = true;
					String[] options = new String[] {OVERWRITE, RENAME, CANCEL_STRING };
					OverwriteOrRenamePanel optionPanel = new OverwriteOrRenamePanel(name);

					// Repeats only when the new name is rejected, and shows the typed text again.
					// The break in that catch leaves the switch, not the loop.
					while(again)
					{

						int intAnswer = JOptionPane.showOptionDialog(agView,
								optionPanel,
								OVERWRITE_PROMPT_TITLE,
								JOptionPane.YES_NO_OPTION,
								JOptionPane.QUESTION_MESSAGE,
								null,
								options,
								options[0]);
						again = false;

						switch(intAnswer)
						{
							case 0:

								//overwrite
								diagramPanel.getPalettePanel().replaceStrategy(name,name,graphLayoutCache,dataTree);
								AGModel.replace(name,name,dataTree);
								diagramPanel.repaint();
								break;

							case 1:
								String rename = optionPanel.getName();
								// An empty or blank new name aborts the import.
								if(rename == null || rename.trim().length() == 0)
								{
									JOptionPane.showMessageDialog(agView,RENAME_ERROR_STRING,ERROR_STRING,JOptionPane.ERROR_MESSAGE);
									return false; //user didn't type a name - ignore their selection and
														//exit with nothing

								}
								else
								{
									try
									{
										//try/catch will handle name collisions
										name = AGEditor.getValidName(rename);
									}
									catch(IllegalArgumentException ex)
									{
										JOptionPane.showMessageDialog(agView,STRATEGY_NAME_ERROR_STRING+"\r\n"+ex.getMessage(),ERROR_STRING,JOptionPane.ERROR_MESSAGE);
										again = true;
										optionPanel.setName(rename);
										break;
									}
									diagramPanel.getPalettePanel().addStrategy(name,graphLayoutCache,dataTree);
									AGModel.add(name,dataTree);
								}

								break;

							// Cancel or closing the prompt returns true, so the dialog closes with
							// nothing imported.
							case 2:
							default:
								//cancel from option dialog
								return true;
						}//switch

					}//while again


				}//strategy already exists

				else
				{
					//add it to the list
					diagramPanel.getPalettePanel().addStrategy(name,graphLayoutCache,dataTree);
					AGModel.add(name,dataTree);
				}

                // Reached only after an add or replace. The loaded graph becomes the current
                // strategy under the final name.
                parentEditor.setGraphNew(false);

				diagramPanel.newGraph(graphLayoutCache);
				diagramPanel.setStrategyName(name);
				parentEditor.setCurrentStrategyName(name);

				//need to load the preferences when importing a brand-new graph
				diagramPanel.loadPreferences();

			}//try to import
			catch(FileNotFoundException ex)
			{
				JOptionPane.showMessageDialog(agView,FILE_NOT_FOUND_STRING, ERROR_STRING,JOptionPane.ERROR_MESSAGE);
				atReturn = false;
			}

		}//file != null
		else
		{
			JOptionPane.showMessageDialog(agView,NO_FILE_NAME_STRING, ERROR_STRING, JOptionPane.ERROR_MESSAGE);
			atReturn = false;
		}

		return atReturn;

	}//doImport


	/**
	 * serialize the current diagram (asking before overwriting an existing file)
	 *
	 * @param file
	 */
	private boolean doExport(File file)
	{
		if(file != null)
		{
			GraphLayoutCache graphLayoutCache = agView.getEditor().getDiagramPanel().getGraph().getGraphLayoutCache();
			ArrayList<String> errors = new ArrayList<String>();
			String xmlString = AGPalettePanel.toXML(graphLayoutCache,errors);

            // Returns true, so the dialog closes with nothing written once errors have been shown.
            if(AGExceptionListener.errorsShown(agView,errors)) return true;

			String name = null;
			try
			{
				name = fileChooser.getCurrentDirectory()+File.separator+file.getName();
				  //add the ".xml" ext (don't get upset if it's there)
                if (!name.toLowerCase().endsWith(PERIOD_STRING + XML_STRING))
				{
                    name += PERIOD_STRING + XML_STRING;
				}

				//if the file already exists, prompt for whether to overwrite
				int intAnswer = 0;
				File fileExists = new File(name);
				if(fileExists.exists())
				{
					intAnswer = JOptionPane.showConfirmDialog(agView,
												OVERWRITE_EXPORT_STRING1+name+OVERWRITE_EXPORT_STRING2,
												OVERWRITE_EXPORT_TITLE,
												JOptionPane.OK_CANCEL_OPTION);

				}//strategy already exists


				if(intAnswer == 0)
				{
                    BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(name));
                    try
                    {
                        // toXML gives the encoder's UTF-8 text, so it is written back as UTF-8.
                        out.write(xmlString.getBytes(StandardCharsets.UTF_8));
                        out.flush();
                    }
                    finally
                    {
                        out.close();
                    }
				}//overwrite

			}//try to export

			catch(IOException ex)
			{
				JOptionPane.showMessageDialog(agView,EXPORT_IO_ERROR_STRING, ERROR_STRING, JOptionPane.ERROR_MESSAGE);
				return false;
			}

		}//file != null
		else
		{
			JOptionPane.showMessageDialog(agView, NO_FILE_NAME_STRING, ERROR_STRING, JOptionPane.ERROR_MESSAGE);
			return false;
		}

		return true;

	}//doExport


	private class OverwriteOrRenamePanel extends JPanel
	{
		private final JTextField txtName = new JTextField(15);

		public OverwriteOrRenamePanel(String name)
		{
			super();

			JLabel lblMessage = new JLabel(OVERWRITE_PROMPT_STRING1+name+OVERWRITE_PROMPT_STRING2);
			JLabel lblName = new JLabel(RENAME_PROMPT_STRING);

			JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			namePanel.add(lblName);
			namePanel.add(txtName);

			this.setLayout(new GridLayout(2,1));
			this.add(lblMessage);
			this.add(namePanel);
		}

		/**
		 * This overrides Component.getName and setName, so the panel's component name is the text
		 * in the rename field.
		 */
		public String getName()
		{
			if(txtName != null) return txtName.getText();
			else return null;
		}

		public void setName(String name)
		{
			txtName.setText(name);
		}
	}




}//AGImportExportGlassPanel
