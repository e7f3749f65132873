package unnamed;

/** One request launched for a result, by the key of who launched it and its request code. */
public final class Request {
    public final String who;
    public final int requestCode;

    public Request(String who, int requestCode) {
        this.who = who;
        this.requestCode = requestCode;
    }
}
