package com.syrorio.rt.rteditor;

import com.syrorio.rt.gui.SysImages;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Image wrappers for embedding images.
 */
public class RTImage extends RTImageInfo implements ImageObserver
    {
    // State values for measuring...
    private static final int SIZEBITS   = 0x003;

    static Image m_BrokenImageInstance = null;

    /**
     * State 0 means nothing is known yet; measuring code and the drawing fallbacks in RTGraphics
     * compare against these values.
     */
    static final int GOT_SIZE = 1;
    static final int GOT_ALL = 2;
    static final int GOT_ABORT = 3;

    RTPage m_Page = null;
    Image m_ImageInstance = null;
    private int m_State = 0;
    private URL m_contextBase;
    private int m_index;

  /**
   * Creates a blank off-screen image of the given size with no page or source URL.
   */
  public RTImage(RTPage page, int width, int height) {
    m_Width = width;
    m_Height = height;
    m_ImageInstance = page.createImage(m_Width, m_Height);
  }

  /**
   * Without an explicit size, a 32 by 32 placeholder is used until the real size is measured.
   */
  public RTImage(RTPage page, RTImageInfo imageInfo, int index) {
        if (m_BrokenImageInstance == null)
            {
            m_BrokenImageInstance = SysImages.getImage(1);
            }

        m_Page = page;
        m_index = index;

        copyFrom(imageInfo);

        if (!m_SpecifySize)
            {
            m_Width = 32;
            m_Height = 32;
            } 

        if (m_Page.m_LoadImage && m_Page.m_LoadingStage != 0)
            {
            loadImage();
            }
    }

    void loadImage()
        {
        // now we can load the image.
        URL absoluteURL = null;
        URL pcb = m_Page.getContextBase();

        // Loading again from the same context base is skipped and marked aborted, so only a
        // changed base triggers a new fetch.
        if (pcb == null || pcb.equals(m_contextBase))
            {
            setState(GOT_ABORT);
            return;
            }

        m_contextBase = pcb;

        try
            {
            String protocol = pcb.getProtocol();
            if (protocol == null)
                {
                setState(GOT_ABORT);
                return;
                }

            // File paths are rebuilt with forward slashes so relative image URLs resolve on
            // platforms whose separator is a backslash.
            if (protocol.equals("file"))
                {
                String filename = pcb.getFile();
                String new_filename = filename.replace(File.separatorChar, '/');
                pcb = new URL(protocol, "", new_filename);
                }

            // Index 0 or -1 loads the normal source, 1 the selected source; any other index leaves
            // absoluteURL null.
            if (m_index == 0 || m_index == -1)
                {
                //image's src information
                absoluteURL = new URL(pcb, m_URL);
                }
            else if (m_index == 1)
                {
                //selected image's src information
                absoluteURL = new URL(pcb, m_SelectedSrc);
                }
            } 
        catch (MalformedURLException mfe) 
            { 
            setState(GOT_ABORT);
            return;
            }

        m_ImageInstance = Toolkit.getDefaultToolkit().getImage(absoluteURL);
        // The image observer is this object, so later size and pixel notifications arrive in
        // imageUpdate.
        int current_width = m_ImageInstance.getWidth(this);
        int current_height = m_ImageInstance.getHeight(this);

        if (current_width != -1)
            {
            setState(GOT_SIZE);
            //request an immediate repaint...
            m_Page.doCommand(907, 0, 0, this);
            }
        }


    public void flushImage()
        {
        if (m_ImageInstance != null)
            {
            m_ImageInstance.flush();
            }
        }


    public void draw(RTGraphics g, int x, int y)
        {
        g.drawImage(this, x, y, m_Width, m_Height);
        }

    /**
     * Copies the measured size into m_Width and m_Height unless a size was given explicitly. A
     * newly inserted image adopts its natural size once, and is then treated as explicitly sized.
     */
    public void measureSize()
        {
        // Okay if we're already getting it in
        // an asynchronous fashion...
        int imageState = getState();
        if (imageState == GOT_ABORT)
            {
            return;
            }

        int current_width, current_height;
        if (m_ImageInstance != null)
            {
            current_width = m_ImageInstance.getWidth(this);
            current_height = m_ImageInstance.getHeight(this);
            }
        else
            {
            current_width = -1;
            current_height = -1;
            }

        if (imageState == 0 && current_width != -1)
            {
            setState(GOT_SIZE);
            }

        if (m_SpecifySize)
            {
            // RTImageInfo explicitly specified a size so
            // we don't care...
            return;
            }

        // ok, let's get the current size of the image if it is known:
        if (imageState == 0 || imageState == GOT_ABORT)
            {
            // Leaves RTImageInfo size alone...
            }
        else
            {
            // Just got the size...
            m_Width = current_width;
            m_Height = current_height;

            if (m_NewInsert) 
                {
                m_SpecifySize = true;
                m_NewInsert = false; 
                }
            }
        }


    /**
     * Returning false tells the loader no further updates are wanted, which happens on abort or
     * once all bits have arrived.
     */
    public boolean imageUpdate(Image image, int infoflags, int x, int y,
                               int width, int height)
        {
        // See if it's our broken image, if so,
        // request the final picture...
        if (image == m_BrokenImageInstance)
            {
            if ((infoflags & ImageObserver.ALLBITS) != 0)
                {
                // Okay, we loaded the broken image, normally 'loading...'
                m_Page.doCommand(907, 0, 0, this);
                }
            return true;
            }


        if ((infoflags & ImageObserver.ABORT) != 0)
            {
            // the repaint will use a broken image...
            setState(GOT_ABORT);
            return false;
            }

        // width or height known: get a rough measurement of the image
        if ((infoflags & ImageObserver.WIDTH) != 0 || 
            (infoflags & ImageObserver.HEIGHT) != 0)
            {
            // Send off a packet to get the page's calculate run called,
            // which will measure the image...
            m_Page.doCommand(907, 0, 0, this);

            setState(GOT_SIZE);
            }

        // if we got the complete data, kick off a repaint of the page
        if ((infoflags & ImageObserver.ALLBITS) != 0)
            {
            // Send off a packet to get the page's calculate run called,
            // which will measure the image...
            m_Page.doCommand(907, 0, 0, this);

            setState(GOT_ALL);
            return false;
            }

        // success; tell the image loader to keep on feeding us data...
        return true;
        }

    /**
     * Synchronized because imageUpdate can run on the image loading thread while painting reads
     * the state.
     */
    public synchronized int getState()
        {
        return m_State;
        }


    private synchronized void setState(int newState)
        {
        m_State = newState;
        }

     }
