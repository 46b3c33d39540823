/*
 * A TM view for the OVERVIEW basket that shows an OverviewInfo component inside a bannered panel.
 * One TMFieldHeader is built per summary field and keyed by message id; these headers answer both
 * the default-field and selected-field queries. Starting, stopping and refreshing queries, fonts,
 * layouts and field selection are forwarded to the OverviewInfo, while the template and layer
 * hooks do nothing. discard tears the panel down on its first call only.
 */
package com.rentazo.fa.view.tm.container;

import com.google.common.collect.Lists;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.tm.BasketKey;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.TMView;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.overview.PortfolioSummaryField;
import com.rentazo.fa.data.tm.template.TemplateBuilder;
import com.rentazo.fa.data.tm.template.TemplateLayout;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.tm.banner.TMBanneredPanel;
import com.rentazo.fa.view.tm.field.TMFieldHeader;
import com.rentazo.fa.view.tm.field.TMFieldView;
import com.rentazo.fa.view.tm.menu.action.ActionFactory;
import com.rentazo.fa.view.tm.overview.OverviewInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.plaf.LayerUI;

public class OverviewTMPanel extends AbstractTMPanel implements TMFieldView {

    private static final long serialVersionUID = 2995881808833193250L;

    /**
     * Created in the constructor before initComponents and initFields, which both read it.
     */
    private final OverviewInfo portfolioInfo;

    /**
     * A HashMap keyed by message id, so a repeated id keeps its last header and iteration order is
     * unspecified.
     */
    private final Map<Integer, TMFieldHeader> fieldHeaders = new HashMap<>();
    private final AbstractAction selectAllAction;
    private TMBanneredPanel banneredPanel;

    private final BasketKey basketKey = BasketKey.of(BasketType.OVERVIEW);

    /**
     * Ensures discard's teardown runs only once.
     */
    private AtomicBoolean isDiscarded = new AtomicBoolean(false);

    /**
     * portfolioInfo must exist before initComponents and initFields run. The select-all action is
     * installed last, on getTableComponent(), which is null when the info component is not a
     * JTable.
     */
    public OverviewTMPanel() {
        super(TMView.OVERVIEW);
        setName(basketKey.toLayoutId());
        portfolioInfo = new OverviewInfo();

        initComponents();
        initFields();
        selectAllAction = ActionFactory.installKeyboardSelectAllAction(getTableComponent(), this);
    }

    /**
     * Also called on refresh. put replaces headers whose ids come back again; entries whose ids
     * are no longer returned stay in the map.
     */
    private void initFields() {
        final Collection<PortfolioSummaryField> fieldInfoList = portfolioInfo.getCompleteFieldInfo();
        for (final PortfolioSummaryField f : fieldInfoList) {
            final TMField field = new TMField.TMFieldBuilder(f.getMsgId())
                    .title(f.getTitle())
                    .stringId(String.valueOf(f.getMsgId()))
                    .build();
            fieldHeaders.put(f.getMsgId(), new TMFieldHeader(field));
        }
    }

    private void initComponents() {
        final JPanel primaryPanel = new JPanel(new BorderLayout());
        primaryPanel.add(portfolioInfo.getComponent(), BorderLayout.CENTER);

        banneredPanel = new TMBanneredPanel(primaryPanel, basketKey.getBasketType());

        this.setLayout(new BorderLayout());
        this.add(banneredPanel, BorderLayout.CENTER);
    }

    public TMBanneredPanel getBanneredPanel() {
        return banneredPanel;
    }

    @Override
    public void startQuery() {
        // Forwards the inherited parameters only when they are non-empty; otherwise the info keeps
        // whatever it had.
        if (!queryParameters.isEmpty()) {
            portfolioInfo.setQueryParameters(queryParameters);
        }
    }

    @Override
    public void stopQuery() {
        portfolioInfo.clearQueryParameters();
    }

    @Override
    public void refreshQuery() {
        // Headers are rebuilt before the info refreshes, so header lookups cover the current field
        // list.
        InvokeSwing.now(() -> {
            initFields();
            portfolioInfo.refreshQuery();
        });
    }

    @Override
    public void setFont(final Font font) {
        // portfolioInfo is still null if this runs before the constructor assigns it, for example
        // from a superclass constructor.
        if (portfolioInfo != null) {
            portfolioInfo.setFont(font);
        }
    }

    @Override
    public void discard() {
        // compareAndSet lets only the first call through. The panel is disabled, the select-all
        // binding removed, and the banner and info disposed before the headers and children are
        // cleared.
        if (isDiscarded.compareAndSet(false, true)) {
            setEnabled(false);
            ActionFactory.unInstallKeyboardSelectAllAction(selectAllAction, this);
            banneredPanel.dispose();
            portfolioInfo.dispose();
            fieldHeaders.clear();
            removeAll();
        }
    }

    @Override
    public String getViewName() {
        return getViewType().getDisplayName();
    }

    @Override
    public void collectLayerUIs(List<LayerUI<JComponent>> layerUIs) {
    }

    @Override
    public void loadTemplate(final TemplateLayout templateLayout) {
    }

    @Override
    public void saveTemplate(final TemplateBuilder templateBuilder) {
    }

    @Override
    public void loadLayout(final String layoutName, final SettingsData layoutData) {
        portfolioInfo.loadLayout(layoutName, layoutData);
    }

    @Override
    public void saveLayout(final String name, final SettingsData layout) {
        portfolioInfo.saveLayout(name, layout);
    }

    @Override
    public List<TMFieldHeader> getDefaultTMFields() {
        // Returns a new list on each call, ordered by the map's key iteration.
        List<TMFieldHeader> headers = Lists.newArrayList();
        for (final Integer id : fieldHeaders.keySet()) {
            TMFieldHeader header = fieldHeaders.get(id);
            headers.add(header);
        }
        return headers;
    }

    @Override
    public List<TMFieldHeader> getSelectedTMFields() {
        List<TMFieldHeader> headers = Lists.newArrayList();
        final Collection<PortfolioSummaryField> fieldInfoList = portfolioInfo.getSelectedFieldInfo();
        for (final PortfolioSummaryField fi : fieldInfoList) {
            // Selected fields with no matching header are skipped, so the result can be shorter
            // than the selection.
            TMFieldHeader header = fieldHeaders.get(fi.getMsgId());
            if (header != null) {
                headers.add(header);
            }
        }
        return headers;
    }

    @Override
    public void setSelectedFields(final List<TMField> selectedFields) {
        portfolioInfo.setSelectedFields(selectedFields);
    }

    @Override
    public Stream<OverviewTMPanel> subPanels() {
        // The overview has no nested panels, so the stream holds only this panel.
        return Stream.of(this);
    }

    public void setUserNameFilter(String userName) {
        portfolioInfo.setUserNameFilter(userName);
    }

    public JTable getTableComponent() {
        final Component component = portfolioInfo.getComponent();
        // Returns null when the info component is not itself a JTable; getJTable asks
        // portfolioInfo for its table instead.
        return component instanceof JTable ? (JTable) component : null;
    }

    @Override
    public BasketKey getBasketKey() {
        return basketKey;
    }

    public JTable getJTable() {
        return portfolioInfo.getJTable();
    }

}
