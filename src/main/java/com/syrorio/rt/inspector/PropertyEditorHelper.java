package com.syrorio.rt.inspector;

import com.syrorio.rt.application.AgfAlert;
import com.syrorio.rt.atlas.AtHelper;
import com.syrorio.rt.atlas.AtiControl;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.VectorMisc;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.HashMap;
import java.util.Vector;

/**
  A helper class to the PropertyEditor class.  One helper is kept
  for each frame or dialog and feeds the PropertyEditor with the
  property bags of that window.<br>

  @see PropertyEditor
*/

public class PropertyEditorHelper implements WindowListener
{

  /**
    Fetches the property editor helper for the passed in component's
    frame or dialog.  This class obtains the frame or dialog from
    the component and if one exists, fetches the existing helper using
    the frame as a key.  The window's listeners are updated to include
    the editor helper.<br>
    
    @param c A component.  The code will fetch the frame on which the component
             displays.
    @param owner The objected used for configuring the property editor.
    @param commandHandler The command handler passed to the property editor.<br>
    @return The PropertyEditorHelper associated with the window or null if
            the component has no frame or dialog.<br>
  */

  public static PropertyEditorHelper getHelper(Component c,
      AgiPropertyEditorOwner owner,
      AtiControl commandHandler)
  {
    //  get the frame or dialog for this component

    Container w = AtHelper.getFrameOrDialog(c);

    // A component with no frame or dialog gets no helper, so callers must handle null.
    if (w == null)
      return null;

    //  fetch helper associated with passed in window.

    PropertyEditorHelper r;

    // The cache holds one helper per window; the helper removes itself when the window closes.
    r = (PropertyEditorHelper)m_helperCache.get(w);

    //  if no helper exists then create it and put it into the cache.

    if (r == null)
    {
      // The cast assumes getFrameOrDialog returns a Window whenever it returns non-null.
      r = new PropertyEditorHelper((Window)w, owner, commandHandler);
      // The owner and command handler are fixed by the first call for a window; later calls reuse
      // the cached helper and ignore them except through setOwner.
      m_helperCache.put(w, r);
    }

    return r;
  }


  /**
    Sets the property editor owner on the PropertyEditorHelper.

    @param owner The property editor owner.<br>
  */

  public void setOwner(AgiPropertyEditorOwner owner)
  {
    m_propertyEditorOwner = owner;
  }


  /**
    Sets the property editor helper so that it will not cache properties
    displayed by the PropertyEditor.<br>
  */

  public void setNoCache()
  {
    // With the cache dropped, every data store for a single bag is rebuilt on each show or update.
    m_dsCache = null;
  }


  /**
    Presents the Property Editor with the currently selected property bags.<br>

    @param arg An argument that will be passed to the property
               bag owner getSelectedPropertyBags() method.<br>
  */

  public void showProperties(Object arg)
  {
    showProperties(null, false, arg, false);
  }


  /**
    If the Property Editor is active, updates its tabs with the property
    bags currently selected by the property bag owner.<br>

    @param options The indexes of the tabs to update, or null for all tabs.<br>
    @param reloadAll True to reload the tabs.<br>
    @param arg An argument that will be passed to the property
               bag owner getSelectedPropertyBags() method.<br>
  */

  public void updateProperties(Vector options, boolean reloadAll, Object arg)
  {
    // Updates never open the editor; only showProperties creates and shows it.
    if (PropertyEditor.isActive())
      showProperties(options, reloadAll, arg, true);
  }

  
  /**
    Updates all tabs of an active Property Editor.<br>

    @param reloadAll True to reload the tabs.<br>
  */

  public void updateProperties(boolean reloadAll)
  {
    updateProperties(null, reloadAll, null);
  }


  /**
    Updates and reloads all tabs of an active Property Editor.<br>
  */

  public void updateProperties()
  {
    updateProperties(null, true, null);
  }


  /**
    Shows or hides the property editor.  Passes through to showProperties
    or closes the property editor.<br>

    @param show True to show the property editor.<br>
    @param arg Arg passed through to showProperties.<br>
  */
  
  public void showPropertyEditor(boolean show, Object arg)
  {
    if (show)
      showProperties(arg);
    else
    {
      if (m_propertyEditor != null)
        m_propertyEditor.close();
    }

  }


  /**
    Returns true if the property editor is currently showing.<br>

    @return True showing.<br>
  */

  public boolean propertyEditorIsShowing()
  {
    return PropertyEditor.isActive();
  }


  /**
    Return true if the current active editor is this one.<br>
    
    @return True if the property editor is active and is the one
            belonging to this helper.<br>
  */

