/*
 * Shows a walking route between two booths on one map level. The start and end booths, the full
 * booth list and the level id arrive as fragment arguments; the booth names are shown as text, and
 * drawing starts once the embedded map fragment calls back into onMapCreated. Markers and coloured
 * booth polygons are added on the UI thread, while a background AsyncTask searches the path, then
 * draws it as a polyline (or shows a toast) and animates the camera to a padded box around both
 * booths. Every drawn map object is kept in a field so the next redraw, such as after a swap, can
 * remove it first.
 */
package me.welretor.ui.map;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.ui.IconGenerator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.ui.util.UIUtils;

/**
 * A class intended to be a placeholder for a google map fragment within an another wrapping
 * activity.
 */
public class WayfindingMapFragment extends BaseMapFragment {

	/**
	 * Fraction of the combined booth span added on each side of the camera bounds; a span of 4
	 * degrees gains 1 on each side and becomes 6.
	 */
	private static final double CAMERA_PADDING_PERCENT = .25d;

	/**
	 * Argument keys written by createInstance and read back in onCreate; the booths and the list
	 * travel as Serializable values.
	 */
	public static final String FROM_BOOTH_KEY = "FROM_BOOTH";
	public static final String TO_BOOTH_KEY = "TO_BOOTH";
	public static final String ALL_BOOTHS_KEY = "ALL_BOOTHS";
	public static final String LEVEL_ID_KEY = "LEVEL_ID_KEY";

	@InjectView(R.id.wayfinding_map_from_booth) TextView mFromBoothText;
	@InjectView(R.id.wayfinding_map_to_booth) TextView mToBoothText;
	
	private Wayfinder mWayfinder;
	private ExhibitorBooth mFromExhibitorBooth;
	private ExhibitorBooth mToExhibitorBooth;
	private List<ExhibitorBooth> mAllBooths;

	private Polygon mFromBoothPolygon;
	private Polygon mToBoothPolygon;
	private Polyline mWayfindingPolyline;
	private Marker mFromBoothMarker;
	private Marker mToBoothMarker;

	/**
	 * Picks which rotation animation the swap icon plays and flips on each swap, so the icon
	 * alternates between its normal and inverted pose.
	 */
	private boolean mFlipped = false;
	private String mLevelId;
	private IconGenerator mIconGenerator;
	
	/**
	 * The list parameter is an ArrayList because putSerializable needs a Serializable; onCreate
	 * reads it back only as a List.
	 */
	public static WayfindingMapFragment createInstance(ExhibitorBooth fromBooth, ExhibitorBooth toBooth,
			ArrayList<ExhibitorBooth> allBooths, String levelId) {
		WayfindingMapFragment fragment = new WayfindingMapFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(FROM_BOOTH_KEY, fromBooth);
		bundle.putSerializable(TO_BOOTH_KEY, toBooth);
		bundle.putSerializable(ALL_BOOTHS_KEY, allBooths);
		bundle.putString(LEVEL_ID_KEY, levelId);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * All three cancel controls finish the hosting activity, not just this fragment.
	 */
	@OnClick({R.id.icn_cancel_route_bottom, R.id.btn_cancel_route_bottom, R.id.icn_cancel_route_top})
	public void cancel(){
		getActivity().finish();
	}

	@OnClick(R.id.icn_cancel_route_xsmaller)
	public void swapDestinations(View view){
		if (mFlipped){
			view.startAnimation(UIUtils.getNormalToInvertedRotationAnimation());
		}
		else{
			view.startAnimation(UIUtils.getInvertedToNormalRotationAnimation());
		}
		// The booths are exchanged before the labels, markers and route are redrawn, so every
		// redraw reads the new direction.
		ExhibitorBooth temp = mFromExhibitorBooth;
		mFromExhibitorBooth = mToExhibitorBooth;	
		mToExhibitorBooth = temp;
		setToFromText();

		mFlipped = !mFlipped;
		
		//redraw the start and end markers on the swapped booths
		showStartEndMarkers();
		
		// doWayfinding removes the previous polygons and path before it starts a new search task.
		doWayfinding();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The finder is called from WayfindingTask on a background thread, with the full booth
		// list as the search space.
		mWayfinder = new WayfinderDijkstraImpl();
		mFromExhibitorBooth = (ExhibitorBooth) getArguments().getSerializable(FROM_BOOTH_KEY);
		mToExhibitorBooth = (ExhibitorBooth) getArguments().getSerializable(TO_BOOTH_KEY);
		// Unchecked cast; createInstance stored an ArrayList under this key.
		mAllBooths = (List<ExhibitorBooth>) getArguments().getSerializable(ALL_BOOTHS_KEY);
		mLevelId = getArguments().getString(LEVEL_ID_KEY);

		//this is for showing the "start" and "end" markers on the map.
		mIconGenerator = new IconGenerator(WelreTorApplication.getInstance());

	}

	@Override
	protected String getMapTilesLevelId() {
		return mLevelId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@SuppressWarnings("NullableProblems") ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// The text views exist only after injection, which is why setToFromText runs after this
		// line and not in onCreate.
		ButterKnife.inject(this, view);
		setToFromText();

		// The map fragment reports back through the listener into onMapCreated; replace drops any
		// map fragment left in the container from an earlier view.
		DDSupportMapFragment supportMapFragment = new DDSupportMapFragment();
		supportMapFragment.setMapCreatedListner(this);
		final FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.map_container, supportMapFragment, "MapFragment");
		ft.commit();

		return view;
	}

