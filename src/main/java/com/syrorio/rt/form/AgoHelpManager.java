/*
 * Turns an unmodified F1 release anywhere in the application into help. It walks from the key's
 * component up through its parents, keeping the innermost help text and the innermost form, and
 * lets each help processor on the way claim the request. Help that no processor claims opens in
 * the form's browser.
 */
package com.syrorio.rt.form;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;

/**
This class captures F1 key events and either launches the
appropiate browser page or calls the processHelp routine
 */
public class AgoHelpManager implements AWTEventListener {
 private static AgoHelpManager g_instance = null;
	
/**
 * Initializes the help system.
 **/
 public static void initialize() {
  // Repeated calls register the listener only once.
  if (g_instance == null) {
   g_instance = new AgoHelpManager();
   java.awt.Toolkit.getDefaultToolkit().addAWTEventListener(g_instance,AWTEvent.KEY_EVENT_MASK);
  }
 }
	
 public void eventDispatched(AWTEvent event) {
  if (!(event instanceof KeyEvent))
   return;
  KeyEvent keyEvent = (KeyEvent)event;
  if (keyEvent.getID() != KeyEvent.KEY_RELEASED)
   return;
  int keyCode = keyEvent.getKeyCode();
  int modifiers = keyEvent.getModifiers();
  // Any modifier, such as Shift+F1, skips help; consuming the event stops later listeners from
  // acting on it.
  if (keyCode == KeyEvent.VK_F1 && modifiers == 0) {
   handleHelpEvent(keyEvent.getComponent());
   keyEvent.consume();
  }
 }

 private void handleHelpEvent(Component component) {
  if (component == null)
   return;
  Component rootComponent = component;
  AgfForm form = null;
  String helpInfo = null;
  boolean handled = false;
  while (component != null) {
   if (component instanceof AgfForm && form == null)
    form = (AgfForm) component;
   if (helpInfo == null && component instanceof AgiHelpInfo)
    helpInfo = ((AgiHelpInfo) component).getHelpInfo();
   if (component instanceof AgiHelpProcessor) {
    // Each processor gets the key's own component, not itself, plus the innermost help text, which
    // may be null.
    handled = ((AgiHelpProcessor)component).processHelp(rootComponent,helpInfo);
    if (handled) 
     break;
   }
   component = component.getParent();
  }
  if (helpInfo != null && !handled && form != null) 
   form.agBrowser.showPage(helpInfo,"_blank");
 }
}
