/*
 * Builds a tabbed settings panel with one field-selection tab per option chain view type and, on
 * OK, applies the chosen fields back to each view. The constructor puts each view's
 * SelectFieldsView into the tabs and into a map keyed by type. Once the panel is placed inside a
 * dialog, an ancestor listener installs OCTabListener so the dialog title follows the selected
 * tab. doOkClicked sends quick-quote fields through filter subscription handling and table fields
 * straight to the table, and dispose detaches the tab listener and clears both collections.
 */
package com.rentazo.fa.view.oc;

import com.google.common.collect.Maps;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.ILFieldID;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.filter.Filter;
import com.rentazo.fa.data.filter.FilterList;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.common.ui.SettingsPanel;
import com.rentazo.fa.view.quickquote.QQView;
import com.rentazo.fa.view.qw.SelectFieldsView;
import com.rentazo.resources.ResourceHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.SwingConstants;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

import net.infonode.tabbedpanel.Tab;
import net.infonode.tabbedpanel.TabAdapter;
import net.infonode.tabbedpanel.TabLayoutPolicy;
import net.infonode.tabbedpanel.TabStateChangedEvent;
import net.infonode.tabbedpanel.titledtab.TitledTab;

public class OCFieldsContainer extends SettingsPanel {
    private static final ResourceHandler resource = Resource.getResource(IdeaLinkBundle.class);
    private static final String DIALOG_TITLE = resource.getResourceString("oc.fields.dialog.title");
    private final List<OCView.OCViewType> fieldContainers;
    /**
     * Holds the fields view for each view type; it is filled alongside the tabs and read back in
     * doOkClicked.
     */
    private final Map<OCView.OCViewType.OCType, SelectFieldsView> fieldViews = Maps.newHashMap();
    private final NTabbedPane tPane;
    /**
     * Set only once the panel lands inside a JDialog; dispose removes it only if it exists.
     */
    private OCTabListener tabListener = null;

    public OCFieldsContainer(List<OCView.OCViewType> fieldContainers) {
        super();
        this.tPane = new NTabbedPane();
        tPane.setTabLayoutPolicy(TabLayoutPolicy.SCROLLING);
        tPane.setTabPlacement(SwingConstants.BOTTOM);
        this.fieldContainers = fieldContainers;
        // Only QQUOTE and PUT entries get a tab; a CALL entry matches an empty branch and gets
        // none.
        for (OCView.OCViewType ocViewType : fieldContainers) {
            if (ocViewType.getType() == OCView.OCViewType.OCType.QQUOTE) {
                // The view component is cast by type, so a QQUOTE entry must hold a QQView and a
                // PUT entry an OCTable.
                QQView qqView = (QQView) ocViewType.getViewComponent();
                SelectFieldsView fieldView = qqView.getSelectFieldsView();
                fieldViews.put(ocViewType.getType(), fieldView);
                tPane.addTab(ocViewType.getType().getDisplay(), fieldView);
            } else if (ocViewType.getType() == OCView.OCViewType.OCType.CALL) {
            } else if (ocViewType.getType() == OCView.OCViewType.OCType.PUT) {
                OCTable ocTable = (OCTable) ocViewType.getViewComponent();
                SelectFieldsView fieldView = ocTable.getSelectFieldsView();
                fieldViews.put(ocViewType.getType(), fieldView);
                tPane.addTab(ocViewType.getType().getDisplay(), fieldView);
            }
        }
        setLayout(new BorderLayout());
        add(tPane, BorderLayout.CENTER);
        setTitle("Select Fields");

        // The window should be tracking the selected tab
        // and changing the title accordingly.
        addAncestorListener(new AncestorListener() {
            // Runs when the panel gets an ancestor: if a JDialog encloses it, tab changes start
            // retitling that dialog, and the title is set now from the tab already selected.
            public void ancestorAdded(AncestorEvent event) {
                JDialog parentDialog = getParentDialog(event.getAncestor());
                if (parentDialog != null) {
                    tabListener = new OCTabListener(parentDialog);
                    tPane.addTabListener(tabListener);

                    // Perform initialization
                    Tab tab = tPane.getSelectedTab();
                    if (tab != null && tab instanceof TitledTab) {
                        TitledTab tTab = (TitledTab) tab;
                        String tabText = tTab.getText();
                        if (tabText != null && !tabText.isEmpty()) {
                            // The first %1 in DIALOG_TITLE is replaced by the tab text; a null or
                            // empty tab text leaves the title unchanged.
                            parentDialog.setTitle(DIALOG_TITLE.replaceFirst("%1", tabText));
                        }
                    }
                }
                // The listener removes itself after its first call, whether or not a dialog was
                // found, so the tab listener is installed at most once.
                removeAncestorListener(this);
            }

            public void ancestorMoved(AncestorEvent event) {
            }

            public void ancestorRemoved(AncestorEvent event) {
            }
        });
    }

