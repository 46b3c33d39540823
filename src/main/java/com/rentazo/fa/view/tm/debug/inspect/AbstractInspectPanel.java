/*
 * Base for inspect panels that runs subclass hooks as the panel is shown and hidden, and tears
 * itself down when it stops being displayable. The component adapter calls setup on componentShown
 * and teardown on componentHidden; both are empty here for subclasses to override. Once the panel
 * leaves a displayable hierarchy, discard drops its listeners, its child components and the
 * delegate panel reference.
 */
package com.rentazo.fa.view.tm.debug.inspect;

import com.rentazo.fa.view.tm.container.TableTMPanel;

import java.awt.Font;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public abstract class AbstractInspectPanel extends JPanel implements HierarchyListener
{
    final Font inspectFont = new Font("Monospaced", Font.PLAIN, 12);

    final InspectAdapter inspectAdapter = new InspectAdapter();

    TableTMPanel delegatePanel;

    boolean isDiscarded = false;

    public AbstractInspectPanel(InspectDock.InspectMode inspectMode,
                                TableTMPanel delegatePanel)
    {
        setName(inspectMode.toString());
        this.delegatePanel = delegatePanel;
        setFont(inspectFont);
        setLayout(new MigLayout("ins 0"));

        addComponentListener(inspectAdapter);
        addHierarchyListener(this);
    }

    public Font getInspectFont()
    {
        return inspectFont;
    }

    protected void discard()
    {
        // The flag makes the base teardown run once, so later hierarchy events or calls do nothing
        // further here.
        if (isDiscarded) {
            return;
        }

        removeComponentListener(inspectAdapter);
        removeAll();
        delegatePanel = null;
        removeHierarchyListener(this);

        isDiscarded = true;
    }

    void setup()
    {
    }

    void teardown()
    {
    }

    class InspectAdapter extends ComponentAdapter
    {
        @Override
        public void componentShown(ComponentEvent e)
        {
            AbstractInspectPanel.this.setup();
        }

        @Override
        public void componentHidden(ComponentEvent e)
        {
            AbstractInspectPanel.this.teardown();
        }
    }

    @Override
    public void hierarchyChanged(HierarchyEvent e)
    {
        // The flags are compared for equality, so an event that carries displayability together
        // with another change flag does not discard.
        if (e.getChangeFlags() == HierarchyEvent.DISPLAYABILITY_CHANGED) {
            if (!isDisplayable()) {
                discard();
            }
        }
    }
}
