/*
 * Starts the terminal's Swing window and keeps the state that the worker threads and panels share
 * through static fields. main builds and centers the frame and registers one ParamGroup per
 * parameter-reading task. It then starts the packet sender and communication engine threads.
 * connectionLost and deviceWasReset clear the group flags, and paramGroupUpdate sets them; once
 * every group is valid it enables the buttons and saves the port settings. quit clears running,
 * which ends the sender loop.
 */
package ctrl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

import ctrl.ComTask.TaskId;

import ui.ConsolePane;
import ui.MainPanel;

import util.Common;
import util.Settings;
import util.XPrintF;

public class MAIN
{
	public final static String TERM_VER = "1.23.1";	
	public final static boolean TERM_ENC = false;
	
	public final static int TERMINAL_ADDRESS = 0x09;
	/**
	 * buildPacket in Packet writes DEVICE_ADDRESS into the address byte of every packet it builds.
	 */
	public final static int DEVICE_ADDRESS = 0x05;
	
	// communication parameters
	public final static boolean autoConnect = true;
	
	// commands
	public final static int READ_REGISTERS_FUNCTION = 0x64;
	public final static int WRITE_REGISTERS_FUNCTION = 0x65;
	public final static int READ_EVENTS_FUNCTION = 0x66;
	public final static int WRITE_FLASH_PAGE_FUNCTION = 0x41;
	
	public final static int LOGIN = 0x41;
	
	public final static int TIMER_DELAY = 100;
	
	public final static boolean LARS_GROUP_CODDING_PATTERN = true;

	/**
	 * Cleared by quit; the PacketSender loop runs only while it is true.
	 */
	public static boolean running = true;
	/**
	 * The sender thread writes every packet to it, and paramGroupUpdate reads its port and baud to
	 * save. It must be set before either of them runs.
	 */
	public static ComTransport transport;
	public static PacketSender packetSender = new PacketSender();
	public static ComEngine comEngine = new ComEngine();
	
	public static boolean comWatch = true;
	/**
	 * When true, the sender logs each packet's sequence number and length.
	 */
	public static boolean showAll = false;
	public static boolean comOk = false;
	/**
	 * Becomes true only in paramGroupUpdate once every group is valid. connectionLost,
	 * deviceWasReset and any invalid group set it back to false.
	 */
	public static boolean paramsValid = false;
	public static final boolean extended = false;
	
	/**
	 * Records whether the data read by one task is current; updates find their group by task id.
	 */
	public static class ParamGroup
	{
		ParamGroup(TaskId id){
			taskId = id;
		}
		
		boolean valid = false;
		TaskId taskId;  
	}
	
	/**
	 * Filled once in main. paramGroupUpdate treats the parameters as valid only when every entry
	 * here is valid, so an empty list would count as valid at once.
	 */
	public static List<ParamGroup> paramGroups = new ArrayList<MAIN.ParamGroup>(); 
	
	public static JFrame frame;
	public static MainPanel mainPanel;
	
	public static void update(){
		mainPanel.update();
	}
	
	/**
	 * Joins four bytes, low byte first, into an unsigned 32-bit value. b3 is widened to long so a
	 * top byte of 0x80 or more stays positive. Example: 0x01, 0x02, 0x03, 0x04 gives 0x04030201.
	 * Each argument is expected in 0 to 255, since larger values overlap the next byte.
	 */
	public static long makeLEWord(int b0, int b1, int b2, int b3){
		return ((long) b3 << 24) | (b2 << 16) | (b1 << 8) | b0;		
	}
	
	public static ConsolePane console = new ConsolePane();


	public static List<Image> iconList = new ArrayList<Image>();
	/**
	 * Icon sizes tried in order; each one that loads is added to iconList.
	 */
	private static final String[] ImageNames = new String[] { "Icon32c.png", "Icon48c.png", "Icon256c.png" };
	
	/**
	 * Copies until read returns a negative count at end of stream, then flushes; neither stream is
	 * closed here.
	 */
	public static void copyInputStream(InputStream in, OutputStream out) throws IOException
    {
        byte[] buffer = new byte[1024];
        int len;

        while ((len = in.read(buffer)) >= 0)
            out.write(buffer, 0, len);

        out.flush();
    }
	
