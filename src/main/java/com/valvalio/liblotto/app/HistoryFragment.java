/*
 * Abstract base for lists of past drawings, loaded one page at a time. refreshFeed picks either
 * the stored next-page link or mInitialUrl and hands it to the base download. onContentDownloaded
 * then runs buildData, which parses each results drawing into the static games list and records
 * the next-page link before the adapter is reloaded. The date range lives in the static dateStart
 * and dateEnd fields. calculateDates fills them for fixed periods, and the date picker fills them
 * for a custom range before the subclass's fetchUrl runs.
 */
package com.valvalio.liblotto.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.DateValidatorPointBackward;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.valvalio.liblotto.R;
import com.valvalio.liblotto.utils.GameData;
import com.valvalio.liblotto.utils.GameInfo;
import com.valvalio.liblotto.utils.LottoFragmentWeb;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public abstract class HistoryFragment extends LottoFragmentWeb {

    // web data
    protected boolean doLoadNext;
    /**
     * A value of 1 marks a fresh load: onContentDownloaded clears the list only on page 1, so
     * later pages append.
     */
    protected int mPage;
    protected String mInitialUrl;
    /**
     * Taken from the first iconlink anchor of the last parsed page; refreshFeed uses it only when
     * doLoadNext is set.
     */
    protected String nextUrl;
    protected String mCurrentGame;
    private final String initUrlKey = "initUrl";
    public int mTod = 0;
    /**
     * Static, so it is shared by every instance and survives view recreation; onCreateView
     * repopulates the adapter from it without another download.
     */
    protected static final List<GameData> games = new ArrayList<>();
    /**
     * Both range ends are MM-dd-yyyy strings, shared statically.
     */
    protected static String dateStart;
    protected static String dateEnd;
    private final String datePickerTag = "datePicker";
    /**
     * Carries the most recent time text forward, across drawings and across pages, for drawings
     * that have no time element.
     */
    String lastDateText;

    public HistoryFragment() {
        // Required empty public constructor
    }

    /**
     * Parses the full US form (weekday, month name, day, year) and re-emits it with abbreviated
     * weekday and month names. Any parse failure, including null input, is caught and yields null.
     */
    static String shortenDate(String date)
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.US);

        try {
            Date d = dateFormat.parse(date);
            dateFormat.applyPattern("EEE, MMM d, yyyy");
            date = dateFormat.format(d);
        } catch (Exception e) {
            e.printStackTrace();
            date = null;
        }
        return date;
    }

    /**
     * The range picker gives epoch milliseconds at midnight UTC of each chosen day. Both ends are
     * stored as MM-dd-yyyy, read in UTC, before fetchUrl runs.
     */
    private void onDateRangeSelected(Pair selection) {
        Long start = (Long) selection.first;
        Long end = (Long) selection.second;
        DateFormat format = new SimpleDateFormat("MM-dd-yyyy", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        dateStart = format.format(new Date(start));
        dateEnd = format.format(new Date(end));

        // fetchUrl runs only after both ends are stored; refreshFeed then starts the load.
        fetchUrl();
        refreshFeed();
    }

    private void onDateRangeCancelled(MaterialDatePicker picker, View view) {
        picker.dismiss();
        // Cancelling the range picker also leaves the screen through back navigation.
        getActivity().onBackPressed();
    }

    @Override
    protected void buildData() {
        try {
            if (webContent == null) return;

            String content = webContent.mFeed;

            if (content == null) return;

            Element doc = Jsoup.parse(content);

            final Elements resultsBoxes = doc.getElementsByClass("resultsdrawing");

            // This instance is used only for its getMul, getRes and getMb parsing helpers. The
            // static mGame is set on every pass, before those helpers run.
            ResultsFragment resultsParser = new ResultsFragment();

            for (Element drawing : resultsBoxes) {
                GameData game = new GameData();

                game.setGame(GameInfo.getCurrentGame());

                ResultsFragment.mGame = GameInfo.getCurrentGame();

                String date = getDateWithYear(drawing);

                // Each resultsdrawing element becomes one GameData holding a single GameSet.
                game.getGameSets().add(new GameData.GameSet(date, resultsParser.getMul(drawing),
                        resultsParser.getRes(drawing), resultsParser.getMb(drawing), null, null, null));

                games.add(game);
            }

            final Elements iconLinks = doc.getElementsByClass("iconlink");
            // With no iconlink element, first() returns null and the exception is caught. The
            // drawings already added stay, and nextUrl keeps its old value.
            nextUrl =  iconLinks.first().select("a").attr("href");
        } catch (Exception e) {
            // Any parse failure is printed and swallowed, keeping the games that were parsed
            // before it.
            e.printStackTrace();
        }
    }

    protected abstract void fetchUrl();

    /**
     * The end date is today in the default time zone. The start date is moved back 7 days, 1 month
     * or 1 year, chosen by the period's string resource id; any other id leaves start equal to
     * end. Calendar clamps month steps, so the 31st with R.string.mo gives the last day of a
     * shorter previous month.
     */
    protected void calculateDates(int period)
    {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        dateEnd = String.format(Locale.US, "%02d", month + 1) +
                "-" + String.format(Locale.US, "%02d", day) +
                "-" + (year) ;
        if (R.string.wk == period) {
            calendar.add(Calendar.DATE, -7);
        } else if(R.string.mo == period) {
            calendar.add(Calendar.MONTH, -1);
        } else if(R.string.yr == period) {
            calendar.add(Calendar.YEAR, -1);
        }
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DATE);
        dateStart = String.format(Locale.US, "%02d", month + 1) +
                "-" + String.format(Locale.US, "%02d", day) +
                "-" + (year) ;
    }

    public void clearGames() {
        games.clear();
        adapterClear();
    }

    /**
     * Prefixes the time-of-day label, e.g. "Midday: ". A drawing without a time element reuses the
     * last date seen. If no date was ever seen, only the label is returned.
     */
    public String getDateWithYear(Element drawing) {
        Elements buffer;
        String dayOfTheDate = "";
        String tod;

        buffer = drawing.getElementsByClass("TOD");

        if (!buffer.isEmpty()) {
            tod = buffer.first().text();
            dayOfTheDate  = tod + ": ";
        }

        // Elements.text() joins the text of all matched time elements, so one drawing with two
        // time elements yields a combined string that shortenDate cannot parse.
        buffer = drawing.select("time");
        tod = buffer.text();
        if (!tod.equals("")) {
            lastDateText = tod;
        }

        // A failed or missing date becomes an empty string, leaving only the time-of-day label.
        return dayOfTheDate + Objects.toString(shortenDate(lastDateText), "");
    }

    protected void initView() {
        // Assumes the host is a ResultsActivity: it hides the content and shows its progress bar.
        ResultsActivity activity = (ResultsActivity) getActivity();
        activity.setContentVisible(false);
        activity.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onContentDownloaded() {
        if (mPage == 1) {
            games.clear();
        }

        buildData();

        adapterClear();
        adapterUpdate(games);

        // Nulling webContent lets the next loadUrl in PayoutsFragment create a fresh download,
        // since it only starts one when none is held.
        webContent = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mInitialUrl = savedInstanceState.getString(initUrlKey);
        }

        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Refills the new adapter from the static list, e.g. after rotation.
        if (games.size() > 0) {
            adapterUpdate(games);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mCurrentGame = GameInfo.getCurrentGame();
        // An empty list on resume resets paging to the first page and turns off next-page loading.
        if (games.isEmpty()) {
            mPage = 1;
            doLoadNext = false;
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Only the initial URL is saved; the drawings survive through the static list instead.
        outState.putString(initUrlKey, mInitialUrl);
    }

    @Override
    public void refreshFeed() {
        String url;
        // The flag is consumed once, so the following refresh starts over from mInitialUrl unless
        // it is set again.
        if (doLoadNext) {
            doLoadNext = false;
            url = nextUrl;
        } else {
            mPage = 1;
            clearGames();
            url = mInitialUrl;
        }

        // mUrl is the URL the base refreshFeed loads.
        mUrl = url;
        super.refreshFeed();
    }

    protected void setDates(int period, boolean doCalendar) {
        // For a custom range, dateStart is emptied until the picker returns a selection.
        if (R.string.rg == period) {
            dateStart = "";
            showDatePickerDialog(doCalendar);
        } else {
            calculateDates(period);
        }
    }

    public void showDatePickerDialog(boolean doCalendar) {
        // With doCalendar false, no dialog is shown and the dates stay as they are.
        if (!doCalendar) return;

        FragmentActivity activity = getActivity();
        if (null == activity) return;

        FragmentManager fragmentManager = activity.getSupportFragmentManager();

        // A picker already registered under the tag is reused, so a second dialog is not created.
        MaterialDatePicker datePicker = (MaterialDatePicker) fragmentManager.findFragmentByTag(datePickerTag);
        if (null == datePicker) {
            // The validator allows only today or earlier days.
            CalendarConstraints constraints = new CalendarConstraints.Builder()
                    .setValidator(DateValidatorPointBackward.now())
                    .build();

            MaterialDatePicker.Builder builder = MaterialDatePicker.Builder.dateRangePicker();
            builder.setTitleText("Select a date range").setCalendarConstraints(constraints);
            datePicker = builder.build();
        }

        // Create the instance of our listener
        MaterialPickerOnPositiveButtonClickListener<Pair> positiveButtonClickListener = this::onDateRangeSelected;
        datePicker.addOnPositiveButtonClickListener(positiveButtonClickListener);

        MaterialDatePicker picker = datePicker;
        datePicker.addOnNegativeButtonClickListener((View v) -> onDateRangeCancelled(picker, v));

        // The picker is shown only when it is not already attached to the fragment manager.
        if (!datePicker.isAdded()) {
            datePicker.show(fragmentManager, datePickerTag);
        }
    }
}
