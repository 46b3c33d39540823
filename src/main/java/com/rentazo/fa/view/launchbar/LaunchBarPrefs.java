/*
 * Builds a settings panel for the launch bar window: a master "effects" checkbox, a transparency
 * slider, and an always-on-top checkbox, all seeded from the LaunchBar's current state. The master
 * checkbox enables or disables the other two controls through setEnableComponents. OK writes the
 * slider and on-top values back to the LaunchBar only when effects are selected, then applies the
 * effects flag itself. Each setVisible call turns effects off on the LaunchBar while resetting the
 * checkbox to the state captured just before.
 */
package com.rentazo.fa.view.launchbar;

import com.rentazo.fa.view.common.ui.SettingsPanel;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class LaunchBarPrefs extends SettingsPanel
{
   LaunchBar mainView;
   JSlider slider;
   JLabel sliderLabel;
   JCheckBox checkBox;
   JCheckBox effectsEnabled;


   public LaunchBarPrefs(LaunchBar mainView)
   {
      this.mainView = mainView;
      init();
   }


   private void init()
   {
      this.setLayout(new BorderLayout());
      // Range 20..100, default 50. Dividing by the maximum of 100 later gives an alpha between 0.2
      // and 1.0.
      slider = new JSlider(20, 100, 50);
      slider.setPaintTicks(true);
      slider.setPaintTrack(true);

      float fValue = mainView.getAlphaLevel();
      // Alpha is converted to a slider position by truncation, e.g. 0.755 becomes 75.
      int intValue = (int) (fValue * 100.0f);

      slider.setValue(intValue);
      slider.addChangeListener(new ChangeListener()
      {
         public void stateChanged(ChangeEvent e)
         {
            // The value is divided by the maximum, so position 40 becomes alpha 0.4.
            float fValue = (float) slider.getValue() / slider.getMaximum();
            setWindowAlpha(mainView.getJFrame(), fValue);
         }
      });
      sliderLabel = new JLabel("Transparency:");
      JPanel transPanel = new JPanel();
      transPanel.setLayout(new BorderLayout());
      transPanel.add(sliderLabel, BorderLayout.NORTH);
      transPanel.add(slider, BorderLayout.CENTER);
      checkBox = new JCheckBox("Always On Top");
      checkBox.setSelected(mainView.isWindowOnTop());
      JPanel onTopPanel = new JPanel();
      onTopPanel.setLayout(new BorderLayout());
      onTopPanel.add(checkBox, BorderLayout.CENTER);

      effectsEnabled = new JCheckBox("Enable View Effects");
      effectsEnabled.setHorizontalAlignment(SwingConstants.LEFT);
      effectsEnabled.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            setEnableComponents(effectsEnabled.isSelected());
         }
      });


      JPanel effectsPanel = new JPanel(new BorderLayout());
      effectsEnabled.setSelected(mainView.isWindowEffectsEnabled());
      // Syncs the dependent controls with the initial selection, so they start disabled when
      // effects are off.
      setEnableComponents(effectsEnabled.isSelected());
      effectsPanel.add(transPanel, BorderLayout.NORTH);
      effectsPanel.add(Box.createHorizontalStrut(20), BorderLayout.WEST);
      effectsPanel.add(onTopPanel, BorderLayout.SOUTH);
      add(effectsEnabled, BorderLayout.NORTH);
      add(effectsPanel, BorderLayout.CENTER);
   }


   public void setVisible(boolean flag)
   {
      // disable alpha changes
      boolean enabled = mainView.isWindowEffectsEnabled();
      mainView.enableWindowEffects(false);
      super.setVisible(flag);
      // The checkbox and controls show the state from before this call, even though the LaunchBar
      // now has effects disabled.
      effectsEnabled.setSelected(enabled);
      setEnableComponents(enabled);
   }


   public void setWindowAlpha(Window window, float alfa)
   {
   }


   public void setEnableComponents(boolean enabled)
   {
      slider.setEnabled(enabled);
      checkBox.setEnabled(enabled);
      sliderLabel.setEnabled(enabled);
   }


   public void dispose()
   {
   }


   public void doOkClicked()
   {
      // Re-applies the stored alpha first, so a slider value is only kept if the branch below
      // saves it.
      setWindowAlpha(mainView.getJFrame(), mainView.getAlphaLevel());
      if (effectsEnabled.isSelected())
      {
         float fValue = (float) slider.getValue() / slider.getMaximum();
         mainView.setAlphaLevel(fValue);
         mainView.setWindowAlpha();
         mainView.setWindowOnTop(checkBox.isSelected());
      }
      // Applied last and regardless of selection, after alpha and on-top have been stored.
      mainView.enableWindowEffects(effectsEnabled.isSelected());
   }


   public void doCancelClicked()
   {
      // Cancel only re-applies the stored alpha and leaves all LaunchBar settings unchanged.
      setWindowAlpha(mainView.getJFrame(), mainView.getAlphaLevel());
   }

}
