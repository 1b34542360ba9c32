/*
 * Runs a paged, keyword-driven place search and hands the chosen place back to the caller. The
 * caller supplies a latitude and longitude through Intent extras. Each edit of the search box
 * clears the list, resets the page to 0, swaps in a fresh PoiSearch and searches page 0. Pulling
 * to load more fetches the next page with the same trimmed text, and each result is appended to
 * the adapter together with the starting coordinates. Tapping a row returns that place's
 * coordinates and name with result code 555 and closes the screen.
 */
package com.melmerio.location;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.List;

public class LocationSearchActivity extends Activity implements LocationListAdapter.OnItemClickListener {
	private static String TAG = "LocationSearchActivity";
	private ImageView iv_back;
	private EditText et_location_search;
	private PoiInfo mLocation;
	private RecyclerView locationRecy;
	private TextView tv_cancel;
	private LocationListAdapter mLocationListAdapter;
	private SmartRefreshLayout refreshlayout;
	private String mCity = "北京市";
	private PoiSearch mPoiSearch;
	private int page = 0;
	/**
	 * Static, so every instance of this screen shares these values; onCreate overwrites them from
	 * the Intent each time, with 0 when an extra is absent.
	 */
	private static double longitude;//经度
	private static double latitude;//纬度

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		Intent intent = getIntent();
		latitude = intent.getDoubleExtra("latitude", 0);
		longitude = intent.getDoubleExtra("longitude", 0);
		// The views must be bound before initdata wires listeners to them, and initpoiSearch must
		// create mPoiSearch before the first keystroke, because the text watcher destroys it.
		initview();
		initdata();
		initpoiSearch();
	}

	private void initview() {
		iv_back = findViewById(R.id.iv_back);
		et_location_search = findViewById(R.id.et_location_search);
		locationRecy = findViewById(R.id.location_recy);
		refreshlayout = findViewById(R.id.refreshlayout);
		tv_cancel = findViewById(R.id.tv_cancel);
		et_location_search.setHint("请输入要查找的点");
	}

	private void initdata() {
		mLocationListAdapter = new LocationListAdapter(this);
		locationRecy.setLayoutManager(new LinearLayoutManager(this));
		locationRecy.setAdapter(mLocationListAdapter);
		mLocationListAdapter.setOnItemClickListener(this);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		et_location_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// A new keyword starts over: the old rows are dropped, paging restarts at 0, and
				// the search object is replaced so that late answers for the previous text fail
				// the identity check in the result listener and are ignored.
				mLocationListAdapter.crear();
				page = 0;
				mPoiSearch.destroy();
				initpoiSearch();
				initSeach(charSequence + "", 0);
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});

		refreshlayout.setEnableRefresh(false);
		refreshlayout.setEnableLoadMore(true);
		refreshlayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
			@Override
			public void onLoadMore(RefreshLayout refreshLayout) {
				// The page number advances before the request, so the first load-more asks for
				// page 1 after the initial page 0.
				page++;
				initSeach(et_location_search.getText().toString().trim(), page);
				// The spinner is stopped right after the request is sent, without waiting for its
				// result.
				refreshLayout.finishLoadMore();
			}

			@Override
			public void onRefresh(RefreshLayout refreshLayout) {

			}
		});
	}

	@Override
	public void onItem(PoiInfo mLocation, int position) {
		this.mLocation = mLocation;
		mLocationListAdapter.setmPosition(position);
		LatLng location = this.mLocation.location;
		String name = this.mLocation.getName();
		double latitude2 = location.latitude;
		double longitude2 = location.longitude;
		Intent intent = new Intent();
		intent.putExtra("latitude", latitude2);
		intent.putExtra("longitude", longitude2);
		intent.putExtra("name", name);
		// Result code 555 plus the three extras are what the calling screen receives; the keyboard
		// is hidden before the screen closes.
		setResult(555, intent);
		Utils.closeKeybord(this);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Releases whichever search instance is current when the screen goes away.
		mPoiSearch.destroy();
		super.onDestroy();
	}

	//按关键字在城市内分页搜索 poi
	private void initSeach(String charSequence, int num) {
		// Each page holds up to 10 places; cityLimit(false) lets the search return places outside
		// mCity.
		mPoiSearch.searchInCity(new PoiCitySearchOption()
				.city(mCity)
				.cityLimit(false)
				.keyword(charSequence)
				.pageCapacity(10)
				.scope(2)
				.pageNum(num));  // 分页编号
	}

	private void initpoiSearch() {
		// The local final copy lets the listener below tell whether it still belongs to the
		// current mPoiSearch.
		final PoiSearch search = PoiSearch.newInstance();
		mPoiSearch = search;
		mPoiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
			@Override
			public void onGetPoiResult(PoiResult poiResult) {
				// Answers from a search object that a later keystroke has replaced are discarded
				// here.
				if (search != mPoiSearch) {
					return;
				}
				List<PoiInfo> allAddr = poiResult.getAllPoi();
				// A null or empty page appends nothing and only refreshes the list as it is. A
				// non-empty page records its first place in mLocation and appends all rows, with
				// the start point passed along.
				if (allAddr != null && allAddr.size() != 0) {
					mLocation = allAddr.get(0);
					mLocationListAdapter.addAll(latitude, longitude, allAddr);
				} else {
					mLocationListAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

			}

			@Override
			public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {

			}

			@Override
			public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

			}
		});
	}
}
