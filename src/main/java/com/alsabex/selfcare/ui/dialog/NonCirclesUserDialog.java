/*
 * A dialog for users who are not recognised, with a link that opens a web page in a browser. The
 * state comes from the static instance that show sets, and it may be null. When it is, the title
 * and message fall back to string resources, and no early finish happens. When the state is
 * present, its title and body are used as they stand, even if they are null.
 */
package com.alsabex.selfcare.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alsabex.discover.R;
import com.alsabex.selfcare.ui.dialog.base.BaseDialog;
import com.alsabex.selfcare.ui.dialog.base.BaseDialogLauncher;

public class NonCirclesUserDialog extends BaseDialog {

    private NonCirclesUserDialogHolder holder;
    /**
     * Read once, when the activity object is created; may be null if show was never called in this
     * process.
     */
    private NonCirclesUserDialogState state = NonCirclesUserDialogState.instance;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        holder = new NonCirclesUserDialogHolder(findViewById(android.R.id.content));

        holder.visitCircleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The address comes from a string resource; resolveActivity checks that some app
                // can view it, and a long toast appears instead when none can.
                final Uri circlesPage = Uri.parse(getString(R.string.circles_webpage_url));
                final Intent webIntent = new Intent(Intent.ACTION_VIEW, circlesPage);
                if (webIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(webIntent);
                } else {
                    Toast.makeText(NonCirclesUserDialog.this,
                            R.string.circles_webpage_no_browser_installed, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * {@link NonCirclesUserDialog} view holder.
     */
    final class NonCirclesUserDialogHolder {

        final View rootView;
        final TextView visitCircleView;

        public NonCirclesUserDialogHolder(final View view) {
            rootView = view;
            visitCircleView = (TextView) view.findViewById(R.id.reg_info_visit_circle);
        }
    }

    @Override
    public String getDialogTitle() {
        return (state != null) ? state.dialogTitle : getString(R.string.register);
    }

    @Override
    public String getDialogMessage() {
        return (state != null) ? state.dialogBody : getString(R.string.non_circle_user_tips);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.non_circles_user_layout;
    }

    @Override
    public boolean usesAlternativeStyle() {
        // Asks the base dialog for its alternative style.
        return true;
    }

    public static final class NonCirclesUserDialogState extends BaseDialogLauncher {

        public static NonCirclesUserDialogState instance;

        @Override
        public void show(final Context context) {
            // Publishes this launcher statically for the new activity, then starts it in a new
            // task so a non-activity context works too.
            instance = this;
            final Intent intent = new Intent(context, NonCirclesUserDialog.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
