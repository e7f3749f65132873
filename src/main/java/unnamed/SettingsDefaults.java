/*
 * Settings built from an extractor factory, with one shared set of default values.
 */
package unnamed;

public final class SettingsDefaults extends SettingsBase {

    public static final SettingsValues DEFAULTS = new SettingsValues();

    public SettingsDefaults(ExtractorFactory factory){
        super(factory);
    }
}
