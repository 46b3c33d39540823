/*
 * A wizard dialog that edits a MultiAction as up to ten order legs. It shows a leg-selection pane,
 * then three panes per leg (order, default settings, broker strategy), then one override-settings
 * pane. addPanels pads the action to ten sub-actions and builds every panel up front. When leaving
 * the first pane, showNextPane rebuilds the pane list for the chosen leg count, carries each leg's
 * percentage, destination and strategy forward, and steps over strategy panes that have no algo
 * fields. Cancel, or closing without OK, trims the action back to its initial size, while Finish
 * trims it to the chosen leg count and copies the override flags onto every leg panel.
 */
package com.rentazo.fa.view.action;

import com.rentazo.fa.data.attribute.DoubleAttribute;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.oe.orderlibrary.Library;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.MultiAction;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.defaultactions.MultiOrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.ScaledOrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAction;
import com.rentazo.fa.resources.lang.MultiActionCreateDialogBundle;
import com.rentazo.fa.view.WizardDialog;
import com.rentazo.util.ScaleUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class MultiActionCreateDialog extends WizardDialog {

  private static ResourceBundle resource = ResourceBundle
	.getBundle(MultiActionCreateDialogBundle.class.getName());
    
   protected static final String TITLE = resource.getString("MACD_Title_Multi");
   protected static final String BUNDLED_TITLE = resource.getString("MACD_Title_Bundled");
   /**
    * Initial percentage string handed to every SingleOrderActionPanel.
    */
   protected static final String DEFAULT_PERCENTAGE = "0";
   
   protected MultiAction           action;
   /**
    * Ten is the leg capacity. The three arrays are indexed in parallel by leg, and each slot is
    * filled by addPanels.
    */
   protected SingleOrderActionPanel [] singleActionPanels = new SingleOrderActionPanel[10];
   protected OrderActionCreateDefaultSettings[] orderActionCreateDefaultSettings = new OrderActionCreateDefaultSettings[10];
   protected OrderActionCreateBrokerStrategyPanel[] orderActionCreateBrokerStrategyPanels = new OrderActionCreateBrokerStrategyPanel[10];
   protected OrderActionCreateOverrideSettings orderActionCreateOverrideSettings;

   protected MultiOrderLegSelectionPanel legSelection;
   protected Library              library;
   /**
    * Sub-action count before any placeholder legs are added. It is used to undo the padding on
    * cancel or close, and it is passed to the leg selection as the starting leg count.
    */
   protected int                  initialActionSize;
   protected boolean   isActionEdit = false;

   public MultiActionCreateDialog(Container parent, MultiAction action, boolean isActionEdit) {
      this(parent, action, null, isActionEdit);
   }
   
   public MultiActionCreateDialog(Container parent, MultiAction action, Library library, boolean isActionEdit) {
      this(parent, action, library, TITLE, isActionEdit);
   }
   
   public MultiActionCreateDialog(Container parent, MultiAction action, Library library, String title, boolean isActionEdit) {
      super(parent, title);
      this.action       = action;
      // Recorded before the padding in addPanels, so trimming back to this value drops the
      // placeholder legs.
      initialActionSize = action.size();
      this.library      = library;
      this.isActionEdit = isActionEdit;

      setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      super.init();
   }

   /**
    * Trimming only happens when OK was not clicked, so a confirmed action keeps its legs. Settings
    * slots that addPanels never filled are skipped by the null check.
    */
   public void dispose() {
      if(!okButtonClicked) {
         action.trimTo(initialActionSize);
      }
      if(orderActionCreateDefaultSettings != null) {
	 for(int x = 0; x < orderActionCreateDefaultSettings.length; x++) {
	    OrderActionCreateDefaultSettings settings = orderActionCreateDefaultSettings[x];
	    if(settings != null) {
	       settings.cleanup();
	    }
	 }
      }
      
      super.dispose();
   }
   
   /**
    * pack runs first so that getSize reflects the preferred layout before clamping. For example,
    * if deriveSize returns its argument unchanged, a packed size of 450x900 becomes 500x680.
    */
   protected void resize() {
      pack();
   
      super.resize();

      // cap the height at 680 and keep the width at least 500 (both scaled)
      Dimension dim = getSize();
	  final int h680 = ScaleUtil.deriveSize(680);
	  final int w500 = ScaleUtil.deriveSize(500);
      if(dim.height > h680) dim.height = h680;
      if(dim.width  < w500) dim.width  = w500;
      setSize(dim);
      
      // Position the dialog relative to its parent
      if(parent != null) {
         setDefaultLocation(parent);
      }
   }
   
   protected void addPanels() {
      List<NeoAction> actions        = action.getActions();
      int       numberOfActions = actions.size();
      
      // Fill list with actions and number of subActions
      for(int i = numberOfActions; i < singleActionPanels.length; i++) {
         SingleOrderAction singleAction = new SingleOrderAction(Integer.toString(i));
         actions.add(singleAction);
      }
      
      // Scaled orders get a leg selection created with the extra true flag, the side override and
      // the bundled title. Every other action type uses the plain leg selection.
      if(action instanceof ScaledOrderAction) {
         legSelection = new MultiOrderLegSelectionPanel(initialActionSize, true);
      
         // Copy the side type from the first parent order
         if(actions.size() > 0) {
            // The casts require the first sub-action to be a SingleOrderAction whose attributes
            // are OrderAttributes.
            SingleOrderAction singleAction	 =		(SingleOrderAction) actions.get(0);
            OrderAttributes   attributes = 		(OrderAttributes) singleAction.getAttributes();
    
            Object            obj				=		attributes.get(26);
            if(obj != null && obj instanceof IntegerAttribute) {
               IntegerAttribute iaSide = (IntegerAttribute) obj;
               int              sideValue = iaSide.getInteger();
               legSelection.setOverrideSideValue(sideValue);
            }
         }
         
         // Use the bundled order title
         super.setTitle(BUNDLED_TITLE);
      }
      else {
         legSelection  = new MultiOrderLegSelectionPanel(initialActionSize);
      }
   
      // Panels are built for all ten slots, not just the legs in use, so later leg-count changes
      // only need to pick among them.
      for(int i = 0; i < singleActionPanels.length; i++) {
         singleActionPanels[i] = new SingleOrderActionPanel(nextButton, actions.get(i), DEFAULT_PERCENTAGE, library);
      }
      
      for(int i = 0; i < orderActionCreateDefaultSettings.length; i++) {
         NeoAction               nAction = actions.get(i); 
         PluginAttributes   attribs = nAction.getAdditionalAttributes();
         // The leg number is stored 1-based in each sub-action's additional attributes.
         attribs.put("LEG_NUMBER", i+1);
         orderActionCreateDefaultSettings[i] = new OrderActionCreateDefaultSettings(nextButton, actions.get(i), singleActionPanels[i], false, true, action.isNew());
      }

      for(int i = 0; i < orderActionCreateBrokerStrategyPanels.length; i++) {
         NeoAction               nAction = actions.get(i); 
	 // In edit mode the strategy panel receives the existing sub-action. For a new action it
	 // receives null.
	 orderActionCreateBrokerStrategyPanels[i] = new OrderActionCreateBrokerStrategyPanel((isActionEdit ? nAction : null));
      }

      // The override panel receives the whole defaults array, including the slots of unused legs.
      orderActionCreateOverrideSettings = new OrderActionCreateOverrideSettings(nextButton, orderActionCreateDefaultSettings, action);
      
      // Add the initial panels: leg selection, the first leg's panels and the override settings
      addPanel(legSelection);
      
      // Only leg 0's panels are added at first. showNextPane replaces this list once the leg count
      // is known.
      addPanel(singleActionPanels[0]);
      addPanel(orderActionCreateDefaultSettings[0]);
      addPanel(orderActionCreateBrokerStrategyPanels[0]);
      addPanel(orderActionCreateOverrideSettings);
   }
   
   /**
    * Returns 0 when there is no sub-action at the index or no value is stored under attribute
    * 65336.
    */
   protected double getActionSizePercent(int index) {
      double               actionpercent	 =		0.;
      SingleOrderAction singleAction	 =		(SingleOrderAction) action.getActionAt(index);
      if(singleAction != null) {
      
         OrderAttributes      actionAttributes	   =		(OrderAttributes) singleAction.getAttributes();

         DoubleAttribute      percentageAttribute		=		(DoubleAttribute) actionAttributes.get(65336);
         if(percentageAttribute != null) {
            actionpercent = percentageAttribute.getDouble();
         }
      }
      return actionpercent;
   }
   
   // computes and sets leg sizes based on the change in total leg count if the
   // existing leg sizes are all at the default
   private void recomputeLegPercentages(int numberOfLegs, int startingNumberOfLegs) {
      boolean allAtDefault = true;
      
      // first check if the leg percentages are all at (effective) default values
      // for the old leg count
      double oldDefaultPercentage = 100.0/startingNumberOfLegs;
      // This truncates to two decimals, so 100/3 = 33.333… becomes 3333 and then 33.33, matching
      // what the legs hold when they are untouched.
      int intPercent = (int)(oldDefaultPercentage * 100);
      oldDefaultPercentage = intPercent / 100.0;
      
      // Only legs that exist under both the old and new counts are compared.
      int legsToCheck = Math.min(numberOfLegs, startingNumberOfLegs);
      for (int i=0; i<legsToCheck; i++) {
         double currentPercentage = singleActionPanels[i].getSizePercent();
         if (currentPercentage != oldDefaultPercentage) {
            allAtDefault = false;
            break;
         }
      }
      
      // if the part of the % array that is still valid with the changed total leg count are
      // at the default, for the old leg count, set the leg percentages for the new 
      // total leg count, accounting for integer truncation
      if (allAtDefault) {
         // For example, going from 3 legs to 4 with every leg at 33.33 sets each leg to 25.0, and
         // going from 3 to 2 sets each to 50.0. Legs beyond the old count are set too.
         double newDefaultPercentage = 100.0/numberOfLegs;
	 int    intPercentage = (int)(newDefaultPercentage * 100);
	 newDefaultPercentage = intPercentage / 100.0;
	         	 
         for (int i=0; i<numberOfLegs; i++)
            singleActionPanels[i].setSizePercent(newDefaultPercentage);
         
         // The starting count moves forward only when percentages were reset, so a user-edited
         // split is compared against the old count again next time.
         legSelection.setStartingNumberOfLegs(numberOfLegs);
      }
   }
  
   protected void showNextPane() {
      
      int paneIndex = getPaneIndex();
      // The pane list is rebuilt only when leaving the leg-selection pane.
      if(paneIndex <= 0) {
         JPanel firstPane = getPanelAt(0);
         
         if(firstPane instanceof MultiOrderLegSelectionPanel) {
            // Everything is cleared and the leg selection re-added, so the pane list matches the
            // chosen leg count exactly.
            removeAllPanels();
            addPanel(legSelection);

            // Add all necessary (leg, default and strategy) panels based on number of legs
            int               numberOfLegs = legSelection.getNumberOfLegs();
            // Unlike the recomputed defaults, this value is not truncated. It only fills legs
            // whose percentage is still 0.
            double      defaultPercentage = 100. / numberOfLegs;

            // Ensure the default leg percentages are good.
            int startingNumberOfLegs = legSelection.getStartingNumberOfLegs();
            if(numberOfLegs != startingNumberOfLegs) {
	       recomputeLegPercentages(numberOfLegs, startingNumberOfLegs);
            }
            boolean overrideSideType = legSelection.getOverrideSide();

            for(int i = 0; i < numberOfLegs; i++) {
               double currentPercentage = singleActionPanels[i].getSizePercent();
               
               // Set percentage to 1/numberOfLegs if there is no percentage yet. This percentage
               // may be overwritten by user in next pane.
               if(currentPercentage == 0) {
                  singleActionPanels[i].setSizePercent(defaultPercentage);
               }
               if(overrideSideType) {
                  singleActionPanels[i].setOverrideSideValue(legSelection.getOverrideSideValue());
               }
               
               // The per-leg order of order, defaults and strategy panes matters, because the code
               // below finds a leg's defaults and strategy panes at currentIndex + 1 and + 2.
               addPanel(singleActionPanels[i]);
               addPanel(orderActionCreateDefaultSettings[i]);
               addPanel(orderActionCreateBrokerStrategyPanels[i]);
	       singleActionPanels[i].setTotalLegs(numberOfLegs);
	       singleActionPanels[i].setLegNumber(i+1);
	       orderActionCreateDefaultSettings[i].setTotalLegs(numberOfLegs);
	       orderActionCreateBrokerStrategyPanels[i].setTotalLegs(numberOfLegs);
	       orderActionCreateBrokerStrategyPanels[i].setLegNumber(i+1);
            }
            
            addPanel(orderActionCreateOverrideSettings);
         }
      }
      
      // Read again because the list may have just been rebuilt.
      int currentIndex = getPaneIndex();
      JPanel  currentPane		= getPanelAt(currentIndex);
      if(currentPane instanceof SingleOrderActionPanel) {
      	 boolean enablePrefMM  = true;
         SingleOrderActionPanel singlePane = (SingleOrderActionPanel) currentPane;
         double               currentPercentage = singlePane.getSizePercent();
         OrderActionCreateDefaultSettings defaultsPane = null;
         // The defaults pane receives the library attributes and size percentage chosen on the
         // order pane.
         JPanel nextPane = getPanelAt(currentIndex + 1);
         if(nextPane instanceof OrderActionCreateDefaultSettings) {
            defaultsPane = (OrderActionCreateDefaultSettings) nextPane;
            defaultsPane.setOrderLibraryAttributes(((SingleOrderActionPanel) currentPane).getOrderLibraryAttributes());
            defaultsPane.setSizePercent(currentPercentage);
         }
      	 JPanel nextNextPane = getPanelAt(currentIndex + 2);      	 
         if(nextNextPane instanceof OrderActionCreateBrokerStrategyPanel) {
      	    // Set broker strategy panel properties
      	    String                          destination = singlePane.getSelectedCustomDestination();
	    // A non-empty custom destination takes priority over the selected destination.
	    if (destination == null || destination.length() == 0)
               destination = singlePane.getSelectedDestination();
      	    
      	    String                          strategy    = singlePane.getSelectedBrokerStrategy();
	    OrderActionCreateBrokerStrategyPanel brokerStrategyPane = (OrderActionCreateBrokerStrategyPanel) nextNextPane;
	    brokerStrategyPane.setStrategy(destination, strategy);
	    
	    // disable Pref MM if strategy has algos
	    enablePrefMM = !brokerStrategyPane.hasAlgoFields();
	    if (defaultsPane != null) {
	       defaultsPane.setEnabledPreferredMM(enablePrefMM);
	       if (!enablePrefMM)
		  defaultsPane.setPreferredMM("");
	    }
	 }
      }

      /** skip the strategy panel when it has no algo fields or is not viewable */
      JPanel nextPane = getPanelAt(currentIndex + 1);
      if(nextPane instanceof OrderActionCreateBrokerStrategyPanel) {
	 OrderActionCreateBrokerStrategyPanel brokerStrategyPane = (OrderActionCreateBrokerStrategyPanel) nextPane;
	 if (!brokerStrategyPane.hasAlgoFields() || !brokerStrategyPane.isViewable())
	    setPaneIndex(getPaneIndex() + 1);
      }
      
      // Show next pane
      super.showNextPane();
   }
   
   public void showPreviousPane() {

      /** skip the strategy panel when it has no algo fields or is not viewable */
      JPanel previousPane = getPanelAt(getPaneIndex() - 1);
      // This mirrors the skip in showNextPane for the backward direction.
      if(previousPane instanceof OrderActionCreateBrokerStrategyPanel) {
	 OrderActionCreateBrokerStrategyPanel brokerStrategyPane = (OrderActionCreateBrokerStrategyPanel) previousPane;
	 if (!brokerStrategyPane.hasAlgoFields() || !brokerStrategyPane.isViewable())
	    setPaneIndex(getPaneIndex() - 1);
      }

      super.showPreviousPane();
   }
      
   /**
    * Trimming happens before the base handler runs, so it sees the action with only the legs that
    * are kept.
    */
   public void actionPerformed(ActionEvent e) {
      String command = e.getActionCommand();
      if(CANCEL_STRING.equals(command)) {
         action.trimTo(initialActionSize);
      }
      else if(FINISH_STRING.equals(command)) {
         int numberOfLegs = getNumberOfLegs();
         action.trimTo(numberOfLegs);
	 // The loop covers all ten defaults panels, including those of unused legs.
	 setSingleConfirmAttributes();
      }
      super.actionPerformed(e);
   }
   
   // copies the confirmation, reference id and show totals settings from the
   // override settings onto every leg of the multi order
   protected void setSingleConfirmAttributes() {
      // Reads the three override flags once, then applies them to every defaults panel.
      boolean doConfirm      = orderActionCreateOverrideSettings.getDoConfirm();
      boolean doGenerateRefID = orderActionCreateOverrideSettings.getGenerateRefID();
      boolean doShowTotals = orderActionCreateOverrideSettings.getShowTotals();
      
      for (int i=0; i<orderActionCreateDefaultSettings.length; i++) {
         orderActionCreateDefaultSettings[i].setConfirmCheckBox(doConfirm);
         orderActionCreateDefaultSettings[i].setRefIDCheckBox(doGenerateRefID);
         orderActionCreateDefaultSettings[i].setTotalsOnlyCheckBox(doShowTotals);
      }
   }
 
   /**
    * Builds a sample MultiOrderAction with the default override size and fixed price types, for
    * use by main.
    */
   protected static MultiOrderAction createDummyAction() {
      String   multiOrderName = theStringBundle.getString("NeoAction_MultiOrderName");
      MultiOrderAction multiAction = new MultiOrderAction(multiOrderName);
      multiAction.setOverrideSize(MultiOrderAction.getDefaultOverrideSize());
      multiAction.setOverridePriceType(65285);
      multiAction.setOverrideDisplayPriceType(65285);
      return multiAction;
   }

   public static void main(String [] args) {
      try {
         // If the look-and-feel cannot be set, the failure is ignored and the default look is
         // kept.
         UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
      }
      catch(Exception e) {}
   
      JFrame frame = new JFrame();
      frame.getContentPane().setLayout(new BorderLayout());
      frame.setSize(400, 500);
      frame.setVisible(true);

      MultiActionCreateDialog multiActionCreateDialog = new MultiActionCreateDialog(frame, createDummyAction(), SingleOrderActionPanel.createDummyLibrary(), false);
      if(multiActionCreateDialog.getOkButtonClicked()) {
      }
   }

   /**
    * Returns the array itself, so callers see and share the same panel slots.
    */
   public SingleOrderActionPanel [] getSingleActionPanels() {
      return singleActionPanels;
   }

   public OrderActionCreateDefaultSettings[] getOrderActionCreateDefaultSettings() {
      return orderActionCreateDefaultSettings;
   }

   public OrderActionCreateBrokerStrategyPanel [] getOrderActionCreateBrokerStrategyPanels() {
      return orderActionCreateBrokerStrategyPanels;
   }

   /**
    * Valid only after addPanels has created legSelection.
    */
   public int getNumberOfLegs() {
      return legSelection.getNumberOfLegs();
   }

   public OrderActionCreateOverrideSettings getOrderActionCreateOverrideSettings() {
      return orderActionCreateOverrideSettings;
   }
}
