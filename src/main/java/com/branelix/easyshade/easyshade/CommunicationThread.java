package com.branelix.easyshade.easyshade;

import android.util.Log;

import com.branelix.easyshade.easyshade.command.EasyshadeCommand;
import com.branelix.easyshade.easyshade.command.GetNewCommand;
import com.branelix.easyshade.easyshade.io.EasyshadeConnection;
import com.branelix.easyshade.easyshade.io.data.ESIIResults;
import com.branelix.easyshade.easyshade.io.data.HostData;

import java.io.IOException;

/**
 * Taking care of the connection in a dedicated background thread. Supports sending commands to
 * a connected Easyshade device via an "EasyshadeCommand" object. At default the class is polling
 * the result buffer of the Easyshade viewer device and results end up in the callbacks of the
 * CommunicationCallback member object.
 */
public class CommunicationThread extends Thread implements CommunicationCallback {
    /** Logging identifier */
    public static final String TAG = "CommunicationThread";

    /** Time to sleep between polls in slow polling mode. */
    private static final int POLL_SLEEP_SLOW_ms = 5000;
    /** Time to sleep between polls in fast polling mode. */
    private static final int POLL_SLEEP_FAST_ms = 1500;
    /** Number of retries when connection attempts fail. */
    private static final int MAX_RETRY = 5;
    /** Time the loop keeps running once slow polling is active. */
    private static final int MAX_RUN_TIME_ms = 30000;

    private int sleepTime = POLL_SLEEP_FAST_ms;
    private boolean shouldRun = true;
    private int currentTry;
    private long runUntil_ms;
    private long runTime_ms;
    private CommunicationState state;

    private EasyshadeConnection easyConnection;
    private EasyshadeDevice device;
    private CommunicationCallback callback;

    private final EasyshadeCommand getNewCommand = new GetNewCommand();
    private EasyshadeCommand queuedCommand = null;


    public CommunicationThread(CommunicationCallback callback, EasyshadeDevice device){
        this.callback = callback;
        this.device = device;
        setState(CommunicationState.STANDBY);
    }

    /**
     * Posts only real changes, so setting the current state again sends no callback.
     */
    private void setState(CommunicationState newState) {
        if(newState != state){
            callback.postCommState(newState);
            state = newState;
        }
    }

    /**
     * Switches to slow polling. Sets the sleep time and lets the loop end
     * after MAX_RUN_TIME_ms from now.
     */
    synchronized public void setSlowPolling(){
        sleepTime = POLL_SLEEP_SLOW_ms;
        // The deadline counts from this call and is checked only in slow mode, so fast polling
        // runs until cancelled or an IO failure.
        runUntil_ms = MAX_RUN_TIME_ms + System.currentTimeMillis();
    }

    /**
     * Wake up the runner when it seems that the user want to measure a new shade.
     * Sets the sleep time and interrupts sleeping
     */
    synchronized public void setFastPolling(){
        sleepTime = POLL_SLEEP_FAST_ms;
        // interrupt() cuts the current Thread.sleep short so the next poll happens right away.
        interrupt();
    }

    /**
     * Add an EasyshadeCommand to be executed on the connected device. Interrupts sleeping so the
     * Easyshade device will not be polled for measurements stored in the result buffer but takes
     * care of this command.
     * @param cmd The command to be queued.
     */
    synchronized public void addCommand(EasyshadeCommand cmd){
        // Single slot: a second command added before the loop picks up the first replaces it.
        queuedCommand = cmd;
        interrupt();
    }

    /**
     * Check if a command has been queued by #addCommand.
     * @return true if a command is queued
     */
    synchronized private boolean hasCommandQueued(){
        return queuedCommand != null;
    }

    /**
     * Get the currently queued command.
     * @return The command to be executed.
     */
    synchronized private EasyshadeCommand popCommand(){
        // Read and cleared under the same lock, so a queued command runs at most once.
        EasyshadeCommand cmd = queuedCommand;
        queuedCommand = null;
        return cmd;
    }

