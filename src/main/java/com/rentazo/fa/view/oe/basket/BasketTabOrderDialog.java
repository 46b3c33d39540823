/*
 * Shows a dialog for reordering tab names, either by hand with up and down buttons or
 * automatically with a case-insensitive alphabetical sort. It edits a copy of the names held in
 * tabNameVector and pushes each change to the JList with setListData. OK sends the auto-order flag
 * and the final order to the parent container and sets okButtonClicked; Cancel only closes the
 * dialog. The constructor builds the layout and shows the dialog as its last step.
 */
package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.TabbedViewContainer;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.BevelBorder;

/**
 * A dialog that allows the user to set the order of tabs
 */
public class BasketTabOrderDialog extends NDialog implements ActionListener
{
	private final static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier()); //$NON-NLS-1$

	/**
	 * Button labels also serve as action commands, so actionPerformed tells the buttons apart by
	 * comparing these strings, along with OK_STRING and CANCEL_STRING.
	 */
	protected final static String TITLE = theStringBundle.getString("BTOD_Title"); //$NON-NLS-1$
	protected final static String MOVE_UP_STRING = theStringBundle.getString("BTOD_MoveUp"); //$NON-NLS-1$
	protected final static String MOVE_DOWN_STRING = theStringBundle.getString("BTOD_MoveDown"); //$NON-NLS-1$
	protected final static String AUTO_ORDER_STRING = theStringBundle.getString("BTOD_AutoOrder"); //$NON-NLS-1$

	/**
	 * Set only in the OK branch, so closing the dialog any other way leaves it false.
	 */
	protected boolean okButtonClicked = false;
	/**
	 * Holds the current checkbox state; while it is true the move buttons are disabled and move
	 * commands are ignored.
	 */
	protected boolean bAutoOrder;
	protected JList jlTabOrderList;
	protected Vector<String> tabNameVector;
	protected TabbedViewContainer tvcParent;
	protected JButton jbMoveUpButton;
	protected JButton jbMoveDownButton;
	protected JPanel jpListPanel;

	/**
	 * sets up the dialog
	 * 
	 * @param parent The parent of the dialog
	 * @param tabNames the list of tabs
	 * @param autoOrder boolean representing whether or not the auto order checkbox is checked
	 */
	public BasketTabOrderDialog(TabbedViewContainer parent, List<String> tabNames, boolean autoOrder)
	{
		super(parent, TITLE, true);
		setResizable(false);

		tvcParent = parent;
		// The Vector copy keeps edits from reaching the caller's list; the parent sees the new
		// order only when OK is pressed.
		tabNameVector = new Vector<String>(tabNames);
		bAutoOrder = autoOrder;

		jbMoveUpButton = new JButton(MOVE_UP_STRING);
		jbMoveDownButton = new JButton(MOVE_DOWN_STRING);
		JCheckBox autoOrderCheckBox = new JCheckBox(AUTO_ORDER_STRING, bAutoOrder);

		jlTabOrderList = new JList(tabNameVector);
		jlTabOrderList.setBorder(new BevelBorder(BevelBorder.LOWERED));
		JScrollPane scrollPane = new JScrollPane(jlTabOrderList);
		
		// The move buttons start in the opposite state to the auto-order flag.
		jbMoveUpButton.setEnabled(!bAutoOrder);
		jbMoveDownButton.setEnabled(!bAutoOrder);

		jbMoveUpButton.addActionListener(this);
		jbMoveDownButton.addActionListener(this);
		autoOrderCheckBox.addActionListener(this);

		getContentPane().setLayout(new BorderLayout());
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());

		// This dialog listens to both the OK and the Cancel button, so their commands arrive in
		// actionPerformed.
		JPanel okCancelButtonPanel = createOkCancelButtonPanel(this, this);
		getContentPane().add(okCancelButtonPanel, BorderLayout.SOUTH);

		List<Component> buttonList = new ArrayList<Component>();
		buttonList.add(jbMoveUpButton);
		buttonList.add(jbMoveDownButton);
		// The 18-pixel strut separates the checkbox from the move buttons.
		buttonList.add(Box.createHorizontalStrut(18));
		buttonList.add(autoOrderCheckBox);
		JPanel buttonPanel = createButtonPanel(buttonList);

		jpListPanel = new JPanel();
		// The empty panels pad the list on its north, west and east sides.
		JPanel emptyPanel1 = new JPanel();
		JPanel emptyPanel2 = new JPanel();
		JPanel emptyPanel3 = new JPanel();
	
		jpListPanel.setLayout(new BorderLayout());
		jpListPanel.add(scrollPane, BorderLayout.CENTER);
		jpListPanel.add(buttonPanel, BorderLayout.SOUTH);
		jpListPanel.add(emptyPanel1, BorderLayout.NORTH);
		jpListPanel.add(emptyPanel2, BorderLayout.WEST);
		jpListPanel.add(emptyPanel3, BorderLayout.EAST);

		mainPanel.add(jpListPanel, BorderLayout.CENTER);

		getContentPane().add(mainPanel, BorderLayout.CENTER);

		setSize(380, 310);
		setDefaultLocation(parent);
		
		// The dialog is shown only after it has been fully built, sized and positioned.
		setVisible(true);
	}

	/**
	 * manages actions to buttons
	 */
	@Override
	public void actionPerformed(ActionEvent ae)
	{
		String command = ae.getActionCommand();
		boolean dispose = false;
		
		if (OK_STRING.equals(command))
		{
			okButtonClicked = true;
			// Sends the auto-order flag before the new order.
			tvcParent.alphabetizeTabs(bAutoOrder);
			tvcParent.setTabNames(tabNameVector);
			dispose = true;
		}
		
		// OK is handled by its own if statement; its command matches none of the branches in this
		// else-if chain, so after OK only the dispose step runs.
		if (CANCEL_STRING.equals(command))
		{
			dispose = true;
		}
		else
		if (MOVE_UP_STRING.equals(command))
		{
			if (!bAutoOrder)
			{
				int selIndex = jlTabOrderList.getSelectedIndex();
				// This rules out both no selection (-1) and the top row. For example, selecting
				// index 2 moves that name to index 1, and the selection follows it.
				if (selIndex > 0)
				{
					String name = tabNameVector.get(selIndex);
					tabNameVector.remove(selIndex);
					tabNameVector.add(selIndex - 1, name);
					jlTabOrderList.setListData(tabNameVector);
					jlTabOrderList.setSelectedIndex(selIndex - 1);
					jlTabOrderList.revalidate();
				}
			}
		}
		else
		if (MOVE_DOWN_STRING.equals(command))
		{
			if (!bAutoOrder)
			{
				int selIndex = jlTabOrderList.getSelectedIndex();
				// The last row cannot move down; with 4 names, index 3 is rejected and index 2
				// moves to 3.
				if (selIndex >= 0 && selIndex < (tabNameVector.size() - 1))
				{
					String name = tabNameVector.get(selIndex);
					tabNameVector.remove(selIndex);
					tabNameVector.add(selIndex + 1, name);
					jlTabOrderList.setListData(tabNameVector);
					jlTabOrderList.setSelectedIndex(selIndex + 1);
					jlTabOrderList.revalidate();
				}
			}
		}
		else
		if (AUTO_ORDER_STRING.equals(command))
		{
			// Turning auto order on sorts the list right away; turning it off keeps the sorted
			// order as the starting point for manual moves.
			bAutoOrder = ! bAutoOrder;
			jbMoveUpButton.setEnabled(! bAutoOrder);
			jbMoveDownButton.setEnabled(! bAutoOrder);
			
			if (bAutoOrder)
				alphabetize();
			
			jpListPanel.revalidate();
		}
		
		if (dispose)
		{
			this.dispose();
		}
		
	}
	
	/**
	 * alphabetizes the vector and JList
	 */
	private void alphabetize()
	{
		// A case-insensitive, stable sort, so "apple" comes before "Banana", and names that differ
		// only in case keep their current relative order.
		Collections.sort(tabNameVector, String.CASE_INSENSITIVE_ORDER);
		jlTabOrderList.setListData(tabNameVector);
		jlTabOrderList.revalidate();
	}

	/**
	 * @return whether or not the OK button was pressed
	 */
	public boolean getOkButtonClicked()
	{
		return okButtonClicked;
	}
}
