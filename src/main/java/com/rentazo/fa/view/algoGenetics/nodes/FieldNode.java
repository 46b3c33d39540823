/*
 * A condition editor node that compares a left field against a right field, with an optional
 * arithmetic operator and offset field applied to the right side. The widgets sit on a two-row
 * grid: labels on top, and the left button, comparison combo, right button, arithmetic combo and
 * offset button below. Each field button writes its choice into the FieldNodeData from its own
 * action listener, while bind() ties both combos to the data node's "logic" and "math" properties.
 * Choosing a lookup field on the left restricts the right button to that lookup and disables the
 * arithmetic part. loadData swaps in another data node and refreshes every widget from it while
 * blockListeners is raised.
 */
package com.rentazo.fa.view.algoGenetics.nodes;

import com.rentazo.fa.data.algoGenetics.AGDataNode;
import com.rentazo.fa.data.algoGenetics.AGField;
import com.rentazo.fa.data.algoGenetics.FieldNodeData;
import com.rentazo.fa.view.algoGenetics.AGFieldButton;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import org.wonderly.awt.Packer;

public class FieldNode extends AGViewNode {

  /**
   * Comparison operators offered by cboLogic, bound to the data node's "logic" property.
   */
  public static final String[] logicOptions = { ">", ">=", "=", "<", "<=", "<>" };
  /**
   * Arithmetic choices for cboLogic2, bound to "math"; the empty first entry is the one selected
   * when the left field is a lookup.
   */
  public static final String[] logicOptions2 = { "", "+","-","*","/" };
  public final static String arithmetic = "+-*/";

  private final AGFieldButton btnLeftSide;
  private final AGFieldButton btnRightSide;
  private final AGFieldButton btnRightSide2;
  private final JComboBox cboLogic = new JComboBox(logicOptions);
  private final JComboBox cboLogic2 = new JComboBox(logicOptions2);

  public FieldNode() {
    super(new FieldNodeData(), "gear.png");
    // field categories offered by each button
    int[] l = { 0, 1, 2, 3, 7 };
    int[] r = { 0, 1, 2, 4, 3, 7 };
    int[] r2 = { 3, 4, 7 };
    btnLeftSide = new AGFieldButton(this, null, l);
    btnRightSide = new AGFieldButton(this, null, r);
    btnRightSide2 = new AGFieldButton(this, "    ", r2);
    // Both combos are made 5 pixels wider than cboLogic's preferred width.
    int fudge = 5;
    cboLogic.setPreferredSize( new Dimension( cboLogic.getPreferredSize().width+fudge, cboLogic.getPreferredSize().height ) );
    cboLogic2.setPreferredSize( new Dimension( cboLogic.getPreferredSize().width+fudge, cboLogic.getPreferredSize().height ) );
    // JComboBox sizes its cells from this four-space prototype instead of measuring the list
    // entries.
    cboLogic2.setPrototypeDisplayValue( "    " );

    // Seeds the left and right buttons from the fresh FieldNodeData; the offset button keeps its "
    // " text until loadData runs.
    btnLeftSide.setField(((FieldNodeData)getDataNode()).getFieldA());
    btnRightSide.setField(((FieldNodeData)getDataNode()).getFieldB());
    org.wonderly.awt.Packer p = new org.wonderly.awt.Packer(this);
    p.add(new JLabel("Compare: ")).gridx(0).gridy(0).west().inset(0, 2, 0, 2);
    p.add(new JLabel("To: ")).gridx(2);

    p.add(btnLeftSide).gridx(0).gridy(1);
    p.add(cboLogic).gridx(1);

    p.add(btnRightSide).gridx(2);
    p.add(cboLogic2).gridx(3);

    p.add(btnRightSide2).gridx(4);


    // The data node is registered as this view's property change listener before bind(), so later
    // property changes on the view reach it.
    addPropertyChangeListener(getDataNode());
    bind();
    // Picking a left field stores it as field A and re-applies the lookup restriction to the right
    // side.
    btnLeftSide.addActionListener( new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        configButtons(true);
        updatePanelSize();
      }
    });
    btnRightSide.addActionListener( new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ((FieldNodeData)getDataNode()).setFieldB(btnRightSide.getField());
        updatePanelSize();
      }
    });

    btnRightSide2.addActionListener( new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          ((FieldNodeData)getDataNode()).setOffset(btnRightSide2.getField());
          updatePanelSize();
        }
     });
  }


  /**
   * With setDataNodeField false, as loadData uses it, only the widgets change and field A in the
   * data node is left alone. For a lookup field the right button is limited to that lookup, the
   * math combo is reset to "" and both the combo and the offset button are disabled. Otherwise the
   * lookup restriction is cleared and both are enabled again.
   */
  private void configButtons(boolean setDataNodeField) {
    AGField f = btnLeftSide.getField();
    if (setDataNodeField)
      ((FieldNodeData)getDataNode()).setFieldA(f);
    if (f.isLookup()) {
      btnRightSide.setLookup(f);
      cboLogic2.setSelectedItem("");
    }
    else
      btnRightSide.setLookup(null);

    cboLogic2.setEnabled(!f.isLookup());
    btnRightSide2.setEnabled(!f.isLookup());

  }

  private void bind() {
    bind(cboLogic, "logic");
    bind(cboLogic2, "math");
  }

  public String getText() {
    return getDataNode().getText();
  }

  /**
   * configButtons runs after field A is shown but before field B is set, so the right button
   * already carries the lookup restriction of the new field A when field B arrives.
   */
  public void loadData(AGDataNode dataNode) {
    final FieldNodeData data = (FieldNodeData)dataNode;
    log.debug(" Loading data: "+dataNode.hashCode()+" "+data.getText());
    blockListeners = true;
    // The listener moves from the old data node to the new one, so view changes reach only the
    // node now being shown.
    removePropertyChangeListener(getDataNode());
    setDataNode(dataNode);
    addPropertyChangeListener(getDataNode());

    setFieldValue(cboLogic, ((FieldNodeData)dataNode).getLogic());
    btnLeftSide.setField(data.getFieldA());
    configButtons(false);
    btnRightSide.setField(data.getFieldB());
    setFieldValue(cboLogic2, ((FieldNodeData)dataNode).getMath());
    btnRightSide2.setField(data.getOffset());
    blockListeners = false;
  }

}
