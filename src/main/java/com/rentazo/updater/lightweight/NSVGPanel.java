/*
 * Loads an SVG from the classpath, or failing that from a src directory found by walking up from
 * the code location, and paints it scaled to fit. The panel's preferred size is kept on the icon.
 * setWidth converts inches to pixels using the screen resolution and can keep the height-to-width
 * ratio captured at load time.
 */
package com.rentazo.updater.lightweight;

import com.kitfox.svg.app.beans.SVGIcon;

import java.awt.Dimension;
import java.awt.Graphics;
import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;

import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NSVGPanel extends JPanel {

    private Logger log = LoggerFactory.getLogger(this.getClass());
    protected SVGIcon icon;
    /**
     * Height divided by width; it stays 0 if loading fails, so setWidth with preserveAspectRatio
     * then gives height 0.
     */
    double orginalAspectRatio;
    
    public NSVGPanel(String path) {
    
        // ClassLoader.getResource takes names without a leading slash.
        String resourcePath = path.startsWith("/") ? path.substring(1) : path;
        
        URL url = NSVGPanel.class.getClassLoader().getResource(resourcePath);
        if (url == null) {
           // fall back to the resource under the nearest "src" directory above the class location
           try {
                // Walks up from the parent of the code source location to the first ancestor
                // containing a src directory, then maps the resource's slashes to the platform
                // separator. Any exception, such as a non-file location, is logged and leaves url
                // null.
                URL classLocation = NSVGPanel.class.getProtectionDomain().getCodeSource().getLocation();
                File classDir = new File(classLocation.toURI());
                File projectRoot = classDir.getParentFile();
                while (projectRoot != null) {
                   File srcDir = new File(projectRoot, "src");
                   if (srcDir.isDirectory()) {
                      break;
                   }
                   projectRoot = projectRoot.getParentFile();
                }
                
                if (projectRoot != null) {
                   File resourceFile = new File(projectRoot, "src" + File.separator + resourcePath.replace('/', File.separatorChar));
                   if (resourceFile.exists()) {
                      url = resourceFile.toURI().toURL();
                   }
                }
           } catch (Exception e) {
              log.error("Error resolving resource from source directory", e);
           }
        }
        
        // Created before the null check so painting and sizing still have an icon when nothing was
        // loaded.
        icon = new SVGIcon();
        
        if (url == null) {
            log.error("SVG resource not found: {}", path);
            return;
        }
        
        try {
            
            icon.setSvgURI(url.toURI()); 
            icon.setScaleToFit(true);
            icon.setAntiAlias(true);

            Dimension originalSize = icon.getPreferredSize();
            // Double division, so a zero width yields infinity or NaN rather than an exception.
            orginalAspectRatio = originalSize.getHeight() / originalSize.getWidth();
             
        } catch (URISyntaxException e) {

            log.error(url.toString(), e);
        
        } catch (Exception e) {
           log.error(e.getLocalizedMessage(), e);
        }


    }

   @Override
   public void paintComponent(Graphics g) {

      if (icon != null) {
         icon.paintIcon(this, g, 0, 0);
      }
   }

   @Override
   public void setPreferredSize(Dimension preferredSize) {
      // Forwards to the icon rather than the panel, and getPreferredSize reads the size back from
      // the icon.
      icon.setPreferredSize(preferredSize);
   }

   @Override
   public Dimension getPreferredSize() {

      int imageWidth = 0;
      int imageHeight = 0;

      if (icon != null) {
         imageWidth = icon.getIconWidth();
         imageHeight = icon.getIconHeight();
      }

      return new Dimension(imageWidth, imageHeight);
   }
   
   /**
    * For example, 2 inches at 96 dpi gives width 192, and a ratio of 0.5 gives height 96; without
    * preserving, the current height is kept. Dimension.setSize rounds both values up to whole
    * pixels.
    */
   public void setWidth(double inches, boolean preserveAspectRatio) {
       int dpi = getToolkit().getScreenResolution();
       
       Dimension defSize = getPreferredSize();
       
       double newWidth = inches * dpi;
       double newHeight = defSize.getHeight();
       
       if (preserveAspectRatio) {
          newHeight = newWidth * orginalAspectRatio;
       }
       
       Dimension newDim = new Dimension();
       newDim.setSize(newWidth, newHeight);
       setPreferredSize(newDim);
    }
}
