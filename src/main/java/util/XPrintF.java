/*
 * Sends text to standard output, to an optional log file and to an optional Swing console pane,
 * with a color for the pane. The static methods share one writer, opened and closed with
 * openOutFile and closeOutFile. Each instance keeps its own writer for a separate file, which
 * changeFileName can move or merge into another file. All printing methods put the same finished
 * string on each output, and each write to the pane runs on the Swing event thread.
 */
package util;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import javax.swing.SwingUtilities;

import ui.ConsolePane;

public class XPrintF {
	final static boolean systemOutEnabled = true;
	/**
	 * Shared by every static print call; null means no log file is open, so text goes only to
	 * standard output and the pane.
	 */
	static BufferedWriter writer=null;
	BufferedWriter localWriter=null;
	String localFileName;
	/**
	 * Put in front of every file name this class opens, both static and per instance.
	 */
	static String logDir="";
	/**
	 * Shared by static and instance printing; while it is null, messages skip the pane.
	 */
	static ConsolePane console;
	
	/**
	 * The true flag on FileWriter appends to an existing file; if the open fails, localWriter
	 * stays null and this instance prints only to standard output and the pane.
	 */
	public XPrintF(String fname) {
		localFileName=fname;
		localWriter=null;
		try {
			File logFile=new File(fname);
			localWriter=new BufferedWriter(new FileWriter(logDir+logFile,true));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void setConsole (ConsolePane console) {
		XPrintF.console=console;
	}
	
	public void close() {
		if (localWriter!=null) {
			try {
				localWriter.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		localWriter=null;
	}
	
	public static void openOutFile () {
		openOutFile(logDir+"log.txt");
	}
	
	/**
	 * BufferedWriter keeps text in memory until flush or close, so a crash before this can lose
	 * the last lines.
	 */
	public static void flushOutFile () {
		if (writer!=null) {
			try {
				writer.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void flush () {
		if (localWriter!=null) {
			try {
				localWriter.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}			
		}
	}
	
	public static void openOutFile (String fname) {
		// Closed first so that the old file keeps its text and a failed open leaves no file writer.
		closeOutFile();
		try {
			File logFile=new File(fname);
			writer=new BufferedWriter(new FileWriter(logDir+logFile,true));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public static void closeOutFile () {
		if (writer!=null) {
			try {
				writer.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		writer=null;
	}
	
	/**
	 * Takes a finished message rather than a format, so any '%' in it is printed as it is.
	 */
	public static void printf (Color color, boolean newline, String message) {
		final String s=message+((newline) ? "\n" : "");
		// systemOutEnabled is constant true, so every message reaches standard output even when a
		// file is open.
		if ((systemOutEnabled) || (writer==null)) {
			System.out.print(s);
		}
		if (writer!=null) {
			try {
				writer.write(s);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (console==null)
			return;
		// Swing components must be changed on the event thread; from another thread the add is
		// queued with invokeLater, which keeps messages from that thread in order.
		if (SwingUtilities.isEventDispatchThread()) {
			console.add(s,color);
		} else {
			SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				console.add(s,color);
			}
		});
		}
		
	}
	
	public static void xprintf (Color color, boolean newline, String fms, Object ... args) {
		final String s=String.format(fms,args)+((newline) ? "\n" : "");
		if ((systemOutEnabled) || (writer==null)) {
			System.out.print(s);
		}
		if (writer!=null) {
			try {
				writer.write(s);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (console==null)
			return;
		if (SwingUtilities.isEventDispatchThread()) {
			console.add(s,color);
		} else {
			SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				console.add(s,color);
			}
		});
		}
		
	}
	
	/**
	 * The text is formatted once and passed as an argument to "%s"; passing it again as the format
	 * would read a formatted "50%" as a new format specifier.
	 */
	public static void xprintf(String fms,Object ... args) {
		String s=String.format(fms,args);
	    xprintf(Color.BLACK,false,"%s",s);
	}

	public static void xprintf(Color c,String fms,Object ... args) {
		String s=String.format(fms,args);
		xprintf(c,false,"%s",s);
	}

	public static void xprintfn(String fms,Object ... args) {
		String s=String.format(fms,args);
	    xprintf(Color.BLACK,true,"%s",s);
	}
	
	public static void xprintfn(Color c, String fms,Object ... args) {
		String s=String.format(fms,args);
	    xprintf(c,true,"%s",s);
	}
	
	
	/**
	 * Same as the static xprintf, but it writes to this instance's file instead of the shared one.
	 */
	public void printf (Color color, boolean newline, String fms, Object ... args) {
		final String s=String.format(fms,args)+((newline) ? "\n" : "");
		if ((systemOutEnabled) || (localWriter==null)) {
			System.out.print(s);
		}
		if (localWriter!=null) {
			try {
				localWriter.write(s);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (console==null)
			return;
		if (SwingUtilities.isEventDispatchThread()) {
			console.add(s,color);
		} else {
			SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				console.add(s,color);
			}
		});
		}
		
	}
	
	
	// "%s" makes these calls take the instance printf, not the static one with the same first
	// three parameters.
	public void printf(String fms,Object ... args) {
		String s=String.format(fms,args);
	    printf(Color.BLACK,false,"%s",s);
	}

	public  void printf(Color c,String fms,Object ... args) {
		String s=String.format(fms,args);
		printf(c,false,"%s",s);
	}

	public  void printfn(String fms,Object ... args) {
		String s=String.format(fms,args);
	    printf(Color.BLACK,true,"%s",s);
	}
	
	public  void printfn(Color c, String fms,Object ... args) {
		String s=String.format(fms,args);
	    printf(c,true,"%s",s);
	}
	public String getFileName() {
		return(localFileName);
	}

	// Moves the log to the new name; if that file already exists, the current log is appended to it.
	public void changeFileName(String newFileName) {
		// An existing target makes the old log get copied to its end; otherwise the file is simply
		// moved.
		File file=new File(logDir+newFileName);
		if (file.exists()) {
			BufferedReader reader=null;
			try {
				xprintfn("Changing \""+Paths.get(logDir+localFileName)+"\" to \""+Paths.get(logDir+newFileName)+"\"");
				// The old writer is closed first so that all its buffered text is in the file
				// before it is read back.
				localWriter.close();
				localWriter=new BufferedWriter(new FileWriter(logDir+newFileName,true));
				reader=new BufferedReader(new FileReader(logDir+localFileName));
				String line=reader.readLine();
				if (line!=null) {
					// The separator is written only when the old log has at least one line, so an
					// empty log adds nothing.
					localWriter.write("\n\r\n\r********************************************************\n\r");
				}
				while (line!=null) {
					// readLine drops the line endings, so each copied line gets "\n\r" added
					// instead.
					localWriter.write(line+"\n\r");
					line=reader.readLine();
				}
				reader.close();
				file=new File(logDir+localFileName);
				// The name is updated only after the copy succeeds; on an IOException,
				// localFileName keeps the old name.
				file.delete();
				localFileName=newFileName;
				return;
			} catch (IOException e) {
				xprintfn(Color.RED, "Changing log file failed!");
				if (reader!=null) {
					try {
						reader.close();
					} catch (IOException e1) {
					}
				}
				return;
			}
		} else {
			try {
				localWriter.close();
				xprintfn("Renaming "+Paths.get(logDir+localFileName)+" to "+Paths.get(logDir+newFileName));
				Files.move(Paths.get(logDir+localFileName), Paths.get(logDir+newFileName),StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				xprintfn(Color.RED, "Log file rename failed!");
				e.printStackTrace();
			}
			// The writer is reopened under the new name even when the move failed, so later lines
			// still go to newFileName.
			try {
				xprintfn(newFileName);
				localWriter=new BufferedWriter(new FileWriter(logDir+newFileName,true));
				localFileName=newFileName;
			} catch (IOException e) {
				xprintfn(Color.RED, "Opening log file afer rename failed!");
				e.printStackTrace();
			}
		}
	}

}
