/*
 * Panel for choosing and editing a chart's studies. Two toggle buttons pick which of the chart's
 * two symbols is being set up, a tree of available studies sits beside a StudySetupTree of chosen
 * studies, and a parameters button opens a StudySetupDialog for the selected study. The panel
 * listens to its own controls: tree selection re-checks whether the parameters button is enabled,
 * the toggle buttons switch the setup tree between index 0 and 1, and a double-click in the setup
 * tree acts like pressing the parameters button.
 */
package com.rentazo.fa.view.chart;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.chart.StudyCollectionData;
import com.rentazo.fa.data.chart.StudyInfoData;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.ioi.connection.OEConnectionListener;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.connection.OEAuthenticationHelper;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

public class StudiesSetupPanel extends JPanel implements TreeSelectionListener, ActionListener, MouseListener
{
	/**
	 * Must stay above the label strings, since static fields initialise in the order written.
	 */
	protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler(IdeaLinkBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier()); 
	protected static final String TITLE = theStringBundle.getString("SSP_Title");
	protected static final String ADD_STUDY = theStringBundle.getString("SSP_AddStudy");
	protected static final String REMOVE_STUDY = theStringBundle.getString("SSP_RemoveStudy");
	protected static final String MOVEUP_STUDY = theStringBundle.getString("SSP_MoveStudyUp");
	protected static final String MOVEDOWN_STUDY = theStringBundle.getString("SSP_MoveStudyDown");
	protected static final String STUDY_PARAMATERS = theStringBundle.getString("SSP_StudyParameters");
	protected static final String SYM1_STRING = theStringBundle.getString("SSP_Sym1String");
	protected static final String SYM2_STRING = theStringBundle.getString("SSP_Sym2String");
	/**
	 * Commands for the two toggle buttons; the parameters button keeps its label as its command.
	 */
	protected static final String BUTTON1_COMMAND = "button1";
	protected static final String BUTTON2_COMMAND = "button2";
	/**
	 * Holds a single space until addComponents sets the symbol's display string, and keeps it when
	 * there is no symbol data.
	 */
	protected JToggleButton symbol1Button = new JToggleButton(" ");
	protected JToggleButton symbol2Button = new JToggleButton(" ");
	protected JButton addStudy = new JButton(ADD_STUDY);
	protected JButton removeStudy = new JButton(REMOVE_STUDY);
	protected JButton moveStudyUp = new JButton(MOVEUP_STUDY);
	protected JButton moveStudyDown = new JButton(MOVEDOWN_STUDY);
	protected JButton studyParametersButton = new JButton(STUDY_PARAMATERS);
	/**
	 * Built in addComponents from chartOptions, so it is null until then.
	 */
	protected StudySetupTree selectedStudies;
	protected StudyListTree availableStudies = new StudyListTree();
	protected ChartOptions chartOptions;

	/**
	 * addComponents must run first: adjustButtons reads selectedStudies, which is only created
	 * there.
	 */
	public StudiesSetupPanel(ChartOptions chartOptions) {
		this.chartOptions = chartOptions;
		addComponents();
		adjustButtons();
	}

