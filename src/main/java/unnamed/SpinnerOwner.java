package unnamed;

/** A drop-down popup (appcompat ListPopupWindow) with its list, null while it has none. */
public class SpinnerOwner {
    public ListPopup dropDownList;
}
