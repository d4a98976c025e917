/*
 * Converts a stored object and its parts between live URLs and a single packed file. pack reads
 * the object at a URL and builds a root meta holding type, subtype, name and package. It adds one
 * Part child per object part, holding either parsed meta-data or raw ByteData. The file variant
 * then writes that root in the chosen streamer format, or copies the original bytes when the
 * object has no associated parts and its content type matches its extension. unpack parses a
 * packed file and writes each Part back below the target webbase, class-file parts first, checking
 * that every destination stays inside the webbase; a file that isn't packed meta-data is copied to
 * the directory for its media type.
 */
package com.syrorio.des.impl.desutil;

import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgByteBuffer;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoSystemException;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.AgoUpload;
import com.syrorio.rt.util.ByteBufferInputStream;
import com.syrorio.rt.util.MetaDataParser;
import com.syrorio.rt.util.MetaDataStreamer;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.rts.rtsutil.DesMisc;
import com.syrorio.rts.rtsutil.DesObjectInfo;
import com.syrorio.rts.rtsutil.DesObjectInfoHelper;
import com.syrorio.rts.rtsutil.DesObjectInfoPart;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.StringTokenizer;

import org.xml.sax.SAXException;

public class DesObjectMetaPacker
{
   // Flags.
   public static final int ENFORCE_METADATA	= 1 << 0;
   /**
    * Forces the XML or text streamer format even for paths under the media path, where useTextMode
    * would otherwise leave the default format.
    */
   public static final int ENFORCE_FORMAT		= 1 << 1;
   /**
    * XML_FORMAT is tested before TEXT_FORMAT, so with both set only the XML format is applied.
    */
   public static final int XML_FORMAT			= 1 << 2;
   public static final int TEXT_FORMAT			= 1 << 3;
   /**
    * Makes pack skip parts of kind ClassFile from index 1 on; part 0 is added regardless.
    */
   public static final int SKIP_CLASS_FILE	= 1 << 4;
   /**
    * Acts only on parts of kind DesignMeta, whose first child meta is stripped before being added.
    */
   public static final int STRIP_DESIGN_INFO	= 1 << 5;
   /**
    * Example: toFile out/form1 is written as out/form1.meta; the raw-byte shortcut writes toFile
    * unchanged and ignores this flag.
    */
   public static final int CHANGE_EXTENSION	= 1 << 6;

   /**
    * Read only for packed metas without a Type value; extractOld trims its length off the target
    * URL to rebuild the destination.
    */
   protected static final String META_RELATIVE_TO = "RelativeTo";

   public static final String METADATA_EXTENSION	= ".meta";
   public static final String METATYPE_PART		= "Part";

   /**
    * A part holds either this value or a meta child; readers test this key first.
    */
   public static final String META_BYTES			= "ByteData";
   public static final String META_RELATIVE_PATH	= "RelPath";
   public static final String META_FILENAME		= "FileName";
   public static final String META_EXTENSION		= "Extension";
   public static final String META_PART_KIND		= "PartKind";
   public static final String META_PACKER_VERSION	= "PackVersion";


