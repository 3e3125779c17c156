/*
 * A stand-in for AMPL with IPOPT: the model and data of one problem, and its solve. Expressions
 * are parsed into functions of the variables; the optimisation is Hipparchus' SQPOptimizerS, with
 * central finite differences for the gradients and Jacobians.
 */
package ampl;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.hipparchus.linear.Array2DRowRealMatrix;
import org.hipparchus.linear.ArrayRealVector;
import org.hipparchus.linear.RealMatrix;
import org.hipparchus.linear.RealVector;
import org.hipparchus.optim.InitialGuess;
import org.hipparchus.optim.MaxIter;
import org.hipparchus.optim.OptimizationData;
import org.hipparchus.optim.nonlinear.scalar.ObjectiveFunction;
import org.hipparchus.optim.nonlinear.vector.constrained.EqualityConstraint;
import org.hipparchus.optim.nonlinear.vector.constrained.InequalityConstraint;
import org.hipparchus.optim.nonlinear.vector.constrained.LagrangeSolution;
import org.hipparchus.optim.nonlinear.vector.constrained.SQPOptimizerS;
import org.hipparchus.optim.nonlinear.vector.constrained.TwiceDifferentiableFunction;

/**
 * One problem of the stand-in for AMPL: variables, params, constraints, objective and solve.
 */
public class Solve {

	/** Relative step of the central differences */
	private static final double STEP = 1e-6;
	/**
	 * Relative tolerance within which a constraint or bound counts as met, as loose as IPOPT's
	 * constraint tolerance: the quadratic subproblems of the SQP are solved only to about 1e-5.
	 */
	private static final double TOLERANCE = 1e-4;
	private static final int MAX_ITERATIONS = 1000;
	/** Seconds a solve may take */
	private static final int TIME_LIMIT = 10;
	private static final Pattern NUMBER = Pattern.compile("(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?");
	private static final Pattern NAME = Pattern.compile("[A-Za-z_]\\w*");

	/** A function of the variables */
	private interface Expr {
		double value(double[] x);
	}

	/**
	 * A constraint: lhs compared with rhs by relation (=, <= or >=); defines is the variable that
	 * makes up the whole lhs, or -1, and uses the variables in rhs
	 */
	private record Row(String name, Expr lhs, String relation, Expr rhs, int defines, Set<Integer> uses) {
	}

	/** Every name declared so far */
	private Set<String> names = new HashSet<String>();
	/** Declared params; the value is null until data gives one */
	private Map<String, Double> params = new HashMap<String, Double>();
	private Map<String, Integer> varIndex = new HashMap<String, Integer>();
	private List<String> varNames = new ArrayList<String>();
	private List<Double> lower = new ArrayList<Double>();
	private List<Double> upper = new ArrayList<Double>();
	/** The values of the variables, 0 until a solve */
	private List<Double> values = new ArrayList<Double>();
	private List<Row> rows = new ArrayList<Row>();
	private String objectiveName;
	private Expr objective;
	private int iterations;
	/** The definitions, in the order they are computed, and the variables that none computes */
	private List<Row> order = new ArrayList<Row>();
	private int[] free = new int[0];
	/** The first constraint that the last solve did not meet, or null */
	private String unmet;

	private void declare(String name) {
		if (!names.add(name)) {
			throw new IllegalArgumentException(name + " is already defined");
		}
	}

	public void declareParam(String name) {
		declare(name);
		params.put(name, null);
	}

	public void setParam(String name, double value) {
		if (!params.containsKey(name)) {
			throw new IllegalArgumentException(name + " is not a param");
		}
		if (params.get(name) != null) {
			throw new IllegalArgumentException(name + " already has a value");
		}
		params.put(name, value);
	}

	public void declareVar(String name, double lo, double up) {
		declare(name);
		varIndex.put(name, varNames.size());
		varNames.add(name);
		lower.add(lo);
		upper.add(up);
		values.add(0.0);
	}

	public void addConstraint(String name, String lhs, String relation, String rhs) {
		Parser left = new Parser(lhs);
		Parser right = new Parser(rhs);
		Integer defines = varIndex.get(lhs.trim());
		Row row = new Row(name, left.parse(), relation, right.parse(), defines == null ? -1 : defines, right.used);
		declare(name);
		rows.add(row);
	}

