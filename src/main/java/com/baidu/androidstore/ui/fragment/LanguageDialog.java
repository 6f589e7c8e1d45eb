/*
 * Builds the language picker view. It lists fifteen languages from parallel resource and code
 * arrays, marks the one that matches the saved or system locale, and sizes the list to 60% of the
 * screen height. Picking a different language saves its codes and applies the locale, then after
 * 100 ms restarts the main, manager and settings screens and broadcasts the switch. The caller
 * must place getView() in a Dialog and pass that Dialog to setDialog, or a pick cannot dismiss it.
 */
package com.baidu.androidstore.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.passport.AccountManager;
import com.baidu.androidstore.request.ObtainGuidTabTask;
import com.baidu.androidstore.ui.MainActivity;
import com.baidu.androidstore.ui.ManagerActivity;
import com.baidu.androidstore.ui.SettingsActivity;
import com.baidu.androidstore.ui.jump.IntentLauncher;
import com.baidu.androidstore.utils.LocaleManager;
import com.baidu.androidstore.utils.UiUtils2;

import java.util.ArrayList;
import java.util.List;

public class LanguageDialog {
    final Context context;
    private final View view;
    private final ListView listView;
    private LanguageAdapter adapter;
    private Dialog dialog;

    /**
     * The four arrays are parallel: index i in each one describes the same language. They must
     * keep the same length and order, because the constructor reads all of them using the icon
     * array's length.
     */
    private static final int[] languageIcons = new int[] {
            R.drawable.language_global, R.drawable.language_in, R.drawable.language_br,
            R.drawable.language_india, R.drawable.language_india, R.drawable.language_india,
            R.drawable.language_india, R.drawable.language_india, R.drawable.language_india,
            R.drawable.language_thai, R.drawable.language_eg, R.drawable.language_iq,
            R.drawable.language_sa, R.drawable.language_ar, R.drawable.language_ir
    };

    private static final int[] languageNames = new int[] {
            R.string.str_global, R.string.str_indonesia, R.string.str_brazil,
            R.string.str_india_hindi, R.string.str_india_en, R.string.str_india_ur,
            R.string.str_india_mr, R.string.str_india_bn, R.string.str_india_ta,
            R.string.str_thai, R.string.str_eg, R.string.str_iq,
            R.string.str_sa, R.string.str_ar, R.string.str_ir
    };

    /**
     * These are compared by exact string to the current locale code. For example, a device locale
     * of en_US selects index 0, while a code of ar matches only the bare ar entry.
     */
    private static final String[] languageCodes = new String[] {
            "en_US", "in_ID", "pt_BR",
            "hi_IN", "en_IN", "ur_IN",
            "mr_IN", "bn_IN", "ta_IN",
            "th_TH", "ar_EG", "ar_IQ",
            "ar_SA","ar", "fa_IR"
    };

    private static final String[] languageTags = new String[] {
            "en", "id", "br",
            "in", "in", "in",
            "in", "in", "in",
            "th", "eg", "iq",
            "sa", "arut", "ir"
    };

    /**
     * Index of the entry that matches the current locale, or -1 when none matches.
     */
    private int selectedIndex = -1;
    /**
     * Prefers the code saved through LocaleManager. When that is empty, it falls back to the
     * configuration locale in toString form, such as en_US.
     */
    private String getCurrentLanguage() {
        String localeCode = LocaleManager.getLocaleCode(context);
        if (TextUtils.isEmpty(localeCode)) {
            localeCode = context.getResources().getConfiguration().locale.toString();
        }
        return localeCode;
    }

    public LanguageDialog(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // This runs after context is assigned, because the lookup goes through it.
        String currentLangauge = getCurrentLanguage();

        view = inflater.inflate(R.layout.dialog_language_layout, null);
        listView = (ListView) view.findViewById(R.id.listview);

        List<LanguageItem> items = new ArrayList<LanguageItem>();
        for (int i=0; i<languageIcons.length; i++) {
            if (languageCodes[i].equals(currentLangauge)) {
                selectedIndex = i;
            }
            items.add(new LanguageItem(languageIcons[i], languageNames[i], languageTags[i], languageCodes[i]));
        }

        listView.setOnItemClickListener(itemClickListener);
        adapter = new LanguageAdapter(this.context, items);
        // Passes -1 through unchanged when nothing matched; the adapter then draws row 0 as
        // chosen.
        adapter.setSelectedPosition(selectedIndex);
        listView.setAdapter(adapter);
        adjustListHeight();
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            onItemSelected(position);

        }
    };

    /**
     * Picking the row that is already selected skips every locale step and only dismisses the
     * dialog. A tap on row 0 while nothing matched still counts as a new language, because
     * isSelected compares against -1.
     */
    private void onItemSelected(int position) {
        final LanguageItem item = (LanguageItem) listView.getItemAtPosition(position);
        if (!adapter.isSelected(position)) {  // 如果选择新的语言
            LocaleManager.setCountryCode(context, item.countryCode);
            LocaleManager.setLocaleCode(context, item.localeCode);
            LocaleManager.applyLocale(context);
            // The restart waits 100 ms on the main handler, so the dismiss and the preload and
            // logout below run first.
            UiUtils2.getMainHandler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // 通知主界面mainactivity.java
                    Intent intent=new Intent();
                    intent.setAction("com.baidu.androidstore.ACTION_RESTART_ACTIVITY");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    IntentLauncher.startActivityForIntent(context, MainActivity.class, intent);
                    // 通知manageractivity.java
                    Intent managerIntent=new Intent();
                    managerIntent.setAction("restart_switch_lang");
                    managerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    IntentLauncher.startActivityForIntent(context, ManagerActivity.class, managerIntent);
                    // 通知settingsactivity.java
                    Intent settingsIntent = new Intent();
                    settingsIntent.setAction("restart_switch_lang");
                    settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The cast right after this start requires context to be a SettingsActivity;
                    // any other context fails inside the delayed task.
                    IntentLauncher.startActivityForIntent(context, SettingsActivity.class, settingsIntent);
                    ((SettingsActivity) context).overridePendingTransition(0, 0);
                    // 将切换语言的消息广播出去
                    Intent switchLanguageIntent = new Intent();
                    switchLanguageIntent.setAction("com.baidu.androidstore.ACTION_SWITCH_LANGUAGE");
                    context.sendBroadcast(switchLanguageIntent);
                }
            }, 100L);

            // These run at once, before the delayed restarts.
            ObtainGuidTabTask.preload(context);
            AccountManager.getInstance().logout();
        }
        // The dialog stays null unless setDialog was called; in that case nothing is dismissed.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Sets the list height to 60% of the display height; for example, 1920 px gives 1152 px. The
     * cast requires the list's layout params to be LinearLayout params.
     */
    private void adjustListHeight() {

        int adjustHeight = (int) (context.getResources()
                .getDisplayMetrics().heightPixels * 0.6f);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listView
                .getLayoutParams();
        params.height = adjustHeight;

    }

    public View getView() {
        return view;
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }
}
