/*
 * Lets the user pick one strategy template from a list and reports the choice only when confirmed.
 * The constructor builds and shows the dialog; OK, a double-click on the list, or cancel all end
 * in dispose, which an atomic flag lets run once, and the caller then reads getSelectedTemplate.
 * The list is sorted by each template's sort string, and the custom-strategy template appears only
 * when it is the sole entry.
 */
package com.rentazo.fa.view.oe.userspread.builder;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.DividerTitle;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.oe.userspread.wizard.StrategyTemplate;
import com.rentazo.util.StringComparator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Listens to its own OK and Cancel buttons and to mouse clicks on the list.
 */
public class StrategyTemplateSelectDialog extends NDialog implements ActionListener, MouseListener
{
    private TemplateJList templateJList;
    private JButton okButton;
    /**
     * Set by OK or a double-click, cleared by cancel; gates getSelectedTemplate.
     */
    private boolean okButtonClicked = false;
    private StrategyTemplate selectedTemplate = null;
    /**
     * Guards against disposing twice and against handling events after disposal.
     */
    private AtomicBoolean isDisposed = new AtomicBoolean(false);

    public StrategyTemplateSelectDialog(Container aParent, String aTitle, String aText, List<StrategyTemplate> aTemplateList, StrategyTemplate aInitValue)
    {
        super(aParent, aTitle, true);

        JPanel mainPanel = initMainPanel(aText, aTemplateList, aInitValue);
        JPanel buttonBar = initButtonPanel();

        this.getContentPane().setLayout(new BorderLayout());
        this.getContentPane().add(mainPanel, BorderLayout.CENTER);
        this.getContentPane().add(buttonBar, BorderLayout.SOUTH);
        View.changeFontStatic(this.getContentPane(), LAFSettings.getDialogFont());
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setResizable(true);
        pack();
        setDefaultLocation(aParent);
        // Shown last, after layout, sizing and placement are done.
        setVisible(true);
    }

    /**
     * Returns null after cancel, after closing the window, or when OK was pressed with nothing
     * selected.
     */
    StrategyTemplate getSelectedTemplate()
    {
        if(okButtonClicked)
        {
            return selectedTemplate;
        }
        return null;
    }

    /**
     * compareAndSet lets only the first caller reach super.dispose, so a button press and a
     * pending double-click can both call this.
     */
    public void dispose()
    {
        if (isDisposed.compareAndSet(false, true))
        {
            super.dispose();
        }
    }

    private JPanel initMainPanel(String aText, List<StrategyTemplate> aTemplateList, StrategyTemplate aInitValue)
    {
        // Sorts the caller's list in place, so it must be modifiable and the caller sees the new
        // order.
        Collections.sort(aTemplateList, new SortComparator());

        int index = aTemplateList.indexOf(aInitValue);
        templateJList = new TemplateJList(aTemplateList);
        templateJList.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
        templateJList.addMouseListener(this);

        // The initial selection is applied only when aInitValue is found in the sorted list.
        if(aInitValue != null)
        {
            index = aTemplateList.indexOf(aInitValue);
            if(index != -1)
            {
                templateJList.setSelectedIndex(index);
            }
        }

        CellConstraints cell = new CellConstraints();

        DividerTitle listHeader = ViewDefaults.getTitleDivider("Strategy Templates", 0);
        JScrollPane listScrollPane = new JScrollPane(templateJList);
        // The list column is at least 160dlu wide and grows with the dialog; the list row takes
        // the remaining height.
        JPanel listPanel = new JPanel(new FormLayout("0dlu, fill:[160dlu, default]:grow, 0dlu", "0dlu, default, fill:default:grow, 0dlu"));
        listPanel.add(listHeader, cell.xy(2, 2));
        listPanel.add(listScrollPane, cell.xy(2, 3));

        NLabel mainHeader = new NLabel(aText);
        mainHeader.setFontStylePct(Font.BOLD, 1.2);

        // 5dlu margins around the bold header, drawn 20% larger, with the list panel below it.
        FormLayout mainLayout = new FormLayout("5dlu, fill:default:grow, 5dlu", "5dlu, default, 5dlu, fill:default:grow, 5dlu");
        JPanel mainPanel = new JPanel(mainLayout);
        mainPanel.add(mainHeader, cell.xy(2,2));
        mainPanel.add(listPanel, cell.xy(2,4));
        return mainPanel;
    }

