/*
 * Builds the editing panel for an order node in the genetic-algorithm graph and keeps its widgets
 * in step with an OrderNodeData. The constructor lays out a grid whose columns 3 to 5 switch
 * between a field layout (second attribute, operator, value) and a constant layout (first value,
 * operator, second value); isField records which one is packed. Each widget is bound by property
 * name to the data node, which also listens for property changes from this view. loadData swaps in
 * a new data node, rebinds it and pushes its values into the widgets, while blockListeners stops
 * the type and condition listeners from rewriting the data.
 */
package com.rentazo.fa.view.algoGenetics.nodes;

import com.rentazo.fa.data.algoGenetics.AGDataNode;
import com.rentazo.fa.data.algoGenetics.AGInputParameter;
import com.rentazo.fa.data.algoGenetics.AGOrderAttribute;
import com.rentazo.fa.data.algoGenetics.OrderNodeData;
import com.rentazo.fa.data.algoGenetics.documents.AGFloatDocument;
import com.rentazo.fa.data.oe.OELogViewItem;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.wonderly.awt.Packer;

public class OrderNode extends AGViewNode
{
   private static final long serialVersionUID = -5047762299063493517L;
   /**
    * Label texts come from stringBundle and are looked up once, when the class loads.
    */
   protected static final String COND1_LABEL = stringBundle.getString("AG_CondLabel");
   protected static final String DATA1_LABEL = stringBundle.getString("AG_Data1Label");
   protected static final String DATA2_LABEL = stringBundle.getString("AG_Data2Label");
   protected static final String MATH1_LABEL = stringBundle.getString("AG_Math1Label");
   protected static final String MATH2_LABEL = stringBundle.getString("AG_Math2Label");
   protected static final String VALUE_LABEL = stringBundle.getString("AG_ValueLabel");
   protected static final String VALUE1_LABEL = stringBundle.getString("AG_Value1Label");
   protected static final String VALUE2_LABEL = stringBundle.getString("AG_Value2Label");
   protected static final String THRESHOLD_PREFIX = stringBundle.getString("AG_ThresholdPrefix");
   protected static final String THRESHOLD_SUFFIX = stringBundle.getString("AG_ThresholdSuffix");

   private final JComboBox cboType = new JComboBox(AGDataNode.TYPES);
   /**
    * Both attribute combos list every AGOrderAttribute; loadData may also select an
    * input-parameter reference string in them.
    */
   private final JComboBox cboField1 = new JComboBox(AGOrderAttribute.values());
   private final JComboBox cboCond1 = new JComboBox(AGDataNode.LOGIC_OPTIONS);
   private final JComboBox cboField2 = new JComboBox(AGOrderAttribute.values());
   private final JComboBox cboCond2 = new JComboBox(AGDataNode.MATH_OPTIONS);
   private final JTextField txtValue = new JTextField(3);
   private final JTextField txtValue2 = new JTextField(3);
   private final JSpinner spnrThreshold = new JSpinner(new SpinnerNumberModel(1, 1, 10, 1));

   private final JLabel lblCond1 = new JLabel(COND1_LABEL);
   private final JLabel lblField2 = new JLabel(DATA2_LABEL);
   private final JLabel lblMath = new JLabel(MATH1_LABEL);
   private final JLabel lblMath2 = new JLabel(MATH2_LABEL);
   private final JLabel lblValue = new JLabel(VALUE_LABEL);
   private final JLabel lblValue1 = new JLabel(VALUE1_LABEL);
   private final JLabel lblValue2 = new JLabel(VALUE2_LABEL);

   /**
    * These wrappers, not the raw widgets, are what the layout packs.
    */
   private final InputtableField icboField1 = new InputtableField(cboField1);
   private final InputtableField icboField2 = new InputtableField(cboField2);
   private final InputtableField itxtValue = new InputtableField(txtValue, AGInputParameter.DataType.DOUBLE);
   private final InputtableField itxtValue2 = new InputtableField(txtValue2, AGInputParameter.DataType.DOUBLE);

