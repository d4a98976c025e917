package com.syrorio.rt.atlas;

import com.syrorio.rt.util.AgoCropImageFilter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.net.URL;

/**
 * Helpers for loading, drawing and tiling AWT images.
 */
public class AtImageHelper
{
    //-- SPECIFY THE DRAW MODE FOR INCORPORATING INTO A BACKGROUND DRAWING FUNCTION
     public static final int BGIMAGE_DRAW_NORMAL     = 0;
     public static final int BGIMAGE_DRAW_CENTERED     = 1;
     public static final int BGIMAGE_DRAW_TILED         = 2;
     public static final int BGIMAGE_DRAW_STRETCH     = 3;

    //-- width and height bits of the image observer flags
    private static final int SIZEBITS = ImageObserver.WIDTH|ImageObserver.HEIGHT;

    //###################################################################
    // Java Image
    //###################################################################
    
    /**
     * Return an image from a URL
     */
    public static Image getImageFromURL(URL aUrl)
    {
        return Toolkit.getDefaultToolkit().getImage(aUrl);
    }
    
    /**
     * This is the generic procedure to draw a background with a property-parameterized image.
     *     
     * param aGraphicsPen is the graphics context to draw into
     * param iwid and ihight are the size of the area to fill
     * param aBadAssStoned is the image
     * param aPreChisledImage is the draw mode (one of the BGIMAGE_DRAW_ constants)
     * param aPerfectColor is the background color
     * param anImageObserver is the observer notified while the image loads
     */
    public static void drawImage(Graphics aGraphicsPen, int iwid, int ihight, Image aBadAssStoned, int aPreChisledImage, Color aPerfectColor, ImageObserver anImageObserver)
    {
        // An unknown mode draws nothing. NORMAL, CENTERED and TILED fill with the color only where
        // the image is drawn; STRETCH covers the whole area.
        switch (aPreChisledImage)
        {
            case BGIMAGE_DRAW_NORMAL:
            {
                aGraphicsPen.drawImage(aBadAssStoned, 0, 0, aPerfectColor, anImageObserver);
                break;
            }
            case BGIMAGE_DRAW_CENTERED:
            {
                int nImgW = aBadAssStoned.getWidth(anImageObserver);
                int nImgH = aBadAssStoned.getHeight(anImageObserver);
    
                // The image has not been decoded yet...update the display if it completes.
                if ((nImgW < 0) || (nImgH < 0)) return;

                // Centers the image in the area, for example a 40x20 image in a 100x100 area goes
                // at (30, 40); a larger image gets negative offsets and is clipped on both sides.
                int nX = (iwid - nImgW) / 2;
                int nY = (ihight - nImgH) / 2;
                aGraphicsPen.drawImage(aBadAssStoned, nX, nY, aPerfectColor, anImageObserver);
                break;
            }
            case BGIMAGE_DRAW_TILED:
            {
                AtImageHelper.drawTiledImage(aGraphicsPen, aBadAssStoned, 0, 0, iwid, ihight, aPerfectColor, anImageObserver);
                break;
            }
            case BGIMAGE_DRAW_STRETCH:
            {
                aGraphicsPen.drawImage(aBadAssStoned, 0, 0, iwid, ihight, aPerfectColor, anImageObserver);
                break;                
            }
        }
    }
    
    public static void drawTiledImage(Graphics g, Image img, Rectangle r, Color color, ImageObserver observer)
    {
        drawTiledImage(g,img, r.x, r.y, r.width, r.height, color, observer);
    }
    
    /**
     * Draw the image in tiled mode in a region.
     * The algorithm is simple and is implemented as following:
     * 	calculate the difference between the image dimension and 
     * 	the (start y, start x) to determine the position of the first tiling
     * 	calculate the region to be tiled and install it in the graphics
     * 	draw the image indicated distance to simulate the tiling effect.
     */
    public static void drawTiledImage(Graphics g, Image img, int x, int y, int w, int h, Color color, ImageObserver observer)
    {
        int iw = img.getWidth(observer);
        int ih = img.getHeight(observer);
        
        // Size unknown while the image is still loading; nothing is drawn and the observer is told
        // when it arrives.
        if( iw < 0 || ih < 0 )return;

        int startw = iw;
        int starth = ih;
        
        while( startw < x ) startw += iw;
        while( starth < y ) starth += ih;
        
        //-- Reprocess the clip region and save the current one. This will allow only drawing in
        //   the widget's visible region.
        Rectangle oldclip = g.getClipRect();
        Rectangle thisclip = new Rectangle(x, y, w, h);
        // Drawing is limited to the requested rectangle and the caller's clip, and the finally
        // restores the caller's clip afterwards.
        if (oldclip != null) Rectangle.intersect(thisclip, oldclip, thisclip);
        g.setClip(thisclip);
        try
        {
            int width=x+w;
            int height=y+h;
            for (int row=starth-ih; row<height; row+=ih){
              for (int col=startw-iw; col<width; col+=iw){
                g.drawImage(img,col,row,color,observer);
              }
            }
        }
        finally
        {
            g.setClip(oldclip);
        }
    }

