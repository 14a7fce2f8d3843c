/*
 * Shows a two-button switch at the top of the agenda screen and places the chosen view in the
 * activity's agenda_main_container. The "agenda" button shows an AgendaViewFragment built with
 * this fragment's own arguments; the "my agenda" button shows a MyAgendaListFragment. Each press
 * restyles the buttons so the chosen one is filled. The my-agenda button is hidden unless the
 * cloud setting enables it, and the agenda view is placed every time this view is created.
 */
package me.welretor.ui.agenda;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CloudConfigFileManager;

public class MainAgendaFragment extends BaseFragment{
private TextView agendaButton,myAgendaButton;
	
	/**
	 * Stores the list id under "ARGS" and the title under "TITLE"; these are the arguments handed
	 * on to AgendaViewFragment.
	 */
	public static MainAgendaFragment createInstance(String listId, String title) {
        MainAgendaFragment fragment = new MainAgendaFragment();

        Bundle arguments = new Bundle();
        arguments.putString("ARGS", listId);
        arguments.putString("TITLE", title);
        fragment.setArguments(arguments);

        return fragment;
    }

	
	/**
	 * The parent id uses AgendaViewFragment.PARENT_ID so the agenda view finds it in the shared
	 * arguments.
	 */
	public static MainAgendaFragment createInstance(String listId, String title ,String parent_id) {
        MainAgendaFragment fragment = new MainAgendaFragment();

        Bundle arguments = new Bundle();
        arguments.putString("ARGS", listId);
        arguments.putString("TITLE", title);
        arguments.putString(AgendaViewFragment.PARENT_ID, parent_id);
        fragment.setArguments(arguments);

        return fragment;
    }

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.main_agenda_layout, container,false);
		agendaButton = (TextView)v.findViewById(R.id.agenda_button);
		myAgendaButton = (TextView)v.findViewById(R.id.my_agenda_button);
		// The setting defaults to false, so without cloud config the my-agenda button is hidden.
		if (isMyAgendaEnabled()) {
			myAgendaButton.setVisibility(View.VISIBLE);
		}else
		{
			myAgendaButton.setVisibility(View.GONE);
			
		}
		agendaButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showAgendaViewFrgament();
			}
		});
		
		myAgendaButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The restyle comes first, then the container's fragment is replaced by a new
				// my-agenda list on every press.
				toggleViewProperties(myAgendaButton,agendaButton);
				addFragment(new MyAgendaListFragment());
			}
		});
		// Runs on every view creation, so re-creating this view always puts a fresh agenda view in
		// the container.
		showAgendaViewFrgament();
		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// the inner fragment lives in the activity's manager: it goes when this fragment is removed
		Fragment innerFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.agenda_main_container);
		// isRemoving is false when the view is torn down without this fragment being removed, so
		// the inner fragment is kept in that case.
		if (isRemoving() && innerFragment != null) {
			getActivity().getSupportFragmentManager().beginTransaction().remove(innerFragment).commit();
		}
	}





	/**
	 * Both backgrounds must be GradientDrawables. The selected one gets a primary-color fill with
	 * white text; the other gets a white fill and primary-color text, and both get a 2-pixel
	 * primary-color stroke.
	 */
	private void toggleViewProperties(TextView selectedView ,TextView deselectedView){
		GradientDrawable deselectedViewDrawable = (GradientDrawable) deselectedView.getBackground();
		deselectedViewDrawable.setStroke(2, UIUtils.getPrimaryColor(getActivity()));
		deselectedViewDrawable.setColor(Color.WHITE);
		
		GradientDrawable selectedViewDrawable = (GradientDrawable) selectedView.getBackground();
		selectedViewDrawable.setColor(UIUtils.getPrimaryColor(getActivity()));
		selectedViewDrawable.setStroke(2,UIUtils.getPrimaryColor(getActivity()));
		
		selectedView.setTextColor(Color.WHITE);
		deselectedView.setTextColor(UIUtils.getPrimaryColor(getActivity()));
	}


	private void showAgendaViewFrgament(){
		toggleViewProperties(agendaButton, myAgendaButton);
		AgendaViewFragment agendaViewFragment = new AgendaViewFragment();
		// Passes on this fragment's own Bundle, so the agenda view reads the same "ARGS", "TITLE"
		// and parent id values.
		agendaViewFragment.setArguments(getArguments());
		addFragment(agendaViewFragment);
	}

	private void addFragment(Fragment newFragment){
		FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
		// Fade in and fade out apply to entering, exiting and any pop transitions.
		fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,android.R.anim.fade_in, android.R.anim.fade_out);
		// replace removes whatever is in the container; the transaction is not added to the back
		// stack.
		fragmentTransaction.replace(R.id.agenda_main_container,newFragment,null).commit();
	}




	private boolean isMyAgendaEnabled(){
		return  CloudConfigFileManager.isSettingEnabled(getActivity(), CloudConfigSetting.ENABLE_MY_AGENDA, false);
	}
}
