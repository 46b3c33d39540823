/*
 * Builds and drives the settings panel for a smart-orders node. The node can start with a
 * rebalancing algorithm, a round-robin algorithm, or a choice taken from a LIST input parameter.
 * The three sub-panels sit in one button group, so only one choice is active at a time. setData
 * copies the string entries of a SmartOrdersNodeData config map into the widgets. Listeners and
 * propogateSetting write widget changes back into that same map under fixed keys. Every listener
 * returns early while viewNode.blockListeners is set, and setData must run before any user event,
 * because the listeners dereference data.
 */
package com.rentazo.fa.view.algoGenetics.nodes;

import com.rentazo.fa.data.algoGenetics.AGInputParameter;
import com.rentazo.fa.data.algoGenetics.SmartOrdersNodeData;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.AlgoGeneticsLangBundle;
import com.rentazo.fa.view.HelpButton;
import com.rentazo.fa.view.NumberSpinner;
import com.rentazo.fa.view.ToggleButtonBorder;
import com.rentazo.fa.view.algoGenetics.AGIconCache;
import com.rentazo.resources.ResourceHandler;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jgraph.graph.DefaultGraphCell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.wonderly.awt.Packer;

public class SORConfigPanel extends JPanel
{

	/**
	 * Initial text of txtParamName. Elsewhere the leading character is dropped with substring(1)
	 * to get the input parameter name, so this default yields "SMART ORDER ALGO".
	 */
	private static final String DEFAULT_ALGO_PARAM = "$SMART ORDER ALGO"; //$NON-NLS-1$

	public static final Logger log = LoggerFactory.getLogger(SORConfigPanel.class);
	private static ResourceHandler stringBundle = Resource.getResource(AlgoGeneticsLangBundle.class);

	private static final String SECONDS = stringBundle.getString("AGSOR_Seconds"); //$NON-NLS-1$
	
	
	/**
	 * Used as the slider end labels and also passed as the two format arguments of
	 * helpRebalanceFactor.
	 */
	final String minRebalance = stringBundle.getString("AGSOR_MinRebalanceLabel"); //$NON-NLS-1$
	final String maxRebalance = stringBundle.getString("AGSOR_MaxRebalanceLabel"); //$NON-NLS-1$	

	/**
	 * Values stored under "startingAlgorithm" and matched in setData. They are the same literals
	 * as defaultChoices and the choices of the created LIST parameter, so all of these must change
	 * together.
	 */
	final String useRebalancing = "Rebalance"; //$NON-NLS-1$
	final String useRoundRobin = "Round-robin"; //$NON-NLS-1$

	final String helpRoundrobin = stringBundle.getString("AGSOR_HelpRoundRobin"); //$NON-NLS-1$
	final String helpRoundrobinThreshold = stringBundle.getString("AGSOR_HelpRoundRobinThreshold"); //$NON-NLS-1$
	final String helpRebalanceRebalance = stringBundle.getString("AGSOR_HelpRebalanceFlag"); //$NON-NLS-1$
	final String helpRebalanceInterval = stringBundle.getString("AGSOR_HelpRebalanceInterval"); //$NON-NLS-1$
	final String helpRebalanceFactor = MessageFormat.format(stringBundle.getString("AGSOR_HelpRebalanceFactor"), //$NON-NLS-1$
																minRebalance, maxRebalance);
	final String helpRoundrobinResweep = stringBundle.getString("AGSOR_HelpResweepFlag"); //$NON-NLS-1$
	final String helpRoundrobinResweepInterval = stringBundle.getString("AGSOR_HelpResweepInterval"); //$NON-NLS-1$
	final String helpRoundrobinIOCDelay = stringBundle.getString("AGSOR_HelpIOCInterval"); //$NON-NLS-1$
	final String helpParam = stringBundle.getString("AGSOR_HelpParam"); //$NON-NLS-1$

	private static final String IOC_SIMULATION_INTERVAL = stringBundle.getString("AGSOR_IOCInterval"); //$NON-NLS-1$
	private static final String RE_SWEEP_INTERVAL = stringBundle.getString("AGSOR_ResweepInterval"); //$NON-NLS-1$
	private static final String RE_SWEEP = stringBundle.getString("AGSOR_Resweep"); //$NON-NLS-1$
	
	private static final String HLP_REBALANCE_FLAG = stringBundle.getString("AGSOR_HelpRebalanceFlag"); //$NON-NLS-1$
	private static final String HLP_RB__FACTOR = stringBundle.getString("AGSOR_HelpTitleFactor"); //$NON-NLS-1$
	private static final String HLP_RB_INTERVAL = stringBundle.getString("AGSOR_HelpTitleRbInterval"); //$NON-NLS-1$