	protected void addComponents() {
		SymbolData[] symbolDatas = chartOptions.getSymbolDatas();

		JPanel symbolButtonPanel = new JPanel();
		symbolButtonPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		BoxLayout symbolButtonLayout = new BoxLayout(symbolButtonPanel, BoxLayout.X_AXIS);
		
		JPanel symbol1Panel = new JPanel(new BorderLayout());
		JLabel sym1Label = new JLabel(SYM1_STRING);
		symbol1Panel.add(sym1Label, BorderLayout.NORTH);
		symbol1Panel.add(symbol1Button, BorderLayout.CENTER);
		// Capping the maximum at the preferred size keeps BoxLayout from stretching the panel; the
		// glue on both sides then centres the pair.
		symbol1Panel.setMaximumSize(symbol1Panel.getPreferredSize());
		// default settings
		symbol1Button.setSelected(true);
		// A null array or a null first entry leaves the placeholder text.
		if(null != symbolDatas && null != symbolDatas[0])
			symbol1Button.setText(getDisplayString(symbolDatas[0]));

		JPanel symbol2Panel = new JPanel(new BorderLayout());
		JLabel sym2Label = new JLabel(SYM2_STRING);
		symbol2Panel.add(sym2Label, BorderLayout.NORTH);
		symbol2Panel.add(symbol2Button, BorderLayout.CENTER);
		symbol2Panel.setMaximumSize(symbol2Panel.getPreferredSize());

		symbolButtonPanel.setLayout(symbolButtonLayout);
		symbolButtonPanel.add(Box.createHorizontalGlue());
		symbolButtonPanel.add(symbol1Panel);
		symbolButtonPanel.add(Box.createHorizontalStrut(10));
		symbolButtonPanel.add(symbol2Panel);
		symbolButtonPanel.add(Box.createHorizontalGlue());

		// The group makes the toggles exclusive, so with symbol 1 preselected exactly one symbol
		// is active at a time.
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(symbol1Button);
		buttonGroup.add(symbol2Button);
		symbol1Button.setActionCommand(BUTTON1_COMMAND);
		symbol2Button.setActionCommand(BUTTON2_COMMAND);
		symbol1Button.addActionListener(this);
		symbol2Button.addActionListener(this);
		
		// Index 1 labels the second button, as index 0 labelled the first.
		if(null != symbolDatas && null != symbolDatas[1])
			symbol2Button.setText(getDisplayString(symbolDatas[1]));
		
/////////////////////////////////////////////////////////////////////////////////

		JPanel buttonGridPanel = new JPanel(new GridLayout(4, 1, 5, 5));
		JPanel buttonPanel = new JPanel();
		BoxLayout buttonLayout = new BoxLayout(buttonPanel, BoxLayout.Y_AXIS);
		buttonPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		buttonPanel.setLayout(buttonLayout);
		buttonGridPanel.add(addStudy);
		buttonGridPanel.add(removeStudy);
		buttonGridPanel.add(moveStudyUp);
		buttonGridPanel.add(moveStudyDown);
		buttonGridPanel.setMaximumSize(buttonGridPanel.getPreferredSize());
		buttonPanel.add(Box.createVerticalGlue());
		buttonPanel.add(buttonGridPanel);
		buttonPanel.add(Box.createVerticalGlue());

		JPanel availableStudyTreePanel = new JPanel(new BorderLayout());
		availableStudyTreePanel.add(availableStudies);

		JPanel selectedStudyTreePanel = new JPanel(new BorderLayout());
		// The setup tree is built from the same chartOptions as the symbol labels.
		selectedStudies = new StudySetupTree(chartOptions);
		selectedStudyTreePanel.add(selectedStudies, BorderLayout.CENTER);
		
		JPanel editStudyButtonPanel = new JPanel();
		BoxLayout editStudyButtonLayout = new BoxLayout(editStudyButtonPanel, BoxLayout.X_AXIS);
		// Capped like the symbol panels so the glue can centre the button.
		studyParametersButton.setMaximumSize(studyParametersButton.getPreferredSize());
		studyParametersButton.addActionListener(this);
		editStudyButtonPanel.add(Box.createHorizontalGlue());
		editStudyButtonPanel.add(studyParametersButton);
		editStudyButtonPanel.add(Box.createHorizontalGlue());

		// Only the setup tree is observed; selection in the available tree does not change the
		// buttons.
		selectedStudies.addTreeSelectionListener(this);
		selectedStudies.addMouseListener(this);
		selectedStudyTreePanel.add(editStudyButtonPanel, BorderLayout.SOUTH);
		
		JPanel allStudyPanel = new JPanel(new BorderLayout());
		allStudyPanel.add(availableStudyTreePanel, BorderLayout.WEST);
		allStudyPanel.add(selectedStudyTreePanel, BorderLayout.EAST);
		
		JPanel paneSetupParentPanel = new JPanel(new BorderLayout());
		paneSetupParentPanel.setBorder(ViewDefaults.getTitleBorder(""));
		
		JPanel paneSetupPanel = new JPanel(new BorderLayout());
		paneSetupPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		paneSetupPanel.add(allStudyPanel, BorderLayout.CENTER);
		paneSetupParentPanel.add(paneSetupPanel, BorderLayout.CENTER);
		
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(symbolButtonPanel, BorderLayout.NORTH);
		mainPanel.add(paneSetupParentPanel, BorderLayout.CENTER);
		
		this.setLayout(new BorderLayout());
		this.add(mainPanel, BorderLayout.CENTER);
		this.setBorder(new EmptyBorder(10, 10, 10, 10));
		
		// Called once all child panels are in place, with the dialog font.
		View.changeFontStatic(this, LAFSettings.getDialogFont());
		
		doLayout();
	}
	
	protected String getDisplayString(SymbolData inSymbol)
	{
	    // A null symbol yields an empty string; a non-null symbol is expected to carry symbology
	    // info.
	    String returnString = "";
		if (inSymbol != null)
		{
			SymbologyInfo symbologyInfo = inSymbol.getSymbologyInfo();
			returnString = symbologyInfo.getDisplayString();
		}
		return returnString;
	}

	public void valueChanged(TreeSelectionEvent e)
	{
		adjustButtons();
	}

