/*
 * Drives a call request through a phase state machine held in the phase field. An outgoing call
 * whose dialled and shown numbers match first asks for a beam number, then dials it or falls back
 * to a mobile call; other accepted requests dial right away. The constructor wires every listener
 * and dispatcher onto one EventNode, and all later work is triggered by events arriving there:
 * call requests, call states, number responses, dialog clicks and app state. Three Timers enforce
 * limits: a 2 s wait for the beam number, a 15 s drop of a stalled outgoing attempt, and a 3 s
 * ringing-beep repeat. Phase changes and both timeout tasks lock on this instance, because timer
 * threads and event callbacks share phase and currentCallData.
 */
package ru.tellevan.android.beam.call;

import android.content.Context;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Vibrator;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

import ru.tellevan.android.beam.BeamUtil;
import ru.tellevan.android.beam.R;
import ru.tellevan.android.beam.TelephoneNumber;
import ru.tellevan.android.beam.core.MTTPhoneCall;
import ru.tellevan.android.beam.event.Event;
import ru.tellevan.android.beam.event.EventNode;
import ru.tellevan.android.beam.event.EventNodeContainer;
import ru.tellevan.android.beam.event.OnResumeListener;
import ru.tellevan.android.beam.event.SimpleEventNode;
import ru.tellevan.android.beam.json.getRateTariff.BeamTariff;
import ru.tellevan.android.beam.system.BeamDialogUtil;
import ru.tellevan.android.beam.ui.BeamDialogClickListener;
import ru.tellevan.android.beam.ui.BeamDialogData;
import ru.tellevan.android.beam.ui.BeamFragmentReplacer;
import ru.tellevan.android.beam.ui.OverlayFragmentReplacer;
import ru.tellevan.android.beam.ui.events.ApplicationState;
import ru.tellevan.android.beam.ui.events.ApplicationStateListener;
import ru.tellevan.android.beam.ui.events.BalanceChecker;
import ru.tellevan.android.beam.ui.events.BeamNumberRequestDispatcher;
import ru.tellevan.android.beam.ui.events.BeamNumberResponse;
import ru.tellevan.android.beam.ui.events.BeamNumberResponseListener;
import ru.tellevan.android.beam.ui.events.CallButtonEventData;
import ru.tellevan.android.beam.ui.events.CallButtonEventListener;
import ru.tellevan.android.beam.ui.events.CallRequestData;
import ru.tellevan.android.beam.ui.events.CallRequestListener;
import ru.tellevan.android.beam.ui.events.CallStateListener;
import ru.tellevan.android.beam.ui.events.ConnectionChecker;
import ru.tellevan.android.beam.ui.events.PhoneEventData;
import ru.tellevan.android.beam.ui.events.PhoneEventDispatcher;
import ru.tellevan.android.beam.ui.events.ShowBeamFragmentEventDispatcher;
import ru.tellevan.android.beam.ui.events.ShowOverlayFragmentEventDispatcher;
import ru.tellevan.android.beam.ui.events.TariffChecker;
import ru.tellevan.android.beam.ui.events.TariffRequestDispatcher;

public class BeamCallChoreograph implements EventNodeContainer {

   /**
    * Created only when a resumed event arrives with a non-null context, so such an event must come
    * before any call-state event that plays a beep.
    */
   private SoundPool soundPool;

   /**
    * Single Timer thread that runs the 15 s drop task for outgoing calls; only one drop task is
    * kept pending at a time.
    */
   private Timer callDropTimer;
   private Context context;
   private BeamDialogData refillDialogData;
   private BeamDialogData offlineDialogData;
   /**
    * Computed once in the constructor; it decides whether an offline outgoing request can offer
    * the dialer dialog.
    */
   private boolean hasTelephony;
   private BeamDialogData offlineCallDialogData;
   private TimerTask callDropTimerTask;
   /**
    * Set only when a request is accepted in IDLE_PHASE and never reset to null by this class, so
    * timer tasks may see a newer request than the one they were scheduled for.
    */
   private CallRequestData currentCallData;