	private static final String RB_REBALANCE = stringBundle.getString("AGSOR_RbRebalance"); //$NON-NLS-1$
	private static final String FACTOR = stringBundle.getString("AGSOR_RbFactor"); //$NON-NLS-1$
	private static final String INTERVAL = stringBundle.getString("AGSOR_RbInterval"); //$NON-NLS-1$

	private static final String HLP_IOC_INTERVAL = stringBundle.getString("AGSOR_HelpTitleIOCInterval"); //$NON-NLS-1$
	private static final String HLP_RESWEEP_INTERVAL = stringBundle.getString("AGSOR_HelpTitleResweepInterval"); //$NON-NLS-1$
	private static final String HLP_RESWEEP_FLAG = stringBundle.getString("AGSOR_HelpTitleResweepFlag"); //$NON-NLS-1$
 
	private static final String PARAM_NAME = stringBundle.getString("AGSOR_ParamName"); //$NON-NLS-1$
	private static final String PARAM_DEFAULT = stringBundle.getString("AGSOR_ParamDefault"); //$NON-NLS-1$
	private static final String PARAM_ALGO_CHOICE = stringBundle.getString("AGSOR_ParamChoice"); //$NON-NLS-1$

	private static final String RB_ALGO = stringBundle.getString("AGSOR_RbAlgo"); //$NON-NLS-1$
	private static final String RR_ALGO = stringBundle.getString("AGSOR_RrAlgo"); //$NON-NLS-1$
 
	/**
	 * Owner of the config map that every listener writes into. It stays null until setData is
	 * called.
	 */
	SmartOrdersNodeData data;

	//Show list of algos checkbox
	//Special enable/disable behaviour so has to be custom defined..
	ToggleButtonBorder rbBtn;
	/**
	 * Selecting one of these deselects the others, because they share the ButtonGroup built in the
	 * constructor.
	 */
	ToggleButtonBorder rrBtn;
	ToggleButtonBorder pBtn;
	
	//Back pointer to view code
	AGViewNode viewNode;
	  
	//RB
	JLabel rbRebalanceLabel = new JLabel(RB_REBALANCE);
	JLabel rbIntervalLabel = new JLabel(INTERVAL);
	JLabel rbFactorLabel = new JLabel(FACTOR);

	JLabel rbSecondsLabel = new JLabel(SECONDS);	
	JLabel rbMinRebalanceLabel = new JLabel(minRebalance);	
	JLabel rbMaxRebalance1Label = new JLabel(maxRebalance);	

	JCheckBox rbRebalance = new JCheckBox();
	JTextField rbRebalanceParamText = new JTextField("", 8); //$NON-NLS-1$
	/**
	 * Default 60 seconds, range 30 to 120 in steps of 1.
	 */
	NumberSpinner rbInterval = new NumberSpinner(new SpinnerNumberModel(60, 30, 120, 1));
	/**
	 * Holds either the factor as a decimal string or a parameter reference. It is not
	 * user-editable, so it changes only through the slider, setData or the input dialog.
	 */
	JTextField rbFactor = new JTextField("50", 8); //$NON-NLS-1$
	/**
	 * Integer 0 to 100, mapped to a factor of 0.00 to 1.00 by dividing by 100.
	 */
	JSlider rbFactorSlider = new JSlider(0, 100, 50);

	/**
	 * Created in the constructor rather than at declaration, because they need the viewNode
	 * argument.
	 */
	InputButton rbRebalanceInputButton;
	InputButton rbIntervalInputButton;
	InputButton rbFactorInputButton;
	
	HelpButton rbRebalanceHelpButton = new HelpButton(HLP_REBALANCE_FLAG, helpRebalanceRebalance);
	HelpButton rbIntervalHelpButton = new HelpButton(HLP_RB_INTERVAL, helpRebalanceInterval);
	HelpButton rbFactorHelpButton = new HelpButton(HLP_RB__FACTOR, helpRebalanceFactor);

	//RR
	JLabel rrResweepLabel = new JLabel(RE_SWEEP);
	JLabel rrResweepIntervalLabel = new JLabel(RE_SWEEP_INTERVAL);	
	JLabel rrIOCIntervalLabel = new JLabel(IOC_SIMULATION_INTERVAL);
	JLabel rrSeconds1Label = new JLabel(SECONDS);	
	JLabel rrSeconds2Label = new JLabel(SECONDS);	

