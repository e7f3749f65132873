package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;

/** A node of a drawing tree, drawn with a matrix, a context and an alpha onto a canvas. */
public abstract class DrawingNode {
    public abstract void draw(Matrix matrix, DrawingContext context, int alpha, Canvas canvas);
}