	protected void adjustButtons()
	{
		// With no selected study the button stays disabled; otherwise it is enabled only if the
		// study has parameters or colors.
		StudyInfoData study = selectedStudies.getSelectedStudy();
		
		boolean enabled = false;
		if(study != null)
		{
			enabled = study.hasParametersOrColors();
		}
		
		studyParametersButton.setEnabled(enabled);
	}

	protected void doEditSelectedStudy()
	{
		StudyInfoData study = selectedStudies.getSelectedStudy();
		if(study != null)
		{
			// The dialog is owned by the panel's parent dialog.
			StudySetupDialog studySetupDialog = new StudySetupDialog(View.getParentDialog(this), true, study);
			// The study is updated only when the dialog reports OK; otherwise it is left
			// unchanged.
			if(studySetupDialog.getOkButtonClicked())
			{
				studySetupDialog.setNewStudyInfo(study);
			}
		}
	}
		
	public void actionPerformed(ActionEvent e)
	{
		String command = e.getActionCommand();
		
		// Matching the label covers both a real press and the doClick from a double-click.
		if( STUDY_PARAMATERS.equals(command) )
		{
			doEditSelectedStudy();
		}
		else if( BUTTON1_COMMAND.equals(command) )
		{
			// Tree index 0 and 1 correspond to symbolDatas[0] and [1] shown on the buttons.
			selectedStudies.showTree(0);
		}
		else if( BUTTON2_COMMAND.equals(command) )
		{
			selectedStudies.showTree(1);
		}
	}
	
	
	protected void doDoubleClick()
	{
		// Checking the enabled state keeps a double-click from editing a study that has no
		// parameters or colors.
		if(studyParametersButton.isEnabled())
		{
			// doClick fires actionPerformed with the button's label as command, reusing the edit
			// path.
			studyParametersButton.doClick();
		}
	}
	
	public void mouseClicked(MouseEvent e)
	{
		int clickCount = e.getClickCount();
		// Counts above one trigger the edit, so a triple click, reporting counts 2 and then 3,
		// reaches doDoubleClick twice.
		if(clickCount > 1)
		{
			doDoubleClick();
		}
	}
	
	/**
	 * The remaining mouse callbacks are empty because only clicks matter here.
	 */
	public void mousePressed(MouseEvent e)
	{
	}
	public void mouseReleased(MouseEvent e)
	{
	}
	public void mouseEntered(MouseEvent e)
	{
	}
	public void mouseExited(MouseEvent e)
	{
	}
	
	public List<StudyCollectionData[]> getStudyCollectionDataVector()
	{
		// Returns the setup tree's list as it is.
		return selectedStudies.getStudyCollectionDataList();
	}
	
	////////////////////////////////////////////////////////////////////////////////
	/////////////			for testing									/////////////
	////////////////////////////////////////////////////////////////////////////////
	
	public static void main(String[] args)
	{
		// Stand-alone harness: logs in a user and makes it the master user, which code reading
		// UserData.getMasterUser relies on.
		final UserData loginUserData = new UserData(new CryptStore("<test-credential>"), new CryptStore("<test-credential>"), "examplefirm", "testenv", 5600 );
		loginUserData.login();
		UserData.setMasterUser(loginUserData);
		
		final OEAuthenticationHelper helper = OEAuthenticationHelper.getInstance();
		// The frame is only built if the connection succeeds, and then only after user info
		// arrives.
		if ( helper.doSimpleConnection("trading-server.example", 9798, new CryptStore("<test-credential>"), new CryptStore("<test-credential>")) )
		{
			helper.startConnection(new OEConnectionListener() {
				
				public void userInfoReceived(OEMessage message)
				{
					// The Swing components are created on the event dispatch thread.
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run() 
						{
							try
							{
								// A failure here is ignored and the current look and feel stays in
								// use.
								UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
							}
							catch (Exception e)
							{
								
							}
							
							JFrame frame = new JFrame();
							frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
							frame.getContentPane().setLayout(new BorderLayout());
							frame.setSize(600, 500);
							ChartOptions chartOptions = new ChartOptions();
							StudiesSetupPanel studiesSetupPanel = new StudiesSetupPanel(chartOptions);
							frame.getContentPane().add(studiesSetupPanel, BorderLayout.CENTER);
							frame.setVisible(true);
						}
					});
				}
				
				// The other connection callbacks do nothing in this harness.
				public void serviceUpdate(OEMessage message)
				{
					
				}
				
				public void connectionOpened(String serverConnectionName)
				{
					
				}
				
				public void connectionExists(String serverConnectionName)
				{
					
				}
				
				public void connectionClosed()
				{
					
				}
			});
		}
	}
}