    /**
     * Walks up from container, checking it and each ancestor in turn, and returns the first
     * JDialog found, or null at the top of the hierarchy.
     */
    private JDialog getParentDialog(Container container) {
        if (container == null) {
            return null;
        }

        if (container instanceof JDialog) {
            return (JDialog) container;
        }

        Container parent = container.getParent();
        if (parent == null) {
            return null;
        }

        if (parent instanceof JDialog) {
            return (JDialog) parent;
        } else {
            return getParentDialog(parent.getParent());
        }
    }

    @Override
	public void dispose() {
        if (tabListener != null) {
            tPane.removeTabListener(tabListener);
        }

        // fieldContainers is the list the caller passed in, not a copy, so clearing it also
        // empties it for the caller, and a later doOkClicked loops over nothing.
        fieldContainers.clear();
        fieldViews.clear();
    }

	@Override
	public void doCancelClicked() {
	}

	@Override
	public void doOkClicked() {
        // Each view type is applied with the fields view stored for it in the map.
        for (OCView.OCViewType viewType : fieldContainers) {
            OCView.OCViewType.OCType type = viewType.getType();
            if (type == OCView.OCViewType.OCType.QQUOTE) {
                doQuickQuoteFields(fieldViews.get(type), (QQView) viewType.getViewComponent());
            } else if (type == OCView.OCViewType.OCType.CALL) {
            } else if (type == OCView.OCViewType.OCType.PUT) {
                doOCTableFields(fieldViews.get(type), (OCTable) viewType.getViewComponent());
            }
        }
	}

	private void doQuickQuoteFields(SelectFieldsView fieldView, QQView qqView) {
        List<ILFieldID> newFids = fieldView.getSelectedValues();

        if (newFids != null) {
			// Filter fields in the new selection are subscribed before the view switches to them,
			// and the old selection's filter fields are unsubscribed only afterwards.
			FilterList filterList = (FilterList)UserData.getMasterUser().getSubscriber("FilterList");
		    for (int i = 0; i < newFids.size(); i++) {
				// Each entry is cast to FieldID, so the selection must hold FieldID instances;
				// null entries are skipped.
				FieldID fieldID = (FieldID)newFids.get(i);
				if (fieldID != null) {
					// Type 1 is a filter field
					if (fieldID.getType() == 1) {
						Filter filter = filterList.getFilter(fieldID.getTitle());
						if (filter != null) {
							filter.subscribe(false);
						}
					}
				}
		    }

            qqView.setFields(newFids);

            List<ILFieldID> oldFieldIDs = fieldView.getOldFieldIDs();
            // Unsubscribing and the portfolio flush happen only when an old field list exists.
            if (oldFieldIDs != null) {
				FieldIDList.unsubscribeFilterFields(oldFieldIDs, UserData.getMasterUser());
                UserData.getMasterUser().getPortfolio().flush();
            }
        }
	}

	private void doOCTableFields(SelectFieldsView selectFieldsView, OCTable ocTable) {
        List<ILFieldID> newFids = selectFieldsView.getSelectedValues();

        // A null selection leaves the table's fields unchanged.
        if (newFids != null) {
            ocTable.applyNewFIDs(newFids);
        }
	}

    /**
     * Keeps the dialog title in step with the selected tab and moves focus into the fields view
     * just shown.
     */
    private class OCTabListener extends TabAdapter {
        private final JDialog parentDialog;

        public OCTabListener(JDialog parentDialog) {
            this.parentDialog = parentDialog;
        }

        @Override
        public void tabSelected(TabStateChangedEvent event) {
            Tab tab = event.getTab();

            if (tab != null && tab instanceof TitledTab) {
                TitledTab tTab = (TitledTab) tab;
                String tabText = tTab.getText();
                if (tabText != null && !tabText.isEmpty()) {
                    parentDialog.setTitle(DIALOG_TITLE.replaceFirst("%1", tabText));
                }

                Component comp = tTab.getContentComponent();
                if (comp instanceof SelectFieldsView) {
                    ((SelectFieldsView) comp).setInitialFocus();
                }
            }
        }
    }
}
