package meta.ampl.runner;

/**
 * A variable of the AMPL model and its value in the
 * most recent solve.
 *
 */
public class Variable {
	/** The AMPL name of the variable */
	private String name;
	/** The value of the variable */
	private Double value;

	public Variable(String name, Double value) {
		this.name = name;
		this.value = value;
	}

	/**
	 * @return The value as text
	 */
	public String value() {
		return value.toString();
	}
}