	/**
	 * Returns the bytes of the first archive entry whose name matches fileName, ignoring case. The
	 * archive is closed on both the found and the not-found paths.
	 */
	public static byte[] getFile(File zip, String fileName) throws FileNotFoundException, ZipException, IOException
	{
		String filename = fileName;
		
		byte[] result = null;
		
		if (!zip.exists()) throw new FileNotFoundException(zip.getName());
		
		// delete leading slashes
		while (filename.charAt(0) == '/' || filename.charAt(0) == '\\')
			filename = filename.substring(1);
		
        // Zip entry names use forward slashes, so "\\resources\\Icon32c.png" becomes
        // "resources/Icon32c.png" after the strip above and this replace. fileName must hold a
        // character other than a slash, since charAt(0) is read on each pass.
        if (filename.contains("\\"))
        	filename = filename.replace("\\", "/");
		
        @SuppressWarnings("resource")
		ZipFile zipFile = new ZipFile(zip);
		Enumeration<?> entries = zipFile.entries();
		while (entries.hasMoreElements())
		{
			ZipEntry entry = (ZipEntry) entries.nextElement();
			if (entry.getName().equalsIgnoreCase(filename))
			{
				ByteArrayOutputStream output;
				copyInputStream(zipFile.getInputStream(entry), output = new ByteArrayOutputStream());
				result = output.toByteArray();
		        zipFile.close();
				output.close();
				return result;
            }
		}
		
		zipFile.close();
		// Reached when no entry matched; the message carries the normalized name, not the one
		// passed in.
		throw new FileNotFoundException(filename);
	}
	
    /**
     * Icons are applied to frame as they load, so this must run after frame exists, as it does in
     * main.
     */
    public static void loadIcons()
    {
    	String currentJar = "";
    	
    	try 
    	{
			// The location is a jar file when packaged or a classes directory when run unpacked. A
			// URISyntaxException here leaves currentJar empty, and no icons are loaded.
			currentJar = MAIN.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath();
	    	// The leading slash is dropped before a Windows drive letter, so "/C:/app/term.jar"
	    	// becomes "C:/app/term.jar".
	    	if (currentJar.matches("/[A-Za-z]:.*")) currentJar = currentJar.substring(1);
	    	boolean dir = new File(currentJar).isDirectory();
	    	XPrintF.xprintfn("Dir: " + dir);
	    	for (String name: ImageNames)
	    	{
	    		String path = "resources\\" + name;
	    		
	    		InputStream is = null;
	    		
	    		// From a directory the path is looked up through the system class loader. From a
	    		// jar the entry is read with getFile, which turns the backslash into a slash.
	    		if (dir)
	    			is = ClassLoader.getSystemResourceAsStream(path);
	    		else
					try 
					{
						is = new ByteArrayInputStream(getFile(new File(currentJar), path));
					} 
					catch (FileNotFoundException e1) 
					{
						e1.printStackTrace();
					} 
					catch (ZipException e1) 
					{
						e1.printStackTrace();
					} 
					catch (IOException e1) 
					{
						e1.printStackTrace();
					}
	    		
	    		if (is != null)
	    		{
					try 
					{
						// An image that fails to decode is skipped without a message.
						Image image = ImageIO.read(is);
						iconList.add(image);
					} 
					catch (IOException e) 
					{
					}
	    		}
	    		else
	    		{
	    			XPrintF.xprintfn("Not found: %s", path);
	    		}
	            
	            // Reapplied after each icon, so the frame always holds every icon loaded so far.
	            if (iconList.size() > 0)
	            	frame.setIconImages(iconList);
	    	}
		} 
    	catch (URISyntaxException e) 
		{
		}	
    	XPrintF.xprintfn("Current jar: %s", currentJar);	
    }	
    
