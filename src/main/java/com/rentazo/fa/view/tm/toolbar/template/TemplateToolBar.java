/*
 * Toolbar whose buttons each hold a template key or an attached template layout. The constructor
 * passes a TemplateToolBarViewButtonFactory, which gives every button it creates the
 * SelectTemplateView, and a TemplatePropertyModel, which tracks the selected button. Most lookups
 * go through stream(), which narrows the generic property buttons down to TemplatePropertyButton
 * instances and keeps toolbar order. Mutators reuse the first empty template button before they
 * create a new one. Saving the layout also saves the template of the selected button, or of a
 * fallback button, and edit locking is pushed to every button and to the add button.
 */
package com.rentazo.fa.view.tm.toolbar.template;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Streams;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.debug.MarketLogin;
import com.rentazo.fa.data.tm.template.TaskBannerBehavior;
import com.rentazo.fa.data.tm.template.TemplateBuilder;
import com.rentazo.fa.data.tm.template.TemplateKey;
import com.rentazo.fa.data.tm.template.TemplateLayout;
import com.rentazo.fa.data.tm.template.TemplateLocation;
import com.rentazo.fa.data.tm.template.TemplateView;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.tm.template.DefaultTemplateHandler;
import com.rentazo.fa.view.tm.template.SelectTemplateView;
import com.rentazo.fa.view.toolbar.selection.AbstractPropertyButton;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * A toolbar which can host {@link TemplatePropertyButton TemplatePropertyButtons}. Multiple buttons are optional.
 *
 */
public class TemplateToolBar extends ToolBar {

    private boolean locked = false;
    /**
     * The last font passed to setFont. While it is null, getFont defers to the superclass.
     */
    private Font toolbarFont;

    /**
     * The property model is created here, so each toolbar has its own selection tracking.
     * Instances are obtained through create().
     */
    private TemplateToolBar(SelectTemplateView templateView) {
        super(null, new TemplateToolBarViewButtonFactory(templateView), new TemplatePropertyModel());
        setExtraOptionsVisible(false);
    }

    /**
     * Clean up any state.
     */
    public void discard() {
        this.dispose();
    }

    @Override
    public boolean removePropertyButton(AbstractPropertyButton button) {
        // The button is disposed only if the superclass actually removed it, so a button that does
        // not belong to this toolbar is left alone.
        boolean isRemoved = super.removePropertyButton(button);
        if (isRemoved) {
            button.dispose();
        }
        return isRemoved;
    }

    @Override
    public void saveLayout(String layoutName, SettingsData settingsData) {
        super.saveLayout(layoutName, settingsData);

        Optional<TemplatePropertyButton> selectedButton = findSelected();
        if (selectedButton.isPresent()) {
            selectedButton.get().saveTemplate();
        } else {
            // With no selection, the fallback is the first button whose default template equals
            // its attached template, then the first empty button, then a newly added button. That
            // button is marked selected before it saves, so the saved state names it as the
            // selection.
            TemplatePropertyButton defaultButton = getDefaultTemplateButton().orElseGet(this::getOrCreateEmptyButton);
            // Mark the default button as selected and save it
            defaultButton.setButtonSelected(true);
            defaultButton.saveTemplate();
        }
    }

    /**
     * Buttons without a template key never match. When several buttons share the key, the first
     * one in toolbar order wins.
     */
    public Optional<TemplatePropertyButton> findKey(TemplateKey templateKey) {
        return stream()
                .filter(b -> b.getTemplateKey().filter(k -> k.equals(templateKey)).isPresent())
                .findFirst();
    }

    /**
     * Walks getPropertyButtonList instead of the button stream used by stream(), and returns the
     * first template button found there.
     */
    public Optional<TemplatePropertyButton> findFirst() {
        return getPropertyButtonList().stream()
                .map(b -> b instanceof TemplatePropertyButton ? (TemplatePropertyButton) b : null)
                .filter(Objects::nonNull)
                .findFirst();
    }

    /**
     * Empty when nothing is selected or when the selected button is not a template button.
     */
    public Optional<TemplatePropertyButton> findSelected() {
        AbstractPropertyButton selectedButton = getSelectedPropertyButton();
        if (selectedButton instanceof TemplatePropertyButton) {
            return Optional.of((TemplatePropertyButton) selectedButton);
        }
        return Optional.empty();
    }

    public Optional<DefaultTemplateHandler> getSelectedTemplateHandler() {
        return findSelected()
                .map(b -> b.getTemplateHandler());
    }

    public Optional<TemplateLayout> getSelectedTemplate() {
        return findSelected()
                .flatMap(b -> b.getAttachedTemplate());
    }

