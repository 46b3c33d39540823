/*
 * Turns a toolbar property button into a button bound to a saved template. A
 * DefaultTemplateHandler holds the attached, default and swap templates, and a TemplateComboBox
 * serves as the in-place editor. A click selects the button and has the handler reload the
 * attached template. A double click or the Edit menu swaps the label panel for the combo box, and
 * committing the typed name attaches an existing template or creates one. The handler calls back
 * through attachedTemplateChanged, templateLayoutsChanged and templateReplaced, which refresh the
 * combo box and resolve a template key read from settings or a wait for a default template.
 * Display text and the lock flag live in the inherited value map under "DisText" and
 * TEMPLATE_IS_LOCKED, and loadLayout and saveLayout persist the selected template id for each
 * button.
 */
package com.rentazo.fa.view.tm.toolbar.template;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.debug.MarketLogin;
import com.rentazo.fa.data.tm.layout.TMLayout;
import com.rentazo.fa.data.tm.template.TaskBannerBehavior;
import com.rentazo.fa.data.tm.template.TemplateBuilder;
import com.rentazo.fa.data.tm.template.TemplateDebug;
import com.rentazo.fa.data.tm.template.TemplateKey;
import com.rentazo.fa.data.tm.template.TemplateLayout;
import com.rentazo.fa.data.tm.template.TemplateLocation;
import com.rentazo.fa.data.tm.template.TemplateSpeaker;
import com.rentazo.fa.data.tm.template.TemplateView;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.tm.TradeManagerView;
import com.rentazo.fa.view.tm.container.TMPanel;
import com.rentazo.fa.view.tm.container.TableTMPanel;
import com.rentazo.fa.view.tm.template.DefaultTemplateHandler;
import com.rentazo.fa.view.tm.template.ManageTemplatesComponent;
import com.rentazo.fa.view.tm.template.ManageTemplatesView;
import com.rentazo.fa.view.tm.template.SelectTemplateView;
import com.rentazo.fa.view.toolbar.selection.AbstractPropertyButton;
import com.rentazo.fa.view.toolbar.selection.AbstractPropertyModel;
import com.rentazo.fa.view.toolbar.selection.PropertyButtonEditListener;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLayer;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * Acts as its own PropertyButtonEditListener through getEditListener, and as the
 * ManageTemplatesView passed to the handler it constructs, so template changes come back through
 * the observer methods at the end.
 */
public class TemplatePropertyButton extends AbstractPropertyButton implements PropertyButtonEditListener, ManageTemplatesView {

    /**
     * Each command string is both the menu label and the action command; actionPerformed switches
     * on it and buildPopupMenu filters by it, so changing one string affects all three places.
     */
    private static final String          SAVE_CMD                    = "Save Template";
    private static final String          DELETE_CMD                  = "Delete Template";
    private static final String          EDIT_CMD                    = "Edit Button";
    private static final String          REMOVE_CMD                  = "Remove Button";
    private static final String          LOCK_CMD                    = "Lock Button";
    private static final String          RESET_CMD                   = "Reset Template";
    private static final String          MANAGE_CMD                  = "Manage Templates";
    private static final String          INSPECT_CMD                 = "Inspect Button";
    /**
     * Formatted with the button text, so a button showing Orders asks: Template "Orders" will be
     * deleted.
     */
    private static final String          DELETE_MESSAGE              = "Template \"%s\" will be deleted.";
    private static final String          DELETE_TITLE                = "Delete Template";
    /**
     * Value key for the lock flag; isLocked accepts only a Boolean stored here, while loadLayout
     * also accepts any value whose string form parses as true.
     */
    public static final String           TEMPLATE_IS_LOCKED          = "template_is_locked";

    /**
     * Inserted into the layout name by layoutIdFrom to form this button's settings prefix.
     */
    private static final String          SELECTED_TEMPLATE_KEY       = "template_button_idx=";
    /**
     * Joined to that prefix to form the settings key under which saveLayout writes the attached
     * template's layout id and loadLayout reads it back.
     */
    private static final String          SELECTED_TEMPLATE_LID       = "template_button_selected_id=";

    private final TemplateView           templatePropertyView;
    private final DefaultTemplateHandler templateHandler;
    private final TemplateComboBox       templateComboBox;
    /**
     * Built once by createMenus and re-added to each new popup; this button stays their action
     * listener until dispose removes it.
     */
    private final List<JComponent>       menus;
    /**
     * Set by the first dispose so that later calls only print a stack trace.
     */
    private final AtomicBoolean          isDisposed                  = new AtomicBoolean( false );
    private final EditModeMouseListener  editModeListener            = new EditModeMouseListener();
    /**
     * True while the button waits for a default template; templateLayoutsChanged then calls
     * attachDefaultTemplate once and clears it.
     */
    private boolean isWaitingForDefaultTemplate;
    /**
     * A key whose template the handler could not find yet; while present it keeps the button
     * valid, and it is cleared once templateLayoutsChanged finds the template.
     */
    private Optional<TemplateKey> templateKey = Optional.empty();

