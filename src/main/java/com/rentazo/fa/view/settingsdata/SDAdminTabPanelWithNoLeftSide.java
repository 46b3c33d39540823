/*
 * Builds an admin tab whose body is a two-column grid: a text area with the panel title and
 * description on the left, and a drag-and-drop list of destination users on the right. Users reach
 * the list through resetInfo and are removed through the parent's remove button. Subclasses read
 * the list back through getSettingsDataContainerList or getDestUsersList. Most of the
 * multi-destination and drag-and-drop methods are empty or return null here.
 */
package com.rentazo.fa.view.settingsdata;

import com.rentazo.fa.data.SettingsDataSource;
import com.rentazo.fa.view.DNDListener;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.settingsdata.api.LogFile2;
import com.rentazo.settingsdata.api.SettingsDataContainer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public abstract class SDAdminTabPanelWithNoLeftSide extends SDAdminTabPanel implements DNDListener, SDAdminTabMultiDest
{
	private final JButton removeUserBtn;
	private final SettingsDataContainerDNDList destUserSDCList;

	public SDAdminTabPanelWithNoLeftSide(SDCTabbedPaneContainer sdcTabs, String tabText, String panelTitle, String desc)
	{
		super(sdcTabs, tabText, panelTitle);
		SettingsAdminParent saParent = sdcTabs.getSAParent();
		// The remove button comes from the parent rather than being created here. It is hidden in
		// client mode, and this tab adds a listener that removes the selected list entries.
		this.removeUserBtn = saParent.getRemoveUserButton();
		if(saParent.getInClientMode())
			this.removeUserBtn.setVisible(false);
		
		this.destUserSDCList = new SettingsDataContainerDNDList(true, this);
		
		this.removeUserBtn.addActionListener(ev -> removeSelectedUsersFromList());
		
		destUserSDCList.setVisibleRowCount(40);
		destUserSDCList.setDoubleClickButton(removeUserBtn);
		JPanel leftPanel = createLeftPanel(panelTitle, desc);
		JPanel rightPanel = createRightPanel(destUserSDCList);
		JPanel gridPanel = new JPanel(new GridLayout(1, 2, 20, 0));
		gridPanel.setBorder(ViewUtil.getTitleBorder(panelTitle));
		gridPanel.add(leftPanel);
		gridPanel.add(rightPanel);
		this.setLayout(new BorderLayout());
		this.add(gridPanel, BorderLayout.CENTER);
		setNames();
	}

	/**
	 * The scroll pane keeps its preferred height but is set to 140 pixels wide; the BoxLayout
	 * stacks the bold "Users" label above it.
	 */
	private static JPanel createRightPanel(SettingsDataContainerDNDList destUserSDCList)
	{
		JPanel retval = new JPanel();
		retval.setLayout(new BoxLayout(retval, BoxLayout.Y_AXIS));
		retval.add(SDAdminTabPanelWithNoLeftSide.getLabel("Users"));
		JScrollPane userSP = new JScrollPane(destUserSDCList);
		userSP.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		Dimension dim = userSP.getPreferredSize();
		dim.width = 140;
		userSP.setPreferredSize(dim);
		retval.add(userSP);
		return retval;
	}

	/**
	 * Each period followed by two spaces in the title becomes a line break, so "Pick users.  Then
	 * save" becomes two lines. A non-null description is appended on a further line.
	 */
	protected JPanel createLeftPanel(String panelTitle, String desc)
	{
		JPanel retval = new JPanel(new BorderLayout());
		String text = panelTitle.replace(".  ", ".\n");
		if(desc != null)
			text += "\n" + desc;
			
		retval.add(new JTextArea(text), BorderLayout.NORTH);
		return retval;
	}

	private void setNames()
	{
		destUserSDCList.setName("sdc.list.users");
	}

	/**
	 * The component name is "sdc.label." plus the text, for example "sdc.label.Users".
	 */
	public static com.rentazo.fa.view.common.ui.NLabel getLabel(String text)
	{
		NLabel retval = new NLabel(text);
		retval.setFontBold();
		retval.setName("sdc.label." + text);
		return retval;
	}

	/**
	 * Stacks the components vertically inside a titled border; a non-null button is placed in a
	 * button panel below them.
	 */
	public static JPanel getTitledPanel(String title, List<JComponent> compList, JButton btn)
	{
		JPanel tmpCenterPanel = new JPanel();
		tmpCenterPanel.setLayout(new BoxLayout(tmpCenterPanel, BoxLayout.Y_AXIS));
		tmpCenterPanel.setBorder(ViewUtil.getTitleBorder(title));
		compList.forEach(comp -> tmpCenterPanel.add(comp));
		tmpCenterPanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
		javax.swing.JPanel retval = new JPanel(new BorderLayout());
		retval.add(tmpCenterPanel, BorderLayout.CENTER);
		if(btn != null)
		{
			List<java.awt.Component> buttonList = new ArrayList<Component>();
			buttonList.add(btn);
			JPanel btnPanel = NDialog.createButtonPanelNew(buttonList, false, 2);
			retval.add(btnPanel, BorderLayout.SOUTH);
		}
		return retval;
	}

	private boolean getEnabledValue()
	{
		return destUserSDCList.isEmpty() == false;
	}

	public List<SettingsDataContainer> getSettingsDataContainerList()
	{
		return destUserSDCList.getAllValues();
	}

	/**
	 * Disables the list when it is empty and enables it otherwise.
	 */
	public void enableMoveButtons()
	{
		LogFile2.println("toggle button image");
		boolean enabled = getEnabledValue();
		setEnabled(enabled);
	}

	/**
	 * Only the user list is enabled or disabled; the panel itself keeps its state because the
	 * superclass method is not called.
	 */
	@Override
	public void setEnabled(boolean enabled)
	{
		destUserSDCList.setEnabled(enabled);
	}

	public void doResetButtonAction()
	{
		sdcTabs.getStatusComponent().clearStatus();
		destUserSDCList.clear();
	}

	@Override
	public void addItemsToDestination(JComponent destComp)
	{
	}

	@Override
	public void removeItemsFromSource()
	{
	}

	/**
	 * Does nothing on an empty selection; otherwise removal goes through SDCTriListPanel with the
	 * container and this list.
	 */
	private void removeSelectedUsersFromList()
	{
		sdcTabs.getStatusComponent().clearStatus();
		List<SettingsDataContainer> selectedValues = this.destUserSDCList.getSelectedValuesList();
		if((selectedValues == null) || selectedValues.isEmpty())
			return;
		SDCTriListPanel.removeSelectedUsersFromList2(sdcTabs, selectedValues, destUserSDCList);
	}

	public void reset()
	{
		destUserSDCList.reset();
	}

	public String toString()
	{
		return "destUserSDCList=" + destUserSDCList;
	}

	@Override
public void resetInfo(SettingsDataContainer srcData, SettingsDataContainer destData, RESET_VALUE resetValue)
{
	// A null destination clears the list. A destination already present is only logged, so no user
	// appears twice. Any other destination is appended.
	if(destData == null)
		destUserSDCList.clear();
	else if(destUserSDCList.contains(destData))
		LogFile2.println("Already in user list: " + destData.getUser());
	else
		destUserSDCList.addElement(destData);
}

	/**
	 * Passing null as the destination makes this clear the user list.
	 */
	public void resetInfoIgnoringParentDestData(SettingsDataContainer srcData)
	{
		resetInfo(srcData, null, RESET_VALUE.BOTH);
	}

	@Override
	public List<SettingsDataContainer> getDestUsersList()
	{
		return destUserSDCList.getAllValues();
	}

	public int getJListSize()
	{
		return destUserSDCList.elementCount();
	}

	@Override
	public void init(SDCTriListPanel triListPanel)
	{
		
	}

	/**
	 * Returns null, as do the user-info and copy-type getters below; the other interface methods
	 * from here down do nothing.
	 */
	@Override
	public SettingsDataTypePanel getSettingsDataTypePanel()
	{
		return null;
	}

	@Override
	public SSUserInfoPanel getSSUserInfoPanel()
	{
		return null;
	}

	@Override
	public void enable2017RadioButtonsSrc(boolean value)
	{
		
	}

	@Override
	public void selectSrcRadioButton(SettingsDataSource data)
	{
		
	}

	@Override
	public SSUserInfoPanel.CopyType getCopyTypeBasedOnRadioButtonSelected()
	{
		return null;
	}

	@Override
	public void setDestSelectedRadioButtonBasedOnCopyType(SSUserInfoPanel.CopyType copyType)
	{
		
	}

	@Override
	public void load(RESET_VALUE resetValue)
	{
		
	}
}
