/*
 * Fits a quadratic to points by least squares and evaluates a quadratic at given x values.
 * fitCoefficients builds the 3×4 augmented normal equations. solveLinear then runs three steps in
 * order on that same matrix: pivoting rows, normalizing and eliminating, and back-substituting.
 * The returned list holds three coefficients, with index i giving the coefficient of x^i.
 */
package valdavex.co.jp.whs2.whs2_android.math;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PolyFit {


    public static List<Double> polyFit(List<Point2> points) {
        int count = points.size();
        double[] x = new double[count];
        double[] y = new double[count];
        for (int i = 0; i < count; i++) {
            x[i] = points.get(i).getX();
            y[i] = points.get(i).getY();
        }
        return fitCoefficients(x, y);
    }

    /**
     * p0 multiplies x², p1 multiplies x and p2 is the constant, which is the reverse of polyFit's
     * index order; the input x values and their order are kept.
     */
    public static List<Point2> applyQuadratic(List<Point2> xy, double p0, double p1, double p2) {
        List<Point2> results = new ArrayList<>();
        for (Point2 probe : xy) {
            double x = probe.getX();
            double y = p0 * Math.pow(x, 2) + p1 * x + p2;
            results.add(new Point2(x, y));
        }
        return results;
    }

    /**
     * Example: (0,1), (1,3), (2,7) give rows [3,3,5 | 11], [3,5,9 | 17], [5,9,17 | 31] and the
     * result [1, 1, 1], which is y = x² + x + 1.
     */
    public static List<Double> fitCoefficients(double[] x, double[] y) {
        int size = 3;
        return solveLinear(buildNormalEquations(x, y, size), size);
    }

    /**
     * Entry [r][c] sums x^(r+c), and column polyOrder sums x^r·y. Math.pow(0, 0) is 1, so x = 0
     * still counts in the constant terms.
     */
    protected static double[][] buildNormalEquations(double[] x, double[] y, int polyOrder) {
        double[][] normal = new double[polyOrder][polyOrder + 1];
        int n = x.length;

        // Coefficient part: sum of x_i^(row + col).
        for (int rowPower = 0; rowPower < polyOrder; rowPower++) {
            for (int colPower = 0; colPower < polyOrder; colPower++) {
                for (int i = 0; i < n; i++) {
                    normal[rowPower][colPower] += Math.pow(x[i], rowPower + colPower);
                }
            }
        }

        // Last (augmented) column: sum of x_i^row * y_i.
        for (int row = 0; row < polyOrder; row++) {
            for (int i = 0; i < n; i++) {
                normal[row][polyOrder] += Math.pow(x[i], row) * y[i];
            }
        }

        return normal;
    }

    /**
     * Only swaps rows: for each column in turn, it moves the row at or below the pivot with the
     * largest absolute entry into the pivot position. On ties the first row is kept, and an
     * all-zero column leaves the rows as they are.
     */
    protected static void forwardEliminate(double[][] matrix, int polyOrder) {
        int row, pivot, pivotRow, k;
        double pmax;

        // Partial pivoting: move the row with the largest pivot candidate into place.
        for (pivot = 0; pivot < polyOrder; pivot++) {
            for (pivotRow = row = pivot, pmax = 0.0; row < polyOrder; row++) {
                if (Math.abs(matrix[row][pivot]) > pmax) {
                    pmax = Math.abs(matrix[row][pivot]);
                    pivotRow = row;
                }
            }
            if (pivotRow != pivot) {
                for (k = 0; k < polyOrder + 1; k++) {
                    pmax = matrix[pivot][k];
                    matrix[pivot][k] = matrix[pivotRow][k];
                    matrix[pivotRow][k] = pmax;
                }
            }
        }
    }

    private static List<Double> solveLinear(double[][] matrix, int polyOrder) {
        forwardEliminate(matrix, polyOrder);
        normalizeAndEliminate(matrix, polyOrder);
        return extractSolution(matrix, polyOrder);
    }

    /**
     * Divides each pivot row to the right of the diagonal by the pivot, then subtracts it from the
     * rows below. A zero pivot gives Infinity or NaN, and an empty point list gives all-NaN
     * coefficients.
     */
    private static void normalizeAndEliminate(double[][] matrix, int polyOrder) {
        int row, pivot, k;
        double multiplier;
        // Normalization of diagonal
        for (pivot = 0; pivot < polyOrder; pivot++) {
            multiplier = matrix[pivot][pivot];
            for (k = pivot + 1; k < polyOrder + 1; k++) {
                matrix[pivot][k] /= multiplier;
            }
            // Elimination of other terms
            for (row = pivot + 1; row < polyOrder; row++) {
                multiplier = matrix[row][pivot];
                for (k = pivot + 1; k < polyOrder + 1; k++) {
                    matrix[row][k] -= matrix[pivot][k] * multiplier;
                }
            }
        }
    }

    /**
     * Coefficient r = matrix[r][polyOrder] − Σ matrix[r][k]·coef[k] over k > r, with no division
     * because the rows are already normalized.
     */
    private static List<Double> extractSolution(double[][] matrix, int polyOrder) {
        List<Double> coefficients = new ArrayList<>(Arrays.asList(0.0, 0.0, 0.0));
        // Back substitution.
        for (int i = polyOrder - 1, r = polyOrder - 1; i >= 0; i--, r--) {
            coefficients.set(r, matrix[i][polyOrder]);
            for (int k = polyOrder - 1; k > i; k--) {
                coefficients.set(r, coefficients.get(r) - matrix[i][k] * coefficients.get(k));
            }
        }
        return coefficients;
    }
}