    public TemplatePropertyButton( final ToolBar toolBar,
                                   final AbstractPropertyModel model,
                                   final TemplateView templatePropertyView ) {
        super( toolBar, model );
        isWaitingForDefaultTemplate = false;
        this.templatePropertyView = templatePropertyView;

        // The handler is given this view so it can call the observer methods, and the combo box is
        // built from the handler, so the handler must exist first.
        this.templateHandler = new DefaultTemplateHandler( this );
        this.templateComboBox = new TemplateComboBox( templateHandler );
        this.templateComboBox.setBorder( BorderFactory.createEmptyBorder());
        // Set up actions for the editor.
        this.templateComboBox.setCancelAction( new CancelAction());
        this.templateComboBox.setCommitAction( new CommitAction());
        // Losing focus while editing commits the typed text; the combo box's own action events
        // also reach actionPerformed, whose default branch commits as well.
        this.templateComboBox.addFocusListener( new FocusHandler());
        this.templateComboBox.setFont( toolBar.getFont());
        this.templateComboBox.addActionListener( this );

        // replace default editing component with a TemplateComboBox
        editPanel.add( templateComboBox, "dock center" );
        editPanel.revalidate();

        // move the label into a panel with an "inspect(l)" overlay so that we know we are a templateButton
        layoutButtonPanel();

        this.menus = createMenus();
        // always create a new popup, because after a template is loaded the popup will not reflect what is its shape
        setIsCachePopupMenu( false );

        // Double clicks on the inner button go through EditModeMouseListener to enter edit mode.
        button.addMouseListener( editModeListener );
    }

    @Override
    public void dispose() {
        // super.dispose runs before the guard, so it executes on every call; only the cleanup
        // below is limited to the first call.
        super.dispose();
        if( isDisposed.getAndSet( true )) {
            final String message = "Warning:" + getClass().getSimpleName() + " has already been disposed.  Called from: ";
            StringOut.stackTrace( message );
            return;
        }

        button.removeMouseListener( editModeListener );
        templateComboBox.removeActionListener( this );

        editPanel.removeAll();
        buttonPanel.removeAll();

        // Only JMenuItem entries carry this listener; the separator is dropped by mapping
        // non-items to null and filtering the nulls out.
        menus.stream()
             .map( c -> c instanceof JMenuItem? ( JMenuItem )c : null )
             .filter( Objects::nonNull )
             .forEach( m -> m.removeActionListener( this ));

        templateHandler.dispose();
    }

    // never return null
    @Override
    public Optional<TemplateView> getTemplatePropertyView() {
        return Optional.ofNullable( templatePropertyView );
    }

    @SuppressWarnings( "WeakerAccess" )
    void attachTemplateAndSetSelected( final TemplateLayout templateLayout ) {
        attachTemplate( templateLayout );
        if( isButtonValid()) {
            loadTemplateAndSetSelected();
        }
    }

    void attachTemplateKey( final TemplateKey templateKey ) {
        // When the handler has no template for the key yet, the key's name id is shown and the key
        // is kept, so templateLayoutsChanged can attach the template later.
        final Optional<TemplateLayout> templateLayout = templateHandler.getTemplateByKey( templateKey );
        if( templateLayout.isPresent()) {
            attachTemplate( templateLayout.get());
        } else {
            setValue( "DisText", templateKey.getNameId() );
            this.templateKey = Optional.of( templateKey );
        }
    }

    @SuppressWarnings( "WeakerAccess" )
    void attachTemplate( final TemplateLayout templateLayout ) {
        // Listeners on the combo box are disabled for the whole update and enabled again after any
        // reload; the key is registered with the handler before the reload below, which goes
        // through the handler's attached template.
        templateComboBox.disableListeners();
        templateHandler.registerAttachedTemplate( templateLayout.getTemplateKey());
        templateComboBox.setSelectedItem( templateLayout );
        // Goes through setValue, which stores the layout in its string form.
        setValue( "DisText", templateLayout );
        // Only a selected button reloads here; an unselected one just shows the new name until it
        // is selected.
        if( isSelected()) {
            templateHandler.reloadAttachedTemplate();
        }

        templateComboBox.enableListeners();
    }

    @SuppressWarnings( "WeakerAccess" )
    void attachDefaultTemplate() {
        // A default, when one exists, is attached and selected at once.
        final Optional<TemplateLayout> defaultTemplateOptional = templateHandler.getDefaultTemplate();
        if( defaultTemplateOptional.isPresent()) {
            attachTemplateAndSetSelected( defaultTemplateOptional.get());
        } else {
            // if no default template has been created then leave this button unused
            isWaitingForDefaultTemplate = true;
        }
    }

    public DefaultTemplateHandler getTemplateHandler() {
        return templateHandler;
    }

    Optional<TemplateLayout> getDefaultTemplate() {
        return templateHandler.getDefaultTemplate();
    }

