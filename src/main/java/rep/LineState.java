/*
 * Alarm line states, each with a numeric code and a display label, plus a lookup from code to
 * state.
 */
package rep;

public enum LineState {
	Undefined(0, "Nieokre\u015blony"), Inactive(1, "Nieaktywne"), 
	Alarm1(2,"Alarm, zwarcie"), Alarm2(3,"Alarm, rozwarcie"), 
	Alarm3(4, "Alarm, 2EOL zamkni\u0119te"), Alarm4(5, "Alarm, 2EOL otwarte"), 
	Alarm5(10,"Zanik zasilania"), Alarm6(11,"Alarm akumulatora");

	public int code;
	public String name;

	private LineState(int code, String name) {
		this.code = code;
		this.name = name;
	}

	/**
	 * Linear search; unmatched codes such as 6 fall back to Inactive, not Undefined.
	 */
	public static LineState get(int code) {
		for (LineState s : LineState.values())
			if (s.code == code)
				return s;
		return LineState.Inactive;
	}



}
