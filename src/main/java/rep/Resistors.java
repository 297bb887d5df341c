/*
 * Resistor choices; value is the label times ten, so res4k7 holds 47 with label "4,7".
 */
package rep;

public enum Resistors {
	resCustom(0, "inne"), res1k0(10, "1,0"), res1k1(11, "1,1"), res1k2(12, "1,2"), res1k5(
			15, "1,5"), res2k0(20, "2,0"), res2k2(22, "2,2"), res3k3(33, "3,3"), res4k7(
			47, "4,7"), res10k(100, "10,0");

	public String name;
	public int value;

	Resistors(int value, String s) {
		this.value = value;
		name = s;
	}

	public String toString() {
		return name;
	}

	public static Resistors get(int value) {
		for (Resistors s : Resistors.values())
			if (s.value == value)
				return s;
		// Unmatched values fall back to resCustom.
		return resCustom;
	}

	/**
	 * Returns the position in declaration order, so getIdx(22) gives 6; unmatched values give 0,
	 * the position of resCustom.
	 */
	public static int getIdx(long value) {
		int idx = 0;
		for (Resistors s : Resistors.values()){
			if (s.value == value)
				return idx;
			idx++;
		}
		return 0;
	}

}