    Optional<TemplateLayout> getAttachedTemplate() {
        return templateHandler.getAttachedTemplate();
    }

    boolean isSwapEnabled() {
        return templateHandler.isSwapEnabled();
    }

    boolean isReadOnly() {
        return templateHandler.isReadOnly();
    }

    @Override
    public boolean isButtonValid() {
        // True when any of four conditions holds: a template is attached, a default is awaited, a
        // key is pending, or the inherited isEmpty is false. A false result makes
        // attachedTemplateChanged remove the button and sends clicks to the superclass.
        return getAttachedTemplate().isPresent() || isWaitingForDefaultTemplate || templateKey.isPresent() || ! isEmpty();
    }

    @Override
    public void displayMessage( final String message ) {
        JOptionPane.showMessageDialog( this, message );
    }

    @Override
    public void layoutButtonPanel() {
        // The label is wrapped in a panel and decorated through a JLayer whose TemplateLayerUI
        // receives this button; MigLayout's "ins 0 1 0 3" gives insets of top 0, left 1, bottom 0
        // and right 3.
        final JPanel borderPanel = new JPanel( new MigLayout( "ins 0 1 0 3" ));
        borderPanel.setOpaque( false );
        borderPanel.add( buttonLabel, "dock center" );

        final JLayer<JComponent> layer = new JLayer<>( borderPanel, new TemplateLayerUI( this ));
        buttonPanel.add( layer, BorderLayout.CENTER );
    }

    /**
     * Each item uses its label as its action command and this button as its listener. The list
     * order (save, edit, lock, remove, separator, manage, delete, reset, inspect) is the popup
     * order, and the lock item is a check box that setIsLocked keeps in step.
     */
    private List<JComponent> createMenus() {
        final JMenuItem save = new JMenuItem( SAVE_CMD );
        save.setActionCommand( SAVE_CMD );
        save.addActionListener( this );

        final JMenuItem delete = new JMenuItem( DELETE_CMD );
        delete.setActionCommand( DELETE_CMD );
        delete.addActionListener( this );

        final JMenuItem edit = new JMenuItem( EDIT_CMD );
        edit.setActionCommand( EDIT_CMD );
        edit.addActionListener( this );

        final JMenuItem remove = new JMenuItem( REMOVE_CMD );
        remove.setActionCommand( REMOVE_CMD );
        remove.addActionListener( this );

        final JCheckBoxMenuItem lock = new JCheckBoxMenuItem( LOCK_CMD );
        lock.setActionCommand( LOCK_CMD );
        lock.addActionListener( this );

        final JMenuItem reset = new JMenuItem( RESET_CMD );
        reset.setActionCommand( RESET_CMD );
        reset.addActionListener( this );

        final JMenuItem manage = new JMenuItem( MANAGE_CMD );
        manage.setActionCommand( MANAGE_CMD );
        manage.addActionListener( this );

        final JMenuItem inspect = new JMenuItem( INSPECT_CMD );
        inspect.setActionCommand( INSPECT_CMD );
        inspect.addActionListener( this );

        final ImmutableList.Builder<JComponent> menuBuilder = ImmutableList.<JComponent>builder().add( save )
                                                                                                 .add( edit )
                                                                                                 .add( lock )
                                                                                                 .add( remove )
                                                                                                 .add( new JSeparator())
                                                                                                 .add( manage )
                                                                                                 .add( delete )
                                                                                                 .add( reset )
                                                                                                 .add( inspect );

        return menuBuilder.build();
    }

    @Override
    public void loadLayout( final String name, final SettingsData layout ) {
        // The name is rewritten by layoutIdFrom before the superclass loads, and saveLayout
        // applies the same rewrite, so each button's settings round-trip under the same prefix.
        final String layoutId = layoutIdFrom( name );
        super.loadLayout( layoutId, layout );
        final String key = TMLayout.join( layoutId, SELECTED_TEMPLATE_LID ); // get the key for the selected template name
        // A missing or blank id leaves the button without a template and also skips the lock
        // restore below.
        final String templateId = Strings.nullToEmpty( layout.get( key )).trim();
        if( templateId.isEmpty()) {
            return;
        }

        final TemplateKey templateKey = TemplateKey.from( templateId );

        final Optional<TemplateLayout> templateLayout = templateHandler.getTemplateByKey( templateKey );
        // Same fallback as attachTemplateKey: an unknown key shows its name id and stays pending.
        if( templateLayout.isPresent()) {
            attachTemplate( templateLayout.get());
        } else {
            setValue( "DisText", templateKey.getNameId() );
            this.templateKey = Optional.of( templateKey );
        }
        // Boolean.valueOf on the string form turns both a Boolean true and the text "true" in any
        // case into true; setIsLocked then stores it as a Boolean and ticks the check box.
        final Object isLockedObject = getValue( TEMPLATE_IS_LOCKED );
        if( isLockedObject != null ) {
            final boolean isLocked = Boolean.valueOf( isLockedObject.toString());
            setIsLocked( isLocked );
        }
    }