    /**
     * Controls whether the main loop keeps running.
     * @param close true: Terminates the loop as soon as possible and disconnects the device.
     *             false: Lets the loop keep running.
     */
    synchronized public void cancel(boolean close){
        shouldRun = !close;
    }


    /*
     * From hereon, callbacks for pushing the Easyshade readouts to the main thread.
     * Only passing through (using polymorphism).
     */

    @Override
    public void postNewMeasurement(ESIIResults result) {
        callback.postNewMeasurement(result);
    }

    @Override
    public void postCommState(CommunicationState state) {
        // setState passes the change on to the callback.
        setState(state);
    }

    @Override
    public void postHostData(HostData data){
        callback.postHostData(data);
    }



    @Override
    public void run() {
        try {
            // Waits 2200 ms before the first connection attempt; an interrupt only shortens this
            // wait.
            Thread.sleep(2200);
        } catch (InterruptedException e) { /* don't care */ }
        // This deadline matters only once setSlowPolling switches sleepTime, and that call resets
        // it anyway.
        runUntil_ms = MAX_RUN_TIME_ms + System.currentTimeMillis();
        runTime_ms = System.currentTimeMillis();

        easyConnection = new EasyshadeConnection(device);
        setState(CommunicationState.CONNECTING);
        for (currentTry = 0; shouldRun && (currentTry < MAX_RETRY); currentTry++) {
            try {
                // Open Bluetooth connection with Easyshade device.
                easyConnection.connect();
                setState(CommunicationState.CONNECTED);
                break;
            } catch (IOException e) {
                // retry
            }
        }

        // When we left the loop above expecting an established connection, but we are not connected.
        // Make sure we are disconnected and cancel the loop, otherwise proceed polling.
        if(state == CommunicationState.CONNECTED && shouldRun) {
            try {
                // The first result read after connecting is discarded, and a failure here is
                // ignored, so polling still starts.
                easyConnection.getNewResult();
            } catch (IOException e) { /* don't care */ }

            // Host data is posted once per connection, before the first poll.
            HostData hostData = easyConnection.getHostData();
            callback.postHostData(hostData);
            Log.i(TAG, String.format(" Enter loop: %d", (System.currentTimeMillis()-runTime_ms)));

            /*
             * Main loop
             */
            while (this.shouldRun) {
                try {
                    // A queued command takes the place of one poll; plain polling resumes the next
                    // round.
                    if(hasCommandQueued()){
                        EasyshadeCommand cmd = popCommand();
                        cmd.execute(this.easyConnection, this);
                    } else {
                        getNewCommand.execute(this.easyConnection, this);
                    }
                } catch (IOException e) {
                    // Any IO failure ends the loop, which then disconnects and posts DISCONNECTED,
                    // not ERROR.
                    break;
                }
                if(!this.shouldRun){
                    Log.i(TAG, String.format(" Loop cancel2: %d", (System.currentTimeMillis()-runTime_ms)));
                    break;
                }

                // Stops the loop after a 'reasonable' time in slow polling mode.
                try {
                    // An interrupt from addCommand or setFastPolling ends the sleep early and the
                    // loop goes on.
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                    Log.i(TAG, "Was interrupted.");
                }
                // Only slow mode ends on time: setSlowPolling at t stops the loop at the first
                // check after t+30000 ms, up to 5000 ms later.
                if((sleepTime == POLL_SLEEP_SLOW_ms) && (runUntil_ms < System.currentTimeMillis())){
                    Log.i(TAG, String.format(" Loop cancel1: %d", (System.currentTimeMillis()-runTime_ms)));
                    break;
                }
            }
            easyConnection.disconnect();
            setState(CommunicationState.DISCONNECTED);
        } else {
            // Reached when all retries failed or the thread was cancelled before polling began.
            setState(CommunicationState.ERROR);
            Log.e(TAG, "Error while connecting with Easyshade.");
            easyConnection.disconnect();
        }
    }

}
