/*
 * Holds the state of an alert dialog. The constructor reads the layouts and a show-title flag from
 * the alert dialog style, then asks the dialog to drop its title bar. The remaining public fields
 * hold views, buttons, an adapter and a title that this class leaves unset. A static helper picks
 * or inflates a container view.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import android.widget.ListView;
import androidx.core.widget.NestedScrollView;

import com.example.teamplayer.R;

import java.lang.ref.WeakReference;
import androidx.appcompat.app.AppCompatDialog;

public final class AlertDialogController {
    public final AppCompatDialog dialog;
    public final Window window;
    public CharSequence title;
    public View customView;
    public ListView listView;
    public Button positiveButton;
    public Button negativeButton;
    public Button neutralButton;
    public NestedScrollView scrollView;
    public final int multiChoiceLayout;
    public final int singleChoiceLayout;
    public final int listItemLayout;
    public ListAdapter adapter;
    public Drawable icon;
    public ImageView iconView;
    public TextView titleView;
    public TextView messageView;
    public final int layout;
    public final boolean showTitle;
    public final Context context;
    public int checkedItem = -1;
    public final DialogRef dialogRef;
    public final ButtonHandler buttonHandler = new ButtonHandler(1, this);

    public AlertDialogController(Context context, AppCompatDialog dialog, Window window) {
        this.context = context;
        this.dialog = dialog;
        this.window = window;
        DialogRef dialogRef = new DialogRef();
        // The dialog is held only weakly here, so this holder does not by itself keep the dialog
        // from being garbage collected.
        dialogRef.reference = new WeakReference(dialog);
        this.dialogRef = dialogRef;
        // The numeric indices are positions within appcompat's R.styleable.AlertDialog, not attribute ids.
        // The array must be recycled after the last read.
        TypedArray a = context.obtainStyledAttributes(null, androidx.appcompat.R.styleable.AlertDialog, R.attr.alertDialogStyle, 0);
        // Index 0 gives the dialog layout; a missing attribute yields 0, meaning no resource.
        this.layout = a.getResourceId(0, 0);
        a.getResourceId(2, 0);
        this.listItemLayout = a.getResourceId(4, 0);
        a.getResourceId(5, 0);
        this.singleChoiceLayout = a.getResourceId(7, 0);
        this.multiChoiceLayout = a.getResourceId(3, 0);
        // Defaults to true when the style does not set the attribute.
        this.showTitle = a.getBoolean(6, true);
        a.getDimensionPixelSize(1, 0);
        a.recycle();
        // Feature 1 is Window.FEATURE_NO_TITLE, requested through the AppCompat delegate; window
        // features must be requested before the dialog's content is set.
        dialog.getDelegate().requestWindowFeature(1);
    }

    /**
     * Returns view when present, first detaching view2 from its parent; otherwise returns view2. A
     * ViewStub pick is inflated, replacing the stub in its layout. With both null the result is
     * null; a non-ViewGroup result throws ClassCastException.
     */
    public static ViewGroup resolveContainer(View view, View view2) {
        if (view != null) {
            if (view2 != null) {
                ViewParent parent = view2.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(view2);
                }
            }
            return (ViewGroup) (view instanceof ViewStub ? ((ViewStub) view).inflate() : view);
        }
        if (!(view2 instanceof ViewStub)) {
            return (ViewGroup) view2;
        }
        return (ViewGroup) ((ViewStub) view2).inflate();
    }
}
