/*
 * Builds a two-list editor: on the left a ManageTemplatesComponent lists available layouts, and on
 * the right a JList backed by TemplateLayoutListModel holds the attached layouts in order. Arrow
 * buttons and drag and drop both edit the attached model directly. One
 * TemplateLayoutTransferHandler is shared by both lists, which lets drags cross between them.
 * DefaultTemplateHandler calls back into the ManageTemplatesView methods here when layouts change
 * or are replaced, and those callbacks rebuild the attached list from a snapshot of the model.
 * Callers read the result through getAttachedTemplates and call dispose to release the component
 * and the handler.
 */
package com.rentazo.fa.view.tm.template;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.debug.MarketLogin;
import com.rentazo.fa.data.tm.template.TaskBannerBehavior;
import com.rentazo.fa.data.tm.template.TemplateBuilder;
import com.rentazo.fa.data.tm.template.TemplateLayout;
import com.rentazo.fa.data.tm.template.TemplateLocation;
import com.rentazo.fa.data.tm.template.TemplateView;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.tm.toolbar.template.TemplateToolBar;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DropMode;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

/**
 * Allows the user to move templates from a list of available templates to a list of attached templates.
 * The available templates are listed on the left, the attached templates are listed on the right.
 */
public class ManageTemplatesPanel extends JPanel implements ActionListener, ManageTemplatesView
{
    /**
     * Right-hand list. Its model is always a TemplateLayoutListModel, and both getAttachedModel
     * and the transfer handler cast to that type.
     */
    final JList<TemplateLayout> attachedList;

    private static final String CMD_MOVE_UP = "cmd_move_up";
    private static final String CMD_MOVE_DOWN = "cmd_move_down";
    private static final String CMD_SET_SELECTED = "cmd_set_selected";
    private static final String CMD_SET_UNSELECTED = "cmd_set_unselected";
    /**
     * Scratch copy of the attached layouts. Callbacks refill it from the model, edit it, then push
     * it back with updateAttachedList, while button and drag edits change the model alone.
     */
    private final List<TemplateLayout> attachedTemplates = new ArrayList<>();
    private final DefaultTemplateHandler templateHandler;
    private final ManageTemplatesComponent manageTemplatesComponent;
    private final SelectTemplateView templateView;

    public ManageTemplatesPanel(SelectTemplateView templateView)
    {
        this.templateView = templateView;
        // The handler receives this panel as its view, so its change callbacks arrive in the
        // ManageTemplatesView methods below.
        this.templateHandler = new DefaultTemplateHandler(this);
        manageTemplatesComponent = ManageTemplatesComponent.create(templateView, templateHandler);
        manageTemplatesComponent.setDragEnabled(true);
        attachedList = new JList<>(new TemplateLayoutListModel());
        attachedList.setDragEnabled(true);
        // INSERT mode makes a drop report a gap between rows, which the transfer handler uses as
        // the insertion index.
        attachedList.setDropMode(DropMode.INSERT);

        JButton moveUp = new JButton(ViewDefaults.getMoveUpImageIcon());
        moveUp.setActionCommand(CMD_MOVE_UP);
        moveUp.addActionListener(this);

        JButton moveDown = new JButton(ViewDefaults.getMoveDownImageIcon());
        moveDown.setActionCommand(CMD_MOVE_DOWN);
        moveDown.addActionListener(this);

        JButton setSelected = new JButton(ViewDefaults.getMoveRightImageIcon());
        setSelected.setActionCommand(CMD_SET_SELECTED);
        setSelected.addActionListener(this);

        JButton setUnselected = new JButton(ViewDefaults.getMoveLeftImageIcon());
        setUnselected.setActionCommand(CMD_SET_UNSELECTED);
        setUnselected.addActionListener(this);

        JPanel leftContent = manageTemplatesComponent.getComponent();

        JPanel selectOrUnselectPanel = new JPanel(new MigLayout("flowy"));
        selectOrUnselectPanel.add(setSelected);
        selectOrUnselectPanel.add(setUnselected);

        JPanel upDownPanel = new JPanel(new MigLayout());
        upDownPanel.add(moveUp, "sgy upDownPanel");
        upDownPanel.add(moveDown, "sgy upDownPanel");

        JPanel rightContent = new JPanel(new MigLayout("ins 0, hidemode 3"));
        rightContent.setBorder(BorderFactory.createTitledBorder(null, "Selected", TitledBorder.CENTER, TitledBorder.TOP));
        rightContent.add(new JScrollPane(attachedList), "grow, push, sgy scroll, wrap");
        rightContent.add(upDownPanel, "ax center");

        this.setLayout(new MigLayout());
        // The left and right columns share one sgx size group so they get equal widths, while the
        // button column between them keeps its preferred width.
        this.add(leftContent, "spany, growy, sgx");
        this.add(selectOrUnselectPanel, "pushy, spany");
        this.add(rightContent, "spany, grow, pushx, sgx");

        JList<TemplateLayout> availableList = manageTemplatesComponent.getTemplateList();
        // One handler instance serves both lists, so it can remember which list a drag started in
        // and tell a reorder apart from a move across lists.
        TemplateLayoutTransferHandler transferHandler = new TemplateLayoutTransferHandler(availableList, attachedList);
        availableList.setTransferHandler(transferHandler);
        attachedList.setTransferHandler(transferHandler);

        templateView.getAttachedTemplateLayouts();
        // Starts from the layouts the view currently has attached, in their order.
        attachedTemplates.addAll(templateView.getAttachedTemplateLayouts());
        updateAttachedList();

        View.changeFontStatic(this, LAFSettings.getDialogFont());
    }