   private EventNode eventNode;
   private Timer mobileCallTimer;
   /**
    * Pending 2 s fallback to a mobile call; whichever of the number response and this task cancels
    * or runs first decides how the call proceeds.
    */
   private TimerTask mobileCallTask;
   private ConnectionChecker connectionChecker = new ConnectionChecker();
   private String offlineCallDialogTag = "offline_call_dialog_tag";
   /**
    * Captured when the offline-call dialog is shown, so the later button click dials the number of
    * that request even if no call was accepted.
    */
   private String offlineCallNumber;
   /**
    * On a resumed event it builds a SoundPool with room for one stream and loads the long and end
    * beeps; on a not-resumed event it releases the pool and players.
    */
   private OnResumeListener onResumeListener = new OnResumeListener() {
      @Override
      public void onEventReceived(Boolean resumed) {
         if (resumed) {
            if (context != null) {
               soundPool = new SoundPool(1, 0, 100);
               longBeepsId = soundPool.load(context, R.raw.long_beep, 1);
               endBeepId = soundPool.load(context, R.raw.end_beep, 1);
               longBeepPlayer = MediaPlayer.create(context, R.raw.long_beep);
               if (longBeepPlayer != null) {
                  longBeepPlayer.setLooping(true);
               }
               endBeepPlayer = MediaPlayer.create(context, R.raw.end_beep);
            }
         } else {
            soundPool.release();
            if (longBeepPlayer != null) {
               longBeepPlayer.release();
               endBeepPlayer.release();
            }
         }
      }
   };
   private int longBeepsId;
   /**
    * Volatile because the long-beep Timer thread writes it while stopLongBeeps reads it on the
    * event thread.
    */
   private volatile int longBeepStreamId;

   /**
    * Milliseconds between starts of two ringing beeps.
    */
   private static final long LONG_BEEP_PERIOD = 3000;
   private TariffRequestDispatcher tariffRequestDispatcher = new TariffRequestDispatcher();
   private static final float BEEP_VOLUME = 0.5f;
   /**
    * Used by the poor-connection dialog that the drop task shows: button 0 hands the shown number
    * to the system dialer, and other buttons do nothing here.
    */
   private BeamDialogClickListener poorConnectionDialogClickListener = new BeamDialogClickListener() {
      @Override
      public void onEventReceived(Event<Integer> event) {
         int buttonId = event.getData();
         if (buttonId == 0) {
            placeMobileCall();
         }
      }
   };

   /**
    * Holds one of the *_PHASE constants below; each listener checks it to decide whether an event
    * applies to the current call.
    */
   private int phase;
   private static final int IDLE_PHASE = 0;
   private static final int BEAM_REQUEST_PHASE = 1;
   private static final int BEAM_CALL_ATTEMPT_PHASE = 2;
   private static final int BEAM_CALL_PHASE = 3;
   private static final int MOBILE_DIALOG_PHASE = 4;
   private static final int MOBILE_CALL_PHASE = 5;
   private static final int REFILL_DIALOG_PHASE = 6;
   private static final int BALANCE_DIALOG_PHASE = 7;

   private String tariffText;
   private final String dialogTag = "beam_dialog";
   private TariffChecker tariffChecker = new TariffChecker(5);
   private BeamDialogData balanceDialogData;
   private BeamDialogData poorConnectionDialogData;
   private FragmentManager fragmentManager;
   private int endBeepId;
   private MediaPlayer longBeepPlayer;
   private MediaPlayer endBeepPlayer;

