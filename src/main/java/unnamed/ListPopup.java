package unnamed;

import android.content.Context;
import android.widget.ListView;

/** The list of a drop-down popup (appcompat DropDownListView): its selection highlight can be hidden. */
public class ListPopup extends ListView {
    public boolean listSelectionHidden;

    public ListPopup(Context context) {
        super(context);
    }

    public void setListSelectionHidden(boolean hidden) {
        this.listSelectionHidden = hidden;
    }
}