    /**
     * Does nothing if no button carries the key, and the current selection is kept.
     */
    public void setSelectedTemplate(TemplateKey templateKey) {
        stream()
                .filter(b -> b.getTemplateKey().filter(k -> k.equals(templateKey)).isPresent())
                .findFirst()
                .ifPresent(b -> b.setButtonSelected(true));
    }

    /**
     * Matching ignores case. A button with an attached template is compared by the template's
     * nameId, and a button without one by its key's nameId. A button with neither never matches.
     */
    public void setSelectedTemplateByName(String templateName) {
        stream()
                .filter(b -> {
                    if (!b.getAttachedTemplate().isPresent()) {
                        // If no attached template then it's displayed using template key. 
                        if (b.getTemplateKey().isPresent()) {
                            // See if the name of the template key is what we are looking for
                            return b.getTemplateKey()
                                    .map(k -> k.getNameId())
                                    .orElse("")
                                    .equalsIgnoreCase(templateName);
                        }
                        return false;
                    }
                    // The key's name is used here only when the attached template's nameId is
                    // null, because map then yields an empty Optional.
                    return b.getAttachedTemplate()
                            .map(t -> t.getNameId())
                            .orElse(b.getTemplateKey().map(k -> k.getNameId()).orElse(""))
                            .equalsIgnoreCase(templateName);
                })
                .findFirst()
                .ifPresent(b -> b.setButtonSelected(true));
    }


    /**
     * Picks the first button whose default template equals its attached template, which is the
     * button currently showing its default.
     */
    public Optional<TemplatePropertyButton> getDefaultTemplateButton() {
        return stream()
                .filter(b -> b.getDefaultTemplate()
                        .equals(b.getAttachedTemplate()))
                .findFirst();
    }

    public SelectTemplateView getTemplateView() {
        // This cast holds because the constructor always installs a
        // TemplateToolBarViewButtonFactory.
        return ((TemplateToolBarViewButtonFactory) getButtonFactory()).getTemplateLayoutView();
    }

    public void reloadAttachedTemplate() {
        findSelected().ifPresent(b -> b.reloadAttachedTemplate());
    }

    public boolean isEmpty() {
        // True for zero buttons, or for exactly one button that is itself empty. Two empty buttons
        // give false.
        return getPropertyButtonCount() == 0 || getPropertyButtonCount() == 1 && getPropertyButton(0).isEmpty();
    }

    public Stream<TemplatePropertyButton> stream() {
        return getButtonStream()
                .map(b -> b instanceof TemplatePropertyButton ? (TemplatePropertyButton) b : null)
                .filter(Objects::nonNull);
    }

    public ToolBar getToolbarComponent() {
        return this;
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        toolbarFont = font;
        // New fonts are pushed to the buttons that already exist. The stored field makes getFont
        // report the same font.
        if (!getPropertyButtonList().isEmpty()) {
            getButtonStream().forEach(button -> button.setFont(font));
        }

    }

    @Override
    public Font getFont() {
        return toolbarFont == null ? super.getFont() : toolbarFont;
    }


    /**
     * Buttons without an attached template add nothing. The result is an immutable list in toolbar
     * order.
     */
    public List<TemplateLayout> getAttachedTemplateLayouts() {
        return stream()
                .map(b -> b.getAttachedTemplate())
                .flatMap(Streams::stream)
                .collect(
                        Collectors.collectingAndThen(
                                Collectors.toList(),
                                ImmutableList::copyOf
                        ));
    }

    public void setTemplateKeys(Collection<TemplateKey> templateKeys) {

        // The selected key has to be captured before clear(), because clearing removes the buttons
        // that hold the selection.
        Optional<TemplateKey> selectedTemplateKey = getSelectedTemplate().map(t -> t.getTemplateKey());

        clear();

        // One button per key, in the collection's iteration order.
        for (TemplateKey templateKey : templateKeys) {
            TemplatePropertyButton templateButton = getOrCreateEmptyButton();
            templateButton.attachTemplateKey(templateKey);
        }

        // The first key is used only if nothing was selected before. If the earlier key is not
        // among the new keys, setSelectedTemplate finds no match and nothing ends up selected. An
        // empty collection also leaves nothing selected.
        if (!selectedTemplateKey.isPresent()) {
            selectedTemplateKey = templateKeys.stream().findFirst();
        }
        selectedTemplateKey.ifPresent(k -> setSelectedTemplate(k));

        revalidate();
    }

    /**
     * Only each layout's key reaches the buttons. The rest of the layout is not stored here.
     */
    public void setTemplateLayouts(Collection<TemplateLayout> templateLayouts) {
        setTemplateKeys(templateLayouts.stream()
                .map(t -> t.getTemplateKey())
                .collect(Collectors.toList()));
    }

