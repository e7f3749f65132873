/*
 * Writes one preference value as a Kotlin suspend lambda over a Preferences receiver.
 * invoke(prefs, continuation) always builds a fresh copy through create, binds prefs as its
 * receiver and runs its invokeSuspend at once with Unit, then returns Unit. caseIndex picks the
 * preference key and any mapping of the value, and argument supplies the value. Indexes 0 to 27
 * have their own branches; every other index reaches the default, which writes SELECTED_SERVER.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Objects;

/**
 * Suspend lambda that writes one preference value; the case index picks the key.
 */
public final class SelectActionLambda extends SuspendLambdaBase implements Function2<Object, Object, Object> {
    /**
     * Most cases store it as is; cases 0 and 3 reduce it to one of two fixed strings, cases 6 to 8
     * and 10 to 12 pass it through a ModeValues mapper, and case 13 uses it as the map key to
     * remove.
     */
    public final String argument;
    /**
     * create copies 0 to 27 unchanged and turns any other value into 28.
     */
    public final int caseIndex;
    /**
     * Set by create to the first argument of invoke; invokeSuspend casts it to Preferences.
     */
    public Object receiver;

    public SelectActionLambda(int caseIndex, Continuation continuation, String argument) {
        // Arity 2 matches Function2: the Preferences receiver plus the continuation.
        super(2, continuation);
        this.caseIndex = caseIndex;
        this.argument = argument;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Every branch does the same thing: the copy's invokeSuspend result is dropped and Unit is
        // returned.
        Unit unit = Unit.INSTANCE;
        // A first argument that is not a Preferences throws ClassCastException here, before
        // anything is written.
        Preferences prefs = (Preferences) obj;
        Continuation cc = (Continuation) obj2;
        switch (caseIndex) {
            case 0: ((SelectActionLambda) create(cc, prefs)).invokeSuspend(unit); return unit;
            case 1: ((SelectActionLambda) create(cc, prefs)).invokeSuspend(unit); return unit;
            case 2: ((SelectActionLambda) create(cc, prefs)).invokeSuspend(unit); return unit;
            case 3: ((SelectActionLambda) create(cc, prefs)).invokeSuspend(unit); return unit;
            case 4: ((SelectActionLambda) create(cc, prefs)).invokeSuspend(unit); return unit;
            case 5: ((SelectActionLambda) create(cc, prefs)).invokeSuspend(unit); return unit;
            case 6: ((SelectActionLambda) create(cc, prefs)).invokeSuspend(unit); return unit;
            case 7: ((SelectActionLambda) create(cc, prefs)).invokeSuspend(unit); return unit;
            case 8: ((SelectActionLambda) create(cc, prefs)).invokeSuspend(unit); return unit;
            case 9: ((SelectActionLambda) create(cc, prefs)).invokeSuspend(unit); return unit;
            case 10: ((SelectActionLambda) create(cc, prefs)).invokeSuspend(unit); return unit;
            case 11: ((SelectActionLambda) create(cc, prefs)).invokeSuspend(unit); return unit;
            case 12: ((SelectActionLambda) create(cc, prefs)).invokeSuspend(unit); return unit;
            case 13: ((SelectActionLambda) create(cc, prefs)).invokeSuspend(unit); return unit;
            case 14: ((SelectActionLambda) create(cc, prefs)).invokeSuspend(unit); return unit;
            case 15: ((SelectActionLambda) create(cc, prefs)).invokeSuspend(unit); return unit;
            case 16: ((SelectActionLambda) create(cc, prefs)).invokeSuspend(unit); return unit;
            case 17: ((SelectActionLambda) create(cc, prefs)).invokeSuspend(unit); return unit;
            case 18: ((SelectActionLambda) create(cc, prefs)).invokeSuspend(unit); return unit;
            case 19: ((SelectActionLambda) create(cc, prefs)).invokeSuspend(unit); return unit;
            case 20: ((SelectActionLambda) create(cc, prefs)).invokeSuspend(unit); return unit;
            case 21: ((SelectActionLambda) create(cc, prefs)).invokeSuspend(unit); return unit;
            case 22: ((SelectActionLambda) create(cc, prefs)).invokeSuspend(unit); return unit;
            case 23: ((SelectActionLambda) create(cc, prefs)).invokeSuspend(unit); return unit;
            case 24: ((SelectActionLambda) create(cc, prefs)).invokeSuspend(unit); return unit;
            case 25: ((SelectActionLambda) create(cc, prefs)).invokeSuspend(unit); return unit;
            case 26: ((SelectActionLambda) create(cc, prefs)).invokeSuspend(unit); return unit;
            case 27: ((SelectActionLambda) create(cc, prefs)).invokeSuspend(unit); return unit;
            default: ((SelectActionLambda) create(cc, prefs)).invokeSuspend(unit); return unit;
        }
    }

