package com.syrorio.srv.http;

import com.syrorio.rt.util.AgoEditBuffer;
import com.syrorio.rt.util.AgoHTTPHelper;

import java.util.ArrayList;

public class LookupState {
   private int           index;
   private ArrayList     components;
   private Request       request;
   private boolean       is_directory = false;
   private boolean       is_internal  = false;
   private String        uri          = null;
   private String        m_query = null; 
   private String        m_pathParam = null; 

   public static String unescape(String s)
   {
      // Fast path: with no '%' or '+' there is nothing to decode, so the same string is returned
      // without calling the helper.
      if (s.indexOf('%') == -1 && s.indexOf('+') == -1) return s;
      return AgoHTTPHelper.unescape(s);
   }

   protected void parseURI() throws HTTPException
   {
      int urilen = uri.length();
      int start = 0;
      int slash = -1;
      String qString = null;
      String pString = null;      
      // The scan for '/' uses the URI without its query, so a slash inside the query never splits
      // a component. Substrings are still taken from the full uri, which has the same offsets up
      // to the '?'.
      int qmark = uri.indexOf("?");
      String uriNoQuery = uri;
      if(qmark != -1){
         uriNoQuery = uri.substring(0, qmark);
      }

      while (start < urilen) {
         slash = uriNoQuery.indexOf('/', start);
         // An empty segment, as in "//" or a leading '/', adds no component. If that slash is the
         // last character, the URI names a directory.
         if (slash == start) {
            // found another slash at the start pos
            if ((start = slash + 1) >= urilen) is_directory = true;
         } else if (slash > 0) {
            // found the end of a path component.
            try {
               components.add(unescape(uri.substring(start, slash)));
            } catch(IllegalArgumentException ex) {
               // unescape() choked on the URI.
               Reply reply = request.makeReply(400);
               reply.setContent("Invalid URI [ " + uri + " ]");
               throw(new HTTPException(reply));
            }
            // A slash in the last position marks a directory, e.g. "/a/b/" yields [a, b] with
            // is_directory set.
            if ((start = slash + 1) >= urilen) is_directory = true;
         } else {
            // Pre step: remove optional path parameters and consume them and add them to Request
            int pIdx = uri.indexOf(';',start); // begins path-param
            int qIdx = uri.indexOf('?',start); // begins query-string
            // A '?' before the ';' means the ';' belongs to the query, so the ';' is
            // ignored here and no path-param is taken.
            if(qIdx != -1 && qIdx < pIdx) pIdx = -1;
            
            if(pIdx != -1){
               // Path-param length runs to the '?' or to the end, e.g. "/a;x=1?q" has pIdx 2 and
               // qIdx 6, giving length 3 ("x=1").
               int pLen = qIdx == -1 ? urilen - pIdx -1 : qIdx - pIdx - 1;
               if(pLen > 0){
                  pString = uri.substring(pIdx + 1, pIdx + 1 + pLen);
                  m_pathParam = uri.substring(pIdx + 1, pIdx + 1 + pLen);
                  
                  if(request != null){
                     request.setState("path-param", m_pathParam);
                  }                     
               }
            }

            
            // Step 0:  Process QueryString section of URI
            if(qIdx != -1){
               int qLen = urilen - qIdx - 1;
               if(qLen > 0){
                  m_query = uri.substring(qIdx + 1);
                  if(request != null){
                     request.setState("query",m_query);
                  }
               }
            }
            
            // set new urilen so substring works 
            if(pIdx != -1){
               // Shrinking urilen cuts ";..." or "?..." off the last component. Because start is
               // then set to this value, the loop also ends.
               urilen = pIdx;
            }else{
               if(qIdx != -1){
                  urilen = qIdx;
               }
            }

            // Nothing left between the last slash and the end, ';' or '?' counts as a trailing
            // slash.
            if (urilen > start) {
               // append the last component (or only one if no trailing slash).
               try {
                  components.add(unescape(uri.substring(start, urilen)));
               } catch(IllegalArgumentException ex) {
                  // unescape() choked on the URI.
                  Reply reply = request.makeReply(400);
                  reply.setContent("Invalid URI [ " + uri + " ]");
                  throw(new HTTPException(reply));
               }
            } else {
               // if the uri ended on a slash, the uri refers to a directory.
               is_directory = true;
            }

            start = urilen;
         }
      }

      // Navigation always starts again at the first component after a parse.
      index = 0;
   }

