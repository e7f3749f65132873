/*
 * Re-shows the highlighted row of the owner's drop-down list whenever the spinner selects a real
 * position; clearing the selection does nothing.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final SpinnerOwner owner;

    public SpinnerSelectionListener(SpinnerOwner spinner) {
        this.owner = spinner;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        // -1 is AdapterView.INVALID_POSITION, meaning no real item was chosen.
        if (position != -1) {
            ListPopup popup = this.owner.dropDownList;
            if (popup != null) {
                popup.setListSelectionHidden(false);
            }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {
    }
}