   public static void pack(URL fromURL, File toFile, int flags) throws Exception
   {
      AgMetaData firstChild = new AgMetaData();
      // getObject fills firstChild and returns the content type; firstChild is handed on to the
      // inner pack so the object is read only once.
      String firstContentType = getObject(firstChild, fromURL);

      boolean mustBeMetaData = ((flags & ENFORCE_METADATA) != 0);

      // If I can extract the original file unchanged, do it.
      if (!mustBeMetaData && firstChild.getObjectValue(META_BYTES) != null)
      {
		 // Don't do this for objects which have associated parts.
         URL[] associatedURLs = DesObjectInfoHelper.getAssociatedURLs(fromURL, firstContentType);
         if (associatedURLs == null || associatedURLs.length == 0)
         {
            String expectedContentType = getExpectedContentType(fromURL);
            // If the extension maps to no known type, the expected type is null, equals fails and
            // the object is packed as meta instead.
            if (firstContentType.equals(expectedContentType))
            {
               byte[] bytes = (byte[]) firstChild.getObjectValue(META_BYTES);
               writeBytes(toFile, bytes);
               return;
            }
         }
      }

      AgMetaData m = pack(fromURL, firstChild, firstContentType, flags);

      int streamerFlags = 0;
      boolean enforceFormat = (flags & ENFORCE_FORMAT) != 0;
      boolean xmlFormat	  = (flags & XML_FORMAT) != 0;
      boolean textFormat	  = (flags & TEXT_FORMAT) != 0;
      if (xmlFormat)
      {
         if (enforceFormat || useTextMode(fromURL))
            streamerFlags |= 0x40000;	// XML streamer format
      }
      else if (textFormat)
      {
         if (enforceFormat || useTextMode(fromURL))
            streamerFlags |= 0x30000;	// text streamer format
      }

      String filename = toFile.toString();
      boolean changeExtension = (flags & CHANGE_EXTENSION) != 0;
      if (changeExtension)
         filename += METADATA_EXTENSION;

      MetaDataStreamer.toFile(m, filename, null, streamerFlags);
   }


   /**
    * Same as the file variant but without the raw-byte shortcut or any writing: returns the packed
    * root meta.
    */
   public static AgMetaData pack(URL url, int flags) throws Exception
   {
      AgMetaData firstChild = new AgMetaData();
      String firstContentType = getObject(firstChild, url);
      AgMetaData m = pack(url, firstChild, firstContentType, flags);
      return m;
   }


   /**
   * Expects firstChild to be a design meta (and a single child), or a bean meta with a design meta.
   */
   protected static AgMetaData pack(URL url, AgMetaData firstChild, String firstContentType, int flags) throws Exception
   {
      DesObjectInfo info = new DesObjectInfo(url, firstContentType, true);
	  info.setDesignMeta(firstChild.getFirstChild());

	  AgoURLHelper.getWebbaseURL(url);
	  boolean skipClassFile = (flags & SKIP_CLASS_FILE) != 0;

      AgMetaData m = createMeta(info.getType(), info.getSubtype(), info.getName(), info.getPackage());
      // Part 0 is the object itself, already read into firstChild, so it needs no second fetch and
      // SKIP_CLASS_FILE never drops it.
      addMetaNode(m, firstChild, info.getPart(0), flags);  // Manual for part 0
      for (int i = 1; i < info.getPartsCount(); i++)
      {
         DesObjectInfoPart part = info.getPart(i);
         if (skipClassFile && part.getKind().equals("ClassFile"))
            continue;

         URL partURL = part.getURL();
         try
         {
            AgMetaData child = new AgMetaData();
            // A part whose read returns a null content type is left out of the result.
            if (getObject(child, partURL) != null)
               addMetaNode(m, child, part, flags);
         }
         catch (AgoSystemException ex)
         {
            // Any other status, or any other exception type, propagates and aborts the whole pack.
            if (ex.getStatus() != 404)
               throw ex;	// A part which isn't available (404) is skipped.
         }
      }
      return m;
   }


   //
   // Reads the object at the URL into m, as meta-data or as a ByteData data item. Returns its content type.
   //
   protected static String getObject(AgMetaData m, URL url) throws Exception
   {
      String[] parts = AgoURLHelper.splitWebbaseURL(url);
      String path = parts[2];
      String contentType;

      url.toString();

      // Prefixes are compared case-insensitively: forms, views, invoked agents, dynamic pages and
      // jar objects are parsed as meta-data, and any other path is read as raw bytes.
      boolean isMetaData = StringMisc.startsWithIgnoreCase(path, AGC.getFormsPath()) ||
      						StringMisc.startsWithIgnoreCase(path, AGC.getViewsPath()) ||
      						StringMisc.startsWithIgnoreCase(path, AGC.getInvokedAgentsPath()) ||
      						StringMisc.startsWithIgnoreCase(path, AGC.getDynamicPagesPath()) ||
      						StringMisc.startsWithIgnoreCase(path, AGC.getJarObjectsPath());
      if (isMetaData)
      {
         // Parsed meta-data is added into m, and the content type is element 2 of the returned
         // array.
         Object[] result = MetaDataParser.fromURLWithInfo(url, m, null);
         contentType = (String) result[2];
      }
      else
      {
         Object[] result =  AgoURLHelper.read(url);
         AgByteBuffer buf = (AgByteBuffer) result[0];
         contentType     = (String) result[1];
         // Only the bytes are kept, copied out of the buffer with toByteArray.
         m.setValue(META_BYTES, buf.toByteArray());
      }
      return contentType;
   }



