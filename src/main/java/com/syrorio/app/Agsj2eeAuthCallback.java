/*
 * Supplies CSIv2 authentication by running a JAAS login on every token request and turning the
 * logged-in subject's first principal and first private credential into an initial context token.
 * The token is placed in a fresh security context from the ORB singleton's security current. Login
 * and token-creation failures are rethrown as java.lang.SecurityException carrying only the
 * original message.
 */
package com.syrorio.app;

import com.syrorio.jbroker.api.security.CSIv2.AuthCallback;
import com.syrorio.jbroker.api.security.CSIv2.InitialContextToken;
import com.syrorio.jbroker.api.security.CSIv2.SecurityContext;
import com.syrorio.jbroker.api.security.CSIv2.SecurityCurrent;
import com.syrorio.orb.util.AgoOrbSingleton;

import java.security.Principal;
import java.util.Iterator;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;

/**
 * implementation of the AuthCallback interface to provide CSIv2
 * authentication credentials from a JAAS LoginContext object.
 */
public class Agsj2eeAuthCallback implements AuthCallback
{
  private LoginContext         m_lc;

  public Agsj2eeAuthCallback(LoginContext lc)
  {
    m_lc = lc;
  }

  /**
   * The realm goes straight into the token; the required flag is never consulted.
   */
  public SecurityContext getInitialContextToken(String realm, boolean required) throws SecurityException
  {
    try
    {
      m_lc.login();
    }
    catch (Exception ex)
    {
      throw new SecurityException(ex.getMessage());
    }

    Principal prin = null;
    String creds = null;
    Subject subj = m_lc.getSubject();
    Iterator priniter = subj.getPrincipals().iterator();
    if (priniter.hasNext())
      prin = (Principal) priniter.next();
    
    // Only the first private credential is used, and it must be a char array, which becomes the
    // credential string.
    Iterator crediter = subj.getPrivateCredentials().iterator();
    if (crediter.hasNext())
      creds = new String((char[]) crediter.next());
    
    try
    {
      SecurityCurrent securityCurrent =
        AgoOrbSingleton.getOrbSingleton().getSecurityCurrent();
      // A new security context is created per call, so tokens are never shared between requests.
      SecurityContext newContext = securityCurrent.newContext();
      InitialContextToken token =
        securityCurrent.createInitialContextToken(prin.getName(), creds, realm);
      newContext.setInitialContextToken(token);
      return newContext;
    }
    catch (com.syrorio.jbroker.api.security.SecurityException x)
    {
      throw new SecurityException(x.getMessage());
    }
  }
}
