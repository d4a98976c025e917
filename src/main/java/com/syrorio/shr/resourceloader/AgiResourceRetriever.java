/*
 * Declares the lookup contract for one source of resources and classes: fetching contents by name
 * as a stream, a byte array, a URL or a RetrieverResource, listing the names held, and reporting
 * source names, MIME types and modification times. Class lookups take class names, while resource
 * lookups take resource paths. For example, ByteResourceRetriever stores a class under
 * classNameToResourceName of its class name.
 */
package com.syrorio.shr.resourceloader;

import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.MalformedMetaDataException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public interface AgiResourceRetriever
{
	/**
	 * This clause allows any Exception, so an implementation may narrow it, as
	 * ByteResourceRetriever does with ResourceNotFoundException and I/O and security exceptions.
	 */
	public abstract InputStream getResourceAsInputStream(String resourceName)
		throws Exception
		;
	
	public abstract byte[] getResourceContents(String resourceName)
		throws Exception
		;
	
	public abstract InputStream getClassAsInputStream(String className)
		throws Exception
		;
	
	public abstract byte[] getClassContents(String className)
		throws Exception
		;
	
	public abstract String[] getSourceNames()
		;
	
	public abstract String getResourceSourceName(String resourceName)
		;
	
	public abstract String getClassSourceName(String className)
		;
	
	public abstract String[] getClassNames()
		throws IOException, AgoException, MalformedMetaDataException
		;
	
	public abstract String[] getResourceNames()
		throws AgoException, IOException, MalformedMetaDataException
		;
	
	public abstract String[] getResourceNames(String pkg)
		throws AgoException, IOException, MalformedMetaDataException
		;
	
	public abstract boolean hasResource(String name)
		;
	
	public abstract boolean hasClass(String name)
		;
	
	public abstract boolean isJarLoaded(String name)
		;
	
	public abstract URL getSourceOfResource(String resourceName)
		;
	
	public abstract URL getSourceOfClass(String className)
		;
	
	public abstract String getResourceMimeType(String theResourceName)
		throws AgoException,IOException,MalformedMetaDataException,ResourceNotFoundException
		;
	

	public abstract URL getResource(String theResourceName)
		;
	
	public abstract long getLastModified(String theResourceName)
		;
	
	
	/**
	 * ByteResourceRetriever throws ResourceNotFoundException here for a name it does not hold
	 * instead of returning null, and its other lookups rely on that.
	 */
	public abstract RetrieverResource getRetrieverResource(String theResource)
		throws ResourceNotFoundException, AgoException, IOException, MalformedMetaDataException
		;
	
	public abstract MultiSrcResourceRetriever getClosureRetriever(File dir, URL url)
		throws AgoUnrecoverableSystemException, AgoSecurityException, MalformedURLException, 
			AgoException, IOException, MalformedMetaDataException
		;
}
