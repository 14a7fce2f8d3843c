/*
 * Shows a web page inside a WebView and sends app-route, mailto, tel and YouTube links to other
 * activities, loading all other links in place. onCreateView reads the URL arguments and may wrap
 * a .pdf address in the document viewer. It then enables JavaScript, loads the page and registers
 * five JavaScript bridge objects; app-domain hosts get the app id and a bearer-token header. After
 * each page finishes, the WebViewClient points DD.Events functions at those bridges, and the
 * bridges answer by loading javascript: callback URLs on the UI thread. mPageLoaded, set by the
 * page-load callbacks, drives the progress bar and action-bar spinner through
 * toggleLoadingIndicators.
 */
package me.welretor.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.welretor.WelreTorApplication;
import me.welretor.EventConfigManager;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.util.RouteHelper;
import me.welretor.api.network.auth.SharedPrefIdentityCrendentialStore;
import me.welretor.external.WebUser;
import me.welretor.image.Utils;
import me.welretor.model.Admin;
import me.welretor.model.User;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.StringUtils;

public class WebSiteFragment extends BaseFragment {

	private BaseNavigationDrawerFragmentActivity mActivity;
	private WebView webSite;
	/**
	 * Address to load. It is replaced by the wrapped viewer URL and then by formatUrl's result for
	 * app hosts, and later read by the back-key check, the browser fallback and the view metric.
	 */
	private String url;
	/**
	 * Taken from REAL_URL; preferred over url when the open-in-browser item is chosen.
	 */
	private String mOpenInBrowserUrl;
	private Gson mGson;
	private ProgressBar mProgressBar;
	public static final String DD_USE_BROWSER = "ddusebrowser=true";
	public static final String ARGS_EMBED_GOOGLE_DOC_URL = "embedGoogleDocUrl";	
	private boolean embedGoogleDocUrl;
	private MenuItem mLoadingSpinner;
	/**
	 * False from page start until onPageFinished or progress 100; toggleLoadingIndicators reads
	 * it.
	 */
	private boolean mPageLoaded = false;
	private static final String ANDROID_CURRENT_USER_JSI_NAME = "AndroidCurrentUser";
	private static final String ANDROID_CURRENT_EVENT_JSI_NAME = "AndroidCurrentEvent";
	private static final String ANDROID_SIGN_API_JSI_NAME="AndroidSignApi";
	private static final String ANDROID_SET_TITLE_JSI_NAME="AndroidSetTitle";
	private static final String ANDROID_SET_ACTION_BUTTON_JSI_NAME="AndroidSetActionButton";
	/**
	 * The URL-encoded document address is appended to this prefix.
	 */
	private static final String GOOGLE_DOC_EMBED_URL = "https://docs.google.com/a/eventapp.example/gview?embedded=true&url=";
	private static final String REAL_URL = "realurl";
	/**
	 * Read from a resource; picks the URL builder in sign and whether the auth header is passed to
	 * the page.
	 */
	private boolean isIdentityService;
	/**
	 * Set in onPageStarted; sign checks it when its callback runs, so the check uses the page
	 * current at that moment.
	 */
	private String mPageUrl;

	/**
	 * Menu id of the page-requested button; onPrepareOptionsMenu removes it before re-adding, so
	 * at most one such item exists.
	 */
	private static final int INJECTED_MENU_ITEM_ID = 1;
	private boolean isCustomMenuButton = false;
	private String menuTitle;

