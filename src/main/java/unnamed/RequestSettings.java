package unnamed;

/**
 * The settings an ImageRequestConfig is built with (not the app's Settings, a different name in
 * other files); no caller reads a member of it yet.
 */
public class RequestSettings {
}
