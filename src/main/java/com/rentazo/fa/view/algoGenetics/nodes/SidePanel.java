/*
 * Shows one order side as a row of a colour chip, a text label and "+" / "-" buttons, keeping the
 * wrapped SideData in step with what is shown. setCurrentSide maps a side code to a label, a chip
 * colour from OEColorDefaults and the visibility of each button; the constructor calls it once to
 * set the first state. The buttons hand this panel to the AGPropertyPanel for splitting or
 * removal, and only log an error when no property panel is set. getText and toString give the
 * label text, and getDataContent gives the SideData that setCurrentSide updates.
 */
package com.rentazo.fa.view.algoGenetics.nodes;

import com.rentazo.fa.data.algoGenetics.AGDataContent;
import com.rentazo.fa.data.algoGenetics.SideData;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.OrderEntryStrings;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SidePanel extends JPanel implements AGViewContent{
  private SideData currentSide;
  private AGPropertyPanel agPropertyPanel;
  private JPanel          sideColorChip = new JPanel();
  private JLabel          sidesLabel;
  private JButton         addButton = new JButton("+");
  private JButton         removeButton = new JButton("-");
  Logger log = LoggerFactory.getLogger(SidePanel.class);
  /**
   * The side is set up first by the SideData constructor, then the property panel is attached and
   * the background darkened; the chip border colours were taken from the background before
   * darkening.
   */
  public SidePanel( AGPropertyPanel propPanel, SideData side) {
    this(side);
    agPropertyPanel = propPanel;
    setBackground(getBackground().darker());
  }
  public SidePanel( AGPropertyPanel propPanel) {
    // Starts from a new SideData, so the side shown is whatever that object holds by default.
    this( new SideData()); 
    agPropertyPanel = propPanel;
  }

  /**
   * Without a property panel both buttons only log an error when clicked, until setAgPropertyPanel
   * is called.
   */
  public SidePanel( SideData side)
  {

    super();
    
    currentSide = side;
    setLayout( new FlowLayout( FlowLayout.LEFT));

    this.sideColorChip.setBackground(Color.LIGHT_GRAY);
    this.sideColorChip.setBorder( new EtchedBorder(EtchedBorder.RAISED, getBackground().brighter(), getBackground().darker()));
    this.sideColorChip.setPreferredSize( new Dimension( 15,15));
    add( this.sideColorChip);
    
    this.sidesLabel = new JLabel( currentSide.getSideText());
    add(sidesLabel);
    // Both buttons share this one Dimension: the "+" button's default width with a height of 15
    // pixels.
    Dimension d = addButton.getPreferredSize();
    d.height = 15;
    addButton.setPreferredSize(d);
    addButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				if (agPropertyPanel == null) {
					log.error("No property panel found");
					return;
				}
				agPropertyPanel.splitBySide(SidePanel.this);
			}
		});
    add(addButton);
    
    removeButton.setPreferredSize(d);
    removeButton.addActionListener(new ActionListener() {
		
		@Override
		public void actionPerformed(ActionEvent e) {
			if (agPropertyPanel == null) {
				log.error("No property panel found");
				return;
			}
			agPropertyPanel.removeSide(SidePanel.this);
		}
	});
    add(removeButton);
    // Hidden here, but setCurrentSide sets both buttons' visibility for each code it handles.
    removeButton.setVisible(false);
    setCurrentSide(this.currentSide.getSide());
  }

  public void setCurrentSide(int side) 
  {

    this.currentSide.setSide(side);
    // 13 is tested before the odd-value branch because it is odd itself: 13 & 1 is 1, so it would
    // otherwise get the buy/cover label. A code no branch matches, such as 2 or 6, keeps the
    // previous text, colour and buttons; the label is still reset from the stored text below.
    if (side == 13) {
    	this.currentSide.setSideText( SideData.ALLSIDES_LABEL);
    	getAddButton().setVisible(true);
    	getRemoveButton().setVisible(false);
    	getSideColorChip().setBackground(Color.LIGHT_GRAY);
    } else if ((side & 1) == 1) {
    	this.currentSide.setSideText( SideData.BUYCOVER_LABEL);
        getAddButton().setVisible(false);
    	getRemoveButton().setVisible(false);
      	Color color      =  OEColorDefaults.getColor(OrderEntryStrings.STATUS_EXECUTED+"."+OrderEntryStrings.BUY_STRING);
    	getSideColorChip().setBackground( color);
    } else if (side == 4) {
    	this.currentSide.setSideText(SideData.SELL_LABEL);
    	getAddButton().setVisible(false);
    	getRemoveButton().setVisible(false);
    	Color color      =  OEColorDefaults.getColor(OrderEntryStrings.STATUS_EXECUTED+"."+OrderEntryStrings.SELL_STRING);
    	getSideColorChip().setBackground( color );
    } else if (side == 8) {
    	this.currentSide.setSideText( SideData.SHORT_LABEL);
    	getAddButton().setVisible(false);
    	getRemoveButton().setVisible(true);
      	Color color      =  OEColorDefaults.getColor(OrderEntryStrings.STATUS_EXECUTED+"."+OrderEntryStrings.SSHORT_STRING);
        getSideColorChip().setBackground( color );
    } else if (side == 12) {
    	this.currentSide.setSideText( SideData.SELLSHORT_LABEL);
    	getAddButton().setVisible(true);
    	getRemoveButton().setVisible(true);
    	Color color      =  OEColorDefaults.getColor(OrderEntryStrings.STATUS_EXECUTED+"."+OrderEntryStrings.SELL_STRING);
        getSideColorChip().setBackground( color );
    }
    getSidesLabel().setText( this.currentSide.getSideText());

  }
  
  public int getCurrentSide()
  {

    return  this.currentSide.getSide();

  }

  /**
   * These setters only replace the field; the component already added stays on screen, and later
   * setCurrentSide calls act on the replacement.
   */
  public void          setMyColorChip( JPanel c) { this.sideColorChip = c;}

  public JPanel        getSideColorChip() { return  this.sideColorChip;}

  public void          setMySidesLabel( JLabel l) { this.sidesLabel = l;}

  public JLabel        getSidesLabel() { return  this.sidesLabel;}

  public void         setMyAddButton(JButton b ) { this.addButton = b;}

  public JButton       getAddButton() { return  this.addButton;}

  public void         setMyRemoveButton( JButton b ) { this.removeButton = b; }

  public JButton       getRemoveButton() { return  this.removeButton;}
  
  @Override
  public SidePanel clone() { 
	  SidePanel clone = new SidePanel(agPropertyPanel);
	  clone.setCurrentSide(currentSide.getSide());
	  JLabel label = clone.getSidesLabel();
	  label.setText(sidesLabel.getText());
	  clone.setMySidesLabel(label);
	  clone.getSideColorChip().setBackground(getSideColorChip().getBackground());
	  clone.getAddButton().setVisible(addButton.isVisible());
	  clone.getRemoveButton().setVisible(removeButton.isVisible());
	  return clone;
  }

@Override
public String getText() {
	return sidesLabel.getText();
}

@Override
public String toString() {
	return getText();
}
@Override
public AGDataContent getDataContent() {
	return currentSide;
}

public AGPropertyPanel getAgPropertyPanel() {
	return agPropertyPanel;
}

public void setAgPropertyPanel(AGPropertyPanel agPropertyPanel) {
	this.agPropertyPanel = agPropertyPanel;
}
}