   /**
   * Creates a meta for an object with the passed-in arguments.
   */
   public static AgMetaData createMeta(String type, String subtype, String name, String pkg)
   {
      AgMetaData m = new AgMetaData();
      // unpack doesn't check this value; it keys on the presence of Type to choose between
      // extractNew and extractOld.
      m.setValue(META_PACKER_VERSION, "A");	  
      m.setValue("Type", type);
      m.setValue("Subtype", subtype);
      m.setValue("Name", name);
      m.setValue("PackageName", pkg);
      return m;
   }


   /**
   * Adds a meta node for an object part.
   * The part should contain information in the DesObjectInfoPart.
   */
   public static void addMetaNode(AgMetaData parent, AgMetaData child, DesObjectInfoPart part, int flags) throws Exception
   {
      // The kind, content type, relative path and file name stored here let extractNew rebuild the
      // destination as webbase + RelPath + FileName.
      child.setType(METATYPE_PART);
      child.setValue("Content-Type", part.getContentType());
      child.setValue(META_PART_KIND, part.getKind());

      // Relative path of the part, including its package
      String path = part.getPath();
      // The slash is added before any package is appended, so path and package don't run together.
      if (!path.endsWith("/"))
         path += "/";
      if (!StringMisc.isEmpty(part.getPackage()))
         path += part.getPackage();
      child.setValue(META_RELATIVE_PATH, path);	// use package

      // A null name is rejected here, before the child is attached to parent.
      if (part.getName() == null)
         throw new RuntimeException("Part name is null.");
      child.setValue(META_FILENAME, part.getName());

      boolean stripDesignInfo = (flags & STRIP_DESIGN_INFO) != 0;
      if (stripDesignInfo)
      {
         if (part.getKind().equals("DesignMeta"))
         {
            // Stripping works in place on the design meta held as the child's first child, before
            // it is attached.
            DesMisc.stripDesignInfo(child.getFirstChild(), false);
         }
      }
      parent.addChild(child);
   }


   /*
   * Adds the data to the meta, as a child meta or as ByteData.
   */
   public static void addData(AgMetaData meta, Object data)
   {
      // getData is the reverse: it returns ByteData bytes when present, otherwise the first child.
      if (data instanceof AgMetaData)
         meta.addChild((AgMetaData) data);
      else
         meta.setValue(META_BYTES, data);
   }


   /**
   * Returns the retrieved data. See addData.
   */
   public static Object getData(AgMetaData meta)
   {
      byte[] b = (byte[]) meta.getObjectValue(META_BYTES);
      if (b != null)
         return b;
      return meta.getFirstChild();
   }


