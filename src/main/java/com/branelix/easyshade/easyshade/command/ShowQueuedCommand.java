/*
 * Fetches the stored measurement at a queue position, trying up to three times; I/O errors and
 * results that are not ready both count as tries.
 */
package com.branelix.easyshade.easyshade.command;

import android.util.Log;

import com.branelix.easyshade.easyshade.CommunicationCallback;
import com.branelix.easyshade.easyshade.io.EasyshadeConnection;
import com.branelix.easyshade.easyshade.io.data.ESIIResults;

import java.io.IOException;

public class ShowQueuedCommand extends EasyshadeCommand {
	private final String TAG = "ShowQueuedCommand";
	private final int MAX_RETRY = 3;

	private final int pos;

	public ShowQueuedCommand(int pos) {
		this.pos = pos;
	}

	@Override
	public void execute(EasyshadeConnection easyConnection, CommunicationCallback callback) throws IOException {
		ESIIResults result;

		int retry = 0;
		while(retry < MAX_RETRY) {
			try {
				result = easyConnection.getResultQueued(pos);
				if (result != null && result.isReady()) {
					callback.postHostData(easyConnection.getHostData());
					callback.postNewMeasurement(result);
					break;
				}
				// After three not-ready answers the loop ends, returning with nothing posted and
				// no exception.
				retry++;
			} catch (IOException ex) {
				Log.e(TAG, "Error while communicating with Easyshade.", ex);
				// Only repeated I/O failure closes the connection before rethrowing.
				if (++retry >= MAX_RETRY) {
					easyConnection.disconnect();
					throw ex;
				}
			}
		}
	}
}
