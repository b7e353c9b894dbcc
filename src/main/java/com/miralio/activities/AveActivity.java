/*
 * Base activity that screen activities build on. It loads the current screen's JSON model, scales
 * design-unit sizes to device pixels, picks the device-language piece of tagged text, loads PNG
 * backgrounds and images from Constants.Miralio_Preferences_FilePath, and styles the toolbar and
 * status bar. It can also place the shared banner ad and a draggable refresh button that reloads
 * the screen. Most helpers read sharedPrefHelper, which is only created in onCreate, so they must
 * run after it. The static screenModel and the lineCount field are shared between helpers and
 * change their later behaviour.
 */
package com.miralio.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.InterstitialAd;
import com.miralio.MiraLioApplication;
import com.miralio.helpers.FileDownloader;
import com.miralio.helpers.JSONParser;
import com.miralio.helpers.NetworkHelper;
import com.miralio.helpers.ScreenHelper;
import com.miralio.helpers.SharedPrefHelper;
import com.miralio.helpers.StatsHelper;
import com.miralio.interfaces.MutualMethods;
import com.miralio.layouts.LoadMoreListItem;
import com.miralio.models.NavigationModel;
import com.miralio.models.ScreenModel;
import com.miralio.preview.R;
import com.miralio.util.ApiRequestManager;
import com.miralio.util.Constants;
import com.miralio.util.ImageManager;
import com.miralio.util.ProgressView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;