   /**
    * Java runs the field initializers first, even those written below this constructor, so every
    * listener and dispatcher passed to the node here is already non-null.
    */
   public BeamCallChoreograph(Resources resources, FragmentManager fragmentManager, Context context) {
      eventNode =  new SimpleEventNode();

      eventNode.addEventListener(callRequestListener);
      eventNode.addEventListener(callEventListener);
      eventNode.addEventListener(applicationStateListener);
      eventNode.addEventListener(callStateListener);
      eventNode.addEventListener(numberResponseListener);
      eventNode.addEventListener(balanceChecker);
      eventNode.addEventListener(tariffChecker);
      eventNode.addEventListener(connectionChecker);
      eventNode.addEventListener(onResumeListener);

      eventNode.addEventDispatcher(numberRequestDispatcher);
      eventNode.addEventDispatcher(showOverlayFragmentDispatcher);
      eventNode.addEventDispatcher(phoneEventDispatcher);
      eventNode.addEventDispatcher(showBeamFragmentEventDispatcher);
      eventNode.addEventDispatcher(tariffRequestDispatcher);


      // Starting idle lets the first call request be accepted.
      setPhase(IDLE_PHASE);
      this.fragmentManager = fragmentManager;
      mobileCallTimer = new Timer();

      String dialogTitle = resources.getString(R.string.beam_beam_offline_dialog_title);
      String dialogText = resources.getString(R.string.beam_beam_offline_dialog_text);
      String[] dialogButtons = resources.getStringArray(R.array.beam_beam_offline_dialog_buttons);
      // Button 0 of this dialog tries the mobile path via attemptToCallMobile; any other button
      // ends the call screen.
      offlineDialogData = new BeamDialogData(dialogTitle, dialogText, dialogButtons, offlineDialogListener, true);

      String refillText = resources.getString(R.string.beam_beam_offline_refill_dialog_text);
      String[] refillButtons = resources.getStringArray(R.array.beam_beam_offline_refill_dialog_buttons);
      refillDialogData = new BeamDialogData(dialogTitle, refillText, refillButtons, refillDialogListener, true);

      String balanceTitle = resources.getString(R.string.beam_balance_empty_dialog_title);
      String balanceText = resources.getString(R.string.beam_balance_empty_dialog_text);
      // Reuses the refill button labels and refill listener, so the balance dialog behaves exactly
      // like the refill dialog.
      balanceDialogData = new BeamDialogData(balanceTitle, balanceText, refillButtons, refillDialogListener, true);

      String offlineDialogTitle = resources.getString(R.string.beam_offline_call_title);
      String offlineDialogText = resources.getString(R.string.beam_offline_call_text);
      String[] offlineDialogButtons = resources.getStringArray(R.array.beam_offline_call_buttons);
      offlineCallDialogData = new BeamDialogData(offlineDialogTitle, offlineDialogText, offlineDialogButtons, offlineDialogClickListener, true);

      String poorConnectionTitle = resources.getString(R.string.beam_poor_connection_title);
      String poorConnectionText = resources.getString(R.string.beam_poor_connection_text);
      // Shares the offline-call button labels but routes clicks to the poor-connection listener.
      poorConnectionDialogData = new BeamDialogData(poorConnectionTitle, poorConnectionText, offlineDialogButtons, poorConnectionDialogClickListener, true);

      // Prefix for the known-tariff dialog; the price and currency are appended when the dialog is
      // built.
      tariffText = resources.getString(R.string.beam_known_tariff_call_text);

      this.context = context;
      callDropTimer = new Timer();
      longBeepTimer = new Timer();

      hasTelephony = BeamUtil.hasTelephony(context);
   }

   private void playEndBeep() {
      // Plays once (loop 0) at normal rate; volume is 0.5 on both channels.
      soundPool.play(endBeepId, BEEP_VOLUME, BEEP_VOLUME, 1, 0, 1f);
   }