   /**
    *  Was the URI a directory?
    */
   public boolean isDirectory()
   {
      return is_directory;
   }

   /**
    *  Return the entire (original) URI for this instance of a LookupState.
    */
   public String getURI()
   {
      return uri;
   }

   /**
    *  Return Path-Parameters for this instance of a LookupState.
    */
   public String getPathParameters()
   {
      return m_pathParam;
   }

   /**
    *  Return query string for this instance of a LookupState.
    */
   public String getQueryString()
   {
      return m_query;
   }

   /**
    *  Return the portion of the URI that has been looked up.
    *  Simulates getcwd.
    */
   public final String getCurrentPath()
   {
      AgoEditBuffer sb = new AgoEditBuffer();
      // Joins only the components already consumed, e.g. index 2 over [a, b, c] gives "/a/b". With
      // index 0 it returns an empty string.
      for(int i=0;i < index;i++) {
         sb.append('/');
         sb.append((String)components.get(i));
      }
      return sb.toString();
   }

   /**
    *  Add next component to path we've navigated (local name, not full path)
    */
   public final String getNextComponent()
   {
      // Advances the cursor. Past the end the list throws IndexOutOfBoundsException, so check
      // hasMoreComponents first.
      return (String)components.get(index++);
   }
   
   
   /**
    *  Return the next component without advancing, or null if there is none.
    */
   public final String peekNextComponent()
   {
	   if(index < components.size()){
		   return (String)components.get(index);
	   }
	   return null;
   }
   
     
   /**
    *  Get the remaining Path components, advancing the current Location pointer only if consume is set.
    */
   public final String getRemainingPath(boolean consume)
   {
      AgoEditBuffer sb = new AgoEditBuffer();
      for(int i=index; i < components.size();i++) {
         sb.append('/');
         sb.append((String)components.get(i));
      }
      // No way to represent directory, but we can't make up a new URI either!
      if(is_directory) sb.append('/');
      if(consume) index = components.size();
      return sb.toString();
   }

   public final String getRemainingPath()
   {
      return getRemainingPath(false);
   }

   /**
    *  Have we used up all the components of the URI?
    */
   public boolean hasMoreComponents()
   {
      return index < components.size();
   }

   public int countRemainingComponents()
   {
      return components.size()-index;
   }

   public final Request getRequest()
   {
      return request;
   }

   public boolean hasRequest()
   {
      return (request != null);
   }

   public void markInternal()
   {
      is_internal = true;
   }

   public boolean isInternal()
   {
      return is_internal;
   }

   public LookupState(Request request) throws HTTPException
   {
      components = new ArrayList(8);
      reset(request);
   }

   public LookupState(String uri) throws HTTPException
   {
      request = null;
      // Built from a bare URI with no request, so it counts as internal. A parse error here would
      // dereference the null request when building the 400 reply.
      is_internal = true;
      this.uri = uri;
      is_directory = false;
      m_query = null;
      m_pathParam = null;      
      components = new ArrayList(8);
      if(uri != null) parseURI();
   }

   public void reset(Request request) throws HTTPException
   {
      // Components from any earlier URI are dropped first, so a reused instance never mixes paths.
      components.clear();
      if (request != null) {
         this.request = request;
         uri = request.getURLPath();
         is_internal = request.isInternal();
         is_directory = false;
         m_query = null; 
         m_pathParam = null; 
         // A request without a URL path is refused with a 400 rather than giving an empty lookup.
         if(uri != null) {
            parseURI();
         } else {
            Reply reply = request.makeReply(400);
            reply.setContent("Invalid URI (unparsable)");
            throw(new HTTPException(reply));
         }
      } else {
         this.request = null;
         uri = null;
         is_internal = true;
         is_directory = false;
         m_query = null;
         m_pathParam = null;      
      }
   }
}