    public String getButtonText() {
        // Gives an empty string when no "DisText" value is set, or when the value is neither a
        // String nor a TemplateLayout.
        return getStringValue( "DisText" ).orElse( "" );
    }

    @SuppressWarnings( "WeakerAccess" )
    public boolean isLocked() {
        // Only a Boolean value counts; a missing value, or one of another type, reads as unlocked.
        return getBooleanValue( TEMPLATE_IS_LOCKED ).map( b -> b ).orElse( false );
    }

    @SuppressWarnings( "WeakerAccess" )
    private Optional<JMenuItem> getMenuItemByCmd( final String cmd ) {
        return menus.stream()
                    .map( c -> c instanceof JMenuItem ? ( JMenuItem )c : null )
                    .filter( Objects::nonNull )
                    .filter( m -> Objects.equals( m.getActionCommand(), cmd ))
                    .findFirst();
    }

    @Override
    public void saveLayout( final String name, final SettingsData layout ) {
        final String layoutId = layoutIdFrom( name );
        super.saveLayout( layoutId, layout );
        // Only an attached template's layout id is written; a pending templateKey is not.
        getAttachedTemplate().ifPresent( t -> layout.put( TMLayout.join( layoutId, SELECTED_TEMPLATE_LID ), t.getLayoutId()));
    }

    @Override
    public void setFont( final Font font ) {
        super.setFont( font );


        // Guards against calls that arrive before the constructor has assigned templateComboBox.
        if( templateComboBox != null ) {
            templateComboBox.setFont( font );
        }
    }

    @Override
    protected JPopupMenu buildPopupMenu( final JPopupMenu inMenu ) {
        // While editing is locked, a separate locked-state menu replaces the whole template menu.
        if( isEditLocked ) {
            return getEditingLockedPopupMenu();
        }

        // The separator is not a JMenuItem, so it passes both filters. The first hides Save,
        // Delete and Edit on a read-only template unless TemplateSpeaker allows read-only edits,
        // and shows Inspect only with template debugging on. The second hides Save on an
        // unselected button. Example: read-only, not allowed, debug off and unselected leaves
        // lock, remove, separator, manage and reset.
        menus.stream()
             .filter( c -> {
                 if( isReadOnly() && ! TemplateSpeaker.isReadOnlyEditAllowed()) {
                     if( c instanceof JMenuItem ) {
                         final JMenuItem menuItem = ( JMenuItem )c;
                         switch( menuItem.getActionCommand()) {
                             case SAVE_CMD:
                             case DELETE_CMD:
                             case EDIT_CMD:
                                 // don't allow the menu item to appear if template is read only
                                 return false;

                             case INSPECT_CMD:
                                 return TemplateLayout.IS_TEMPLATE_DEBUG_ENABLED;
                         }
                     }
                 }

                 return true;
             } )
             .filter( c -> {
                 if( button.isSelected()) {
                     return true;
                 }
                 if( c instanceof JMenuItem ) {
                     final JMenuItem menuItem = ( JMenuItem )c;
                     if( menuItem.getActionCommand().equals( SAVE_CMD )) { // don't allow save when the button is not already selected.
                         return false;
                     }
                 }
                 return true;
             } )
             .forEach( m -> inMenu.add( m ));

        return inMenu;
    }

    @Override
    protected JPanel getEditPanel() {
        // Returns a fresh zero-inset MigLayout panel on each call, matching the "dock center"
        // constraint used when the combo box is added.
        return new JPanel( new MigLayout( "ins 0" ));
    }

    @Override
    public void setEditMode( final boolean isEditMode ) {
        // The guards run in order. The same state does nothing, and a locked button cannot enter
        // edit mode but can still leave it. Nothing changes while the toolbar, this button or its
        // inner button is not displayable, and in that case isEditMode keeps its old value.
        if( this.isEditMode == isEditMode ) {
            return;
        }

        if( isLocked() && ! this.isEditMode ) {
            return;
        }

        if( ! toolBar.isDisplayable()) {
            // the button will not be able to handle configuring
            return;
        }
        if( ! isDisplayable() || ! button.isDisplayable()) {
            return;
        }
        // release explicit memory reference
        templateHandler.clearSwapTemplate();
        // isEditMode is set before the panels are swapped, so the guards in doCommitEdit and the
        // combo box actions see the new state.
        this.isEditMode = isEditMode;
        if( isEditMode ) {
            button.remove( buttonPanel );
            button.add( editPanel, BorderLayout.CENTER );
            // The editor component is cast to JTextField and its text fully selected, so typing
            // replaces the current name.
            final JTextField editor = ( JTextField )templateComboBox.getEditor()
                                                                                 .getEditorComponent();

            editor.requestFocusInWindow();
            editor.selectAll();

            // launch the popup menu with values from attached templateSource
            InvokeSwing.later( () -> templateComboBox.setPopupVisible( true ));
        } else {
            button.remove( editPanel );
            button.add( buttonPanel, BorderLayout.CENTER );
        }

        // Invalidating and validating the parent makes the panel swap take effect; the toolbar
        // then refreshes its displayed buttons.
        getParent().invalidate();
        getParent().validate();
        getToolBar().updateDisplayButtons();
    }

