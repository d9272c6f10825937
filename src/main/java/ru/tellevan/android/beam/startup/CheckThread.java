/*
 * Polls a Check and reports the outcome once to an EventListener, as an Event holding true or
 * false.
 */
package ru.tellevan.android.beam.startup;

import ru.tellevan.android.beam.event.Event;
import ru.tellevan.android.beam.event.EventListener;

public class CheckThread extends Thread
{

    private int checkDelay;
    private int maxRetries;
    private long delay;
    private int retries;
    private Check check;
    private EventListener<Boolean> listener;

    public CheckThread( Check check, EventListener<Boolean> listener, int checkDelay, int maxRetries, long delay )
    {
        this.check = check;
        this.listener = listener;
        this.checkDelay = checkDelay;
        this.maxRetries = maxRetries;
        this.delay = delay;
        this.retries = 0;
    }

    @Override
    public void run()
    {
        // True only when run() is called directly from another thread; after start() it is false,
        // so the thread never joins itself.
        boolean tryJoin = Thread.currentThread() != this;
        try {
            if ( !check.isOk() ) {
                sleep( delay );
                // Example: delay 1000, checkDelay 500, maxRetries 4 and a check that keeps failing
                // give 3000 ms of sleep and then false.
                while ( !check.isOk() && retries < maxRetries ) {
                    sleep( checkDelay );
                    retries++;
                }
            }
            // With maxRetries 0 this is false even when the first check passes.
            if ( retries < maxRetries ) {
                listener.onEventReceived( new Event<>( true ) );
            } else { listener.onEventReceived( new Event<>( false ) ); }
        } catch ( InterruptedException ignored ) {
        } finally {
            while ( tryJoin ) {
                try {
                    join();
                    tryJoin = false;
                } catch ( InterruptedException ignored ) {}
            }
        }
    }
}