   /**
   * Unpacks.  Extracts a packed file to the toURL. Puts all the parts given in the fromFile as children of the toURL.
   * A file which isn't packed meta-data is copied to the URL for its type.
   */
   public static void unpack(File fromFile, URL toURL) throws Exception
   {
      AgMetaData m = null;
      try	 
      {
         m = MetaDataParser.fromFile(fromFile.getPath(), null, null, true);
      }
      catch (AgoException e) // parse errors are only rethrown for files which aren't HTML or XML
      {
         // An AgoException whose cause isn't a SAXException is swallowed whatever the file name,
         // leaving m null so the file is copied as raw content.
         if (e.getExceptionParent() instanceof SAXException &&
             !(fromFile.getName().endsWith(".html") || fromFile.getName().endsWith(".xml") ||
               fromFile.getName().endsWith(".htm")))

            throw e;
      }

      if (m != null)
      {
         unpack(toURL, m);
      }
      else
      {
         // Example: pic.gif maps through commonMimeTypes by its extension; a .jar name throws
         // instead of returning a type.
         String contentType = getExpectedContentType(fromFile.toString());
         if (contentType == null)
            throw new AgoException("Unknown file type: \'" + fromFile + "\'.");

         String type = DesObjectInfoHelper.getMediaType(contentType);
         URL webbaseURL = AgoURLHelper.getWebbaseURL(toURL);
         String name = fromFile.getName();
         // The destination is rebuilt from the media type, the webbase of toURL and the file's own
         // name, so the rest of toURL's path is not used.
         toURL = DesObjectInfoHelper.getURLFromType(type, webbaseURL, name, null);
         AgoURLHelper.copyToURL(fromFile, toURL, contentType);
      }
   }


   /**
   * Extracts the parts of a packed meta, the class files first.
   */
   public static void unpack(URL url, AgMetaData m) throws Exception
   {
      // A null Type selects the older RelativeTo/URL layout for every part.
      String type = m.getStringValue("Type", null);
      String subtype = m.getStringValue("Subtype", null);
      // Two passes over the same children, so every class-file part is written before any other
      // part.
      unpack(url, m, type, subtype, true);
      unpack(url, m, type, subtype, false);
   }


   private static void unpack(URL url, AgMetaData m, String type, String subtype, boolean classParts) throws Exception
   {
      AgMetaData child = m.getFirstChild();
      for (; child != null; child = child.getNextMetaData())
      {
         // A missing PartKind counts as a non-class part and is written in the second pass.
         boolean isClassPart = "ClassFile".equals(child.getStringValue(META_PART_KIND));
         if ((classParts && isClassPart) ||
               (!classParts && !isClassPart))
         {
            if (type != null)
            	extractNew(child, url, type, subtype);
            else
               extractOld(child, url);
         }
      }
   }


   private static void extractNew(AgMetaData child, URL relativeTo, String type, String subtype) throws Exception
   {
      String relativePath = child.getStringValue(META_RELATIVE_PATH);
      String name = child.getStringValue(META_FILENAME, null);

      // URL to extract to.
      URL webbaseURL = AgoURLHelper.getWebbaseURL(relativeTo);
      URL destURL = new URL(webbaseURL, relativePath + name);
      checkWithinWebbase(webbaseURL, destURL);
      putExtractedPart(child, destURL);
   }


   /**
   * Throws if destURL does not lie below the webbase directory.
   */
   private static void checkWithinWebbase(URL webbaseURL, URL destURL) throws AgoException
   {
      String base = webbaseURL.toExternalForm();
      if (!base.endsWith("/"))
         base += "/";
      String dest = destURL.toExternalForm();
      if (dest.startsWith(base))
      {
         // Backslashes count as separators and each segment is lowercased, so encoded dot forms
         // such as %2E%2E are caught as well as plain ones.
         StringTokenizer tok = new StringTokenizer(dest.substring(base.length()).replace('\\', '/'), "/");
         boolean inside = true;
         while (tok.hasMoreTokens())
         {
            String seg = tok.nextToken().toLowerCase();
            if (seg.equals(".") || seg.equals("..") || seg.equals("%2e") || seg.equals("%2e%2e") ||
                seg.equals(".%2e") || seg.equals("%2e."))
            {
               inside = false;
               break;
            }
         }
         if (inside)
            return;
      }
      throw new AgoException("Part path is outside the webbase: \'" + destURL + "\'.");
   }


   private static void extractOld(AgMetaData child, URL relativeTo) throws Exception
   {
      String relString = child.getStringValue(META_RELATIVE_TO);
      String urlString = child.getStringValue("URL");

      // URL to extract to.
      String relativeStr = relativeTo.toString();
      int prefixLength = relativeStr.length() - relString.length();

      URL destURL = new URL(relativeTo.toString().substring(0, prefixLength) + urlString);
      checkWithinWebbase(AgoURLHelper.getWebbaseURL(relativeTo), destURL);
      putExtractedPart(child, destURL);
   }