   /**
    * A cancelled TimerTask can't be scheduled again, so any previous task is cancelled and a fresh
    * one made. With delay 0 and period 3000, ringing starting at t=0 gives beeps at 0, 3 and 6 s
    * until stopLongBeeps runs.
    */
   private void startLongBeeps() {
      if (longBeepTimerTask != null) {
         longBeepTimerTask.cancel();
         longBeepTimerTask = null;
      }
      longBeepTimerTask = longBeepTask();
      longBeepTimer.schedule(longBeepTimerTask, 0, LONG_BEEP_PERIOD);
   }

   private TimerTask longBeepTask() {
      return new TimerTask() {
         @Override
         public void run() {
            Log.d("CRI", "playing long beep");
            // The stream id is kept so stopLongBeeps can cut off the most recent beep.
            longBeepStreamId = soundPool.play(longBeepsId, BEEP_VOLUME, BEEP_VOLUME, 1, 0, 1f);
         }
      };
   }

   /**
    * Stops only the latest beep's stream, then cancels the task so no further beeps start.
    */
   private void stopLongBeeps() {
      soundPool.stop(longBeepStreamId);
      if (longBeepTimerTask != null) {
         longBeepTimerTask.cancel();
         longBeepTimerTask = null;
      }
   }

   /**
    * Incoming requests are always processed; outgoing ones only when the connection checker
    * reports a connection, otherwise the offline-call dialog may be shown. Requests arriving
    * outside IDLE_PHASE are ignored.
    */
   private CallRequestListener callRequestListener = new CallRequestListener() {
      @Override
      public void onEventReceived(Event<CallRequestData> event) {
         CallRequestData requestData = event.getData();

         boolean outgoing = !requestData.isIncoming();
         if (!outgoing || connectionChecker.isConnected()) {
            if (phase == IDLE_PHASE) {
               currentCallData = requestData;

               String callNumber = currentCallData.getCallNumber();
               String showNumber = currentCallData.getShowNumber();

               // Type 17196 skips the beam path entirely: the call goes straight into
               // MOBILE_CALL_PHASE and gets no drop timer or tariff request.
               if (currentCallData.getType() == 17196) {
                  setPhase(MOBILE_CALL_PHASE);
                  callNumber(callNumber, MOBILE_CALL_PHASE);
                  showOverlayFragmentDispatcher.dispatchEvent(new Event<>(OverlayFragmentReplacer.CALL_FRAGMENT_ID));
               } else {
                  if (outgoing) {

                     // Cancelling the old drop task first keeps a stale one from dropping this new
                     // call.
                     if(callDropTimerTask != null) {
                        callDropTimerTask.cancel();
                        callDropTimerTask = null;
                     }
                     callDropTimerTask = getDelayDropTask(currentCallData);
                     // If after 15000 ms the same call is still in the request or attempt phase,
                     // the task drops it.
                     callDropTimer.schedule(callDropTimerTask, 15000L);

                     showOverlayFragmentDispatcher.dispatchEvent(new Event<>(OverlayFragmentReplacer.CALL_FRAGMENT_ID));
                     // The tariff is requested early, with the plus stripped, so the TariffChecker
                     // may know it by the time an Error state needs it.
                     tariffRequestDispatcher.dispatchEvent(new Event<>(TelephoneNumber.uniformNoPlus(callNumber)));
                  }

                  // Equal dialled and shown numbers mean no beam number is known yet, so one is
                  // requested; for example callNumber "A" with showNumber "A" enters
                  // BEAM_REQUEST_PHASE, while "A" with "B" dials "A" at once.
                  if (outgoing && callNumber.equals(showNumber)) {
                     final String mobile = currentCallData.getShowNumber();
                     mobileCallTask = getInterruptionTask(mobile);
                     mobileCallTimer.schedule(mobileCallTask, BEAM_REQUEST_TIME_LIMIT);
                     // The phase is set before the request goes out so that a response delivered
                     // immediately already finds BEAM_REQUEST_PHASE.
                     setPhase(BEAM_REQUEST_PHASE);
                     requestBeamNumber(callNumber);
                  }

                  else {
                     // Incoming calls, and outgoing calls with differing numbers, dial callNumber
                     // directly as a beam attempt.
                     setPhase(BEAM_CALL_ATTEMPT_PHASE);
                     callNumber(callNumber, BEAM_CALL_ATTEMPT_PHASE);
                  }
               }
            }
         } else {
            // Without a fragment manager or telephony the offline outgoing request is dropped with
            // no dialog.
            if (fragmentManager != null && hasTelephony) {
               offlineCallNumber = requestData.getShowNumber();
               BeamDialogUtil.showDialog(fragmentManager, offlineCallDialogTag, offlineCallDialogData);
            }
         }
      }
   };

