/*
 * Shows a list of languages in which every language has a row layout and a radio button, and
 * tapping either one applies that language. A tap logs an analytics event, stores the code through
 * the application instance, marks the matching radio and closes the screen through onBackPressed.
 * Tapping the background container closes the screen without changing the language. Every close
 * through onBackPressed starts the widget's UpdateService before finishing with a fade animation.
 * On creation the radio matching the stored code is checked, and onStart and onStop report the
 * activity's visibility to the tracker.
 */
package com.belvidor.android.widgets.battery;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

/**
 * Only silences lint warnings about calls newer than the minimum SDK; it adds no runtime version
 * checks.
 */
@SuppressLint("NewApi")
public class LanguagePickerActivity extends FragmentActivity {
	
	/**
	 * Radio fields are looked up once in onCreate. A new language needs a field here, a reset line
	 * and a branch in setSelectedLanguage, and a click listener for both its radio and its row.
	 */
	private RadioButton germanRadio;
	private RadioButton englishRadio;
	private RadioButton spanishRadio;
	private RadioButton frenchRadio;
	private RadioButton italianRadio;
	private RadioButton japaneseRadio;
	private RadioButton chineseRadio;
	private RadioButton chineseTraditionalRadio;
	private RadioButton koreanRadio;
	private RadioButton russianRadio;
	private RadioButton arabicRadio;
	private RadioButton indonesianRadio;
	private RadioButton portugueseRadio;
	private RadioButton thaiRadio;
	private RadioButton turkishRadio;
	/**
	 * Each row layout gets the same click behaviour as its radio, so a tap anywhere on the row
	 * selects the language.
	 */
	private RelativeLayout germanLayout;
	private RelativeLayout englishLayout;
	private RelativeLayout spanishLayout;
	private RelativeLayout frenchLayout;
	private RelativeLayout italianLayout;
	private RelativeLayout japaneseLayout;
	private RelativeLayout chineseLayout;
	private RelativeLayout chineseTraditionalLayout;
	private RelativeLayout russianLayout;
	private RelativeLayout koreanLayout;
	private RelativeLayout arabicLayout;
	private RelativeLayout indonesianLayout;
	private RelativeLayout portugueseLayout;
	private RelativeLayout thaiLayout;
	private RelativeLayout turkishLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, because Android throws an
		// AndroidRuntimeException once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.language_picker_activity);
		
		// Every lookup depends on an id in language_picker_activity. An id missing from the layout
		// yields null, and the setOnClickListener call below then throws a NullPointerException.
		germanLayout = (RelativeLayout)findViewById(R.id.german_layout);	
		germanRadio = (RadioButton)findViewById(R.id.german_radio);	
		englishLayout = (RelativeLayout)findViewById(R.id.english_layout);	
		englishRadio = (RadioButton)findViewById(R.id.english_radio);	
		spanishLayout = (RelativeLayout)findViewById(R.id.spanish_layout);	
		spanishRadio = (RadioButton)findViewById(R.id.spanish_radio);	
		frenchLayout = (RelativeLayout)findViewById(R.id.french_layout);	
		frenchRadio = (RadioButton)findViewById(R.id.french_radio);	
		italianLayout = (RelativeLayout)findViewById(R.id.italian_layout);	
		italianRadio = (RadioButton)findViewById(R.id.italian_radio);	
		japaneseLayout = (RelativeLayout)findViewById(R.id.japanese_layout);	
		japaneseRadio = (RadioButton)findViewById(R.id.japanese_radio);	
		chineseLayout = (RelativeLayout)findViewById(R.id.chinese_layout);	
		chineseRadio = (RadioButton)findViewById(R.id.chinese_radio);	
		russianLayout = (RelativeLayout)findViewById(R.id.russian_layout);	
		russianRadio = (RadioButton)findViewById(R.id.russian_radio);	
		koreanLayout = (RelativeLayout)findViewById(R.id.korean_layout);	
		koreanRadio = (RadioButton)findViewById(R.id.korean_radio);
		chineseTraditionalLayout = (RelativeLayout)findViewById(R.id.chinese_traditional_layout);	
		chineseTraditionalRadio = (RadioButton)findViewById(R.id.chinese_traditional_radio);
		
