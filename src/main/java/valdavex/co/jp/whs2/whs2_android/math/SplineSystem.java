/*
 * Four equal-length arrays for a tridiagonal system, which CubicSpline edits in place through the
 * getters. After back-substitution, the same slots hold each segment's cubic, quadratic, linear
 * and constant terms. The setters replace the array reference without copying it.
 */
package valdavex.co.jp.whs2.whs2_android.math;

class SplineSystem {
    private double[] subDiag;
    private double[] diag;
    private double[] superDiag;
    private double[] rhs;

    public SplineSystem(int size) {
        subDiag = new double[size];
        diag = new double[size];
        superDiag = new double[size];
        rhs = new double[size];
    }

    public void setDiag(double[] diag) {
        this.diag = diag;
    }

    public double[] getSubDiag() {
        return subDiag;
    }

    public void setRhs(double[] rhs) {
        this.rhs = rhs;
    }

    public double[] getDiag() {
        return diag;
    }

    public double[] getSuperDiag() {
        return superDiag;
    }

    public double[] getRhs() {
        return rhs;
    }
}
