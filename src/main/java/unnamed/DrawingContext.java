package unnamed;

/** What a drawing tree passes down to every node it draws; DrawingGroup reads nothing of it. */
public class DrawingContext {
}
