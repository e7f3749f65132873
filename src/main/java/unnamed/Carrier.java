package unnamed;

/** The connection an exchange is carried on (OkHttp's RealConnection in 4.12); no caller reads a member of it. */
public interface Carrier {
}