	JCheckBox rrResweep = new JCheckBox();
	JTextField rrResweepParamText = new JTextField("", 8); //$NON-NLS-1$
	/**
	 * Default 150 seconds, range 60 to 240.
	 */
	NumberSpinner rrResweepInterval = new NumberSpinner(new SpinnerNumberModel(150, 60, 240, 1));
	/**
	 * Default 15 seconds, range 2 to 120.
	 */
	NumberSpinner rrIOCInterval = new NumberSpinner(new SpinnerNumberModel(15, 2, 120, 1));

	InputButton rrResweepInputButton;
	InputButton rrResweepIntervalInputButton;
	InputButton rrIOCIntervalInputButton;
	
	HelpButton rrResweepHelpButton = new HelpButton(HLP_RESWEEP_FLAG, helpRoundrobinResweep);
	HelpButton rrResweepIntervalHelpButton = new HelpButton(HLP_RESWEEP_INTERVAL, helpRoundrobinResweepInterval);
	HelpButton rrIOCIntervalHelpButton = new HelpButton(HLP_IOC_INTERVAL, helpRoundrobinIOCDelay);
	
	//P
	String[] defaultChoices = new String[] {"Rebalance", "Round-robin"}; //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Shows the parameter reference currently chosen for the starting algorithm. Its text always
	 * includes the leading character that substring(1) strips.
	 */
	JTextField txtParamName = new JTextField(8);
	/**
	 * Items start as the two algorithm names. The accepted-dialog branch of propogateSetting can
	 * remove an item whose name matches an existing parameter.
	 */
	JComboBox cboParamDefault = new JComboBox(defaultChoices);

	AGInputParameter oldParam = null;
	
	/**
	 * Set from the input dialog's OK result just before propagation. Only the cboParamDefault
	 * branch of propogateSetting checks it.
	 */
	private boolean paramChangeAccepted;

