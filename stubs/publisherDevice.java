/*
 * A stand-in for the handheld publisher device, a host this project does not rebuild. It binds the
 * loopback address on port 1901, accepts one surface, prints each command it gets and answers in
 * the bean's line protocol, each value on its own line. Run it with java stubs/publisherDevice.java
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class publisherDevice {

    public static void main(String[] args) throws IOException {
	ServerSocket bus = new ServerSocket(1901, 1, InetAddress.getLoopbackAddress());
	System.out.println("publisher device stand-in waiting on " + bus.getLocalSocketAddress());
	Socket surface = bus.accept();
	BufferedReader in = new BufferedReader(new InputStreamReader(surface.getInputStream()));
	PrintWriter out = new PrintWriter(surface.getOutputStream(), true);
	// x is a zero-based column and y a one-based row, as getPixels takes them.
	int x = 0, y = 1, w = 0, h = 0;
	String command;
	while((command = in.readLine()) != null){
	    if(command.equals("startSending")){
		in.readLine();
		int width = Integer.parseInt(in.readLine());
		in.readLine();
		int height = Integer.parseInt(in.readLine());
		for(int i=0; i<width*height; ++i)
		    in.readLine();
		System.out.println("startSending: image " + width + "x" + height + " received");
		out.println("paintLaunched");
	    }
	    else if(command.equals("selectedAreaSize") || command.equals("selectedAreaDragged")){
		int a = Integer.parseInt(in.readLine()), b = Integer.parseInt(in.readLine());
		System.out.println(command + " " + a + " " + b);
		if(command.equals("selectedAreaSize")){
		    w = a;
		    h = b;
		} else {
		    x += a;
		    y += b;
		}
		out.println("selectedAreaUpdated");
		out.println(x);
		out.println(y);
		out.println(w);
		out.println(h);
	    }
	    else if(command.equals("End")){
		System.out.println("End");
		out.println("End");
		break;
	    }
	    else
		System.out.println("unknown command " + command);
	}
	surface.close();
	bus.close();
    }
}
