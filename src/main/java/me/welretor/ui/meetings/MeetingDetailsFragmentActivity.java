/*
 * Shows one meeting's details, either from a Meeting passed in the intent when opened from the
 * agenda, or by fetching it by id from the server when opened from a push notification. In the
 * push path a small progress bar is shown, and the API callback turns the response into a Meeting,
 * adds the details fragment if the activity is still in a valid state, and posts a message so a
 * handler writes the meeting to the database. The fetched model is held in a static field shared
 * by the callback and the handler; onPause drops pending handler messages and clears that field.
 */
package me.welretor.ui.meetings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.android.volley.VolleyError;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.db.dao.MeetingDAO;
import me.welretor.model.Meeting;
import me.welretor.model.MeetingModel;
import me.welretor.ui.requestmeeting.RequestErrorFragment;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.StringUtils;

public class MeetingDetailsFragmentActivity extends BaseFragmentActivity  {

	private static final int UPDATE_DB = 0;
	/**
	 * Static so the static DBUpdateHandler, which has no activity reference, can read it.
	 */
	private static MeetingModel mMeetingModel;

	private ProgressBar mProgressBar;
	private DBUpdateHandler mDBUpdateHandler;

	/**
	 * Only the id travels in this intent, so onCreate has to fetch the meeting.
	 */
	public static Intent createIntent(Context context, String meetingId, boolean isCalledFromPushNotification){
		Intent intent = new Intent(context, MeetingDetailsFragmentActivity.class);
		intent.putExtra("meetingId", meetingId);
		intent.putExtra("isCalledFromPushNotification", isCalledFromPushNotification);
		return intent;
	}

	/**
	 * The full Meeting goes under "REQUEST", the same key the details fragment arguments use, so
	 * these extras can be passed through unchanged.
	 */
	public static Intent createIntent(Context context, Meeting meetingRequest, boolean isCalledFromMyAgenda){
		Intent intent = new Intent(context, MeetingDetailsFragmentActivity.class);
		intent.putExtra("REQUEST", meetingRequest);
		intent.putExtra("isCalledFromMyAgenda", isCalledFromMyAgenda);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Bundle args = getIntent().getExtras();

		if (args == null){
			DDLog.e("meeting details bundle is null. Can't proceed");
			finish();
			return;
		}

		// Missing flags read as false; with neither flag set, no fragment is added.
		boolean isCalledFromPush = args.getBoolean("isCalledFromPushNotification");
		boolean isCalledFromAgenda = args.getBoolean("isCalledFromMyAgenda");

		if(isCalledFromPush){
			showProgressBar();

			// A Handler built here binds to the main looper, so the database write in
			// handleMessage runs on the UI thread.
			mDBUpdateHandler = new DBUpdateHandler();
			String meetingId = args.getString("meetingId");

			// The progress bar is already showing when this check finishes the activity.
			if(StringUtils.isEmpty(meetingId)){
				DDLog.e("meetingId is null or empty");
				finish();
				return;
			}

			ServerApi.getMeeting(meetingId, new MeetingApiCallBack());
		}else if(isCalledFromAgenda){
			setupMeetingDetailsFragment(args);
		}


	}

	@Override
	public void onPause() {
		// Pending UPDATE_DB messages are removed, so a write not yet handled is skipped once the
		// activity pauses.
		if(mDBUpdateHandler != null)
			mDBUpdateHandler.removeCallbacksAndMessages(null);

		mMeetingModel = null;
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// The details and error fragments added in this class carry no tag, so with only those
		// present the activity just finishes.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("main");
		if(fragment == null){
			finish();
		}else{
			String fragmentName = fragment.getClass().getSimpleName();
			// The fragments are matched by simple class name, then cast, so decline and cancel
			// screens handle back themselves.
			if (fragmentName.equals(MeetingDeclineFragment.class.getSimpleName()))
				((MeetingDeclineFragment)fragment).onBackPressed();
			else if(fragmentName.equals(MeetingCancelFragment.class.getSimpleName()))
				((MeetingCancelFragment)fragment).onBackPressed();
			else
				super.onBackPressed();
		}
	}


	private class MeetingApiCallBack extends NetworkRequestCallBack<MeetingModel> {

		@Override
		protected void handleResponse(ApiResponse<MeetingModel> response) {
			DDLog.d("handleResponse success");

			// The model is stored in the static field before the UPDATE_DB message is sent,
			// because the handler reads it from there.
			mMeetingModel = response.getValue();
			Meeting meetingRequest = Meeting.formMeetingObject(mMeetingModel);
			Bundle args = new Bundle();
			args.putBoolean("isCalledFromPushNotification", true);
			args.putSerializable("REQUEST", meetingRequest);
			mProgressBar.setVisibility(View.GONE);
			if (UIUtils.isActivityInValidState(MeetingDetailsFragmentActivity.this))
				setupMeetingDetailsFragment(args);

			//store the fetched meeting in the db through the handler
			mDBUpdateHandler.sendEmptyMessage(UPDATE_DB);
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			DDLog.d("onErrorResponse");
			super.onErrorResponse(error);
			mProgressBar.setVisibility(View.GONE);
			if (UIUtils.isActivityInValidState(MeetingDetailsFragmentActivity.this))
				setupGenericErrorFragment();
		}

	}

	private static class DBUpdateHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			// Messages with any other code are ignored.
			if(msg.what == UPDATE_DB){
				MeetingDAO meetingDAO = new MeetingDAO();
				meetingDAO.insertOrUpdateMeeting(WelreTorApplication.getInstance(), mMeetingModel);
			}
		}
	}


	private void showProgressBar(){
		// The bar is created in code and appended to root_container, the same container the
		// fragments are added to.
		mProgressBar = new ProgressBar(this,null,android.R.attr.progressBarStyleSmall);
		mProgressBar.setVisibility(View.VISIBLE);
		((ViewGroup) findViewById(R.id.root_container)).addView(mProgressBar);
	}

	private void setupMeetingDetailsFragment(Bundle args) {
		MeetingDetailsFragment meetingDetailsFragment = new MeetingDetailsFragment();
		meetingDetailsFragment.setArguments(args);

		// commitAllowingStateLoss lets the transaction go through even when the network response
		// arrives after the activity state was saved.
		getSupportFragmentManager()
		.beginTransaction()
		.add(R.id.root_container, meetingDetailsFragment)
		.commitAllowingStateLoss();
	}

	
	private void setupGenericErrorFragment() {
		RequestErrorFragment errorFragment = RequestErrorFragment.createInstance(
				getString(R.string.trouble_syncing_title),
				getString(R.string.trouble_syncing_message),5);

		getSupportFragmentManager()
		.beginTransaction()
		.add(R.id.root_container, errorFragment)
		.commitAllowingStateLoss();
	}

}
