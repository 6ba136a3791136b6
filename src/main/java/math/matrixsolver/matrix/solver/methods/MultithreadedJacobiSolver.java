/*
 * Runs Jacobi passes in parallel, with one worker thread per root. Each worker recomputes its root
 * from a shared snapshot of the previous round, then meets the calling thread at a cyclic barrier.
 * Once all have arrived, the barrier action tests convergence and takes the new snapshot before
 * anyone is released. The calling thread logs each round and stops the workers on convergence,
 * past the iteration limit, or after a division by zero, which it then rethrows.
 */
package math.matrixsolver.matrix.solver.methods;

import android.content.Context;
import android.content.res.Resources;

import com.github.kiprobinson.bigfraction.BigFraction;

import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;

import math.matrixsolver.R;
import math.matrixsolver.matrix.TeXConverter;
import math.matrixsolver.matrix.solver.IterationSolver;

/**
 * Runs one thread per root. Each thread computes its root from the previous round's roots, then all
 * of them meet the calling thread at a barrier.
 */
public class MultithreadedJacobiSolver extends IterationSolver {
    private CyclicBarrier barrier;
    private volatile BigFraction[] roots;
    private volatile ArithmeticException failure;
    public BigFraction[] getSourceRoots() {
        return sourceRoots;
    }

    private BigFraction[] sourceRoots;

    public MultithreadedJacobiSolver(Context context) {
        super(context);
    }

    @Override
    public synchronized BigFraction[] doIterations(BigFraction[][] matrix, BigFraction[] roots, BigFraction precision, int maxIteration) {
        Resources resources = context.getResources();
        sourceRoots = roots;
        this.roots = roots.clone();
        failure = null;
        // A one-element array so the barrier lambda can set it.
        boolean[] rootsAreNotPrecise = {true};
        int iteration = 0;
        int threadsCount = this.roots.length;
        IterationThread[] threads = new IterationThread[threadsCount];
        // The parties are the workers plus the calling thread; the matrix needs one row per root,
        // one for each worker.
        barrier = new CyclicBarrier(threadsCount + 1, () -> {
            for (int i = 0; i < matrix.length; i++) {
                rootsAreNotPrecise[0] = false;
                if (this.roots[i].subtract(getSourceRoots()[i]).abs().compareTo(precision) > 0) {
                    rootsAreNotPrecise[0] = true;
                    break;
                }
            }
            // Workers read this snapshot in the next round, so it must be taken before the barrier
            // releases them.
            sourceRoots = this.roots.clone();
        });
        for (int i = 0; i < threadsCount; i++) {
            threads[i] = new IterationThread(matrix[i], i);
            threads[i].start();
        }
        while (true) {
            try {
                barrier.await();
            } catch (BrokenBarrierException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The flag and failure were set by the barrier action or the workers before release,
            // so they are current here.
            if (!rootsAreNotPrecise[0] || iteration > maxIteration || failure != null) {
                break;
            }
            sb.append(resources.getString(R.string.solvingsteps_iteration)).append(" №").append(++iteration).append(":").append("<br>");
            sb.append(resources.getString(R.string.solvingsteps_roots_closer)).append(TeXConverter.arrayToTex(getSourceRoots())).append("<br>");
        }
        for (IterationThread thread : threads) {
            thread.cancel();
            // Interrupting breaks a worker out of its barrier wait and breaks the barrier for the
            // rest; the catches let each reach the cancelled check and end, so join returns.
            thread.interrupt();
            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Reset so the barrier left broken by the interrupts does not stay broken.
        barrier.reset();
        if (failure != null) throw failure;
        // The roots checked in the last round; workers may have begun the next one.
        return getSourceRoots();
    }

    class IterationThread extends Thread {
        private volatile boolean cancelled;

        /**
         * row is this worker's matrix row; offset is both its root index and its diagonal column.
         */
        private BigFraction[] row;
        private int offset;
        private BigFraction root;

        IterationThread(BigFraction[] row, int offset) {
            this.row = row;
            this.offset = offset;
        }

        @Override
        public void run() {
            super.run();
            while (!isCancelled()) {
                root = new BigFraction(row[row.length - 1]);
                for (int j = 0; j < row.length - 1; j++) {
                    if (offset != j) {
                        root = root.subtract(getSourceRoots()[j].multiply(row[j]));
                    }
                }
                // A zero diagonal entry fails here; the thread still meets the barrier, and the
                // calling thread stops and throws.
                try {
                    root = root.divide(row[offset]);
                } catch (ArithmeticException e) {
                    failure = e;
                }
                roots[offset] = root;
                try {
                    barrier.await();
                } catch (BrokenBarrierException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        public void cancel() {
            cancelled = true;
        }

        public boolean isCancelled() {
            return cancelled;
        }
    }
}
