package com.rentazo.fa.view.plugin.bundled;

import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.orderlibrary.Library;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.PluginAbility;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.defaultactions.ScaledOrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAction;

import java.awt.Container;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * BundledInitializeAbility
 * <p/>
 * used to prepare the bundled orders
 */
public class BundledInitializeAbility implements PluginAbility
{
  /**
   * Create a new <code>BundledInitializeAbility</code> object.
   */
  public BundledInitializeAbility()
  {
  }

  /**
   * Perform the actions this ability is designed to do.
   *
   * @param plugin NeoPlugin object containing this plugin object's data
   * @return <code>true</code> if the ability was performed.
   */
  public boolean performAbility(NeoPlugin plugin)
  {
    // This throws ClassCastException unless the ability is attached to a ScaledOrderAction.
    ScaledOrderAction orderSendAction = (ScaledOrderAction)plugin;
    PluginAttributes actionAttributes = orderSendAction.getAttributes();
    // attribute key of the view
    Object viewObject = actionAttributes.get(65334);
    // A null or any other value fails instanceof, so the ability does nothing and still returns
    // true.
    if (viewObject instanceof BundledView){
      BundledView bundledView = (BundledView)viewObject;
      // check that the order library destinations are configured
      boolean orderLibraryOK = false;
      Library orderLibrary = OEServerConnection.getOrderLibrary();
      // A missing order library is treated like unconfigured destinations and leads to the warning
      // dialog.
      if(orderLibrary != null){
        orderLibraryOK = orderLibrary.destinationsAreConfigured();
      }
      if(orderLibraryOK){
        BundledTableData bundledData = bundledView.getBundledData();
        // trim the scaled order action to the number of orders in the table
        orderSendAction.trimTo(bundledData.getNumberOfOrders());
        List<NeoAction> actionList = orderSendAction.getActions();
        for(int x = 0; x<actionList.size(); x++){
          SingleOrderAction action = (SingleOrderAction)actionList.get(x);
        }
      }else{
        Container parent = bundledView.getParent();
        JOptionPane.showMessageDialog(parent, BundledView.BAD_ORDER_LIBRARIES);
      }

    }
    return true;
  }

  /**
   * Do heavy cleanup on things that eat memory.
   */
  public void cleanup()
  {
  }

  /**
   * Clone this plugin ability. Construct new plugin, otherwise clone returns a copy of the current plugin.
   */
  public Object clone()
  {
    Object clone = null;

    try
    {
      // This depends on the public no-argument constructor above. A failed instantiation is
      // printed and null is returned.
      clone = getClass().newInstance();
    } catch (InstantiationException e)
    {
      e.printStackTrace();
    } catch (IllegalAccessException e)
    {
      e.printStackTrace();
    }

    return clone;
  }

}
