/*
 * The library's one short example: it plays the program that uses the bean. Start the device
 * stand-in first, then: java -cp target/classes example/garbeLorExample.java IMAGE W H [DX DY]...
 */
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

import garbeLor.garbeLor_2;
import publisherListener.graphListener;

public class garbeLorExample {

    public static void main(String[] args) throws Exception {
	BufferedImage img = ImageIO.read(new File(args[0]));
	final garbeLor_2 bean = new garbeLor_2();
	bean.addgraphListener(new graphListener() {
		public void selectedAreaUpdated(int x, int y, int w, int h) {
		    System.out.println("selected area x=" + x + " y=" + y + " w=" + w + " h=" + h);
		    try {
			String pixels = "";
			for(int p : bean.getPixels(x, y, w, h))
			    pixels += String.format(" %08x", p);
			System.out.println("pixels" + pixels);
		    } catch(IllegalArgumentException e) {
			System.out.println("no pixels: " + e.getMessage());
		    }
		}
	    });
	bean.setGraphToDisplay(img, img.getWidth(), img.getHeight(), 100, 100);
	bean.initGarbeLor(args[0]);
	bean.setSelectedAreaSize(Integer.parseInt(args[1]), Integer.parseInt(args[2]));
	for(int i=3; i+1<args.length; i+=2)
	    bean.moveSelectedArea(Integer.parseInt(args[i]), Integer.parseInt(args[i+1]));
	bean.destroy();
    }
}