	@Override
	protected int getLayoutIdToInflate() {
		return R.layout.wayfinding_map;
	}

	@Override
	public void onMapCreated(GoogleMap googleMap) {
		super.onMapCreated(googleMap);
		// Markers are placed before wayfinding starts; both methods need the map this callback
		// delivers.
		showStartEndMarkers();
		doWayfinding();
	}


	private void setToFromText() {
		mFromBoothText.setText(mFromExhibitorBooth.getItemName());
		mToBoothText.setText(mToExhibitorBooth.getItemName());
	}

	private void doWayfinding() {
		// Without both booths there is no route, no polygons and no camera move.
		if (mToExhibitorBooth == null || mFromExhibitorBooth == null){
			return;
		}
		
		// Clearing first keeps repeated swaps from stacking overlays on the map.
		clearWayfinding();
		WayfindingTask task = new WayfindingTask();
		// The task runs in the background, so the polygons below appear at once and the path
		// appears later in onPostExecute.
		task.execute();

		mFromBoothPolygon = mGoogleMap.addPolygon(mFromExhibitorBooth.createPolygonFromExhibitorBooth(getResources().getColor(R.color.wayfinding_start_booth_color), mMapPositionProvider));
		mToBoothPolygon = mGoogleMap.addPolygon(mToExhibitorBooth.createPolygonFromExhibitorBooth(getResources().getColor(R.color.wayfinding_end_booth_color), mMapPositionProvider));
	}


	/**
	 * Example: from booth SW (10,20) NE (12,22), to booth SW (11,24) NE (13,26) give lat 10..13
	 * and lng 20..26; padding is 0.75 and 1.5, so the bounds run from (9.25,18.5) to (13.75,27.5).
	 */
	private LatLngBounds calcLatLngBoundsForWayfinding(ExhibitorBooth fromExhibitorBooth, ExhibitorBooth toExhibitorBooth) {
		// The booths need the position provider before their corner LatLngs can be read.
		fromExhibitorBooth.setMapPositionProvider(mMapPositionProvider);
		toExhibitorBooth.setMapPositionProvider(mMapPositionProvider);


		LatLng fromBoothSW = fromExhibitorBooth.getSouthWestLatLng();
		LatLng fromBoothNE = fromExhibitorBooth.getNorthEastLatLng();
		LatLng toBoothSW = toExhibitorBooth.getSouthWestLatLng();
		LatLng toBoothNE = toExhibitorBooth.getNorthEastLatLng();

		double lowestLat = fromBoothSW.latitude < toBoothSW.latitude ? fromBoothSW.latitude : toBoothSW.latitude;
		double highestLat = fromBoothNE.latitude > toBoothNE.latitude ? fromBoothNE.latitude : toBoothNE.latitude;

		double lowestLng = fromBoothSW.longitude < toBoothSW.longitude ? fromBoothSW.longitude : toBoothSW.longitude;
		double highestLng = fromBoothNE.longitude > toBoothNE.longitude ? fromBoothNE.longitude : toBoothNE.longitude;

		// abs keeps the padding positive, so the box always grows outward.
		double zoom_out_lat = Math.abs((highestLat - lowestLat) * CAMERA_PADDING_PERCENT);
		double zoom_out_lng = Math.abs((highestLng - lowestLng) * CAMERA_PADDING_PERCENT);


		lowestLat -= zoom_out_lat;
		highestLat += zoom_out_lat;
		lowestLng -= zoom_out_lng;
		highestLng += zoom_out_lng;

		LatLng southWest = new LatLng(lowestLat, lowestLng);
		LatLng northEast = new LatLng(highestLat, highestLng);

		return new LatLngBounds(southWest, northEast);
	}

