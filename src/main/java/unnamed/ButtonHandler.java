package unnamed;

import android.view.View;

/** A click listener chosen by kind: 1 is an alert dialog's button, which dismisses the dialog. */
public final class ButtonHandler implements View.OnClickListener {
    public final int kind;
    public final Object owner;

    public ButtonHandler(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 1:
                ((AlertDialogController) owner).dialog.dismiss();
                return;
            default:
                throw new IllegalStateException("ButtonHandler kind " + kind);
        }
    }
}
