/*
 * Line wiring modes, each with a device code and a display label. toString returns the label, and
 * get maps a code back to its mode.
 */
package rep;

import java.util.Vector;

public enum LineType {
	Off(0,"Wy\u0142\u0105czona"), NO(0x10,"Dwustanowa NO"), NC(0x11,"Dwustanowa NC"), 
	_2EOL_NO(0xf9,"2EOL, normalnie otwarta"), _2EOL_NC(0xfa,"2EOL, normalnie zamkni\u0119ta"),
	Timed_NO(0xfb, "Czasowa, resetowana zwarciem"), Timed_NC(0xfc, "Czasowa, resetowana rozwarciem"),
	Arming_NO(0xfd, "Uzbrajenie, aktywne zwarciem"), Arming_NC(0xfe, "Uzbrajenie, aktywne rozwarciem"),
	Unknown(0xff, "Brak danych");

	public int code;
	public String name;
	
	private LineType(int code, String name) {
		this.code = code;
		this.name = name;
	}

	public String toString(){
		return name;
	}
	public static LineType get(int code){
		for(LineType m : values()){
			if(m.code == code)
				return m;
		}
		// Unmatched codes map to Unknown, whose code is 0xff.
		return Unknown;
	}
	
	/**
	 * Returns a new Vector holding Off, NO and NC in that order for either argument value, so the
	 * caller may change it.
	 */
	public static Vector<LineType> selectableValues(boolean armingLine){
		Vector<LineType> l = new Vector<LineType>();
		l.add(Off);
		l.add(NO);
		l.add(NC);
		return l;
	}
}
