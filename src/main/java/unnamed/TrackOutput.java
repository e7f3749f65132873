package unnamed;

/** Receives a track's format, sample data and sample metadata (media3 TrackOutput). */
public interface TrackOutput {
    void format(FormatHolder format);

    void sampleData(int length, ParsableBytes data);

    void sampleMetadata(long timeUs, int flags, int size, int offset, androidx.media3.extractor.TrackOutput.CryptoData cryptoData);
}