   /**
   * Puts the part at destURL. If that fails with a 404, creates the directories along the way and retries.
   */
   private static void putExtractedPart(AgMetaData child, URL destURL) throws Exception
   {
      try
	  {
         tryPutExtractedPart(child, destURL);
	  }
      catch (Exception ex)
      {
    	  // Create directory if necessary and retry
    	  int status = AgoSystemException.getStatus(ex);
    	  // Only a 404 triggers directory creation; any other failure is rethrown unchanged.
    	  if (status != 404)
        	  throw ex;
          
    	  String[] parts = AgoURLHelper.splitWebbaseURL(destURL);

          // Create each directory along the way.
          StringTokenizer tok = new StringTokenizer(parts[2], "/");

          // Starts at /webbase/seg1/seg2/. For path forms/a/b/f it creates forms/a/ and then
          // forms/a/b/, and stops once f is taken, so the file name itself never becomes a
          // directory.
          URL dir = new URL(destURL, "/" + parts[1] +
        		  			 "/" + tok.nextToken() + "/" + tok.nextToken() + "/");

          do
          {
             AgMetaData meta = new AgMetaData();	// nothing needed in meta
             MetaDataStreamer.toURL(meta, dir, null, 0, "com.syrorio.srv.ambry.ResourceClass.Directory", "text/x-silver-package", null, false);
             dir = new URL(dir, tok.nextToken() + "/");
          }
          while (tok.hasMoreTokens());

          // The retry isn't wrapped, so a second failure reaches the caller.
          tryPutExtractedPart(child, destURL);
      }
   }
    
   
   private static void tryPutExtractedPart(AgMetaData child, URL destURL) throws Exception
   {
      String  contentType  = child.getStringValue("Content-Type");
      byte[]  bytes        = ((byte[]) child.getObjectValue(META_BYTES));

      // Bytes are uploaded as they are; otherwise the part's first child meta is streamed. Both
      // use the part's stored content type.
      if (bytes != null)
         AgoUpload.put(destURL, new ByteBufferInputStream(bytes), contentType);
      else
      {
         AgMetaData data = child.getFirstChild();
         MetaDataStreamer.toURL(data, destURL, null, 0, null, contentType, null, false);
      }
   }


   private static boolean useTextMode(URL url)
   {
      String[] parts = AgoURLHelper.splitWebbaseURL(url);
      String path = parts[2];
      // True for every path not under the media path, compared case-insensitively.
      return !(StringMisc.startsWithIgnoreCase(path, AGC.getMediaPath()));
   }


   private static String getExpectedContentType(URL url)
   {
      String extension = AgoURLHelper.getExtension(url);
      if (extension != null)
         return (String) AgoURLHelper.commonMimeTypes.get(extension.toLowerCase());
      return null;
   }


   private static String getExpectedContentType(String file) throws AgoException
   {
      int dotIndex = file.lastIndexOf('.');
      // Takes the last dot anywhere in the full path string; a dot at index 0 counts as no
      // extension.
      if (dotIndex > 0)
      {
         String extension = file.substring(dotIndex);
         if (extension.equalsIgnoreCase(".jar"))
            throw new AgoException("This command does not work on JAR files: \'" +
                                          file + "\'.");

         // substring(1) drops the dot, so .PNG is looked up as png.
         return (String) AgoURLHelper.commonMimeTypes.get(extension.substring(1).toLowerCase());
      }
      return null;
   }


   private static void writeBytes(File toFile, byte[] bytes) throws Exception
   {
      OutputStream out = null;
      try
      {
         // An existing file is overwritten, and the stream is closed in finally whether or not the
         // write succeeds.
         out = new BufferedOutputStream(new FileOutputStream(toFile));
         out.write(bytes);
      }

      finally
      {
         if (out != null)
            out.close();
      }
   }
}