    public void addDefaultTemplateButtonIfPresent() {
        // Reuses the first empty template button or adds a new one, and then asks it to attach its
        // default template.
        TemplatePropertyButton templateButton = getOrCreateEmptyButton();
        templateButton.attachDefaultTemplate();
    }

    public void addAndSelectTemplateKey(TemplateKey templateKey) {
        // Reuses the first empty button or adds one, and selects it.
        TemplatePropertyButton button = getOrCreateEmptyButton();
        button.attachTemplateKey(templateKey);
        button.setButtonSelected(true);
    }

    public TemplatePropertyButton addAndSelectTemplateButton(TemplateView templateLayoutView) {
        // Unlike getOrCreateEmptyButton, this always adds a new button. If the new button already
        // reports an attached template, that template is attached again and the button is
        // selected.
        TemplatePropertyButton templateButton = TemplatePropertyButton.createAndAddTemplatePropertyButton(this, templateLayoutView);
        templateButton.getAttachedTemplate().ifPresent(t -> templateButton.attachTemplateAndSetSelected(t));

        // If there is an empty button in the toolbar then get rid of it
        findFirstEmptyButton().ifPresent(b -> removePropertyButton(b));
        // The first remaining empty button is removed afterwards, so the new button replaces a
        // placeholder instead of sitting next to it.
        return templateButton;
    }

    private TemplatePropertyButton getOrCreateEmptyButton() {
        // An empty button that is not a TemplatePropertyButton is not reused. A new template
        // button, built with this toolbar's view, is added instead.
        return findFirstEmptyButton()
                .map(b -> b instanceof TemplatePropertyButton ? (TemplatePropertyButton) b : null)
                .filter(Objects::nonNull)
                .orElseGet(() -> TemplatePropertyButton.createAndAddTemplatePropertyButton(this, getTemplateView()));
    }

    public static TemplateToolBar create(SelectTemplateView templateView) {
        return new TemplateToolBar(templateView);
    }


    /**
     * Standalone demo that logs in with the mock login, installs Nimbus and shows the toolbar with
     * its default button inside a frame. Closing the frame exits the JVM.
     */
    public static void main(String[] args) {
        MarketLogin.MOCK_LOGIN.login();
        SwingUtilities.invokeLater(() -> {
            LookAndFeelUtil.installLafNimbus();
            JFrame frame = new JFrame();
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.setLayout(new BorderLayout());

            View testView = new View();
            testView.setLayout(new BorderLayout());
            frame.add(testView, BorderLayout.CENTER);

            // Stub view: load, save and location calls are printed to standard out, getters return
            // empty values, and the setters do nothing.
            SelectTemplateView templateView = new SelectTemplateView() {
                @Override
                public BasketType getBasketType() {
                    return BasketType.ORDERS;
                }

                @Override
                public void loadTemplate(TemplateLayout templateLayout) {
                    System.out.println("loadTemplate --> " + templateLayout);
                }

                @Override
                public void saveTemplate(TemplateBuilder templateBuilder) {
                    System.out.println("saveTemplate --> " + templateBuilder);
                }

                @Override
                public void setTemplateLocation(TemplateLocation templateLocation) {
                    System.out.println("templateLocation --> " + templateLocation);
                }

                @Override
                public List<TemplateLayout> getAttachedTemplateLayouts() {
                    return ImmutableList.of();
                }

                @Override
                public void setAttachedTemplateLayouts(List<TemplateLayout> templateLayouts) {

                }

                @Override
                public Optional<TemplateLayout> getSelectedTemplate() {
                    return Optional.empty();
                }


                @Override
                public void setSelectedTemplate(String templateName) {

                }

                @Override
                public void setTaskBannerBehavior(TaskBannerBehavior behavior) {

                }


            };

            TemplateToolBar toolbar = create(templateView);
            toolbar.addDefaultTemplateButtonIfPresent();
            testView.add(toolbar.getToolbarComponent(), BorderLayout.NORTH);

            frame.setSize(800, 600);
            frame.setVisible(true);
        });
    }

    /**
     * The lock goes to every button in the button stream, not only template buttons.
     */
    public void setEditLockedChanged(boolean locked) {
        this.locked = locked;

        getButtonStream().forEach(button -> button.setEditLocked(locked));

        // The add button is both disabled and hidden while locked. The null check covers toolbars
        // that have no add button.
        if (addButton != null) {
            // make sure the add button is hidden.
            addButton.setEnabled(!locked);
            addButton.setVisible(!locked);
        }
    }
}
