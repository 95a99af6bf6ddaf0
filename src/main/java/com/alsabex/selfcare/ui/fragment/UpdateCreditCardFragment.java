/*
 * Hosts a web page where the user adds or updates the card on file, then fetches and reports the
 * outcome. onActivityCreated configures the WebView and calls startSession. startSession refreshes
 * the session key on a worker thread, builds the page URL (including an id and amount from the
 * arguments when both are set), and posts the result to sessionCallback, which loads the page or
 * shows an error. CreditCardWebViewClient saves the return and status URLs from pages on hosts
 * accepted by isWirecardHost, and hands control to loadResult when navigation reaches the saved
 * return URL. loadResult fetches the payment result on another thread, reports success or a titled
 * failure to the activity's ResultListener, then leaves through finishOrNavigateBack.
 */
package com.alsabex.selfcare.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alsabex.api.http.api.account.CreditCardUpdateApi.CreditCardUpdateEndpoint;
import com.alsabex.api.http.api.account.PaymentResultApi.PaymentResult;
import com.alsabex.api.http.api.account.PaymentResultApi.PaymentResultEndpoint;
import com.alsabex.api.http.exception.BaseApiException;
import com.alsabex.api.http.transport.JsonSessionTransportProvider;
import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.config.BuildFlags;
import com.alsabex.selfcare.config.ServerConfig;
import com.alsabex.selfcare.data.account.UserPreferences;
import com.alsabex.selfcare.logging.AppLogger;
import com.alsabex.selfcare.ui.activity.FragmentBaseActivity;

import java.util.Date;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.httpclient.URI;

public class UpdateCreditCardFragment extends BaseFragment {

	public static final String TAG = "m";
	private static final boolean DEBUG = ServerConfig.loggingEnabled;

	/**
	 * Set by onReceivedError and cleared in onPageStarted. While true, startSession reloads the
	 * page instead of opening a new session, and onPageFinished keeps the page hidden.
	 */
	public boolean loadFailed;
	private String statusUrl;
	/**
	 * Captured from the returnurl query parameter. It is compared with navigation URLs by exact
	 * string equality, and onBackPressed uses it to fetch the result.
	 */
	private String returnUrl;

	// set once the web view got redirected to the return URL
	private boolean redirectedToReturn;

	// flag used to disable the webview and show the progress layout while
	// loading the result
	private boolean resultRequested;

