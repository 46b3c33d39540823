/*
 * Package-private Swing panel that lists the saved custom tickets and offers New, Copy and Delete.
 * The list is read from the file /customTicket.properties when the panel is built and is written
 * back whole after each add, copy or delete. Each ticket is stored with CustomTicket.save and load
 * under the prefix "ticket." plus its index, next to a "ticketCount" key. Selecting a ticket hands
 * it to the CustomTicketManager, and new or edited tickets come from a CustomTicketBuilder dialog.
 */
package com.rentazo.fa.view.unused.customTicket;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class CustomTicketListPanel extends JPanel
{
    /**
     * Told which ticket is current each time the list selection settles and after a copy.
     */
    CustomTicketManager mgr;
    DefaultListModel model;
    JList list;
    JButton copyButton = new JButton("Copy...");
    JButton deleteButton = new JButton("Delete");

    static Logger log = LoggerFactory.getLogger(CustomTicketListPanel.class);

    public CustomTicketListPanel(final CustomTicketManager mgr)
    {
        this.mgr = mgr;

        // The model is filled before the JList and the button states are set up, so Copy and
        // Delete start enabled only when tickets were loaded.
        model = new DefaultListModel();
        loadList();
        list = new JList(model);

        final JButton addButton = new JButton("New...");
        copyButton.setEnabled(model.size() > 0);
        deleteButton.setEnabled(model.size() > 0);

        final JPanel btnP = new JPanel(new FlowLayout(FlowLayout.CENTER));
        btnP.add(addButton);
        btnP.add(copyButton);
        btnP.add(deleteButton);

        setLayout(new BorderLayout());
        add(new JScrollPane(list),
                BorderLayout.CENTER);
        add(btnP,
                BorderLayout.SOUTH);
        setBorder(BorderFactory.createTitledBorder("Custom Tickets"));

        addButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                // A new builder dialog creates the ticket; a null result adds nothing and leaves
                // the file untouched.
                final CustomTicketBuilder builder = new CustomTicketBuilder();
                final CustomTicket t = builder.showAsDialog(CustomTicketListPanel.this.mgr);
                if (t != null)
                {
                    model.addElement(t);
                    saveList();
                }
            }
        });

        copyButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                if (!list.isSelectionEmpty())
                {
                    final CustomTicket origTicket = (CustomTicket) list.getSelectedValue();
                    // The builder edits the value returned by clone, not the selected entry, and
                    // the result is added as a further ticket.
                    final CustomTicket copyTicket = origTicket.clone();
                    final CustomTicketBuilder builder = new CustomTicketBuilder(copyTicket);
                    final CustomTicket editedTicket = builder.showAsDialog(CustomTicketListPanel.this.mgr);
                    if (editedTicket != null)
                    {
                        // The copy becomes the manager's current ticket before it is appended and
                        // saved.
                        CustomTicketListPanel.this.mgr.setTicket(editedTicket);
                        model.addElement(editedTicket);
                        saveList();
                    }
                }
            }
        });

        deleteButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                if (!list.isSelectionEmpty())
                {
                    final CustomTicket ticket = (CustomTicket) list.getSelectedValue();
                    // DefaultListModel.removeElement removes the first entry equal to the ticket.
                    // saveList runs even with no selection, rewriting the file and refreshing the
                    // buttons.
                    model.removeElement(ticket);
                }
                saveList();
            }
        });

        list.addListSelectionListener(new ListSelectionListener()
        {
            @Override
            public void valueChanged(ListSelectionEvent evt)
            {
                // Events sent while the selection is still changing are skipped. A cleared
                // selection passes null to the manager.
                if (!evt.getValueIsAdjusting())
                {
                    final CustomTicket t = (CustomTicket) list.getSelectedValue();
                    CustomTicketListPanel.this.mgr.setTicket(t);
                }
            }
        });
    }

    /**
     * Writes ticketCount and then each ticket under its list index. For example, three tickets
     * give ticketCount=3 and the prefixes ticket.0, ticket.1 and ticket.2. A null entry is skipped
     * but still counted, which leaves a gap at its index.
     */
    public void saveList()
    {
        final Properties props = new Properties();
        props.put("ticketCount",
                String.valueOf(model.getSize()));
        for (int i = 0; i < model.getSize(); i++)
        {
            final CustomTicket t = (CustomTicket) model.elementAt(i);
            if (t != null)
            {
                t.save("ticket." + i,
                        props);
                log.debug("Saved ticket: " + t.getName());
            }
        }
        // Copy and Delete are usable only while at least one ticket is in the list.
        copyButton.setEnabled(model.size() > 0);
        deleteButton.setEnabled(model.size() > 0);
        // try-with-resources closes the stream. A write failure is only printed, and the in-memory
        // list stays as it is.
        try (FileOutputStream out = new FileOutputStream("/customTicket.properties"))
        {
            props.store(out,
                    null);
        }
        catch (final FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (final IOException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Appends the stored tickets to the model without clearing it first. A missing file leaves the
     * model as it was. A missing ticketCount makes parseInt(null) throw NumberFormatException, so
     * nothing is loaded. If an error occurs partway, the tickets loaded before it stay in the
     * list.
     */
    public void loadList()
    {
        final Properties props = new Properties();
        try
        {
            final FileInputStream in = new FileInputStream("/customTicket.properties");
            props.load(in);
            in.close();

            // The count sets how many "ticket." + i prefixes are read, from 0 up to count minus 1.
            final int count = Integer.parseInt((String) props.get("ticketCount"));
            for (int i = 0; i < count; i++)
            {
                final CustomTicket t = new CustomTicket();
                t.load(props,
                        "ticket." + i);
                log.debug("Loaded ticket: " + t.getName());
                model.addElement(t);
            }
        }
        catch (final NumberFormatException e)
        {
            e.printStackTrace();
        }
        catch (final FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (final IOException e)
        {
            e.printStackTrace();
        }
    }
}
