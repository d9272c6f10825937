/*
 * Shows a settings screen whose rows either open a selection dialog or ask an event dispatcher to
 * show another fragment. Dialog choices pass through listeners that drop the -1 selection. Theme
 * and prefix choices are saved directly through SettingsData. A number choice starts a
 * BeamUpdateANumberTask, whose callback saves the returned number or shows an error text in the
 * same row. Views and selector data are set up in onCreateView, which the dialog listeners depend
 * on. Each time the fragment becomes visible with an activity attached, it starts a
 * GetNumberATask.
 */
package ru.tellevan.android.beam.fragments.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import ru.tellevan.android.beam.BeamPreferenceManager;
import ru.tellevan.android.beam.Either;
import ru.tellevan.android.beam.R;
import ru.tellevan.android.beam.SimpleAsyncTaskCallback;
import ru.tellevan.android.beam.event.Event;
import ru.tellevan.android.beam.event.EventNode;
import ru.tellevan.android.beam.event.EventNodeContainer;
import ru.tellevan.android.beam.event.SimpleEventNode;
import ru.tellevan.android.beam.json.JSONParserError;
import ru.tellevan.android.beam.json.NumberType;
import ru.tellevan.android.beam.json.getNumberA.GetNumberAData;
import ru.tellevan.android.beam.json.getNumberA.GetNumberATask;
import ru.tellevan.android.beam.json.updateANumber.BeamUpdateANumberData;
import ru.tellevan.android.beam.json.updateANumber.BeamUpdateANumberResponse;
import ru.tellevan.android.beam.json.updateANumber.BeamUpdateANumberTask;
import ru.tellevan.android.beam.ui.BeamDialogClickListener;
import ru.tellevan.android.beam.ui.BeamDialogData;
import ru.tellevan.android.beam.ui.BeamDialogList;
import ru.tellevan.android.beam.ui.events.ShowBeamFragmentEventDispatcher;

public class SettingsFragment extends Fragment implements EventNodeContainer {
	{
		// The selectors are created once per fragment instance, before the constructor body runs;
		// onCreateView only replaces their data, so the same dialog objects survive view
		// recreation.
		displayedNumberSelector = new BeamDialogList(2);
		themeSelector = new BeamDialogList(2);
		prefixSelector = new BeamDialogList(2);
	}
	
	private SettingStringViewBeam displayedNumber;
	private TextView changeMobile;
	private SettingStringViewBeam detailsEmail;
	private SettingStringIntView theme;
	private SettingStringIntView prefixRule;

	/**
	 * Placeholder shown in the number row while the update task runs. On failure the callback
	 * overwrites it with error text; on success the callback only saves the number and leaves the
	 * row untouched.
	 */
	private final String loading = "...";

	private BeamDialogList displayedNumberSelector;
	private BeamDialogList themeSelector;
	private BeamDialogList prefixSelector;

	private final String numberDialogTag = "number";
	private final String themeDialogTag = "theme";
	private final String prefixDialogTag = "prefix";

	/**
	 * The outer Either holds the service response on side A and JSON parse errors on side B.
	 * Inside the response, side A carries the chosen NumberType, which is turned into the stored
	 * user number; side B becomes service error text. Both error paths post their text through
	 * setDataOnUiThread.
	 */
	private SimpleAsyncTaskCallback<Either<BeamUpdateANumberResponse, List<JSONParserError>>> updateNumberCallback = new SimpleAsyncTaskCallback<Either<BeamUpdateANumberResponse, List<JSONParserError>>>() {

		@Override
		public void onTaskResult(Either<BeamUpdateANumberResponse, List<JSONParserError>> result) {
			Context context = getActivity();
			if (result.isA()) {
				if (result.getA().isA()) {
					NumberType mobile = result.getA().getA();
					String preference = BeamPreferenceManager.getUserNumber(context, mobile);
					SettingsData.saveNumberToMakeCallsFrom(context, preference);
				} else {
					BeamDialogData errorData = BeamDialogData.getServiceErrorData(result.getA().getB(), context);
					String dataToView = errorData.getText();
					setDataOnUiThread(displayedNumber, dataToView);
				}
			} else {
				BeamDialogData errorData = BeamDialogData.getJsonErrorData(result.getB(), context);
				String dataToView = errorData.getText();
				setDataOnUiThread(displayedNumber, dataToView);
			}
		}
	};

