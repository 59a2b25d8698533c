/*
 * Runs a search for locations, stops or lines, picked by the intent's type extra, and shows in one
 * screen either a recent-history list, a result list, a loading spinner or a text message. Every
 * text change in the SearchView goes through search(), which drops unchanged queries. It then
 * either cancels running searches and shows history or empty text (below minChars), or starts a
 * 600 ms timer that shows loading and starts the matching query object. The ready and error
 * callbacks clear the stored handle and update the views on the UI thread. showingHistory decides
 * both which list is visible and which list item clicks read from.
 */
package com.renvafen.andropas.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.renvafen.andropas.Application;
import com.renvafen.andropas.DatabaseHelper;
import com.renvafen.andropas.Misc;
import com.renvafen.andropas.R;
import com.renvafen.andropas.adapters.ItemAdapter;
import com.renvafen.andropas.adapters.LineAdapter;
import com.renvafen.andropas.adapters.LocationAdapter;
import com.renvafen.andropas.adapters.StopAdapter;
import com.renvafen.andropas.dao.LocationWrapper;
import com.renvafen.andropas.fragments.FavoriteFragment;
import com.renvafen.andropas.pojo.Base;
import com.renvafen.andropas.pojo.Line;
import com.renvafen.andropas.pojo.Location;
import com.renvafen.andropas.pojo.Stop;
import com.renvafen.andropas.queries.LinesSearch;
import com.renvafen.andropas.queries.LocationsSearch;
import com.renvafen.andropas.queries.StopsSearch;
import com.apollographql.apollo.ApolloQueryCall;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SearchActivity extends DbActivity<DatabaseHelper> implements StopsSearch.OnStopsSearchReadyListener,
		LocationsSearch.OnLocationsSearchReadyListener,
		LinesSearch.OnLinesSearchReadyListener,
		ListView.OnItemClickListener
{
	/**
	 * Values of the TYPE extra; onCreate falls back to TYPE_LOCATION when the extra is absent.
	 */
	public static final int TYPE_LOCATION = 1;
	public static final int TYPE_STOP = 2;
	public static final int TYPE_LINE = 3;

	/**
	 * Intent extra keys read in onCreate.
	 */
	public static final String TYPE = "type";
	public static final String SHOW_HISTORY = "show_history";

	/**
	 * Debounce timer; non-null from scheduling until its task fires, or until the next keystroke
	 * cancels it.
	 */
	private Timer timer;

	private ProgressBar loading;
	private ListView historyList;
	private ListView searchList;
	private TextView text;

	private ItemAdapter historyAdapter;
	private ItemAdapter searchAdapter;

	/**
	 * Handles of in-flight searches, cleared by the ready and error callbacks so later code only
	 * cancels one still running.
	 */
	private ApolloQueryCall stopsSearch;
	private ApolloQueryCall linesSearch;
	private LocationsSearch locationSearch;
	private int type;
	private String query;
	/**
	 * Starts empty, so an initial empty query is seen as unchanged and search("") returns at once.
	 */
	private String previousQuery = "";
	/**
	 * Minimum trimmed length that sends a request; lowered to 1 for line searches in onCreate.
	 */
	private int minChars = 3;
	private SearchView searchView;
	private boolean showHistory;
	/**
	 * True while the history list, not the result list, is the one on show.
	 */
	private boolean showingHistory;


	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.list_set_card);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		// Built in code and later installed as the menu item's action view in onCreateOptionsMenu.
		searchView = new SearchView(getActionBar().getThemedContext());

		text = (TextView) findViewById(R.id.text);
		loading = (ProgressBar) findViewById(R.id.loading);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, Misc.dpToPx(this, 24), 0, 0);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		findViewById(R.id.states).setLayoutParams(layoutParams);

		historyList = (ListView) findViewById(R.id.list2);
		searchList = (ListView) findViewById(R.id.list);

		// The header takes list position 0; ListView returns null data for it, so a header click
		// reaches onItemClick as a null item and is skipped.
		View header = getLayoutInflater().inflate(R.layout.list_header, null);
		((TextView) header.findViewById(R.id.text)).setText(getString(R.string.recent));
		historyList.addHeaderView(header);

		historyList.setOnItemClickListener(this);
		searchList.setOnItemClickListener(this);

		// Scrolling either list hides the soft keyboard.
		historyList.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(final AbsListView view, final int scrollState)
			{
				hideKeyboard();
			}


			@Override
			public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount)
			{
			}
		});

		searchList.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(final AbsListView view, final int scrollState)
			{
				hideKeyboard();
			}


			@Override
			public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount)
			{
			}
		});

		type = getIntent().getIntExtra(TYPE, TYPE_LOCATION);
		switch (type)
		{
			case TYPE_LOCATION:
				searchAdapter = new LocationAdapter(this, new ArrayList<Location>(), getFragmentManager());
				break;
			case TYPE_STOP:
				searchAdapter = new StopAdapter(this, new ArrayList<Stop>(), getFragmentManager());
				break;
			case TYPE_LINE:
				// Line searches fire from the first character.
				minChars = 1;
				searchAdapter = new LineAdapter(this, new ArrayList<Line>(), getFragmentManager());
				break;
		}
		searchList.setAdapter(searchAdapter);

		if (savedInstanceState == null)
		{
			// On a fresh start the initial text comes from the standard search extra; null becomes
			// "" so later trim() and length checks need no null test.
			query = getIntent().getStringExtra(SearchManager.QUERY);
			if (query == null)
			{
				query = "";
			}
			showHistory = getIntent().getBooleanExtra(SHOW_HISTORY, false);
		}
		else
		{
			query = savedInstanceState.getString("query");
			showHistory = savedInstanceState.getBoolean("showHistory");

			if (searchView.getViewTreeObserver() != null)
			{
				// Applies the restored text once, after the view's first layout, then unregisters
				// so later layouts do not overwrite what the user types.
				searchView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
				{
					@Override
					public void onGlobalLayout()
					{
						searchView.setQuery(query, false);

						searchView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
				});
			}
		}
	}


	@Override
	protected void onSaveInstanceState(final Bundle outState)
	{
		// Saves the text currently in the view rather than the field, so edits made since onCreate
		// survive recreation.
		outState.putString("query", searchView.getQuery().toString());
		outState.putBoolean("showHistory", showHistory);
		super.onSaveInstanceState(outState);
	}


	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		MenuItem searchItem = menu.add(Menu.NONE, R.id.menu_search, 0, getString(R.string.search))
				.setIcon(getResources().getDrawable(R.drawable.actionbar_search))
				.setActionView(searchView);
		searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		searchItem.expandActionView();

		searchView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

		searchView.setIconifiedByDefault(false);
		searchView.setSubmitButtonEnabled(false);
		searchView.setFocusable(true);
		searchView.requestFocusFromTouch();
		if (query != null)
		{
			searchView.setQuery(query, false);
		}

		// With history enabled, a short query shows history instead of searching; e.g. for
		// locations "ab" shows history and "abc" runs search("abc").
		if (showHistory && (query == null || query.equals("") || query.length() < minChars))
		{
			showHistory();
		}
		else
		{
			search(query);
		}

		searchView.setIconified(false);

		// Registered after the setQuery call above, so that call does not feed back into search().
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
		{
			@Override
			public boolean onQueryTextChange(final String newText)
			{
				search(newText);
				return true;
			}


			@Override
			public boolean onQueryTextSubmit(final String newText)
			{
				// Returning false leaves submit to the view's default handling; results already
				// follow text changes.
				return false;
			}
		});

		return true;
	}


	/**
	 * Loads up to 8 stored history locations, newest first. An empty result shows the
	 * empty-search text, and a database error is only logged.
	 */
	private void showHistory()
	{
		try
		{
			QueryBuilder<LocationWrapper, Integer> queryBuilder = getHelper().getLocationDao().queryBuilder();
			// History rows only, newest first by their time column.
			queryBuilder.where().eq("type", LocationWrapper.TYPE_HISTORY);
			queryBuilder.orderBy("time", false);
			queryBuilder.limit(8L);
			List<Location> list = LocationWrapper.getLocations(queryBuilder.query());

			if (list.size() > 0)
			{
				// Set before showList so the history list, not the result list, becomes visible.
				showingHistory = true;
				showList();
				// The adapter is created on first use and afterwards only given new items.
				if (historyAdapter == null)
				{
					historyAdapter = new LocationAdapter(this, list);
					historyList.setAdapter(historyAdapter);
				}
				else
				{
					historyAdapter.setItems(list);
				}
				historyAdapter.notifyDataSetChanged();
			}
			else
			{
				showText(getString(R.string.empty_search));
			}
		}
		catch (SQLException e)
		{
			Log.e(Application.TAG, Log.getStackTraceString(e));
		}
	}


	private void search(final String query)
	{
		// Trimming makes "abc " and "abc" equal, so an added trailing space sends no new request.
		final String finalQuery = query.trim();
		if (finalQuery.equals(previousQuery))
		{
			return;
		}

		// Cleared only for a changed query: an unchanged one leaves the list on show, which item
		// clicks read from.
		showingHistory = false;

		previousQuery = finalQuery;

		// Each changed query restarts the 600 ms wait; typing "abcd" quickly starts one search for
		// "abcd" once input pauses.
		if (timer != null)
		{
			timer.cancel();
		}

		// Below minChars no request is sent. A running search is cancelled (a location search also
		// detached) so a late result cannot replace the history or empty text.
		if (finalQuery.length() < minChars)
		{
			if (locationSearch != null)
			{
				locationSearch.cancel(true);
				locationSearch.setListener(null);
				locationSearch = null;
			}
			if (stopsSearch != null)
			{
				stopsSearch.cancel();
				stopsSearch = null;
			}
			if (linesSearch != null)
			{
				linesSearch.cancel();
				linesSearch = null;
			}

			if (showHistory)
			{
				showHistory();
			}
			else
			{
				showText(getString(R.string.empty_search));
			}
		}
		else
		{
			// Kept in a local so the task cancels the timer that ran it even after the field
			// points elsewhere.
			final Timer searchTimer = new Timer();
			timer = searchTimer;
			timer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					// TimerTask runs on the timer's thread, so view changes are posted to the UI
					// thread.
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							showLoading();
						}
					});

					// The timer has fired, so its thread is ended and there is nothing left to
					// cancel on the next keystroke.
					searchTimer.cancel();
					timer = null;

					// searchStops is called straight from the timer thread; the location and line
					// searches post their own start to the UI thread.
					switch (type)
					{
						case TYPE_LOCATION:
							searchLocations(finalQuery);
							break;
						case TYPE_STOP:
							searchStops(finalQuery);
							break;
						case TYPE_LINE:
							searchLines(finalQuery);
							break;
					}
				}
			}, 600);
		}
	}


	@Override
	protected void onDestroy()
	{
		// Stops a pending debounce so no search starts after the activity is gone.
		if (timer != null)
		{
			timer.cancel();
		}
		super.onDestroy();
	}


	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			// Only hides the keyboard; navigation itself is left to the superclass.
			hideKeyboard();
		}

		return super.onOptionsItemSelected(item);
	}


	private void searchStops(final String finalQuery)
	{
		if (stopsSearch != null)
		{
			stopsSearch.cancel();
		}

		// The "stops" id is what onSearchError matches to clear this handle.
		stopsSearch = StopsSearch.search(finalQuery, this, "stops");
	}


	private void searchLocations(final String finalQuery)
	{
		this.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// The listener is detached before cancelling so the replaced task cannot deliver
				// stale results.
				if (locationSearch != null)
				{
					locationSearch.setListener(null);
					locationSearch.cancel(true);
				}

				locationSearch = new LocationsSearch(finalQuery, SearchActivity.this, "locations");
				locationSearch.execute();
			}
		});
	}


	private void searchLines(final String finalQuery)
	{
		this.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (linesSearch != null)
				{
					linesSearch.cancel();
				}
				linesSearch = LinesSearch.search(finalQuery, SearchActivity.this, "lines");
			}
		});
	}


	private void showText(final String s)
	{
		// Hides every other state view so only the message remains.
		loading.setVisibility(View.GONE);
		historyList.setVisibility(View.GONE);
		searchList.setVisibility(View.GONE);
		text.setText(s);
		text.setVisibility(View.VISIBLE);
	}


	public void showLoading()
	{
		historyList.setVisibility(View.GONE);
		searchList.setVisibility(View.GONE);
		text.setVisibility(View.GONE);
		loading.setVisibility(View.VISIBLE);
	}


	private void showList()
	{
		// Exactly one of the two lists is shown, chosen by showingHistory.
		historyList.setVisibility(showingHistory ? View.VISIBLE : View.GONE);
		searchList.setVisibility(showingHistory ? View.GONE : View.VISIBLE);
		loading.setVisibility(View.GONE);
		text.setVisibility(View.GONE);
	}


	@Override
	public void onStopSearchReady(final List<Stop> stops, final String externalId)
	{
		// Clears the handle before posting, so a later search does not cancel a finished call.
		stopsSearch = null;

		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				setResults(stops);
			}
		});
	}


	@Override
	public void onLocationsSearchReady(final List<Location> locations, final String externalId)
	{
		locationSearch = null;

		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				setResults(locations);
			}
		});
	}


	@Override
	public void onLinesSearchReady(final List<Line> lines, final String externalId)
	{
		linesSearch = null;
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				setResults(lines);
			}
		});
	}


	@Override
	public void onSearchError(final Exception e, final String externalId)
	{
		// The id is the string each search was started with, naming which handle to clear.
		if (externalId.equals("stops"))
		{
			stopsSearch.cancel();
			stopsSearch = null;
		}
		else if (externalId.equals("lines"))
		{
			linesSearch = null;
		}
		else if (externalId.equals("locations"))
		{
			locationSearch = null;
		}

		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Replaces the loading spinner and result list with an error message.
				loading.setVisibility(View.GONE);
				searchList.setVisibility(View.GONE);
				text.setVisibility(View.VISIBLE);
				text.setText(getString(R.string.error_searching));
			}
		});
	}


	private void setResults(final List<? extends Base> items)
	{
		// The adapter is updated even for an empty list, so old results do not linger behind the
		// message.
		searchAdapter.setItems(items);
		searchAdapter.notifyDataSetChanged();

		if (items.size() == 0)
		{
			showText(getString(R.string.empty_nothing_found));
		}
		else
		{
			showList();
		}
	}


	private void hideKeyboard()
	{
		// Uses the content view's window token, so it works whichever view holds focus.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);
	}


	@Override
	public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long l)
	{
		// Both lists share this listener; positions are resolved against the list currently on
		// show.
		ListView list = showingHistory ? historyList : searchList;

		Base item = (Base) list.getItemAtPosition(position);
		if (item == null)
		{
			return;
		}

		switch (type)
		{
			case TYPE_LOCATION:
				// For a pick request the location goes back as JSON, echoing the caller's "target"
				// extra so it can tell which field to fill.
				if (getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_PICK))
				{
					hideKeyboard();

					Intent intent = new Intent();
					intent.putExtra("target", getIntent().getStringExtra("target"));
					intent.putExtra("location", item.toJson());
					setResult(RESULT_OK, intent);
					finish();
				}
				else
				{
					// Otherwise the location opens in a favorite dialog, passed as JSON under the
					// item's own type string.
					FavoriteFragment fragment = new FavoriteFragment();
					Bundle bundle = new Bundle();
					bundle.putSerializable(item.getTypeString(), item.toJson());
					fragment.setArguments(bundle);
					fragment.show(getFragmentManager(), "history");
				}

				break;
			case TYPE_STOP:
				// Stops and lines open their detail screen by gtfsId.
				Intent intent = new Intent(this, StopActivity.class);
				intent.putExtra("id", ((Stop) item).gtfsId);
				startActivity(intent);
				break;
			case TYPE_LINE:
				intent = new Intent(this, LineActivity.class);
				intent.putExtra("id", ((Line) item).gtfsId);
				startActivity(intent);
				break;
		}
	}
}
