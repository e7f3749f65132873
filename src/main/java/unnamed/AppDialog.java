package unnamed;

import android.content.Context;

import androidx.appcompat.app.AppCompatDialog;

/** appcompat's AppCompatDialog under the name AlertDialogController uses. */
public class AppDialog extends AppCompatDialog {
    public AppDialog(Context context) {
        super(context);
    }
}