    @Override
    public void doCommitEdit( final boolean isPopupSelection,
                              final boolean isSelected ) {
        // This guard will prevent a doubled execution
        if( ! isEditMode ) {
            return;
        }
        // Edit mode is left first, so a commit triggered by focus loss or an action during the
        // steps below returns at the guard.
        setEditMode( false );
        templateComboBox.disableListeners();
        // A blank name attaches nothing and keeps the current template. A name that exactly
        // matches a combo box entry reuses it, and any other name creates and saves a new template
        // through the handler. Example: typing "  Fills " looks up "Fills".
        final String templateName = Strings.nullToEmpty( templateComboBox.getEditorText()).trim();
        if( ! templateName.isEmpty()) {
            // use exact name match. do we have it?
            final TemplateLayout selectedTemplate = templateComboBox.getTemplateByName( templateName ).orElseGet( () -> {
                // create a new TemplateLayout
                return templateHandler.createAndSave( templateName );
            } );
            attachTemplate( selectedTemplate );
        }
        templateComboBox.enableListeners();
        // Runs in both cases, so committing a blank name still selects the button and reloads any
        // attached template.
        loadTemplateAndSetSelected();
    }

    @SuppressWarnings( "WeakerAccess" )
    private void loadTemplateAndSetSelected() {
        if( isEditMode ) {
            // allow the template to be loaded but don't change the pressed state of the button
            return;
        }
        // Without an attached template, the button's selected state is left unchanged.
        if( templateHandler.isTemplateAttached()) {
            setButtonSelected( true );
            templateHandler.reloadAttachedTemplate();
        }
    }

    void setButtonSelected( final AbstractPropertyButton previousSelectButton ) {
        // A previously selected template button has its handler load its swap template and its
        // font reset to the toolbar font; then this button loads.
        if( previousSelectButton instanceof TemplatePropertyButton ) {
            (( TemplatePropertyButton )previousSelectButton ).getTemplateHandler().loadSwapTemplate();
            (( TemplatePropertyButton )previousSelectButton ).setFont( getToolBar().getFont());
        }
        loadTemplateAndSetSelected();
    }

    public void reloadAttachedTemplate() {
        setButtonSelected( true ); // the button is always selected after reloading
        // Re-attaching refreshes the combo box selection and the text; an unattached button is
        // only selected.
        getAttachedTemplate().ifPresent( t -> {
            attachTemplate( t );
            // Stores the current lock state again under the lock key, so the lock is kept.
            setValue( TEMPLATE_IS_LOCKED, isLocked() );
        } );
    }

    @Override
    public void setEditText( final String editText ) {
        StringOut.println( "TemplatePropertyButton <setEditText> has not been implemented  --> " + editText );
    }

    @Override
    public boolean requestEditFocus() {
        // Edit focus is granted only while in edit mode.
        return isEditMode;
    }

    @Override
    public PropertyButtonEditListener getEditListener() {
        return this;
    }

    @Override
    public void actionPerformed( final ActionEvent e ) {
        // Menu commands are matched first; any other command, such as the button's own click or
        // the combo box's action, falls to the default branch.
        switch( e.getActionCommand()) {
            case SAVE_CMD:
                saveTemplate();
                break;

            case DELETE_CMD:
                confirmAndDeleteTemplate();
                break;

            case MANAGE_CMD:
                // Opens the manage dialog only when the toolbar sits inside a TMPanel that is also
                // a SelectTemplateView, passing the attached template if there is one.
                TMPanel.findParentTMPanel( toolBar )
                       .filter( p -> p instanceof SelectTemplateView )
                       .map( p -> ( SelectTemplateView )p )
                       .ifPresent( t -> {
                           ManageTemplatesComponent.launchDialog( t, getAttachedTemplate());
                       } );
                break;

            case EDIT_CMD: {
                // setEditMode refuses to enter edit mode on a locked button, so the lock is
                // dropped for the call. Restoring it afterwards keeps a locked button locked while
                // editing, and setIsLocked will not lock a button whose text is empty.
                final boolean wasLocked = isLocked(); // must be unlocked to enter edit mode
                setIsLocked( false );
                setEditMode( true );
                setIsLocked( wasLocked ); // restore locked state
            }
            break;

            case REMOVE_CMD:
                // Takes the button off the toolbar and clears its text; the template itself is not
                // deleted.
                toolBar.removePropertyButton( this );
                setValue( "DisText", "" );
                break;

            case LOCK_CMD:
                // Only the check box item toggles the lock. The new state is computed from the
                // stored flag, not from the check box, and setIsLocked then sets the check box to
                // match.
                if( e.getSource() instanceof JCheckBoxMenuItem ) {
                    setIsLocked( ! isLocked());
                }
                break;

            case RESET_CMD:
                // Drops the handler's swap template and reloads the attached one, unless the
                // button is in edit mode.
                templateHandler.clearSwapTemplate();
                loadTemplateAndSetSelected();
                break;

            case INSPECT_CMD:
                // Prints to standard output the text, the attached layout id and, through
                // TemplateDebug, the template's properties.
                System.out.println( "BUTTON_TEXT: " + getValue( "DisText" ));
                System.out.println( "Attached template: " + getAttachedTemplate().map( TemplateLayout::getLayoutId ).orElse( "No template is attached" ));
                getAttachedTemplate().ifPresent( t -> TemplateDebug.debugPrintProperties( t ));
                break;

            default:
                // Action events from the combo box commit the edit; doCommitEdit returns at once
                // outside edit mode.
                if( Objects.equals( e.getSource(), templateComboBox )) {
                    doCommitEdit( false, false );
                    break;
                }

                if( ! isButtonValid()) {
                    // intercept click on blank template button and try to edit a new blank
                    super.actionPerformed( e );
                    break;
                }

                if( ! isSelected()) {
                    // button clicked or F5 pressed
                    setButtonSelected( true );
                }

                break;
        }
        // Runs after every command, menu commands included.
        closeColumnFilterDialogs();
        repaint();                      // redraw button - stored text could have changed
    }

