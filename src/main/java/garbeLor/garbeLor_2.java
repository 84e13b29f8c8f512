/*
 * Connects to a device over a line-based TCP text protocol, sends it a downscaled copy of an
 * image's pixels, and passes the device's selected-area updates to registered graph listeners.
 * setGraphToDisplay must run before sendDataToPublisherDevice or initGarbeLor, because it fills
 * the pixel arrays they read; getPixels then cuts regions from the full-size copy. The first call
 * that writes to the device opens the socket and starts a fromPublisherDevice thread, which reads
 * lines and hands each one to processThisSignal. That method may pull more lines from the same
 * reader, so one message can span several lines. Connection failures end the process through
 * System.exit.
 */
package garbeLor;

import java.awt.Image;
import java.awt.image.PixelGrabber;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

import publisherListener.graphListener;
import publisherListener.publisherSupport;

public class garbeLor_2 {

    Socket timeDeviceBus = null;
    PrintWriter out = null;
    BufferedReader in = null;
    /**
     * TCP port used for the socket to server.
     */
    int mainBusID = 1901;
    int chanelID = 0;
    String server = "";
    String clientName = "surface";
    /**
     * Set only once the socket is open. Each sending method checks it to connect on demand, and
     * destroy and close do nothing while it is false.
     */
    boolean pubConnectEstablished = false;
    private publisherSupport publisherSpt = new publisherSupport();
    fromPublisherDevice listeningToDeviceThread = null;
    Image graphImage = null;
    int imageWidth= 100;
    int imageHeight= 100;
    int globalViewWidth = 500;
    int globalViewHeight = 500;
    /**
     * Full-size view pixels in row-major order with a row stride of globalViewWidth, filled by
     * setGraphToDisplay and read by getPixels.
     */
    int[] globalViewPixels;
    /**
     * Pixels of the image scaled to imageWidth by imageHeight, sent one per line by
     * sendDataToPublisherDevice.
     */
    int[] iPaqGraphPixels;

    public void setClientName(java.lang.String clientName){
	this.clientName = clientName;
    }
    
    public String getClientName(){
	return clientName;
    }
    
    public void setServer(java.lang.String server){
	this.server = server;
    }
    
    public String getServer(){
	return server;
    }

    public void setGraphToDisplay(Image img, int globalViewWidth, int globalViewHeight, int imageWidth, int imageHeight) {
	this.graphImage = img;
	this.globalViewWidth = globalViewWidth;
	this.globalViewHeight = globalViewHeight;
	this.imageWidth= imageWidth;
	this.imageHeight= imageHeight;
	globalViewPixels = new int[(this.globalViewWidth*this.globalViewHeight)];
	// Grabs the top-left globalViewWidth by globalViewHeight area into globalViewPixels in the
	// default packed ARGB form, one int per pixel.
	PixelGrabber pg = new PixelGrabber(this.graphImage, 0, 0, this.globalViewWidth, this.globalViewHeight, globalViewPixels, 0, this.globalViewWidth);
	pg.startGrabbing();
	try {
	    pg.grabPixels();
	} catch(InterruptedException e) {
	    System.err.println("grab was interrupted");
	    // If the first grab is interrupted, the method stops here and iPaqGraphPixels keeps its
	    // previous contents.
	    return;
	}
	// Scales the whole image with smooth filtering; the second grab then reads it into a new array
	// of imageWidth times imageHeight ints.
	Image graphImageSmallSized = graphImage.getScaledInstance(this.imageWidth, this.imageHeight, Image.SCALE_SMOOTH);
	graphImageSmallSized.flush();
	iPaqGraphPixels = new int[(this.imageWidth*this.imageHeight)];
	PixelGrabber pg2 = new PixelGrabber(graphImageSmallSized, 0, 0, this.imageWidth, this.imageHeight, iPaqGraphPixels, 0, this.imageWidth);
	pg2.startGrabbing();
	try {
	    pg2.grabPixels();
	} catch(InterruptedException e) {
	    System.err.println("grab was interrupted");
	    return;
	}
    }
    
    public void setSelectedAreaSize(int w, int h){
	if(!pubConnectEstablished)
	    establihConnectionToPublisherDevice();
	// Sent as a keyword line followed by the width and the height, each on its own line.
	out.println("selectedAreaSize");
	out.println(Integer.toString(w));
	out.println(Integer.toString(h));
    }
    
