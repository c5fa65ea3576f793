/*
 * Starts a cluster channel when the servlet container initialises this servlet and serves simple
 * HTML status pages about it. init reads the multicast address, port and optional bind address
 * from /WEB-INF/config.properties, creates the ClusterChannel and starts it, and destroy stops
 * that same channel. doGet chooses among the member list, reconnect and protocol pages by which
 * request parameters are present, and each page uses the channel that init stored. Each page ends
 * with a back link built from the escaped Referer header.
 */
package servlet;

import com.elnovio.pl.system.cluster.ClusterChannel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jgroups.Address;

public class StartupServlet extends HttpServlet
  {
	
	public static final String JAVA_HEADLESS_PARAM = "java.awt.headless";
	
	private static final String CONTENT_TYPE = "text/html; charset=windows-1252";
	
	
	/**
	 * Holds the most recently constructed servlet, so other code can reach it through getInstance;
	 * it stays null until the container creates one.
	 */
	private static StartupServlet _instance = null;

	/**
	 * Created and started only by init, and stays null if init fails before that point, so the
	 * request handlers need init to have succeeded.
	 */
	private ClusterChannel clusterChannel = null;

	public static StartupServlet getInstance()
	  {
	  return _instance;
	  }
	
	private boolean _isStarted = false;
	private boolean _isStopping = false;
	

	public StartupServlet()
	  {
	  // Publishing the instance here, before init runs, means getInstance can return a servlet
	  // whose channel has not been started yet.
	  _instance = this;
	  }

	public void init()
	  {
	  System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! Starting GWClusterTester");
	  System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! Reading config.properties");
	  
	  String multicastAddress = null;
	  String multicastPort = null;
	  String bindAddress = null;

	  try {

	  ServletContext context = getServletContext();
	  InputStream input = context.getResourceAsStream("/WEB-INF/config.properties");
	  // A missing config file is not an error at this point; the required-value checks below then
	  // reject the null address.
	  if(input != null) {						
			try {
			InputStreamReader streamReader = new InputStreamReader(input);
			BufferedReader reader = new BufferedReader(streamReader);
			String line;
			// A later line with the same key overwrites the earlier value, and a line is matched
			// by its prefix alone, so any line starting with a key name counts.
			while((line = reader.readLine()) != null) {
				if(line.startsWith("MulticastAddress")) {
					int index = line.indexOf("=");
					multicastAddress = line.substring(index+1, line.length());
				
				}
				if(line.startsWith("MulticastPort")) {
					int index = line.indexOf("=");
					multicastPort = line.substring(index+1, line.length());
				
				}
				if(line.startsWith("BindAddress")) {
					int index = line.indexOf("=");
					bindAddress = line.substring(index+1, line.length());
				
				}
			}
			} finally {
				input.close();
			}
		}
	  
	  if(multicastAddress == null || multicastAddress.length() == 0){
		  throw new RuntimeException("MulticastAddress is not set");
	  }
	  if(multicastPort == null || multicastPort.length() == 0){
		  throw new RuntimeException("MulticastPort is not set");
	  }
	  // Unlike the two checks above, a missing bind address only logs a message and is passed on
	  // as null or empty.
	  if(bindAddress == null || bindAddress.length() == 0){
		  System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! BindAddress not specified, not using it.");		 
	  }
	  
	  int port = 0;
	  if(multicastPort!= null && !multicastPort.equals("")){
		  // A non-numeric port throws NumberFormatException, which the generic catch below turns
		  // into a RuntimeException.
		  port = new Integer(multicastPort);
	  }  else {
	       port = 45566;	
      }
	  System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! Starting ClusterChannel with multicastAddress=" + multicastAddress + 
			  ", multicastPort=" + multicastPort + ", bindAddress=" + bindAddress);
	  clusterChannel = new ClusterChannel();
      clusterChannel.start(multicastAddress, port, bindAddress);
      // Set only after start returns, so isStarted reports true only when the channel was started
      // without an exception.
      _isStarted = true;

	  } catch(IOException ioe) {
	  // Rethrowing with only the message makes init fail, so the container does not put the
	  // servlet into service.
	  throw new RuntimeException(ioe.getLocalizedMessage());
	  } catch (Exception e) {
	  throw new RuntimeException(e.getLocalizedMessage());
	  }

	  
	  
	  }
	  
	
	
		
	public void destroy()
	  {
	
	 try {
		 // The null check covers the case where init failed before it created the channel.
		 if( clusterChannel != null){
			 clusterChannel.stop();
			 System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! Stopping ClusterChannel");

		 }
		 
	  } catch(Exception e) {
		  throw new RuntimeException(e.getLocalizedMessage());
	  }  
		  
		
	  	
	  }
	
	public String getServletInfo()
	    {
	    return "Servlet Startup";
	    }
	
	public String getServletName()
	    {
	    return "Servlet Startup";
	    }

	public boolean isStarted()
	    {
	    return _isStarted;
	    }

	public boolean isStopping()
	    {
	    return _isStopping;
	    }
	
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		try {
            // The three parameters are tested independently, so a request that carries several of
            // them writes several pages into one response.
            String action = req.getParameter("GetMembers");
            if (action != null) {
                processGetMembers(req, resp);
            }
            action = req.getParameter("Reconnect");
            if (action != null) {
                processReconnect(req, resp);
            }
            action = req.getParameter("ShowProtocol");
            if (action != null) {
                processShowProtocol(req, resp);
            }

        } catch (Exception e) {
            // Exceptions are only printed, so the client may receive an empty or partial response.
            e.printStackTrace();
        }
		
	}
	
	private void processGetMembers(HttpServletRequest req, HttpServletResponse resp) throws IOException{
		StringBuffer sb = new StringBuffer();
		try{
		if(!clusterChannel.isConnected()){
			sb.append("Cluster channel not connected, unable to get the cluster members");
		}		
		int count = 0;
		List members = clusterChannel.getCurrentMemeberList();
		// Joins the addresses with ", " and leaves none after the last one: members A, B and C
		// give "A, B, C".
		for( Object o: members) {
			sb.append(((Address)o).toString());
			count++;
			if(count < members.size()){
				sb.append(", ");
			}			
		}
		}catch(Exception e){
			e.printStackTrace();
			// Clears any partly built list so the page shows only the error message.
			sb.setLength(0);
			sb.append("Unable to get the cluster members: " + e.getLocalizedMessage());
		}
		
		resp.setContentType(CONTENT_TYPE);
        PrintWriter out = resp.getWriter();
        out.println("<html><body>");
        out.println("Cluster members found: " + sb.toString());
        String url = req.getHeader("Referer");
        // The Referer is escaped because it comes from the request and is placed inside a quoted
        // href attribute.
        out.println("<br><a href=\"" + escapeHtml(url) + "\">Back to GWClusterTester</a>");
        out.println("</body></html>");
		
		
		
	}
	
	private void processReconnect(HttpServletRequest req, HttpServletResponse resp) throws IOException{
		resp.setContentType(CONTENT_TYPE);
        PrintWriter out = resp.getWriter();
        out.println("<html><body>");
        try {			
			// Any failure message is written into the page instead of being thrown, so the back
			// link is still written.
			clusterChannel.disconnectAndReconnect();
	        out.println("Disconnected and reconnected to the cluster");
		} catch (Exception e) {
			out.println(e.getLocalizedMessage());
		}
        
        
        String url = req.getHeader("Referer");
        out.println("<br><a href=\"" + escapeHtml(url) + "\">Back to GWClusterTester</a>");
        out.println("</body></html>");
	}
	
	private void processShowProtocol(HttpServletRequest req, HttpServletResponse resp) throws IOException{
		resp.setContentType(CONTENT_TYPE);
        PrintWriter out = resp.getWriter();
        out.println("<html><body>");
        try {
			// The protocol text is written into the page unescaped.
			String protocol = clusterChannel.getProtocolString();
			out.println(protocol);			
		} catch (Exception e) {
			out.println(e.getLocalizedMessage());
		}
        
        
        String url = req.getHeader("Referer");
        out.println("<br><a href=\"" + escapeHtml(url) + "\">Back to GWClusterTester</a>");
        out.println("</body></html>");
	}

	// Escapes request-supplied text before it is written into an HTML attribute
	private static String escapeHtml(String value){
		// A null input returns null, so a request without a Referer header gets the text "null" in
		// its link.
		if(value == null){
			return null;
		}
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < value.length(); i++){
			char c = value.charAt(i);
			// Replaces the five characters that are special in HTML text and quoted attributes, so
			// a"b becomes a&quot;b; every other character is copied unchanged.
			switch(c){
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