   /**
    * Components removed when leaving field mode. lblMath and cboCond2 also appear in constantList,
    * so they are repacked on every switch.
    */
   private final JComponent[] fieldList = new JComponent[]{lblField2, icboField2, lblMath, cboCond2, lblValue};
   private final JComponent[] constantList = new JComponent[]{lblMath, lblValue1, lblMath2, lblValue2, itxtValue, cboCond2, itxtValue2};
   /**
    * Raw widgets whose contents may name an input parameter; renameInputParameter walks exactly
    * these four.
    */
   private final java.awt.Component[] inputtableFields = new java.awt.Component[]{cboField1, cboField2, txtValue, txtValue2};

   JPanel p;
   Packer packer;
   private final Insets fieldInsets = new Insets(0, 2, 0, 0);
   /**
    * Stays null until loadData runs, so the type listener checks it before reading the math value.
    */
   OrderNodeData data;
   /**
    * False until the first packFieldRow call in initContentPanel; after that it flips on each
    * layout switch.
    */
   boolean isField = false;

   public OrderNode()
   {
      super(new OrderNodeData(), "dollarsign.png");
      initContentPanel();
      initListeners();
      bind();
   }

   private void initContentPanel()
   {
      icboField1.activate(this);
      icboField2.activate(this);
      itxtValue.activate(this);
      itxtValue2.activate(this);

      // Set preferred sizes for combo boxes.
      try {

         // Pads the natural combo widths by 5 px, or 10 px for the math combo.
         int fudge = 5;

         cboType.setPreferredSize(new Dimension(cboType.getPreferredSize().width + fudge, cboType.getPreferredSize().height));
         cboField1.setPreferredSize(new Dimension(100, cboField1.getPreferredSize().height));
         cboCond1.setPreferredSize(new Dimension(cboCond1.getPreferredSize().width + fudge, cboCond1.getPreferredSize().height));
         // Uses cboField1's height so the two attribute combos line up.
         cboField2.setPreferredSize(new Dimension(100, cboField1.getPreferredSize().height));
         cboCond2.setPreferredSize(new Dimension(cboCond2.getPreferredSize().width + fudge * 2, cboCond2.getPreferredSize().height));

      } catch(Exception ex) {
         log.debug("exception settting combo box widths." + ex);
      }
      // Reapplies the 100 px width to cboField1 even if the block above failed partway through.
      cboField1.setPreferredSize(new Dimension(100, cboField1.getPreferredSize().height));

      JPanel thresholdPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      thresholdPanel.add(new JLabel(THRESHOLD_PREFIX));
      thresholdPanel.add(spnrThreshold);
      thresholdPanel.add(new JLabel(THRESHOLD_SUFFIX));

      p = new JPanel();
      packer = new Packer(p);

      JPanel row0Panel;
      row0Panel = new JPanel(new FlowLayout());
      row0Panel.add(cboType);
      row0Panel.add(new JLabel(" "));

      packer.pack(new JLabel(DATA1_LABEL)).gridx(1).gridy(2).inset(fieldInsets).west();
      packer.pack(lblCond1).gridx(2).gridy(2).inset(fieldInsets).west();

      packer.pack(icboField1).gridx(1).gridy(3).inset(fieldInsets).west();
      packer.pack(cboCond1).gridx(2).gridy(3).inset(fieldInsets).east();
      // isField is still false here, so this packs the field-mode columns and sets isField. The
      // second call below then returns at once.
      packFieldRow(packer, fieldInsets);
      // The type selector sits alone in column 0, on the same row as the attribute and condition
      // combos.
      packer.pack(row0Panel).gridx(0).gridy(3).inset(fieldInsets).east();

      packFieldRow(packer, fieldInsets);

      getContentPanel().setLayout(new FlowLayout(FlowLayout.LEFT, 10, 2));
      getContentPanel().add(p);
   }

   private void bind()
   {
      // The data node listens to this view's property changes; loadData removes it again before
      // switching nodes.
      addPropertyChangeListener(getDataNode());
      bind(cboType, "fieldType");
      bind(cboField1, "field1");
      bind(cboCond1, "logic");
      bind(cboField2, "field2");
      bind(txtValue, "value");
      bind(cboCond2, "math");
      bind(txtValue2, "offset");
   }