	public static void main(String[] args) 
	{
		try 
		{
			// Tries the Windows look and feel; if it is unavailable, the exception is ignored and
			// Swing's default stays.
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		} 
		catch (Exception e)
		{
		}
			
		Handler handler = new Handler();	
		// Exceptions that escape a thread without its own handler, such as the sender and engine
		// threads started below, are printed.
		Thread.setDefaultUncaughtExceptionHandler(handler);

		Settings.load();
		
		frame = new JFrame("Terminal ST-VHF " + TERM_VER);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// The listener runs before EXIT_ON_CLOSE ends the process, so quit still closes the output
		// file and clears running.
		frame.addWindowListener(new WindowAdapter() 
		{
			@Override
			public void windowClosing(WindowEvent we)
			{
				quit();
			}
		});
		
		loadIcons();
		
		frame.setLayout(new BorderLayout());
		
		mainPanel = new MainPanel(console);
		JScrollPane cScroll = new JScrollPane(mainPanel);
		
		frame.add(cScroll, BorderLayout.CENTER);
		XPrintF.setConsole(console);

		// pack sizes the frame from its contents, so the centering below uses the real size.
		frame.pack();

		GraphicsDevice gd = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
		int screenWidth = gd.getDisplayMode().getWidth();
		int screenHeight = gd.getDisplayMode().getHeight();

		int frameWidth = frame.getWidth();
		int frameHeight = frame.getHeight();

		// Centers the frame on the default screen; a 1920x1080 screen and an 800x600 frame give
		// 560, 240.
		int frameX = screenWidth / 2 - frameWidth / 2;
		int frameY = screenHeight / 2 - frameHeight / 2;
		frame.setLocation(frameX, frameY);

		frame.setVisible(true);
		
		// Filled after the window appears but before the sender and engine threads start.
		paramGroups.add(new ParamGroup(TaskId.BASIC_STATUS));
		paramGroups.add(new ParamGroup(TaskId.READ_ALARM_LINES_CONFIG));
		paramGroups.add(new ParamGroup(TaskId.READ_TRIGGER_LEVELS));
		paramGroups.add(new ParamGroup(TaskId.ALARM_LINES_STATUS));
		paramGroups.add(new ParamGroup(TaskId.READ_RADIO_CONFIG));
		paramGroups.add(new ParamGroup(TaskId.READ_RADIO_TEST_CONFIG));
		paramGroups.add(new ParamGroup(TaskId.READ_RADIO_CODES));
		paramGroups.add(new ParamGroup(TaskId.READ_POWER_CONFIG));
		paramGroups.add(new ParamGroup(TaskId.READ_OUTPUT_CONFIG));
		paramGroups.add(new ParamGroup(TaskId.READ_RETRANS_CONFIG));
		paramGroups.add(new ParamGroup(TaskId.READ_CORR_1));
		paramGroups.add(new ParamGroup(TaskId.READ_CORR_2));
		paramGroups.add(new ParamGroup(TaskId.READ_CUR_CORR));
		
		new Thread(packetSender).start();
		new Thread(comEngine).start();
		
		mainPanel.comPanel.open();
		// Buttons stay disabled until paramGroupUpdate sees every group valid.
		Common.setEnabledForAllButtons(false, frame);
		mainPanel.tabs.setSelectedIndex(0);
	}
	
	/**
	 * Prints the message, the thread and the stack trace to standard error; the thread still ends.
	 */
	static class Handler implements Thread.UncaughtExceptionHandler
	{
	     public void uncaughtException(Thread t, Throwable e) 
	     {	    	 
	    	 System.err.println("Throwable: " + e.getMessage());
	         System.err.println(t.toString());
	         e.printStackTrace();
	     }
	} 
	
	/**
	 * Clearing running lets the sender thread leave its loop after at most one 500 ms wait.
	 */
	public static void quit(){
		running = false;
		frame.setVisible(false);
		frame.dispose();
		XPrintF.closeOutFile();
	}
	

	
	/**
	 * Stops the engine's auto tasks, marks every group and paramsValid invalid, disables the
	 * buttons and queues a PING task.
	 */
	public static void connectionLost(){
		comOk = false;
		paramsValid = false;
		comEngine.autoUpdateInputs = false;
		comEngine.autoReadRecords = false;
		comEngine.autoRadioMonitor = false;
		for (ParamGroup g: paramGroups)
			g.valid = false;
		Common.setEnabledForAllButtons(false, frame);
		mainPanel.comPanel.setTxtCommunicationState(false);
		comEngine.queueTask(new ComTask(TaskId.PING));
	}	


	public static void connectionOk() {
		mainPanel.comPanel.setTxtCommunicationState(true);
		comOk = true;
	}

	/**
	 * Unlike connectionLost, this keeps comOk true and leaves the buttons as they are; only the
	 * parameter state is dropped. The next full set of valid groups therefore enables the buttons
	 * and saves the settings again.
	 */
	public static void deviceWasReset() {
		XPrintF.xprintfn(Color.RED, "Device reset detected");
		for (ParamGroup g: paramGroups)
			g.valid = false;
		paramsValid = false;
		comOk = true;
	}
	
	/**
	 * Sets the first group with taskId. An unknown taskId changes nothing but still rechecks all
	 * groups.
	 */
	public static void paramGroupUpdate(TaskId taskId, boolean valid){
		boolean prev = paramsValid;
		for (ParamGroup g: paramGroups)
			if (g.taskId == taskId)
			{
				g.valid = valid;
				break;
			}
		
		for (ParamGroup g: paramGroups)
			if (!g.valid)
			{
				paramsValid = false;
				return;
			}
		
		// Enabling and saving run only on the change from invalid to valid, not on later updates
		// while all groups stay valid.
		if (!prev)
		{
			Common.setEnabledForAllButtons(true, frame);
			mainPanel.update();
			Settings.comPort = transport.com;
			Settings.comBaudRate = transport.baud;
			Settings.save();
		}
		
		paramsValid = true;
	}
}
