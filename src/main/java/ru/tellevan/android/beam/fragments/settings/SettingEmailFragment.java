/*
 * Lets the user edit the detail email address and send it to the service. The text watcher enables
 * the save button only while the field holds non-blank text. Clicking save builds request data
 * through SettingsData and runs BeamUpdateEmailTask with callback. The button stays disabled until
 * the callback re-enables it. The callback separates parse failures, service errors and success,
 * and stores the result only on success. Both error kinds go to one reused dialog under the
 * "error" tag.
 */
package ru.tellevan.android.beam.fragments.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import java.util.List;

import ru.tellevan.android.beam.Either;
import ru.tellevan.android.beam.R;
import ru.tellevan.android.beam.SimpleAsyncTaskCallback;
import ru.tellevan.android.beam.event.Event;
import ru.tellevan.android.beam.event.EventListener;
import ru.tellevan.android.beam.event.EventNode;
import ru.tellevan.android.beam.event.EventNodeContainer;
import ru.tellevan.android.beam.event.SimpleEventNode;
import ru.tellevan.android.beam.json.BeamJSONErrorResponse;
import ru.tellevan.android.beam.json.JSONParserError;
import ru.tellevan.android.beam.json.updateEmail.BeamUpdateEmailData;
import ru.tellevan.android.beam.json.updateEmail.BeamUpdateEmailResponse;
import ru.tellevan.android.beam.json.updateEmail.BeamUpdateEmailTask;
import ru.tellevan.android.beam.ui.BeamDialog;
import ru.tellevan.android.beam.ui.BeamDialogData;
import ru.tellevan.android.beam.ui.TextChangeWatcher;

public class SettingEmailFragment extends Fragment implements EventNodeContainer{

	/**
	 * Attached to the email field in onCreateView; it forwards text changes to textChangeListener.
	 */
	private TextChangeWatcher changeWatcher = new TextChangeWatcher();
	private EventListener<Object> textChangeListener = new EventListener<Object>() {
		@Override
		public void onEventReceived(Event<Object> e) {
			// Blank input such as "   " trims to length 0 and keeps save disabled.
			boolean enable = email.getText().toString().trim().length() > 0;
			saveButton.setEnabled(enable);
		}
	};
	
	private EditText email;
	private Button saveButton;
	
	/**
	 * Single instance reused for both JSON and service errors.
	 */
	private BeamDialog errorDialog = new BeamDialog();
	private final String errorDialogTag = "error";
	
	private View.OnClickListener saveEmailListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Context context = getActivity();
			// getActivity() is null once the fragment is detached, and then no request is sent.
			if(context != null){
				String emailString  = email.getText().toString().trim();
				BeamUpdateEmailData beamEmailData = SettingsData.getBeamUpdateEmailData(context, emailString);
				BeamUpdateEmailTask beamEmailTask = new BeamUpdateEmailTask(callback, beamEmailData);
				beamEmailTask.execute();
				// Disabled so a second request can't start while one is running; the callback
				// turns it back on.
				saveButton.setEnabled(false);
			}
		}
	};
	
	private SimpleAsyncTaskCallback<Either<BeamUpdateEmailResponse, List<JSONParserError>>> callback = new SimpleAsyncTaskCallback<Either<BeamUpdateEmailResponse,List<JSONParserError>>>() {

		@Override
		public void onTaskResult(
				Either<BeamUpdateEmailResponse, List<JSONParserError>> result) {
			// Re-enabled for every outcome, before the detached check below.
			saveButton.setEnabled(true);
			Context context = getActivity();
			if(context != null){
				// Outer Either: A is a parsed response, B is the list of parse errors. Inner
				// Either: A is the success payload, B a service error response.
				if(result.isA()){
					if(result.getA().isA()){
						// Saves the string form of the returned payload, not the text typed into
						// the field.
						SettingsData.setDetalisationEmail(context, result.getA().getA().toString());
					}
					else{
						showServiceErrorDialog(result.getA().getB());
					}
				}
				else{
					showJsonErrorDialog(result.getB());
				}
			}
		}
	};
	
	private void showJsonErrorDialog(List<JSONParserError> errors) {
		Context context = getActivity();
		
		if(context != null){
			BeamDialogData errorData = BeamDialogData.getJsonErrorData(errors, context);
			
			errorDialog.show(getFragmentManager(), errorDialogTag);
			errorDialog.setData(errorData);
		}
	}
	
	private void showServiceErrorDialog(BeamJSONErrorResponse response){
		Context context = getActivity();
		
		if(context != null){
			BeamDialogData errorData = BeamDialogData.getServiceErrorData(response, context);
			
			errorDialog.show(getFragmentManager(), errorDialogTag);
			errorDialog.setData(errorData);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the root's layout params are not resolved against
		// container.
		View root = inflater.inflate(R.layout.beam_setting_email, null);
		email = (EditText) root.findViewById(R.id.email_field);
		email.addTextChangedListener(changeWatcher);
		// textChangeListener is only registered on the next line, so the initial button state is
		// set explicitly below.
		email.setText(SettingsData.getDetalisationEmail(getActivity()));
		changeWatcher.addEventListener(textChangeListener);
		
		saveButton = (Button) root.findViewById(R.id.save_button);
		saveButton.setOnClickListener(saveEmailListener);
		saveButton.setEnabled(email.getText().toString().trim().length() > 0);
		
		return root;
	}
	
	private EventNode eventNode = new SimpleEventNode();

	@Override
	public EventNode getEventNode() {
		return eventNode;
	}
}
