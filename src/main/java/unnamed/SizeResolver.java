package unnamed;

/** What an ImageRequestConfig asks for the size to use; no caller reads a member of it yet. */
public interface SizeResolver {
}