    @Override
    public final Continuation create(Continuation cc, Object obj) {
        switch (caseIndex) {
            case 0: { SelectActionLambda l = new SelectActionLambda(0, cc, argument); l.receiver = obj; return l; }
            case 1: { SelectActionLambda l = new SelectActionLambda(1, cc, argument); l.receiver = obj; return l; }
            case 2: { SelectActionLambda l = new SelectActionLambda(2, cc, argument); l.receiver = obj; return l; }
            case 3: { SelectActionLambda l = new SelectActionLambda(3, cc, argument); l.receiver = obj; return l; }
            case 4: { SelectActionLambda l = new SelectActionLambda(4, cc, argument); l.receiver = obj; return l; }
            case 5: { SelectActionLambda l = new SelectActionLambda(5, cc, argument); l.receiver = obj; return l; }
            case 6: { SelectActionLambda l = new SelectActionLambda(6, cc, argument); l.receiver = obj; return l; }
            case 7: { SelectActionLambda l = new SelectActionLambda(7, cc, argument); l.receiver = obj; return l; }
            case 8: { SelectActionLambda l = new SelectActionLambda(8, cc, argument); l.receiver = obj; return l; }
            case 9: { SelectActionLambda l = new SelectActionLambda(9, cc, argument); l.receiver = obj; return l; }
            case 10: { SelectActionLambda l = new SelectActionLambda(10, cc, argument); l.receiver = obj; return l; }
            case 11: { SelectActionLambda l = new SelectActionLambda(11, cc, argument); l.receiver = obj; return l; }
            case 12: { SelectActionLambda l = new SelectActionLambda(12, cc, argument); l.receiver = obj; return l; }
            case 13: { SelectActionLambda l = new SelectActionLambda(13, cc, argument); l.receiver = obj; return l; }
            case 14: { SelectActionLambda l = new SelectActionLambda(14, cc, argument); l.receiver = obj; return l; }
            case 15: { SelectActionLambda l = new SelectActionLambda(15, cc, argument); l.receiver = obj; return l; }
            case 16: { SelectActionLambda l = new SelectActionLambda(16, cc, argument); l.receiver = obj; return l; }
            case 17: { SelectActionLambda l = new SelectActionLambda(17, cc, argument); l.receiver = obj; return l; }
            case 18: { SelectActionLambda l = new SelectActionLambda(18, cc, argument); l.receiver = obj; return l; }
            case 19: { SelectActionLambda l = new SelectActionLambda(19, cc, argument); l.receiver = obj; return l; }
            case 20: { SelectActionLambda l = new SelectActionLambda(20, cc, argument); l.receiver = obj; return l; }
            case 21: { SelectActionLambda l = new SelectActionLambda(21, cc, argument); l.receiver = obj; return l; }
            case 22: { SelectActionLambda l = new SelectActionLambda(22, cc, argument); l.receiver = obj; return l; }
            case 23: { SelectActionLambda l = new SelectActionLambda(23, cc, argument); l.receiver = obj; return l; }
            case 24: { SelectActionLambda l = new SelectActionLambda(24, cc, argument); l.receiver = obj; return l; }
            case 25: { SelectActionLambda l = new SelectActionLambda(25, cc, argument); l.receiver = obj; return l; }
            case 26: { SelectActionLambda l = new SelectActionLambda(26, cc, argument); l.receiver = obj; return l; }
            case 27: { SelectActionLambda l = new SelectActionLambda(27, cc, argument); l.receiver = obj; return l; }
            // Out-of-range indexes are normalized to 28; for example 35 and -1 both become 28,
            // which still reaches the default branch of invokeSuspend.
            default: { SelectActionLambda l = new SelectActionLambda(28, cc, argument); l.receiver = obj; return l; }
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Unit unit = Unit.INSTANCE;
        Preferences prefs = (Preferences) receiver;
        String v = argument;

        // No branch suspends; each checks the resume value with ResultUtils.throwOnFailure, makes
        // one write (or, in case 13, a write or a removal) and returns Unit.
        switch (caseIndex) {
            case 0: {
                ResultUtils.throwOnFailure(result);
                // Case-sensitive: only exactly "calendar" is stored as "calendar", while
                // "Calendar", "" or null store "navigation".
                String mode = Objects.equals(v, "calendar") ? "calendar" : "navigation";
                prefs.put(ServerChoiceKeys.VIEW_MODE, mode);
                return unit;
            }
            case 1: {
                ResultUtils.throwOnFailure(result);
                PreferenceKey key = ServerChoiceKeys.SERVER_NAME;
                prefs.put(key, v);
                return unit;
            }
            case 2: {
                ResultUtils.throwOnFailure(result);
                PreferenceKey key = ServerChoiceKeys.SERVER_ID;
                prefs.put(key, v);
                return unit;
            }
            case 3: {
                ResultUtils.throwOnFailure(result);
                // The EPG source and the playlist/EPG address keys are in EpgSettings.
                PreferenceKey key = EpgSettings.SOURCE_MODE;
                // The same two-way rule: only exactly "local" stays "local", and null or any other
                // text becomes "server".
                String mode = Objects.equals(v, "local") ? "local" : "server";
                prefs.put(key, mode);
                return unit;
            }
            case 4: {
                ResultUtils.throwOnFailure(result);
                PreferenceKey key = EpgSettings.ENDPOINT_URL;
                prefs.put(key, v);
                return unit;
            }
            case 5: {
                ResultUtils.throwOnFailure(result);
                PreferenceKey key = EpgSettings.ENDPOINT_LABEL;
                prefs.put(EpgSettings.PLAYLIST_URL, v);
                return unit;
            }
            case 6: {
                ResultUtils.throwOnFailure(result);
                PreferenceKey key = PlayerModeKeys.PLAYBACK_MODE;
                // The ModeValues mappers turn the raw string into the stored form of each mode key.
                prefs.put(key, ModeValues.toPlaybackMode(v));
                return unit;
            }
            case 7: {
                ResultUtils.throwOnFailure(result);
                PreferenceKey key = PlayerModeKeys.SCALE_MODE;
                prefs.put(key, ModeValues.toScaleMode(v));
                return unit;
            }
            case 8: {
                ResultUtils.throwOnFailure(result);
                PreferenceKey key = PlayerModeKeys.AUDIO_MODE;
                prefs.put(key, ModeValues.toAudioMode(v));
                return unit;
            }
            case 9: {
                ResultUtils.throwOnFailure(result);
                Set knownValues = PlayerModeKeys.KNOWN_VALUES;
                // Unlike the mode cases around it, v is stored here without a ModeValues mapping.
                prefs.put(PlayerModeKeys.LAST_SELECTION, v);
                return unit;
            }
            case 10: {
                ResultUtils.throwOnFailure(result);
                PreferenceKey key = PlayerModeKeys.THEME_MODE;
                prefs.put(key, ModeValues.toThemeMode(v));
                return unit;
            }
            case 11: {
                ResultUtils.throwOnFailure(result);
                PreferenceKey key = PlayerModeKeys.DECODER_MODE;
                prefs.put(key, ModeValues.toDecoderMode(v));
                return unit;
            }
            case 12: {
                ResultUtils.throwOnFailure(result);
                PreferenceKey key = PlayerModeKeys.SORT_MODE;
                prefs.put(key, ModeValues.toSortMode(v));
                return unit;
            }
            case 13: {
                ResultUtils.throwOnFailure(result);
                PreferenceKey key = AppPreferences.KEY_RECORDING_CHANNEL_ORDERS;
                // The stored value is cast to String and parsed as a JSON map.
                Map old = JsonMaps.parse((String) prefs.get(key));
                // Copied into a fresh LinkedHashMap, so the removal changes this copy while the
                // parsed map's iteration order is kept for encoding.
                LinkedHashMap updated = new LinkedHashMap<>(old);
                // Removing a key that is not there leaves the map as it was, but it is still
                // encoded and written back.
                updated.remove(v);
                String json = JsonMaps.encode(updated);
                // drop the key once nothing is left in the map
                if (StringUtils.isBlank(json)) {
                    prefs.remove(key);
                } else {
                    prefs.putString(key, json);
                }
                return unit;
            }
            case 14: {
                ResultUtils.throwOnFailure(result);
                PreferenceKey key = AppPreferences.KEY_LAST_BACKEND_PLAYLIST_ID;
                prefs.put(key, v);
                return unit;
            }
            case 15: {
                ResultUtils.throwOnFailure(result);
                PreferenceKey key = ConfigKeys.ROOT_KEY;
                prefs.put(ConfigKeys.CHANNEL_FILTER, v);
                return unit;
            }
            case 16: {
                ResultUtils.throwOnFailure(result);
                PreferenceKey key = ConfigKeys.ROOT_KEY;
                prefs.put(ConfigKeys.GROUP_FILTER, v);
                return unit;
            }
            case 17: {
                ResultUtils.throwOnFailure(result);
                PreferenceKey key = ConfigKeys.ROOT_KEY;
                prefs.put(ConfigKeys.SEARCH_QUERY, v);
                return unit;
            }
            case 18: {
                ResultUtils.throwOnFailure(result);
                PreferenceKey key = ConfigKeys.ROOT_KEY;
                prefs.put(ConfigKeys.SELECTED_GROUP, v);
                return unit;
            }
            case 19: {
                ResultUtils.throwOnFailure(result);
                PreferenceKey key = ConfigKeys.ROOT_KEY;
                prefs.put(ConfigKeys.SELECTED_CHANNEL, v);
                return unit;
            }
            case 20: {
                ResultUtils.throwOnFailure(result);
                prefs.put(ConfigKeys.SELECTED_CATEGORY, v);
                return unit;
            }
            case 21: {
                ResultUtils.throwOnFailure(result);
                PreferenceKey key = ConfigKeys.ROOT_KEY;
                prefs.put(ConfigKeys.SELECTED_LANGUAGE, v);
                return unit;
            }
            case 22: {
                ResultUtils.throwOnFailure(result);
                PreferenceKey key = ConfigKeys.ROOT_KEY;
                prefs.put(ConfigKeys.SELECTED_COUNTRY, v);
                return unit;
            }
            case 23: {
                ResultUtils.throwOnFailure(result);
                PreferenceKey key = ConfigKeys.ROOT_KEY;
                prefs.put(ConfigKeys.SELECTED_QUALITY, v);
                return unit;
            }
            case 24: {
                ResultUtils.throwOnFailure(result);
                PreferenceKey key = ConfigKeys.ROOT_KEY;
                prefs.put(ConfigKeys.SELECTED_SOURCE, v);
                return unit;
            }
            case 25: {
                ResultUtils.throwOnFailure(result);
                PreferenceKey key = ConfigKeys.ROOT_KEY;
                prefs.put(ConfigKeys.SELECTED_PROFILE, v);
                return unit;
            }
            case 26: {
                ResultUtils.throwOnFailure(result);
                PreferenceKey key = ConfigKeys.ROOT_KEY;
                prefs.put(ConfigKeys.SELECTED_TEAM, v);
                return unit;
            }
            case 27: {
                ResultUtils.throwOnFailure(result);
                PreferenceKey key = ConfigKeys.ROOT_KEY;
                prefs.put(ConfigKeys.ROOT_KEY, v);
                return unit;
            }
            default: {
                // Reached with index 28 from create and with any caseIndex outside 0 to 27.
                ResultUtils.throwOnFailure(result);
                PreferenceKey key = ConfigKeys.ROOT_KEY;
                prefs.put(ConfigKeys.SELECTED_SERVER, v);
                return unit;
            }
        }
    }
}