   private void vibrate() {
      Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
      // Vibrates for 100 ms.
      v.vibrate(100);
   }

   private BeamDialogClickListener offlineDialogClickListener = new BeamDialogClickListener() {
      @Override
      public void onEventReceived(Event<Integer> event) {
         int buttonId = event.getData();
         if (buttonId == 0) {
            // Dials the number captured when the offline-call dialog was shown.
            context.startActivity(CallInterrupterManager.getIntentActionCallToDialer(context, offlineCallNumber));
         }
      }
   };

   private void placeMobileCall() {
      // Dials the shown number of the current call, not the beam number.
      context.startActivity(CallInterrupterManager.getIntentActionCallToDialer(context, currentCallData.getShowNumber()));
   }

   private CallButtonEventListener callEventListener = new CallButtonEventListener() {
      @Override
      public void onEventReceived(Event<CallButtonEventData> event) {
         CallButtonEventData data = event.getData();
         // Type 23 cancels any pending mobile fallback before resetting to idle and hiding the
         // call overlay, so the fallback can't dial after the user ended the call.
         if (data.getType() == 23) {
            if(mobileCallTask != null) {
               mobileCallTask.cancel();
            }
            closeIncallFragment();
         }
      }
   };

   private BeamNumberResponseListener numberResponseListener = new BeamNumberResponseListener() {
      @Override
      public void onEventReceived(Event<BeamNumberResponse> event) {
         if (phase == BEAM_REQUEST_PHASE) {
            // cancel() returns true only if the fallback task has not run yet; if it already ran,
            // the timeout path owns the call and this response is ignored.
            boolean cancelled = mobileCallTask.cancel();
            if(cancelled) {
               BeamNumberResponse data = event.getData();
               String beamNumber = data.getSip();
               // A beam number counts as usable only if it is non-empty after removing the plus;
               // otherwise the mobile fallback rules apply.
               if((beamNumber != null) && (TelephoneNumber.uniformNoPlus(beamNumber).length() > 0)) {
                  setPhase(BEAM_CALL_ATTEMPT_PHASE);
                  callNumber(beamNumber, BEAM_CALL_ATTEMPT_PHASE);
               } else {
                  attemptToCallMobile();
               }
            }
         }
      }
   };


   // сбрасывает звонок, если тот же исходящий вызов так и не вышел из фазы запроса/попытки
   private TimerTask getDelayDropTask(final CallRequestData requestData) {
      // Holding the instance lock stops setPhase and closeIncallFragment from changing the phase
      // mid-check. The match compares both numbers of the request captured at scheduling with
      // currentCallData, so it also matches a later request with the same numbers.
      return new TimerTask() {
         @Override
         public void run() {
            synchronized (BeamCallChoreograph.this) {
               boolean incoming = currentCallData == null || currentCallData.isIncoming();
               boolean numbersAreEqual = !incoming && requestData != null && currentCallData.getCallNumber().equals(requestData.getCallNumber());
               boolean phonesAreEqual = !incoming && requestData != null && currentCallData.getShowNumber().equals(requestData.getShowNumber());
               boolean samePhones = !incoming && numbersAreEqual && phonesAreEqual;
               if(samePhones) {
                  // Once ringing has moved the call to BEAM_CALL_PHASE, or it has become a mobile
                  // call, this task leaves it alone.
                  if((phase == BEAM_REQUEST_PHASE) || (phase == BEAM_CALL_ATTEMPT_PHASE)) {
                     BeamCallManager.dropCall();
                     BeamDialogUtil.showDialog(fragmentManager, dialogTag, poorConnectionDialogData);
                     vibrate();
                     setPhase(IDLE_PHASE);
                  }
               }
            }
         }
      };
   }

