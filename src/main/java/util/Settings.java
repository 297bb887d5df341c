/*
 * Persists this class's static fields to a text file, one field per line as name=(type)value. load
 * parses every line into a Param, and once the file is closed setParam assigns each one by
 * reflection, but only when the declared type of the field matches the type tag. save walks the
 * same fields and writes those of type String, int, long or boolean; other types are skipped.
 */
package util;

import static util.XPrintF.xprintf;
import static util.XPrintF.xprintfn;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class Settings {
	public static final boolean settingsDebug=true;
	
	/**
	 * A relative name, so it resolves against the process working directory.
	 */
	static String settingsFile = "settings.txt";

	public static class Param{
		String key, type, value;
		public Param(String k, String t, String v) {
			key=k;
			type=t;
			value=v;
		}
	}
	
	/**
	 * Each static field of a supported type is a setting; the key in the file must equal the field
	 * name.
	 */
	public static String comPort = "COM30";
	public static int comBaudRate = 57600;
	



	public static void load(){		
		//read settings file
		List<Param> list = new ArrayList<>();
		try (BufferedReader br = new BufferedReader(new FileReader(settingsFile)))
		{
			String line;
			while ((line = br.readLine()) != null) {			
				// For example, "comBaudRate=(int)57600" splits into key "comBaudRate" and
				// "int)57600", which gives type "int" and value "57600". Lines without "=(" or ")"
				// are skipped.
				String nv[]= line.split("=\\(");
				if(nv.length<2) continue;
				String key=nv[0];
				int i=nv[1].indexOf(")");
				if(i<0) continue;
				String type=nv[1].substring(0, i);
				String value=nv[1].substring(i+1);
				if(settingsDebug) xprintfn("Key:%s Type:%s Val:%s",key, type, value);
				list.add(new Param(key, type, value));
			}
		}catch(FileNotFoundException e){
			xprintfn(Color.RED, "Settings file not found! (%s)", settingsFile);
		}catch (IOException e) {
			xprintfn(Color.RED,  "Exception reading settings file! (%s)", settingsFile);
			e.printStackTrace();
		}
		// If the file is missing, the list is empty and every field keeps its default.
		for(Param p: list){
			setParam(p);
		}
		
	}
	public static void setParam(Param p){
		for(Field f : Settings.class.getDeclaredFields()){
			try {
				if(!f.getName().equals(p.key)) continue;
				// settingsFile and settingsDebug are never overwritten from the file.
				if(f.getName().equals("settingsFile")) continue;
				if(f.getName().equals("settingsDebug")) continue;
				Class c =f.getType();
				String classStr="unsupported";
				if(c==String.class) classStr="String";
					else if(c==int.class) classStr="int";
						else if(c==long.class) classStr="long";
						else if(c==boolean.class) classStr="boolean";
				
				if(p.type.equals(classStr)){
					// classStr only ever holds one of these literals, so the identity comparisons
					// match.
					if(classStr=="String"){
						if(p.value.equals("null")){							
							f.set(null, null);
						}else{
							// Takes the text between the first and last double quote, so
							// "\"COM3\"" sets COM3. A value with no quotes leaves the field
							// unchanged, and the bare word null sets it to null.
							int start=p.value.indexOf("\""), end=p.value.lastIndexOf("\"");
							if(start>=0 && end>=start)
								f.set(null, p.value.substring(start+1, end));
						}
					}else if(classStr=="int"){
						f.set(null, Integer.parseInt(p.value));
					}else if(classStr=="long"){
						f.set(null, Long.parseLong(p.value));
					}else if(classStr=="boolean"){
						f.set(null, Boolean.parseBoolean(p.value));
					}
					if(settingsDebug) xprintfn("Assignment ok: "+p.key+"=("+p.type+")"+p.value);
				}else{
					if(settingsDebug) xprintfn("Param type conflict! "+p.key+"=("+p.type+")"+p.value+" actual type "+classStr);
				}
			} catch (IllegalArgumentException | IllegalAccessException e) {
				xprintfn("Argument Exception when loading settings");
				e.printStackTrace();
			}
			
		}		
	}
	public static class KeyValue{
		String key;
		Object value;
		public KeyValue(String key, int value) {
			// With an empty key an error is printed and both fields stay null.
			if(key.length()<1){
				xprintf(Color.RED, "KeyValue Error: key length 0!");
				return;
			}
			this.key=key;
			this.value=value;
		}
		public KeyValue(String key, String value) {
			if(key.length()<1){
				xprintf(Color.RED, "KeyValue Error: key length 0!");
				return;
			}
			this.key=key;
			this.value=value;
		}
	}	
	public static void save(){
		try (BufferedWriter bw = new BufferedWriter(new FileWriter(settingsFile)))
		{
			//Fields in settings file will be rewritten
			for(Field f : Settings.class.getDeclaredFields()){
				try {
					// settingsDebug is still written, but load ignores it.
					if(f.getName().equals("settingsFile")) continue;
					Object val = f.get(null);
					Class c = f.getType();
					String classStr, valStr;
					if(c==String.class){
						classStr="String";
						valStr = val==null? "null"
								:"\""+val+"\"";
					}else if(c==int.class){
						classStr="int";
						valStr = val.toString();
					}else if(c==long.class){
						classStr="long";
						valStr = val.toString();
					}else if(c==boolean.class){
						classStr="boolean";
						valStr = val.toString();
					}else{
						if(settingsDebug) xprintfn("Settings Error: Unsupported setting class! "+f.getName());
						continue;
					}				
					String line = String.format("%s=(%s)%s", f.getName(), classStr, valStr);
					// readLine treats both \n and \r as line ends, so each "\n\r" yields an extra
					// empty line, which load skips.
					bw.write(line+"\n\r");
					if(settingsDebug) xprintfn(line);
				} catch (IllegalArgumentException | IllegalAccessException e) {
					xprintfn("Argument Exception when saving settings");
					e.printStackTrace();
				}

			}			
			bw.flush();
			bw.close();

		}catch (IOException e) {
			xprintfn("IO Exception when saving settings");
			e.printStackTrace();
		}	
	}	
}