  public boolean isCurrent()
  {
    // Several helpers may exist at once, but only one editor is current, so isActive alone does
    // not prove it is this helper's editor.
    return (PropertyEditor.isActive() && PropertyEditor.getCurrent() == m_propertyEditor);
  }


  /**
    Returns a reference to the property editor or null if none exists.<br>
    
    @return Property editor or null.<br>
  */

  public PropertyEditor getPropertyEditor()
  {
    return m_propertyEditor;
  }


  /**
    Instructs the property editor to try to update the properties of
    its currently selected object.<br>
  */

  public void acceptValues()
  {
    if (m_propertyEditor != null)
      m_propertyEditor.acceptValues();
  }


 // private methods

  /**
    Implementation of showProperties and updateProperties.<br>
    
    @param tabNames Indexes of the tabs to load, or null for all.
    @param reloadAll True to reload all.
    @param arg Argument for array of selected properties.
    @param updateonly True to only update the editor instead of showing it.
  */

  private void showProperties(Vector tabNames, boolean reloadAll, Object arg, boolean updateonly)
  {
    // The matching endWaitCursor is in the finally block, so the cursor is restored on the early
    // return and on exceptions too.
    AtHelper.beginWaitCursor(m_window);

    try
    {
      AgiEditablePropertyBagOwner bagOwner = m_propertyEditorOwner.getPropertyBagOwner();

      if (bagOwner == null)
        return;

      boolean keepSameTabPane = bagOwner.keepSameTabPane();
      
      // A newly created editor has no tabs yet, so it must load everything and cannot keep a
      // previous tab pane.
      if (m_propertyEditor == null)
      {
        m_propertyEditor = new PropertyEditor(m_commandHandler, this);
        reloadAll = true;
        keepSameTabPane = false;
      }

      // The listener moves to the current bag owner, so changes are never reported to a stale
      // owner or reported twice.
      if (m_bagOwner != null)
        m_propertyEditor.removePropertyChangeListener(m_bagOwner);

      m_bagOwner = null;
      m_propertyEditor.addPropertyChangeListener(bagOwner);
      m_bagOwner = bagOwner;

      Vector selectedBags = bagOwner.getSelectedPropertyBags(arg);
      // A null selection is treated as empty and yields an empty datastore list.
      int size = selectedBags == null ? 0 : selectedBags.size();
      Vector datastores = new Vector(size);

      for (int i = 0; i < size; i++)
      {
        PropertyDataStore ds = null;
        Vector bags = null;
        Object obj = selectedBags.get(i);

        if (obj instanceof Vector)
          bags = (Vector)obj;
        else
        {
          bags = new Vector(1);
          bags.add(obj);
          // The single bag is wrapped in place, also for tabs left out of tabNames, so the
          // m_bagsCurrent elements are always Vectors, which getDataStore casts them to.
          selectedBags.setElementAt(bags, i);
        }

        // Tabs left out of tabNames get a null placeholder so index i keeps lining up with the
        // selected bags.
        if (tabNames == null || tabNames.contains(Misc.getInteger(i)))
        {
          ds = getDataStore(bags, i);
          ds.setUndoChain(bagOwner.getUndoChain());
        }

        datastores.add(ds);
      }

      // These are saved only after every data store is built, so getDataStore above still compares
      // against the previous selection.
      m_bagsCurrent = selectedBags;
      m_dsCurrent = datastores;

      if (!updateonly)
        m_propertyEditor.showProperties(m_window,
          PvrInspector.getString(19),
          datastores, reloadAll, keepSameTabPane);
      else
        m_propertyEditor.updateProperties(datastores, reloadAll, keepSameTabPane);


    }
    catch(AgoException ex)
    {
      String caption = PvrInspector.getString(0);
      String msg =  PvrInspector.getString(33);
      AgfAlert.showException(m_window, caption, msg, ex);
      return;
    }
    finally
    {
      AtHelper.endWaitCursor(m_window);
    }
  }

  
  /**
    Returns the property data store that is used to retrieve and set property
    values of specified bags of data.<br>
    
    @param bags Vector of bags of data.
    @param index Index to set of bags of data.
    @return The data store.
    @throws AgoException A problem creating the data store.
  */
  
