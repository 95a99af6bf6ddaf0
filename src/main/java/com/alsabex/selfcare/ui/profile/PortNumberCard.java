/*
 * A fixed list row that invites the user to port in a number. It shows static title and subtitle
 * strings with a visible next arrow, and a tap anywhere on the row calls the PortNumberListener's
 * openPortIn(false). It carries no model, so bindData is empty and every bind sets the same text.
 */
package com.alsabex.selfcare.ui.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsabex.discover.R;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.ui.dashboard2.DashboardItem;
import com.alsabex.selfcare.ui.fragment.PortInFragment;

public final class PortNumberCard extends DashboardItem {
    private Context context;
    private PortNumberViewHolder viewHolder;
    PortNumberListener portListener;

    public PortNumberCard(Context context, PortNumberListener listener) {
        this.context = context;
        this.portListener = listener;
    }

    @Override
    public final View getView(View view, LayoutInflater inflater, ViewGroup parent) {
        // When the view is null and a holder already exists, the previously inflated container is
        // returned without binding again. A recycled view hands over its tagged holder and is
        // bound again.
        if (view == null) {
            if (this.viewHolder == null) {
                view = inflater.inflate(R.layout.profile_user_item_layout, parent, false);
                this.viewHolder = new PortNumberViewHolder(view);
                view.setTag(this.viewHolder);
                this.bindPortNumber();
            }
        } else {
            this.viewHolder = (PortNumberCard.PortNumberViewHolder) view.getTag();
            this.bindPortNumber();
        }
        return this.viewHolder.container;
    }

    private void bindPortNumber() {
        this.viewHolder.titleView.setText(R.string.port_number_title);
        this.viewHolder.valueView.setText(R.string.port_number_subtitle);
        // The whole row is the click target. A null listener makes taps do nothing, and the
        // PortInFragment returned by openPortIn is ignored.
        this.viewHolder.container.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                if (portListener!=null) {
                    portListener.openPortIn(false);
                }
            }
        });
    }

    @Override
    public final int getType() {
        return R.layout.profile_user_item_layout;
    }

    @Override
    public final void bindData(BaseDataModel data) {

    }

    final class PortNumberViewHolder {
        final View container;
        final ImageView nextAction;
        final TextView titleView;
        final TextView valueView;

        public PortNumberViewHolder(View container) {
            this.container = container;
            this.titleView = (TextView) container.findViewById(R.id.title_text);
            this.valueView = (TextView) container.findViewById(R.id.value_text);
            this.nextAction = (ImageView) container.findViewById(R.id.next_action);
            // The arrow is made visible as soon as the holder is built, whatever the layout sets
            // by default.
            this.nextAction.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Implemented by the owner of the profile screen. ProfileCardList and PersonalDetailsCard pass
     * the instance down to this row.
     */
    public interface PortNumberListener {
        PortInFragment openPortIn(boolean b);
    }
}