    /**
     * Method to close any open column filter select dialogs when the button is clicked.  The column filter panel adds a
     * focus listener on the column header and when the button is clicked, the listener doesn't fire.
     * <p>
     * Unfortunately this method requires casting the parent as a TradeManagerView, just once.
     */
    private void closeColumnFilterDialogs() {
        View tmView = TradeManagerView.getFirstParentView( toolBar );
        if( tmView != null && tmView instanceof TradeManagerView ) {
            ArrayList<TableTMPanel> panelsWithFiltersTM = (( TradeManagerView )tmView ).getColumnFilterPanels();
            panelsWithFiltersTM.forEach( ( panel ) -> panel.disposeColumnFilterSelect());
        }
    }

    /**
     * Locking is refused while the button text is empty; for example, setIsLocked(true) with no
     * text stores false. The lock check box is set to the resulting value even when nothing is
     * written.
     */
    private void setIsLocked( final boolean isLocked ) {
        final boolean isLockedValue;
        if( isLocked && getButtonText().isEmpty() ) {
            isLockedValue = false;    // only set to locked if we have a template loaded.
        } else {
            isLockedValue = isLocked;
        }

        // Stores the value only when it would change.
        if( isLocked() != isLockedValue ) {
            setValue( TEMPLATE_IS_LOCKED, isLockedValue );
        }

        getMenuItemByCmd( LOCK_CMD ).map( m -> m instanceof JCheckBoxMenuItem ? ( JCheckBoxMenuItem )m : null )
                                    .filter( Objects::nonNull )
                                    .ifPresent( c -> c.setSelected( isLockedValue ));
    }

    private void doCancel( final Object source ) {
        // Copies the label's text back to the button text, discarding the typed name.
        setText( buttonLabel.getText());
        // When the toolbar is showing although it is not wanted visible, its parent view toggles
        // it using the event source.
        if( ! getToolBar().isWantToolBarVisible() && getToolBar().isVisible()) {
            getToolBar().getParentView().toggleToolBar( source );
        }

        // Leaves edit mode and selects this button on the toolbar without attaching or creating a
        // template.
        setEditMode( false );
        getToolBar().setSelectedButton( this );
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper( this )
                          .add( "text", getText() )
                          .add( "attachedTemplate", getAttachedTemplate())
                          .add( "templateKey", templateKey )
                          .add( "templateType", templateHandler.getTemplateType() )
                          .add( "isLocked", isLocked() )
                          .toString();
    }

    /////// Template Handling //////////////

    @SuppressWarnings( "WeakerAccess" )
    void saveTemplate() {
        templateComboBox.disableListeners(); // stop updates from the ToolBar, which will fire redundant updates.
        final Optional<TemplateLayout> attachedTemplate = getAttachedTemplate();
        // Without an attached template, the save goes to the default template, which is created
        // from the current toolbar when none exists. The flag set below lets
        // templateLayoutsChanged attach that default once the handler reports new layouts.
        if( attachedTemplate.isPresent()) {
            templateHandler.saveTemplate( attachedTemplate.get());
        } else {
            // create a default from the current ToolbarPanel
            final Optional<TemplateLayout> defaultTemplate = getDefaultTemplate();
            if( defaultTemplate.isPresent()) {
                templateHandler.saveTemplate( defaultTemplate.get());
            } else {
                // create and save a new defaultTemplate template from current toolbar
                templateHandler.createAndSaveDefault();
            }
            // store isWaitingForDefaultTemplate in case the save operation does not return immediately
            isWaitingForDefaultTemplate = true;
        }
        templateComboBox.enableListeners();
    }

