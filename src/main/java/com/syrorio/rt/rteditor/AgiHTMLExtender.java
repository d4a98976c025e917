/*
 * Extension contract for tags and units. preprocessTag and processTag let an implementation
 * inspect a tag and produce a unit from it. The notify methods report when a unit is inserted,
 * cloned, renamed, deleted or undeleted. Built-in object types are keyed by an int and checked
 * through isBuiltInTypeObserver. Per unit, it supplies names, a property bag, named property reads
 * and writes, and generated HTML text.
 */
package com.syrorio.rt.rteditor;

import com.syrorio.rt.inspector.AgiEditablePropertyBag;

import java.net.URL;

public interface AgiHTMLExtender {
    public boolean preprocessTag(AgiHTMLTag aTag);
    public AgiHTMLUnit processTag(AgiHTMLTag tag);
    public boolean isBuiltInTypeObserver(int nObjectType);
    public String getName(AgiHTMLUnit theObject);
    public void processBuiltInType(AgiHTMLUnit theObject, String strName);
    public AgiEditablePropertyBag getPropertyBag(AgiHTMLUnit theObject);
    public String notifyBuiltInTypeInsert(int nObjectType,AgiHTMLUnit theObject,String id);
    public void notifyBuiltInTypeClone(AgiHTMLUnit originalObject,AgiHTMLUnit newObject);
    public void notifyBuiltInTypeRename(AgiHTMLUnit theObject,String strOldName);
    public String notifyInsert(AgiHTMLUnit theObject);
    public void notifyClone(AgiHTMLUnit originalObject,AgiHTMLUnit newObject);
    public void notifyDelete(AgiHTMLUnit theObject);
    public void notifyUndelete(AgiHTMLUnit theObject);
    public String generateHTML(AgiHTMLUnit theObject);
    public boolean loadSubPage(URL theUrl,RTPage thePage);
    Object getProperty(AgiHTMLUnit theObject, String strPropertyName);
    boolean setProperty(AgiHTMLUnit theObject, String strPropertyName, Object theValueObject);
	int isValidName(String strName);

}
