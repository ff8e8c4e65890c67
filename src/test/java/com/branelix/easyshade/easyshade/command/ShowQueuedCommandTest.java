/*
 * Checks how ShowQueuedCommand handles a connection whose queued-result read always throws. The
 * command tries the read three times, disconnects, and lets the IOException reach its caller
 * without posting any measurement. The connection and the callback are anonymous subclasses: one
 * counts the tries and records the disconnect, the other fails the test if a result is posted.
 */
package com.branelix.easyshade.easyshade.command;

import com.branelix.easyshade.easyshade.CommunicationCallback;
import com.branelix.easyshade.easyshade.CommunicationState;
import com.branelix.easyshade.easyshade.io.EasyshadeConnection;
import com.branelix.easyshade.easyshade.io.data.ESIIResults;
import com.branelix.easyshade.easyshade.io.data.HostData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ShowQueuedCommandTest {

    @Test
    public void aQueuedResultThatFailsEveryTryDisconnectsAndReportsTheError() {
        // These are one-element arrays so that the anonymous subclasses can change the counts; a
        // captured local must be effectively final.
        final int[] tries = {0};
        final boolean[] disconnected = {false};
        EasyshadeConnection connection = new EasyshadeConnection(null) {
            @Override
            public ESIIResults getResultQueued(int numQueue) throws IOException {
                tries[0]++;
                throw new IOException("link lost");
            }

            @Override
            public void disconnect() {
                disconnected[0] = true;
            }
        };
        CommunicationCallback callback = new CommunicationCallback() {
            @Override
            public void postNewMeasurement(ESIIResults result) {
                // Every read throws, so any posted result means the command reported data it never
                // got.
                fail("nothing was read");
            }

            @Override
            public void postCommState(CommunicationState state) {
            }

            @Override
            public void postHostData(HostData data) {
            }
        };

        try {
            new ShowQueuedCommand(1).execute(connection, callback);
            fail("the error must reach the caller");
        } catch (IOException expected) {
            // Three tries are made for the one queued index before the command gives up.
            assertEquals(3, tries[0]);
            // The flag is already set when the exception is caught, so the disconnect happens
            // before execute throws.
            assertTrue(disconnected[0]);
        }
    }
}
