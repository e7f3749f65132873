/*
 * Wraps media3's TrackIdGenerator and copies its current track id and format id into public fields
 * after each new id, so callers read them as plain fields.
 */
package unnamed;

import androidx.media3.extractor.ts.TsPayloadReader;

/** media3's TsPayloadReader.TrackIdGenerator, with the current ids as fields. */
public final class TrackPayload {
    private final TsPayloadReader.TrackIdGenerator generator;
    /**
     * Stays empty, and trackId stays zero, until generateNewId first runs.
     */
    public String formatId = "";
    public int trackId;

    public TrackPayload(int programNumber, int firstTrackId, int trackIdIncrement) {
        this.generator = new TsPayloadReader.TrackIdGenerator(programNumber, firstTrackId, trackIdIncrement);
    }

    public void generateNewId() {
        generator.generateNewId();
        // Read only after the generator advances, so both fields describe the same new id.
        trackId = generator.getTrackId();
        formatId = generator.getFormatId();
    }

    /** Throws IllegalStateException before the first generateNewId. */
    public void checkInitialized() {
        generator.getTrackId();
    }

    public void initialize() {
        generateNewId();
    }

    public void nextId() {
        checkInitialized();
    }
}
