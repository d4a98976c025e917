package com.syrorio.srv.http;

import com.syrorio.shr.util.AgCrypto;
import com.syrorio.srv.ambry.AgWebbaseMgr;
import com.syrorio.srv.ambry.AmbryWebbase;
import com.syrorio.srv.dbutil.AgUserLicenseBase;
import com.syrorio.srv.dbutil.AgUserLicenseException;
import com.syrorio.srv.dbutil.AgUserLicenseHelper;
import com.syrorio.srv.sql.AgConnection;

import java.sql.SQLException;
import java.util.Date;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

// ==========================================================================
// Licensing routines.
//
// License Format:
//  Fields delimited by ';'
//	EXAMPLE:
//  Company;a123;5;2000/1/1;SERVERNAME;CPU;DIGEST
//
//  Company was the company the license was originaly issued to.
//  a123 was the serial number of the license.
//  5 is the number of users licensed.
//  2000/1/1 is the date this license expires.
//  SERVERNAME is the name of the server this was licensed to.
//  CPU is the number of CPUs.
//  DIGEST is a digest of the first 6 fields.
// --------------------------------------------------------------------------
public class AgUserLicense extends AgUserLicenseBase
{
  
//---- public constants:
  public static final int idxDATE	= 0;
  public static final int idxCPUS	= 1;
  public static final int cntINFO	= 2;

  public static final int licNONE	= 0;
  public static final int licEVAL   	= 10;	// Eval license.
  public static final int licBETA   	= 11;	// Beta license.