	private ResultListener resultListener;
	private WebViewHolder views;
	/**
	 * Saved in onAttach and restored in onDetach, so the host window gets back its own keyboard
	 * mode.
	 */
	private int previousSoftInputMode;
	/**
	 * Set when a back navigation is asked for while the fragment is not resumed; onResume replays
	 * it through onBackPressed.
	 */
	private boolean backPressPending;
	private final boolean enabled = true;

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Arguments read later include amount_key, id_key, is_from_warning and screen_key; a null
	 * bundle falls back to the plain endpoint and the default back path.
	 */
	public static UpdateCreditCardFragment newInstance(Bundle bundle) {
		UpdateCreditCardFragment fragment = new UpdateCreditCardFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Checked before any activity or view access, including from worker threads and posted
	 * runnables that may run after the activity has begun finishing.
	 */
	private boolean isActivityDetached() {
		boolean detached = getActivity() == null || getActivity().isFinishing();
		if (DEBUG) AppLogger.logDebug(TAG, "Activity detached status : isActivityDetached : " + detached);
		return detached;
	}

	@Override
	public final String getScreenName() {
		return TAG;
	}

	@Override
	public final String getScreenTitle() {
		if (UserPreferences.getInstance().hasCreditCard()) {
			return getString(R.string.screen_update_credit_card);
		} else {
			return getString(R.string.add_card_now);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		views = new WebViewHolder(inflater.inflate(R.layout.fragment_update_credit_card, container, false));
		prepareScreen();
		boolean mHasCCCard = UserPreferences.getInstance().hasCreditCard();
		// The analytics event records whether the user is adding a first card or replacing one.
		String mAction = mHasCCCard ? "cardOnFileUpdateRequested" : "cardOnFileAddRequested";
		String mLabel = mHasCCCard ? "Card on File Update Requested" : "Card on File Add Requested";
		AmApplication.getInstance().getControllerService().getControllers().getAnalytics().trackEvent(mAction, "Update Credit Card", mLabel, "", 0);
		return views.root;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof ResultListener) {
			this.resultListener = (ResultListener) context;
		}
		if (isActivityDetached()) {
			return;
		}
		previousSoftInputMode = getActivity().getWindow().getAttributes().softInputMode;
		// Adjust-resize makes the window shrink when the keyboard opens, so the page's form fields
		// stay visible.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// If the activity is already finishing, the saved keyboard mode is not restored.
		if (isActivityDetached()) {
			return;
		}
		getActivity().getWindow().setSoftInputMode(previousSoftInputMode);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		WebSettings webSettings = views.webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		// PINCH TO ZOOM
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		// A 50 percent initial scale, combined with overview mode and a wide viewport, fits the
		// page to the screen width while still allowing pinch zoom.
		views.webView.setInitialScale(50);
		views.webView.getSettings().setLoadWithOverviewMode(true);
		views.webView.getSettings().setUseWideViewPort(true);
		// The client is installed before startSession, so the first page load already passes
		// through its URL checks.
		views.webView.setWebViewClient(new CreditCardWebViewClient());

		startSession();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (DEBUG) AppLogger.logDebug(TAG, "onResume called: mActivityBackPressedPending : " + backPressPending);
		if (backPressPending) {
			onBackPressed();
		}
	}

	@Override
	public final boolean onBackPressed() {
		// leave the screen once the result was requested or there is no page
		// history left
		if (redirectedToReturn || !views.webView.canGoBack()) {
			finishOrNavigateBack(false);
		} else {
			// if in transaction status page, load the return url
			if (hasTransactionStatusPage() && !TextUtils.isEmpty(returnUrl)) {
				loadResult(returnUrl);
			} else {
				views.webView.goBack();
			}
			return true;
		}
		// Leaving is only scheduled here; the return value comes from the base class.
		return super.onBackPressed();
	}

	private void finishOrNavigateBack(final boolean state) {
		/*
		 * Set backPressPending to true if activity is not in an active state.
		 * Once the activity is active, a new onBackPressed will be triggered
		 * from onResume()
		 */
		backPressPending = !isResumed();
		if (isActivityDetached() || backPressPending) {
			return;
		}
		final Bundle arguments = getArguments();
		// Screens opened from the warning, and activities other than FragmentBaseActivity, go back
		// through the activity's own onBackPressed. Otherwise handleBack receives state, which is
		// true after a result and false after a user back press.
		final boolean isFromWaring = arguments != null ? arguments.getBoolean("is_from_warning", false) : false;

		// Posted so that it runs after the current callback; the activity is checked again because
		// it may start finishing in between.
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (!isActivityDetached()) {
					Activity activity = getActivity();
					if (isFromWaring || !(activity instanceof FragmentBaseActivity)) {
						activity.onBackPressed();
					} else {
						if (DEBUG) AppLogger.logDebug(TAG, "onBackPressed false");
						FragmentBaseActivity fragmentActivity = (FragmentBaseActivity) activity;
						fragmentActivity.handleBack(state);
					}
				}
			}
		});
	}

	private boolean hasTransactionStatusPage() {
		// Scans a copy of the history list, so a match in any entry counts, not just the current
		// one.
		WebBackForwardList history = views.webView.copyBackForwardList();
		for (int i = 0; i < history.getSize(); i++) {
			WebHistoryItem item = history.getItemAtIndex(i);
			if (item.getTitle() != null && item.getTitle().contains("Transaction status")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The screen starts blank: startSession fades the progress bar in, showContent the page, and
	 * the error layout shows only on a failure.
	 */
	private void prepareScreen() {
		views.webView.setAlpha(0.0f);
		views.progressBar.setAlpha(0.0f);
		views.errorView.hide();
	}

	private void startSession() {
		views.progressBar.animate().setDuration(300).alpha(1);
		views.errorView.hide();

		// After a failed page load, retry reloads the same page; otherwise a new session URL is
		// built off the main thread.
		if (loadFailed) {
			views.webView.reload();
		} else {
			new Thread(sessionTask).start();
		}
	}

	private final Runnable sessionTask = new Runnable() {

		@Override
		public void run() {
			if (isActivityDetached()) {
				return;
			}
			BaseApiException sessionError = null;
			String sessionUrl = null;
			try {
				// The session key is refreshed before the request URL is built from it.
				JsonSessionTransportProvider.getInstance().refreshSessionKey();
				CreditCardUpdateEndpoint endpoint;
				Bundle args = getArguments();
				if (args != null) {
					double amount = args.getDouble("amount_key", 0.00);
					String id = args.getString("id_key", "");
					// Both values must be set. For example, amount 12.5 with a non-empty id uses
					// the two-argument endpoint, while amount 0.0 or an empty id uses the plain
					// one.
					if (amount != 0.0 && !TextUtils.isEmpty(id)) {
						endpoint = new CreditCardUpdateEndpoint(id, amount);
					} else {
						endpoint = new CreditCardUpdateEndpoint();
					}
				} else {
					endpoint = new CreditCardUpdateEndpoint();
				}
				URI requestUri = JsonSessionTransportProvider.getInstance().getRequestUrl(endpoint);
				// A null URI leaves sessionUrl null while sessionError also stays null, so
				// onSessionReady is called with null.
				if (requestUri != null) {
					sessionUrl = requestUri.toString();
				}
			} 
			catch (BaseApiException e) {
				if (DEBUG) AppLogger.logError(TAG, "updateSession: " + e.getClass().getSimpleName() + ", e=" + e.getMessage());
				sessionError = e;
			}

			if (sessionCallback != null) {


				final String resultUrl = sessionUrl;
				final BaseApiException failure = sessionError;
				// Results reach the view callbacks through handler, after 200 ms, rather than
				// being handled on this worker thread.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// An error takes precedence over any URL.
						if (failure != null) {
							sessionCallback.onSessionError(failure);
						} else {
							sessionCallback.onSessionReady(resultUrl);
						}
					}
				}, 200);		
			}
		}
	};

	
	private class CreditCardWebViewClient extends WebViewClient {

		@Override
		public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
			if (DEBUG) AppLogger.logDebug(TAG, "onReceivedError: error=" + description);

			loadFailed = true;

			if (sessionCallback != null) {
				// The page is hidden before the error layout covers it.
				views.webView.setAlpha(0.0f);
				sessionCallback.onPageError();
			}

			super.onReceivedError(view, errorCode, description, failingUrl);

		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (DEBUG) AppLogger.logDebug(TAG, "shouldOverrideUrlLoading: url=" + url);

			Uri uri = Uri.parse(url);
			// On accepted hosts only the two URLs are saved and loading continues normally; a
			// later query without a parameter keeps the earlier value.
			if (isWirecardHost(uri)) {
				// save the return url and status url
				Set<String> params = uri.getQueryParameterNames();
				if (params.contains("returnurl")) {
					returnUrl = uri.getQueryParameter("returnurl");
					if (DEBUG) AppLogger.logDebug(TAG, "shouldOverrideUrlLoading: returnUrl=" + returnUrl);
				}
				if (params.contains("statusurl")) {
					statusUrl = uri.getQueryParameter("statusurl");
					if (DEBUG) AppLogger.logDebug(TAG, "shouldOverrideUrlLoading: statusUrl=" + statusUrl);
				}
			} else if (returnUrl != null && returnUrl.equals(url)) {
				if (DEBUG) AppLogger.logDebug(TAG, "shouldOverrideUrlLoading: redirected to return url");

				// Returning true stops the WebView from loading the return page; the result is
				// fetched through the API instead. The flag makes the next back press leave the
				// screen.
				redirectedToReturn = true;
				loadResult(url);
				return true;
			} else {
				if (DEBUG) AppLogger.logWarning(TAG, "shouldOverrideUrlLoading: note a wirecard page is opened");
			}
			return false;

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (DEBUG) AppLogger.logDebug(TAG, "onPageStarted: url=" + url);
			loadFailed = false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Once a result is requested, the dimmed page is not faded back in when loading
			// finishes.
			if (!loadFailed && !resultRequested) {
				views.showContent();
			}
			if (DEBUG) AppLogger.logDebug(TAG, "onPageFinished: url=" + url);
			super.onPageFinished(view, url);
		}
	}

	/**
	 * Lower-cases with a fixed locale, then accepts the exact host or any of its subdomains. A
	 * host that ends in the same letters without the preceding dot is rejected, and a null host
	 * returns false.
	 */
	private static boolean isWirecardHost(Uri uri) {
		String host = uri.getHost();
		if (host == null) {
			return false;
		}
		host = host.toLowerCase(Locale.US);
		return host.equals("wirecard.com") || host.endsWith(".wirecard.com");
	}

	/**
	 * Loads the result at which Wirecard redirects when you finish (either
	 * cancel or complete payment)
	 */
	public final void loadResult(final String returnUrl) {
		if (DEBUG) AppLogger.logDebug(TAG, "loadResult started: returnUrl=" + returnUrl);
		// Blocks onPageFinished from revealing the page while the result loads.
		resultRequested = true;
		views.progressBar.animate().setDuration(200).alpha(1);
		views.webView.animate().alpha(0.5f);

		final Runnable loadTask = new Runnable() {
			@Override
			public void run() {

				if (DEBUG) AppLogger.logDebug(TAG, "loadResult: returnUrl=" + returnUrl);
				if (isActivityDetached()) {
					return;
				}
				// The result is requested from the API host rather than from the web host in the
				// return URL.
				String resultUrl = toApiUrl(returnUrl);
				PaymentResult result = null;
				BaseApiException e1 = null;
				try {
					PaymentResultEndpoint endpoint = new PaymentResultEndpoint(resultUrl);
					result = JsonSessionTransportProvider.getInstance().execute(endpoint);
					if (DEBUG) AppLogger.logDebug(TAG, "loadResult: result=" + result);
				} catch (BaseApiException e) {
					e1 = e;
					if (DEBUG) AppLogger.logError(TAG, "loadResult: " + e.getClass().getSimpleName() + ", e=" + e.getMessage());
				}

				String creditCardNumber = "";
				String payType="";

				// Without a result, the card number and pay type stay empty strings.
				if (result != null) {
					creditCardNumber = result.tmCcLast4Digit;
					payType = result.paytype; 
				}

				// With no listener attached, nothing is reported and the screen stays open.
				if (resultListener != null) {
					if (isActivityDetached()) {
						return;
					}
					String failureMessage = null;
					String failureTitle = null;

					// Checks run in order: a request exception, then a server error message (where
					// the literal text "null" counts as none), then the cancelled and
					// updated_elitecore statuses as success. Any other status fails with the
					// status appended, so status "declined" yields the cancel error message plus "
					// declined".
					if (e1 != null) {
						failureTitle = getString(R.string.credit_card_update_request_error_title);
						// The exception text is appended only when verbose logging is on;
						// otherwise just a trailing space is added.
						failureMessage = getString(R.string.credit_card_update_request_error_message) + " " + ((!BuildFlags.verboseLogging) ? "" : e1.getMessage());
					} else if (!TextUtils.isEmpty(result.tmErrorMessage) && !"null".equals(result.tmErrorMessage)) {
						failureTitle = getString(R.string.credit_card_update_error_title);
						failureMessage = result.tmErrorMessage;
					} else if ("cancelled".equals(result.status) || "updated_elitecore".equals(result.status)) {
						failureTitle = null;
						failureMessage = null;
					}

					else {
						failureTitle = getString(R.string.credit_card_update_error_title);
						failureMessage = getString(R.string.credit_card_update_cancel_error_message) + " " + result.status;
					}
					final String finalMessage = failureMessage;
					final String finalTitle = failureTitle;
					final String finalCcNumber = creditCardNumber;
					final String finalpayType = payType;

					// Runs on handler after 800 ms; the activity is checked again before any UI
					// work.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (isActivityDetached()) {
								return;
							}
							// An empty message marks success, including the cancelled status.
							if (!TextUtils.isEmpty(finalMessage)) {
								String customMessage = finalMessage;
								// Strips the prefix so that "TRANSACTION FAILED - Card expired"
								// shows as "Card expired"; replace also removes any later repeat
								// of that text.
								if (customMessage.startsWith("TRANSACTION FAILED - ")) {
									customMessage = customMessage.replace("TRANSACTION FAILED - ", "");
								}
								AmApplication.getInstance().getControllerService().getControllers().getAnalytics().trackEvent("cardOnFileUpdateFailure", "Update Credit Card", "Card on File Update Failure", "", 0);
								resultListener.onUpdateFailed(finalTitle, customMessage);

							} else {
								AmApplication.getInstance().getControllerService().getControllers().getAnalytics().trackEvent("cardOnFileUpdateSuccess", "Update Credit Card", "Card on File Update Success", "", 0);
								Bundle args = getArguments();
                                // When opened from the upgrade screen, success requests the upgrade
                                // at once instead of telling the listener.
                                if(args!= null && args.getString("screen_key", "").equalsIgnoreCase(CirclesZeroUpgradeFragment.TAG)) {
									AmApplication.getInstance().getControllerService().getControllers().getAccountController().trackDate((Date) null);
								}else {
									resultListener.onUpdateSucceeded(finalCcNumber, finalpayType);
								}
								
							}
							// Set in both outcomes, so a back press during the pending exit leaves
							// instead of stepping through the page.
							redirectedToReturn = true;
							finishOrNavigateBack(true);

						}
					}, 800);
				}
			}
		};
		new Thread(loadTask).start();
	}

	// points the return URL at the API host
	private static String toApiUrl(String url) {
		// A null or empty URL is returned unchanged. Because of the else-if, only the first
		// matching web host is rewritten to its API counterpart.
		if (TextUtils.isEmpty(url)) {
			return url;
		}
		if (url.contains("staging.carrier.example")) {
			url = url.replace("staging.carrier.example", "staging-1.carrier.example");
		} else if (url.contains("www.carrier-app.example")) {
			url = url.replace("www.carrier-app.example", "api.carrier-app.example");
		}
		return url;
	}

	/**
	 * Implemented by the context passed to onAttach; success receives the last card digits and pay
	 * type from the payment result.
	 */
	public interface ResultListener {

		void onUpdateSucceeded(String creditCardNumber, String creditCardIssuerType);

		void onUpdateFailed(String errorTitle, String errorMessage);
	}

	public interface SessionCallback {
		void onPageError();

		void onSessionError(BaseApiException error);

		void onSessionReady(String sessionUrl);
	}

	public interface RetryListener {
		void onRetry();
	}

	/**
	 * Retry goes back to startSession, which reloads the page after a page error or builds a new
	 * session otherwise.
	 */
	private RetryListener retryListener = new RetryListener() {
		@Override
		public void onRetry() {
			startSession();
		}
	};

	private SessionCallback sessionCallback = new SessionCallback() {

		@Override
		public void onSessionReady(String sessionUrl) {
			if (isActivityDetached()) {
				return;
			}
			// Starts the page fade-in before the URL loads; onPageFinished later repeats it unless
			// loading failed.
			views.showContent();
			views.webView.loadUrl(sessionUrl);
		}

		@Override
		public void onSessionError(BaseApiException error) {
			if (isActivityDetached()) {
				return;
			}
			String title;
			String message;
			// A non-null error gets the network error texts; null falls back to the unknown-error
			// texts.
			if (error != null) {
				title = getString(R.string.credit_card_data_network_error_title);
				message = getString(R.string.credit_card_data_network_error_message);
			} else {
				title = getString(R.string.credit_card_data_error_title);
				message = getString(R.string.credit_card_data_error_message_unknown);
			}
			views.showError(title, message, retryListener);
		}
		
		@Override
		public void onPageError() {
			if (isActivityDetached()) {
				return;
			}
            String title = getString(R.string.credit_card_page_error_title);
			// The empty message hides the message line, so only the title shows.
			String message = "";
			views.showError(title, message, retryListener);
		}
		
	};

	final class ErrorView {

		final View root;
		final ImageView errorImage;
		final TextView errorTitle;
		final TextView errorMessage;

		public ErrorView(View root) {
			this.root = root;
			this.errorImage = (ImageView) root.findViewById(R.id.error_image_view);
			errorTitle = (TextView) root.findViewById(R.id.error_title);
			errorMessage = (TextView) root.findViewById(R.id.error_message);
		}

		/**
		 * The first text becomes the title and the second the optional message. The click listener
		 * is replaced on each call; a tap hides the layout and calls the listener, and with a null
		 * listener taps do nothing.
		 */
		public final void showError(String message, String message2, final RetryListener listener) {
			root.setAlpha(0.0f);
			root.animate().setStartDelay(100).setDuration(400).alpha(1);
			root.setVisibility(View.VISIBLE);
			root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						ErrorView.this.hide();
						listener.onRetry();
					}
				}
			});
			errorTitle.setText(message);
			// An empty second text removes the message line rather than leaving a blank gap.
			if (!TextUtils.isEmpty(message2)) {
				errorMessage.setVisibility(View.VISIBLE);
				errorMessage.setText(message2);
			} else {
				errorMessage.setVisibility(View.GONE);
			}
		}

		public final void hide() {
			root.setVisibility(View.GONE);
		}

	}

	final class WebViewHolder {
		final View root;
		final WebView webView;
		final ProgressBar progressBar;
		final ErrorView errorView;

		public WebViewHolder(View root) {
			this.root = root;
			webView = (WebView) root.findViewById(R.id.web_view);
			progressBar = (ProgressBar) root.findViewById(R.id.loading_progress);
			errorView = new ErrorView(root.findViewById(R.id.error_layout));
		}

		/**
		 * The spinner fades out while the error layout fades in.
		 */
		public final void showError(String message, String message2, final RetryListener listener) {
			progressBar.animate().setDuration(300).alpha(0);
			errorView.showError(message, message2, listener);
		}

		/**
		 * The page fades in after a 100 ms delay while the spinner fades out, and any error layout
		 * is removed.
		 */
		public final void showContent() {
			webView.animate().setStartDelay(100).setDuration(300).alpha(1);
			progressBar.animate().setDuration(300).alpha(0);
			errorView.hide();
		}
	}

	@Override
	public final String getAnalyticsName() {
		return "Update Credit Card";
	}

}
