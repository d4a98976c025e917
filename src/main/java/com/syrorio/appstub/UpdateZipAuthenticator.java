package com.syrorio.appstub;

import com.syrorio.rt.application.AgaApplication;
import com.syrorio.rt.application.AgfLogin;
import com.syrorio.shr.aghttp.AgoLoginCancelledRuntimeException;
import com.syrorio.shr.codec.Base64Decoder;
import com.syrorio.shr.codec.Base64Encoder;
import com.syrorio.shr.codec.Base64FormatException;

import java.awt.Frame;
import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Supplies HTTP credentials in order: the encoded command-line login once, then the application's
 * stored username and password, then a login dialog. The last credentials given are kept for
 * getUserPassAsBase64.
 */
class UpdateZipAuthenticator extends Authenticator
{

    private Frame m_frame = null;
    private static String m_username = null;  // last credentials used, reported back by getUserPassAsBase64
    private static String m_password = null;
    private static String m_encodedUserPass = null;  // saved for multiple calls to getUserPassAsBase64
    private int m_loginTries = 0;
    private boolean m_hasbase64 = false;  // already used base64 credentials?

  /**
   * constructor.
   *
   * @param frame parent frame for the login dialog
   */
  public UpdateZipAuthenticator(Frame frame)
  {
    m_frame = frame;
  }

  /**
   * Called when password authorization is needed.
   *
   * @return the PasswordAuthentication that contains the information needed to authenticate the user.
   */
  protected PasswordAuthentication getPasswordAuthentication()
  {
    // see if username and password already set
    String username = AgaApplication.getUsername();
    String base64 = AgaApplication.getEncodedLoginInfo();
    // try using base64 from command line if it exists
    if (base64 != null && !m_hasbase64)
    {
      try
      {
        Base64Decoder decoder = new Base64Decoder(base64);
        String decode = decoder.processString();
        m_hasbase64 = true;  // must only try this once!
        m_loginTries = 0;  // but it gets one set of tries
        // The decoded text is split at the first ':', so "u:p:q" gives user "u" and password
        // "p:q". Text without ':' makes substring throw.
        return new PasswordAuthentication(decode.substring(0,decode.indexOf(":")),decode.substring(decode.indexOf(":")+1).toCharArray());
      }
      catch (Base64FormatException _e)
      {
        // do nothing - continue on trying the next step
      }
    }
    // The counter is reset after the encoded login and after each dialog answer, so the stored
    // values are offered only when it reads 1.
    if (++m_loginTries > 4)
    {
      // only 4 tries - after that, kill login
      m_loginTries = 0;
      throw new AgoLoginCancelledRuntimeException();
    }

    if (username != null && AgaApplication.getPassword() != null && m_loginTries == 1)
    {
      // try "automatic" values first if they exist
      m_username = username;
      m_password = AgaApplication.getPassword();
      // Clearing the cache makes getUserPassAsBase64 encode these new credentials.
      m_encodedUserPass = null;
      return new PasswordAuthentication(username,AgaApplication.getPassword().toCharArray());
    }

    final String[] ret = (String[]) AgfLogin.showDialog(null, m_frame, getRequestingPrompt(), username);

    // user has canceled login so throw exception to stop login
    // process.
    if (ret == null)
    {
      m_loginTries = 0;
      throw new AgoLoginCancelledRuntimeException();
    }
    else
    {
      m_username = ret[0];
      m_password = ret[1];
      m_encodedUserPass = null;
      m_loginTries = 0;
      return new PasswordAuthentication(ret[0],ret[1].toCharArray());
    }
  }

  /**
   * get username and password as base64 string
   *
   * @return encoded username and password, or null
   */
  public static String getUserPassAsBase64()
  {
    // Returns null until this class has handed out credentials other than the encoded command-line
    // login.
    if (m_username != null && m_password != null)
    {
      if (m_encodedUserPass != null)
        return m_encodedUserPass;
      Base64Encoder encoder = new Base64Encoder(m_username + ":" + m_password);
      m_encodedUserPass = encoder.processString();
      return m_encodedUserPass;
    }
    else
      return null;
  }
}
