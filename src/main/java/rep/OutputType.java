/*
 * Output functions, each with a device code and a display label. toString returns the label, and
 * get maps a code back to its function.
 */
package rep;

import java.util.Arrays;
import java.util.Vector;

public enum OutputType {
	Off(0,"Wy\u0142\u0105czone"),
	Siren(1, "Syrena"), 
	Armed(2,"System uzbrojony(stan)"), 
	Disarmed(3, "System rozbrojony(stan)"),
	ArmingChanged(4, "Zmiana stanu uzbrojenia(szczekni\u0119cie)"), 
	EntryDelay(5, "Czas na rozbrojenie po wej\u015bciu"), 
	Acknowledge(6, "Potwierdzenie dostarczenia alarmu"), 
	RadioFault(7, "Sygnalizacja awarii toru radiowego"),
	GeneralFault(8, "Sygnalizacja awarii systemu"), 
	Unknown(0xff, "Brak danych");

	public int code;
	public String name;
	
	private OutputType(int code, String name) {
		this.code = code;
		this.name = name;
	}

	public String toString(){
		return name;
	}
	public static OutputType get(int code){
		for(OutputType m : values()){
			if(m.code == code)
				return m;
		}
		// Unmatched codes map to Unknown.
		return Unknown;
	}
	
	public static Vector<OutputType> outputValues(){
		// Copies all constants in declaration order, then setSize drops the last one, Unknown,
		// leaving 9 of the 10. This works only while Unknown stays declared last.
		Vector<OutputType> vec = new Vector<OutputType> (Arrays.asList(OutputType.values()));
		vec.setSize(vec.size() - 1);
		return vec;
	}
}