	public void setObjective(String name, String text) {
		Expr expr = new Parser(text).parse();
		declare(name);
		objectiveName = name;
		objective = expr;
	}

	public List<String> getVarNames() {
		return varNames;
	}

	public double getValue(int j) {
		return values.get(j);
	}

	/**
	 * Minimise the objective subject to the constraints and bounds, from 0 moved into the bounds.
	 * A constraint "v = expression" first defines v, computed from the other variables, as AMPL's
	 * substout does; where such definitions form a cycle, one of them stays a constraint. The
	 * SQP then varies only the variables that no definition computes.
	 * @return true when the solution meets every constraint and bound
	 * @throws RuntimeException The solver failed, or a param has no value
	 */
	public boolean solve() {
		int n = varNames.size();
		Map<Integer, Row> definitions = new LinkedHashMap<Integer, Row>();
		List<Row> kept = new ArrayList<Row>();
		for (Row r : rows) {
			if (r.defines >= 0 && r.relation.equals("=") && !r.uses.contains(r.defines)
					&& !definitions.containsKey(r.defines)) {
				definitions.put(r.defines, r);
			} else {
				kept.add(r);
			}
		}
		Set<Integer> known = new HashSet<Integer>();
		for (int j = 0; j < n; j++) {
			if (!definitions.containsKey(j)) {
				known.add(j);
			}
		}
		order = new ArrayList<Row>();
		while (!definitions.isEmpty()) {
			Row next = null;
			for (Row r : definitions.values()) {
				if (next == null && known.containsAll(r.uses)) {
					next = r;
				}
			}
			if (next == null) {
				next = definitions.values().iterator().next();
				kept.add(next);
			} else {
				order.add(next);
			}
			definitions.remove(next.defines);
			known.add(next.defines);
		}
		List<Integer> freeVars = new ArrayList<Integer>();
		for (int j = 0; j < n; j++) {
			freeVars.add(j);
		}
		for (Row r : order) {
			freeVars.remove(Integer.valueOf(r.defines));
		}
		free = freeVars.stream().mapToInt(Integer::intValue).toArray();

		List<Expr> eq = new ArrayList<Expr>();
		List<Expr> iq = new ArrayList<Expr>();
		for (int j = 0; j < n; j++) {
			final int k = j;
			double lo = lower.get(j);
			double up = upper.get(j);
			if (lo > Double.NEGATIVE_INFINITY) {
				iq.add(x -> x[k] - lo);
			}
			if (up < Double.POSITIVE_INFINITY) {
				iq.add(x -> up - x[k]);
			}
		}
		for (Row r : kept) {
			if (r.relation.equals("=")) {
				eq.add(x -> r.lhs.value(x) - r.rhs.value(x));
			} else if (r.relation.equals(">=")) {
				iq.add(x -> r.lhs.value(x) - r.rhs.value(x));
			} else {
				iq.add(x -> r.rhs.value(x) - r.lhs.value(x));
			}
		}
		Expr f = objective == null ? x -> 0 : objective;
		double[] y = new double[free.length];
		for (int i = 0; i < free.length; i++) {
			y[i] = Math.min(Math.max(0, lower.get(free[i])), upper.get(free[i]));
		}
		// A param with no value fails here, before the solver starts.
		evaluate(List.of(f), y);
		evaluate(eq, y);
		evaluate(iq, y);

		iterations = 0;
		for (int j = 0; j < n; j++) {
			if (lower.get(j) > upper.get(j)) {
				unmet = "bounds of " + varNames.get(j);
				return false;
			}
		}
		if (free.length > 0) {
			int dim = free.length;
			List<OptimizationData> data = new ArrayList<OptimizationData>();
			data.add(new ObjectiveFunction(new Function(f, dim)));
			if (!eq.isEmpty()) {
				data.add(new EqualityConstraint(new ArrayRealVector(eq.size())) {
					public int dim() {
						return dim;
					}
					public RealVector value(RealVector y) {
						return new ArrayRealVector(evaluate(eq, y.toArray()));
					}
					public RealMatrix jacobian(RealVector y) {
						return Solve.this.jacobian(eq, y);
					}
				});
			}
			if (!iq.isEmpty()) {
				data.add(new InequalityConstraint(new ArrayRealVector(iq.size())) {
					public int dim() {
						return dim;
					}
					public RealVector value(RealVector y) {
						return new ArrayRealVector(evaluate(iq, y.toArray()));
					}
					public RealMatrix jacobian(RealVector y) {
						return Solve.this.jacobian(iq, y);
					}
				});
			}
			data.add(new InitialGuess(y));
			data.add(new MaxIter(MAX_ITERATIONS));
			SQPOptimizerS optimizer = new SQPOptimizerS();
			FutureTask<LagrangeSolution> task = new FutureTask<LagrangeSolution>(
					() -> optimizer.optimize(data.toArray(new OptimizationData[0])));
			// The quadratic subproblems of an infeasible problem may never converge: the thread
			// is left behind as a daemon.
			Thread thread = new Thread(task);
			thread.setDaemon(true);
			thread.start();
			try {
				y = task.get(TIME_LIMIT, TimeUnit.SECONDS).getX().toArray();
			} catch (TimeoutException e) {
				throw new IllegalStateException("no solution within " + TIME_LIMIT + " s");
			} catch (ExecutionException | InterruptedException e) {
				throw new IllegalStateException(e.getCause() == null ? e.toString() : e.getCause().getMessage());
			}
			iterations = optimizer.getIterations();
		}
		double[] x = full(y);
		for (int j = 0; j < n; j++) {
			if (!Double.isFinite(x[j])) {
				throw new IllegalStateException("no finite value for " + varNames.get(j));
			}
			values.set(j, x[j]);
		}

		unmet = null;
		for (int j = 0; j < n && unmet == null; j++) {
			if (!met(x[j], ">=", lower.get(j)) || !met(x[j], "<=", upper.get(j))) {
				unmet = "bound of " + varNames.get(j);
			}
		}
		for (Row r : rows) {
			if (unmet == null && !met(r.lhs.value(x), r.relation, r.rhs.value(x))) {
				unmet = r.name;
			}
		}
		return unmet == null;
	}

