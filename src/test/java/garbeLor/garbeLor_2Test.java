/*
 * Tests garbeLor_2 against a loopback server socket on port 1901 that plays the device, checking
 * each line the bean writes and writing replies for it to read. Each test opens the listener
 * before it builds the bean. It calls accept only after a bean call that opens the connection. The
 * tests cover the scaled image transfer, selected-area commands to a named server, and dispatch of
 * device updates to listeners. They also cover how destroy and close end the session, and the
 * bounds that getPixels enforces.
 */
package garbeLor;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import publisherListener.graphListener;

/**
 * The test plays the publisher device on the loopback port the bean connects to.
 */
public class garbeLor_2Test {

    ServerSocket device;
    Socket surface;
    BufferedReader fromBean;
    PrintWriter toBean;
    garbeLor_2 bean;

    @Before
    public void listen() throws IOException {
	// A backlog of one is enough because each test accepts at most one connection.
	device = new ServerSocket(1901, 1, InetAddress.getLoopbackAddress());
	bean = new garbeLor_2();
    }

    /** The device takes the connection that the bean's first call to it made. */
    void accept(ServerSocket on) throws IOException {
	surface = on.accept();
	fromBean = new BufferedReader(new InputStreamReader(surface.getInputStream()));
	toBean = new PrintWriter(surface.getOutputStream(), true);
    }

    @After
    public void disconnect() throws Exception {
	if(surface != null){
	    // Shutting down output gives the bean's reader end of stream, so its listening thread can
	    // finish before the join times out.
	    surface.shutdownOutput();
	    bean.listeningToDeviceThread.join(5000);
	    surface.close();
	}
	// This runs even when nothing connected, as in the getPixels tests.
	bean.close();
	device.close();
    }

    @Test
    public void imageReachesTheDeviceScaledDown() throws IOException {
	BufferedImage img = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
	Graphics g = img.getGraphics();
	g.setColor(Color.RED);
	g.fillRect(0, 0, 20, 20);
	g.setColor(Color.BLUE);
	g.fillRect(20, 0, 20, 20);
	// The left half is red and the right half blue, scaled from 40x20 to 4x2, so each scaled row
	// reads red, red, blue, blue.
	bean.setGraphToDisplay(img, 40, 20, 4, 2);
	bean.initGarbeLor("graph");
	accept(device);
	for(String line : new String[] {"startSending", "imageWidth", "4", "imageHeight", "2"})
	    assertEquals(line, fromBean.readLine());
	// The eight pixels come in row order, and i%4 is the column, so columns 0 and 1 are red.
	for(int i=0; i<8; ++i)
	    assertEquals((i%4 < 2 ? Color.RED : Color.BLUE).getRGB(), Integer.parseInt(fromBean.readLine()));
    }

    @Test
    public void selectedAreaSizeAndMovesReachTheServerSetAfterConstruction() throws IOException {
	// 127.0.0.2 is a loopback address apart from the default's 127.0.0.1.
	try(ServerSocket named = new ServerSocket(1901, 1, InetAddress.getByName("127.0.0.2"))){
	    // Accept fails after five seconds instead of hanging if the bean never connects to this
	    // address.
	    named.setSoTimeout(5000);
	    bean.setServer("127.0.0.2");
	    bean.setSelectedAreaSize(30, 20);
	    bean.moveSelectedArea(-5, 7);
	    // The pending connection waits in the backlog, so the bean's writes are buffered until
	    // this accept.
	    accept(named);
	}
	for(String line : new String[] {"selectedAreaSize", "30", "20", "selectedAreaDragged", "-5", "7"})
	    assertEquals(line, fromBean.readLine());
    }

    @Test
    public void updatesFromTheDeviceReachRegisteredListenersOnly() throws Exception {
	// The queue is thread-safe because the listeners may run on the bean's listening thread.
	final LinkedBlockingQueue<String> heard = new LinkedBlockingQueue<String>();
	graphListener kept = (x, y, w, h) -> heard.add(x + " " + y + " " + w + " " + h);
	graphListener removed = (x, y, w, h) -> heard.add("removed");
	bean.addgraphListener(kept);
	bean.addgraphListener(removed);
	bean.removegraphListener(removed);
	bean.setSelectedAreaSize(3, 4);
	accept(device);
	// The first update has no values before End and must fire nothing. The second carries 1 2 3 4,
	// and the final End lets the reader stop.
	toBean.println("selectedAreaUpdated\nEnd\nselectedAreaUpdated\n1\n2\n3\n4\nEnd");
	bean.listeningToDeviceThread.join(5000);
	assertEquals("[1 2 3 4]", heard.toString());
    }

    @Test
    public void destroyAndTheDevicesEndCloseTheSession() throws Exception {
	// This call makes the connection that accept takes.
	bean.moveSelectedArea(0, 0);
	accept(device);
	bean.destroy();
	for(String line : new String[] {"selectedAreaDragged", "0", "0", "End"})
	    assertEquals(line, fromBean.readLine());
	// The device's End reply lets the listening thread finish.
	toBean.println("End");
	bean.listeningToDeviceThread.join(5000);
	assertFalse(bean.listeningToDeviceThread.isAlive());
	bean.close();
	// A null line shows that close shut the bean's side of the socket.
	assertNull(fromBean.readLine());
    }

    @Test
    public void closeWhileTheReaderWaitsEndsItAndNotTheProcess() throws Exception {
	bean.moveSelectedArea(0, 0);
	accept(device);
	// Close happens while the listening thread waits on a read. Reaching the assert shows the
	// process kept running.
	bean.close();
	bean.listeningToDeviceThread.join(5000);
	assertFalse(bean.listeningToDeviceThread.isAlive());
    }

    /** A view whose every pixel holds its own index. */
    void showIndexedView(int width, int height) {
	BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
	for(int y=0; y<height; ++y)
	    for(int x=0; x<width; ++x)
		img.setRGB(x, y, y*width + x);
	bean.setGraphToDisplay(img, width, height, 10, 10);
    }

    @Test
    public void getPixelsReadsTheRegionRowByRow() {
	showIndexedView(500, 3);
	int[] pixels = bean.getPixels(10, 2, 3, 2);
	for(int i=0; i<pixels.length; ++i)
	    pixels[i] &= 0xFFFFFF;
	// Rows are one-based: y=2 is stored row 1, giving 1*500+10=510, and the next row gives 1010.
	assertArrayEquals(new int[] {510, 511, 512, 1010, 1011, 1012}, pixels);
    }

    @Test
    public void getPixelsRefusesBadRegionsAndGivesNothingForZeroSize() {
	// A zero width yields an empty array even before any view is set.
	assertEquals(0, bean.getPixels(7, 9, 0, 4).length);
	assertThrows(IllegalArgumentException.class, () -> bean.getPixels(0, 1, 1, 1));
	showIndexedView(500, 3);
	assertThrows(IllegalArgumentException.class, () -> bean.getPixels(0, 1, -1, 1));
	// y=0 lies above the first one-based row.
	assertThrows(IllegalArgumentException.class, () -> bean.getPixels(0, 0, 1, 1));
	// Row 3 exists, but columns 499 and 500 overrun the width of 500.
	assertThrows(IllegalArgumentException.class, () -> bean.getPixels(499, 3, 2, 1));
    }
}
