/*
 * Builds a help screen whose sections are HTML strings with "%s" placeholders, each replaced in
 * order by an inline image, plus a row of buttons that scroll to each section's title. setImages
 * renders the HTML, finds the placeholder positions in the rendered text, sizes the drawables to
 * their intrinsic dimensions and attaches an ImageSpan per placeholder. The payment and problems
 * texts get LinkMovementMethod so links in them respond to taps.
 */
package ru.tellevan.android.beam.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.tellevan.android.beam.R;

public class HelpFragment extends Fragment {
	
	/**
	 * Matched against the rendered text, not the raw HTML, so the positions line up with the
	 * spans.
	 */
	private static String IMAGE_PLACEHOLDER = "%s";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.beam_help_fragment, null);
		
		TextView possibilitiesText = (TextView) view.findViewById(R.id.possibilities_text);
		TextView callsText = (TextView) view.findViewById(R.id.calls_text);
		TextView statusText = (TextView) view.findViewById(R.id.status_text);
		TextView paymentText = (TextView) view.findViewById(R.id.payment_text);
		TextView problemsText = (TextView) view.findViewById(R.id.problems_text);
		
		Context context = getActivity();
		// Without an attached activity, the three image sections keep the text from the layout.
		if (context != null) {
			Resources resources = context.getResources();
			Drawable beamLogoDrawable = resources.getDrawable(R.drawable.beam_logo);
			Drawable beamOfflineDrawable = resources.getDrawable(R.drawable.beam_offline);
			Drawable statusBeamDrawable = resources.getDrawable(R.drawable.beam_status_beam);
			Drawable statusOutDrawable = resources.getDrawable(R.drawable.beam_avatar_small);
			Drawable smallPoint = resources.getDrawable(R.drawable.point2);
			
			setImages(possibilitiesText, new Drawable[] {statusBeamDrawable}, getResources().getString(R.string.beam_help_possibilities_text));
			// The same smallPoint drawable object fills three placeholders; all three share its
			// bounds.
			setImages(callsText, new Drawable[] {beamLogoDrawable, beamOfflineDrawable, smallPoint, smallPoint, smallPoint}, getResources().getString(R.string.beam_help_calls_text));
			setImages(statusText, new Drawable[] {statusBeamDrawable, statusOutDrawable}, getResources().getString(R.string.beam_help_status_text));
		}
		
		paymentText.setMovementMethod(LinkMovementMethod.getInstance());
		problemsText.setMovementMethod(LinkMovementMethod.getInstance());
		
		// Created during onCreateView, so the posted scrolls run on the UI thread after the click
		// has finished processing.
		final Handler handler = new Handler();
		Button possibilitiesButton = (Button) view.findViewById(R.id.possibilities_button);
		Button callsButton = (Button) view.findViewById(R.id.calls_button);
		Button statusButton = (Button) view.findViewById(R.id.status_button);
		Button paymentButton = (Button) view.findViewById(R.id.payment_button);
		Button qualityButton = (Button) view.findViewById(R.id.quality_button);
		Button problemsButton = (Button) view.findViewById(R.id.problems_button);
		
		View possibilitiesTitle = view.findViewById(R.id.possibilities_title);
		View callsTitle = view.findViewById(R.id.calls_title);
		View statusTitle = view.findViewById(R.id.status_title);
		View paymentTitle = view.findViewById(R.id.payment_title);
		View qualityTitle = view.findViewById(R.id.quality_title);
		View problemsTitle = view.findViewById(R.id.problems_title);
		
		final ScrollView scroll = (ScrollView) view.findViewById(R.id.help_scroll);
		
		possibilitiesButton.setOnClickListener(getScrollClickListener(handler, scroll, possibilitiesTitle));
		callsButton.setOnClickListener(getScrollClickListener(handler, scroll, callsTitle));
		statusButton.setOnClickListener(getScrollClickListener(handler, scroll, statusTitle));
		paymentButton.setOnClickListener(getScrollClickListener(handler, scroll, paymentTitle));
		qualityButton.setOnClickListener(getScrollClickListener(handler, scroll, qualityTitle));
		problemsButton.setOnClickListener(getScrollClickListener(handler, scroll, problemsTitle));

		return view;
	}
	
	private static View.OnClickListener getScrollClickListener(final Handler handler, final ScrollView scrollView, final View view) {
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						// Uses the title's top offset within its parent as the scroll position,
						// with x held at 0.
						scrollView.scrollTo(0, view.getTop());
					}
				});
			}
		};
	}
	
	/**
	 * Spans are assigned in placeholder order; surplus placeholders stay as literal "%s" and
	 * surplus images are unused. Example: "A %s B %s" with two images puts spans over 2–4 and 7–9.
	 * The cast below holds because the text was set with BufferType.SPANNABLE, and the HTML is
	 * parsed a second time from the same string, so positions match.
	 */
	private static void setImages(TextView textView, Drawable[] images, String resourceStr) {
		textView.setText(Html.fromHtml(resourceStr), TextView.BufferType.SPANNABLE);
		List<Integer> starts = getPlaceholderStarts(Html.fromHtml(resourceStr), IMAGE_PLACEHOLDER);
		
		Spannable text = (Spannable)textView.getText();
		
		int currentImage = 0;
		int lenImages = images.length;
		int phLen = IMAGE_PLACEHOLDER.length();
		
		images = setIntrinsicGabarites(images);
		
		for(Integer start : starts) {
			if (currentImage  >= lenImages) {
				break;
			}
			setImageSpan(text, images[currentImage], start.intValue(), start.intValue() + phLen);
			currentImage++;
		}
		// Setting the text again makes the view display the added spans.
		textView.setText(text);
	}
	
	/**
	 * An ImageSpan draws its drawable at its bounds, so each one gets its intrinsic size here. The
	 * bounds are set on the drawables themselves; the returned array holds the same objects.
	 */
	private static Drawable[] setIntrinsicGabarites(Drawable[] images) {
		int lenImages = images.length; 
		Drawable[] imagesCopy = new Drawable[lenImages]; 
		for(int i = 0; i < lenImages; i++) {
			Drawable drawale = images[i];
			drawale.setBounds(0, 0, drawale.getIntrinsicWidth(), drawale.getIntrinsicHeight());
			imagesCopy[i] = drawale; 
		}
		return imagesCopy;
	}
	
	/**
	 * Collects non-overlapping matches by resuming the search after each one, stopping when
	 * indexOf returns -1. Example: "%s%s" gives [0, 2].
	 */
	private static List<Integer> getPlaceholderStarts(Spanned source, String placeholder) {
		List<Integer> starts = new ArrayList<Integer>();
		int phLen = placeholder.length();
		int index = 0;
		while(index >= 0) {
			index = source.toString().indexOf(placeholder, index);
			if (index >= 0) {
				starts.add(index);
				index += phLen;
			}	
		}
		return starts;
	}
	
	private static void setImageSpan(Spannable text, Drawable image, int start, int end) {
		ImageSpan span = new ImageSpan(image);
		// Flags 0 applies the default span behaviour.
		text.setSpan(span, start, end, 0);
	}
}
