/*
 * Shows the scratch-card rules dialog for an activity and returns it. It returns null, showing
 * nothing, when the activity is null or already finishing.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.calbeto.wzking.R;

/**
 * The rules of the scratch card, shown from its help button.
 */
public class HintDialogs {

    public static Dialog showHint(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        final Dialog dialog = new Dialog(activity, R.style.BaseDialog);
        dialog.setContentView(R.layout.hint_scratch_rule);
        dialog.setCanceledOnTouchOutside(true);
        dialog.findViewById(R.id.tv_hint_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm button and a touch outside both only dismiss; nothing else runs.
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }
}
