package com.syrorio.app;

/**
 * Result of ClientCertPanel.promptForCertificate: the password and the file path.
 */
public class ClientCertStruct
{
	public String m_pass;
	public String m_file;

	public ClientCertStruct(String pass, String file)
	{
		m_pass = pass;
		m_file = file;
	}
}
