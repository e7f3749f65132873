package unnamed;

/** An ExtractorInput under the name MpegAudioFrameReader uses. */
public interface TrackFactory extends ExtractorInput {
    @Override
    SampleOutput track(int id, int type);
}
