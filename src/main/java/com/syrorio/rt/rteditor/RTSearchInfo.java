package com.syrorio.rt.rteditor;

/**
* This class stores information related to Find and Replace.
*/
public class RTSearchInfo {

/**
* The string to search for
*/

	public String  m_SearchString = null;

/**
* The direction of search: when TRUE search is forward. when false
* the search is backwards
*/

	public boolean m_FindForward = true;

/**
* When TRUE only whole-word matches are found. When FALSE all matches
* (whole, or partial) are found.
*/
	public boolean m_WholeWordOnly = false;

/**
* When TRUE the search is case sensitive.
*/

	public boolean m_CaseSensitive = false;

/**
* The string to replace m_SearchString with
*/

	public String m_ReplaceString = null;

               /**
                * This flag starts as false on every new search and is the only field not supplied
                * by the caller.
                */
               public  boolean m_FoundMatch = false;

	
}
