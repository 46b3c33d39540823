/*
 * A two-state toggle made of two util buttons, of which one is visible and enabled at a time,
 * starting in the unselected state. A click on the visible button flips the state, swaps which
 * button shows, plays a reverse alpha animation on the newly shown one, and sends a new
 * ActionEvent, with this panel as its source, to this panel's own listeners. The two constructors
 * differ only in taking BufferedImage or Icon artwork. The action command the listeners see
 * depends on the state after the flip.
 */
package com.rentazo.fa.view.common.ui.headless;

import com.rentazo.fa.view.common.ui.ColoredButtonUtil;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.swingx.JXButton;
import com.rentazo.util.Util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ToggleUtilityButton extends JPanel  {

	public static final String TOGGLE_SELECTED_CMD = "toggle.selected";
	public static final String TOGGLE_UN_SELECTED_CMD = "toggle.unselected";
	private final JXButton unSelectedButton;
	private final JXButton selectedButton;
	private boolean selected = false;
	/**
	 * Notified in the order they were added; adding a listener twice notifies it twice, and
	 * removeActionListener drops one occurrence at a time.
	 */
	private ArrayList<ActionListener> actionListeners = new ArrayList<ActionListener>();

	public ToggleUtilityButton(ColoredButtonUtil.SEGMENT buttonStyle, BufferedImage unSelectedImage, 
			BufferedImage selectedImage, Dimension minSize, Dimension prefSize, 
			Color borderColor) {
		
		// One handler serves both buttons, since a click on either one simply flips the state.
		ActionListener listenerHandler = new ActionListenerHandler();

		unSelectedButton = ColoredButtonUtil.createUtilButton(buttonStyle, unSelectedImage, minSize, prefSize,
				borderColor, false);
		
		unSelectedButton.setActionCommand(TOGGLE_UN_SELECTED_CMD);
		unSelectedButton.addActionListener(listenerHandler);
		
		selectedButton = ColoredButtonUtil.createUtilButton(buttonStyle, selectedImage, minSize, prefSize,
				borderColor, false);
		selectedButton.setActionCommand(TOGGLE_SELECTED_CMD);
		selectedButton.addActionListener(listenerHandler);
		// FlowLayout skips invisible components, so the hidden button takes no space and the two
		// buttons share one right-aligned slot with no gaps.
		this.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		this.setOpaque(false);
		
		this.add(unSelectedButton);
		// Starts unselected: the selected-state button is hidden and disabled until the first
		// toggle.
		selectedButton.setVisible(selected);
		selectedButton.setEnabled(selected);
		this.add(selectedButton);
	}

	public ToggleUtilityButton(ColoredButtonUtil.SEGMENT buttonStyle, Icon unSelectedImage, Icon selectedImage, 
			Dimension minSize, Dimension prefSize, Color borderColor) {
		
		ActionListener listenerHandler = new ActionListenerHandler();
		unSelectedButton = ColoredButtonUtil.createUtilButton(buttonStyle, unSelectedImage, minSize, prefSize,
				borderColor, false, false);
		unSelectedButton.setActionCommand(TOGGLE_UN_SELECTED_CMD);
		unSelectedButton.addActionListener(listenerHandler);
		
		selectedButton = ColoredButtonUtil.createUtilButton(buttonStyle, selectedImage, minSize, prefSize,
				borderColor, false, false);
		selectedButton.setActionCommand(TOGGLE_SELECTED_CMD);
		selectedButton.addActionListener(listenerHandler);
		this.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		this.setOpaque(false);
		this.add(unSelectedButton);
		selectedButton.setVisible(selected);
		selectedButton.setEnabled(selected);
		this.add(selectedButton);
	}

	/**
	 * @return the JComponent representing this control
	 */
	public JComponent getComponent(){
		return this;
	}

	public void addActionListener(ActionListener actionListener){
		actionListeners.add(actionListener);
	}

	public void removeActionListener(ActionListener actionListner){
		actionListeners.remove(actionListner);
	}

	private void toggleButton(){
		setSelected(!selected);
	}

	public void setSelectedToolTipText(String toolTipText){
		selectedButton.setToolTipText(toolTipText);
	}
	public void setUnselectedToolTipText(String toolTipText){
		unSelectedButton.setToolTipText(toolTipText);
	}

	/**
	 * Gives both buttons the same command, so afterwards getActionCommand returns it in either
	 * state and the two TOGGLE constants no longer tell the states apart.
	 */
	public void setActionCommand(String command){
		unSelectedButton.setActionCommand(command);
		selectedButton.setActionCommand(command);
	}

	public String getActionCommand(){
		return selected ? selectedButton.getActionCommand() : unSelectedButton.getActionCommand();
	}

	/**
	 * Toggles before reading the command, so the command reflects the new state: a click while
	 * unselected sends TOGGLE_SELECTED_CMD. The new event carries the panel as source, the most
	 * recent event time and the original click's modifiers.
	 */
	class ActionListenerHandler implements ActionListener{
		@Override
		public void actionPerformed(ActionEvent e) {
			toggleButton();
			String actionCommand = getActionCommand();
			final int modifiers = e.getModifiers();
			ActionEvent newEvent = new ActionEvent(ToggleUtilityButton.this, ActionEvent.ACTION_FIRST, actionCommand,
					EventQueue.getMostRecentEventTime(), e.getModifiers());
			for (final ActionListener listener : actionListeners){
				listener.actionPerformed(newEvent);
			}
		}
	}

	/**
	 * Demo: shows the toggle at (100, 100) in a frame with no layout manager and prints each
	 * command it sends.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable(){


			@Override
			public void run() {
				Util.getImageResourceFolder();
				Dimension sizeDim = new Dimension(20, 20);
				Icon image = ViewDefaults.getRedXSmall();
				Icon image2 = ViewDefaults.getGreenCheckSmall();
				LookAndFeelUtil.installLafNimbus();


				final ToggleUtilityButton testBox = new ToggleUtilityButton(ColoredButtonUtil.SEGMENT.SOLO, image, image2, sizeDim, sizeDim, new Color(0xFF, 0x00, 0x00, 0x96));

				testBox.getComponent().setSize(testBox.getComponent().getPreferredSize());
				testBox.getComponent().setLocation(100, 100);
				testBox.addActionListener(new ActionListener(){
					@Override
					public void actionPerformed(ActionEvent e) {
						System.out.println(e.getActionCommand());

					}});

				JFrame frame = new JFrame();
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				frame.setLayout(null);
				frame.setSize(400, 300);
				frame.setLocation(500,500);
				frame.add(testBox.getComponent());
				frame.getContentPane().setBackground(Color.CYAN);

				frame.setVisible(true);
			}});
	}


	/**
	 * Animates the button that the new state makes visible.
	 */
	private void reverseAnimation(boolean isSelected) {
		JXButton button = isSelected ? selectedButton : unSelectedButton;
		ColoredButtonUtil.doReverseAlphaAnimation(button);
	}

	/**
	 * Calling this directly notifies no listeners, and it replays the animation even when the
	 * state does not change.
	 */
	public void setSelected(final boolean isSelected) {
		selected = isSelected;
		unSelectedButton.setVisible(!isSelected);
		unSelectedButton.setEnabled(!isSelected);
		selectedButton.setVisible(isSelected);
		selectedButton.setEnabled(isSelected);
		reverseAnimation(isSelected);	
	}

	public boolean isSelected() {
		return selected;
	}




}