   private void initListeners()
   {
      cboType.addItemListener(new ItemListener() {
         @Override
         public void itemStateChanged(ItemEvent evt)
         {
            if(blockListeners == true) {
               return;
            }
            if(evt.getStateChange() == ItemEvent.SELECTED) {
               invalidate();
               // With no data loaded, math stays empty, so none of the clearing checks below match
               // and data is never dereferenced.
               String math = "";
               if(data != null) {
                  math = data.getMath();
               }
               if(cboType.getSelectedItem().equals(FIELD_TYPE_LABEL)) {
                  log.debug("FIELD selected");
                  packFieldRow(packer, fieldInsets);

                  // Comparison operators are cleared from the math selection in field mode.
                  cboCond2.setEnabled(true);
                  txtValue2.setEnabled(true);
                  // For example, a node holding ">" that switches to field mode loses that
                  // operator, because only arithmetic operators stay valid there. Constant mode
                  // does the reverse and drops "+", "-", "*" and "/".
                  if(">".equals(math) || "<".equals(math) || "<=".equals(math) || ">=".equals(math)) {
                     data.setMath(null);
                  }
               } else {
                  log.debug("CONSTANT selected");
                  packConstantRow(packer, fieldInsets);
                  cboCond2.setEnabled(true);
                  if("+".equals(math) || "-".equals(math) || "*".equals(math) || "/".equals(math)) {
                     data.setMath(null);
                  }
               }
               // Rebuilds the second operator's choices for the new type and the current
               // condition.
               setCond2Options(cboCond2, (String)cboType.getSelectedItem(), (String)cboCond1.getSelectedItem());
               validate();
               // Runs after validate so that the node's size on the graph reflects the new layout.
               updateSizeOnGraph();
            }
         }
      });

      cboCond1.addItemListener(new ItemListener() {
         @Override
         public void itemStateChanged(ItemEvent evt)
         {
            if(blockListeners == true) {
               return;
            }
            // Only constant mode reacts. A comparison in the first condition enables a bounding
            // second comparison.
            if(evt.getStateChange() == ItemEvent.SELECTED && cboType.getSelectedItem().equals(CONSTANT_TYPE_LABEL)) {
               String str = (String)cboCond1.getSelectedItem();
               if(str.equals(">") || str.equals(">=") || str.equals("<") || str.equals("<=")) {
                  cboCond2.setEnabled(true);
                  txtValue2.setEnabled(true);
                  // The second operator offers the opposite direction: ">" or ">=" loads
                  // LESS_THAN_LOGIC_OPTIONS, while "<" or "<=" loads GREATER_THAN_LOGIC_OPTIONS.
                  if(str.equals(">") || str.equals(">=")) {
                     cboCond2.setModel(new DefaultComboBoxModel(AGDataNode.LESS_THAN_LOGIC_OPTIONS));
                  } else {
                     cboCond2.setModel(new DefaultComboBoxModel(AGDataNode.GREATER_THAN_LOGIC_OPTIONS));
                  }
               } else {
                  // Any non-comparison condition clears the second operator and value and disables
                  // them.
                  cboCond2.setSelectedItem("");
                  cboCond2.setEnabled(false);
                  txtValue2.setText("");
                  txtValue2.setEnabled(false);
               }
               cboCond1.invalidate();
               validate();
            }
         }
      });

      cboField1.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt)
         {
            if(!blockListeners){
               setToolTipTextForField(cboField1);
            }            
         }
      });

      cboField2.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt)
         {
            if(!blockListeners){
              setToolTipTextForField(cboField2);
            }            
         }
      });

      // Both value fields get AGFloatDocument as their text model before bind() runs in the
      // constructor.
      txtValue.setDocument(new AGFloatDocument());
      txtValue2.setDocument(new AGFloatDocument());
   }

   private void setToolTipTextForField(JComboBox field)
   {
	   // Only an OELogViewItem selection supplies a tooltip; any other selection, including null,
	   // clears it.
	   String toolTipText = null;
       Object selection = field.getSelectedItem();
       if(selection instanceof OELogViewItem){
    	   toolTipText = ((OELogViewItem)selection).getDisplayName();
       }
       field.setToolTipText(toolTipText);         	   
   }
   
   private void packFieldRow(Packer packer, Insets fieldInsets)
   {
      // Returns when already in field mode, so repeated calls never pack the same columns twice.
      if(this.isField) {
         return;
      }
      // itxtValue2 is in constantList yet is packed again below at column 5, so it stays visible
      // in both modes.
      for(JComponent c : constantList) {
         p.remove(c);
      }
      packer.pack(lblField2).gridx(3).gridy(2).west().inset(fieldInsets);
      packer.pack(lblMath).gridx(4).gridy(2).west().inset(fieldInsets);
      packer.pack(lblValue).gridx(5).gridy(2).west().inset(fieldInsets);
      packer.pack(icboField2).gridx(3).gridy(3).inset(fieldInsets).west();
      packer.pack(cboCond2).gridx(4).gridy(3).inset(fieldInsets).west();
      packer.pack(itxtValue2).gridx(5).gridy(3).inset(fieldInsets).west();

      isField = true;
   }

   private void packConstantRow(Packer packer, Insets fieldInsets)
   {
      // The mirror of packFieldRow: it does nothing unless field mode is currently packed.
      if(!this.isField) {
         return;
      }
      for(JComponent c : fieldList) {
         p.remove(c);
      }
      packer.pack(lblValue1).gridx(3).gridy(2).west().inset(fieldInsets);
      packer.pack(lblMath2).gridx(4).gridy(2).west().inset(fieldInsets);
      packer.pack(lblValue2).gridx(5).gridy(2).west().inset(fieldInsets);
      packer.pack(itxtValue).gridx(3).gridy(3).inset(fieldInsets).west();
      packer.pack(cboCond2).gridx(4).gridy(3).inset(fieldInsets).west();
      packer.pack(itxtValue2).gridx(5).gridy(3).inset(fieldInsets).west();
      isField = false;
   }

   @Override
   public String getText()
   {
      return getDataNode().getText();
   }

   @Override
   public void loadData(AGDataNode dataNode)
   {
      // Any data node that is not an OrderNodeData fails this cast with a ClassCastException.
      data = (OrderNodeData)dataNode;
      log.debug(" Loading data: " + dataNode.hashCode() + " " + data.getFieldType() + " " + data.getText());

      // Detaches the old node before replacing it, so the old node stops receiving this view's
      // changes. bind() below attaches the new one.
      removePropertyChangeListener(getDataNode());
      setDataNode(dataNode);

      //  Prevent listeners from running while setting the fields using bind()
      blockListeners = true;

      // getDataNode() now returns the new node, so the listener and bindings target it.
      bind();
      if(data.getFieldType() != null) {
         cboType.setSelectedItem(data.getFieldType());
         // TYPES[0] selects the field layout; every other non-null type selects the constant
         // layout.
         if(data.getFieldType().equals(OrderNodeData.TYPES[0])) {
            packFieldRow(packer, fieldInsets);
         } else {
            packConstantRow(packer, fieldInsets);
         }
      }
      // Input-parameter references are kept as strings. Any other name is mapped to its
      // AGOrderAttribute so it matches the combo's items.
      if((AGInputParameter.isInputParameterReference(data.getField1()))) {
         setFieldValue(cboField1, data.getField1());
      } else {
         AGOrderAttribute item = AGOrderAttribute.getByAttributeName(data.getField1());
         setFieldValue(cboField1, item);
      }
      if((AGInputParameter.isInputParameterReference(data.getField2()))) {
         setFieldValue(cboField2, data.getField2());
      } else {
         AGOrderAttribute item = AGOrderAttribute.getByAttributeName(data.getField2());
         setFieldValue(cboField2, item);
      }
      setFieldValue(cboCond1, data.getLogic());
      setFieldValue(txtValue, data.getValue());
      // The operator choices are rebuilt before the saved math value is selected, so that value is
      // present in the combo model.
      setCond2Options(cboCond2, (String)cboType.getSelectedItem(), (String)cboCond1.getSelectedItem());
      setFieldValue(cboCond2, data.getMath());
      setFieldValue(txtValue2, data.getOffset());

      // Re-enable listeners.
      blockListeners = false;
   }

   @Override
   public void setFont(Font font)
   {
      super.setFont(font);
      try {
         // Only the components of the layout currently shown get the new font; the other mode's
         // components keep their previous font.
         JComponent[] list = constantList;
         if(isField == true) {
            list = fieldList;
         }
         for(JComponent c : list) {
            c.setFont(font);
         }
      } catch(Exception e) {
      }
   }

   @Override
   public void renameInputParameter(String oldName, String newName)
   {
      // Delegates each widget to the inherited per-component rename.
      for(java.awt.Component field : inputtableFields) {
         renameInputParameter(field, oldName, newName);
      }
   }
}