		arabicLayout = (RelativeLayout)findViewById(R.id.arabic_layout);	
		arabicRadio = (RadioButton)findViewById(R.id.arabic_radio);	
		indonesianLayout = (RelativeLayout)findViewById(R.id.indonesian_layout);	
		indonesianRadio = (RadioButton)findViewById(R.id.indonesian_radio);	
		portugueseLayout = (RelativeLayout)findViewById(R.id.portuguese_layout);	
		portugueseRadio = (RadioButton)findViewById(R.id.portuguese_radio);	
		thaiLayout = (RelativeLayout)findViewById(R.id.thai_layout);	
		thaiRadio = (RadioButton)findViewById(R.id.thai_radio);	
		turkishLayout = (RelativeLayout)findViewById(R.id.turkish_layout);	
		turkishRadio = (RadioButton)findViewById(R.id.turkish_radio);	
		
		// Each row handler runs in a fixed order: track the event, store the code, update the
		// radios, then close. Because setLanguage returns before onBackPressed is called, the
		// update service is started only after the new code has been stored.
		germanLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				BatteryWidgetApplication.tracker.trackEvent("WidgetLanguageGerman");
				BatteryWidgetApplication.instance.setLanguage("de");
				setSelectedLanguage("de");
				onBackPressed();
			}
		});
		
		englishLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				BatteryWidgetApplication.tracker.trackEvent("WidgetLanguageEnglish");
				BatteryWidgetApplication.instance.setLanguage("en");
				setSelectedLanguage("en");
				onBackPressed();
			}
		});
		
		spanishLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				BatteryWidgetApplication.tracker.trackEvent("WidgetLanguageSpanish");
				BatteryWidgetApplication.instance.setLanguage("es");
				setSelectedLanguage("es");
				onBackPressed();
			}
		});
		
		frenchLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				BatteryWidgetApplication.tracker.trackEvent("WidgetLanguageFrench");
				BatteryWidgetApplication.instance.setLanguage("fr");
				setSelectedLanguage("fr");
				onBackPressed();
			}
		});
		
		italianLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				BatteryWidgetApplication.tracker.trackEvent("WidgetLanguageItalian");
				BatteryWidgetApplication.instance.setLanguage("it");
				setSelectedLanguage("it");
				onBackPressed();
			}
		});
		
		japaneseLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				BatteryWidgetApplication.tracker.trackEvent("WidgetLanguageJapanese");
				BatteryWidgetApplication.instance.setLanguage("ja");
				setSelectedLanguage("ja");
				onBackPressed();
			}
		});
		
		chineseLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				BatteryWidgetApplication.tracker.trackEvent("WidgetLanguageChinese");
				BatteryWidgetApplication.instance.setLanguage("zh");
				setSelectedLanguage("zh");
				onBackPressed();
			}
		});
		
		chineseTraditionalLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				BatteryWidgetApplication.tracker.trackEvent("WidgetLanguageChineseTraditional");
				// The code "zh_TW" uses an underscore. setSelectedLanguage compares it
				// case-insensitively, so "zh_tw" also marks this radio, but "zh-TW" matches no
				// branch.
				BatteryWidgetApplication.instance.setLanguage("zh_TW");
				setSelectedLanguage("zh_TW");
				onBackPressed();
			}
		});
		
		koreanLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				BatteryWidgetApplication.tracker.trackEvent("WidgetLanguageKorean");
				BatteryWidgetApplication.instance.setLanguage("ko");
				setSelectedLanguage("ko");
				onBackPressed();
			}
		});
		
		russianLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				BatteryWidgetApplication.tracker.trackEvent("WidgetLanguageRussian");
				BatteryWidgetApplication.instance.setLanguage("ru");
				setSelectedLanguage("ru");
				onBackPressed();
			}
		});
		
		arabicLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				BatteryWidgetApplication.tracker.trackEvent("WidgetLanguageArabic");
				BatteryWidgetApplication.instance.setLanguage("ar");
				setSelectedLanguage("ar");
				onBackPressed();
			}
		});
		
		indonesianLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				BatteryWidgetApplication.tracker.trackEvent("WidgetLanguageIndonesian");
				BatteryWidgetApplication.instance.setLanguage("in");
				// The stored code is "in". setSelectedLanguage accepts both "in" and "id", so a
				// value of "id" returned by getLangCode still checks the Indonesian radio.
				setSelectedLanguage("in");
				onBackPressed();
			}
		});
		
		portugueseLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				BatteryWidgetApplication.tracker.trackEvent("WidgetLanguagePortuguese");
				BatteryWidgetApplication.instance.setLanguage("pt");
				setSelectedLanguage("pt");
				onBackPressed();
			}
		});
		
		thaiLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				BatteryWidgetApplication.tracker.trackEvent("WidgetLanguageThai");
				BatteryWidgetApplication.instance.setLanguage("th");
				setSelectedLanguage("th");
				onBackPressed();
			}
		});
		
		turkishLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				BatteryWidgetApplication.tracker.trackEvent("WidgetLanguageTurkish");
				BatteryWidgetApplication.instance.setLanguage("tr");
				setSelectedLanguage("tr");
				onBackPressed();
			}
		});
		
		// The radio handlers repeat the row handlers exactly, including the event names. Analytics
		// therefore cannot tell a radio tap from a row tap, and any change to one path must be
		// copied to the other.
		germanRadio.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				BatteryWidgetApplication.tracker.trackEvent("WidgetLanguageGerman");
				BatteryWidgetApplication.instance.setLanguage("de");
				setSelectedLanguage("de");
				onBackPressed();
			}
		});
		
		englishRadio.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				BatteryWidgetApplication.tracker.trackEvent("WidgetLanguageEnglish");
				BatteryWidgetApplication.instance.setLanguage("en");
				setSelectedLanguage("en");
				onBackPressed();
			}
		});
		
		spanishRadio.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				BatteryWidgetApplication.tracker.trackEvent("WidgetLanguageSpanish");
				BatteryWidgetApplication.instance.setLanguage("es");
				setSelectedLanguage("es");
				onBackPressed();
			}
		});
		
		frenchRadio.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				BatteryWidgetApplication.tracker.trackEvent("WidgetLanguageFrench");
				BatteryWidgetApplication.instance.setLanguage("fr");
				setSelectedLanguage("fr");
				onBackPressed();
			}
		});
		
		italianRadio.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				BatteryWidgetApplication.tracker.trackEvent("WidgetLanguageItalian");
				BatteryWidgetApplication.instance.setLanguage("it");
				setSelectedLanguage("it");
				onBackPressed();
			}
		});
		
		japaneseRadio.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				BatteryWidgetApplication.tracker.trackEvent("WidgetLanguageJapanese");
				BatteryWidgetApplication.instance.setLanguage("ja");
				setSelectedLanguage("ja");
				onBackPressed();
			}
		});
		
		chineseRadio.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				BatteryWidgetApplication.tracker.trackEvent("WidgetLanguageChinese");
				BatteryWidgetApplication.instance.setLanguage("zh");
				setSelectedLanguage("zh");
				onBackPressed();
			}
		});
		
		chineseTraditionalRadio.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				BatteryWidgetApplication.tracker.trackEvent("WidgetLanguageChineseTraditional");
				BatteryWidgetApplication.instance.setLanguage("zh_TW");
				setSelectedLanguage("zh_TW");
				onBackPressed();
			}
		});
		
		koreanRadio.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				BatteryWidgetApplication.tracker.trackEvent("WidgetLanguageKorean");
				BatteryWidgetApplication.instance.setLanguage("ko");
				setSelectedLanguage("ko");
				onBackPressed();
			}
		});
		
		russianRadio.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				BatteryWidgetApplication.tracker.trackEvent("WidgetLanguageRussian");
				BatteryWidgetApplication.instance.setLanguage("ru");
				setSelectedLanguage("ru");
				onBackPressed();
			}
		});
		
		arabicRadio.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				BatteryWidgetApplication.tracker.trackEvent("WidgetLanguageArabic");
				BatteryWidgetApplication.instance.setLanguage("ar");
				setSelectedLanguage("ar");
				onBackPressed();
			}
		});
		
		indonesianRadio.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				BatteryWidgetApplication.tracker.trackEvent("WidgetLanguageIndonesian");
				BatteryWidgetApplication.instance.setLanguage("in");
				setSelectedLanguage("in");
				onBackPressed();
			}
		});
		
		portugueseRadio.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				BatteryWidgetApplication.tracker.trackEvent("WidgetLanguagePortuguese");
				BatteryWidgetApplication.instance.setLanguage("pt");
				setSelectedLanguage("pt");
				onBackPressed();
			}
		});
		
		thaiRadio.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				BatteryWidgetApplication.tracker.trackEvent("WidgetLanguageThai");
				BatteryWidgetApplication.instance.setLanguage("th");
				setSelectedLanguage("th");
				onBackPressed();
			}
		});
		
		turkishRadio.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				BatteryWidgetApplication.tracker.trackEvent("WidgetLanguageTurkish");
				BatteryWidgetApplication.instance.setLanguage("tr");
				setSelectedLanguage("tr");
				onBackPressed();
			}
		});
		
		// A tap on the background container only closes the screen. The stored language stays
		// unchanged, but onBackPressed still starts the update service.
		RelativeLayout background = (RelativeLayout)findViewById(R.id.container);
		background.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// Sets the initial check state from the stored code. The code must be non-null because
		// setSelectedLanguage calls equalsIgnoreCase on it. A code with no branch, for example
		// "nl", leaves all fifteen radios unchecked.
		setSelectedLanguage(BatteryWidgetApplication.instance.getLangCode());
	}

	@Override
	protected void onStart() {
		super.onStart();
		// This is paired with activityStop in onStop, so the tracker sees one start and one stop
		// for each visible period of this screen.
		BatteryWidgetApplication.tracker.activityStart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// This mirrors activityStart in onStart, and it also runs when the screen closes after a
		// selection.
		BatteryWidgetApplication.tracker.activityStop(this);
	}
	
	@Override
	public void onBackPressed() {
		// Every selection, every background tap and the system back key pass through this method,
		// so each way out starts the UpdateService. The service is started before
		// super.onBackPressed finishes the activity.
		startService(new Intent(LanguagePickerActivity.this, BatteryWidget.UpdateService.class));
		super.onBackPressed();
		// overridePendingTransition takes effect only when called right after the finish triggered
		// by super.onBackPressed. It replaces the default exit transition with the fade pair.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
	// Checks only the radio button matching the given language code
	private void setSelectedLanguage(String lang) {
		// Clearing all fifteen radios first means that at most one is checked afterwards, whatever
		// the previous state was. This holds for calls from onCreate and from the click handlers,
		// where the tapped radio may already have toggled itself.
		germanRadio.setChecked(false);
		englishRadio.setChecked(false);
		spanishRadio.setChecked(false);
		frenchRadio.setChecked(false);
		italianRadio.setChecked(false);
		japaneseRadio.setChecked(false);
		chineseRadio.setChecked(false);
		chineseTraditionalRadio.setChecked(false);
		russianRadio.setChecked(false);
		koreanRadio.setChecked(false);
		arabicRadio.setChecked(false);
		indonesianRadio.setChecked(false);
		portugueseRadio.setChecked(false);
		thaiRadio.setChecked(false);
		turkishRadio.setChecked(false);
		
		// Branches are tested in order and the first match wins. Since no two branches share a
		// code, exactly one radio is checked when the code matches, for example "DE" or "de" both
		// give German.
		if (lang.equalsIgnoreCase("de")) {
			germanRadio.setChecked(true);
		} else if (lang.equalsIgnoreCase("en")) {
			englishRadio.setChecked(true);
		} else if (lang.equalsIgnoreCase("es")) {
			spanishRadio.setChecked(true);
		} else if (lang.equalsIgnoreCase("fr")) {
			frenchRadio.setChecked(true);
		} else if (lang.equalsIgnoreCase("it")) {
			italianRadio.setChecked(true);
		} else if (lang.equalsIgnoreCase("ja")) {
			japaneseRadio.setChecked(true);
		} else if (lang.equalsIgnoreCase("zh")) {
			chineseRadio.setChecked(true);
		} else if (lang.equalsIgnoreCase("zh_TW")) {
			chineseTraditionalRadio.setChecked(true);
		} else if (lang.equalsIgnoreCase("ko")) {
			koreanRadio.setChecked(true);
		} else if (lang.equalsIgnoreCase("ru")) {
			russianRadio.setChecked(true);
		} else if (lang.equalsIgnoreCase("ar")) {
			arabicRadio.setChecked(true);
		} else if (lang.equalsIgnoreCase("id") || lang.equalsIgnoreCase("in")) {
			indonesianRadio.setChecked(true);
		} else if (lang.equalsIgnoreCase("pt")) {
			portugueseRadio.setChecked(true);
		} else if (lang.equalsIgnoreCase("th")) {
			thaiRadio.setChecked(true);
		} else if (lang.equalsIgnoreCase("tr")) {
			// No else branch follows, so an unknown code leaves every radio cleared rather than
			// falling back to a default language.
			turkishRadio.setChecked(true);
		}
	}
}