	/**
	 *
	 * @param url the url to load
	 * @return a fragment to load
	 */
	public static Fragment createFragment(String url) {
		// ARGS and REAL_URL hold the same address, so open-in-browser targets the page that was
		// loaded.
		Fragment fragment = new WebSiteFragment();
		Bundle args = new Bundle();
		args.putString(WebSiteFragment.ARGS, url);
		args.putString(REAL_URL,url);
		fragment.setArguments(args);
		return fragment;
	}
	public static Fragment createFragment(String url,boolean embedGoogleDocUrl) {
		Fragment fragment = new WebSiteFragment();
		Bundle args = new Bundle();
		args.putString(WebSiteFragment.ARGS, url);
		args.putString(REAL_URL,url);
		args.putBoolean(ARGS_EMBED_GOOGLE_DOC_URL, embedGoogleDocUrl);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Lets the loaded address differ from the one opened in an external browser.
	 */
	public static Fragment createFragment(String url,String realurl) {
		Fragment fragment = new WebSiteFragment();
		Bundle args = new Bundle();
		args.putString(WebSiteFragment.ARGS, url);
		args.putString(REAL_URL,realurl);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments must be present; none of the factories above put TITLE, so a title is set only
		// if a caller adds it to the bundle.
		String title = getArguments().getString(TITLE);
		if (title != null) {
			setActionBarTitle(title);
		}

		mGson = Utils.createGsonParser();
		// Supplies the bearer header for the first load and the auth header returned by sign.
		mIdentityCredentialStore = new SharedPrefIdentityCrendentialStore(getActivity());
		isIdentityService = getResources().getBoolean(R.bool.identity_service_authentication);
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.website, container, false);
		setHasOptionsMenu(true);
		webSite = (WebView) root.findViewById(R.id.website_webView);
		// The host activity must be a BaseNavigationDrawerFragmentActivity or this cast throws.
		mActivity = (BaseNavigationDrawerFragmentActivity) getActivity();
		mProgressBar = (ProgressBar) root.findViewById(R.id.loading_spinner);
		url = getUrl();
		mOpenInBrowserUrl = getArguments().getString(REAL_URL);
		// getBoolean yields false when the key is absent, so only the two-argument boolean factory
		// can turn on wrapping.
		embedGoogleDocUrl = getArguments().getBoolean(ARGS_EMBED_GOOGLE_DOC_URL); 
		webSite.getSettings().setLoadWithOverviewMode(true);
		webSite.getSettings().setUseWideViewPort(true);
		webSite.getSettings().setDomStorageEnabled(true);
		webSite.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webSite.setScrollbarFadingEnabled(false);
		
		webSite.setLayerType(View.LAYER_TYPE_HARDWARE, null);

		webSite.setWebViewClient(new WebSiteWebViewClient());

		// mLoadingSpinner is assigned only in onCreateOptionsMenu, so this runs only if the menu
		// was already created.
		if (mLoadingSpinner != null) {
			mLoadingSpinner.setVisible(true);
			mLoadingSpinner.setActionView(R.layout.actionbar_indeterminate_progress);
		}

		webSite.getSettings().setBuiltInZoomControls(true);
		webSite.getSettings().setDisplayZoomControls(false);
		webSite.getSettings().setDefaultTextEncodingName("utf-8");
		webSite.setOnKeyListener(new View.OnKeyListener() { // Check back press
			// to go to the previous
			// web page in history.

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Only ACTION_DOWN is handled, so one back press acts once rather than on both
				// down and up.
				if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
					if (webSite.canGoBack()) {
						WebBackForwardList history = webSite.copyBackForwardList();

						if ((history != null) && (history.getCurrentIndex() > 0)) {
							if (history.getItemAtIndex(history.getCurrentIndex() - 1) != null) {
								String prevUrl = history.getItemAtIndex(history.getCurrentIndex() - 1).getUrl();

								// If the previous entry is the starting address, leaving the
								// activity replaces going back. For example, with history [url, B]
								// and current index 1, the activity finishes and false lets the
								// key event continue.
								if (url.equals(prevUrl)) {
									getActivity().finish();
									return false;
								}

							}
						}

						// Otherwise step back in history and consume the key.
						webSite.goBack();
						return true;
					}
				}
				return false;
			}
		});

		webSite.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				return super.onConsoleMessage(consoleMessage);
			}

			// Reaching 100 marks the page loaded, as onPageFinished also does.
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);
				mProgressBar.setProgress(progress);
				if (progress == 100) {
					mPageLoaded = true;
					toggleLoadingIndicators();
				}
			}
		});

		if (embedGoogleDocUrl && url != null && url.endsWith(".pdf")) {
			try {
				url = GOOGLE_DOC_EMBED_URL + URLEncoder.encode(url, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				DDLog.e("DD",e.getLocalizedMessage(), e);
				url = GOOGLE_DOC_EMBED_URL + url;
			}

		}

		// Posting defers loading to the WebView's message queue on the UI thread.
		webSite.post(new Runnable() {
			@Override
			public void run() {
					webSite.getSettings().setJavaScriptEnabled(true);
					//the app's own urls get the app id appended and the bearer token sent as a header
					if(isWelretorUrl(url)) {
						// The formatted address is stored back in url, so the back-key comparison
						// and browser fallback see the form with the app id.
						url = formatUrl(url);
						webSite.loadUrl(url, mIdentityCredentialStore.get().getBearerTokenHeader());
					} else {
						webSite.loadUrl(url);
					}

					// When this resource flag is true, no bridge objects are registered.
					if(!getResources().getBoolean(R.bool.disable_script_injection)) {
						webSite.addJavascriptInterface(currentUserJSI, ANDROID_CURRENT_USER_JSI_NAME);
						webSite.addJavascriptInterface(currentEventJSI, ANDROID_CURRENT_EVENT_JSI_NAME);
						webSite.addJavascriptInterface(signApiJSI, ANDROID_SIGN_API_JSI_NAME);
						webSite.addJavascriptInterface(setTitleJSI, ANDROID_SET_TITLE_JSI_NAME);
						webSite.addJavascriptInterface(setActionButton, ANDROID_SET_ACTION_BUTTON_JSI_NAME);
					}

			}
		});
		return root;
	}


	/**
	 * Routes link clicks and reports page-load state and errors back to the fragment.
	 */
	private class WebSiteWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// contains rather than startsWith, so an app route anywhere in the URL is handed to
			// RouteHelper.
			if (url.contains("tt://") || url.contains("dd://")) {
				Intent intent = RouteHelper.getIntentFromRoute(url, getActivity(), null);
				startActivity(intent);
			} else if (url.startsWith("mailto:")) {
				MailTo mt = MailTo.parse(url);
				Intent i = UIUtils.newEmailIntent(mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
				startActivity(i);
				// The email is handed to another app and the current page is reloaded.
				view.reload();
			} else if (url.startsWith("tel:")) {

				Intent dial = new Intent("android.intent.action.VIEW", Uri.parse(url));
				if (Utils.canIntentBeHandled(getActivity(), dial)) {
					startActivity(dial);
				} else {
					Toast.makeText(getActivity(), R.string.action_cannot_be_handled, Toast.LENGTH_LONG).show();
				}
			} else {
				if (url.toLowerCase(Locale.US).contains("youtube.com")) {
					int startIndex = url.indexOf("embed");
					if (startIndex > 0) {
						Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(String.format("http://www.youtube.com/v/%s", url.substring(startIndex + "embed/".length()))));
						startActivity(intent);
					} else {
						Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
						startActivity(intent);
					}
				} else {
					// Other links load in this WebView via loadUrl without the bearer header.
					view.loadUrl(url);
				}
			}
			// Returning true for every branch means the WebView never navigates on its own; each
			// case above decides what happens.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			mPageLoaded = true;
			toggleLoadingIndicators();

			webSite.setVisibility(View.VISIBLE);
			// Each javascript: load sets a DD.Events function that forwards to the bridge of the
			// same name, so the page must define DD.Events.
			view.loadUrl("javascript:DD.Events.getCurrentUserImplementation= function(){" + ANDROID_CURRENT_USER_JSI_NAME + ".getCurrentUser();}");
			view.loadUrl("javascript:DD.Events.getCurrentEventImplementation=function(){ " + ANDROID_CURRENT_EVENT_JSI_NAME + ".getCurrentEvent();}");
			view.loadUrl("javascript:DD.Events.getSignedAPIImplementation= function(apiFragment,postBody){"+ANDROID_SIGN_API_JSI_NAME+".sign(apiFragment,postBody);}");
			view.loadUrl("javascript:DD.Events.setTitleImplementation= function(title){"+ANDROID_SET_TITLE_JSI_NAME+".setTitle(title);}");
			view.loadUrl("javascript:DD.Events.setActionButtonImplementation= function(title,imageReserved){" + ANDROID_SET_ACTION_BUTTON_JSI_NAME+ ".addActionButton(title,imageReserved);}");
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Recorded before loading finishes so sign can tell which page asked.
			mPageUrl = url;
			if (mActivity != null) {
				// mActivity is assigned in onCreateView, so indicators are toggled only after the
				// view exists.
				mPageLoaded = false;
				toggleLoadingIndicators();
			}
			// Kept hidden until onPageFinished makes it visible again.
			webSite.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Context appContext = WelreTorApplication.getInstance();

			String message = appContext.getString(R.string.error);
			switch (errorCode) {
			// A failed host lookup shows the no-network text; any other code shows the generic
			// error text followed by the code and description.
			case ERROR_HOST_LOOKUP:
				message = appContext.getString(R.string.no_network_connection_found_);
				break;
			default:
				message += " " + errorCode + ": " + description;
			}

			Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
		}
		
		

	}
	
	/**
	 * Bridge methods run on a WebView-owned background thread, so the reply is posted back to the
	 * WebView.
	 */
	private CurrentUserJSI currentUserJSI = new CurrentUserJSI() {

		@Override
		@android.webkit.JavascriptInterface
		public void getCurrentUser() {

			User user = StateManager.getUser(mActivity);
			final WebUser publicUser = new WebUser(user);
			// The user JSON is inserted unquoted as the callback's argument, so it reaches the
			// page as an object literal.
			final String userJson = mGson.toJson(publicUser);

			webSite.post(new Runnable() {
				@Override
				public void run() {
					webSite.loadUrl("javascript:DD.Events.getCurrentUserCallback(" + userJson + ")");
				}
			});
		}
	};

	private SharedPrefIdentityCrendentialStore mIdentityCredentialStore;

	/**
	 * Stores the requested title and invalidates the menu; onPrepareOptionsMenu then adds the
	 * item. imageReserved is not used.
	 */
	private SetActionButton setActionButton= new SetActionButton() {

			@Override
			@SuppressLint("NewApi")
			@android.webkit.JavascriptInterface
			public void addActionButton(final String title, String imageReserved) {
				
				// Menu state is changed and invalidated on the UI thread because the bridge call
				// arrives on another thread.
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						isCustomMenuButton = true;
						menuTitle = title;
						getActivity().supportInvalidateOptionsMenu();
					}
				});
				
			}
		};

	private CurrentEventJSI currentEventJSI = new CurrentEventJSI() {

		@Override
		@android.webkit.JavascriptInterface
		public void getCurrentEvent() {
			// The event configuration is serialized to JSON and passed as an object literal, as
			// with the user.
			Admin adminEvent = EventConfigManager.getInstance(mActivity).getEventConfig();

			final String eventJson = mGson.toJson(adminEvent);

			webSite.post(new Runnable() {
				@Override
				public void run() {
					webSite.loadUrl("javascript:DD.Events.getCurrentEventCallback(" + eventJson + ")");
				}
			});
		}
	};

	/**
	 * Signs api requests for the app's own web pages. With the identity service the auth header
	 * is handed back to the page as well.
	 */
	private SignApiJSI signApiJSI = new SignApiJSI() {

		@Override
		@android.webkit.JavascriptInterface
		public void sign(String apiFragment, String postBody) {
			// Read on the bridge thread before posting; used only when the callback includes it.
			final String authHeader = mIdentityCredentialStore.get().getAuthHeaderValue();		
			//strip leading slash
			if(apiFragment.trim().startsWith("/")) {
				apiFragment = apiFragment.replaceFirst("/", "");
			}
						
			// The identity service uses the unsigned JavaScript URL; otherwise the SDK URL is
			// signed.
			final String signedApiUrl = isIdentityService ? ServerApi.createJavaScriptUrl(apiFragment) : ServerApi.createSignedJavaScriptSDKUrl(apiFragment);
			
			webSite.post(new Runnable() {
				@Override
				public void run() {
					//only the app's own pages get signed urls and the auth header
					if (mPageUrl == null || !isWelretorUrl(mPageUrl)) {
						return;
					}
					webSite.loadUrl(getCallbackString(signedApiUrl, authHeader));
				}

				@NonNull
				private String getCallbackString(String signedApiUrl, String authHeader) {
					StringBuilder sb = new StringBuilder();
					
					sb.append("javascript:DD.Events.getSignedAPICallback(");
					// The URL is wrapped in single quotes as a JavaScript string literal.
					sb.append("'" + signedApiUrl + "'");
					
					// For example, the result is getSignedAPICallback('u','h') with a non-blank
					// header under the identity service, and getSignedAPICallback('u') otherwise.
					if(StringUtils.isNotBlank(authHeader) && isIdentityService) {
						sb.append(",");
						sb.append("'" + authHeader + "'");
							}
					
					sb.append(")");
					return sb.toString();
				}
			});
		}


	};

	private SetTitleJSI setTitleJSI = new SetTitleJSI(){

		@Override
		@android.webkit.JavascriptInterface
		public void setTitle(final String title) {
			
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// The title is applied on the UI thread because the bridge call arrives off
					// it.
					WebSiteFragment.this.setActionBarTitle(title);

				}
			});
			
		}

	};

	/**
	 * Each interface lists the methods one bridge object exposes; the implementations carry the
	 * JavascriptInterface annotation.
	 */
	interface SetTitleJSI {
		public void setTitle(String title);
	};

	interface SetActionButton {
		public void addActionButton(String title, String imageReserved);
	};

	interface CurrentUserJSI {
		public void getCurrentUser();
	};

	interface CurrentEventJSI {
		public void getCurrentEvent();
	};

	interface SignApiJSI {
		public void sign(String apiFragment, String postBody);
	};

	@SuppressLint("AlwaysShowAction")
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
        
        // Runs only after a page requested a button. An empty title removes the item without
        // replacing it.
        if(isCustomMenuButton) {
        	menu.removeItem(INJECTED_MENU_ITEM_ID);
        	if(!StringUtils.isEmpty(menuTitle)) {
        			menu.add(0, INJECTED_MENU_ITEM_ID, 1, menuTitle);
        			// Forced into the action bar rather than the overflow menu.
        			menu.findItem(INJECTED_MENU_ITEM_ID).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        	}
        }
        
		super.onPrepareOptionsMenu(menu);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// A tap on the injected item tells the page through its callback.
		if (item.getItemId() == INJECTED_MENU_ITEM_ID) {
			webSite.post(new Runnable() {
				@Override
				public void run() {
					webSite.loadUrl("javascript:DD.Events.setActionButtonCallback()");
				}
			});
		} else if (item.getItemId() == R.id.menu_open_in_browser) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW);
			// REAL_URL wins when non-blank; otherwise the possibly wrapped or formatted url is
			// opened.
			if (StringUtils.isNotBlank(mOpenInBrowserUrl)) {
				browserIntent.setData(Uri.parse(mOpenInBrowserUrl));
			} else {
				browserIntent.setData(Uri.parse(url));
			}
			startActivity(browserIntent);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.webview_menu_items, menu);

		// The refresh item doubles as the loading spinner; toggling at once shows the current load
		// state.
		mLoadingSpinner = menu.findItem(R.id.menu_refresh);
		toggleLoadingIndicators();
	}

	@Override
	public String getViewTrackerConstant() {
		return "web";
	}

	@Override
	protected void trackFragmentView() {
		// Records a view metric tagged with the address in url at the time of the call.
		MetricBuilder.create().setMetricType("view").setIdentifier(getViewTrackerConstant()).addMetadata("Url", url).track();
	}

	@Override
	public boolean onBackButtonPressed(int position) {
		// position is ignored; web history is unwound first, and only then does the base class
		// handle back.
		if (webSite.canGoBack()) {
			webSite.goBack();
			return true;
		}
		return super.onBackButtonPressed(position);
	}
	
	protected String getUrl(){
		return getArguments().getString(ARGS);
	}
	

	/**
	 * Adds the app id to app-domain addresses; subclasses may override it.
	 */
	protected String formatUrl(String url) {
		return ServerApi.appendAppId(url);
	}
	
	/**
	 * The first pattern matches a host equal to the app domain or ending in "." plus it, ignoring
	 * case; a host that merely ends with the domain text, with no dot before it, does not match.
	 * Hosts under the support subdomain are excluded. A URL with no host gives false.
	 */
	private boolean isWelretorUrl(String url)
	{
		String host = Uri.parse(url).getHost();
		if (host == null) {
			return false;
		}
		Pattern pattern1 = Pattern.compile("(^|\\.)" + Pattern.quote("eventapp.example") + "$", Pattern.CASE_INSENSITIVE);
		Matcher m1 = pattern1.matcher(host);
		Pattern pattern2 = Pattern.compile("(^|\\.)" + Pattern.quote("attendeesupport.eventapp.example") + "$", Pattern.CASE_INSENSITIVE);
		Matcher m2 = pattern2.matcher(host);
		return m1.find() && !m2.find();
	}
	

	/**
	 * Shows the spinner and progress bar while mPageLoaded is false and hides them once it is
	 * true. Null checks cover the menu or view not existing yet.
	 */
	private void toggleLoadingIndicators() {
		if (mPageLoaded) {
			if (mLoadingSpinner != null) {
				mLoadingSpinner.setVisible(false);
			}

			if (mProgressBar != null) {
				mProgressBar.setVisibility(View.GONE);
			}
		} else {
			if (mLoadingSpinner != null) {
				mLoadingSpinner.setVisible(true);
				mLoadingSpinner.setActionView(R.layout.actionbar_indeterminate_progress);
			}
			if (mProgressBar != null) {
				mProgressBar.setVisibility(View.VISIBLE);
			}
		}
	}
}
