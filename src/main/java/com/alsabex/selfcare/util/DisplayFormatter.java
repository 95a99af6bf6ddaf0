/*
 * Turns account values into display strings: data sizes, durations, SMS counts, prices, payment
 * notes and subscription disclaimers. Every method is static and the class keeps no state, so
 * calls need no particular order. Text comes from the string resources of the context returned by
 * AmApplication.getAppContext(). formatQuantityWithUnit picks a helper by UnitType, and
 * formatBoostAddons and formatQuantity both go through it. Data sizes arrive in kilobytes and are
 * shown in megabytes, or in gigabytes from 1000 MB up. Durations arrive in seconds.
 */
package com.alsabex.selfcare.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.alsabex.api.model.account.BoostAddonComboModel;
import com.alsabex.api.model.account.EffectType;
import com.alsabex.api.model.account.PaymentType;
import com.alsabex.api.model.account.PriceModel;
import com.alsabex.api.model.account.UnitType;
import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.data.account.UserPreferences;
import com.alsabex.selfcare.data.model.LabelValue;

import java.text.DecimalFormat;
import java.util.List;

public final class DisplayFormatter {

	/**
	 * Any unit type other than the four checked here, including null, returns an empty suffix.
	 */
	public static String getUnitSuffix(UnitType unitType) {
		String suffix = "";
		Resources res = AmApplication.getAppContext().getResources();
		if (unitType == UnitType.minutes) {
			suffix = res.getString(R.string.quantity_type_per_minutes);
		} else if (unitType == UnitType.kilobyte) {
			suffix = res.getString(R.string.quantity_type_per_megabyte);
		} else if (unitType == UnitType.sms) {
			suffix = res.getString(R.string.quantity_type_per_sms);
		} else if (unitType == UnitType.price) {
			suffix = res.getString(R.string.quantity_type_per_price);
		}
		return suffix;
	}

	/**
	 * Formats each add-on with its unit and joins them with " & ", for example "2 <GB unit> & 100
	 * <SMS unit>". An empty list returns an empty string.
	 */
	public static String formatBoostAddons(List<BoostAddonComboModel> addons) {
		String drawnPackages = "";

		if (!addons.isEmpty()) {
			for (BoostAddonComboModel boostAddonComboModel : addons) {
				// The separator is added only once the result is non-empty, so it never leads the
				// string.
				if (!TextUtils.isEmpty(drawnPackages)) {
					drawnPackages += " & ";
				}
				drawnPackages += formatQuantityWithUnit(
						boostAddonComboModel.mValue,
						boostAddonComboModel.mUnitType, true);
			}
		}
		return drawnPackages;
	}

	/**
	 * Only SMS quantities leave out their unit label; every other type asks for one.
	 */
	public static String formatQuantity(double value, UnitType unitType) {
		return formatQuantityWithUnit(value, unitType,
				unitType != UnitType.sms);
	}

