/*
 * Loads face images from resources in three independent groups, so a failure in one group does not
 * stop the next. A failure only posts a status line when a splash screen is given, and only the
 * third group's two images are kept, in public fields.
 */
import javax.microedition.lcdui.Image;

public final class FaceImages {

  public Image faceMid1;
  public Image faceMid2;
  
  public FaceImages(StartupScreen splash) {
      try {
          Image.createImage("/images/faceb1.png");
          Image.createImage("/images/faceb2.png");
      } catch (Exception e) {
          if (splash != null) splash.showStatus("Error loading big resx!");
      }
      try {
          Image.createImage("/images/faces3.png");
          Image.createImage("/images/faces2.png");
          Image.createImage("/images/faces1.png");
          Image.createImage("/images/faces4.png");
          Image.createImage("/images/faces5.png");
          Image.createImage("/images/faces6.png");
	  } catch (Exception e) {
	      if (splash != null) splash.showStatus("Error loading tiny resx!");
	  }
      try {
          // A failure on the first image leaves both fields null; a failure on the second leaves
          // only faceMid2 null.
          faceMid1 = Image.createImage("/images/facem1.png");
          faceMid2 = Image.createImage("/images/facem2.png");
      } catch (Exception e) {
          // qui va male se manca facem1.png o facem2.png
          if (splash != null) splash.showStatus("Error loading mid resx!");
      }
  
  }

}
