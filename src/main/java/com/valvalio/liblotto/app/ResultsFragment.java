/*
 * Turns a downloaded lottery results page into per-game draw lists kept in GameInfo, and shows
 * them in a list. buildData parses the feed with Jsoup and saves it to a private cache file when
 * it holds enough game blocks; otherwise it reads the cached copy instead. For each block that
 * matches a known game name, putData builds one GameSet per drawing from the getDate, getMul,
 * getRes, getMb, getNext and getPrz extractors. The static mGame holds the current game's name
 * during that loop, and the extractors read it. refreshFeed clears every game's sets before a new
 * download, and onContentDownloaded then pushes all games to the adapter.
 */
package com.valvalio.liblotto.app;

import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.valvalio.liblotto.R;
import com.valvalio.liblotto.utils.GameData;
import com.valvalio.liblotto.utils.GameFullData;
import com.valvalio.liblotto.utils.GameInfo;
import com.valvalio.liblotto.utils.LottoFragmentWeb;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/*
 * Extracts lottery results
 * 
 * This is extended to download results feed, and to display the corresponding results.
 */
public class ResultsFragment extends LottoFragmentWeb {
	public static final String PB = "Powerball";
	public static final String MM = "Mega Millions";
	/**
	 * Name of the game block being parsed. buildData sets it before calling putData, and getDate,
	 * getMul and putData read it; getMul calls compareTo on it, so it must not be null there.
	 */
	public static String mGame;
	/**
	 * Read once when the class loads; its order decides which name wins in findGameName's backward
	 * scan.
	 */
	private static final List<String> gameNames = GameInfo.getNames();

	/*
	 * reformats a long date like "Wednesday, January 2, 2019" to "Wed, Jan 2"
	 * null if it can't be parsed
	 */
	static String formatShortDate(String dateString) {
		String ret = "";
		
		// With the US locale, "Wednesday, January 2, 2019" parses, and the same formatter is then
		// switched to the short pattern, giving "Wed, Jan 2" with the year dropped.
		final SimpleDateFormat sdfInput = new SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.US);
		try {
			Date iDate = sdfInput.parse(dateString);
			sdfInput.applyPattern("EEE, MMM d");
			ret = sdfInput.format(iDate);
		} catch (Exception e) {
			// Any exception, such as text that does not fit the long pattern, makes the result
			// null.
			e.printStackTrace();
			ret = null;
		}	
		