	/**
	 * A null unitType throws NullPointerException at the switch.
	 */
	public static String formatQuantityWithUnit(double value, UnitType unitType,
			boolean appendType) {

		// Types without a case, such as minutes, keep this raw double text, for example 5 becomes
		// "5.0".
		String result = String.valueOf(value);
		switch (unitType) {
		case seconds:
			result = formatShortDuration((int) value, appendType);
			break;
		case kilobyte:
			result = formatKilobytesWithUnit(value,
					R.string.data_unit_gegabyte, appendType);
			break;
		case gigabyte:
			result = formatGigabytes(value, appendType);
			break;
		case sms:
			// The count is cut to an int, so 12.9 shows as "12".
			result = formatCountWithLabel((int) value,
					appendType ? (AmApplication.getAppContext().getResources()
							.getString(R.string.unit_type_sms)) : "");
			break;
		case price:
			result = getStringResource(R.string.currency_doller_value) + " "
					+ formatMoney(value);
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * The input is in kilobytes. 2048 gives label "2" with the megabyte unit. Zero gives label "0"
	 * with the gigabyte unit.
	 */
	public static LabelValue toDataSize(double value) {
		LabelValue pair = new LabelValue();
		double mb = value / 1024.0d;
		if (mb == 0d) {
			pair.value = getStringResource(R.string.data_unit_gegabyte);
		} else {
			pair.value = getStringResource(R.string.data_unit_megabyte);
		}
		// 1,024,000 KB is exactly 1000 MB, which is 0.977 GB, so the label becomes "1.0" with the
		// gigabyte unit.
		if (mb >= 1000) {
			pair.value = getStringResource(R.string.data_unit_gegabyte);
			mb = mb / 1024.0d;
			pair.label = formatRounded(mb, 1);
			return pair;
		}
		// Adding 0.5 before the int cast rounds a non-negative value to the nearest whole number,
		// so 2.5 MB shows as "3" and 1.4 MB as "1".
		int _calculatedValue = (int) (mb + 0.5);
		pair.label = String.valueOf(_calculatedValue);
		return pair;
	}

	public static String getStringResource(int resourceId) {
		Resources res = AmApplication.getAppContext().getResources();
		return res.getString(resourceId);
	}

	/**
	 * Unlike the kilobyte path, the input is already in gigabytes, and the unit is always the
	 * gigabyte string.
	 */
	private static String formatGigabytes(double gigabytes, boolean appendType) {
		String dataUnit = getStringResource(R.string.data_unit_gegabyte);
		String result = "0";
		if (gigabytes == 0) { // zero
			result = "0";
		} else {
			getStringResource(R.string.data_unit_megabyte);

			// Values of 1 or more show one decimal, so 2.36 gives "2.4". Values below 1 show two,
			// so 0.5 gives "0.50".
			if (gigabytes >= 1) {
				dataUnit = getStringResource(R.string.data_unit_gegabyte);
				result = formatRounded(gigabytes, 1);
			} else {
				dataUnit = getStringResource(R.string.data_unit_gegabyte);
				result = formatRounded(gigabytes, 2);
			}

		}
		if (appendType) {
			result += " " + dataUnit;
		}
		return result;
	}

	public static String formatKilobytes(double kb, int dataUnit) {
		return formatKilobytesWithUnit(kb, dataUnit, true);
	}

	/**
	 * At zero the unit comes from the caller's dataUnit resource. Any other value uses megabytes
	 * or gigabytes chosen here. For example, 512 KB is 0.5 MB, which rounds to "1".
	 */
	public static String formatKilobytesWithUnit(double kb, int dataUnit, boolean appendType) {
		String typeStr = getStringResource(dataUnit);
		String result = "0";
		double mb = kb / 1024.0d;

		if (mb == 0) { // zero
			result = "0";
		} else {
			typeStr = getStringResource(R.string.data_unit_megabyte);

			// At 1000 MB and above, the value is divided by 1024 again and shown with one decimal.
			if (mb >= 1000) {
				typeStr = getStringResource(R.string.data_unit_gegabyte);
				result = formatRounded((mb / 1024d), 1);

			} else {
				// use approx mb
				int _calculatedValue = (int) (mb + 0.5);
				result = String.valueOf(_calculatedValue);
			}

		}

		if (appendType) {
			result += " " + typeStr;
		}
		return result;
	}

	/**
	 * Shows three decimals after the model's prefix, so 2.5 gives prefix + " 2.500". A null model
	 * shows the not-available text.
	 */
	public static String formatPrice(PriceModel pm) {
		String result = getStringResource(R.string.not_available);
		if (pm != null) {
			String value = formatRounded(pm.mValue, 3);
			result = (pm.mPrefix + " " + value);
		}
		return result;
	}

	public static String formatPriceAdjusted(PriceModel pm,
			boolean displayAdjusted) {
		String result = getStringResource(R.string.not_available);
		if (pm != null) {
			double mValue = pm.mValue;
			// getDiscountedValue is used only when the caller asks for the adjusted amount.
			if (displayAdjusted) {
				mValue = pm.getDiscountedValue();
			}
			String absMoney = formatMoney(Math.abs(mValue));
			String negativeSign = "";
			// The sign goes in front of the prefix, not after it. Double.compare ranks -0.0 below
			// 0.0, so a negative zero also gets "-".
			if (Double.compare(mValue, 0.00d) < 0) {
				negativeSign = "-";
			}
			result = negativeSign + pm.mPrefix + " " + absMoney;
		}
		return result;
	}

	public static String formatPriceRaw(PriceModel pm) {
		return formatPriceAdjusted(pm, false);
	}

	/**
	 * Always two decimals, so 5 gives "5.00". DecimalFormat takes its decimal separator from the
	 * default locale.
	 */
	private static String formatMoney(double value) {
		DecimalFormat formatter = new DecimalFormat("0.00");
		String deciStr = formatter.format(value);
		return deciStr;
	}

	/**
	 * place 2 builds the pattern "0.00", and place 0 or less builds "0". NaN becomes 0 so it is
	 * not printed as a NaN symbol.
	 */
	public static String formatRounded(double value, int place) {
		StringBuilder sb = new StringBuilder();
		sb.append("0");
		if (place > 0) {
			sb.append(".");
		}
		for (int i = 0; i < place; i++) {
			sb.append("0");
		}
		DecimalFormat formatter = new DecimalFormat(sb.toString());
		return formatter.format(
				Double.isNaN(value) ? 0d : value);
	}

	public static String formatCountWithLabel(int count, String countLabel) {
		String result;
		if (!TextUtils.isEmpty(countLabel)) {
			result = String.valueOf(count) + " " + countLabel;
		} else {
			result = String.valueOf(count);
		}
		return result;
	}

	/**
	 * Full form with separate singular and plural units. For example, 0 gives "0" + minutes, 45
	 * gives "45" + seconds and 120 gives "2" + minutes.
	 */
	public static String formatDuration(int seconds, boolean shouldAppendUnit) {

		StringBuilder sb = new StringBuilder();
		int calculatedRemainderSec = seconds % 60;
		int calculatedMin = seconds / 60;
		int calculatedHour = calculatedMin / 60;

		if (seconds == 0) {
			sb.append(seconds);
			if (shouldAppendUnit) {
				sb.append(" ");
				sb.append(getStringResource(R.string.minutes));
			}
		} else if (seconds == 1) {
			sb.append(seconds);
			if (shouldAppendUnit) {
				sb.append(" ");
				sb.append(getStringResource(R.string.second));
			}
		} else if (seconds != 0 && seconds < 60) { // and also != 1
			sb.append(seconds);
			if (shouldAppendUnit) {
				sb.append(" ");
				sb.append(getStringResource(R.string.seconds));
			}
		} else if (seconds == 60) {
			sb.append(calculatedMin);
			if (shouldAppendUnit) {
				sb.append(" ");
				sb.append(getStringResource(R.string.minute));
			}
		} else if (seconds > 60) {
			if (calculatedRemainderSec == 0) {
				String unit = getStringResource(R.string.minutes);
				sb.append(calculatedMin);
				if (shouldAppendUnit) {
					sb.append(" ");
					sb.append(unit);
				}
			} else {
				String unit = getStringResource(R.string.minute_m);
				sb.append(calculatedMin);
				if (shouldAppendUnit) {
					sb.append(unit);
				}
				sb.append(" ");
				unit = getStringResource(R.string.second_s);
				sb.append(calculatedRemainderSec);
				if (shouldAppendUnit) {
					sb.append(unit);
				}

			}
		} else {
			// Every value from zero up is handled above, so only negative input reaches here. It
			// prints the hour count, then the total minute count.
			String unit = getStringResource(R.string.hour_h);
			sb.append(calculatedHour);
			if (shouldAppendUnit) {
				sb.append(unit);
			}
			sb.append(" ");
			unit = getStringResource(R.string.minute_m);
			sb.append(calculatedMin);
			if (shouldAppendUnit) {
				sb.append(unit);
			}
		}
		return sb.toString();

	}

	/**
	 * Zero and negative sizes get the gigabyte unit. Sizes above 0 and below 1000 MB get
	 * megabytes.
	 */
	public static String getDataUnit(double kb) {
		String dataUnit = getStringResource(R.string.data_unit_gegabyte);
		double mb = kb / 1024.0d;
		if (mb > 0d) { // not zero
			dataUnit = getStringResource(R.string.data_unit_megabyte);

			if (mb >= 1000) {
				dataUnit = getStringResource(R.string.data_unit_gegabyte);

			}

		}
		return dataUnit;
	}

	/**
	 * Zero gives minutes, 1 to 59 gives seconds (second for exactly 1), exactly 60 gives minute,
	 * and more gives minutes.
	 */
	public static String getDurationUnit(int seconds) {
		String unit;

		// Picks the same unit that formatShortDuration appends.
		int calculatedRemainderSec = seconds % 60;
		int calculatedMin = seconds / 60;
		if (seconds == 0) {
			unit = getStringResource(R.string.minutes);
		} else if (seconds != 0 && calculatedMin <= 0) {

			if (calculatedRemainderSec > 0) {
				unit = getStringResource(R.string.seconds);
				if (calculatedRemainderSec == 1) {
					unit = getStringResource(R.string.second);
				}
			} else {
				// Reached only for negative seconds above -60, where the remainder is negative.
				unit = getStringResource(R.string.second);
			}
		} else {
			unit = getStringResource(R.string.minutes);
			if ((seconds / 60d) == 1) {
				unit = getStringResource(R.string.minute);
			}
		}
		return unit;
	}

	/**
	 * From one minute up, minutes are cut to a whole number. 90 gives 1.5, which is not exactly 1,
	 * so it shows "1" with the plural minutes unit.
	 */
	private static String formatShortDuration(int seconds,
			boolean appendUnit) {
		String result = "";
		int calculatedRemainderSec = seconds % 60;
		int calculatedMin = seconds / 60;
		if (seconds == 0) {
			String unit = getStringResource(R.string.minutes);
			if (appendUnit) {
				result = seconds + " " + unit;
			} else {
				result = String.valueOf(seconds);
			}
		} else if (calculatedMin > 0) {
			double converted = seconds / 60d;
			String unit = getStringResource(R.string.minutes);
			if (converted == 1) {
				unit = getStringResource(R.string.minute);
			}
			int roundedValue = (int) converted;
			if (appendUnit) {
				result = (roundedValue + " " + unit);
			} else {
				result = String.valueOf(roundedValue);
			}

		} else if (calculatedRemainderSec > 0) {
			String unit = getStringResource(R.string.seconds);
			if (calculatedRemainderSec == 1) {
				unit = getStringResource(R.string.second);
			}
			if (appendUnit) {
				result = calculatedRemainderSec + " " + unit;
			} else {
				result = String.valueOf(calculatedRemainderSec);
			}
		} else {
			String unit = getStringResource(R.string.second);
			if (appendUnit) {
				result = "0 " + unit;
			} else {
				result = "0";
			}
		}
		return result;
	}

	/**
	 * Returns an empty string for a null type.
	 */
	public static String formatPaymentInfo(PaymentType paymentType,
			boolean addAsterisk, boolean preChecked, boolean addCCInfo) {
		StringBuilder sb = new StringBuilder();
		if (paymentType == null)
			return sb.toString();

		final Context context = AmApplication.getAppContext();
		String ccInfo = "";
		if (addCCInfo) {
			ccInfo = UserPreferences.getInstance()
					.getDisplayCreditCardNumber();
		}
		// preChecked forces the immediate text whatever the payment type is. The credit card
		// variant is used only when a display card number is present.
		if (paymentType == PaymentType.immediate || preChecked) {

			final String infoStr = getStringResource(R.string.payment_immediate_info);
			sb.append(TextUtils.isEmpty(ccInfo) ? infoStr : context
					.getResources().getString(
							R.string.payment_cc_immediate_info, ccInfo));

		} else if (paymentType == PaymentType.immediate_prorated) {

			final String infoStr = getStringResource(R.string.payment_immediate_pro_info);
			sb.append(TextUtils.isEmpty(ccInfo) ? infoStr : context
					.getResources().getString(
							R.string.payment_cc_immediate_pro_info, ccInfo));

		} else if (paymentType == PaymentType.postponed) {
			sb.append(getStringResource(R.string.payment_postpond_info));
		} else if (paymentType == PaymentType.postponed_prorated) {
			sb.append(getStringResource(R.string.payment_postpond_pro_info));
		}
		// Added even when no branch matched, so an unlisted payment type gives just "* ".
		if (addAsterisk) {
			sb.insert(0, "* ");
		}

		return sb.toString();
	}

	/**
	 * A null effect type, or a type outside the three checked, returns an empty string. added
	 * picks the subscribe text over the unsubscribe text.
	 */
	public static String getEffectDisclaimer(EffectType effectType,
			boolean added) {

		if (effectType == null)
			return "";

		String result = "";
		if (effectType == EffectType.immediate) {
			if (added) {
				result = getStringResource(R.string.sub_effect_immediate_disclaimer);
			} else {
				result = getStringResource(R.string.unsub_effect_immediate_disclaimer);
			}
		} else if (effectType == EffectType.next_day) {
			if (added) {
				result = getStringResource(R.string.sub_effect_next_day_disclaimer);
			} else {
				result = getStringResource(R.string.unsub_effect_next_day_disclaimer);
			}

		} else if (effectType == EffectType.next_bill_cycle) {
			if (added) {
				result = getStringResource(R.string.sub_effect_next_bill_disclaimer);
			} else {
				result = getStringResource(R.string.unsub_effect_next_bill_disclaimer);
			}
		}

		return result;

	}

	public static String formatNonProratedChargeDisclaimer(
			PaymentType paymentType, boolean forcePreCheck,
			String formattedAmount, String formattedDate) {

		StringBuilder sb = new StringBuilder();
		if (paymentType == null)
			return sb.toString();

		final Resources resources = AmApplication.getAppContext().getResources();

		// Both templates take the amount and then the date. This default is replaced only for
		// immediate payment or when forcePreCheck is set.
		String message = resources
				.getString(
						R.string.plus_sub_effect_remind_user_nonprorated_charge_disclaimer,
						formattedAmount, formattedDate);

		if (paymentType == PaymentType.immediate || forcePreCheck) {

			message = resources
					.getString(
							R.string.plus_sub_effect_remind_user_immediate_nonprorated_charge_disclaimer,
							formattedAmount, formattedDate);

		}

		sb.append(message);
		return sb.toString();

	}

	/**
	 * An empty package name, a null effect type or an unlisted effect type gives an empty message.
	 */
	public static String formatUnsubscribedDisclaimer(String packageName,
			EffectType effectType) {
		String message = "";

		if (TextUtils.isEmpty(packageName) || effectType == null)
			return message;

		final Resources resources = AmApplication.getAppContext().getResources();
		if (effectType == EffectType.immediate) {
			message = resources.getString(
					R.string.plus_unsubscribed_package_immediate_disclaimer,
					packageName);
		} else if (effectType == EffectType.next_day) {
			message = resources.getString(
					R.string.plus_unsubscribed_package_next_day_disclaimer,
					packageName);
		} else if (effectType == EffectType.next_bill_cycle) {
			message = resources
					.getString(
							R.string.plus_unsubscribed_package_next_bill_disclaimer,
							packageName);
		}
		return message;

	}

}
