package com.syrorio.rt.tview;

import com.syrorio.rt.atlas.AtImageHelper;
import com.syrorio.rt.gui.PvIC;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.UUID;

import java.applet.AudioClip;
import java.awt.Image;
import java.awt.Toolkit;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * The Class for TView static methods classes.
 */

class TViewStatic
{
   /**
    * Loads the image referenced by the passed Object 'o'.
    * Supports strings, byte arrays and UUIDs.
    * @param o one of:  Image, URL String, bytes ... null
    * @return Image if loaded.  null otherwise.
    */
   public static Image loadImage(Object o)
   {
      return loadImage(null, o);
   }

   /**
    * Loads the image referenced by the passed Object 'o'.
    * Supports strings, byte arrays and UUIDs.
    * @param ic InvokeCommand to access the sever.  Send null for client.
    * @param o one of: Image, image URL String, image bytes or UUID... null
    * @return Image if loaded.  null otherwise.
    */
   public static Image loadImage(PvIC ic, Object o)
   {
      if (o == null)
      {
         return null;
      }

      if (o instanceof Image)
      {
         return (Image) o;
      }

      if (o instanceof UUID)
      {
         if (ic == null)
            return null;

         try
         {
            String urlFromUUID = AgoURLHelper.getURLFromUUID(ic, (UUID) o);
            return AtImageHelper.getImageFromURL(new URL(ic.getContextBase(),
               urlFromUUID));

         }
         catch (Exception e)
         {
            return null;
         }
      }

      if (o instanceof String)
      {
         String s = (String) o;
         if (s.length() == 0)
            return null;

         URL imageURL;
         if (ic != null)
            imageURL = ic.getImageURL(s);
         else
         {
            try
            {
               imageURL = new URL(s);
            }
            catch (MalformedURLException e)
            {
               return null;
            }
         }

         return AtImageHelper.getImageFromURL(imageURL);
      }

      if (o instanceof byte[])
      {
         return Toolkit.getDefaultToolkit().createImage((byte[]) o);
      }

      return null;
   }

   /**
    * Load a sound.
    * @param o one of:  AudioClip, sound URL String or null
    * @return Sound if loaded.  null otherwise.
    */
   public static AudioClip loadSound(Object o)
   {
      if (o == null)
      {
         return null;
      }

      if (o instanceof AudioClip)
      {
         return (AudioClip) o;
      }

      if (o instanceof String)
      {
         try
         {
            new URL((String) o);
         }
         catch (MalformedURLException e)
         {
            return null;
         }

         // loading a sound from a URL is not supported here
         return null;
      }

      return null;
   }

   /**
    * Get an Image from the predefined array of Images.
    * @param imageIndex index into the predefined image array.
    * @return Image for the specified index.
    */
   public static Image getImage(int imageIndex)
   {
      return m_IC.getImage(imageIndex);
   }

   private static PvIC m_IC = TViewRsrc.getIC();
}