    /**
     * Copies a w by h region out of globalViewPixels one row at a time; y counts rows from 1,
     * while x is a 0-based column.
     */
    public int[] getPixels(int x, int y, int w, int h){
	if(w < 0 || h < 0)
	    throw new IllegalArgumentException("region size must not be negative");
	if(w > 0 && h > 0){
	    if(globalViewPixels == null)
		throw new IllegalArgumentException("no view to read pixels from");
	    // These are the index of the region's first pixel and one past its last, computed in long
	    // so they cannot overflow int. For example, width 500 with x=10, y=1, w=3, h=2 gives first
	    // 10 and last 513, so indices 10..12 and 510..512 are copied.
	    long first = ((long)y - 1) * globalViewWidth + x;
	    long last = ((long)y + h - 2) * globalViewWidth + x + w;
	    // The w*h test keeps the result array no larger than the view. A zero w or h skips every
	    // check and returns an empty array.
	    if(first < 0 || last > globalViewPixels.length || (long)w * h > globalViewPixels.length)
		throw new IllegalArgumentException("region lies outside the view");
	}
	int[] myPixels= new int[(w*h)];
	int offset = (y-1)*globalViewWidth +x, i=0;
	for(int n=1; n<=h; ++n){
 	    int end = offset + w;
 	    for(int k=offset; k<end; ++k){
 		myPixels[i] = globalViewPixels[k];
 		i++;
 	    }
 	    // After row n, offset moves to 0-based row y+n-1, which is the row below the one just
 	    // copied.
 	    offset= (y+n-1)*globalViewWidth +x;
	}
	return myPixels;
    }

    

   /**
    * Connects and starts the reader thread on the first call that talks to the device, so the
    * setters take effect first. A failed connection ends the process.
    */
   public garbeLor_2() {
    }         	   


    /**
     * Opens the socket to server on mainBusID with an auto-flushing writer, so each println
     * reaches the device at once. Both failure paths print a message and exit, so the method
     * either returns true or does not return.
     */
    public boolean establishConnection() throws IOException {
	boolean conEstab = false;
	
	try {
	    timeDeviceBus = new Socket(server,mainBusID);
	    out = new PrintWriter(timeDeviceBus.getOutputStream(), true);
	    in = new BufferedReader(new InputStreamReader(timeDeviceBus.getInputStream()));	
	    
	    conEstab = true;
	} 
	catch (UnknownHostException e) {
	    System.err.println("Don't know about host: workstation.example.");
	    System.exit(1);
	}
	catch (IOException e) {
	    System.err.println("Couldn't get I/O for the connection to: " + server);
	    System.err.println(mainBusID);
	    System.exit(1);          
	}
	
	return conEstab;
    }
    
    /**
     * Also marks the connection as up and then starts the reader thread.
     */
    public boolean establihConnectionToPublisherDevice() {
	boolean conEstab = false;
	try{
	    establishConnection();
	    conEstab = true;
	    pubConnectEstablished = true;
	    setUpListeners();
	    
	}
	
	catch(IOException e){
	    System.err.println("Couldn't establish the connection to the server.");
	    System.exit(1);
	}
	
	return conEstab;   
    }
    
    public boolean getConnectionState() {
	return pubConnectEstablished;
    }
    
    public void destroy() {
	if(!pubConnectEstablished)
	    return;
	// Tells the device the session is ending; the socket stays open until close is called.
	out.println("End");
    }
    
    /**
     * Runs the same read loop as the reader thread, but on the caller's thread. It returns at end
     * of stream or on an End line.
     */
    public void startListening() {
	String fromServer = "";
	if(!pubConnectEstablished)
	    establihConnectionToPublisherDevice();
	try {
	    if((fromServer=in.readLine()) !=null) {
		while(fromServer != null && (fromServer.equals("End")) == false){
		    processThisSignal(fromServer);
		    fromServer=in.readLine();
		}
	    }
	} catch (UnknownHostException e) {
	    System.err.println("Don't know about host: workstation.example.");
	    System.exit(1);
	} 
	catch (IOException e) {
	    // An IOException that follows close() closing the socket ends the loop quietly instead of
	    // exiting.
	    if(timeDeviceBus.isClosed())
		return;
	    System.err.println("Couldn't get I/O for the connection to: workstation.example.");
	    System.exit(1);
	}
	
    }

    public void setUpListeners(){
	listeningToDeviceThread = new fromPublisherDevice(this,"fromDeviceToSurfaces"); 
	listeningToDeviceThread.start();
    }
    
    public void close() {
	if(!pubConnectEstablished)
	    return;
	try {
	    // Closing the socket makes a readLine blocked in the reader thread throw, and that thread
	    // then returns because the socket is closed.
	    out.close();
	    in.close(); 
	    timeDeviceBus.close();
	} 
	catch (UnknownHostException e) {
	    System.err.println("Don't know about host: devicehost.example.");
	    System.exit(1);
	}
	catch (IOException e) {
	    System.err.println("Couldn't get I/O for the connection to: devicehost.example.");
	    System.exit(1);          
	}
    }
    
