package unnamed;

/**
 * Initializing this class or any subclass runs ensureInitialized once per class loader.
 */
public abstract class StaticInitHolder {
    public static final int INITIAL_FLAG;

    // Not a compile-time constant, so reading it runs this initializer.
    static {
        INITIAL_FLAG = 0;
        // OneTimeInit: AppInit in the other files is the window-insets source, another class.
        OneTimeInit.current.ensureInitialized();
    }
}
