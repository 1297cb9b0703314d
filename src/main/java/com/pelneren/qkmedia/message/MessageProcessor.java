package com.pelneren.qkmedia.message;

import android.os.Message;

/**
 * Receives the messages of a {@link TaskHandler}.
 */
public interface MessageProcessor {
	void handleMessage(Message msg);
}