	//clear the booth polygons and the path from the map
	private void clearWayfinding() {
		if (mFromBoothPolygon != null){
			mFromBoothPolygon.remove();
		}
		if (mToBoothPolygon != null){
			mToBoothPolygon.remove();
		}
		if (mWayfindingPolyline != null){
			mWayfindingPolyline.remove();
		}
	}

	//add start and end markers to the map
	private void showStartEndMarkers() {
		// Both markers are assigned together in this method, so checking both tells whether a
		// previous pair is on the map.
		if (mFromBoothMarker != null && mToBoothMarker != null) {
			mFromBoothMarker.remove();
			mToBoothMarker.remove();
		}

		// This check comes after the removal, so an earlier pair is still cleared when a booth is
		// now missing.
		if (mToExhibitorBooth == null || mFromExhibitorBooth == null){
			return;
		}

		// IconGenerator renders the label text into a bitmap, which becomes the marker icon.
		Bitmap startBmp = mIconGenerator.makeIcon(mContext.getString(R.string.start));
		mFromBoothMarker = mGoogleMap.addMarker(
				new MarkerOptions()
				.position(mMapPositionProvider.fromBoothToLatLng(mFromExhibitorBooth))
				.icon(BitmapDescriptorFactory.fromBitmap(startBmp)));

		Bitmap endBmp = mIconGenerator.makeIcon(mContext.getString(R.string.end));
		mToBoothMarker = mGoogleMap.addMarker(new MarkerOptions()
		.position(mMapPositionProvider.fromBoothToLatLng(mToExhibitorBooth))
		.icon(BitmapDescriptorFactory.fromBitmap(endBmp)));
	}





	//returns a list of coordinates to walk from the from booth to to to booth
	private class WayfindingTask extends AsyncTask<Void, Void, Collection<LatLng>>{
		//the booths as they were when the task was started: a swap meanwhile starts a task of its own
		private final ExhibitorBooth mFromBooth = mFromExhibitorBooth;
		private final ExhibitorBooth mToBooth = mToExhibitorBooth;

		@Override
		protected Collection<LatLng> doInBackground(Void... voids) {
			//return a list of coordinates to walk from the from booth to the to booth
			List<Wayfinder.Coordinate> coordinates = mWayfinder.findPath(mFromBooth, mToBooth, mAllBooths);
			List<LatLng> list;
			// A null or empty path becomes an empty list, which onPostExecute treats as no route
			// found.
			if (coordinates != null && !coordinates.isEmpty()){
				list = new ArrayList<>();
				for (Wayfinder.Coordinate coordinate : coordinates){
					list.add(mMapPositionProvider.fromBoothXYToLatLang(coordinate.getX(), coordinate.getY()));
				}
			}
			else{ //empty list
				list = new ArrayList<>(0);
			}
			return list;
		}

		@Override
		protected void onPostExecute(Collection<LatLng> points) {
			// Once the fragment is detached, the result is dropped and the map is left untouched.
			if (!isAdded()){
				return;//this is us bailing out if we've been navigated away from, effectively cancel
			}
			if (points == null || points.isEmpty()){
				//tell the user we can't find a route
				Toast.makeText(mContext, R.string.no_route_found, Toast.LENGTH_SHORT).show();
			}
			else{
				//wayfinding was successful. Draw a path to get there
				if (mWayfindingPolyline != null) mWayfindingPolyline.remove();
				// A zIndex of 1000 draws the path above the booth polygons.
				PolylineOptions polylineOptions = new PolylineOptions()
				.width(10)
				.color(getResources().getColor(R.color.wayfinding_path_color))
				.addAll(points)
				.zIndex(1000);
				mWayfindingPolyline = mGoogleMap.addPolyline(polylineOptions);
			}



			//move and zoom map
			LatLngBounds latLngBounds = calcLatLngBoundsForWayfinding(mFromExhibitorBooth, mToExhibitorBooth);

			// The camera moves even when no route is found; the 10 pixel padding comes on top of
			// the 25% bounds padding.
			mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 10));
		}


	}
}