  private PropertyDataStore getDataStore(Vector bags, int index)
    throws AgoException
  {
    String name = null;
    AgiEditablePropertyBag firstBag = null;
    PropertyDataStore ds = null;

    if (bags == null || bags.size() == 0)
      return new PropertyDataStore(null, "");

    int size = bags.size();
    firstBag = (AgiEditablePropertyBag)bags.firstElement();

    // Changed meta data forces a rebuild, skipping both the current-selection reuse and the cache.
    if (!firstBag.propertyMetaDataHasChanged())
    {
      if (m_bagsCurrent != null && index < m_bagsCurrent.size())
      {
        Vector currentlyDisplayedBags = (Vector)m_bagsCurrent.get(index);

        // Reuse holds only when the same bags are shown again at the same tab index.
        if (VectorMisc.equals(bags, currentlyDisplayedBags))
          ds = (PropertyDataStore)m_dsCurrent.get(index);
      }

      // Only single-bag stores are cached, keyed by the bag itself.
      if (ds == null && size == 1 && m_dsCache != null)
        ds = (PropertyDataStore)m_dsCache.get(firstBag);
    }

    if (ds == null)
    {
      Vector meta = null;
      boolean tryPlural = true;

      if (size > 0)
      {
        meta = new Vector(size);

        for (int j = 0; j < size; j++)
        {
          AgiEditablePropertyBag bag = (AgiEditablePropertyBag)bags.get(j);
          meta.add(bag.getPropertyMetaData());

          // Title rule: one bag uses its own title; several bags share the plural title while all
          // agree, otherwise the first disagreeing bag's generic title, or a default string if
          // that is null.
          if (size == 1)
            name = bag.getPropertyEditorTitle();
          else if (tryPlural)
          {
            String s = bag.getPropertyEditorPluralTitle();

            if (name == null)
              name = s;
            else if (name.equals(s))
            {
            }
            else
            {
              tryPlural = false;
              name = bag.getPropertyEditorGenericTitle();

              if (name == null)
                name = PvrInspector.getString(17);
            }
          }
        }
      }

      ClassLoader loader = m_propertyEditorOwner.getClassLoader();
      ds = PropertyDataStoreBuilder.build(meta, bags, name, loader);

      // Multi-bag stores are never cached because their title and meta data depend on the whole
      // set.
      if (size == 1 && m_dsCache != null)
        m_dsCache.put(firstBag, ds);
    }

    return ds;
  }


  /**
    Constructor initializes this instance.

    @param w Window.
    @param owner Property editor owner.
    @param commandHandler Handles Atlas style commands.
  */

  private PropertyEditorHelper(Window w,
      AgiPropertyEditorOwner owner,
      AtiControl commandHandler)
  {
    m_propertyEditorOwner = owner;
    m_commandHandler = commandHandler;
    m_window = w;
    // Registering here lets windowClosed remove this helper from the static cache and release the
    // editor.
    m_window.addWindowListener(this);
  }


  /**
    This method should be called by the master application class to
    perform global cleanup functions.  It should only be called
    when the application is ready to exit.<br>
  */

  public void doMasterCleanup()
  {
    if (m_propertyEditor != null)
      m_propertyEditor.doMasterCleanup();
  }



  // method part of WindowListener

  public void windowOpened(WindowEvent e)
  {
  }


  // method part of WindowListener

  public void windowClosing(WindowEvent e)
  {
  }


  // Window listener method.

  public void windowClosed(WindowEvent e)
  {
    // Guards here assume m_bagOwner is set only after an editor exists, which showProperties
    // ensures.
    m_window.removeWindowListener(this);

    if (m_bagOwner != null)
    {
      m_propertyEditor.removePropertyChangeListener(m_bagOwner);
    }

    if (m_propertyEditor != null)
      m_propertyEditor.doCleanup();

    // Without this removal the static map would keep the closed window and its helper reachable.
    m_helperCache.remove(m_window);
  }


  // method part of WindowListener

  public void windowIconified(WindowEvent e)
  {
  }


  // method part of WindowListener

  public void windowDeiconified(WindowEvent e)
  {
  }


  // method part of WindowListener

  public void windowActivated(WindowEvent e)
  {
  }


  // method part of WindowListener

  public void windowDeactivated(WindowEvent e)
  {
  }


  //  keyed on window

  private static final HashMap m_helperCache = new HashMap(11);

  //  The form associated with this helper.

  private Window m_window;

  //  Command handler passed to property editor.

  private AtiControl m_commandHandler;

  //  The associated property editor.

  private PropertyEditor m_propertyEditor;

  //  The property editor owner.

  private AgiPropertyEditorOwner m_propertyEditorOwner;

  //  Property editor bag owner.

  private AgiEditablePropertyBagOwner m_bagOwner;

  //  Cache of data for selected property bag(s).

  private HashMap m_dsCache = new HashMap(23);
  /**
   * These two vectors stay parallel: index i of m_dsCurrent holds the store built for the bags at
   * index i, or null.
   */
  private Vector m_bagsCurrent = new Vector();
  private Vector m_dsCurrent = new Vector();
}