   private void requestBeamNumber(String callNumber) {
      numberRequestDispatcher.dispatchEvent(new Event<>(callNumber));
   }

   private BeamNumberRequestDispatcher numberRequestDispatcher = new BeamNumberRequestDispatcher();

   private void callNumber(String beamNumber, int phase) {
      // Only the attempt phase gets 900719; every other phase, e.g. MOBILE_CALL_PHASE, gets
      // 900718.
      int beamChannelState = (phase == BEAM_CALL_ATTEMPT_PHASE) ? 900719 : 900718;
      PhoneEventData data = new PhoneEventData(beamNumber, beamChannelState);

      phoneEventDispatcher.dispatchEvent(new Event<>(data));
   }

   private PhoneEventDispatcher phoneEventDispatcher = new PhoneEventDispatcher();

   private CallStateListener callStateListener = new CallStateListener() {
      @Override
      public void onEventReceived(Event<MTTPhoneCall.State> event) {
         MTTPhoneCall.State mtPhoneCallState = event.getData();
         // Reaching ringing during an attempt promotes the call to BEAM_CALL_PHASE, which also
         // exempts it from the 15 s drop.
         if (mtPhoneCallState == MTTPhoneCall.State.OutgoingRinging && phase == BEAM_CALL_ATTEMPT_PHASE) {
            setPhase(BEAM_CALL_PHASE);
         }
         // Every end state plays the end beep, whatever the phase.
         if (BeamCallManager.isEndBeamCallState(mtPhoneCallState)) {
            playEndBeep();
            // An Error before ringing triggers the fallback choice: with a positive balance the
            // mobile dialog is shown, otherwise the refill dialog.
            if (mtPhoneCallState == MTTPhoneCall.State.Error && phase == BEAM_CALL_ATTEMPT_PHASE) {
               if (balanceChecker.isBalancePositive()) {
                  setPhase(MOBILE_DIALOG_PHASE);
                  BeamTariff tariff = tariffChecker.getTariffFor(TelephoneNumber.uniformNoPlus(currentCallData.getShowNumber()));
                  if (tariff == null) {
                     BeamDialogUtil.showDialog(fragmentManager, dialogTag, offlineDialogData);
                  } else {
                     // The tariff is appended to the prefix, e.g. a price of 2 with currency X
                     // gives tariffText + "2 X".
                     String text = tariffText + tariff.getPrice() + " " + tariff.getCurrency();
                     BeamDialogData data = new BeamDialogData(offlineDialogData.getTitle(), text, offlineDialogData.getButtons(), offlineDialogData.getListener(), true);

                     BeamDialogUtil.showDialog(fragmentManager, dialogTag, data);
                  }
                  vibrate();
               } else {
                  setPhase(REFILL_DIALOG_PHASE);
                  BeamDialogUtil.showDialog(fragmentManager, dialogTag, refillDialogData);
               }
            } else if (phase != MOBILE_DIALOG_PHASE) {
               closeIncallFragment();
            }
         }

         // Beeps run only while the outgoing call is ringing; any other state stops them.
         if(mtPhoneCallState == MTTPhoneCall.State.OutgoingRinging) {
            startLongBeeps();
         } else {
            stopLongBeeps();
         }
      }
   };

   private void showBalanceDialog() {
      setPhase(BALANCE_DIALOG_PHASE);
      BeamDialogUtil.showDialog(fragmentManager, dialogTag, balanceDialogData);
   }

