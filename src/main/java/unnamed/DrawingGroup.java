/*
 * Drawing node that groups child nodes under one transform. draw builds a combined matrix once,
 * then passes it, with the same context, alpha and canvas, to each child in list order, so later
 * children paint over earlier ones.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;

import java.util.ArrayList;

public final class DrawingGroup extends DrawingNode {
    public final ArrayList children;
    public final Matrix matrix;

    public DrawingGroup(final ArrayList children, final Matrix matrix) {
        super();
        this.children = children;
        this.matrix = matrix;
    }

    @Override
    public final void draw(final Matrix matrix, DrawingContext context, int alpha, Canvas canvas) {
        ArrayList children = this.children;
        int size = children.size();
        int index = 0;
        // children are drawn with the parent's matrix followed by the group's own
        Matrix combined = new Matrix(matrix);
        // Copying the parent's matrix leaves the caller's matrix unchanged. preConcat applies the
        // group's matrix to points first: with a group scale of 2 and a parent translate of
        // (10,0), the point (1,1) ends at (12,2).
        combined.preConcat(this.matrix);
        while (index < size) {
            // Each child must be a DrawingNode, or the cast below throws ClassCastException.
            Object child = children.get(index);
            index++;
            ((DrawingNode) child).draw(combined, context, alpha, canvas);
        }
    }
}
