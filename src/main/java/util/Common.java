/*
 * Shared helpers: protocol and MCU enums, fixed UI colors, a byte-wise CRC-16 step, time and date
 * stamps, recursive walks over Swing component trees, little-endian 32-bit packing in both
 * directions, and parsing of a frequency string into an integer.
 */
package util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import ui.COMPortPanel;

public class Common {
	public enum Protocol {
		Unknown,
		Bazyl,
		Smok
	}
    public enum MCU {
        Unknown,
        ATmega128,
        ATmega1280,
        ATmega2561
    }
    public static final Color colorRed             = new Color(0xDF0000);
    public static final Color colorGreen           = new Color(0x008800);
    public static final Color colorBlue            = new Color(0x0000EF);
    public static final Color colorOrange          = new Color(0xEE8800);
    public static final Color colorYellow          = new Color(0xDDCC00);
    public static final Color colorMagenta         = new Color(0xBB00BB);
    public static final Color colorCyan            = new Color(0x00BBBB);
    public static final Color colorUpgradeInfo     = Color.getHSBColor(0.090f, 1.000f, 0.850f);
    public static final Color colorComIn           = Color.getHSBColor(0.660f, 1.000f, 0.800f);
    public static final Color colorComOut          = Color.getHSBColor(0.360f, 1.000f, 0.600f);
    public static final Color colorGreenBackground = Color.getHSBColor(0.360f, 0.700f, 1.000f);
    public static final Color colorRedBackground   = Color.getHSBColor(0.000f, 0.700f, 1.000f);
    public static final Color colorTCPIn           = Color.getHSBColor(0.860f, 1.000f, 0.800f);
    public static final Color colorError           = Color.RED;
    
    /**
     * One CRC-16 step with the reflected polynomial 0xA001, least significant bit first. The
     * caller passes the previous crc and one byte, and only the low 8 bits of b are used.
     */
    public static long calcCrc16( long c, int b)
    {
    	long crc = c ^ (b & 0xFF);
    	for( int i=0; i<8; i++)
    	{
    		if((crc & 1) != 0)
    			crc = (crc>>1) ^ 0xA001;
    		else
    			crc = crc>>1;
    	}
    	return crc;
    }
    /**
     * Uses the default time zone and builds a new formatter on each call.
     */
    public static String timeStamp(){
    	   Calendar cal = Calendar.getInstance();
    	   SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
    	   return sdf.format(cal.getTime());
    	}
    	public static String dateStamp(){
    	   Calendar cal = Calendar.getInstance();
    	   SimpleDateFormat date_format = new SimpleDateFormat("yyyy:MM:dd");
    	   return date_format.format(cal.getTime()); 
    	}
    public static void setEditableForAllTextFields(boolean state, Container con){
    	for(Component com: con.getComponents()){
    		// JTextField is tested first because it is itself a Container; matched fields are not
    		// descended into.
    		if(com instanceof JTextField) ((JTextField)com).setEditable(state);
    		else if(com instanceof Container){
    			setEditableForAllTextFields(state, (Container)com);
    		}
    	}
    }
    public static void setEnabledForAllButtons(boolean state, Container con){
    	for(Component com: con.getComponents()){
    		// JCheckBox extends JToggleButton, so it must be tested before the toggle-button
    		// branch to stay untouched.
    		if(com instanceof JButton) ((JButton)com).setEnabled(state);
    		else if(com instanceof JCheckBox){
    			// Do not disable
    		}
    		else if(com instanceof JToggleButton) ((JToggleButton)com).setEnabled(state);
    		else if(com instanceof Container){
    			// Everything inside a COMPortPanel is skipped, so its controls keep their enabled
    			// state.
    			if(com instanceof COMPortPanel){
    				//Ignore this panel
    			}else
    				setEnabledForAllButtons(state, (Container)com);
    		}
    	}
    }
    public static void setTextForAllTextFields(String text, Container con){
    	for(Component com: con.getComponents()){
    		if(com instanceof JTextField) ((JTextField)com).setText(text);
    		else if(com instanceof Container){
    			setTextForAllTextFields(text, (Container)com);
    		}
    	}
    }
	public static long buildLong(List<Integer> raw){
		int idx=0;
		// Little-endian over the first four elements, each masked to a byte: [0x78,0x56,0x34,0x12]
		// gives 0x12345678. Fewer than four elements throw IndexOutOfBoundsException.
		return raw.get(idx++)&0xFFL | (raw.get(idx++)&0xFFL)<<8 | (raw.get(idx++)&0xFFL)<<16 | (raw.get(idx++)&0xFFL)<<24;
	}
	public static List<Integer> breakLong(long val){
		List<Integer> data = new ArrayList<>();
		// Low byte first, the inverse of buildLong; bits above 31 are dropped.
		data.add((int)(val & 0xFF));
		data.add((int)((val>>8) & 0xFF));
		data.add((int)((val>>16) & 0xFF));
		data.add((int)((val>>24) & 0xFF));
		return data;
	}
	public static long buildLong(byte[] bytes, int pos){
		long result=0;
		for(int j=0;j<4;j++){
			// Reads bytes[pos..pos+3] little-endian; the mask keeps the result within unsigned 32
			// bits.
			result = (result | ( ((long) (bytes[pos+j]&0xFF))<<(j*8))) & 0xFFFFFFFFL;
		}
		return result;
	}
	public static void putLong(long value,  byte[] bytes, int pos){
		for(int j=0;j<32;j+=8){
			// Writes four bytes at pos, low byte first.
			bytes[pos++]=(byte) ((value>>j)&0xFF);
		}
	}
	public static long parseFreq(String s, double def){
		// A comma is accepted as the decimal separator and the value is scaled by one million, so
		// "1,5" gives 1500000. Unparseable text falls back to def, and the cast truncates.
		s = s.replace(',', '.');
		double d=def;
		try{
			d = Double.parseDouble(s);
		}catch(NumberFormatException e){}
		long freq = (long)(d*1000000);
		return freq;
	}
}