	/**
	 * All variables from the values of the free ones, the defined ones computed in order
	 */
	private double[] full(double[] y) {
		double[] x = new double[varNames.size()];
		for (int i = 0; i < free.length; i++) {
			x[free[i]] = y[i];
		}
		for (Row r : order) {
			x[r.defines] = r.rhs.value(x);
		}
		return x;
	}

	private static boolean met(double lhs, String relation, double rhs) {
		if (Double.isInfinite(rhs)) {
			return true;
		}
		double tolerance = TOLERANCE * (1 + Math.max(Math.abs(lhs), Math.abs(rhs)));
		if (relation.equals("=")) {
			return Math.abs(lhs - rhs) <= tolerance;
		}
		return relation.equals(">=") ? lhs >= rhs - tolerance : lhs <= rhs + tolerance;
	}

	/**
	 * @return One line on the outcome of the last solve
	 */
	public String report() {
		String value = objective == null ? "none"
				: objectiveName + " = " + new BigDecimal(objective.value(x())).round(new MathContext(6)).toString();
		String line = String.format("%d iterations, objective %s", iterations, value);
		return unmet == null ? line : line + ", not met: " + unmet;
	}

	private double[] x() {
		double[] x = new double[values.size()];
		for (int j = 0; j < x.length; j++) {
			x[j] = values.get(j);
		}
		return x;
	}

	private double[] evaluate(List<Expr> g, double[] y) {
		double[] x = full(y);
		double[] v = new double[g.size()];
		for (int i = 0; i < v.length; i++) {
			v[i] = g.get(i).value(x);
		}
		return v;
	}

	/**
	 * Central differences of the functions g at the point of the free variables
	 */
	private RealMatrix jacobian(List<Expr> g, RealVector point) {
		double[] x = point.toArray();
		RealMatrix m = new Array2DRowRealMatrix(g.size(), x.length);
		for (int j = 0; j < x.length; j++) {
			double keep = x[j];
			double step = STEP * Math.max(1, Math.abs(keep));
			x[j] = keep + step;
			double[] up = evaluate(g, x);
			x[j] = keep - step;
			double[] down = evaluate(g, x);
			x[j] = keep;
			for (int i = 0; i < up.length; i++) {
				m.setEntry(i, j, (up[i] - down[i]) / (2 * step));
			}
		}
		return m;
	}

