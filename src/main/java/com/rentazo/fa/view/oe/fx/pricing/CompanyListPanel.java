/*
 * Builds a scrollable, single-selection auto-complete list whose entries come from an
 * ObjectDictionary ordered by CompanyComparator. The dictionary turns OEFieldString entries into
 * their display strings for matching, and the renderer shows those strings, or for messages with
 * one particular ID a user name with the login as tooltip. The list is built from the dictionary's
 * contents at construction.
 */
package com.rentazo.fa.view.oe.fx.pricing;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.view.autocomplete.AutoCompleteList;
import com.rentazo.fa.view.autocomplete.ObjectDictionary;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

class CompanyListPanel extends JPanel 
{
    JScrollPane companyScrollPane = new JScrollPane();
    AutoCompleteList jlCompanies;
    Vector<OEField> companies = new Vector<OEField>();
    /**
     * Matching text is the display string for OEFieldString entries and toString for everything
     * else.
     */
    ObjectDictionary companyList = new ObjectDictionary(new CompanyComparator()) 
	{
		protected String toString(Object obj) 
        {
			if (obj instanceof OEFieldString)
			{
				return ((OEFieldString) obj).getDisplayString();
			}
			return obj.toString();
		}
	};
	
	private class CompanyRenderer extends DefaultListCellRenderer
	{
		/**
		 * Messages with ID 5632 show their userName field with userLogin as tooltip; other
		 * messages and values use the default rendering.
		 */
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			if (value instanceof OEMessage)
			{
				OEMessage message = (OEMessage) value;
				int fieldID = message.getID();
				switch (fieldID) 
				{
					case 5632:
						OEFieldString userName = (OEFieldString) message.findField(5889);
						OEFieldString userLogin = (OEFieldString) message.findField(5890);
						Component comp = super.getListCellRendererComponent(list, userName.getString(), index, isSelected, cellHasFocus);
						if (comp instanceof JComponent)
						{
							((JComponent) comp).setToolTipText(userLogin.getString());
						}
						return comp;
				}
			}
			else if (value instanceof OEFieldString)
			{
				return super.getListCellRendererComponent(list, ((OEFieldString) value).getDisplayString(), index, isSelected, cellHasFocus);
			}
			return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		}
	}
	
    /**
     * Sorts on display string, ignoring case.
     */
    private class CompanyComparator implements Comparator<Object> 
    {
        /**
         * Entries that are neither OEFieldString nor String compare by toString. Entries whose
         * display string throws return -1 whichever side they are on.
         */
        public int compare(Object o1, Object o2) 
        {
            String s1;
            String s2 = null;
            if (o1 instanceof OEFieldString) 
            {
				try 
                {
					s1 = ((OEFieldString) o1).getDisplayString();
				} 
                catch (Exception ex) 
                {
					return -1;
				}
            }
            else if (o1 instanceof String)
            {
            	s1 = (String)o1;
            }
            else
            {
            	s1 = o1.toString();
            }
            
            if (o2 instanceof OEFieldString) 
            {
				try 
                {
					s2 = ((OEFieldString) o2).getDisplayString();
				} 
                catch (Exception ex) 
                {
					return -1;
				}
            }
            else if (o2 instanceof String)
            {
            	s2 = (String)o2;
            }
            else
            {
            	s2 = o2.toString();
            }

            // Case is ignored, so "acme" sorts before "Beta".
            return s1.compareToIgnoreCase(s2);
        }
    };
    
	public CompanyListPanel() 
    {
		setLayout(new BorderLayout());
		setPreferredSize(new Dimension(200, 400));
		setMinimumSize(new Dimension(100, 200));

		// The list starts from the dictionary's array at this moment; setDictionary then attaches
		// the dictionary itself for auto-completion.
		jlCompanies = new AutoCompleteList(companyList.toArray(), new CompanyComparator()); 
        jlCompanies.setDictionary(companyList);
		jlCompanies.setVisible(true);
		jlCompanies.setFont(new Font("Dialog", Font.PLAIN, 10));
		jlCompanies.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jlCompanies.addMouseListener(new MouseAdapter() 
        {
			public void mouseClicked(MouseEvent e)
            {
			}
		});
		jlCompanies.setCellRenderer(new CompanyRenderer());
		
		companyScrollPane.setVisible(true);
		// The list is placed in the scroll pane's viewport so long company lists can scroll.
		companyScrollPane.getViewport().add(jlCompanies);
		add(companyScrollPane, BorderLayout.CENTER);

		companies.clear();
		
	}
}
