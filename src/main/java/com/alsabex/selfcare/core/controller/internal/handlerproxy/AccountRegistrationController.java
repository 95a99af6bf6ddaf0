/*
 * Runs the account lifecycle: it sends registration, verification, deactivation, profile-refresh
 * and settings-sync requests through the listener of the transport component, and it receives the
 * matching success and failure callbacks. Success callbacks write credentials, profile fields and
 * server settings into several preference stores; failure codes and results go as calls to
 * componentHelper, the session service's data listener. Registration stores a hash that
 * doVerification later sends with the PIN. A verified or auto-verified user then gets a GCM update
 * and an account refresh. onResult starts the post-login work when a connection is reported and
 * the user is registered.
 */
package com.alsabex.selfcare.core.controller.internal.handlerproxy;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.alsabex.api.model.account.CountryInfo;
import com.alsabex.api.model.account.EmailModel;
import com.alsabex.api.model.account.StatusText;
import com.alsabex.api.model.account.SupportDetailsModel;
import com.alsabex.api.model.account.UserProfileModel;
import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.config.ServerConfig;
import com.alsabex.selfcare.core.controller.ControllerComponent;
import com.alsabex.selfcare.core.controller.internal.ServiceAccess;
import com.alsabex.selfcare.core.controller.internal.presenter.SettingsView;
import com.alsabex.selfcare.core.controller.internal.callback.ActionCallback;
import com.alsabex.selfcare.core.controller.internal.callback.BooleanCallback;
import com.alsabex.selfcare.core.controller.internal.callback.TransportCallback;
import com.alsabex.selfcare.core.controller.transport.Result;
import com.alsabex.selfcare.core.controller.transport.TransportSource;
import com.alsabex.selfcare.core.controller.transport.client.callback.ActionCallbacks;
import com.alsabex.selfcare.core.controller.transport.client.callback.UserCallbacks;
import com.alsabex.selfcare.data.account.CredentialsPreferences;
import com.alsabex.selfcare.data.account.UserPreferences;
import com.alsabex.selfcare.data.prefs.SecurityDetails;
import com.alsabex.selfcare.data.prefs.SpecialEventDetails;
import com.alsabex.selfcare.data.prefs.SupportDetails;
import com.alsabex.selfcare.data.service.SubmitAppStateService;
import com.alsabex.selfcare.data.settings.ServerSettings;
import com.alsabex.selfcare.logging.AppLogger;
import com.alsabex.selfcare.core.support.SupportManager;
import com.alsabex.selfcare.ui.app_widget.RetryAlarmHelper;
import com.alsabex.selfcare.util.CrashlyticsUserHelper;
import com.alsabex.selfcare.util.GeneralUtils;
import com.alsabex.selfcare.util.ImageDownloadTask;
import com.alsabex.selfcare.util.StringResourceLoader;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Handle all account lifecycle update : <br/>
 *  - registration / de-registration <br/>
 *  - verification / re-verification <br/>
 *  - fetching user settings state <br/>
 **/