	/** The objective, with differences for its derivatives */
	private class Function extends TwiceDifferentiableFunction {
		private final Expr f;
		private final int n;

		Function(Expr f, int n) {
			this.f = f;
			this.n = n;
		}

		public int dim() {
			return n;
		}

		public double value(RealVector x) {
			return f.value(full(x.toArray()));
		}

		public RealVector gradient(RealVector x) {
			return jacobian(List.of(f), x).getRowVector(0);
		}

		public RealMatrix hessian(RealVector x) {
			RealMatrix h = new Array2DRowRealMatrix(n, n);
			for (int j = 0; j < n; j++) {
				double step = 1e-4 * Math.max(1, Math.abs(x.getEntry(j)));
				RealVector up = x.copy();
				up.addToEntry(j, step);
				RealVector down = x.copy();
				down.addToEntry(j, -step);
				h.setColumnVector(j, gradient(up).subtract(gradient(down)).mapDivide(2 * step));
			}
			return h;
		}
	}

	/** Parses an expression of numbers, names, + - * / ^, unary minus and parentheses */
	private class Parser {
		private final String text;
		private int pos = 0;
		/** The variables that the expression names */
		private Set<Integer> used = new HashSet<Integer>();

		Parser(String text) {
			this.text = text;
		}

		Expr parse() {
			Expr e = sum();
			if (more()) {
				throw new IllegalArgumentException("syntax error at " + text.substring(pos).trim());
			}
			return e;
		}

		private boolean more() {
			while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
				pos++;
			}
			return pos < text.length();
		}

		private boolean eat(char c) {
			if (more() && text.charAt(pos) == c) {
				pos++;
				return true;
			}
			return false;
		}

		private Expr sum() {
			Expr e = product();
			while (true) {
				Expr a = e;
				if (eat('+')) {
					Expr b = product();
					e = x -> a.value(x) + b.value(x);
				} else if (eat('-')) {
					Expr b = product();
					e = x -> a.value(x) - b.value(x);
				} else {
					return e;
				}
			}
		}

		private Expr product() {
			Expr e = unary();
			while (true) {
				Expr a = e;
				if (eat('*')) {
					Expr b = unary();
					e = x -> a.value(x) * b.value(x);
				} else if (eat('/')) {
					Expr b = unary();
					e = x -> a.value(x) / b.value(x);
				} else {
					return e;
				}
			}
		}

		private Expr unary() {
			if (eat('-')) {
				Expr a = unary();
				return x -> -a.value(x);
			}
			if (eat('+')) {
				return unary();
			}
			Expr base = primary();
			if (eat('^')) {
				Expr exponent = unary();
				return x -> Math.pow(base.value(x), exponent.value(x));
			}
			return base;
		}

		private Expr primary() {
			if (eat('(')) {
				Expr e = sum();
				if (!eat(')')) {
					throw new IllegalArgumentException("missing )");
				}
				return e;
			}
			if (!more()) {
				throw new IllegalArgumentException("expression ends early");
			}
			Matcher m = NUMBER.matcher(text).region(pos, text.length());
			if (m.lookingAt()) {
				pos = m.end();
				double v = Double.parseDouble(m.group());
				return x -> v;
			}
			m = NAME.matcher(text).region(pos, text.length());
			if (!m.lookingAt()) {
				throw new IllegalArgumentException("syntax error at " + text.substring(pos).trim());
			}
			pos = m.end();
			String name = m.group();
			Integer j = varIndex.get(name);
			if (j != null) {
				used.add(j);
				return x -> x[j];
			}
			if (!params.containsKey(name)) {
				throw new IllegalArgumentException(name + " is not defined");
			}
			return x -> {
				Double v = params.get(name);
				if (v == null) {
					throw new IllegalStateException("param " + name + " has no value");
				}
				return v;
			};
		}
	}
}