	public SORConfigPanel(AGViewNode viewNode)
	{

		this.viewNode = viewNode;
		// Stacks the rebalance, round-robin and parameter sub-panels vertically.
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		//set component sizes
		((JSpinner.NumberEditor) rbInterval.getEditor()).getTextField().setColumns(8);
		((JSpinner.NumberEditor) rrResweepInterval.getEditor()).getTextField().setColumns(8);
		((JSpinner.NumberEditor) rrIOCInterval.getEditor()).getTextField().setColumns(8);
		
		rbRebalanceInputButton = new InputButton(rbRebalance, AGInputParameter.DataType.BOOLEAN, viewNode);
		rbIntervalInputButton = new InputButton(rbInterval, AGInputParameter.DataType.INTEGER, viewNode);
		rbFactorInputButton = new InputButton(rbFactor, AGInputParameter.DataType.DOUBLE, viewNode);

		rrResweepInputButton = new InputButton(rrResweep, AGInputParameter.DataType.BOOLEAN, viewNode);
		rrResweepIntervalInputButton = new InputButton(rrResweepInterval, AGInputParameter.DataType.INTEGER, viewNode);
		rrIOCIntervalInputButton = new InputButton(rrIOCInterval, AGInputParameter.DataType.INTEGER, viewNode);
		
		// The parameter text fields are read-only and borderless. They only display a reference
		// set by the dialog or setData.
		rbFactor.setEditable(false);
		rbRebalanceParamText.setEditable(false);
		rbRebalanceParamText.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		rrResweepParamText.setEditable(false);
		rrResweepParamText.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		txtParamName.setEditable(false);
		txtParamName.setText(DEFAULT_ALGO_PARAM);
		
		//Rebalance panel
		JPanel rbPanel = new JPanel();
		Packer rbPacker = new Packer(rbPanel);

		// Grid layout: column 0 holds labels, columns 1 to 3 hold the value widgets and units,
		// column 5 the input buttons and column 6 the help buttons. Later add calls inherit the
		// previous pack's column and anchor.
		rbPacker.pack(rbRebalanceLabel).gridx(0).gridy(0).east();
		rbPacker.add(rbIntervalLabel).gridy(1); 
		rbPacker.add(rbFactorLabel).gridy(2);

		rbPacker.pack(rbRebalance).gridx(1).gridy(0).west();
		rbPacker.add(rbRebalanceParamText).gridx(2).gridw(2).fillx();  
		rbPacker.pack(rbInterval).gridx(1).gridy(1).gridw(2).west(); 
		rbPacker.add(rbFactor).gridy(2);
		// The slider spans three columns on row 3, and row 4 puts the min and max labels under its
		// two ends.
		rbPacker.add(rbFactorSlider).gridy(3).gridw(3).fillx();

		rbPacker.pack(rbSecondsLabel).gridx(3).gridy(1).west().fillx();
		rbPacker.pack(rbMinRebalanceLabel).gridx(1).gridy(4).gridw(2).west();
		rbPacker.add(rbMaxRebalance1Label).gridx(3).gridw(1).east(); 
		
		rbPacker.pack(rbRebalanceInputButton).gridx(5).gridy(0).east();
		rbPacker.add(rbIntervalInputButton).gridy(1);
		rbPacker.add(rbFactorInputButton).gridy(2);

		rbPacker.pack(rbRebalanceHelpButton).gridx(6).gridy(0).east();
		rbPacker.add(rbIntervalHelpButton).gridy(1);
		rbPacker.add(rbFactorHelpButton).gridy(2);

		//RoundRobin panel
		JPanel rrPanel = new JPanel();
		Packer rrPacker = new Packer(rrPanel);
 
		rrPacker.pack(rrResweepLabel).gridx(0).gridy(0).east(); 
		rrPacker.add(rrResweepIntervalLabel).gridy(1);
		rrPacker.add(rrIOCIntervalLabel).gridy(2);

		rrPacker.pack(rrResweep).gridx(1).gridy(0).west(); 
		rrPacker.add(rrResweepParamText).gridx(2).gridw(2).fillx(); 

		rrPacker.pack(rrResweepInterval).gridx(1).gridy(1).gridw(2).west();
		rrPacker.add(rrIOCInterval).gridy(2);
		rrPacker.pack(rrSeconds1Label).gridx(3).gridy(1).west().fillx();
		rrPacker.add(rrSeconds2Label).gridy(2);

		rrPacker.pack(rrResweepInputButton).gridx(5).gridy(0);
		rrPacker.add(rrResweepIntervalInputButton).gridy(1);
		rrPacker.add(rrIOCIntervalInputButton).gridy(2);
		
		rrPacker.pack(rrResweepHelpButton).gridx(6).gridy(0);
		rrPacker.add(rrResweepIntervalHelpButton).gridy(1);
		rrPacker.add(rrIOCIntervalHelpButton).gridy(2);
		
		//Special panel
		JPanel pPanel = new JPanel();
		Packer pPacker = new Packer(pPanel);
 
		pPacker.pack(new JLabel(PARAM_NAME)).gridx(0).gridy(0).east();
		pPacker.add(new JLabel(PARAM_DEFAULT)).gridy(1);

		pPacker.pack(txtParamName).gridx(1).gridy(0).west().fillx();
		pPacker.add(cboParamDefault).gridy(1);		
		// Blank label that spaces the name field away from the button columns.
		pPacker.pack(new JLabel("    ")).gridx(2).gridy(0).west();  //$NON-NLS-1$

		// This input button is not kept in a field, so the enable methods never touch it.
		pPacker.pack(new InputButton(cboParamDefault, AGInputParameter.DataType.LIST, viewNode)).gridx(5).gridy(0);
		pPacker.pack(new HelpButton(PARAM_ALGO_CHOICE, helpParam)).gridx(6).gridy(0);

		//Choice of algos
		ButtonGroup bg = new ButtonGroup();
		
		rbBtn = new ToggleButtonBorder(RB_ALGO, rbPanel, bg, false);
		rrBtn = new ToggleButtonBorder(RR_ALGO, rrPanel, bg, false);
		pBtn = new ToggleButtonBorder(PARAM_ALGO_CHOICE, pPanel, bg);
		// Selected before addListeners runs, so this initial choice reaches no listener while data
		// is still null.
		rbBtn.setSelected(true);
		
		add(rbPanel);
		add(rrPanel);
		add(pPanel);
		// Must come after all widgets are placed and the initial selection is set.
		addListeners();
	}

