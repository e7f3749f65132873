package unnamed;

/** A TrackOutput under the name MpegAudioFrameReader uses. */
public interface SampleOutput extends TrackOutput {
}
