/*
 * Edits one element of the rule tree owned by a COStrategyBuilderPanelV2. setObject loads a
 * strategy, trigger, action or String node into one of three CardLayout forms and sets which type
 * and conjunction buttons are enabled. The Save button copies the shown form's fields back into
 * that element and passes it to panel.nodeChanged. The field se holds the element being edited and
 * is shared by setObject, the Save listener and LogicAction. A conjunction click changes se at
 * once, without Save, while type clicks only switch the visible card.
 */
package com.rentazo.fa.view.cos;

import com.rentazo.fa.data.cos.COSAction;
import com.rentazo.fa.data.cos.COSModel;
import com.rentazo.fa.data.cos.COSTrigger;
import com.rentazo.fa.data.cos.COStrategy;
import com.rentazo.fa.data.cos.COStrategyElement;
import com.rentazo.fa.view.DateTimeDialog;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.wonderly.awt.Packer;

class COSElementEditPanel extends JPanel {

   /**
    * Owner of this panel; Save hands it the edited element through nodeChanged, and setObject
    * reads its ruleTree to find the row shown above the edited node.
    */
   COStrategyBuilderPanelV2 panel;
   JPanel contentPanel;
   JPanel strategyPanel;
   JPanel triggerPanel;
   JPanel actionPanel;
   JButton saveButton = new JButton("Save");
   JRadioButton cbxStrategy = new JRadioButton("Strategy", true);
   JRadioButton cbxTrigger = new JRadioButton("Trigger");
   JRadioButton cbxAction = new JRadioButton("Action");
   JRadioButton cbxIf = new JRadioButton("IF");
   JRadioButton cbxThen = new JRadioButton("THEN");
   JRadioButton cbxAnd = new JRadioButton("AND");
   JRadioButton cbxOr = new JRadioButton("OR");
   JRadioButton cbxElse = new JRadioButton("ELSE IF");
   JRadioButton cbxNone = new JRadioButton("NONE");
   /**
    * Holds the three forms under the keys "strategy", "trigger" and "action"; every show call must
    * use one of these exact strings or no card changes.
    */
   CardLayout cardLayout = new CardLayout();
   /**
    * Element currently loaded by setObject; it is null after a String node is loaded, and
    * LogicAction then ignores clicks.
    */
   COStrategyElement se;
   private JTextField txtActionSymbol;
   private JComboBox cboActionPlugin;
   private JTextField txtTriggerSymbol1;
   private JComboBox cboTriggerField1;
   private JComboBox cboTriggerLogic1;
   private JTextField txtTriggerValue1;
   
   // STRATEGY PANEL ELEMENTS
   private JTextField txtStrategyName;

   /**
    * Instance initializers run in textual order, so the conjunction buttons must be declared above
    * this array or it would hold nulls. Each button's label is its action command (ELSE IF's is
    * ELSE), which LogicAction passes to Conjunction.valueOf and setObject compares with
    * getConjunction().toString().
    */
   private JRadioButton[] conjunctionArray = {cbxIf, cbxThen, cbxAnd,
                                   cbxOr, cbxElse, cbxNone};
   private JComboBox cboDurationUnits;
   private JButton startTimeButton;
   private JTextField txtDuration;

   /**
    * panel is assigned before the components are built so the listeners added afterwards can reach
    * it when they fire.
    */
   public COSElementEditPanel(COStrategyBuilderPanelV2 p) {
      panel = p;
      addComponents();
      addListeners();
   }

   public void addComponents() {
      JPanel westPanel = new JPanel();
      // Three rows, one per type button; the ButtonGroup lets at most one of them be selected.
      JPanel typePanel = new JPanel(new GridLayout(3,1));
      ButtonGroup typeGroup = new ButtonGroup();
      typeGroup.add(this.cbxStrategy);
      typeGroup.add(this.cbxTrigger);
      typeGroup.add(this.cbxAction);
      typePanel.add(this.cbxStrategy);
      typePanel.add(this.cbxTrigger);
      typePanel.add(this.cbxAction);
      typePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Type"));
      westPanel.add(typePanel);

      // Three rows by two columns fit the six conjunction buttons in array order: IF, THEN / AND,
      // OR / ELSE IF, NONE.
      JPanel logicPanel = new JPanel(new GridLayout(3,2));
      ButtonGroup logicGroup = new ButtonGroup();
      cbxElse.setActionCommand(COStrategyElement.Conjunction.ELSE.toString());

      for (int i=0;i<conjunctionArray.length;i++){
         logicGroup.add(conjunctionArray[i]);
         logicPanel.add(conjunctionArray[i]);
      }
      logicPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Logic"));
      westPanel.add(logicPanel);

      // The first card added, "strategy", is the one shown until a listener or setObject picks
      // another.
      this.contentPanel = new JPanel(this.cardLayout);
      this.strategyPanel = createStrategyPanel();
      this.triggerPanel = createTriggerPanel();
      this.actionPanel = createActionPanel();
      this.contentPanel.add(this.strategyPanel, "strategy");
      this.contentPanel.add(this.triggerPanel, "trigger");
      this.contentPanel.add(this.actionPanel, "action");

      JPanel buttonPanel = new JPanel();
      buttonPanel.add(saveButton);

      // Type and logic choices sit on the left, the active form in the centre and Save on the
      // right.
      setLayout(new BorderLayout());
      add(westPanel, BorderLayout.WEST);
      add(this.contentPanel, BorderLayout.CENTER);
      add(buttonPanel, BorderLayout.EAST);

   }
   
