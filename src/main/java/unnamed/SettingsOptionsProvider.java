/*
 * Deferred call that builds a two-entry array of localized AFR off/on labels from the section's
 * host context, with the order picked by selector.
 */
package unnamed;

import android.content.Context;

import com.example.teamplayer.MainActivity;
import com.example.teamplayer.R;

public final class SettingsOptionsProvider implements DeferredCall {

    public final int selector;
    public final GeneralSection activity;

    public SettingsOptionsProvider(GeneralSection section, int selector) {
        this.selector = selector;
        this.activity = section;
    }

    @Override
    public final Object call() {
        // Selector 0 yields off then on. Any other value, such as 1 or -1, yields on then off, so
        // the same index maps to opposite labels in the two orders.
        switch (this.selector) {
            case 0: {
                String[] options = new String[2];
                // host serves as the Context for getString, and a new array is built on each call.
                Context context = this.activity.host;
                options[0] = context.getString(R.string.settings_afr_off);
                options[1] = context.getString(R.string.settings_afr_on);
                return options;
            }
            default: {
                String[] options = new String[2];
                Context context = this.activity.host;
                options[0] = context.getString(R.string.settings_afr_on);
                options[1] = context.getString(R.string.settings_afr_off);
                return options;
            }
        }
    }
}
