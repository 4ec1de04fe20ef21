/*
 * Shows the country list read from the app's countries.txt asset and reports the tapped country to
 * a delegate. getCountries parses the asset once, sorts it by name and caches it statically for
 * every caller. createView builds one text row per country in that same order, so a row's position
 * indexes the cached list directly. A tap closes the fragment first and only then calls the
 * delegate with the name and short name.
 */
package org.telegram.ui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The list of countries with their calling codes (assets/countries.txt, "code;short name;name" a line), sorted by
 * name; a tap hands the country to the delegate and closes the list.
 */
public class CountrySelectActivity extends BaseFragment {

    public interface CountrySelectActivityDelegate {
        void didSelectCountry(String name, String shortName);
    }

    /**
     * A parsed asset line: code, shortname and name hold its first, second and third fields.
     */
    public static class Country {
        public String name;
        public String code;
        public String shortname;
    }

    /**
     * Filled once by getCountries under the class lock and then never replaced, so every caller
     * shares one unmodifiable list.
     */
    private static List<Country> countries;

    private final boolean needPhoneCode;
    private CountrySelectActivityDelegate delegate;

    /**
     * needPhoneCode only changes the row text in createView, appending "  +" and the code; the
     * selection callback is the same either way.
     */
    public CountrySelectActivity(boolean needPhoneCode) {
        this.needPhoneCode = needPhoneCode;
    }

    /** The countries of assets/countries.txt by name, read once. */
    public static synchronized List<Country> getCountries() {
        // Only the first call reads the asset. A read that fails part-way logs the error and
        // caches whatever lines were read before it, possibly none, and later calls do not retry.
        if (countries == null) {
            List<Country> list = new ArrayList<>();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    ApplicationLoader.applicationContext.getAssets().open("countries.txt"), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // A line needs exactly three fields, so "1;XX;Name" is kept while lines with
                    // fewer or more are skipped; split also drops trailing empty fields, so
                    // "1;XX;" counts as two and is skipped.
                    String[] args = line.split(";");
                    if (args.length == 3) {
                        Country country = new Country();
                        country.code = args[0];
                        country.shortname = args[1];
                        country.name = args[2];
                        list.add(country);
                    }
                }
            } catch (Exception e) {
                FileLog.e(e);
            }
            Collections.sort(list, new Comparator<Country>() {
                @Override
                public int compare(Country lhs, Country rhs) {
                    // Plain String.compareTo orders by character code, not by locale rules, so
                    // uppercase names sort before lowercase ones.
                    return lhs.name.compareTo(rhs.name);
                }
            });
            countries = Collections.unmodifiableList(list);
        }
        return countries;
    }

    public void setCountrySelectActivityDelegate(CountrySelectActivityDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("ChooseCountry", R.string.ChooseCountry));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // The menu's only handled id is -1, which closes the list; the back arrow is set
                // just above.
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        final List<Country> list = getCountries();
        List<String> rows = new ArrayList<>();
        for (Country country : list) {
            // Rows are built in the cached list's order, which is what makes list.get(position) in
            // the click handler point at the tapped country.
            rows.add(needPhoneCode ? country.name + "  +" + country.code : country.name);
        }
        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Country country = list.get(position);
                // The fragment is finished before the delegate runs, so the delegate acts after
                // the list has been asked to close.
                finishFragment();
                if (delegate != null) {
                    delegate.didSelectCountry(country.name, country.shortname);
                }
            }
        });
        fragmentView = listView;
        return fragmentView;
    }
}
