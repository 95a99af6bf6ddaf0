/*
 * Fills a boost purchase row from a BoostAddonModel. It works out the title, bonus lines, price
 * text and colours in passes, then writes them to the given views and wires the buy button.
 * Unlimited boosts get a purple style and a daily suffix on a real price, and regular boosts get a
 * yellow or default-plan style. A free-day list replaces the price with a count. A separate check
 * decides whether an unlimited boost is still running against a supplied clock.
 */
package com.alsabex.selfcare.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alsabex.api.model.account.BoostAddonComboModel;
import com.alsabex.api.model.account.BoostAddonModel;
import com.alsabex.api.model.account.BoostUnlimitedModel;
import com.alsabex.discover.R;
import com.alsabex.selfcare.data.account.CredentialsPreferences;

import java.util.Date;
import java.util.List;

public final class BoostViewBinder {

    public static void bindBoostAddon(Context context, BoostAddonModel topup,
          View btnBuy, TextView tvBoostTitle, TextView tvBoostBonus, TextView tvDailyPrice,
          FrameLayout boostButton, boolean enabled, Runnable runnable) {

        // A null model leaves every view untouched.
        if (topup == null) {
            return;
        }

        String boostTitle;
        String bonusText = "";
        String dailyPrice;
        int priceColor;
        int txtColor;
        int bgColor;

        List<String> autoUpgradeDates = topup.freeBoostList;
        boolean hasAutoUpgrade = !GeneralUtils.isListEmpty(autoUpgradeDates);
        // Each date in freeBoostList counts as one free day, so three dates show 3 followed by the
        // localised free word, in green.
        if (hasAutoUpgrade) {
            int numDays = autoUpgradeDates.size();
            dailyPrice = String.format("%s %s",
                    numDays, context.getString(R.string.free).toString());
            priceColor = R.color.green;
        } else {
            dailyPrice = DisplayFormatter.formatPriceAdjusted(topup.mPrice,false);
            priceColor = R.color.secondary_text_color;
        }

        boolean isRegularBoost = !topup.isUnlimited;
        if (isRegularBoost) {
          boostTitle = "+" + DisplayFormatter.formatQuantity(
                  topup.mValue, topup.mUnitType).toUpperCase();
          boolean isDefault = CredentialsPreferences.getInstance().isCirclesZero();
          if (isDefault) {
              txtColor = R.color.zero_plan_default_boost_color;
              bgColor = R.drawable.selector_button_blue_stroke;
            } else {
              txtColor = R.color.yellow;
              bgColor = R.drawable.selector_button_yellow;
            }
        } else {
            boostTitle = context.getString(R.string.boost_unlimited_title);
            txtColor = R.color.purple;
            bgColor = R.drawable.selector_button_purple;
            // The daily postfix is added only to a real price; a free-day count keeps its text
            // unchanged.
            if (!hasAutoUpgrade) {
                dailyPrice = String.format("%s%s", dailyPrice,
                        context.getString(R.string.daily_postfix));
            }
        }

        List<BoostAddonComboModel> comboModels = topup.boostComboList;
        if (!GeneralUtils.isListEmpty(comboModels)) {
            int i = 0;
            // The first combo entry replaces the title computed above, and each later entry
            // becomes a free bonus line joined by newlines. For example, a list of three combos
            // gives one title and two bonus lines.
            for (BoostAddonComboModel comboModel : comboModels) {
                String data = DisplayFormatter.formatQuantityWithUnit(
                        comboModel.mValue, comboModel.mUnitType, true);
                if (i == 0) {
                    boostTitle = "+" + data;
                } else {
                    if (!TextUtils.isEmpty(bonusText)) {
                        bonusText += "\n";
                    }
                    bonusText += context.getString(R.string.free) + " " + data;
                }
                i++;
            }
        }

        btnBuy.setBackgroundResource(bgColor);
        tvBoostTitle.setTextColor(ContextCompat.getColor(context,txtColor));
        tvBoostTitle.setText(boostTitle);
        // Keeps the model as the title view's tag so it can be read back from the view later.
        tvBoostTitle.setTag(topup);

        if (!TextUtils.isEmpty(bonusText)) {
            tvBoostBonus.setText(bonusText);
            tvBoostBonus.setVisibility(View.VISIBLE);
        } else {
            tvBoostBonus.setVisibility(View.GONE);
        }

        tvDailyPrice.setText(dailyPrice);
        tvDailyPrice.setTextColor(ContextCompat.getColor(context, priceColor));

        // With a null runnable no listener is set here, so any listener already on btnBuy stays in
        // place.
        if (runnable != null) {
            btnBuy.setOnClickListener(v -> runnable.run());
        }

        btnBuy.setEnabled(enabled);
        // The boostButton overlay is shown only when the model is disabled, independent of the
        // enabled flag applied to btnBuy.
        boostButton.setVisibility(topup.isDisabled ? View.VISIBLE : View.GONE);
    }

    public static boolean isBoostUnlimitedActive(BoostUnlimitedModel boostModel,
                                                 Date localCurrentTime) {
        boolean isActive = false;
        if (boostModel != null) {
            Date localExpiryDate = boostModel.expiryDate;
            // Returns false if the model, the clock or the expiry is null. Otherwise the boost is
            // active only strictly before expiry, so equal times count as expired.
            if (localCurrentTime != null && localExpiryDate != null) {
                isActive = localCurrentTime.before(localExpiryDate);
            }
        }
        return isActive;
    }
}
