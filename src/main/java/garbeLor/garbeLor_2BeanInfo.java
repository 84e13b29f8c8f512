/*
 * Supplies the bean's 16x16 and 32x32 colour icons from GIF resources next to the class; any other
 * icon kind gets null.
 */
package garbeLor;

import java.awt.Image;
import java.beans.BeanInfo;

public class garbeLor_2BeanInfo extends java.beans.SimpleBeanInfo {

    public java.awt.Image getIcon(int iconKind) {
	Image img = null;
	switch(iconKind) {
	    case BeanInfo.ICON_COLOR_16x16:
		img = loadImage("garbeLor.gif");
		break;
	    case BeanInfo.ICON_COLOR_32x32:
	      	img = loadImage("garbeLorL.gif");
		break;
	}
	return img;
    }
}