	private void addListeners()
	{
		rbRebalance.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					if (viewNode.blockListeners)
						return;
					// Clears any parameter reference held in KEY, so a user click stores a plain
					// true or false instead of the reference.
					rbRebalance.putClientProperty("KEY", null); //$NON-NLS-1$
					propogateSetting(rbRebalance);
				}
			});
		rbInterval.addChangeListener(new ChangeListener()
			{
				public void stateChanged(ChangeEvent evt)
				{
					if (viewNode.blockListeners)
						return;				
					propogateSetting(rbInterval);
				}
			});
		rbFactorSlider.addChangeListener(new ChangeListener()
			{
				public void stateChanged(ChangeEvent evt)
				{
					if (viewNode.blockListeners)
						return;				
					// A user drag discards any parameter reference, and propogateSetting then
					// stores the slider's value divided by 100.
					rbFactorSlider.putClientProperty("KEY", null); //$NON-NLS-1$
					String v = propogateSetting(rbFactorSlider);
					// Shows the stored value, e.g. slider 25 gives "0.25".
					rbFactor.setText(v);
				}
			});
		rrResweep.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					if (viewNode.blockListeners)
						return;				
					rrResweep.putClientProperty("KEY", null); //$NON-NLS-1$
					propogateSetting(rrResweep);
				}
			});
		rrResweepInterval.addChangeListener(new ChangeListener()
			{
				public void stateChanged(ChangeEvent evt)
				{
					if (viewNode.blockListeners)
						return;				
					propogateSetting(rrResweepInterval);
				}
			});
		rrIOCInterval.addChangeListener(new ChangeListener()
			{
				public void stateChanged(ChangeEvent evt)
				{
					if (viewNode.blockListeners)
						return;				
					propogateSetting(rrIOCInterval);
				}
			});
		rbBtn.addItemListener(new ItemListener()
			{
				public void itemStateChanged(ItemEvent evt)
				{
					if (viewNode.blockListeners)
						return;				
					// Also runs on deselection, when only the enabled state is recomputed. The
					// rebalance controls stay enabled if the parameter choice is the selected one.
					if (rbBtn.isSelected())
					{
						data.getConfigParams().put("startingAlgorithm", useRebalancing); //$NON-NLS-1$
					}
					enableRebalanceAlgo(rbBtn.isSelected() || pBtn.isSelected());
				}
			});
		rrBtn.addItemListener(new ItemListener()
			{
				public void itemStateChanged(ItemEvent evt)
				{
					if (viewNode.blockListeners)
						return;				
					if (rrBtn.isSelected())
					{
						data.getConfigParams().put("startingAlgorithm", useRoundRobin); //$NON-NLS-1$
					}
					enableRoundRobinAlgo(rrBtn.isSelected() || pBtn.isSelected());
				}
			});
		pBtn.addItemListener(new ItemListener()
			{
				public void itemStateChanged(ItemEvent evt)
				{
					if (viewNode.blockListeners)
						return;				
					// With a parameterised start, either algorithm may run, so both panels are
					// enabled.
					if (pBtn.isSelected())
					{
						enableRebalanceAlgo(true);
						enableRoundRobinAlgo(true);

						// The parameter may already exist, for example from another node using the
						// same name, so it is looked up before creating.
						AGInputParameter param = findInputParameter();
						//Don't create twice
						if (param == null)
						{
							param = new AGInputParameter();
							// Name without the leading character. Both choices start selected, and
							// the default comes from the combo on the next step.
							param.setName(txtParamName.getText().substring(1));
							param.setDataType(AGInputParameter.DataType.LIST);
							param.setChoices(new ArrayList<String>());
							param.setSelections(new ArrayList<Boolean>());
							param.getChoices().add("Rebalance"); //$NON-NLS-1$
							param.getSelections().add(Boolean.TRUE);
							param.getChoices().add("Round-robin"); //$NON-NLS-1$
							param.getSelections().add(Boolean.TRUE);
							viewNode.getInputParameters().add(param);
						}
						param.setDefaultValue(cboParamDefault.getSelectedItem().toString());
						// Stores the full reference text, leading character included, which
						// setData later recognises through isInputParameterReference.
						data.getConfigParams().put("startingAlgorithm", txtParamName.getText()); //$NON-NLS-1$
					}
					else
					{
						enableRebalanceAlgo(false);
						enableRoundRobinAlgo(false);
						//Have to check we're really getting rid of that parameter...
						if (DEFAULT_ALGO_PARAM.equals(txtParamName.getText()))
						{
							removeIfNoOtherReferences(txtParamName.getText().substring(1));
						}
					}
				}
			});

		cboParamDefault.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt)
				{
					if (viewNode.blockListeners)
						return;				
					// Keeps the parameter's default in step with the combo. Nothing happens if no
					// parameter matches txtParamName.
					AGInputParameter param = findInputParameter();
					if (param != null) {
						param.setDefaultValue(cboParamDefault.getSelectedItem().toString());
					}
				}
			});
	}

	/**
	 * The flag row follows b. The interval and factor rows are enabled only if b is true and the
	 * rebalance box is ticked, so b = true with the box unticked leaves them disabled.
	 */
	private void enableRebalanceAlgo(boolean b)
	{
		rbRebalanceLabel.setEnabled(b);
		rbRebalance.setEnabled(b);
		rbRebalanceParamText.setEnabled(b);
		rbRebalanceInputButton.setEnabled(b);
		rbRebalanceHelpButton.setEnabled(b);

		enableRebalanceComponents(b && rbRebalance.isSelected());
	}

	private void enableRebalanceComponents(boolean b)
	{
		rbIntervalLabel.setEnabled(b);
		rbInterval.setEnabled(b);
		rbSecondsLabel.setEnabled(b);
		rbIntervalInputButton.setEnabled(b);
		rbIntervalHelpButton.setEnabled(b);
		rbFactorLabel.setEnabled(b);
		rbFactor.setEnabled(b);
		rbFactorInputButton.setEnabled(b);
		rbFactorHelpButton.setEnabled(b);		
		rbFactorSlider.setEnabled(b);		
		rbMinRebalanceLabel.setEnabled(b);
		rbMaxRebalance1Label.setEnabled(b);
	}

	/**
	 * Same two-level rule for round-robin: the resweep detail rows need both b and a ticked
	 * resweep box.
	 */
	private void enableRoundRobinAlgo(boolean b)
	{
		rrResweepLabel.setEnabled(b);
		rrResweep.setEnabled(b);
		rrResweepParamText.setEnabled(b);
		rrResweepInputButton.setEnabled(b);
		rrResweepHelpButton.setEnabled(b);
		enableResweepComponents(b && rrResweep.isSelected());
	}

	private void enableResweepComponents(boolean b)
	{
		rrResweepIntervalLabel.setEnabled(b);
		rrResweepInterval.setEnabled(b);
		rrSeconds1Label.setEnabled(b);
		rrResweepIntervalInputButton.setEnabled(b);
		rrResweepIntervalHelpButton.setEnabled(b);

		rrIOCIntervalLabel.setEnabled(b);
		rrIOCInterval.setEnabled(b);
		rrSeconds2Label.setEnabled(b);
		rrIOCIntervalInputButton.setEnabled(b);
		rrIOCIntervalHelpButton.setEnabled(b);
	}

	/**
	 * Picks the branch by component identity and writes that component's value into the config
	 * map. It returns the stored string, or "" when no branch applies, such as the combo branch
	 * when the dialog was cancelled.
	 */
	private String propogateSetting(JComponent comp)
	{
		String value = ""; //$NON-NLS-1$
		if (comp.equals(rbRebalance))
		{
			Object paramSetting = rbRebalance.getClientProperty("KEY"); //$NON-NLS-1$
			if (paramSetting != null)
			{
				value = paramSetting.toString();
				rbRebalanceParamText.setText(value);
			}
			else
			{
				rbRebalanceParamText.setText(""); //$NON-NLS-1$
				value = Boolean.toString(rbRebalance.isSelected());
			}
			// The flag changed, so the detail rows are re-enabled or disabled to match.
			data.getConfigParams().put("rebalanceOrders", value); //$NON-NLS-1$
			enableRebalanceAlgo(rbBtn.isSelected() || pBtn.isSelected());
		}
		else if (comp.equals(rbInterval))
		{	
			value = SmartOrdersNode.getSpinnerData(rbInterval);		
			data.getConfigParams().put("rebalancePeriod", value); //$NON-NLS-1$
		}
		else if (comp.equals(rbFactor))
		{
			// Reached from the factor's input button. The slider reset does not overwrite the
			// stored value, because InputButton holds blockListeners set during this call.
			value = rbFactor.getText();
			data.getConfigParams().put("rebalanceFactor", value);			 //$NON-NLS-1$
			rbFactorSlider.setValue(50);
		}
		else if (comp.equals(rbFactorSlider))
		{
			Object paramSetting = rbFactorSlider.getClientProperty("KEY"); //$NON-NLS-1$
			if (paramSetting != null)
			{
				value = paramSetting.toString();
				rbFactor.setText(value);
			}
			else
			{
				rbFactor.setText(""); //$NON-NLS-1$
				// Example: slider 37 gives 37 / 100 = "0.37". Dividing by 100 always terminates,
				// so BigDecimal.divide cannot throw here.
				value = new BigDecimal(rbFactorSlider.getValue()).divide(new BigDecimal(100)).toPlainString();
			}
			data.getConfigParams().put("rebalanceFactor", value);			 //$NON-NLS-1$
		}
		else if (comp.equals(rrResweep))
		{
			Object paramSetting = rrResweep.getClientProperty("KEY"); //$NON-NLS-1$
			if (paramSetting != null)
			{
				value = paramSetting.toString();
				rrResweepParamText.setText(value);
			}
			else
			{
				rrResweepParamText.setText(""); //$NON-NLS-1$
				value = Boolean.toString(rrResweep.isSelected());
			}
			data.getConfigParams().put("roundRobinResweepFlag", value);			 //$NON-NLS-1$
			enableRoundRobinAlgo(rrBtn.isSelected() || pBtn.isSelected());
		}
		else if (comp.equals(rrResweepInterval))
		{
			value = SmartOrdersNode.getSpinnerData(rrResweepInterval);		
			data.getConfigParams().put("roundRobinResweepPeriod", value); //$NON-NLS-1$
		}
		else if (comp.equals(rrIOCInterval))
		{	
			value = SmartOrdersNode.getSpinnerData(rrIOCInterval);		
			data.getConfigParams().put("iocSimulationDelay", value); //$NON-NLS-1$
		}
		else if (comp.equals(cboParamDefault) && paramChangeAccepted)
		{
			String pName = cboParamDefault.getSelectedItem().toString();
			
			//Drop the old default parameter if nothing else references it.
			String oldName = txtParamName.getText();
			// This check must run before txtParamName is overwritten, because
			// removeIfNoOtherReferences finds the parameter through the field's current text.
			if (!pName.equals(oldName)) 
			{
				if (DEFAULT_ALGO_PARAM.equals(oldName))
				{
					removeIfNoOtherReferences(oldName.substring(1));
				}
			}
			txtParamName.setText(pName);
		
			// The lookup now uses the new name. If a parameter with that name exists, its name
			// leaves the combo and the combo shows that parameter's default instead.
			AGInputParameter p = findInputParameter();
			if (p != null)
			{
				//remove the parameter name from the dropdown and show its default
				cboParamDefault.removeItem(pName);
				cboParamDefault.setSelectedItem(p.getDefaultValue());
 			}
			data.getConfigParams().put("startingAlgorithm", pName); //$NON-NLS-1$
		}
		return value;
	}

	/**
	 * Applies each config entry to its widget in the map's own iteration order. Unknown keys are
	 * logged and skipped.
	 */
	public void setData(SmartOrdersNodeData data)
	{
		this.data = data;
		for (String key : data.getConfigParams().keySet())
		{
			String value = data.getConfigParams().get(key);
			if (key.equals("rebalanceOrders")) //$NON-NLS-1$
			{
				// A reference is only displayed, and the checkbox keeps its current state.
				if (AGInputParameter.isInputParameterReference(value))
				{
					rbRebalanceParamText.setText(value);
				}
				else
				{
					rbRebalance.setSelected(Boolean.parseBoolean(value));
					enableRebalanceAlgo(rbBtn.isSelected() || pBtn.isSelected());
				}
			}
			else if (key.equals("rebalancePeriod")) //$NON-NLS-1$
			{
				SmartOrdersNode.setSpinnerData(rbInterval, value);
			}
			else if (key.equals("rebalanceFactor")) //$NON-NLS-1$
			{
				if (AGInputParameter.isInputParameterReference(value))
				{
					rbFactor.setText(value);
				}
				else
				{
					// Example: "0.375" shows as "0.375" and moves the slider to 37, because
					// intValue truncates 37.5.
					BigDecimal storedValue = BigDecimal.valueOf(Double.parseDouble(value));
					rbFactor.setText(storedValue.toPlainString());
					rbFactorSlider.setValue(storedValue.multiply(new BigDecimal(100)).intValue());
				}
			}
			else if (key.equals("roundRobinResweepFlag")) //$NON-NLS-1$
			{
				if (AGInputParameter.isInputParameterReference(value))
				{
					rrResweepParamText.setText(value);
				}
				else
				{
					rrResweep.setSelected(Boolean.parseBoolean(value));
					enableRoundRobinAlgo(rrBtn.isSelected() || pBtn.isSelected());
				}				
			}
			else if (key.equals("roundRobinResweepPeriod")) //$NON-NLS-1$
			{
				SmartOrdersNode.setSpinnerData(rrResweepInterval, value);
			}
			else if (key.equals("iocSimulationDelay")) //$NON-NLS-1$
			{
				SmartOrdersNode.setSpinnerData(rrIOCInterval, value);
			}
			else if (key.equals("startingAlgorithm")) //$NON-NLS-1$
			{
				// Each algorithm branch enables the matching panels before selecting its toggle.
				// The parameter branch also shows the parameter's stored default when one is
				// found.
				if (value.equals(useRebalancing))
				{
					enableRebalanceAlgo(true);
					enableRoundRobinAlgo(false);
					rbBtn.setSelected(true);
				}
				else if (value.equals(useRoundRobin))
				{
					enableRebalanceAlgo(false);
					enableRoundRobinAlgo(true);
					rrBtn.setSelected(true);
				}
				else if (AGInputParameter.isInputParameterReference(value))
				{
					pBtn.setSelected(true);
					enableRebalanceAlgo(true);
					enableRoundRobinAlgo(true);
					txtParamName.setText(value);
					AGInputParameter param = findInputParameter();
					if (param != null)
					{
						cboParamDefault.setSelectedItem(param.getDefaultValue());
					}
				}
				else
				{
					log.error("Unsupported choice for starting algo: " + value +", ignored."); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			else
			{
				log.error("Parameter: " + key + " not supported, ignored."); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/**
	 * Linear search of the view node's parameter list for the name in txtParamName, minus its
	 * first character. It returns the first match, or null if the list is null or nothing matches.
	 */
	private AGInputParameter findInputParameter()
	{
	//Find the param we're setting in the viewnode list
		if (viewNode.getInputParameters() == null)
			return null;
		String textField = txtParamName.getText().substring(1);
		AGInputParameter param = null;
		for (AGInputParameter p : viewNode.getInputParameters())
		{
			if (p.getName().equals(textField)) 
			{
				param = p;
				break;
			}
		}
		return param;
	}

	/**
	 * Walks every DefaultGraphCell in the diagram and treats a selected parameter choice with this
	 * name on any smart-orders panel, this one included, as a reference. Removal goes through
	 * findInputParameter, so it drops the parameter named by this panel's current txtParamName
	 * text.
	 */
	private void removeIfNoOtherReferences(String paramName)
	{
		boolean found = false;
		Object[] vertexObjects =
				viewNode.getVertexObject()
						.getDiagramPanel()
						.getGraph()
						.getGraphLayoutCache()
						.getCells(false, true, false, false);
		for (Object object : vertexObjects)
		{
			if (object instanceof DefaultGraphCell)
			{
				AGVertexObject vertex = (AGVertexObject) ((DefaultGraphCell) object).getUserObject();
				if (vertex.getFirstNode() instanceof SmartOrdersNode)
				{
					SmartOrdersNode sorNode = (SmartOrdersNode) vertex.getFirstNode();
					
					if (sorNode.configPanel.pBtn.isSelected() && 
						sorNode.configPanel.txtParamName.getText().substring(1).equals(paramName))
					{
						found = true;
						break;
					}
				}
			}
		}
		
		if (!found) 
		{
			AGInputParameter param = findInputParameter();
			if (param != null)
			{
				viewNode.getInputParameters().remove(param);
			}
		}
	}

	/**
	 * Button with a 12x12 bolt icon that opens an InputtableFieldDialog for one wrapped component.
	 * It then propagates that component's value into the config map.
	 */
	@SuppressWarnings("serial")
	class InputButton extends JButton
	{

		private final InputtableField iField;
		/**
		 * Fixed at 16x16 by getPreferredSize, so the grid does not size the button from its icon
		 * and insets.
		 */
		private final Dimension prefSize = new Dimension(16, 16);

		public InputButton(JComponent comp, AGInputParameter.DataType dType, AGViewNode viewNode)
		{
			super(AGIconCache.getSizedIcon("glbolt.png", 12, 12)); //$NON-NLS-1$ 
			iField = new InputtableField(comp, dType, viewNode);
			addActionListener(new ActionListener()
				{

					public void actionPerformed(ActionEvent evt)
					{
						// Listeners are suppressed while the dialog runs and while its result is
						// propagated, so the widget updates made along the way do not re-enter
						// propogateSetting.
						SORConfigPanel.this.viewNode.blockListeners = true;
						Frame frame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, InputButton.this);
						InputtableFieldDialog dialog = new InputtableFieldDialog(frame, iField);
						dialog.setLocationRelativeTo(InputButton.this);
						dialog.setVisible(true);

						// Records whether OK was pressed, for the combo branch of
						// propogateSetting.
						paramChangeAccepted = dialog.okButtonPressed();
						propogateSetting(iField.getComponent());
						SORConfigPanel.this.viewNode.blockListeners = false;
					}
				});
		}

		@Override
		public Dimension getPreferredSize()
		{
			return prefSize;
		}
	}
}