public class AveActivity extends AppCompatActivity implements
		MutualMethods {

	/**
	 * Set to the application context in onCreate; null before that.
	 */
	public Context context;

	public ApiRequestManager apiRequestManager = new ApiRequestManager();
	public ImageManager imageManager = new ImageManager();
	public NetworkHelper networkHelper = new NetworkHelper(
			this);
	public ScreenHelper screenHelper = new ScreenHelper(
			this);
	public FileDownloader fileDownloader = new FileDownloader();
	public JSONParser jsonParser = new JSONParser();
	/**
	 * Created in onCreate because it needs this activity as its context; nearly every helper below
	 * depends on it.
	 */
	public SharedPrefHelper sharedPrefHelper;
	/**
	 * Replaced in onCreate by the real application object returned by getApplication().
	 */
	public MiraLioApplication app = new MiraLioApplication();
	private InterstitialAd interstitial;

	public LoadMoreListItem footerView;
	protected ProgressView progressView;
	/**
	 * Once-only flag for setTextView's deferred resize: while it is 0 the resize runs, and after
	 * it becomes nonzero later resizes are skipped. setMainTextView can also set it, from the
	 * content text height.
	 */
	private int lineCount = 0;

	private FragmentManager manager;
	private FragmentTransaction fragmentTransaction;

	/**
	 * Static, so the most recently loaded model is shared by every instance of every subclass;
	 * getJSON and setWebView overwrite it.
	 */
	public static ScreenModel screenModel = null;

	protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
	protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";

	/**
	 * Saved in onSaveInstanceState and restored in onRestoreInstanceState, with the same defaults
	 * as these initialisers.
	 */
	protected boolean pauseOnScroll = false;
	protected boolean pauseOnFling = true;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A thread policy that permits everything lets disk and network calls made on the main
		// thread run without StrictMode penalties.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		super.onCreate(savedInstanceState);
		sharedPrefHelper = new SharedPrefHelper(this);

		app = (MiraLioApplication) getApplication();
		// Window features must be requested before any content view is set, so this stays before
		// subclasses call setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		context = getApplicationContext();

		// Builds the shared banner only once: when ads are enabled, none exists yet and a unit ID
		// is configured. addBannerAd and addBannerTop later reuse it.
		if (sharedPrefHelper.getIsBannerAdEnabled()
				&& sharedPrefHelper.getBannerAd() == null
				&& !sharedPrefHelper.getBannerAdUnitID().isEmpty()) {
			sharedPrefHelper.setBannerAd(AveActivity.this);
		}
		// Full screen by default; setToolbar and setStatusBar clear this flag again on Lollipop
		// and later.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

	}

	/**
	 * Any exception is swallowed, for example when the layout has no toolbar_top view, and the
	 * title then stays unset.
	 */
	protected void setToolbarTitle(String title) {
		try {
			setToolbar((Toolbar) findViewById(R.id.toolbar_top));
			getSupportActionBar().setTitle(title);

		} catch (Exception e) {

		}
	}

	/**
	 * Makes the toolbar the support action bar and styles it from preferences. The back icon
	 * finishes the activity. Titles are cleared, so callers set the title afterwards, as
	 * setToolbarTitle does.
	 */
	public Toolbar setToolbar(Toolbar toolbar) {

		 setSupportActionBar(toolbar);

		toolbar.setBackgroundColor(sharedPrefHelper.getActionBarColor());
		toolbar.setNavigationIcon(R.drawable.icon_back);
		toolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
		toolbar.setTitle("");
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setTitle("");

		// On Lollipop and later the window leaves full screen and the status bar is tinted to
		// match the toolbar, as in setStatusBar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().setStatusBarColor(getStatusBarColor());
		}
		return toolbar;

	}

	@Override
	public ScreenModel getJSON(Context context) {

		// The launching intent must carry extras; getInt gives 0 when "screenId" is absent.
		int screen_id = getIntent().getExtras().getInt("screenId");
		screenModel = jsonParser.getScreenJSONFromLocalByID(context,
				String.valueOf(screen_id), true,
				networkHelper.isConnected(), false);
		// If the parser returns no model, the fallback reads "<screenId>.json" from the app's
		// private files. If that file is missing, the stack trace is printed and null is returned.
		if (screenModel == null) {

			File filePath = context.getFileStreamPath(String.valueOf(screen_id)
					+ ".json");

			try {
				InputStream in = new BufferedInputStream(new FileInputStream(
						filePath));
				screenModel = jsonParser.getScreenJSONOfflineById(context,
						String.valueOf(screen_id), in);

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

		}
		return screenModel;

	}

	@Override
	public void ScreenDisplayStats(Context context, String label,
			String screen_type) {
		// Statistics are posted only while connected and when Constants.MiraLio_Stage is false.
		int screen_id = getIntent().getExtras().getInt("screenId");
		if (networkHelper.isConnected()
				&& !Constants.MiraLio_Stage

		) {

			StatsHelper.PostScreenDisplay(context,
					sharedPrefHelper.getUsername(),
					sharedPrefHelper.getDeviceId(),
					Integer.toString(screen_id),

					sharedPrefHelper.getDeviceLang(),
					sharedPrefHelper.getRegistrationId(context),
					Constants.SERVER_SCREEN_DISPLAY_URL,
					label, screen_type);
		}
	}

	/**
	 * Adds a refresh button to refresh_layout that the user can drag; its position is kept in
	 * preferences so it reappears in the same place. A touch released within MAX_CLICK_DURATION
	 * counts as a click, which reloads the screen in the background.
	 */
	public void setRelativeLayoutRefreshButton(final Context context,
			RelativeLayout refresh_layout, final Intent activityIntent,
			final Activity activity) {
		// create refresh button and add to parent view and set onClickListener
		// to it

		Button btn = new Button(context);
		btn.setBackgroundResource(R.drawable.refreshbutton);

		RelativeLayout.LayoutParams rel_btn = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The margins start from the last saved drag position.
		rel_btn.leftMargin = sharedPrefHelper.getMotionWidth();
		rel_btn.topMargin = sharedPrefHelper.getMotionHeight();

		btn.setLayoutParams(rel_btn);
		int actionBarHeight = 0;

		final TypedValue tv = new TypedValue();
		// The action bar height is only subtracted when a support action bar exists, is showing,
		// and the theme resolves actionBarSize.
		if (getSupportActionBar() != null
				&& getSupportActionBar().isShowing()
				&& getTheme().resolveAttribute(android.R.attr.actionBarSize, tv,
						true)) {
			actionBarHeight = TypedValue
					.complexToDimensionPixelSize(tv.data, getResources()
							.getDisplayMetrics());
		}

		final int windowWidth = activity.getWindowManager().getDefaultDisplay()
				.getWidth();
		// The usable drag height excludes the status bar and the action bar.
		final int windowHeight = (activity.getWindowManager()
				.getDefaultDisplay().getHeight() - (sharedPrefHelper.getStatusBarHeight() + actionBarHeight));
		btn.setOnTouchListener(new View.OnTouchListener() {

			// Taps shorter than 100 ms count as clicks; longer presses are treated as drags only.
			private static final int MAX_CLICK_DURATION = 100;
			private long startClickTime;

			private int _xDelta;
			private int _yDelta;

			@Override
			public boolean onTouch(View v, MotionEvent me) {

				final int motion_x = (int) me.getRawX();
				final int motion_y = (int) me.getRawY();

				// onTouch returns true for every event, so the click listener fires only through
				// performClick on a short tap.
				switch (me.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					startClickTime = Calendar.getInstance()
							.getTimeInMillis();
					RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) v
							.getLayoutParams();
					// Keeps the finger's offset inside the button so that dragging does not make
					// the button jump to the touch point.
					_xDelta = motion_x - lParams.leftMargin;
					_yDelta = motion_y - lParams.topMargin;
					break;
				case MotionEvent.ACTION_UP:
					long clickDuration = Calendar.getInstance()
							.getTimeInMillis() - startClickTime;
					// Example: ACTION_UP 60 ms after ACTION_DOWN is under 100, so the click runs;
					// at 150 ms the gesture counts only as a drag.
					if (clickDuration < MAX_CLICK_DURATION) {
						v.performClick();

					}
					break;
				case MotionEvent.ACTION_MOVE:
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v
							.getLayoutParams();

					// Clamps the left edge to [0, windowWidth - button width]. Example: width
					// 1080, button 120, raw x 1100, offset 50 gives 1050, capped to 960.
					layoutParams.leftMargin = Math.min(Math.max(motion_x
							- _xDelta, 0), windowWidth - v.getWidth());

					// With a tab menu, the tab bar height is also reserved at the bottom, so the
					// button cannot be dragged under the tabs.
					if (!sharedPrefHelper.getIsTabMenu()) {
						layoutParams.topMargin = Math.min(Math.max(motion_y
								- _yDelta, 0), windowHeight - v.getHeight());

					} else {

						layoutParams.topMargin = Math.min(
								Math.max(motion_y - _yDelta, 0), windowHeight
										- (v.getHeight() + sharedPrefHelper.getTabHeight()));
					}

					// Every move event writes the position to preferences, so the last position
					// survives a restart of the screen.
					sharedPrefHelper.setMotionHeight(context, layoutParams.topMargin);
					sharedPrefHelper.setMotionWidth(context, layoutParams.leftMargin);
					v.setLayoutParams(layoutParams);
					break;
				}

				return true;
			}
		});
		// The click shows a ProgressView, then reloads in the background and replaces this
		// activity with a fresh one.
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// do this if button is clicked
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected void onPreExecute()

					{
						super.onPreExecute();

						progressView = new ProgressView(activity);
						progressView.show();
					}

					@Override
					protected Void doInBackground(Void... params) {

						// Without a "screenModel" extra, or when a tab menu is used, the whole app
						// restarts through StageSplashActivity, loaded by name, with fresh main,
						// intro and navigation JSON.
						if (!activityIntent.hasExtra("screenModel")
								|| sharedPrefHelper.getIsTabMenu()) {

							Intent intent = null;
							try {
								intent = new Intent(activity,
										Class.forName(Constants.Miralio_Preferences_PackageName_Activities
												+ ".StageSplashActivity"));
							} catch (ClassNotFoundException e) {
								e.printStackTrace();
							}

							intent.putExtra("liveObj", apiRequestManager
									.getMainJSON(sharedPrefHelper
											.getUsername(), context));

							intent.putExtra("introObj", apiRequestManager
									.getIntroJSON(sharedPrefHelper
											.getUsername(), context));

							intent.putExtra("navObj", apiRequestManager
									.getNavigationJSON(sharedPrefHelper
											.getUsername(), context));

							activity.startActivity(intent);
							activity.finish();
						} else {

							// Otherwise the same activity class is relaunched with newly fetched
							// screen JSON and the same screen ID, defaulting to 0.
							int screen_id = activityIntent.getIntExtra("screenId", 0);

							Intent intent = new Intent(context,
									activity.getClass());
							intent.putExtra("screenModel", apiRequestManager
									.getScreenJSON(String.valueOf(screen_id),
											context));
							intent.putExtra("screenId", screen_id);
							activity.startActivity(intent);
							activity.finish();
						}

						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);

						// Dismisses the progress view created in onPreExecute.
						progressView.dismiss();
					}
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}

		});

		refresh_layout.addView(btn);

	}

	/**
	 * Moves the one shared banner to the bottom of bannerLayout. It is removed from its old parent
	 * first because Android does not allow a view to have two parents.
	 */
	public void addBannerAd(Context context, RelativeLayout bannerLayout) {
		if (networkHelper.isConnected()) {
			if (!(sharedPrefHelper.getIsBannerAdEnabled())
					|| sharedPrefHelper.getBannerAdUnitID().isEmpty()) {

			} else {
				RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lay.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				// Assumes onCreate has already created the banner, since the same conditions guard
				// both places.
				if (sharedPrefHelper.getBannerAd().getParent() != null) {
					((ViewGroup) sharedPrefHelper.getBannerAd().getParent())
							.removeView(sharedPrefHelper.getBannerAd());

				}
				bannerLayout.addView(sharedPrefHelper.getBannerAd(), lay);
			}
		}
	}

	/**
	 * Same as addBannerAd, but aligns the shared banner to the top of bannerLayout.
	 */
	public void addBannerTop(Context context, RelativeLayout bannerLayout) {
		if (networkHelper.isConnected()) {
			if (!(sharedPrefHelper.getIsBannerAdEnabled())
					|| sharedPrefHelper.getBannerAdUnitID().isEmpty()) {

			} else {
				RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lay.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				if (sharedPrefHelper.getBannerAd().getParent() != null) {
					((ViewGroup) sharedPrefHelper.getBannerAd().getParent())
							.removeView(sharedPrefHelper.getBannerAd());

				}
				bannerLayout.addView(sharedPrefHelper.getBannerAd(), lay);
			}
		}
	}

	public void setLinearListBackground(Context context, LinearLayout ll,
			ScreenModel model) {
	
		// Both file names resolve to "<FilePath>/<name>.png". Only the list background is applied
		// to ll; the table-cell image is only downloaded when missing.
		String list_background_name = model.getBackgroundImageName()
				.getName();
		String list_listitem_background_name = model.getTableCellBackground()
				.getName();

		String listBackgroundPath = Constants.Miralio_Preferences_FilePath
				+ "/" + list_background_name + ".png";
		String listitemPath = Constants.Miralio_Preferences_FilePath
				+ "/" + list_listitem_background_name + ".png";
		// Missing images are downloaded first only when Constants.MiraLio_Stage is true; otherwise
		// the file is expected to exist already.
		if (Constants.MiraLio_Stage) {

			File f = new File(listBackgroundPath);
			File listItemFile = new File(listitemPath);
			if (!f.exists()) {
				ImageManager.downloadImage(
						model.getBackgroundImageName(), context);
			}
			if (!listItemFile.exists()) {
				ImageManager.downloadImage(
						model.getTableCellBackground(), context);
			}
		}
		// The drawable comes from the file path, so a failed download or a missing file gives
		// whatever ImageFromPath returns for that path.
		Drawable d = ImageManager
				.ImageFromPath(listBackgroundPath);
		ll.setBackgroundDrawable(d);

	}

	/**
	 * Loads the screen's background PNG into rl, downloading it first if it is missing and
	 * Constants.MiraLio_Stage is true.
	 */
	public void setRelativeBackground(Context context, RelativeLayout rl,
			ScreenModel mainObj) {

		String background_name = mainObj.getBackgroundImageName()
				.getName();
		String mainPath = Constants.Miralio_Preferences_FilePath
				+ "/" + background_name + ".png";
		if (Constants.MiraLio_Stage) {

			File f = new File(mainPath);
			if (!f.exists()) {
				ImageManager.downloadImage(
						mainObj.getBackgroundImageName(), context);
			}
		}
		Drawable d = ImageManager.ImageFromPath(mainPath);

		rl.setBackgroundDrawable(d);
	}

	/**
	 * NavigationModel variant: the background comes from getBackgroundImage rather than
	 * getBackgroundImageName.
	 */
	public void setRelativeBackground(Context context, RelativeLayout rl,
			NavigationModel model) {

		String background_name = model.getBackgroundImage().getName();
		String mainPath = Constants.Miralio_Preferences_FilePath
				+ "/" + background_name + ".png";
		if (Constants.MiraLio_Stage) {

			File f = new File(mainPath);
			if (!f.exists()) {
				ImageManager.downloadImage(
						model.getBackgroundImage(), context);
			}
		}
		Drawable d = ImageManager.ImageFromPath(mainPath);

		rl.setBackgroundDrawable(d);

	}

	public void setLinearBackground(Context context, LinearLayout rl,
			ScreenModel model) {

		String background_name = model.getBackgroundImageName()
				.getName();
		String mainPath = Constants.Miralio_Preferences_FilePath
				+ "/" + background_name + ".png";
		if (Constants.MiraLio_Stage) {

			File f = new File(mainPath);
			if (!f.exists()) {
				ImageManager.downloadImage(
						model.getBackgroundImageName(), context);
			}
		}
		Drawable d = ImageManager.ImageFromPath(mainPath);

		rl.setBackgroundDrawable(d);

	}

	/**
	 * Gives the same result as the NavigationModel overload of setRelativeBackground.
	 */
	public void setNavRelativeBackground(Context context, RelativeLayout rl,
			NavigationModel model) {

		String background_name = model.getBackgroundImage().getName();
		String mainPath = Constants.Miralio_Preferences_FilePath
				+ "/" + background_name + ".png";
		if (Constants.MiraLio_Stage) {

			File f = new File(mainPath);
			if (!f.exists()) {
				ImageManager.downloadImage(
						model.getBackgroundImage(), context);
			}
		}
		Drawable d = ImageManager.ImageFromPath(mainPath);

		rl.setBackgroundDrawable(d);

	}

	/**
	 * Titles hold per-language pieces wrapped in "<XX>" tags with uppercase language codes. The
	 * device language is tried first and then the default language. When the device language is a
	 * listed locale but has no tag in the title, the result is empty.
	 */
	@Override
	public String getLocalizedTitle(Context context, String title) {

		List<String> languages = Arrays.asList("");
		// With no locale codes the list is just [""], so the "empty title" branch cannot match a
		// real language code.
		if (sharedPrefHelper.getLocaleCodes() != null) {
			languages = Arrays.asList(sharedPrefHelper.getLocaleCodes().split(
					","));
		}

		String[] parts = title.split("<"
				+ sharedPrefHelper.getDeviceLang().toUpperCase()
				+ ">", -1);
		// Example: device "fr", title "<EN>Hi<EN>", locale codes "EN,FR": splitting on "<FR>"
		// gives one piece, FR is listed, so "" is returned.
		if (parts.length <= 1) {
			if (languages.contains(sharedPrefHelper.getDeviceLang()
					.toUpperCase())) {
				title = "";
				return title;
			} else {
				parts = title.split("<"
						+ sharedPrefHelper.getDefaultLang().toUpperCase()
						+ ">", -1);
			}

		}
		// With two or fewer pieces the index is 0 or less, so the title is returned unchanged.
		// Trailing empty pieces are kept, so "<EN>Hello<EN>" gives ["", "Hello", ""] and yields
		// "Hello".
		int part_index = parts.length - 2;
		if (part_index > 0) {
			title = parts[part_index];
		}
		return title;
	}

	/**
	 * Shows the screen's main PNG in imv and returns its scaled height, which is also set as the
	 * minimum height; a design height of 0 gives 0.
	 */
	public int setMainImage(Context context, ImageView imv,
			ScreenModel mainObj) {
		String name = mainObj.getMainImageName().getName();

		String mainImgPath = Constants.Miralio_Preferences_FilePath
				+ "/" + name + ".png";

		if (Constants.MiraLio_Stage) {

			File f = new File(mainImgPath);
			if (!f.exists()) {

				ImageManager.downloadImage(
						mainObj.getMainImageName(), context);

			}

		}
		int mainImgHeight = 0;

		try {
			// Only a nonzero design height is scaled through getHeightForDevice.
			if (mainObj.getMainImageHeight() != 0) {
				mainImgHeight = getHeightForDevice(mainObj.getMainImageHeight());
			}
		} catch (NumberFormatException ex) {

			ex.printStackTrace();
		}

		Drawable d = ImageManager.ImageFromPath(mainImgPath);
		imv.setImageDrawable(d);

		imv.setMinimumHeight(mainImgHeight);

		return mainImgHeight;
	}

	/**
	 * Picks the tagged language piece from the content text like getLocalizedTitle, but does not
	 * blank the text for listed languages. Text with neither tag is shown as is.
	 */
	public void setRadioTitleText(Context context, TextView textView,
			ScreenModel mainObj) throws JSONException {

		String titleText = mainObj.getContentText();

		textView.invalidate();

		String[] parts;
		if (titleText
				.contains("<" + sharedPrefHelper.getDeviceLang().toUpperCase()
						+ ">")) {
			parts = titleText.split("<"
					+ sharedPrefHelper.getDeviceLang().toUpperCase() + ">", -1);
			// Example: "<EN>Hi<EN>" splits into ["", "Hi", ""], and index 1 gives "Hi". "<EN>Hi"
			// splits into ["", "Hi"], and index 0 gives "".
			int part_index = parts.length - 2;
			titleText = parts[part_index];
		} else {
			if (titleText.contains("<"
					+ sharedPrefHelper.getDefaultLang().toUpperCase() + ">")) {
				parts = titleText.split("<"
						+ sharedPrefHelper.getDefaultLang().toUpperCase() + ">", -1);
				int part_index = parts.length - 2;
				titleText = parts[part_index];
			}
		}
		setTextView(textView, titleText);

		// The colour is skipped only when the content text is the literal string "null".
		if (!"null".equals(mainObj.getContentText())) {

			int text_color = screenHelper.setColorUnselected(mainObj
					.getContentTextColor());
			textView.setTextColor(text_color);
		}

	}

	/**
	 * Sets the localized content text with its font, size and colours, and caps its height at the
	 * scaled content text height. Returns the view's current laid-out height, which is 0 before
	 * the first layout pass.
	 */
	public int setMainTextView(Context context, TextView textView,
			ScreenModel mainObj) {

		String mainText = mainObj.getContentText();

		List<String> languages = Arrays.asList("");
		if (sharedPrefHelper.getLocaleCodes() != null) {
			languages = Arrays.asList(sharedPrefHelper.getLocaleCodes().split(
					","));
		}

		textView.invalidate();

		String[] parts;
		if (mainText
				.contains("<" + sharedPrefHelper.getDeviceLang().toUpperCase()
						+ ">")) {
			parts = mainText.split("<"
					+ sharedPrefHelper.getDeviceLang().toUpperCase() + ">", -1);
			int part_index = parts.length - 2;
			mainText = parts[part_index];
		} else {
			// A listed device language with no tag in the text returns 0 at once and leaves the
			// text view untouched.
			if (languages.contains(sharedPrefHelper.getDeviceLang()
					.toUpperCase())) {
				return 0;
			} else {
				if (mainText.contains("<"
						+ sharedPrefHelper.getDefaultLang().toUpperCase() + ">")) {
					parts = mainText.split("<"
							+ sharedPrefHelper.getDefaultLang().toUpperCase()
							+ ">", -1);
					int part_index = parts.length - 2;
					mainText = parts[part_index];
				}
			}
		}
		setTextView(textView, mainText);

		// This local shadows the lineCount field. Right after setText the view usually has no
		// layout yet, so it reads 0.
		int lineCount = textView.getLineCount();
		int lineHeight = textView.getLineHeight();
		int realHeight = lineCount * lineHeight;

		if (mainObj.getContentFontName() != null) {
			String contentFontName = mainObj.getContentFontName();
			Typeface font = screenHelper.getFontFromAsset(contentFontName);

			textView.setTypeface(font);
		}

		int text_color = 0;

		if (mainObj.getContentTextColor() != null) {
			text_color = screenHelper.setColorUnselected(mainObj
					.getContentTextColor());
		}
		int backcolor = 0;

		if (mainObj.getContentFontSize() != 0) {
			textView.setTextSize(mainObj.getContentFontSize());
		}

		// A real height of 0 or more than the scaled limit forces the fixed scaled height.
		if (realHeight > getHeightForDevice(mainObj.getContentTextHeight())
				|| realHeight == 0) {
			textView.setHeight(getHeightForDevice(mainObj.getContentTextHeight()));
			// Setting the field to a nonzero value makes the resize that setTextView posted skip
			// when it runs, so the fixed height stays.
			this.lineCount = mainObj.getContentTextHeight();
		}

		if (mainObj.getContentTextBackColor() != null) {

			backcolor = screenHelper.setColorUnselected(mainObj
					.getContentTextBackColor());
			textView.setBackgroundColor(backcolor);
		}
		textView.setTextColor(text_color);
		textView.setMovementMethod(LinkMovementMethod.getInstance());

		// getHeight reflects the last layout, not the height just requested.
		int textViewSize = textView.getHeight();

		return textViewSize;

	}

	/**
	 * Sets the text, then after layout sizes the view to its line count times the line height,
	 * plus a scaled 10 units. The resize happens only while the lineCount field is 0.
	 */
	public void setTextView(final TextView textView, String text) {
		textView.setText(text);

		textView.post(new Runnable() {
			public void run() {
				if (lineCount == 0) {
					// Not laid out yet: run again after the next layout, since waiting here on
					// the UI thread would keep that layout from ever happening.
					if (textView.getLineCount() == 0
									&& !textView.getText().toString().isEmpty()
									) {
						final Runnable resize = this;
						textView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
							public void onLayoutChange(View v, int left, int top, int right, int bottom,
									int oldLeft, int oldTop, int oldRight, int oldBottom) {
								v.removeOnLayoutChangeListener(this);
								v.post(resize);
							}
						});
						return;
					}

					// Stores the count in the field, which stops later setTextView calls from
					// resizing again.
					lineCount = textView.getLineCount();
					textView.setHeight(lineCount * textView.getLineHeight()
							+ getHeightForDevice(10));
				}

			}
		});
	}

	/**
	 * The footer is created and attached only while connected; loadOlderItems uses footerView, so
	 * this must have run first.
	 */
	public void setLoadMoreViews(Context context, ListView list) {
		if (networkHelper.isConnected()) {
			footerView = (LoadMoreListItem) getLayoutInflater().inflate(
					R.layout.load_more, null);

			footerView.showFooterText();
			footerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {

				}
			});
			list.addFooterView(footerView);

		}

	}

	/**
	 * Scales a design height by usable height / Constants.MiraLio_Preferences_StandardHeight. The
	 * usable height is the screen height minus the status bar. Example: with a usable height twice
	 * the standard height, 10 becomes 20.
	 */
	@Override
	public int getHeightForDevice(int height) {

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int device_height = dm.heightPixels - sharedPrefHelper.getStatusBarHeight();
		int result;
		// While tabs are active, the tab bar height is also taken off before scaling.
		if (sharedPrefHelper.getTabActive()) {
			result = Math.round(height
					* (device_height - sharedPrefHelper.getTabHeight())
					/ Constants.MiraLio_Preferences_StandardHeight);
		} else {
			result = Math
					.round(height
							* device_height
							/ Constants.MiraLio_Preferences_StandardHeight);

		}

		return result;
	}

	public int getDeviceHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int device_height = dm.heightPixels - sharedPrefHelper.getStatusBarHeight();
		return device_height;
	}

	/**
	 * Vertical space left after icon_rows rows of icon_size pixels and icon_rows + 1 scaled gaps
	 * of 10. Example: height 1800, 3 rows of 200, gap 20: 1800 - (600 + 80) = 1120.
	 */
	public int getTopSpace(int icon_rows, int icon_size) {
		int topSpace = Math.round((getDeviceHeight() - (icon_size * icon_rows + (icon_rows + 1)
				* getHeightForDevice(10))));
		return topSpace;
	}

	/**
	 * 60% of the column width. Example: 300 * 60 / 100 = 180.
	 */
	public int getIconScale(int icon_cols) {
		int result = Math.round(getParamForColumns(icon_cols) * 60 / 100);
		return result;
	}

	/**
	 * Scales a design width by device width / Constants.MiraLio_Preferences_StandardWidth.
	 */
	@Override
	public int getWidthForDevice(int width) {

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int device_width = dm.widthPixels;
		int result = Math
				.round(width
						* device_width
						/ Constants.MiraLio_Preferences_StandardWidth);
		return result;
	}

	public int getDeviceWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int device_width = dm.widthPixels;
		return device_width;
	}

	/**
	 * Splits the design width, less 10 per column and a 20 margin, evenly across the columns, then
	 * scales the share to the real screen width.
	 */
	public int getParamForColumns(int cols) {
		int real_width = getDeviceWidth();
		int result = Math
				.round((Constants.MiraLio_Preferences_StandardWidth - (cols * 10) - 20)
						/ cols
						* real_width
						/ Constants.MiraLio_Preferences_StandardWidth);
		return result;
	}

	/**
	 * Converts density-independent pixels to whole screen pixels using the display density.
	 */
	public int dipToPixels(float dipValue) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int result = Math.round(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics));
		return result;
	}

	/**
	 * Shows the footer's progress and the title-bar spinner enabled in onCreate. It only runs
	 * while connected and needs footerView to be set.
	 */
	public void loadOlderItems() {
		if (networkHelper.isConnected()) {
			footerView.showProgress();

			setProgressBarIndeterminateVisibility(true);
			final Thread loadMoreThread = new Thread() {
				@Override
				public void run() {

				}
			};

			loadMoreThread.start();
		}

	}

	/**
	 * Online: reloads the screen model and opens its URL with JavaScript and DOM storage enabled.
	 * Offline: dismisses any progress view, shows a toast and closes the activity.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void setWebView(Context context, WebView webView,
			WebViewClient webViewClient) {

		if (networkHelper.isConnected()) {
			screenModel = getJSON(context);
			String web_url = screenModel.getURL();

			// Set webview properties
			webView.setWebViewClient(webViewClient);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setDomStorageEnabled(true);
			webView.loadUrl(web_url);

		} else {
			if (progressView != null) {
				progressView.dismiss();

			}
			Toast.makeText(
					getApplicationContext(),
					getResources().getString(
							R.string.please_check_your_internet_connection),
					Toast.LENGTH_LONG).show();
			finish();

		}

	}

	/**
	 * Unlike the other dismiss paths, this one does not check for null, so progressView must exist
	 * before it is called.
	 */
	public void finishActivity(View view) {
		progressView.dismiss();
		finish();
	}

	/**
	 * The back key closes any open progress view before the default handling runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handle the back button
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (progressView != null) {
				progressView.dismiss();

			}
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onPause() {
		super.onPause();

		// Dismisses the progress view whenever the activity leaves the foreground.
		if (progressView != null) {
			progressView.dismiss();

		}

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * The cache directory is cleared before the default back handling runs.
	 */
	@Override
	public void onBackPressed() {

		trimCache(this);

		super.onBackPressed();

	}

	/**
	 * Returning false keeps the options menu from being shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		return false;
	}

	/**
	 * Any exception while clearing the cache is ignored.
	 */
	public static void trimCache(Context context) {
		try {
			File dir = context.getCacheDir();
			if (dir != null && dir.isDirectory()) {
				deleteDir(dir);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Deletes depth-first and stops at the first child that cannot be deleted. The directory
	 * passed in, here the cache directory itself, is deleted last.
	 */
	public static boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		// Also deletes plain files, because a non-directory skips the loop.
		return dir.delete();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Saves the two scroll flags under the STATE_ keys so onRestoreInstanceState can read them
	 * back.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(STATE_PAUSE_ON_SCROLL, pauseOnScroll);
		outState.putBoolean(STATE_PAUSE_ON_FLING, pauseOnFling);

	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The defaults match the field initialisers when a key is missing.
		pauseOnScroll = savedInstanceState.getBoolean(STATE_PAUSE_ON_SCROLL,
				false);
		pauseOnFling = savedInstanceState.getBoolean(STATE_PAUSE_ON_FLING,
				true);

	}

	/**
	 * Finds the platform action bar title view by its resource name. It widens the view to the
	 * full screen width so the centred gravity spans the whole bar. Its layout params must be
	 * LinearLayout params.
	 */
	protected void centerActionBarTitle(Context context) {
		int titleId = 0;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			titleId = context.getResources().getIdentifier("action_bar_title",
					"id", "android");
		}

		if (titleId > 0) {
			TextView titleTextView = (TextView) findViewById(titleId);

			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			LinearLayout.LayoutParams txvPars = (LinearLayout.LayoutParams) titleTextView
					.getLayoutParams();
			txvPars.gravity = Gravity.CENTER_HORIZONTAL;
			txvPars.width = metrics.widthPixels;
			titleTextView.setLayoutParams(txvPars);
			titleTextView.setGravity(Gravity.CENTER);

		}
	}

	// Action bar colour darkened by 10% for the status bar
	public int getStatusBarColor() {
		// Example: 0xFF3366CC becomes red 51→46, green 102→92 and blue 204→184, with alpha kept.
		int color = sharedPrefHelper.getActionBarColor();
		int alpha = Color.alpha(color);
		int red = Color.red(color);
		int green = Color.green(color);
		int blue = Color.blue(color);
		red = Math.round(0.9f * red);
		green = Math.round(0.9f * green);
		blue = Math.round(0.9f * blue);
		color = Color.argb(alpha, Math.min(red, 255), Math.min(green, 255), Math.min(blue, 255));
		return color;
	}

	/**
	 * Same window changes as the end of setToolbar, for screens without a toolbar.
	 */
	public void setStatusBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(getStatusBarColor());
		}
	}

	/**
	 * Replaces the content of frame_container with fragment, tagged with name. commit schedules
	 * the change rather than applying it at once.
	 */
	public void setFragment(Fragment fragment, String name) {

		manager = getFragmentManager();
		fragmentTransaction = manager.beginTransaction();
		fragmentTransaction.replace(R.id.frame_container, fragment, name);
		fragmentTransaction.commit();
	}

}