    private void deleteTemplate() {
        // Does nothing when no template is attached.
        getAttachedTemplate().ifPresent( t -> {
            templateComboBox.disableListeners();
            templateHandler.deleteTemplate( t );
            templateComboBox.enableListeners();
        } );
    }

    private void confirmAndDeleteTemplate() {
        if( ! isButtonValid()) {
            // orphaned template button from debug menu etc. Present no dialog, just remove the button
            toolBar.removePropertyButton( this );
            setValue( "DisText", "" );
            return;
        }

        final String buttonText = getButtonText();
        // Only OK deletes; Cancel or closing the dialog leaves the template in place.
        final int option = JOptionPane.showConfirmDialog( toolBar.getParent(),
                                                          String.format( DELETE_MESSAGE, buttonText ),
                                                          DELETE_TITLE,
                                                          JOptionPane.OK_CANCEL_OPTION,
                                                          JOptionPane.QUESTION_MESSAGE );

        if( option == JOptionPane.OK_OPTION ) {
            deleteTemplate();
        }
    }

    /**
     * Bound as the combo box's commit action and ignored outside edit mode.
     */
    private class CommitAction extends AbstractAction {

        @Override
        public void actionPerformed( final ActionEvent evt ) {
            if( ! isEditMode ) {
                return;
            }
            doCommitEdit( false, false );
        }
    }

    /**
     * Cancels through doCancel regardless of the current mode.
     */
    private class CancelAction extends AbstractAction {

        @Override
        public void actionPerformed( final ActionEvent evt ) {
            doCancel( evt.getSource());
        }
    }

    /**
     * Losing focus while in edit mode commits the typed name, as the commit action does.
     */
    private class FocusHandler implements FocusListener {

        // Has no action on focus gained

        @Override
        public void focusLost( final FocusEvent e ) {
            if( ! isEditMode ) {
                return;
            }
            doCommitEdit( false, false );
        }

        @Override
        public void focusGained( final FocusEvent e ) {
            // do nothing
        }
    }

    /**
     * Inserts SELECTED_TEMPLATE_KEY after the last dot. For example, "tm.orders.btn3" gives index
     * 10 and "tm.orders.template_button_idx=btn3"; a name without a dot gives index 0, so the key
     * is put in front.
     */
    static String layoutIdFrom( final String layoutName ) {
        final int index = layoutName.lastIndexOf( '.' ) + 1;
        return new StringBuilder( layoutName.substring( 0, index ))
                .append( SELECTED_TEMPLATE_KEY )
                .append( layoutName.substring( index )).toString();
    }

    /**
     * Creates the button on the toolbar's view property model, applies the toolbar font and adds
     * it to the toolbar; no template is attached here.
     */
    public static TemplatePropertyButton createAndAddTemplatePropertyButton(
            final ToolBar toolbar,
            final TemplateView templateLayoutView ) {
        final TemplatePropertyButton templateButton = new TemplatePropertyButton( toolbar,
                                                                                 toolbar.getViewPropertyModel(),
                                                                                 templateLayoutView );
        templateButton.setFont( toolbar.getFont());
        toolbar.addPropertyButton( templateButton );
        return templateButton;
    }

    @Override // explicit setValue() to ensure that combobox gets updated
    public void setValue( final String key, Object value ) {
        // A null key is ignored, and a null value clears the key instead of storing null.
        // "DisText" is always stored as a string, so a TemplateLayout passed in is stored through
        // its toString.
        if( key == null ) {
            return;
        }
        if( value == null ) {
            clearValue( key );
            return;
        }
        if( "DisText".equals( key )) {
            value = value.toString();
        }
        super.setValue( key, value );
    }

    // == types coerce:

    private Optional<String> getStringValue( final String key ) {
        // A String is returned as is and a TemplateLayout as its display name; any other type, or
        // no value, gives empty.
        final Object value = getValue( key );
        if( value instanceof String ) {
            return Optional.of(( String )value );
        } else if( value instanceof TemplateLayout ) {
            return Optional.of((( TemplateLayout )value ).getDisplayName());
        }
        return Optional.empty();
    }

    private Optional<Boolean> getBooleanValue( final String key ) {
        // Only Boolean values count; other types are not parsed and give empty.
        final Object value = getValue( key );
        if( value instanceof Boolean ) {
            return Optional.of(( Boolean )value );
        }
        return Optional.empty();
    }

    /**
     * Acts only on a double click on an unlocked button: with editing locked it shows the
     * toolbar's locked popup at the click point, otherwise it enters edit mode.
     */
    class EditModeMouseListener extends MouseAdapter {