    public void dispose()
    {
        manageTemplatesComponent.dispose();
        templateHandler.dispose();
    }

    /**
     * Replaces the model's contents with attachedTemplates. Each clear and each add fires its own
     * change event, so listeners see n + 1 events for n layouts.
     */
    private void updateAttachedList()
    {
        TemplateLayoutListModel model = (TemplateLayoutListModel) attachedList.getModel();
        model.clear();
        for (TemplateLayout attachedTemplate : attachedTemplates)
        {
            model.add(attachedTemplate);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        switch (e.getActionCommand())
        {
            case CMD_MOVE_UP:
                moveUp();
                break;
            case CMD_MOVE_DOWN:
                moveDown();
                break;
            case CMD_SET_SELECTED:
                setSelected();
                break;
            case CMD_SET_UNSELECTED:
                setUnselected();
                break;
        }
    }

    /**
     * Swaps the selected attached layout with the one above and reselects it by value, so the
     * highlight follows the moved row. Nothing happens when no row is selected or the first row is
     * selected.
     */
    private void moveUp()
    {
        getSelectedAttachedRow().ifPresent(r ->
        {
            getAttachedModel().moveUp(r);
            attachedList.setSelectedValue(r, true);
        });
    }

    private void moveDown()
    {
        // Mirror of moveUp: the layout below takes the selected one's place, and the last row
        // stays put.
        getSelectedAttachedRow().ifPresent(r ->
        {
            getAttachedModel().moveDown(r);
            attachedList.setSelectedValue(r, true);
        });
    }

    /**
     * Appends the selected available layout to the end of the attached list. The model is a plain
     * list, so nothing here stops a layout that is already attached from being added again.
     */
    private void setSelected()
    {
        getSelectedAvailableRow().ifPresent(r -> getAttachedModel().add(r));
    }

    /**
     * Removes the first occurrence of the selected attached layout from the model.
     */
    private void setUnselected()
    {
        getSelectedAttachedRow().ifPresent(r -> getAttachedModel().remove(r));
    }

    /**
     * Returns an immutable snapshot of the model's current order, so later edits to the model do
     * not show in the returned list.
     */
    List<TemplateLayout> getAttachedTemplates()
    {
        return ImmutableList.copyOf(getAttachedModel());
    }

    private Optional<TemplateLayout> getSelectedAttachedRow()
    {
        return Optional.ofNullable(attachedList.getSelectedValue());
    }

    private Optional<TemplateLayout> getSelectedAvailableRow()
    {
        return Optional.ofNullable(manageTemplatesComponent.getTemplateList().getSelectedValue());
    }

    private TemplateLayoutListModel getAttachedModel()
    {
        return (TemplateLayoutListModel) attachedList.getModel();
    }

    /**
     * Selects the matching row on the left by template key; an empty Optional is passed on as an
     * empty key.
     */
    public void setTemplateSelection(Optional<TemplateLayout> templateLayout)
    {
        manageTemplatesComponent.setTemplateSelection(templateLayout.map(t -> t.getTemplateKey()));
    }

    @Override
    public void displayMessage(String message)
    {
        // Parents the dialog on the view's component. getComponent returns null when the view is
        // not a Component, and JOptionPane then uses its default frame.
        JOptionPane.showMessageDialog(templateView.getComponent(), message);
    }

    /**
     * Stand-alone SelectTemplateView used by main: a template toolbar on top, this panel in the
     * middle and an Attach button below that copies the panel's attached list into the toolbar.
     * Most view callbacks do nothing here.
     */
    private static class TemplateViewPanel extends JPanel implements SelectTemplateView, ActionListener
    {
        private static final String CMD_ATTACH = "cmd.attach";
        private final JButton attach = new JButton("Attach");
        private final ManageTemplatesPanel manageTemplatesPanel;
        /**
         * Initialised before the constructor body runs, so the ManageTemplatesPanel created there
         * can already read the toolbar's attached layouts.
         */
        private final TemplateToolBar toolbar = TemplateToolBar.create(this);

        private TemplateViewPanel()
        {
            toolbar.addDefaultTemplateButtonIfPresent();
            manageTemplatesPanel = new ManageTemplatesPanel(this);
            attach.setActionCommand(CMD_ATTACH);
            attach.addActionListener(this);
            this.setLayout(new BorderLayout());
            add(toolbar.getToolbarComponent(), BorderLayout.NORTH);
            this.add(manageTemplatesPanel, BorderLayout.CENTER);
            JPanel buttonPanel = new JPanel();
            buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
            buttonPanel.add(attach);
            this.add(buttonPanel, BorderLayout.SOUTH);
        }

        @Override
        public void loadTemplate(TemplateLayout template)
        {
        }

        @Override
        public void saveTemplate(TemplateBuilder templateBuilder)
        {
        }

        @Override
        public void setTemplateLocation(TemplateLocation templateToolbarLocation)
        {
        }

        @Override
        public void setAttachedTemplateLayouts(List<TemplateLayout> templateLayouts)
        {
            toolbar.setTemplateLayouts(templateLayouts);
        }

        @Override
        public List<TemplateLayout> getAttachedTemplateLayouts()
        {
            return toolbar.getAttachedTemplateLayouts();
        }

        @Override
        public BasketType getBasketType()
        {
            return BasketType.TARGETS;
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            switch (e.getActionCommand())
            {
                case CMD_ATTACH:
                    updateToolbar();
                    break;
            }
        }

        private void updateToolbar()
        {
            // Snapshot taken when Attach is pressed; edits made in the panel reach the toolbar
            // only through this button.
            List<TemplateLayout> templateLayouts = manageTemplatesPanel.getAttachedTemplates();
            toolbar.setTemplateLayouts( templateLayouts);
        }

        @Override
        public Optional<TemplateLayout> getSelectedTemplate()
        {
            return Optional.empty();
        }

        @Override
        public void setSelectedTemplate(String templateName)
        {

        }

        @Override
        public void setTaskBannerBehavior(TaskBannerBehavior behavior)
        {

        }
    }

    /**
     * Logs in with the mock login first, then installs Nimbus and builds and shows the harness on
     * the Swing event thread.
     */
    public static void main(String[] args)
    {
        MarketLogin.login(MarketLogin.MOCK_LOGIN);
        SwingUtilities.invokeLater(() ->
        {
            LookAndFeelUtil.installLafNimbus();
            TemplateViewPanel templateViewPanel = new TemplateViewPanel();
            JFrame frame = new JFrame();
            frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
            frame.setLayout(new BorderLayout());
            frame.add(templateViewPanel, BorderLayout.CENTER);
            frame.setSize(640, 450);
            frame.setVisible(true);
        });
    }

    /**
     * Always present, so the ManageTemplatesView defaults forward getBasketType and loadTemplate
     * to templateView and never use their fallbacks.
     */
    @Override
    public Optional<TemplateView> getTemplatePropertyView()
    {
        return Optional.of(templateView);
    }

    @Override
    public void attachedTemplateChanged()
    {
        manageTemplatesComponent.attachedTemplateChanged();
    }

    /**
     * Rebuilds the attached list after the set of layouts changed. The current model order is
     * copied, then only layouts still returned by the handler are kept, in their attached order.
     * Example: model [A, B, C] with handler layouts {C, A} gives [A, C].
     */
    @Override
    public void templateLayoutsChanged()
    {
        manageTemplatesComponent.templateLayoutsChanged();
        attachedTemplates.clear();
        attachedTemplates.addAll(getAttachedTemplates());
        Set<TemplateLayout> newTemplates = ImmutableSet.copyOf(templateHandler.getTemplates());
        Set<TemplateLayout> attachedTemplatesCopy = ImmutableSet.copyOf(attachedTemplates);
        // Sets.intersection returns a view; here it is used only for membership tests.
        Set<TemplateLayout> attachSet = Sets.intersection(attachedTemplatesCopy, newTemplates);
        List<TemplateLayout> attachList = new ArrayList<>();
        for (TemplateLayout templateLayout : attachedTemplates)
        {
            if (attachSet.contains(templateLayout))
            {
                attachList.add(templateLayout);
            }
        }
        attachedTemplates.clear();
        attachedTemplates.addAll(attachList);
        updateAttachedList();
    }

    /**
     * Puts newTemplate in oldTemplate's position in the attached list, after the left component
     * has handled the replacement. The selection is read before the model is rebuilt, so that if
     * the old layout was selected, the new one is selected and scrolled to afterwards. If
     * oldTemplate is not attached, the list is rebuilt unchanged.
     */
    @Override
    public void templateReplaced(TemplateLayout oldTemplate, TemplateLayout newTemplate)
    {
        manageTemplatesComponent.templateReplaced(oldTemplate, newTemplate);
        TemplateLayout selectedTemplate = attachedList.getSelectedValue();
        attachedTemplates.clear();
        attachedTemplates.addAll(getAttachedTemplates());
        int index = attachedTemplates.indexOf(oldTemplate);
        if (index >= 0 && index < attachedTemplates.size())
        {
            attachedTemplates.set(index, newTemplate);
        }
        updateAttachedList();
        if (Objects.equals(selectedTemplate, oldTemplate))
        {
            attachedList.setSelectedValue(newTemplate, true);
        }
    }

    @Override
    public void commitTemplateEdits()
    {
        // noop
    }

    /**
     * Forwards to the left component; package-private, so only code in this package can call it.
     */
    void revertToOldTemplateSelection()
    {
        manageTemplatesComponent.revertToOldTemplateSelection();
    }
}
