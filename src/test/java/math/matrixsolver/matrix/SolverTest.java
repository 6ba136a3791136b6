package math.matrixsolver.matrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.github.kiprobinson.bigfraction.BigFraction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import math.matrixsolver.R;
import math.matrixsolver.matrix.solver.IterationSolver;
import math.matrixsolver.matrix.solver.SolveThread;
import math.matrixsolver.matrix.solver.Solver;
import math.matrixsolver.matrix.solver.SolvingIsRight;
import math.matrixsolver.matrix.solver.methods.GaussSeidelSolver;
import math.matrixsolver.matrix.solver.methods.GaussSolver;
import math.matrixsolver.matrix.solver.methods.JacobiSolver;
import math.matrixsolver.matrix.solver.methods.MultithreadedJacobiSolver;

/** The solvers and the solution check, through their public calls. */
@RunWith(RobolectricTestRunner.class)
public class SolverTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Rows as space-separated fractions, the last one the free term. */
    public static Matrix matrix(String... rows) {
        BigFraction[][] m = new BigFraction[rows.length][];
        for (int i = 0; i < rows.length; i++) {
            String[] cells = rows[i].split(" ");
            m[i] = new BigFraction[cells.length];
            for (int j = 0; j < cells.length; j++)
                m[i][j] = new BigFraction(cells[j]);
        }
        return new Matrix(m);
    }

    static BigFraction f(String s) {
        return new BigFraction(s);
    }

    @Test
    public void gaussSolvesExactlyAndWritesSteps() throws Exception {
        GaussSolver solver = new GaussSolver(context);
        BigFraction[] roots = solver.solveMatrix(matrix("2 1 5", "1 -1 1/2"));
        assertEquals(f("11/6"), roots[0]);
        assertEquals(f("4/3"), roots[1]);
        assertTrue(solver.getSolvingLog().contains(context.getString(R.string.solvingsteps_gauss_title)));
        assertTrue(solver.getSolvingLog().contains("x_1=1\\frac{5}{6}"));
    }

    @Test
    public void gaussErrorPaths() throws Exception {
        GaussSolver solver = new GaussSolver(context);
        try {
            solver.solveMatrix(matrix("1 1 2", "2 2 4"));
            fail("infinite roots expected");
        } catch (Solver.InfinityRootsException expected) {
        }
        try {
            solver.solveMatrix(matrix("1 1 2", "2 2 5"));
            fail("no roots expected");
        } catch (Solver.NoRootsException expected) {
        }
        try {
            solver.solveMatrix(matrix("0 1 1", "1 0 1"));
            fail("zero pivot expected");
        } catch (ArithmeticException expected) {
        }
    }

    private static <T extends IterationSolver> T setup(T solver, int maxIterations) {
        solver.setSourceRoot(BigFraction.ZERO);
        solver.setIterationPrecision(f("1/1000000"));
        solver.setMaxIterations(maxIterations);
        return solver;
    }

    private static void assertClose(String expected, BigFraction actual) {
        assertTrue(actual + " is not close to " + expected,
                actual.subtract(f(expected)).abs().compareTo(f("1/100000")) < 0);
    }

    /**
     * x + 5y = 7, 4x + y = 6 diverges as given: the rows must be swapped first. Once swapped,
     * -5x + y = -4, 3x - 10y = -7 is dominant by absolute values and must be left as it is.
     */
    @Test
    public void iterationSolversReorderRowsAndConverge() throws Exception {
        IterationSolver[] solvers = {
                new GaussSeidelSolver(context), new JacobiSolver(context), new MultithreadedJacobiSolver(context)};
        for (IterationSolver solver : solvers) {
            BigFraction[] roots = setup(solver, 100).solveMatrix(matrix("1 5 7", "4 1 6"));
            assertClose("23/19", roots[0]);
            assertClose("22/19", roots[1]);
            assertTrue(solver.getSolvingLog().contains(context.getString(R.string.solvingsteps_converted_matrix)));
            roots = setup(solver, 100).solveMatrix(matrix("3 -10 -7", "-5 1 -4"));
            assertClose("1", roots[0]);
            assertClose("1", roots[1]);
        }
    }

    /** With no receiver registered, a system without a single solution ends quietly. */
    @Test
    public void solveThreadWithoutCallback() {
        new SolveThread(context, matrix("1 1 2", "2 2 4"), new GaussSolver(context), context.getResources()).run();
    }

    /** 0x + y = 1 keeps its zero on the diagonal: the threaded solver fails as the others do. */
    @Test(timeout = 20000)
    public void threadedJacobiFailsOnAZeroDiagonal() {
        try {
            setup(new MultithreadedJacobiSolver(context), 100).solveMatrix(matrix("0 1 1", "1 1 2"));
            fail("division by zero expected");
        } catch (ArithmeticException expected) {
        }
    }

    /**
     * Each pass reads only the last pass's roots, and the roots returned are the last ones checked:
     * from 0, the passes give (3/2, 7/5), (23/20, 11/10), then (49/40, 117/100), where a limit of 1
     * stops. Every root is held to the precision, not only the first, which settles at once.
     */
    @Test
    public void threadedJacobiPassesAreWholeAndChecked() {
        MultithreadedJacobiSolver solver = setup(new MultithreadedJacobiSolver(context), 1);
        BigFraction[] roots = solver.solveMatrix(matrix("4 1 6", "1 5 7"));
        assertTrue(solver.getSolvingLog().contains(TeXConverter.arrayToTex(new BigFraction[]{f("3/2"), f("7/5")})));
        assertEquals(f("49/40"), roots[0]);
        assertEquals(f("117/100"), roots[1]);
        roots = setup(solver, 100).solveMatrix(matrix("1 0 0 0", "0 4 1 5", "0 1 5 6"));
        assertClose("1", roots[1]);
        assertClose("1", roots[2]);
    }

    @Test
    public void gaussSeidelStopsAtTheIterationLimit() throws Exception {
        GaussSeidelSolver solver = setup(new GaussSeidelSolver(context), 2);
        BigFraction[] roots = solver.solveMatrix(matrix("4 1 6", "1 5 7"));
        assertTrue(solver.getSolvingLog().endsWith(context.getString(R.string.stop_because_higher)));
        assertFalse(roots[0].equals(f("23/19")));
        assertEquals(2, solver.getSolvingLog().split(context.getString(R.string.solvingsteps_roots_closer)).length - 1);
    }

    @Test
    public void solvingIsRightHoldsTheErrorToItsLimit() {
        Matrix m = matrix("1 0 4", "0 1 6");
        BigFraction[] exact = {f("4"), f("6")};
        BigFraction[] off = {f("4"), f("599/100")};
        // An explicit limit is inclusive.
        assertTrue(SolvingIsRight.checkIfSolvingIsRight(m, off, f("1/100"), null).isSolvingRight());
        assertFalse(SolvingIsRight.checkIfSolvingIsRight(m, off, f("1/101"), null).isSolvingRight());
        assertEquals(f("1/100"), SolvingIsRight.checkIfSolvingIsRight(m, off, f("1/101"), null).getCurrentCalculatingError());
        // Without one, the limit is the sum of free terms divided by precision: 10/1000.
        assertTrue(SolvingIsRight.checkIfSolvingIsRight(m, off, null, f("1000")).isSolvingRight());
        assertFalse(SolvingIsRight.checkIfSolvingIsRight(m, off, null, f("1001")).isSolvingRight());
        assertEquals(BigFraction.ZERO, SolvingIsRight.checkIfSolvingIsRight(m, exact, null, f("10")).getCurrentCalculatingError());
        // Free terms and residuals count by their absolute values: x + y = -2, x - y = 0 is
        // right for (-1, -1); x + y = 2, x - y = 0 is wrong for (1, 0), residuals +1 and -1.
        assertTrue(SolvingIsRight.checkIfSolvingIsRight(matrix("1 1 -2", "1 -1 0"), new BigFraction[]{f("-1"), f("-1")}, null, f("10")).isSolvingRight());
        SolvingIsRight wrong = SolvingIsRight.checkIfSolvingIsRight(matrix("1 1 2", "1 -1 0"), new BigFraction[]{f("1"), f("0")}, null, f("10"));
        assertFalse(wrong.isSolvingRight());
        assertEquals(f("2"), wrong.getCurrentCalculatingError());
    }

    /** One Jacobi pass from 0 reads only the previous pass's roots, unlike Gauss-Seidel. */
    @Test
    public void jacobiPassUsesThePreviousRoots() {
        BigFraction[] roots = setup(new JacobiSolver(context), 1).solveMatrix(matrix("4 1 6", "1 5 7"));
        assertEquals(f("3/2"), roots[0]);
        assertEquals(f("7/5"), roots[1]);
    }
}
