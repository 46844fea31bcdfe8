package fenvenia.Utils.Arrows;

/** Super class for more value timed stamps, which adds also time stamp
* use getTime and getValue, for stored values. */
public class ValueStamp {

	private double milisec;
	private String value;
	private int id;
	
	/**
	 * This constructor leaves id at 0.
	 */
	public ValueStamp(String value, double milisec) {
		this.value = value;
		this.milisec = milisec;
	}
        
	public ValueStamp(String value, double milisec, int id) {
		this.value = value;
		this.milisec = milisec;
                this.id = id;
	}

        public int getId() {
            return id;
        }
	
	public String getValue() {
		return value;
	}
	
	public double getTime() {
		return milisec;
	}
        @Override
	public String toString() {
		// Returns only the value, without the time or id.
		return value;
	}	
}
