/*
 * Shows a searchable list of countries and their codes, and announces the country the user taps.
 * Names, codes and priorities come from three parallel string-array resources and are combined
 * into one list for the adapter. Typing in the search field filters that list. A click sends the
 * chosen name through a selection dispatcher, which is registered with this fragment's event node
 * at construction so that whoever wires the node can listen.
 */
package ru.tellevan.android.beam.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import ru.tellevan.android.beam.AdapterFormat;
import ru.tellevan.android.beam.Filter;
import ru.tellevan.android.beam.NDAdvancedAdapter;
import ru.tellevan.android.beam.R;
import ru.tellevan.android.beam.event.Event;
import ru.tellevan.android.beam.event.EventNode;
import ru.tellevan.android.beam.event.EventNodeContainer;
import ru.tellevan.android.beam.event.SimpleEventNode;
import ru.tellevan.android.beam.ui.events.RegistrationSelectionData;
import ru.tellevan.android.beam.ui.events.RegistrationSelectionEventDispatcher;

public class CountrySelectorFragment extends Fragment implements EventNodeContainer {

	private NDAdvancedAdapter<CountryAndCode> countryAdapter;

	/**
	 * Sorts higher priority first and breaks ties alphabetically by name. For example, priorities
	 * 5 and 2 put the 5 first, while two countries with priority 0 are compared by name. Any
	 * negative result means the left item goes first.
	 */
	private Comparator<CountryAndCode> countryNameComparator = new Comparator<CountryAndCode>() {
		@Override
		public int compare(CountryAndCode lhs, CountryAndCode rhs) {
			Long lPop = lhs.getPriority();
			Long rPop = rhs.getPriority();
			int result;
			if (lPop > rPop) {
				result = -11;
			} else if (lPop < rPop) {
				result = 1;
			} else {
				String countryLeft = lhs.getName();
				String countryRight = rhs.getName();
				result = countryLeft.compareTo(countryRight);
			}
			return result;
		}

	};

	private AdapterFormat<CountryAndCode> countryFormat = new AdapterFormat<CountryAndCode>() {
		@Override
		public void setData(CountryAndCode data, View view) {
			TextView name = (TextView) view.findViewById(R.id.country_name);
			TextView code = (TextView) view.findViewById(R.id.country_code);
			name.setText(data.getName());
			code.setText(data.getCode());
		}
	};

	private TextWatcher searchWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable arg0) {
			// The query is trimmed and lower-cased once per edit. Names are compared lower-cased
			// while codes are matched as stored, so a query found in either one keeps the item.
			final String input = arg0.toString().trim().toLowerCase();
			countryAdapter.filter(new Filter<CountryAndCode>() {
				@Override
				public boolean isOk(CountryAndCode item) {
					return item.getName().toLowerCase().contains(input)
							|| item.getCode().contains(input);
				}
			});
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

	};

	/**
	 * Created with the fragment, before any view exists, so listeners can be attached through the
	 * event node before the list is shown.
	 */
	private RegistrationSelectionEventDispatcher selectionDispatcher = new RegistrationSelectionEventDispatcher();

	private EventNode eventNode;

	public CountrySelectorFragment() {
		eventNode = new SimpleEventNode();
		eventNode.addEventDispatcher(selectionDispatcher);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View countrySelectorView = inflater.inflate(
				R.layout.beam_country_selector, null);
		Resources resources = getActivity().getResources();
		String[] countries = resources
				.getStringArray(R.array.country_codes_countries);
		String[] codes = resources.getStringArray(R.array.country_codes);

		String[] prioritiesStrings = resources
				.getStringArray(R.array.countries_priority);
		// Each priority string must parse as a long, or view creation fails with a
		// NumberFormatException.
		Long[] priorities = new Long[prioritiesStrings.length];
		for (int i = 0; i < prioritiesStrings.length; i++) {
			priorities[i] = Long.parseLong(prioritiesStrings[i]);
		}

		List<CountryAndCode> countriesCodes = new ArrayList<>();
		// The three arrays are paired by index and the loop is bounded by the countries array, so
		// the codes and priorities arrays must be at least as long.
		for (int i = 0, l = countries.length; i < l; i++) {
			countriesCodes.add(new CountryAndCode(countries[i], codes[i],
					priorities[i]));
		}

		// The adapter receives the row layout, the combined list, the row binding format and the
		// priority comparator.
		countryAdapter = new NDAdvancedAdapter<>(getActivity(),
				R.layout.beam_country_item, countriesCodes, countryFormat,
				null, countryNameComparator);
		ListView listView = (ListView) countrySelectorView
				.findViewById(R.id.listView);
		listView.setAdapter(countryAdapter);

		EditText search = (EditText) countrySelectorView
				.findViewById(R.id.search_input);
		search.addTextChangedListener(searchWatcher);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Only the country name goes into the selection data; the code and priority are
				// not sent.
				CountryAndCode countryAndCode = (CountryAndCode) countryAdapter.getItem(arg2);
				RegistrationSelectionData data = RegistrationSelectionData
						.getCountrySelectionData(countryAndCode.getName());
				selectionDispatcher.dispatchEvent(new Event<>(data));
			}
		});

		return countrySelectorView;
	}

	@Override
	public EventNode getEventNode() {
		return eventNode;
	}

	/**
	 * An immutable record of a country name, its code and its priority; the constructor's
	 * population argument is stored as the priority.
	 */
	private class CountryAndCode {
		private final String name;
		private final String code;
		private final Long priority;

		CountryAndCode(String name, String code, Long population) {
			this.name = name;
			this.code = code;
			priority = population;
		}

		public String getName() {
			return name;
		}

		public String getCode() {
			return code;
		}

		public Long getPriority() {
			return priority;
		}
	}
}
