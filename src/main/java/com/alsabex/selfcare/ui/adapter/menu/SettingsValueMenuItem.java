/*
 * A settings row like SettingsMenuItem that adds a value label. A ValueProvider supplies the
 * selected value id, and a ValueFormatter turns it into the text shown beside the title. bindView
 * re-reads the provider on every call, so the label shows the current selection each time the list
 * redraws the row. It shares the settings layouts and view types with SettingsMenuItem, and row
 * taps report the item id with null extras.
 */
package com.alsabex.selfcare.ui.adapter.menu;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsabex.selfcare.util.ViewUtils;
import com.alsabex.discover.R;

public final class SettingsValueMenuItem extends MenuItem2 {

    private ImageView icon;
    private TextView title;
    private TextView subtitle;
    private TextView counter;
    private TextView valueLabel;
    private String counterText;
    private int counterValue;
    /**
     * Both this and formatter must be non-null for the value label to appear.
     */
    private ValueProvider valueProvider;
    private ValueFormatter formatter;

    private String titleText;

    /**
     * Zero, the default, means no secondary icon; a positive value replaces the counter with the
     * secondary icon.
     */
    int secondaryId;

    private int titleRes;
    private int subtitleRes;
    private ImageView secondIcon;

    private int iconRes = 0;
    private boolean light;

    public interface ValueFormatter {
        /**
         * Format this value to present it to the user
         *
         * @param valueId the id of the selected value
         */
        String formatValue(Integer valueId);
    }

    /**
     * Title and subtitle come only from resources; subtitleRes 0 hides the subtitle.
     */
    public SettingsValueMenuItem(int id, int titleRes, int subtitleRes, ValueFormatter formatter, ValueProvider valueProvider) {
        super(id);
        this.titleRes = titleRes;
        this.subtitleRes = subtitleRes;
        this.light = true;
        this.formatter = formatter;
        this.valueProvider = valueProvider;
    }

    @Override
    public final MenuEnum getType() {
        return light
                ? MenuEnum.SETTINGS_ITEM_LIGHT
                : MenuEnum.SETTINGS_ITEM;
    }

    @Override
    public final View bindView(View view, LayoutInflater inflater, ViewGroup parent) {
        // A recycled view may come from a SettingsMenuItem too, since both report the same view
        // type, so every lookup is repeated here.
        if (view == null) {
            view = inflater.inflate(getType().layoutId, parent, false);
        }
        // Icon, title and subtitle are used without null checks; the counter, second icon and
        // value label are optional in the layout.
        icon = (ImageView) view.findViewById(R.id.icon);
        title = (TextView) view.findViewById(R.id.text);

        subtitle = (TextView) view.findViewById(com.alsabex.discover.R.id.text_subtitle);
        counter = (TextView) view.findViewById(com.alsabex.discover.R.id.counter);
        secondIcon = (ImageView) view.findViewById(com.alsabex.discover.R.id.second_icon);
        valueLabel = (TextView) view.findViewById(com.alsabex.discover.R.id.value_label);

        final String titleString = titleRes > 0 ?
                title.getContext().getString(titleRes)
                : titleText;
        title.setText(titleString);

        // With iconRes 0 the icon is hidden; otherwise only the image is set.
        if (iconRes == 0) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setImageResource(iconRes);
        }

        if (valueLabel != null) {
            if (formatter == null || valueProvider == null) {
                valueLabel.setVisibility(View.GONE);
            } else {
                // getValueId's int is boxed to the formatter's Integer parameter. An empty or null
                // result hides the label, so a formatter can return empty to show nothing.
                // Example: the provider returns 2, the formatter maps 2 to "Monthly", and the
                // label shows "Monthly".
                String value = formatter.formatValue(valueProvider.getValueId());
                if (!TextUtils.isEmpty(value)) {
                    valueLabel.setVisibility(View.VISIBLE);
                    valueLabel.setText(value);
                } else {
                    valueLabel.setVisibility(View.GONE);
                }
            }
        }

        //hide subtitle?
        if (subtitleRes == 0) {
            subtitle.setVisibility(View.GONE);
        } else {
            subtitle.setVisibility(View.VISIBLE);
            subtitle.setText(subtitleRes);
        }

        //second/third icon?
        if (secondaryId > 0) {
            //we have a second/third icon and it takes over the counter
            if (counter != null) {
                counter.setVisibility(View.GONE);
            }
            if (secondIcon != null) {
                secondIcon.setVisibility(View.VISIBLE);
                // Tapping the secondary icon reports secondaryId, not the item id, with null
                // extras.
                secondIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(secondaryId, null);
                        }
                    }
                });
            }
        } else {
            //no second/third icon, so try to show counter
            if (counter != null) {

                // A non-positive counterValue shows counterText, if any, in a red rectangle 22 dp
                // tall with 6 dp side padding. A positive value shows the number in a red circle
                // 26 dp tall with 4 dp padding; for example, 5 shows "5".
                if (counterValue <= 0) {
                    counter.setVisibility(TextUtils.isEmpty(counterText) ? View.GONE : View.VISIBLE);
                    counter.setText(!TextUtils.isEmpty(counterText) ? counterText : "");
                    if (!TextUtils.isEmpty(counterText)) {

                        //get dimen in dp and convert to pixels
                        counter.setBackgroundResource(com.alsabex.discover.R.drawable.rectangle_shape_red);

                        int sidePaddingInPixels = ViewUtils.dpToPx(counter.getContext(), 6f);
                        counter.setPadding(sidePaddingInPixels, counter.getPaddingTop(), sidePaddingInPixels, counter.getPaddingBottom());

                        ViewGroup.LayoutParams param = counter.getLayoutParams();
                        param.height = ViewUtils.dpToPx(counter.getContext(), 22f);
                        counter.setLayoutParams(param);

                    }

                } else {

                    int sidePaddingInPixels = ViewUtils.dpToPx(counter.getContext(), 4f);
                    counter.setPadding(sidePaddingInPixels, counter.getPaddingTop(), sidePaddingInPixels, counter.getPaddingBottom());

                    counter.setBackgroundResource(com.alsabex.discover.R.drawable.circle_shape_red);

                    ViewGroup.LayoutParams param = counter.getLayoutParams();
                    param.height = ViewUtils.dpToPx(counter.getContext(), 26f);
                    counter.setLayoutParams(param);
                    counter.setVisibility(counterValue > 0 ? View.VISIBLE : View.GONE);
                    counter.setText(counterValue > 0 ? String.valueOf(counterValue) : "");
                }
            }

            if (secondIcon != null) {
                secondIcon.setVisibility(View.GONE);
            }
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(id, null);
                }
            }
        });

        return view;
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }
}
