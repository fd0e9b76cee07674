/*
 * Shows advertisers from Command.getMoreAd as four list pages in a ViewPager. onCreate builds one
 * list and adapter per page, shows the progress overlay and starts the request. On success the
 * handler deals payAdvertisers out over the pages in order and refreshes every adapter, and it
 * hides the overlay on any message. A tap hands the advertiser to Util.clickAdvEvent. onDestroy
 * reports the static list of shown packages through Command.shownAd and then empties it.
 */
package com.dornelio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dornelio.adapter.DorneLioAdapter;
import com.dornelio.adapter.SectionsPagerAdapter;
import com.dornelio.command.Command;
import com.dornelio.model.PayAdvertiser;
import com.dornelio.util.Util;
import com.dornelio.view.ProgressDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * The more-games catalog: the advertisers from the server, spread in order over the four pages
 * of a ViewPager, behind a progress overlay while they load. The packages whose rows were shown
 * are reported when the catalog closes.
 */
public class AppCatalog extends Activity implements AdapterView.OnItemClickListener {
	private static final int MORE_AD_COUNT = 20;
	private static AppCatalog instance;
	/**
	 * Static, so it outlives any one catalog activity; callers reach it through getShownPackanges,
	 * and onDestroy reports it and clears it.
	 */
	private static List<String> shownPackanges = new ArrayList<String>();

	private List<PayAdvertiser> payAdvertisers = new ArrayList<PayAdvertiser>();
	private List<List<PayAdvertiser>> pages = new ArrayList<List<PayAdvertiser>>();
	private List<DorneLioAdapter> adapters = new ArrayList<DorneLioAdapter>();
	/**
	 * fromPackages and toPackages are parallel lists: entry i of each forms one pair of this app
	 * and an advertised package.
	 */
	private List<String> fromPackages = new ArrayList<String>();
	private List<String> toPackages = new ArrayList<String>();
	private ProgressDialog progressDialog;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == Command.COMMAND_SUCCESS_MESSAGE) {
				for (int i = 0; i < payAdvertisers.size(); i++) {
					// Ad i goes to page i * pageCount / adCount, so pages fill in order and their
					// sizes differ by at most one. Example: with 10 ads and 4 pages, ads 0-2 go to
					// page 0, 3-4 to page 1, 5-7 to page 2 and 8-9 to page 3. With no ads the loop
					// never divides.
					pages.get(i * pages.size() / payAdvertisers.size()).add(payAdvertisers.get(i));
				}
				for (DorneLioAdapter adapter : adapters) {
					adapter.notifyDataSetChanged();
				}
			}
			// Runs for a failure message as well, so the overlay never stays up after an answer.
			progressDialog.showProgress(false);
		}
	};

	public static AppCatalog getInstance() {
		return instance;
	}

	public static List<String> getShownPackanges() {
		return shownPackanges;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		RelativeLayout root = new RelativeLayout(this);
		ViewPager viewPager = new ViewPager(this);
		SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(this);
		viewPager.setAdapter(sectionsPagerAdapter);
		root.addView(viewPager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(root);

		ListView[] listViews = { sectionsPagerAdapter.getListView1(), sectionsPagerAdapter.getListView2(),
				sectionsPagerAdapter.getListView3(), sectionsPagerAdapter.getListView4() };
		for (ListView listView : listViews) {
			List<PayAdvertiser> page = new ArrayList<PayAdvertiser>();
			DorneLioAdapter adapter = new DorneLioAdapter(this, page);
			pages.add(page);
			adapters.add(adapter);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
		}

		// The overlay goes up before the request starts, so the handler always has an overlay to
		// hide.
		progressDialog = new ProgressDialog(this, root, "Loading...");
		progressDialog.showProgress(true);
		Command.getMoreAd(MORE_AD_COUNT, payAdvertisers, handler);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PayAdvertiser payAdvertiser = (PayAdvertiser) parent.getItemAtPosition(position);
		Util.clickAdvEvent(this, payAdvertiser.getAppUrl(), payAdvertiser.getPackageName(), fromPackages, toPackages,
				Command.AdType.MORE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// With nothing shown, no report is sent.
		if (!shownPackanges.isEmpty()) {
			for (String packageName : shownPackanges) {
				// Each shown package is paired with this app's package name.
				fromPackages.add(getPackageName());
				toPackages.add(packageName);
			}
			try {
				Command.shownAd(fromPackages, toPackages, Command.AdType.MORE);
			} catch (UnsupportedEncodingException | JSONException e) {
				e.printStackTrace();
			}
			// These run even when the report threw, so the same packages are not reported twice.
			fromPackages.clear();
			toPackages.clear();
			shownPackanges.clear();
		}
		// Cleared only if it still points here, so a newer catalog that was created before this
		// one was destroyed stays reachable.
		if (instance == this) {
			instance = null;
		}
	}
}