public class AccountRegistrationController implements BooleanCallback, ActionCallback,
    SettingsView, ActionCallbacks, UserCallbacks {

  private static final String TAG = AccountRegistrationController.class.getSimpleName();

  /**
   * Copied once when the class loads, so every debug log in this class follows the value
   * ServerConfig.loggingEnabled had at that moment.
   */
  private static final boolean DEBUG = ServerConfig.loggingEnabled;

  /**
   * Holds the registration hash, country, phone number and credential keys; most callbacks below
   * read or overwrite it.
   */
  private CredentialsPreferences userPrefs;
  /**
   * Used for the user's email in doUpdateGcm and for the autoboost and roaming-cap values in
   * onUserParams.
   */
  private UserPreferences profilePrefs;
  /**
   * The same instance that getSettingsPrefs hands out, so readers of that view see what
   * onUserParams writes here.
   */
  private ServerSettings settingsPrefs;
  private SecurityDetails securityPrefs;
  private ControllerComponent controller;
  private TransportSource transportController;
  /**
   * Receives every failure code and result from the callbacks below through its own methods (stop,
   * start, pause, setDelay and so on).
   */
  private TransportCallback componentHelper;
  private ServiceAccess listener;
  /**
   * When true, onResult skips doSyncSettings; it starts as false.
   */
  private boolean settingsSynced;

  /**
   * listener must be assigned before componentHelper, because componentHelper is looked up through
   * listener's session service.
   */
  public AccountRegistrationController(ControllerComponent componentv1) {
    this.controller = componentv1;
    this.userPrefs = new CredentialsPreferences(controller.getContext());
    this.profilePrefs = new UserPreferences(controller.getContext());
    this.settingsPrefs = new ServerSettings(controller.getContext());
    this.securityPrefs = new SecurityDetails(controller.getContext());

    this.listener = controller.getInternalSender();
    this.transportController = controller.getTransportComponent();
    this.componentHelper = listener.getSessionService().getDataListener();
  }
  @Override
  public final void retryRegistration() {
    transportController.getListener().register(
        userPrefs.getCountryIso(),
        userPrefs.getCountryCode(),
        userPrefs.getPhoneNumber()
    );
  }

  @Override
  public final void requestRegistration(String verifyType, String countryCode, String url) {
    if (DEBUG) {
      AppLogger.logDebug(TAG, "doRegistration");
    }

    transportController.getListener().register(
        verifyType,
        countryCode,
        url
    );
  }

  @Override
  public final void onRegistrationSuccess(String hash, String prefix, String verifyDescription) {
    if (DEBUG) {
      AppLogger.logDebug(TAG,
          "onRegistrationSuccess: hash=" + hash + ", prefix=" + prefix + ", userType="+verifyDescription
      );
    }

    this.userPrefs.putString("registration_hash", hash);
    this.userPrefs.putString("registration_pin_caller_prefix", prefix);
    this.userPrefs.putBoolean("registered", false);
    this.userPrefs.putString("normalized_phone_number", "");
    this.userPrefs.putString("user_key", "");
    this.userPrefs.putString("pass", "");
    this.userPrefs.setSessionKey("");
    this.userPrefs.putString("haptik_pass", "");

    // Stored now so that onVerifiedSuccess can read the user type before any profile arrives.
    this.userPrefs.putString("user_type", verifyDescription);

    // Called only after all the writes above, so the helper sees the reset credential state.
    componentHelper.stop();
  }

  @Override
  public final void onUserCode(int errorCode) {
    if (DEBUG) {
      AppLogger.logDebug(TAG, "onRegistrationFailed: errorCode=" + errorCode);
    }

    componentHelper.setDelay(errorCode);
  }

  @Override
  public final void onRegistrationResult(int code, Result result) {
    componentHelper.handleResult(code, result);
  }

  @Override
  public final void cancelRegistration() {
    transportController.getListener().cancelRegistration();
  }

  @Override
  public final void onAutoVerificationSuccess(String countryCode, String phone, String userKey, String pass, String sessionKey, String haptikPass) {
    CountryInfo countryInfo = null;
    CountryInfo candidate;
    Context context = controller.getContext();

    //Find country Iso
    for(String param : context.getResources().getStringArray(R.array.country_codes)) {
      candidate = StringResourceLoader.loadStringResource(context, param);
      if (candidate != null) {
        if(String.valueOf(candidate.countryCode).equals(countryCode)) {
          countryInfo = candidate;
          break;
        }
      }
    }

    // An unmatched code stores nothing and sends -1 down the registration-failure path, so the
    // user stays unregistered.
    if(countryInfo == null) {
      if (DEBUG) {
        AppLogger.logDebug(TAG, "onAutoVerificationSuccess: error, cannot determine country ISO" +
            " countryCode=" + countryCode
        );
      }

      //Failed to determine country Iso
      onUserCode(-1);
    } else {
      if (DEBUG) {
        AppLogger.logDebug(TAG, "onAutoVerificationSuccess: countryCode=" + countryCode
            + ", countryIso=" + countryInfo.countryIso
            + ", number=" + phone
            + ", userKey=" + userKey
        );
      }

      // Auto verification does not need a PIN, so the pending hash and prefix are cleared before
      // the new credentials are written.
      this.userPrefs.putString("registration_hash", "");
      this.userPrefs.putString("registration_pin_caller_prefix", "");
      this.userPrefs.putString("country_iso", countryInfo.countryIso);
      this.userPrefs.putString("country_code", countryCode);
      this.userPrefs.putString("phone_number", phone);
      // Runs after phone_number is written so that it works on the number just received.
      this.userPrefs.normalizePhoneNumber();
      this.userPrefs.putString("user_key", userKey);
      this.userPrefs.putString("pass", pass);
      this.userPrefs.setSessionKey(sessionKey);
      this.userPrefs.putString("haptik_pass", haptikPass);
      // Set last among the credential writes, so registered is true only once the keys and the
      // session key are stored.
      this.userPrefs.putBoolean("registered", true);
      // Called after country_iso and country_code are written, so it loads the new country.
      AmApplication.getInstance().loadCountry();
      CrashlyticsUserHelper.updateCrashlyticsUser(controller.getContext());

      // Compared with onVerifiedSuccess, this path calls start on the helper where PIN
      // verification calls pause, and it refreshes the account without refreshAccount.
      componentHelper.start();
      doUpdateGcm();

      AmApplication.getInstance().getControllerService().getControllers().getAccountController().refresh();
    }
  }

  @Override
  public final void onAutoRegistrationFailed(int errorCode) {
    if (DEBUG) {
      AppLogger.logDebug(TAG, "onAutoRegistrationFailed: errorCode=" + errorCode);
    }

    componentHelper.setCode(errorCode);
  }

  /**
   * Registers with Google Cloud Messaging and sends the resulting ID to the server. The register
   * call blocks until an ID or an exception comes back. Any exception is caught and is only logged
   * when DEBUG is set, so a failed GCM update never interrupts the verification flow that called
   * it, and nothing here retries it.
   */
  private void doUpdateGcm() {
    if (DEBUG) {
      AppLogger.logDebug(TAG, "doUpdateGcm");
    }

    try {
      String gcmRegId = GoogleCloudMessaging.getInstance(AmApplication.getAppContext())
          .register("YOUR_GCM_SENDER_ID");

      if (DEBUG) {
        AppLogger.logDebug(TAG, "doUpdateGcm: gcmRegId=" + gcmRegId);
      }

      // Only the side effects of this call matter; the returned instance is discarded.
      SupportManager.getInstance();
      // The server answers through onActionMessage on success or onActionCode on failure.
      transportController.getListener().updateGcm(
          profilePrefs.getUserEmail(),
          gcmRegId
      );
    } catch (Exception e) {
      if (DEBUG) {
        AppLogger.logException(TAG, "doUpdateGcm: e=" + e.getMessage(), e);
      }
    }
  }

  @Override
  public final void onActionMessage(int userId, String email) {
    if (DEBUG) {
      AppLogger.logDebug(TAG, "onUpdateGcmSuccess: versionId=" + userId + ", gcmId=" + email);
    }
    userPrefs.putString("gcm_reg_id", email);
    userPrefs.putInt("app_version", userId);
  }

  @Override
  public final void onActionCode(int errorCode) {
    if (DEBUG) {
      AppLogger.logDebug(TAG, "onUpdateGcmFailed: errorCode=" + errorCode);
    }
  }

  @Override
  public final void onActionResult(Result result, SupportDetailsModel supportInfo) {
    if (result.success && supportInfo != null) {
      final SupportDetails supportDetails = new SupportDetails(AmApplication.getAppContext());
      supportDetails.setEmail(supportInfo.email);
      supportDetails.setWhatsappNumber(supportInfo.whatsappNumber);
      supportDetails.setFaqCategory(supportInfo.faqCategory);
      supportDetails.setFaqSection(supportInfo.faqSection);
    }
    componentHelper.handleError(result, supportInfo);
  }

  @Override
  public final void doVerification(String pin) {
    if (DEBUG) {
      AppLogger.logDebug(TAG, "doVerification: hash=" + userPrefs.getRegistrationHash());
    }

    transportController.getListener().verify(
        pin,
        userPrefs.getRegistrationHash(),
        userPrefs.getCountryIso(),
        userPrefs.getCountryCode(),
        userPrefs.getPhoneNumber()
    );
  }

  @Override
  public final void onVerifiedSuccess(String userKey, String pass, String semPass, String haptik, Boolean fr) {
    if (DEBUG) {
      AppLogger.logDebug(TAG, "onVerifiedSuccess: userKey=" + userKey);
    }
    // When the user is verifying with PIN code,
    // registration hash and prefix shall be deleted
    this.userPrefs.putString("registration_hash", "");
    this.userPrefs.putString("registration_pin_caller_prefix", "");
    this.userPrefs.normalizePhoneNumber();
    this.userPrefs.putString("user_key", userKey);
    this.userPrefs.putString("pass", pass);
    this.userPrefs.setSessionKey(semPass);
    this.userPrefs.putString("haptik_pass", haptik);

    this.userPrefs.putBoolean("registered", true);
    // Written only after registered is true, together with the credentials above.
    this.userPrefs.putBoolean("first_register", fr.booleanValue());
    // The first-run tour is built before the profile answers: its Switch flag comes from the
    // user type of the sign-in answer until the profile brings the plan type.
    UserPreferences.getInstance().setCirclesSwitchUserType(this.userPrefs.getUserType());
    // Reloads the country from the stored values before the crash reporter's user info and the
    // helper are updated.
    AmApplication.getInstance().loadCountry();
    CrashlyticsUserHelper.updateCrashlyticsUser(controller.getContext());
    // The helper is paused before the GCM update and the refreshes below start.
    componentHelper.pause();
    doUpdateGcm();

    // refreshAccount is called before refresh on the account controller.
    AmApplication.getInstance().getControllerService().getControllers().getAccountController().refreshAccount();
    AmApplication.getInstance().getControllerService().getControllers().getAccountController().refresh();

    // The transport is told about the verification only after every credential write and refresh
    // request above.
    transportController.getListener().notifyVerified();

    //reschedule the alarm
    Context context = controller.getContext();
    // Any alarm already set for the retry intent is cancelled first, so verifying again replaces
    // the schedule instead of adding one.
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    PendingIntent pendingIntent = RetryAlarmHelper.createRetryIntent(context);
    alarmManager.cancel(pendingIntent);
    // 600000 ms is 10 minutes: the first run comes about 10 minutes from now and then repeats
    // about every 10 minutes. RTC does not wake a sleeping device, and inexact repeating lets the
    // system shift the times.
    alarmManager.setInexactRepeating(
        AlarmManager.RTC,
        System.currentTimeMillis() + 600000L,
        600000L,
        pendingIntent
    );
  }

  @Override
  public final void onVerificationFailed(int errorCode) {
    if (DEBUG) {
      AppLogger.logDebug(TAG, "onVerificationFailed: errorCode=" + errorCode);
    }

    componentHelper.setTimeout(errorCode);
  }

  @Override
  public final void execute() {
    if (DEBUG) {
      AppLogger.logDebug(TAG, "onUserInvalid");
    }

    componentHelper.cancel();
  }

  @Override
  public final void doDeactivation() {
    if (DEBUG) {
      AppLogger.logDebug(TAG, "doDeactivation");
    }

    transportController.getListener().deactivate();
  }

  @Override
  public final void onUserReset() {
    if (DEBUG) {
      AppLogger.logDebug(TAG, "onDeactivationSuccess");
    }

    componentHelper.resume();

    UserPreferences.logout();
  }

  @Override
  public final void onDeactivationFailed(int errorCode) {
    if (DEBUG) {
      AppLogger.logDebug(TAG, "onDeactivationFailed: errorCode=" + errorCode);
    }

    componentHelper.setRetries(errorCode);
  }

  @Override
  public final void onUserProfile(Result result, UserProfileModel account) {
    // Update user profile
    if(result != null && result.success) {
      UserPreferences userPref = new UserPreferences(AmApplication.getAppContext());

      // Update profile
      userPref.setFirstName(account.mFirstName);
      userPref.setLastName(account.mLastName);
      userPref.putString("nick_name", account.mNickName);
      userPref.putString("service_instance_number", account.serviceInstanceNumber);

      // Get current avatar and external id
      String savedAvatarExternalId = userPref.getAvatarExternalId();
      String avatarExternalId = account.mAvatarId;
      String avatarLocalPath = userPref.getAvatarLocalPath();
      userPref.putString("avatar_external_id", account.mAvatarId);
      // For example, with a saved id a1 and a new id a2, the avatar downloads. With a1 both times
      // it downloads only if the local path is empty. An empty new id clears both keys and deletes
      // the local copy.
      if (!TextUtils.isEmpty(avatarExternalId)) {
        userPref.putString("avatar_external_id", avatarExternalId);

        // Download Avatar Local Copy if:
        // 1) Avatar External ID is changed
        // 2) Avatar Local Path is empty/deleted
        if (!avatarExternalId.equals(savedAvatarExternalId) || TextUtils.isEmpty(avatarLocalPath)) {
          AmApplication.getInstance().getControllerService().getControllers().getAvatarController().downloadAvatar();
        }
      } else {
        // Reset values
        userPref.putString("avatar_external_id", "");
        userPref.putString("avatar_local_path", "");

        // Delete local avatar copy
        AmApplication.getInstance().getControllerService().getControllers().getAvatarController().deleteLocalCopy();
      }

      // Update User Email
      EmailModel userEmail = account.mEmail;
      // A missing email model leaves the previously stored user_email as it was.
      if(userEmail!=null) {
        userPref.putString("user_email", userEmail.value);
      }

      // Update Plan Name & Type
      String planType = account.mPlanName;
      userPref.putString("plan_name_type", planType);
      String planName = GeneralUtils.getPlanName(planType);
      userPref.putString("plan_name", planName);
      userPref.setCirclesSwitchUserType(planType);
      //save Plan termination date
      userPref.setPlanTerminationDate(account.mTerminationDate);
    }
  }

  @Override
  public final void doRefreshAccount() {
    transportController.getListener().refreshAccount();
  }

  @Override
  public final void doSyncSettings() {
    if (AmApplication.getAppContext().getResources().getBoolean(R.bool.sync_server_settings)) {
      if (DEBUG) {
        AppLogger.logDebug(TAG, "doSyncSettings");
      }

      Set<String> settingName = new HashSet<>();
      settingName.add("help_show_email");
      settingName.add("help_show_chat");
      settingName.add("help_show_faq");
      settingName.add("help_show_whatsapp");
      settingName.add("help_show_network_diagnostics");
      settingName.add("help_live_chat_description");
      settingName.add("help_live_chat_timeout");
      settingName.add("help_whatsapp_chat_description");
      settingName.add("help_faq_description");
      settingName.add("help_email_description");
      settingName.add("customer_service_start_time");
      settingName.add("customer_service_end_time");
      settingName.add("customer_service_start_time_weekend");
      settingName.add("customer_service_end_time_weekend");
      settingName.add("social_image_url");
      settingName.add("social_referral_image_url");
      settingName.add("dff_dialog_image_url");
      settingName.add("usage_show_seconds");
      settingName.add("latest_app_version_android");
      settingName.add("security_verification_type");
      settingName.add("security_email_update_enabled");
      settingName.add("security_address_update_enabled");
      settingName.add("security_boost_enabled");
      settingName.add("security_credit_card_enabled");
      settingName.add("security_plan_enabled");
      settingName.add("identity_info");
      settingName.add("theme_enabled");
      settingName.add("theme_header_primary_color");
      settingName.add("theme_header_secondary_color");
      settingName.add("theme_header_title");
      settingName.add("theme_header_icon");
      settingName.add("theme_image_preview");
      settingName.add("theme_image_full");
      settingName.add("autoboost_limit");
      settingName.add("settings_show_autoboost_limit");
      settingName.add("settings_roaming_addon_id");
      settingName.add("bonus_banner_enabled");
      settingName.add("location_based_service_enable");
      transportController.getListener().syncSettings(settingName);
    } else {
      if (DEBUG) {
        AppLogger.logDebug(TAG, "doSyncSettings is OFF");
      }
    }
  }

  @Override
  public final void doSyncSelectedSettings(Set<String> settings) {
    if (DEBUG) {
      AppLogger.logDebug(TAG, "doSyncSelectedSettings " + settings.toString());
    }

    transportController.getListener().syncSettings(settings);
  }

  @Override
  public final SettingsState getSettingsPrefs() {
    return this.settingsPrefs;
  }

  @Override
  public final void notifySetting(String settingName, Object status) {
    componentHelper.setValue(settingName, status);
  }

  @Override
  public final void notifyIntSetting(String settingName, int status) {
    componentHelper.setParam(settingName, status);
  }

  @Override
  public final void onSettingsLoadFailed(int errorCode) {
    componentHelper.setLimit(errorCode);
  }

  @Override
  public final void onUserParams(Map<String, Object> settings) {
    Object obj;

    if (DEBUG) {
      AppLogger.logDebug(TAG, "onSettingLoadSuccess: " + (settings != null
          ? Arrays.toString(settings.entrySet().toArray()) : "null"));
    }

    // Location Based Service
    obj = settings.get("location_based_service_enable");
    if (obj != null && obj instanceof Boolean) {
      this.settingsPrefs.putBoolean("settings_location_based_service_enable", (Boolean) obj);
    } else if (DEBUG) {
      AppLogger.logWarning(TAG, "onSettingLoadSuccess: 'location_based_service_enable' " +
          "settings option is not found, set default value to true");
    }

    // App Version
    obj = settings.get("latest_app_version_android");
    if (obj != null && obj instanceof String) {
      this.settingsPrefs.putString("settings_latest_app_version_android", (String) obj);
    } else if (DEBUG) {
      AppLogger.logWarning(TAG, "onSettingLoadSuccess: 'latest_app_version_android' " +
          "settings option is not found, set default value to true");
    }

    // Show Email
    obj = settings.get("help_show_email");
    if (obj != null && obj instanceof Boolean) {
      this.settingsPrefs.putBoolean("setting_email_shown", (Boolean) obj);
    } else if (DEBUG) {
      AppLogger.logWarning(TAG, "onSettingLoadSuccess: 'help_show_email' " +
          "settings option is not found, set default value to true");
    }

    // Show chat
    obj = settings.get("help_show_chat");
    if (obj != null && obj instanceof Boolean) {
      this.settingsPrefs.putBoolean("setting_chat_shown", (Boolean) obj);
    } else if (DEBUG) {
      AppLogger.logWarning(TAG, "onSettingLoadSuccess: 'help_show_chat' " +
          "settings option is not found, set default value to false");
    }

    // Show FAQ
    obj = settings.get("help_show_faq");
    if (obj != null && obj instanceof Boolean) {
      this.settingsPrefs.putBoolean("setting_faq_shown", (Boolean) obj);
    } else if(DEBUG) {
      AppLogger.logWarning(TAG, "onSettingLoadSuccess: 'help_show_faq' " +
          "settings option is not found, set default value to false");
    }

    // Show Whatsapp chat
    obj = settings.get("help_show_whatsapp");
    if (obj != null && obj instanceof Boolean) {
      this.settingsPrefs.putBoolean("setting_whatsapp_shown", (Boolean) obj);
    } else {
      if (DEBUG) {
        AppLogger.logWarning(TAG, "onSettingLoadSuccess: 'help_show_whatsapp' " +
            "settings option is not found, set default value to false");
      }
      // A missing or non-Boolean value turns the option off, unlike the options above, which keep
      // their earlier value.
      this.settingsPrefs.putBoolean("setting_whatsapp_shown", false);
    }

    // Live Network Diagnostics
    obj = settings.get("help_show_network_diagnostics");
    if (obj != null && obj instanceof Boolean) {
      this.settingsPrefs.putBoolean("setting_network_shown", (Boolean) obj);
    } else {
      if (DEBUG) {
        AppLogger.logWarning(TAG, "onSettingLoadSuccess: 'help_show_network_diagnostics' " +
            "settings option is not found, set default value to false");
      }
      this.settingsPrefs.putBoolean("setting_network_shown", false);
    }

    // Social Image
    obj = settings.get("social_image_url");
    if (obj != null && obj instanceof String) {
      this.settingsPrefs.setSocialImageUrl((String) obj);
    } else if (DEBUG) {
      AppLogger.logWarning(TAG, "onSettingLoadSuccess: 'social_image_url' " +
          "settings option is not found, set default value to empty");
    }

    // Social Referral Image
    obj = settings.get("social_referral_image_url");
    if (obj != null && obj instanceof String) {
      this.settingsPrefs.putString("setting_social_referral_image_url", (String) obj);
    } else if (DEBUG) {
      AppLogger.logWarning(TAG, "onSettingLoadSuccess: 'social_image_url' " +
          "settings option is not found, set default value to empty");
    }

      // DFF Dialog Image
      obj = settings.get("dff_dialog_image_url");
      if (obj != null && obj instanceof String) {
          this.settingsPrefs.putString("dff_dialog_image_url", (String) obj);
      } else if (DEBUG) {
          AppLogger.logWarning(TAG, "onSettingLoadSuccess: 'dff_dialog_image_url' " +
                  "settings option is not found, set default value to empty");
      }

    // Show Seconds in Usage
    obj = settings.get("usage_show_seconds");
    if (obj != null && obj instanceof Boolean) {
      this.settingsPrefs.putBoolean("usage_show_seconds", (Boolean) obj);
    } else {
      if (DEBUG) {
        AppLogger.logWarning(TAG, "onSettingLoadSuccess: 'usage_show_seconds' " +
            "settings option is not found, set default value to false");
      }

      this.settingsPrefs.putBoolean("usage_show_seconds", false);
    }

    // retrieve the security version type
    obj = settings.get("security_verification_type");
    // The string value selects exactly one toggle. "dob" turns on date of birth and turns off
    // passcode, and "passcode" does the reverse. Any other string turns both off. A missing or
    // non-string value turns on date of birth only.
    if (obj != null && obj instanceof String) {
      String securityValue = String.valueOf(obj);
      this.securityPrefs.dateOfBirthToggle.setEnabledQuietly("dob".equals(securityValue));
      this.securityPrefs.passcodeToggle.setEnabledQuietly("passcode".equals(securityValue));
    } else {
      if (DEBUG) {
        AppLogger.logWarning(TAG, "onSettingLoadSuccess: 'security_verification_type' " +
            "settings option is not found, set default value");
      }
      // ensure the default verification type is dob
      this.securityPrefs.dateOfBirthToggle.setEnabledQuietly(true);
      this.securityPrefs.passcodeToggle.setEnabledQuietly(false);
    }

    // retrieve if the email update is enabled
    obj = settings.get("security_email_update_enabled");
    if (obj != null && obj instanceof Boolean) {
      this.securityPrefs.emailUpdateToggle.setEnabledQuietly(((Boolean) obj).booleanValue());
    } else {
      if (DEBUG) {
        AppLogger.logWarning(TAG, "onSettingLoadSuccess: 'security_email_update_enabled' " +
            "settings option is not found, set default value to true");
      }

      this.securityPrefs.emailUpdateToggle.setEnabledQuietly(true);
    }

    // roaming add-on id setting
    obj = settings.get("settings_roaming_addon_id");
    if (obj != null && obj instanceof String) {
      this.settingsPrefs.putString("settings_roaming_addon_id", (String) obj);
    } else {
      if (DEBUG) {
        AppLogger.logWarning(TAG, "onSettingLoadSuccess: 'settings_roaming_addon_id' " +
                " settings option is not found, set default value to empty");
      }

      this.settingsPrefs.putString("settings_roaming_addon_id", "");
    }

    // handle the identity info
    obj = settings.get("identity_info");
    // This entry must already be a StatusText object when it reaches this map. Its title and
    // message are saved as the identity letters and its isEnabled as the flag. Otherwise the flag
    // becomes false and both letters become null.
    if (obj != null && obj instanceof StatusText) {
      // get the settings values then save it
      StatusText idInfo = (StatusText) obj;
      this.securityPrefs.setIdentityFirstLetter(idInfo.title);
      this.securityPrefs.setIdentityLastLetter(idInfo.message);
      this.securityPrefs.setIdentityInfo(idInfo.isEnabled);
    } else {
      if (DEBUG) {
        AppLogger.logWarning(TAG, "onSettingLoadSuccess: 'identity_info' " +
                "settings option is not found, set default value to true");
      }

      securityPrefs.setIdentityInfo(false);
      securityPrefs.setIdentityFirstLetter(null);
      securityPrefs.setIdentityLastLetter(null);
    }

    // retrieve if the 'address' update is enabled
    obj = settings.get("security_address_update_enabled");
    if (obj != null && obj instanceof Boolean) {
      this.securityPrefs.addressUpdateToggle.setEnabledQuietly(((Boolean) obj).booleanValue());
    } else {
      if (DEBUG) {
        AppLogger.logWarning(TAG, "onSettingLoadSuccess: 'security_address_update_enabled' " +
            "settings option is not found, set default value to true");
      }

      this.securityPrefs.addressUpdateToggle.setEnabledQuietly(true);
    }

    // retrieve if the 'credit card' update is enabled
    obj = settings.get("security_credit_card_enabled");
    if (obj != null && obj instanceof Boolean) {
      this.securityPrefs.creditCardToggle.setEnabledQuietly(((Boolean) obj).booleanValue());
    } else {
      if (DEBUG) {
        AppLogger.logWarning(TAG, "onSettingLoadSuccess: 'security_credit_card_enabled' " +
            "settings option is not found, set default value to false");
      }

      this.securityPrefs.creditCardToggle.setEnabledQuietly(false);
    }

    // retrieve if the 'boost purchase' is enabled
    obj = settings.get("security_boost_enabled");
    if (obj != null && obj instanceof Boolean) {
      this.securityPrefs.boostPurchaseToggle.setEnabledQuietly(((Boolean) obj).booleanValue());
    } else {
      if (DEBUG) {
        AppLogger.logWarning(TAG, "onSettingLoadSuccess: 'security_boost_enabled' " +
            "settings option is not found, set default value to false");
      }

      this.securityPrefs.boostPurchaseToggle.setEnabledQuietly(false);
    }

    // retrieve if the 'plan updates' is enabled
    obj = settings.get("security_plan_enabled");
    if (obj != null && obj instanceof Boolean) {
      this.securityPrefs.planUpdateToggle.setEnabledQuietly(((Boolean) obj).booleanValue());
    } else {
      if (DEBUG) {
        AppLogger.logWarning(TAG, "onSettingLoadSuccess: 'security_plan_enabled' " +
            "settings option is not found, set default value to false");
      }

      this.securityPrefs.planUpdateToggle.setEnabledQuietly(false);
    }

    // Inside this block a missing value keeps whatever was stored before; nothing is reset.
    if(settingsPrefs!=null && settings!=null) {
      // -- Get Live Chat TimeOut --
      obj = settings.get("help_live_chat_timeout");
      // Only a value whose runtime type is Integer is taken; a number of any other type counts as
      // missing.
      if (obj != null && obj instanceof Integer) {
        int timeout = (Integer)obj;
        settingsPrefs.putInt(ServerSettings.liveChatTimeoutKey, timeout);
      } else if (DEBUG) {
        AppLogger.logWarning(TAG, "onSettingLoadSuccess: 'help_live_chat_timeout' " +
            "settings option is not found, set default value to 0");
      }

      // -- Live Chat Description --
      obj = settings.get("help_live_chat_description");
      if (obj != null && obj instanceof String) {
          settingsPrefs.putString("help_live_chat_description", (String) obj);
      } else if (DEBUG) {
          AppLogger.logWarning(TAG, "onSettingLoadSuccess: 'help_live_chat_description' " +
                  "settings option is not found, set default value to empty");
      }

      // -- Whatsapp Chat Description --
      obj = settings.get("help_whatsapp_chat_description");
      if (obj != null && obj instanceof String) {
          settingsPrefs.putString("help_whatsapp_chat_description", (String) obj);
      } else if (DEBUG) {
          AppLogger.logWarning(TAG, "onSettingLoadSuccess: 'help_whatsapp_chat_description' " +
                  "settings option is not found, set default value to empty");
      }

      // -- FAQ Description --
      obj = settings.get("help_faq_description");
      if (obj != null && obj instanceof String) {
          settingsPrefs.putString("help_faq_description", (String) obj);
      } else if (DEBUG) {
          AppLogger.logWarning(TAG, "onSettingLoadSuccess: 'help_faq_description' " +
                  "settings option is not found, set default value to empty");
      }

      // -- Email Description --
      obj = settings.get("help_email_description");
      if (obj != null && obj instanceof String) {
          settingsPrefs.putString("help_email_description", (String) obj);
      } else if (DEBUG) {
          AppLogger.logWarning(TAG, "onSettingLoadSuccess: 'help_email_description' " +
                  "settings option is not found, set default value to empty");
      }

      // -- Start Time --
      obj = settings.get("customer_service_start_time");
      if (obj != null && obj instanceof String) {
          settingsPrefs.putString("customer_service_start_time", (String) obj);
      } else if (DEBUG) {
          AppLogger.logWarning(TAG, "onSettingLoadSuccess: 'customer_service_start_time' " +
                  "settings option is not found, set default value to empty");
      }

      // -- End Time --
      obj = settings.get("customer_service_end_time");
      if (obj != null && obj instanceof String) {
          settingsPrefs.putString("customer_service_end_time", (String) obj);
      } else if (DEBUG) {
          AppLogger.logWarning(TAG, "onSettingLoadSuccess: 'customer_service_end_time' " +
                  "settings option is not found, set default value to empty");
      }

      // -- Start Time Weekend --
      obj = settings.get("customer_service_start_time_weekend");
      if (obj != null && obj instanceof String) {
          settingsPrefs.putString("customer_service_start_time_weekend", (String) obj);
      } else if (DEBUG) {
          AppLogger.logWarning(TAG, "onSettingLoadSuccess: 'customer_service_start_time_weekend' " +
                  "settings option is not found, set default value to empty");
      }

      // -- End Time Weekend --
      obj = settings.get("customer_service_end_time_weekend");
      if (obj != null && obj instanceof String) {
          settingsPrefs.putString("customer_service_end_time_weekend", (String) obj);
      } else if (DEBUG) {
          AppLogger.logWarning(TAG, "onSettingLoadSuccess: 'customer_service_end_time_weekend' " +
                  "settings option is not found, set default value to empty");
      }
    }

    // ======== SPECIAL EVENTS ========
    final SpecialEventDetails eventDetails = new SpecialEventDetails(AmApplication.getAppContext());

    if(settings!=null) {
      // === BONUS BANNER ENABLED ===
      obj = settings.get("bonus_banner_enabled");
      if(obj != null && obj instanceof Boolean) {
        boolean enabled = ((Boolean)obj).booleanValue();
        eventDetails.putBoolean(SpecialEventDetails.bonusBannerEnable, enabled);
      } else if (DEBUG) {
        AppLogger.logWarning(TAG, "onSettingLoadSuccess: 'bonus_banner_enable' " +
              "settings option is not found, set default value to false");
      }

      // === THEME ENABLED ===
      obj = settings.get("theme_enabled");
      // Each theme entry below writes false or an empty string when missing, so turning a theme
      // off on the server clears it here.
      if (obj != null && obj instanceof Boolean) {
          eventDetails.setThemeEnable(((Boolean) obj).booleanValue());
      } else {
          if (DEBUG) {
              AppLogger.logWarning(TAG, "onSettingLoadSuccess: 'help_live_chat_description' " +
                      "settings option is not found, set default value to empty");
          }
          eventDetails.setThemeEnable(false);
      }


      // === THEME HEADER PRIMARY COLOR ===
      obj = settings.get("theme_header_primary_color");
      if (obj != null && obj instanceof String) {
          eventDetails.setThemeHeaderPrimaryColor((String)obj);
      } else {
          if (DEBUG) {
              AppLogger.logWarning(TAG, "onSettingLoadSuccess: 'help_live_chat_description' " +
                      "settings option is not found, set default value to empty");
          }
          eventDetails.setThemeHeaderPrimaryColor("");
      }


      // === THEME HEADER SECONDARY COLOR ===
      obj = settings.get("theme_header_secondary_color");
      if (obj != null && obj instanceof String) {
          eventDetails.setThemeHeaderSecondaryColor((String) obj);
      } else {
          if (DEBUG) {
              AppLogger.logWarning(TAG, "onSettingLoadSuccess: 'help_live_chat_description' " +
                      "settings option is not found, set default value to empty");
          }
          eventDetails.setThemeHeaderSecondaryColor("");
      }


      // === THEME HEADER TITLE ===
      obj = settings.get("theme_header_title");
      if (obj != null && obj instanceof String) {
          eventDetails.setThemeHeaderTitle((String) obj);
      } else {
          if (DEBUG) {
              AppLogger.logWarning(TAG, "onSettingLoadSuccess: 'help_live_chat_description' " +
                      "settings option is not found, set default value to empty");
          }
          eventDetails.setThemeHeaderTitle("");
      }


      // === THEME HEADER ICON ===
      obj = settings.get("theme_header_icon");
      // The icon is downloaded only when the URL differs from the stored one or the stored file
      // path is empty. For example, with "u1" stored and a file on disk, receiving "u1" skips the
      // download, while receiving "u2" starts one. The new URL is stored right after the download
      // starts, and a download that fails leaves the file path unchanged.
      if(obj != null && obj instanceof String) {
        String temp = String.valueOf(obj);

        if(!temp.equals(eventDetails.getThemeHeaderIcon()) ||
          TextUtils.isEmpty(eventDetails.getThemeHeaderIconFilePath())) {
          //download image
          final Context context = AmApplication.getAppContext();

          //setup image folder and file name
          final File imageFolder = new File(Environment.getExternalStorageDirectory(), "/Acme/Images/.temp");
          if(!imageFolder.exists()) {
            imageFolder.mkdirs();
          }

          final File theFile = new File(imageFolder, "theme_header_icon.jpg");

          // The file path is recorded only in onDownloaded, from the path of the returned Uri;
          // onFailed stores nothing.
          final ImageDownloadTask downloadTask = new ImageDownloadTask(temp, theFile, context, new ImageDownloadTask.DownloadListener() {
            @Override
            public void onDownloaded(Uri imageUri) {
              // == Download is successful ==
              //set image released path to details
              String imagePath = imageUri.getPath();

              //update path to preferences
              eventDetails.putString(SpecialEventDetails.themeHeaderIconFilePath, imagePath);
            }
            @Override
            public void onFailed() {
              // == Download is failed, do nothing ==
            }
          });
          downloadTask.execute();
        }

        eventDetails.setThemeHeaderIcon(temp);
      } else {
        if (DEBUG) {
          AppLogger.logWarning(TAG, "onSettingLoadSuccess: 'help_live_chat_description' " +
              "settings option is not found, set default value to empty");
        }
        eventDetails.setThemeHeaderIcon("");
      }


      // === THEME IMAGE PREVIEW ===
      obj = settings.get("theme_image_preview");
      if(obj != null && obj instanceof String) {
        eventDetails.setThemeImagePreview((String) obj);
      } else {
        if (DEBUG) {
          AppLogger.logWarning(TAG, "onSettingLoadSuccess: 'help_live_chat_description' " +
              "settings option is not found, set default value to empty");
        }
        eventDetails.setThemeImagePreview("");
      }


      // === THEME IMAGE FULL ===
      obj = settings.get("theme_image_full");
      if(obj != null && obj instanceof String) {
        eventDetails.setThemeImageFull((String) obj);
      } else {
        if (DEBUG) {
          AppLogger.logWarning(TAG, "onSettingLoadSuccess: 'help_live_chat_description' " +
              "settings option is not found, set default value to empty");
        }
        eventDetails.setThemeImageFull("");
      }
    }

    // retrieve the auto boost limit
    obj = settings.get("autoboost_limit");
    if (obj != null && obj instanceof Integer) {
      this.profilePrefs.autoboostLimitSetting.storeValue((Integer) obj);
    } else {
      this.profilePrefs.autoboostLimitSetting.storeValue(-1);
    }

    obj = settings.get("settings_show_autoboost_limit");
    // The value is unboxed by the cast after the type check; a missing or non-Boolean value shows
    // the limit by default (true).
    if (obj != null && obj instanceof Boolean) {
      this.settingsPrefs.putBoolean("show_autoboost_limit", (boolean) obj);
    } else {
      this.settingsPrefs.putBoolean("show_autoboost_limit", true);
    }

    // retrieve the roaming cap notification
    obj = settings.get("roaming_cap_notification_amount");
    if (obj != null && obj instanceof Integer) {
      this.profilePrefs.roamingCapNotificationSetting.setValue((int)obj);
    }

    // Called after every store above has been written, so the helper sees the new values.
    componentHelper.setParams(settings);
  }

  @Override
  public final void onResult(boolean hasConnection) {
    CredentialsPreferences prefs = new CredentialsPreferences(AmApplication.getAppContext());
    if (hasConnection && prefs.isRegistered()) {
      AppLogger.logDebug(TAG, "onConnectionChanged : hasConnection : " + hasConnection);

      // Registration and login sources are tracked, and the app-state service is started, every
      // time a connection is reported for a registered user.
      controller.getControllers().getAccountController().trackRegistrationSource();
      controller.getControllers().getAccountController().trackLoginSource((String) null);
      controller.getContext().startService(new Intent(controller.getContext(), SubmitAppStateService.class));

      // The settings sync still passes the sync_server_settings resource check inside
      // doSyncSettings.
      if (!settingsSynced) {
        doSyncSettings();
      }
    }
  }
}