    private JPanel initButtonPanel()
    {
        okButton = new JButton(OK_STRING);
        okButton.setOpaque(false);
        JButton cancelButton = new JButton(CANCEL_STRING);
        cancelButton.setOpaque(false);

        List<JButton> buttonList = new ArrayList<JButton>();
        buttonList.add(okButton);
        buttonList.add(cancelButton);

        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        installKeyboardActions(okButton, cancelButton);

        return createButtonPanelNew(buttonList, true);
    }

    /**
     * Any source other than OK counts as cancel; the captured selection may be null when nothing
     * is highlighted.
     */
    public void actionPerformed(ActionEvent aEvent)
    {
        if (!isDisposed.get())
        {
            if (aEvent.getSource() == okButton)
            {
                okButtonClicked = true;
                selectedTemplate = (StrategyTemplate) templateJList.getSelectedValue();

                dispose();
            }
            else
            {
                okButtonClicked = false;
                dispose();
            }
        }
    }

    public void mouseClicked(final MouseEvent aEvent)
    {
        if (!isDisposed.get())
        {
            // Only double-clicks confirm; single clicks just change the list selection.
            if (aEvent.getClickCount() == 2)
            {
                // Runs on a later turn of the event queue, reading the selection as it stands
                // then.
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        if (aEvent.getSource() == templateJList)
                        {
                            okButtonClicked = true;
                            selectedTemplate = (StrategyTemplate) templateJList.getSelectedValue();

                            dispose();
                        }
                    }
                });
            }
        }
    }

    public void mousePressed(MouseEvent e)
    {
    }

    public void mouseReleased(MouseEvent e)
    {
    }

    public void mouseEntered(MouseEvent e)
    {
    }

    public void mouseExited(MouseEvent e)
    {
    }

    /**
     * Template list whose visible height follows its size and which shows each template's display
     * name.
     */
    private class TemplateJList extends JList
    {
        public TemplateJList(List<StrategyTemplate> aTemplateList)
        {
            populateList(aTemplateList);

            int count = this.getModel().getSize();
            // One spare row, clamped to 6 through 12: 3 templates give 6, 8 give 9, 20 give 12.
            int visibleRows = count + 1;
            if(visibleRows < 6)
            {
                visibleRows = 6;
            }
            else if(visibleRows > 12)
            {
                visibleRows = 12;
            }

            setVisibleRowCount(visibleRows);
            setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);

            setCellRenderer(new DefaultListCellRenderer()
            {
                public Component getListCellRendererComponent(JList list, Object value, int index, boolean aIsSelected, boolean cellHasFocus)
                {
                    String displayName = null;
                    if (value instanceof StrategyTemplate)
                    {
                        displayName = ((StrategyTemplate) value).getDisplayName();
                    }
                    else
                    {
                        // Values that are not templates render as an empty string.
                        displayName = "";
                    }

                    return super.getListCellRendererComponent(list, displayName, index, aIsSelected, cellHasFocus);
                }
            });

        }

        /**
         * Finds the custom-strategy template (the last one, if several) and shows it alone when it
         * is the only template, otherwise leaves it out. E.g. [A, Custom, B] yields [A, B],
         * [Custom] yields [Custom], and an empty list yields an empty list.
         */
        private void populateList(List<StrategyTemplate> aTemplateList)
        {
            StrategyTemplate[] list;
            StrategyTemplate general = null;

            for (StrategyTemplate template : aTemplateList)
            {
                if (template.isCustomStrategyIndicator())
                {
                    general = template;
                }
            }

            int size = aTemplateList.size();
            // The decrement happens only when a custom template exists, because && short-circuits;
            // size then counts the other templates.
            if (general != null && (--size == 0))
            {
                list = new StrategyTemplate[1];
                list[0] = general;
                setListData(list);
                return;
            }

            list = new StrategyTemplate[size];

            int index = 0;
            for (StrategyTemplate template : aTemplateList)
            {
                if (!template.isCustomStrategyIndicator())
                {
                    list[index++] = template;
                }
            }
            setListData(list);
        }
    }

    /**
     * Puts null templates first, then orders by sort string through StringComparator.
     */
    private class SortComparator implements Comparator<StrategyTemplate>
    {
        StringComparator stringCompare = new StringComparator();

        public int compare(StrategyTemplate aSource, StrategyTemplate aTarget)
        {
            if (aSource == null)
            {
                return (aTarget == null) ? 0 : -1;
            }
            else if (aTarget == null)
            {
                return 1;
            }
            else
            {
                String strSource = aSource.getSortString();
                String strTarget = aTarget.getSortString();
                return stringCompare.compare(strSource, strTarget);
            }
        }
    }
}
