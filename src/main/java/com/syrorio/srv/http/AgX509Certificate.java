package com.syrorio.srv.http;

import com.phaos.cert.X509;
import com.syrorio.shr.util.AgX509;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

// ==========================================================================
// Used for parsing a disk based certificate and getting the 
// needed parts out for later use in constructing a request.
// --------------------------------------------------------------------------
public class AgX509Certificate extends AgX509
{     
// --------------------------------------------------------------------------
// Constructor - Parse a certificate out of a stream.
// Arguments: 
//  is - the stream
// --------------------------------------------------------------------------
  public AgX509Certificate (InputStream is) throws IOException
  {
    // All parsing is done by AgX509; these constructors only choose the source.
    super(is);
  }

// --------------------------------------------------------------------------
// Constructor - Parse a certificate out of a file.
// Arguments: 
//  file - the file to read from
// --------------------------------------------------------------------------
  public AgX509Certificate (File file) throws IOException
  {
    // Reading or parse failures surface as IOException from the superclass.
    super(file);
  }
  
// --------------------------------------------------------------------------
// Constructor - Parse a certificate out of a URL
// Arguments: 
//  url - the url to read from
// --------------------------------------------------------------------------
  public AgX509Certificate (URL url) throws IOException
  {
    // The URL is handed straight to the superclass, which reads the certificate from it.
    super(url);
  }

// --------------------------------------------------------------------------
// Constructor - Wrap an existing certificate.
// Arguments: 
//  cert - a phaos x509 certificate
// ----------------------------------------------------------
  public AgX509Certificate (X509 cert)
  {
    // Wraps an already parsed phaos certificate, so no stream is read and no IOException is
    // declared.
    super(cert);
  }  
}

//-----------------------------------------------------------------------------
