/*
 * Checks that introspecting garbeLor_2 finds its BeanInfo and gets the two colour icons and no
 * monochrome one.
 */
package garbeLor;

import static org.junit.Assert.*;

import java.beans.BeanInfo;
import java.beans.Introspector;

import org.junit.Test;

public class garbeLor_2BeanInfoTest {

    @Test
    public void introspectorGivesTheColourIconsOnly() throws Exception {
	// Introspector pairs the class with garbeLor_2BeanInfo through the BeanInfo name suffix in the
	// same package.
	BeanInfo info = Introspector.getBeanInfo(garbeLor_2.class);
	assertNotNull(info.getIcon(BeanInfo.ICON_COLOR_16x16));
	assertNotNull(info.getIcon(BeanInfo.ICON_COLOR_32x32));
	assertNull(info.getIcon(BeanInfo.ICON_MONO_16x16));
    }
}
