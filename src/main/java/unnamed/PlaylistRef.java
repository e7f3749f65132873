package unnamed;

/** The source a PlaylistKey's data is read from (coil ImageSource); it compares by identity. */
public class PlaylistRef {
}