		return ret;
	}
	
	/*
	 * returns the known game name matching the link title
	 * null if not found
	 */
	private String findGameName(Element resultsgame) {
		String gameName = resultsgame.select("a").attr("title");
		// An exact match is tried first. Otherwise names are scanned from last to first, and the
		// first one contained in the title is returned, so when two names both occur, the later
		// one in the list wins.
		if ( gameNames.contains(gameName) ) {
			return gameName;
		} else {
			for (int i = gameNames.size() - 1; i >= 0; i--) {
				String name = gameNames.get(i);
				if ( gameName.contains(name) ) {
					return name;
				}
			}
		}
		
		return null;
	}

	private String findPastResultsLink(Element resultsgame) {
		// Only button-row links whose href contains "results" are checked, and the first whose
		// text contains "Past Results" is used. The result is null when there is none.
		Elements links = resultsgame.getElementsByClass("resultsbuttonrow").select("a[href*=results]");
		for (Element link : links) {
			if ( link.text().contains("Past Results") ) {
				return link.attr("href");
			}
		}
		
		return null;
	}

	@Override
	protected void buildData() {
		Elements resultsgames = null;
		try {
			//get resultsgames from web content if available
			boolean fromWeb = false;
			if ( null != webContent && null != webContent.mFeed ) {
				resultsgames = Jsoup.parse(webContent.mFeed).select("div[class^=resultsgame]").not(".resultsSpecial");
				// Two or fewer game blocks are treated as an unusable page, so only a feed that
				// passes this check overwrites the cache.
				fromWeb = resultsgames.size() > 2;
				if ( fromWeb ) {
					//cache content
					FileOutputStream outputStream = getActivity().openFileOutput(getResources().getString(R.string.cacheFile), Context.MODE_PRIVATE);
					outputStream.write(webContent.mFeed.getBytes());
					outputStream.close();
				}
			}
			
			if ( !fromWeb ) {
				//use old feed from cache
				FileInputStream fileIn = getActivity().openFileInput(getResources().getString(R.string.cacheFile));
				InputStreamReader inputStreamReader = new InputStreamReader(fileIn);
				BufferedReader br = new BufferedReader(inputStreamReader);
				StringBuilder sb = new StringBuilder();
				String line;
				// readLine drops the line breaks, so the cached HTML is joined into one string
				// before parsing.
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
				br.close();
				resultsgames = Jsoup.parse(sb.toString()).select("div[class^=resultsgame]").not(".resultsSpecial");
				((ResultsActivity) getActivity()).showError(getResources().getText(R.string.olddata));
			}
			
			// Blocks with no known game name are skipped. The assignment inside the if sets mGame
			// before putData runs.
			for (Element resultsgame : resultsgames) {
				mGame = null;
				if ( null != (mGame = findGameName(resultsgame)) ) {
					putData(resultsgame);
				}
			}
			
			GameInfo.getInstance().trim();
		} catch (Exception e) {
			((ResultsActivity) getActivity()).showError(getResources().getText(R.string.err_results));
			e.printStackTrace();
		}
	}

	public String getDate(Element resultsItem) {
		Elements h2 = resultsItem.select("h2");
		String h2t = h2.isEmpty() ? "" : h2.first().text();
		
		String ret = "";
		// For example, with mGame "Powerball" and heading "Powerball Double Play", this gives
		// "Double Play: ". If the date fails to parse, Objects.toString turns null into "",
		// leaving only that prefix.
		if ( !h2.isEmpty() && !h2t.equals(mGame) ) {
			//keep the drawing name when it differs from the game name
			ret = h2t.replace(mGame + " ", "") + ": ";
		}

		ret += Objects.toString(formatShortDate(resultsItem.select("time").text()), "");
		
		return ret;
	}

	@Override
	public void getFeed(boolean fromCache) {
		// Builds or reuses the data, shows the content only when contentError is empty, and stops
		// the refresh spinner.
		ResultsActivity activity = (ResultsActivity) getActivity();
		this.onContentDownloaded();
		activity.setContentVisible(contentError.length() <= 0, contentError);
		getSwipeRefreshLayout().setRefreshing(false);
		this.isContentLoaded = fromCache;
		// Cleared so the next refreshFeed starts a new download.
		webContent = null;
	}

	//the extra ball can be marked with various classes, hence, search various options
	public String getMb(Element resultsItem) {
		// The first class that yields any items wins. Only the gold lookup is limited to
		// resultsnums; the other lookups search the whole drawing. For example, a drawing with a
		// red ball but no gold ball returns the red ball's text.
		Elements mbs = resultsItem.getElementsByClass("resultsnums").select("li.gold");
		if ( mbs.isEmpty() ) {
			mbs = resultsItem.select("li.red");
		}
		if ( mbs.isEmpty() ) {
			mbs = resultsItem.select("li.green");
		}
		if ( mbs.isEmpty() ) {
			mbs = resultsItem.select("li.blue");
		}
		if ( mbs.isEmpty() ) {
			mbs = resultsItem.select("li.orange");
		}
		if ( mbs.isEmpty() ) {
			mbs = resultsItem.select("li.purple");
		}
		if ( mbs.isEmpty() ) {
			mbs = resultsItem.select("li.bonus");
		}
		if ( mbs.isEmpty() ) {
			mbs = resultsItem.select("li.sum");
		}
		if ( mbs.isEmpty() ) {
			return null;
		} else {
			return mbs.text();
		}
	}
	
	public String getMul(Element resultsItem) {
		String text = resultsItem.getElementsByClass("multiplier").text();
		if ( !text.isEmpty() ) {
			// The prefix is added only for Mega Millions and Powerball; any other game returns
			// null even when a multiplier is present. For example, "2" for Powerball becomes
			// "Power Play X2".
			if ( 0 == mGame.compareTo(MM) ) {
				text = "Megaplier X" + text;
			} else if ( 0 == mGame.compareTo(PB) ) {
				text = "Power Play X" + text;
			} else {
				text = null;
			}
		} else {
			text = null;
		}

		return text;
	}
	
	protected String getNext(Element resultsItem) {
		Elements nextDates = resultsItem.getElementsByClass("resultsnextdate");
		// The HTML of an empty Elements list is an empty string, so this means no next-date
		// element was found.
		if ( 0 == nextDates.toString().compareTo("") ) {
			return null;
		}

		//keeps at most the first two comma separated parts of the date
		String[] dates = nextDates.text().split(",");
		// For example, "Sat, Jan 5, 2019" splits into three parts and becomes "Next: Sat, Jan 5".
		String ret = "Next: " + dates[0];

		if (dates.length > 1) {
			ret += "," + dates[1];
		}

		return ret;
	}
	
	protected String getPrz(Element resultsItem) {
		Elements jackpotAmounts = resultsItem.getElementsByClass("resultsJackpotAmount");
		if ( jackpotAmounts.toString().compareTo("") == 0 )
			return null;
		// The last jackpot element is used. Only the label is removed, so any surrounding space
		// stays.
		String prz = jackpotAmounts.last().text();
		prz = prz.replace("Next Jackpot:","");
		return prz;
	}
	
	public String getRes(Element resultsItem) {
		Elements numbers;
		//results drawn as playing cards
		Elements cards = resultsItem.getElementsByClass("card");
		// Each card becomes its text plus a suit letter, so "10" with a title containing "hearts"
		// gives "10H ". Any title naming none of the first three suits counts as spades, and the
		// result ends with a space.
		if ( 0 != cards.size() ) {
			StringBuilder res = new StringBuilder();
			for (Element card : cards) {
				String cardType = card.attr("title");
				String type;
				if ( cardType.toLowerCase().contains("clubs") ) {
					type = "C";
				} else if ( cardType.toLowerCase().contains("diamonds") ) {
					type = "D";
				} else if ( cardType.toLowerCase().contains("hearts") ) {
					type = "H";
				} else {
					type = "S";
				}
				
				res.append(card.text());
				res.append(type);
				res.append(" ");
			}
			return res.toString();
		}
		
		//plain numbers without extra balls and multiplier
		numbers = resultsItem.getElementsByClass("resultsNums").select("li:not(.gold)");
		// Each select narrows the previous set. The classes excluded here include every class
		// getMb checks, so a ball getMb can report is not repeated in the main numbers.
		numbers = numbers.select("li:not(.multiplier)");
		numbers = numbers.select("li:not(.red)");
		numbers = numbers.select("li:not(.green)");
		numbers = numbers.select("li:not(.blue)");
		numbers = numbers.select("li:not(.orange)");
		numbers = numbers.select("li:not(.purple)");
		numbers = numbers.select("li:not(.bonus)");
		numbers = numbers.select("li:not(.sum)");
		return numbers.text();
	}
	
	@Override
	protected void onContentDownloaded() {
		final ResultsActivity activity = (ResultsActivity) getActivity();

		// When data is already loaded, as with getFeed(true) from onCreateView, parsing is
		// skipped.
		if ( !isContentLoaded ) {
			buildData();
		}

		// An empty Powerball list is taken as a sign that the whole page failed to parse. This
		// assumes a Powerball entry exists in the map.
		if ( GameInfo.getGames().get(PB).getGameSets().isEmpty() ) {
			//something went wrong with the content
			contentError = getResources().getString(R.string.err_maintenance);
			activity.showError(getResources().getString(R.string.err_proxy));
		} else {
			adapterUpdate(new ArrayList<>(GameInfo.getGames().values()));
		}
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		
		try {
			GameData gd = GameInfo.getGames().get(PB);
			// A missing Powerball entry throws here and falls into the catch block, which
			// downloads the feed.
			Objects.requireNonNull(gd);
			// Sets left from an earlier parse are reused without a download.
			isContentLoaded = !gd.getGameSets().isEmpty();

			if ( !isContentLoaded )
				refreshFeed();
			else
				getFeed(true);
			
			setupItemClickListener();

			final ResultsActivity activity = (ResultsActivity) getActivity();
			Objects.requireNonNull(activity);
			activity.progressBar.setVisibility(View.GONE);
			
		} catch (NullPointerException e) {
			refreshFeed();
		}

		return rootView;
	}

	protected void putData(Element resultsgame) {
		Elements resultsItems = resultsgame.select("div[class^=resultsdrawing]");
		// Sets are appended, so this relies on refreshFeed clearing them first; parsing twice
		// without that would duplicate drawings. The past-results link comes from the game block,
		// so every drawing of a game gets the same link.
		List<GameData.GameSet> sets = GameInfo.getGames().get(mGame).getGameSets();
		for (Element resultsItem : resultsItems) {
			sets.add(new GameData.GameSet(getDate(resultsItem), getMul(resultsItem),
					getRes(resultsItem), getMb(resultsItem), getNext(resultsItem),
					getPrz(resultsItem), findPastResultsLink(resultsgame)));
		}
	}

	@Override
	public void refreshFeed() {
		adapterClear();

		// Each game's set list is emptied before isContentLoaded is reset and mUrl is set. mUrl
		// must be set before the superclass call, which starts the download.
		Collection<GameData> gds = new ArrayList<>(GameInfo.getGames().values()); 
		for (GameData gameData : gds) {
			gameData.getGameSets().clear();
		}

		//load game results again
		isContentLoaded = false;
		mUrl = GameInfo.getUrl();
		super.refreshFeed();
	}
	
	protected void setupItemClickListener() {
		// The detector returns true only for a single tap, so drags and scrolls are not
		// intercepted.
		final GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
			@Override public boolean onSingleTapUp(MotionEvent e) {
				return true;
			}
		});

		addRecycleViewListener(new RecyclerView.OnItemTouchListener() {
			@Override
			public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
				View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
				try {
					if ( null != childView && gestureDetector.onTouchEvent(e) ) {
						// The list position is used as the game's index in GameInfo. A null
						// anywhere here is caught below, and the event is then not intercepted.
						GameFullData gfd = GameInfo.getGame(recyclerView.getChildAdapterPosition(childView));
						String game = gfd.getGame();
						GameInfo.setCurrentGame(game);
						final ResultsActivity activity = (ResultsActivity) getActivity();
						Objects.requireNonNull(activity);
						activity.navHdrCurGame.setText(game);
						activity.drawerLayout.openDrawer(Gravity.START);

						return true;
					}
				} catch (NullPointerException e2) {
					e2.printStackTrace();
				}

				return false;
			}
			
			@Override public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {}
			@Override public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}
		});
	}

}
