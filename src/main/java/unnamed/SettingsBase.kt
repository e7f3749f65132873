package unnamed

/** A factory that ProbeKind implements and SettingsDefaults is built with. */
interface ExtractorFactory

/** The base of SettingsDefaults: settings built with a factory. */
abstract class SettingsBase(@JvmField val factory: ExtractorFactory)

/** The settings values SettingsDefaults.DEFAULTS holds. */
class SettingsValues