  public static final int licCPUM  	= 12;	// CPU based Master License.
  public static final int licCPUU  	= 13;	// CPU based upgrade License.
  public static final int licPACK  	= 14;	// User based Master License.
  public static final int licADDU  	= 15;	// User based additional License.

//---- public fields:
  /** License type. **/
  public int m_licType = licNONE;
  /** The Chars of the license for logging. **/
  public String m_license = null;
  /** Name the license was issued to. **/
  public String m_issuer = null;
  /** Serial number of the license. **/
  public String m_serialNum = null;
  /** Number of users this is licensed to. -1 Means unlimited. **/
  public int m_numUser = 0;
  /** Number of CPUs this is licensed to. **/
  public int m_numCPUs = 0;
  /** Date the license expires on. **/
  public Date m_expDate = null;
  /** Servername that this license is valid for. **/
  public String m_srvrName = null;
  
// --------------------------------------------------------------------------
// Constructor - Empty license.
// --------------------------------------------------------------------------
  private AgUserLicense ()
  {
  }

// --------------------------------------------------------------------------
// Constructor - Parse a license string.
// Arguments: 
//  licStr - the license string
// --------------------------------------------------------------------------
  public AgUserLicense (String licStr) throws AgUserLicenseException
  {
    // Throws AgUserLicenseException when the string has fewer than seven ';' fields or its digest
    // does not match.
    initialize(licStr);
  }
  
// --------------------------------------------------------------------------
// Copy this license into a new object.
// --------------------------------------------------------------------------
  private AgUserLicense copyNew ()
  {
    // The private no-arg constructor leaves every field at its default, with m_licType at licNONE.
    AgUserLicense newBase = new AgUserLicense();

    newBase.m_licType = m_licType;
    newBase.m_license = m_license;
    newBase.m_issuer = m_issuer;
    newBase.m_serialNum = m_serialNum;
    newBase.m_numUser = m_numUser;
    newBase.m_numCPUs = m_numCPUs;
    // The Date reference is shared with this license, not copied.
    newBase.m_expDate = m_expDate;	
    newBase.m_srvrName = m_srvrName;

    return (newBase);
  }
  
// --------------------------------------------------------------------------
// Adjust a cpu count to account for the special upgrade type license.
// --------------------------------------------------------------------------
  private static int computeCPU(int ncpus, int nupgd)
  {
    // Upgrades count only on top of a master: with no master CPUs the result is 0, so 0 master
    // plus 4 upgrade CPUs gives 0, while 2 plus 4 gives 6.
    if (ncpus <= 0)  return(0); // No master. 
    return(ncpus+nupgd);
  }
  
// --------------------------------------------------------------------------
// Does this license match the current servername?
// Arguments:
//  srvName - the servername.
// --------------------------------------------------------------------------
  public boolean serverNameMatch(String srvName)
  {
    // m_srvrName is null when the license names no server, and srvName must not be null either;
    // both would throw here.
    String licName = m_srvrName;

    //If we have a localhost or a complete servername either way just compare
    //our first idx of '.'
    int ixdot = srvName.indexOf('.');
    // Only the part before the first '.' is compared, so "web1.example.com" matches "WEB1".
    if (ixdot >= 0) srvName = srvName.substring(0, ixdot);
    ixdot = licName.indexOf('.');
    if (ixdot >= 0) licName = licName.substring(0, ixdot);
    return( srvName.equalsIgnoreCase(licName) );
  }
  
// --------------------------------------------------------------------------
// Get the number of users this server is licensed for and do some checks
// to make sure everything is ok.
// Arguments:
//   server - the server, used for its host name and for warnings
//   info - receives the expire date and the cpu max
// Return:
//   The number of licensed users, -1 for a CPU license, or 1 when no
//   valid license was found
// --------------------------------------------------------------------------
  public static int loadLicenses (httpd server, Object[] info)
		throws AgUserLicenseException
  {
    // Warnings are only collected here; they are printed only when no license yields a user count.
    AmbryWebbase  webmaster = null;
    AgConnection dbconn = null;
    int numUser = 0;
    String ss = null;
    Vector warnings = new Vector();
    int sysCPUs = 0;

    // Get # of CPUs on the system we are running on.
    try {
      // A failure to read the CPU count aborts loading rather than falling back to a default.
      sysCPUs = AgCrypto.getCPUcount();
    } catch (Throwable t) {
      throw( new AgUserLicenseException("Unable to read system information") );
    }
    
    try 
    {
	 webmaster = AgWebbaseMgr.getWebbaseMgr().getWebmaster();
	 dbconn = webmaster.getConnection();
         if (dbconn == null)
           throw( new AgUserLicenseException(
			"Unable to access server license table"));

         String srvName = server.getHost();
	 Date checkDate = new Date();
	 // Replaced on every loop pass; this initial empty license is never read.
	 AgUserLicense curLic = new AgUserLicense();

         Vector vecLic = new Vector();
	 Date datEval = null;
	 int maxEval  = 0;
	 int maxUser  = 0;
	 int maxCPUs  = 0;
	 int upgCPUs  = 0;
	 int upgUser  = 0;

	 // If we have a localhost or a complete servername.
	 // Either way just compare the our first idx of '.'
         int ixdot = srvName.indexOf('.');
         // Reduce the host to its first label so it compares like serverNameMatch does.
         if (ixdot >= 0) srvName = srvName.substring(0, ixdot);

         // One malformed row does not stop the loop; its parse failure becomes a warning below.
         int numLic = AgUserLicenseHelper.getLicenses(dbconn, vecLic);
	 for(int i = 0; i < numLic; i++)
	 {
	    try 
	    {
	       ss = (String)vecLic.elementAt(i);
	       if (ss != null)
	       {
	          // Create a new object from each Vector String.
		  curLic = new AgUserLicense(ss);

	          // Check the license over.
	          if (!AgCrypto.licInstVerify(curLic.m_licType,
			curLic.m_numUser, curLic.m_serialNum))
	          {
		    // The checks form one else-if chain, so each license lands in exactly one bucket or
		    // one warning.
		    ss = "License improperly installed: " + ss;
		    if (AgCrypto.g_licerror != null) // Add more info.
		        ss += " (" + AgCrypto.g_licerror + ")";
		    warnings.addElement(ss);
		  }
	          // Does the server name match, if the license names one?
	          else if ((curLic.m_srvrName != null) &&
		      !srvName.equalsIgnoreCase(curLic.m_srvrName))
		        warnings.addElement("License ServerName mismatch: " 
	                        + ss);
		  // Is this an evaluation license?
	          else if ((curLic.m_licType == licEVAL) ||
			   (curLic.m_licType == licBETA))
	          {
			// An expire date or a user number?
			if (curLic.m_expDate != null) // Expire date.
			{
	                  // An expired eval clears any eval count set by earlier rows, so row order in
	                  // the table matters.
	                  if (curLic.m_expDate.before(checkDate))
			  {
			    maxEval = 0;
		            warnings.addElement("License Expired: " 
			  	+ ss);
			  } // Expired
			  else // Not expired.
			  {
			    // Is our expire date greater than current max.
			    if ( (datEval==null) || (datEval.before(
					 curLic.m_expDate)) ) 
				datEval = curLic.m_expDate;
			    // The latest non-expired row sets the count, even if an earlier row had more
			    // users.
			    maxEval = curLic.m_numUser;
			  }
			} // Expire date.

			else // Number of users license with no expire date
			{
			  // Adjust return numbers if needed.
			  if ((curLic.m_numUser > maxEval) && (maxEval >= 0))
			     maxEval = curLic.m_numUser;
			  else if (curLic.m_numUser == -1) // UNLIMITED
			     maxEval = curLic.m_numUser;
			}
		  } // evaluation check.

		  else if (curLic.m_licType == licPACK) // user master Master
		  {
			// Adjust return numbers if needed.
			if ((curLic.m_numUser > maxUser) && (maxUser >= 0))
			   maxUser = curLic.m_numUser;
			else if (curLic.m_numUser == -1) // UNLIMITED
			   maxUser = curLic.m_numUser;
		      
		  } // Server user masters.
		  else if (curLic.m_licType == licADDU)
		  {
		    // Additional user licenses are summed, not maxed: two rows of 5 add 10.
		    upgUser += curLic.m_numUser;
		  } // Server user upgrades.

		  else if (curLic.m_licType == licCPUM)
		  {
	            // Only the largest CPU master counts; CPU masters do not add up.
	            if (curLic.m_numCPUs > maxCPUs)
			maxCPUs = curLic.m_numCPUs;
	            // Is this lic properly installed for the avail cpus. 
		    if (maxCPUs < sysCPUs)
		    {
	                // This compares before upgrades are added, so the warning can appear even when
	                // upgrades later cover sysCPUs.
	                warnings.addElement(
			    "License CPU (" + maxCPUs + " < " + sysCPUs 
	                     + "): " + ss);
	            }
		  }
		  else if (curLic.m_licType == licCPUU)
		  {
		     // CPU upgrades are summed and only applied by computeCPU after the loop.
		     upgCPUs += curLic.m_numCPUs;
		  } // Server CPU upgrades.

		  else
		  {
	              warnings.addElement("License type invalid: " + ss);
		  }
	       }
	    } catch (AgUserLicenseException e) {
	       // The raw stored string is logged because ss may still hold the previous row's text.
	       warnings.addElement("License Invalid: " + vecLic.elementAt(i));
	    }
	 }

	 // Precedence after this: eval first, then a CPU license covering every system CPU, then user
	 // packs.
	 maxCPUs = computeCPU(maxCPUs, upgCPUs);
	 // Set up select license.
	 if (maxEval != 0) // Eval license
	 {
	    // Callers must pass an info array of at least cntINFO elements.
	    info[0] = (Object ) datEval; // 1st element is expire date.
	    info[1] = null;	 // 2nd element is cpu max.
	    numUser = maxEval;
	 }
	 else if (maxCPUs >= sysCPUs)
	 {
	    info[0] = null;
	    // numUser -1 marks a CPU license; the CPU max is passed back through info[idxCPUS].
	    info[1] = (Object )new Integer(maxCPUs);
	    numUser = -1;
	 }
	 else if (maxUser != 0)
	 {
	    info[0] = null;
	    info[1] = null;
	    numUser = maxUser;
	    // Add additional license users to number and handle rollover.
	    if (upgUser > 0 && numUser > 0)
	    {
	       numUser += upgUser;
	       // The total is capped at 52.
	       if (numUser > 52) numUser = 52; // If rollover set to max.
	    }
	 }

     } // End of the try block
     catch (SQLException e) {
       throw( new AgUserLicenseException(
		    "Unable to access server license table"));
     }

     finally {
       // Runs on every exit; dbconn non-null implies webmaster was set.
       if (dbconn != null) webmaster.releaseConnection(dbconn);
     } // end of the finally block

     // Show any warnings we may have had but keep going.
     if (numUser == 0) 
     {
	// For any warnings output them.
	for (int i = 0; i < warnings.size(); i++)
	{
	    ss = (String )warnings.elementAt(i);
	    server.warning(ss);
	}
	server.warning("No valid Licenses found defaulting to Single User License.");

	info[0] = null;
	info[1] = null;
	// Falls back to one user instead of failing the server start.
	numUser = 1; // If no valid found default to one user.
     }
     return(numUser);
  } // End of loadLicenses()
  
// --------------------------------------------------------------------------
// Parse a license string, check its digest and fill in the fields.
// --------------------------------------------------------------------------
  private void initialize(String licStr)
      	throws AgUserLicenseException
  {
    // StringTokenizer skips empty fields, so ";;" shifts later fields rather than producing an
    // empty one.
    StringTokenizer tk = new StringTokenizer(licStr, ";");
    // Tokens after the seventh are ignored and not covered by the digest.
    String[] tks = new String[7];
    int i = 0;
    try {
      for (i = 0; i < tks.length; i++) tks[i] = tk.nextToken();
    }
    catch (NoSuchElementException e) {
      throw(
		new AgUserLicenseException(
		"Invalid license string missing item " + i));
    }

    // Reconstruct the license token to calculate the digest from.
    String digStr = "";
    // The digest covers the first six fields, each followed by ';', e.g. "Co;a1;5;2000/1/1;S;2;".
    for (i = 0; i < 6; i++) digStr += tks[i] + ";";

    byte[] curDigest = digestBuffer(digStr.getBytes());
    byte[] licDigest = StringToBytes(tks[6]);
    
    // The digest is checked before any field is stored, so a failing string leaves this object's
    // fields untouched.
    if (!digestsEqual(licDigest, curDigest))
       	throw( new AgUserLicenseException("Corrupted license string"));

    // Parse out the license fields into cleared storage.
    m_issuer    = tks[0];
    m_serialNum = tks[1];
    m_numUser   = StringToInt(tks[2]);
    m_numCPUs   = StringToInt(tks[5]); // CPU count.
    m_expDate   = StringToDate(tks[3]);	
    // A single space in the server field means no server restriction, held as null.
    m_srvrName  = tks[4].equals(" ") ? null : tks[4];

    // Based on the first character of the serial number figure out 
    // what type of license this is.
    switch (m_serialNum.charAt(0))
    {
	case 'a' :
	case 'A' :
	     m_licType = licEVAL;	// Eval license.
	     break;
	case 'b' :
	case 'B' :
	     m_licType = licBETA;	// Beta license.
	     break;
	case 'c' :
	case 'C' :
	     m_licType = licCPUM;	// Master CPU license.
	     break;
	case 'd' :
	case 'D' :
	     m_licType  = licCPUU;	// Upgrade CPU License.
	     break;
	case 'e' :
	case 'E' :
	     m_licType  = licPACK;	// Master Users license.
	     break;
	case 'f' :
	case 'F' :
	     m_licType  = licADDU;	// Non-Master  User License.
	     break;
	default :
	     // An unknown letter yields licNONE, which loadLicenses reports as an invalid type.
	     m_licType = licNONE; 
	     break;
    }
    m_license   = licStr;
      
  } // End of initialize().

} // End of AgUserLicense class.
//-----------------------------------------------------------------------------
