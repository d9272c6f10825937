/*
 * Sends chat messages as SMS through SMSManager and reads the SMS history back as chat messages.
 * Outgoing messages go into a bounded queue in the inner CyclicTimer. Its java.util.Timer sends at
 * most one SMS per 12-second tick on its background thread, and the task cancels itself after two
 * empty ticks.
 */
package ru.tellevan.android.beam.sms;

import android.content.Context;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import ru.tellevan.android.beam.TelephoneNumber;
import ru.tellevan.android.beam.Tuple;
import ru.tellevan.android.beam.core.MTTPhoneChatRoom;
import ru.tellevan.android.beam.core.MTTPhoneMessage;
import ru.tellevan.android.beam.core.MTTUri;

public class SMSChatRoom implements MTTPhoneChatRoom
{

    private final Context context;

    private CyclicTimer timer;

    public SMSChatRoom( Context context )
    {
        this.context = context;
        timer = new CyclicTimer();
    }

    private void sendSms( String phone, String message )
    {
        SMSManager.sendSms( context, phone, message );
    }

    @Override
    public void sendMessage( String uri, String message )
    {
        // The address is reduced with MTTUri.getLogin before queuing; this call blocks while 20
        // messages are already waiting.
        timer.newMessageToSend( MTTUri.getLogin( uri ), message );
    }

    @Override
    public List<MTTPhoneMessage> getChatMessages( Context context, String uri, int limit, int offset )
    {
        String phone;
        // The context argument, not the stored field, is what reaches SMSManager.
        phone = TelephoneNumber.uniform( uri );
        return SMSManager.getMTTphoneMessages( context, phone, limit, offset );
    }

    private class CyclicTimer
    {

        private final long sendDelay = 12 * 1000L;
        private BlockingQueue<Tuple<String, String>> sendSMSQueue;
        private Timer sendTaskTimer;
        private TimerTask sendTimerTask;
        /**
         * Set by one empty tick. While it is set, a second empty tick cancels the task, and a new
         * message starts a fresh task at once.
         */
        private boolean lastRunCompleted;

        private CyclicTimer() {
            sendSMSQueue = new ArrayBlockingQueue<>( 20 );
            sendTaskTimer = new Timer();
        }

        public void newMessageToSend( String aToUri, String aMessage )
        {
            try {
                // The put runs outside the lock, so when the queue is full it blocks until the
                // timer task, which needs that lock, takes an item; an interrupted put drops the
                // message.
                sendSMSQueue.put( new Tuple<>( aToUri, aMessage ) );
            } catch ( InterruptedException e ) {
                e.printStackTrace();
            }

            synchronized ( CyclicTimer.this ) {
                // Example: a send at 0 s and an empty tick at 12 s set the flag, so a message at
                // 13 s cancels that task and is sent immediately, 13 s after the previous one.
                if ( sendTimerTask == null || lastRunCompleted ) {
                    if ( sendTimerTask != null ) { sendTimerTask.cancel(); }
                    sendTimerTask = getSendSMSTimerTask();
                    lastRunCompleted = false;
                    sendTaskTimer.schedule( sendTimerTask, 0, sendDelay );
                }
            }
        }

        private TimerTask getSendSMSTimerTask()
        {
            return new TimerTask()
            {

                @Override
                public void run()
                {
                    synchronized ( CyclicTimer.this ) {
                        if ( !sendSMSQueue.isEmpty() ) {
                            Tuple<String, String> message;
                            try {
                                message = sendSMSQueue.take();
                                sendSms( message.getA(), message.getB() );
                            } catch ( InterruptedException e ) {
                                e.printStackTrace();
                            }
                        } else if ( lastRunCompleted ) {
                            cancel();
                        } else { lastRunCompleted = true; }
                    }
                }
            };
        }
    }
}
