/*
 * Shows a pause-order node as an icon with no editing widgets; its text is the component name, and
 * loading only attaches the given data node.
 */
package com.rentazo.fa.view.algoGenetics.nodes;

import com.rentazo.fa.data.algoGenetics.AGDataNode;
import com.rentazo.fa.data.algoGenetics.PauseOrderNodeData;

public class PauseOrderNode extends AGViewNode
{

   public PauseOrderNode()
   {

      super(new PauseOrderNodeData(), "pause.png");
   }


   @Override
   public String getText()
   {
      return getName();
   }

   @Override
   public void loadData(AGDataNode dataNode)
   {
      setDataNode(dataNode);
   }

}