    /**
     * Handles one trimmed line from the device. For selectedAreaUpdated it reads four more lines
     * as x, y, w and h and fires them to the listeners. If the first of those lines is End,
     * nothing is fired and this method consumes the End.
     */
    public void processThisSignal(String fromDevice) throws IOException{
	String fromDeviceMod = fromDevice.trim(), nFromTimeDev;
	int x=0, y=0, w=0, h=0;
	
	if(timeDeviceBus!=null){
	    
	    if(fromDeviceMod.equals("selectedAreaUpdated")){
		nFromTimeDev = in.readLine();
		
		if((nFromTimeDev.equals("End")) != true){			
		    x = Integer.parseInt(nFromTimeDev);
		    y = Integer.parseInt(in.readLine());
		    w = Integer.parseInt(in.readLine());
		    h = Integer.parseInt(in.readLine());
		    
		    publisherSpt.fireSelectedAreaUpdated(x, y, w, h);
		    
		}			
	    }
	    if(fromDeviceMod.equals("paintLaunched")){
		// paintLaunched is only logged, and any other line is ignored.
		System.out.println("paintLaunched in ipaq");
	    }			
	}  	
	
    }

    public void moveSelectedArea(int dx, int dy){
	if(!pubConnectEstablished)
	    establihConnectionToPublisherDevice();
	// Sends the drag as the offsets dx and dy, one per line after the keyword.
	out.println("selectedAreaDragged");			
	out.println(Integer.toString(dx));
	out.println(Integer.toString(dy));
    }

 

    /**
     * Connects if needed, then sends the scaled image prepared by setGraphToDisplay.
     */
    public void initGarbeLor(String graphImg){
	if(!pubConnectEstablished)
	    establihConnectionToPublisherDevice();
	if(pubConnectEstablished)
	    sendDataToPublisherDevice(graphImg);
	else
	    System.out.println("PubDriver said : There is a problem to connect to the server");
	    
    }
	


    public void sendDataToPublisherDevice(String graphImg) {
	// Sends startSending, then labelled width and height lines, then imageWidth*imageHeight pixel
	// values as decimal ints in row-major order, one per line. A 100 by 100 image gives 10,000
	// pixel lines after the five header lines.
	int pixelsCounts = imageWidth * imageHeight;

	if(timeDeviceBus != null) {
	    
	    out.println("startSending");
	    
	    //Send  the image width and image height into the ipaq
	    out.println("imageWidth");
	    out.println(Integer.toString(imageWidth));				
	    out.println("imageHeight");
	    out.println(Integer.toString(imageHeight));	
			
	    for(int i=0; i<pixelsCounts; ++i){
		out.println(Integer.toString(iPaqGraphPixels[i]));
	    }	
	}
    }

    /**
     * Registration is delegated to publisherSupport, which ignores a listener that is already
     * registered.
     */
    public synchronized void addgraphListener(graphListener listener){ 
	publisherSpt.addgraphListener(listener); 
    } 

    public synchronized void removegraphListener(graphListener listener){ 
	publisherSpt.removegraphListener(listener); 
    } 

    
    /**
     * Reads the owner's stream until end of stream, End or close(). Listener callbacks therefore
     * run on this thread.
     */
    public static class fromPublisherDevice extends Thread {
	private final garbeLor_2 owner;
	String oneLineFromDevice, oneLineToTimeDevice;
	
	public fromPublisherDevice(garbeLor_2 owner, String nameT) {
	    super(nameT);
	    this.owner = owner;
	    oneLineFromDevice="";
	    oneLineToTimeDevice="";
	}
	
	/**
	 * Lines are handled strictly in order, because processThisSignal reads its extra lines from
	 * the same reader.
	 */
	public void run() {    
	    String fromServer = "";
	    try {
		if((fromServer=owner.in.readLine()) !=null) {
		    while(fromServer != null && (fromServer.equals("End")) != true){
			owner.processThisSignal(fromServer);
			fromServer=owner.in.readLine();
		    }
		}
		
	    } catch (UnknownHostException e) {
		System.err.println("Don't know about host: devicehost.example.");
		System.exit(1);
	    } catch (IOException e) {
		if(owner.timeDeviceBus.isClosed())
		    return;
		System.err.println("Couldn't get I/O for the connection to: devicehost.example.");
		System.exit(1);
	    }
	    
	}
    }
}