    public static Image getOffscreenImage(int w, int h, Component component)
    {
        return component.createImage(w, h);
    }
    
    public static Image getImageFromProducer(ImageProducer p, int w, int h)
    {
        return Toolkit.getDefaultToolkit().createImage(p);
    }
    
    public static Image getSubImage(Image anImage, int x, int y, int w, int h)
    {
        AgoCropImageFilter cropfilter = new AgoCropImageFilter(x, y, w, h);
        // The crop is lazy: the subimage is built from the source image's producer, and its pixels
        // are produced only when the image is drawn.
        Image subimage = Toolkit.getDefaultToolkit().createImage(new FilteredImageSource(anImage.getSource(), cropfilter));
        return subimage;
    } 

    public static void tileImage(Image anImage, Image aDestImage)
    {
        int nWidth = aDestImage.getWidth(null);
        int nHeight = aDestImage.getHeight(null);
        Graphics g = aDestImage.getGraphics();

        int nImgW = anImage.getWidth(null);
        int nImgH = anImage.getHeight(null);
    
        //-- Paint the image onto the topleft corner of the image.
        g.drawImage(anImage, 0, 0, null);
    
        //-- Use the copyArea(..) to tile image i.e. copy the sub-image contained in the original 
        //   Image buffer to its neighboring areas.
        for( int nCol = 0; nCol <= nWidth / nImgW; nCol++ ) 
            for( int nRow = 0; nRow <= nHeight / nImgH; nRow++ ) 
                if( nCol + nRow > 0 )
                    g.copyArea( 0, 0, nImgW, nImgH, nCol * nImgW, nRow * nImgH );
    
        g.dispose();
    }
    
    /**
     * Give proper (e.g. 'easy to use') meaning to the observer return values.
     * On complete, this method returns true as soon as the image is loaded.
     * Returns false if there was an error.
    */
    static public boolean waitForComplete(Image img, ImageObserver observer)
    {
        // Waits until the whole image, or one full frame of an animation, is loaded.
        return wait(img, observer, false);
    }

    /**
     * This method returns when the image size is known or an error occured during the 
     * loading of the image. Returns false if there was an error.
    */
    static public boolean waitForSize(Image img, ImageObserver observer)
    {
        // Also returns once width and height are known, before the pixels arrive.
        return wait(img, observer, true);
    }
    
    static private boolean wait(Image img, ImageObserver observer, boolean bSize)
    {
        Toolkit tk = Toolkit.getDefaultToolkit();
        boolean bOk = true;
        int nLoadedMask = ImageObserver.FRAMEBITS|ImageObserver.ALLBITS;
        int nErrorMask = ImageObserver.ERROR|ImageObserver.ABORT;
        int nStatus = -1;
        
        long t1 = System.currentTimeMillis();
        // prepareImage returns true when the image is already fully loaded, and then the method
        // returns true at once.
        if(!tk.prepareImage(img, -1, -1, observer))
        {
        while( true )
        {
            nStatus=tk.checkImage(img, -1, -1, observer);
            if( (nStatus&nLoadedMask) != 0 || (bSize&&(nStatus&SIZEBITS)==SIZEBITS) )
            {
                break;
            }
            else
            {
                if( (nStatus&nErrorMask) != 0 )
                {
                    bOk = false;
                    break;
                }
                else
                {
                    try
                    {
                        // Polls every 10 ms with no timeout; an image that never finishes or fails
                        // blocks the caller, so this should not run on the event thread.
                        Thread.sleep(10);
                    }
                    catch(Exception e)
                    {
                    }
                }
            }
        }
        }
        
        return bOk;
    }
}