	/**
	 * The update is posted to the UI thread; if getActivity() is null because the fragment is
	 * detached, the text is silently dropped.
	 */
	private void setDataOnUiThread(final SettingView<String> setting, final String data) {
		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					setting.setDataToView(data);
				}

			});
		}
	}

	/**
	 * Selection 0 maps to NumberType.DEF and any other accepted index to SIP, so choosing entry 1
	 * requests an update to SIP. The task is started before the row switches to the loading
	 * placeholder.
	 */
	private BeamDialogClickListener displayedNumberListener = new FilteredBeamDialogClickListener() {

		@Override
		public void onFilteredEventReceived(Event<Integer> event) {
			Context context = getActivity();
			NumberType type = event.getData() == 0 ? NumberType.DEF : NumberType.SIP;
			BeamUpdateANumberData data = SettingsData.getBeamUpdateANumberData(context, type);
			BeamUpdateANumberTask task = new BeamUpdateANumberTask(updateNumberCallback, data);
			task.execute();
			displayedNumber.setDataToView(loading);

		}

	};

	private BeamDialogClickListener themeListener = new FilteredBeamDialogClickListener() {

		@Override
		public void onFilteredEventReceived(Event<Integer> event) {
			// The selected dialog index itself is stored as the theme id.
			SettingsData.saveThemeId(getActivity(), event.getData());
		}

	};

	private BeamDialogClickListener prefixListener = new FilteredBeamDialogClickListener() {

		@Override
		public void onFilteredEventReceived(Event<Integer> event) {
			// The selected dialog index itself is stored as the prefix rule.
			SettingsData.savePrefixRule(getActivity(), event.getData());
		}

	};

	private EventNode eventNode;
	private ShowBeamFragmentEventDispatcher showFragmentDispatcher;

	/**
	 * Registering the dispatcher on the node lets whoever holds getEventNode() receive the
	 * show-fragment events raised by the changeMobile and detailsEmail rows.
	 */
	public SettingsFragment() {
		eventNode = new SimpleEventNode();
		showFragmentDispatcher = new ShowBeamFragmentEventDispatcher();
		eventNode.addEventDispatcher(showFragmentDispatcher);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View content = inflater.inflate(R.layout.beam_settings_fragment, null);
		displayedNumber = (SettingStringViewBeam) content.findViewById(R.id.number_to_call_pref);
		changeMobile = (TextView) content.findViewById(R.id.change_mobile_pref);
		detailsEmail = (SettingStringViewBeam) content.findViewById(R.id.calls_detalisation_pref);
		theme = (SettingStringIntView) content.findViewById(R.id.theme_pref);
		prefixRule = (SettingStringIntView) content.findViewById(R.id.prefix_pref);

		Context context = getActivity();

		// Selector data is rebuilt on every view creation, binding each list to its listener and
		// the current context.
		displayedNumberSelector.setData(SettingsData.getNumberToMakeCallsData(context, displayedNumberListener));
		themeSelector.setData(SettingsData.getThemeData(context, themeListener));
		prefixSelector.setData(SettingsData.getPrefixData(context, prefixListener));

		displayedNumber.setOnClickListener(getShowDialogClickListener(displayedNumberSelector, numberDialogTag));
		// The integer is passed unchanged as the event data, so the receiver picks the fragment
		// from it.
		changeMobile.setOnClickListener(getShowFragmentListener(12));
		detailsEmail.setOnClickListener(getShowFragmentListener(13));
		theme.setOnClickListener(getShowDialogClickListener(themeSelector, themeDialogTag));
		prefixRule.setOnClickListener(getShowDialogClickListener(prefixSelector, prefixDialogTag));

		return content;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// This may run before the fragment is attached, hence the null check. The task is started
		// on every switch to visible, not just the first.
		if (isVisibleToUser) {
			Context context = getActivity();
			if (context != null) {
				GetNumberAData aNumberData = GetNumberAData.makeData(context);
				GetNumberATask aNumberTask = GetNumberATask.GetGetNumberATask(context, aNumberData);
				aNumberTask.execute();
			}
		}
	}

	/**
	 * Each click dispatches a fresh Event carrying the captured id.
	 */
	private View.OnClickListener getShowFragmentListener(final int id) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showFragmentDispatcher.dispatchEvent(new Event<Integer>(id));
			}

		};
	}

	/**
	 * The fragment manager is looked up at click time rather than captured, so the current one is
	 * used.
	 */
	private View.OnClickListener getShowDialogClickListener(final BeamDialogList dialog, final String tag) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.show(getFragmentManager(), tag);
			}

		};
	}

	/**
	 * Base for the dialog listeners: events whose data is -1 never reach onFilteredEventReceived,
	 * so subclasses see only real indices.
	 */
	private abstract class FilteredBeamDialogClickListener implements BeamDialogClickListener {

		@Override
		public void onEventReceived(Event<Integer> event) {
			if (event.getData() != -1) {
				onFilteredEventReceived(event);
			}
		}

		public abstract void onFilteredEventReceived(Event<Integer> event);

	};

	@Override
	public EventNode getEventNode() {
		return eventNode;
	}
}
