/*
 * Fetches the latest measurement, trying up to three times on I/O errors; every exchange that
 * completes posts host data, and also the measurement when a ready result came back.
 */
package com.branelix.easyshade.easyshade.command;

import android.util.Log;

import com.branelix.easyshade.easyshade.CommunicationCallback;
import com.branelix.easyshade.easyshade.io.EasyshadeConnection;
import com.branelix.easyshade.easyshade.io.data.ESIIResults;

import java.io.IOException;

public class GetNewCommand extends EasyshadeCommand {
	private static final int MAX_RETRY = 3;

	private static final String TAG = GetNewCommand.class.toString();
	@Override
	public void execute(EasyshadeConnection easyConnection, CommunicationCallback callback) throws IOException {
		ESIIResults result;
		for(int i = 1; i <= MAX_RETRY; i++) {
			try {
				result = easyConnection.getNewResult();
				if(result != null && result.isReady()) {
					callback.postHostData(easyConnection.getHostData());
					callback.postNewMeasurement(result);
				}
				else {
					callback.postHostData(easyConnection.getHostData());
				}
				// Completing without an exception ends the loop even when no result is ready; only
				// IOExceptions lead to another try.
				break;
			} catch (IOException ex) {
				Log.e(TAG, "Error while communicating with Easyshade.", ex);
				if (i == MAX_RETRY) {
					throw ex;
				}
			}
		}
	}
}
