package com.rentazo.fa.view.action;

import com.rentazo.fa.data.oe.orderlibrary.Library;
import com.rentazo.fa.data.plugin.action.defaultactions.CustomBrokerAction;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.WizardDialog;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JPanel;

/**
 * this class is the order action editor for the Custom BrokerActionType
 */
public class CustomBrokerActionCreateDialog
  extends WizardDialog
  {
  private static final long serialVersionUID = -8239319173262740066L;
  private static final ResourceBundle resources = ResourceBundle.getBundle(DefaultActionsLangBundle.class.getName());
  private static final String TITLE = resources.getString("CBAC_Title");

  private BrokerActionPanel brokerActionPanel;
  private OrderActionCreateBrokerStrategyPanel strategyFieldsPanel;
  private CustomBrokerComponentSelectionPanel componentSelectionPanel;
  private final CustomBrokerAction action;
  private boolean isActionEdit = false;

    public CustomBrokerActionCreateDialog(Container parent, CustomBrokerAction action, boolean isActionEdit)
    {
      this(parent, action, null, isActionEdit);
    }

    public CustomBrokerActionCreateDialog(Container parent, CustomBrokerAction action, Library library,
                                        boolean isActionEdit )
  //instantiates an new or editable instance of the Custom Broker action type
    {
    super(parent, TITLE);

    // A dialog without its own icons borrows them from the first ancestor window that has one.
    List<Image> imageList = getIconImages();
    if(imageList.isEmpty())
    {
      Container parent2 = View.getFirstParentWithAnIcon(parent);
      if(parent2 instanceof Window)
      {
        imageList = ((Window) parent2).getIconImages();
        setIconImages(imageList);
      }
    }

    // Both fields must be set before init(); addPanels reads them.
    this.action = action;
    this.isActionEdit = isActionEdit;
    super.init();
    }

  // resizes the dialog based on the sizes of all of the panels

  @Override
    protected void resize()
  //resize the dialog for the largest sized panel
    {
    // Packing first makes the preferred size reflect the first panel shown. The size then grows by
    // the amount the largest panel exceeds it. Example: first panel 400x300 and largest 500x280
    // gives +100 width, height unchanged.
    pack();
    Dimension pref = getPreferredSize();
    int firstPanelWidth = -1;
    int firstPanelHeight = -1;
    int maxWidth = -1;
    int maxHeight = -1;
    int index = 0;
    // first, get the max sizes
    for (JPanel panel : panels)
      {
      Dimension dim = panel.getPreferredSize();
      maxWidth = Math.max(dim.width, maxWidth);
      maxHeight = Math.max(dim.height, maxHeight);
      if(index == 0)
        {
        firstPanelWidth = dim.width;
        firstPanelHeight = dim.height;
        }
      index++;
      }
    // fudge the total sizes by the difference between the max panel size and the first panel size.
    // we don't want the GUI to be smaller than it needs to be
    if(maxWidth > firstPanelWidth)
      {
      pref.width += (maxWidth - firstPanelWidth);
      }
    if(maxHeight > firstPanelHeight)
      {
      pref.height += (maxHeight - firstPanelHeight);
      }

    setSize(pref);
    if (parent != null)
      {
      setDefaultLocation(parent);
      }
    }


  @Override
    protected void addPanels()
  /*
  *this method adds all of the panels to the dialog
   */


    {
    // Only an edited action seeds the strategy panel; a new action starts it from null.
    if(isActionEdit)
     {
      strategyFieldsPanel = new OrderActionCreateBrokerStrategyPanel( action );
     }
    else
     {
     strategyFieldsPanel = new OrderActionCreateBrokerStrategyPanel(null);
     }
    brokerActionPanel = new BrokerActionPanel(null, action, true, true);

    brokerActionPanel.addStrategyListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
        {
        updateStrategyFieldsPanelState();
        }
      }
      );


    componentSelectionPanel = new CustomBrokerComponentSelectionPanel(this, action);
    // The strategy panel is not added here. updateStrategyFieldsPanelState inserts or removes it.
    addPanel(brokerActionPanel);
    addPanel(componentSelectionPanel);

    updateStrategyFieldsPanelState();
    }

  void updateStrategyFieldsPanelState()
    {
    String destination = brokerActionPanel.getDefaultDestination();
    String strategy = brokerActionPanel.getDefaultStrategy();
    strategyFieldsPanel.setStrategy(destination, strategy);
    int index = getPanelIndex(strategyFieldsPanel);
    // The panel is present only while it has algo fields and is viewable. The index checks keep it
    // from being added twice or removed when absent.
    if(strategyFieldsPanel.hasAlgoFields() && strategyFieldsPanel.isViewable())
      {
      if(index == -1)
        {
        // Index 1 places it between the broker panel and the component selection panel.
        addPanelAt( strategyFieldsPanel, 1 );
        }
      }
    else
      {
      if(index > -1)
        {
        removePanelAt(index);
        }
      }
    }

  @Override
    protected void showNextPane()
  //adds the next panel to show and enables the done button
    {
    int currentIndex = getPaneIndex();
    // Leaving the first pane copies broker values into the action before the component panel reads
    // it, then refreshes the strategy fields.
    if(currentIndex == 0)
      {
      brokerActionPanel.updateActionFromPanel(action, false);
      componentSelectionPanel.updatePanelFromAction(action);
      String destination = brokerActionPanel.getDefaultDestination();
      String strategy = brokerActionPanel.getDefaultStrategy();
      strategyFieldsPanel.setStrategy(destination, strategy);
      }
    super.showNextPane();
    int nextIndex = getPaneIndex();
    JPanel nextPane = getPanelAt(nextIndex);
    // Finish is enabled only once the component selection panel is reached.
    if(nextPane instanceof CustomBrokerComponentSelectionPanel)
      {
      componentSelectionPanel.enableFinishButton();
      }
    }

  public void updateValues(CustomBrokerAction action)
  /* this method updates the given action with the values from the panels
   */
    {
    // Panels still null are skipped.
    if(brokerActionPanel != null)
      {
        brokerActionPanel.updateActionFromPanel(action);
      }
    if(componentSelectionPanel != null)
      {
      componentSelectionPanel.updateActionFromPanel(action);
      }
    if(strategyFieldsPanel != null)
      {
      strategyFieldsPanel.updateActionFromPanel(action);
      }
    }

  @Override
  protected void showPreviousPane()
    {
    nextButton.setEnabled(true);
    // Cards are named "panel" plus their index; paneIndex is decremented before the name is built.
    cardLayout.show(contentPanel, "panel" + (--paneIndex));
    }

  }