        @Override
        public void mouseClicked( final MouseEvent e ) {
            super.mouseClicked( e );
            if( e.getClickCount() == 2 && ! isLocked()) {
                if( isEditLocked ) {
                    final JPopupMenu popup = ToolBar.getEditLockedPopupMenu();
                    popup.show( e.getComponent(), e.getX(), e.getY());
                } else {
                    setEditMode( true );
                }
            }
        }
    }

    public static void main( final String[] args ) {
        // Demo entry point: logs in with MarketLogin.MOCK_LOGIN, then on the Swing event thread
        // installs Nimbus and shows an 800 by 600 frame. Its toolbar is backed by a
        // SelectTemplateView stub that prints loads, saves and locations and reports no attached
        // or selected templates.
        MarketLogin.MOCK_LOGIN.login();
        SwingUtilities.invokeLater( () -> {
            LookAndFeelUtil.installLafNimbus();
            final JFrame frame = new JFrame();
            frame.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );

            frame.setLayout( new BorderLayout());

            final View testView = new View();
            testView.setLayout( new BorderLayout());
            frame.add( testView, BorderLayout.CENTER );

            final SelectTemplateView templateSource = new SelectTemplateView() {
                @Override
                public BasketType getBasketType() {
                    return BasketType.ORDERS;
                }

                @Override
                public void loadTemplate( final TemplateLayout templateLayout ) {
                    System.out.println( "loadTemplate --> " + templateLayout );
                }

                @Override
                public void saveTemplate( final TemplateBuilder templateBuilder ) {
                    System.out.println( "saveTemplate --> " + templateBuilder );
                }

                @Override
                public void setTemplateLocation( final TemplateLocation templateLocation ) {
                    System.out.println( "templateLocation --> " + templateLocation );
                }

                @Override
                public List<TemplateLayout> getAttachedTemplateLayouts() {
                    return ImmutableList.of();
                }

                @Override
                public void setAttachedTemplateLayouts( final List<TemplateLayout> templateLayouts ) {
                    // no-op
                }

                @Override
                public Optional<TemplateLayout> getSelectedTemplate() {
                    return Optional.empty();
                }

                @Override
                public void setSelectedTemplate( final String templateName ) {
                }

                @Override
                public void setTaskBannerBehavior( TaskBannerBehavior behavior ) {
                }
            };

            final TemplateToolBar toolbar = TemplateToolBar.create( templateSource );
            toolbar.addDefaultTemplateButtonIfPresent();

            testView.add( toolbar.getToolbarComponent(), BorderLayout.NORTH );

            frame.setSize( 800, 600 );
            frame.setVisible( true );
        } );
    }

    ///////// observers /////////

    @Override
    public void attachedTemplateChanged() {
        // The combo box gets the attached template first; the text is then set from the layout
        // itself, or to "" when none is attached.
        final Optional<TemplateLayout> attachedTemplate = templateHandler.getAttachedTemplate();
        templateComboBox.setAttachedTemplate( attachedTemplate );
        setValue( "DisText", attachedTemplate.isPresent() ? attachedTemplate.get() : "" ); // convoluted way to get attachedTemplate.orElse(""), but otherwise we wouldn't know we to update the combobox editor
        // A button with no attached template, no pending key, no default wait and isEmpty true is
        // removed from the toolbar; a remaining selected button reloads its template.
        if( ! isButtonValid() ) {
            toolBar.removePropertyButton( this );
        } else if( isSelected() ) {
            templateHandler.reloadAttachedTemplate();
        }
    }

    @Override
    public void templateLayoutsChanged() {
        // Refreshes the combo box list, then resolves pending state. A default wait takes
        // precedence over a pending key, and the wait flag is cleared after a single attempt.
        templateComboBox.setTemplates( templateHandler.getTemplates());
        if( isWaitingForDefaultTemplate ) {
            attachDefaultTemplate();
            isWaitingForDefaultTemplate = false;
        }
        else if( templateKey.isPresent() ) {
            // A key that still matches no template stays pending. Once found, its template is
            // attached (selected and reloaded when the button is selected) and the key is cleared.
            templateKey.map( templateHandler::getTemplateByKey ).flatMap( t -> t ).ifPresent( t -> {
                if( isSelected() ) {
                    attachTemplateAndSetSelected( t );
                } else {
                    attachTemplate( t );
                }
                templateKey = Optional.empty();
            } );
        }
    }

    @Override
    public void commitTemplateEdits() {
        templateComboBox.commitTemplateEdits();
    }

    @Override
    public void templateReplaced( TemplateLayout oldTemplate, TemplateLayout newTemplate ) {
        // Only the combo box list is refreshed; the attached template is left as it is.
        templateComboBox.setTemplates( templateHandler.getTemplates());
    }

    public Optional<TemplateKey> getTemplateKey() {
        return templateKey;
    }

    @Override
    public void setEditLocked( boolean isEditLocked ) {
        // Turning on the edit lock also ends any edit in progress, without committing the typed
        // name.
        super.setEditLocked( isEditLocked );

        if( isEditMode ) {
            setEditMode( false );
        }
    }
}