   /**
    * The balance dialog appears only when the tariff is known and above zero and the balance is
    * not positive; an unknown or zero tariff dials the mobile number even with no balance.
    */
   private void attemptToCallMobile() {
      String mobileNumber = currentCallData.getShowNumber();
      boolean biggerThanZero = tariffChecker.tariffIsKnownAndBiggerThanZero(mobileNumber);
      boolean balancePositive = balanceChecker.isBalancePositive();

      if(biggerThanZero && !balancePositive) {
         showBalanceDialog();
      } else {
         setPhase(MOBILE_CALL_PHASE);
         callNumber(mobileNumber, MOBILE_CALL_PHASE);
      }
   }

   private ApplicationStateListener applicationStateListener = new ApplicationStateListener() {
      @Override
      public void onEventReceived(Event<ApplicationState> event) {
         ApplicationState type = event.getData();
         // Losing the service resets the phase and hides the call overlay.
         if (type == ApplicationState.SERVICE_DEATH) {
            closeIncallFragment();
         }
      }
   };

   /**
    * Synchronized so writes from timer threads and event callbacks are made under the same lock
    * the timeout tasks hold.
    */
   private synchronized void setPhase(int phase) {
      this.phase = phase;
   }

   private synchronized void closeIncallFragment() {
      setPhase(IDLE_PHASE);
      // Dispatches -1 instead of a fragment id such as CALL_FRAGMENT_ID.
      showOverlayFragmentDispatcher.dispatchEvent(new Event<>(-1));
   }

   private ShowOverlayFragmentEventDispatcher showOverlayFragmentDispatcher = new ShowOverlayFragmentEventDispatcher();

   /**
    * Fallback that fires 2 s after a beam number request and applies the same balance and tariff
    * rule as attemptToCallMobile.
    */
   private TimerTask getInterruptionTask(final String mobile) {
      return new TimerTask() {
         @Override
         public void run() {
            synchronized (BeamCallChoreograph.this) {
               // If a response already moved the phase on, or the call was closed, the task does
               // nothing.
               if (phase == BEAM_REQUEST_PHASE) {
                  boolean biggerThanZero = tariffChecker.tariffIsKnownAndBiggerThanZero(mobile);
                  boolean balancePositive = balanceChecker.isBalancePositive();
                  if(biggerThanZero && !balancePositive) {
                     showBalanceDialog();
                  } else {
                     setPhase(MOBILE_CALL_PHASE);
                     callNumber(mobile, MOBILE_CALL_PHASE);
                  }
               }
            }
         }
      };
   }

   @Override
   public EventNode getEventNode() {
      return eventNode;
   }

   private ShowBeamFragmentEventDispatcher showBeamFragmentEventDispatcher = new ShowBeamFragmentEventDispatcher();

   private TimerTask longBeepTimerTask;
   private Timer longBeepTimer;
   /**
    * Milliseconds to wait for a beam number before falling back to mobile.
    */
   private final long BEAM_REQUEST_TIME_LIMIT = 2000L;

   private BalanceChecker balanceChecker = new BalanceChecker();
   /**
    * Button 0 tries the mobile path; any other button returns to idle and hides the overlay.
    */
   private BeamDialogClickListener offlineDialogListener = new BeamDialogClickListener() {
      @Override
      public void onEventReceived(Event<Integer> event) {
         int type = event.getData();
         if(type == 0) {
            attemptToCallMobile();
         } else {
            closeIncallFragment();
         }
      }
   };
   /**
    * Button 0 opens the balance fragment first; every button then resets to idle and hides the
    * call overlay.
    */
   private BeamDialogClickListener refillDialogListener = new BeamDialogClickListener() {
      @Override
      public void onEventReceived(Event<Integer> event) {
         int type = event.getData();
         if(type == 0) {
            showBeamFragmentEventDispatcher.dispatchEvent(new Event<>(BeamFragmentReplacer.BALANCE_FRAGMENT_ID));
         }
         closeIncallFragment();
      }
   };
}
