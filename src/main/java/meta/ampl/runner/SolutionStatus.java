package meta.ampl.runner;

/**
 * Solution status of an AMPL solve: the solve_result text and
 * the solve_result_num code.
 *
 */
public class SolutionStatus {
	/** solve_result, such as solved or infeasible */
	private String text;
	/** solve_result_num, such as 0 for solved */
	private int code;

	public SolutionStatus(String text, int code) {
		this.text = text;
		this.code = code;
	}

	@Override
	public String toString() {
		return String.format("Solution status: %s (%d)", text, code);
	}
}