   public void addListeners() {
      // The type buttons only swap the visible card; they never change the class of se, which is
      // what Save goes by.
      cbxStrategy.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            cardLayout.show(contentPanel, "strategy");
         }
      });
      
      cbxTrigger.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            cardLayout.show(contentPanel, "trigger");
         }
      });
      
      cbxAction.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            cardLayout.show(contentPanel, "action");
         }
      });
      
      // Save branches on the runtime class of se, so only the fields of that element's form are
      // read; edits on the other cards are ignored.
      saveButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            if (se instanceof COStrategy) {
               COStrategy s = (COStrategy)se;
               s.setName(txtStrategyName.getText());
            }
            else if (se instanceof COSTrigger) {
               COSTrigger t = (COSTrigger)se;
               t.setSymbol1(txtTriggerSymbol1.getText());
               // getSelectedItem returns null when nothing is selected, so the element may receive
               // null here.
               t.setDataElement1((String)cboTriggerField1.getSelectedItem());
               t.setMath1((String)cboTriggerLogic1.getSelectedItem());
               t.setValue1(txtTriggerValue1.getText());
            }
            else if (se instanceof COSAction) {
               COSAction a = (COSAction)se;
               a.setSymbol(txtActionSymbol.getText());
               a.setActionName((String)cboActionPlugin.getSelectedItem());
            }
            // This call runs after every Save click, including when se matched none of the three
            // classes.
            panel.nodeChanged(se);
         }
      });

      // A single shared listener is enough because the conjunction to set comes from each event's
      // action command.
      LogicAction logicAction = new LogicAction();
      for (int i=0;i<conjunctionArray.length;i++) {
         conjunctionArray[i].addActionListener(logicAction);
      }

   }

   /**
    * One instance is shared by every conjunction button. valueOf throws IllegalArgumentException
    * for a command that is not a constant name, and nothing changes while se is null.
    */
   class LogicAction implements ActionListener {
      public void actionPerformed(ActionEvent evt) {
         if (se == null) {
            return;
         }
         se.setConjunction(COStrategyElement.Conjunction.valueOf(evt.getActionCommand()));
      }
   }

   /**
    * Builds the strategy card; the name field is the only widget here that Save and setObject
    * read, and enableStrategyPanel toggles all of them together.
    */
   public JPanel createStrategyPanel() {
      txtStrategyName = new JTextField(20);
      
      startTimeButton = new JButton("Start Time");
      txtDuration = new JTextField(2);
      cboDurationUnits = new JComboBox(COSModel.durationUnits);
      
      startTimeButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            // A fresh calendar set to the current time is handed to the dialog each time the
            // button is clicked.
            GregorianCalendar cal = new GregorianCalendar();
            DateTimeDialog dlg = new DateTimeDialog(
               COSElementEditPanel.this, cal, startTimeButton.getLocation(), true, true, false, false);
            dlg.lockCalendar(new GregorianCalendar(), 2);
            // The constructor was given the button's location relative to its parent, so this call
            // moves the dialog to the button's position on screen.
            dlg.setLocation(startTimeButton.getLocationOnScreen());
            dlg.setVisible(true);
         }
      });

      JPanel formPanel = new JPanel();
      formPanel.add(new JLabel("Name:"));
      formPanel.add(txtStrategyName);
      formPanel.add(startTimeButton);
      formPanel.add(txtDuration);
      formPanel.add(cboDurationUnits);
      formPanel.setBorder(BorderFactory.createTitledBorder(
         BorderFactory.createEtchedBorder(), "Strategy"));

      return formPanel;
   }

   /**
    * Builds the trigger card; only the symbol, field, logic and first value widgets are stored in
    * fields and read by Save and setObject, while the other widgets are created inline and cannot
    * be reached afterwards.
    */
   public JPanel createTriggerPanel() {
      // A label of blank spaces placed in column 0 indents the rows beneath each radio heading.
      final String INDENT = "            ";
      txtTriggerSymbol1 = new JTextField(10);
      cboTriggerField1 = new JComboBox(COSModel.getMarketData());
      cboTriggerLogic1 = new JComboBox(COSCreateLegPanel.logicOptions);
      txtTriggerValue1 = new JTextField(10);
      
      final JPanel marketDataPanel = new JPanel();
      Packer marketPacker = new Packer(marketDataPanel);
         // gridw(5) lets each heading span columns 0 to 4, above the indent, label, field, spacer
         // and combo columns of the next row.
         marketPacker.pack(new JRadioButton("Market Data")).gridx(0).gridy(0).gridw(5).west();
         marketPacker.pack(new JLabel(INDENT)).gridx(0).gridy(1).east();
         marketPacker.pack(new JLabel("Symbol: ")).gridx(1).gridy(1).east();
         marketPacker.pack(txtTriggerSymbol1).gridx(2).gridy(1).east();
         marketPacker.pack(new JLabel("  ")).gridx(3).gridy(1).east();
         marketPacker.pack(cboTriggerField1).gridx(4).gridy(1).fillx().east();
         marketPacker.pack(new JRadioButton("Economic Indicator")).gridx(0).gridy(2).gridw(5).west();
         marketPacker.pack(new JLabel(INDENT)).gridx(0).gridy(3).east();
         marketPacker.pack(new JComboBox()).gridx(1).gridy(3).gridw(4).fillx().east();
      
      final JPanel topPanel = new JPanel();
      topPanel.setLayout(new BorderLayout());
      topPanel.add(marketDataPanel, BorderLayout.CENTER);
      
      final JPanel valuePanel = new JPanel();
      valuePanel.setLayout(new BorderLayout());
      valuePanel.add(new JRadioButton("Value / Range"), BorderLayout.NORTH);
      
      final JPanel valueInnerPanel = new JPanel();
      valueInnerPanel.setBorder(BorderFactory.createEtchedBorder());

      Packer valuePacker = new Packer(valueInnerPanel);
      // The value grid starts at row 1, so its three rows are Value, Condition and a second Value.
      valuePacker.pack(new JLabel("Value: ")).gridx(0).gridy(1).east();
      valuePacker.pack(new JLabel("Condition: ")).gridx(0).gridy(2).east();
      valuePacker.pack(new JLabel("Value: ")).gridx(0).gridy(3).east();
      valuePacker.pack(txtTriggerValue1).gridx(1).gridy(1).west();
      valuePacker.pack(new JComboBox(COSCreateLegPanel.logicOptions)).gridx(1).gridy(2).west();
      valuePacker.pack(new JTextField(4)).gridx(1).gridy(3).west();
      valuePanel.add(valueInnerPanel, BorderLayout.CENTER);
      
      final JPanel fieldPanel = new JPanel();
      fieldPanel.setLayout(new BorderLayout());
      fieldPanel.add(new JRadioButton("Field"), BorderLayout.NORTH);
      
      final JPanel fieldInnerPanel = new JPanel();
      fieldInnerPanel.setBorder(BorderFactory.createEtchedBorder());
      Packer fieldPacker = new Packer(fieldInnerPanel);
         fieldPacker.pack(new JRadioButton("Market Data")).gridx(0).gridy(0).gridw(5).west();
         fieldPacker.pack(new JLabel(INDENT)).gridx(0).gridy(1).east();
         fieldPacker.pack(new JLabel("Symbol: ")).gridx(1).gridy(1).east();
         fieldPacker.pack(new JTextField(6)).gridx(2).gridy(1).east();
         fieldPacker.pack(new JLabel("  ")).gridx(3).gridy(1).east();
         fieldPacker.pack(new JComboBox()).gridx(4).gridy(1).fillx().east();
         fieldPacker.pack(new JRadioButton("Economic Indicator")).gridx(0).gridy(2).gridw(5).west();
         fieldPacker.pack(new JLabel(INDENT)).gridx(0).gridy(3).east();
         fieldPacker.pack(new JComboBox()).gridx(1).gridy(3).gridw(4).fillx().east();
         fieldPacker.pack(new JLabel(INDENT)).gridx(1).gridy(4).east();
         fieldPacker.pack(new JLabel("Operator: ")).gridx(0).gridy(5).east();
         fieldPacker.pack(new JLabel("Value: ")).gridx(2).gridy(5).east();
         fieldPacker.pack(new JComboBox(COSCreateLegPanel.mathOptions)).gridx(1).gridy(5).west();
         fieldPacker.pack(new JTextField(4)).gridx(3).gridy(5).gridw(2).west();      
      fieldPanel.add(fieldInnerPanel, BorderLayout.CENTER);
      
      // GridLayout(1,2) gives the Value / Range and Field halves equal width.
      final JPanel choicePanel = new JPanel();
      choicePanel.setLayout(new GridLayout(1,2));
      choicePanel.add(valuePanel);
      choicePanel.add(fieldPanel);

      final JPanel conditionPanel = new JPanel();
      conditionPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
      conditionPanel.add(new JLabel("Condition:"));
      conditionPanel.add(cboTriggerLogic1);
      
      final JPanel bottomPanel = new JPanel();
      bottomPanel.setLayout(new BorderLayout());
      bottomPanel.add(conditionPanel, BorderLayout.NORTH);
      bottomPanel.add(choicePanel, BorderLayout.CENTER);
      
      final JPanel root = new JPanel();
      root.setLayout(new BorderLayout());
      root.add(topPanel, BorderLayout.NORTH);
      root.add(bottomPanel, BorderLayout.CENTER);
      root.setBorder(BorderFactory.createTitledBorder(
         BorderFactory.createEtchedBorder(), "Trigger Condition"));
      return root;
   }   
   
   /**
    * Builds the same Market Data / Economic Indicator / Operator grid as the field half of the
    * trigger card, as a new panel whose widgets are not stored in fields.
    */
   public JPanel createTriggerDataElementPanel() {
      final String INDENT = "            ";
      final JPanel fieldPanel = new JPanel();
      fieldPanel.setBorder(BorderFactory.createEtchedBorder());
      Packer fieldPacker = new Packer(fieldPanel);
         fieldPacker.pack(new JRadioButton("Market Data")).gridx(0).gridy(0).gridw(5).west();
         fieldPacker.pack(new JLabel(INDENT)).gridx(0).gridy(1).east();
         fieldPacker.pack(new JLabel("Symbol: ")).gridx(1).gridy(1).east();
         fieldPacker.pack(new JTextField(6)).gridx(2).gridy(1).east();
         fieldPacker.pack(new JLabel("  ")).gridx(3).gridy(1).east();
         fieldPacker.pack(new JComboBox()).gridx(4).gridy(1).fillx().east();
         fieldPacker.pack(new JRadioButton("Economic Indicator")).gridx(0).gridy(2).gridw(5).west();
         fieldPacker.pack(new JLabel(INDENT)).gridx(0).gridy(3).east();
         fieldPacker.pack(new JComboBox()).gridx(1).gridy(3).gridw(4).fillx().east();
         fieldPacker.pack(new JLabel(INDENT)).gridx(1).gridy(4).east();
         fieldPacker.pack(new JLabel("Operator: ")).gridx(0).gridy(5).east();
         fieldPacker.pack(new JLabel("Value: ")).gridx(2).gridy(5).east();
         fieldPacker.pack(new JComboBox(COSCreateLegPanel.mathOptions)).gridx(1).gridy(5).west();
         fieldPacker.pack(new JTextField(4)).gridx(3).gridy(5).gridw(2).west();      
      return fieldPanel;
   }
   
   public JPanel createActionPanel() {
      // These strings are the only items in the action combo; setObject selects the element's
      // action name by equality, and on this non-editable combo a name not in the list leaves the
      // current selection unchanged.
      final String[] choices = {"BUY_ARCA_LAST", "SELL_ARCA_LAST", "BUY_ARCA_BID_PLUS_10", "SELL_ARCA_BID_MINUS_10"};
      txtActionSymbol = new JTextField(10);
      cboActionPlugin = new JComboBox(choices);

      JPanel formPanel = new JPanel();
      formPanel.add(new JLabel("Symbol:"));
      formPanel.add(txtActionSymbol);
      formPanel.add(new JLabel("Action:"));
      formPanel.add(cboActionPlugin);
      formPanel.setBorder(BorderFactory.createTitledBorder(
         BorderFactory.createEtchedBorder(), "Action"));
      return formPanel;
   }
   
   /**
    * Every conjunction button is disabled first; afterwards only the button matching the element's
    * conjunction, plus AND and OR when the tree checks below pass, is re-enabled, so the user can
    * switch only among those.
    */
   public void setObject(Object object) {
      for (int i=0;i<conjunctionArray.length;i++) {
         conjunctionArray[i].setEnabled(false);
      }
      // A String node has no element to edit, so the type buttons and strategy fields are disabled
      // and NONE is the only enabled logic choice. se is cleared.
      if (object instanceof String) {
         se = null;
         cardLayout.show(contentPanel, "strategy");
         cbxStrategy.setSelected(false);
         cbxTrigger.setSelected(false);
         cbxAction.setSelected(false);
         cbxStrategy.setEnabled(false);
         cbxTrigger.setEnabled(false);
         cbxAction.setEnabled(false);
         cbxNone.setSelected(true);
         cbxNone.setEnabled(true);
         enableStrategyPanel(false);
      }
      else {
         // Any object that is not a String is cast here, so a value of another class throws
         // ClassCastException.
         se = (COStrategyElement)object;
         for (int i=0;i<conjunctionArray.length;i++) {
            // The enum text is compared with each action command; for example, conjunction ELSE
            // matches cbxElse, whose command was set to "ELSE". When nothing matches, no
            // conjunction button is selected or enabled.
            if (se.getConjunction().toString().equals(conjunctionArray[i].getActionCommand())) {
               conjunctionArray[i].setSelected(true);
               conjunctionArray[i].setEnabled(true);
            }
         }
         if (object instanceof COStrategy) {
            // STRATEGY
            COStrategy s = (COStrategy)object;
            txtStrategyName.setText(s.getName());
            cardLayout.show(contentPanel, "strategy");
            cbxStrategy.setSelected(true);
            cbxStrategy.setEnabled(true);
            cbxTrigger.setEnabled(false);
            cbxAction.setEnabled(false);
            enableStrategyPanel(true);
         }
         else if (object instanceof COSTrigger) {
            COSTrigger t = (COSTrigger) object;
            txtTriggerSymbol1.setText(t.getSymbol1());
            cboTriggerField1.setSelectedItem(t.getDataElement1());
            cboTriggerLogic1.setSelectedItem(t.getMath1());
            txtTriggerValue1.setText(t.getValue1());
            cardLayout.show(contentPanel, "trigger");
            cbxTrigger.setSelected(true);
            cbxStrategy.setEnabled(false);
            cbxTrigger.setEnabled(true);
            cbxAction.setEnabled(false);
            // Enable AND/OR only when the row above is also a trigger
            DefaultMutableTreeNode node = COSModel.getNode(se);
            // makeVisible expands the ancestors first, because getRowForPath returns -1 for a node
            // with no displayed row.
            panel.ruleTree.makeVisible(new TreePath(node.getPath()));
            int row = panel.ruleTree.getRowForPath(new TreePath(node.getPath()));
            // Example: a trigger on row 5 looks at row 4; if that node's user object is a
            // COSTrigger, AND and OR become selectable.
            TreePath path = panel.ruleTree.getPathForRow(row-1);
            DefaultMutableTreeNode above = (DefaultMutableTreeNode)path.getLastPathComponent();
            if (above.getUserObject() instanceof COSTrigger) {
               cbxAnd.setEnabled(true);
               cbxOr.setEnabled(true);
            }
            
         }
         else if (object instanceof COSAction) {
            COSAction a = (COSAction) object;
            txtActionSymbol.setText(a.getSymbol());
            cboActionPlugin.setSelectedItem(a.getActionName());
            cardLayout.show(contentPanel, "action");
            cbxAction.setSelected(true);
            cbxStrategy.setEnabled(false);
            cbxTrigger.setEnabled(false);
            cbxAction.setEnabled(true);
            // Enable AND/OR when the parent is an action that is not the row directly above
            DefaultMutableTreeNode node = COSModel.getNode(se);
            // Example: an action on row 7 whose parent action is on row 6 leaves AND/OR disabled,
            // while the same action with its parent on row 3 and another node on row 6 enables
            // them.
            int row = panel.ruleTree.getRowForPath(new TreePath(node.getPath()));
            TreePath path = panel.ruleTree.getPathForRow(row-1);
            DefaultMutableTreeNode above = (DefaultMutableTreeNode)path.getLastPathComponent();
            if (se.getParent() instanceof COSAction && !se.getParent().equals(above.getUserObject())) {
               cbxAnd.setEnabled(true);
               cbxOr.setEnabled(true);
            }
         }
      }
   }

   /**
    * Only the strategy card's widgets are toggled; the trigger and action forms stay enabled.
    */
   private void enableStrategyPanel(boolean b) {
      txtStrategyName.setEnabled(b);
      txtStrategyName.setEnabled(b);
      startTimeButton.setEnabled(b);
      txtDuration.setEnabled(b);
      cboDurationUnits.setEnabled(b);
   }
}
