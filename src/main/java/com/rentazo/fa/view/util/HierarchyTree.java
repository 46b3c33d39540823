package com.rentazo.fa.view.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeSelectionModel;

import net.infonode.docking.DockingWindow;

/**
 * This class provides ability to display the Java Swing Component Hierachy
 * in a tree like manner.
 *
 */
public class HierarchyTree 
{
	private JFrame frame;
	private Component mainComponent;
	private JTree tree; 
	/**
	 * Border to restore on lastCompChanged. The two are set and cleared together.
	 */
	private Border lastBorder;
	private  Component lastCompChanged;
	/**
	 * A single shared orange 5-pixel border marks whichever component is selected.
	 */
	private static Border newBorder = new LineBorder(Color.ORANGE,5);

	/**
	 * Menu with one item whose action goes to a MenuActionListener built with mainComponent.
	 */
	public static JMenu createJMenu(String menuTitle, String subMenuTitle,Component mainComponent)
	{
		JMenu layoutMenu = new JMenu(menuTitle);
		//Create layout submenu items
		JMenuItem browserSubMenu = layoutMenu.add(subMenuTitle);
		browserSubMenu.addActionListener(new MenuActionListener(mainComponent));
		return layoutMenu;
	}
	
	
	public HierarchyTree(Component mainComponent)
	{
	    this(mainComponent, "Hierarchy Frame");
	}
   
	/**
	 * The frame stays empty until init() is called.
	 */
	public HierarchyTree(Component mainComponent, String title)
	{
		this.mainComponent=mainComponent;
	    frame = new JFrame(title);
	}
	
	/**
	 * Call this before setVisible. The tree is a snapshot of the hierarchy at this moment, so
	 * components added later do not appear.
	 */
	public void init()
	{
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        //set the top of the tree to the main component
        DefaultMutableTreeNode top = addHierarchy(mainComponent,null);
        //create a tree that allows one selection at a time.
        tree = new JTree(top);
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        //Listen when there is a change in selection in the tree.
        tree.addTreeSelectionListener(new TreeSelectionListener() {
			@Override
			public void valueChanged(TreeSelectionEvent e) {
				
        		DefaultMutableTreeNode node = (DefaultMutableTreeNode)
                        tree.getLastSelectedPathComponent();
	           if (null == node) {
	               // Nothing is selected. 
	               return;
	           }
	               Object nodeInfo=node.getUserObject();
	               //if this node belongs to a Hierarchynode that has an assoicated component
	               if (nodeInfo instanceof HierarchyNode)
	               {
	            	 HierarchyNode hNode = (HierarchyNode)nodeInfo;
	            	 Component comp = hNode.getComponent();
	            	 //reset the last selected Border
	            	 resetLastBorder();
	            	 // Components that are not JComponents cannot take a border; selecting one
	            	 // only clears the old highlight.
	            	 if (comp instanceof JComponent)
	            	 {
	            		 JComponent jcomp = (JComponent)comp;
	            		 //save the last border
	            		 lastBorder=jcomp.getBorder();
	            		 //Set the new Border to display the selection
	            		 jcomp.setBorder(newBorder);
	            		 lastCompChanged=comp;
	            	 }
	               }//end if (node info)
			}//end value changed valueChanged(TreeSelectionEvent e)
        });
        //add tree to scroller.
        JScrollPane treeView=new JScrollPane(tree);
        //add to frame
        frame.getContentPane().add(treeView,BorderLayout.CENTER);
        //resize frame to fill contents
        frame.pack();
        
	}
	private void resetLastBorder()
	{
		//Reset the last Border
		if (null !=lastCompChanged)
		{
			// This cast holds because only JComponents are ever stored in lastCompChanged.
			JComponent jcomp = (JComponent)lastCompChanged;
			
			jcomp.setBorder(lastBorder);
			lastBorder=null;
			lastCompChanged=null;
		}
	}
	
	/**
	 * Walks depth-first and adds children in container index order. The node is attached to its
	 * parent before its own children are added.
	 */
	private DefaultMutableTreeNode addHierarchy(Component comp,DefaultMutableTreeNode parentNode)
	{
        HierarchyNode hNode = new HierarchyNode(getHierarchyName(comp),comp);
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(hNode);
        //the main node?
        if (parentNode !=null)
        {
        	//Add this node to the parent.
        	parentNode.add(node);
        }
        //this is a grouping component so add its children too.
        if (comp instanceof Container)
        {
        	Container container = (Container)comp;
        	int index=0;
        	while (index < container.getComponentCount())
        	{
        		Component childComp = container.getComponent(index++);
        		addHierarchy(childComp,node);
        	}
        }
        return node;
    }
	/**
	 * Utility method to assist in retreiving zOrder
	 */
	private int getZOrder(Component comp)
	{
		// Z-order is relative to mainComponent only; for anything that is not its direct child it
		// comes back as -1.
		if (mainComponent instanceof Container)
		{
			return ((Container)mainComponent).getComponentZOrder(comp);
		}
		return -1;
	}
    /**
     * Returns a string display of this component to user
     */
    private String getHierarchyName(Component comp)
    {
        // The title stays empty unless the component is a DockingWindow or a JFrame.
        String title = "";
        int zIndex = -1;
        zIndex = getZOrder(comp);
        if (comp instanceof DockingWindow)
        {
	        title = ((DockingWindow)comp).getTitle();
        }
        else if (comp instanceof JFrame)
        {
	        title = ((JFrame)comp).getTitle();
        }
        StringBuilder str = new StringBuilder("Title:");
		        str.append(title).append(",");
		        // A component with no name shows as "null".
		        str.append("Name:").append(comp.getName()).append(",");
		        str.append("Class:").append(comp.getClass().getName()).append(",");
		        str.append("ZIndex:").append(String.valueOf(zIndex)).append(",");
		        str.append("Width:").append(comp.getWidth()).append(",");
		        str.append("Height:").append(comp.getHeight()).append(",");
		        str.append("Location:").append(comp.getLocation().toString());
		        
		        return str.toString();
  
    }
	
    public void setVisible(boolean visible)
    {
		frame.setVisible(visible);
    }
    
    /**
     * Wrapper around Java Swing Component and display of hierachy
     */
    class HierarchyNode
    {
    	/**
    	 * The JTree displays this node through toString.
    	 */
    	Component compReference;
    	String display;
    	HierarchyNode(String display,Component compReference)
    	{
    		this.display=display;
    		this.compReference=compReference;
    	}
    	public Component getComponent()
    	{
    		return compReference;
    	}
    	public String getDisplay()
    	{
    		return display;
    	}
    	//Retrieve the string value of this component.
    	public String toString()
    	{
    		return display;
    	}
    }
}
