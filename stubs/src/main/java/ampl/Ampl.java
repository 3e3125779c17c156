/*
 * A stand-in for AMPL with IPOPT. It reads statements from standard input and carries out each one
 * as soon as its ";" arrives: the model and data statements, solve, display to a file, close, reset
 * and quit that meta sends, and no more. Solve hands the problem to Solve, which uses Hipparchus.
 */
package ampl;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the AMPL command processor.
 */
public class Ampl {

	private static final String NUMBER = "[-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?";
	private static final Pattern OPTION = Pattern.compile("option\\s+solver\\s+(\\w+)");
	private static final Pattern PARAM = Pattern.compile("param\\s+(\\w+)");
	private static final Pattern PARAM_DATA = Pattern.compile("param\\s+(\\w+)\\s*:=\\s*(" + NUMBER + ")");
	private static final Pattern VAR = Pattern.compile("var\\s+(\\w+)((?:\\s*,?\\s*(?:>=|<=)\\s*" + NUMBER + ")*)");
	private static final Pattern BOUND = Pattern.compile("(>=|<=)\\s*(" + NUMBER + ")");
	private static final Pattern CONSTRAINT = Pattern.compile("s\\.t\\.\\s+(\\w+)\\s*:(.*?)(<=|>=|=)(.*)", Pattern.DOTALL);
	private static final Pattern OBJECTIVE = Pattern.compile("minimize\\s+(\\w+)\\s*:(.*)", Pattern.DOTALL);
	private static final Pattern DISPLAY = Pattern.compile(
			"display\\s+(solve_result|solve_result_num|\\{j\\s+in\\s+1\\.\\._nvars\\}\\s*\\(_varname\\[j\\],\\s*_var\\[j\\]\\))\\s*(>>?)\\s*'([^']*)'");
	private static final Pattern CLOSE = Pattern.compile("close\\s+'([^']*)'");

	/** The problem: its variables, params, constraints and objective */
	private Solve problem = new Solve();
	/** Statements between data; and model; give param values */
	private boolean dataMode = false;
	private String solver = "ipopt";
	private String solveResult = "unsolved";
	private int solveResultNum = -1;
	/** Files that display has opened and close has not yet closed */
	private Map<String, Writer> files = new HashMap<String, Writer>();

	/**
	 * Read statements from standard input until quit or the end of input.
	 * @param args -i- (read from standard input), the only mode there is
	 * @throws IOException Standard input failed
	 */
	public static void main(String[] args) throws IOException {
		Ampl ampl = new Ampl();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		StringBuilder statement = new StringBuilder();
		boolean quoted = false;
		boolean comment = false;
		int c;
		while ((c = in.read()) != -1) {
			if (comment) {
				comment = c != '\n';
			} else if (c == '#' && !quoted) {
				comment = true;
			} else if (c == ';' && !quoted) {
				if (!ampl.execute(statement.toString().trim())) {
					break;
				}
				statement.setLength(0);
			} else {
				quoted ^= c == '\'';
				statement.append((char) c);
			}
		}
		ampl.closeFiles();
		System.exit(0);
	}

	/**
	 * Carry out one statement; an error is reported on standard error and the statement skipped.
	 * @param text The statement without its ";"
	 * @return false after quit
	 */
	boolean execute(String text) {
		try {
			return run(text);
		} catch (IllegalArgumentException | IOException e) {
			System.err.println("ampl: " + e.getMessage() + " in: " + text + ";");
			return true;
		}
	}

	private boolean run(String text) throws IOException {
		Matcher m;
		if (text.isEmpty()) {
			return true;
		} else if (text.equals("quit")) {
			return false;
		} else if (text.equals("data") || text.equals("model")) {
			dataMode = text.equals("data");
		} else if (text.equals("reset")) {
			problem = new Solve();
			dataMode = false;
			solveResult = "unsolved";
			solveResultNum = -1;
		} else if (text.equals("solve")) {
			solve();
		} else if ((m = OPTION.matcher(text)).matches()) {
			solver = m.group(1);
		} else if ((m = DISPLAY.matcher(text)).matches()) {
			display(m.group(1), m.group(2).equals(">>"), m.group(3));
		} else if ((m = CLOSE.matcher(text)).matches()) {
			Writer w = files.remove(m.group(1));
			if (w != null) {
				w.close();
			}
		} else if (dataMode && (m = PARAM_DATA.matcher(text)).matches()) {
			problem.setParam(m.group(1), Double.parseDouble(m.group(2)));
		} else if (dataMode) {
			throw new IllegalArgumentException("syntax error in data");
		} else if ((m = PARAM.matcher(text)).matches()) {
			problem.declareParam(m.group(1));
		} else if ((m = VAR.matcher(text)).matches()) {
			double lower = Double.NEGATIVE_INFINITY;
			double upper = Double.POSITIVE_INFINITY;
			Matcher b = BOUND.matcher(m.group(2));
			while (b.find()) {
				if (b.group(1).equals(">=")) {
					lower = Double.parseDouble(b.group(2));
				} else {
					upper = Double.parseDouble(b.group(2));
				}
			}
			problem.declareVar(m.group(1), lower, upper);
		} else if ((m = CONSTRAINT.matcher(text)).matches()) {
			problem.addConstraint(m.group(1), m.group(2), m.group(3), m.group(4));
		} else if ((m = OBJECTIVE.matcher(text)).matches()) {
			problem.setObjective(m.group(1), m.group(2));
		} else {
			throw new IllegalArgumentException("syntax error");
		}
		return true;
	}

	/**
	 * Solve the problem and keep how it ended in solve_result and solve_result_num.
	 * @throws IllegalArgumentException The solver failed, or a param has no value
	 */
	private void solve() {
		try {
			boolean feasible = problem.solve();
			solveResult = feasible ? "solved" : "infeasible";
			solveResultNum = feasible ? 0 : 200;
			System.out.println(String.format("%s: %s; %s", solver, solveResult, problem.report()));
		} catch (RuntimeException e) {
			solveResult = "failure";
			solveResultNum = 500;
			System.out.println(String.format("%s: failure", solver));
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	/**
	 * Write solve_result, solve_result_num or the table of all variables to a file.
	 * @param what What to display
	 * @param append true for >>, false for >
	 * @param fileName The file
	 */
	private void display(String what, boolean append, String fileName) throws IOException {
		Writer w = files.get(fileName);
		if (w != null && !append) {
			w.close();
			w = null;
		}
		if (w == null) {
			w = new FileWriter(fileName, append);
			files.put(fileName, w);
		}
		if (what.equals("solve_result")) {
			w.write("solve_result = " + solveResult + "\n\n");
		} else if (what.equals("solve_result_num")) {
			w.write("solve_result_num = " + solveResultNum + "\n\n");
		} else {
			List<String> names = problem.getVarNames();
			int width = 1;
			for (String name : names) {
				width = Math.max(width, name.length());
			}
			w.write(String.format(":  %-" + width + "s  _var[j]   :=\n", "_varname[j]"));
			for (int j = 0; j < names.size(); j++) {
				BigDecimal value = new BigDecimal(problem.getValue(j)).round(new MathContext(6));
				String text = value.signum() == 0 ? "0" : value.stripTrailingZeros().toPlainString();
				w.write(String.format("%d %-" + width + "s %s\n", j + 1, names.get(j), text));
			}
			w.write(";\n");
		}
	}

	private void closeFiles() throws IOException {
		for (Writer w : files.values()) {
			w.close();
		}
	}
}
